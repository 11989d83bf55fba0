/*
 * Edits the user's profile. onCreateView disables the form while AccountService.fetchProfile runs,
 * fills it from the result and only then wires the submit button, which sends the fields and an
 * optional resized picture through updateProfile. A new picture comes from the camera or gallery
 * screens. The static fromCamera and fromGallery flags outlive this fragment during that trip, so
 * onResume can read the saved path from preferences, resize it into imagePath and show it.
 */
package com.welvozo.screens;

import android.graphics.Bitmap;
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
import com.welvozo.api.cloud.ApiCallback;
import com.welvozo.api.cloud.contracts.data.Profile;
import com.welvozo.api.map.handlers.IBasicResult;
import com.welvozo.core.navigation.DialogType;
import com.welvozo.core.navigation.Screen;
import com.welvozo.core.service.AccountService;
import com.welvozo.screens.dialogs.ImageSourceDialog;
import com.welvozo.screens.media.CameraCaptureFragment;
import com.welvozo.screens.media.GalleryPickerFragment;
import com.app.resources.AppResources;
import com.utility.ImageUtils;

import java.net.URI;

public class ProfileEditScreen extends BaseScreenFragment {
	ImageView pictureView;
	/**
	 * The same quality, maxWidth and maxHeight values feed both the resize on resume and the
	 * Base64 encoding on submit.
	 */
	final int quality = 70;
	final int maxWidth = 640;
	final int maxHeight = 480;
	/**
	 * Path of the resized picture; empty means no new picture, and then an empty string is sent as
	 * the image.
	 */
	String imagePath = "";
	String savePath = "";
	static boolean fromCamera = false;
	static boolean fromGallery = false;

	public static ProfileEditScreen newInstance() {
		return new ProfileEditScreen();
	}

	@Override
	public Screen getScreen() {
		return Screen.ProfileUpdate;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(AppResources.layout.fragment_registration, container, false);

		pictureView = findView(view, AppResources.id.take_picture);
		pictureView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openImageChooser();
			}
		});

		final Spinner spinner = findView(view, AppResources.id.spinner);
		// Position 0 means "male" and position 1 "female", both when loading and when submitting.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
				new String[] { "آقای", "خانم" });
		spinner.setAdapter(adapter);

		final EditText firstName = findView(view, AppResources.id.edit_text_first_name);
		final EditText lastName = findView(view, AppResources.id.edit_text_last_name);
		final EditText email = findView(view, AppResources.id.edit_text_email);
		final EditText car = findView(view, AppResources.id.edit_text_car);
		final Button button = findView(view, AppResources.id.button);

		// Update views

		button.setText("به روز رسانی");

		final View[] views = { spinner, firstName, lastName, email, car, button };
		// Only drivers see the car field; everyone else sends "N/A" as the car.
		if (coordinator.isDriver())
			showViews(car);

		showLoading();
		disableViews(views);
		AccountService.fetchProfile(new ApiCallback() {
			@Override
			public void success(Object result) {
				onProfileLoaded((Profile) result);
			}

			public void onProfileLoaded(Profile profile) {
				hideLoading();
				enableViews(views);

				// Setup fields
				if (profile.getGender() != null)
					spinner.setSelection(profile.getGender().equals("female") ? 1 : 0);
				firstName.setText(profile.getFirstName());
				lastName.setText(profile.getLastName());
				email.setText(profile.getEmail());

				// Skipped while a camera or gallery pick is pending, so the server picture does
				// not replace the one onResume showed.
				if (fromGallery == false && fromCamera == false)
					if (profile.getImageUrl() != null) {
						ImageUtils.loadFromUrl(profile.getImageUrl(), new IBasicResult() {
							@Override
							public void succeed(Object result) {
								if (result != null) {
									Bitmap bitmap = (Bitmap) result;
									pictureView.setImageBitmap(bitmap);
									coordinator.getWindowHandler().refreshScreen();
									AccountService.saveProfileImage(bitmap);
								}
							}

							@Override
							public void fail(int code, String message) {
								coordinator.showToast(message);
							}
						});
					}

				if (coordinator.isDriver())
					car.setText(profile.getCar());

				// The submit listener is attached only after a successful load, so a failed load
				// can never submit.
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showLoading();
						disableViews(views);

						String gender = spinner.getSelectedItemPosition() == 0 ? "male" : "female";
						String firstNameValue = firstName.getText().toString();
						String lastNameValue = lastName.getText().toString();
						String emailValue = email.getText().toString();
						String carValue = coordinator.isDriver() ? car.getText().toString() : "N/A";

						// Flags are cleared before the update, so the next visit shows the server
						// picture again. The resized picture file is sent in Base64.
						fromCamera = false;
						fromGallery = false;
						AccountService.updateProfile(gender, firstNameValue, lastNameValue, carValue, emailValue,
								imagePath.isEmpty() ? "" : ImageUtils.encodeToBase64(imagePath, quality, maxWidth, maxHeight), new ApiAction() {

									@Override
									public void success() {
										hideLoading();
										coordinator.getWindowHandler().refreshScreen();
										// Views stay disabled on success because the screen is
										// left.
										navigateTo(Screen.Profile);
									}

									@Override
									public void fail(int code, String message) {
										hideLoading();
										enableViews(views);
										showMessage(message);
									}
								});
					}
				});
			}

			@Override
			public void fail(int code, String message) {
				hideLoading();
				enableViews(views);
				showMessage(message);
				navigateTo(Screen.Profile);
			}
		});

		return view;
	}

	private void openImageChooser() {

		ImageSourceDialog dialog = (ImageSourceDialog) coordinator.createDialogFragment(DialogType.CameraGalleryChooser);

		dialog.setListener(new ImageSourceDialog.Listener() {
			@Override
			public void onCameraSelected() {
				CameraCaptureFragment.setNextStep(Screen.ProfileUpdate);
				// The flags are set here so restoreSavePath knows which preference key holds the
				// picked picture.
				fromCamera = true;
				fromGallery = false;
			}

			@Override
			public void onGallerySelected() {
				GalleryPickerFragment.setNextStep(Screen.ProfileUpdate);
				fromGallery = true;
				fromCamera = false;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		Bitmap bitmap;

		restoreSavePath();

		// matches("") is true only for the empty string, so any non-empty path is loaded; a null
		// bitmap leaves the current picture.
		if (!imagePath.matches("")) {
			bitmap = ImageUtils.loadBitmap(imagePath);
			if (bitmap != null)
				pictureView.setImageBitmap(bitmap);
		}
	}

	private void restoreSavePath() {
		if (fromCamera)
			savePath = coordinator.getPreferences().getString("camera_helper_default_save_path", "");
		if (fromGallery)
			savePath = coordinator.getPreferences().getString("gallery_helper_default_save_path", "");
		if (!savePath.matches("")) {
			try {
				imagePath = ImageUtils.resizeImage(URI.create(savePath).getPath(), quality, maxWidth, maxHeight);
			} catch (Exception e) {
				// Not a valid URI: treat the stored value as a plain file path
				imagePath = ImageUtils.resizeImage(savePath, quality, maxWidth, maxHeight);
			}
		}
	}
}
