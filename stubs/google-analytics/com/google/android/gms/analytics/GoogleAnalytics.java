// Stand-in for Google Analytics v4's GoogleAnalytics (play-services-analytics-impl): makes trackers that keep their hits in memory.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker();
        tracker.set("&tid", trackingId);
        return tracker;
    }

    /**
     * The config resource is ignored here; the real one reads the tracker's settings from that
     * XML.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
