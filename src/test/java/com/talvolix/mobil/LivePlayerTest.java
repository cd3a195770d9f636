/*
 * Live playback is tested in PlayerLiveExo, built from the intent that a tap on the live list or
 * the match grid records. tap clicks a row, moves the clock 300 ms and waits for a started
 * activity. When the player zaps to another channel it starts PlayerLiveExo through the
 * application, and switchTo delivers that intent to the running controller as a new intent.
 * played() searches the server's request log for ticketed GETs on a path, and dialogMessage reads
 * the latest alert. Issuing another token for the same email counts as a login elsewhere, which
 * the licence and multi-login tests use.
 */
package com.talvolix.mobil;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvolix.mobil.helpers.Helper;
import com.talvolix.mobil.resItems.Program;

import backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live player as the live TV list starts it, on the stand-in's direct CDN. */
public class LivePlayerTest extends AppTest {

    static void logIn(BackendServer server, String email) {
        // The email is stored too, because the player's dialogs append it in parentheses.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("Authorization", "bearer " + server.issueToken(email))
                .putString("USERLOGIN", "true").putString("USEREMAIL", email).commit();
    }

    /** Taps the channel at the position of the live TV list: the player intent it starts. */
    static Intent tapChannel(int position) {
        LiveProductsActivity live = LiveListTest.openSection(R.id.BtnMainLiveTv);
        // The channel list is waited for before the tap, so the row exists.
        return tap(live, LiveListTest.channelList(live), position);
    }

    private static Intent tap(LiveProductsActivity live, AdapterView<?> list, int position) {
        // A fresh row view is built for the click, and the position also serves as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // The tap starts the player after a delay, so the clock is moved forward first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // peek waits without removing the intent, and the get below then takes it.
        waitFor(() -> shadowOf(live).peekNextStartedActivity() != null);
        return shadowOf(live).getNextStartedActivity();
    }

    static ActivityController<PlayerLiveExo> openChannel(int position) {
        // setup() runs create, start and resume, so playback starts straight away.
        return Robolectric.buildActivity(PlayerLiveExo.class, tapChannel(position)).setup();
    }

    /** The player the player itself starts for another channel, delivered to it (singleTop). */
    private static void switchTo(ActivityController<PlayerLiveExo> player) {
        // The player starts its successor through the application context, so the intent is
        // recorded there and not on the activity.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlayerLiveExo.class.getName(), next.getComponent().getClassName());
        // Pausing before the new intent and resuming after it mirrors how a single-top activity
        // receives one.
        player.pause().newIntent(next).resume();
    }

    @Test
    public void aChannelPlaysItsTicketedStreamWithItsGuideAndZapping() {
        logIn(server, "izleyici@talvolix.test");
        List<String> broadcasts = new ArrayList<>();
        // Collects every local broadcast message, so the test can show that none was sent while
        // the licence runs.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getStringExtra("DT-BROADCAST-MESSAGE"));
            }
        }, new IntentFilter("DT-BROADCAST-EVENTS"));
        ActivityController<PlayerLiveExo> controller = openChannel(2); // Sinema 1
        PlayerLiveExo player = controller.get();
        // The progress view goes away once the player is ready.
        waitFor(() -> player.findViewById(R.id.videoProgress).getVisibility() == View.GONE);
        // Counting from 0 searches the whole log for a ticketed request on channel 3.
        waitFor(() -> played(0, "/live/3/"));
        assertTrue(server.log.contains("POST /api/live/license")); // ready only with its licence
        assertTrue(broadcasts.toString(), broadcasts.isEmpty()); // the licence runs on
        ListView guide = player.findViewById(R.id.lstVwTvGuide);
        waitFor(() -> guide.getAdapter() != null);
        // The guide's first programme is the opening channel's first item.
        assertEquals("Sabah Sinemasi", ((Program) guide.getAdapter().getItem(0)).getProgramName());

        // Zapping up from the channel opened (the panel hides after 5 s), the strip, back to live.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Key up zaps to the channel above, channel 2.
        player.onKeyUp(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
        switchTo(controller);
        waitFor(() -> played(0, "/live/2/"));
        player.findViewById(R.id.btnOpenQuickList).performClick();
        // Gives the quick list time to lay out its rows before a row is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        ((RecyclerView) player.findViewById(R.id.playerQuickChannels)).getChildAt(3).performClick();
        switchTo(controller);
        waitFor(() -> played(0, "/live/4/"));
        // The log size is taken now, so only requests made after the click count.
        int before = server.log.size();
        player.findViewById(R.id.btnReturnLive).performClick();
        waitFor(() -> played(before, "/live/4/"));
        controller.pause().stop().destroy(); // its player's loads end here, not in the next test
    }

    private boolean played(int from, String path) {
        // For example, "GET /live/3/sd/index.m3u8?ticket=..." counts for path "/live/3/" whatever
        // its quality folder.
        return server.log.subList(from, server.log.size()).stream().anyMatch(r -> r.startsWith("GET " + path) && r.contains("?ticket="));
    }

    @Test
    public void aChannelWithoutRightsGetsTheTicketsMessage() {
        logIn(server, "temel@talvolix.test");
        // Row 1 is a channel that this user has no right to.
        openChannel(1); // Spor 1
        assertEquals("Bu yayini izleme hakkiniz bulunmamaktadir.", dialogMessage());
    }

    private static String dialogMessage() {
        // Waits for any alert, then returns its message text.
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void aRightThatEndsWhileAChannelPlaysShowsTheLicenceTimeout() {
        logIn(server, "izleyici@talvolix.test");
        // The right ends 120 seconds from now, while the channel is still playing.
        server.data("live").getAsJsonObject("rights").getAsJsonObject("izleyici@talvolix.test")
                .addProperty("temel", Instant.now().plusSeconds(120).toString());
        PlayerLiveExo player = openChannel(2).get(); // Sinema 1
        waitFor(() -> player.findViewById(R.id.videoProgress).getVisibility() == View.GONE);
        // Moving the clock two minutes carries playback past the end of the right.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(player.getString(R.string.alert_licenseTimeout) + " (izleyici@talvolix.test)", dialogMessage());
        // The timeout leaves the user logged in.
        assertTrue(Helper.isUserLogin(player));
    }

    @Test
    public void aSecondLoginWhileAChannelPlaysShowsTheMultiLoginDialog() {
        logIn(server, "izleyici@talvolix.test");
        PlayerLiveExo player = openChannel(2).get(); // Sinema 1
        waitFor(() -> player.findViewById(R.id.videoProgress).getVisibility() == View.GONE);
        // A new token for the same email makes the player's token stale.
        server.issueToken("izleyici@talvolix.test");
        // The host's part: the session checker that the player started.
        Robolectric.buildService(SessionChecker.class).create().startCommand(0, 1);
        // The message names the user's email in parentheses.
        assertEquals("Hesabiniza baska bir cihazdan giris yapildi. (izleyici@talvolix.test)", dialogMessage());
    }

    @Test
    public void aSecondLoginAfterReturningToLiveShowsOneMultiLoginDialog() {
        logIn(server, "izleyici@talvolix.test");
        PlayerLiveExo player = openChannel(2).get(); // Sinema 1
        waitFor(() -> player.findViewById(R.id.videoProgress).getVisibility() == View.GONE);
        // The log size is taken now, so only the return-to-live request counts.
        int before = server.log.size();
        player.findViewById(R.id.btnReturnLive).performClick(); // a second ticket answer
        waitFor(() -> played(before, "/live/3/"));
        server.issueToken("izleyici@talvolix.test");
        Robolectric.buildService(SessionChecker.class).create().startCommand(0, 1);
        assertEquals("Hesabiniza baska bir cihazdan giris yapildi. (izleyici@talvolix.test)", dialogMessage());
        // Runs any work still pending, so that a second dialog would already be showing.
        shadowOf(Looper.getMainLooper()).idle();
        // Two ticket answers still lead to one dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aMatchPlaysWithItsLicenceWhichALaterLoginElsewhereLoses() {
        logIn(server, "izleyici@talvolix.test");
        LiveProductsActivity live = LiveListTest.openSection(R.id.BtnMainMatchesOfWeek);
        waitFor(() -> live.findViewById(R.id.gridLiveSports) != null
                && ((GridView) live.findViewById(R.id.gridLiveSports)).getCount() == 3);
        GridView grid = live.findViewById(R.id.gridLiveSports);
        // Match 0 of the grid, started the same way as a channel.
        PlayerLiveExo match = Robolectric.buildActivity(PlayerLiveExo.class, tap(live, grid, 0)).setup().get();
        waitFor(() -> match.findViewById(R.id.videoProgress).getVisibility() == View.GONE);
        // The match's stream was requested with a ticket after the licence POST.
        assertTrue(server.log.contains("POST /api/live/license") && played(0, "/live/ev-101/"));

        // Logged in on another device: the licence goes to that login, this player fails unready.
        server.issueToken("izleyici@talvolix.test");
        PlayerLiveExo again = Robolectric.buildActivity(PlayerLiveExo.class, tap(live, grid, 0)).setup().get();
        // The licence request fails with code 907, shown after the protocol error text.
        assertEquals(again.getString(R.string.err_clientprotocol) + " Code: 907", dialogMessage());
        // The progress view stays visible because the player never became ready.
        assertEquals(View.VISIBLE, again.findViewById(R.id.videoProgress).getVisibility());
    }
}
