package com.torrotro.eboard.util;

import android.app.Application;
import android.content.SharedPreferences;

/**
 * Application class: holds the app-wide preferences and ends the app's process on exit.
 */
public class MyApplication extends Application {

	public static SharedPreferences preferences;

	@Override
	public void onCreate() {
		super.onCreate();
		preferences = MyPreference.getMyPref(this);
	}

	/**
	 * Ends the app's process.
	 */
	public static void exit() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
