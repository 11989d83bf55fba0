/*
 * Holds the driver sign-up wizard: it builds one Step per index on demand and uploads the chosen
 * photos in order. Indexes below TEXT_KEYS.length become text steps, with a radio group for
 * gender, and the rest become photo steps. Each Step shows a stored value through reload and
 * stores a new one through isValid, both via the shared preferences, so values survive rebuilding
 * the wizard and are what the summary reads. Photo choice runs through static state: a tap records
 * which step opened the chooser and which source was picked, and the next reload of that step
 * copies the path the camera or gallery helper saved.
 */
package com.welvozo.screens.registration.steps;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.utility.ImageUtils;
import com.welvozo.R;
import com.welvozo.api.cloud.Api;
import com.welvozo.api.cloud.ApiCallback;
import com.welvozo.core.WelvozoApplication;
import com.welvozo.core.interfaces.Preferences;
import com.welvozo.core.navigation.DialogType;
import com.welvozo.core.navigation.Screen;
import com.welvozo.model.ViewType;
import com.welvozo.screens.dialogs.ImageSourceDialog;
import com.welvozo.screens.media.CameraCaptureFragment;
import com.welvozo.screens.media.GalleryPickerFragment;

import java.io.File;

/**
 * The steps of the driver's sign-up wizard. The text steps come first (their hints are the
 * step_hints array), then the photos. Each entered value is kept in the preferences under
 * "registration_" + the step key, so it outlives the wizard screen and is read by the summary.
 */
public class RegistrationSteps {

    /**
     * The keys of the text steps, in the order of the wizard and of step_hints.
     */
    public static final String[] TEXT_KEYS = {"first_name", "last_name", "gender", "email",
            "address", "city", "country", "postal_code", "national_id", "driver_license_id",
            "car_model", "car_color", "car_year", "plate", "license_id", "experience_length",
            "bank_account_number"};
    /**
     * Order of the photo steps and of their upload; photo step n uses PHOTO_TYPES[n - 17], so
     * index 17 is the profile photo.
     */
    public static final ViewType[] PHOTO_TYPES = {ViewType.Profile, ViewType.CarLeftView,
            ViewType.CarRightView, ViewType.CarFrontView, ViewType.CarRearView,
            ViewType.CarFrontSeat, ViewType.CarRearSeat};
    /**
     * Preference key for the index of the last finished step; -1 when none is stored.
     */
    private static final String LAST_COMPLETED_STEP = "registration_last_completed_step";

    /**
     * The photo step whose chooser was opened last, and the source chosen there; read back when
     * the wizard is built again after the camera or gallery screen.
     */
    private static int pendingPhotoStep = -1;
    private static boolean pendingFromCamera;


    /**
     * 17 text keys plus 7 photo types gives 24 steps, indexes 0 to 23; the steps array is sized
     * once from this.
     */
    public int stepCount = TEXT_KEYS.length + PHOTO_TYPES.length;
    private Step[] steps = new Step[stepCount];

    public static int getLastCompletedStep() {
        return WelvozoApplication.getInstance().getPreferences().getInt(LAST_COMPLETED_STEP, -1);
    }

    public static void setLastCompletedStep(int step) {
        WelvozoApplication.getInstance().getPreferences().putInt(LAST_COMPLETED_STEP, step).commit();
    }

    public static String getValue(String key) {
        return WelvozoApplication.getInstance().getPreferences().getString("registration_" + key, "");
    }

    public static String getPhotoPath(ViewType type) {
        return getValue(type.name());
    }

    public Step[] getSteps() {
        return steps;
    }

    /**
     * Replaces whatever Step was at this index with a new one and fills it from the preferences;
     * indexes outside 0 to stepCount - 1 are ignored and leave the array unchanged.
     */
    public void loadStep(int stepNo, Activity activity) {
        if (stepNo < 0 || stepNo >= stepCount)
            return;
        if (stepNo < TEXT_KEYS.length)
            steps[stepNo] = TEXT_KEYS[stepNo].equals("gender") ? new GenderStep(activity) : new TextStep(activity, TEXT_KEYS[stepNo]);
        else
            steps[stepNo] = new PhotoStep(activity, stepNo, PHOTO_TYPES[stepNo - TEXT_KEYS.length]);
        steps[stepNo].reload();
    }

    /**
     * Sends the photos one after another; the first failure stops the upload.
     */
    public void uploadImages(final Listener listener) {
        listener.onStart();
        uploadImage(0, listener);
    }

    private void uploadImage(final int index, final Listener listener) {
        // Recursion ends after the last type: with 7 types, index 7 is reached only after the
        // seventh upload succeeded.
        if (index == PHOTO_TYPES.length) {
            listener.onSuccess();
            return;
        }
        Api.Driver.sendImageForm(getPhotoPath(PHOTO_TYPES[index]), PHOTO_TYPES[index], new ApiCallback() {
            @Override
            public void success(Object result) {
                // The next upload starts only from this callback, so the photos go one at a time
                // and in PHOTO_TYPES order.
                uploadImage(index + 1, listener);
            }

            @Override
            public void fail(int errorCode, String errorMessage) {
                listener.onError(errorCode, errorMessage);
            }
        });
    }

    public interface Listener {
        void onStart();

        void onError(int errorCode, String errorMessage);

        void onSuccess();
    }

    /**
     * Every concrete step keeps its inflated view and its preference key, which is the value's
     * name without the registration_ prefix.
     */
    public static abstract class Step {
        protected View view;
        protected String key;

        /**
         * Stores the entered value when it is valid.
         */
        public abstract boolean isValid();

        /**
         * Shows the stored value again.
         */
        public abstract void reload();

        public View getView() {
            return view;
        }
    }

    static class TextStep extends Step {
        EditText edit;

        TextStep(Activity activity, String key) {
            this.key = key;
            view = LayoutInflater.from(activity).inflate(R.layout.step_text, null);
            edit = view.findViewById(R.id.simple_text_info_edit);
        }

        @Override
        public boolean isValid() {
            String value = edit.getText().toString().trim();
            boolean number = key.equals("car_year") || key.equals("experience_length");
            // car_year and experience_length must be one to four digits, so "2015" passes and
            // "20150" or "15a" fails; other keys only need non-empty text after trimming. Nothing
            // is stored on failure.
            if (value.isEmpty() || (number && !value.matches("[0-9]{1,4}")))
                return false;
            WelvozoApplication.getInstance().getPreferences().putString("registration_" + key, value).commit();
            return true;
        }

        @Override
        public void reload() {
            edit.setText(getValue(key));
        }
    }

    static class GenderStep extends Step {
        RadioGroup group;

        GenderStep(Activity activity) {
            key = "gender";
            view = LayoutInflater.from(activity).inflate(R.layout.step_gender, null);
            group = view.findViewById(R.id.gender_group);
        }

        @Override
        public boolean isValid() {
            // RadioGroup returns -1 when no button is checked, so an untouched group is invalid.
            int checked = group.getCheckedRadioButtonId();
            if (checked == -1)
                return false;
            // Any checked button other than the female one is stored as male.
            WelvozoApplication.getInstance().getPreferences().putString("registration_gender", checked == R.id.gender_female ? "female" : "male").commit();
            return true;
        }

        @Override
        public void reload() {
            String gender = getValue(key);
            // An empty value means no gender was stored yet, so the group is left unchecked.
            if (!gender.isEmpty())
                group.check(gender.equals("female") ? R.id.gender_female : R.id.gender_male);
        }
    }

    static class PhotoStep extends Step {
        ImageView image;
        int stepNo;

        PhotoStep(Activity activity, final int stepNo, ViewType type) {
            this.stepNo = stepNo;
            // The photo path is stored under registration_ plus the type name, for example
            // registration_Profile, which getPhotoPath reads for the upload.
            key = type.name();
            view = LayoutInflater.from(activity).inflate(R.layout.step_photo, null);
            image = view.findViewById(R.id.step_photo_image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ImageSourceDialog) WelvozoApplication.getInstance().createDialogFragment(DialogType.CameraGalleryChooser))
                            .setListener(new ImageSourceDialog.Listener() {
                                @Override
                                public void onCameraSelected() {
                                    CameraCaptureFragment.setNextStep(Screen.StepRegister);
                                    // The step index, not the type, is recorded, so only the step
                                    // that opened the chooser takes the new file on its next
                                    // reload.
                                    pendingPhotoStep = PhotoStep.this.stepNo;
                                    pendingFromCamera = true;
                                }

                                @Override
                                public void onGallerySelected() {
                                    GalleryPickerFragment.setNextStep(Screen.StepRegister);
                                    pendingPhotoStep = PhotoStep.this.stepNo;
                                    pendingFromCamera = false;
                                }
                            });
                }
            });
        }

        @Override
        public boolean isValid() {
            // A photo step counts as done only when the stored path names an existing regular
            // file.
            return new File(getValue(key)).isFile();
        }

        @Override
        public void reload() {
            Preferences preferences = WelvozoApplication.getInstance().getPreferences();
            // Other photo steps skip this, so one pick reaches only its own step; the pending mark
            // is cleared even when no path was saved.
            if (pendingPhotoStep == stepNo) {
                String savePathKey = pendingFromCamera ? "camera_helper_default_save_path" : "gallery_helper_default_save_path";
                String path = preferences.getString(savePathKey, "");
                // Taken once, so a cancelled pick later does not bring this file back.
                if (!path.isEmpty())
                    preferences.putString("registration_" + key, path).putString(savePathKey, "").commit();
                pendingPhotoStep = -1;
            }
            if (isValid())
                image.setImageBitmap(ImageUtils.loadBitmap(getValue(key)));
        }
    }
}
