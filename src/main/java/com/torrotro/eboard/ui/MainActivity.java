/*
 * Drives the main dashboard for a Bluetooth-linked board: it registers a receiver for bond-state
 * and LFBluetootService GATT broadcasts, binds that service in onStart, and draws incoming status
 * frames as icons and text. The receiver is the only path from device data to the screen. Each
 * 6-byte frame's command byte selects whether it updates battery and speed, trip or total mileage,
 * current and temperature, run mode, or a button state. Mode frames start or stop a Handler-driven
 * charging animation. Taps send fixed hex frames back through LFBluetootService.getInstent(). The
 * flags charging, isGo, isPull and isStart are shared between the receiver, the animation and the
 * click handler, and isConnect is also saved to preferences.
 */
package com.torrotro.eboard.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torrotro.eboard.R;
import com.torrotro.eboard.bluetoothcore.DiscoverActivity;
import com.torrotro.eboard.bluetoothcore.LFBluetootService;
import com.torrotro.eboard.util.CheckAppUpdataUtils;
import com.torrotro.eboard.util.Constants;
import com.torrotro.eboard.util.MyApplication;

import java.util.Set;

public class MainActivity extends Activity implements android.view.View.OnClickListener{
	private static final int SET_NOTIFICATION_TIME_INTERVAL = 100;
	private static final boolean D = true;
	

	/**
	 * Request code for the DiscoverActivity launch from the switch button in onClick.
	 */
	private static final int REQUEST_CONNECT_DEVICE = 1;
	/**
	 * Request code for the system enable-Bluetooth prompt launched in onStart.
	 */
	private static final int REQUEST_ENABLE_BT = 2;
	/**
	 * Request code for the permission batch asked for in initView.
	 */
	private static int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 123;
	private static final String TAG = "MainActivity";
	
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always shows the toast.
	 */
	private long exitTime;
	private boolean toasted = true;
    /**
     * Store listing address handed to CheckAppUpdataUtils.checkUpdate in onCreate.
     */
    String url = "https://play.google.com/store/apps/details?id=com.torrotro.eboard";
	
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private AlertDialog mCurrentDlg;
	
	private Handler chargingAnimationHandler;
	private BluetoothAdapter mBluetoothAdapter = null;	
	private LFBluetootService bleService = null;
	private boolean isCurrent;
	/**
	 * Of the flags below, charging, isGo, isPull, isStart and isConnect are read or written by the
	 * receiver, the animation or onClick.
	 */
	private boolean connected ;
	private boolean alreadyShow;
	private boolean charging;
	private boolean onceShow;
	private int count_i;
	private boolean isStart;
	private boolean isGo;
	private boolean isPull;
	private boolean isPull_1;
	private boolean isClick;
	private boolean isRunning;
	private boolean isConnect;
	private Set<String> siteno;
	
	private int[] batteryIconArray;
	private int[] chargingIconArray ;
	private int[] tempIconArray;
	private int[] electric;
	private int[] speedIconArray;
	private String value_psw;


	/**
	 * Keys into the default SharedPreferences; a missing entry reads back as "" rather than null.
	 */
	String LastDeviceNameKey = "LastDeviceName";
	String LastAddrKey = "LastDeviceAddress";
	String LastAddress = null;
	private String mConnectedDeviceName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		CheckAppUpdataUtils.checkUpdate(this,url);

		// The GPS prompt is shown only from API 24 up, since the check is strictly greater than
		// 23.
		if(Build.VERSION.SDK_INT>23){
			initGPS();
		}

		// The receiver is registered before initEvent assigns editor, but onReceive runs on the
		// main thread only after onCreate returns, so editor is set by then.
		IntentFilter bleFilter = new IntentFilter();
		bleFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);//绑定状态更改
		bleFilter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);//已连接
		bleFilter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);//连接断开
		bleFilter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);//发现服务
		bleFilter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);//数据可用
		registerReceiver(mReceiver, bleFilter);//蓝牙广播

		initView();
		initEvent();
		/**
		 * 蓝牙适配器BluetoothAdapter:
		 */
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// If the adapter is null, then Bluetooth is not supported
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, R.string.no_bt_device, Toast.LENGTH_LONG).show();
			// When finish runs here, the receiver is already registered; onDestroy still
			// unregisters it, and the adapter check there skips unbinding.
			finish();
		} else {
			/*
			 * Get the previous used device if present
			 */
			SharedPreferences settings = 
					PreferenceManager.getDefaultSharedPreferences(this);
			LastAddress = settings.getString(LastAddrKey, "");
			mConnectedDeviceName = settings.getString(LastDeviceNameKey, "");
			
		}

	}



	/**
	 * Asks for the location, Wi-Fi, phone and network permissions as one batch with code 123, but
	 * only when coarse location is missing. It then fills the lookup tables that the receiver
	 * indexes: 6 battery, 6 temperature, 11 current and 21 speed drawables. The receiver's
	 * clamping and divisors keep every index within these lengths.
	 */
	private void initView(){


			/*申请定位等权限*/
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
							Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
							Manifest.permission.CHANGE_WIFI_STATE,
							Manifest.permission.ACCESS_WIFI_STATE,
							Manifest.permission.READ_PHONE_STATE,
							Manifest.permission.INTERNET,
							Manifest.permission.ACCESS_NETWORK_STATE,
							Manifest.permission.GET_TASKS},
					MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);

			ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS);

		}



		batteryIconArray = new int[]{R.drawable.battery_0, R.drawable.battery_20, R.drawable.battery_40,
				R.drawable.battery_60, R.drawable.battery_80, R.drawable.battery_100};
		
		// Five entries; the animation runnables use indexes 1 to 4.
		chargingIconArray = new int[]{R.drawable.battery_20, R.drawable.battery_40,
				R.drawable.battery_60, R.drawable.battery_80, R.drawable.battery_100,};
		
		tempIconArray = new int[]{R.drawable.temp_0, R.drawable.temp_20, R.drawable.temp_40,
				R.drawable.temp_60, R.drawable.temp_80, R.drawable.temp_100};
		
		electric = new int[]{R.drawable.ele_0, R.drawable.ele_15,
				R.drawable.ele_30, R.drawable.ele_45, R.drawable.ele_60,
				R.drawable.ele_75, R.drawable.ele_90, R.drawable.ele_105,
				R.drawable.ele_120, R.drawable.ele_135, R.drawable.ele_150};

		speedIconArray = new int[]{R.drawable.speed_0, R.drawable.speed_1, R.drawable.speed_2,
				R.drawable.speed_3, R.drawable.speed_4, R.drawable.speed_5, R.drawable.speed_6, R.drawable.speed_7,
				R.drawable.speed_8, R.drawable.speed_9, R.drawable.speed_10, R.drawable.speed_11, R.drawable.speed_12, R.drawable.speed_13,
				R.drawable.speed_14, R.drawable.speed_15, R.drawable.speed_16, R.drawable.speed_17, R.drawable.speed_18, R.drawable.speed_19, R.drawable.speed_20};
		
		

	}
	
	/**
	 * Takes the application-wide preferences, whose editor the receiver uses to store isConnect.
	 * It also creates the Handler on the main thread, so the animation runnables may touch views.
	 */
	private void initEvent(){
		preferences = MyApplication.preferences;
		editor = preferences.edit();
		
		findViewById(R.id.top_bar_setting_main).setOnClickListener(this);
		findViewById(R.id.top_bar_switch_main).setOnClickListener(this);
		findViewById(R.id.main_start).setOnClickListener(this);
		findViewById(R.id.main_pull).setOnClickListener(this);
		
		chargingAnimationHandler = new Handler();
	}



	/**
	 * If the GPS provider is off, shows a dialog whose OK button opens the system location
	 * settings and whose cancel button just dismisses it.
	 */
	private void initGPS() {
		LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage(R.string.open_gps);
			dialog.setPositiveButton(R.string.label_common_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(intent,0);
				}
			});
			dialog.setNeutralButton(R.string.label_common_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();
				}
			});
			dialog.show();
		}
	}

	/**
	 * Runs on every return to the foreground. On API 23 and up it asks again for coarse location
	 * with code 18, asks the user to turn Bluetooth on, and binds the service while none is held.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},18);
			}
		}

        /**If BT is not on, request that it be enabled.*/
		if(!mBluetoothAdapter.isEnabled()){
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);		
	        startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
	      }

		/**尚未获取bleservice时绑定蓝牙服务*/

		if(bleService==null ){
			Intent gattServiceIntent = new Intent(this, LFBluetootService.class);
			bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE);
		}
	}


	/**
	 * If the bound service fails to initialize, the activity closes. On disconnect the reference
	 * is cleared so that the next onStart binds again.
	 */
	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			bleService =((LFBluetootService.LocalBinder)iBinder).getService();
			if(!bleService.initialize()){
				Log.e(TAG, "Unable to initialize Bluetooth");
				finish();
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			bleService = null;
		}
	};
	@SuppressLint("NewApi")
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i("mReceiver_action==", action);
			// Bond-state changes are only logged and change no state.
			if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,-1);
				switch(state) {
					case (BluetoothDevice.BOND_BONDING):
						Log.e(TAG, "BluetoothDevice bonding");
						break;
					case (BluetoothDevice.BOND_BONDED):
						Log.e(TAG, "BluetoothDevice bonded");
						break;
					case (BluetoothDevice.BOND_NONE):
						Log.e(TAG, "BluetoothDevice not bonded");
						break;
					default:
				}
			}
			 else if  (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) {
				Log.d(TAG, "LFBluetootService.ACTION_GATT_CONNECTED");
			} else if (LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action)) {
				Log.d(TAG, "LFBluetootService.ACTION_GATT_DISCONNECTED");
				// commit writes synchronously, so PREFERENCES_ISCONNECT is false before this
				// broadcast is done.
				isConnect = false;
				editor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
				editor.commit();
				
			} else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
				// Discovering services also stores false; only a data frame sets isConnect to
				// true.
				isConnect = false;
				editor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
				editor.commit();
				Log.d(TAG, "LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED");
			} else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
				isConnect = true;
				editor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
				editor.commit();
				Log.d(TAG, "LFBluetootService.ACTION_DATA_AVAILABLE");
				// show the available datas on the screen
				Log.d(TAG, "LFBluetootService.ACTION_DATA_AVAILABLE");
				Log.i("LFBluetootService.DATA=", "LFBluetootService.ACTION_DATA_AVAILABLE");
				byte[] rawValue = intent.getByteArrayExtra(LFBluetootService.EXTRA_DATA);
				Log.i("LFBluetooth_rawValue=", String.valueOf(rawValue));
				// 帧格式: AA 命令 高字节 低字节 xx BB
				if(rawValue.length != 6 || (rawValue[0] & 0xff) != 0xaa || (rawValue[5] & 0xff) != 0xbb)
					return;
				// Frames that are not exactly 6 bytes long, or that lack 0xAA first and 0xBB last,
				// are dropped before this point. Masking with 0xff makes each byte 0 to 255. value
				// is the big-endian pair; for example, 0x01 0x2C gives 300, which mileage shows as
				// "30.0".
				int command = rawValue[1] & 0xff;
				int valueH = rawValue[2] & 0xff;
				int valueL = rawValue[3] & 0xff;
				int value = valueH << 8 | valueL;
				
				switch(command){
				case 0xf1: //电量，速度
					// After masking, valueH and valueL can't be negative, so only the upper clamps
					// act. A battery of 50 maps to index 50/17 = 2, and 100 maps to index 5, the
					// last one.
					if (valueH < 0) {valueH = 0;} else if (valueH > 100) {valueH = 100;}
					// Speed is in tenths: 123 maps to icon 123/10 = 12 and text "12.3", and the
					// 200 cap maps to icon 20, the last one.
					if(valueL < 0){valueL = 0;} else if (valueL > 200){valueL = 200;}
					// While charging, the battery icon belongs to the animation, so only the
					// percent text updates.
					if(!charging){
						
					((ImageView)findViewById(R.id.main_battery_imageview)).setImageResource(batteryIconArray[valueH/17]);
					}
					((ImageView)findViewById(R.id.main_speed_view)).setImageResource(speedIconArray[valueL/10]);
					((TextView)findViewById(R.id.main_bettary_value)).setText(valueH+"%");
					((TextView)findViewById(R.id.main_speed_value)).setText(String.format("%.1f", valueL/10.0f));
					break;
				// Both mileage frames send tenths as a 16-bit value, so they can show up to
				// 6553.5.
				case 0xf2://当前里程
					((TextView)findViewById(R.id.current_mileage)).setText(String.format("%.1f", value/10.0f));
					break;
				case 0xf3://总里程
					((TextView)findViewById(R.id.total_mileage)).setText(String.format("%.1f", value / 10.0f));
					break;
				case 0xf4://运行模式
						
					// Only the exact values 0x00, 0x01, 0x10 and 0x11 act; 0x10 and 0x11 are the
					// charging forms of 0x00 and 0x01. The values ending in 1 colour the pull
					// button blue and set isPull. Any other value leaves every flag and colour as
					// it was.
					if(valueH == 0x00){
							
						charging = false;
							// Removing the pending self-repost and the queued frames ends the
							// four-second animation loop at once.
							chargingAnimationHandler.removeCallbacksAndMessages(null);
							isGo = false;
							Log.e("stop", "---");
							findViewById(R.id.main_pull).setBackgroundResource(R.color.main_green_color);
							isPull = false;
							
					}else if (valueH == 0x01) {
						
						charging = false;
						chargingAnimationHandler.removeCallbacksAndMessages(null);
						isGo = false;
						findViewById(R.id.main_pull).setBackgroundResource(R.color.main_blue_color);
						isPull = true;
					}else if(valueH == 0x10){
						charging = true;
						// The animation reposts itself, so it is posted only when isGo shows that
						// no loop is running; a second post would run two loops side by side.
						if(!isGo){
							chargingAnimationHandler.post(chargingAnimationRunnable);
						}
						isGo = true;
						findViewById(R.id.main_pull).setBackgroundResource(R.color.main_green_color);
						isPull = false;
						
					}else if (valueH == 0x11){
						
						charging = true;
						if(!isGo){
							chargingAnimationHandler.post(chargingAnimationRunnable);
						}
						isGo = true;
						findViewById(R.id.main_pull).setBackgroundResource(R.color.main_blue_color);
						isPull = true;
					}
					break;
				case 0xf5: //电流，温度
					// Current is capped at 150, which maps to index 150/14 = 10, the last one; 70
					// maps to index 5.
					if(valueH>150){
						valueH=150;
					}
					((TextView)findViewById(R.id.electrick)).setText(valueH+"");
					((ImageView)findViewById(R.id.main_elec_view)).setImageResource(electric[valueH/14]);
					// Temperature uses the same 0 to 100 range and divisor of 17 as the battery,
					// so its index stays within 0 to 5.
					if (valueL < 0) {
						valueL = 0;
					} else if (valueL > 100) {
						valueL = 100;
					}
					
					((ImageView)findViewById(R.id.main_temp_view)).setImageResource(tempIconArray[valueL/17]);
					((TextView)findViewById(R.id.main_temptrue_value)).setText(valueL+"");
					break;
				case 0xf6://启用键状态
					Log.e("valueH", valueH +"");
					
					// A high byte above 15 marks the start button as on; isStart then decides
					// which command the next tap sends.
					if(valueH >15){
						Log.e("dayu", valueH +"");
						findViewById(R.id.main_start).setBackgroundResource(R.color.main_blue_color);
						isStart = true;
					}else{
						Log.e("xiaoyu", valueH +"");
						findViewById(R.id.main_start).setBackgroundResource(R.color.main_green_color);
						isStart = false;
					}
					break;
				case 0xfa: //拉力按键显示
					// Only 1 hides the pull button and only 0 shows it; any other value leaves it
					// as it is.
					if(valueL == 1){
						findViewById(R.id.main_pull).setVisibility(View.GONE);
					}else{
						if(valueL==0){
							findViewById(R.id.main_pull).setVisibility(View.VISIBLE);
						}
					}
					break;
				
				default:
					break;
				}
			}
		}
	};


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Registration happens in onCreate before the adapter check, so the receiver is registered
		// whenever this runs.
		unregisterReceiver(mReceiver);
		// Stops the charging animation, whose runnables would otherwise repost forever.
		chargingAnimationHandler.removeCallbacksAndMessages(null);
		// onStart, which binds the service, runs unless onCreate finished early without an adapter.
		if (mBluetoothAdapter != null) {
			unbindService(serviceConnection);
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	public void onClick(View v) {
		// main_start flips isStart at once and sends the matching frame, and a later 0xf6 frame
		// overrides it. main_pull leaves isPull alone, so only a 0xf4 frame changes which command
		// it sends.
		switch (v.getId()) {
			case R.id.main_start:
				if(isStart){
					isStart = false;
					LFBluetootService.getInstent().sendHexString("AA0F000CBB");
				}else{
					isStart = true;
					LFBluetootService.getInstent().sendHexString("AA0F010BBB");
				}
				break;

			case R.id.main_pull:
				if(isPull){
					LFBluetootService.getInstent().sendHexString("AA2F000BBB");
				}else{
					LFBluetootService.getInstent().sendHexString("AA2F010ABB");
				}
				break;

			case R.id.top_bar_setting_main:
				// CLEAR_TOP reuses an existing SettingActivity in the task rather than stacking a
				// new one.
				startActivity(new Intent(getApplicationContext(), SettingActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				break;
			case R.id.top_bar_switch_main:
				// Opens the device picker under REQUEST_CONNECT_DEVICE.
				Intent serverIntent = new Intent(this, DiscoverActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
				break;

			default:
				break;
		}
	}




	
	/**
	 * Shows chargingIconArray[1] to [4] one second apart, then reposts itself at 4000 ms, so each
	 * cycle lasts four seconds. It runs on chargingAnimationHandler, created on the main thread, so
	 * the views may be touched here.
	 */
	private Runnable chargingAnimationRunnable = new Runnable() {//充电动画，每4秒循环一次

		public void run() {
			// Even the zero-delay step is queued, so it runs after the current message rather than
			// inside this call.
			chargingAnimationHandler.postDelayed(runnable1, 0);
			chargingAnimationHandler.postDelayed(runnable2, 1000);
			chargingAnimationHandler.postDelayed(runnable3, 2000);
			chargingAnimationHandler.postDelayed(runnable4, 3000);
			// The repost lands at 4000 ms, so the next cycle's first step follows the fourth step
			// by one second.
			chargingAnimationHandler.postDelayed(this, 4000);
		}
	};

	private Runnable runnable1 = new Runnable() {

		// The four steps show indexes 1 to 4 of chargingIconArray in turn, so the icon climbs from
		// battery_40 to battery_100.
		public void run() {
			((ImageView)findViewById(R.id.main_battery_imageview)).setImageResource(chargingIconArray[1]);
		}
	};

	private Runnable runnable2 = new Runnable() {

		public void run() {
			((ImageView)findViewById(R.id.main_battery_imageview)).setImageResource(chargingIconArray[2]);
		}
	};

	private Runnable runnable3 = new Runnable() {

		public void run() {
			((ImageView)findViewById(R.id.main_battery_imageview)).setImageResource(chargingIconArray[3]);
		}
	};

	private Runnable runnable4 = new Runnable() {

		public void run() {
			((ImageView)findViewById(R.id.main_battery_imageview)).setImageResource(chargingIconArray[4]);
		}
	};

	/**
	 * A second press within 2000 ms calls MyApplication.exit(). For a first press at t, a press at
	 * t+1500 exits, while a press at t+2500 shows the toast again and resets the timer.
	 */
	@Override
	public void onBackPressed() {
		if (System.currentTimeMillis() - exitTime > 2000) {
			Toast.makeText(this, R.string.toast_exit, Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			MyApplication.exit();
		}
	}

	/**
	 * Acts only on request code 1 with at least one result, and then only if the first result is
	 * granted; other codes are just logged.
	 */
	@Override

	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		Log.d(TAG, "requestCode=" + requestCode);


		if(requestCode == 1 && grantResults.length > 0){



			if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {                

				checkPermission();

			}else{

				Log.d(TAG, "权限被拒绝--onRequestPermissionsResult");
			}

		}

	}




	/**
	 * Reads the BLUETOOTH and ACCESS_FINE_LOCATION grants; the early return happens only when both
	 * are missing.
	 */
	public void checkPermission(){


		if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH)!= PackageManager.PERMISSION_GRANTED)&&(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)!=PackageManager.PERMISSION_GRANTED)){
			return;
		}}




}
