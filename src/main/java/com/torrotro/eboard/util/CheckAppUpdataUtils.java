package com.torrotro.eboard.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.torrotro.eboard.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks the app's store page for a newer version and offers to open the page.
 */
public class CheckAppUpdataUtils {

	/**
	 * The page names the version it offers after "Current Version".
	 */
	private static final Pattern VERSION_PATTERN = Pattern.compile("Current Version\\D*(\\d+(?:\\.\\d+)*)");

	/**
	 * Reads the page at url in the background. When it offers a version newer than the installed
	 * versionName, a dialog offers to open the page; an unreachable page or none found changes
	 * nothing.
	 */
	public static void checkUpdate(final Activity activity, final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String offered = readOfferedVersion(url);
					String installed = activity.getPackageManager()
							.getPackageInfo(activity.getPackageName(), 0).versionName;
					if (offered != null && compareVersions(offered, installed) > 0) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showUpdateDialog(activity, url, offered);
							}
						});
					}
				} catch (IOException | PackageManager.NameNotFoundException e) {
					Log.w("CheckAppUpdataUtils", "Update check failed: " + e);
				}
			}
		}, "CheckAppUpdataUtils").start();
	}

	private static String readOfferedVersion(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream page = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; ) {
				page.write(buffer, 0, n);
			}
			Matcher matcher = VERSION_PATTERN.matcher(page.toString("UTF-8"));
			return matcher.find() ? matcher.group(1) : null;
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Compares dotted versions part by part as numbers; a missing part counts as 0.
	 */
	private static int compareVersions(String a, String b) {
		String[] partsA = a.split("\\.");
		String[] partsB = b.split("\\.");
		for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
			int partA = i < partsA.length ? Integer.parseInt(partsA[i]) : 0;
			int partB = i < partsB.length ? Integer.parseInt(partsB[i]) : 0;
			if (partA != partB) {
				return partA < partB ? -1 : 1;
			}
		}
		return 0;
	}

	private static void showUpdateDialog(final Activity activity, final String url, String version) {
		if (activity.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(activity).setTitle(R.string.update_title)
				.setMessage(activity.getString(R.string.update_message, version))
				.setPositiveButton(R.string.label_common_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				})
				.setNegativeButton(R.string.label_common_cancel, null).show();
	}
}
