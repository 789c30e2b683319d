/*
 * Drives LauncherActivity through its splash: launch builds it, idles the main looper, times how
 * long that took and returns the next activity it started. The tests cover a first launch, a later
 * launch, and three storage failures that each end in an alert. root is the external storage
 * directory the launcher prepares its folders under.
 */
package com.torrotro.eboard.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import com.torrotro.eboard.Phone;
import com.torrotro.eboard.R;
import com.torrotro.eboard.core.ApplicationDelegate;
import com.torrotro.eboard.util.MyApplication;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private LauncherActivity launcher;
    private File root;
    private long fade;

    @Before
    public void setUp() {
        Phone.ready();
        root = Environment.getExternalStorageDirectory();
    }

    private Intent launch() {
        long start = SystemClock.uptimeMillis();
        launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // fade is the uptime that passed while the launcher ran its queued work; a first launch
        // expects about 3000 ms.
        fade = SystemClock.uptimeMillis() - start;
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void firstLaunchPreparesFoldersAndOpensGuideAfterFade() {
        // Kept so the test can show the launcher replaces the database helper on a first launch.
        Object oldDb = ApplicationDelegate.getInstance().getDatabaseHelper();
        Intent next = launch();
        assertEquals(WelcomeIntroductionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3000, fade, 100);
        assertTrue(launcher.isFinishing());
        // Temp sits inside Eboard and .nomedia inside Temp, and each is expected to exist as a
        // directory.
        assertTrue(new File(root, "Eboard/Temp/.nomedia").isDirectory());
        assertNotSame(oldDb, ApplicationDelegate.getInstance().getDatabaseHelper());
    }

    @Test
    public void laterLaunchOpensMain() {
        // Storing "false" under first_launching makes the launcher skip the guide and open
        // MainActivity.
        MyApplication.preferences.edit().putString("first_launching", "false").commit();
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void storageProblemsShowTheirAlert() throws Exception {
        // Each step builds on the one before: a plain file named Eboard blocks that folder, then
        // removing it and root itself blocks the root folder, and finally an unmounted state gives
        // its own alert.
        assertTrue(new File(root, "Eboard").createNewFile());
        assertAlert(R.string.label_error_fail_to_create_temp_folder);
        assertTrue(new File(root, "Eboard").delete() && root.delete());
        assertAlert(R.string.label_error_fail_to_create_root_folder);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertAlert(R.string.label_error_no_sd_card);
    }

    private void assertAlert(int message) {
        // The returned intent is ignored here; only the latest alert's message is compared.
        launch();
        assertEquals(launcher.getString(message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
