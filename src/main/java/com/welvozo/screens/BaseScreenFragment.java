/*
 * Base for the app's screen fragments: on attach it takes the application-wide AppController and
 * keeps the Context, then reports each resume and pause to that controller. Helpers toggle
 * visibility, enabled state and a short alpha fade on groups of views. Navigation, toasts and the
 * loading indicator go through the controller, so these helpers may only be called after onAttach
 * has set it.
 */
package com.welvozo.screens;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.welvozo.core.WelvozoApplication;
import com.welvozo.core.enums.PanelState;
import com.welvozo.core.navigation.Screen;
import com.welvozo.core.interfaces.AppController;
import com.welvozo.core.interfaces.ScreenView;

public abstract class BaseScreenFragment extends Fragment implements ScreenView {

    protected AppController coordinator;
    protected Context context;

    /**
     * The return type is inferred from the caller's target, so a mismatched view type fails with
     * ClassCastException at the assignment, not here.
     */
    protected <T extends View> T findView(View v, int id) {
        return v.findViewById(id);
    }

    protected void enableAndFocus(View view) {
        enableViews(view);
        view.requestFocus();
    }

    @Override
    public boolean isBackHandled() {
        return false;
    }

    @Override
    public void onScreenHidden() {

    }

    public PanelState getDefaultScreen() {
        return PanelState.Hidden;
    }

    public void showViews(View... views) {
        for (View v : views) {
            v.setVisibility(View.VISIBLE);
        }
    }

    public void hideViews(View... views) {
        for (View v : views) {
            v.setVisibility(View.GONE);
        }
    }

    public void enableViews(View... views) {
        for (View v : views) {
            v.setEnabled(true);
        }
    }

    public void disableViews(View... views) {
        for (View v : views) {
            v.setEnabled(false);
        }
    }

    /**
     * The fade starts from 0.8 alpha, not 0, so the view is already nearly opaque and the 300 ms
     * animation only raises it to full.
     */
    public void fadeIn(View... views) {
        for (final View v : views) {
            v.setAlpha(0.8f);
            v.setVisibility(View.VISIBLE);
            v.animate().alpha(1.0f).setDuration(300).start();
        }
    }

    /**
     * Dims from 1.0 to 0.8 over 300 ms. The view becomes GONE only in the end action, so it stays
     * laid out and clickable while the animation runs.
     */
    public void fadeOut(final View... views) {
        for (final View v : views) {
            v.setAlpha(1.0f);
            v.animate().alpha(0.8f).setDuration(300)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            v.setVisibility(View.GONE);
                        }
                    })
                    .start();
        }
    }

    protected void navigateTo(Screen screen) {
        coordinator.openScreen(screen);
    }

    protected void showMessage(Object message) {
        coordinator.showToast(message);
    }

    protected void showAlert(Object message) {
        coordinator.showErrorToast(message);
    }

    public void showLoading() {
        coordinator.showLoading();
    }

    public void hideLoading() {
        coordinator.hideLoading();
    }

    protected void hideKeyboard() {
        // Without a focused view there is no window token to hide the keyboard from, so nothing is
        // done; getActivity() must be non-null here.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().
                    getWindowToken(), 0);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set before any helper runs; navigateTo, showMessage and the loading methods all
        // dereference it.
        coordinator = WelvozoApplication.getInstance();
        this.context = context;
        if (context instanceof Activity) {
            Window w = ((Activity) context).getWindow();
            // Forces left-to-right layout on the whole window of the host activity, not just this
            // fragment.
            w.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        coordinator.onScreenPaused(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        coordinator.onScreenResumed(this);
    }
}
