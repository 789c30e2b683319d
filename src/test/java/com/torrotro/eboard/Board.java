/*
 * Plays the board side of the service's GATT link under Robolectric. The constructor takes the
 * newest GATT opened to an address and gives it the serial service with its notification
 * descriptor. It then announces the connection and swaps in a callback that forwards state changes
 * and records every write, as hex, in written. send delivers bytes to the service as a
 * notification, and idle runs the main looper so the resulting broadcasts reach their receivers.
 */
package com.torrotro.eboard;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;

import com.torrotro.eboard.bluetoothcore.LFBluetootService;

import java.math.BigInteger;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

/** The board at the end of the service's GATT link; written: each write it got, in hex. */
public class Board {

    public static final String ADDRESS = "00:11:22:33:AA:BB";

    public final BluetoothGatt gatt;
    public final BluetoothGattCharacteristic serial = new BluetoothGattCharacteristic(
            LFBluetootService.SERIAL_CHARACTERISTIC, PROPERTY_NOTIFY | PROPERTY_WRITE, 0);
    public final List<String> written = new ArrayList<>();
    private final BluetoothGattCallback app;

    public Board(String address) {
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)).getBluetoothGatts();
        // The newest GATT is the one the latest connect opened, so after a reconnect the board
        // gets the new link.
        gatt = gatts.get(gatts.size() - 1);
        serial.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0));
        BluetoothGattService service = new BluetoothGattService(LFBluetootService.SERIAL_SERVICE, 0);
        service.addCharacteristic(serial);
        ShadowBluetoothGatt board = shadowOf(gatt);
        board.addDiscoverableService(service);
        board.allowCharacteristicNotification(serial);
        // Announced while the service's callback is still installed, so the service itself handles
        // the connection and starts discovery.
        board.notifyConnection(address);
        app = board.getGattCallback();
        // Only state changes are forwarded, writes are recorded here, and send calls the service's
        // callback directly.
        board.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                app.onConnectionStateChange(g, status, state);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                written.add(hex(c.getValue()));
            }
        });
        idle();
    }

    /** The phone ready and its service linked to a board. */
    public static Board connected() {
        LFBluetootService service = Phone.ready();
        service.initialize();
        // connect refuses while the adapter is unset, so initialize has to run first.
        service.connect(ADDRESS);
        return new Board(ADDRESS);
    }

    public void send(byte[] bytes) {
        serial.setValue(bytes);
        app.onCharacteristicChanged(gatt, serial);
        idle();
    }

    public void send(int cmd, int h, int l) {
        // Six-byte frame of 0xAA, cmd, h, l, 0, 0xBB; send(0xF1, 60, 125) gives AA F1 3C 7D 00 BB.
        send(new byte[] {(byte) 0xAA, (byte) cmd, (byte) h, (byte) l, 0, (byte) 0xBB});
    }

    public static String hex(byte[] bytes) {
        // BigInteger drops leading zero bytes, so the width pads back to two digits per byte:
        // {0x01, 0x00} is 256, or "100", padded to "0100".
        return String.format("%0" + 2 * bytes.length + "X", new BigInteger(1, bytes));
    }

    public static void idle() {
        idleFor(0);
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
