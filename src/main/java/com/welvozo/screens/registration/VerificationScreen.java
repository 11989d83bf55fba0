/*
 * Sends the typed SMS code to AccountService.verifyPhone. On success it stores any returned token
 * and picks the next screen from three cases: a user signed in before the request goes to the
 * profile, a driver goes to the sign-up wizard, and anyone else goes to the map when the server
 * reports an existing registration, or to registration otherwise. While the screen is resumed, an
 * SMS receiver is registered that writes a received code into the field; onPause removes it again.
 * The code field is kept as a member so that the receiver can reach it.
 */
package com.welvozo.screens.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.welvozo.R;
import com.welvozo.api.cloud.ApiCallback;
import com.welvozo.api.cloud.contracts.data.VerificationResult;
import com.welvozo.core.navigation.Screen;
import com.welvozo.core.service.AccountService;
import com.welvozo.screens.BaseScreenFragment;
import com.welvozo.sms.system.SmsReceiverRegistry;
import com.welvozo.sms.system.VerificationCallback;

/**
 * Confirms the number with the code sent to it by SMS; the code is filled in when that SMS
 * arrives. The token of the reply signs the user in.
 */
public class VerificationScreen extends BaseScreenFragment {
    private EditText code;

    public static VerificationScreen newInstance() {
        return new VerificationScreen();
    }

    @Override
    public Screen getScreen() {
        return Screen.Verification;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_verification, container, false);
        code = findView(root, R.id.edit_text_code);
        final Button button = findView(root, R.id.button);
        findView(root, R.id.edit_phone_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateTo(Screen.PhoneNumber);
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int value;
                try {
                    value = Integer.parseInt(code.getText().toString().trim());
                } catch (NumberFormatException e) {
                    // No code the server could have sent: it refuses it.
                    value = 0;
                }
                // A signed-in user is changing the number; the others sign in here.
                final boolean changingNumber = AccountService.isLoggedIn();
                hideKeyboard();
                showLoading();
                disableViews(code, button);
                // The signed-in state was read before this call, so the routing in success depends
                // on it as it was at the tap, not as it is after the token below is saved.
                AccountService.verifyPhone(value, new ApiCallback<VerificationResult>() {
                    @Override
                    public void success(VerificationResult result) {
                        hideLoading();
                        // Only a non-null token is saved; a null one leaves whatever token is
                        // stored as it is.
                        if (result.getToken() != null)
                            AccountService.saveAuthToken(result.getToken());
                        if (changingNumber)
                            navigateTo(Screen.Profile);
                        else if (coordinator.isDriver())
                            navigateTo(Screen.StepRegister);
                        else
                            navigateTo(result.isAlreadyRegistered() ? Screen.Map : Screen.Registration);
                    }

                    @Override
                    public void fail(int errorCode, String errorMessage) {
                        hideLoading();
                        enableViews(code, button);
                        coordinator.showToast(errorMessage);
                    }
                });
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new callback is registered on every resume and removed by unregister in onPause, so
        // codes are only filled in while this screen is in front.
        SmsReceiverRegistry.register(new VerificationCallback() {
            @Override
            public void onCodeReceived(String received) {
                if (code != null)
                    code.setText(received);
            }

            @Override
            public void onError(String message) {
                coordinator.logWarning(message);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        SmsReceiverRegistry.unregister();
    }
}
