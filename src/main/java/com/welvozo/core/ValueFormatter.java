package com.welvozo.core;

import com.welvozo.core.interfaces.AppController;
import com.welvozo.core.interfaces.Formatter;

/**
 * asString returns a String unchanged and converts any other value. toDisplayString converts every
 * value, strings included.
 */
public class ValueFormatter implements Formatter {

    private ValueFormatter() {}

    public static Formatter create(AppController appServices) {
        return new ValueFormatter();
    }

    @Override
    public <T> T get(String key) {
        return new b.i<T>().a(key);
    }

    @Override
    public String asString(Object value) {
        return value instanceof String ? (String) value : new b.k().a(value);
    }

    @Override
    public String toDisplayString(Object value) {
        return new b.k().a(true).a(value);
    }
}
