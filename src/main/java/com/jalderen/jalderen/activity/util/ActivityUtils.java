package com.jalderen.jalderen.activity.util;

import android.app.Activity;

import com.facebook.appevents.AppEventsLogger;

public class ActivityUtils {

    /**
     * Records that the screen with this name was shown, as an app event named after it.
     */
    public static void sendToAnalytics(Activity activity, String screenName) {
        AppEventsLogger.newLogger(activity).logEvent(screenName);
    }
}
