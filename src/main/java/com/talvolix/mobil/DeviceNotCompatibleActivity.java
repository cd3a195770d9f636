/*
 * Logs an analytics screen view and at once shows a dialog, which the back key cannot dismiss,
 * telling the user the device is not compatible; the activity sets no layout of its own. Its only
 * button stores true under the "COMPABILITYCHECK" preference and then finishes the activity.
 */
package com.talvolix.mobil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.talvolix.mobil.helpers.ApplicationTrack;
import com.talvolix.mobil.helpers.Helper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class DeviceNotCompatibleActivity extends AppCompatActivity {

	private static final String TAG = "DeviceNotCompatibleActivity";

	/**
	 * Context can be used to pass reference of the running application around
	 * different packages
	 */
	private Context mContext;

	/**
	 * The track is responsible for sending data to the registered analytics
	 * trackers.
	 */
	public Tracker mGaTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The activity itself serves as the dialog context and the preference context inside the
		// click listener.
		mContext = this;

		// GOOGLE ANALYTICS - APPLICATION TRACK
		ApplicationTrack application = (ApplicationTrack) getApplicationContext();
		// The cast requires the application class to be ApplicationTrack; any other application
		// class throws ClassCastException here.
		mGaTracker = application.getTracker();

		mGaTracker.setScreenName(TAG);
		mGaTracker.send(new HitBuilders.AppViewBuilder().build());

		new AlertDialog.Builder(mContext).setIcon(R.drawable.busy_wheel).setTitle(getString(R.string.str_info)).setMessage(getString(R.string.alert_deviceisnotcopotible))
				.setCancelable(false)
				.setNeutralButton(getString(R.string.btn_close), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The preference is written before finish(), so it is saved even though
						// the activity closes right after.
						Helper.putPrefBoolean(mContext, "COMPABILITYCHECK", true);
						finish();
					}
				}).show();
	}

	/**
	 * onStart and onStop only forward to the superclass.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
