/*
 * Shows a message dialog with Update and Cancel, where Update sends a view intent for the Google
 * Play services store page and Cancel only closes the dialog.
 */
package com.welvozo.screens.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.welvozo.R;

/**
 * Google Play services is missing or out of date: offers its store page.
 */
public class PlayServicesDialog extends DialogFragment {

    public static PlayServicesDialog create() {
        return new PlayServicesDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.ui_play_services_text)
                .setPositiveButton(R.string.ui_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The market: scheme with id com.google.android.gms addresses the Play
                        // services package page in whichever app handles that scheme.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.google.android.gms")));
                    }
                })
                .setNegativeButton(R.string.ui_cancel, null)
                .create();
    }
}
