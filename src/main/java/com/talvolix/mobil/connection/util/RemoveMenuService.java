/*
 * Started on demand, it clears the stored "MenuTree" preference and resets Helper's static menu
 * fields on each start command, then stops itself; binding is not supported.
 */
package com.talvolix.mobil.connection.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.talvolix.mobil.helpers.Helper;

public class RemoveMenuService extends Service {

	private static final String TAG = "RemoveMenuService";
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand");		
		Helper.removePrefString(this, "MenuTree");
		Helper.menuTree = null;
		Helper.isMenuUpdated = false;
		// stopSelf(startId) stops the service only if no newer start request has arrived since
		// this one.
		stopSelf(startId);
		return super.onStartCommand(intent, flags, startId);
	}
}
