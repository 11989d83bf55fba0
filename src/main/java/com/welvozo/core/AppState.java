/*
 * Keeps the server clock offset and the current request id in app preferences, through static
 * methods that share one AppController taken from the application instance when the class loads.
 */
package com.welvozo.core;

import com.welvozo.core.interfaces.AppController;

import java.util.Date;

public class AppState {
    private static final AppController store = WelvozoApplication.getInstance();

    public static double getServerDeltaTime() {
        return store.getPreferences().getLong("state_server_delta_time");
    }

    public static void setServerDeltaTime(double seconds) {
        // Stores local time minus server time in milliseconds: local 1,000,000 ms and server 990 s
        // give 10,000.
        long deltaTime = Math.round(new Date().getTime() - (seconds * 1000));
        store.getPreferences().putLong("state_server_delta_time", deltaTime).commit();
    }

    public static void setRequestId(int requestId) {
        store.getPreferences().putInt("state_request_id", requestId).commit();
    }

    public static int getRequestId() {
        return store.getPreferences().getInt("state_request_id");
    }

}
