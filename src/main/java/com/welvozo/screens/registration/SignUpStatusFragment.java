/*
 * Shows where the driver's registration stands and keeps it current from the server. onCreateView
 * reads the stored status from preferences as an int that is compared with RegisteredStatus
 * ordinals. updateStatusViews restyles the texts and colours for that status. onResume and
 * onRefresh both call checkRegistrationStatus, which skips the server for CompletelyConfirmed and
 * Rejected. Otherwise the reply is stored back into preferences, fills in the address, date and
 * reject reasons, and triggers a re-render. The correction button stores Correction, resets the
 * completed steps and opens the step wizard.
 */
package com.welvozo.screens.registration;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvozo.api.cloud.Api;
import com.welvozo.api.cloud.ApiCallback;
import com.welvozo.api.cloud.contracts.data.CheckRegistrationStatusResult;
import com.welvozo.core.navigation.Screen;
import com.welvozo.screens.BaseScreenFragment;
import com.welvozo.screens.registration.steps.RegisteredStatus;
import com.welvozo.screens.registration.steps.RegistrationSteps;
import com.app.resources.AppResources;
import com.utility.DateUtil;

public class SignUpStatusFragment extends BaseScreenFragment implements SwipeRefreshLayout.OnRefreshListener {

    Button correctionButton;
    private TextView topStateText;
    private TextView middleStateText;
    private TextView bottomInfoText;

    /**
     * Coloured with the primary colour for both confirmed states and grey for Rejected.
     */
    LinearLayout statusBackground;
    /**
     * Shown only for Rejected, along with the reject reasons text.
     */
    LinearLayout rejectLayout;
    private TextView statusText;
    private TextView rejectReasonsText;

    /**
     * Holds the stored "registered_status" read in onCreateView, or -1 when none is stored, and
     * then the status of each server reply. It is compared against RegisteredStatus ordinals.
     */
    Integer registrationStatus;

    /**
     * Contains one %s that a reply with InitiallyConfirmed fills with its follow-up date; once
     * formatted no %s is left, so later String.format calls return the text unchanged.
     */
    String followUpMessage = "لطفا در تاریخ %s با خودروی ثبت نامی، به همراه اصل و کپی مدارک زیر جهت مصاحبه حضوری به نشانی زیر مراجعه فرمایید:";//this string should be overriden with registration status
    /**
     * Used until a reply with InitiallyConfirmed replaces it with the server's address.
     */
    String officeAddress = "کوچه الف، پلاک ۱۰";
    /**
     * Appended after the address in the InitiallyConfirmed message.
     */
    String documentsMessage = "کارت ملی \n" +
            " شناسنامه \n " +
            "کارت ماشین \n " +
            "گواهینامه \n " +
            "دو قطعه عکس پرسنلی جدید\n" +
            " بیمه شخص ثالث \n" + "دفترچه/کارت تاکسیرانی (اگر راننده تاکسی شهری هستید)\n\n\n\n\n";

    private static SignUpStatusFragment instance;


    public static SignUpStatusFragment newInstance() {
        instance = new SignUpStatusFragment();
        return instance;
    }

    private void updateStatusViews() {
        // Comparing the Integer field with an int unboxes it, so values are compared. These are
        // three separate checks, so -1, Pending and Correction match none of them and leave the
        // layout as inflated.
        if (registrationStatus == RegisteredStatus.InitiallyConfirmed.ordinal()) {
            middleStateText.setText("تایید اولیه");
            middleStateText.setTextColor(Color.WHITE);
            statusBackground.setBackgroundColor(getResources().getColor(AppResources.color.primary));
            statusText.setVisibility(View.GONE);
            // The message is built from the current fields, so the date and address show only
            // after a successful reply has set them.
            bottomInfoText.setText(followUpMessage + "\n\n" + officeAddress + "\n \n" + documentsMessage);

        }
        if (registrationStatus == RegisteredStatus.CompletelyConfirmed.ordinal()) {
            statusBackground.setBackgroundColor(getResources().getColor(AppResources.color.primary));
            middleStateText.setTextColor(Color.WHITE);
            statusText.setVisibility(View.GONE);
            topStateText.setText("تبریک! به جمع نمونه خوش آمدید");
            middleStateText.setText("فعال سازی");
            bottomInfoText.setText("بزودی نرم افزار ویژه رانندگان نمونه برای شما ارسال خواهد شد");
        }
        if (registrationStatus == RegisteredStatus.Rejected.ordinal()) {
            middleStateText.setText("رد مدارک");
            middleStateText.setTextColor(Color.WHITE);
            statusBackground.setBackgroundColor(Color.GRAY);
            statusText.setVisibility(View.GONE);
            topStateText.setText("");
            bottomInfoText.setText("مدارک شما مورد پذیرش قرار نگرفت:");
            // The reasons text was filled in by the reply before this render.
            showViews(rejectLayout, rejectReasonsText);

        }
    }

    private void checkRegistrationStatus() {
        // The two final states are not polled; -1, Pending, InitiallyConfirmed and any other value
        // ask the server each time.
        if (registrationStatus != RegisteredStatus.CompletelyConfirmed.ordinal() && registrationStatus != RegisteredStatus.Rejected.ordinal()) {
            this.coordinator.showLoading();
            Api.Driver.checkRegistrationStatus(new ApiCallback<CheckRegistrationStatusResult>() {

                @Override
                public void success(CheckRegistrationStatusResult result) {
                    // Stored before rendering so later screens see it:
                    // StepRegisterFragment.onResume reads this key to decide whether to redirect
                    // here.
                    coordinator.getPreferences().putInt("registered_status", result.getRegistrationStatus()).commit();
                    // Only an InitiallyConfirmed reply updates the office address and the
                    // follow-up message.
                    if (result.getRegistrationStatus() == RegisteredStatus.InitiallyConfirmed.ordinal()) {
                        officeAddress = result.getOfficeAddress();
                        if (result.getFollowUpDate() != null) {
                            followUpMessage = String.format(followUpMessage, DateUtil.formatDate("yyyy-MM-dd HH:mm:ss", result.getFollowUpDate()));
                        }
                    }
                    if (result.getRejectReason() != null) {
                        rejectReasonsText.setText(result.getRejectReason());
                    }
                    // Assigned before updateStatusViews because that method reads the field.
                    registrationStatus = result.getRegistrationStatus();
                    updateStatusViews();
                    coordinator.hideLoading();
                }

                @Override
                public void fail(int errorCode, String errorMessage) {
                    // On failure the status and the views stay as they were.
                    coordinator.showToast(errorMessage);
                    coordinator.hideLoading();
                }
            });
        }
    }

    @Override
    public void onRefresh() {

        checkRegistrationStatus();

    }

    @Override
    public Screen getScreen() {
        return Screen.SignUpStatus;
    }

    @Override
    public boolean isBackHandled() {
        // Back closes the whole activity rather than returning to the previous screen.
        super.getActivity().finish();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // -1 stands for no stored status and matches no branch of updateStatusViews.
        registrationStatus = coordinator.getPreferences().getInt("registered_status", -1);
        View v = inflater.inflate(AppResources.layout.fragment_signup_status, container, false);

        topStateText = v.findViewById(AppResources.id.top_state_tv);
        middleStateText = v.findViewById(AppResources.id.middle_state_tv);
        bottomInfoText = v.findViewById(AppResources.id.bottom_info);
        statusBackground = v.findViewById(AppResources.id.middle_lay);
        statusText = v.findViewById(AppResources.id.status_tv);
        rejectReasonsText = v.findViewById(AppResources.id.dynamic_reasons);
        rejectLayout = v.findViewById(AppResources.id.green_bottom);
        correctionButton = v.findViewById(AppResources.id.correction_btn);
        correctionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Correction is not among the statuses that StepRegisterFragment.onResume
                // redirects on, so the wizard stays open instead of bouncing back here.
                coordinator.getPreferences().putInt("registered_status", RegisteredStatus.Correction.ordinal()).commit();
                // Called on the class, so the completed-step count is shared; -1 makes the wizard
                // load no steps up front and start at its first page.
                RegistrationSteps.setLastCompletedStep(-1);
                navigateTo(Screen.StepRegister);

            }
        });
        // Renders the stored status at once, before any server reply.
        updateStatusViews();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any loading indicator left over from a previous screen; checkRegistrationStatus
        // may show it again.
        coordinator.hideLoading();

        checkRegistrationStatus();

    }

}
