/*
 * Displays the stored location history of one chosen day on an AMap map, with a marker for each
 * point, a red line joining them and the camera on the last point. When that day has no points, it
 * asks for one current-location fix instead. The chosen day is kept only as the top-bar button
 * text: the date picker writes it, and loadLocationHistory parses it back for the database query.
 * A Timer posts to a main-thread Handler every 30 seconds so the map is redrawn from the database.
 * The activity is also the map's location source and takes one fix per request.
 */
package com.torrotro.eboard.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.torrotro.eboard.R;
import com.torrotro.eboard.core.ApplicationDelegate;
import com.torrotro.eboard.service.LocationItem;
import com.torrotro.eboard.util.DateUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MapActivity extends Activity implements View.OnClickListener,
		AMapLocationListener, LocationSource {

	private MapView mapView;
	private AMap aMap;
	private Button actionButton;

	/**
	 * Set by the map in activate and cleared in deactivate; fixes are passed on only while it is
	 * non-null.
	 */
	private OnLocationChangedListener mListener;
	/**
	 * Null until activate and again after deactivate; locate uses that to tell whether the source
	 * is already running.
	 */
	private LocationManagerProxy mAMapLocationManager;//AMapLocation provider

	/**
	 * Created in init and cancelled in onDestroy; its task only posts to handler, so map work
	 * stays on the main thread.
	 */
	private Timer timer;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_map);
		mapView = findViewById(R.id.map);
		// Passes the saved state to the MapView before init asks it for the map.
		mapView.onCreate(savedInstanceState);// create map

		findViewById(R.id.top_bar_back_button).setOnClickListener(this);
		((TextView) findViewById(R.id.top_bar_title_text)).setText(getString(R.string.label_main_menu_location));
		
		actionButton = findViewById(R.id.top_bar_text_button);
		// Today is the first day shown. loadLocationHistory reads this text back as its query
		// date, so the button holds the selected day.
		actionButton.setText(DateUtility.dateToShortString(new Date()));

		// Must come after actionButton is assigned, because the first history load in init reads
		// its text.
		init();

		// Created on the main thread, so messages sent from the Timer thread are handled on the
		// thread that owns the map and views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				loadLocationHistory();
				super.handleMessage(msg);
			}
		};		
		// Reloads every 30 s, the AMap provider's interval.
		timer.schedule(new LocationRefreshTask(), 30 * 1000, 30 * 1000);
	}

	/**
	 * initialize AMap object
	 */
	private void init() {
		// aMap is null on the first call, so this block runs once per instance and also creates
		// the Timer that onCreate schedules.
		if (aMap == null) {
			aMap = mapView.getMap();
			findViewById(R.id.top_bar_text_button).setOnClickListener(this);
			findViewById(R.id.top_bar_text_button).setVisibility(View.VISIBLE);

			loadLocationHistory();
			timer = new Timer(); 
		}
	}

	/**
	 * Method required for MapView cycle call
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * Method required for MapView cycle call
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * Method required for MapView cycle call
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * Method required for MapView cycle call
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the periodic reloads before the map view is destroyed.
		timer.cancel();
		mapView.onDestroy();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			// Other menu items are passed to the options handler, and its result is returned.
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_back_button:
			finish();
			break;
		case R.id.top_bar_text_button:
			showDatePicker();
			break;
		default:
			break;
		}
	}

	/**
	 * Show DatePicker dialog for selecting a date
	 */
	private void showDatePicker() {
		// The picker opens on today's date, not on the day currently shown.
		Calendar cal = Calendar.getInstance(Locale.CHINA);
		DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// monthOfYear comes zero-based from DatePicker and goes unchanged to generateDate.
				// The text must be set before the reload, because loadLocationHistory takes its
				// date from the button.
				actionButton.setText(DateUtility
						.dateToShortString(DateUtility.generateDate(year,
								monthOfYear, dayOfMonth)));
				loadLocationHistory();
			}
		};
		Dialog dateDialog = new DatePickerDialog(this, dateListener,
				cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH));
		dateDialog.setCanceledOnTouchOutside(true);
		dateDialog.show();
	}

	/**
	 * Enables the my-location layer with this activity as its location source
	 */
	private void locate() {
		// A running source removed its updates at its first fix; ask it for a new one.
		if (mAMapLocationManager != null) {
			mAMapLocationManager.requestLocationData("gps", 2 * 1000, 10, this);
		}
		// Enabling the layer makes the map call activate, which creates the provider on first use.
		aMap.setLocationSource(this);// setting for obtaining the location
		aMap.setMyLocationEnabled(true);
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
	}

	/**
	 * Load location history and update the location marks
	 */
	private void loadLocationHistory() {
		// Removes every marker and line, including a current-location marker from an earlier fix,
		// so each reload redraws from scratch.
		aMap.clear();
		// The shown text is parsed back to a Date by stringToShortDate and used as the day to
		// query.
		String date = actionButton.getText().toString();
		List<LocationItem> locationItems = ApplicationDelegate.getInstance()
				.getDatabaseHelper().queryLocationHistoryForDate(
						DateUtility.stringToShortDate(date));
		int markerNumber = locationItems.size();
		if (markerNumber > 0) {
			List<LatLng> geoPoints = new ArrayList<LatLng>(markerNumber);
			for (LocationItem item : locationItems) {
				LatLng latLng = new LatLng(item.getLatitude(),
						item.getLongitude());
				// Each point gets a hue-30 marker titled with its creation time, and the same
				// LatLng is kept for the line.
				aMap.addMarker(new MarkerOptions()
						.position(latLng)
						.title(DateUtility.dateToLongString(item
								.getCreationTime()))
						.icon(BitmapDescriptorFactory.defaultMarker(30)));
				geoPoints.add(latLng);
			}

			// Points are joined in list order, so the line follows the order the query returns.
			PolylineOptions polylineOptions = new PolylineOptions().width(10)
					.geodesic(true).color(Color.RED);
			for (LatLng geoPoint : geoPoints) {
				polylineOptions.add(geoPoint);
			}
			aMap.addPolyline(polylineOptions);

			// The last element is taken as the latest, and the camera centres there at zoom 14,
			// tilt 0 and bearing 30.
			LocationItem latestItem = locationItems.get(markerNumber - 1);
			LatLng latestLatLng = new LatLng(latestItem.getLatitude(),
					latestItem.getLongitude());
			aMap.moveCamera(CameraUpdateFactory
					.newCameraPosition(new CameraPosition(latestLatLng, 14, 0,
							30)));
		} else {
			// locate the current position if no location history available
			locate();
		}
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// The provider is built only once; a second activate without deactivate keeps it and only
		// replaces the listener.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			mAMapLocationManager.setGpsEnable(false);
			// request updates every 2 seconds, at least 10 meters apart
			mAMapLocationManager.requestLocationData("gps", 2 * 1000, 10,this);
		}
	}

	@Override
	public void deactivate() {
		// Nulling the manager lets the next activate build a new provider, and it makes locate
		// skip its re-request.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	/**
	 * Runs on the Timer's background thread, so it only posts an empty message and the handler
	 * does the map work.
	 */
	class LocationRefreshTask extends TimerTask {
		@Override
		public void run() {
			Message message = new Message();
			handler.sendMessage(message);
		}
	}

	/**
	 * Required by the listener interface; fixes arrive through the AMapLocation overload below.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Fixes are ignored while the map has no listener, that is before activate or after
		// deactivate.
		if (mListener != null && aLocation != null) {
			mAMapLocationManager.removeUpdates(this);// remove location
			mListener.onLocationChanged(aLocation);// displayed in the map

			// Besides the my-location dot, a hue-240 marker titled as the current location is
			// added, and the camera gets the same pose as for history. The next reload's clear
			// removes it, and if the history is still empty, locate asks for another fix.
			LatLng latlng = new LatLng(aLocation.getLatitude(), aLocation
					.getLongitude());
			aMap.addMarker(new MarkerOptions().position(latlng).title(
					getString(R.string.label_common_current_location)).icon(
					BitmapDescriptorFactory.defaultMarker(240)));
			aMap.moveCamera(CameraUpdateFactory
					.newCameraPosition(new CameraPosition(latlng, 14, 0, 30)));
		}
	}

}
