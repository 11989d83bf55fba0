/*
 * Shows the tip with one OK button whose tap marks it as seen.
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
 * A usage tip shown once, on the third start.
 */
public class TipDialog extends DialogFragment {

    public static TipDialog create() {
        return new TipDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.ui_tip_title)
                .setMessage(R.string.ui_tip_text)
                .setPositiveButton(R.string.ui_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the OK tap sets "tip_condition_shown" to true; dismissing the
                        // dialog otherwise leaves the flag unset.
                        WelvozoApplication.getInstance().getPreferences().putBoolean("tip_condition_shown", true).commit();
                    }
                })
                .create();
    }
}
