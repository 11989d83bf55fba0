// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Google Play services analytics, not
// obtainable here): hands out trackers that only log.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }

    public void dispatchLocalHits() {
        Log.d("GoogleAnalytics", "dispatch");
    }
}
