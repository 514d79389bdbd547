package com.torsavex.elmalek.mohamed.elmalek;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The Application: makes the analytics tracker at start; screens send their events through
 * tracker().
 */
public class MyAnalytics extends Application {

    private static Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-1");
    }

    public static Tracker tracker() {
        return mTracker;
    }
}
