/*
 * Asks a remote service whether the installed app version is still supported and, if the service
 * sends a message back, shows it in a dialog that the user cannot dismiss with the back key. The
 * static Helper.isCompabilityChecked flag gates the whole exchange. check() sends the request only
 * while the flag is false. The response sets the flag, and a forced message resets it before
 * closing the host activity, so a later check() asks the service again.
 */
package com.talvolix.mobil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvolix.mobil.helpers.ApplicationTrack;
import com.talvolix.mobil.helpers.Helper;
import com.talvolix.mobil.volley.VolleyReqJsonResString;
import com.talvolix.mobil.volley.VolleyRequestApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckCompabilityActivity {

	private Activity mActivity;
	private Tracker mGaTracker;

	public CheckCompabilityActivity(Activity activity) {
		this.mActivity = activity;
		this.mGaTracker = ((ApplicationTrack) mActivity.getApplication()).getTracker();
	}

	/**
	 * Does nothing once any earlier response has set the shared flag to true.
	 */
	public void check() {
		if (!Helper.isCompabilityChecked) {
			GetUpdateInfoVolley();
		}
	}

	/**
	 * With isForced, pressing OK clears the shared flag and finishes the host activity. Otherwise
	 * OK only closes the dialog.
	 */
	public void displayMessage(String message, final boolean isForced) {

		String title = mActivity.getString(R.string.str_info);

		SpannableString s = new SpannableString(message);
		Linkify.addLinks(s, Linkify.WEB_URLS);

		final TextView tv = new TextView(mActivity);
		tv.setText(s);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		// getDimensionPixelSize returns whole pixels, which is what setPadding expects, even
		// though the variable name says dp.
		int padding_in_dp = mActivity.getResources().getDimensionPixelSize(R.dimen.padding_medium);
		tv.setPadding(padding_in_dp, padding_in_dp, padding_in_dp, padding_in_dp);

		// Logs an analytics screen view each time a message is shown, whether or not it is forced.
		mGaTracker.setScreenName("COMPATIBLE-ERROR-MESSAGE/");
		mGaTracker.send(new HitBuilders.AppViewBuilder().build());

		new AlertDialog.Builder(mActivity).setIcon(R.drawable.busy_wheel).setTitle(title).setView(tv)
				.setCancelable(false).setPositiveButton(mActivity.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						dialog.dismiss();
						if (isForced) {
							Helper.isCompabilityChecked = false;
							mActivity.finish();
						}
					}
				}).create().show();
	}

	/**
	 * Posts a JSON body of the form {"version": <value from Helper.CreateVersionString>} and
	 * handles the text reply asynchronously on the Volley queue.
	 */
	public void GetUpdateInfoVolley() {
		JSONObject jsonBody = new JSONObject();
		try {
			jsonBody.put("version", Helper.CreateVersionString(mActivity));
			String url = (new Helper()).SERVICE_URL_CHECK_COMPABILITY;
			VolleyReqJsonResString jsRequest = new VolleyReqJsonResString(mActivity, com.android.volley.Request.Method.POST, url, jsonBody, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					if (response != null && response.length() > 0) {
						String errorresuly = response;

						// A reply containing "ERR:" in any letter case counts as a service error
						// and is skipped, so the flag keeps its value and the next check() asks
						// again.
						if (!(errorresuly.toUpperCase(Locale.US)).contains(("ERR:").toUpperCase(Locale.US))) {
							JSONObject obj;
							try {
								obj = new JSONObject(response);
								String message = obj.getString("dialogContent").trim();
								String isForce = obj.getString("isForced").trim();
								// Boolean.parseBoolean returns true only for "true", ignoring
								// case. Any other text, such as "1" or "yes", counts as not
								// forced.
								boolean isForceBool = Boolean.parseBoolean(isForce);
								// A forced reply leaves the flag false. For example, isForced
								// "true" gives isForceBool true and the flag false, so the check
								// repeats. A non-forced reply stops further checks.
								Helper.isCompabilityChecked = !isForceBool;

								displayMessage(message, isForceBool);

							} catch (JSONException e) {}
						}
					} else {
						// An empty reply means the version is accepted, so the flag is set and no
						// further requests are made.
						Helper.isCompabilityChecked = true;
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
			VolleyRequestApplication.getInstance(mActivity).addToRequestQueue(jsRequest);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
}
