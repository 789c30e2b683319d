/*
 * Gets locations from the Google Play services fused provider and reports each one to a
 * LocationCallback. If the client is connected, locate requests updates on it. Otherwise locate
 * builds and connects a new client, and onConnected then issues the request. Each fix reaches
 * onLocationChanged, which sets the app-wide location-enabled flag and calls back. The connected
 * flag, set by onConnected and cleared by onConnectionSuspended and stopLocate, decides which path
 * locate takes. No timeout is armed, and updates keep arriving until stopLocate.
 */
package com.torrotro.eboard.core;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.torrotro.eboard.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class GoogleLocationManager implements LocationManager, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private static final long LOCATION_TIMEOUT = 5 * 60 * 1000;
    /**
     * Static, so every instance shares the same high-accuracy request.
     */
    private static final LocationRequest REQUEST = LocationRequest.create()
            .setInterval(5000)         // 5 seconds
            .setFastestInterval(16)    // 16ms = 60fps
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    private GoogleApiClient mGoogleApiClient;
    private Context context;
    private boolean connected;
    private LocationCallback locationCallback;

    @Override
    public void locate(Context context, LocationCallback callback) {
        this.context = context;
        this.locationCallback = callback;
        // A connected client is reused; otherwise the request waits for onConnected.
        if (connected) {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, REQUEST, this);
        } else {
            mGoogleApiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void stopLocate() {
        // Updates are only removed while connected. The client is then disconnected, so the next
        // locate builds a new one.
        if (connected) {
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleApiClient, this);
        }
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        connected = false;
    }

    @Override
    public void onConnected(Bundle bundle) {
        connected = true;
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, REQUEST, this);
    }

    @Override
    public void onConnectionSuspended(int i) {
        connected = false;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Any connection failure becomes a failed callback with the generic location error text;
        // the result itself is not inspected.
        locationCallback.locateComplete(false, context.getResources().getString(R.string.label_error_location), 0, 0);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every fix reaches the callback, not just the first, so a running service stores each
        // update it gets.
        ApplicationDelegate.getInstance().setLocationEnabled(true);
        if (location == null) {
            locationCallback.locateComplete(false, context.getResources().getString(R.string.label_error_location), 0, 0);
        } else {
            locationCallback.locateComplete(true, null, location.getLatitude(), location.getLongitude());
        }
    }
}
