/*
 * Shows a message dialog with one OK button whose tap records the notice as seen.
 */
package com.welvozo.screens.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.welvozo.R;
import com.welvozo.core.WelvozoApplication;

/**
 * Driving-safety notice shown once before turn-by-turn guidance starts.
 */
public class NavDisclaimerDialog extends DialogFragment {

    public static NavDisclaimerDialog create() {
        return new NavDisclaimerDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.ui_nav_disclaimer)
                .setPositiveButton(R.string.ui_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the OK tap sets "start_nav_disclaimer" to true; closing the dialog
                        // another way, such as with Back, leaves the flag as it was.
                        WelvozoApplication.getInstance().getPreferences().putBoolean("start_nav_disclaimer", true).commit();
                    }
                })
                .create();
    }
}
