/*
 * Scans for BLE devices as soon as the screen is created and lists each address once, with the
 * device's name above it. A tap stops the scan, asks the running LFBluetootService to connect to
 * that row's address and closes the screen with RESULT_OK; onDestroy stops the scan too.
 */
package com.torrotro.eboard.bluetoothcore;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the BLE boards found by a scan; picking one connects LFBluetootService to it.
 */
public class DiscoverActivity extends ListActivity {

	/**
	 * Kept in step with devices: both gain one entry per new address, so a list position also
	 * indexes this list.
	 */
	private final List<String> addresses = new ArrayList<String>();
	private ArrayAdapter<String> devices;
	private BluetoothLeScanner scanner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		devices = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		setListAdapter(devices);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// With no adapter or no LE scanner, scanner stays null, so no scan starts and stopScan
		// does nothing.
		scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
		if (scanner != null) {
			scanner.startScan(scanCallback);
		}
	}

	private final ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			BluetoothDevice device = result.getDevice();
			// Each board is listed once, however often it advertises.
			if (!addresses.contains(device.getAddress())) {
				addresses.add(device.getAddress());
				devices.add(device.getName() + "\n" + device.getAddress());
			}
		}
	};

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		stopScan();
		// When no service runs, nothing connects, but the screen still closes with RESULT_OK.
		LFBluetootService service = LFBluetootService.getInstent();
		if (service != null) {
			service.connect(addresses.get(position));
		}
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onDestroy() {
		stopScan();
		super.onDestroy();
	}

	private void stopScan() {
		if (scanner != null) {
			scanner.stopScan(scanCallback);
			// Nulled so the second call, from onDestroy after a tap, does not stop the scan again.
			scanner = null;
		}
	}
}
