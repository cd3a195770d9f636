/*
 * Reports player events to a statistics endpoint with background HTTP GETs whose replies are
 * ignored. The play id is random and the client id is fixed at construction, so every request from
 * one instance shares both. Each request also carries an increasing order number. SendRequest
 * builds the query, queues the request and bumps the counter.
 */
package com.talvolix.mobil.helpers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.talvolix.mobil.connection.util.HTTPConnection;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

public class CastUpStats {
    private final String TAG = "CASTUP-CLIENT-STATS";

    /**
     * Starts at 0 and rises by one only after a request has actually been queued.
     */
    private int eventOrder;
    private String playId;
    private String clientId;
    private Context mContext;

    /**
     * Each event sends its explicit value, not its ordinal. No event has the value 12, and
     * CURRENT_QOS_SAMPLE sends 101.
     */
    public enum PlayerEvents {
        UNKNOWN(0),
        START_PLAY(1),
        BUFFERING_PROBLEM(2),
        CLIENT_DEBUG(3),
        ROLLOVER(4),
        MEDIA_ERROR(5),
        ENTRY_QOS_SAMPLE(6),
        SEEK(7),
        QOS_GRADE_CHANGE(8),
        NO_AUDIO_NO_VIDEO(9),
        NO_AUDIO_NO_VIDEO2(10),
        USER_INTERACTION(11),
        WATCH_EVENT(13),
        SESSION_SUMMARY_EVENT(14),
        PLAYING_END_EVENT(15),
        CURRENT_QOS_SAMPLE(101);

        private int value;

        private PlayerEvents(int value){
            this.setValue(value);
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    public CastUpStats(Context c){
        this.mContext = c;
        this.eventOrder = 0;
        this.playId = UUID.randomUUID().toString();
        this.clientId = Helper.GetCustomClientId(c);
    }

    public void SendRequest(String mediaUrl, PlayerEvents pPlayerEvent, int pBitrate, int pBufferCount, int pBufferTime, int pCurrentPos, String extra1, String extra2, String extra3){
        // Passing -1 makes the other overload leave out the Duration parameter.
        SendRequest(mediaUrl, pPlayerEvent, pBitrate, pBufferCount, pBufferTime, pCurrentPos, -1, extra1, extra2, extra3);
    }

    public void SendRequest(String mediaUrl, PlayerEvents pPlayerEvent, int pBitrate, int pBufferCount, int pBufferTime, int pCurrentPos, int duration, String extra1, String extra2, String extra3){
        // Drops the last path segment, so "a/b/index.m3u8" becomes "a/b". A value with no "/"
        // makes substring throw.
        mediaUrl = mediaUrl.substring(0, mediaUrl.lastIndexOf("/"));
        String url = "";
        // A duration of 0 or more is appended as the Duration value, while any negative duration
        // omits the parameter.
        if(duration > -1) {
            url = "http://clientstat-tr.castup.net/Report?ComponentID=500094&Protocol=nsHttp&EventOrder=%1$s&ClientId=%2$s&PlayId=%3$s&MediaUrl=%4$s&PlayerEvent=%5$s&BitRate=%6$s&BufferingCount=%7$s&BufferingTime=%8$s&CurrentPosition=%9$s&Duration=" + duration;
        }else{
            url = "http://clientstat-tr.castup.net/Report?ComponentID=500094&Protocol=nsHttp&EventOrder=%1$s&ClientId=%2$s&PlayId=%3$s&MediaUrl=%4$s&PlayerEvent=%5$s&BitRate=%6$s&BufferingCount=%7$s&BufferingTime=%8$s&CurrentPosition=%9$s";
        }
        try {
            // Placeholders 1 to 9 take, in order: the counter, client id, play id, UTF-8 encoded
            // media path, event value, bitrate, buffering count, buffering time and position.
            url = String.format(url, String.valueOf(eventOrder), clientId, playId, URLEncoder.encode(mediaUrl, "UTF-8"), String.valueOf(pPlayerEvent.value), String.valueOf(pBitrate), String.valueOf(pBufferCount), String.valueOf(pBufferTime), String.valueOf(pCurrentPos), extra1, extra2, extra3);
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, "mediaURL URLEncoding Problem");
            e.printStackTrace();
            url = null;
        }

        // When encoding fails, url is null, so nothing is sent and the counter stays unchanged.
        if(url != null) {
            new SendCastUpRequest().execute(url);
            eventOrder++;
        }
    }

    private class SendCastUpRequest extends AsyncTask<String, String, String> {
        @Override protected String doInBackground(String... url) {
            HTTPConnection conn = new HTTPConnection();
            // The reply is discarded and only the URL is logged.
            String result = conn.getUrlDataUnsecure(mContext, url[0]);
            Log.d(TAG, url[0]);
            return null;
        }
    }
}
