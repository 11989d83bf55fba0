package com.welvozo.core.interfaces;

import android.content.Intent;

/**
 * Receives the window's activity results.
 */
public interface ResultListener {
    void onResult(int requestCode, int resultCode, Intent data);
}
