/*
 * Plays one live channel or event full screen, with DVR seeking, channel switching, a programme
 * guide and a floating user-ID watermark. Intent extras give HD and SD URLs, channel data and a
 * CDN type; arrangeQuality copies one URL into strPlayerStream. A ticket request then either
 * returns a ticketed URI for the DRM player wrapper, or authorizes an Prirono stream player
 * whose gotUrl callback feeds a local URL to that same wrapper. seekOffset and the seekbar (max is
 * the DVR window, progress at max is live) are shared by the seek buttons, the seekbar listener
 * and the player and Prirono callbacks. Handler timers drive panel hiding, analytics, license
 * timeout and the overlay, and onDestroy cancels them.
 */
package com.talvolix.mobil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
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
import androidx.core.view.MenuItemCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyneria.digimultidrmlibrary.DigiPlayerListeners;
import com.cyneria.digimultidrmlibrary.DigiPlayerView;
import com.cyneria.digimultidrmlibrary.CyneriaPlayer;
import com.talvolix.mobil.adapters.AdapterLiveChannelsTvGuide;
import com.talvolix.mobil.adapters.AdapterRecyclerView;
import com.talvolix.mobil.bitmap.util.DividerItemDecoration;
import com.talvolix.mobil.connection.util.Enums;
import com.talvolix.mobil.helpers.ApplicationTrack;
import com.talvolix.mobil.helpers.ErrorLoger;
import com.talvolix.mobil.helpers.Global;
import com.talvolix.mobil.helpers.Helper;
import com.talvolix.mobil.reqItems.EventTicketRequest;
import com.talvolix.mobil.reqItems.LiveTvTicketRequest;
import com.talvolix.mobil.resItems.CdnListResponse;
import com.talvolix.mobil.resItems.Channel;
import com.talvolix.mobil.resItems.DailyGuideResponse;
import com.talvolix.mobil.resItems.Program;
import com.talvolix.mobil.resItems.TicketList;
import com.talvolix.mobil.resItems.TicketResponse;
import com.talvolix.mobil.volley.VolleyReqJsonResString;
import com.talvolix.mobil.volley.VolleyRequestApplication;
import com.talvolix.mobil.volley.VolleyWithoutReqResString;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.util.Util;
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
import java.text.DateFormat;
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

public class PlayerLiveExo extends AppCompatActivity implements DigiPlayerListeners.EventListener {

    /**
     * Notification id cancelled in onNewIntent and onDestroy.
     */
    private static final int RADIO_NOTIF_ID = 1;
    private static final String TAG = "OCTOLIVE";
    /**
     * Static flag that is true between onStart and onStop. Dialog code checks it before calling
     * show(), so no dialog is attached to a stopped activity.
     */
    static boolean isActivityRunning;
    private static ProgressDialog mProgressDialog;

    private final Handler handlerUpdateTimeText = new Handler();
    private final Handler handlerForwardBackward = new Handler();
    private final Handler analyticsHandler = new Handler();
    private final Handler licenseHandler = new Handler();
    private final Handler handlerPlayerControlPanel = new Handler();
    private final Handler handlerDoDVR = new Handler();
    private Handler mOverlayFloat = new Handler();
    private Handler mPriroNoIdHandler = new Handler();
    /**
     * False until the first STATE_READY of a direct (non-Prirono) stream. onPause resets it, so
     * the first READY after a rebuild applies the pending seekOffset once and later READY events
     * do not seek again.
     */
    private boolean isStreamInitialized = false;
    private IntentFilter intentFilter;
    private LinkedList<Uri> urlQueue;
    private CyneriaPlayer mCyneriaPlayer;
    private DigiPlayerView mDigiPlayerView;
    RecyclerView.LayoutManager mLayoutManager;
    ShareActionProvider mShareActionProvider;
    private Handler mainHandler;
    /**
     * Net number of forward (positive) and rewind (negative) presses collected during the
     * one-second debounce window. runnableForwardBackward zeroes it once it has turned the presses
     * into a seek.
     */
    private int mClickCount;
    private String PreRollStreamPath;
    private String PreRollDuration;
    private Animation animrigttoleft, animlefttoright;
    private boolean isOctSystemInitialized = false;
    private Calendar calenderForDVRTime;
    private Calendar mSeekedTime;
    private Activity mActivity;
    private ArrayList<String> pageNavigation;

    /**
     * Sent only with event ticket requests. It is 0 when the intent carries no such extra.
     */
    private Integer usageSpecID;


    public PlayerLiveExo() {
        mClickCount = 0;
        urlQueue = new LinkedList<>();
        mShareActionProvider = null;

    }

    private String strPlayerStream = "";
    /**
     * Chooses between the Prirono path and the direct ticketed-URI path. initActivity and
     * handleIntent derive it from cdnType.
     */
    private Boolean isOcto = false;
    private StreamPlayer mStreamPlayer;
    private String strCurrentTime;
    private ErrorLoger errorLog;
    ImageButton btnHdSd;
    private Long durationAmount;
    private Context mContext;
    Boolean isHD = false;
    private LinearLayout lnrlytProgrammeList;
    private TranslateAnimation animRightToLeftProgrammes2;
    private TranslateAnimation animLeftToRightProgrammes2;
    private ListView lstVwProgrammeList;
    private String channelName;
    private String streamFormat;
    private Date dvrTime;
    private String strBrodcastDef = "";
    ImageButton btnForward;
    ImageButton btnRewind;
    private int videoWidth = 0;
    private int videoHeight = 0;
    private String authID;
    private int mPosition;
    private SurfaceView mOverlay;
    private PrironoSystem prironoSystem;
    private String channelId;
    private String channelCatalog;
    ImageButton btnPlay;
    private ProgressBar mProgress;
    SeekBar seekbar;
    private ImageButton btnOpenGuideList, btnCloseGuideList, btnFullScreen;
    /**
     * Its meaning depends on the path. On the Prirono path it is the number of milliseconds
     * behind the live edge: it is passed as latency, and the seekbar shows max - seekOffset. On
     * the direct path it is an absolute position in ms, passed to seekTo and used as the progress.
     * Zero means live on both paths.
     */
    private int seekOffset = 0;
    private TextView mTvTime;
    private String hdBitRate = "";
    private String sdBitRate = "";
    /**
     * False when either URL is blank or both URLs are equal. When false, the quality button stays
     * hidden.
     */
    private boolean hasHD = true;
    private CdnListResponse mCdnListResponse;
    private String streamUrlLow;
    private String streamUrlHigh;
    private String eventData;
    private String mUSerId = "";
    private String mUSerIdForShowError = "";
    /**
     * Number of three-second overlay moves done so far in the current watermark cycle.
     */
    private int mOCnt = 0;
    /**
     * Number of seconds the user-ID watermark keeps moving. It comes from the stream metadata and
     * defaults to 30.
     */
    private int timeToLive = 30;
    /**
     * Placement code for the watermark: C, LR, LL, UR, UL, or RANDOM/empty for a random spot in a
     * band around the middle of the screen.
     */
    private String position = "";
    private LinearLayout playerControlPanel;
    private boolean isActivityInBackground = false;
    private RecyclerView mLive_tv_QuickList_List;
    private AdapterRecyclerView adapter;
    private Tracker mGaTracker;
    private Button btnReturnLive;
    private Integer cdnType;
    private String mediaName;
    private LinearLayout quickChannelListLinearLayout;
    private ImageButton btnOpenQuickList, btnCloseQuickList;
    private Gson mGson = new Gson();
    private String mLocalUrl;
    private String mMenuUrl;
    private ActionBar mActionbar;
    private ProgressBar prgsHorizontalListChannels;
    private long pauseTimeInMilisecond = 0L;

    private Boolean mIsScreenStretched = false;
    private Boolean isEvent = false;
    private String isRadio;

    /**
     * Single entry point for getting a ticket. Both prepareErstream and prepareOctoStream go
     * through it.
     */
    protected void getTicketRequest() {
        getChannelTicketRequest();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
        // isEvent has to be read before setContentView because it picks the layout. The lookup
        // assumes the intent has extras; a launch without any throws here.
        isEvent = getIntent().getExtras().containsKey("com.talvolix.isEvent") ? getIntent().getExtras().getBoolean("com.talvolix.isEvent") : false;
        if (!isEvent) {
            setContentView(R.layout.video_liveexo);
        } else {
            setContentView(R.layout.video_eventexo);
        }

        // Both context fields are set before initActivity because its helpers and listeners use
        // mContext.
        mContext = this;
        mActivity = this;
        initActivity();
        registerReceiver(m_timeChangedReceiver, intentFilter);
        // initActivity may already have shown the quality button when two URLs exist. It is hidden
        // again here, and only the return-to-live button makes it visible later.
        btnHdSd.setVisibility(View.GONE);
    }


    /**
     * Reads the launch extras, finds the views, wires every listener, starts the license and
     * analytics timers and requests the guide. Two orders matter: URLs are decoded before
     * arrangeQuality, and btnHdSd is found before arrangeQuality, because setHdStream sets its
     * image and tag.
     */
    private void initActivity() {

        Bundle args = getIntent().getExtras();
        try {
            // A missing URL extra makes decode throw a NullPointerException, which is not caught
            // here. Only UnsupportedEncodingException is caught, and in that case hasHD keeps its
            // previous value.
            streamUrlHigh = URLDecoder.decode(args.getString("com.talvolix.streamUrlHigh"), "UTF-8");
            streamUrlLow = URLDecoder.decode(args.getString("com.talvolix.streamUrlLow"), "UTF-8");
            // Example: a channel with a single CDN entry gets the same URI in both slots, so
            // equals() is true and hasHD becomes false.
            if (Helper.IsNullOrWhiteSpace(streamUrlHigh) || Helper.IsNullOrWhiteSpace(streamUrlLow) || streamUrlHigh.equals(streamUrlLow)) {
                hasHD = false;
            } else {
                hasHD = true;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mediaName = args.getString("com.talvolix.mediaName");
        channelName = args.getString("com.talvolix.channelName");
        channelCatalog = args.getString("com.talvolix.channelCatalog");
        channelId = args.getString("com.talvolix.channelId");
        streamFormat = args.getString("com.talvolix.channelNo");
        cdnType = args.getInt("com.talvolix.cdnType");
        eventData = args.getString("com.talvolix.eventdata");
        // The first onResume takes the Prirono path for a P2P CDN, else the direct-player path.
        isOcto = Helper.isOcto(cdnType);
        // isRadio is kept as the string "true" or "false"; getShareIntent compares it to "true" to
        // choose between listening and watching text.
        isRadio = args.containsKey("com.talvolix.isRadio") ? args.getString("com.talvolix.isRadio") : "false";
        usageSpecID = args.containsKey("com.talvolix.usageSpecId") ? args.getInt("com.talvolix.usageSpecId") : 0;
        // mPosition is the index of the current channel in Helper.channels for channelCatalog.
        // DPAD up and down and the quick list step from it.
        mPosition = args.getInt("clikedPosition");
        Log.e(TAG, "initActivity mPosition: " + mPosition);
        // The filter matches ACTION_TIME_TICK, the system broadcast sent once a minute that
        // m_timeChangedReceiver handles.
        intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        // The DVR reference time starts at now. showSeekInfo later moves it back by the seek
        // distance, and the guide adapter and title lookup compare programme times against it.
        calenderForDVRTime = Calendar.getInstance(Locale.getDefault());
        mUSerIdForShowError = Helper.getPrefString(mContext, "USERID");

        // Set up the support ActionBar
        mActionbar = getSupportActionBar();
        mActionbar.setHomeButtonEnabled(true);
        mActionbar.setDisplayShowHomeEnabled(true);
        // Enable the Up button
        mActionbar.setDisplayHomeAsUpEnabled(true);
        if (Helper.IsNullOrWhiteSpace(mediaName)) {
            mActionbar.setTitle(channelName);
        } else {
            mActionbar.setTitle(channelName + " - " + mediaName);
        }

        errorLog = new ErrorLoger(this);
        mUSerIdForShowError = Helper.getPrefString(mContext, "USERID");
        mGaTracker = ((ApplicationTrack) mContext.getApplicationContext()).getTracker();

        mProgress = findViewById(R.id.videoProgress);
        mainHandler = new Handler();
        mTxtDVRTime = findViewById(R.id.txtPlayerDVRTime);
        mDigiPlayerView = findViewById(R.id.player_view);
        mOverlay = findViewById(R.id.overlay);
        btnOpenGuideList = findViewById(R.id.btnOpenProgrammesList);
        btnCloseGuideList = findViewById(R.id.btnCloseProgrammesList);

        // The library's own controller is turned off because this activity draws its own control
        // panel.
        mDigiPlayerView.setUseController(false);
        LinearLayout.LayoutParams headerButtonParams = (LinearLayout.LayoutParams) btnOpenGuideList.getLayoutParams();
        // The top margin is the action bar height plus 20dp, so the guide button sits below the
        // action bar that is shown over the video.
        headerButtonParams.topMargin = Helper.getActionBarHeight(mContext) + Helper.CalculatePixel(mContext, 20);
        btnOpenGuideList.setLayoutParams(headerButtonParams);
        lnrlytProgrammeList = findViewById(R.id.lnrlytProgrammeList);
        lstVwProgrammeList = findViewById(R.id.lstVwTvGuide);
        btnHdSd = findViewById(R.id.btnHdSd);
        btnReturnLive = findViewById(R.id.btnReturnLive);
        btnFullScreen = findViewById(R.id.btnFullScreen);
        // View tags hold UI state: "small"/"big" for the stretch button and "playing"/"paused" for
        // the play button. The click handlers branch on these tags, so a changed tag string must
        // also be changed in the comparisons.
        btnFullScreen.setTag("small");
        playerControlPanel = findViewById(R.id.playerControlPanel);

        btnPlay = findViewById(R.id.btnPlay);
        btnPlay.setTag("paused");
        btnForward = findViewById(R.id.btnForward);
        btnRewind = findViewById(R.id.btnRewind);
        seekbar = findViewById(R.id.seekbar);
        // This call has to follow the findViewById for btnHdSd, because setHdStream writes that
        // button's drawable and tag.
        arrangeQuality();
        btnPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pausing stops the clock runnable and the analytics timer before pausing the
                // player, so no PLAYING events are sent while paused.
                if (btnPlay.getTag().equals("playing")) {
                    handlerUpdateTimeText.removeCallbacks(runnableUpdateTime);
                    if (analyticsHandler != null) {
                        analyticsHandler.removeCallbacks(callAnalytics);
                    }
                    if (mCyneriaPlayer != null && mCyneriaPlayer.getPlayer() != null) {
                        if (!isOcto) {
                            // On the direct path the current seekbar position is kept in
                            // seekOffset, so a rebuild can return to it. The Prirono offset,
                            // which counts from live, is left untouched.
                            seekOffset = seekbar.getProgress();
                        }
                        mCyneriaPlayer.getPlayer().setPlayWhenReady(false);
                        btnPlay.setTag("paused");
                        btnPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_player_play_button));
                    }
                } else {
                    if (mCyneriaPlayer != null && mCyneriaPlayer.getPlayer() != null) {
                        mCyneriaPlayer.getPlayer().setPlayWhenReady(true);
                        btnPlay.setTag("playing");
                        btnPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_player_pause_button));
                        if (analyticsHandler != null) {
                            analyticsHandler.removeCallbacks(callAnalytics);
                        }
                        // Removing before posting keeps exactly one pending analytics event, due
                        // five minutes after playback resumes.
                        analyticsHandler.postDelayed(callAnalytics, 5 * 60 * 1000);
                    } else {
                        // With no player yet, the spinner is shown and prepareStream builds one,
                        // through a ticket request or Prirono.
                        mProgress.setVisibility(View.VISIBLE);

                        prepareStream();
                    }
                }
            }
        });
        btnFullScreen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (btnFullScreen.getTag().equals("small")) {
                    makeBiggerVideoScreen();
                } else {
                    makeSmallerVideoScreen();
                }
            }
        });

        // The control panel hides five seconds after start unless an interaction reschedules the
        // hide.
        handlerPlayerControlPanel.postDelayed(playerControlPanelHide, 5000);

        // This listener is handed to the Prirono system and to every stream player, and it may
        // be called off the UI thread. That is why the toast goes through runOnUiThread and
        // showErrorMessage posts its own work.
        this.mProblemListener = new ProblemListener() {

            @Override
            public void gotProblem(final Problem problem) {
                Log.e(TAG, "gotProblem : " + problem.getMessage() + " " + problem.toString());
                // Codes 22 and 801 restart the stream while the global try counter is below 5.
                // Example: at a count of 4 the counter becomes 5 and the stream restarts; the next
                // such problem skips this branch and falls into the id-based branches below.
                if ((problem.getErrorCode() == 22 || problem.getErrorCode() == 801) && Global.getTryCount() < 5) {
                    Global.incTryCount();
                    restartStream();
                } else if (problem.hasProblemId("normal")) {
                    //do nothing
                } else if (problem.hasProblemId("authduplicate")) {
                    if (problem.hasProblemId("authduplicate")) {

                        // A duplicate session clears the stored login and authorization and
                        // broadcasts MULTILOGIN on the app's local event channel.
                        // mMessageReceiver, once registered, shows the logout dialog in response.
                        Log.d(TAG, "MultiLogin Error Message Displayed");
                        Helper.removePrefString(mContext, "USERLOGIN");
                        Helper.removePrefString(mContext, "Authorization");
                        Intent broadcastIntent = new Intent("DT-BROADCAST-EVENTS");
                        broadcastIntent.putExtra("DT-BROADCAST-MESSAGE", "MULTILOGIN");
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcastIntent);

                    }

                    PlayerLiveExo.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(PlayerLiveExo.this, "Duplication", Toast.LENGTH_LONG).show();
                        }
                    });
                } else if (problem.hasProblemId("tooold")) {
                    // Each message is a Turkish user text prefixed with the problem code.
                    // Dismissing a dialog from showErrorMessage finishes the activity.
                    showErrorMessage(problem.getErrorCode() + " : Hata oluştu, lütfen yayını tekrar başlatınız.");

                } else if (problem.hasProblemId("admin")) {
                    // Admin problems are split by their sub-ids: geofilter, auth variants, and the
                    // connection-related codes 21, 22, 28 and 33. Anything else gets the generic
                    // restart message.
                    if (problem.hasProblemId("geofilter")) {
                        showErrorMessage(problem.getErrorCode() + " : Bulunduğunuz Ülke/Bölge'den bu yayını izleme hakkınız bulunmamaktadır.");

                    } else if (problem.hasProblemId("auth") && problem.hasProblemId("authduplicate")) {
                        showErrorMessage(problem.getErrorCode() + " : Başka bir cihazdan yayın almaya başladınız.");
                    } else if (problem.hasProblemId("auth") && problem.hasProblemId("authexpired")) {
                        showErrorMessage(problem.getErrorCode() + " : Yayın sona erdi.");
                    } else if (problem.hasProblemId("auth")) {
                        showErrorMessage(problem.getErrorCode() + " : Yayında hata oluştu. Lütfen daha sonra tekrar deneyin.");

                    } else if (problem.getErrorCode() == 21
                            || problem.getErrorCode() == 22
                            || problem.getErrorCode() == 28
                            || problem.getErrorCode() == 33
                            ) {
                        // access and discovery errors, usually connection related
                        showErrorMessage(problem.getErrorCode() + " : Yayında hata oluştu. Lütfen internet hızınızı kontrol ediniz.");
                    } else {
                        showErrorMessage(problem.getErrorCode() + " : Hata oluştu, lütfen yayını tekrar başlatınız.");
                    }
                } else {
                    showErrorMessage(problem.getErrorCode() + " : Hata oluştu, lütfen yayını tekrar başlatınız.");

                }
            }
        };

        // The overlay surface is placed above the video surface, and RGBA_8888 lets the area
        // around the watermark text stay transparent.
        mOverlay.setZOrderMediaOverlay(true);
        mOverlay.getHolder().setFormat(PixelFormat.RGBA_8888);
        // The overlay is redrawn whenever its surface is created or resized, because a new surface
        // starts without the old contents. The drawing uses the current mUSerId.
        mOverlay.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceDrawing(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                surfaceDrawing(holder);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });


        // Low-profile mode dims the system bars over the video.
        mDigiPlayerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        mDigiPlayerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A tap toggles the panel. If the panel is visible, the pending hide is removed
                // and posted to run at once; if it is hidden, it is shown with a fresh five-second
                // timer. Returning false lets the view still handle the touch.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.d(TAG, "Player MotionEvent ACTION DOWN");
                    if (playerControlPanel.getVisibility() == View.VISIBLE) {
                        handlerPlayerControlPanel.removeCallbacks(playerControlPanelHide);
                        handlerPlayerControlPanel.post(playerControlPanelHide);
                    } else {
                        showPlayerControlPanel(false);
                    }
                }
                return false;
            }
        });
        // The quality toggle exists only when there are two distinct URLs.
        if (hasHD) {
            btnHdSd.setVisibility(View.VISIBLE);
            btnHdSd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Switching quality releases the player, swaps strPlayerStream to the other
                    // URL, then rebuilds through prepareStream: a new stream player for that URL
                    // (Prirono) or a new ticket for it (direct).
                    mProgress.setVisibility(View.VISIBLE);
                    releaseMediaPlayer();
                    toggleHdSd();
                    prepareStream();

                }
            });
        } else {
            btnHdSd.setVisibility(View.GONE);
        }

        // Returning to live sets seekOffset to 0. playOctoStream then calls requestPlay instead of
        // a latency request (the direct path takes a new ticket), and onPlayerStateChanged puts
        // the progress at max.
        btnReturnLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgress.setVisibility(View.VISIBLE);
                if (hasHD) {
                    btnHdSd.setVisibility(View.VISIBLE);
                }
                v.setVisibility(View.GONE);
                if (mCyneriaPlayer != null) {
                    releaseMediaPlayer();
                }

                seekOffset = 0;
                prepareStream();

            }
        });


        // DPAD_UP on the seekbar moves focus to the guide list, stacked from the bottom so the
        // latest entries show. Returning false keeps the default key handling.
        seekbar.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    Log.e(TAG, "seekbar KEYCODE_DPAD_UP");
                    lstVwProgrammeList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    lstVwProgrammeList.setStackFromBottom(true);
                    lstVwProgrammeList.setFocusable(true);
                    lstVwProgrammeList.requestFocus();
                }

                return false;
            }

        });

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                mTxtDVRTime.setVisibility(View.GONE);
                int seekMax = bar.getMax();
                // On the Prirono path the player is released before it is rebuilt.

                if (isOcto) {
                    mProgress.setVisibility(View.VISIBLE);
                    // Prirono offset measured from live. Example: max 3,600,000 and progress
                    // 3,000,000 give 600,000, which playOctoStream passes as a 600,000 ms latency.
                    seekOffset = bar.getMax() - bar.getProgress();
                    if (seekOffset <= 0) {
                        seekOffset = 0;

                        releaseMediaPlayer();
                        prepareOctoStream();
                    } else {
                        releaseMediaPlayer();
                        prepareOctoStream();
                    }
                } else {

                    mProgress.setVisibility(View.VISIBLE);
                    // When the thumb sits at max, seekOffset becomes max, which is positive, so
                    // playback seeks to the end. The live branch below is reached only for a
                    // zero-length window, where max and progress are both 0.
                    if (seekMax == bar.getProgress()) {
                        seekOffset = bar.getProgress();
                    } else {
                        seekOffset = bar.getMax() - bar.getProgress();
                    }
                    if (seekOffset <= 0) {
                        seekOffset = 0;

                        releaseMediaPlayer();
                        prepareErstream();
                    } else {
                        // The offset is replaced by the absolute progress, and 0 is bumped to 1
                        // because 0 means live to createPlayer's delayed seek and to
                        // onPlayerStateChanged. Example: max 600,000 with a drag to the start
                        // gives 600,000 first, then 0, then 1.
                        seekOffset = bar.getProgress();
                        if (seekOffset == 0) {
                            seekOffset = 1;
                        }
                        if (mCyneriaPlayer != null && mCyneriaPlayer.getPlayer() != null) {
                            Log.d(TAG, "seekTo: " + seekOffset);
                            mCyneriaPlayer.getPlayer().seekTo(seekOffset);
                        } else {
                            // With no player, a new one is built. createPlayer's delayed seek and
                            // the first READY event then apply seekOffset.
                            createandInitExoPlayer();
                        }
                    }
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                mTxtDVRTime.setVisibility(View.VISIBLE);

            }

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean arg2) {
                // Every progress change cancels the once-a-second clock runnable.
                handlerUpdateTimeText.removeCallbacks(runnableUpdateTime);
                Log.d(TAG, "onProgressChanged : " + progress);
                // Only user drags update the label; programmatic setProgress calls skip it.
                // Example: max 7,200,000 and progress 2,400,000 give mls 4,800,000 and dk 80,
                // shown as "-01 saat 20 dk." with the wall-clock time 80 minutes ago. A dk of 0 or
                // less shows the live label and clears mSeekedTime.
                if (arg2) {
                    int seekMax = bar.getMax();
                    int mls = seekMax - progress;
                    Calendar seekedCalendar = Calendar.getInstance();
                    seekedCalendar.add(Calendar.MILLISECOND, -mls);
                    mSeekedTime = seekedCalendar;
                    int dk = mls / 1000 / 60;
                    String dvrTimeInfo;
                    if (dk <= 0) {
                        mSeekedTime = null;
                        dvrTimeInfo = "<strong>Canlı Yayın</strong>";
                    } else if (dk <= 60) {
                        // Up to 60 minutes, only minutes are shown; for example dk 45 gives "-45
                        // dk.".
                        dvrTimeInfo = String.format(Locale.US, "<strong>-%1$02d dk.</strong>", dk);
                    } else {
                        dvrTimeInfo = String.format(Locale.US, "<strong>-%1$02d saat %2$02d dk.</strong><br/><small>%3$tH:%3$tM</small>", dk / 60, dk - ((dk / 60) * 60), seekedCalendar.getTime());
                    }
                    mTxtDVRTime.setText(Html.fromHtml(dvrTimeInfo));
                    return;
                }
            }

        });


        // The extra is in seconds and is converted to ms. Negative values, and a missing extra
        // (getLong returns 0), make licenseEnd run at once. Example: 7,200 becomes 7,200,000 ms,
        // two hours.
        long licenseTimeSpan = (args.getLong("com.talvolix.licenseTimeSpan"));
        licenseTimeSpan = (licenseTimeSpan < 0) ? 0 : licenseTimeSpan * 1000;
        licenseHandler.removeCallbacks(licenseEnd);
        licenseHandler.postDelayed(licenseEnd, licenseTimeSpan);
        mGaTracker.setScreenName("Player-Octo-Native/" + channelName + "/" + mediaName);
        mGaTracker.send(new HitBuilders.AppViewBuilder().build());
        // Schedules the analytics heartbeat, which repeats every five minutes. Pausing playback
        // and onPause cancel it.
        analyticsHandler.removeCallbacks(callAnalytics);

        analyticsHandler.postDelayed(callAnalytics, 5 * 60 * 1000);

        mLive_tv_QuickList_List = findViewById(R.id.playerQuickChannels);
        btnOpenQuickList = findViewById(R.id.btnOpenQuickList);
        btnCloseQuickList = findViewById(R.id.btnCloseQuickList);
        quickChannelListLinearLayout = findViewById(R.id.channelList);
        animrigttoleft = AnimationUtils.loadAnimation(mContext, R.anim.player_left_to_right);
        animlefttoright = AnimationUtils.loadAnimation(mContext, R.anim.player_right_to_left);
        // Events have no channel list or guide, so those buttons are hidden and the quick list is
        // never built.
        if (isEvent) {
            btnOpenQuickList.setVisibility(View.GONE);
            btnOpenGuideList.setVisibility(View.GONE);
            btnCloseQuickList.setVisibility(View.GONE);
            btnCloseGuideList.setVisibility(View.GONE);
        } else {
            initQuickChannelList();
        }

        btnForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forward30Seconds();
            }
        });

        btnRewind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backward30Seconds();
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

        lstVwProgrammeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
                Log.e(TAG, "lstVwProgrammeList position: " + position);
                Log.e(TAG, "lstVwProgrammeList adapter.getCount(): " + adapter.getCount());
                Log.e(TAG, "lstVwProgrammeList adapter.getChildCount(): " + adapter.getChildCount());
                Log.e(TAG, "lstVwProgrammeList lstVwProgrammeList.getCount(): " + lstVwProgrammeList.getCount());
                Log.e(TAG, "lstVwProgrammeList lstVwProgrammeList.getChildCount(): " + lstVwProgrammeList.getChildCount());

                Program selectedItem = (Program) adapter.getItemAtPosition(position);
                hideGuideList(false);
                btnOpenQuickList.setVisibility(View.VISIBLE);
                // Guide times arrive as UTC ISO strings and are turned into local dates before
                // comparing them with the local current time.
                Date programStartTime = Helper.ConvertDateTimeFromZone1ToDefaultZone("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", TimeZone.getTimeZone("UTC"), selectedItem.getUtcStartDate());
                Date programEndTime = Helper.ConvertDateTimeFromZone1ToDefaultZone("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", TimeZone.getTimeZone("UTC"), selectedItem.getUtcEndDateTime());
                Date playerCurrentTime = Helper.GetLocalDateTime("dd.MM.yyyy HH:mm:ss", new Date());
                // The start of the DVR window is now minus the seekbar max. A programme that ended
                // before that point cannot be reached.
                long dvrTimeInMls = playerCurrentTime.getTime() - seekbar.getMax();
                if (programEndTime.getTime() < dvrTimeInMls) {
                    // The selected programme ended before the start of the DVR window; ignore it.
                    return;
                }
                // For a programme that has already started, the player seeks to its start.
                // Example: max 7,200,000 and a start 30 minutes ago give timeMls 1,800,000 and
                // seekOffset 5,400,000 on the direct path. The Prirono path instead replays timeMls
                // behind live, and a missing direct player is rebuilt through a ticket.
                if (programStartTime.getTime() < playerCurrentTime.getTime()) {
                    int timeMls = (int) (playerCurrentTime.getTime() - programStartTime.getTime());
                    if (isOcto) {
                        seekOffset = timeMls;
                        mProgress.setVisibility(View.VISIBLE);
                        releaseMediaPlayer();
                        prepareOctoStream();
                    } else {
                        seekOffset = seekbar.getMax() - timeMls;
                        if (mCyneriaPlayer != null && mCyneriaPlayer.getPlayer() != null) {
                            mCyneriaPlayer.getPlayer().seekTo(seekOffset);
                        } else {
                            prepareErstream();
                        }
                    }
                }
            }
        });
        // The guide is requested last, so the list view and the seekbar max used by the adapter
        // are already set up when the response arrives.
        getChannelProgrammeList();
    }

    /**
     * One problem listener shared by the Prirono system and every stream player created for it.
     */
    private ProblemListener mProblemListener;
    private TextView mTxtDVRTime;
    private TicketResponse mTicketResponse;
    /**
     * The DVR window in ms. It is set by resolvedOsaSeek on the Prirono path and from the player
     * duration on the direct path, and it becomes the seekbar max on READY.
     */
    private int mTotalDuration;


    /**
     * Presses are debounced. Each one cancels the pending seek and reposts it one second later, so
     * quick presses add up to a single seek, while the preview label updates right away.
     */
    public void forward30Seconds() {
        Log.d(TAG, "forward30Seconds");
        Log.d(TAG, "ClickCount: " + String.valueOf(mClickCount));
        handlerForwardBackward.removeCallbacks(runnableForwardBackward);
        mClickCount++;
        mTxtDVRTime.setVisibility(View.VISIBLE);

        mTxtDVRTime.setText(Html.fromHtml(calculateSeekedTime()));
        handlerForwardBackward.postDelayed(runnableForwardBackward, 1000);

    }

    public void backward30Seconds() {
        Log.d(TAG, "backward30Seconds");
        Log.d(TAG, "ClickCount: " + String.valueOf(mClickCount));
        handlerForwardBackward.removeCallbacks(runnableForwardBackward);
        mClickCount--;
        mTxtDVRTime.setVisibility(View.VISIBLE);
        mTxtDVRTime.setText(Html.fromHtml(calculateSeekedTime()));
        handlerForwardBackward.postDelayed(runnableForwardBackward, 1000);

    }

    /**
     * Builds the preview label: the current distance behind live, shifted 30 s per press. Example:
     * max 600,000, progress 590,000, one forward press: 10,000 - 30,000 = -20,000, clamped to 0,
     * and the press is undone. Offsets under one minute still show the live label.
     */
    public String calculateSeekedTime() {
        int tmpClickCount = mClickCount;
        if (mClickCount < 0) {
            tmpClickCount = mClickCount * -1;
        }
        int mls = 0;
        if (mClickCount < 0) {
            mls = seekbar.getMax() - seekbar.getProgress();
            mls += tmpClickCount * 30 * 1000;
        } else {
            mls = seekbar.getMax() - seekbar.getProgress();
            mls -= tmpClickCount * 30 * 1000;
        }

        Log.d(TAG, "calculateSeekedTime");

        Log.d(TAG, "ClickCount: " + String.valueOf(mClickCount));
        Log.d(TAG, "max: " + String.valueOf(seekbar.getMax()));
        Log.d(TAG, "current progress: " + String.valueOf(seekbar.getProgress()));
        Log.d(TAG, "mls: " + String.valueOf(mls));

        // Clamping to the range 0 to max undoes the press that overshot, so further presses past
        // the edge do not pile up in mClickCount.
        if (mls < 0) {
            mls = 0;
            mClickCount--;
        } else if (mls > seekbar.getMax()) {
            mls = seekbar.getMax();
            mClickCount++;
        }
        Calendar seekedCalendar = Calendar.getInstance();
        seekedCalendar.add(Calendar.MILLISECOND, -mls);
        mSeekedTime = seekedCalendar;
        String dvrTimeInfo;

        // A dk of 0 or less means live. mSeekedTime becomes null, so the clock runnable stops
        // advancing it.
        int dk = mls / 1000 / 60;
        if (dk <= 0) {
            // live
            mSeekedTime = null;
            dvrTimeInfo = "<strong>Canlı Yayın</strong>";
        } else if (dk <= 60) {
            dvrTimeInfo = String.format(Locale.US, "<strong>-%1$02d dk.</strong><br/><small>%2$tH:%2$tM</small>", dk, seekedCalendar.getTime());
        } else {
            int hours = dk / 60;
            int minutes = dk - (hours * 60);
            dvrTimeInfo = String.format(Locale.US, "<strong>-%1$02d saat %2$02d dk.</strong><br/><small>%3$tH:%3$tM</small>", hours, minutes, seekedCalendar.getTime());
        }
        return dvrTimeInfo;
    }


    /**
     * Same label rules as the drag preview. It also moves calenderForDVRTime back by the offset,
     * which the guide and title lookup use, and it hides the label after two seconds.
     */
    private void showSeekInfo(SeekBar bar, int progress) {
        int mls = 0;
        mls = bar.getMax() - progress;
        Log.e(TAG, "showSeekInfo seekOffset: " + mls);
        calenderForDVRTime = Calendar.getInstance(Locale.getDefault());
        calenderForDVRTime.add(Calendar.MILLISECOND, -mls);
        String dvrTimeInfo;

        int dk = mls / 1000 / 60;
        if (dk <= 0) {
            // live
            dvrTimeInfo = "<strong>CanlI YayIn</strong>";
        } else if (dk <= 60) {
            dvrTimeInfo = String.format(Locale.US, "<strong>-%1$02d dk.</strong>", dk);
        } else {
            int hours = dk / 60;
            int minutes = dk - (hours * 60);
            dvrTimeInfo = String.format(Locale.US, "<strong>-%1$02d saat %2$02d dk.</strong><br/><small>%3$tH:%3$tM</small>", hours, minutes, calenderForDVRTime.getTime());
        }
        mTxtDVRTime.setVisibility(View.VISIBLE);
        mTxtDVRTime.setText(Html.fromHtml(dvrTimeInfo));

        handlerDoDVR.removeCallbacks(runnableHideSeekbarTxt);
        handlerDoDVR.postDelayed(runnableHideSeekbarTxt, 2000);


    }

    /**
     * Hides the label, then refreshes the action bar title from the programme that covers the new
     * DVR reference time.
     */
    private Runnable runnableHideSeekbarTxt = new Runnable() {
        @Override
        public void run() {
            mTxtDVRTime.setVisibility(View.GONE);
            handlerDoDVR.removeCallbacks(runnableHideSeekbarTxt);

            getProgrammeNameFroseekBarVideo();
        }
    };

    /**
     * On each minute tick, refreshes the cached clock string and the programme title.
     */
    private BroadcastReceiver m_timeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                changeCurrentTime();
                getProgrammeNameFroseekBarVideo();
            }
        }
    };

    /**
     * Flips quality according to the tag that setHdStream last wrote.
     */
    private void toggleHdSd() {
        if (btnHdSd.getTag().equals("HD")) {
            setHdStream(false);
        } else {
            setHdStream(true);
        }
    }

    /**
     * With no active network the activity finishes and strPlayerStream is left unchanged. On
     * mobile data, tablets get HD and phones get SD; any other network gets HD.
     */
    private void arrangeQuality() {
        final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork == null) {
            finish();
            return;
        }
        if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
            if (Helper.IsTablet(this)) {
                setHdStream(true);
            } else {
                setHdStream(false);
            }
        } else {
            setHdStream(true);
        }
    }

    /**
     * Writes both the stream URL and the button tag ("HD"/"SD"), keeping the two in step for
     * toggleHdSd.
     */
    private void setHdStream(boolean _hd) {
        if (_hd) {
            strPlayerStream = streamUrlHigh;
            btnHdSd.setImageDrawable(getResources().getDrawable(R.drawable.ic_player_hd));
            btnHdSd.setTag("HD");
        } else {
            strPlayerStream = streamUrlLow;
            btnHdSd.setImageDrawable(getResources().getDrawable(R.drawable.ic_player_hd_red));
            btnHdSd.setTag("SD");
        }
    }


    /**
     * Remote-control handling. Back hides a visible panel or else finishes. Enter and center show
     * the panel. Media keys click the matching buttons. DPAD up and down switch channel when the
     * panel is hidden and keep it alive when it is shown. Left and right keep a visible panel
     * alive and go on to the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.e(TAG, "event: " + event);
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (playerControlPanel.getVisibility() == View.VISIBLE) {
                        Log.i(TAG, "KEYCODE_BACK mPlayerControlPanel VISIBLE");
                        hideQuickChannelList(false);
                        getSupportActionBar().hide();
                        hideGuideList(false);
                        Helper.hideSystemUI(mDigiPlayerView, mContext);
                        playerControlPanel.setVisibility(View.INVISIBLE);
                    } else {
                        this.finish();
                    }
                    return true;
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    showPlayerControlPanel(true);
                    return true;
                case KeyEvent.KEYCODE_FORWARD:
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    if (btnForward != null) {
                        btnForward.performClick();
                        return true;
                    }
                    // falls through
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    if (btnRewind != null) {
                        btnRewind.performClick();
                        return true;
                    }
                    // falls through
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    if (btnPlay != null) {
                        btnPlay.performClick();
                        return true;
                    }
                    // falls through
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (playerControlPanel.getVisibility() != View.VISIBLE) {
                        // Next channel in the catalog. At the end nothing switches: with 10
                        // channels and mPosition 9, it becomes 10 and is reset to 9.
                        mPosition++;
                        int count = Helper.channels.get(channelCatalog).size();
                        if (mPosition < count) {
                            Log.e(TAG, "KEYCODE_DPAD_DOWN mPosition: " + mPosition);
                            Toast.makeText(this, "keyCode: " + keyCode + " mPosition: " + mPosition, Toast.LENGTH_LONG).show();
                            Channel mChannel = Helper.channels.get(channelCatalog).get(mPosition);
                            setChannel(mChannel);
                        } else {
                            mPosition = count - 1;
                        }
                        return true;
                    } else {
                        showPlayerControlPanel(true);
                    }
                    // falls through
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (playerControlPanel.getVisibility() != View.VISIBLE) {
                        // Previous channel. Below the first entry the index stays at 0 and nothing
                        // switches.
                        mPosition--;
                        if (mPosition >= 0) {
                            Log.e(TAG, "KEYCODE_DPAD_UP mPosition: " + mPosition);
                            Toast.makeText(this, "keyCode: " + keyCode + " mPosition: " + mPosition, Toast.LENGTH_LONG).show();
                            Channel mChannel = Helper.channels.get(channelCatalog).get(mPosition);
                            setChannel(mChannel);
                        } else {
                            mPosition = 0;
                        }
                        return true;
                    } else {
                        showPlayerControlPanel(true);
                    }
                    // falls through
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (playerControlPanel.getVisibility() == View.VISIBLE) {
                        showPlayerControlPanel(true);
                    }
                    return super.onKeyDown(keyCode, event);
                default:
                    return super.onKeyDown(keyCode, event);
            }
        }
        return false;
    }


    /**
     * A hidden panel is shown with a five-second hide timer. A visible panel has its timer
     * restarted only when _setHideAnimation is true; otherwise nothing changes.
     */
    public void showPlayerControlPanel(boolean _setHideAnimation) {

        if (playerControlPanel.getVisibility() != View.VISIBLE) {
            Log.d(TAG, "showPlayerControlPanel- Visible ");
            // The guide button appears only once programmes are loaded, and the quick-list button
            // never appears for events.
            if (mProgramsListData != null && mProgramsListData.size() > 0) {
                btnOpenGuideList.setVisibility(View.VISIBLE);
            }
            if (!isEvent) {
                btnOpenQuickList.setVisibility(View.VISIBLE);
            }
            playerControlPanel.setVisibility(View.VISIBLE);
            playerControlPanel.setFocusable(true);
            playerControlPanel.requestLayout();
            playerControlPanel.requestFocus();
            getSupportActionBar().show();
            Helper.showSystemUI(mDigiPlayerView);
            handlerPlayerControlPanel.removeCallbacks(playerControlPanelHide);
            handlerPlayerControlPanel.postDelayed(playerControlPanelHide, 5000);

        } else {
            if (_setHideAnimation) {
                Log.d(TAG, "showPlayerControlPanel- InVisible ");
                handlerPlayerControlPanel.removeCallbacks(playerControlPanelHide);
                handlerPlayerControlPanel.postDelayed(playerControlPanelHide, 5000);
            }
        }

    }

    /**
     * Starts the watermark move cycle and the one-time user-ID toast, both immediately.
     */
    private void StartOverlay() {
        mOverlayFloat.removeCallbacks(floating);
        mOCnt = 0;
        mOverlayFloat.post(floating);
        mPriroNoIdHandler.post(priroNoIdRunnable);
    }


    /**
     * Shows one long toast with the user ID, only when metadata has supplied one.
     */
    Runnable priroNoIdRunnable = new Runnable() {

        @Override
        public void run() {
            if (!TextUtils.isEmpty(mUSerId))
                Toast.makeText(mContext, "USER ID:" + mUSerId, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Moves the watermark every three seconds for about timeToLive seconds. Example: with 30, runs
     * at 0, 3, … 27 s raise mOCnt to 10, and at 30 s the cycle clears the ID. The final
     * floatingOverlay call then finds an empty ID and clears the surface.
     */
    Runnable floating = new Runnable() {

        @Override
        public void run() {
            if (mOCnt < timeToLive / 3) {
                mOCnt++;
                mOverlayFloat.postDelayed(this, 3 * 1000);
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
     * A notification tap only brings back the panel and leaves the stream alone. Any other intent
     * replaces the stored intent, so later getIntent calls see the new extras, and is then applied
     * by handleIntent.
     */
    @Override
    public void onNewIntent(Intent intent) {
        Bundle args = intent.getExtras();
        isOctSystemInitialized = false;
        if (args != null && args.containsKey("NotificationMessage")) {
            if (playerControlPanel != null) {
                showPlayerControlPanel(true);
            }
            return;
        }

        CancelNotification(mContext, RADIO_NOTIF_ID);
        setIntent(intent);
        handleIntent(intent);

    }


    /**
     * Hides the lists, action bar, system UI and panel. INVISIBLE keeps the panel's layout space.
     */
    private Runnable playerControlPanelHide = new Runnable() {

        @Override
        public void run() {
            Log.d(TAG, "Player Control Panel Hide");
            hideQuickChannelList(false);
            getSupportActionBar().hide();
            hideGuideList(false);
            Helper.hideSystemUI(mDigiPlayerView, mContext);
            playerControlPanel.setVisibility(View.INVISIBLE);

        }
    };


    /**
     * Applies a channel-switch intent to the existing views: it re-reads the extras, re-picks
     * quality and updates the title. The Prirono path starts right away, and the direct path is
     * started by onResume or the play button.
     */
    private void handleIntent(Intent intent) {
        Bundle args = intent.getExtras();
        try {
            streamUrlHigh = URLDecoder.decode(args.getString("com.talvolix.streamUrlHigh"), "UTF-8");
            streamUrlLow = URLDecoder.decode(args.getString("com.talvolix.streamUrlLow"), "UTF-8");
            if (Helper.IsNullOrWhiteSpace(streamUrlHigh) || Helper.IsNullOrWhiteSpace(streamUrlLow) || streamUrlHigh.equals(streamUrlLow)) {
                hasHD = false;
            } else {
                hasHD = true;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Runs after decoding so that strPlayerStream takes the new channel's URL.
        arrangeQuality();

        mediaName = args.getString("com.talvolix.mediaName");
        channelName = args.getString("com.talvolix.channelName");
        channelCatalog = args.getString("com.talvolix.channelCatalog");
        channelId = args.getString("com.talvolix.channelId");
        streamFormat = args.getString("com.talvolix.channelNo");
        cdnType = args.getInt("com.talvolix.cdnType");
        eventData = args.getString("com.talvolix.eventdata");
        if (Helper.isOcto(cdnType)) {
            isOcto = true;
        } else {
            isOcto = false;
        }
        isRadio = args.containsKey("com.talvolix.isRadio") ? args.getString("com.talvolix.isRadio") : "false";
        usageSpecID = args.containsKey("com.talvolix.usageSpecId") ? args.getInt("com.talvolix.usageSpecId") : 0;
        mPosition = args.getInt("clikedPosition");

        if (Helper.IsNullOrWhiteSpace(mediaName)) {
            mActionbar.setTitle(channelName);
        } else {
            mActionbar.setTitle(channelName + " - " + mediaName);
        }

        if (isOcto) {
            prepareOctoStream();
        }
        getChannelProgrammeList();
    }

    /**
     * Static helper that removes a posted notification by its id.
     */
    public static void CancelNotification(Context ctx, int notifyId) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
        nMgr.cancel(notifyId);
    }


    /**
     * Builds the horizontal quick channel list only when the layout contains it. The adapter is
     * created only for a non-empty catalog, and the click listener is attached 500 ms later, only
     * if the adapter exists.
     */
    private void initQuickChannelList() {
        if (findViewById(R.id.playerQuickChannels) != null) {

            if (isEvent) {
                btnOpenQuickList.setVisibility(View.INVISIBLE);
            }
            mLive_tv_QuickList_List.setHasFixedSize(true);
            mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            mLive_tv_QuickList_List.setLayoutManager(mLayoutManager);

            RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.HORIZONTAL);
            mLive_tv_QuickList_List.addItemDecoration(itemDecoration);

            if (Helper.channels.get(channelCatalog) != null && Helper.channels.get(channelCatalog).size() > 0) {
                adapter = new AdapterRecyclerView(Helper.channels.get(channelCatalog), (AppCompatActivity) mContext);
                mLive_tv_QuickList_List.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

            // Attach the item click listener once the adapter is in place
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.setOnItemClickListener(new AdapterRecyclerView.MyClickListener() {
                            @Override
                            public void onItemClick(int position, View view) {
                                // Storing the index lets DPAD stepping continue from the chosen
                                // channel. The switch itself goes through the CDN lookup.
                                mPosition = position;
                                Channel mChannel = Helper.channels.get(channelCatalog).get(position);
                                setChannel(mChannel);
                            }
                        });
                    }
                }
            }, 500);


            // Scrolling the quick list keeps the control panel from hiding.
            mLive_tv_QuickList_List.setOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    showPlayerControlPanel(true);

                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
        }
    }


    /**
     * Every channel switch goes through a CDN list request, which relaunches playback with the new
     * URLs.
     */
    private void setChannel(Channel _selectedChannel) {
        getChannelCdnListVolley(_selectedChannel);
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActivityRunning = true;

        // The tracker is fetched again here because onStart also runs when returning from the
        // background.
        mGaTracker = ((ApplicationTrack) getApplicationContext()).getTracker();
        mGaTracker.setScreenName("OCTOLIVE");
        mGaTracker.send(new HitBuilders.AppViewBuilder().build());
        if (isActivityInBackground && playerControlPanel != null) {
            showPlayerControlPanel(true);
        }

    }

    @Override
    protected void onStop() {
        isActivityRunning = false;
        super.onStop();
    }


    /**
     * Registers mMessageReceiver for the app's event broadcasts, then starts SessionChecker.
     * onDestroy undoes both.
     */
    private void startSessionChecker() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("DT-BROADCAST-EVENTS"));
        Log.e(TAG, "startSessionChecker");
        startService(new Intent(mContext, SessionChecker.class));
    }

    /**
     * Prirono: a new system is created, and its onConnect later prepares the stream. Direct:
     * prepareStream resumes an existing player or requests a ticket.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("OCTOACTIVITY", "onResume");
        if (isOcto) {
            createPrirono();
        } else {
            prepareStream();
        }

    }

    /**
     * The player is released on every pause and rebuilt in onResume. Resetting isStreamInitialized
     * makes the first READY after the rebuild seek to seekOffset again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (analyticsHandler != null) {
            analyticsHandler.removeCallbacks(callAnalytics);
        }
        isStreamInitialized = false;
        releaseMediaPlayer();
    }

    /**
     * Releases playback, shuts down Prirono, drops the session checker and removes every posted
     * runnable, so that no timer touches the destroyed activity.
     */
    @Override
    protected void onDestroy() {
        CancelNotification(mContext, RADIO_NOTIF_ID);
        mUSerId = "";

        releaseMediaPlayer();

        if (prironoSystem != null) {
            // Termination is asynchronous, and finish() is called from its completion callback.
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

        releaseMediaPlayer();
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
        handlerDoDVR.removeCallbacks(runnableHideSeekbarTxt);
        writeOctoDebugFile();

        super.onDestroy();
    }

    private void changeCurrentTime() {
        // Formats the current time as HH:mm into strCurrentTime. Any exception is caught and
        // logged, and the previous value is kept.
        try {
            Calendar cal = GregorianCalendar.getInstance(new Locale("tr"));
            Date currentLocalTime = cal.getTime();
            Date dateSubtracting = new Date(GregorianCalendar.getInstance(new Locale("tr")).getTimeInMillis() - durationAmount);
            DateFormat date = new SimpleDateFormat("HH:mm", new Locale("tr"));
            strCurrentTime = date.format(currentLocalTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the first programme whose local start and end strictly enclose calenderForDVRTime,
     * skipping entries with unparsable dates. It puts that programme's name in the title and
     * refreshes the share intent.
     */
    private void getProgrammeNameFroseekBarVideo() {
        if (mProgramsListData != null && mProgramsListData.size() > 0) {
            for (Program tmpItem : mProgramsListData) {
                Date epgStratDate = Helper.ConvertDateTimeFromZone1ToDefaultZone("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", TimeZone.getTimeZone("UTC"), tmpItem.getUtcStartDate());
                Date epgEndDate = Helper.ConvertDateTimeFromZone1ToDefaultZone("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", TimeZone.getTimeZone("UTC"), tmpItem.getUtcEndDateTime());

                if (epgEndDate != null && epgEndDate.getTime() > calenderForDVRTime.getTime().getTime()) {
                    if (epgStratDate != null && epgStratDate.getTime() < calenderForDVRTime.getTime().getTime()) {
                        mActionbar.setTitle(channelName + " - " + tmpItem.getProgramName().trim());
                        mShareActionProvider.setShareIntent(getShareIntent());
                        break;
                    }
                }

            }
        }
    }

    /**
     * Runs one second after the last seek press. Forward presses move the progress by 30 seconds
     * each (30,000 ms); rewind presses move it back, clamped to the range 0 to max.
     */
    Runnable runnableForwardBackward = new Runnable() {

        @Override
        public void run() {
            Log.d(TAG, "runnableForwardBackward");
            Log.d(TAG, "ClickCount: " + String.valueOf(mClickCount));
            Log.d(TAG, "max: " + String.valueOf(seekbar.getMax()));
            Log.d(TAG, "current progress: " + String.valueOf(seekbar.getProgress()));
            mTxtDVRTime.setVisibility(View.GONE);
            // With no net presses, for example one forward and one rewind, only the label is
            // hidden.
            if (mClickCount == 0) {
                return;
            }
            mProgress.setVisibility(View.VISIBLE);
            handlerUpdateTimeText.removeCallbacks(runnableUpdateTime);
            if (mClickCount > 0) {
                // Example: max 3,600,000, progress 3,000,000, two presses: progress 3,060,000, mls
                // 540,000, dk 9, so seekOffset is 540,000 from live. The direct path then seeks to
                // 3,060,000.
                int progress = seekbar.getProgress() + mClickCount * 30 * 1000;
                int mls = seekbar.getMax() - progress;
                int dk = mls / 1000 / 60;
                if (dk <= 0) {
                    seekOffset = 0;
                } else {
                    seekOffset = mls;
                }
                Log.d(TAG, "progress: " + String.valueOf(progress));
                Log.d(TAG, "mls: " + String.valueOf(mls));
                Log.d(TAG, "dk: " + String.valueOf(dk));
                Calendar calenderForDVRTime0 = Calendar.getInstance();
                calenderForDVRTime0.add(Calendar.MILLISECOND, -mls);
                mSeekedTime = calenderForDVRTime0;
                mClickCount = 0;
                if (isOcto) {
                    prepareOctoStream();
                } else {
                    // Direct path: if the target is at or past live, the player seeks to the
                    // current progress; otherwise it seeks to the new progress.
                    if (seekOffset == 0) {
                        seekOffset = seekbar.getProgress();
                    } else {
                        seekOffset = progress;
                    }
                    if (mCyneriaPlayer != null && mCyneriaPlayer.getPlayer() != null) {
                        Log.d(TAG, "seekTo: " + String.valueOf(seekOffset));
                        mCyneriaPlayer.getPlayer().seekTo(seekOffset);
                    } else {
                        prepareErstream();
                    }
                }
            } else {
                int progress = seekbar.getProgress() + mClickCount * 30 * 1000;
                if (progress > seekbar.getMax()) {
                    progress = seekbar.getMax();
                } else if (progress < 0) {
                    progress = 0;
                }
                seekOffset = seekbar.getMax() - progress;
                Log.d(TAG, "seekOffset: " + String.valueOf(seekOffset));
                // An offset of zero means live. The press count and the clock time are cleared
                // before playback returns to the edge.
                if (seekOffset <= 0) {
                    seekOffset = 0;
                    mClickCount = 0;
                    mSeekedTime = null;
                    if (isOcto) {
                        prepareOctoStream();
                    } else {
                        seekOffset = seekbar.getProgress();
                        Log.d(TAG, "seekTo: " + String.valueOf(seekOffset));
                        mCyneriaPlayer.getPlayer().seekTo(seekOffset);
                    }
                } else {
                    // Example: max 3,600,000, progress 3,600,000, two rewinds: progress 3,540,000,
                    // mls 60,000. Prirono replays with a 60,000 ms latency; the direct player
                    // seeks to 3,540,000, or is built if missing.
                    progress = seekbar.getProgress() + mClickCount * 30 * 1000;
                    int mls = seekbar.getMax() - progress;
                    Calendar calenderForDVRTime1 = Calendar.getInstance();
                    calenderForDVRTime1.add(Calendar.MILLISECOND, -mls);
                    mSeekedTime = calenderForDVRTime1;
                    Log.d(TAG, "seekOffset: " + String.valueOf(seekOffset));
                    Log.d(TAG, "mls: " + String.valueOf(mls));
                    mClickCount = 0;
                    seekOffset = mls;
                    if (isOcto) {
                        prepareOctoStream();
                    } else {
                        seekOffset = progress;
                        if (mCyneriaPlayer != null && mCyneriaPlayer.getPlayer() != null) {
                            Log.d(TAG, "seekTo: " + String.valueOf(seekOffset));
                            mCyneriaPlayer.getPlayer().seekTo(seekOffset);
                        } else {
                            createandInitExoPlayer();
                        }
                    }
                }
            }
        }
    };

    /**
     * Advances mSeekedTime by one second on the UI thread and reschedules itself every second.
     * While live (null) nothing changes, but the rescheduling continues.
     */
    private Runnable runnableUpdateTime = new Runnable() {
        @Override
        public void run() {

            runOnUiThread(new Runnable() {
                public void run() {
                    if (mSeekedTime == null) {
                        return;
                    }
                    mSeekedTime.add(Calendar.SECOND, 1);
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                    String dateFormatted = sdf.format(mSeekedTime.getTime());
                    int hour = mSeekedTime.get(Calendar.HOUR_OF_DAY);
                    int minute = mSeekedTime.get(Calendar.MINUTE);
                    int second = mSeekedTime.get(Calendar.SECOND);
                }
            });

            handlerUpdateTimeText.postDelayed(this, 1000);
        }
    };

    /**
     * Non-cancelable dialog that finishes the activity on OK.
     */
    private void showLicenseTimeoutMessage() {
        new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.alert_licenseTimeout) + " (" + Helper.getPrefString(mContext, "USEREMAIL") + ")")
                .setTitle(getResources().getString(R.string.str_info)).setCancelable(false)
                .setIcon(R.drawable.busy_wheel)
                .setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }

    private void showErrorMessage() {
        showErrorMessage(getResources().getString(R.string.err_tryagain));
    }

    /**
     * Skipped when the activity is finishing or stopped. The dialog cannot be cancelled, and its
     * OK button dismisses it and finishes the activity.
     */
    private void showErrorMessage(String _errorMesage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || !isActivityRunning) {
                    return;
                }
                new AlertDialog.Builder(mContext)
                        .setMessage(_errorMesage + " (" + Helper.getPrefString(mContext, "USEREMAIL") + ")")
                        .setTitle(getResources().getString(R.string.str_info)).setCancelable(false)
                        .setIcon(R.drawable.busy_wheel)
                        .setNegativeButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (!((Activity) mContext).isFinishing()) {
                                    finish();
                                }
                            }
                        }).show();
            }
        });

    }

    /**
     * Same guard, based on isActivityInBackground. The login button opens LoginActivity in a new
     * task with CLEAR_TOP and then finishes; close just finishes.
     */
    private void showErrorMessage(String _errorMesage, boolean isDialogShowing) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (((Activity) mContext).isFinishing() || isActivityInBackground) {
                    return;
                }
                new AlertDialog.Builder(mContext)
                        .setMessage(_errorMesage + " (" + Helper.getPrefString(mContext, "USEREMAIL") + ")")
                        .setTitle(getResources().getString(R.string.str_info)).setCancelable(false)
                        .setIcon(R.drawable.busy_wheel)
                        .setPositiveButton(getResources().getString(R.string.menu_login), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int id) {
                                dialog.dismiss();
                                Intent LoginActivity = new Intent(mContext, LoginActivity.class);
                                LoginActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                LoginActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(LoginActivity);
                                finish();
                            }
                        }).setNegativeButton(getResources().getString(R.string.btn_close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                        finish();
                    }
                }).show();
            }
        });

    }

    /**
     * The shared text names the media, or the channel when there is no media name, and uses a
     * listening or watching phrase depending on isRadio.
     */
    private Intent getShareIntent() {
        String _title = (!Helper.IsNullOrWhiteSpace(mediaName)) ? mediaName : channelName;
        String _shareBody = _title + "' " + ((isRadio.equals("true")) ? mContext.getString(R.string.info_listening) : mContext.getString(R.string.info_watching));
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TITLE, "Streamly Android");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "#Streamly Android " + mContext.getString(R.string.info_via) + " '" + _shareBody + " #streamly_abroad - http://share.example/live");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "#Streamly Android " + mContext.getString(R.string.info_via) + " '" + _shareBody + " #streamly_abroad - http://share.example/live");
        return shareIntent;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.playermenu, menu);
        MenuItem shareItem = menu.findItem(R.id.menu_item_player_share);
        // The provider is kept so that title updates can refresh its share intent.
        mShareActionProvider = new ShareActionProvider(this);
        MenuItemCompat.setActionProvider(shareItem, mShareActionProvider);
        mShareActionProvider.setShareIntent(getShareIntent());
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
        mShareActionProvider.setShareIntent(getShareIntent());

        return false;
    }

    /**
     * The Up button finishes the player. The method returns false for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (!((Activity) mContext).isFinishing()) {
                    finish();
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Today's programmes for the current channel. It stays null until the guide response arrives
     * and is replaced on every channel change.
     */
    private List<Program> mProgramsListData;
    private DailyGuideResponse mDailyGuideResponse;
    private AdapterLiveChannelsTvGuide mTvGuideAdapter;

    /**
     * The reference stays set after release, so callers that test mCyneriaPlayer != null still
     * see the released instance.
     */
    private void releaseMediaPlayer() {
        if (mCyneriaPlayer != null) {
            mCyneriaPlayer.releasePlayer();
            Log.d(TAG, "Media Player Released");
        }

    }

    /**
     * Needs the instance built by createPlayer. It marks the play button as playing before
     * playback has actually started.
     */
    private void initializePlayer() {
        mCyneriaPlayer.initiliazePlayer(mainHandler);
        btnPlay.setTag("playing");
        btnPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_player_pause_button));
    }

    /**
     * Called by the problem listener's retries. It stops analytics, releases the player and builds
     * the stream again.
     */
    public void restartStream() {
        Log.d(TAG, "STREAM RESTARTED");
        if (analyticsHandler != null) {
            analyticsHandler.removeCallbacks(callAnalytics);
        }
        releaseMediaPlayer();
        prepareStream();

    }

    /**
     * Builds the wrapper around mLocalUrl with the DRM token and proxy from the last ticket
     * response. It needs both mLocalUrl and mTicketResponse to be set.
     */
    private void createPlayer() {
        Uri dashUrl = Uri.parse(mLocalUrl);
        mCyneriaPlayer = (CyneriaPlayer) CyneriaPlayer.createPlayerInstance().attachActivity(this).setContentUri(dashUrl).setToken(mTicketResponse.getDrmToken()).setTicket("").setProxyUrl(mTicketResponse.getProxyUrl())
                .setUserAgent(Util.getUserAgent(this, "Android-PLAY"));

        // Ticket type 1 is the DRM ticket and type 0 the stream ticket. Types not listed are
        // ignored, and the empty ticket set above stays if no type 0 entry arrives.
        for (TicketList ticketType : mTicketResponse.getTicketList()) {
            if (ticketType.getTicketType() == 1) {
                mCyneriaPlayer.setDRMTicket(ticketType.getTicket());
            } else if (ticketType.getTicketType() == 0) {
                mCyneriaPlayer.setTicket(ticketType.getTicket());
            }

        }

        // The seek waits 500 ms because initializePlayer, which runs right after this method,
        // creates the underlying player. It applies only on the direct path with a positive
        // offset.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (seekOffset > 0 && !isOcto && mCyneriaPlayer.getPlayer() != null) {
                    Log.d(TAG, "seekTooo: " + String.valueOf(seekOffset));
                    mCyneriaPlayer.getPlayer().seekTo(seekOffset);
                    seekbar.setProgress(seekOffset);
                }
            }
        }, 500);

        // Registering the listener routes player state changes to onPlayerStateChanged.
        mCyneriaPlayer.setPlayerView(mDigiPlayerView);
        mCyneriaPlayer.setPlayerEventListener(PlayerLiveExo.this);
    }

    public void makeBiggerVideoScreen() {
        // Has no effect when Helper.isAuto is true. Otherwise the video fills the view and the
        // screen locks to landscape; the tag records the state.
        if (!Helper.isAuto(mContext)) {
            mDigiPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
            btnFullScreen.setImageDrawable(getResources().getDrawable(R.drawable.ic_player_streech_screen_red));
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            btnFullScreen.setTag("big");
        }

    }

    public void makeSmallerVideoScreen() {
        if (!Helper.isAuto(mContext)) {
            mDigiPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            btnFullScreen.setImageDrawable(getResources().getDrawable(R.drawable.ic_player_streech_screen));
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            btnFullScreen.setTag("small");
        }

    }

    /**
     * Broadcasts LICENSE-TIMEOUT on the app's event channel, where mMessageReceiver handles it if
     * registered.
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

    /**
     * Example: 20dp at a density of 2.0 gives 40 px.
     */
    private int dpiToPx(int dp) {
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        return px;
    }

    /**
     * Sizes the watermark and moves it to its placement, redrawing the surface first.
     */
    private void floatingOverlay() {

        int w, h;
        if (mUSerId.length() > 0) {
            // The width is 12dp per character of the ID. Example: 8 characters at a density of 2
            // give 192 px.
            w = dpiToPx(12) * (mUSerId.length());
            h = mOverlay.getHeight();
        } else {
            w = mOverlay.getWidth();
            h = mOverlay.getHeight();
        }

        surfaceDrawing(mOverlay.getHolder());
        Random r = new Random();

        // the area for the overlay
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int androidVersion = Helper.getAndroidVersion();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && androidVersion > 16) {
            getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        }

        int screenW = dm.widthPixels;
        int screenH = dm.heightPixels;
        int screenMid = screenH / 2;

        int videoHeight = this.videoHeight;
        int videoWidth = this.videoWidth;
        // length is the height the video takes when scaled to full screen width, capped at the
        // screen height. Example: 1280x720 on a 1920 px wide screen gives 1080.
        int length = (int) (videoHeight / (float) videoWidth * screenW);
        length = length > screenH ? screenH : length;

        // An unknown video height defaults to 360 px. topMin and topMax bound a band of that
        // height centred on the screen.
        videoHeight = videoHeight > 0 ? videoHeight : 360;
        int topMax = screenMid + videoHeight / 2;
        int topMin = screenMid - videoHeight / 2;

        int tmp;

        int x = 0;
        int x2 = 0;
        // C centres horizontally and centres vertically within the scaled video area. The else-if
        // chain below does not match C, so these values stand.
        if (position.equalsIgnoreCase("C")) {

            x = (screenW - w) / 2;
            x2 = ((screenH - length) / 2 + ((screenH + length) / 2 - h)) / 2;
        }
        if (position.equalsIgnoreCase("LR")) {

            x = screenW - w;
            tmp = (screenH + length) / 2;
            x2 = tmp - h;
        } else if (position.equalsIgnoreCase("LL")) {

            x = 0;
            tmp = (screenH + length) / 2;
            x2 = tmp - h;
        } else if (position.equalsIgnoreCase("UR")) {

            x = screenW - w;
            x2 = (screenH - length) / 2;
        } else if (position.equalsIgnoreCase("UL")) {

            x = 0;
            x2 = (screenH - length) / 2;
        } else if (position.equalsIgnoreCase("RANDOM") || position.equalsIgnoreCase("")) {

            topMax -= dpiToPx(20); // offset to make it visible
            topMin += dpiToPx(20); // offset to make it visible
            // x falls in 1 to screenW - 200dp - 1, and y in the band inset by 20dp. Example:
            // screenH 1080 at a density of 2 gives a band from 360 to 720 and y from 400 to 679.
            x = r.nextInt(screenW - dpiToPx(200) - 1) + 1;
            x2 = r.nextInt(topMax - topMin) + topMin;
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mOverlay.getLayoutParams();
        lp.leftMargin = x;
        lp.topMargin = x2;
        lp.width = w;
        mOverlay.setLayoutParams(lp);
    }

    /**
     * lockCanvas returns null while the surface is not ready, so the canvas is only drawn and
     * posted when the lock succeeded.
     */
    private void surfaceDrawing(SurfaceHolder holder) {

        Canvas mCanvas = holder.lockCanvas();
        if (mCanvas == null) {
            Log.e(TAG, "Cannot draw onto the canvas as it's null");
        } else {
            drawIt(mCanvas);
            holder.unlockCanvasAndPost(mCanvas);
        }
    }

    /**
     * Black stroke text followed by white fill at the same spot gives an outlined ID that is
     * readable on any frame. An empty ID clears the surface to transparent.
     */
    private void drawIt(Canvas canvas) {
        String message = mUSerId;
        if (!TextUtils.isEmpty(message)) {
            mOverlay.setVisibility(View.VISIBLE);

            Paint paint1 = new Paint();
            paint1.setColor(Color.BLACK);
            paint1.setStyle(Paint.Style.STROKE);
            paint1.setStrokeJoin(Paint.Join.ROUND);
            paint1.setStrokeMiter(10L);
            paint1.setStrokeWidth(dpiToPx(2));
            paint1.setTextSize(dpiToPx(20));
            paint1.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            // text outline
            canvas.drawText(message, dpiToPx(5), dpiToPx(20), paint1);

            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(dpiToPx(20));
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            // text fill
            canvas.drawText(message, dpiToPx(5), dpiToPx(20), paint);

        } else {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    /**
     * On READY with play requested, the spinner hides and the seekbar is set up. Prirono uses
     * the window from resolvedOsaSeek and shows progress as max - seekOffset; direct uses the
     * player duration and the absolute seekOffset.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == ExoPlayer.STATE_READY && playWhenReady) {
            mProgress.setVisibility(View.GONE);
            if (isOcto) {
                seekbar.setMax(this.mTotalDuration);
                if (seekOffset > 0) {
                    seekbar.setProgress(seekbar.getMax() - seekOffset);
                } else {
                    seekbar.setProgress(this.mTotalDuration);
                }
            } else {
                if (mCyneriaPlayer != null && mCyneriaPlayer.getPlayer() != null) {
                    this.mTotalDuration = (int) mCyneriaPlayer.getPlayer().getDuration();
                    seekbar.setMax(this.mTotalDuration);
                    if (seekOffset > 0) {
                        seekbar.setProgress(seekOffset);
                        // Only the first READY for each stream seeks. Later READY events, for
                        // example after buffering, would otherwise keep jumping back.
                        if (!isStreamInitialized) {
                            Log.d(TAG, "seekTo: " + String.valueOf(seekOffset));
                            mCyneriaPlayer.getPlayer().seekTo(seekOffset);
                        }
                    } else {
                        seekbar.setProgress((int) this.mTotalDuration);
                    }
                    isStreamInitialized = true;
                    Log.d(TAG, "onPlayerStateChanged/STATE_READY-currentPosition: " + mCyneriaPlayer.getPlayer().getCurrentPosition());
                    Log.d(TAG, "onPlayerStateChanged/STATE_READY-Duration: " + mCyneriaPlayer.getPlayer().getDuration());
                }

            }
        } else if (playbackState == ExoPlayer.STATE_BUFFERING) {

            if (mCyneriaPlayer != null && mCyneriaPlayer.getPlayer() != null) {
                Log.d(TAG, "onPlayerStateChanged/STATE_BUFFERING-currentPosition: " + mCyneriaPlayer.getPlayer().getCurrentPosition());
                Log.d(TAG, "onPlayerStateChanged/STATE_BUFFERING-Duration: " + mCyneriaPlayer.getPlayer().getDuration());
            }

        }

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Helper.showErrorDialog(mContext, mContext.getResources().getString(R.string.err_clientprotocol) + " Code: " + mCyneriaPlayer.getExceptionType(error));
    }

    @Override
    public void onPositionDiscontinuity() {

    }

    /**
     * Acts only when the setup file already exists. It overwrites the file with a fixed config,
     * then marks every file in that directory owner-only readable, writable and executable. All
     * exceptions are printed and swallowed.
     */
    public void writeOctoDebugFile() {
        try {
            File file = new File("/data/data/com.talvolix.stb/files/prirono/setup.xml");
            if (file.exists()) {
                FileWriter fstream = new FileWriter(file.getAbsoluteFile());
                BufferedWriter out = new BufferedWriter(fstream);
                final String CONFIG_TEXT = "<config LocalWebServerIpp=\"127.0.0.1:65535\" logNORMAL=\"file=true\"> <webserver><file content-type=\"text/plain\" diskpath=\"wwwroot/player.html\" urlpath=\"player.html\"/><file content-type=\"application/x-shockwave-flash\" diskpath=\"wwwroot/androidplayer.swf\" urlpath=\"androidplayer.swf\"/></webserver></config>";
                out.write(CONFIG_TEXT);
                out.close();
                System.out.println("writeOctoDebugFile line 189");
                file = new File("/data/data/com.talvolix.stb/files/prirono/setup.xml");
                file.mkdirs();
                String[] listFiles = new File("/data/data/com.talvolix.stb/files/prirono").list();
                System.out.println("writeOctoDebugFile line 206");

                for (String str : listFiles) {
                    File file1 = new File("/data/data/com.talvolix.stb/files/prirono/" + str);

                    System.out.println("File list : " + file1);
                    boolean executableSet = file1.setExecutable(true, true);
                    boolean readableSet = file1.setReadable(true, true);
                    boolean writableSet = file1.setWritable(true, true);
                    System.out.println("setWritable() " + str + "succeeded?: " + executableSet + readableSet + writableSet);
                    boolean canWrite = file.canWrite();
                    boolean canRead = file.canRead();
                    boolean canExecute = file.canExecute();
                    System.out.println("setWritable() " + str + ": " + canWrite + canRead + canExecute);
                }
                Log.d("Suceess", "Sucess");
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles app event broadcasts once startSessionChecker has registered it. The player is
     * released for every message received.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message;
            // The message is the fraud text when one is present, otherwise the default multi-login
            // text.
            message = (!Helper.IsNullOrWhiteSpace(intent.getStringExtra("DT-BROADCAST-FRAUD-MESSAGE"))) ? intent.getStringExtra("DT-BROADCAST-FRAUD-MESSAGE") : getString(R.string.alert_multilogin);

            // SessionChecker's multi-login or fraud broadcast carries the boolean true (code is
            // then null); every other broadcast carries a String code.
            String code = intent.getStringExtra("DT-BROADCAST-MESSAGE");
            Log.d("OCTOLIVE", "Got message: " + message);
            releaseMediaPlayer();
            if (intent.getBooleanExtra("DT-BROADCAST-MESSAGE", false) || "MULTILOGIN".equals(code)) {
                mGaTracker.setScreenName("Player-Octo-Native/MultiLogin-Alert");
                mGaTracker.send(new HitBuilders.AppViewBuilder().build());
                Helper.removePrefString(mContext, "USERLOGIN");
                Helper.removePrefString(mContext, "Authorization");
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext)
                        .setMessage(message + " (" + Helper.getPrefString(mContext, "USEREMAIL") + ")")
                        .setTitle(getResources().getString(R.string.str_info))
                        .setCancelable(false)
                        .setIcon(R.drawable.busy_wheel)
                        .setPositiveButton(getResources().getString(R.string.menu_login), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int id) {
                                dialog.dismiss();
                                Intent LoginActivity = new Intent(mContext, LoginActivity.class);
                                LoginActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                LoginActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(LoginActivity);
                                finish();
                            }
                        }).setNegativeButton(getResources().getString(R.string.btn_close), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.dismiss();
                                finish();
                            }
                        });

                if (!isFinishing() && isActivityRunning) {
                    alertDialog.show();
                }
            }

            // The remaining branches compare the code, to report or react to connection,
            // license, location and session events.
            if ("CONNECTION-ERROR".equals(code)) {
                mGaTracker.setScreenName("Player-Octo-Native/Service-Connection-Alert");
                mGaTracker.send(new HitBuilders.AppViewBuilder().build());
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext)
                        .setMessage(getString(R.string.alert_connectionerror_sessionchecker) + " (" + Helper.getPrefString(mContext, "USEREMAIL") + ")")
                        .setTitle(getResources().getString(R.string.str_info))
                        .setCancelable(false)
                        .setIcon(R.drawable.busy_wheel)
                        .setPositiveButton(getResources().getString(R.string.menu_login), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int id) {
                                dialog.dismiss();
                                Intent LoginActivity = new Intent(mContext, LoginActivity.class);
                                LoginActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                LoginActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(LoginActivity);
                                finish();
                            }
                        }).setNegativeButton(getResources().getString(R.string.btn_close), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                if (!isFinishing() && isActivityRunning) {
                    alertDialog.show();
                }
            }

            if ("LICENSE-TIMEOUT".equals(code)) {

                mGaTracker.setScreenName("Player-Octo-Native/License-Timeout-Alert");
                mGaTracker.send(new HitBuilders.AppViewBuilder().build());
                showLicenseTimeoutMessage();
            }

            if ("LOCATION-ERROR".equals(code)) {
                releaseMediaPlayer();
            }

            if ("SESSION-EXPIRED".equals(code)) {
                Helper.RedirectToLoginActivity(mContext);
            }

        }
    };

    /**
     * Sends a PLAYING event labelled with channel and media, then reschedules itself five minutes
     * later. Removing the callback first keeps a single pending copy.
     */
    private Runnable callAnalytics = new Runnable() {
        @Override
        public void run() {
            mGaTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("PLAYER-OCTO-NATIVE")
                    .setAction("PLAYING")
                    .setLabel(channelName + "||" + mediaName)
                    .build());
            analyticsHandler.removeCallbacks(callAnalytics);
            analyticsHandler.postDelayed(callAnalytics, 5 * 60 * 1000);
            Log.d(TAG, "GAV2 Event Sent");

        }
    };

    /**
     * Fetches the CDN list for the chosen channel and relaunches the player with its URLs and
     * metadata. On failure only a toast appears, and current playback continues.
     */
    private void getChannelCdnListVolley(final Channel _selectedChannel) {
        if (mProgress != null)
            mProgress.setVisibility(View.VISIBLE);

        String URL = new Helper().SERVICE_URL_LIVE_MULTI_DRM_CDN_LIST;
        VolleyWithoutReqResString mVRSChannelCdnListRequest = new VolleyWithoutReqResString(mContext, Request.Method.GET, URL + "/" + _selectedChannel.getId() + "/cdn",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mCdnListResponse = mGson.fromJson(response, CdnListResponse.class);
                        if (mProgress != null && mProgress.getVisibility() == View.VISIBLE) {
                            mProgress.setVisibility(View.GONE);
                        }
                        if (mCdnListResponse.getError() != null) {
                            Helper.showErrorDialog(mContext, mCdnListResponse.getError().getMessage());
                        } else {
                            Intent intentPlayerFullScreen = Helper.getPlayerIntent(PlayerLiveExo.this.mContext);
                            if (mCdnListResponse.getCdnList() == null || mCdnListResponse.getCdnList().isEmpty()) {
                                return;
                            }
                            // When the first entry's provider is "0" or "1", only an info dialog
                            // is shown and the current stream keeps playing.
                            if ((mCdnListResponse.getCdnList().get(0).getProvider().equals("0") || mCdnListResponse.getCdnList().get(0).getProvider().equals("1"))
                                    && !isFinishing() && isActivityRunning) {
                                new AlertDialog.Builder(mContext)
                                        .setTitle(getString(R.string.str_info))
                                        .setMessage(getString(R.string.drm_live_channel_error))
                                        .setPositiveButton("EXIT", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                dialog.cancel();
                                            }
                                        })
                                        .create()
                                        .show();
                            } else {
                                // With two or more entries, whichever of the first two is flagged
                                // HD becomes the high URL. Later entries are ignored.
                                if (mCdnListResponse.getCdnList().size() > 1) {
                                    if (mCdnListResponse.getCdnList().get(0).getHd()) {
                                        intentPlayerFullScreen.putExtra("com.talvolix.streamUrlHigh", mCdnListResponse.getCdnList().get(0).getUri());
                                        intentPlayerFullScreen.putExtra("com.talvolix.streamUrlLow", mCdnListResponse.getCdnList().get(1).getUri());

                                    } else {
                                        intentPlayerFullScreen.putExtra("com.talvolix.streamUrlHigh", mCdnListResponse.getCdnList().get(1).getUri());
                                        intentPlayerFullScreen.putExtra("com.talvolix.streamUrlLow", mCdnListResponse.getCdnList().get(0).getUri());
                                    }
                                } else {
                                    // A single entry fills both slots, which makes hasHD false for
                                    // the new channel.
                                    intentPlayerFullScreen.putExtra("com.talvolix.streamUrlHigh", mCdnListResponse.getCdnList().get(0).getUri());
                                    intentPlayerFullScreen.putExtra("com.talvolix.streamUrlLow", mCdnListResponse.getCdnList().get(0).getUri());
                                }

                                if (_selectedChannel.getGuide() != null) {
                                    intentPlayerFullScreen.putExtra("com.talvolix.mediaName", _selectedChannel.getGuide().getNow());
                                }
                                intentPlayerFullScreen.putExtra("com.talvolix.isEvent", false);
                                intentPlayerFullScreen.putExtra("com.talvolix.channelName", _selectedChannel.getName());
                                intentPlayerFullScreen.putExtra("com.talvolix.channelId", String.valueOf(_selectedChannel.getId()));
                                intentPlayerFullScreen.putExtra("com.talvolix.channelNo", mCdnListResponse.getStreamFormat());
                                intentPlayerFullScreen.putExtra("com.talvolix.cdnType", mCdnListResponse.getCdnList().get(0).getProvider());
                                intentPlayerFullScreen.putExtra("com.talvolix.channelCatalog", channelCatalog);
                                intentPlayerFullScreen.putExtra("clikedPosition", mPosition);
                                intentPlayerFullScreen.putExtra("com.talvolix.eventdata", mCdnListResponse.getEventData());

                                // FLAG_ACTIVITY_NEW_TASK is needed because the launch uses the
                                // application context rather than an Activity. The current player
                                // is released before the launch.
                                intentPlayerFullScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                releaseMediaPlayer();
                                mContext.getApplicationContext().startActivity(intentPlayerFullScreen);
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mProgress != null) {
                    mProgress.setVisibility(View.GONE);
                }
                VolleyRequestApplication.getInstance(mContext).showErrorToast();
            }
        });

        VolleyRequestApplication.getInstance(mContext).addToRequestQueue(mVRSChannelCdnListRequest);
    }

    /**
     * Builds an event or live ticket request from the current stream URL and CDN data. On success
     * it starts either Prirono playback or the direct player.
     */
    private void getChannelTicketRequest() {
        if (mProgress != null)
            mProgress.setVisibility(View.VISIBLE);
        String URL;
        String requestJson;
        LiveTvTicketRequest mLiveTvTicketRequest = new LiveTvTicketRequest();
        EventTicketRequest mEventTicketRequest = new EventTicketRequest();
        if (isEvent) {
            URL = new Helper().SERVICE_URL_EVENT_MULTI_DRM_TICKET;
            mEventTicketRequest.setCdnUri(strPlayerStream);
            mEventTicketRequest.setCdnType(cdnType);
            mEventTicketRequest.setStreamFormat(streamFormat);
            mEventTicketRequest.setEventId(channelId);
            mEventTicketRequest.setUsageSpecId(usageSpecID);
            mEventTicketRequest.setEventData(eventData);
            if (isOcto) {
                mEventTicketRequest.setPrironoAuthId(authID);
            }
            requestJson = mGson.toJson(mEventTicketRequest, EventTicketRequest.class);
        } else {
            URL = new Helper().SERVICE_URL_LIVE_MULTI_DRM_TICKET;
            mLiveTvTicketRequest.setCdnUri(strPlayerStream);
            mLiveTvTicketRequest.setCdnType(cdnType);
            mLiveTvTicketRequest.setStreamFormat(streamFormat);
            // Live channel ids must be numeric; a non-numeric id throws NumberFormatException
            // here. Event ids are sent as strings.
            mLiveTvTicketRequest.setChannelId(Integer.parseInt(channelId));
            mLiveTvTicketRequest.setEventData(eventData);
            if (isOcto) {
                mLiveTvTicketRequest.setPrironoAuthId(authID);
            }
            requestJson = mGson.toJson(mLiveTvTicketRequest, LiveTvTicketRequest.class);
        }
        // If the JSON fails to parse, the request is sent with a null body.
        JSONObject mRequestJsonObject = null;
        try {
            mRequestJsonObject = new JSONObject(requestJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        VolleyReqJsonResString mVRSChannelTicketRequest = new VolleyReqJsonResString(mContext, Request.Method.POST, URL, mRequestJsonObject,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mTicketResponse = mGson.fromJson(response, TicketResponse.class);
                        if (mTicketResponse.getError() != null) {
                            Helper.showErrorDialog(mContext, mTicketResponse.getError().getMessage());
                        } else {
                            // An empty ticket list shows a dialog whose EXIT button finishes the
                            // activity.
                            if (Helper.isNullOrEmpty(mTicketResponse.getTicketList())) {
                                if (isFinishing() || !isActivityRunning) {
                                    return;
                                }
                                new AlertDialog.Builder(mContext)
                                        .setTitle(getString(R.string.str_info))
                                        .setMessage(getString(R.string.drm_live_channel_error))
                                        .setPositiveButton("EXIT", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                dialog.cancel();
                                                finish();
                                            }
                                        })
                                        .create()
                                        .show();
                            } else {
                                if (isOcto) {
                                    // Prirono playback is authorized with the first ticket's
                                    // auth info and hash. The stream player then reports a local
                                    // URL through gotUrl.
                                    mStreamPlayer.setAuthorization(mTicketResponse.getTicketList().get(0).getPrironoTicket().getAuthInfo(), mTicketResponse.getTicketList().get(0).getPrironoTicket().getAuthHash());
                                    playOctoStream();
                                } else {
                                    mLocalUrl = mTicketResponse.getTicketList().get(0).getCdnUriWithTicket();
                                    createandInitExoPlayer();
                                }
                                // The session key is stored globally. A non-blank key starts the
                                // session checker and its broadcast receiver.
                                Helper.TEMP_MULTIPLAY_SESSIONKEY = mTicketResponse.getMultiPlaySessionKey();
                                if (!Helper.IsNullOrWhiteSpace(Helper.TEMP_MULTIPLAY_SESSIONKEY)) {
                                    startSessionChecker();
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyRequestApplication.getInstance(mContext).showErrorToast();
            }
        });
        VolleyRequestApplication.getInstance(mContext).addToRequestQueue(mVRSChannelTicketRequest);
    }

    /**
     * Loads today's guide for non-event channels, skipping the request entirely in the DISASTER
     * application state.
     */
    private void getChannelProgrammeList() {
        if (isEvent) {
            return;
        }
        String dateFormatInJson = "yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSS'Z'";
        DateFormat jsonDate = new SimpleDateFormat(dateFormatInJson);
        Date date = new Date();
        String jsonDateSting = jsonDate.format(date);

        JSONObject jsonBodyObj = new JSONObject();
        try {
            jsonBodyObj.put("ChannelId", Integer.parseInt(channelId));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String URL = new Helper().SERVICE_GET_TV_GUIDE_DAILY;
        Enums.ApplicationState _appState = ApplicationTrack.get().getApplicationState();
        if (_appState == Enums.ApplicationState.DISASTER) {
            return;
        }
        VolleyReqJsonResString mVRSChannelProgrammeRequest = new VolleyReqJsonResString(mContext, Request.Method.POST, URL, jsonBodyObj, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                String json = response;
                mDailyGuideResponse = mGson.fromJson(json, DailyGuideResponse.class);
                mProgramsListData = mDailyGuideResponse.getPrograms();
                if (mDailyGuideResponse.getPrograms() != null && mDailyGuideResponse.getPrograms().size() > 0) {
                    // The open button is shown now only if the panel is visible; otherwise
                    // showPlayerControlPanel shows it later.
                    if (playerControlPanel.getVisibility() == View.VISIBLE) {
                        btnOpenGuideList.setVisibility(View.VISIBLE);
                    }

                    // The adapter receives the DVR window length and reference time, which it uses
                    // to place programmes relative to the player.
                    dvrTime = Helper.GetLocalDateTime("dd.MM.yyyy HH:mm:ss", calenderForDVRTime.getTime());
                    mTvGuideAdapter = new AdapterLiveChannelsTvGuide(mContext, mProgramsListData, seekbar.getMax(), dvrTime);
                    lstVwProgrammeList.setAdapter(mTvGuideAdapter);
                    mTvGuideAdapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }

        });

        VolleyRequestApplication.getInstance(mContext).addToRequestQueue(mVRSChannelProgrammeRequest);
    }

    /**
     * Slides the quick list in only when it is hidden. It then hides the guide button, and focuses
     * the list when the animation ends.
     */
    private void showQuickChannelList() {
        Log.d(TAG, "showQuickChannelList");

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
     * With false, the open button is also removed. The list becomes GONE after the slide-out ends.
     */
    private void hideQuickChannelList(boolean __isCloseQuickListButtonsVisible) {
        Log.d(TAG, "hideQuickChannelList");
        if (quickChannelListLinearLayout.getVisibility() == View.VISIBLE) {
            quickChannelListLinearLayout.startAnimation(animlefttoright);
        }
        if (!__isCloseQuickListButtonsVisible) {
            btnOpenQuickList.setVisibility(View.GONE);
        }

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

    private void hideGuideList(boolean __isCloseGuideListButtonsVisible) {
        Log.d(TAG, "hideGuideList");
        if (!__isCloseGuideListButtonsVisible) {
            btnOpenGuideList.setVisibility(View.GONE);
        }
        // The animation is rebuilt on every call from the list's current width, which is only
        // known after layout.
        animRightToLeftProgrammes2 = new TranslateAnimation(0, lstVwProgrammeList.getWidth() * -1, 0, 0);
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
     * Needs both mCyneriaPlayer and mTvGuideAdapter to exist, so the guide can mark the player's
     * current time. Its button is shown only after the guide has programmes.
     */
    private void showGuideList() {
        Log.d(TAG, "showGuideList");

        Long playerCurrentTime = mCyneriaPlayer.updatePlayerCurrentTime(seekbar);
        if (playerCurrentTime != null) {
            mTvGuideAdapter.playerCurrentTime = new Date(playerCurrentTime);
        }
        mTvGuideAdapter.notifyDataSetChanged();
        btnCloseGuideList.setVisibility(View.VISIBLE);
        btnOpenQuickList.setVisibility(View.GONE);
        animLeftToRightProgrammes2 = new TranslateAnimation(lstVwProgrammeList.getWidth() * -1, 0, 0, 0);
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
                lstVwProgrammeList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                lstVwProgrammeList.setStackFromBottom(true);
                lstVwProgrammeList.setFocusable(true);
                lstVwProgrammeList.requestFocus();
            }
        });
    }

    private void createPrirono() {
        final PrironoPortListener portListener = new PrironoPortListener() {
            @Override
            public void onPortBound(String _string, int _int) {
            }
        };

        // The system reports problems through the shared listener. The port callback does nothing.
        prironoSystem = OctoStatic.create(this, mProblemListener, portListener);
        prironoSystem.addPlayerNameAndVersion("androidmediaplayer", "androidmediaplayer", Build.VERSION.SDK_INT + "");
        prironoSystem.setPrironoSystemListener(new PrironoSystemListener() {
            @Override
            public void onConnect(String _authId) {
                // onConnect supplies the auth id that ticket requests need. prepareStream then
                // creates the stream player and, now that authID is set, requests the ticket.
                authID = _authId;
                prepareStream();
            }
        });
        prironoSystem.open();

        Log.d(TAG, "PRIRONO INITIALIZED");
    }

    /**
     * Dispatches to the Prirono or the direct preparation depending on isOcto.
     */
    private void prepareStream() {
        if (isOcto) {
            prepareOctoStream();
        } else {
            prepareErstream();
        }
    }

    /**
     * Resumes an existing player, or requests a ticket whose response builds a new one.
     */
    private void prepareErstream() {
        if (mCyneriaPlayer != null && mCyneriaPlayer.getPlayer() != null) {
            mCyneriaPlayer.getPlayer().setPlayWhenReady(true);
        } else {
            getTicketRequest();
        }

    }

    /**
     * A positive offset plays that many ms behind live; zero plays the live edge.
     */
    private void playOctoStream() {
        if (seekOffset > 0) {
            mStreamPlayer.requestPlayLiveWithLatency(seekOffset);
        } else {
            mStreamPlayer.requestPlay();
        }
    }

    /**
     * Creates the system on first use and a new stream player on every call. The ticket is
     * requested only once authID is known; before that, onConnect triggers it.
     */
    private void prepareOctoStream() {
        if (prironoSystem == null) {
            createPrirono();
        }
        mStreamPlayer = prironoSystem.createStreamPlayer(strPlayerStream);
        mStreamPlayer.setProblemListener(mProblemListener);
        if (authID != null) {
            getTicketRequest();
        }

        mStreamPlayer.setUMetaDataListener(new UMetaDataListener() {
            @Override
            public void gotUMetaData(final String streamName, final String umeta, final ClientInfo clientInfo) {

                // The metadata carries a unique user id for the watermark and, in umeta, its time
                // to live and placement.
                if (clientInfo != null && clientInfo.getAuthuniq() != null) {
                    mUSerId = clientInfo.getAuthuniq();
                    mUSerIdForShowError = clientInfo.getAuthuniq();
                    try {
                        String[] paramsAndValues = Helper.parseXMLByDOM("<?xml version=\"1.0\"?>" + umeta, "umeta", "parameter", "value");
                        // Value 0 is the duration in seconds and value 1 the placement. A parse
                        // failure falls back to 30 seconds and a random spot.
                        timeToLive = Integer.parseInt(paramsAndValues[0]);
                        position = paramsAndValues[1];
                        if (Helper.IsNullOrWhiteSpace(position))
                            position = "RANDOM";
                    } catch (Exception e) {
                        e.printStackTrace();
                        timeToLive = 30;
                        position = "";
                    }
                    StartOverlay();
                }

            }
        });
        mStreamPlayer.setListener(new StreamPlayerListener() {
            private String playerId;

            @Override
            public void gotUrl(final String streamURL, final long seekOffset, final MediaPlayerListener mediaPlayerListener) {
                mLocalUrl = streamURL;
                PlayerLiveExo.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        createandInitExoPlayer();

                    }
                });
            }

            @Override
            public void resolvedNativeSeek(boolean _isLive, String _playerId) {
                Log.d(TAG, "resolvedNativeSeek");
                playerId = _playerId;
            }

            @Override
            public void resolvedNoSeek(boolean _isLive, String _playerId) {
                Log.d(TAG, "resolvedNoSeek");
                playerId = _playerId;
            }

            // Stores the available time-shift as the DVR window. When live and positive, the
            // seekbar is set from seekOffset; otherwise the seekbar is hidden.
            @Override
            public void resolvedOsaSeek(boolean _isLive, long _possibleTimeShift, String _playerId) {
                playerId = _playerId;
                mTotalDuration = (int) _possibleTimeShift;
                if (_isLive && _possibleTimeShift > 0) {
                    Log.d(TAG, "resolvedOsaSeek : DVR  for live available : " + _possibleTimeShift);
                    seekbar.setMax(mTotalDuration);
                    if (seekOffset > 0) {
                        seekbar.setProgress(seekbar.getMax() - seekOffset);
                    } else {
                        seekbar.setProgress(mTotalDuration);
                    }
                } else {
                    Log.d(TAG, "resolvedOsaSeek : DVR  for live NOT available : " + _possibleTimeShift);
                    seekbar.setVisibility(View.GONE);
                }

            }

            @Override
            public void gotNewOnDemandStreamDuration(long duration) {
            }

        });


    }

    /**
     * Both steps run on the UI thread because callers include Volley and Prirono callbacks.
     * createPlayer must come first, since initializePlayer uses the instance it builds.
     */
    private void createandInitExoPlayer() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                createPlayer();
                initializePlayer();
            }
        });

    }

}
