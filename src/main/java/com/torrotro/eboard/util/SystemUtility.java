/*
 * Reads the phone's current language code and the state and path of its primary external storage.
 */
package com.torrotro.eboard.util;

import android.content.Context;
import android.os.Environment;

/**
 * Locale and external storage of the phone.
 */
public class SystemUtility {

	public static String getLocaleLanguage(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}

	public static boolean isSDReady() {
		// Only a read-write mount counts; a read-only mount gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getDataPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
