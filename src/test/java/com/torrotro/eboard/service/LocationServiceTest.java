/*
 * Tests LocationService under Robolectric: which location manager it picks, that a GPS fix is
 * stored in today's history and kept in ApplicationDelegate, and what toast and empty result
 * follow a GPS switch-off or a timeout. Each test starts the service through its create and
 * start-command steps. It feeds fixes through the shadow LocationManager and runs the main looper
 * so that queued callbacks run.
 */
package com.torrotro.eboard.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.torrotro.eboard.core.AMapLocationManager;
import com.torrotro.eboard.core.ApplicationDelegate;
import com.torrotro.eboard.core.GoogleLocationManager;

import java.lang.reflect.Constructor;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    private Application app;
    private ApplicationDelegate delegate;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted up front so that every test runs with location access.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        delegate = ApplicationDelegate.getInstance();
        delegate.initialize(app);
        // The delegate is one instance for the whole process, so its flag and fix are reset;
        // assertFailed relies on latitude staying at 0.
        delegate.setLocationEnabled(false);
        delegate.setCurrentLatitude(0);
        delegate.setCurrentLongitude(0);
    }

    @Test
    public void amapFixIsStoredForToday() {
        start();
        fix(31.2, 121.5);
        assertStored(31.2, 121.5);
        assertEquals(31.2, delegate.getCurrentLatitude(), 0);
        assertEquals(121.5, delegate.getCurrentLongitude(), 0);
    }

    @Test
    public void googleFixIsStoredWithEnglishAndPlayServices() {
        installPlayServices();
        LocationService service = start();
        // Installed Play Services together with the default English locale select
        // GoogleLocationManager.
        assertTrue(ReflectionHelpers.getField(service, "locationManager") instanceof GoogleLocationManager);
        // Lets any work the manager queued at start run before the fix arrives.
        idle();
        fix(51.5, -0.1);
        assertStored(51.5, -0.1);
        service.onDestroy();
    }

    @Test
    @Config(qualifiers = "zh")
    public void otherLanguageUsesAMapEvenWithPlayServices() {
        // Under the zh locale the AMap manager is chosen even though Play Services are installed.
        installPlayServices();
        assertTrue(ReflectionHelpers.getField(start(), "locationManager") instanceof AMapLocationManager);
    }

    @Test
    public void gpsOffGivesErrorToastAndStoresNothing() {
        // With GPS off before start, the fix fed afterwards must not be stored, and the error
        // toast must appear.
        locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        start();
        fix(31.2, 121.5);
        assertFailed("Unable to get your location.");
    }

    @Test
    public void gpsTurnedOffWhileLocatingGivesToast() {
        start();
        // Switching GPS off after start must bring the turned-off toast once the looper runs.
        locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle();
        assertFailed("Location service is turned off");
    }

    @Test
    public void timeoutWithoutFixGivesErrorToastAndStoresNothing() throws Exception {
        runTimeout(start());
        assertFailed("Unable to get your location.");
    }

    @Test
    public void timeoutAfterFixReportsNothing() throws Exception {
        LocationService service = start();
        fix(31.2, 121.5);
        runTimeout(service);
        // Once a fix has arrived, the timer task must show no toast and must keep the stored row.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertStored(31.2, 121.5);
    }

    @Test(expected = IllegalStateException.class)
    public void stopBeforeFixCancelsTimeout() {
        LocationService service = start();
        service.onDestroy();
        // After onDestroy the manager's timer must be cancelled; scheduling on a cancelled
        // java.util.Timer throws IllegalStateException, which is what the test expects.
        Timer timeout = ReflectionHelpers.getField(ReflectionHelpers.getField(service, "locationManager"), "timer");
        timeout.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0);
    }

    private LocationService start() {
        // Runs onCreate and then onStartCommand with flags 0 and start id 1.
        return Robolectric.buildService(LocationService.class).create().startCommand(0, 1).get();
    }

    private void installPlayServices() {
        PackageInfo info = new PackageInfo();
        // Only the package name is registered with the shadow package manager.
        info.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private ShadowLocationManager locationManager() {
        return shadowOf(app.getSystemService(LocationManager.class));
    }

    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        locationManager().simulateLocation(location);
        idle();
    }

    private void runTimeout(LocationService service) throws Exception {
        // LocationTimerTask is a non-static inner class, so its constructor takes the enclosing
        // AMapLocationManager, here the service's own manager. Running it directly spares the test
        // from waiting on the Timer.
        Constructor<?> task = Class.forName(AMapLocationManager.class.getName() + "$LocationTimerTask")
                .getDeclaredConstructor(AMapLocationManager.class);
        task.setAccessible(true);
        ((TimerTask) task.newInstance((Object) ReflectionHelpers.getField(service, "locationManager"))).run();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<LocationItem> today() {
        // Today's rows from the delegate's database helper.
        return delegate.getDatabaseHelper().queryLocationHistoryForDate(new Date());
    }

    private void assertStored(double latitude, double longitude) {
        List<LocationItem> rows = today();
        assertEquals(1, rows.size());
        assertEquals(latitude, rows.get(0).getLatitude(), 0);
        assertEquals(longitude, rows.get(0).getLongitude(), 0);
    }

    private void assertFailed(String toast) {
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertTrue(today().isEmpty());
        // A failed attempt must leave the delegate's latitude at the 0 set in setUp.
        assertEquals(0, delegate.getCurrentLatitude(), 0);
    }
}
