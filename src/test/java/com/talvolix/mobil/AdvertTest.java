/*
 * Checks the pre-roll advert screen. It loads a VAST document from the server, prepares the advert
 * video, shows the skip button after a while and starts the live player once the video completes,
 * posting tracking events to the server along the way. Robolectric's VideoView plays nothing, so
 * the tests call its prepared, completion and error listeners themselves. A second test prepares
 * the media twice and then fails, checking which tracking events are posted. A third test leaves
 * the screen while its VAST request is still unanswered and checks that no player starts
 * afterwards.
 */
package com.talvolix.mobil;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdvertTest extends AppTest {

    private static Intent advertIntent(String vastUrl) throws Exception {
        // The stream URL and the VAST URL travel URL-encoded; the player intent is expected to
        // carry the decoded stream URL.
        return new Intent().putExtra("com.talvolix.streamUrlHigh", URLEncoder.encode("prirono://kanal/1", "UTF-8"))
                .putExtra("com.talvolix.mediaName", "Kanal 1").putExtra("com.talvolix.channelId", "1")
                .putExtra("com.talvolix.PreRollStreamPath", URLEncoder.encode(vastUrl, "UTF-8"));
    }

    @Test
    public void thePrerollPlaysItsSkipButtonComesAndThePlayerFollows() throws Exception {
        AdvertActivity advert = Robolectric.buildActivity(AdvertActivity.class, advertIntent(server.getUrl() + "/ads/vast/preroll")).setup().get();
        // Robolectric's VideoView plays nothing: the host prepares the media and, at its end, completes it
        ShadowVideoView video = shadowOf((VideoView) advert.findViewById(R.id.advert_video_view));
        // The prepared listener is set only once the VAST document has been loaded and the video
        // URI chosen.
        waitFor(() -> video.getOnPreparedListener() != null);
        assertEquals(server.getUrl() + "/ads/media/preroll.mp4", video.getVideoURIString());
        video.getOnPreparedListener().onPrepared(null);

        View skip = advert.findViewById(R.id.btnVideoPlayerSkipAd);
        // The skip button is hidden while the advert starts and appears only later, so the test
        // waits for it.
        assertEquals(View.GONE, skip.getVisibility());
        waitFor(() -> skip.getVisibility() == View.VISIBLE);
        // Completion of the advert starts the live player.
        video.getOnCompletionListener().onCompletion(null);

        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlayerLiveExo.class.getName(), player.getComponent().getClassName());
        assertEquals("prirono://kanal/1", player.getStringExtra("com.talvolix.streamUrlHigh"));
        // Tracking posts are sent asynchronously, so the complete event is waited for before the
        // earlier events are checked.
        waitFor(() -> server.log.contains("POST /ads/track/preroll/complete"));
        assertTrue(server.log.containsAll(Arrays.asList("POST /ads/track/preroll/impression",
                "POST /ads/track/preroll/start", "POST /ads/track/preroll/firstQuartile", "POST /ads/track/preroll/midpoint")));
    }

    @Test
    public void anAdvertPreparedAgainAndThenFailingPostsNoLaterQuartile() throws Exception {
        ActivityController<AdvertActivity> controller = Robolectric.buildActivity(AdvertActivity.class,
                advertIntent(server.getUrl() + "/ads/vast/preroll")).setup();
        ShadowVideoView video = shadowOf((VideoView) controller.get().findViewById(R.id.advert_video_view));
        waitFor(() -> video.getOnPreparedListener() != null);
        video.getOnPreparedListener().onPrepared(null);
        // back from another app: the video surface is new and the media is prepared again
        video.getOnPreparedListener().onPrepared(null);
        // The error arrives after the second prepare and before any quartile has come.
        video.getOnErrorListener().onError(null, 1, 0);
        controller.pause().stop().destroy();
        // the first quartile of the 10-second advert would come at its second 2
        long end = System.currentTimeMillis() + 3500;
        waitFor(() -> System.currentTimeMillis() > end);
        // The error is reported with the complete event, and neither prepare leaves a
        // first-quartile post behind after the error and the teardown.
        assertTrue(server.log.contains("POST /ads/track/preroll/complete"));
        assertFalse(server.log.contains("POST /ads/track/preroll/firstQuartile"));
    }

    @Test
    public void leftBeforeItsAdvertLoadsTheScreenStartsNoPlayerLater() throws Exception {
        // A loopback socket with a backlog of 1 that accepts the VAST request but never answers
        // it, so the advert stays unloaded.
        try (ServerSocket adServer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            ActivityController<AdvertActivity> controller = Robolectric.buildActivity(AdvertActivity.class,
                    advertIntent("http://127.0.0.1:" + adServer.getLocalPort() + "/ads/vast/preroll")).setup();
            AdvertActivity advert = controller.get();
            // accept returns once the screen's VAST request has connected, so loading has begun.
            try (Socket lookup = adServer.accept()) {
                // the loading dialog is cancelled and the empty video touched
                ShadowDialog.getLatestDialog().cancel();
                View video = advert.findViewById(R.id.advert_video_view);
                // With no advert loaded, a touch on the video is not consumed.
                assertFalse(video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0)));
                advert.onBackPressed();
                controller.pause().stop().destroy();
                // Eight seconds of looper time let any delayed task of the left screen run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
            }
            // the advert server goes away without an answer
            adServer.close();
            // Once the connection is closed, the VAST task ends, and only then can it be checked
            // that no player was started.
            waitFor(() -> ((AsyncTask<?, ?, ?>) advert.mAsyncAdvertXmlTask).getStatus() == AsyncTask.Status.FINISHED);
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
    }
}
