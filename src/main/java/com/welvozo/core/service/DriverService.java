/*
 * Drives the current trip from the driver side: the pickup, confirm, complete and cancel calls all
 * act on the request id held by AppState. Two boolean flags in the application preferences record
 * whether a service is running and whether the passenger is available. The flags are written only
 * by their setters here and are not touched by the network calls, so keeping them in step with the
 * trip is left to callers.
 */
package com.welvozo.core.service;

import com.welvozo.api.cloud.Api;
import com.welvozo.api.cloud.ApiAction;
import com.welvozo.api.cloud.ApiCallback;
import com.welvozo.api.cloud.contracts.data.PassengerDetail;
import com.welvozo.api.cloud.contracts.data.ServiceSummary;
import com.welvozo.core.WelvozoApplication;
import com.welvozo.core.AppState;

public class DriverService {
    /**
     * Read at each call, so it is always the running application instance.
     */
    private static WelvozoApplication app() {
        return WelvozoApplication.getInstance();
    }

    public static void pickupPassenger(ApiAction callback) {
        Api.Driver.pickupPassenger(AppState.getRequestId(), callback);
    }

    public static void confirmService(final ApiCallback<PassengerDetail> callback) {
        Api.Driver.confirmService(AppState.getRequestId(), callback);

    }

    public static void setPassengerAvailable(boolean available) {
        app().getPreferences()
                .putBoolean("passenger_available", available)
                .commit();
    }

    public static boolean isPassengerAvailable() {
        // Reads false until setPassengerAvailable has been called.
        return app().getPreferences()
                .getBoolean("passenger_available", false);
    }

    public static void completeService(final ApiCallback<ServiceSummary> callback) {
        // The second argument is passed as null.
        Api.Driver.completeService(AppState.getRequestId(), null, callback);
    }

    public static boolean isServiceInProgress() {
        return app().getPreferences()
                .getBoolean("service_in_progress", false);
    }

    public static void startService() {
        app().getPreferences()
                .putBoolean("service_in_progress", true)
                .commit();
    }

    public static void stopService() {
        app().getPreferences()
                .putBoolean("service_in_progress", false)
                .commit();
    }

    public static void cancelService() {
        // Success is ignored and a failure only goes to app().reportError, so the caller receives
        // no result either way.
        Api.Driver.cancelService(AppState.getRequestId(), new ApiAction() {
            @Override
            public void success() {

            }

            @Override
            public void fail(int code, String message) {
                app().reportError(message);
            }
        });
    }
}
