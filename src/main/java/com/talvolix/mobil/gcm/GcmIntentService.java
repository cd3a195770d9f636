/*
 * Handles push intents forwarded by GcmBroadcastReceiver on the IntentService worker thread. Only
 * plain GCM messages with non-empty extras are processed. When the payload carries both "Content"
 * and "Url", a notification is posted that opens the URL when tapped. Each handled intent ends by
 * releasing the wake lock the receiver acquired.
 */
package com.talvolix.mobil.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.talvolix.mobil.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService {

	/**
	 * A fixed id means each new notification replaces the previous one instead of stacking.
	 */
	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;

	public static final String TAG = "GCM Demo";

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) {
			if (GoogleCloudMessaging.MESSAGE_TYPE_GCM.equals(messageType)) {
				for (int i = 0; i < 5; i++) {
					Log.i(TAG, "Working... " + (i + 1) + "/5 @ " + SystemClock.elapsedRealtime());
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
					}
				}
				Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());

				// Both keys are required; a message missing either one is only logged.
				if(extras.containsKey("Content") && extras.containsKey("Url"))
					sendNotification(extras.getString("Content"), extras.getString("Url"));

				Log.i(TAG, "Received: " + extras.toString());
			}
		}
		// This must run on every path so the wake lock taken by startWakefulService is released.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	@SuppressWarnings("deprecation")
	private void sendNotification(String msg, String url) {
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// ACTION_VIEW on the parsed URL lets the system pick whichever app handles that URI, and
		// the message text rides along as an extra.
		Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		notificationIntent.putExtra("Content", msg);

		// The pending intent is immutable, and auto-cancel dismisses the notification after a tap.
		PendingIntent contentIntent = PendingIntent.getActivity(
				getApplicationContext(),
				0,
				notificationIntent,
				PendingIntent.FLAG_IMMUTABLE);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
		.setSmallIcon(R.drawable.ic_home)
		.setContentTitle("Cyneria Play")
		.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
		.setContentText(msg)
		.setColor(Color.WHITE)
		.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS)
		.setAutoCancel(true);

		mBuilder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;

		mBuilder.setContentIntent(contentIntent);

		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
}
