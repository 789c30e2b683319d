/*
 * Holds shared string constants: the app identifier and package name, storage folder names, and
 * the SharedPreferences file name with its keys.
 */
package com.torrotro.eboard.util;

/**
 * Constants for programing.
 *
 */
public class Constants {

	public static final String APP_IDENTIFIER = "Eboard";
	public static final String PACKAGE_NAME = "com.torrotro.eboard";
	
	public static final String APP_ROOT_FOLDER = "Eboard";
	public static final String TEMP_FOLDER = "/Temp";

	/**
	 * File name that MyPreference.getMyPref uses for private preferences.
	 */
	public static final String PREFERENCES_NAME = "Eboard";
	public static final String PREFERENCES_TOTAL_MILEAGE = "total_mileage";
	public static final String PREFERENCES_DEVICE = "device_saved";
	public static final String PREFERENCES_ISCONNECT = "isConnect";
	public static final String PREFERENCES_NO_DEVICES = "no_devices";
	public static final String PREFERENCES_BLUETOOTH_PASSWORD = "bluetooth_password";
	public static final String PREFERENCES_FIRST_CONNECT = "first_connect";
	public static final String PREFERENCES_FIRST_LAUNCHING = "first_launching";
	public static final String PREFERENCES_PASSWORD_STATE = "password_state";
	public static final String PREFERENCES_BLUE_PASSWORD = "blue_password";

	/**
	 * Flags such as first_launching are stored as these strings rather than booleans, so values
	 * read back must be compared with them.
	 */
	public static final String TRUE = "true";
	public static final String FALSE = "false";
	
}
