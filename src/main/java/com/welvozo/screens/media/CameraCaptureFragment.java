/*
 * onCreate starts the camera app once, pointing it through a FileProvider URI at a new file under
 * the app's files/images folder; onActivityResult then stores the path and moves on. The path
 * survives recreation through the saved state. The next screen is a static field shared by all
 * instances and stays Screen.Map until setNextStep changes it.
 */
package com.welvozo.screens.media;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.welvozo.core.navigation.Screen;
import com.welvozo.screens.BaseScreenFragment;

import java.io.File;

/**
 * Takes a picture with the device's camera app into a new file, stores the file's path under
 * "camera_helper_default_save_path" and goes on to the screen set with setNextStep. A cancelled
 * capture goes back there without storing anything.
 */
public class CameraCaptureFragment extends BaseScreenFragment {
    private static final int REQUEST_CAPTURE = 1;
    private static Screen nextStep = Screen.Map;
    private File photoFile;

    public static CameraCaptureFragment newInstance() {
        return new CameraCaptureFragment();
    }

    public static void setNextStep(Screen screen) {
        nextStep = screen;
    }

    @Override
    public Screen getScreen() {
        return Screen.CameraHelper;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A recreated fragment reuses the saved path and does not launch the camera again.
            photoFile = new File(savedInstanceState.getString("photo_file"));
            return;
        }
        File folder = new File(getActivity().getFilesDir(), "images");
        folder.mkdirs();
        // Named camera_<millis>.jpg from the current time, so separate captures get separate
        // files.
        photoFile = new File(folder, "camera_" + System.currentTimeMillis() + ".jpg");
        // FileProvider needs a provider declared with this authority, the package name plus
        // ".images".
        Uri output = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".images", photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            // No camera app: move on at once, storing nothing.
            navigateTo(nextStep);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photo_file", photoFile.getPath());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAPTURE)
            return;
        // File.length is 0 for a missing or empty file, so an OK result without a picture stores
        // nothing.
        if (resultCode == Activity.RESULT_OK && photoFile.length() > 0)
            coordinator.getPreferences().putString("camera_helper_default_save_path", photoFile.getPath()).commit();
        navigateTo(nextStep);
    }
}
