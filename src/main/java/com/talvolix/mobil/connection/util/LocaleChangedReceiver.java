/*
 * Reacts to the system locale-change broadcast by starting RemoveMenuService, so that menu data
 * cached under the old locale is discarded.
 */
package com.talvolix.mobil.connection.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LocaleChangedReceiver extends BroadcastReceiver {

	private static final String TAG = "LocaleChangedReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e(TAG, "onReceive...");
		String action_local_changed = "android.intent.action.LOCALE_CHANGED";

		// A compareTo result of 0 means the two strings are equal; any other action is ignored.
		if (intent.getAction().compareTo(action_local_changed) == 0) {
			Log.e(TAG, "received ACTION_LOCALE_CHANGED");
			Intent i = new Intent(context, RemoveMenuService.class);
			context.startService(i);
		}

	}

}
