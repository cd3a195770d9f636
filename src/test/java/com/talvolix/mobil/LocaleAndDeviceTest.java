/*
 * Robolectric tests for two device events. In the first, a locale-change broadcast starts
 * RemoveMenuService, which empties the stored menu, and the home screen then fetches the menu in
 * the new language. In the second, the incompatible-device screen shows its alert, and its neutral
 * button records the check and closes the screen. Both tests use AppTest's server and its waitFor
 * and texts helpers.
 */
package com.talvolix.mobil;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.talvolix.mobil.connection.util.RemoveMenuService;
import com.talvolix.mobil.helpers.Helper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocaleAndDeviceTest extends AppTest {

    @Test
    public void aLocaleChangeDropsTheStoredMenuAndHomeLoadsTheNewLanguages() {
        Application app = RuntimeEnvironment.getApplication();
        // Seeds a stored menu tagged with the current default language; the assert confirms the
        // app counts it as present before the locale moves.
        Helper.putPrefString(app, "MenuTree",
                "{\"menu\":[{\"name\":\"Ana Sayfa\",\"menu_items\":[]}],\"language\":\"" + Locale.getDefault().getLanguage() + "\"}");
        assertTrue(Helper.isMenuAvailableAlready(app));

        Locale before = Locale.getDefault();
        // Picks a language other than the current one: a Turkish default switches to English,
        // anything else to Turkish, so the change is real on any host.
        String language = before.getLanguage().equals("tr") ? "en" : "tr";
        try {
            Locale.setDefault(Locale.forLanguageTag(language));
            app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
            waitFor(() -> true);
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(RemoveMenuService.class.getName(), started.getComponent().getClassName());
            // The service is built from the very intent the broadcast started and given one start
            // command; afterwards the menu preference must be empty and the service must have
            // stopped itself.
            RemoveMenuService service = Robolectric.buildService(RemoveMenuService.class, started).create().startCommand(0, 1).get();
            assertEquals("", Helper.getPrefString(app, "MenuTree"));
            assertTrue(shadowOf(service).isStoppedBySelf());

            MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor(() -> texts(home.findViewById(R.id.BtnMainFilm)).contains("Film"));
            // The menu request path carries the newly chosen language code, showing that the
            // dropped menu was fetched again in that language.
            assertTrue(server.log.contains("GET /api/menu/" + language));
        } finally {
            // Restores the process-wide default locale so later tests run under the original
            // language.
            Locale.setDefault(before);
        }
    }

    @Test
    public void theDeviceNotCompatibleScreenRecordsItsMessageAndCloses() {
        DeviceNotCompatibleActivity activity = Robolectric.buildActivity(DeviceNotCompatibleActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.alert_deviceisnotcopotible), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor(activity::isFinishing);
        // Closing through the neutral button leaves the COMPABILITYCHECK flag stored as true.
        assertTrue(Helper.getPrefBoolean(activity, "COMPABILITYCHECK"));
    }
}
