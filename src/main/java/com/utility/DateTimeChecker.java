package com.utility;

import android.os.Handler;
import android.os.Looper;

import com.welvozo.api.cloud.ApiBase;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Compares the device clock with the time the app's server sends in its Date header. The request
 * runs off the main thread and the result is posted to it; without an answer nothing is reported.
 */
public class DateTimeChecker {

    public void check(final long toleranceMillis, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long trusted;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty(ApiBase.CLOUD_ENDPOINT_SETTING, ApiBase.CLOUD_ENDPOINT)).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestMethod("HEAD");
                    connection.getResponseCode();
                    trusted = connection.getDate();
                    connection.disconnect();
                } catch (Exception e) {
                    return;
                }
                // A reply without a Date header is no answer.
                if (trusted == 0) return;

                final boolean dateIsWrong = Math.abs(System.currentTimeMillis() - trusted) > toleranceMillis;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(dateIsWrong);
                    }
                });
            }
        }).start();
    }

    public interface Callback {
        void onResult(boolean dateIsWrong);
    }
}
