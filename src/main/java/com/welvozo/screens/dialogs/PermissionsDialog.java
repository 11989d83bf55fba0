/*
 * Shows a message dialog with one Continue button; the tap is forwarded to the ConfirmCallback
 * given through setListener, and the dialog itself requests nothing.
 */
package com.welvozo.screens.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.welvozo.R;
import com.welvozo.core.interfaces.ConfirmCallback;

/**
 * Explains the runtime permissions; continuing hands over to the listener, which requests them.
 */
public class PermissionsDialog extends DialogFragment {

    /**
     * Held only in this field; without setListener it stays null.
     */
    private ConfirmCallback listener;

    public static PermissionsDialog create() {
        return new PermissionsDialog();
    }

    public void setListener(ConfirmCallback listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.ui_permissions_text)
                .setPositiveButton(R.string.ui_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener the tap only closes the dialog, so no permission
                        // request follows.
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                })
                .create();
    }
}
