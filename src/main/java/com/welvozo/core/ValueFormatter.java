/*
 * Converts between objects and JSON text with flexjson, creating a new serializer or deserializer
 * on every call.
 */
package com.welvozo.core;

import com.welvozo.core.interfaces.AppController;
import com.welvozo.core.interfaces.Formatter;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;

public class ValueFormatter implements Formatter {

    private ValueFormatter() {}

    public static Formatter create(AppController appServices) {
        return new ValueFormatter();
    }

    @Override
    public <T> T get(String json) {
        return new JSONDeserializer<T>().deserialize(json);
    }

    @Override
    public String asString(Object value) {
        // Strings pass through unchanged instead of being JSON-quoted; toDisplayString has no such
        // check and pretty-prints whatever it gets.
        return value instanceof String ? (String) value : new JSONSerializer().serialize(value);
    }

    @Override
    public String toDisplayString(Object value) {
        return new JSONSerializer().prettyPrint(true).serialize(value);
    }
}
