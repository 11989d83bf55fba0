/*
 * Opens the app: animates the logo and motto in, starts the feedback and notification syncs,
 * announces unread messages, counts launches, and after 2000 ms routes to driver sign-up or the
 * map. onCreateView sets the start states and animates them 500 ms later. onViewCreated does the
 * rest and schedules the routing, which also shows the tip dialog on one particular launch.
 */
package com.welvozo.screens;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

import com.welvozo.core.navigation.DialogType;
import com.welvozo.core.navigation.Screen;
import com.welvozo.core.sync.SyncCallback;
import com.welvozo.core.sync.impl.FeedbackSync;
import com.welvozo.core.sync.impl.NotificationSync;
import com.welvozo.screens.registration.steps.RegisteredStatus;
import com.app.resources.AppResources;

public class SplashScreen extends BaseScreenFragment {

    int tipShownCount;

    public static SplashScreen newInstance() {
        return new SplashScreen();
    }

    @Override
    public Screen getScreen() {
        return Screen.SplashScreen;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(AppResources.layout.splash_screen, container, false);

        final View logo = v.findViewById(AppResources.id.splash_logo);
        final View motto = v.findViewById(AppResources.id.splash_motto);
        // Start states: the logo at a tenth of its size and invisible, the motto invisible and 100
        // px lower; the overshoot interpolator carries them slightly past full size and position
        // before settling.
        logo.setScaleX(0.1f);
        logo.setScaleY(0.1f);
        logo.setAlpha(0.0f);
        motto.setAlpha(0.0f);
        motto.setTranslationY(100f);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                logo.animate().setDuration(500).alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setInterpolator(new OvershootInterpolator()).start();
                motto.animate().setDuration(500).alpha(1.0f).translationY(0.0f).setInterpolator(new OvershootInterpolator()).start();
            }
        }, 500);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The sync callbacks are empty, so results and errors of both syncs are ignored here.
        new FeedbackSync().syncAll(new SyncCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int count) {
            }

            @Override
            public void onComplete(int count) {
            }

            @Override
            public void onError(int code, String message) {
            }
        });

        new NotificationSync().syncAll(new SyncCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int count) {
            }

            @Override
            public void onComplete(int count) {
            }

            @Override
            public void onError(int code, String message) {
            }
        });

        // Counted right after the syncs are started, without waiting for their callbacks, so it
        // reflects whatever the getters return at that moment.
        int unreadCount =
                new NotificationSync().getUnreadNotifications().size() + new FeedbackSync().getUnreadFeedback().size();
        if (unreadCount > 0)
            coordinator.showToast(String.format("شما %d پیام جدید دارید. به \"پیام و بازخورد\" در منو مراجعه کنید.", unreadCount));

        // tipShownCount keeps the value read before the increment; if 2 was read, 3 is stored and
        // the delayed routing shows the tip dialog, so that happens on that one launch only.
        tipShownCount = coordinator.getPreferences().getInt("tip_shown");
        coordinator.getPreferences().putInt("tip_shown", tipShownCount + 1).commit();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 2000 ms after the view is created, whatever state the syncs are in. A driver
                // starts at the sign-up until the registration is completely confirmed.
                boolean signingUp = coordinator.isDriver() && coordinator.getPreferences().getInt("registered_status", -1)
                        != RegisteredStatus.CompletelyConfirmed.ordinal();
                coordinator.openScreen(signingUp ? Screen.BeginnerSignUp : Screen.Map);

                if (tipShownCount == 2)
                    coordinator.createDialogFragment(DialogType.tip);
            }
        }, 2000);
    }
}
