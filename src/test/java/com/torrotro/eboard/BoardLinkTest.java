/*
 * Runs the board link end to end under Robolectric with a simulated phone and board. One test
 * scans, picks the board and checks that notifications were switched on. It then feeds a frame to
 * the dashboard and checks the command a tap on start writes. The other test checks that after a
 * disconnect, or after connecting elsewhere, the old link receives no writes and only the new
 * board gets the command.
 */
package com.torrotro.eboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.widget.TextView;

import com.torrotro.eboard.bluetoothcore.DiscoverActivity;
import com.torrotro.eboard.bluetoothcore.LFBluetootService;
import com.torrotro.eboard.ui.MainActivity;
import com.torrotro.eboard.util.MyApplication;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

@RunWith(RobolectricTestRunner.class)
public class BoardLinkTest {

    private LFBluetootService service;
    private MainActivity main;

    @Before
    public void setUp() {
        service = Phone.ready();
        // Built after Phone.ready, so the activity's bind to the service receives the registered
        // binder.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Board.idle();
    }

    @Test
    public void scannedBoardPickedFeedsDashboardAndGetsCommand() {
        main.findViewById(R.id.top_bar_switch_main).performClick();
        DiscoverActivity discover = Robolectric.buildActivity(DiscoverActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(Board.ADDRESS);
        shadowOf(device).setName("Eboard");
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        ScanCallback callback = scanner.getScanCallbacks().iterator().next();
        // Two results from the same device, as repeated advertising gives, must still leave one
        // row.
        callback.onScanResult(1, new ScanResult(device, null, -50, 0));
        callback.onScanResult(1, new ScanResult(device, null, -40, 1));
        assertEquals(1, discover.getListAdapter().getCount());
        assertEquals("Eboard\n" + Board.ADDRESS, discover.getListAdapter().getItem(0));

        shadowOf(discover.getListView()).performItemClick(0);
        // The tap stops the scan, which removes the callback from the scanner.
        assertTrue(scanner.getScanCallbacks().isEmpty());
        Board board = new Board(Board.ADDRESS);
        // The last write before any command is the descriptor write that enables notifications,
        // the standard value 01 00.
        assertEquals("0100", Board.hex(shadowOf(board.gatt).getLatestWrittenBytes()));
        board.send(0xF1, 60, 125);
        // The test expects the frame's h byte, 60, to show as the battery level.
        assertEquals("60%", ((TextView) main.findViewById(R.id.main_bettary_value)).getText().toString());
        main.findViewById(R.id.main_start).performClick();
        assertEquals("AA0F010BBB", Board.hex(shadowOf(board.gatt).getLatestWrittenBytes()));
    }

    @Test
    public void lostOrReplacedLinkGetsNoWrites() {
        service.connect(Board.ADDRESS);
        Board first = new Board(Board.ADDRESS);
        first.send(0xF2, 0, 1);
        assertTrue(MyApplication.preferences.getBoolean("isConnect", false));
        shadowOf(first.gatt).notifyDisconnection(Board.ADDRESS);
        Board.idle();
        // The disconnect must reset the stored connection flag, and the tap that follows happens
        // with no usable characteristic.
        assertFalse(MyApplication.preferences.getBoolean("isConnect", true));
        main.findViewById(R.id.main_start).performClick();

        String other = "00:11:22:33:AA:CC";
        service.connect(other);
        assertTrue(shadowOf(first.gatt).isClosed());
        Board second = new Board(other);
        main.findViewById(R.id.main_start).performClick();
        // The tap made while disconnected wrote nothing to the first board; only the tap made
        // after reconnecting reached the second.
        assertEquals(List.of(), first.written);
        assertEquals(List.of("AA0F000CBB"), second.written);
    }
}
