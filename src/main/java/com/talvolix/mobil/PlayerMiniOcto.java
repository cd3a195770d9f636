/*
 * Plays a live channel or event stream through the Prirono client in a full-screen activity,
 * with timeshift (DVR) seeking, HD/SD switching, a programme guide drawer and a quick channel
 * strip. initPlayer reads the launch extras, wires the controls and creates the PrironoSystem;
 * once it connects, getTicketTaskVolley posts a ticket request whose answer authorizes the current
 * StreamPlayer, and that player's gotUrl callback hands a URL to playStream, which drives an
 * Android MediaPlayer on the preview surface. Seeking never moves the MediaPlayer itself: every
 * seek, pause-resume or return to live rebuilds the stream through initializeOSA, using
 * seekOffset, the milliseconds behind live. Several Handlers run timed work (control auto-hide,
 * license timeout, analytics pings, debounced DVR restarts, a floating user-id overlay), and
 * onDestroy removes them all. Switching channel fetches a CDN list and relaunches this activity
 * with fresh extras.
 */
package com.talvolix.mobil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.app.NotificationCompat;
import androidx.core.view.MenuItemCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvolix.mobil.adapters.AdapterLiveChannelsTvGuide;
import com.talvolix.mobil.adapters.AdapterRecyclerView;
import com.talvolix.mobil.bitmap.util.DividerItemDecoration;
import com.talvolix.mobil.helpers.ApplicationTrack;
import com.talvolix.mobil.helpers.ErrorLoger;
import com.talvolix.mobil.helpers.Helper;
import com.talvolix.mobil.reqItems.EventTicketRequest;
import com.talvolix.mobil.reqItems.LiveTvTicketRequest;
import com.talvolix.mobil.resItems.CdnListResponse;
import com.talvolix.mobil.resItems.Channel;
import com.talvolix.mobil.resItems.DailyGuideResponse;
import com.talvolix.mobil.resItems.Program;
import com.talvolix.mobil.resItems.TicketResponse;
import com.talvolix.mobil.volley.VolleyReqJsonResString;
import com.talvolix.mobil.volley.VolleyRequestApplication;
import com.talvolix.mobil.volley.VolleyWithoutReqResString;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.prirono.android.client.OctoStatic;
import com.prirono.android.client.PrironoPortListener;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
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
 * Implements the MediaPlayer prepared, buffering and video-size listeners so that each MediaPlayer
 * built in playStream can register this activity directly. onVideoSizeChanged fills videoWidth and
 * videoHeight, which both screen-fit methods and the overlay placement read.
 */
public class PlayerMiniOcto extends AppCompatActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnVideoSizeChangedListener {
    private static final String TAG = "OCTOMINI";
    /**
     * Created by OctoStatic.create on every initPlayer call. Every stream player comes from it,
     * and onDestroy terminates it.
     */
    private PrironoSystem os;
    /**
     * Stream player that getTicketTaskVolley asks to play, either live or with a latency. The
     * task's constructor and onConnect both overwrite it.
     */
    StreamPlayer _sp;
    /**
     * Set by setupStream in initializeOSA and in onConnect, and handed to the ticket task
     * constructor, which copies it into _sp.
     */
    StreamPlayer mStreamPlayer;
    /**
     * Always the most recently created stream player, because setupStream assigns it on every
     * call. Ticket responses authorize this one. After onConnect it is the same object as _sp,
     * since _sp takes the result of the last setupStream call.
     */
    private StreamPlayer sp;
    MediaPlayer mMediaPlayer;
    ActionBar mActionbar;
    ShareActionProvider mShareActionProvider = null;
    /**
     * Read by the completion listener in playStream, which plays the first queued URI when a
     * stream ends.
     */
    private LinkedList<Uri> urlQueue = new LinkedList<Uri>();
    private SurfaceHolder mHolder;
    private SurfaceView mPreview, mOverlay;
    private ImageButton mPlayBackButton, mPlayForwardButton, mPlayStrechScreen, mPlayPause, mResulationControlButton;
    private SeekBar mSeekbar;
    private TextView mTxtDVRTime;
    private ProgressBar mProgress, prgsHorizontalListChannels;
    private LinearLayout mPlayerControlPanel, lnrlytProgrammeList, quickChannelListLinearLayout;
    private ListView lstVwProgrammeList;
    private String mediaName, channelName, channelId, streamUrlHigh, streamUrlLow, isRadio, channelCatalog, streamFormat;
    private String PreRollStreamPath, PreRollDuration;
    private ProblemListener mProblemListener;
    private Handler analyticsHandler = new Handler();
    /**
     * Fires licenseEnd once the license time span from the launch extras runs out.
     */
    private final Handler licenseHandler = new Handler();
    private final Handler handlerPlayerControlPanel = new Handler();
    /**
     * Re-posts the floating runnable every three seconds while the user-id watermark is on screen.
     */
    private Handler mOverlayFloat = new Handler();
    /**
     * Posts priroNoIdRunnable once per StartOverlay call, showing the user id as a toast.
     */
    private Handler mPriroNoIdHandler = new Handler();
    /**
     * Sent with every ticket request. usageSpecID is 0 when its extra is absent and is only used
     * for events.
     */
    private Integer usageSpecID, cdnType;
    /**
     * Wall-clock time the player is showing, which is now minus seekOffset. It is rebuilt on every
     * seek, and the programme-name lookup and the guide adapter compare programme times against
     * it.
     */
    private Calendar calenderForDVRTime;
    private Date dvrTime;
    private ArrayList<String> pageNavigation;
    private String strCurrentTime;
    private String authID;
    private Activity mActivity;
    private Context mContext;
    private Tracker mGaTracker;
    private ImageButton btnOpenGuideList, btnCloseGuideList, btnOpenQuickList, btnCloseQuickList;
    /**
     * Timeshift length in milliseconds, set when the stream player resolves OSA seeking. It stays
     * null until then.
     */
    private Long durationAmount;
    /**
     * Today's guide for the current channel. It is null until the guide response arrives. A
     * non-empty list is what lets showPlayerControlPanel reveal the guide button.
     */
    private List<Program> lstProgrammes;
    private TranslateAnimation animLeftToRightProgrammes2, animRightToLeftProgrammes2;
    private Animation animrigttoleft, animlefttoright;
    private RecyclerView mLive_tv_QuickList_List;
    private RecyclerView.LayoutManager mLayoutManager;
    private DailyGuideResponse mDailyGuideResponse;
    private AdapterLiveChannelsTvGuide mTvGuideAdapter;
    /**
     * Index of the current channel in Helper.channels for channelCatalog. DPAD up/down and the
     * quick strip move it, and it travels to the relaunched player as the clikedPosition extra.
     */
    private int mPosition;
    private ErrorLoger errorLog;
    private Button mReturnLive;
    /**
     * strPlayerStream is the URL that initializeOSA plays, chosen by setHd between streamUrlHigh
     * and streamUrlLow.
     */
    private String strPlayerStream = "", strBrodcastDef = "";
    /**
     * Decoder-reported video size. Zero means unknown, and the fit methods then fall back to
     * 320x200.
     */
    private int videoWidth = 0, videoHeight = 0;
    private boolean isEvent;
    /**
     * Milliseconds behind the live edge, where 0 means live. It is derived as seekbar max minus
     * progress: for example, max 7,200,000 with progress 6,600,000 gives 600,000, which is ten
     * minutes back.
     */
    private int seekOffset = 0;
    private String sdBitRate = "", hdBitRate = "";
    private CdnListResponse mCdnListResponse;
    private TicketResponse mTicketResponse;
    /**
     * True when two distinct non-blank stream URLs exist. It decides whether the HD toggle button
     * is shown.
     */
    private boolean hasHD = true;
    getTicketTaskVolley ticketTaskVolley = null;
    private String mUSerId = "", mUSerIdForShowError = "";
    private String mMenuUrl;
    /**
     * Overlay state. mOCnt counts three-second moves, timeToLive is the display time in seconds
     * from the stream metadata (30 by default), and position is the placement code that
     * floatingOverlay branches on.
     */
    private int mOCnt = 0;
    private int timeToLive = 30;
    private String position = "";
    /**
     * True only while a radio stream keeps playing behind its notification. onResume then skips
     * rebuilding the stream, and onStart reveals the controls.
     */
    private boolean isActivityInBackground = false;
    /**
     * isInDVRMode is true whenever initializeOSA starts at a nonzero offset. showGuideList then
     * leaves the adapter unrefreshed.
     */
    private Boolean isInDVRMode = false, mIsScreenStretched = false;
    /**
     * Clock reading taken when the user pauses, where 0 means no pause is pending. On resume the
     * paused span is added to seekOffset, so playback continues from where it stopped rather than
     * at live.
     */
    private long pauseTimeInMilisecond = 0;
    IntentFilter intentFilter = null;
    private final Handler handlerDoDVR = new Handler();
    private Gson mGson = new Gson();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
        // The isEvent extra picks the event layout. A missing key counts as a live channel, and
        // initQuickChannelList also hides the strip's open button for events.
        isEvent = getIntent().getExtras().containsKey("com.talvolix.isEvent") ? getIntent().getExtras().getBoolean("com.talvolix.isEvent") : false;
        if (!isEvent) {
            setContentView(R.layout.video_liveocto);
        } else {
            setContentView(R.layout.video_event);
        }
        mContext = this;
        mActivity = this;
        initPlayer();
        registerReceiver(m_timeChangedReceiver, intentFilter);

    }

    /**
     * Runs from onCreate and again from onNewIntent, so it reapplies everything from the current
     * intent: decoded stream URLs, channel data, view lookups, listeners, timers, a new
     * PrironoSystem, the quick strip and the guide request. Playback itself starts later in
     * onResume, which picks the HD or SD URL and calls initializeOSA.
     */
    private void initPlayer() {

        Bundle bundle = getIntent().getExtras();
        // Installs a thread policy that permits everything, so StrictMode flags nothing done on
        // this thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        try {
            streamUrlHigh = URLDecoder.decode(bundle.getString("com.talvolix.streamUrlHigh"), "UTF-8");
            streamUrlLow = URLDecoder.decode(bundle.getString("com.talvolix.streamUrlLow"), "UTF-8");
            // HD switching is offered only when both URLs are non-blank and differ. A single-entry
            // CDN list puts the same URL in both extras, so hasHD becomes false and the HD button
            // is hidden.
            if (Helper.IsNullOrWhiteSpace(streamUrlHigh) || Helper.IsNullOrWhiteSpace(streamUrlLow) || streamUrlHigh.equals(streamUrlLow)) {
                hasHD = false;
            } else {
                hasHD = true;
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mediaName = bundle.getString("com.talvolix.mediaName");
        channelName = bundle.getString("com.talvolix.channelName");
        channelCatalog = bundle.getString("com.talvolix.channelCatalog");
        channelId = bundle.getString("com.talvolix.channelId");
        streamFormat = bundle.getString("com.talvolix.channelNo");
        cdnType = bundle.getInt("com.talvolix.cdnType");
        // isRadio is kept as a String and compared with "true" in onPause and getShareIntent. An
        // absent key means "false".
        isRadio = bundle.containsKey("com.talvolix.isRadio") ? bundle.getString("com.talvolix.isRadio") : "false";
        usageSpecID = bundle.containsKey("com.talvolix.usageSpecId") ? bundle.getInt("com.talvolix.usageSpecId") : 0;
        // Bundle.getInt yields 0 when the key is absent, so a launch without a clicked position
        // starts at the first channel.
        mPosition = bundle.getInt("clikedPosition");
        Log.e(TAG, "initPlayer mPosition: " + mPosition);


        // Filter for the once-a-minute system tick handled by m_timeChangedReceiver.
        intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        calenderForDVRTime = Calendar.getInstance(Locale.getDefault());
        mUSerIdForShowError = Helper.getPrefString(mContext, "USERID");

        // The action bar's up button finishes the activity through onOptionsItemSelected. The
        // title shows the channel alone, or "channel - media" when a media name exists.
        mActionbar = getSupportActionBar();
        mActionbar.setHomeButtonEnabled(true);
        mActionbar.setDisplayShowHomeEnabled(true);
        mActionbar.setDisplayHomeAsUpEnabled(true);

        if (Helper.IsNullOrWhiteSpace(mediaName)) {
            mActionbar.setTitle(channelName);
        } else {
            mActionbar.setTitle(channelName + " - " + mediaName);
        }

        errorLog = new ErrorLoger(this);
        mUSerIdForShowError = Helper.getPrefString(mContext, "USERID");
        mGaTracker = ((ApplicationTrack) mContext.getApplicationContext()).getTracker();

        mPlayBackButton = (ImageButton) this.findViewById(R.id.playBack);
        mPlayForwardButton = (ImageButton) this.findViewById(R.id.playForward);
        mPlayStrechScreen = (ImageButton) this.findViewById(R.id.playStretchScreen);
        mResulationControlButton = (ImageButton) this.findViewById(R.id.hdOnOffTextView);
        mPlayPause = (ImageButton) this.findViewById(R.id.playPauseButton);
        mReturnLive = (Button) this.findViewById(R.id.returnLiveButton);
        mPlayerControlPanel = (LinearLayout) this.findViewById(R.id.playerControlPanel);
        mProgress = (ProgressBar) this.findViewById(R.id.videoProgress);
        mSeekbar = (SeekBar) this.findViewById(R.id.seekBarVideo);
        mTxtDVRTime = (TextView) this.findViewById(R.id.txtPlayerDVRTime);
        mPreview = (SurfaceView) this.findViewById(R.id.surface);
        mOverlay = (SurfaceView) this.findViewById(R.id.overlay);
        btnOpenGuideList = (ImageButton) this.findViewById(R.id.btnOpenProgrammesList);
        btnCloseGuideList = (ImageButton) this.findViewById(R.id.btnCloseProgrammesList);


        // Pushes the guide button below the action bar, plus CalculatePixel(1). adjustVideoScreen
        // and stretchVideoScreen recompute this margin for each orientation.
        LinearLayout.LayoutParams DocBtnOpenGuideList = (LinearLayout.LayoutParams) btnOpenGuideList.getLayoutParams();
        DocBtnOpenGuideList.topMargin = Helper.getActionBarHeight(mContext) + Helper.CalculatePixel(mContext, 1);
        btnOpenGuideList.setLayoutParams(DocBtnOpenGuideList);


        lnrlytProgrammeList = (LinearLayout) this.findViewById(R.id.lnrlytProgrammeList);
        lstVwProgrammeList = (ListView) this.findViewById(R.id.lstVwTvGuide);


        // Hides the controls five seconds after start. showPlayerControlPanel re-posts the same
        // runnable after removing it, so the delay always counts from the latest reveal.
        handlerPlayerControlPanel.postDelayed(playerControlPanelHide, 5000);
        // Shared by the system and every stream player. A problem carrying the authduplicate id
        // clears the stored login and broadcasts MULTILOGIN, which mMessageReceiver turns into a
        // login dialog once startSessionChecker has registered it. Any problem with a message is
        // also toasted, posted to the UI thread so it shows whatever thread reports it.
        mProblemListener = new ProblemListener() {

            @Override
            public void gotProblem(final Problem problem) {
                Log.e(TAG, "Problem: " + problem.toString());
                if (problem.getMessage() != null) {
                    if (problem.hasProblemId("authduplicate")) {

                        Log.i(TAG, "MultiLogin Error Message Displayed");

                        Helper.removePrefString(mContext, "USERLOGIN");
                        Helper.removePrefString(mContext, "Authorization");

                        Intent intent = new Intent("DT-BROADCAST-EVENTS");
                        intent.putExtra("DT-BROADCAST-MESSAGE", "MULTILOGIN");
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

                    }

                    PlayerMiniOcto.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(PlayerMiniOcto.this, problem.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        };


        // Each call builds a fresh system object bound to this activity. The port listener only
        // logs the bound address and port.
        os = OctoStatic.create(PlayerMiniOcto.this, mProblemListener, new PrironoPortListener() {
            @Override
            public void onPortBound(final String ip, final int port) {
                Log.e(TAG, "ip: " + ip + "port: " + port);
            }
        });
        mHolder = mPreview.getHolder();

        // Puts the overlay surface above the video surface and gives it an alpha channel, so
        // drawIt can paint the user id over the video and clear everything else to transparent.
        // Redrawing on both creation and change keeps the text after the surface is rebuilt.
        mOverlay.setZOrderMediaOverlay(true);
        mOverlay.getHolder().setFormat(PixelFormat.RGBA_8888);
        mOverlay.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                surfaceDrawing(holder);
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceDrawing(holder);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });

        // Dims the system bars on API levels above 10. The nested check sets the same flag again.
        if (Helper.getAndroidVersion() > 10) {

            mPreview.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            if (Helper.getAndroidVersion() > 13)
                mPreview.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

        }
        // A touch-down reveals the controls with extender false, so touching does not extend an
        // already visible panel's timer. Returning false leaves the event for the view's other
        // handling.
        mPreview.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.i(TAG, "Player MotionEvent ACTION DOWN");
                    showPlayerControlPanel(false);

                }
                return false;

            }
        });

        // Switching quality stops and releases the current MediaPlayer, flips strPlayerStream
        // between the two URLs with toggleHd, and rebuilds the whole stream through initializeOSA.
        if (hasHD) {
            mResulationControlButton.setVisibility(View.VISIBLE);
            mResulationControlButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mProgress.setVisibility(View.VISIBLE);
                    if (mMediaPlayer != null) {
                        mMediaPlayer.stop();
                        releaseMediaPlayer();
                    }
                    toggleHd();
                    initializeOSA(strPlayerStream);

                }
            });
        } else {
            mResulationControlButton.setVisibility(View.GONE);
        }
        // Rebuilds the stream at the live edge with seekOffset 0. updateHd restores the URL that
        // matches the HD/SD tag on the resolution button, which is hidden while behind live.
        mReturnLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgress.setVisibility(View.VISIBLE);
                mResulationControlButton.setVisibility(View.VISIBLE);
                v.setVisibility(View.GONE);
                if (mMediaPlayer != null) {
                    releaseMediaPlayer();
                }
                updateHd();
                seekOffset = 0;

                initializeOSA(strPlayerStream);

            }
        });
        // DPAD up from the seekbar moves focus into the programme list. Transcript mode 2 (always
        // scroll) and stack-from-bottom keep the list showing its end.
        mSeekbar.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    Log.e(TAG, "mSeekbar KEYCODE_DPAD_UP");

                    lstVwProgrammeList.setTranscriptMode(2);
                    lstVwProgrammeList.setStackFromBottom(true);
                    lstVwProgrammeList.setFocusable(true);
                    lstVwProgrammeList.requestFocus();
                }
                return false;
            }
        });
        // The extra holds seconds. Negative values clamp to 0, and the result is turned into
        // milliseconds, e.g. 3600 becomes 3,600,000. Removing any pending licenseEnd first keeps a
        // re-run of initPlayer from stacking a second timer.
        long timeSpan = bundle.getLong("com.talvolix.licenseTimeSpan");

        if (timeSpan < 0) {
            timeSpan = 0;
        }
        timeSpan = timeSpan * 1000;

        licenseHandler.removeCallbacks(licenseEnd);
        licenseHandler.postDelayed(licenseEnd, timeSpan);

        mGaTracker.setScreenName("Player-Octo-Native/" + channelName + "/" + mediaName);
        mGaTracker.send(new HitBuilders.AppViewBuilder().build());

        // The first playing event goes out five minutes (300,000 ms) after start, and
        // callAnalytics then re-posts itself at the same interval.
        analyticsHandler.removeCallbacks(callAnalytics);
        analyticsHandler.postDelayed(callAnalytics, 300000);


        mLive_tv_QuickList_List = (RecyclerView) findViewById(R.id.playerQuickChannels);
        btnOpenQuickList = (ImageButton) this.findViewById(R.id.btnOpenQuickList);
        btnCloseQuickList = (ImageButton) this.findViewById(R.id.btnCloseQuickList);
        quickChannelListLinearLayout = (LinearLayout) this.findViewById(R.id.channelList);
        animrigttoleft = AnimationUtils.loadAnimation(mContext, R.anim.player_left_to_right);
        animlefttoright = AnimationUtils.loadAnimation(mContext, R.anim.player_right_to_left);
        initQuickChannelList();

        // Steps one minute toward live. SeekBar clamps progress to its max, so near the edge the
        // offset becomes 0 and the fixed offset-zero label shows. Example: max 7,200,000 and
        // progress 6,000,000 → 6,060,000, offset 1,140,000 ms, diff 19 → minutes-only text with
        // 19. The stream is not rebuilt here: runnableDoDVR runs two seconds after the last press,
        // so rapid presses collapse into one restart.
        mPlayForwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mSeekbar.getProgress() < mSeekbar.getMax()) {
                    mSeekbar.setProgress(mSeekbar.getProgress() + 60000);

                    int processOffset = mSeekbar.getMax() - mSeekbar.getProgress();
                    seekOffset = processOffset;
                    calenderForDVRTime = Calendar.getInstance(Locale.getDefault());
                    calenderForDVRTime.add(Calendar.MILLISECOND, -processOffset);

                    String dvrTimeText = "";
                    int diff = processOffset / 1000 / 60;

                    // Whole minutes behind live pick the text. 0 or less gives the fixed label,
                    // 1–60 gives minutes only, and above 60 gives hours, the remaining minutes and
                    // the HH:mm being shown. For example, 90 minutes gives hours 1 and minutes 30,
                    // with the clock reading of now minus 90 minutes.
                    if (diff <= 0) {

                        dvrTimeText = "<strong>CanlI YayIn</strong>";
                    } else if (diff <= 60) {

                        dvrTimeText = String.format(Locale.US, "<strong>-%1$02d dk.</strong>", diff);

                    } else {

                        int hours = diff / 60;

                        dvrTimeText = String.format(Locale.US, "<strong>-%1$02d saat %2$02d dk.</strong><br/><small>%3$tH:%3$tM</small>", hours, diff - hours * 60, calenderForDVRTime.getTime());
                    }
                    mTxtDVRTime.setVisibility(View.VISIBLE);
                    mTxtDVRTime.setText(Html.fromHtml(dvrTimeText));
                }

                handlerDoDVR.removeCallbacks(runnableDoDVR);
                handlerDoDVR.postDelayed(runnableDoDVR, 2000);
            }
        });

        // Steps one minute away from live. SeekBar clamps progress at 0, so the offset never
        // exceeds max. Unlike the forward button there is no guard, so pressing at 0 still
        // schedules a rebuild at the oldest buffered point.
        mPlayBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calenderForDVRTime = Calendar.getInstance(Locale.getDefault());
                mSeekbar.setProgress(mSeekbar.getProgress() - 60000);

                int processOffset = mSeekbar.getMax() - mSeekbar.getProgress();
                seekOffset = processOffset;
                calenderForDVRTime.add(Calendar.MILLISECOND, -processOffset);

                String dvrTimeText = "";
                int diff = processOffset / 1000 / 60;

                if (diff <= 0) {

                    dvrTimeText = "<strong>CanlI YayIn</strong>";
                } else if (diff <= 60) {

                    dvrTimeText = String.format(Locale.US, "<strong>-%1$02d dk.</strong>", diff);

                } else {

                    int hours = diff / 60;

                    dvrTimeText = String.format(Locale.US, "<strong>-%1$02d saat %2$02d dk.</strong><br/><small>%3$tH:%3$tM</small>", hours, diff - hours * 60, calenderForDVRTime.getTime());
                }
                mTxtDVRTime.setVisibility(View.VISIBLE);
                mTxtDVRTime.setText(Html.fromHtml(dvrTimeText));

                handlerDoDVR.removeCallbacks(runnableDoDVR);
                handlerDoDVR.postDelayed(runnableDoDVR, 2000);
            }
        });

        // The button toggles between stretch-to-fill and aspect-correct fit. Both methods return
        // early while no MediaPlayer exists.
        mPlayStrechScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsScreenStretched) {
                    stretchVideoScreen(mMediaPlayer);
                } else {
                    adjustVideoScreen(mMediaPlayer);
                }
            }
        });
        btnOpenQuickList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuickChannelList();
            }
        });
        btnOpenGuideList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGuideList();
            }
        });

        btnCloseGuideList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideGuideList(true);
            }
        });

        btnCloseQuickList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideQuickChannelList(true);
            }
        });

        // Seeks to the start of the tapped programme. Start and end are parsed as UTC and
        // converted to the default zone. A programme that ended before the timeshift window (now
        // minus the seekbar max) is ignored, and one starting now or later changes nothing.
        // Example: a programme that began 45 minutes ago gives diff 45, so updateDVRText(45) moves
        // 2,700,000 ms behind live.
        lstVwProgrammeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View container, final int position, long id) {


                Log.e(TAG, "lstVwProgrammeList position: " + position);
                Log.e(TAG, "lstVwProgrammeList adapter.getCount(): " + parent.getCount());
                Log.e(TAG, "lstVwProgrammeList adapter.getChildCount(): " + parent.getChildCount());
                Log.e(TAG, "lstVwProgrammeList lstVwProgrammeList.getCount(): " + lstVwProgrammeList.getCount());
                Log.e(TAG, "lstVwProgrammeList lstVwProgrammeList.getChildCount(): " + lstVwProgrammeList.getChildCount());

                final Program selectedProgramme = (Program) parent.getItemAtPosition(position);
                // The drawer closes with its open button hidden, and the quick-strip button comes
                // back before any seek is decided.
                hideGuideList(false);
                btnOpenQuickList.setVisibility(View.VISIBLE);


                Date start = Helper.ConvertDateTimeFromZone1ToDefaultZone("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", TimeZone.getTimeZone("UTC"), selectedProgramme.getUtcStartDate());
                Date end = Helper.ConvertDateTimeFromZone1ToDefaultZone("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", TimeZone.getTimeZone("UTC"), selectedProgramme.getUtcEndDateTime());
                Date now = Helper.GetLocalDateTime("dd.MM.yyyy HH:mm:ss", new Date());


                if (end.getTime() < now.getTime() - mSeekbar.getMax()) {
                    return;
                }
                if (start.getTime() < now.getTime()) {
                    long diff = (now.getTime() - start.getTime()) / 60000;
                    updateDVRText((int) diff);

                }
            }
        });

        // The guide request is asynchronous. Until it answers, lstProgrammes stays null and the
        // guide button stays hidden.
        getChannelProgrammeList();

    }

    /**
     * Maps remote keys to on-screen controls. Media keys perform clicks on the matching buttons,
     * so all seek and pause logic stays in the button listeners.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.e(TAG, "event: " + event);

        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (keyCode) {

                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                case KeyEvent.KEYCODE_FORWARD:
                    if (mPlayForwardButton != null) {
                        mPlayForwardButton.performClick();
                        return true;
                    }
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    if (mPlayBackButton != null) {
                        mPlayBackButton.performClick();
                        return true;
                    }
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    if (mPlayPause != null) {
                        mPlayPause.performClick();
                        return true;
                    }
                // Steps to the next channel only while the panel is INVISIBLE, the state BACK
                // sets; the auto-hide runnable sets GONE instead. The bound is the catalog size,
                // e.g. size 20 allows positions up to 19. With the panel visible, the press only
                // extends its timer.
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (mPlayerControlPanel.getVisibility() == View.INVISIBLE) {
                        if (mPosition + 1 < Helper.channels.get(channelCatalog).size()) {
                            mPosition++;
                            Log.e(TAG, "KEYCODE_DPAD_DOWN mPosition: " + mPosition);
                            Toast.makeText(PlayerMiniOcto.this, "keyCode: " + keyCode + "mPosition: " + mPosition, Toast.LENGTH_LONG).show();
                            setChannel(Helper.channels.get(channelCatalog).get(mPosition));
                        }
                        return true;
                    } else {
                        showPlayerControlPanel(true);
                    }

                // Steps to the previous channel while the decremented position stays at 0 or
                // above, and loads it through setChannel.
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (mPlayerControlPanel.getVisibility() == View.INVISIBLE) {
                        if (mPosition > 0) {
                            mPosition--;
                            Log.e(TAG, "KEYCODE_DPAD_UP mPosition: " + mPosition);
                            Toast.makeText(PlayerMiniOcto.this, "keyCode: " + keyCode + "mPosition: " + mPosition, Toast.LENGTH_LONG).show();
                            setChannel(Helper.channels.get(channelCatalog).get(mPosition));
                            return true;
                        }

                        return true;
                    } else
                    {
                        showPlayerControlPanel(true);
                    }

                // With the panel visible, the auto-hide timer is extended, and the key is then
                // passed to onKeyDown for default focus handling.
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (mPlayerControlPanel.getVisibility() == View.VISIBLE) {
                        showPlayerControlPanel(true);
                    }
                        return super.onKeyDown(keyCode, event);

                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    showPlayerControlPanel(true);
                    return true;

                // The first BACK hides the panel, both drawers, the action bar and the system UI.
                // BACK while the panel is not visible finishes the activity.
                case KeyEvent.KEYCODE_BACK:

                    if (mPlayerControlPanel.getVisibility() == View.VISIBLE) {
                        Log.i(TAG, "KEYCODE_BACK mPlayerControlPanel VISIBLE");
                        hideQuickChannelList(false);
                        getSupportActionBar().hide();
                        hideGuideList(false);
                        Helper.hideSystemUI(mPreview, mContext);
                        mPlayerControlPanel.setVisibility(View.INVISIBLE);
                    } else {
                        finish();
                    }

                    return true;

                default:
                    return super.onKeyDown(keyCode, event);

            }
        }
        return false;
    }

    /**
     * Collapses every overlay together. The false arguments also remove the drawer open buttons,
     * so a later reveal decides afresh which buttons to show.
     */
    private Runnable playerControlPanelHide = new Runnable() {

        @Override
        public void run() {
            Log.i(TAG, "Player Control Panel Hide");

            hideQuickChannelList(false);
            getSupportActionBar().hide();
            hideGuideList(false);
            Helper.hideSystemUI(mPreview, mContext);
            mPlayerControlPanel.setVisibility(View.GONE);

        }
    };

    /**
     * Reveals the panel, the action bar and the system UI, shows the guide button only once a
     * non-empty programme list has loaded, and restarts the five-second auto-hide. When the panel
     * is already visible, only extender true restarts the timer, so a D-pad press keeps it up
     * while a touch does not.
     */
    public void showPlayerControlPanel(boolean extender) {

        if (mPlayerControlPanel.getVisibility() != View.VISIBLE) {
            if ((lstProgrammes != null) && (lstProgrammes.size() > 0)) {

                btnOpenGuideList.setVisibility(View.VISIBLE);
            }
            btnOpenQuickList.setVisibility(View.VISIBLE);
            mPlayerControlPanel.setVisibility(View.VISIBLE);

            getSupportActionBar().show();
            Helper.showSystemUI(mPreview);

            mPlayerControlPanel.requestLayout();

            handlerPlayerControlPanel.removeCallbacks(playerControlPanelHide);
            handlerPlayerControlPanel.postDelayed(playerControlPanelHide, 5000);

        } else if (extender) {

            handlerPlayerControlPanel.removeCallbacks(playerControlPanelHide);
            handlerPlayerControlPanel.postDelayed(playerControlPanelHide, 5000);
        }
    }

    /**
     * Starts the moving watermark and, at the same moment, a single toast with the same id.
     */
    private void StartOverlay() {
        mOverlayFloat.removeCallbacks(floating);
        mOCnt = 0;
        mOverlayFloat.post(floating);
        mPriroNoIdHandler.post(priroNoIdRunnable);
    }


    /**
     * Shows the id once. An id already cleared by floating leaves nothing to show.
     */
    Runnable priroNoIdRunnable = new Runnable() {

        @Override
        public void run() {
            if (!TextUtils.isEmpty(mUSerId)) {
                Toast.makeText(mContext, "USER ID:" + mUSerId, Toast.LENGTH_LONG).show();
            }

        }
    };

    // Moves the user id watermark every 3 seconds until its time to live runs out
    Runnable floating = new Runnable() {

        @Override
        public void run() {

            // With timeToLive 30, mOCnt runs from 0 to 9 and the runnable re-posts itself ten
            // times. On the eleventh run it clears mUSerId and resets the counters.
            // floatingOverlay still runs after the reset, and with an empty id drawIt clears the
            // surface, so this last call erases the text after about thirty seconds.
            if (mOCnt < (timeToLive / 3)) {
                mOCnt++;

                mOverlayFloat.postDelayed(this, 3000);
            } else {
                mUSerId = "";
                mOCnt = 0;
                timeToLive = 30;
                mOverlayFloat.removeCallbacks(this);
            }


            floatingOverlay();

        }
    };


    /**
     * A tap on the radio notification carries NotificationMessage and only reveals the controls.
     * Any other intent, such as the one getChannelCdnListVolley sends, cancels the notification,
     * replaces the activity's intent and reruns initPlayer with its extras.
     */
    @Override
    public void onNewIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.containsKey("NotificationMessage")) {
                if (mPlayerControlPanel != null) {
                    showPlayerControlPanel(true);
                }
                return;
            }
        }

        CancelNotification(mContext, RADIO_NOTIF_ID);

        setIntent(intent);

        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        initPlayer();

    }

    /**
     * Removes the notification with the given id. Calling it when nothing is posted has no effect.
     */
    public static void CancelNotification(Context ctx, int notifyId) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
        nMgr.cancel(notifyId);
    }

    /**
     * Builds the horizontal channel strip from Helper.channels for the current catalog. An absent
     * or empty catalog leaves the strip without an adapter or click handling. The strip's open
     * button is hidden for events.
     */
    private void initQuickChannelList() {

        if (findViewById(R.id.playerQuickChannels) != null) {

            if (isEvent) {
                btnOpenQuickList.setVisibility(View.INVISIBLE);
            }
            mLive_tv_QuickList_List.setHasFixedSize(true);

            // use a linear layout manager
            mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            mLive_tv_QuickList_List.setLayoutManager(mLayoutManager);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.HORIZONTAL);
            if (mLive_tv_QuickList_List.getItemDecorationCount() == 0) {
                mLive_tv_QuickList_List.addItemDecoration(dividerItemDecoration);
            }

            AdapterRecyclerView mRecyclerViewAdapter = null;

            if (Helper.channels.get(channelCatalog) != null) {
                if (Helper.channels.get(channelCatalog).size() > 0) {
                    mRecyclerViewAdapter = new AdapterRecyclerView(Helper.channels.get(channelCatalog), (AppCompatActivity) mContext);

                    mLive_tv_QuickList_List.setAdapter(mRecyclerViewAdapter);
                    mRecyclerViewAdapter.notifyDataSetChanged();
                }
            }

            if (mRecyclerViewAdapter != null) {
                mRecyclerViewAdapter.setOnItemClickListener(new AdapterRecyclerView.MyClickListener() {
                    @Override
                    public void onItemClick(int position, View v) {

                        // Keeping mPosition in step lets DPAD stepping continue from the tapped
                        // channel, and the value travels to the relaunched player.
                        mPosition = position;
                        Channel selectedChannel = Helper.channels.get(channelCatalog).get(position);
                        setChannel(selectedChannel);

                    }
                });
            }
        }


    }

    private void setChannel(final Channel _selectedChannel) {
        getChannelCdnListVolley(_selectedChannel);

    }
    
        /**
         * Switches channel by fetching that channel's CDN list and relaunching this player with
         * new extras, rather than changing the stream in place. The spinner shows during the
         * request and hides on both success and failure. A server error shows a dialog, and a null
         * list returns without launching.
         */
        private void getChannelCdnListVolley(final Channel _selectedChannel) {

            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }

            String serviceUrl = new Helper().SERVICE_URL_LIVE_MULTI_DRM_CDN_LIST;
            String url = serviceUrl + "/" + _selectedChannel.getId() + "/cdn";

        final VolleyWithoutReqResString mResString = new VolleyWithoutReqResString(mContext, Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {


                        mCdnListResponse = mGson.fromJson(response, CdnListResponse.class);


                        if (mProgress != null) {
                            if (mProgress.getVisibility() == View.VISIBLE)
                                mProgress.setVisibility(View.GONE);
                        }



                        if (mCdnListResponse.getError() != null) {

                            Helper.showErrorDialog(mContext, mCdnListResponse.getError().getMessage());

                        } else {

                            Intent intent = Helper.getPlayerIntent(mContext);

                            if (mCdnListResponse.getCdnList() == null || mCdnListResponse.getCdnList().isEmpty()) {
                                return;
                            }
                            // Only the first entry's provider is checked. Providers "0" and "1"
                            // get an error dialog and are not played by this activity.
                            if (mCdnListResponse.getCdnList().get(0).getProvider().equals("0") || mCdnListResponse.getCdnList().get(0).getProvider().equals("1")) {
                                new AlertDialog.Builder(mContext)
                                        .setTitle(getString(R.string.str_info))
                                        .setMessage(getString(R.string.drm_live_channel_error))
                                        .setPositiveButton("EXIT", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();

                                            }
                                        }).create().show();
                                return;
                            } else {
                                // Picks the two URLs. With two or more entries, the first entry is
                                // the high URL when it is flagged HD, and otherwise the second one
                                // is. With a single entry both extras get the same URL, which
                                // makes initPlayer set hasHD false.
                                if (mCdnListResponse.getCdnList().size() > 1) {
                                    if (mCdnListResponse.getCdnList().get(0).getHd()) {
                                        intent.putExtra("com.talvolix.streamUrlHigh", mCdnListResponse.getCdnList().get(0).getUri());
                                        intent.putExtra("com.talvolix.streamUrlLow", mCdnListResponse.getCdnList().get(1).getUri());
                                    } else {
                                        intent.putExtra("com.talvolix.streamUrlHigh", mCdnListResponse.getCdnList().get(1).getUri());
                                        intent.putExtra("com.talvolix.streamUrlLow", mCdnListResponse.getCdnList().get(0).getUri());
                                    }
                                } else {
                                    intent.putExtra("com.talvolix.streamUrlHigh", mCdnListResponse.getCdnList().get(0).getUri());
                                    intent.putExtra("com.talvolix.streamUrlLow", mCdnListResponse.getCdnList().get(0).getUri());
                                }
                                if (_selectedChannel.getGuide() != null) {
                                    intent.putExtra("com.talvolix.mediaName", _selectedChannel.getGuide().getNow());
                                }

                                intent.putExtra("com.talvolix.isEvent", false);
                                intent.putExtra("com.talvolix.channelName", _selectedChannel.getName());
                                intent.putExtra("com.talvolix.channelId", String.valueOf(_selectedChannel.getId()));
                                        intent.putExtra("com.talvolix.channelNo", mCdnListResponse.getStreamFormat());
                                        intent.putExtra("com.talvolix.cdnType", mCdnListResponse.getCdnList().get(0).getProvider());

                        
                                // Carries the catalog and the position so the relaunched player
                                // can rebuild the quick strip and keep DPAD stepping. NEW_TASK
                                // accompanies the start from the application context.
                                intent.putExtra("com.talvolix.channelCatalog", channelCatalog);
                                intent.putExtra("clikedPosition", mPosition);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.getApplicationContext().startActivity(intent);

                            }

                        }
                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mProgress != null) {
                            mProgress.setVisibility(View.GONE);
                        }
                        VolleyRequestApplication.getInstance(mContext).showErrorToast();
                    }

                });

        VolleyRequestApplication.getInstance(mContext).addToRequestQueue(mResString);
    }

    /**
     * Reports a screen view each time the activity becomes visible. When returning from background
     * radio playback, it also shows the controls.
     */
    @Override
    protected void onStart() {
        super.onStart();

        mGaTracker = ((ApplicationTrack) getApplicationContext()).getTracker();
        mGaTracker.setScreenName("OCTOMINI");
        mGaTracker.send(new HitBuilders.AppViewBuilder().build());

        if (isActivityInBackground && mPlayerControlPanel != null) {
            showPlayerControlPanel(true);
        }

    }

    @Override
    protected void onStop() {

        super.onStop();

    }

    /**
     * Registers mMessageReceiver for DT-BROADCAST-EVENTS and starts SessionChecker. This runs only
     * after a channel ticket returns a non-blank multi-play session key, and onDestroy undoes
     * both.
     */
    private void startSessionChecker() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("DT-BROADCAST-EVENTS"));

        Log.e(TAG, "startSessionChecker");
        startService(new Intent(mContext, SessionChecker.class));
    }

    /**
     * Chooses the stream quality and restarts playback, except when resuming from background radio
     * playback. Auto quality: no network finishes the activity, a non-mobile network gives HD on
     * tablets only, and mobile data gives SD. Manual quality: the streamQuality preference gives
     * HD on tablets only, otherwise SD. A nonzero seekOffset resumes at the same distance behind
     * live.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!isActivityInBackground) {

            SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(PlayerMiniOcto.this);

            ConnectivityManager mCM = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = mCM.getActiveNetworkInfo();

            if (mSharedPreferences.getBoolean("streamQualityAuto", true)) {

                if (activeNetwork == null) {
                    finish();
                    return;
                }

                if (activeNetwork.getType() != ConnectivityManager.TYPE_MOBILE) {
                    if (!Helper.IsTablet(PlayerMiniOcto.this)) {
                        setHd(false);
                    } else {
                        setHd(true);
                    }
                } else {
                    setHd(false);
                }

            } else if (mSharedPreferences.getBoolean("streamQuality", false)) {
                if (!Helper.IsTablet(PlayerMiniOcto.this)) {
                    setHd(false);
                } else {
                    setHd(true);
                }
            } else {
                setHd(false);
            }

            if (mMediaPlayer != null) {
                releaseMediaPlayer();
            }
            mProgress.setVisibility(View.VISIBLE);
            if (seekOffset > 0) {
                initializeOSA(strPlayerStream, seekOffset);
            } else {
                initializeOSA(strPlayerStream);
            }

        }
        // Cleared after every resume, so only the resume that directly follows background radio
        // playback skips the rebuild.
        isActivityInBackground = false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Radio keeps playing in the background. A notification whose immutable PendingIntent
        // reopens this activity with NotificationMessage is posted, and isActivityInBackground
        // stays true, so onResume will not rebuild. Without a MediaPlayer no notification is
        // posted and the flag is reset.
        if (isRadio.equals("true")) {
            isActivityInBackground = true;
            Intent intentContext = new Intent(this.getApplicationContext(), PlayerMiniOcto.class);
            intentContext.putExtra("NotificationMessage", RADIO_NOTIF_ID);

            PendingIntent contentIntentRadio = PendingIntent.getActivity(this.getApplicationContext(), 0,
                    intentContext, PendingIntent.FLAG_IMMUTABLE);
            if (mMediaPlayer != null) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(getResources().getString(R.string.app_name)).setContentIntent(contentIntentRadio)
                        .setContentText(channelName + " " + getResources().getString(R.string.info_playing)).setAutoCancel(true);

                builder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;


                NotificationManager notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
                notificationManager.notify(RADIO_NOTIF_ID, builder.build());
            } else {
                isActivityInBackground = false;
            }
        }
        try {

            if (isRadio.equals("true")) {

                // Radio is paused only when the activity is finishing. Video is always paused and
                // counts as foreground again on resume.
                if (((Activity) mContext).isFinishing()) {

                    if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                        mMediaPlayer.pause();
                    }
                    isActivityInBackground = false;

                }

            } else {
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                }
                isActivityInBackground = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Cancels the radio notification, releases the player, terminates the client (finishing on
     * completion), unregisters the receiver, stops SessionChecker and removes every Handler
     * callback this activity posts, so no runnable fires after destruction. Writing the client's
     * setup file is the last step before super.
     */
    @Override
    protected void onDestroy() {

        CancelNotification(mContext, RADIO_NOTIF_ID);
        mUSerId = "";
        releaseMediaPlayer();

        if (os != null) {
            OctoStatic.terminate(new Runnable() {
                @Override
                public void run() {
                    finish();

                }
            });
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        unregisterReceiver(m_timeChangedReceiver);
        stopService(new Intent(mContext, SessionChecker.class));
        if (licenseHandler != null) {
            licenseHandler.removeCallbacks(licenseEnd);
        }

        if (analyticsHandler != null) {
            analyticsHandler.removeCallbacks(callAnalytics);
        }
        if (handlerPlayerControlPanel != null) {
            handlerPlayerControlPanel.removeCallbacks(playerControlPanelHide);
        }

        if (mOverlayFloat != null) {
            mOverlayFloat.removeCallbacks(floating);
        }

        if (mPriroNoIdHandler != null) {
            mPriroNoIdHandler.removeCallbacks(priroNoIdRunnable);
        }

        handlerDoDVR.removeCallbacks(runnableDoDVR);

        writeOctoDebugFile();
        super.onDestroy();

    }


    /**
     * Only broadcasts LICENSE-TIMEOUT. mMessageReceiver then stops the MediaPlayer and reports a
     * screen view, which requires startSessionChecker to have registered it.
     */
    private final Runnable licenseEnd = new Runnable() {

        @Override
        public void run() {
            Log.d(TAG, "Broadcasting message");
            Intent intent = new Intent("DT-BROADCAST-EVENTS");
            intent.putExtra("DT-BROADCAST-MESSAGE", "LICENSE-TIMEOUT");
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    };

    /**
     * Sends a playing event labelled with channel and media name, then re-posts itself five
     * minutes out. The cycle continues until onDestroy removes it.
     */
    private Runnable callAnalytics = new Runnable() {

        @Override
        public void run() {

            mGaTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("PLAYER-OCTO-NATIVE").setAction("PLAYING")
                    .setLabel(channelName + "||" + mediaName).build());
            analyticsHandler.removeCallbacks(callAnalytics);
            analyticsHandler.postDelayed(callAnalytics, 300000);
            Log.i(TAG, "GAV2 Event Sent");
        }
    };


    /**
     * Every message stops the MediaPlayer first, and the message then picks the reaction.
     * MULTILOGIN and CONNECTION-ERROR show a non-cancelable dialog that goes to login or closes
     * the player, and MULTILOGIN also clears the stored credentials. LICENSE-TIMEOUT only reports
     * a screen view, LOCATION-ERROR releases the player, and SESSION-EXPIRED redirects to login.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

                String Message = intent.getStringExtra("DT-BROADCAST-MESSAGE");

                Log.d(TAG, "Got message: " + Message);

                if (mMediaPlayer != null) {
                    mMediaPlayer.stop();
                }

                if (Message.equals("MULTILOGIN")) {

                    mGaTracker.setScreenName("Player-Octo-Native/MultiLogin-Alert");
                    mGaTracker.send(new HitBuilders.AppViewBuilder().build());
                    Helper.removePrefString(mContext, "USERLOGIN");
                    Helper.removePrefString(mContext, "Authorization");

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(getString(R.string.alert_multilogin) + " (" + Helper.getPrefString(mContext, "USEREMAIL") + ")")
                            .setTitle(getResources().getString(R.string.str_info))
                            .setCancelable(false)
                            .setIcon(R.drawable.busy_wheel)
                            .setPositiveButton(getResources().getString(R.string.menu_login), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();

                                    Intent gotoLogin = new Intent(mContext, LoginActivity.class);
                                    // CLEAR_TOP with NEW_TASK starts the login screen with any
                                    // activities above it cleared. finish then closes this player
                                    // behind it.
                                    gotoLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    gotoLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(gotoLogin);

                                    finish();

                                }
                            }).setNegativeButton(getResources().getString(R.string.btn_close), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                    builder.show();
                }

                if (Message.equals("CONNECTION-ERROR")) {

                    mGaTracker.setScreenName("Player-Octo-Native/Service-Connection-Alert");
                    mGaTracker.send(new HitBuilders.AppViewBuilder().build());

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(getString(R.string.alert_connectionerror_sessionchecker) + " (" + Helper.getPrefString(mContext, "USEREMAIL") + ")")
                            .setTitle(getResources().getString(R.string.str_info))
                            .setCancelable(false)
                            .setIcon(R.drawable.busy_wheel)
                            .setPositiveButton(getResources().getString(R.string.menu_login), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();

                                    Intent gotoLogin = new Intent(mContext, LoginActivity.class);
                                    gotoLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    gotoLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(gotoLogin);

                                    finish();

                                }
                            }).setNegativeButton(getResources().getString(R.string.btn_close), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                    builder.show();


                }

                if (Message.equals("LICENSE-TIMEOUT")) {
                    mGaTracker.setScreenName("Player-Octo-Native/License-Timeout-Alert");
                    mGaTracker.send(new HitBuilders.AppViewBuilder().build());
                }
                if (Message.equals("LOCATION-ERROR")) {
                    releaseMediaPlayer();
                }

                if (Message.equals("SESSION-EXPIRED")) {
                    Helper.RedirectToLoginActivity(mContext);
                }

            }
    };

    /**
     * On each minute tick, refreshes strCurrentTime and the action-bar title, so the title follows
     * the programme at the position being watched rather than at live.
     */
    private BroadcastReceiver m_timeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                changeCurrentTime();
                getProgrammeNameFromSeekBar();
            }
        }
    };

    /**
     * Formats the current time in the tr locale as HH:mm into strCurrentTime. Any exception is
     * printed and otherwise ignored.
     */
    private void changeCurrentTime() {
        try {

            Date now = GregorianCalendar.getInstance(new Locale("tr")).getTime();
            Date systemTime = new Date(GregorianCalendar.getInstance(new Locale("tr")).getTimeInMillis() - durationAmount);
            SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm", new Locale("tr"));

            strCurrentTime = sdf2.format(now);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the first programme whose start and end strictly enclose calenderForDVRTime, the time
     * being watched, and shows its name in the title, refreshing the share intent as well.
     * Example: 30 minutes behind at 21:00, the watched time is 20:30, so a 20:00–21:15 programme
     * matches.
     */
    private void getProgrammeNameFromSeekBar() {

        if ((lstProgrammes != null) && (lstProgrammes.size() > 0)) {

            for (Program program : lstProgrammes) {
                Date start = Helper.ConvertDateTimeFromZone1ToDefaultZone("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", TimeZone.getTimeZone("UTC"), program.getUtcStartDate());
                Date end = Helper.ConvertDateTimeFromZone1ToDefaultZone("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", TimeZone.getTimeZone("UTC"), program.getUtcEndDateTime());


                if (end != null && end.getTime() > calenderForDVRTime.getTime().getTime() && ((start != null && start.getTime() < calenderForDVRTime.getTime().getTime()))) {
                    mActionbar.setTitle(channelName + " - " + program.getProgramName().trim());
                    mShareActionProvider.setShareIntent(getShareIntent());
                    break;
                }

            }
        }
    }

    /**
     * The dialog cannot be cancelled. OK is the only way out, and it finishes the activity.
     */
    private void showLicenseTimeoutMessage() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.alert_licenseTimeout) + " (" + Helper.getPrefString(mContext, "USEREMAIL") + ")")
                .setTitle(getResources().getString(R.string.str_info))
                .setCancelable(false)
                .setIcon(R.drawable.busy_wheel)
                .setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        builder.show();
    }

    private void showErrorMessage() {
        showErrorMessage(getResources().getString(R.string.err_tryagain));
    }

    /**
     * Runs on the UI thread, so it can be called from any callback. No dialog is built while the
     * activity is finishing, and OK also finishes it.
     */
    private void showErrorMessage(final String Message) {

        PlayerMiniOcto.this.runOnUiThread(new Runnable() {
            public void run() {
                if (!((Activity) mContext).isFinishing()) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(Message + " (" + Helper.getPrefString(mContext, "USEREMAIL") + ")")
                            .setTitle(getResources().getString(R.string.str_info))
                            .setCancelable(false)
                            .setIcon(R.drawable.busy_wheel)
                            .setNegativeButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    if (!((Activity) mContext).isFinishing()) {
                                        finish();
                                    }
                                }
                            });
                    builder.show();
                }
            }
        });
    }

    /**
     * The boolean only selects this overload. The dialog offers login or close, and it is
     * suppressed while a radio stream plays in the background.
     */
    private void showErrorMessage(final String Message, final boolean ErrorCode) {

        PlayerMiniOcto.this.runOnUiThread(new Runnable() {
            public void run() {
                if (!((Activity) mContext).isFinishing()) {
                    if (!isActivityInBackground) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage(Message + " (" + Helper.getPrefString(mContext, "USEREMAIL") + ")")
                                .setTitle(getResources().getString(R.string.str_info))
                                .setCancelable(false)
                                .setIcon(R.drawable.busy_wheel)
                                .setPositiveButton(getResources().getString(R.string.menu_login), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();

                                        Intent gotoLogin = new Intent(mContext, LoginActivity.class);
                                        gotoLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        gotoLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(gotoLogin);

                                        finish();
                                    }
                                }).setNegativeButton(getResources().getString(R.string.btn_close), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                        builder.show();
                    }

                }
            }
        });
    }

    /**
     * Login closes this player after opening LoginActivity, and close just finishes. Neither
     * happens while the activity is already finishing.
     */
    private void showLoginError() {
        if (!((Activity) mContext).isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.info_needsLoginForPlay))
                    .setTitle(getResources().getString(R.string.str_info))
                    .setCancelable(false)
                    .setIcon(R.drawable.busy_wheel)
                    .setPositiveButton(getResources().getString(R.string.menu_login), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            Intent gotoLogin = new Intent(PlayerMiniOcto.this, LoginActivity.class);
                            PlayerMiniOcto.this.startActivity(gotoLogin);
                            if (!((Activity) mContext).isFinishing()) {
                                finish();
                            }

                        }
                    }).setNegativeButton(getResources().getString(R.string.btn_close), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            if (!((Activity) mContext).isFinishing()) {
                                finish();
                            }

                        }
                    });
            builder.show();

        }
    }

    /**
     * Seeks to diff minutes behind live. If diff exceeds the window, progress clamps to 0, the
     * oldest point. Example: max 7,200,000 and diff 150 gives 7,200,000 − 9,000,000 < 0, so
     * progress 0 and offset 7,200,000, i.e. 120 minutes, shown as hours 2 and minutes 0. As with
     * the buttons, the rebuild waits two seconds in runnableDoDVR.
     */
    private void updateDVRText(int diff) {

        int timeCheck = mSeekbar.getMax() - (diff * 60 * 1000);

        if (timeCheck > 0) {
            mSeekbar.setProgress(mSeekbar.getMax() - (diff * 60 * 1000));
        } else {
            mSeekbar.setProgress(0);
        }

        int processOffset = mSeekbar.getMax() - mSeekbar.getProgress();
        seekOffset = processOffset;
        calenderForDVRTime = Calendar.getInstance(Locale.getDefault());
        calenderForDVRTime.add(Calendar.MILLISECOND, -processOffset);

        String dvrTimeText = "";
        int diff1 = processOffset / 1000 / 60;

        if (diff1 <= 0) {

            dvrTimeText = "<strong>CanlI YayIn</strong>";
        } else if (diff1 <= 60) {

            dvrTimeText = String.format(Locale.US, "<strong>-%1$02d dk.</strong>", diff1);

        } else {

            int hours = diff1 / 60;

            dvrTimeText = String.format(Locale.US, "<strong>-%1$02d saat %2$02d dk.</strong><br/><small>%3$tH:%3$tM</small>", hours, diff1 - hours * 60, calenderForDVRTime.getTime());
        }
        mTxtDVRTime.setVisibility(View.VISIBLE);
        mTxtDVRTime.setText(Html.fromHtml(dvrTimeText));

        handlerDoDVR.removeCallbacks(runnableDoDVR);
        handlerDoDVR.postDelayed(runnableDoDVR, 2000);
    }

    /**
     * Builds the plain-text share payload from the media name, or the channel name when that is
     * blank, followed by the listening or watching string chosen by isRadio.
     */
    private Intent getShareIntent() {

        String Message = !Helper.IsNullOrWhiteSpace(mediaName) ? mediaName : channelName;

        Message = Message + "' " + (isRadio.equals("true") ? mContext.getString(R.string.info_listening) : mContext.getString(R.string.info_watching));

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TITLE, "Example Play Android");

        String share = "#Example Play Android " + mContext.getString(R.string.info_via) + " " + "'" + Message + " " + "#exampleplay_yurtdisi" + " - " + "http://share.example/2dnm";
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, share);
        shareIntent.putExtra(Intent.EXTRA_TEXT, share);

        return shareIntent;
    }

    /**
     * The debounced seek target. It shows the spinner, rebuilds the stream at seekOffset when that
     * lies inside the window, and updates the title for the new position. An offset beyond max
     * triggers no rebuild.
     */
    private Runnable runnableDoDVR = new Runnable() {

        @Override
        public void run() {
            mProgress.setVisibility(View.VISIBLE);
            handlerDoDVR.removeCallbacks(runnableDoDVR);

            if (seekOffset <= mSeekbar.getMax()) {
                initializeOSA(strPlayerStream, seekOffset);
            }
            getProgrammeNameFromSeekBar();
        }
    };

    @Override
    public void onPrepared(MediaPlayer mp) {
    }

    /**
     * Above 90 percent hides the spinner and 90 or less shows it again, so the spinner follows
     * buffering dips during playback.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // How much of this media item has been buffered?
        if (percent > 90) {
            if (mProgress.getVisibility() == View.VISIBLE) {
                mProgress.setVisibility(View.GONE);
            }
        } else {
            if (mProgress.getVisibility() == View.GONE) {
                mProgress.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Called from the info listener when video rendering starts, not from onPrepared. It fits the
     * video, hides the spinner and DVR text, and binds play/pause. Since the handler is bound
     * here, that button does nothing before the first frame renders.
     */
    public void onPreparedEvents(final MediaPlayer mp) {
        Log.d(TAG, "Playing");
        adjustVideoScreen(mMediaPlayer);
        mProgress.setVisibility(View.GONE);
        mTxtDVRTime.setVisibility(View.GONE);
        if (Helper.getAndroidVersion() > 10) {
            mPreview.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            if (Helper.getAndroidVersion() > 13)
                mPreview.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
        mPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMediaPlayer != null) {
                    boolean isPlaying = false;
                    // isPlaying throws IllegalStateException on a player in the wrong state. The
                    // exception is logged and the press is treated as a resume.
                    try {
                        isPlaying = mMediaPlayer.isPlaying();
                    } catch (IllegalStateException e) {
                        Log.i(TAG, "We can't check isPlaying now. " + e.getMessage());
                    }

                    // Pause keeps the MediaPlayer and records the time. Resume never calls
                    // start(): it releases the player and rebuilds the stream at an offset grown
                    // by the paused span. For example, live paused for three minutes gives
                    // seekOffset 180,000. An offset beyond the window falls back to live.
                    if (isPlaying) {
                        mMediaPlayer.pause();
                        mPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_player_play_button));
                        pauseTimeInMilisecond = Helper.GetLocalDateTime("dd.MM.yyyy hh:mm:ss", new Date()).getTime();

                    } else {
                        mPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_pause));

                        if (mMediaPlayer != null) {
                            releaseMediaPlayer();
                        }

                        if (pauseTimeInMilisecond > 0) {
                            long curTime = Helper.GetLocalDateTime("dd.MM.yyyy hh:mm:ss", new Date()).getTime();
                            int processOffset = mSeekbar.getMax() - mSeekbar.getProgress();
                            processOffset += (curTime - pauseTimeInMilisecond);
                            seekOffset = processOffset;
                            pauseTimeInMilisecond = 0;
                        }

                        mProgress.setVisibility(View.VISIBLE);
                        if (seekOffset > mSeekbar.getMax()) {
                            seekOffset = 0;
                        }

                        if (seekOffset > 0) {
                            initializeOSA(strPlayerStream, seekOffset);
                        } else {
                            initializeOSA(strPlayerStream);
                        }
                    }
                }
            }
        });
    }

    /**
     * Creates a ShareActionProvider holding the current share intent. getProgrammeNameFromSeekBar
     * refreshes that intent when the watched programme changes.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.playermenu, menu);
        MenuItem shareItem = menu.findItem(R.id.menu_item_player_share);
        mShareActionProvider = new ShareActionProvider(this);
        MenuItemCompat.setActionProvider(shareItem, mShareActionProvider);

        mShareActionProvider.setShareIntent(getShareIntent());

        return super.onCreateOptionsMenu(menu);

    }


    public boolean onShareTargetSelected(ShareActionProvider provider, Intent intent) {
        mShareActionProvider.setShareIntent(getShareIntent());
        return false;
    }

    /**
     * The up button finishes the activity. Returning false leaves all other items to default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        switch (itemId) {
            case android.R.id.home:
                if (!((Activity) mContext).isFinishing()) {
                    finish();
                }
                break;
        }
        return false;
    }

    /**
     * Frees the native player. playStream, the quality and return-live buttons and onDestroy call
     * this before creating or dropping a player.
     */
    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            Log.i(TAG, "Media Player Released");
        }
    }

    /**
     * Starts at the live edge with offset 0, which also marks the player as not in DVR mode.
     */
    private void initializeOSA(String octoLink) {

        initializeOSA(octoLink, 0);

    }

    /**
     * Starts or restarts the stream. A nonzero parameter marks DVR mode, while the latency the
     * ticket task requests comes from the seekOffset field. The first time, playback waits for
     * onConnect to supply authID; once authID is known, the task also runs right away. os.open()
     * runs on every restart.
     */
    private void initializeOSA(final String strOctoLink, int seekOffset) {
        if (seekOffset != 0) {
            isInDVRMode = true;
        } else {
            isInDVRMode = false;
        }

        mPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_player_pause_button));

        mStreamPlayer = setupStream(strOctoLink);
        ticketTaskVolley = new getTicketTaskVolley(mStreamPlayer, this.seekOffset);

        // onConnect stores the auth id, rebuilds the stream players and runs the ticket task. The
        // last setupStream call makes sp and _sp the same player, so authorization and the play
        // request reach one object.
        os.setPrironoSystemListener(new PrironoSystemListener() {
            @Override
            public void onConnect(String arg0) {
                authID = arg0;
                mStreamPlayer = setupStream(strOctoLink);
                _sp = setupStream(strOctoLink);
                ticketTaskVolley.executeVolley();

            }
        });

        if (authID != null) {
            ticketTaskVolley.executeVolley();
        }
        // Registers the player name with the SDK level as its version, before opening the system.
        os.addPlayerNameAndVersion("androidmediaplayer", "androidmediaplayer", Build.VERSION.SDK_INT + "");
        os.open();
        Log.i(TAG, "PRIRONO INITIALIZED");
    }


    /**
     * Creates a stream player for the link and wires three listeners. Problems go to the shared
     * listener, metadata starts the user-id overlay, and playback resolution enables or hides the
     * DVR seekbar before the resolved URL is handed to playStream. Assigns sp as a side effect.
     */
    public StreamPlayer setupStream(String octoLink) {
        sp = os.createStreamPlayer(octoLink);
        sp.setProblemListener(mProblemListener);
        sp.setUMetaDataListener(new UMetaDataListener() {
            @Override
            public void gotUMetaData(String arg0, String arg1, ClientInfo clientInfo) {
                // When the metadata carries a unique auth id, that id becomes the overlay text.
                // The XML's value parameters give the display time in seconds and a position code.
                // A blank position means RANDOM, and any parse failure falls back to 30 seconds
                // and the empty position, which also places the text randomly.
                if (clientInfo != null && clientInfo.getAuthuniq() != null) {
                    mUSerId = clientInfo.getAuthuniq();
                    mUSerIdForShowError = clientInfo.getAuthuniq();
                    try {
                        String[] lst = Helper.parseXMLByDOM("<?xml version=\"1.0\"?>" + arg1, "umeta", "parameter", "value");
                        timeToLive = Integer.parseInt(lst[0]);
                        position = lst[1];

                        if (Helper.IsNullOrWhiteSpace(position)) {
                            position = "RANDOM";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        timeToLive = 30;
                        position = "";
                    }
                    StartOverlay();
                }
            }
        });

        sp.setListener(new StreamPlayerListener() {
            // Recorded by whichever resolved callback fires, then passed to playStream with each
            // URL.
            private String playerId;

            @Override
            public void gotUrl(String arg0, long arg1, MediaPlayerListener mediaPlayerListener) {
                playStream(Uri.parse(arg0), playerId, mediaPlayerListener);
            }

            @Override
            public void resolvedNativeSeek(boolean arg0, String arg1) {
                Log.i(TAG, "resolvedNativeSeek");
                playerId = arg1;

            }

            @Override
            public void resolvedNoSeek(boolean arg0, String arg1) {
                Log.i(TAG, "resolvedNoSeek");
                playerId = arg1;
            }

            @Override
            public void resolvedOsaSeek(boolean arg0, long timeshiftLength, String arg2) {
                playerId = arg2;

                // Timeshift is offered only when seeking resolves and the length is positive. The
                // length in milliseconds becomes the seekbar max, so progress at max means live
                // and offset = max − progress. Example: 7,200,000 with seekOffset 600,000 gives
                // progress 6,600,000.
                if (arg0 && timeshiftLength > 0) {

                    Log.i(TAG, "resolvedOsaSeek : DVR  for live available : " + timeshiftLength);
                    PlayerMiniOcto.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSeekbar.setVisibility(View.VISIBLE);
                        }
                    });
                    mSeekbar.setMax((int) timeshiftLength);
                    durationAmount = timeshiftLength;

                    if (seekOffset > 0) {
                        mSeekbar.setProgress(mSeekbar.getMax() - seekOffset);
                    } else {
                        mSeekbar.setProgress((int) timeshiftLength);
                    }

                    // Dragging only previews: onProgressChanged updates the DVR text and schedules
                    // the debounced rebuild. Releasing rebuilds at once at the chosen offset. At
                    // the live edge the HD button reappears and return-live hides; behind live it
                    // is the reverse.
                    mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                            mProgress.setVisibility(View.VISIBLE);
                            mTxtDVRTime.setVisibility(View.GONE);
                            handlerPlayerControlPanel.postDelayed(playerControlPanelHide, 5000);
                            seekOffset = seekBar.getMax() - seekBar.getProgress();
                            if (seekOffset <= 0) {
                                mResulationControlButton.setVisibility(View.VISIBLE);
                                mReturnLive.setVisibility(View.GONE);
                                seekOffset = 0;
                                releaseMediaPlayer();
                                initializeOSA(strPlayerStream);
                            } else {
                                mResulationControlButton.setVisibility(View.GONE);
                                mReturnLive.setVisibility(View.VISIBLE);
                                initializeOSA(strPlayerStream, seekOffset);
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                            // Holding the thumb suspends the auto-hide. Releasing re-posts it.
                            handlerPlayerControlPanel.removeCallbacks(playerControlPanelHide);
                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                            Log.i(TAG, "onProgressChanged : " + progress);
                            if (fromUser) {

                                int processOffset = seekBar.getMax() - progress;
                                calenderForDVRTime = Calendar.getInstance();
                                calenderForDVRTime.add(Calendar.MILLISECOND, -processOffset);

                                String dvrTimeText = "";
                                int diff = processOffset / 1000 / 60;

                                if (diff <= 0) {

                                    dvrTimeText = "<strong>CanlI YayIn</strong>";
                                } else if (diff <= 60) {

                                    dvrTimeText = String.format(Locale.US, "<strong>-%1$02d dk.</strong>", diff);

                                } else {

                                    int hours = diff / 60;

                                    dvrTimeText = String.format(Locale.US, "<strong>-%1$02d saat %2$02d dk.</strong><br/><small>%3$tH:%3$tM</small>", hours, diff - hours * 60, calenderForDVRTime.getTime());
                                }
                                mTxtDVRTime.setVisibility(View.VISIBLE);
                                mTxtDVRTime.setText(Html.fromHtml(dvrTimeText));

                                handlerDoDVR.removeCallbacks(runnableDoDVR);
                                handlerDoDVR.postDelayed(runnableDoDVR, 2000);

                                changeCurrentTime();
                            }
                        }
                    });
                } else {
                    PlayerMiniOcto.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSeekbar.setVisibility(View.GONE);
                        }
                    });
                }
            }


            @Override
            public void gotNewOnDemandStreamDuration(long arg0) {
            }
        });
        return sp;

    }

    protected void playStreamWithLatency(String octoLink, int latencyForLive) {
        sp.requestPlayLiveWithLatency(latencyForLive);
    }

    /**
     * Replaces the MediaPlayer for each URL the stream player hands over. prepare() blocks until
     * the source is ready, and start() follows immediately. Failures are only logged, leaving the
     * spinner showing. The rendering-start info event is what reports playback to the client and
     * calls onPreparedEvents.
     */
    protected void playStream(final Uri url_, final String oplayerId, final MediaPlayerListener mediaPlayerListener) {

        if (mMediaPlayer != null) {
            releaseMediaPlayer();
        }

        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDisplay(mHolder);
            mMediaPlayer.setDataSource(mContext, url_);

            mMediaPlayer.setOnVideoSizeChangedListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
                        Log.d("MediaPlayer", "START RENDERING");
                        mediaPlayerListener.onMediaPlaybackStarted();
                        onPreparedEvents(mMediaPlayer);
                    }

                    return false;
                }
            });
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    // Plays the next queued URI with the same player id and client listener. An
                    // empty queue leaves the finished player as it is.
                    if(!urlQueue.isEmpty()) {
                        playStream(urlQueue.removeFirst(), oplayerId, mediaPlayerListener);
                    }
                }
            });
            // Returning true marks errors as handled, so MediaPlayer does not call the completion
            // listener for them.
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.e(TAG, "playStream: MediaPlayer Error: " + what + ":" + extra);
                    return true;
                }
            });
            mMediaPlayer.prepare();

           mMediaPlayer.start();

        } catch (Exception e) {

            Log.e(TAG, "playStream: Error preparing MediaPlayer", e);

        }
    }

    /**
     * Fits the video inside the screen while keeping its aspect ratio, then places it by
     * orientation. Example on a 1920x1080 landscape screen: 1280x720 gives height 1080 and a
     * full-screen surface, while 640x480 gives 1440 > 1080, so the width becomes 1440 and the
     * height 1080. Landscape goes full screen and centres vertically. Portrait keeps the status
     * bar and adds top and bottom margins of a tenth of the height.
     */
    public void adjustVideoScreen(MediaPlayer mp) {

        if (mp == null)
            return;

        if (videoHeight == 0) {
            videoWidth = 320;
            videoHeight = 200;
        }
        // Get the dimensions of the video
        int videoWidth = this.videoWidth;
        int videoHeight = this.videoHeight;

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Real metrics include the area taken by system decorations, so the fit uses the whole
        // physical display on API levels above 16.
        if (Helper.getAndroidVersion() > 16) {
            this.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        }

        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        // Get the width of the screen
        int sw = screenWidth;
        int sh = screenHeight;

        // Fit the video into the screen keeping its aspect ratio
        int calculatedHeight = (int) ((float) videoHeight / videoWidth * sw);
        if (calculatedHeight > sh) {
            sw = (int) ((float) videoWidth / videoHeight * sh);
            calculatedHeight = sh;
        }

        // Get the SurfaceView layout parameters
        ViewGroup.LayoutParams lp = mPreview.getLayoutParams();
        lp.width = sw;
        lp.height = calculatedHeight;

        mIsScreenStretched = false;
        mPlayStrechScreen.setImageDrawable(getResources().getDrawable(R.drawable.ic_player_streech_screen));

        // The guide button and drawer offsets follow the action bar, plus the status bar in
        // portrait, where that bar stays visible.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            LinearLayout.LayoutParams DocBtnOpenGuideList = (LinearLayout.LayoutParams) btnOpenGuideList.getLayoutParams();
            DocBtnOpenGuideList.topMargin = Helper.getActionBarHeight(mContext) + Helper.CalculatePixel(mContext, 1);
            btnOpenGuideList.setLayoutParams(DocBtnOpenGuideList);

            FrameLayout.LayoutParams lytProgrammeList_lp = (FrameLayout.LayoutParams) lnrlytProgrammeList.getLayoutParams();
            lytProgrammeList_lp.topMargin = Helper.getActionBarHeight(mContext) + Helper.CalculatePixel(mContext, 1);
            lnrlytProgrammeList.setLayoutParams(lytProgrammeList_lp);

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Helper.hideSystemUI(mPreview, mContext);

            if ((screenHeight - lp.height) > 0) {
                ((ViewGroup.MarginLayoutParams) lp).setMargins(0, (screenHeight - lp.height) / 2, 0, (screenHeight - lp.height) / 2);
            } else
            {
                ((ViewGroup.MarginLayoutParams) lp).setMargins(0, 0, 0, 0);
            }
        } else {

            LinearLayout.LayoutParams DocBtnOpenGuideList = (LinearLayout.LayoutParams) btnOpenGuideList.getLayoutParams();
            DocBtnOpenGuideList.topMargin = Helper.getActionBarHeight(mContext) + Helper.getStatusBarHeight(mContext) + Helper.CalculatePixel(mContext, 1);
            btnOpenGuideList.setLayoutParams(DocBtnOpenGuideList);

            FrameLayout.LayoutParams lytProgrammeList_lp = (FrameLayout.LayoutParams) lnrlytProgrammeList.getLayoutParams();
            lytProgrammeList_lp.topMargin = Helper.getActionBarHeight(mContext) + Helper.getStatusBarHeight(mContext) + Helper.CalculatePixel(mContext, 1);
            lnrlytProgrammeList.setLayoutParams(lytProgrammeList_lp);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ((ViewGroup.MarginLayoutParams) lp).setMargins(0, lp.height / 10, 0, lp.height / 10);
            Helper.showSystemUI(mPreview);

        }
        mPreview.setLayoutParams(lp);
        mPreview.requestLayout();
        // force surface buffer size so video stays correct.
        mHolder.setFixedSize(this.videoWidth, this.videoHeight);

    }

    /**
     * Fills the whole screen, ignoring aspect ratio, and marks the stretched state with the red
     * icon. With the height equal to the screen height, the landscape margins come out as 0.
     * Unlike adjustVideoScreen, it does not hide or show the system UI.
     */
    public void stretchVideoScreen(MediaPlayer mp) {

        if (mp == null)
            return;

        if (videoHeight == 0) {
            videoWidth = 320;
            videoHeight = 200;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        if (Helper.getAndroidVersion() > 16) {
            this.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        }

        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        // Get the width of the screen
        int sw = screenWidth;
        int sh = screenHeight;

        // Get the SurfaceView layout parameters
        ViewGroup.LayoutParams lp = mPreview.getLayoutParams();


        lp.width = sw;
        lp.height = sh;

        mIsScreenStretched = true;
        mPlayStrechScreen.setImageDrawable(getResources().getDrawable(R.drawable.ic_player_streech_screen_red));

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LinearLayout.LayoutParams DocBtnOpenGuideList = (LinearLayout.LayoutParams) btnOpenGuideList.getLayoutParams();
            DocBtnOpenGuideList.topMargin = Helper.getActionBarHeight(mContext) + Helper.CalculatePixel(mContext, 1);
            btnOpenGuideList.setLayoutParams(DocBtnOpenGuideList);

            FrameLayout.LayoutParams lytProgrammeList_lp = (FrameLayout.LayoutParams) lnrlytProgrammeList.getLayoutParams();
            lytProgrammeList_lp.topMargin = Helper.getActionBarHeight(mContext) + Helper.CalculatePixel(mContext, 1);
            lnrlytProgrammeList.setLayoutParams(lytProgrammeList_lp);

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            if ((screenHeight - lp.height) > 0) {
                ((ViewGroup.MarginLayoutParams) lp).setMargins(0, (screenHeight - lp.height) / 2, 0, (screenHeight - lp.height) / 2);
            } else {
                ((ViewGroup.MarginLayoutParams) lp).setMargins(0, 0, 0, 0);
            }
        } else {

            LinearLayout.LayoutParams DocBtnOpenGuideList = (LinearLayout.LayoutParams) btnOpenGuideList.getLayoutParams();
            DocBtnOpenGuideList.topMargin = Helper.getActionBarHeight(mContext) + Helper.getStatusBarHeight(mContext) + Helper.CalculatePixel(mContext, 1);
            btnOpenGuideList.setLayoutParams(DocBtnOpenGuideList);

            FrameLayout.LayoutParams lytProgrammeList_lp = (FrameLayout.LayoutParams) lnrlytProgrammeList.getLayoutParams();
            lytProgrammeList_lp.topMargin = Helper.getActionBarHeight(mContext) + Helper.getStatusBarHeight(mContext) + Helper.CalculatePixel(mContext, 1);
            lnrlytProgrammeList.setLayoutParams(lytProgrammeList_lp);


            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ((ViewGroup.MarginLayoutParams) lp).setMargins(0, lp.height / 10, 0, lp.height / 10);

        }
        mPreview.setLayoutParams(lp);
        mPreview.requestLayout();
        // force surface buffer size so video stays correct.
        mHolder.setFixedSize(this.videoWidth, this.videoHeight);

    }


    /**
     * Refits the video for the new orientation before the framework handles the change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        adjustVideoScreen(mMediaPlayer);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Stores the decoder's reported size and refits. These values also size and place the
        // overlay in floatingOverlay.
        videoHeight = mp.getVideoHeight();
        videoWidth = mp.getVideoWidth();
        adjustVideoScreen(mp);

    }

    /**
     * Pairs a stream player with a seek offset. executeVolley queues the ticket request for the
     * event or the channel and then, without waiting for its answer, asks _sp to play live or at
     * the stored latency. The constructor writes the outer _sp field.
     */
    private class getTicketTaskVolley {

        int _seekOffset = 0;

        public getTicketTaskVolley(StreamPlayer sp, int seekOffset) {
            PlayerMiniOcto.this._sp = sp;
            _seekOffset = seekOffset;

        }

        protected void executeVolley() {
            if (isEvent) {
                getEventTicketRequest(authID);
            } else {
                getChannelTicketRequest(authID);
            }

            if (_seekOffset > 0) {
                _sp.requestPlayLiveWithLatency(_seekOffset);
            } else {
                _sp.requestPlay();
            }
        }
    }


    /**
     * Converts density-independent pixels to pixels, e.g. 20 at density 3.0 gives 60.
     */
    private int dpiToPx(int dpi) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpi, getResources().getDisplayMetrics());

    }

    /**
     * Sizes and places the watermark surface. Its width is 12 dp per character, e.g. an
     * 8-character id at density 2 gives 192 px; with no id it keeps the overlay's current width.
     * It redraws, then derives a top-left corner from the position code against the band the
     * fitted video occupies.
     */
    private void floatingOverlay() {


        int textWidth;
        int textHeight;

        if (mUSerId.length() > 0) {
            textWidth = dpiToPx(12) * mUSerId.length();
            textHeight = mOverlay.getHeight();
        } else {
            textWidth = mOverlay.getWidth();
            textHeight = mOverlay.getHeight();
        }

        surfaceDrawing(mOverlay.getHolder());
        Random random = new Random();


        int left = 0;
        int top = 0;
        int bottom;

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && Helper.getAndroidVersion() > 16) {
            this.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        }

        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        int screenCenterY = screenHeight / 2;


        // Height the video takes when scaled to the screen width, capped at the screen height. The
        // corner codes use its top edge (screenHeight − this)/2 and its bottom edge (screenHeight
        // + this)/2.
        int screenCalculatedHeight = (int) ((float) videoHeight / videoWidth * screenWidth);

        if (screenCalculatedHeight > screenHeight) {
            screenCalculatedHeight = screenHeight;
        }
        int videoHeightforCenter = videoHeight > 0 ? videoHeight : 360;

        // Vertical range used for the random position
        bottom = (screenCenterY + (videoHeightforCenter / 2));
        int upper = (screenCenterY - (videoHeightforCenter / 2));

        if (position.equalsIgnoreCase("C")) {

            // Centres the text horizontally. top is the midpoint between the video's top edge and
            // its bottom edge minus the text height.
            left = (screenWidth - textWidth) / 2;
            int leftBetween = ((screenHeight - screenCalculatedHeight) / 2);
            int rigthBetween = ((screenHeight + screenCalculatedHeight) / 2);
            top = (leftBetween + (rigthBetween - textHeight)) / 2;


        }
        // The corner codes put the text flush with the video band's upper or lower edge. The
        // right-hand codes subtract the text width from the screen width, and the left-hand codes
        // keep left at 0.
        if (position.equalsIgnoreCase("LR")) {

            left = (screenWidth - textWidth);
            int rigthBetween = ((screenHeight + screenCalculatedHeight) / 2);
            top = (rigthBetween - textHeight);

        } else if (position.equalsIgnoreCase("LL")) {
            int rigthBetween = ((screenHeight + screenCalculatedHeight) / 2);
            top = (rigthBetween - textHeight);
        } else if (position.equalsIgnoreCase("UR")) {
            int leftBetween = ((screenHeight - screenCalculatedHeight) / 2);

            top = (leftBetween);
            left = (screenWidth - textWidth);

        } else if (position.equalsIgnoreCase("UL")) {
            int leftBetween = ((screenHeight - screenCalculatedHeight) / 2);
            top = leftBetween;

        } else if (position.equalsIgnoreCase("RANDOM") || position.equalsIgnoreCase("")) {

            // Insets both ends by 20 dp. Example: a 1080-high screen, a 720-high video and density
            // 2 give bottom 900→860 and upper 180→220, so top is drawn from 220..859, and left
            // from 1 up to screen width minus 200 dp minus 1. nextInt needs positive bounds, so
            // the screen must be wider than 200 dp plus 1 px and the band taller than 40 dp.
            bottom = bottom - dpiToPx(20);
            upper = upper + dpiToPx(20);

            left = 1 + random.nextInt(screenWidth - dpiToPx(200) - 1);
            top = upper + random.nextInt(bottom - upper);


        }

        // Margins inside the RelativeLayout position the surface. Only the width is changed, and
        // the height stays as laid out.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mOverlay.getLayoutParams();
        lp.leftMargin = left;
        lp.topMargin = top;
        lp.width = textWidth;
        mOverlay.setLayoutParams(lp);

    }

    /**
     * lockCanvas returns null while the surface is not valid, and nothing is drawn then.
     * unlockCanvasAndPost both releases the canvas and shows the frame.
     */
    private void surfaceDrawing(SurfaceHolder holder) {
        Canvas canvas = holder.lockCanvas();
        if (null == canvas) {
            Log.e(TAG, "Cannot draw onto the canvas as it's null");
        } else {

            drawIt(canvas);
            holder.unlockCanvasAndPost(canvas);

        }

    }

    // Draws the user id as white text with a black outline, or clears the overlay
    private void drawIt(Canvas canvas) {
        String data = mUSerId;
        if (!TextUtils.isEmpty(data)) {
            mOverlay.setVisibility(View.VISIBLE);
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeMiter(10);
            paint.setStrokeWidth(dpiToPx(2));
            paint.setTextSize(dpiToPx(20));
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            // Both passes use the same text, size and baseline. The 2 dp black stroke goes first
            // and the white fill is drawn on top, leaving a black outline around white glyphs.
            canvas.drawText(data, dpiToPx(5), dpiToPx(20), paint);
            paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(dpiToPx(20));
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            canvas.drawText(data, dpiToPx(5), dpiToPx(20), paint);
        } else {
            // CLEAR mode erases the pixels to transparent instead of painting over them, so the
            // video shows through once the id is gone.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }

    }

    /**
     * Runs from onDestroy. Only when setup.xml already exists in the client's files directory, it
     * overwrites the file with a fixed configuration, then sets owner-only execute, read and write
     * on every file in that directory and prints the results. All exceptions are printed and
     * otherwise ignored.
     */
    public void writeOctoDebugFile() {
        try {
            File file = new File("/data/data/com.talvolix.stb/files/prirono/setup.xml");
            if (file.exists()) {
                FileWriter fileWriter = new FileWriter(file.getAbsoluteFile());
                BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);

                bufferedWriter.write("<config LocalWebServerIpp=\"127.0.0.1:65535\" logNORMAL=\"file=true\"> <webserver><file content-type=\"text/plain\" diskpath=\"wwwroot/player.html\"" + " urlpath=\"player.html\"" + "/><file content-type=\"application/x-shockwave-flash\"" + " diskpath=\"wwwroot/androidplayer.swf\"" + " urlpath=\"androidplayer.swf\"" + "/></webserver></config>");

                bufferedWriter.close();
                System.out.println("writeOctoDebugFile line 189");
                File file1 = new File("/data/data/com.talvolix.stb/files/prirono/setup.xml");

                boolean result1;
                boolean result2;
                boolean result3;
                final File octoDirectory = file1;
                result1 = octoDirectory.mkdirs();

                String[] fileList = new File("/data/data/com.talvolix.stb/files/prirono").list();
                System.out.println("writeOctoDebugFile line 206");
                for (String filename : fileList) {

                    File file2 = new File("/data/data/com.talvolix.stb/files/prirono/" + filename);
                    System.out.println("File list : " + file2);
                    result1 = file2.setExecutable(true, true);
                    result2 = file2.setReadable(true, true);
                    result3 = file2.setWritable(true, true);
                    System.out.println("setWritable() " + filename + "succeeded?: " + (result1) + (result2) + (result3));
                    result1 = octoDirectory.canWrite();
                    result2 = octoDirectory.canRead();
                    result3 = octoDirectory.canExecute();
                    System.out.println("setWritable() " + filename + ": " + (result1) + (result2) + (result3));
                }
                Log.i("Suceess", "Sucess");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts the stream URL, CDN type, format, numeric channel id and client auth id, serialized by
     * Gson and rewrapped as a JSONObject (null if that fails). An empty ticket list shows a dialog
     * whose button closes the player. Otherwise the first ticket's auth info and hash authorize
     * sp, and a non-blank multi-play session key starts session checking.
     */
    private void getChannelTicketRequest(String authID) {

        if (mProgress != null) {
            mProgress.setVisibility(View.VISIBLE);
        }

        String serviceUrl = new Helper().SERVICE_URL_LIVE_MULTI_DRM_TICKET;

        JSONObject jsonModel;
        LiveTvTicketRequest ticketRequest = new LiveTvTicketRequest();

        ticketRequest.setCdnUri(strPlayerStream);
        ticketRequest.setCdnType(cdnType);
        ticketRequest.setStreamFormat(streamFormat);
        ticketRequest.setChannelId(Integer.parseInt(channelId));
        ticketRequest.setPrironoAuthId(authID);

        String data = mGson.toJson(ticketRequest, LiveTvTicketRequest.class);

        try {
            jsonModel = new JSONObject(data);

        } catch (JSONException e) {
            jsonModel = null;
            e.printStackTrace();
        }

        VolleyReqJsonResString _volleyReq = new VolleyReqJsonResString(mContext, Request.Method.POST, serviceUrl,
                jsonModel, new Response.Listener<String>() {


            @Override
            public void onResponse(String response) {

                mTicketResponse = mGson.fromJson(response, TicketResponse.class);

                if (mTicketResponse.getError() == null) {

                    if (Helper.isNullOrEmpty(mTicketResponse.getTicketList())) {
                        new AlertDialog.Builder(mContext)
                                .setTitle(getString(R.string.str_info))
                                .setMessage(getString(R.string.drm_live_channel_error))
                                .setPositiveButton("EXIT", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        finish();
                                    }
                                }).create().show();
                    } else {


                        sp.setAuthorization(mTicketResponse.getTicketList().get(0).getPrironoTicket().getAuthInfo(), mTicketResponse.getTicketList().get(0).getPrironoTicket().getAuthHash());

                        Helper.TEMP_MULTIPLAY_SESSIONKEY = mTicketResponse.getMultiPlaySessionKey();

                        if (!Helper.IsNullOrWhiteSpace(Helper.TEMP_MULTIPLAY_SESSIONKEY)) {
                            startSessionChecker();
                        }
                    }
                } else {
                    Helper.showErrorDialog(mContext, mTicketResponse.getError().getMessage());
                }

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                VolleyRequestApplication.getInstance(mContext).showErrorToast();
            }

        });

        VolleyRequestApplication.getInstance(mContext).addToRequestQueue(_volleyReq);
    }

    /**
     * The same flow for events: the id is sent as a string together with usageSpecID. The response
     * authorizes sp with the first ticket and starts no session checking.
     */
    private void getEventTicketRequest(String authID) {

        if (mProgress != null) {
            mProgress.setVisibility(View.VISIBLE);
        }

        String serviceUrl = new Helper().SERVICE_URL_EVENT_MULTI_DRM_TICKET;

        JSONObject jsonModel;
        EventTicketRequest ticketRequest = new EventTicketRequest();

        ticketRequest.setCdnUri(strPlayerStream);
        ticketRequest.setCdnType(cdnType);
        ticketRequest.setStreamFormat(streamFormat);
        ticketRequest.setEventId(channelId);
        ticketRequest.setUsageSpecId(usageSpecID);
        ticketRequest.setPrironoAuthId(authID);

        String data = mGson.toJson(ticketRequest, EventTicketRequest.class);

        try {
            jsonModel = new JSONObject(data);

        } catch (JSONException e) {
            jsonModel = null;
            e.printStackTrace();
        }

        VolleyReqJsonResString _volleyReq = new VolleyReqJsonResString(mContext, Request.Method.POST, serviceUrl, jsonModel,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        mTicketResponse = mGson.fromJson(response, TicketResponse.class);

                        if (mTicketResponse.getError() == null) {

                            if (Helper.isNullOrEmpty(mTicketResponse.getTicketList())) {
                                Helper.showErrorDialog(mContext, getString(R.string.drm_live_channel_error));
                            } else {
                                sp.setAuthorization(mTicketResponse.getTicketList().get(0).getPrironoTicket().getAuthInfo(), mTicketResponse.getTicketList().get(0).getPrironoTicket().getAuthHash());
                            }

                        } else {
                            Helper.showErrorDialog(mContext, mTicketResponse.getError().getMessage());
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyRequestApplication.getInstance(mContext).showErrorToast();
            }

        });

        VolleyRequestApplication.getInstance(mContext).addToRequestQueue(_volleyReq);
    }

    /**
     * Picks the URL that initializeOSA will use and tags the button HD or SD. updateHd reads the
     * tag back after a return to live.
     */
    private void setHd(boolean isHd) {
        if (isHd) {
            strPlayerStream = streamUrlHigh;
            mResulationControlButton.setTag("HD");

            mResulationControlButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_player_hd));
        } else {
            strPlayerStream = streamUrlLow;
            mResulationControlButton.setTag("SD");

            mResulationControlButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_player_hd_red));
        }
    }

    /**
     * Compares references. strPlayerStream holds the very object setHd assigned, so identity tells
     * which URL is active, and any other value counts as HD and switches to SD.
     */
    private void toggleHd() {
        if (strPlayerStream == streamUrlLow) {
            setHd(true);
        } else {
            setHd(false);
        }
    }

    /**
     * Restores strPlayerStream from the button tag, so the quality chosen before seeking applies
     * again at live.
     */
    private void updateHd() {
        if (mResulationControlButton.getTag().equals("HD")) {
            strPlayerStream = streamUrlHigh;
        } else {
            strPlayerStream = streamUrlLow;
        }
    }


    /**
     * Requests today's guide with ChannelId and the current UTC time as Day. A response with at
     * least one programme feeds the guide adapter, which gets the seekbar max and the time
     * currently watched. A null or empty list still replaces lstProgrammes, so the guide button
     * stays hidden.
     */
    private void getChannelProgrammeList() {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String dateAsString = dateFormat.format(new Date());
        JSONObject getChannelProgrammesPostData = new JSONObject();


        try {
            getChannelProgrammesPostData.put("ChannelId", Integer.parseInt(channelId));
            getChannelProgrammesPostData.put("Day", dateAsString);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        String serviceUrl = new Helper().SERVICE_GET_TV_GUIDE_DAILY;

        VolleyReqJsonResString _volleyReq = new VolleyReqJsonResString(mContext, Request.Method.POST, serviceUrl, getChannelProgrammesPostData,
                new Response.Listener<String>() {


                    @Override
                    public void onResponse(String response) {


                        mDailyGuideResponse = mGson.fromJson(response, DailyGuideResponse.class);

                        lstProgrammes = mDailyGuideResponse.getPrograms();

                        if (mDailyGuideResponse.getPrograms() != null && mDailyGuideResponse.getPrograms().size() > 0) {


                            if (mPlayerControlPanel.getVisibility() == View.VISIBLE) {
                                btnOpenGuideList.setVisibility(View.VISIBLE);
                            }
                            dvrTime = Helper.GetLocalDateTime("dd.MM.yyyy HH:mm:ss", calenderForDVRTime.getTime());
                            mTvGuideAdapter = new AdapterLiveChannelsTvGuide(mContext, lstProgrammes, mSeekbar.getMax(), dvrTime);
                            lstVwProgrammeList.setAdapter(mTvGuideAdapter);
                            mTvGuideAdapter.notifyDataSetChanged();
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                VolleyRequestApplication.getInstance(mContext).showErrorToast();
                error.printStackTrace();

            }

        });

        VolleyRequestApplication.getInstance(mContext).addToRequestQueue(_volleyReq);
    }


    /**
     * Slides the strip in when it is hidden, and makes it visible and focused only when the
     * animation ends. The open button hides as the slide starts, and the guide button hides at
     * once.
     */
    private void showQuickChannelList() {
        Log.i(TAG, "showQuickChannelList");
        if (quickChannelListLinearLayout.getVisibility() != View.VISIBLE) {

            quickChannelListLinearLayout.startAnimation(animrigttoleft);
        }
        btnOpenGuideList.setVisibility(View.INVISIBLE);
        animrigttoleft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                btnOpenQuickList.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                quickChannelListLinearLayout.setVisibility(View.VISIBLE);
                quickChannelListLinearLayout.setFocusable(true);
                quickChannelListLinearLayout.requestFocus();
            }
        });
    }

    /**
     * showButton false also removes the open button. The strip turns GONE only after the slide-out
     * ends, so it stays drawn while moving.
     */
    private void hideQuickChannelList(boolean showButton) {
        Log.i(TAG, "hideQuickChannelList");

        if (quickChannelListLinearLayout.getVisibility() == View.VISIBLE) {
            quickChannelListLinearLayout.startAnimation(animlefttoright);
        }
        if (!showButton) btnOpenQuickList.setVisibility(View.GONE);
        animlefttoright.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                quickChannelListLinearLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Slides the drawer left by the list width over 300 ms, building a fresh animation on each
     * call so the current width is used. At the end, the animation is cleared before the drawer
     * turns GONE.
     */
    private void hideGuideList(boolean showButton) {
        Log.i(TAG, "hideGuideList");
        if (!showButton) {
            btnOpenGuideList.setVisibility(View.GONE);
        }
        animRightToLeftProgrammes2 = new TranslateAnimation(0, -1 * lstVwProgrammeList.getWidth(), 0, 0);
        animRightToLeftProgrammes2.setDuration(300);
        if (lnrlytProgrammeList.getVisibility() == View.VISIBLE) {
            Log.e(TAG, "lnrlytProgrammeList invis");
            lnrlytProgrammeList.startAnimation(animRightToLeftProgrammes2);
        }
        animRightToLeftProgrammes2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                lnrlytProgrammeList.clearAnimation();
                lnrlytProgrammeList.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Refreshes the adapter only when live, slides the drawer in from the left, and at the end
     * makes it visible with focus on the list scrolled to its end. mTvGuideAdapter exists only
     * after a non-empty guide response, and the open button is shown only then.
     */
    private void showGuideList() {
        Log.i(TAG, "showGuideList");
        if (!isInDVRMode) {
            mTvGuideAdapter.notifyDataSetChanged();
        }
        btnCloseGuideList.setVisibility(View.VISIBLE);
        btnOpenQuickList.setVisibility(View.GONE);
        animLeftToRightProgrammes2 = new TranslateAnimation(-1 * lstVwProgrammeList.getWidth(), 0, 0, 0);
        animLeftToRightProgrammes2.setDuration(300);
        if (lnrlytProgrammeList.getVisibility() != View.VISIBLE) {
            lnrlytProgrammeList.startAnimation(animLeftToRightProgrammes2);
        }
        animLeftToRightProgrammes2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                lnrlytProgrammeList.setVisibility(View.VISIBLE);

                lstVwProgrammeList.setTranscriptMode(2);
                lstVwProgrammeList.setStackFromBottom(true);
                lstVwProgrammeList.setFocusable(true);
                lstVwProgrammeList.requestFocus();
            }
        });
    }


    /**
     * Id shared by the radio notification posted in onPause and its cancellation in onNewIntent
     * and onDestroy.
     */
    private static final int RADIO_NOTIF_ID = 1;

}
