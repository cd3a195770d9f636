/*
 * Runs one end-to-end scenario. A Robolectric application is given a signed package, and
 * StreamService is created so that binds reach its binder. OctoStatic then starts the service, the
 * system is opened, and an authorized link is played down to its first segment, while a player
 * with a wrong authorization receives a Problem. Every asynchronous result, whether a marker
 * string, a URL or a Problem, goes into one queue. next() takes these results in arrival order
 * while pumping the main looper, so the assertions also fix the order in which results arrive.
 */
package com.prirono.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.prirono.android.service.StreamService;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import prirono.osa2.Problem;
import prirono.osa2.android.PrironoSystem;
import prirono.osa2.android.StreamPlayer;
import prirono.osa2.android.listeners.MediaPlayerListener;
import prirono.osa2.android.listeners.StreamPlayerListener;

/** The P2P job: OctoStatic starts and binds StreamService, which installs and runs the client. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the manifest's application class plays no part here
public class OctoStaticTest {
    /**
     * Both players request this link, and the authorization hash covers both the user and this
     * link.
     */
    private static final String LINK = "prirono://live/channel1";
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    @Test
    public void playsAnAuthorizedLinkAndRefusesAWrongAuthorization() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device's part: a signed app, a bind that reaches the StreamService instance, and
        // an unbind that (as on a device) does not call onServiceDisconnected.
        PackageInfo pi = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // installPackage below makes the PackageManager return this PackageInfo together with its
        // one signature.
        pi.signatures = new Signature[] {new Signature(new byte[] {1})};
        shadowOf(app.getPackageManager()).installPackage(pi);
        ServiceController<StreamService> service = Robolectric.buildService(StreamService.class).create();
        // Binds to the StreamService component receive the binder of the instance created above.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, StreamService.class), service.get().onBind(new Intent()));
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);

        // Creating the system is expected to start StreamService, as the next line checks.
        PrironoSystem os = OctoStatic.create(app, events::add, null);
        assertEquals(StreamService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        os.setPrironoSystemListener(authId -> events.add("connected"));
        os.open();
        // The authId given to onConnect is not checked, only that open() was answered.
        assertEquals("connected", next());

        StreamPlayer player = os.createStreamPlayer(LINK);
        player.setListener(new StreamPlayerListener() {
            @Override public void gotUrl(String url, long seekOffset, MediaPlayerListener mpl) { events.add(url); }
            @Override public void resolvedNativeSeek(boolean isLive, String playerId) { }
            @Override public void resolvedNoSeek(boolean isLive, String playerId) { }
            @Override public void resolvedOsaSeek(boolean isLive, long timeShift, String playerId) { }
            @Override public void gotNewOnDemandStreamDuration(long duration) { }
        });
        // Play is requested before the authorization is set here, and in the opposite order for
        // the refused player, so both orders are exercised.
        player.requestPlay();
        // The authorization is the SHA-256 hex of "user:link", here of "user1:" followed by LINK.
        player.setAuthorization("user1", sha256Hex("user1:" + LINK));
        String url = (String) next();
        assertTrue(url, url.startsWith("http://127.0.0.1:"));
        String[] playlist = new String(read(url), StandardCharsets.UTF_8).split("\n");
        assertEquals("#EXTM3U", playlist[0]);
        // The playlist's last line is a segment name, and it replaces index.m3u8 in the URL; 0x47
        // is the MPEG-TS packet sync byte, so the first byte shows that a transport stream segment
        // was served.
        assertEquals(0x47, read(url.replace("index.m3u8", playlist[playlist.length - 1]))[0]);

        StreamPlayer refused = os.createStreamPlayer(LINK);
        // The hash is built for user2 but sent as user1, so the authorization cannot match.
        refused.setAuthorization("user1", sha256Hex("user2:" + LINK));
        refused.requestPlay();
        Problem problem = (Problem) next();
        // The refused play is reported as a Problem carrying both the admin and the auth ids.
        assertTrue(problem.toString(), problem.hasProblemId("admin") && problem.hasProblemId("auth"));

        // The callback runs once termination is done, and only after that is the service
        // destroyed.
        OctoStatic.terminate(() -> events.add("closed"));
        assertEquals("closed", next());
        service.destroy();
    }

    /**
     * At most 1000 rounds, each idling the main looper and then polling the queue for 10 ms, so
     * about 10 seconds before the test fails.
     */
    private Object next() throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Object event = events.poll(10, TimeUnit.MILLISECONDS);
            if (event != null) {
                return event;
            }
        }
        throw new AssertionError("no event");
    }

    private static byte[] read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static String sha256Hex(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Each digest byte becomes two lowercase hex digits, 64 characters in all for SHA-256.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
