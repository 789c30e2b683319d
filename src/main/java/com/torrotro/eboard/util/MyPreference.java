package com.torrotro.eboard.util;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPreference {

	/**
	 * Get sharedpreference named Eboard
	 * 
	 * @param context
	 * @return getSharedPreferences
	 */
	public static SharedPreferences getMyPref(Context context) {
		return context.getSharedPreferences(Constants.PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
}
