/*
 * Builds the sign-up summary: one tappable row per wizard step, text steps first with their stored
 * values, then the photo steps with a fixed attached label, and a submit button that sends every
 * stored value in one registration call. Values come from RegistrationSteps.getValue, so this
 * screen shows whatever the wizard last saved in the preferences. A row tap sets
 * StepRegisterFragment.returnEnabled and the last completed step before opening the wizard. A
 * successful submit clears that flag, records the Pending status and moves on to the status
 * screen.
 */
package com.welvozo.screens.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvozo.R;
import com.welvozo.api.cloud.ApiAction;
import com.welvozo.core.navigation.Screen;
import com.welvozo.core.service.AccountService;
import com.welvozo.screens.BaseScreenFragment;
import com.welvozo.screens.registration.steps.RegisteredStatus;
import com.welvozo.screens.registration.steps.RegistrationSteps;

import static com.welvozo.screens.registration.steps.RegistrationSteps.getValue;

/**
 * The summary of the driver's sign-up steps. A tap on a row edits that step; submit sends the
 * registration.
 */
public class FinalSignUpConfirmFragment extends BaseScreenFragment {

    public static FinalSignUpConfirmFragment getInstance() {
        return new FinalSignUpConfirmFragment();
    }

    @Override
    public Screen getScreen() {
        return Screen.FinalSignUpConfirmation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_final_signup, container, false);
        LinearLayout summary = findView(root, R.id.summary_lay);
        // Titles are indexed by the same i as the rows, so step_messages needs an entry for every
        // step: 17 text steps plus 7 photo steps gives 24.
        String[] titles = getResources().getStringArray(R.array.step_messages);
        int textSteps = RegistrationSteps.TEXT_KEYS.length;
        for (int i = 0; i < textSteps + RegistrationSteps.PHOTO_TYPES.length; i++) {
            final int step = i;
            TextView row = (TextView) inflater.inflate(R.layout.summary_item, summary, false);
            // Row i below TEXT_KEYS.length shows the stored text; from there on, for example at i
            // = 17 for the first photo, the row shows only the attached-photo string.
            String value = i < textSteps ? getValue(RegistrationSteps.TEXT_KEYS[i])
                    : getString(R.string.photo_attached);
            row.setText(titles[i] + "\n" + value);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StepRegisterFragment.returnEnabled = true;
                    // Records the step before the tapped one as the last completed; for the first
                    // row this stores -1, the same value getLastCompletedStep returns when nothing
                    // is stored.
                    RegistrationSteps.setLastCompletedStep(step - 1);
                    navigateTo(Screen.StepRegister);
                }
            });
            summary.addView(row);
        }
        final Button submit = findView(root, R.id.submit_btn);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoading();
                // The button stays disabled for the whole request and is enabled again only on
                // failure, so one tap sends one registration.
                disableViews(submit);
                AccountService.completeDriverRegistration(getValue("first_name"), getValue("last_name"),
                        getValue("gender"), getValue("email"),
                        String.valueOf(coordinator.getPreferences().getLong("verified_phone_number", 0)),
                        getValue("address"), getValue("city"), getValue("country"),
                        getValue("postal_code"), getValue("national_id"), getValue("driver_license_id"),
                        getValue("car_model"), getValue("car_color"), Integer.parseInt(getValue("car_year")),
                        getValue("plate"), getValue("license_id"),
                        Integer.parseInt(getValue("experience_length")), getValue("bank_account_number"),
                        new ApiAction() {
                            @Override
                            public void success() {
                                hideLoading();
                                StepRegisterFragment.returnEnabled = false;
                                coordinator.getPreferences().putInt("registered_status", RegisteredStatus.Pending.ordinal()).commit();
                                navigateTo(Screen.SignUpStatus);
                            }

                            @Override
                            public void fail(int errorCode, String errorMessage) {
                                hideLoading();
                                enableViews(submit);
                                coordinator.showToast(errorMessage);
                            }
                        });
            }
        });
        return root;
    }
}
