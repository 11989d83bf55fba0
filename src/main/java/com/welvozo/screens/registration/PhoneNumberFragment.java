/*
 * Reads the typed mobile number, hands it to AccountService.savePhoneNumber and opens the
 * verification screen once the server accepts it. While the request runs, the field and button are
 * disabled and a loading indicator is shown; on failure both are enabled again and the server's
 * message appears as a toast.
 */
package com.welvozo.screens.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.welvozo.R;
import com.welvozo.api.cloud.ApiAction;
import com.welvozo.core.navigation.Screen;
import com.welvozo.core.service.AccountService;
import com.welvozo.screens.BaseScreenFragment;

/**
 * Asks for the mobile number; the server then sends a code to it by SMS.
 */
public class PhoneNumberFragment extends BaseScreenFragment {

    public static PhoneNumberFragment newInstance() {
        return new PhoneNumberFragment();
    }

    @Override
    public Screen getScreen() {
        return Screen.PhoneNumber;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_phone_number, container, false);
        final EditText phone = findView(root, R.id.edit_text_phone);
        final Button button = findView(root, R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long number;
                try {
                    // Long.parseLong drops leading zeros, so "0912" is sent as 912; spaces inside
                    // the number make parsing fail, and the number falls back to 0.
                    number = Long.parseLong(phone.getText().toString().trim());
                } catch (NumberFormatException e) {
                    // Not a number at all: savePhoneNumber refuses it like any other bad number.
                    number = 0;
                }
                hideKeyboard();
                showLoading();
                disableViews(phone, button);
                // Only success leaves this screen, and that path does not enable the views again
                // because the screen is left.
                AccountService.savePhoneNumber(number, new ApiAction() {
                    @Override
                    public void success() {
                        hideLoading();
                        navigateTo(Screen.Verification);
                    }

                    @Override
                    public void fail(int errorCode, String errorMessage) {
                        hideLoading();
                        enableViews(phone, button);
                        coordinator.showToast(errorMessage);
                    }
                });
            }
        });
        return root;
    }
}
