package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's FacebookSdk: keeps the application context, where the Graph
 * stand-in writes its photo files. Like a fresh install, a new Application (a new process, e.g. a
 * new Robolectric test) starts signed out.
 */
public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (applicationContext != appContext) {
            applicationContext = appContext;
            AccessToken.setCurrentAccessToken(null);
        }
    }

    /**
     * The context given to sdkInitialize, or null before it.
     */
    public static Context getApplicationContext() {
        return applicationContext;
    }
}
