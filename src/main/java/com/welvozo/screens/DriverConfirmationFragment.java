/*
 * Shows the driver assigned to the passenger's request and gives the passenger a countdown to
 * confirm. The driver comes from the stored preference state_assigned_driver; without one, no view
 * is created and no timer exists. Confirming calls PassengerService and, on success, switches the
 * map to drive mode. If the countdown runs out first, the service is cancelled and the passenger
 * is sent back to the map.
 */
package com.welvozo.screens;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welvozo.api.cloud.ApiAction;
import com.welvozo.api.cloud.contracts.data.AssignedDriver;
import com.welvozo.api.map.interfaces.MapMode;
import com.welvozo.core.AppError;
import com.welvozo.core.navigation.Screen;
import com.welvozo.core.service.PassengerService;
import com.welvozo.R;

public class DriverConfirmationFragment extends BaseScreenFragment {

    private CountDownTimer countdownTimer;

    public static DriverConfirmationFragment newInstance() {
        return new DriverConfirmationFragment();
    }

    @Override
    public Screen getScreen() {
        return Screen.DriverConfirmation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        Object stateObject = coordinator.getPreferences().getValue("state_assigned_driver");

        AssignedDriver driver = null;
        if (stateObject != null && stateObject instanceof AssignedDriver)
            driver = (AssignedDriver) stateObject;

        // Returning a null view leaves the fragment without UI, and countdownTimer stays null,
        // which the pause and resume handlers check.
        if (driver == null) return null;

        View v = inflater.inflate(R.layout.fragment_driver_confirmation, container, false);

        final TextView counterView = findView(v, R.id.text_view_counter);
        TextView driverName = findView(v, R.id.text_view_driver);
        TextView car = findView(v, R.id.text_view_car);
        Button button = findView(v, R.id.button);
        final View[] views = {counterView, driverName, car, button};

        driverName.setText(driver.getFirstName() + " " + driver.getLastName());
        car.setText(driver.getCar());

        // Runs 31 s with a tick each second, and integer division truncates the remaining time, so
        // 30999 ms shows 30. The timer is only built here; onResume starts it, and a later
        // onResume restarts it from the full 31 s.
        countdownTimer = new CountDownTimer(31000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                counterView.setText("" + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                navigateTo(Screen.Map);
                showMessage("Your service has been cancelled.");
                PassengerService.cancelService();
            }
        };

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                disableViews(views);

                PassengerService.confirmService(new ApiAction() {
                    @Override
                    public void success() {
                        hideLoading();
                        enableViews(views);

                        coordinator.getMap().setMode(MapMode.Drive);
                        navigateTo(Screen.Map);
                        // Cancelled on success so onFinish cannot later cancel the confirmed
                        // service.
                        countdownTimer.cancel();
                    }

                    @Override
                    public void fail(int errorCode, String error) {
                        hideLoading();
                        enableViews(views);

                        // A recognised error code ends the confirmation as success does. Any other
                        // failure leaves the timer running, so the passenger can press again
                        // before it expires.
                        if (AppError.isValidCode(errorCode)) {
                            showMessage(error);
                            navigateTo(Screen.Map);
                            countdownTimer.cancel();
                        } else {
                            showMessage("Please try again!");
                        }
                    }
                });
            }
        });

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // the timer only exists when a driver was assigned
        if (countdownTimer != null) {
            // Stops the countdown while the screen is not visible; it does not continue from where
            // it stopped.
            countdownTimer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (countdownTimer != null) {
            countdownTimer.start();
        }
    }
}
