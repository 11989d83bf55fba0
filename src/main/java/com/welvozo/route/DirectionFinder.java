/*
 * Builds a directions request URL from two points, a language and the alternatives flag, runs it
 * on an AsyncTask, and hands the parsed reply to a listener on the main thread. The constructor
 * only posts start() to the main looper, so a listener and options set in the same main-thread
 * turn are in place before the request is built. cancel() can stop the request before that post
 * runs or while the task is in flight.
 */
package com.welvozo.route;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the directions service for routes between two points. It starts by itself once the calling
 * code has set its listener and options, and answers on the main thread: the parsed response, or
 * null when the request or the reply fails.
 */
public class DirectionFinder {
    public static final String DIRECTIONS_ENDPOINT = "https://maps.googleapis.com/maps/api/directions/json";
    /**
     * The setting that points directions at another host (e.g. a stand-in server on this machine).
     */
    public static final String DIRECTIONS_ENDPOINT_SETTING = "welvozo.directions_endpoint";

    /**
     * May receive null as well as a response, so implementations need to check for it.
     */
    public interface DirectionListener {
        void onResponse(RouteResponse response);
    }

    private final LatLng origin;
    private final LatLng destination;
    private final String language;
    /**
     * Read on the background thread when the URL is built, so changing it once the task runs has
     * no effect on that request.
     */
    private boolean alternatives;
    private DirectionListener listener;
    private boolean cancelled;
    private AsyncTask<Void, Void, RouteResponse> task;

    public DirectionFinder(GoogleMap map, LatLng origin, LatLng destination, String language) {
        this.origin = origin;
        this.destination = destination;
        this.language = language;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                start();
            }
        });
    }

    public void setListener(DirectionListener listener) {
        this.listener = listener;
    }

    public void setAlternatives(boolean alternatives) {
        this.alternatives = alternatives;
    }

    /**
     * Returns false when the request had already finished or been cancelled.
     */
    public boolean cancel() {
        if (cancelled || (task != null && task.getStatus() == AsyncTask.Status.FINISHED)) {
            return false;
        }
        // The flag is set even before the task exists, which makes start() return early if the
        // posted runnable has not run yet.
        cancelled = true;
        if (task != null) {
            // An AsyncTask cancelled with true interrupts its thread and calls onCancelled instead
            // of onPostExecute, so the listener is not called.
            task.cancel(true);
        }
        return true;
    }

    private void start() {
        if (cancelled) {
            return;
        }
        task = new AsyncTask<Void, Void, RouteResponse>() {
            @Override
            protected RouteResponse doInBackground(Void... params) {
                return fetch();
            }

            @Override
            protected void onPostExecute(RouteResponse response) {
                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        };
        task.execute();
    }

    private RouteResponse fetch() {
        HttpURLConnection connection = null;
        try {
            // Origin 52.5,13.4 and destination 48.1,11.6 with language en append
            // ?origin=52.5,13.4&destination=48.1,11.6&alternatives=false&language=en to the
            // endpoint, and the system property can replace the endpoint.
            String url = System.getProperty(DIRECTIONS_ENDPOINT_SETTING, DIRECTIONS_ENDPOINT)
                    + "?origin=" + origin.latitude + "," + origin.longitude
                    + "&destination=" + destination.latitude + "," + destination.longitude
                    + "&alternatives=" + alternatives
                    + "&language=" + URLEncoder.encode(language, "UTF-8");
            connection = (HttpURLConnection) new URL(url).openConnection();
            // An HTTP error status makes getInputStream throw; the catch handles it and returns
            // null.
            InputStreamReader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
            StringBuilder json = new StringBuilder();
            char[] buffer = new char[1024];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                json.append(buffer, 0, read);
            }
            RouteResponse response = new RouteResponse(json.toString());
            // A reply that parses but holds no routes is reported as null, the same as a failure.
            return response.getRoutes().isEmpty() ? null : response;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
