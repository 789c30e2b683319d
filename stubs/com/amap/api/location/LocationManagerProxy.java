// Stand-in for the AMap location SDK: passes requests and removals on to the phone's
// android.location.LocationManager and hands its fixes and provider calls to the AMap listener.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

    private final LocationManager locationManager;
    private final Map<AMapLocationListener, LocationListener> registrations =
            new HashMap<AMapLocationListener, LocationListener>();

    private LocationManagerProxy(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    /**
     * Has no effect here: the provider named in requestLocationData decides which of the phone's
     * providers is used.
     */
    public void setGpsEnable(boolean enable) {
    }

    /**
     * Registers with the phone's LocationManager for the provider. A listener registered again
     * replaces its earlier registration. Callbacks run on the calling thread's Looper, or the
     * main Looper when the thread has none.
     */
    public void requestLocationData(String provider, long minTime, float minDistance,
            AMapLocationListener listener) {
        removeUpdates(listener);
        LocationListener forwarder = new Forwarder(listener);
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        locationManager.requestLocationUpdates(provider, minTime, minDistance, forwarder, looper);
        registrations.put(listener, forwarder);
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener forwarder = registrations.remove(listener);
        if (forwarder != null) {
            locationManager.removeUpdates(forwarder);
        }
    }

    /**
     * Removes every registration this proxy still holds.
     */
    public void destroy() {
        for (LocationListener forwarder : registrations.values()) {
            locationManager.removeUpdates(forwarder);
        }
        registrations.clear();
    }

    /**
     * The misspelt name the app also calls; same as destroy().
     */
    public void destory() {
        destroy();
    }

    private static class Forwarder implements LocationListener {
        private final AMapLocationListener listener;

        Forwarder(AMapLocationListener listener) {
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            listener.onLocationChanged(location == null ? null : new AMapLocation(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            listener.onStatusChanged(provider, status, extras);
        }

        @Override
        public void onProviderEnabled(String provider) {
            listener.onProviderEnabled(provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            listener.onProviderDisabled(provider);
        }
    }
}
