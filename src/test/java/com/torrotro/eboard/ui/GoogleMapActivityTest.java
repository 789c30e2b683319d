/*
 * Exercises the Google Maps screen under Robolectric: each test seeds the database or simulates a
 * GPS fix, builds the activity through open, drains the main looper, and then inspects the
 * markers, polyline and camera of the map held by the MapFragment. setUp has to run before open
 * because it grants location permissions, registers a package under the com.google.android.gms
 * name and initializes ApplicationDelegate, whose database helper the tests write to. Every test
 * must call open, since tearDown destroys the controller that open creates.
 */
package com.torrotro.eboard.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.torrotro.eboard.R;
import com.torrotro.eboard.core.ApplicationDelegate;
import com.torrotro.eboard.service.DatabaseHelper;
import com.torrotro.eboard.service.LocationItem;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GoogleMapActivityTest {

    private Application app;
    private ActivityController<GoogleMapActivity> controller;
    private GoogleMap map;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted up front so the activity can read fixes without a
        // runtime prompt during setup.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        // Registers a package with this name in the shadow package manager, so lookups for it find
        // it installed.
        shadowOf(app.getPackageManager()).installPackage(info);
        ApplicationDelegate.getInstance().initialize(app);
    }

    @After
    public void tearDown() {
        // Walks the activity through pause, stop and destroy; controller is still null, and this
        // throws, if a test never called open.
        controller.pause().stop().destroy();
    }

    @Test
    public void todaysFixesBecomeMarkersAndRedLine() {
        DatabaseHelper db = ApplicationDelegate.getInstance().getDatabaseHelper();
        db.insertLocation(new LocationItem(51.5, -0.1));
        db.insertLocation(new LocationItem(51.6, -0.2));
        open();
        // Markers are expected in insertion order, so index 1 holds the second fix.
        assertEquals(2, map.getMarkers().size());
        assertEquals(new LatLng(51.6, -0.2), map.getMarkers().get(1).getPosition());
        assertEquals(1, map.getPolylines().size());
        assertEquals(Color.RED, map.getPolylines().get(0).getColor());
        assertEquals(Arrays.asList(new LatLng(51.5, -0.1), new LatLng(51.6, -0.2)),
                map.getPolylines().get(0).getPoints());
        // The camera is expected to rest on the last fix, here 51.6, -0.2.
        assertEquals(new LatLng(51.6, -0.2), map.getCameraPosition().target);
    }

    @Test
    public void dayWithoutFixesMarksCurrentLocationForMyLocationButton() {
        open();
        // Confirms the date picker without changing its date, which reloads a day that has no
        // stored fixes.
        controller.get().findViewById(R.id.top_bar_text_button).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.7);
        fix.setLongitude(-74.0);
        // The simulated fix only shows on the map once the main looper is idled on the next line.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        idle();
        assertEquals(1, map.getMarkers().size());
        assertEquals(new LatLng(40.7, -74.0), map.getMarkers().get(0).getPosition());
        assertEquals("Current location", map.getMarkers().get(0).getTitle());
        // Pressing the my-location button is expected to centre on the simulated fix at zoom 13.
        map.clickMyLocationButton();
        assertEquals(new LatLng(40.7, -74.0), map.getCameraPosition().target);
        assertEquals(13f, map.getCameraPosition().zoom, 0);
    }

    private void open() {
        controller = Robolectric.buildActivity(GoogleMapActivity.class).setup();
        idle();
        // The map is read from the fragment registered under R.id.map, after idling so work queued
        // during setup has already run.
        map = ((MapFragment) controller.get().getFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    private void idle() {
        // Runs the tasks already due on the main looper, so posted UI updates are visible to the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
