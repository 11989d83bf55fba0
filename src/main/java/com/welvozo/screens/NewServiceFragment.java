/*
 * Offers a driver a new service with a 20-second countdown and a confirm button. If the countdown
 * runs out, the service is cancelled and the screen returns to the map. A successful confirm saves
 * the passenger detail to preferences for PassengerDetailFragment and marks the passenger
 * available, so MapFragment shows its pickup button. It then stops the countdown before moving on,
 * so the countdown cannot cancel the accepted service.
 */
package com.welvozo.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welvozo.api.cloud.ApiCallback;
import com.welvozo.api.cloud.contracts.data.PassengerDetail;
import com.welvozo.core.AppError;
import com.welvozo.core.interfaces.timer.TimerCallback;
import com.welvozo.core.navigation.Screen;
import com.welvozo.core.service.DriverService;
import com.welvozo.R;

import java.util.UUID;

public class NewServiceFragment extends BaseScreenFragment {
    private UUID offerTimer;

    public static NewServiceFragment create() {
        return new NewServiceFragment();
    }

    public Screen getScreen() {
        return Screen.NewService;
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_new_service, viewGroup, false);
        final TextView textView = findView(view, R.id.text_view_counter);
        final Button button = findView(view, R.id.button);
        final View[] views = new View[]{textView, button};
        // One tick per second for 20 ticks; onTick gets the seconds left and writes them to the
        // counter.
        this.offerTimer = this.coordinator.startTimer(1000, 20, new TimerCallback() {
            public void onCancelled() {
            }

            // When the offer expires the service is cancelled and the screen returns to the map
            // without waiting for a confirm call.
            public void onFinished() {
                NewServiceFragment.this.coordinator.notifyUser("Your service has been cancelled.");
                DriverService.cancelService();
                NewServiceFragment.this.navigateTo(Screen.Map);
            }

            public void onTick(int secondsLeft) {
                textView.setText("" + secondsLeft);
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                NewServiceFragment.this.showLoading();
                // The counter and button stay disabled while the request is open, so the offer
                // cannot be confirmed twice.
                NewServiceFragment.this.disableViews(views);
                DriverService.confirmService(new ApiCallback() {
                    public void fail(int errorCode, String errorMessage) {
                        NewServiceFragment.this.hideLoading();
                        NewServiceFragment.this.enableViews(views);
                        // A recognised error code ends the offer: the message is shown, the screen
                        // returns to the map and the countdown stops. Any other failure shows a
                        // retry prompt and leaves the countdown running, so the driver can press
                        // again before it expires.
                        if (AppError.isValidCode(errorCode)) {
                            NewServiceFragment.this.showMessage(errorMessage);
                            NewServiceFragment.this.navigateTo(Screen.Map);
                            NewServiceFragment.this.coordinator.stopTimer(NewServiceFragment.this.offerTimer);
                            return;
                        }
                        NewServiceFragment.this.showMessage("Please try again!");
                    }

                    public void onPassengerDetail(PassengerDetail passengerDetail) {
                        NewServiceFragment.this.coordinator.getPreferences().putObject("state_passenger_detail", passengerDetail);
                        DriverService.setPassengerAvailable(true);
                        NewServiceFragment.this.hideLoading();
                        NewServiceFragment.this.enableViews(views);
                        // Stopping the timer before navigating keeps onFinished from cancelling a
                        // service that was just confirmed.
                        NewServiceFragment.this.coordinator.stopTimer(NewServiceFragment.this.offerTimer);
                        NewServiceFragment.this.navigateTo(Screen.PassengerDetail);
                    }

                    public void success(Object result) {
                        // The callback is untyped, so the result is cast to PassengerDetail here.
                        onPassengerDetail((PassengerDetail) result);
                    }
                });
            }
        });
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
