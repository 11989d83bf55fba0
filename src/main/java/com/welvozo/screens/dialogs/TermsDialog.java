/*
 * Shows the terms with a single Accept button, whose tap records that they were accepted.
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
 * The terms of use, shown once before the map; accepting is the only way out (the window makes it
 * not cancelable).
 */
public class TermsDialog extends DialogFragment {

    public static TermsDialog create() {
        return new TermsDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.ui_terms_title)
                .setMessage(R.string.ui_terms_text)
                .setPositiveButton(R.string.ui_terms_accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sets "terms_condition_shown" to true. The dialog has no decline button,
                        // so the flag records acceptance and not just that the terms were
                        // displayed.
                        WelvozoApplication.getInstance().getPreferences().putBoolean("terms_condition_shown", true).commit();
                    }
                })
                .create();
    }
}
