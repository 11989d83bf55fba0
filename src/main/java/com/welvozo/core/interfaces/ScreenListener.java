package com.welvozo.core.interfaces;

/**
 * Error sink of the window.
 */
public interface ScreenListener {
    void onError(String message);
}
