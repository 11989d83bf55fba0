/*
 * Runs the registration form: the user picks a title, enters first name, last name and email,
 * enters a car for drivers, and can attach a photo, then submits everything through
 * AccountService. Tapping the preview opens the camera/gallery chooser. Its listener tells the
 * chosen capture screen to come back to Registration and records the choice in two static flags.
 * When the screen resumes, loadSavedImage reads the path that source stored in preferences,
 * encodes it to Base64 and onResume shows it in the preview. Submitting checks the names, locks
 * the form, clears the flags and sends the request; success stores "registered" and opens the map.
 */
package com.welvozo.screens.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.welvozo.api.cloud.ApiAction;
import com.welvozo.core.navigation.DialogType;
import com.welvozo.core.navigation.Screen;
import com.welvozo.core.service.AccountService;
import com.welvozo.screens.BaseScreenFragment;
import com.welvozo.screens.dialogs.ImageSourceDialog;
import com.welvozo.screens.media.CameraCaptureFragment;
import com.welvozo.screens.media.GalleryPickerFragment;
import com.app.resources.AppResources;
import com.utility.ImageUtils;

import java.net.URI;

public class RegistrationFragment extends BaseScreenFragment {

    /**
     * Passed unchanged to ImageUtils.encodeToBase64 on both of loadSavedImage's paths, so every
     * encoded picture uses quality 70 and size 640x480.
     */
    final int imageQuality = 70, imageWidth = 640, imageHeight = 480;
    /**
     * Sent as-is as the image argument on submit, so "" means no picture; it is an instance field,
     * so a new fragment starts empty.
     */
    private String imageBase64 = "";
    /**
     * Static, so the choice is shared by all instances and outlives the fragment that opened the
     * chooser; loadSavedImage reads them and submit clears both.
     */
    private static boolean cameraSelected = false, gallerySelected = false;

    public RegistrationFragment() {
    }

    public static RegistrationFragment newInstance() {
        return new RegistrationFragment();
    }

    ImageView picturePreview;

    /**
     * createDialogFragment must return an ImageSourceDialog for CameraGalleryChooser, or the cast throws
     * ClassCastException.
     */
    private void openImageChooser() {
        ((ImageSourceDialog) coordinator
                .createDialogFragment(DialogType.CameraGalleryChooser))
                .setListener(new ImageSourceDialog.Listener() {
                    @Override
                    public void onCameraSelected() {
                        // The capture screen returns to Registration, whose onResume then calls
                        // loadSavedImage while this flag is set.
                        CameraCaptureFragment
                                .setNextStep(Screen.Registration);
                        // The two flags are set as a pair so only one is true; loadSavedImage
                        // would read the gallery key if both were set.
                        cameraSelected = true;
                        gallerySelected = false;
                    }

                    @Override
                    public void onGallerySelected() {
                        GalleryPickerFragment
                                .setNextStep(Screen.Registration);
                        gallerySelected = true;
                        cameraSelected = false;

                    }
                });
    }

    /**
     * Picks the saved path from the last chooser choice. With no choice, or a missing key, the
     * path stays empty and imageBase64 keeps its previous value. imageBase64 receives Base64 output,
     * not a path.
     */
    private void loadSavedImage() {
        String targetPath = "";
        if (cameraSelected)
            targetPath = coordinator.getPreferences()
                    .getString("camera_helper_default_save_path", "");
        // Checked after the camera flag, so with both set the gallery path would win.
        if (gallerySelected)
            targetPath = coordinator.getPreferences().getString("gallery_helper_default_save_path", "");
        coordinator.logTrace("imagePath", targetPath);
        // matches("") is true only for the empty string, so any stored path triggers an encode.
        if (!targetPath.matches("")) {
            try {
                URI decodedUri = URI.create(targetPath);
                String decodedPath = decodedUri.getPath();
                imageBase64 = ImageUtils.encodeToBase64(
                        decodedPath, imageQuality,
                        imageWidth, imageHeight);
            } catch (Exception e) {
                // Reached when the value can't be parsed as a URI, for example a plain path
                // containing a space, or when the first encode throws; the raw stored string is
                // then encoded instead.
                imageBase64 = ImageUtils.encodeToBase64(targetPath,
                        imageQuality, imageWidth, imageHeight);
            }

        }
    }

    @Override
    public Screen getScreen() {
        return Screen.Registration;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container adds the returned view itself.
        final View root = inflater.inflate(
                AppResources.layout.fragment_registration,
                container, false);

        // The preview doubles as the chooser button, and onResume writes the encoded picture into
        // it.
        picturePreview = findView(root,
                AppResources.id.take_picture);
        picturePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openImageChooser();
            }
        });
        final Spinner spinner = findView(root,
                AppResources.id.spinner);
        // Two entries; the submit handler maps position 0 to "male" and any other position to
        // "female".
        spinner.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, new String[]{"آقای",
                "خانم"}));
        final EditText firstName = findView(root,
                AppResources.id.edit_text_first_name);
        final EditText lastName = findView(root,
                AppResources.id.edit_text_last_name);
        final EditText email = findView(root,
                AppResources.id.edit_text_email);
        final EditText car = findView(root,
                AppResources.id.edit_text_car);
        final Button button = findView(root,
                AppResources.id.button);

        // Disabled together while the request runs and re-enabled only on failure.
        final View[] views = new View[]{spinner, firstName, lastName,
                email, car, button};

        // The car field is made visible only for drivers; the submit handler applies the same
        // driver check before reading it.
        if (this.coordinator.isDriver())
            showViews(car);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String sex = "male";
                if (spinner.getSelectedItemPosition() != 0) {
                    sex = "female";
                } else {
                    sex = "male";
                }
                String Name = firstName.getText().toString();
                String LastName = lastName.getText().toString();
                String Email = email.getText().toString();
                // Non-drivers always send "N/A", whatever the hidden car field holds.
                String Car = "N/A";
                if (RegistrationFragment.this.coordinator.isDriver()) {
                    Car = car.getText()
                            .toString();
                }
                // The picture already encoded from the chosen source, or "" when none was picked.
                String ImageBase64 = imageBase64;
                // Only first and last name are required, and only an empty string fails; a name of
                // spaces passes, and email is not checked.
                if (Name.matches("") || LastName.matches("")) {
                    coordinator.showToast("نام و نام خانوادگی ضروری است.");
                } else {
                    // Locking the form before the call keeps the button from sending a second
                    // request while the first is pending.
                    RegistrationFragment.this.showLoading();
                    RegistrationFragment.this.disableViews(views);
                    // Clearing the flags stops later resumes from re-reading and re-encoding the
                    // stored path; imageBase64 keeps the picture already encoded.
                    cameraSelected = false;
                    gallerySelected = false;
                    coordinator.logTrace("application.trace(imageBase64);",
                            ImageBase64);
                    // Arguments go in the order sex, first name, last name, car, email, image,
                    // then true.
                    AccountService.completePassengerRegistration(sex, Name,
                            LastName, Car, Email, ImageBase64,
                            true, new ApiAction() {
                                @Override
                                public void fail(int errorCode, String errorMessage) {
                                    RegistrationFragment.this.hideLoading();
                                    // Re-enabling the form lets the user retry; the picture is
                                    // still held in imageBase64.
                                    RegistrationFragment.this.enableViews(views);
                                    RegistrationFragment.this.showMessage(errorMessage);
                                }

                                @Override
                                public void success() {
                                    RegistrationFragment.this.hideLoading();
                                    // commit() writes the flag synchronously, so it is stored
                                    // before navigation leaves this screen.
                                    RegistrationFragment.this.coordinator.getPreferences().putBoolean("registered", true).commit();
                                    coordinator
                                            .logTrace("registration succeeded, go to map");
                                    navigateTo(Screen.Map);
                                }
                            });
                }
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs when returning from the camera or gallery screen, which is how a newly
        // captured picture reaches the preview.
        loadSavedImage();
        coordinator.logTrace("imageBase64", imageBase64);
        // With no picture the preview keeps the image from the layout.
        if (!imageBase64.matches(""))
            picturePreview.setImageBitmap(ImageUtils.fromBase64(imageBase64));
    }
}
