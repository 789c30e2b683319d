/*
 * Holds state shared across the app in one lazily made singleton: the location database helper,
 * whether location is enabled, the latest latitude and longitude, and the app's name and version
 * strings. initialize must run before getDatabaseHelper returns anything but null, and it also
 * starts LocationService. The other fields are plain values that callers set and read.
 */
package com.torrotro.eboard.core;

import android.content.Context;
import android.content.Intent;

import com.torrotro.eboard.service.DatabaseHelper;
import com.torrotro.eboard.service.LocationService;

/**
 * App-wide state: the location database, the last fix and the installed version.
 */
public class ApplicationDelegate {

    private static ApplicationDelegate instance;

    private DatabaseHelper databaseHelper;
    private boolean locationEnabled;
    private String currentPosition;
    private double currentLatitude;
    private double currentLongitude;
    private String appName;
    private String versionName;
    private String versionCode;

    /**
     * synchronized, so two threads calling for the first time at once still get one instance.
     */
    public static synchronized ApplicationDelegate getInstance() {
        if (instance == null) {
            instance = new ApplicationDelegate();
        }
        return instance;
    }

    /**
     * Opens the location database and starts the location service.
     */
    public void initialize(Context context) {
        // The application context keeps the helper from holding on to whichever activity or
        // service passed in context.
        databaseHelper = new DatabaseHelper(context.getApplicationContext(), DatabaseHelper.DB_NAME);
        // Each call opens a new helper, replacing the earlier one, and starts the service again.
        context.startService(new Intent(context, LocationService.class));
    }

    public DatabaseHelper getDatabaseHelper() {
        return databaseHelper;
    }

    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    public void setLocationEnabled(boolean locationEnabled) {
        this.locationEnabled = locationEnabled;
    }

    public void setCurrentPosition(String currentPosition) {
        this.currentPosition = currentPosition;
    }

    public double getCurrentLatitude() {
        return currentLatitude;
    }

    public void setCurrentLatitude(double currentLatitude) {
        this.currentLatitude = currentLatitude;
    }

    public double getCurrentLongitude() {
        return currentLongitude;
    }

    public void setCurrentLongitude(double currentLongitude) {
        this.currentLongitude = currentLongitude;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }
}
