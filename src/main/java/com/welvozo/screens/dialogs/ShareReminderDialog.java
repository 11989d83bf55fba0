/*
 * Builds the exit dialog with three buttons: Exit ends the app through the application, Share
 * calls shareApp, and Cancel only closes the dialog. shareApp is static, so any Context can use it
 * without this dialog.
 */
package com.welvozo.screens.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.welvozo.R;
import com.welvozo.core.WelvozoApplication;

/**
 * The exit prompt, which also reminds the user to share the app.
 */
public class ShareReminderDialog extends DialogFragment {

    public static ShareReminderDialog create() {
        return new ShareReminderDialog();
    }

    /**
     * Hands the app's link to the window's share chooser.
     */
    public static void shareApp(Context context) {
        // ui_share_app_text is filled with the site link as its format argument, and the finished
        // text goes to the application's shareText.
        WelvozoApplication.getInstance().shareText(context.getString(R.string.ui_share_app_text, context.getString(R.string.welvozo_site_link)));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.ui_exit_text)
                .setPositiveButton(R.string.exit_tag, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WelvozoApplication.getInstance().exitApp();
                    }
                })
                .setNeutralButton(R.string.ui_share, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getActivity supplies the Context that shareApp reads both strings from.
                        shareApp(getActivity());
                    }
                })
                .setNegativeButton(R.string.ui_cancel, null)
                .create();
    }
}
