package com.welvozo.screens.media;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.welvozo.core.navigation.Screen;
import com.welvozo.screens.BaseScreenFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user pick a picture from the gallery, copies it into a file of this app, stores the
 * file's path under "gallery_helper_default_save_path" and goes on to the screen set with
 * setNextStep. A cancelled pick goes back there without storing anything.
 */
public class GalleryPickerFragment extends BaseScreenFragment {
    private static final int REQUEST_PICK = 2;
    private static Screen nextStep = Screen.Map;

    public static GalleryPickerFragment newInstance() {
        return new GalleryPickerFragment();
    }

    public static void setNextStep(Screen screen) {
        nextStep = screen;
    }

    @Override
    public Screen getScreen() {
        return Screen.GalleryHelper;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            return;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        try {
            startActivityForResult(intent, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            navigateTo(nextStep);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK)
            return;
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // The picture may be a content:// item, which its readers cannot open as a file.
            File folder = new File(getActivity().getFilesDir(), "images");
            folder.mkdirs();
            File copy = new File(folder, "gallery_" + System.currentTimeMillis() + ".jpg");
            try {
                InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(copy);
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; )
                    out.write(buffer, 0, n);
                in.close();
                out.close();
                coordinator.getPreferences().putString("gallery_helper_default_save_path", copy.getPath()).commit();
            } catch (Exception e) {
                coordinator.showToast(e.getMessage());
            }
        }
        navigateTo(nextStep);
    }
}
