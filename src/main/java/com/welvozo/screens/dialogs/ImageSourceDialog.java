/*
 * Builds a list dialog from the ui_image_sources array, where a tap on the first entry opens the
 * camera helper screen and a tap on any other entry opens the gallery helper. The optional
 * Listener has to be set after create and before the tap to hear the choice.
 */
package com.welvozo.screens.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.welvozo.R;
import com.welvozo.core.WelvozoApplication;
import com.welvozo.core.navigation.Screen;

/**
 * Camera or gallery: tells the listener first (it sets the screen to come back to), then opens the
 * chosen helper screen.
 */
public class ImageSourceDialog extends DialogFragment {

    public interface Listener {
        void onCameraSelected();

        void onGallerySelected();
    }

    /**
     * Null until setListener is called; the null checks then skip it and the helper screen still
     * opens.
     */
    private Listener listener;

    public static ImageSourceDialog create() {
        return new ImageSourceDialog();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.ui_image_source_title)
                .setItems(R.array.ui_image_sources, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is the first item of the array; every other index counts as
                        // gallery.
                        if (which == 0) {
                            if (listener != null) listener.onCameraSelected();
                            WelvozoApplication.getInstance().openScreen(Screen.CameraHelper);
                        } else {
                            if (listener != null) listener.onGallerySelected();
                            WelvozoApplication.getInstance().openScreen(Screen.GalleryHelper);
                        }
                    }
                })
                .create();
    }
}
