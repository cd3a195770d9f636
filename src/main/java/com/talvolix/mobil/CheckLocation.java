/*
 * Acts as a location listener that compares the first fix it receives against two
 * latitude/longitude boxes. A fix inside either box sends an analytics event and a local
 * "LOCATION-ERROR" broadcast on the "DT-BROADCAST-EVENTS" action. It then shows a dialog whose
 * only button closes the activity. Every fix, inside a box or not, unregisters this listener, so
 * later fixes are never examined. check() has an empty body, and nothing in this class requests
 * updates from lm.
 */
package com.talvolix.mobil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talvolix.mobil.helpers.ApplicationTrack;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class CheckLocation implements LocationListener {

	private Activity mActivity;
	private final String TAG = "LOCATION-CHECK";
	/**
	 * Used here only to unregister this listener after a fix.
	 */
	private LocationManager lm;
	private Tracker mGaTracker;

	public CheckLocation(Activity activity) {
		mActivity = activity;
		lm = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
		this.mGaTracker = ((ApplicationTrack) mActivity.getApplication()).getTracker();
	}

	public void check() {
	}

	/**
	 * The dialog cannot be dismissed with the back key, so Close, which finishes the activity, is
	 * the only way out.
	 */
	private void ShowLocationNotPermittedMessage() {
		new AlertDialog.Builder(mActivity).setMessage(mActivity.getString(R.string.alert_locationnotpermitted)).setTitle(mActivity.getResources().getString(R.string.str_info))
				.setCancelable(false).setIcon(R.drawable.busy_wheel).setNegativeButton(mActivity.getResources().getString(R.string.btn_close), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.dismiss();
						mActivity.finish();
					}
				}).show();
	}

	/**
	 * Sends the same local broadcast as a blocked location and logs a separate analytics screen.
	 * It then offers the system location-source settings screen or Close. The settings button
	 * leaves the activity running, while Close finishes it.
	 */
	private void DisplayErrorForLocationSettings() {

		Intent intent = new Intent("DT-BROADCAST-EVENTS");
		intent.putExtra("DT-BROADCAST-MESSAGE", "LOCATION-ERROR");
		LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);

		mGaTracker.setScreenName("LOCATION-NOT-AVAILABLE-ERROR/");
		mGaTracker.send(new HitBuilders.AppViewBuilder().build());

		new AlertDialog.Builder(mActivity).setMessage(mActivity.getString(R.string.alert_locationprovider)).setTitle(mActivity.getResources().getString(R.string.str_info))
				.setCancelable(false).setIcon(R.drawable.busy_wheel).setPositiveButton(mActivity.getResources().getString(R.string.str_location_settings), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.dismiss();
						Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						mActivity.startActivity(intent);
					}
				}).setNegativeButton(mActivity.getResources().getString(R.string.btn_close), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.dismiss();
						mActivity.finish();
					}
				}).show();
	}

	@Override
	public void onLocationChanged(Location location) {
		// Bounds are inclusive: longitude 26 to 45 and latitude 36 to 42. For example, latitude
		// 39.9 and longitude 32.8 match this branch.
		if (location.getLongitude() <= 45.0 && location.getLongitude() >= 26.0 && location.getLatitude() <= 42.0 && location.getLatitude() >= 36.0) {
			mGaTracker.send(new HitBuilders.EventBuilder().setCategory("LOCATION").setAction("KNOWN-LOCATION").setLabel("Tirkiye").build());
			Log.d(TAG, "Lokasyon TiRKiYE olarak alindi");

			Intent intent = new Intent("DT-BROADCAST-EVENTS");
			intent.putExtra("DT-BROADCAST-MESSAGE", "LOCATION-ERROR");
			LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);

			ShowLocationNotPermittedMessage();
			// lm is the system location service obtained in the constructor.
			lm.removeUpdates(this);
		} else if (location.getLongitude() <= 35.0 && location.getLongitude() >= 32.0 && location.getLatitude() <= 36.0 && location.getLatitude() >= 35.0) {
			// Second box: longitude 32 to 35, latitude 35 to 36. Because the first box is tested
			// first, a fix at latitude exactly 36 and longitude 33 is reported under the first
			// label, not this one.
			mGaTracker.send(new HitBuilders.EventBuilder().setCategory("LOCATION").setAction("KNOWN-LOCATION").setLabel("Kuzey Kibris").build());
			Log.d(TAG, "Lokasyon KUZEY KIBRIS olarak alindi");

			Intent intent = new Intent("DT-BROADCAST-EVENTS");
			intent.putExtra("DT-BROADCAST-MESSAGE", "LOCATION-ERROR");
			LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);

			ShowLocationNotPermittedMessage();
			lm.removeUpdates(this);
		} else {
			// A fix outside both boxes shows nothing and only stops updates.
			lm.removeUpdates(this);
		}
	}

	/**
	 * Provider state changes are ignored, so turning a provider off triggers no dialog from this
	 * class.
	 */
	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}
}
