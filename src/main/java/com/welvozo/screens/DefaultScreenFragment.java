package com.welvozo.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvozo.api.cloud.Api;
import com.welvozo.api.cloud.ApiCallback;
import com.welvozo.api.cloud.contracts.data.Service;
import com.welvozo.core.AppState;
import com.welvozo.core.interfaces.timer.TimerCallback;
import com.welvozo.core.navigation.Screen;
import com.welvozo.core.service.DriverService;
import com.welvozo.R;

import java.util.UUID;

/**
 * The driver's map: while it is shown and the driver has no ride, new requests are checked every
 * 5 s, and one that arrives is stored as the current request and offered on the NewService screen.
 */
public class DefaultScreenFragment extends MapFragment {
    private UUID checkTimer;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Only the passenger's map (NavigationFragment) binds these controls.
        hideViews(findView(view, R.id.search_lay), findView(view, R.id.services_lay), findView(view, R.id.source_lay),
                findView(view, R.id.dest_lay));
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        checkTimer = coordinator.startTimer(5000, -1, new TimerCallback() {
            @Override
            public void onTick(int secondsLeft) {
                // A passenger assigned or a service in progress is a ride: no offer takes it over.
                if (DriverService.isPassengerAvailable() || DriverService.isServiceInProgress())
                    return;
                Api.Driver.checkNewServices(new ApiCallback<Service>() {
                    @Override
                    public void success(Service service) {
                        if (service.getRequestId() != null && service.getRequestId() > 0 && checkTimer != null) {
                            AppState.setRequestId(service.getRequestId());
                            navigateTo(Screen.NewService);
                        }
                    }

                    @Override
                    public void fail(int errorCode, String errorMessage) {
                    }
                });
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onCancelled() {
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (checkTimer != null) {
            coordinator.stopTimer(checkTimer);
            checkTimer = null;
        }
    }
}
