package com.welvozo.core.interfaces;

/**
 * Positive-button callback of a confirm dialog.
 */
public interface Callback2 {
    void onConfirm();
}
