package com.torrotro.eboard.util;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Android network related management utility.
 */
public class AndroidNetworkUtility {
	/**
	 * Checks the device GPS state.
	 * @param context
	 * @return GPS state
	 */
	public static boolean isGPSEnabled(Context context) {
		boolean isEnabled = false;

		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		isEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		return isEnabled;
	}

	/**
	 * Sets device GPS status.
	 * @param context
	 * @param state
	 * @return true if GPS is enabled afterwards, false if setting failed.
	 */
	public static boolean setGPSEnabled(Context context, boolean state) {
		boolean isEnabled = false;

		try {
			// Writing secure settings needs a system-level permission. Without it this throws, and
			// false is returned.
			Settings.Secure.setLocationProviderEnabled(context.getContentResolver(), 
					LocationManager.GPS_PROVIDER, state);
		} catch(Exception exception) {
			return isEnabled;
		}

		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Reports the state afterwards, so successfully turning GPS off also returns false, the
		// same as a failure.
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			isEnabled = true;
		}

		return isEnabled;
	}
	
	/**
	 * Checks the telephony state.
	 * @param context
	 * @return the telephony state.
	 */
	public static boolean isTelephonyEnabled(Context context) {
		boolean isEnabled = false;
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		if ((telephonyManager != null) && 
				(telephonyManager.getNetworkType() != TelephonyManager.NETWORK_TYPE_UNKNOWN)) {
			isEnabled = true;
		}
		
		return isEnabled;
	}
	
	/**
	 * Checks the data connection status.
	 * @return the network state.
	 */
	public static boolean isNetworkEnabled(Context context) {
		boolean isEnabled = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) 
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			// getActiveNetworkInfo returns null when no default network exists.
			if (networkInfo != null && networkInfo.isConnected()) {
				isEnabled = true;
			}
		}
		return isEnabled;
	}

	/**
	 * Checks whether WiFi is enabled.
	 * @param context
	 * @return the WiFi state.
	 */
	public static boolean isWIFIEnabled(Context context) {
		boolean isEnabled = false;
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		// Reflects whether the WiFi radio is on, not whether it is connected.
		if (wifiManager.isWifiEnabled()) {
			isEnabled = true;
		}
		
		return isEnabled;
	}
}
