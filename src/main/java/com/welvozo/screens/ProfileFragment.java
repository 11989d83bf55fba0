/*
 * Shows the user's cached profile: name with a gender-based title, phone, email and, for drivers
 * only, the car. The text views start hidden and fade in once AccountService returns the profile.
 * The profile image comes from a second call made after that. Tapping the image opens a fullscreen
 * copy, which closes on a tap.
 */
package com.welvozo.screens;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvozo.api.cloud.ApiCallback;
import com.welvozo.api.cloud.contracts.data.Profile;
import com.welvozo.api.map.handlers.IBasicResult;
import com.welvozo.core.navigation.Screen;
import com.welvozo.core.service.AccountService;
import com.welvozo.R;

public class ProfileFragment extends BaseScreenFragment {
    public static ProfileFragment create() {
        return new ProfileFragment();
    }

    public Screen getScreen() {
        return Screen.Profile;
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_profile, viewGroup, false);
        final LinearLayout fullscreenLayout = findView(view, R.id.profile_image_fullscreen_lay);
        final TextView nameText = findView(view, R.id.text_view_name);
        final TextView phoneText = findView(view, R.id.text_view_phone);
        final TextView emailText = findView(view, R.id.text_view_email);
        final TextView carText = findView(view, R.id.text_view_car);
        final ImageView profileImage = findView(view, R.id.profile_image);
        final ImageView fullscreenImage = findView(view, R.id.profile_image_fullscreen);
        profileImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ProfileFragment.this.showViews(fullscreenLayout);
            }
        });
        fullscreenLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ProfileFragment.this.hideViews(fullscreenLayout);
            }
        });
        final View[] views = new View[]{nameText, phoneText, emailText};
        // Hidden until the profile arrives; on failure they stay hidden and only the error message
        // is shown.
        hideViews(views);
        AccountService.getCachedProfile(new ApiCallback() {
            public void fail(int errorCode, String errorMessage) {
                ProfileFragment.this.showMessage(errorMessage);
            }

            public void onProfile(Profile profile) {
                String title = "";
                // Any gender other than the two cases leaves the title empty, so the name starts
                // with a space, as in " First Last".
                switch (profile.getGender()) {
                    case "male":
                        title = "\u0622\u0642\u0627\u06cc";
                        break;
                    case "female":
                        title = "\u062e\u0627\u0646\u0645";
                        break;
                }
                nameText.setText(title + " " + profile.getFirstName() + " " + profile.getLastName());
                phoneText.setText(String.valueOf(profile.getPhoneNumber()));
                emailText.setText(profile.getEmail());
                AccountService.loadProfileImage(new IBasicResult() {
                    public void fail(int errorCode, String errorMessage) {
                    }

                    public void succeed(Object result) {
                        // A null result leaves both image views unchanged; otherwise the same
                        // bitmap goes to the small view and the fullscreen view.
                        if (result != null) {
                            profileImage.setImageBitmap((Bitmap) result);
                            fullscreenImage.setImageBitmap((Bitmap) result);
                        }
                    }
                });
                ProfileFragment.this.fadeIn(views);
                // The car line is filled and faded in only for drivers; for other users it keeps
                // its layout state.
                if (ProfileFragment.this.coordinator.isDriver()) {
                    carText.setText(profile.getCar());
                    ProfileFragment.this.fadeIn(carText);
                }
            }

            public void success(Object result) {
                onProfile((Profile) result);
            }
        });
        return view;
    }
}
