/*
 * Shows the firmware and software version reported by the connected Bluetooth device. In onCreate
 * it registers a receiver for bond and GATT broadcasts. onStart sends a query command through the
 * LFBluetootService singleton, and onPause sends a different fixed command. The receiver parses
 * six-byte reply frames and writes the two version labels. Clicking the top bar setting view
 * closes the screen, and onDestroy unregisters the receiver.
 */
package com.torrotro.eboard.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.torrotro.eboard.R;
import com.torrotro.eboard.bluetoothcore.LFBluetootService;

public class LogInfoActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "LogInfoActivity";
	private static final boolean D = true;
	private static final int SET_NOTIFICATION_TIME_INTERVAL = 1500;

	private Handler mTimerHandler;

	private boolean startText;

	private String allReceive;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_version);
		// The receiver is registered in onCreate and unregistered in onDestroy, so it keeps
		// receiving while the activity is paused or stopped.
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

	    filter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
		filter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
	    filter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
	    filter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
	    registerReceiver(mReceiver, filter);


		mTimerHandler = new Handler();

		TextView title = findViewById(R.id.top_bar_title);
		title.setText(R.string.set_parameters_title); // 设置标题
		// The top bar setting view is the only view wired to onClick, and it acts as a close
		// button.
		findViewById(R.id.top_bar_setting).setOnClickListener(this);
	}

	/**
	 * 接收广播信息 
	 */
	@SuppressLint("NewApi")
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		// Bond changes and GATT connection events are only logged. Only ACTION_DATA_AVAILABLE can
		// change the screen.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				// A missing extra yields -1, which matches no bond state and falls through to
				// default.
				final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
				switch (state) {
					case BluetoothDevice.BOND_NONE:
						Log.e(TAG,"BluetoothDevice not bonded");
						break;
					case BluetoothDevice.BOND_BONDING:
						Log.e(TAG,"BluetoothDevice bonding");
						break;
					case BluetoothDevice.BOND_BONDED:
						Log.e(TAG,"BluetoothDevice bonded");
			        break;
		        default:
		        	break;
		        }
			} else if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) {
				if(D)Log.d(TAG, "LFBluetootService.ACTION_GATT_CONNECTED");
			} else if (LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action)) {
				if(D)Log.d(TAG, "LFBluetootService.ACTION_GATT_DISCONNECTED");
			} else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
				if(D)Log.d(TAG, "LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED");
			} else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {//接收蓝牙硬件返回数据
				Log.d(TAG, "LFBluetootService.ACTION_DATA_AVAILABLE");
				if(D)Log.d(TAG, "LFBluetootService.ACTION_DATA_AVAILABLE");
				Log.i("LFBluetootService.DATA=", "LFBluetootService.ACTION_DATA_AVAILABLE");
				final byte[] rawValue = intent.getByteArrayExtra(LFBluetootService.EXTRA_DATA);
				Log.i("LFBluetooth_rawValue=", "" + rawValue);
				String firmware, software, firmwareMajor, firmwareMinor, softwareMajor, softwareMinor;

				//收到设备返回的查询指令
				if (rawValue.length == 6 && (rawValue[0] & 0xff) == 0xAA && (rawValue[5] & 0xff) == 0xBB) {

					// Only one reply type is handled; any other frame is ignored.
					switch (rawValue[1] & 0xff) {

						case 0xF9://查看版本号
							int firmwareValue = rawValue[2] & 0xff;
							int softwareValue = rawValue[3] & 0xff;
							firmware = Integer.toString(firmwareValue);
							software = Integer.toString(softwareValue);
							Log.e("firmware",""+firmware);
							Log.e("software", ""+software);
							// Padding to two digits lets both substrings below work. For example,
							// 7 becomes "07" and is shown as "0.7", and 23 is shown as "2.3".
							// Values from 100 up keep only their first two digits, so 123 is shown
							// as "1.2".
							if (firmware.length()<2) {
								firmware = "0"+firmware;
							}
							if (software.length()<2) {
								software = "0"+software;
							}

							firmwareMajor = firmware.substring(0, 1);
							firmwareMinor = firmware.substring(1,2);
							softwareMajor = software.substring(0, 1);
							softwareMinor = software.substring(1,2);
							((TextView)LogInfoActivity.this.findViewById(R.id.set_detai_firmware)).setText(firmwareMajor+"."+firmwareMinor);
							((TextView)LogInfoActivity.this.findViewById(R.id.set_detai_software)).setText(softwareMajor+"."+softwareMinor);
							break;
						default:
							break;
					}
				}
			}
		}
	};
	
    @Override
    protected void onStart() {
    	super.onStart();

		// The query is sent each time the activity becomes visible. The reply arrives later,
		// asynchronously, through mReceiver.
		LFBluetootService.getInstent().sendHexString("AA9F0109BB");//获取版本号

	}
    
    @Override
    protected void onPause(){
        super.onPause();
		// A different fixed command goes out whenever the activity leaves the foreground.
		LFBluetootService.getInstent().sendHexString("AA9F000ABB");
	}
    
    @Override
    protected void onDestroy(){
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onClick(View v) {
		startText = false;
		finish();
    }

	/**
	 * Turns each byte into two lowercase hex digits, adding a leading zero when needed, so {0x0A,
	 * 0xFF} gives "0aff". A null or empty array returns null rather than an empty string.
	 */
	public static String bytesToHexString(byte[] src){
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}
}
