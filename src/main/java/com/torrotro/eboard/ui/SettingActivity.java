/*
 * Settings screen that changes values on a connected board over Bluetooth through
 * LFBluetootService and shows values the board reports back. onCreate registers a receiver for
 * bond, GATT and data broadcasts. Six-byte data frames update the timer preselection, the layout
 * variant and three seek bars; any other payload is kept as the board password. Releasing a seek
 * bar looks up a command by bar position and opens a confirm dialog that sends it, and the
 * showDialog flag raised meanwhile stops incoming frames from moving the bars. The name, password
 * and timer dialogs check a connection flag read from shared preferences in onResume before
 * sending text or hex commands.
 */
package com.torrotro.eboard.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torrotro.eboard.R;
import com.torrotro.eboard.bluetoothcore.LFBluetootService;
import com.torrotro.eboard.util.Constants;
import com.torrotro.eboard.util.MyApplication;
import com.torrotro.eboard.util.SystemUtility;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Serves as the click, seek-bar and touch listener for its own views, so onClick and
 * onStopTrackingTouch each switch on the view id to tell the sources apart.
 */
public class SettingActivity extends Activity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, View.OnTouchListener {

	private static final String TAG = "SettingActivity";
	private static final boolean D = true;

	private final static int SET_NOTIFICATION_TIME_INTERVAL = 1500;

	/**
	 * Function code passed to showBleSettingDlg; it is the only value for which that method builds
	 * a dialog.
	 */
	private static final int FUNC_SET_NAME = 1;

	private ImageButton setVoice;
	private SharedPreferences.Editor preferencesEditor;

	private ImageButton setLed;
	private ImageButton language_zh;
	private ImageButton language_en;

	/**
	 * Labels of the timer choices, kept index-aligned with orders so that the chosen list position
	 * also selects the command to send.
	 */
	private String[] types;
	private ImageButton actionSwitch;
	/**
	 * Refreshed from preferences in onResume; while false, the rename, password and timer entries
	 * show a toast instead of a dialog.
	 */
	private boolean isConnect;

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	/**
	 * Bar position captured on release, kept in a field so the rolling confirm dialog can display
	 * it.
	 */
	private int rollingProgress;

	private int orientationProgress;
	private int maxSpeedProgress;
	/**
	 * Set by the layout byte of a 0xFA frame and read later to pick the label of the rolling
	 * confirm dialog.
	 */
	private boolean isNuiNui;

	/**
	 * Choice in the open timer dialog, written by the list listener and read by TimerSetListener
	 * when OK is pressed.
	 */
	private int indexWhich;
	private AlertDialog dialog;
	private String[] orders;
	/**
	 * Timer choice derived from the last 0xFA frame, always kept in 0..4 so it is a valid index
	 * into types and orders.
	 */
	private int timerIndex;

	private boolean isVoiceing = true;

	/**
	 * Created in initEvent on the main thread, so posted tasks run there; used to repeat the
	 * password request.
	 */
	private Handler mTimerHandler;

	private ImageButton setting_voice;

	private boolean isOff = true;

	/**
	 * Rename dialog last shown; dismissed before a new one is built so repeated taps do not stack
	 * copies.
	 */
	private AlertDialog mCurrentDlg;

	/**
	 * True while a seek-bar confirm dialog is open; the receiver then leaves the bars where the
	 * user released them.
	 */
	private boolean showDialog;

	private int startX;

	/**
	 * Last payload from the board that was not a six-byte frame; the old password typed in the
	 * password dialog must equal it, and while it is null String.equals never matches.
	 */
	private String boardPassword = null;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setting);
		IntentFilter intentFilter = new IntentFilter();

		intentFilter
				.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

		intentFilter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
		intentFilter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
		intentFilter
				.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
		intentFilter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
		// Registered here and unregistered in onDestroy, so board data keeps updating fields and
		// views for the whole life of the activity, including while it is stopped.
		registerReceiver(mReceiver, intentFilter);

		// Order matters: initEvent attaches a listener to actionSwitch, which initView looks up
		// first.
		initView();
		initEvent();

	}
	@SuppressLint("ResourceAsColor")
	private void initView() {
		actionSwitch = findViewById(R.id.top_bar_setting);
		((TextView) findViewById(R.id.top_bar_title))
				.setText(R.string.action_settings);
		// The five labels and the five commands below are parallel arrays; a new choice needs an
		// entry in both and a matching change to the clamp to 4 in the receiver.
		types = new String[] { "10", "30", "60", "90", "120" };
		orders = new String[] { "AABF0A07BB", "AABF1E05BB", "AABF3C05BB",
				"AABF5A05BB", "AABF7805BB" };
	}

	private void initEvent() {
		// The shared preferences are taken here, before the first onResume reads the connection
		// flag from them.
		preferences = MyApplication.preferences;
		this.editor = this.preferences.edit();

		this.mTimerHandler = new Handler();
		actionSwitch.setOnClickListener(this);
		findViewById(R.id.setting_setname).setOnClickListener(this);
		findViewById(R.id.setting_setpwd).setOnClickListener(this);
		findViewById(R.id.setting_locate).setOnClickListener(this);
		findViewById(R.id.setting_timer).setOnClickListener(this);
		findViewById(R.id.setting_setdetail)
				.setOnClickListener(this);
		findViewById(R.id.setting_setsystem)
				.setOnClickListener(this);
		((SeekBar) findViewById(R.id.seekBar_rolling))
				.setOnSeekBarChangeListener(this);
		((SeekBar) findViewById(R.id.seekBar_oriatation))
				.setOnSeekBarChangeListener(this);
		((SeekBar) findViewById(R.id.seekBar_max))
				.setOnSeekBarChangeListener(this);

		SystemUtility.getLocaleLanguage(this);
	}

	/* Bluetooth connection status and data BroadcastReceiver */
	@SuppressLint("NewApi")
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		// Delivered on the main thread because the receiver is registered without a handler, which
		// is why views can be updated directly.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Bond changes are only logged and change no state.
			if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				int bondState = intent.getIntExtra(
						BluetoothDevice.EXTRA_BOND_STATE, -1);
				switch (bondState) {
				case BluetoothDevice.BOND_NONE:
					Log.e(TAG, "BluetoothDevice not bonded");
					break;
				case BluetoothDevice.BOND_BONDING:
					Log.e(TAG, "BluetoothDevice bonding");
					break;
				case BluetoothDevice.BOND_BONDED:
					Log.e(TAG, "BluetoothDevice bonded");
					break;
				}
			} else if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) {
				Log.d(TAG, "LFBluetootService.ACTION_GATT_CONNECTED");

			} else if (LFBluetootService.ACTION_GATT_DISCONNECTED
					.equals(action)) {
				Log.d(TAG, "LFBluetootService.ACTION_GATT_DISCONNECTED");

			} else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED
					.equals(action)) {
				Log.d(TAG, "LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED");
	
			} else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
				Log.d(TAG, "LFBluetootService.ACTION_DATA_AVAILABLE");
				Log.d(TAG, "LFBluetootService.ACTION_DATA_AVAILABLE");
				Log.i("LFBluetootService.DATA=", "LFBluetootService.ACTION_DATA_AVAILABLE");
				byte[] rawValue = intent.getByteArrayExtra(LFBluetootService.EXTRA_DATA);
				Log.i("LFBluetooth_rawValue=",String.valueOf(rawValue));
				// frame: 0xAA, command, valueH, valueL, ..., 0xBB
				if (rawValue.length == 6
						&& (rawValue[0] & 0xff) == 0xAA
						&& (rawValue[5] & 0xff) == 0xBB
					) {
					int type = rawValue[1] & 0xff;
					int valueH = rawValue[2] & 0xff;
					int valueL = rawValue[3] & 0xff;
					// Padding to two hex digits matters because the 0xF6 case splits the text by
					// character: 0x05 must become "05" so that substring(1, 2) exists and yields
					// 5.
					String hexH = Integer.toHexString(valueH);
					if (hexH.length() < 2) {
						hexH = "0" + hexH;
					}
					String hexL = Integer.toHexString(valueL);
					if (hexL.length() < 2) {
						hexL = "0" + hexL;
					}
					// Frames with any other command byte pass the checks but change nothing.
					switch (type) {

					// valueL selects the layout variant (1 or 0); any other value leaves the views
					// as they were but still updates timerIndex.
					case 0xFA:
						if (valueL == 1) {
							isNuiNui = true;
							((ImageView) findViewById(R.id.set_banner_view))
									.setImageResource(R.drawable.set_banner);
							((TextView) findViewById(R.id.setting_roll_text))
									.setText(R.string.set_roll);
							findViewById(R.id.tbrow_timer)
									.setVisibility(View.VISIBLE);

						} else if (valueL == 0) {
							isNuiNui = false;
							((ImageView) findViewById(R.id.set_banner_view))
									.setImageResource(R.drawable.set_banner_sl);
							((TextView) findViewById(R.id.setting_roll_text))
									.setText(R.string.set_roll_s);
							findViewById(R.id.tbrow_timer)
									.setVisibility(View.GONE);
						}

						// Example: valueH 60 gives 60 / 30 = 2, the third choice; any valueH from
						// 150 upward gives 5 or more and is clamped to 4.
						timerIndex = valueH / 30;
						if (timerIndex < 0) {
							timerIndex = 0;
						} else if (timerIndex > 4) {
							timerIndex = 4;
						}
						break;

					case 0xF6:
						Log.i("valueH", hexH + "");
						Log.i("valueL", hexL + "");
						// Each byte is split into its two hex nibbles, e.g. valueH 0x35 gives
						// startHex "3" and rollingHex "5", so rolling = 5.
						String startHex = hexH.substring(0, 1);
						String rollingHex = hexH.substring(1, 2);  //摇摆度
						String orientationHex = hexL.substring(0, 1);
						String maxSpeedHex = hexL.substring(1, 2);
						
						// Each nibble parses to 0..15; start is only logged.
						int start = Integer.parseInt(startHex, 16);
						Log.i("start", start + "");

						int rolling = Integer.parseInt(rollingHex, 16);
						Log.i("rolling", rolling + "");
						int orientation = Integer.parseInt(orientationHex, 16);
						Log.i("orientation", orientation + "");
						// Clamped to 1..10 so that orientation - 1 fits the 0..9 range of the
						// orientation bar and its ten-entry command table.
						if (orientation > 10) {
							orientation = 10;
						} else if (orientation < 1) {
							orientation = 1;
						}
						int maxSpeed = Integer.parseInt(maxSpeedHex, 16);
						Log.d("xch", "maxSpeedProgress" + "------" + maxSpeedProgress);

						// These programmatic setProgress calls send nothing back:
						// onProgressChanged is empty and onStopTrackingTouch fires only when a
						// finger releases a bar.
						if (showDialog == false) {
							SeekBar rollingBar = findViewById(R.id.seekBar_rolling);
							rollingBar.setProgress(rolling);
							SeekBar maxSpeedBar = findViewById(R.id.seekBar_max);
							// maxSpeed and orientation start at 1 while bar positions start at 0,
							// hence the minus one; rolling is used unchanged.
							maxSpeedBar.setProgress(maxSpeed - 1);
							SeekBar orientationBar = findViewById(R.id.seekBar_oriatation);
							orientationBar.setProgress(orientation - 1);
						}

						break;	
					
					}
				} else {
					// Anything else is the board's answer to "RC": its password as text.
					boardPassword = new String(rawValue);
				}

			}
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		Log.i("", "start");

	}
	/**
	 * Re-reading the flag here picks up connection changes made while another screen was in front.
	 */
	@Override
	protected void onResume() {

		Log.i("", "resume");

		super.onResume();
		isConnect = preferences.getBoolean(Constants.PREFERENCES_ISCONNECT, false);
		
	}
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(mReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_setting:
			this.finish();
			break;

		case R.id.setting_setname:
			showBleSettingDlg(FUNC_SET_NAME);
			break;
		// The dialog opens at once; the board answers "RC" through the receiver, which stores
		// boardPassword for the dialog's OK check to compare against.
		case R.id.setting_setpwd:
			showSettingDlg();
			LFBluetootService.getInstent().sendString("RC");
			// Sends the same request again 50 ms later; boardPassword holds whichever reply the
			// receiver handled last.
			mTimerHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LFBluetootService.getInstent().sendString("RC");
				}
			}, 50);
			break;
		// CLEAR_TOP reuses an existing instance of the target activity in this task instead of
		// stacking a second one.
		case R.id.setting_setdetail:
			startActivity(new Intent(getApplicationContext(),
					LogInfoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			break;
		case R.id.setting_setsystem:
			startActivity(new Intent(getApplicationContext(),
					CheckInfoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			break;
		case R.id.setting_locate:
			// The Google map screen is chosen only when the locale string ends with "en" and Play
			// services report SUCCESS; every other case opens MapActivity.
			if (SystemUtility.getLocaleLanguage(this).endsWith("en")
					&& (GooglePlayServicesUtil
							.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS)) {
				startActivity(new Intent(SettingActivity.this,
						GoogleMapActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			} else {
				startActivity(new Intent(SettingActivity.this, MapActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}

			break;

		case R.id.setting_timer:
			showTimerDialog();
			break;
		
		}
	}

	/**
	 * Builds a single-choice list of the timer labels; only OK sends a command, so closing the
	 * dialog any other way leaves the board unchanged.
	 */
	private void showTimerDialog() {

		if (!isConnect) {
			Toast.makeText(getApplicationContext(),
					R.string.label_warning_disconnected, Toast.LENGTH_SHORT)
					.show();
		} else {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setIcon(R.drawable.set_max_speed);

			builder.setTitle(R.string.label_main_menu_timer);

			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					indexWhich = which;// which保存了点击的选项索引值！
					Log.e("orderwhich", which + "");
				}
			};

			// the preselected item is sent if the user confirms without choosing
			indexWhich = timerIndex;
			// timerIndex is the preselection from the last 0xFA frame, 0 until one arrives.
			builder.setSingleChoiceItems(types, timerIndex, listener);

			builder.setPositiveButton(R.string.label_common_ok,
					new TimerSetListener());
			// The dialog field is replaced on each call, so it refers to the most recently built
			// timer dialog.
			dialog = builder.create();
			dialog.show();
		}
	}

	/**
	 * Inner class, so it reads the activity's indexWhich at the moment OK is pressed rather than
	 * the value at construction.
	 */
	class TimerSetListener implements DialogInterface.OnClickListener {// ok
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// indexWhich is either the preselected timerIndex or the last tapped item; it indexes
			// orders, so it stays within 0..4.
			LFBluetootService.getInstent().sendHexString(
					orders[indexWhich]);
		}
	}

	/**
	 * Returns false after a toast when the name is empty or outside 2..20 characters; otherwise
	 * sends "SN+" plus the name and returns true. Example: "A" fails as too short, "Board1" is
	 * sent.
	 */
	private boolean rename(String newName) {

		boolean renameOk = true;
		if (newName.isEmpty()) {
			Toast.makeText(this, R.string.validation_error_name_empty,
					Toast.LENGTH_SHORT).show();
			renameOk = false;
		} else if (newName.length() < 2) {
			Toast.makeText(this, R.string.validation_error_name_too_short,
					Toast.LENGTH_SHORT).show();
			renameOk = false;

		} else if (newName.length() > 20) {
			Toast.makeText(this, R.string.validation_error_name_too_long,
					Toast.LENGTH_SHORT).show();
			renameOk = false;
		} else {
			LFBluetootService.getInstent().sendString("SN+" + newName);
		}
		return renameOk;
	}

	/**
	 * Left empty so dragging sends nothing; a command is chosen only when the finger lifts.
	 */
	@Override
	public void onProgressChanged(SeekBar seekbar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekbar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekbar) {
		switch (seekbar.getId()) {
		case R.id.seekBar_max:

			Log.d("xch", "maxSpeedProgress" + "==" + maxSpeedProgress);
			// Progress indexes maxSpeedOrders directly, so the bar must stay within 0..12; the
			// dialog shows maxSpeedProgress + 6, e.g. 0 shows 6 and 12 shows 18.
			maxSpeedProgress = ((SeekBar) findViewById(R.id.seekBar_max))
					.getProgress();

			// Thirteen commands, one per bar position 0..12, looked up directly by position.
			String[] maxSpeedOrders = new String[] { "AA6F0608BB", "AA6F0707BB",
					"AA6F0809BB", "AA6F0908BB", "AA6F0A08BB", "AA6F0B07BB",
					"AA6F0C08BB", "AA6F0D07BB", "AA6F0E07BB", "AA6F0F06BB",
					"AA6F1009BB", "AA6F1108BB", "AA6F1208BB" };
			showMaxSpeedConfirmDialog(maxSpeedOrders[maxSpeedProgress]);
			break;

		case R.id.seekBar_rolling:
			// Progress indexes the seven-entry rollingOrders, so the bar must stay within 0..6;
			// the dialog shows the raw progress.
			rollingProgress = ((SeekBar) findViewById(R.id.seekBar_rolling))
					.getProgress();
			String[] rollingOrders = new String[] { "AA5F000ABB", "AA5F0109BB",
					"AA5F0209BB", "AA5F0308BB", "AA5F0409BB", "AA5F0508BB",
					"AA5F0608BB" };
			
			showRollingConfirmDialog(rollingOrders[rollingProgress]);
			
			break;
		// Ten commands for positions 0..9; the receiver keeps programmatic positions in that range
		// by clamping orientation to 1..10.
		case R.id.seekBar_oriatation:
			orientationProgress = ((SeekBar) findViewById(R.id.seekBar_oriatation))
					.getProgress();

			String[] orientationOrders = new String[] { "AA7F0108BB", "AA7F0208BB",
					"AA7F0307BB", "AA7F0408BB", "AA7F0507BB", "AA7F0608BB",
					"AA7F0706BB", "AA7F0808BB", "AA7F0907BB", "AA7F0A07BB" };
			showOrientationConfirmDialog(orientationOrders[orientationProgress]);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRestart() {
		Log.i("", "Restart");
		super.onRestart();
	}

	@Override
	protected void onStop() {
		
		Log.i("", "stop");
		super.onStop();
	}

	/**
	 * Returns false so the event is not consumed and the view handles it normally.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {

		default:
			break;
		}
		return false;
	}

	/* CarName modify dialog */
	private void showBleSettingDlg(final int whichFunc) {
		// Dismissed even when the disconnected branch below then shows only a toast.
		if (mCurrentDlg != null) {
			mCurrentDlg.dismiss();
		}
		if (whichFunc == FUNC_SET_NAME) {
			if (!isConnect) {
				Toast.makeText(getApplicationContext(),
						R.string.label_warning_disconnected,
						Toast.LENGTH_SHORT).show();
			} else {
				// Name dialogs get the letter and digit listener plus the 10-unit length filter.
				final boolean setName = whichFunc == FUNC_SET_NAME;

				final EditText editValue = new EditText(this);
				editValue.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

				if (!setName) {

					editValue.setKeyListener(new NumberKeyListener() {

						@Override
						public int getInputType() {
							return InputType.TYPE_CLASS_NUMBER
									| InputType.TYPE_NUMBER_FLAG_DECIMAL;
						}

						@Override
						protected char[] getAcceptedChars() {
							String mAcceptedChars = "0123456789";
							char[] acceptedChar = new char[mAcceptedChars
									.length()];
							mAcceptedChars.getChars(0, mAcceptedChars.length(),
									acceptedChar, 0);
							return acceptedChar;
						}
					});
				} else {
					editValue.setKeyListener(new NumberKeyListener() {
						@Override
						public int getInputType() {
							return InputType.TYPE_CLASS_TEXT;
						}

						@Override
						protected char[] getAcceptedChars() {
							String mAcceptedChars = "abcdefghijklmnopqrstuvwxyz"
									+ "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
									+ "0123456789";
							char[] acceptedChar = new char[mAcceptedChars
									.length()];
							mAcceptedChars.getChars(0, mAcceptedChars.length(),
									acceptedChar, 0);
							return acceptedChar;
						}

					});
					// Ten counted units, where a character outside the single-byte range counts as
					// two, so a name holds at most ten ASCII characters.
					lengthFilter(SettingActivity.this, editValue, 10,
							R.string.name_length_tip);
				}

				mCurrentDlg = new AlertDialog.Builder(this)
						.setTitle(R.string.label_main_menu_rename)
						.setCancelable(true)
						.setView(editValue)
						.setNegativeButton(android.R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								})
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									private String address;

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Trimmed before the check, so an entry of only spaces
										// counts as empty and gets the toast; the AlertDialog
										// button closes the dialog in both cases.
										String newValue = editValue.getText()
												.toString().trim();
										if (newValue.isEmpty()) {
											Toast.makeText(
													getApplicationContext(),
													R.string.empty_name,
													Toast.LENGTH_LONG).show();
										} else {
											if (setName) {

												LFBluetootService
														.getInstent().sendString(
																"SN+" + newValue);
											} else {
												LFBluetootService
														.getInstent().sendString(
																"SN+" + newValue);

											}

										}
									}
								}).create();

				mCurrentDlg.show();
			}
		}

	}

	/**
	 * Replaces the field's filters with a single LengthFilter subclass whose own filter counts
	 * with getCharacterNum instead of raw length. The count covers the whole current text,
	 * including any range being replaced. An insertion that would exceed max_length is dropped
	 * entirely with a toast, not trimmed: with max 10, text "abcdefgh" (8) plus pasted "xyz" (3)
	 * gives 11, so nothing is inserted.
	 */
	public static void lengthFilter(final Context context,
			final EditText editText, final int max_length, final int err_msg) {
		InputFilter[] filters = new InputFilter[] { new InputFilter.LengthFilter(
				max_length) {
			@Override
			public CharSequence filter(CharSequence source, int start,
					int end, Spanned dest, int dstart, int dend) {
				// non-single-byte characters count twice
				int destLen = getCharacterNum(dest.toString());
				int sourceLen = getCharacterNum(source.toString());

				if (destLen + sourceLen > max_length) {
					Toast.makeText(context, err_msg, Toast.LENGTH_SHORT).show();
					source = "";
				}
				return source;
			}
		} };
		editText.setFilters(filters);
	}

	/**
	 * Null or empty gives 0; otherwise the length plus one extra per character that getChineseNum
	 * counts. Example: "ab中" gives 3 + 1 = 4.
	 */
	public static int getCharacterNum(final String content) {
		if (null == content || "".equals(content)) {
			return 0;
		}
		return (content.length() + getChineseNum(content));
	}

	/**
	 * A character counts when casting it to byte and back changes it: true for every value from
	 * 128 to 0xFF7F, false for 0..127 and for 0xFF80..0xFFFF, whose sign-extended low byte
	 * restores them.
	 */
	public static int getChineseNum(String s) {

		int num = 0;
		char[] myChar = s.toCharArray();
		for (int i = 0; i < myChar.length; i++) {
			if ((char) (byte) myChar[i] != myChar[i]) {
				num++;
			}
		}

		return num;
	}

	// The back key cancels a confirm dialog; like its cancel button, that frees the seek bars.
	private final DialogInterface.OnCancelListener confirmCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			showDialog = false;
		}
	};

	/**
	 * Opens the shared dialog_confirm layout with the speed label and value; OK sends orderstring,
	 * which onStopTrackingTouch already looked up from the released bar position.
	 */
	private void showMaxSpeedConfirmDialog(final String orderstring) {
		// Set before the dialog opens and cleared by both buttons or back; while true the receiver leaves
		// the seek bars alone.
		showDialog = true;
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_confirm);
		dialog.setTitle(R.string.warnning);

		// Looked up once so the value text can append the unit after a tab.
		final String speed_unit = getResources().getString(
				R.string.main_speed_unit);

		((TextView) dialog.findViewById(R.id.tv_speed_text))
				.setText(R.string.seekbar_highest_speed);
		((TextView) dialog.findViewById(R.id.tv_speed_value))
				.setText((maxSpeedProgress + 6) + "\t" + speed_unit);

		dialog.findViewById(R.id.blt_set_ok_fix).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						LFBluetootService.getInstent().sendHexString(orderstring);
						dialog.dismiss();
						showDialog = false;
					}
				});
		dialog.findViewById(R.id.blt_set_cancle_fix).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						showDialog = false;
					}
				});
		// Taps outside do not close it; the OK and cancel buttons and the back key reset showDialog.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(confirmCancelListener);
		dialog.show();

	}
	/**
	 * Same flow as the max-speed dialog, differing only in the label and in showing position + 1,
	 * e.g. position 0 shows 1.
	 */
	private void showOrientationConfirmDialog(final String orderstring) {
		showDialog = true;
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_confirm);
		dialog.setTitle(R.string.warnning);

		((TextView) dialog.findViewById(R.id.tv_speed_text))
				.setText(R.string.seekbar_sweve);
		((TextView) dialog.findViewById(R.id.tv_speed_value))
				.setText(orientationProgress + 1 + "");

		dialog.findViewById(R.id.blt_set_ok_fix).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						LFBluetootService.getInstent().sendHexString(orderstring);
						dialog.dismiss();
						showDialog = false;
					}
				});
		dialog.findViewById(R.id.blt_set_cancle_fix).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						showDialog = false;
					}
				});
		// Same reset rules as the max-speed dialog: buttons and back clear showDialog, outside
		// taps are ignored.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(confirmCancelListener);
		dialog.show();

	}

	/**
	 * Same flow again, with the label chosen by isNuiNui from the last 0xFA frame and the raw bar
	 * position shown.
	 */
	private void showRollingConfirmDialog(final String orderstring) {

		showDialog = true;
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_confirm);
		dialog.setTitle(R.string.warnning);

		if (isNuiNui) {
			((TextView) dialog.findViewById(R.id.tv_speed_text))
					.setText(R.string.seekbar_angle);
		} else {
			((TextView) dialog.findViewById(R.id.tv_speed_text))
					.setText(R.string.seekbar_angle_s);
		}
		((TextView) dialog.findViewById(R.id.tv_speed_value)).setText(rollingProgress
				+ "");

		dialog.findViewById(R.id.blt_set_ok_fix).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						LFBluetootService.getInstent().sendHexString(orderstring);

						dialog.dismiss();
						showDialog = false;
					}
				});
		dialog.findViewById(R.id.blt_set_cancle_fix).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						showDialog = false;
					}
				});
		// Outside taps are ignored here too, so showDialog cannot stay true with no dialog on
		// screen.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(confirmCancelListener);
		dialog.show();

	}

	/* CarPassword modify dialog */
	private void showSettingDlg() {
		// Password dialog with three digit-only fields: old password, new password and
		// confirmation.
		if (!isConnect) {
			Toast.makeText(getApplicationContext(),
					R.string.label_warning_disconnected, Toast.LENGTH_SHORT)
					.show();
		} else {
			final Dialog dialog = new Dialog(this);
			dialog.setTitle(R.string.blt_set_psw);
			dialog.setContentView(R.layout.dialog_renp2);

			((EditText) dialog.findViewById(R.id.tv_content_p0))
					.setKeyListener(new NumberKeyListener() {

						@Override
						public int getInputType() {
							return InputType.TYPE_CLASS_NUMBER
									| InputType.TYPE_NUMBER_FLAG_DECIMAL;
						}

						@Override
						protected char[] getAcceptedChars() {
							String mAcceptedChars = "0123456789";
							char[] acceptedChar = new char[mAcceptedChars
									.length()];
							mAcceptedChars.getChars(0, mAcceptedChars.length(),
									acceptedChar, 0);
							return acceptedChar;
						}
					});
			((EditText) dialog.findViewById(R.id.tv_content_p1))
					.setKeyListener(new NumberKeyListener() {

						@Override
						public int getInputType() {
							return InputType.TYPE_CLASS_NUMBER
									| InputType.TYPE_NUMBER_FLAG_DECIMAL;
						}

						@Override
						protected char[] getAcceptedChars() {
							String mAcceptedChars = "0123456789";
							char[] acceptedChar = new char[mAcceptedChars
									.length()];
							mAcceptedChars.getChars(0, mAcceptedChars.length(),
									acceptedChar, 0);
							return acceptedChar;
						}
					});
			((EditText) dialog.findViewById(R.id.tv_content_p2))
					.setKeyListener(new NumberKeyListener() {

						@Override
						public int getInputType() {
							return InputType.TYPE_CLASS_NUMBER
									| InputType.TYPE_NUMBER_FLAG_DECIMAL;
						}

						@Override
						protected char[] getAcceptedChars() {
							String mAcceptedChars = "0123456789";
							char[] acceptedChar = new char[mAcceptedChars
									.length()];
							mAcceptedChars.getChars(0, mAcceptedChars.length(),
									acceptedChar, 0);
							return acceptedChar;
						}
					});

			// Checks the old password first and hands both new entries to changePassword only when
			// it matches.
			dialog.findViewById(R.id.ble_set_ok).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The old password must equal boardPassword; on mismatch the dialog
							// closes with a toast and nothing is sent.
							if (((EditText) dialog.findViewById(R.id.tv_content_p0))
									.getText().toString().equals(boardPassword)) {

								// Only a true result closes the dialog, so after a validation
								// toast the user can correct the new entries in place.
								if (changePassword(
										((EditText) dialog
												.findViewById(R.id.tv_content_p1))
												.getText().toString(),
										((EditText) dialog
												.findViewById(R.id.tv_content_p2))
												.getText().toString())) {
									dialog.dismiss();
								}
							} else {
								Toast.makeText(
										getApplicationContext(),
										R.string.validation_error_password_not_pare,
										Toast.LENGTH_SHORT).show();
								dialog.dismiss();
							}

						}
					});
			dialog.findViewById(R.id.blt_set_cancle).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			// Only the buttons close the dialog on screen taps; an outside tap does not.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

	}

	/**
	 * Accepts only a new password of exactly six characters that equals the confirmation; each
	 * failure shows its own toast and returns false. Example: "12345" is too short, "123456" with
	 * "123465" does not match, and "123456" twice sends "SC+123456" and returns true.
	 */
	private boolean changePassword(String newPsw, String confirmPsw) {
		boolean modifyOk = true;
		if (newPsw.isEmpty()) {
			Toast.makeText(getApplicationContext(),
					R.string.validation_error_password_empty,
					Toast.LENGTH_SHORT).show();
			modifyOk = false;
		} else if (newPsw.length() < 6) {
			Toast.makeText(getApplicationContext(),
					R.string.validation_error_password_too_short,
					Toast.LENGTH_SHORT).show();
			modifyOk = false;

		} else if (newPsw.length() > 6) {
			Toast.makeText(getApplicationContext(),
					R.string.validation_error_password_too_long,
					Toast.LENGTH_SHORT).show();
			modifyOk = false;
		} else {
			if (!newPsw.equals(confirmPsw)) {
				Toast.makeText(getApplicationContext(),
						R.string.validation_error_password_not_match,
						Toast.LENGTH_SHORT).show();
				modifyOk = false;
			} else {
				// Sent as text, not hex, like the "SN+" rename command.
				LFBluetootService.getInstent().sendString("SC+" + newPsw);
			}
		}

		return modifyOk;

	}

}
