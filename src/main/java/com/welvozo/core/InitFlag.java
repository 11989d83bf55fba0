/*
 * Holds a one-way flag: after setInitialized, isInitialized stays true.
 */
package com.welvozo.core;

public class InitFlag {
    private boolean initialized = false;

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized() {
        this.initialized = true;
    }
}
