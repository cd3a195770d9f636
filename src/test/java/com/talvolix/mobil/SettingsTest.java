/*
 * Robolectric tests of the settings screen, reached from the home screen's drawer. openSettings
 * builds the home screen, waits for the menu, clicks the drawer's eighth row and builds
 * PreferencesActivity from the intent that click started. click finds a preference by its key and
 * clicks its list row. The tests cover entry titles and the screens they open, cache clearing,
 * stream-quality preferences, logout through the server and the server switch behind repeated taps
 * on the about entry. Login state is seeded by writing the preferences a login stores.
 */
package com.talvolix.mobil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import com.talvolix.mobil.helpers.Helper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    /** Starts the home screen and opens the drawer's last entry, the settings. */
    static PreferencesActivity openSettings() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The drawer is clicked only once the menu has loaded, so its rows exist.
        waitFor(() -> texts(home.findViewById(R.id.BtnMainFilm)).contains("Film"));
        ListView drawer = home.findViewById(R.id.leftMenuListView);
        // Position 7 is the eighth row, the settings entry; the main looper then runs 300 ms ahead
        // so the start that follows the click has been issued before it is read.
        drawer.performItemClick(null, 7, 7);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return Robolectric.buildActivity(PreferencesActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /**
     * Matches the key among the screen's top-level preferences and clicks the list row at the same
     * index, which relies on rows and preferences lining up one to one; a key that is not found
     * clicks nothing.
     */
    static void click(PreferencesActivity settings, String key) {
        PreferenceScreen screen = settings.getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++)
            if (screen.getPreference(i).getKey().equals(key))
                settings.getListView().performItemClick(null, i, i);
    }

    @Test
    public void theEntriesShowAndOpenTheirScreens() {
        PreferencesActivity settings = openSettings();
        // All nine entries in order, with the logged-out first entry reading "Giris yap".
        assertEquals(Arrays.asList("Giris yap", "Sifremi unuttum", "Akilli TV girisi", "Otomatik yayin kalitesi",
                "HD yayin", "Onbellegi temizle", settings.getString(R.string.info_octo_license_dialog_title),
                "Hakkinda", "Versiyon 3.3.2"), texts(settings.getListView()));
        // Login and smart TV login both open LoginActivity; only the remember entry opens
        // RememberPasswordActivity.
        for (String key : new String[]{"pref_user_login", "pref_user_remember", "pref_smart_tv_login"}) {
            click(settings, key);
            assertEquals(key.equals("pref_user_remember") ? RememberPasswordActivity.class.getName() : LoginActivity.class.getName(),
                    shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
        click(settings, "pref_octo_license");
        // The licence entry opens a view intent whose data is the licence page.
        Intent licence = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, licence.getAction());
        assertEquals(Uri.parse("http://www.prirono.com/support/eula/1203140-tr/"), licence.getData());
    }

    @Test
    public void clearingTheCacheRemovesTheCachedFiles() throws Exception {
        PreferencesActivity settings = openSettings();
        // The assert makes sure the cache folder starts out non-empty, so its removal proves the
        // delete ran.
        File volley = Helper.createCachedDirectory(settings);
        assertTrue(volley.list().length > 0);
        click(settings, "deleteCache");
        // Nothing is deleted until the confirmation dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !volley.exists());
    }

    @Test
    public void theStreamQualityIsKeptWhereThePlayerReadsIt() {
        PreferencesActivity settings = openSettings();
        // Each click toggles its checkbox. The reads below expect auto quality off and HD on, and
        // use the opposite values as defaults so that a value that was never stored fails.
        click(settings, "streamQualityAuto");
        click(settings, "streamQuality");
        // PlayerMiniOcto.onResume reads them so.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("streamQualityAuto", true));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("streamQuality", false));
    }

    @Test
    public void theLoggedInUserLogsOutThroughTheServer() {
        // What a login stores.
        Context app = RuntimeEnvironment.getApplication();
        // Seeds the login flag, the e-mail and a bearer token issued by the test server, so the
        // server accepts the session at logout.
        Helper.putPrefString(app, "USERLOGIN", "true");
        Helper.putPrefString(app, "USEREMAIL", "olga.ivanova@example.com");
        Helper.putPrefString(app, "Authorization", "bearer " + server.issueToken("olga.ivanova@example.com"));
        PreferencesActivity settings = openSettings();
        // When logged in, the first entry shows a logout title that carries the stored e-mail.
        assertEquals("Cikis (olga.ivanova@example.com)", texts(settings.getListView()).get(0));
        click(settings, "pref_user_login");
        // Logout calls the server, clears the login, shows the logged-out toast and resets the
        // entry's title to "Giris yap".
        waitFor(() -> !Helper.isUserLogin(settings));
        assertEquals(settings.getString(R.string.info_userloggedout), ShadowToast.getTextOfLatestToast());
        assertTrue(server.log.contains("GET /api/account/logout"));
        assertEquals("Giris yap", settings.findPreference("pref_user_login").getTitle());
    }

    @Test
    public void afterALoginTheSameEntryOnlyLogsOut() {
        PreferencesActivity settings = openSettings();
        click(settings, "pref_user_login");
        // The first click, while logged out, opens LoginActivity; the test then stores a login
        // directly instead of going through that screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // What a login stores.
        Helper.putPrefString(settings, "USERLOGIN", "true");
        Helper.putPrefString(settings, "USEREMAIL", "olga.ivanova@example.com");
        Helper.putPrefString(settings, "Authorization", "bearer " + server.issueToken("olga.ivanova@example.com"));
        click(settings, "pref_user_login");
        waitFor(() -> !Helper.isUserLogin(settings));
        assertTrue(server.log.contains("GET /api/account/logout"));
        // The second click only logs out, so no further activity start is recorded.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void theServerSwitchMovesTheAppToTheStagesEndpoint() {
        PreferencesActivity settings = openSettings();
        // Ten taps on the about entry open the server picker; item 3 posts the hotfix request and
        // leaves the server URL at the test server's base.
        for (int i = 0; i < 10; i++)
            click(settings, "pref_about");
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(3);
        waitFor(() -> server.log.contains("POST /api/server/hotfix"));
        assertEquals(server.getUrl(), Helper.getPrefString(settings, "DTPLAYINTSERVERURL"));

        for (int i = 0; i < 10; i++)
            click(settings, "pref_about");
        // Item 1 switches to the "/test" endpoint and restarts the home screen, whose init call
        // then goes to that path and stores the stage as TEST.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals(server.getUrl() + "/test", Helper.getPrefString(settings, "DTPLAYINTSERVERURL"));
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // the buttons may show the stored menu before the init answer
        waitFor(() -> server.log.contains("POST /test/api/init") && texts(home.findViewById(R.id.BtnMainFilm)).contains("Film"));
        assertEquals("TEST", Helper.getPrefString(settings, "DTPLAYINTSTAGE"));
        // The version summary gains the stage name.
        assertEquals("Versiyon 3.3.2 TEST", settings.findPreference("pref_about").getSummary());
    }
}
