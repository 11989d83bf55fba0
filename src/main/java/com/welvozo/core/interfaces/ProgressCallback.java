package com.welvozo.core.interfaces;

/**
 * Work posted to the main looper.
 */
public interface ProgressCallback {
    void run();
}
