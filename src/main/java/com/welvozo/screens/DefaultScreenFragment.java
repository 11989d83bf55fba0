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

import java.util.UUID;

/**
 * The driver's map: while it is shown, new requests are checked every 5 s, and one that arrives
 * is stored as the current request and offered on the NewService screen.
 */
public class DefaultScreenFragment extends MapFragment {
    private UUID checkTimer;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
        checkTimer = coordinator.startTimer(5000, -1, new TimerCallback() {
            @Override
            public void onTick(int secondsLeft) {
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
