package com.welvozo.screens.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvozo.R;
import com.welvozo.core.navigation.Screen;
import com.welvozo.core.service.AccountService;
import com.welvozo.screens.BaseScreenFragment;

/**
 * The driver's introduction to signing up. Start goes to the number check first when the driver
 * is not signed in, otherwise to the steps.
 */
public class BeginnerSignUpFragment extends BaseScreenFragment {

    public static BeginnerSignUpFragment newInstance() {
        return new BeginnerSignUpFragment();
    }

    @Override
    public Screen getScreen() {
        return Screen.BeginnerSignUp;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_beginner_signup, container, false);
        findView(root, R.id.start_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateTo(AccountService.isLoggedIn() ? Screen.StepRegister : Screen.PhoneNumber);
            }
        });
        return root;
    }
}
