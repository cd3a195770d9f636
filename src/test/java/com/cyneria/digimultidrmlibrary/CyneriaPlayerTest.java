/*
 * Runs the player under Robolectric against a JDK HttpServer on a loopback port, which serves a
 * one-segment protected HLS playlist and a license endpoint. Each test calls play(), which
 * configures the player with content URI, token, ticket and license proxy, then pumps the main
 * looper until the Listener reports READY or an error. The license handler stores the request
 * headers it receives, so a test can check that the ticket and the token reached the license
 * request. A fresh server is started before each test and stopped after it.
 */
package com.cyneria.digimultidrmlibrary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** CyneriaPlayer as the player screens drive it, against a local content and license server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CyneriaPlayerTest {

    /**
     * The key line is what makes the player fetch a license before it can become ready;
     * #EXT-X-ENDLIST makes this a complete on-demand list of one 10-second segment.
     */
    private static final String PROTECTED_PLAYLIST = "#EXTM3U\n#EXT-X-TARGETDURATION:10\n"
            + "#EXT-X-KEY:METHOD=SAMPLE-AES,URI=\"data:text/plain;base64,AAAA\","
            + "KEYFORMAT=\"urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed\"\n"
            + "#EXTINF:10,\ns1.ts\n#EXT-X-ENDLIST\n";

    /**
     * Written by the server's handler thread and read by the test thread, hence a concurrent map.
     */
    private final Map<String, String> licenseHeaders = new ConcurrentHashMap<>();
    private HttpServer server;
    private String base;
    private CyneriaPlayer player;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // HttpServer matches contexts by path prefix, so a path such as /missing.m3u8 matches no
        // context and gets a 404.
        server.createContext("/vod.m3u8", ex -> answer(ex, PROTECTED_PLAYLIST.getBytes(StandardCharsets.UTF_8)));
        server.createContext("/license", ex -> {
            licenseHeaders.put("X-ErDRM-Message", ex.getRequestHeaders().getFirst("X-ErDRM-Message"));
            licenseHeaders.put("Authorization", ex.getRequestHeaders().getFirst("Authorization"));
            answer(ex, new byte[] {1, 2, 3});
        });
        server.start();
        // Every content and license URL in play() is built from this base.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        server.stop(0);
    }

    @Test
    public void protectedContentGetsItsLicenseWithTicketAndTokenAndBecomesReady() throws Exception {
        Listener listener = play("/vod.m3u8");

        // READY is reached only after the license request has been answered.
        assertEquals(Player.STATE_READY, listener.state);
        assertEquals("ticket-1", licenseHeaders.get("X-ErDRM-Message"));
        assertEquals("token-1", licenseHeaders.get("Authorization"));
        // The single audio track comes from the playlist's one segment.
        assertEquals(1, player.getTracksByType(C.TRACK_TYPE_AUDIO).length);
    }

    @Test
    public void contentAnsweringAnHttpErrorIsReportedAsCode902() throws Exception {
        Listener listener = play("/missing.m3u8");

        // The 404 for the unserved path is mapped to error type 902.
        assertEquals(902, player.getExceptionType(listener.error));
    }

    private Listener play(String path) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // The license proxy URL points at this same server, so the /license handler sees the
        // headers the player sends with the license request.
        player = (CyneriaPlayer) CyneriaPlayer.createPlayerInstance().attachActivity(activity)
                .setContentUri(Uri.parse(base + path)).setToken("token-1").setTicket("ticket-1")
                .setProxyUrl(base + "/license").setUserAgent("test");
        player.setPlayerView(new DigiPlayerView(activity));
        Listener listener = new Listener();
        player.setPlayerEventListener(listener);
        // Player callbacks are posted to the main looper, so they run only when the loop below
        // idles that looper.
        player.initiliazePlayer(new Handler(Looper.getMainLooper()));
        // At most 250 rounds of 20 ms, about 5 seconds. Each sleep gives the network threads time,
        // and each idle runs the tasks they posted; the caller asserts whatever state was reached.
        for (int i = 0; i < 250 && listener.state != Player.STATE_READY && listener.error == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return listener;
    }

    private static void answer(HttpExchange exchange, byte[] body) throws IOException {
        // The fixed length sets Content-Length, and closing the body stream completes the
        // exchange.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Keeps only the last playback state and the last error; the other callbacks are ignored.
     */
    private static final class Listener implements DigiPlayerListeners.EventListener {
        int state;
        ExoPlaybackException error;

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            state = playbackState;
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            error = e;
        }

        @Override
        public void onPositionDiscontinuity() {
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }
    }
}
