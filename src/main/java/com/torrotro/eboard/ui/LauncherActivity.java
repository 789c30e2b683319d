/*
 * Shows a splash image that fades in, prepares the app's storage folders and records the app's
 * name and version in the shared ApplicationDelegate, then moves on to the next screen. onCreate
 * sets up the delegate, the folders and the version data. onStart attaches the fade animation, and
 * its end callback picks the next activity from a first-launch preference. A folder that cannot be
 * made shows an alert whose OK button finishes the activity and ends the process.
 */
package com.torrotro.eboard.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.torrotro.eboard.R;
import com.torrotro.eboard.core.ApplicationDelegate;
import com.torrotro.eboard.util.Constants;
import com.torrotro.eboard.util.DialogUtility;
import com.torrotro.eboard.util.MyApplication;
import com.torrotro.eboard.util.SystemUtility;

import java.io.File;

public class LauncherActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_launcher);
		// Initialize ApplicationDelegate
		ApplicationDelegate.getInstance().initialize(this);
		// Folder setup returns nothing to onCreate. Failures are reported only through a dialog,
		// so the version lookup below still runs.
		initRootFolder();
		initializeVersion();
	}

	@Override
    protected void onStart() {
		super.onStart();
		// Set animation of launcher
		ImageView image = findViewById(R.id.launcher_image);
		// Fades from 10% to full opacity over 3000 ms. Navigation happens only in onAnimationEnd,
		// so the splash stays up for the whole fade.
		AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
		animation.setDuration(3000);
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation A) {
			}
			
			@Override
			public void onAnimationRepeat(Animation A) {
			}
			
			@Override
			public void onAnimationEnd(Animation A) {
				startMainActivity();
			}
		});
		image.setAnimation(animation);
	}
	
	/**
	 * Creates three nested entries under the data path: the root folder, then the temp folder
	 * inside it, then a .nomedia entry inside temp. Each step runs only if the one before
	 * succeeded, and a folder that already exists counts as success. mkdir creates one level only,
	 * so the data path itself must already exist.
	 */
	private void initRootFolder() {
		boolean result = false;

		if (!SystemUtility.isSDReady()) {
			DialogUtility.alert(this, this.getString(R.string.label_common_alert),
					this.getString(R.string.label_error_no_sd_card), this.getString(R.string.label_common_ok),
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							LauncherActivity.this.finish();
							System.exit(0);
						}
					});
		} else {
			File f = new File(SystemUtility.getDataPath() + "/" + Constants.APP_ROOT_FOLDER);

			if (!f.exists()) {
				result = f.mkdir();
			}
			else {
				result = true;
			}

			if (!result) {
				DialogUtility.alert(this, this.getString(R.string.label_common_alert),
						this.getString(R.string.label_error_fail_to_create_root_folder),
						this.getString(R.string.label_common_ok), new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								LauncherActivity.this.finish();
								System.exit(0);
							}
						});
			} else {
				f = new File(SystemUtility.getDataPath() + "/" + Constants.APP_ROOT_FOLDER + Constants.TEMP_FOLDER);
				if (!f.exists()) {
					result = f.mkdir();
				}
				else {
					result = true;
				}

				if (!result) {
					DialogUtility.alert(this, this.getString(R.string.label_common_alert),
							this.getString(R.string.label_error_fail_to_create_temp_folder),
							this.getString(R.string.label_common_ok), new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									LauncherActivity.this.finish();
									System.exit(0);
								}
							});
				} else {
					// The .nomedia entry is made as a directory and its result is not checked, so
					// a failure here raises no dialog.
					f = new File(f.getAbsoluteFile() + "/.nomedia");
					f.mkdir();
				}
			}
		}
	}
	
	/**
	 * Looks up the package named in Constants and copies its label, version name and version code
	 * into the delegate. The code is stored as a string, e.g. 12 becomes "12". If the package is
	 * not found, the stack trace is printed and none of the three values is set.
	 */
	private void initializeVersion() {
		PackageManager pm = getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(Constants.PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
			if(info != null){
				ApplicationInfo appInfo = info.applicationInfo;
				String appName = pm.getApplicationLabel(appInfo).toString();
				String versionName = info.versionName;
				int versionCode = info.versionCode;
				Log.i("vN", versionCode+"");
				ApplicationDelegate.getInstance().setAppName(appName);
				ApplicationDelegate.getInstance().setVersionName(versionName);
				ApplicationDelegate.getInstance().setVersionCode(String.valueOf(versionCode));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private void startMainActivity() {		
		// A missing preference defaults to TRUE, so a fresh install goes to the welcome
		// introduction. This class only reads the flag.
		String isFirst = MyApplication.preferences.getString(Constants.PREFERENCES_FIRST_LAUNCHING, Constants.TRUE);
		if (Constants.TRUE.equals(isFirst)) {
			startActivity((new Intent(this, WelcomeIntroductionActivity.class)).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		} else {
			startActivity((new Intent(this, MainActivity.class)).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
		// Finishing the launcher means Back from the next screen does not return to the splash.
		finish();
	}
}
