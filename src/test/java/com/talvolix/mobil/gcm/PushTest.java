/*
 * Robolectric tests of push registration and delivery: starting MainActivity makes the app
 * register its instance-ID token with the backend stub, whose "gcm" data collects the
 * registrations. A GCM receive broadcast then goes through GcmIntentService to a notification that
 * opens the app. The second test seeds a stored id of another version directly in the GCM
 * preferences.
 */
package com.talvolix.mobil.gcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.iid.InstanceID;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talvolix.mobil.AppTest;
import com.talvolix.mobil.MainActivity;
import com.talvolix.mobil.R;
import com.talvolix.mobil.helpers.Helper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences gcm = Helper.getGcmPreferences(app);

    private void startHome() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The film button showing "Film" marks the home screen as started, so that the
        // registration it triggers can then be awaited.
        waitFor(() -> texts(home.findViewById(R.id.BtnMainFilm)).contains("Film"));
    }

    @Test
    public void startRegistersOnceAndAMessageShowsANotificationThatOpensTheApp() throws Exception {
        startHome();
        JsonArray registrations = server.data("gcm").getAsJsonArray("registrations");
        // Registration runs in the background, so the test polls until exactly one entry has
        // arrived.
        waitFor(() -> registrations.size() == 1);
        JsonObject registration = registrations.get(0).getAsJsonObject();
        assertEquals(InstanceID.getInstance(app).getToken("YOUR_GCM_SENDER_ID", "GCM"), registration.get("CommunicationKey").getAsString());
        assertEquals(Helper.CreateVersionString(app), registration.get("Version").getAsString());
        // A second start with the same version must send nothing, so the count stays at 1.
        startHome(); // the id stays valid for this version
        assertEquals(1, registrations.size());

        // The category is the package name, so the app's own receiver takes this imitated GCM
        // message.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("Content", "Yeni bolumler eklendi").putExtra("Url", "digiplayyd://"));
        // Idling the main looper delivers the broadcast, and the receiver starts the service that
        // the next line collects.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        GcmIntentService service = Robolectric.buildIntentService(GcmIntentService.class, started).create().get();
        // onHandleIntent runs on its own thread so that the loop below can cut its waits short.
        Thread worker = new Thread(() -> service.onHandleIntent(started));
        worker.start();
        while (worker.isAlive()) { // an interrupt ends each of the service's 5 s waits
            worker.interrupt();
            worker.join(50);
        }
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals("Yeni bolumler eklendi", shadowOf(shown).getContentText());
        // Tapping the notification must lead to MainActivity, which is checked by resolving its
        // saved intent.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
    }

    @Test
    public void anIdOfAnotherVersionRegistersAgainUnlessNotificationsAreOff() {
        // The stored id is under app version 1, so the start treats it as belonging to another
        // version.
        gcm.edit().putString("registration_id", "old").putInt("appVersion", 1).commit();
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        startHome();
        // With notifications off, the stale id is kept and nothing is registered.
        assertEquals("old", gcm.getString("registration_id", ""));
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(true);
        startHome();
        // Once notifications are on, a fresh start replaces the id in the background, hence the
        // wait.
        waitFor(() -> !gcm.getString("registration_id", "").equals("old"));
    }
}
