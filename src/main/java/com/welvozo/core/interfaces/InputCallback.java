package com.welvozo.core.interfaces;

/**
 * Receives the text typed into an input dialog.
 */
public interface InputCallback {
    void onInput(String text);
}
