package com.welvozo.core.interfaces.location;

/**
 * Marks a location tracker kept by the application.
 */
public interface LocationListener {
}
