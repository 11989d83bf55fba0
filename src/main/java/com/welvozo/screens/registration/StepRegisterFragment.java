/*
 * Runs the multi-page registration wizard in a ViewPager whose pages are views built by the
 * RegistrationSteps step objects. The adapter creates page views on demand and caches them in
 * stepViews. Moving forward validates the page being left and records it as the last completed
 * step, which is shared through RegistrationSteps. Progress bar and counter follow the selected
 * page. On the last page, Next validates, uploads the images and opens the final confirmation.
 * onResume sends an already submitted registration to the status screen, and otherwise jumps to
 * the page after the last completed one.
 */
package com.welvozo.screens.registration;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvozo.core.WelvozoApplication;
import com.welvozo.core.navigation.Screen;
import com.welvozo.core.interfaces.AppController;
import com.welvozo.screens.BaseScreenFragment;
import com.welvozo.screens.registration.steps.RegisteredStatus;
import com.welvozo.screens.registration.steps.RegistrationSteps;
import com.app.resources.AppResources;

public class StepRegisterFragment extends BaseScreenFragment {

    ViewPager viewPager;
    ProgressBar progressBar;
    TextView stepsNumText;
    TextView stepMessageText;
    StepPagerAdapter pagerAdapter;
    TextView returnButton;
    /**
     * Application-wide controller used for loading, toasts, preferences and opening screens.
     */
    AppController services = WelvozoApplication.getInstance();
    static StepRegisterFragment instance;
    /**
     * Static and false here; when true the return button is shown and validates the current page
     * before opening the confirmation.
     */
    static boolean returnEnabled = false;
    /**
     * Its last completed step is shared by all instances, since SignUpStatusFragment resets it
     * through the class.
     */
    RegistrationSteps stepManager = new RegistrationSteps();

    public static StepRegisterFragment newInstance() {
        instance = new StepRegisterFragment();
        return instance;
    }

    /**
     * step_messages needs an entry for every page index, or this indexing throws.
     */
    private void showStepMessage(int stepNo) {
        stepMessageText.setText(getResources().getStringArray(AppResources.array.step_messages)[stepNo]);
    }

    /**
     * An index outside the pages, or a page with no view, counts as valid. For example, selecting
     * page 0 validates -1 and passes. A failing step is shown again with its message in red.
     */
    private boolean validateStep(int stepNo) {
        if (stepNo >= 0 && stepNo < pagerAdapter.getCount() && pagerAdapter.stepViews[stepNo] != null) {
            if (stepManager.getSteps()[stepNo].isValid()) {
                stepMessageText.setTextColor(Color.BLACK);
                // Records exactly this step, which can lower the stored value when an earlier page
                // is validated again.
                stepManager.setLastCompletedStep(stepNo);
            } else {
                viewPager.setCurrentItem(stepNo);
                highlightError();
                return false;
            }
        }
        return true;
    }

    private void highlightError() {
        if (stepMessageText != null)
            stepMessageText.setTextColor(Color.RED);
    }

    @Override
    public Screen getScreen() {
        return Screen.StepRegister;
    }

    @Override
    public boolean isBackHandled() {
        super.getActivity().finish();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(AppResources.layout.step_register, container, false);

        // With last completed 2, steps 0 to 3 are loaded here; instantiateItem later reloads these
        // step objects instead of creating them.
        int lastCompletedStep = stepManager.getLastCompletedStep();
        if (lastCompletedStep != -1)
            // load every completed step and the one after it
            for (int i = 0; i <= lastCompletedStep + 1; i++)
                stepManager.loadStep(i, getActivity());
        viewPager = findView(v, AppResources.id.view_pager);
        pagerAdapter = new StepPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        progressBar = findView(v, AppResources.id.progress_bar);
        // One page's share to start, using integer division: 5 pages give 20.
        progressBar.setProgress(100 / pagerAdapter.getCount());
        progressBar.setMax(100);
        stepsNumText = findView(v, AppResources.id.steps_num);
        String stepsNum = 1 + "/" + pagerAdapter.getCount();
        stepsNumText.setText(stepsNum);
        stepMessageText = findView(v, AppResources.id.simple_text_message);
        showStepMessage(0);
        returnButton = findView(v, AppResources.id.return_btn);
        if (returnEnabled) {
            returnButton.setVisibility(View.VISIBLE);
            returnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (validateStep(viewPager.getCurrentItem())) {
                        services.openScreen(Screen.FinalSignUpConfirmation);
                    }
                }
            });
        } else returnButton.setVisibility(View.GONE);
        View previousButton = findView(v, AppResources.id.prev_btn);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the first page this asks for -1, which ViewPager clamps to page 0.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);

            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // For position 2 of 5 pages this gives 3*100/5 = 60 and "3/5".
                progressBar.setProgress((position + 1) * 100 / pagerAdapter.getCount());
                stepsNumText.setText(position + 1 + "/" + pagerAdapter.getCount());
                // Runs for swipes as well as buttons. If the page just left is invalid,
                // validateStep moves back to it, which selects that page and runs this check again
                // one page earlier.
                if (validateStep(position - 1))
                    // show the step message only when the previous step is valid
                    showStepMessage(position);
            }

        });
        final View nextButton = findView(v, AppResources.id.next_btn);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Loading is shown and Next disabled before validation; every outcome below,
                // including success, undoes both.
                if (viewPager.getCurrentItem() == pagerAdapter.getCount() - 1) {
                    hideKeyboard();

                    services.showLoading();
                    disableViews(nextButton);
                    if (validateStep(viewPager.getCurrentItem())) {
                        stepManager.uploadImages(new RegistrationSteps.Listener() {
                            @Override
                            public void onStart() {
                                services.showToast("در حال ارسال عکس ها");
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                services.showToast("لطفا جهت ارسال عکس ها از اتصال به اینترنت با سرعت مناسب اطمینان حاصل فرمایید.");
                                services.hideLoading();
                                enableViews(nextButton);
                            }

                            @Override
                            public void onSuccess() {
                                services.openScreen(Screen.FinalSignUpConfirmation);
                                services.hideLoading();
                                enableViews(nextButton);
                            }
                        });
                    } else {
                        services.hideLoading();
                        enableViews(nextButton);
                    }
                } else {
                    // Before the last page, Next only validates and advances one page.
                    if (validateStep(viewPager.getCurrentItem()))
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }

            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The status is written by SignUpStatusFragment; -1 and Correction keep the wizard open,
        // and the four submitted states redirect.
        int status = services.getPreferences().getInt("registered_status", -1);
        if (status == RegisteredStatus.Pending.ordinal() || status == RegisteredStatus.InitiallyConfirmed.ordinal() || status == RegisteredStatus.Rejected.ordinal() || status == RegisteredStatus.CompletelyConfirmed.ordinal()) {
            services.openScreen(Screen.SignUpStatus);
        }
        // Resumes at the page after the last completed one: last 1 opens page 2.
        if (stepManager.getLastCompletedStep() != -1)
            viewPager.setCurrentItem(stepManager.getLastCompletedStep() + 1);
    }

    class StepPagerAdapter extends PagerAdapter {

        /**
         * Sized once from stepCount when the adapter is created; entries are null until a page is
         * instantiated.
         */
        View stepViews[] = new View[getCount()];

        private void setStepHint(int stepNo) {
            EditText curEdit = findView(stepViews[stepNo], AppResources.id.simple_text_info_edit);
            // The hint is set only when the page has that edit field and step_hints has an entry
            // at this index.
            if (curEdit != null && stepNo < getResources().getStringArray(AppResources.array.step_hints).length)
                curEdit.setHint(getResources().getStringArray(AppResources.array.step_hints)[stepNo]);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager rebuild every page whenever the adapter is notified of
            // a change.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A cached view is reused. Otherwise a new step object is loaded, or an existing one
            // is reloaded, before its view is taken.
            if (stepViews[position] == null) {
                if (stepManager.getSteps()[position] == null) {
                    stepManager.loadStep(position, getActivity());
                } else {
                    stepManager.getSteps()[position].reload();
                }
                stepViews[position] = stepManager.getSteps()[position].getView();
            }
            // A null view is not added to the container.
            if (stepViews[position] != null) {
                setStepHint(position);
                container.addView(stepViews[position]);
            }
            return stepViews[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(stepViews[position]);
            // Clearing the cache makes the next instantiateItem rebuild the view from its step
            // object.
            stepViews[position] = null;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key object.
            return object == view;
        }

        @Override
        public int getCount() {
            return stepManager.stepCount;
        }

    }
}
