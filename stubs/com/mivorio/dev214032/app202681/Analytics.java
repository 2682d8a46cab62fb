/*
 * Records screens and events in memory; stopTracking forgets only the context last tracked.
 */
package com.mivorio.dev214032.app202681;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app's analytics service, which can't be had here: it records the screens and
 * events it is given in memory and sends nothing.
 */
public final class Analytics {
    static final List<String> screens = new ArrayList<String>();
    static final List<String> events = new ArrayList<String>();
    static Context tracked;

    public static void initialize(Context context) {
    }

    public static void startTracking(Context context, String screen) {
        tracked = context;
        screens.add(screen);
    }

    public static void stopTracking(Context context) {
        if (tracked == context) {
            tracked = null;
        }
    }

    public static void trackEvent(String category, String action, String label) {
        events.add(category + "/" + action + "/" + label);
    }
}
