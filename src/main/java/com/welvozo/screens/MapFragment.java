/*
 * Base map screen, shared by the driver and passenger variants that create chooses between. When
 * its view is built, it shows or hides the pickup and finish buttons from DriverService state.
 * While resumed, it registers itself as the application's event tracker and warns when there is no
 * connection. Back presses first shrink and fade the map container away; only after it is gone,
 * and with the default panel Hidden, does a press reach the base fragment.
 */
package com.welvozo.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.welvozo.api.map.interfaces.ILocation;
import com.welvozo.core.WelvozoApplication;
import com.welvozo.core.interfaces.location.LocationListener;
import com.welvozo.core.enums.PanelState;
import com.welvozo.core.navigation.Screen;
import com.welvozo.core.service.DriverService;
import com.welvozo.R;
import com.utility.InternetUtil;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends BaseScreenFragment implements LocationListener {
    static WelvozoApplication app = WelvozoApplication.getInstance();
    ILocation origin = null;
    ILocation destination = null;
    private ViewGroup mapContainer = null;
    private List<Long> pendingRequests = new ArrayList<>();

    public static MapFragment create() {
        // Drivers get DefaultScreenFragment and all other users get NavigationFragment, so both
        // must be subclasses of this class.
        return app.isDriver() ? new DefaultScreenFragment() : new NavigationFragment();
    }

    private void checkInternet() {
        if (!InternetUtil.isConnected(app)) {
            app.showToast(this.context.getString(R.string.turn_on_internet_tag));
        }
    }

    public void animateOut(boolean animate) {
        // Nothing happens when animate is false or the container has already been cleared, so
        // calls after the animation ends do nothing.
        if (animate && this.mapContainer != null) {
            this.mapContainer.animate().alpha(0.0f).scaleX(0.0f).scaleY(0.0f).setDuration(500).setInterpolator(new DecelerateInterpolator(2.0f)).withEndAction(new Runnable() {
                public void run() {
                    // The container is hidden and dropped only when the 500 ms animation ends;
                    // until then mapContainer is still set.
                    MapFragment.this.hideViews(MapFragment.this.mapContainer);
                    MapFragment.this.mapContainer = null;
                }
            }).start();
        }
    }

    public Screen getScreen() {
        return Screen.Map;
    }

    public boolean isBackHandled() {
        // Read before animateOut starts, so a press during the animation still counts as handled.
        // Example: the first press sees the container set and returns true; a later press, after
        // the animation has cleared it and with the default panel Hidden, goes to super.
        boolean alreadyHidden = this.mapContainer == null && getDefaultScreen() == PanelState.Hidden;
        animateOut(true);
        return alreadyHidden ? super.isBackHandled() : true;
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_main, viewGroup, false);
        this.mapContainer = findView(view, R.id.fragContainer);
        View pickupButton = findView(view, R.id.button_pickup);
        View finishButton = findView(view, R.id.button_finish);
        if (DriverService.isPassengerAvailable()) {
            showViews(pickupButton);
        } else {
            hideViews(pickupButton);
        }
        if (DriverService.isServiceInProgress()) {
            showViews(finishButton);
        } else {
            hideViews(finishButton);
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        app.setDebug(false);
        // clearTracker undoes the setEventTracker(this) from onResume, so this fragment is the
        // tracker only while it is resumed.
        app.clearTracker(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        app.setDebug(true);
        app.setEventTracker(this);
        checkInternet();
    }
}
