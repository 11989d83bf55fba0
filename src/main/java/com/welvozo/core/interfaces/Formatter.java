/*
 * Converts JSON strings to objects, and objects to strings or display text.
 */
package com.welvozo.core.interfaces;

public interface Formatter {
    <T> T get(String json);

    String asString(Object value);

    String toDisplayString(Object value);
}
