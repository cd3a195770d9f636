/*
 * Receives incoming push intents, runs a token registration when a stored flag asks for one, then
 * passes the same intent to GcmIntentService. A wake lock is held until that service finishes with
 * it.
 */
package com.talvolix.mobil.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.talvolix.mobil.helpers.Helper;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if(Helper.getPrefBoolean(context, "SERVICE_NOT_AVAILABLE_ERR")) {
			String token = intent.getExtras().getString("registration_id");
			if (token != null && !token.equals("")) {
				GcmRegistration gcmRegistration = new GcmRegistration(context, token);
				gcmRegistration.register();
			}
		}
		// The flag is cleared on every broadcast, so each time the flag is set at most one
		// registration attempt follows.
		Helper.putPrefBoolean(context, "SERVICE_NOT_AVAILABLE_ERR", false);

		ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
		// Start the service, keeping the device awake while it is launching.
		startWakefulService(context, (intent.setComponent(comp)));
		setResultCode(Activity.RESULT_OK);
	}
}
