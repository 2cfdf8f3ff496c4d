/*
 * Builds the dependency graph once when the process starts, then uses it to fill the injected
 * fields of fragments and queued jobs. It also writes string values into the private UserInfo
 * preferences.
 */
package com.veltaren.android;

import android.app.Application;
import android.content.Context;

import dagger.ObjectGraph;

public class UdemyApplication extends Application {
    private ObjectGraph objectGraph;

    @Override
    public void onCreate() {
        super.onCreate();
        objectGraph = ObjectGraph.create(new UdemyModule(this));
    }

    public void inject(Object object) {
        // The graph is only set in onCreate, so calling this earlier throws NullPointerException.
        objectGraph.inject(object);
    }

    public void addToSharedPref(String key, String value) {
        getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
