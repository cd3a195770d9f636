package com.talvolix.mobil;

import android.app.AlertDialog;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocaleAndDeviceTest extends AppTest {

    @Test
    public void aLocaleChangeReachesTheServiceAndTheStoredMenuIsNoLongerUsed() {
        Helper.putPrefString(RuntimeEnvironment.getApplication(), "MenuTree",
                "{\"menu\":[{\"name\":\"Ana Sayfa\",\"menu_items\":[]}],\"language\":\"" + Locale.getDefault().getLanguage() + "\"}");
        assertTrue(Helper.isMenuAvailableAlready(RuntimeEnvironment.getApplication()));

        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.forLanguageTag(before.getLanguage().equals("tr") ? "en" : "tr"));
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
            waitFor(() -> true);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(RemoveMenuService.class.getName(), started.getComponent().getClassName());
            assertFalse(Helper.isMenuAvailableAlready(RuntimeEnvironment.getApplication()));
        } finally {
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
        assertTrue(Helper.getPrefBoolean(activity, "COMPABILITYCHECK"));
    }
}
