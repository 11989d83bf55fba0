package com.welvozo.core;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.welvozo.R;
import com.welvozo.core.navigation.DialogType;
import com.welvozo.core.navigation.Screen;

/**
 * The app's only activity. It shows the screen named by the "arg_current_screen" extra, the splash
 * screen when there is none.
 */
public class Window extends MainActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showScreen(screenOf(getIntent()));

        // The runtime permissions are asked for at start while any of them is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && savedInstanceState == null) {
            for (String permission : StatusNames.permissions)
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    showDialog(DialogType.permissions);
                    break;
                }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showScreen(screenOf(intent));
    }

    private static Screen screenOf(Intent intent) {
        Screen screen = Screen.fromCode(intent.getIntExtra("arg_current_screen", Screen.SplashScreen.getCode()));
        return screen != null ? screen : Screen.SplashScreen;
    }

    @Override
    public void onError(String message) {
        showErrorToast(message);
    }

    @Override
    public Toast showErrorToast(Object message) {
        Toast toast = showToast(message);
        toast.getView().setBackgroundResource(R.color.error_toast_background);
        return toast;
    }

    /**
     * Busy state: showLoading starts it; hideLoading and showRetry end it.
     */
    @Override
    public void showLoading() {
        findViewById(R.id.loading_indicator).setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        findViewById(R.id.loading_indicator).setVisibility(View.GONE);
    }

    @Override
    public void showRetry() {
        hideLoading();
    }

    /**
     * Dismisses whatever dialog showDialog put up.
     */
    @Override
    public void dismissDialog() {
        for (DialogType type : DialogType.values()) {
            Fragment dialog = getFragmentManager().findFragmentByTag(type.name());
            if (dialog instanceof android.app.DialogFragment)
                ((android.app.DialogFragment) dialog).dismiss();
        }
    }

    /**
     * Every caller hands over a text to share (a location link, the app's link), so it goes to the
     * share chooser.
     */
    @Override
    public void shareText(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Closes the drawer when it is open, otherwise the window.
     */
    @Override
    public void close() {
        if (isDrawerOpen()) toggleDrawer();
        else finish();
    }
}
