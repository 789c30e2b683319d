/*
 * Keeps one GATT connection to a board and relays it to the app through broadcasts. connect opens
 * the link, and on connection the callback broadcasts and starts service discovery. Discovery
 * switches on notifications of the serial characteristic and only then stores it, so writes go out
 * only after discovery. Each notification is rebroadcast with its bytes as EXTRA_DATA. A
 * disconnect or a new connect clears the stored characteristic, and sends made in the meantime are
 * logged and dropped; getInstent hands the running instance to code such as DiscoverActivity.
 */
package com.torrotro.eboard.bluetoothcore;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.UUID;

/**
 * Bound service that holds the GATT link to the board. It broadcasts the link's state and every
 * notification of the board's serial characteristic, and writes the screens' commands to it.
 */
public class LFBluetootService extends Service {
	private static final String TAG = "LFBluetootService";

	public static final String ACTION_GATT_CONNECTED = "LFBluetootService.ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = "LFBluetootService.ACTION_GATT_DISCONNECTED";
	public static final String ACTION_GATT_SERVICES_DISCOVERED = "LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED";
	public static final String ACTION_DATA_AVAILABLE = "LFBluetootService.ACTION_DATA_AVAILABLE";
	public static final String EXTRA_DATA = "LFBluetootService.EXTRA_DATA";

	/** The BLE serial module's service and characteristic. */
	public static final UUID SERIAL_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	public static final UUID SERIAL_CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
	/**
	 * The standard Client Characteristic Configuration descriptor; writing the notification value
	 * to it asks the board to send notifications.
	 */
	private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private static LFBluetootService instance;

	private final IBinder binder = new LocalBinder();
	private BluetoothAdapter bluetoothAdapter;
	private BluetoothGatt bluetoothGatt;
	private BluetoothGattCharacteristic serialCharacteristic;

	public class LocalBinder extends Binder {
		public LFBluetootService getService() {
			return LFBluetootService.this;
		}
	}

	/**
	 * @return the running service, or null while none runs.
	 */
	public static LFBluetootService getInstent() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		if (bluetoothGatt != null) {
			bluetoothGatt.close();
			bluetoothGatt = null;
		}
		// The static is cleared only while it still points here, so it cannot erase a newer
		// instance.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/**
	 * @return false when the phone has no Bluetooth adapter.
	 */
	public boolean initialize() {
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
		return bluetoothAdapter != null;
	}

	/**
	 * Opens GATT to the board at address, closing any earlier link.
	 */
	public boolean connect(String address) {
		// initialize must have run first; until then bluetoothAdapter is null and nothing
		// connects.
		if (bluetoothAdapter == null || address == null) {
			Log.w(TAG, "Not initialized or no address");
			return false;
		}
		// The old link is closed and its characteristic dropped, so writes made before the new
		// link is discovered are dropped instead of reaching the old link.
		if (bluetoothGatt != null) {
			bluetoothGatt.close();
			serialCharacteristic = null;
		}
		// autoConnect false makes a direct connection attempt, whose outcome arrives in
		// gattCallback.
		bluetoothGatt = bluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, gattCallback);
		return true;
	}

	public void sendHexString(String hex) {
		// Two hex digits make one byte, and an odd last digit is left out because the length is
		// halved downward, e.g. "AA0" gives the single byte 0xAA.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		write(bytes);
	}

	public void sendString(String text) {
		write(text.getBytes());
	}

	private void write(byte[] bytes) {
		// Before discovery and after a disconnect, serialCharacteristic is null, so the bytes are
		// dropped with a warning.
		if (bluetoothGatt == null || serialCharacteristic == null) {
			Log.w(TAG, "No board connected, nothing written");
			return;
		}
		serialCharacteristic.setValue(bytes);
		bluetoothGatt.writeCharacteristic(serialCharacteristic);
	}

	private void broadcast(String action, byte[] data) {
		Intent intent = new Intent(action);
		// Connection-state actions carry no extra; only data broadcasts have EXTRA_DATA.
		if (data != null) {
			intent.putExtra(EXTRA_DATA, data);
		}
		sendBroadcast(intent);
	}

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				broadcast(ACTION_GATT_CONNECTED, null);
				// The serial characteristic can only be found after discovery, whose result
				// arrives in onServicesDiscovered.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// Cleared so that writes stop while the link is down.
				serialCharacteristic = null;
				broadcast(ACTION_GATT_DISCONNECTED, null);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BluetoothGattService service = gatt.getService(SERIAL_SERVICE);
			BluetoothGattCharacteristic characteristic = service == null ? null
					: service.getCharacteristic(SERIAL_CHARACTERISTIC);
			if (status != BluetoothGatt.GATT_SUCCESS || characteristic == null) {
				Log.w(TAG, "No serial characteristic, status " + status);
				return;
			}
			// Notifications need both this local switch and the descriptor write to the board; a
			// characteristic without the descriptor gets only the local switch.
			gatt.setCharacteristicNotification(characteristic, true);
			BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
			if (descriptor != null) {
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				gatt.writeDescriptor(descriptor);
			}
			// Storing the characteristic here is what lets write send, so
			// ACTION_GATT_SERVICES_DISCOVERED marks the link as ready for commands.
			serialCharacteristic = characteristic;
			broadcast(ACTION_GATT_SERVICES_DISCOVERED, null);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Each notification is passed on as raw bytes, with no framing done here.
			broadcast(ACTION_DATA_AVAILABLE, characteristic.getValue());
		}
	};
}
