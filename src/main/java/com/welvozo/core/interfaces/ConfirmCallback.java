package com.welvozo.core.interfaces;

/**
 * Positive-button callback of a confirm dialog.
 */
public interface ConfirmCallback {
    void onConfirm();
}
