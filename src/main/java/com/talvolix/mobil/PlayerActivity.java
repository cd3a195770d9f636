/*
 * Hosts full-screen video playback. onCreate reads the content URL, proxy URL, ticket and token
 * from the launching intent, builds a CyneriaPlayer from them and binds it to the DigiPlayerView.
 * onResume creates the underlying player, and onPause records the position and releases it, so
 * lastPosition carries playback across pause, resume and recreation. Player events arrive through
 * the EventListener callbacks, and controller visibility toggles the action bar and system UI. A
 * local broadcast receiver, registered between onStart and onStop, reacts to session messages by
 * pausing playback and showing dialogs that end the activity or send the user to LoginActivity.
 */
package com.talvolix.mobil;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyneria.digimultidrmlibrary.DigiPlayerListeners;
import com.cyneria.digimultidrmlibrary.DigiPlayerView;
import com.cyneria.digimultidrmlibrary.CyneriaPlayer;
import com.talvolix.mobil.helpers.ApplicationTrack;
import com.talvolix.mobil.helpers.Helper;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.net.CookieManager;

/**
 * Acts as both the player's event listener and the controller's visibility listener; both are
 * registered in onCreate.
 */
public class PlayerActivity extends AppCompatActivity implements DigiPlayerListeners.EventListener, PlaybackControlView.VisibilityListener{


    private static final String TAG = "PlayerActivity";
    private DigiPlayerView digiPlayerView;
    private Handler mainHandler;
    private String proxyUrl;

    private String extraMediaName;
    private ProgressBar pbBuffer;
    private ImageButton playStretchScreen;
    private Button btnVideo;
    private Button btnAudio;
    private Button btnText;
    private Tracker mGaTracker;
    private Context mContext;
    private CyneriaPlayer mCyneriaPlayer;

    /**
     * Playback position in milliseconds, narrowed to int. It is written in onPause, saved in
     * onSaveInstanceState and restored in onCreate, then handed to the player before each
     * initialization.
     */
    private int lastPosition = 0 ;
    private String ticket;
    private String token;
    private String contentUrl;

    SeekBar seekbar;
    private Handler handler = new Handler();
    private BottomSheetBehavior mBottomSheetBehavior1;
    private BottomSheetDialogFragment mySourceSheet;
    private static CookieManager DEFAULT_COOKIE_MANAGER;
    private int seekOffset = 0 ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_activity);
        Log.d(TAG, "onCreate: ");
        mContext = this;
        // getExtras() is dereferenced directly, so the activity must be started with extras; a
        // missing key yields null for that field.
        contentUrl  = getIntent().getExtras().getString("contentUrl");
        proxyUrl = getIntent().getExtras().getString("proxyUrl");
        ticket = getIntent().getExtras().getString("ticket");
        token = getIntent().getExtras().getString("token");
        Uri sourceUri = Uri.parse(contentUrl);

        extraMediaName = getIntent().getExtras().getString("com.talvolix.videoname");
        FrameLayout root = (FrameLayout) findViewById(R.id.root);
        digiPlayerView = (DigiPlayerView)findViewById(R.id.player_view);
        digiPlayerView.setControllerVisibilityListener(this);

        btnVideo = (Button)findViewById(R.id.btnVideo);
        btnAudio = (Button)findViewById(R.id.btnAudio);
        btnText = (Button)findViewById(R.id.btnText);
        pbBuffer = (ProgressBar)findViewById(R.id.pbBuffer);
        // The buffer spinner starts visible and is hidden once the player reports STATE_READY.
        pbBuffer.setVisibility(View.VISIBLE);


        // Looks up the controller's progress bar so the listener below can turn its position into
        // a playback time.
        seekbar = (SeekBar)findViewById(R.id.exo_progress);



        digiPlayerView.requestFocus();
        digiPlayerView.setUseController(true);

        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle(extraMediaName);

        // On recreation this restores the position stored by onSaveInstanceState; it takes effect
        // when onResume calls initializePlayer.
        if(savedInstanceState != null)
        lastPosition = savedInstanceState.getInt("lastPosition");



        // The player is only configured here; playback starts in onResume, where the position is
        // set before initiliazePlayer runs.
        mCyneriaPlayer = (CyneriaPlayer) CyneriaPlayer.createPlayerInstance()
                .attachActivity(this)
                .setContentUri(sourceUri)
                .setToken(token)
                .setTicket(ticket)
                .setProxyUrl(proxyUrl)
                .setUserAgent(Util.getUserAgent(this, "Android-DigiExoSample"));//sets the playback activity and media source url
        mCyneriaPlayer.setPlayerView(digiPlayerView); //attach player view


        mCyneriaPlayer.setPlayerEventListener(this); // set the player event listener for all player events

        mainHandler = new Handler();//create handler for injecting callbacks



        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Treats the bar's progress as a fraction of 1000. With a duration of 120000 ms
                // and progress 250, the seek goes to 120000 * 250 / 1000 = 30000 ms. Multiplying
                // before dividing keeps precision in long arithmetic.
                long duration=mCyneriaPlayer.getPlayer().getDuration();
                long position= (duration * seekBar.getProgress())/1000L;
                mCyneriaPlayer.getPlayer().seekTo(position);

            }
        });




    }

    @Override
    public void onNewIntent(Intent intent) {
        // Releases the current player and replaces the stored intent. onCreate does not run again
        // for a new intent, so the new extras are not read here.
        if (mCyneriaPlayer != null) {
            mCyneriaPlayer.releasePlayer();
        }
        setIntent(intent);
    }


    @Override
    public void onStart() {
        // Registered here and unregistered in onStop, so session messages are handled only while
        // the activity is started, the same window in which SessionChecker runs.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("DT-BROADCAST-EVENTS"));
        startService(new Intent(mContext, SessionChecker.class));
        super.onStart();
        // The application object must be an ApplicationTrack, otherwise this cast throws.
        mGaTracker = ((ApplicationTrack) getApplicationContext()).getTracker();
        mGaTracker.setScreenName("PlayerActivity");
        mGaTracker.send(new HitBuilders.AppViewBuilder().build());

        super.onStart();
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        stopService(new Intent(mContext, SessionChecker.class));
        super.onStop();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Leaves the screen when the stored login flag is anything but the string "true".
        // getPrefString must return a non-null value here, since equals is called on its result.
        if(!(Helper.getPrefString(mContext, "USERLOGIN").equals("true"))){
            finish();
        }

        initializePlayer();

    }
    @Override
    public void onPause() {
        super.onPause();
        // The position is captured before releasePlayer so the next initializePlayer can resume
        // from it. The int cast limits it to about 24 days of milliseconds.
        lastPosition = (int)mCyneriaPlayer.getPlayer().getCurrentPosition();
        mCyneriaPlayer.setPlayerPosition(lastPosition);

        if (mCyneriaPlayer != null) {
            mCyneriaPlayer.releasePlayer();
        }

        Log.e(TAG, "after release: " + mCyneriaPlayer.getPlayerPosition());
    }

    /**
     * Pushes lastPosition into the player before initiliazePlayer so playback starts there rather
     * than at the beginning.
     */
    private void initializePlayer(){

        Log.e(TAG, "initializePlayer position: " + mCyneriaPlayer.getPlayerPosition() );
        mCyneriaPlayer.setPlayerPosition(lastPosition);
        mCyneriaPlayer.initiliazePlayer(mainHandler);
        Log.e(TAG, "initializePlayer position: " + mCyneriaPlayer.getPlayerPosition() );

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        // STATE_READY means enough media is buffered to play, so the spinner shown since onCreate
        // is hidden.
        if(playbackState == Player.STATE_READY){
            pbBuffer.setVisibility(View.INVISIBLE);
            mCyneriaPlayer.getTracksByType(C.TRACK_TYPE_AUDIO);
        }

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

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // The library maps the exception to an integer code, which is appended to the generic
        // protocol error text shown to the user.
        int error = mCyneriaPlayer.getExceptionType(e);
        Helper.showErrorDialog(mContext, mContext.getResources().getString(R.string.err_clientprotocol) + " Code: " + error);

    }




    private void hideActionbar(){
        getSupportActionBar().hide();
    };

    private void showActionbar(){
        getSupportActionBar().show();
    };



    /**
     * Shows each track button only when the player reports at least one track of that type.
     * Nothing here hides a button again, so once shown it stays visible.
     */
    private void addButtons() {

        if(mCyneriaPlayer.getTracksByType(C.TRACK_TYPE_VIDEO).length > 0){
            btnVideo.setVisibility(View.VISIBLE);
        }
        if(mCyneriaPlayer.getTracksByType(C.TRACK_TYPE_AUDIO).length > 0){
            btnAudio.setVisibility(View.VISIBLE);
        }
        if(mCyneriaPlayer.getTracksByType(C.TRACK_TYPE_TEXT).length > 0){
            btnText.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.playermenu, menu);

        MenuItem shareItem = menu.findItem(R.id.menu_item_player_share);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the up arrow is handled, and it closes the player; returning false lets other
        // handlers see every item.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the position last recorded in onPause; onCreate reads it back under the same key.
        outState.putInt("lastPosition", lastPosition);
        super.onSaveInstanceState(outState);
    }

    /**
     * Handles messages posted on the "DT-BROADCAST-EVENTS" local channel. Playback is paused first
     * in every case. The multi-login flag then chooses between a dialog that clears the login and
     * returns early, and the string checks for connection errors, license timeouts and expired
     * sessions.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {


            String message = intent.getStringExtra("DT-BROADCAST-MESSAGE");
            // Defaults to true, so the multi-login branch runs whenever the extra does not carry
            // the boolean false.
            boolean messageMultiLoginOrAuth = intent.getBooleanExtra("DT-BROADCAST-MESSAGE", true);


            Log.d(TAG, "Got message: " + message);


            if(mCyneriaPlayer != null){
                mCyneriaPlayer.getPlayer().setPlayWhenReady(false);
            }
            if(messageMultiLoginOrAuth){

                 mGaTracker.setScreenName("Player-Octo-Native/MultiLogin-Alert");
                mGaTracker.send(new HitBuilders.AppViewBuilder().build());
                // Removes the stored login flag and authorization value, which onResume and other
                // screens read, before asking the user to log in again.
                Helper.removePrefString(mContext,"USERLOGIN");
                Helper.removePrefString(mContext,"Authorization");
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                AlertDialog alertDialog = builder
                        .setMessage(getString(R.string.alert_multilogin) + " ("+Helper.getPrefString(mContext,"USEREMAIL")+")")
                        .setTitle(getResources().getString(R.string.str_info))
                        .setCancelable(false)
                        .setIcon(R.drawable.busy_wheel)
                        .setPositiveButton(getResources().getString(R.string.menu_login), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                Intent myIntent = new Intent(mContext, LoginActivity.class);
                                // CLEAR_TOP with NEW_TASK reuses an existing LoginActivity in its
                                // task and removes the activities above it, and finish() also
                                // closes this player.
                                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(myIntent);
                                finish();

                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.btn_close), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {

                                dialog.dismiss();
                                finish();
                            }
                        }).show();
                // Returning skips the message checks below, so the multi-login dialog is the only
                // one shown.
                return;
            }

            // message is dereferenced, so any broadcast that reaches this point must carry the
            // string extra.
            if(message.equals("CONNECTION-ERROR")){
                mGaTracker.setScreenName("Player-Octo-Native/Service-Connection-Alert");
                mGaTracker.send(new HitBuilders.AppViewBuilder().build());
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                AlertDialog alertDialog = builder
                        .setMessage(getString(R.string.alert_connectionerror_sessionchecker) + " ("+Helper.getPrefString(mContext,"USEREMAIL")+")")
                        .setTitle(getResources().getString(R.string.str_info))
                        .setCancelable(false)
                        .setIcon(R.drawable.busy_wheel)
                        .setPositiveButton(getResources().getString(R.string.menu_login), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                Intent myIntent = new Intent(mContext, LoginActivity.class);
                                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(myIntent);
                                finish();

                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.btn_close), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {

                                dialog.dismiss();
                                finish();
                            }
                        }).show();
            }

            // A license timeout shows a single-button dialog whose OK closes the player.
            if(message.equals("LICENSE-TIMEOUT")){
                mGaTracker.setScreenName("Player-Octo-Native/License-Timeout-Alert");
                mGaTracker.send(new HitBuilders.AppViewBuilder().build());
                showLicenseTimeoutMessage();
            }

            if(message.equals("SESSION-EXPIRED")){
                // An expired session shows no dialog here and leaves navigation to the helper.
                Helper.RedirectToLoginActivity(mContext);
            }




        }
    };
    /**
     * Uses PlayerActivity.this for the builder; mContext refers to the same activity, set in
     * onCreate.
     */
    private void showLicenseTimeoutMessage() {

        AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity.this);

        AlertDialog alertDialog = builder
                .setMessage(getResources().getString(R.string.alert_licenseTimeout)+" ("+ Helper.getPrefString(mContext, "USEREMAIL")+")")
                .setTitle(getResources().getString(R.string.str_info))
                .setCancelable(false)
                .setIcon(R.drawable.busy_wheel)
                .setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        PlayerActivity.this.finish();
                    }
                })
                .show();
    }


    @Override
    public void onVisibilityChange(int visibility) {
        Log.e(TAG, "onVisibilityChange");

        // Visibility 0 equals View.VISIBLE. When the controller appears, the system bars and
        // action bar return, and any other value hides them for full-screen playback.
        if(visibility == 0){
            Helper.showSystemUI(digiPlayerView);
            showActionbar();
        }else{
            Helper.hideSystemUI(digiPlayerView, mContext);
            hideActionbar();
        }

    }




}
