package com.talvolix.mobil;

import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talvolix.mobil.helpers.Helper;
import com.talvolix.mobil.volley.VolleyRequestApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: starts the backend stand-in on loopback and points the app's server
 * setting at it, as a run does before the app starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {

    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        // The app's static state outlives an activity, and here a test: each test starts afresh.
        Helper.isUpdateChecked = false;
        Helper.isMenuUpdated = false;
        Helper.menuTree = null;
        Helper.mInitResponse = null;
        Helper.isInitCompleted = false;
        Helper.ContentList.clear();
        Helper.channels.clear();
        Helper.seasons = null;
        Helper.TEMP_MULTIPLAY_SESSIONKEY = "";
        // The request queue (with its cache in an earlier test's cache directory) and the local
        // broadcast manager (with the receivers of an earlier test's screens) start anew too.
        VolleyRequestApplication queue = (VolleyRequestApplication) clearStatic(VolleyRequestApplication.class, "sInstance");
        if (queue != null)
            queue.getRequestQueue().stop();
        clearStatic(LocalBroadcastManager.class, "mInstance");
        server = BackendServer.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("DTPLAYINTSERVERURL", server.getUrl()).commit();
    }

    private static Object clearStatic(Class<?> owner, String name) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        Object value = field.get(null);
        field.set(null, null);
        return value;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, and so the answers of the network threads, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached");
    }

    /** The texts of the shown text views under a view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE)
            return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }
}
