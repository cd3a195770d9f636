/*
 * MainActivity is started against the test server to check the home screen: its section labels and
 * drawer, the update prompt, the retry dialog when init fails, and a menu tree that is too short.
 * Tests shape the init and menu answers by editing server.data before building the activity.
 * Helper's statics outlive an activity within a test, so the update test clears isUpdateChecked
 * itself before it starts a second home screen.
 */
package com.talvolix.mobil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.talvolix.mobil.helpers.Helper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HomeScreenTest extends AppTest {

    @Test
    public void startShowsTheSectionsOfTheMenuTree() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The Film label shows that the menu tree has been applied, so the other labels can be
        // checked at once.
        waitFor(() -> texts(activity.findViewById(R.id.BtnMainFilm)).contains("Film"));

        assertTrue(texts(activity.findViewById(R.id.BtnMainMatchesOfWeek)).contains("Haftanin Maclari"));
        assertTrue(texts(activity.findViewById(R.id.BtnMainEntertainment)).contains("Yasam ve Eglence"));
        ListView drawer = activity.findViewById(R.id.leftMenuListView);
        // The drawer lists 8 entries, with settings at index 7.
        assertEquals(8, drawer.getAdapter().getCount());
        assertEquals(activity.getString(R.string.menu_settings),
                ((com.talvolix.mobil.items.LeftMenuItem) drawer.getAdapter().getItem(7)).getMenuName());
    }

    @Test
    public void anOlderVersionGetsTheUpdatePromptThatAForcedUpdateKeeps() {
        JsonObject init = server.data("init");
        // A version code this high makes the installed build count as older.
        init.addProperty("latest_version_code", 900000);
        MainActivity optional = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button dismisses an optional prompt and the app stays open.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !prompt.isShowing());
        assertFalse(optional.isFinishing());

        Helper.isUpdateChecked = false; // a new process
        init.addProperty("update_forced", true);
        MainActivity forced = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The earlier prompt is still the latest dialog until the new one shows, so identity is
        // checked too.
        waitFor(() -> ShadowDialog.getLatestDialog() != prompt && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // A forced prompt cannot be cancelled by the user.
        assertFalse(org.robolectric.Shadows.shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button on a forced prompt finishes the activity.
        waitFor(forced::isFinishing);
    }

    @Test
    public void withTheServerDownTheRetryDialogComesAndARetryReachesHomeAndItsShowcase() throws Exception {
        // With the server stopped, the init request fails and the retry dialog is shown.
        server.stop();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.mAlertDialog != null && activity.mAlertDialog.isShowing());

        // A new server listens on a new URL, so the preference must be rewritten before the retry
        // reads it.
        server = backend.BackendServer.start();
        android.preference.PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("DTPLAYINTSERVERURL", server.getUrl()).commit();
        activity.mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ViewPager showcase = activity.findViewById(R.id.pager);
        // A retry succeeds only once the dialog is closed, the labels are filled and the showcase
        // pager holds its 4 pages.
        waitFor(() -> !activity.mAlertDialog.isShowing() && texts(activity.findViewById(R.id.BtnMainFilm)).contains("Film")
                && showcase.getAdapter() != null && showcase.getAdapter().getCount() == 4);
    }

    @Test
    public void aMenuTreeShorterThanTheSectionsIsNotAppliedOrStored() {
        // Removing one entry makes the menu tree shorter than the home screen's sections.
        server.data("menu").getAsJsonArray("menu").remove(6);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Proves the menu request went out, so what follows is a refusal and not an answer still
        // on its way.
        waitFor(() -> server.log.stream().anyMatch(request -> request.startsWith("GET /api/menu/")));
        // Nothing observable happens when the tree is refused, so the test simply gives the answer
        // a full second to be applied before checking.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertFalse(texts(activity.findViewById(R.id.BtnMainMatchesOfWeek)).contains("Haftanin Maclari"));
        // An empty MenuTree preference shows the refused tree was not stored.
        assertTrue(Helper.getPrefString(activity, "MenuTree").isEmpty());
    }

    @Test
    public void backWhileInitIsPendingShowsNoRetryDialogWhenItFails() {
        server.stop();
        // The activity is only created, not resumed, so init is still pending when back is
        // pressed.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        controller.get().onBackPressed();
        // The failed init shows a toast, which marks that the failure has been handled.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // With back already pressed, the failure brings no dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
