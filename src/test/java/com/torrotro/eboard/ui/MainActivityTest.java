/*
 * Drives MainActivity with incoming board frames and checks the views they update, the commands
 * its buttons write, its charging animation, back-button exit and its startup prompts. setUp
 * connects a Board, builds the activity and calls Board.idle before any test code runs. The
 * helpers read a view's text, the resource id its drawable was created from, or whether its
 * background is the main blue color.
 */
package com.torrotro.eboard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrotro.eboard.Board;
import com.torrotro.eboard.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Board board;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        board = Board.connected();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        Board.idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private int image(int id) {
        // Robolectric records which resource a drawable came from, so icons are compared by
        // resource id.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private boolean blue(int id) {
        // Casts the background to ColorDrawable, so it throws on a view with any other kind of
        // background.
        return ((ColorDrawable) main.findViewById(id).getBackground()).getColor() == main.getColor(R.color.main_blue_color);
    }

    @Test
    public void eachFrameKindUpdatesItsViews() {
        // Battery 60 and speed byte 125 are expected to show as 60% and 12.5, picking battery_60
        // and speed_12.
        board.send(0xF1, 60, 125);
        assertEquals(R.drawable.battery_60, image(R.id.main_battery_imageview));
        assertEquals(R.drawable.speed_12, image(R.id.main_speed_view));
        assertEquals("60% 12.5", text(R.id.main_bettary_value) + " " + text(R.id.main_speed_value));
        // Mileage spans two bytes and is shown in tenths: 0x012C is 300, shown as 30.0, and 0x1234
        // is 4660, shown as 466.0.
        board.send(0xF2, 0x01, 0x2C);
        board.send(0xF3, 0x12, 0x34);
        assertEquals("30.0 466.0", text(R.id.current_mileage) + " " + text(R.id.total_mileage));
        board.send(0xF5, 70, 50);
        // Current 70 and temperature 50 pick ele_75 and temp_40, while the text shows the raw
        // values.
        assertEquals(R.drawable.ele_75, image(R.id.main_elec_view));
        assertEquals(R.drawable.temp_40, image(R.id.main_temp_view));
        assertEquals("70 50", text(R.id.electrick) + " " + text(R.id.main_temptrue_value));
        board.send(0xF6, 0x10, 0);
        board.send(0xF4, 0x01, 0);
        // 0x10 in an F6 frame lights start and 0x01 in an F4 frame lights pull; 0x0F in F6 turns
        // start back off.
        assertTrue(blue(R.id.main_start) && blue(R.id.main_pull));
        board.send(0xF6, 0x0F, 0);
        assertFalse(blue(R.id.main_start));
        // An FA frame whose last byte is 1 hides pull, and 0 shows it again.
        board.send(0xFA, 0, 1);
        assertEquals(View.GONE, main.findViewById(R.id.main_pull).getVisibility());
        board.send(0xFA, 0, 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_pull).getVisibility());
    }

    @Test
    public void outOfRangeValuesShowTheLastIcons() {
        // 0xFF is past every icon range, so each view is expected to stick at its highest icon and
        // the battery text at 100%.
        board.send(0xF1, 0xFF, 0xFF);
        board.send(0xF5, 0xFF, 0xFF);
        assertEquals("100%", text(R.id.main_bettary_value));
        assertEquals(R.drawable.battery_100, image(R.id.main_battery_imageview));
        assertEquals(R.drawable.speed_20, image(R.id.main_speed_view));
        assertEquals(R.drawable.ele_150, image(R.id.main_elec_view));
        assertEquals(R.drawable.temp_100, image(R.id.main_temp_view));
    }

    @Test
    public void malformedOrUnknownFramesChangeNothing() {
        String battery = text(R.id.main_bettary_value);
        // One frame has an extra byte, one a different first byte, one a different last byte, and
        // F7 is not handled; none of them may change the battery text.
        board.send(new byte[] {(byte) 0xAA, (byte) 0xF1, 60, 0, 0, (byte) 0xBB, (byte) 0xBB});
        board.send(new byte[] {(byte) 0xAB, (byte) 0xF1, 60, 0, 0, (byte) 0xBB});
        board.send(new byte[] {(byte) 0xAA, (byte) 0xF1, 60, 0, 0, (byte) 0xBC});
        board.send(0xF7, 60, 0);
        assertEquals(battery, text(R.id.main_bettary_value));
    }

    @Test
    public void chargingAnimatesBatteryUntilModeZero() {
        // Mode 0x11 starts the charging animation at battery_40; one second later it has stepped
        // to battery_60, and a 0% battery frame updates the text but not the icon.
        board.send(0xF4, 0x11, 0);
        assertEquals(R.drawable.battery_40, image(R.id.main_battery_imageview));
        Board.idleFor(1000);
        board.send(0xF1, 0, 0);
        assertEquals(R.drawable.battery_60, image(R.id.main_battery_imageview));
        assertEquals("0%", text(R.id.main_bettary_value));

        // Mode 0x00 ends charging and turns pull off; once the animation has stopped, the 0% frame
        // finally shows battery_0.
        board.send(0xF4, 0x00, 0);
        assertFalse(blue(R.id.main_pull));
        Board.idleFor(4000);
        board.send(0xF1, 0, 0);
        Board.idleFor(9000);
        assertEquals(R.drawable.battery_0, image(R.id.main_battery_imageview));
    }

    @Test
    public void destroyWhileChargingEndsAnimation() {
        board.send(0xF4, 0x10, 0);
        controller.pause().stop().destroy();
        Board.idleFor(8000);
        // A zero next task time means nothing is left queued on the main looper, so destroying the
        // activity ended the animation's repeating work.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void startAndPullButtonsSendTheirCommands() {
        // Start toggles, so two clicks write two different commands, and pull writes a different
        // command after a frame reports it on.
        main.findViewById(R.id.main_start).performClick();
        main.findViewById(R.id.main_start).performClick();
        main.findViewById(R.id.main_pull).performClick();
        board.send(0xF4, 0x01, 0);
        main.findViewById(R.id.main_pull).performClick();
        assertEquals(List.of("AA0F010BBB", "AA0F000CBB", "AA2F010ABB", "AA2F000BBB"), board.written);
    }

    @Test
    public void backOnceOnlyToastsTwiceExits() {
        // The first back press only warns with a toast; the second kills the process.
        main.onBackPressed();
        assertEquals(main.getString(R.string.toast_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        main.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void startUpPromptsForGpsBluetoothAndLocation() {
        // With GPS and Bluetooth off, a fresh activity is expected to show an alert and, once it
        // is accepted, request coarse location and start both enable screens.
        shadowOf(main.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ShadowActivity prompted = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Board.idle();
        assertTrue(Arrays.asList(prompted.getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_COARSE_LOCATION));
        List<String> started = new ArrayList<>();
        // Drains every activity started for result, since only the presence of the two actions is
        // checked, not their order.
        for (IntentForResult next; (next = prompted.getNextStartedActivityForResult()) != null; ) {
            started.add(next.intent.getAction());
        }
        assertTrue(started.containsAll(List.of(BluetoothAdapter.ACTION_REQUEST_ENABLE, Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
    }
}
