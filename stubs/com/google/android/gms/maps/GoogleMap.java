// Stand-in for the Google Maps SDK: a map that draws nothing but keeps what it is given (markers,
// polylines, camera), runs its location source while my-location is enabled and lets tests press
// the my-location button.
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    /**
     * Zoom the my-location button uses when the camera has not been moved yet.
     */
    private static final float MY_LOCATION_ZOOM = 15f;

    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
    private CameraPosition cameraPosition;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private Location myLocation;
    private boolean sourceActive;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;

    private final LocationSource.OnLocationChangedListener myLocationListener =
            new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (sourceActive) {
                        myLocation = location;
                    }
                }
            };

    GoogleMap() {
    }

    /**
     * Removes all markers and polylines.
     */
    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
    }

    /**
     * Moves the camera to the update's target and zoom, keeping tilt and bearing.
     */
    public void moveCamera(CameraUpdate update) {
        float tilt = cameraPosition == null ? 0f : cameraPosition.tilt;
        float bearing = cameraPosition == null ? 0f : cameraPosition.bearing;
        cameraPosition = new CameraPosition(update.target, update.zoom, tilt, bearing);
    }

    /**
     * Replaces the location source. A running source is deactivated, and the new one is
     * activated if my-location is enabled.
     */
    public void setLocationSource(LocationSource source) {
        if (source == locationSource) {
            return;
        }
        stopSource();
        locationSource = source;
        if (myLocationEnabled) {
            startSource();
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (enabled) {
            startSource();
        } else {
            stopSource();
        }
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    /**
     * Presses the my-location button (for tests). It is only there while my-location is enabled.
     * The listener may handle the press by returning true; otherwise the camera moves to the
     * my-location, if there is one, keeping the current zoom.
     */
    public void clickMyLocationButton() {
        if (!myLocationEnabled) {
            return;
        }
        if (myLocationButtonClickListener != null
                && myLocationButtonClickListener.onMyLocationButtonClick()) {
            return;
        }
        if (myLocation != null) {
            float zoom = cameraPosition == null ? MY_LOCATION_ZOOM : cameraPosition.zoom;
            LatLng target = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
            moveCamera(CameraUpdateFactory.newLatLngZoom(target, zoom));
        }
    }

    /**
     * The camera last moved to, or null while it has not been moved.
     */
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * The last location the location source reported while active, or null.
     */
    public Location getMyLocation() {
        return myLocation;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * The markers added since the last clear, in order (read method for tests).
     */
    public List<MarkerOptions> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /**
     * The polylines added since the last clear, in order (read method for tests).
     */
    public List<PolylineOptions> getPolylines() {
        return Collections.unmodifiableList(polylines);
    }

    /**
     * Called when the MapFragment is destroyed: stops a running location source.
     */
    void destroy() {
        stopSource();
    }

    private void startSource() {
        if (locationSource != null && !sourceActive) {
            sourceActive = true;
            locationSource.activate(myLocationListener);
        }
    }

    private void stopSource() {
        if (locationSource != null && sourceActive) {
            sourceActive = false;
            locationSource.deactivate();
        }
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }
}
