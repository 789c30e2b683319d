/*
 * Screen that shows bytes arriving from the Bluetooth service as a hex log. On resume it sends one
 * fixed hex command through LFBluetootService. On pause it clears the view and sends another. A
 * broadcast receiver, registered in onCreate and removed in onDestroy, logs bond and GATT
 * connection events. For data packets longer than six bytes, it appends each byte after the first
 * to logText, in hex with one per line, and shows the whole accumulated text.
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

public class CheckInfoActivity extends Activity implements View.OnClickListener{
    private final static String TAG = "CheckInfoActivity";
    private final static boolean DEBUG = true;    
    /**
     * The last byte read, unsigned, from 0 to 255; used only inside the packet loop.
     */
    private int currentValue;
    private String dataRe;
    private String allReceive;
    private String hexValue="";
    /**
     * Grows with every qualifying packet for the life of this activity.
     */
    private String logText="";
    private boolean startText;
    private Handler mTimerHandler;
    private static final int SET_NOTIFICATION_TIME_INTERVAL = 1500;
    /**
     * Suppresses lint's API-level check for the Bluetooth members used in this receiver.
     */
    @SuppressLint("NewApi")
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // -1 is the default when the extra is missing; it matches no case, so nothing is
                // logged.
                final int state = intent
                        .getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                switch (state) {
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
                // DEBUG is a compile-time true, so these blocks always log.
                if (DEBUG) {
                    Log.d(TAG, "LFBluetootService.ACTION_GATT_CONNECTED");
                   
                }               
            } else if (LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action)) {
                if (DEBUG) {
                    Log.d(TAG, "LFBluetootService.ACTION_GATT_DISCONNECTED");
                   
                }               
            } else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED
                    .equals(action)) {
                if (DEBUG) {
                    Log.d(TAG,
                            "LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED");
                   
                }             
            } else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
                if (DEBUG) {
                    Log.d(TAG, "LFBluetootService.ACTION_DATA_AVAILABLE");
                }
                Log.d(TAG, "LFBluetootService.ACTION_DATA_AVAILABLE");
                Log.i("LFBluetootService.DATA=",
                        "LFBluetootService.ACTION_DATA_AVAILABLE");
                // The packet bytes come from the intent's EXTRA_DATA extra.
                byte[] rawValue = intent
                        .getByteArrayExtra(LFBluetootService.EXTRA_DATA);
                // String.valueOf on an array logs its type-and-identity string, not the bytes.
                Log.i("LFBluetooth_rawValue=", String.valueOf(rawValue));
                // Packets of six bytes or fewer are ignored entirely.
                if (rawValue.length > 6) {                  
                // Index 0 is skipped: a 7-byte packet gives six lines, from bytes 1 to 6.
                for (int i = 1; i < rawValue.length; i++) {
                    // Masking with 0xFF turns a signed byte into 0..255: byte -1 becomes 255,
                    // shown as ff.
                    currentValue = rawValue[i] & 0xFF;                       
                    // toHexString does not pad, so 10 shows as "a"; bytesToHexString below pads it
                    // to "0a".
                    hexValue = Integer.toHexString(currentValue);
                    logText +=hexValue+ "\n";
                }                        
                     // The whole log is set again each time, so the view shows every line
                     // collected so far.
                     TextView logTextView = findViewById(R.id.log_text);
                     logTextView.setText(logText);
               }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_loginfo);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
        intentFilter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
        // Registered here and unregistered in onDestroy, so broadcasts still arrive while the
        // activity is paused.
        registerReceiver(mReceiver, intentFilter);    

        mTimerHandler = new Handler();

        ((TextView) findViewById(R.id.top_bar_title)).setText(R.string.set_check_title);
        findViewById(R.id.top_bar_setting).setOnClickListener(this);
         TextView logTextView = findViewById(R.id.log_text);
         // Starts empty; only ACTION_DATA_AVAILABLE broadcasts fill the log.
         logTextView.setText("");       
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent every time the screen comes to the foreground, and the string in onPause every
        // time it leaves, so the two stay paired.
        LFBluetootService.getInstent().sendHexString("AA8F010ABB");      
    }   

    @Override
    protected void onPause() {
        super.onPause();
        TextView logTextView = findViewById(R.id.log_text);
        // Only the view is cleared. logText keeps its contents, so the next packet shows the
        // earlier lines again.
        logTextView.setText("");
        LFBluetootService.getInstent().sendHexString("AA8F000BBB");      
        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(mReceiver);

    }

    @Override
    public void onClick(View v) {
        startText = false;
        this.finish();
    }
    
    /**
     * Returns lowercase hex, two digits per byte, or null for a null or empty array; for {0x0A,
     * (byte) 0xFF} it returns "0aff".
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Single-digit values get a leading 0, so each byte takes exactly two characters.
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }   
}
