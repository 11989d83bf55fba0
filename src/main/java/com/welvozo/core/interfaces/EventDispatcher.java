package com.welvozo.core.interfaces;

/**
 * Event bus whose listeners are called in priority order.
 */
public interface EventDispatcher {
    void addListener(EventListener listener, int priority);

    interface EventListener {
    }
}
