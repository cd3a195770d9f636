/*
 * Robolectric tests of video-on-demand playback from film and series detail screens. On logged-in
 * paths, PlayerActivity must start with a CDN playlist URL that carries the ticket. The player
 * must then request a license, finish buffering and show its controls on touch. Other tests cover
 * the login redirect, a session the server refuses, a CDN refusal mapped to a player error, and
 * assets marked off the CDN, which show a toast and start nothing.
 */
package com.talvolix.mobil;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.talvolix.mobil.CatalogTest.logIn;
import static com.talvolix.mobil.CatalogTest.openPoster;
import static com.talvolix.mobil.CatalogTest.openSection;
import static com.talvolix.mobil.CatalogTest.pressPlay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VodPlayTest extends AppTest {

    /** The player that the screen started plays the asset's stream with its ticket. */
    private void assertPlays(Activity from, String asset) {
        // Waits until the screen has started something, then takes that intent once.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The content URL must be the asset's playlist path with format=2 and the intent's own
        // ticket as its last query part, so the ticket extra and the URL agree.
        assertEquals(server.getUrl() + "/cdn/vod/" + asset + "/index.m3u8?format=2&" + intent.getStringExtra("ticket"),
                intent.getStringExtra("contentUrl"));
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        // An invisible buffer bar counts as the stream being ready, and by then the license
        // request must have reached the server.
        waitFor(() -> player.findViewById(R.id.pbBuffer).getVisibility() == View.INVISIBLE);
        assertTrue(server.log.contains("POST /api/vod/license"));
        long now = SystemClock.uptimeMillis();
        // One ACTION_DOWN at (10, 10) on the player view must bring up the controller, and a
        // visible pause button shows that playback is running.
        player.findViewById(R.id.player_view).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, player.findViewById(R.id.exo_controller).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.exo_pause).getVisibility());
    }

    private static ListView firstSeasonEpisodes() {
        // Opens the first poster of the first row in the series section and waits until the pager
        // shows the first season's first episode.
        MultiProductDetailActivity series = openPoster(openSection(R.id.BtnMainSeries), 0, 0, MultiProductDetailActivity.class);
        waitFor(() -> texts(series.findViewById(R.id.pager)).contains("Mahalle S1 B1"));
        // The first fragment in the detail screen holds the first season's episode list.
        return (ListView) series.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.listview_episodes);
    }

    @Test
    public void aFilmPlaysItsTicketedStream() {
        logIn(server);
        // Row 0, position 1 is the film whose asset is a1002.
        SingleContentDetailActivity film = openPoster(openSection(R.id.BtnMainFilm), 0, 1, SingleContentDetailActivity.class);
        pressPlay(film);
        assertPlays(film, "a1002");
    }

    @Test
    public void anEpisodePlaysItsTicketedStream() {
        logIn(server);
        ListView episodes = firstSeasonEpisodes();
        // The second episode row plays asset a2001102.
        shadowOf(episodes).performItemClick(1);
        assertPlays((Activity) episodes.getContext(), "a2001102");
    }

    @Test
    public void loggedOutAnEpisodeLeadsToLogin() {
        ListView episodes = firstSeasonEpisodes();
        // While logged out, the first episode opens LoginActivity instead of the player.
        shadowOf(episodes).performItemClick(0);
        assertEquals(LoginActivity.class.getName(),
                shadowOf((Activity) episodes.getContext()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSessionTheServerDoesNotKnowGetsItsTicketRefusal() {
        // Marks the app as logged in with a token the server never issued; commit writes before
        // the screens start.
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
                .putString("Authorization", "bearer expired").putString("USERLOGIN", "true").commit();
        SingleContentDetailActivity film = openPoster(openSection(R.id.BtnMainFilm), 0, 0, SingleContentDetailActivity.class);
        pressPlay(film);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Izlemek icin giris yapmalisiniz."));
    }

    @Test
    public void aStreamTheCdnRefusesShowsTheMappedPlayerError() {
        logIn(server);
        // Starts the player directly with the ticket "unknown", which the CDN refuses; the dialog
        // must show the client-protocol message with code 902.
        Intent intent = new Intent().putExtra("contentUrl", server.getUrl() + "/cdn/vod/a1002/index.m3u8?format=2&unknown")
                .putExtra("proxyUrl", server.getUrl() + "/api/vod/license").putExtra("ticket", "unknown").putExtra("token", "");
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(player.getString(R.string.err_clientprotocol) + " Code: 902"));
    }

    @Test
    public void aVersionOnNoCdnShowsTheErrorToastAndPlaysNothing() {
        logIn(server);
        JsonArray contents = server.data("catalog").getAsJsonArray("contents");
        firstAsset(contents.get(1).getAsJsonObject()).addProperty("cdn", false); // the film Kizil Sinir
        // The second episode of the first season of catalogue entry 35 is the episode clicked
        // below.
        firstAsset(contents.get(35).getAsJsonObject().getAsJsonArray("seasons").get(0).getAsJsonObject()
                .getAsJsonArray("episodes").get(1).getAsJsonObject()).addProperty("cdn", false);
        SingleContentDetailActivity film = openPoster(openSection(R.id.BtnMainFilm), 0, 1, SingleContentDetailActivity.class);
        pressPlay(film);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertNull(shadowOf(film).getNextStartedActivity());

        // Clears the first toast so that the second wait can only pass on a new one.
        ShadowToast.reset();
        ListView episodes = firstSeasonEpisodes();
        shadowOf(episodes).performItemClick(1);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertNull(shadowOf((Activity) episodes.getContext()).getNextStartedActivity());
    }

    /**
     * Returns the first asset of the first version, which holds the cdn flag; it throws if either
     * array is empty.
     */
    private static JsonObject firstAsset(JsonObject content) {
        return content.getAsJsonArray("versions").get(0).getAsJsonObject().getAsJsonArray("assets").get(0).getAsJsonObject();
    }
}
