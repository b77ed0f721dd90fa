/*
 * Starts the Baidu map SDK once, when the application process is created and before any activity
 * runs.
 */
package com.miririx.ride;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;

public class RideApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SDKInitializer.initialize(this);
    }
}
