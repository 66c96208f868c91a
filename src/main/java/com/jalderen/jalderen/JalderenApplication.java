package com.jalderen.jalderen;

import android.app.Application;

import io.realm.Realm;

public class JalderenApplication extends Application {

    /**
     * Realm must be initialised before any screen reads the database.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
    }
}
