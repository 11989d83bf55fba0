/*
 * Shows the traffic-data notice with one OK button whose tap records that it was acknowledged.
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
 * Says where traffic data comes from, the first time traffic is switched on.
 */
public class TrafficDisclaimerDialog extends DialogFragment {

    public static TrafficDisclaimerDialog create() {
        return new TrafficDisclaimerDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.traffic_info_tag)
                .setMessage(R.string.ui_traffic_disclaimer)
                .setPositiveButton(R.string.ui_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The key is spelled "traffic_disclamer" as written, so code that checks
                        // the flag has to use this exact spelling; only the OK tap writes it.
                        WelvozoApplication.getInstance().getPreferences().putBoolean("traffic_disclamer", true).commit();
                    }
                })
                .create();
    }
}
