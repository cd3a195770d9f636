/*
 * Runs a cast playback session for one live channel or event. init reads the stream and channel
 * details from a Bundle, creates the Prirono system and builds a stream player; the URL that
 * player resolves is passed, with title, subtitle and image metadata, to the
 * LiveChromeCastListener. When the system connects and delivers an auth id, a ticket request is
 * POSTed with Volley, playback is requested in the same step, and the ticket's auth info and hash
 * reach the player when the response arrives. Handlers schedule a license-timeout broadcast and a
 * repeating analytics event, and problem listeners log errors, clear stored login data or show a
 * dialog. init must run first because it sets the context, system object, logger and tracker that
 * the other methods use.
 */
package com.talvolix.mobil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvolix.mobil.helpers.Advert;
import com.talvolix.mobil.helpers.ApplicationTrack;
import com.talvolix.mobil.helpers.ChromeCastHelper;
import com.talvolix.mobil.helpers.ErrorLoger;
import com.talvolix.mobil.helpers.Helper;
import com.talvolix.mobil.helpers.LiveChromeCastListener;
import com.talvolix.mobil.items.TvProgrammeObject;
import com.talvolix.mobil.reqItems.EventTicketRequest;
import com.talvolix.mobil.reqItems.LiveTvTicketRequest;
import com.talvolix.mobil.resItems.TicketResponse;
import com.talvolix.mobil.volley.VolleyReqJsonResString;
import com.talvolix.mobil.volley.VolleyRequestApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.google.gson.Gson;
import com.prirono.android.client.OctoStatic;
import com.prirono.android.client.PrironoPortListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import prirono.osa2.ClientInfo;
import prirono.osa2.Problem;
import prirono.osa2.android.PrironoSystem;
import prirono.osa2.android.StreamPlayer;
import prirono.osa2.android.listeners.MediaPlayerListener;
import prirono.osa2.android.listeners.StreamPlayerListener;
import prirono.osa2.listeners.PrironoSystemListener;
import prirono.osa2.listeners.ProblemListener;
import prirono.osa2.listeners.UMetaDataListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as a ProblemListener through gotProblem, which reacts to error code 2400 with the same
 * dialog as the listener built in init.
 */
public class OctoCastOps implements ProblemListener {

    private static final String TAG = "OCTOPLAYER";
    ShareActionProvider mShareActionProvider = null;
    private static final int RADIO_NOTIF_ID = 1;
    private static ProgressDialog mProgressDialog;
    private Long durationAmount;
    private Date dvrTime;
    /**
     * Holds the single pending licenseEnd post that init schedules from the bundle's license time
     * span.
     */
    private final Handler licenseHandler = new Handler();
    private PlaybackState mPlaybackState;
    private final Handler handlerPlayerControlPanel = new Handler();
    private Handler mOverlayFloat = new Handler();
    private Handler mPriroNoIdHandler = new Handler();
    private Calendar calenderForDVRTime;
    private String strPlayerStream = "";
    private String mediaName;
    private String channelName;
    private String channelImage = "";
    private String channelCatalog;
    private String channelNo;
    private String isRadio;
    private Boolean isEvent;
    private Integer usageSpecID;
    private String PreRollStreamPath;
    private String PreRollDuration;

    private TranslateAnimation animLeftToRightProgrammes2;
    private TranslateAnimation animRightToLeftProgrammes2;
    private Animation animlefttoright;
    private Animation animrigttoleft;
    private ErrorLoger errorLog;
    private List<TvProgrammeObject> lstProgrammes;
    private Bundle mBundle;
    private Context mContext;
    private LiveChromeCastListener mLiveChromeCastListener;
    private String mMenuUrl;
    private ProblemListener mProblemListener;
    private String strCurrentTime;
    private String streamUrl;
    private String streamUrlHigh;
    private String streamUrlLow;
    private LinkedList<Uri> urlQueue = new LinkedList<>();
    private String strBrodcastDef = "";
    private int videoWidth = 0;
    private int videoHeight = 0;
    private int seekOffset = 0;
    private String sdBitRate = "";
    private String hdBitRate = "";
    private boolean hasHD = true;
    private boolean isActivityInBackground = false;
    private boolean isChannelListOpen = false;
    private Boolean isProgrammesListOpen = false;
    private Boolean isInDVRMode = false;
    private Boolean mIsMatch = false;
    private long pauseTimeInMilisecond = 0L;
    MediaInfo mMediaInfo = null;
    private final Handler handlerDoDVR = new Handler();

    /**
     * Sent once when the license time span runs out. The message goes through
     * LocalBroadcastManager, so only receivers registered in this app's process for the
     * DT-BROADCAST-EVENTS action get it, and they tell the case apart by the LICENSE-TIMEOUT
     * extra.
     */
    private Runnable licenseEnd = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "Broadcasting message");
            Intent intent = new Intent("DT-BROADCAST-EVENTS");
            intent.putExtra("DT-BROADCAST-MESSAGE", "LICENSE-TIMEOUT");
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    };

    private Runnable runnableDoDVR = new Runnable() {
        @Override
        public void run() {
            handlerDoDVR.removeCallbacks(runnableDoDVR);
        }
    };

    // Updates the current time and the share intent every minute
    private BroadcastReceiver m_timeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_TIME_TICK arrives once a minute. Each tick first refreshes strCurrentTime and
            // then offers the share intent again if a programme covers the DVR time.
            if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                changeCurrentTime();
                getProgrammeNameFromSeekBar();
            }
        }
    };

    /**
     * One Gson instance serves both ticket requests, turning request objects into JSON and
     * responses into TicketResponse.
     */
    private Gson mGson = new Gson();
    /**
     * Shows a toast only after a user id has arrived through the metadata listener, because
     * mUSerId starts as an empty string.
     */
    Runnable priroNoIdRunnable = new Runnable() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(mUSerId)) {
                Toast.makeText(mContext, "USER ID:" + mUSerId, Toast.LENGTH_LONG).show();
            }
        }
    };
    /**
     * Stays null until the Prirono system's onConnect callback stores the auth id; initializeOSA
     * checks it to decide whether a ticket can be requested right away.
     */
    private String authID;
    private Integer cdnType;
    private String streamFormat;
    private String channelId;


    public static final String SEEK_OFFSET = "seekOffset";
    public static final String SEEK_TYPE = "seekType";
    public static final String DURATION = "duration";
    public static final String IS_LIVE = "isLive";
    public static final String CC_STRING = "ccs";

    public enum PlaybackLocation {
        LOCAL,
        REMOTE
    }

    public enum PlaybackState {
        PLAYING, PAUSED, BUFFERING, IDLE
    }


    private int mPosition;
    private TicketResponse mTicketResponse;

    private Handler analyticsHandler = new Handler();
    private Tracker mGaTracker;
    private Runnable callAnalytics = new Runnable() {
        public void run() {
            // Once the cast session has ended nothing plays: no event, and no new post.
            if (!ChromeCastHelper.getInstance().isCastDeviceConnected())
                return;
            mGaTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("PLAYER-OCTO-NATIVE")
                    .setAction("PLAYING")
                    .setLabel(channelName + "||" + mediaName)
                    .build());
            // Removing pending copies before posting keeps at most one callAnalytics waiting, so
            // the event is sent once per 300000 ms interval and not once per post.
            analyticsHandler.removeCallbacks(callAnalytics);
            analyticsHandler.postDelayed(callAnalytics, 300000);
            Log.i(TAG, "GAV2 Event Sent");
        }
    };


    /**
     * Must be called before any other method. It copies the stream and channel details out of the
     * bundle, starts the Prirono system and live playback through initializeOSA, and then
     * schedules the license timeout and the analytics timers. The context is later cast to
     * Activity for dialogs, so it has to be an Activity.
     */
    protected void init(Context context, Bundle b, LiveChromeCastListener liveChromeCastListener) {
        Log.d(TAG, "init: ");
        mContext = context;
        mBundle = b;

        mLiveChromeCastListener = liveChromeCastListener;

        // mIsMatch is true when the channel catalog key has no entry in Helper.channels (the
        // lookup returns null) and false when an entry exists.
        if (Helper.channels.get(b.getString("com.talvolix.channelCatalog")) != null) {
            mIsMatch = false;
        } else {
            mIsMatch = true;
        }


        Bundle bundle = mBundle;
        // A permit-all policy turns off StrictMode checks for the calling thread, so disk or
        // network work done on it later is not flagged or penalized.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        try {
            // Both URLs arrive percent-encoded. Decoding turns escapes and '+' into characters, so
            // "a%2Fb+c" becomes "a/b c". UTF-8 is always supported, so the catch is not reached
            // for this charset.
            streamUrlHigh = URLDecoder.decode(bundle.getString("com.talvolix.streamUrlHigh"), "UTF-8");
            streamUrlLow = URLDecoder.decode(bundle.getString("com.talvolix.streamUrlLow"), "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        mediaName = bundle.getString("com.talvolix.mediaName");
        channelName = bundle.getString("com.talvolix.channelName");
        channelImage = bundle.getString("com.talvolix.image");
        channelCatalog = bundle.getString("com.talvolix.channelCatalog");
        channelId = bundle.getString("com.talvolix.channelId");
        // streamFormat is read from the value stored under the channelNo key, and the ticket
        // requests later send it as the stream format.
        streamFormat = bundle.getString("com.talvolix.channelNo");
        // getInt returns 0 when the key is missing, so cdnType is then 0.
        cdnType = bundle.getInt("com.talvolix.cdnType");

        // The defaults used when a key is missing are "false", false and 0. isRadio stays a String
        // and is compared with "true" in getShareIntent.
        isRadio = bundle.containsKey("com.talvolix.isRadio") ? bundle.getString("com.talvolix.isRadio") : "false";
        isEvent = bundle.containsKey("com.talvolix.isEvent") ? bundle.getBoolean("com.talvolix.isEvent") : false;
        usageSpecID = bundle.containsKey("com.talvolix.usageSpecId") ? bundle.getInt("com.talvolix.usageSpecId") : 0;

        mPosition = bundle.getInt("clikedPosition");

        // The low-quality URL is the one that gets played and that both ticket requests send as
        // cdnUri.
        strPlayerStream = streamUrlLow;

        // The filter matches only the minute tick that m_timeChangedReceiver handles.
        intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);

        calenderForDVRTime = Calendar.getInstance(Locale.getDefault());

        mUSerIdForShowError = Helper.getPrefString(mContext, "USERID");

        Log.i(TAG, "HD_BITRATE : " + Helper.OCTO_PARAM_HQ + " SD BITRATE : " + Helper.OCTO_PARAM_LQ + " TAB HQ BITRATE : " + Helper.OCTO_PARAM_TAB_HQ);

        errorLog = new ErrorLoger(mContext);
        mUSerIdForShowError = Helper.getPrefString(mContext, "USERID");
        mGaTracker = ((ApplicationTrack) mContext
                .getApplicationContext()).getTracker();

        // Passed to OctoStatic.create, so it receives system-level problems. Only error code 2400
        // gets a reaction: a dialog that cannot be cancelled, shown on the UI thread, whose Ok
        // button sends the user to the main page. Every other code is only logged.
        mProblemListener = new ProblemListener() {

            @Override
            public void gotProblem(Problem p) {
                Log.e(TAG, "Problem: " + p.toString());
                if (p.getErrorCode() == 2400) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        public void run() {
                            Resources res = mContext.getResources();
                            AlertDialog builder = new AlertDialog.Builder(mContext)
                                    .setTitle("Error")
                                    .setMessage(res.getString(R.string.err_tryagain))
                                    .setIcon(R.drawable.busy_wheel)
                                    .setCancelable(false)
                                    .setPositiveButton("Ok",
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    Helper.reDirectToMainPage(mContext);
                                                }
                                            }).create();
                            builder.show();
                        }
                    });
                }
            }
        };

        // Create the Prirono system
        os = OctoStatic.create(mContext, mProblemListener, new PrironoPortListener() {

            @Override
            public void onPortBound(String host, int port) {
                Log.e(TAG, "ip: " + host + "port: " + port);
            }
        });

        // Setup OSA streams
        initializeOSA(strPlayerStream);

        // License timeout, given in seconds
        long delayTime = bundle.getLong("com.talvolix.licenseTimeSpan");
        // The bundle gives the span in seconds, and getLong returns 0 when it is missing. A span
        // of 7200 becomes 7200000 ms. A negative value is clamped to 0, so the timeout broadcast
        // is posted to run at once.
        delayTime *= 1000;
        delayTime = (delayTime < 0) ? 0 : delayTime;

        // Clearing first leaves only one license timeout pending if init runs again on the same
        // object.
        licenseHandler.removeCallbacks(licenseEnd);
        licenseHandler.postDelayed(licenseEnd, delayTime);

        // The screen path joins channel and media name with slashes, for example
        // Player-Octo-Native/ChannelA/ShowB, and one app view hit is sent for it.
        mGaTracker.setScreenName("Player-Octo-Native/" + channelName + "/" + mediaName);
        mGaTracker.send(new HitBuilders.AppViewBuilder().build());

        // The first playing event goes out after 300000 ms (five minutes). callAnalytics then
        // re-posts itself at the same interval while the cast session lasts.
        analyticsHandler.removeCallbacks(callAnalytics);
        analyticsHandler.postDelayed(callAnalytics, 300000);

        // Loads the two slide animations from resources once, so each later use needs no reload.
        animrigttoleft = AnimationUtils.loadAnimation(mContext,
                R.anim.player_left_to_right);
        animlefttoright = AnimationUtils.loadAnimation(mContext,
                R.anim.player_right_to_left);
    }

    /**
     * Formats the current wall-clock time as HH:mm in the Turkish locale, for example 14:05, and
     * stores it in strCurrentTime. Any exception is swallowed, so strCurrentTime keeps its
     * previous value.
     */
    private void changeCurrentTime() {
        try {
            GregorianCalendar gregorianCalendar = (GregorianCalendar) GregorianCalendar
                    .getInstance(new Locale("tr"));
            Date curDate = gregorianCalendar.getTime();
            long timeMil = gregorianCalendar.getTimeInMillis();
            Date staDate = durationAmount != null ? new Date(timeMil - durationAmount) : curDate;
            SimpleDateFormat simpldate = new SimpleDateFormat("HH:mm",
                    new Locale("tr"));
            strCurrentTime = simpldate.format(curDate);
        } catch (Exception e) {
        }
    }


    /**
     * Finds the first programme whose UTC start and end strings, parsed with the millisecond Z
     * pattern, strictly enclose calenderForDVRTime. That programme gets the share intent offered
     * again. For a programme from 20:00 to 21:00, 20:30 matches but exactly 20:00 does not.
     * Programmes whose dates fail to convert (null) are skipped, and an empty or null list does
     * nothing.
     */
    private void getProgrammeNameFromSeekBar() {
        if (lstProgrammes != null && lstProgrammes.size() > 0) {
            for (TvProgrammeObject tvProgrammeObject : lstProgrammes) {
                Date fromDate = Helper.ConvertDateTimeFromZone1ToDefaultZone(
                        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                        TimeZone.getTimeZone("UTC"),
                        tvProgrammeObject.getUtcStartDateTime());
                Date toDate = Helper.ConvertDateTimeFromZone1ToDefaultZone(
                        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                        TimeZone.getTimeZone("UTC"),
                        tvProgrammeObject.getUtcEndDateTime());
                if (toDate != null
                        && toDate.getTime() > calenderForDVRTime.getTime().getTime()
                        && fromDate != null
                        && fromDate.getTime() < calenderForDVRTime.getTime()
                        .getTime()) {

                    mShareActionProvider.setShareIntent(getShareIntent());


                    break;
                }
            }
        }
    }

    /**
     * The shared text names the media, or the channel when the media name is null or blank,
     * followed by the listening text for radio or the watching text otherwise. The same string
     * goes into both the subject and the text extras of a plain-text ACTION_SEND intent.
     */
    private Intent getShareIntent() {
        String mediaNameNew = !Helper.IsNullOrWhiteSpace(mediaName) ? mediaName
                : channelName;

        String formateStr = mediaNameNew
                + "' "
                + (isRadio.equals("true") ? mContext
                .getString(R.string.info_listening) : mContext
                .getString(R.string.info_watching));

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TITLE, "MediaApp Android");
        String sharedVal = "#MediaApp Android "
                + mContext.getString(R.string.info_via) + " '" + formateStr
                + " #mediaapp_abroad - http://share.example/app";
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, sharedVal);
        shareIntent.putExtra(Intent.EXTRA_TEXT, sharedVal);


        return shareIntent;
    }

    /**
     * sp is the player most recently built by setupStream, and ticket responses authorize it. _sp
     * is set by the getTicketTaskVolley constructor and is the player that gets the play request.
     */
    private StreamPlayer sp;
    private StreamPlayer _sp;
    getTicketTaskVolley ticketTaskVolley = null;
    // The Prirono system object
    private PrironoSystem os;

    private IntentFilter intentFilter = null;
    /**
     * Filled from ClientInfo.getAuthuniq in the metadata listener; the problem listener and the
     * user-id toast read it.
     */
    private String mUSerId = "";
    private String mUSerIdForShowError = "";
    private int mOCnt = 0;
    /**
     * The time-to-live from stream metadata, parsed as an int. 30 is both the starting value and
     * the value restored when parsing fails.
     */
    private int timeToLive = 30;
    private String position = "";

    /**
     * Offers a fresh share intent each time a share target is picked. Returning false leaves the
     * default handling in place.
     */
    public boolean onShareTargetSelected(ShareActionProvider provider, Intent intent) {
        mShareActionProvider.setShareIntent(getShareIntent());
        return false;
    }

    /**
     * Used when initializing Prirono. Starts the given stream in live mode.
     */
    public void initializeOSA(String streamUrl1) {

        // A latency of 0 means plain live playback, so initializeOSA leaves isInDVRMode false.
        initializeOSA(streamUrl1, 0);
    }

    /**
     * Each call creates a new player for the given URL and replaces sp with it. It then attaches
     * the problem, metadata and stream listeners before returning the player, so they are in place
     * before any play request.
     */
    public StreamPlayer setupStream(String streamUrl1) {

        // Setup the stream player
        sp = os.createStreamPlayer(streamUrl1);
        sp.setOctolinkOption("airplay", "true");

        sp.setProblemListener(new ProblemListener() {

            @Override
            public void gotProblem(Problem p) {
                String login_user = "";
                // Logs and error reports carry the user id in parentheses, for example " (id)",
                // once metadata has supplied one.
                if (!TextUtils.isEmpty(mUSerId)) {
                    login_user = " (" + mUSerId + ")";
                }
                Log.e(TAG, "gotProblem : " + p.getMessage() + " "
                        + p.toString() + login_user);

                errorLog.SendLog("prirono hatasI", "gotProblem : "
                        + p.getMessage() + " " + p.toString() + login_user);

                // Of these problem ids, only authduplicate changes state: it removes the stored
                // USERLOGIN and Authorization preferences. The other branches take no action.
                if (p.hasProblemId("normal")) {
                    // Process the error normally
                } else if (p.hasProblemId("authduplicate")) {
                    // The account connects to several devices
                    Helper.removePrefString(mContext, "USERLOGIN");
                    Helper.removePrefString(mContext, "Authorization");
                } else if (p.hasProblemId("tooold")) {
                    // OSA is too old for the proxy
                } else if (p.hasProblemId("admin")) {
                    if (p.hasProblemId("geofilter")) {
                        // Client is not authorized due to geofilter settings
                    }
                } else if (p.hasProblemId("link")) {
                    if (p.hasProblemId("notfound")) {
                        // Content is off
                    }
                }
            }
        });

        sp.setUMetaDataListener(new UMetaDataListener() {

            @Override
            public void gotUMetaData(String name, String metaData, ClientInfo clientInfo) {
                // Metadata is used only when it carries ClientInfo with an authuniq. An XML
                // declaration is prepended before DOM parsing. Values[0] becomes the time-to-live
                // and values[1] the position, and a blank position becomes RANDOM. A non-numeric
                // TTL or too few values resets both to 30 and "".
                if (clientInfo != null) {
                    if (clientInfo.getAuthuniq() != null) {
                        mUSerId = clientInfo.getAuthuniq();
                        mUSerIdForShowError = clientInfo.getAuthuniq();
                        try {
                            metaData = "<?xml version=\"1.0\"?>" + metaData;

                            String[] values = Helper.parseXMLByDOM(metaData, "umeta",
                                    "parameter", "value");
                            timeToLive = Integer.parseInt(values[0]);
                            position = values[1];

                            if (Helper.IsNullOrWhiteSpace(position)) {
                                position = "RANDOM";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            timeToLive = 30;
                            position = "";
                        }
                    }
                }
            }
        });

        sp.setListener(new StreamPlayerListener() {

            private boolean cast_flag = false;
            private String playerId;

            @Override
            public void gotNewOnDemandStreamDuration(long duration) {

            }

            // Called when the player resolves a playable URL. The URL is wrapped with movie-type
            // metadata (channel name as title, media name as subtitle, channel image) and handed
            // to the cast listener, which does the actual casting.
            @Override
            public void gotUrl(String url, long seekOffset,
                               MediaPlayerListener mediaPlayerListener) {
                MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                mediaMetadata.putString(MediaMetadata.KEY_TITLE, channelName);
                mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, mediaName);
                mediaMetadata.addImage(new WebImage(Uri.parse(channelImage)));
                mLiveChromeCastListener.onChromeCastUrlDetected(url, mediaMetadata);

            }

            @Override
            public void resolvedNativeSeek(boolean isLive, String playerId) {

            }

            @Override
            public void resolvedNoSeek(boolean isLive, String playerId) {

            }

            @Override
            public void resolvedOsaSeek(boolean isLive, long offset, String playerId) {

            }
        });

        return sp;
    }


    /**
     * Asks the current player to play live, trailing the live edge by latencyMs milliseconds.
     */
    protected void playStreamWithLatency(String streamUrl, int latencyMs) {
        sp.requestPlayLiveWithLatency(latencyMs);
    }

    /**
     * Expects params in this order: 0 is the JSON response, 1 a name in which the text after the
     * first dash becomes the media name, 2 the channel name, 3 the channel id, 4 the advert
     * argument and 6 isRadio. A blank or "null" ticketUrl shows an info dialog. Otherwise a player
     * activity is started. A JSON body missing any required key only shows an error toast.
     */
    private void parseGetLiveTVURLVolley(String... params) {
        String channelName1 = "";
        Resources res = mContext.getResources();
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.hide();
        }
        String response = params[0];

        // When Helper treats the response as an error message, it has already been handled there,
        // and parsing stops.
        if (Helper.isHandleErrorMessages(response, mContext))
            return;

        if (response.length() > 0) {
            try {
                JSONObject jObj = new JSONObject(response);
                String uriFromResponse = jObj.getString("ticketUrl")
                        .trim();
                String messageFromResponse = jObj.getString("message").trim();
                String sdFromResponse = jObj.getString("sdSuffix").trim();
                String hdFromResponse = jObj.getString("hdSuffix").trim();

                if (jObj.has("preRollStreamPath")) {
                    jObj.getString("preRollStreamPath").trim();
                }

                // A blank or literal "null" message is replaced with the stream-cannot-start text,
                // so the dialog below never shows an empty message.
                if (messageFromResponse.equals("")
                        || messageFromResponse.equals("null")) {
                    messageFromResponse = res
                            .getString(R.string.info_streamCannotStarted);
                }

                long _timespan = jObj.getLong("timeSpan");

                if (uriFromResponse == null || uriFromResponse.equals("")
                        || uriFromResponse.equals("null")) {
                    new AlertDialog.Builder(mContext)
                            .setMessage(messageFromResponse)
                            .setTitle(res.getString(R.string.str_info))
                            .setCancelable(false)
                            .setIcon(R.drawable.busy_wheel)
                            .setPositiveButton(res.getString(R.string.btn_ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                } else {
                    // For "News - Evening", the text after the first dash is " Evening", and the
                    // later trim stores "Evening". Without a dash the media name stays empty.
                    if (params[1].contains("-")) {
                        channelName1 = params[1].substring(params[1]
                                .indexOf("-") + 1);
                    }

                    Advert.AdvertHelper.GetAdvertUrlResponse(mContext, params[4]);

                    Intent playerIntent = Helper.getPlayerIntent(mContext);

                    playerIntent.putExtra("com.talvolix.streamUrlHigh",
                            uriFromResponse);
                    playerIntent.putExtra("com.talvolix.mediaName",
                            channelName1.trim());
                    playerIntent.putExtra("com.talvolix.channelName",
                            params[2]);
                    playerIntent.putExtra("com.talvolix.channelId",
                            params[3]);
                    playerIntent
                            .putExtra("com.talvolix.isRadio", params[6]);
                    playerIntent.putExtra("com.talvolix.licenseTimeSpan",
                            _timespan);
                    // The activity is started from the application context, which is not an
                    // Activity, so NEW_TASK is needed for startActivity to succeed.
                    playerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    playerIntent.putExtra("com.talvolix.sdbitrate",
                            sdFromResponse);
                    playerIntent.putExtra("com.talvolix.hdbitrate",
                            hdFromResponse);
                    playerIntent.putExtra(Helper.SELECTED_URL, mMenuUrl);

                    Log.i(TAG, String.valueOf(_timespan));

                    mContext.getApplicationContext().startActivity(
                            playerIntent);
                }
            } catch (JSONException e) {
                VolleyRequestApplication.getInstance(mContext)
                        .showErrorToast();

                e.printStackTrace();
            }
        }
    }



    /**
     * Builds a new player and ticket task, then registers onConnect to store the auth id and run
     * the task. If an auth id is already known from an earlier connection, the task also runs at
     * once. A non-zero latency marks DVR mode and is passed to the task as the play offset.
     * os.open comes last so the listener is registered before any connection.
     */
    public void initializeOSA(String streamUrl1, final int latencyMilis) {

        isInDVRMode = latencyMilis != 0;

        StreamPlayer playerForStream = setupStream(streamUrl1);

        ticketTaskVolley = new getTicketTaskVolley(playerForStream, latencyMilis);

        os.setPrironoSystemListener(new PrironoSystemListener() {

            @Override
            public void onConnect(String authId) {
                authID = authId;
                ticketTaskVolley.executeVolley();
            }
        });

        if (authID != null) {
            ticketTaskVolley.executeVolley();
        }

        // Inject version information
        // player name - player version - os version
        os.addPlayerNameAndVersion("androidmediaplayer", "androidmediaplayer",
                "" + Build.VERSION.SDK_INT);

        // Open Prirono system; onConnect delivers the auth id
        os.open();
        Log.i(TAG, "PRIRONO INITIALIZED");


    }

    /**
     * Same handling as the listener built in init: only error code 2400 opens the Ok dialog that
     * returns to the main page, on the UI thread because the problem may arrive on another thread.
     */
    @Override
    public void gotProblem(Problem problem) {
        Log.e(TAG, problem.getMessage());

        if (problem.getErrorCode() == 2400) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    Resources res = mContext.getResources();
                    AlertDialog builder = new AlertDialog.Builder(mContext)
                            .setTitle("Error")
                            .setMessage(res.getString(R.string.err_tryagain))
                            .setIcon(R.drawable.busy_wheel)
                            .setCancelable(false)
                            .setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            Helper.reDirectToMainPage(mContext);
                                        }
                                    }).create();
                    builder.show();
                }
            });
        }

    }

    /**
     * Serializes a live-TV ticket request with Gson and POSTs it as JSON through the app's Volley
     * queue. channelId goes through Integer.parseInt, so a non-numeric id throws
     * NumberFormatException. If JSON conversion fails, obj stays null.
     */
    private void getChannelTicketRequest(String authID) {

        Helper helper = new Helper();
        String url = helper.SERVICE_URL_LIVE_MULTI_DRM_TICKET;
        LiveTvTicketRequest livetvTicketObj = new LiveTvTicketRequest();
        livetvTicketObj.setCdnUri(strPlayerStream);
        livetvTicketObj.setCdnType(cdnType);
        livetvTicketObj.setStreamFormat(streamFormat);
        livetvTicketObj.setChannelId(Integer.parseInt(channelId));
        livetvTicketObj.setPrironoAuthId(authID);
        String jsonFromLocalObject = mGson.toJson(livetvTicketObj, LiveTvTicketRequest.class);
        JSONObject obj = null;
        try {
            obj = new JSONObject(jsonFromLocalObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        VolleyReqJsonResString volleyReqJsonResString =
                new VolleyReqJsonResString(mContext, Request.Method.POST, url, obj, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mTicketResponse = mGson.fromJson(response, TicketResponse.class);
                        // Three outcomes: no error and an empty ticket list shows the DRM error
                        // text; no error otherwise authorizes sp with the first ticket's auth info
                        // and hash; an error object shows its message. A network failure only
                        // shows a toast.
                        if (mTicketResponse.getError() == null && Helper.isNullOrEmpty(mTicketResponse.getTicketList()))
                            Helper.showErrorDialog(mContext, mContext.getString(R.string.drm_live_channel_error));
                        else if (mTicketResponse.getError() == null)
                            sp.setAuthorization(mTicketResponse.getTicketList().get(0).getPrironoTicket().getAuthInfo(), mTicketResponse.getTicketList().get(0).getPrironoTicket().getAuthHash());
                        else
                            Helper.showErrorDialog(mContext, mTicketResponse.getError().getMessage());


                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyRequestApplication.getInstance(mContext).showErrorToast();
                    }
                });
        VolleyRequestApplication.getInstance(mContext).addToRequestQueue(volleyReqJsonResString);
    }

    /**
     * Event version of the ticket request. It sends the event id as a string plus the usage spec
     * id, and handles the response the same way as the channel request.
     */
    private void getEventTicketRequest(String authID) {

        Helper helper = new Helper();
        String url = helper.SERVICE_URL_EVENT_MULTI_DRM_TICKET;

        EventTicketRequest eventTicketRequest = new EventTicketRequest();
        eventTicketRequest.setCdnUri(strPlayerStream);
        eventTicketRequest.setCdnType(cdnType);
        eventTicketRequest.setStreamFormat(streamFormat);
        eventTicketRequest.setEventId(channelId);
        eventTicketRequest.setUsageSpecId(usageSpecID);
        eventTicketRequest.setPrironoAuthId(authID);

        // convert the request into a JSONObject
        String jsonFromLocalObject = mGson.toJson(eventTicketRequest, EventTicketRequest.class);
        JSONObject obj = null;
        try {
            obj = new JSONObject(jsonFromLocalObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        VolleyReqJsonResString volleyReqJsonResString =
                new VolleyReqJsonResString(mContext, Request.Method.POST, url, obj, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mTicketResponse = mGson.fromJson(response, TicketResponse.class);
                        if (mTicketResponse.getError() == null && Helper.isNullOrEmpty(mTicketResponse.getTicketList()))
                            Helper.showErrorDialog(mContext, mContext.getString(R.string.drm_live_channel_error));
                        else if (mTicketResponse.getError() == null)
                            sp.setAuthorization(mTicketResponse.getTicketList().get(0).getPrironoTicket().getAuthInfo(), mTicketResponse.getTicketList().get(0).getPrironoTicket().getAuthHash());
                        else {
                            Helper.showErrorDialog(mContext, mTicketResponse.getError().getMessage());
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyRequestApplication.getInstance(mContext).showErrorToast();
                    }
                });
        VolleyRequestApplication.getInstance(mContext).addToRequestQueue(volleyReqJsonResString);
    }


    /**
     * Bundles one player with its play offset. executeVolley sends the event or channel ticket
     * request and then requests play without waiting for the response; authorization is applied
     * later, when the response arrives.
     */
    private class getTicketTaskVolley {
        int _seekOffset = 0;

        public getTicketTaskVolley(StreamPlayer sp, int seekOffset) {
            // Writes the outer _sp field, so every task plays whichever player the most recently
            // constructed task was given.
            _sp = sp;
            _seekOffset = seekOffset;
        }

        protected void executeVolley() {

            if (isEvent) {
                getEventTicketRequest(authID);
            } else {
                getChannelTicketRequest(authID);
            }

            // A positive offset plays live with that many milliseconds of latency. Zero or a
            // negative value plays at the live edge.
            if (_seekOffset > 0) {
                _sp.requestPlayLiveWithLatency(_seekOffset);
            } else {
                _sp.requestPlay();
            }
        }
    }

}
