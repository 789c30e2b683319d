// Stand-in for the AMap maps SDK: a map that draws nothing but keeps what it is given (markers,
// polylines, camera) and runs its location source while my-location is enabled.
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AMap {

    public static final int LOCATION_TYPE_LOCATE = 1;

    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
    private CameraPosition cameraPosition;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private Location myLocation;
    private boolean sourceActive;

    private final LocationSource.OnLocationChangedListener myLocationListener =
            new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (sourceActive) {
                        myLocation = location;
                    }
                }
            };

    AMap() {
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

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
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

    public void setMyLocationType(int type) {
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
     * Called by MapView.onDestroy: stops a running location source.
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
}
