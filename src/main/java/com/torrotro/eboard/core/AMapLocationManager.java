/*
 * Gets a location fix through the AMap location proxy and reports it, or a failure, to a
 * LocationCallback. locate stores the context and callback, makes sure GPS is on, requests GPS
 * updates and arms a one-shot timeout. A fix arriving at onLocationChanged, or onProviderDisabled,
 * answers the callback. The timer task runs on its own thread and posts to a Handler, which
 * removes updates and reports failure. The timer checks an app-wide location-enabled flag, which
 * any delivery sets. stopLocate cancels the timer and destroys the proxy, so a later locate
 * creates a new one.
 */
package com.torrotro.eboard.core;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.torrotro.eboard.R;
import com.torrotro.eboard.util.AndroidNetworkUtility;

import java.util.Timer;
import java.util.TimerTask;

public class AMapLocationManager implements AMapLocationListener, LocationManager {

    /**
     * 5 * 60 * 1000 = 300000 ms, five minutes.
     */
    private static final long LOCATION_TIMEOUT = 5 * 60 * 1000;
    private Context context;
    private LocationCallback locationCallback;
    /**
     * Created lazily in locate and set back to null by stopLocate; the timeout handler calls
     * removeUpdates on it.
     */
    private LocationManagerProxy mAMapLocationManager;
    private Timer timer;


    @Override
    public void locate(Context context, LocationCallback callback) {
        this.context = context;
        this.locationCallback = callback;
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(context);
        }
        // GPS counts as usable if it is already on, or if the utility manages to switch it on; &&
        // short-circuits, so enabling is only tried when it is off. Otherwise the only outcome is
        // a short toast: the callback is not called and no timer is armed.
        if (!AndroidNetworkUtility.isGPSEnabled(context) && !AndroidNetworkUtility.setGPSEnabled(context, true)) {
            Toast.makeText(context, R.string.label_error_location, Toast.LENGTH_SHORT).show();
        } else {
            mAMapLocationManager.setGpsEnable(true);
            // Asks the gps provider for updates at most every 30000 ms and after a 200 distance
            // change, delivered to this object's onLocationChanged(AMapLocation).
            mAMapLocationManager.requestLocationData("gps", 30 * 1000, 200, this);
            // A new Timer on every call, replacing the earlier one. Its task runs once, after
            // LOCATION_TIMEOUT.
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            timer.schedule(new LocationTimerTask(), LOCATION_TIMEOUT);
        }
    }

    // Reports a location failure when the timeout elapses without any fix
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the thread that created the handler. Updates are removed before failure is
            // reported, so the proxy stops delivering to this listener.
            mAMapLocationManager.removeUpdates(AMapLocationManager.this);
            Toast.makeText(context, R.string.label_error_location, Toast.LENGTH_LONG).show();
            locationCallback.locateComplete(false, context.getResources().getString(R.string.label_error_location), 0, 0);
            super.handleMessage(msg);
        }
    };

    @Override
    public void stopLocate() {
        // The pending timeout goes too, so it cannot fire on the nulled proxy.
        if (timer != null) {
            timer.cancel();
        }
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destroy();
        }
        mAMapLocationManager = null;
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {
        // Reported as a failure with the location-disabled text; the timer and the request are
        // left as they are.
        this.locationCallback.locateComplete(false, context.getResources().getString(R.string.label_common_location_disable), 0, 0);
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        // This sets the app-wide flag that the timeout task checks. Any delivery, even a null
        // location, suppresses the timeout failure, and its timer is no longer needed.
        ApplicationDelegate.getInstance().setLocationEnabled(true);
        if (timer != null) {
            timer.cancel();
        }
        if (aLocation == null) {
            locationCallback.locateComplete(false, context.getResources().getString(R.string.label_error_location), 0, 0);
        } else {
            // On success the description is null; the service stores that value as the current
            // position.
            locationCallback.locateComplete(true, null, aLocation.getLatitude(), aLocation.getLongitude());
        }
    }

    /**
     * Checks the flag once, when the delay ends; if a fix has arrived by then, the task does
     * nothing.
     */
    class LocationTimerTask extends TimerTask {
        @Override
        public void run() {
            if (!ApplicationDelegate.getInstance().isLocationEnabled()) {
                // The message carries no data and handleMessage ignores its contents, so only its
                // arrival matters.
                Message message = new Message();
                handler.sendMessage(message);
                timer.cancel();
            }
        }
    }
}
