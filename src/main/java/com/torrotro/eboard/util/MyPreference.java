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
		// Must match Constants.PREFERENCES_PREFENCE_NAME so both resolve to the same preference
		// file.
		return context.getSharedPreferences("Eboard", Context.MODE_PRIVATE);
	}
}
