/*
 * Each put method returns the store itself, so writes chain, for example putInt(a, 1).putString(b,
 * s).commit(). Most typed getters also have a variant that takes a default value. getValue returns
 * whatever type the caller assigns it to.
 */
package com.welvozo.core.interfaces;

/**
 * Key/value store: typed values are kept until commit, objects in memory only.
 */
public interface Preferences {
    int getInt(String key);

    int getInt(String key, int defaultValue);

    Preferences putInt(String key, int value);

    Preferences putLong(String key, long value);

    Preferences putObject(String key, Object value);

    Preferences putString(String key, String value);

    Preferences putBoolean(String key, boolean value);

    void commit();

    long getLong(String key);

    long getLong(String key, long defaultValue);

    Object getObject(String key, Object defaultValue);

    Object getObject(String key);

    String getString(String key, String defaultValue);

    String getString(String key);

    boolean getBoolean(String key, boolean defaultValue);

    <T> T getValue(String key);
}
