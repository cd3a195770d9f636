/*
 * Shows an update prompt built from an Update object. The message text has its web URLs made
 * clickable. The first UpdateButton opens its link in a viewer activity, and the second declines.
 * With update status 2, either button closes the host activity. Otherwise declining sets the
 * static Helper.isUpdateChecked flag, so later check() calls on any instance show nothing. The
 * builder is made only once, so each instance shows the dialog at most once.
 */
package com.talvolix.mobil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import com.talvolix.mobil.helpers.ApplicationTrack;
import com.talvolix.mobil.helpers.Helper;
import com.talvolix.mobil.resItems.Update;
import com.talvolix.mobil.resItems.UpdateButton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class IsUpdateRequiredActivity {

	private Activity mActivity;

	private Update mUpdate;
	/**
	 * Once set, it makes later displayMessage calls skip the dialog, though they still log
	 * analytics and build the TextView.
	 */
	private AlertDialog.Builder builder;

	private Tracker mGaTracker;

	public IsUpdateRequiredActivity(Activity activity) {
		this.mActivity = activity;
		this.mGaTracker = ((ApplicationTrack) mActivity.getApplication()).getTracker();
	}

	/**
	 * The update is stored even when the shared flag blocks display.
	 */
	public void check(Update update) {

		mUpdate = update;

		if (!Helper.isUpdateChecked) {
			displayMessage();
		}
	}

	public void displayMessage() {

		String title = mActivity.getString(R.string.str_info);

		SpannableString s = new SpannableString(mUpdate.getUpdateMessage());
		Linkify.addLinks(s, Linkify.WEB_URLS);

		final TextView tv = new TextView(mActivity);
		tv.setText(s);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		int padding_in_dp = mActivity.getResources().getDimensionPixelSize(R.dimen.padding_medium);
		tv.setPadding(padding_in_dp, padding_in_dp, padding_in_dp, padding_in_dp);

		mGaTracker.setScreenName("APPLICATION-UPDATE-MESSAGE/");
		mGaTracker.send(new HitBuilders.AppViewBuilder().build());

		if (builder == null) {

			builder = new AlertDialog.Builder(mActivity).setTitle(title).setView(tv).setCancelable(false)
					.setPositiveButton(((UpdateButton) mUpdate.getUpdateButtons().get(0)).getButtonText(), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							// The link is trimmed before parsing, so surrounding whitespace in the
							// data does not break the URI.
							Uri uri = Uri.parse(((UpdateButton) mUpdate.getUpdateButtons().get(0)).getButtonLink().trim());
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							mActivity.startActivity(intent);

							dialog.dismiss();

							// After the link opens, status 2 also closes the host activity. Any
							// other status leaves the flag unset, so a new instance's check()
							// shows the prompt again.
							if (mUpdate.getUpdateStatus().intValue() == 2) {
								mActivity.finish();
							}
						}
					}).setNegativeButton(((UpdateButton) mUpdate.getUpdateButtons().get(1)).getButtonText(), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Status 2 closes the activity without dismissing the dialog or
							// setting the flag. Any other status records that the prompt was
							// handled.
							if (mUpdate.getUpdateStatus().intValue() == 2) {
								mActivity.finish();
							} else {
								Helper.isUpdateChecked = true;
								dialog.dismiss();
							}
						}
					});

			builder.create().show();
		}
	}
}
