/*
 * Casting is driven through the Cast framework's shared SessionManager. connect() starts a session
 * and then marks the receiver launched, and loaded() advances the main looper in 100 ms steps
 * until the session's RemoteMediaClient holds a MediaInfo. Each test reaches a film, an episode or
 * a live channel through the helpers of CatalogTest, LiveListTest and LivePlayerTest, and taps it
 * while the session is up. It then checks the stream type, title, poster URL and content URL that
 * the receiver got against the server's URL and request log. endSession runs after every test, so
 * no session carries over into the next one.
 */
package com.talvolix.mobil;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prirono.android.service.StreamService;
import com.talvolix.mobil.helpers.ApplicationTrack;
import com.talvolix.mobil.helpers.Helper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.talvolix.mobil.CatalogTest.logIn;
import static com.talvolix.mobil.CatalogTest.openPoster;
import static com.talvolix.mobil.CatalogTest.openSection;
import static com.talvolix.mobil.CatalogTest.pressPlay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Casting to a receiver, which a run connects to as a user picking a device in the cast button does. */
public class CastTest extends AppTest {

    /**
     * The manager comes from the process-wide CastContext, so a session started here is the same
     * one that getCurrentCastSession returns in the tests.
     */
    private static SessionManager sessions() {
        return CastContext.getSharedInstance(RuntimeEnvironment.getApplication()).getSessionManager();
    }

    /** A session connected to a receiver. */
    private static CastSession connect() {
        // On its own, startSession leaves the session connecting, which is the state
        // whileTheDeviceConnectsPlayAsksToWait relies on.
        CastSession session = sessions().startSession();
        // Only after the receiver is launched does the play path cast rather than start the player
        // or ask the user to wait.
        sessions().receiverLaunched();
        return session;
    }

    /** What the receiver was given to play, once it has it (the live paths load after delays). */
    private static MediaInfo loaded(CastSession session) {
        // The waitFor loop's own idle() runs only tasks that are already due, so each poll also
        // moves the clock 100 ms to let delayed posts fire.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return session.getRemoteMediaClient().getMediaInfo() != null;
        });
        // The loop above has already proved this is non-null.
        return session.getRemoteMediaClient().getMediaInfo();
    }

    /**
     * Ending with stopCasting true also clears the receiver's media, so the next test starts with
     * no session at all.
     */
    @After
    public void endSession() {
        sessions().endCurrentSession(true);
    }

    /**
     * The checks shared by the film and episode tests, for a buffered (VOD) load.
     */
    private void assertCastsVod(MediaInfo media, String title, String poster, String asset) {
        assertEquals(MediaInfo.STREAM_TYPE_BUFFERED, media.getStreamType());
        assertEquals(title, media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        // For example, poster "1002" must give server.getUrl() + "/posters/1002.png" as the first
        // image.
        assertEquals(server.getUrl() + "/posters/" + poster + ".png", media.getMetadata().getImages().get(0).getUrl().toString());
        // Only the prefix is fixed: further query parameters follow "format=2&", so the check
        // below uses startsWith and not equals.
        String stream = "/cdn/vod/" + asset + "/index.m3u8?format=2&";
        assertTrue(media.getContentId(), media.getContentId().startsWith(server.getUrl() + stream));
        // With the server prefix cut off, the exact path and query must appear as a GET in the
        // server log, so the URL the receiver got is one the server was asked for.
        assertTrue(server.log.contains("GET " + media.getContentId().substring(server.getUrl().length())));
    }

    /**
     * The film is played once without a session and once with one, on the same screen.
     */
    @Test
    public void aFilmIsCastWithItsTicketedStreamOnlyInASession() {
        logIn(server);
        SingleContentDetailActivity film = openPoster(openSection(R.id.BtnMainFilm), 0, 1, SingleContentDetailActivity.class);
        pressPlay(film);
        // getNextStartedActivity also removes that intent, so the assertNull below sees only what
        // the second press starts.
        waitFor(() -> shadowOf(film).getNextStartedActivity() != null); // no session: the player

        CastSession session = connect();
        // The page already holds its answers from the first press, so a plain click is enough
        // here.
        film.findViewById(R.id.btnPlay).performClick();
        assertCastsVod(loaded(session), "Kizil Sinir", "1002", "a1002");
        // With the session connected, casting replaces the local player: no activity is started.
        assertNull(shadowOf(film).getNextStartedActivity());
    }

    @Test
    public void anEpisodeIsCastWithItsTicketedStream() {
        logIn(server);
        // Poster 0 of the first series page.
        MultiProductDetailActivity series = openPoster(openSection(R.id.BtnMainSeries), 0, 0, MultiProductDetailActivity.class);
        // The first season's episodes are shown once this title appears in the pager.
        waitFor(() -> texts(series.findViewById(R.id.pager)).contains("Mahalle S1 B1"));
        // Fragment 0 holds the first season's episode list.
        ListView episodes = series.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.listview_episodes);
        CastSession session = connect();
        // Position 1 is the second episode of season one, which is why its title and asset differ
        // from the film's.
        shadowOf(episodes).performItemClick(1);
        assertCastsVod(loaded(session), "Mahalle S1 B2", "2001", "a2001102");
    }

    @Test
    public void whileTheDeviceConnectsPlayAsksToWait() {
        logIn(server);
        ProductsActivity films = openSection(R.id.BtnMainFilm);
        // The session is started but never launched, so the device stays connecting when Play is
        // pressed.
        sessions().startSession();
        SingleContentDetailActivity film = openPoster(films, 0, 1, SingleContentDetailActivity.class);
        pressPlay(film);
        waitFor(() -> "Lütfen cihazın bağlanması için bekleyiniz!".equals(ShadowToast.getTextOfLatestToast()));
        // While the device connects, neither the player nor a cast load starts.
        assertNull(shadowOf(film).getNextStartedActivity());
    }

    /** Taps the channel at the position of the live TV list in a session. */
    private static LiveProductsActivity castChannel(int position) {
        // The channel list must be loaded before connecting, so the tap is the first thing the
        // connected session sees.
        LiveProductsActivity live = LiveListTest.openSection(R.id.BtnMainLiveTv);
        ListView list = LiveListTest.channelList(live);
        connect();
        // A fresh row view is built for the click, and the position also serves as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return live;
    }

    /**
     * The checks shared by the live tests: a live stream type, the channel name, and a poster
     * keyed by channel id.
     */
    private void assertLive(MediaInfo media, String channel, int id) {
        assertEquals(MediaInfo.STREAM_TYPE_LIVE, media.getStreamType());
        assertEquals(channel, media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        // For example, id 3 must give server.getUrl() + "/posters/channel3.png".
        assertEquals(server.getUrl() + "/posters/channel" + id + ".png", media.getMetadata().getImages().get(0).getUrl().toString());
    }

    @Test
    public void aLiveChannelIsCastWithItsTicketedUrl() {
        LivePlayerTest.logIn(server, "izleyici@talvolix.test");
        LiveProductsActivity live = castChannel(2); // Sinema 1
        MediaInfo media = loaded(sessions().getCurrentCastSession());
        assertLive(media, "Sinema 1", 3);
        // Row 2 of the list maps to channel id 3, whose SD playlist is cast with a ticket in its
        // query.
        assertTrue(media.getContentId(), media.getContentId().startsWith(server.getUrl() + "/live/3/sd/index.m3u8?ticket="));
        assertNull(shadowOf(live).getNextStartedActivity());
    }

    @Test
    public void aP2pChannelIsCastWithTheSdksLocalUrlAndBackEndsIt() throws Exception {
        // The StreamService must be in place before the tap, because the P2P path binds to it.
        ServiceController<StreamService> service = P2pPlayTest.installStreamService();
        LivePlayerTest.logIn(server, "izleyici@talvolix.test");
        LiveProductsActivity live = castChannel(4); // Muzik 1
        // The client is kept now so that it can still be checked after the session has ended.
        RemoteMediaClient receiver = sessions().getCurrentCastSession().getRemoteMediaClient();
        MediaInfo media = loaded(sessions().getCurrentCastSession());
        assertLive(media, "Muzik 1", 5);
        // The receiver gets a loopback URL on the SDK's local port, not the server's URL.
        assertTrue(media.getContentId(), media.getContentId().matches("http://127\\.0\\.0\\.1:\\d+/play/.+/index\\.m3u8"));

        // Pressing back ends the cast: the receiver's media is cleared, the session is gone, home
        // is started and the live screen finishes.
        stopCasting(live, service);
        assertNull(receiver.getMediaInfo());
        assertNull(sessions().getCurrentCastSession());
        assertEquals(MainActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
        assertTrue(live.isFinishing());
        // five minutes on, the ended cast sends no playing event
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // The tracker's hits are searched for any event whose action field is PLAYING.
        assertFalse(((ApplicationTrack) RuntimeEnvironment.getApplication()).getTracker().getHits().stream()
                .anyMatch(hit -> "PLAYING".equals(hit.get("&ea"))));
    }

    /** Back while casting a P2P channel: the SDK lets its service go. */
    private static void stopCasting(LiveProductsActivity live, ServiceController<StreamService> service) {
        // Back on the live screen is what releases the cast and the SDK's binding.
        live.onBackPressed();
        // The service is destroyed only once its connection has been unbound, the order a real
        // unbind follows.
        waitFor(() -> !shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().isEmpty());
        service.destroy();
    }

    @Test
    public void aP2pProblemWhileCastingIsPostedToTheErrorLog() throws Exception {
        ServiceController<StreamService> service = P2pPlayTest.installStreamService();
        LivePlayerTest.logIn(server, "izleyici@talvolix.test");
        // This value is what the error log's ExtraData is checked for below.
        Helper.putPrefString(RuntimeEnvironment.getApplication(), "USERID", "10004"); // as a login leaves it
        LiveProductsActivity live = castChannel(4); // Muzik 1
        // Moves the clock past the tap's own delayed steps before the server log is watched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The channel's P2P link moves once the CDN list is answered (the ticket is asked for
        // a second later): the ticket authorizes the new one.
        waitFor(() -> server.log.contains("GET /api/channels/5/cdn"));
        ((JsonObject) server.data("live").getAsJsonArray("channels").get(4)).addProperty("link", "prirono://live/muzik1b");
        // The array is read live from the server data, so the polls below see entries as they are
        // posted.
        JsonArray logs = server.data("errorlog").getAsJsonArray("logs");
        // The error is posted after delays, so each poll also moves the clock 100 ms.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return logs.size() > 0;
        });
        assertEquals("prirono hatasI", logs.get(0).getAsJsonObject().get("Message").getAsString());
        // The MemberID comes from the USERID preference set above, sent as a number.
        assertTrue(logs.get(0).getAsJsonObject().get("ExtraData").getAsString().contains("\"MemberID\":10004"));
        // Ends the cast the same way as the other P2P test, so the service does not outlive the
        // test.
        stopCasting(live, service);
    }

    @Test
    public void theExpandedControlsCarryTheCastButton() {
        // setup() runs the activity through create, start and resume, so its options menu has been
        // built.
        Activity controls = Robolectric.buildActivity(ExpandedControlsActivity.class).setup().get();
        assertNotNull(shadowOf(controls).getOptionsMenu().findItem(R.id.media_route_menu_item));
    }
}
