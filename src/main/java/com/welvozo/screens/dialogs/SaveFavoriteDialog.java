/*
 * Shows a message dialog with Save and Cancel; Save hands a named action to the application, and
 * Cancel only closes it.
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
 * Offers to keep the chosen place; saving runs the add-to-favorites action (it asks the title and
 * stores and syncs the place).
 */
public class SaveFavoriteDialog extends DialogFragment {

    public static SaveFavoriteDialog create() {
        return new SaveFavoriteDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.ui_save_favorite_text)
                .setPositiveButton(R.string.ui_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The action is looked up by the text of the action_add_to_favorites
                        // string and run by the application; the dialog passes no place of its
                        // own.
                        WelvozoApplication.getInstance().launch(getString(R.string.action_add_to_favorites));
                    }
                })
                .setNegativeButton(R.string.ui_cancel, null)
                .create();
    }
}
