/*
 * Wraps an ExoPlayer SimpleExoPlayer for DRM-protected streaming. initiliazePlayer builds HTTP
 * data sources, an adaptive DefaultTrackSelector, a DRM session manager that sends license
 * requests with ticket and token headers, and a media source chosen from the content URI, then
 * attaches the player to the DigiPlayerView and prepares it. setPlayerView and
 * setPlayerEventListener must run before initiliazePlayer, because the view receives the player
 * there and player events are forwarded to the listener without a null check. releasePlayer
 * records window, position and play flag in fields. Track listing and override methods read the
 * selector's current mapping, and getExceptionType turns playback errors into numeric codes.
 */
package com.cyneria.digimultidrmlibrary;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.SeekBar;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.RandomTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class CyneriaPlayer extends BasePlayer implements ExoPlayer.EventListener {

    /**
     * Shared instance handed out by getInstance; createPlayerInstance bypasses it and returns a
     * new, unshared player on every call.
     */
    private static CyneriaPlayer mCyneriaPlayer;
    public static final String LANGUAGE_TR ="tr";
    public static final String LANGUAGE_ENG ="en";
    private static final String TAG = "CyneriaPlayer";
    /**
     * Passed to prepare as the inverse of its reset flags, so while it is false each prepare
     * resets player state.
     */
    private boolean isTimelineStatic;
    private boolean autoPlay;
    private DrmSessionManager<FrameworkMediaCrypto> drmSessionManager = null;
    private TrackSelection.Factory videoTrackSelectionFactory;
    /**
     * Written by setOverride and read by changeSource and changeContentSource; it stays set after
     * use, so the most recent override is the one applied.
     */
    private MappingTrackSelector.SelectionOverride override;
    private DefaultTrackSelector trackSelector;
    private DigiPlayerView digiPlayerView;
    private SimpleExoPlayer player;
    private Context mContext;
    private DataSource.Factory mediaDataSourceFactory;
    private Handler mainHandler;
    private EventLogger eventLogger;
    private DigiPlayerListeners.EventListener playerEventListener;
    /**
     * Window and position to resume from; a position of 0 or C.TIME_UNSET means start at the
     * window's default position.
     */
    private int playerWindow = 0;
    private long playerPosition = 0;

    public static CyneriaPlayer createPlayerInstance(){return new CyneriaPlayer();}

    /**
     * Static, so every instance shares one bandwidth estimate; it feeds both the HTTP data sources
     * and AdaptiveVideoTrackSelection.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    private static final TrackSelection.Factory FIXED_FACTORY = new FixedTrackSelection.Factory();
    private static final TrackSelection.Factory RANDOM_FACTORY = new RandomTrackSelection.Factory();
    private Timeline.Window window;

    /**
     * Lazily creates the shared instance on first call and returns the same object afterwards.
     */
    public static CyneriaPlayer getInstance(){
        if(mCyneriaPlayer ==null){
            mCyneriaPlayer = new CyneriaPlayer();
        }
        return mCyneriaPlayer;
    }

    /**
     * Order matters: mContext must be set before buildDataSourceFactory uses it, and eventLogger
     * must exist before the DRM manager and media source are built, since both receive it as their
     * event listener. If building the DRM manager throws UnsupportedDrmException or
     * ParserException, the exception is only printed and drmSessionManager keeps its earlier
     * value, null on the first call.
     */
    public void initiliazePlayer(Handler mainHandler){
        mContext = getAttachedActivity();
        this.mainHandler = mainHandler;
        mediaDataSourceFactory = buildDataSourceFactory(BANDWIDTH_METER);
        // The start position comes from the inherited getter, replacing whatever releasePlayer
        // left in the field; playerWindow, by contrast, keeps the value saved there.
        playerPosition = getPlayerPosition();
        Log.e(TAG,"initiliazePlayer playerPosition: "+playerPosition );

        videoTrackSelectionFactory = new AdaptiveVideoTrackSelection.Factory(BANDWIDTH_METER);

        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        eventLogger = new EventLogger(trackSelector);

        try {
            window = new Timeline.Window();
            mainHandler = this.mainHandler;

            // These headers go out with every license request through the HttpMediaDrmCallback
            // built in buildDrmSessionManager.
            Map<String, String> drmHeader = new HashMap<>();
            drmHeader.put("X-ErDRM-Message", getTicket());
            drmHeader.put("X-CB-Ticket", getDRMTicket() );
            drmHeader.put("Authorization", getToken());


            // The scheme name from Utils.getTypeofStream is mapped to a UUID by Utils.getDrmUuid,
            // and getProxyUrl() is used as the license server URL.
            drmSessionManager = buildDrmSessionManager(Utils.getDrmUuid(Utils.getTypeofStream(getContentUri().toString())),
                    mainHandler, BANDWIDTH_METER,
                    getUserAgent(), getProxyUrl(), drmHeader);

            // Android 4.4.0 - 4.4.3 devices are forced to Widevine security level L3
            if (Build.VERSION.RELEASE.equals("4.4") || Build.VERSION.RELEASE.contains("4.4.0") || Build.VERSION.RELEASE.contains("4.4.1") ||
                    Build.VERSION.RELEASE.contains("4.4.2") || Build.VERSION.RELEASE.contains("4.4.3")) {
                ((DefaultDrmSessionManager<FrameworkMediaCrypto>) drmSessionManager).setPropertyString("securityLevel", "L3");
            }

        } catch (UnsupportedDrmException e) {
            e.printStackTrace();
        } catch (ParserException e) {
            e.printStackTrace();
        }

        // drmSessionManager can be null here: buildDrmSessionManager returns null below API 18,
        // and it also stays null when DRM setup threw on a first call.
        player = ExoPlayerFactory.newSimpleInstance(mContext, trackSelector,
                new DefaultLoadControl(),
                drmSessionManager, 0);
        // Registers this object so onTracksChanged, onPlayerStateChanged and onPlayerError reach
        // playerEventListener.
        player.addListener(this);


        player.addListener(eventLogger);
        player.setAudioDebugListener(eventLogger);
        player.setVideoDebugListener(eventLogger);
        player.setMetadataOutput(eventLogger);
        // digiPlayerView is dereferenced directly, so setPlayerView must have been called first.
        digiPlayerView.setPlayer(player);
        // Example: playerPosition 45000 gives seekTo(playerWindow, 45000); 0 or C.TIME_UNSET falls
        // back to seekToDefaultPosition.
        boolean hasSavedPosition = playerPosition != 0 && playerPosition != C.TIME_UNSET;
        if (hasSavedPosition) {
            player.seekTo(playerWindow, playerPosition);
        }
        else{
            player.seekToDefaultPosition(playerWindow);
        }
        // Playback starts as soon as the player is ready, whatever autoPlay holds.
        player.setPlayWhenReady(true);
        MediaSource mediaSource = buildMediaSource(getContentUri(), null);
        // With a non-static timeline the state is reset on prepare, and the position too unless a
        // saved position was applied above. After releasePlayer, isTimelineStatic is false.
        player.prepare(mediaSource, !isTimelineStatic && !hasSavedPosition, !isTimelineStatic);
    }

    /**
     * Does nothing when no player exists. The position is saved only for a seekable window of a
     * non-empty timeline; otherwise it stays C.TIME_UNSET. Track methods that call player
     * afterwards need initiliazePlayer to run again.
     */
    public void releasePlayer() {
        if(player!=null) {
            autoPlay = player.getPlayWhenReady();
            playerWindow = player.getCurrentWindowIndex();
            playerPosition = C.TIME_UNSET;
            Timeline timeline = player.getCurrentTimeline();
            // The isEmpty check comes first because getWindow on an empty timeline has no window
            // at playerWindow to fill.
            if (!timeline.isEmpty() && timeline.getWindow(playerWindow, window).isSeekable) {
                playerPosition = player.getCurrentPosition();
            }
            player.release();
            player = null;
            // A new logger is created by the next initiliazePlayer, before anything is rebuilt
            // with it.
            eventLogger = null;
            isTimelineStatic = false;
        }
    }

    public void setPlayerEventListener(DigiPlayerListeners.EventListener eventListener){
        this.playerEventListener = eventListener;

    }

    /**
     Initializes the player and sets the preferred audio and text languages.
     **/
    public void initializePlayerWithDefaults(Handler mainHandler, String trackAudioLanguage, String trackTextLanguage){

        // Languages are set after prepare; the selector re-evaluates its tracks when parameters
        // change.
        initiliazePlayer(mainHandler);
        trackSelector.setParameters(trackSelector.getParameters().withPreferredTextLanguage(trackTextLanguage));
        // Reads the parameters just written, so the text language preference survives the audio
        // update.
        trackSelector.setParameters(trackSelector.getParameters().withPreferredAudioLanguage(trackAudioLanguage));
    }

    /**
     * The type comes from Utils.inferContentType. For SmoothStreaming and DASH the manifest loader
     * gets a freshly built data source factory while chunk loading uses mediaDataSourceFactory;
     * any other type value throws IllegalStateException.
     */
    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {

        int type = Utils.inferContentType(uri);
        switch (type) {
            case C.TYPE_SS:
                return new SsMediaSource(uri, buildDataSourceFactory(BANDWIDTH_METER),
                        new DefaultSsChunkSource.Factory(mediaDataSourceFactory), mainHandler, eventLogger);
            case C.TYPE_HLS:
                return new HlsMediaSource(uri, mediaDataSourceFactory, mainHandler, eventLogger);
            case C.TYPE_DASH:
                return new DashMediaSource(uri, buildDataSourceFactory(BANDWIDTH_METER),
                        new DefaultDashChunkSource.Factory(mediaDataSourceFactory), mainHandler, eventLogger);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource(uri, mediaDataSourceFactory, new DefaultExtractorsFactory(),
                        mainHandler, eventLogger);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * DefaultDataSourceFactory serves local file, asset and content URIs itself and passes http
     * and https URIs to the HTTP factory, which reports transfers to the bandwidth meter.
     */
    private DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(mContext, bandwidthMeter,
                buildHttpDataSourceFactory( getUserAgent(), bandwidthMeter));
    }

    /**
     * Returns a {@link HttpDataSource.Factory}.
     */
    public static HttpDataSource.Factory buildHttpDataSourceFactory(
            String userAgent, DefaultBandwidthMeter bandwidthMeter) {
        // Connect and read each time out after 8000 ms; redirects between http and https are
        // followed.
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter /* listener= */,
                8000/* connectTimeoutMillis= */,
                8000/* readTimeoutMillis= */, true /* allowCrossProtocolRedirects= */);
    }

    /**
     * Below API 18 there is no framework MediaDrm, so null is returned and the player is built
     * without DRM. Otherwise license requests are posted to drmCallbackUrl with the given headers,
     * wrapped in DigiMediaDrmCallback. FrameworkMediaDrm.newInstance throws
     * UnsupportedDrmException when the device lacks the scheme. The eventLogger field is used as
     * listener, so it must be set before this call.
     */
    private DrmSessionManager<FrameworkMediaCrypto> buildDrmSessionManager(UUID uuid,
                                                     Handler mainHandler,
                                                     DefaultBandwidthMeter bandwidthMeter,
                                                     String userAgent,
                                                     String drmCallbackUrl,
                                                     Map<String, String> headers) throws UnsupportedDrmException {

        if (Util.SDK_INT < 18) {
            return null;
        } else {
            HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(drmCallbackUrl,
                    buildHttpDataSourceFactory(userAgent, bandwidthMeter), headers);

            DigiMediaDrmCallback digiMediaDrmCallback = new DigiMediaDrmCallback(drmCallback);
            // The null argument means no optional key request parameters are sent.
            DefaultDrmSessionManager<FrameworkMediaCrypto> drmSessionManager = new DefaultDrmSessionManager<>(uuid,
                    FrameworkMediaDrm.newInstance(uuid),
                    digiMediaDrmCallback, null, mainHandler, eventLogger);
            return drmSessionManager;

        }
    }

    public void setPlayerView(DigiPlayerView digiPlayerView){
        this.digiPlayerView = digiPlayerView;
    }

    public SimpleExoPlayer getPlayer(){
        return player;
    }



    public void play(){
        if(player!=null){
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Needs a prepared player whose tracks have been selected at least once, since
     * getCurrentMappedTrackInfo returns null before that. Renderers without track groups are
     * skipped; if several renderers share the requested type, the last one wins, and an empty
     * TrackGroupArray is returned when none matches.
     */
    public TrackGroupArray getTracksByType(int trackType) {
        TrackGroupArray lastSeenTrackGroupArray = new TrackGroupArray();

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.length; rendererIndex++) {

            if((mappedTrackInfo.getTrackGroups(rendererIndex).length)!=0) {
                switch (player.getRendererType(rendererIndex)) {
                    case C.TRACK_TYPE_AUDIO:
                        if (trackType == C.TRACK_TYPE_AUDIO) {
                            lastSeenTrackGroupArray = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(rendererIndex);
                        }
                        break;
                    case C.TRACK_TYPE_VIDEO:
                        if (trackType == C.TRACK_TYPE_VIDEO) {
                            lastSeenTrackGroupArray = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(rendererIndex);
                        }
                        break;
                    case C.TRACK_TYPE_TEXT:
                        if (trackType == C.TRACK_TYPE_TEXT) {
                            lastSeenTrackGroupArray = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(rendererIndex);
                        }
                        break;

                }
            }

        }

        return lastSeenTrackGroupArray;


    }


    /**
     * Filters the full list from getAllTracks by renderer type, using the same precondition as
     * getAllTracks.
     */
    public List<DigiTrack> getAvailableStreamsBySourceType(int trackType){
        List<DigiTrack> all = getAllTracks();
        List<DigiTrack> available  = new ArrayList<>();
        if(all!=null) {
            for (int i = 0; i < all.size(); i++) {
                if (trackType == all.get(i).getTrackType()) {
                    available.add(all.get(i));
                }
            }
        }

        return available;
    }

    /**
     * Same filter over a caller-supplied list; a null list yields an empty result rather than
     * null.
     */
    public static  List<DigiTrack> getAvailableStreamsBySourceType(List<DigiTrack> all ,int trackType){


        List<DigiTrack> available  = new ArrayList<>();
        if(all!=null) {
            for (int i = 0; i < all.size(); i++) {
                if (trackType == all.get(i).getTrackType()) {
                    available.add(all.get(i));
                }
            }
        }

        return available;
    }

    /**
     * Emits one DigiTrack per format in every group of every renderer. Example: a video renderer
     * at index 0 with one group of three formats gives three tracks with rendererIndex 0,
     * groupIndex 0 and index 0, 1 and 2. uniqueId is a fresh random int each call, so it differs
     * between calls for the same track.
     */
    public  List<DigiTrack>  getAllTracks(){
        List<DigiTrack> tracks = new ArrayList<>();

        TrackGroupArray all = new TrackGroupArray();


        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.length; rendererIndex++) {

            all = mappedTrackInfo.getTrackGroups(rendererIndex);
            for(int i=0;i<all.length;i++) {
                for(int j=0;j<all.get(i).length;j++){
                    DigiTrack digiTrack = new DigiTrack();
                    digiTrack.setRendererIndex(rendererIndex);
                    digiTrack.setTrackType(player.getRendererType(rendererIndex));
                    digiTrack.setGroupIndex(i);
                    digiTrack.setTrackGroup(all.get(i));
                    digiTrack.setFormat(all.get(i).getFormat(j));
                    digiTrack.setUniqueId(new Random().nextInt());
                    digiTrack.setIndex(j);

                    tracks.add(digiTrack);
                }
            }
        }

        return tracks;

    }


    /**
     * Enables the renderer and applies the override last stored by setOverride; its group and
     * track indices are taken as positions within lastSeenTrackGroupArray.
     */
    public void changeSource(TrackGroupArray lastSeenTrackGroupArray,int rendererIndex, int trackType){
        trackSelector.setRendererDisabled(rendererIndex, false);
        if (override != null) {
            // A specific track is selected: force it, else clear any previous override.
             trackSelector.setSelectionOverride(rendererIndex, lastSeenTrackGroupArray, override);
        }
        else {
            trackSelector.clearSelectionOverrides(rendererIndex);
        }
    }

    /**
     * Stores a fixed override from the track's group and index first, then applies it against the
     * group array getTracksByType returns for the track's type.
     */
    public void changeContentSource(DigiTrack track){
        setOverride(track.getGroupIndex(), track.getIndex(),true);
        trackSelector.setRendererDisabled(track.getRendererIndex(), false);
        if (override != null) {
            // A specific track is selected: force it, else clear any previous override.
            trackSelector.setSelectionOverride(track.getRendererIndex(), getTracksByType(track.getTrackType()), override);
        }
        else {
            trackSelector.clearSelectionOverrides(track.getRendererIndex());
        }
    }



    /**
     * Clearing the overrides as well means re-enabling the renderer through changeSource uses only
     * the override set at that point.
     */
    public void disableSource(int rendererIndex){
        trackSelector.setRendererDisabled(rendererIndex, true);
        trackSelector.clearSelectionOverrides(rendererIndex);
    }

    /** Creates a selection override for group {@code groupIndex} and track {@code trackIndex},
     * using a fixed or a random track selection.
     */
    public void setOverride(int groupIndex, int trackIndex, boolean fixedTrack) {

        RandomTrackSelection.Factory randomFactory = new RandomTrackSelection.Factory();
        // Replaces any earlier override; the factories are shared static instances.
        if(fixedTrack){
            override = new MappingTrackSelector.SelectionOverride(FIXED_FACTORY, groupIndex, trackIndex);
        } else {
            override = new MappingTrackSelector.SelectionOverride(RANDOM_FACTORY, groupIndex, trackIndex);
        }
    }



    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // playerEventListener is dereferenced without a check, so it must be set before the player
        // reports tracks, state changes or errors.
        playerEventListener.onTracksChanged(trackGroups, trackSelections);

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        playerEventListener.onPlayerStateChanged(playWhenReady,playbackState);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        playerEventListener.onPlayerError(error);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onPositionDiscontinuity() {
    }


    /** media source error codes */

    public int getExceptionType(ExoPlaybackException error){
        // 900 is the result when no known cause matches. Classes are compared exactly, so
        // subclasses of the listed exceptions do not match. Example: a cause of
        // HttpDataSource.InvalidResponseCodeException with no further cause gives 902.
        int errorType = 900;

        if (error.getCause() !=null){

            if (error.getCause().getClass().equals(DrmSession.DrmSessionException.class)){
                errorType = 901;
            }
            else if(error.getCause().getClass().equals(HttpDataSource.InvalidResponseCodeException.class)){
                errorType = 902;
            }

            // The nested cause is checked afterwards and overrides the first-level code: a
            // DrmSessionException wrapping an UnsupportedDrmException gives 904, not 901.
            if (error.getCause().getCause() !=null) {
                if (error.getCause().getCause().getClass().equals(ParserException.class)) {
                    errorType = 903;
                } else if (error.getCause().getCause().getClass().equals(UnsupportedDrmException.class)) {
                    errorType = 904;
                } else if (error.getCause().getCause().getClass().equals(MalformedURLException.class)) {
                    errorType = 905;
                } else if (error.getCause().getCause().getClass().equals(HttpDataSource.HttpDataSourceException.class)) {
                    errorType = 906;
                } else if (error.getCause().getCause().getClass().equals(HttpDataSource.InvalidResponseCodeException.class)) {
                    errorType = 907;
                } else if (error.getCause().getCause().getClass().equals(FileNotFoundException.class)) {
                    errorType = 908;

                }
            }

        }
        return errorType;
    }

    /**
     * Returns null when no player exists. Otherwise adds the window's offset in its first period
     * and a fixed 5000 to the seek bar progress: progress 60000 with offset 0 gives 65000.
     */
    public Long updatePlayerCurrentTime(SeekBar seekBar){
        if(player!=null){
            Timeline.Window window = new Timeline.Window();
            player.getCurrentTimeline().getWindow(player.getCurrentWindowIndex(), window);
            return seekBar.getProgress()+window.getPositionInFirstPeriodMs()+5000;
        }else{
            Log.e(TAG,"Player is not initialized");
            return null;
        }

    }

}
