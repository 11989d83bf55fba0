/*
 * Wraps Google Analytics in a process-wide singleton: initialize(Context) must run exactly once
 * before getInstance(), and a second call throws. Each TrackerTarget gets one Tracker, built on
 * first request from its XML resource and cached for the life of the instance. The logException,
 * trackScreen and trackEvent helpers send one hit each to the APP tracker, which they reach
 * through getAppTracker and the static getInstance.
 */
package com.welvozo.api.client;

import android.content.Context;

import com.welvozo.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton to encapsulate application analytics and their access.
 */
public class AnalyticsTrackers {

    /**
     * Cache keys for getTracker; each constant needs its own case there, or asking for it throws
     * IllegalArgumentException.
     */
    public enum TrackerTarget {
        /**
         * Trackers received from this target are configured by the app_tracker resource.
         */
        APP
    }

    /**
     * Set only by initialize and never cleared; both static methods lock on the class, so a reader
     * never sees a half-set value.
     */
    private static AnalyticsTrackers instance;

    public synchronized static AnalyticsTrackers getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }

        return instance;
    }

    public synchronized static void initialize(Context context) {
        if (instance != null) {
            throw new IllegalStateException("Extra call to initialize analytics trackers");
        }

        instance = new AnalyticsTrackers(context);
    }

    /**
     * Read and written only inside the synchronized getTracker, so the plain HashMap is never used
     * from two threads at once.
     */
    private final Map<TrackerTarget, Tracker> trackers = new HashMap<>();
    private final Context appContext;

    private AnalyticsTrackers(Context context) {
        // Keeps the application context rather than the one passed in, so this long-lived
        // singleton does not hold an Activity reachable.
        appContext = context.getApplicationContext();
    }

    public synchronized Tracker getTracker(TrackerTarget target) {
        // Lazy creation: the first call for a target builds and stores its Tracker, and later
        // calls return that same object.
        if (!trackers.containsKey(target)) {
            Tracker tracker;
            switch (target) {
                case APP:
                    tracker = GoogleAnalytics.getInstance(appContext).newTracker(R.xml.app_tracker);
                    trackers.put(target, tracker);
                    break;
                default:
                    // Unreachable while APP is the only constant; it catches constants added
                    // without a matching case.
                    throw new IllegalArgumentException("Unhandled analytics target " + target);
            }
        }

        return trackers.get(target);
    }

    public void logException(Exception ex) {
        // A null exception is ignored. Otherwise the description is built from the current
        // thread's name and the exception, and the hit is marked non-fatal.
        if (ex != null) {
            getAppTracker().send(new HitBuilders.ExceptionBuilder()
                    .setDescription(new StandardExceptionParser(appContext, null).getDescription(Thread.currentThread().getName(), ex))
                    .setFatal(false)
                    .build());
        }
    }

    public void trackScreen(String screen) {
        Tracker tracker = getAppTracker();
        // The screen name stays set on the shared tracker, so hits sent later through it, such as
        // events, also carry this screen.
        tracker.setScreenName(screen);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Sends queued hits now instead of waiting for the next scheduled dispatch.
        GoogleAnalytics.getInstance(appContext).dispatchLocalHits();
    }

    public void trackEvent(String category, String action, String label) {
        getAppTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    public synchronized Tracker getAppTracker() {
        return AnalyticsTrackers.getInstance().getTracker(TrackerTarget.APP);
    }
}
