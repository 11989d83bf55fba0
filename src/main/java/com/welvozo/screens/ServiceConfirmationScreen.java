/*
 * Shows the estimate for a pending service request, lets the passenger cancel it, and while
 * visible polls the server for an assigned driver. The estimate comes from the
 * "state_service_estimate" preference; without it the button only goes to the Map and no polling
 * starts. onResume starts a repeating timer, and onPause stops it and clears waitTimer. Each poll
 * callback checks waitTimer, so a reply arriving after the pause does not navigate.
 */
package com.welvozo.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welvozo.api.cloud.Api;
import com.welvozo.api.cloud.ApiAction;
import com.welvozo.api.cloud.ApiCallback;
import com.welvozo.api.cloud.contracts.data.AssignedDriver;
import com.welvozo.api.cloud.contracts.data.ServiceResponse;
import com.welvozo.core.AppError;
import com.welvozo.core.interfaces.timer.TimerCallback;
import com.welvozo.core.navigation.Screen;
import com.app.resources.AppResources;

import java.util.UUID;

public class ServiceConfirmationScreen extends BaseScreenFragment {
	private ServiceResponse serviceEstimate;
	private UUID waitTimer;

	public static ServiceConfirmationScreen newInstance() {
		return new ServiceConfirmationScreen();
	}

	@Override
	public Screen getScreen() {
		return Screen.ServiceConfirmation;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Object stateObject = coordinator.getPreferences().getObject("state_service_estimate");
		if (stateObject != null && stateObject instanceof ServiceResponse)
			serviceEstimate = (ServiceResponse) stateObject;
		else
			serviceEstimate = null;

		View view = inflater.inflate(AppResources.layout.fragment_service_confirmation, container, false);
		TextView priceView = findView(view, AppResources.id.text_view_price);
		TextView distanceView = findView(view, AppResources.id.text_view_distance);
		TextView durationView = findView(view, AppResources.id.text_view_duration);
		Button button = findView(view, AppResources.id.button);
		final View[] views = { priceView, distanceView, durationView, button };

		if (serviceEstimate != null) {
			final int requestId = serviceEstimate.getRequestId();

			// A minimum distance of 0 is treated as a single estimate, so only the maximum values
			// are shown as one approximate figure; otherwise each line shows a min-to-max range.
			if (serviceEstimate.getEstimatedMinDistance() == 0) {
				// Price is divided by 10, distance goes from metres to kilometres and duration
				// from seconds to minutes, each rounded half up: 125000 gives 12500, 2600 gives 3
				// and 450 gives 8.
				priceView.setText(String.format("حدود %s تومان", Math.round(serviceEstimate.getEstimatedMaxPrice() / 10.0)));
				distanceView.setText(String.format("حدود %s کیلومتر", Math.round(serviceEstimate.getEstimatedMaxDistance() / 1000.0)));
				durationView.setText(String.format("حدود %s دقیقه", Math.round(serviceEstimate.getEstimatedMaxDuration() / 60.0)));
			} else {
				priceView.setText(String.format("%s تا %s تومان", Math.round(serviceEstimate.getEstimatedMinPrice() / 10.0),
						Math.round(serviceEstimate.getEstimatedMaxPrice() / 10.0)));
				distanceView.setText(String.format("%s تا %s کیلومتر", Math.round(serviceEstimate.getEstimatedMinDistance() / 1000.0),
						Math.round(serviceEstimate.getEstimatedMaxDistance() / 1000.0)));
				durationView.setText(String.format("%s تا %s دقیقه", Math.round(serviceEstimate.getEstimatedMinDuration() / 60.0),
						Math.round(serviceEstimate.getEstimatedMaxDuration() / 60.0)));
			}

			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showLoading();
					disableViews(views);
					// On failure, a known error code also leaves for the Map with the server
					// message, while any other failure keeps the screen so the user can retry.
					Api.Passenger.cancelService(requestId, new ApiAction() {
						@Override
						public void success() {
							hideLoading();
							enableViews(views);
							navigateTo(Screen.Map);
						}

						@Override
						public void fail(int code, String message) {
							hideLoading();
							enableViews(views);
							if (AppError.isValidCode(code)) {
								showMessage(message);
								navigateTo(Screen.Map);
							} else {
								showMessage("Please try again!");
							}
						}
					});
				}
			});
		} else {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					navigateTo(Screen.Map);
				}
			});
		}

		return view;
	}

	/**
	 * While the screen is shown, the request is checked every 5 s for an assigned driver, who is
	 * then stored for the driver confirmation screen.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (serviceEstimate == null)
			return;
		final int requestId = serviceEstimate.getRequestId();
		// Each tick sends a new check without waiting for the previous reply, so replies may
		// overlap.
		waitTimer = coordinator.startTimer(5000, -1, new TimerCallback() {
			@Override
			public void onTick(int secondsLeft) {
				Api.Passenger.checkAssignedDriver(requestId, new ApiCallback<AssignedDriver>() {
					@Override
					public void success(AssignedDriver driver) {
						// waitTimer is null once onPause has run, so a late reply is ignored; a
						// reply without an assigned driver just waits for the next tick.
						if (driver.isAssigned() && waitTimer != null) {
							coordinator.getPreferences().putObject("state_assigned_driver", driver);
							navigateTo(Screen.DriverConfirmation);
						}
					}

					@Override
					public void fail(int code, String message) {
						// A known error (e.g. the request was cancelled) ends the wait.
						if (AppError.isValidCode(code) && waitTimer != null) {
							showMessage(message);
							navigateTo(Screen.Map);
						}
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
		if (waitTimer != null) {
			// Stopped on pause so no check runs while hidden; the next onResume starts a fresh
			// timer with a new id.
			coordinator.stopTimer(waitTimer);
			waitTimer = null;
		}
	}
}
