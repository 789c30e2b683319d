// Stand-in for Google Play services location: passes requests, removals and the last location
// on to the phone's android.location.LocationManager (GPS provider).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Map<LocationListener, Registration> registrations =
            new HashMap<LocationListener, Registration>();

    FusedLocationProviderApi() {
    }

    /**
     * Registers with the phone's GPS provider at the request's interval. A listener registered
     * again replaces its earlier registration. Fixes arrive on the calling thread's Looper, or the
     * main Looper when the thread has none.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            LocationListener listener) {
        removeLocationUpdates(client, listener);
        Registration registration = new Registration(locationManager(client), listener);
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        registration.manager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                request.getInterval(), 0f, registration, looper);
        registrations.put(listener, registration);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Registration registration = registrations.remove(listener);
        if (registration != null) {
            registration.manager.removeUpdates(registration);
        }
    }

    /**
     * The phone's last known GPS location, or null.
     */
    public Location getLastLocation(GoogleApiClient client) {
        return locationManager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static class Registration implements android.location.LocationListener {
        final LocationManager manager;
        private final LocationListener listener;

        Registration(LocationManager manager, LocationListener listener) {
            this.manager = manager;
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            listener.onLocationChanged(location);
        }
    }
}
