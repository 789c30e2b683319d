/*
 * Shows modal alert dialogs in two forms: one that cannot be cancelled and reports its single
 * button, and one with only an OK button that just closes.
 */
package com.torrotro.eboard.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.torrotro.eboard.R;

/**
 * Alert dialogs.
 */
public class DialogUtility {

	/**
	 * Shows an alert whose only button passes its view to listener.
	 */
	public static void alert(Context context, String title, String message, String button,
			final View.OnClickListener listener) {
		// Not cancelable, so neither back nor an outside tap dismisses it; the button is the only
		// way out.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setCancelable(false)
				.setPositiveButton(button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onClick(((AlertDialog) dialog).getButton(which));
					}
				}).show();
	}

	public static void alert(Context context, String message) {
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(R.string.label_common_ok, null).show();
	}
}
