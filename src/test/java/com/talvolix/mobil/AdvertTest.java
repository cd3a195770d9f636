package com.talvolix.mobil;

import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.net.URLEncoder;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdvertTest extends AppTest {

    @Test
    public void thePrerollPlaysItsSkipButtonComesAndThePlayerFollows() throws Exception {
        Intent intent = new Intent().putExtra("com.talvolix.streamUrlHigh", URLEncoder.encode("prirono://kanal/1", "UTF-8"))
                .putExtra("com.talvolix.mediaName", "Kanal 1").putExtra("com.talvolix.channelId", "1")
                .putExtra("com.talvolix.PreRollStreamPath", URLEncoder.encode(server.getUrl() + "/ads/vast/preroll", "UTF-8"));
        AdvertActivity advert = Robolectric.buildActivity(AdvertActivity.class, intent).setup().get();
        // Robolectric's VideoView plays nothing: the host prepares the media and, at its end, completes it
        ShadowVideoView video = shadowOf((VideoView) advert.findViewById(R.id.advert_video_view));
        waitFor(() -> video.getOnPreparedListener() != null);
        assertEquals(server.getUrl() + "/ads/media/preroll.mp4", video.getVideoURIString());
        video.getOnPreparedListener().onPrepared(null);

        View skip = advert.findViewById(R.id.btnVideoPlayerSkipAd);
        assertEquals(View.GONE, skip.getVisibility());
        waitFor(() -> skip.getVisibility() == View.VISIBLE);
        video.getOnCompletionListener().onCompletion(null);

        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlayerLiveExo.class.getName(), player.getComponent().getClassName());
        assertEquals("prirono://kanal/1", player.getStringExtra("com.talvolix.streamUrlHigh"));
        waitFor(() -> server.log.contains("POST /ads/track/preroll/complete"));
        assertTrue(server.log.containsAll(Arrays.asList("POST /ads/track/preroll/impression",
                "POST /ads/track/preroll/start", "POST /ads/track/preroll/firstQuartile", "POST /ads/track/preroll/midpoint")));
    }
}
