/*
 * Exercises the AMap screen the same way: seed LocationHistory through the database helper or
 * simulate a fix, build MapActivity, then inspect the markers, polyline and camera of the map from
 * the MapView. The tests also drive the date picker and run LocationRefreshTask by hand to show
 * that reloads pick up new fixes and moved positions. setUp grants location permissions and
 * initializes ApplicationDelegate before db is read from it, and every test must call open because
 * tearDown destroys its controller.
 */
package com.torrotro.eboard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Button;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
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
public class MapActivityTest {

    private Application app;
    private DatabaseHelper db;
    private ActivityController<MapActivity> controller;
    private AMap map;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ApplicationDelegate.getInstance().initialize(app);
        db = ApplicationDelegate.getInstance().getDatabaseHelper();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void todaysFixesBecomeMarkersAndRedLine() {
        db.insertLocation(new LocationItem(31.1, 121.1));
        db.insertLocation(new LocationItem(31.2, 121.2));
        open();
        assertTrack(new LatLng(31.1, 121.1), new LatLng(31.2, 121.2));
    }

    @Test
    public void dayWithoutFixesMarksCurrentLocation() {
        open();
        // With no stored fixes the map is expected to have its my-location layer turned on.
        assertTrue(map.isMyLocationEnabled());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5);
        fix.setLongitude(114.1);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, map.getMarkers().size());
        assertEquals(new LatLng(22.5, 114.1), map.getMarkers().get(0).getPosition());
        assertEquals("Current location", map.getMarkers().get(0).getTitle());
        assertEquals(new LatLng(22.5, 114.1), map.getCameraPosition().target);
        // The map's own my-location is expected to carry the same simulated fix.
        assertEquals(fix.getLatitude(), map.getMyLocation().getLatitude(), 0);

        // Runs the refresh task directly instead of waiting for its schedule; afterwards a new fix
        // is expected to move the single current-location marker rather than add another.
        controller.get().new LocationRefreshTask().run();
        shadowOf(Looper.getMainLooper()).idle();
        fix.setLatitude(22.6);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new LatLng(22.6, 114.1), map.getMarkers().get(0).getPosition());
    }

    @Test
    public void pickedDateShowsThatDay() {
        insert("2024-03-05 10:00:00", 30.5, 120.5);
        insert("2024-03-05 11:00:00", 30.6, 120.6);
        open();
        Button button = controller.get().findViewById(R.id.top_bar_text_button);
        button.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month index 2 shows as 03 in the button text.
        dialog.updateDate(2024, 2, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2024-03-05", button.getText().toString());
        assertTrack(new LatLng(30.5, 120.5), new LatLng(30.6, 120.6));
    }

    @Test
    public void refreshShowsNewFixes() {
        db.insertLocation(new LocationItem(31.1, 121.1));
        open();
        // Inserted after open, so this fix only appears once the refresh task reloads the track.
        db.insertLocation(new LocationItem(31.2, 121.2));
        controller.get().new LocationRefreshTask().run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrack(new LatLng(31.1, 121.1), new LatLng(31.2, 121.2));
    }

    private void insert(String time, double latitude, double longitude) {
        // Writes a row with an explicit creationTime so a test can place fixes on a chosen day,
        // which LocationItem does not take.
        db.getWritableDatabase().execSQL("insert into LocationHistory (latitude, longitude, creationTime)"
                + " values (?, ?, ?)", new Object[] {latitude, longitude, time});
    }

    private void open() {
        controller = Robolectric.buildActivity(MapActivity.class).setup();
        // Unlike the Google Maps test there is no looper idle here; the track is expected to be
        // drawn during setup.
        map = ((MapView) controller.get().findViewById(R.id.map)).getMap();
    }

    /**
     * Expects one marker per point in order, a single red polyline through the same points, and
     * the camera on the last point; it needs at least one point, or points[points.length - 1]
     * throws.
     */
    private void assertTrack(LatLng... points) {
        assertEquals(points.length, map.getMarkers().size());
        for (int i = 0; i < points.length; i++) {
            assertEquals(points[i], map.getMarkers().get(i).getPosition());
        }
        assertEquals(1, map.getPolylines().size());
        assertEquals(Color.RED, map.getPolylines().get(0).getColor());
        assertEquals(Arrays.asList(points), map.getPolylines().get(0).getPoints());
        assertEquals(points[points.length - 1], map.getCameraPosition().target);
    }
}
