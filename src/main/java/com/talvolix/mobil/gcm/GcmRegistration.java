/*
 * Sends the device's push token to the backend registration endpoint. The constructor stores the
 * token locally right away. register() starts a background task that posts the app version and the
 * stored registration id as JSON. On a non-error reply the token is stored again.
 */
package com.talvolix.mobil.gcm;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.talvolix.mobil.connection.util.HTTPConnection;
import com.talvolix.mobil.helpers.Helper;

import org.json.JSONException;
import org.json.JSONStringer;

public class GcmRegistration {
	
	private Context mContext;
	private final String TAG = "GCM-REGISTRATION";
	private String communicationKey;

	public GcmRegistration(Context c, String token) {
		this.mContext = c;
		this.communicationKey = token;
		Helper.storeRegistrationId(mContext, token);
	}
	
	public void register() {
		new sendRegistrationIdToBackend().execute();
	}

	private class sendRegistrationIdToBackend extends AsyncTask<String, String, String> {

		@Override
		protected void onPostExecute(String result) {
			// Results are dropped once the hosting activity is finishing.
			if (mContext instanceof Activity && ((Activity) mContext).isFinishing())
				return;
			// A reply counts as success only if it is non-blank and has no "ERR:" marker;
			// otherwise nothing is stored.
			if (!Helper.IsNullOrWhiteSpace(result) && !result.contains("ERR:")) {
				if (result.length() > 0 && !Helper.IsNullOrWhiteSpace(result)) {
					Helper.storeRegistrationId(mContext, communicationKey);
					return;
				}
				super.onPostExecute(result);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			String url = new Helper().SERVICE_URL_GCM_REGISTER;
			HTTPConnection conn = new HTTPConnection();
			try {
				// The key sent is read back from preferences under "registration_id", not taken
				// from the communicationKey field.
				result = conn.postUrlData(mContext, url, new JSONStringer().object()
						.key("Version").value(Helper.CreateVersionString(mContext))
						.key("CommunicationKey").value(Helper.getPrefString(mContext, "registration_id"))
						.endObject());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}
	}
}
