/*
 * Lets callers drive the window: switch and refresh screens, pop dialogs and toasts, open links,
 * share text, toggle the drawer, and start or end the busy state. showToast, showErrorToast and
 * showDialog return what they created, so the caller can restyle or dismiss it afterwards.
 * createDialogBuilder returns a builder that the caller finishes and shows itself.
 */
package com.welvozo.core.interfaces;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.widget.Toast;

import com.welvozo.core.navigation.DialogType;
import com.welvozo.core.navigation.Screen;

/**
 * The window (activity) contract.
 */
public interface ActivityStateListener {
    void showScreen(Screen screen);

    void setResultListener(ResultListener resultListener);

    void openUrl(String url);

    AlertDialog.Builder createDialogBuilder(String title, String positiveText, String negativeText, ConfirmCallback callback);

    void showConfirmDialog(String prompt, ConfirmCallback callback);

    void showInputDialog(String hint, InputCallback callback);

    Toast showToast(Object message);

    Toast showErrorToast(Object message);

    DialogFragment showDialog(DialogType type);

    void dismissDialog();

    void refreshScreen();

    void setupDrawer();

    void toggleDrawer();

    ScreenView getCurrentScreen();

    void shareText(String text);

    void showLoading();

    void hideLoading();

    void showRetry();

    void close();
}
