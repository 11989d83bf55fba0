// Stand-in for com.google.android.gms.analytics.Tracker (Google Play services analytics): logs each hit.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public final class Tracker {
    private String screenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i("GoogleAnalytics", "screen=" + screenName + " hit=" + hit);
    }
}
