package com.welvozo.core.navigation;

import com.welvozo.R;

/**
 * The screens the window can show. The code is what travels in the "arg_current_screen" extra.
 */
public enum Screen {
    DriverConfirmation,
    Details,
    Registration,
    NewService,
    Map,
    SplashScreen,
    EndOfService,
    PassengerDetail,
    BeginnerSignUp,
    FeedbackDetails,
    Profile,
    ProfileUpdate,
    Deposit,
    FinalSignUpConfirmation,
    SignUpStatus,
    GalleryHelper,
    LocationSearch,
    PhoneNumber,
    ServiceConfirmation,
    MoreDetails,
    MessageViewer,
    MessagingCenter,
    SendFeedback,
    CameraHelper,
    StepRegister,
    Verification,
    Help,
    Contacts,
    Settings,
    Browser;

    public int getCode() {
        return ordinal();
    }

    /**
     * Null for a code that names no screen.
     */
    public static Screen fromCode(int code) {
        return code >= 0 && code < values().length ? values()[code] : null;
    }

    public static int enterAnimation(Screen screen) {
        return R.anim.screen_enter;
    }

    public static int exitAnimation(Screen screen) {
        return R.anim.screen_exit;
    }
}
