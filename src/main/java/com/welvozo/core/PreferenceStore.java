/*
 * Backs the Preferences interface with one SharedPreferences file plus an in-memory map. Typed
 * puts go into a single shared Editor and reach the file only when commit is called. Getters read
 * the file, so a value that was put but not yet committed is not returned. putObject and the
 * object getters use only the map, which commit does not touch and which lasts only as long as
 * this instance.
 */
package com.welvozo.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvozo.core.interfaces.Preferences;

import java.util.HashMap;

public class PreferenceStore implements Preferences {
    private Context context;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private HashMap<String, Object> cache = new HashMap<>();

    private PreferenceStore(Context context) {
        this.context = context;
    }

    public static Preferences create(Context context) {
        return new PreferenceStore(context);
    }

    /**
     * The SharedPreferences file and its Editor are each created on first use and then reused, so
     * every put method writes into that one Editor.
     */
    private SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = context.getSharedPreferences("com.example.welvozo.preferences.default", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    private SharedPreferences.Editor getEditor() {
        if (editor == null) {
            editor = getPreferences().edit();
        }
        return editor;
    }

    @Override
    public int getInt(String key) {
        return getInt(key, 0);
    }

    @Override
    public Preferences putInt(String key, int value) {
        // Puts lock this instance and return it, so calls chain into one commit, as in
        // putInt(...).putObject(...).commit().
        synchronized (this) {
            getEditor().putInt(key, value);
            return this;
        }
    }

    @Override
    public Preferences putLong(String key, long value) {
        synchronized (this) {
            getEditor().putLong(key, value);
            return this;
        }
    }

    @Override
    public Preferences putObject(String key, Object value) {
        synchronized (this) {
            cache.put(key, value);
            return this;
        }
    }

    @Override
    public Preferences putString(String key, String value) {
        synchronized (this) {
            getEditor().putString(key, value);
            return this;
        }
    }

    @Override
    public Preferences putBoolean(String key, boolean value) {
        synchronized (this) {
            getEditor().putBoolean(key, value);
            return this;
        }
    }

    @Override
    public void commit() {
        synchronized (this) {
            getEditor().commit();
        }
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    @Override
    public long getLong(String key) {
        return getLong(key, 0L);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }

    @Override
    public Object getObject(String key, Object defaultValue) {
        // containsKey is tested so that a key stored with null returns null rather than the
        // default.
        return cache.containsKey(key) ? cache.get(key) : defaultValue;
    }

    @Override
    public String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    @Override
    public <T> T getValue(String key) {
        Object value = getObject(key);
        // The cast is unchecked, so a value of another type fails with ClassCastException where
        // the caller assigns the result.
        return value == null ? null : (T) value;
    }

    @Override
    public Object getObject(String key) {
        return getObject(key, null);
    }

    @Override
    public String getString(String key) {
        return getString(key, null);
    }
}
