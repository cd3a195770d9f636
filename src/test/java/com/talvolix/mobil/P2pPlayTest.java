package com.talvolix.mobil;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.prirono.android.service.StreamService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A channel on the P2P CDN, played through the SDK, its service and the P2P host stand-in. */
public class P2pPlayTest extends AppTest {

    private ServiceController<StreamService> service;

    @Before
    public void device() throws Exception {
        service = installStreamService();
        LivePlayerTest.logIn(server, "izleyici@talvolix.test");
    }

    /**
     * The device's part: a signed app, a bind that reaches the StreamService instance, and an
     * unbind that (as on a device) does not call onServiceDisconnected.
     */
    static ServiceController<StreamService> installStreamService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo pi = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
        pi.signatures = new Signature[] {new Signature(new byte[] {1})};
        shadowOf(app.getPackageManager()).installPackage(pi);
        ServiceController<StreamService> service = Robolectric.buildService(StreamService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, StreamService.class), service.get().onBind(new Intent()));
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        return service;
    }

    @After
    public void stopService() {
        service.destroy();
    }

    @Test
    public void aP2pChannelPlaysAndClosingThePlayerStopsTheSdk() {
        ActivityController<PlayerLiveExo> player = LivePlayerTest.openChannel(4); // Muzik 1
        assertEquals(StreamService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // Ready means the player read the playlist at the URL the SDK got for the prirono:// link.
        waitFor(() -> player.get().findViewById(R.id.videoProgress).getVisibility() == View.GONE);

        player.pause().stop().destroy();
        waitFor(() -> !shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().isEmpty());
    }

    @Test
    public void closingThePlayerAfterTheServiceConnectionIsLostDoesNotUnbindAgain() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<PlayerLiveExo> player = LivePlayerTest.openChannel(4); // Muzik 1
        waitFor(() -> player.get().findViewById(R.id.videoProgress).getVisibility() == View.GONE);
        ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
        connection.onServiceDisconnected(new ComponentName(app, StreamService.class)); // the service died
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true); // as a device does for a second unbind

        player.pause().stop().destroy(); // the SDK closes, then finishes the player
        waitFor(() -> player.get().isFinishing());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void aWrongAuthorizationGetsTheProblemDialog() {
        // The channel's P2P link moves after the list gave the player its link: the ticket
        // authorizes the new link, the SDK plays the old one.
        Intent intent = LivePlayerTest.tapChannel(4); // Muzik 1
        ((JsonObject) server.data("live").getAsJsonArray("channels").get(4)).addProperty("link", "prirono://live/muzik1b");
        ActivityController<PlayerLiveExo> player = Robolectric.buildActivity(PlayerLiveExo.class, intent).setup();
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
        String message = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
        assertTrue(message, message.startsWith("403 : Yayında hata oluştu."));
        player.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
