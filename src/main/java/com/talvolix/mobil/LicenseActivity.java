/*
 * Shows a license dialog once for each app version code and records acceptance in a boolean
 * preference whose key is "LICENSE" plus that version code. It also sends an analytics screen view
 * every time show runs. getInstance creates one shared instance and keeps the activity passed on
 * the first call in a static field. show reads the package info, checks the stored flag and the
 * builder field, and builds the dialog only when both allow it.
 */
package com.talvolix.mobil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import com.talvolix.mobil.helpers.ApplicationTrack;
import com.talvolix.mobil.helpers.Helper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class LicenseActivity {

	private static LicenseActivity mLicenseActivity;
	/**
	 * Set once the dialog is built, so later show calls on this shared instance never build
	 * another one, even if the user has not accepted yet.
	 */
	private AlertDialog.Builder builder;
	private Tracker mGaTracker;
	private static Activity mActivity;
	private final static String TAG = "LicenseActivity";

	public static LicenseActivity getInstance(
			Activity activity) {
		// Only the first call stores the activity; later calls return the same instance and ignore
		// their argument.
		if (mLicenseActivity == null) {
			mActivity = activity;
			mLicenseActivity = new LicenseActivity();
		}
		return mLicenseActivity;
	}

	private PackageInfo getPackageInfo() {
		PackageInfo pi = null;
		try {
			// Looks up this app's own package; if it is not found, the stack trace is printed and
			// null is returned.
			pi = mActivity.getPackageManager().getPackageInfo(
					mActivity.getPackageName(),
					PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return pi;
	}

	public void show() {

		final PackageInfo versionInfo = getPackageInfo();

			
			// The version code is part of the key, so version 12 reads "LICENSE12" and a new
			// version code shows the dialog again.
			boolean hasBeenShown = Helper.getPrefBoolean(mActivity,
					"LICENSE" + versionInfo.versionCode);
			
			if (hasBeenShown == false && builder == null) {

				// Show the license
				String title = mActivity
						.getString(R.string.info_octo_license_dialog_title);
				SpannableString message = new SpannableString(
						mActivity.getString(R.string.info_octo_license_text));
				Linkify.addLinks(message, Linkify.WEB_URLS);

				// Set up the TextView
				final TextView tv = new TextView(mActivity);
				tv.setText(message);
				tv.setMovementMethod(LinkMovementMethod.getInstance());
				int dpMargin = mActivity.getResources().getDimensionPixelSize(
						R.dimen.padding_medium);

				tv.setPadding(dpMargin, dpMargin, dpMargin, dpMargin);

				// A non-cancelable dialog cannot be closed with back, so the user must pick one of
				// the two buttons.
				builder = new AlertDialog.Builder(mActivity)
						.setTitle(title)
						.setView(tv)
						.setCancelable(false)
						// OK, just let the dialog close
						.setPositiveButton(mActivity.getString(R.string.btn_accept),
								new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {	
										// The flag is written only on accept.
										Helper.putPrefBoolean(mActivity, "LICENSE"+ versionInfo.versionCode, true);
										dialog.dismiss();
								}
							})
						// NO, close the app
						.setNegativeButton(mActivity.getString(R.string.btn_close),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										// Closing finishes the host activity and leaves the flag
										// unset, so the next show call asks again.
										mActivity.finish();
									}
								});

				builder.create().show();
			}
		
		// Runs whether or not the dialog was shown.
		mGaTracker = ((ApplicationTrack) mActivity.getApplicationContext()).getTracker();
		mGaTracker.setScreenName(TAG);
		mGaTracker.send(new HitBuilders.AppViewBuilder().build());
	}
}
