/*
 * Map screen that draws the stored location history for a chosen day, or shows the current
 * location when that day has none. onCreate builds a Play services client and calls
 * loadLocationHistory for today's date, which is kept as the top-bar button's text. Picking
 * another date rewrites that text and reloads. With history, it adds a marker per row and a red
 * geodesic polyline through them in query order, then centres on the last row. With none, it calls
 * locate, which makes this activity the map's LocationSource and requests fused updates that stop
 * after the first fix. The client connects in onResume and disconnects in onPause.
 */
package com.torrotro.eboard.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.torrotro.eboard.R;
import com.torrotro.eboard.core.ApplicationDelegate;
import com.torrotro.eboard.service.LocationItem;
import com.torrotro.eboard.util.DateUtility;
import com.torrotro.eboard.util.DialogUtility;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GoogleMapActivity extends Activity implements GoogleMap.OnMapLoadedCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, GoogleMap.OnMyLocationButtonClickListener, View.OnClickListener, LocationSource {

    /**
     * Same values as the service's Google manager, but here only the first fix is used.
     */
    private static final LocationRequest REQUEST = LocationRequest.create()
            .setInterval(5000)         // 5 seconds
            .setFastestInterval(16)    // 16ms = 60fps
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    private GoogleMap map;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set by onConnected and cleared on suspension; locate reads it to choose between requesting
     * updates and connecting.
     */
    private boolean connected;
    /**
     * The latest fix from onLocationChanged; while it is null, the my-location button falls back
     * to the map's default behaviour.
     */
    private Location currentLocation;
    private Button actionButton;
    /**
     * Given by the map through activate and cleared by deactivate; fixes forwarded to it drive the
     * map's my-location dot.
     */
    private OnLocationChangedListener mListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_google_map);

        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        map = mapFragment.getMap();

        // Connected only in onResume, so during onCreate's loadLocationHistory the client is not
        // yet connected, and an empty day takes locate's connect branch.
        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();

        this.findViewById(R.id.top_bar_back_button).setOnClickListener(this);
        ((TextView) this.findViewById(R.id.top_bar_title_text)).setText(this.getString(R.string.label_main_menu_location));
        actionButton = this.findViewById(R.id.top_bar_text_button);
        // The button text also holds the selected date: loadLocationHistory parses it back with
        // the matching short format.
        actionButton.setText(DateUtility.dateToShortString(new Date()));
        actionButton.setOnClickListener(this);
        actionButton.setVisibility(View.VISIBLE);
        loadLocationHistory();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.top_bar_back_button:
                this.finish();
                break;
            case R.id.top_bar_text_button:
                showDatePicker();
                break;
        }
    }

    private void showDatePicker() {
        // The picker opens on today's date, not on the date shown on the button.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // monthOfYear from the picker is zero-based, like Calendar.MONTH, and is passed to
                // generateDate unchanged.
                actionButton.setText(DateUtility.dateToShortString(DateUtility.generateDate(year, monthOfYear, dayOfMonth)));
                // The reload reads the date back from the button text just set.
                loadLocationHistory();
            }
        };
        Dialog dialog = new DatePickerDialog(this, dateListener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with disconnect in onPause, so the client is connected only while the screen is
        // in front.
        mGoogleApiClient.connect();
    }

    @Override
    public void onPause() {
        super.onPause();
        mGoogleApiClient.disconnect();
    }

    /**
     * Shows the last known location in a toast, without registering a LocationListener.
     */
    public void showMyLocation(View view) {
        if (mGoogleApiClient.isConnected()) {
            // getLastLocation can return null, which the concatenation shows as "null".
            String msg = "Location = "
                    + LocationServices.FusedLocationApi
                    .getLastLocation(mGoogleApiClient);
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    @SuppressLint("ShowToast")
    public void onMapLoaded() {
        Toast.makeText(getApplicationContext(), "aa", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLocationChanged(Location location) {
        // One-shot: the first fix gets a marker and goes to the map's my-location layer, then
        // updates stop. Each call to locate requests them again.
        currentLocation = location;
        if (mListener != null) {
            mListener.onLocationChanged(location);
        }
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        map.addMarker(new MarkerOptions().position(latLng).title(getString(R.string.label_common_current_location)).icon(BitmapDescriptorFactory.fromResource(R.drawable.current_location)));
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Only records the state; updates are requested by locate when it runs while connected.
        connected = true;
    }

    @Override
    public void onConnectionSuspended(int i) {
        connected = false;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A failure shows an alert with the generic location error; no retry follows.
        DialogUtility.alert(this,getString(R.string.label_error_location));
    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Returning false lets the map apply its default my-location behaviour.
        if (currentLocation == null) {
            return false;
        }

        LatLng latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
        // Zoom 13, the same level used when centring on history.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
        return true;
    }

    private void locate() {
        // With this activity as the map's location source, the my-location dot follows fixes
        // forwarded through mListener.
        map.setLocationSource(this);
        map.setMyLocationEnabled(true);
        map.setOnMyLocationButtonClickListener(this);

        // When not connected, no request is queued; only a connect is started.
        if (connected) {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, REQUEST, this);
        } else {
            mGoogleApiClient.connect();
        }
    }

    private void loadLocationHistory() {
        // Clearing first removes the previous date's markers and polyline, along with any
        // current-location marker.
        map.clear();
        String date = actionButton.getText().toString();
        // The date is parsed from the button text, and the helper returns the rows whose creation
        // time falls on that day.
        List<LocationItem> list = ApplicationDelegate.getInstance().getDatabaseHelper().queryLocationHistoryForDate(DateUtility.stringToShortDate(date));
        int size = list.size();
        if (size > 0) {
            List<LatLng> points = new ArrayList<LatLng>(size);
            for (LocationItem locationItem : list) {
                LatLng latLng = new LatLng(locationItem.getLatitude(), locationItem.getLongitude());
                // Each marker's title is its row's full creation time.
                map.addMarker(new MarkerOptions().position(latLng).title(DateUtility.dateToLongString(locationItem.getCreationTime())).icon(BitmapDescriptorFactory.fromResource(R.drawable.locate)));
                points.add(latLng);
            }

            // 10 pixels wide and red; geodesic, so the segments follow the Earth's curvature.
            PolylineOptions polylineOptions = new PolylineOptions().width(10).geodesic(true).color(Color.RED);
            for (LatLng latLng : points) {
                polylineOptions.add(latLng);
            }
            map.addPolyline(polylineOptions);
            // The query passes no ordering, so "latest" means the last row as SQLite returned it.
            LocationItem latestLocationItem = list.get(size - 1);
            LatLng latLng = new LatLng(latestLocationItem.getLatitude(), latestLocationItem.getLongitude());
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
        } else {
            // A day with no history falls back to showing the current location.
            locate();
        }
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // The map calls this once this activity is set as its location source with my-location
        // enabled; keeping the listener lets onLocationChanged forward fixes.
        mListener = onLocationChangedListener;
    }

    @Override
    public void deactivate() {
        // After this, fixes still add a marker but are no longer forwarded to the map.
        mListener = null;
    }

}
