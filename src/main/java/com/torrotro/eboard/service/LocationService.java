/*
 * Background service that chooses a location manager once and stores each successful fix. onCreate
 * picks the Google Play services manager when the locale language ends with "en" and Play services
 * report success (0). Otherwise it picks the AMap manager. It also takes the shared
 * DatabaseHelper. Every start command calls locate with this service as the callback.
 * locateComplete either records the coordinates on ApplicationDelegate and inserts a history row,
 * or shows the failure text in a toast. stopLocate is called from onUnbind and from onDestroy.
 */
package com.torrotro.eboard.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.torrotro.eboard.core.AMapLocationManager;
import com.torrotro.eboard.core.ApplicationDelegate;
import com.torrotro.eboard.core.GoogleLocationManager;
import com.torrotro.eboard.core.LocationCallback;
import com.torrotro.eboard.core.LocationManager;
import com.torrotro.eboard.util.SystemUtility;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class LocationService extends Service implements LocationCallback {
    private LocationManager locationManager;
    DatabaseHelper databaseHelper;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns null, so the service is only used through start commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (SystemUtility.getLocaleLanguage(this).endsWith("en")
                && GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == 0) {
            this.locationManager = new GoogleLocationManager();
        } else {
            this.locationManager = new AMapLocationManager();
        }
        this.databaseHelper = ApplicationDelegate.getInstance().getDatabaseHelper();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command calls locate again. With AMap, that also restarts the timeout timer.
        this.locationManager.locate(this, this);
        Log.i("Eboard", "Start to locate on thread:---" + Thread.currentThread().getName());
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // until it is started again.
        return Service.START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (this.locationManager != null) {
            this.locationManager.stopLocate();
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        if (this.locationManager != null) {
            this.locationManager.stopLocate();
        }
        super.onDestroy();
    }

    @Override
    public void locateComplete(boolean result, String description, double latitude, double longitude) {
        Log.i("Eboard", "complete to locate on thread:---" + Thread.currentThread().getName());
        if (result) {
            Log.d("Eboard", "Location: __ " + latitude + "," + longitude);
            // Both managers pass a null description on success, so the current position text
            // becomes null here.
            ApplicationDelegate.getInstance().setCurrentPosition(description);
            ApplicationDelegate.getInstance().setCurrentLatitude(latitude);
            ApplicationDelegate.getInstance().setCurrentLongitude(longitude);
            // Each successful fix adds one row; with the Google manager that means one row per
            // update.
            this.databaseHelper.insertLocation(new LocationItem(latitude, longitude));
        } else {
            Toast.makeText(this, description, Toast.LENGTH_LONG).show();
        }
    }
}
