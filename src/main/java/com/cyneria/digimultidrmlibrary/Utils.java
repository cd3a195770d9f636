/*
 * Helpers for the player and downloader: flattening track groups into DigiTrack lists, mapping a
 * DRM type name to a scheme UUID, choosing a media source type from a format query parameter or
 * the path, filtering track lists, and size and path arithmetic on manifest URLs. The size and
 * path helpers catch any exception and return 0 or an empty string instead of throwing.
 */
package com.cyneria.digimultidrmlibrary;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.source.TrackGroupArray;

import downloader.DigiAvailableTracks;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class Utils {
    public static final String ERROR = "ERROR";
    public static final String OK = "OK";

    public static final String MEDIA_TYPE_PLAYREADY = "playready";
    public static final String MEDIA_TYPE_WIDEWINE = "widevine";
    public static final String MEDIA_TYPE_HLS = "hls";

    /**
     * Same numbers as ExoPlayer's C.TRACK_TYPE_AUDIO, VIDEO and TEXT, so they compare directly
     * with the renderer types stored in DigiTrack.
     */
    public static final int TRACK_TYPE_AUDIO = 1;
    public static final int TRACK_TYPE_VIDEO = 2;
    public static final int TRACK_TYPE_TEXT = 3;

    /**
     * Aliases of ExoPlayer's playback states, matching the playbackState values forwarded to
     * onPlayerStateChanged.
     */
    public static final int STATE_IDLE = ExoPlayer.STATE_IDLE;
    public static final int STATE_BUFFERING = ExoPlayer.STATE_BUFFERING;
    public static final int STATE_READY = ExoPlayer.STATE_READY;
    public static final int STATE_ENDED = ExoPlayer.STATE_ENDED;


    public static final byte error = -1;
    public static final byte paused = -2;
    public static final byte completed = -3;
    public static final byte warn = -4;
    public static final byte blockComplete = 4;
    public static final byte retry = 5;



    /**
     * Flattens every format of every group into a DigiTrack; unlike CyneriaPlayer.getAllTracks it
     * leaves the track type unset, and each uniqueId is a new random int.
     */
    public static List<DigiTrack> configureTracks(TrackGroupArray lastSeenTrackGroupArray ,int rendererIndex) {
        List<DigiTrack> tracks = new ArrayList<DigiTrack>();

        for(int i=0;i<lastSeenTrackGroupArray.length;i++) {
            for(int j=0;j<lastSeenTrackGroupArray.get(i).length;j++){
                DigiTrack digiTrack = new DigiTrack();
                digiTrack.setRendererIndex(rendererIndex);
                digiTrack.setGroupIndex(i);
                digiTrack.setTrackGroup(lastSeenTrackGroupArray.get(i));
                digiTrack.setFormat(lastSeenTrackGroupArray.get(i).getFormat(j));
                digiTrack.setUniqueId(new Random().nextInt());
                digiTrack.setIndex(j);
                tracks.add(digiTrack);
            }
        }
        return tracks;
    }

    public static String getTypeofStream(String dashUrl) {
        return MEDIA_TYPE_WIDEWINE;
    }

    /**
     * Matching ignores case, so "PlayReady" gives the PlayReady UUID; any other string must parse
     * as a UUID, and if it does not, ParserException is thrown.
     */
    public static UUID getDrmUuid(String typeString) throws ParserException {
        switch (typeString.toLowerCase()) {
            case MEDIA_TYPE_WIDEWINE:
                return C.WIDEVINE_UUID;
            case MEDIA_TYPE_PLAYREADY:
                return C.PLAYREADY_UUID;
            default:
                try {
                    return UUID.fromString(typeString);
                } catch (RuntimeException e) {
                    throw new ParserException("Unsupported drm type: " + typeString);
                }
        }
    }


    public List<DigiAvailableTracks> getAvailableStreamsBySourceType(int trackType, List<DigiAvailableTracks> all){
        List<DigiAvailableTracks> available  = new ArrayList<>();
        if(all!=null) {
            for (int i = 0; i < all.size(); i++) {
                if (trackType == all.get(i).getMediaType()) {
                    available.add(all.get(i));
                }
            }
        }


        return available;
    }

    /**
     * The duration argument is divided by 1000 before use, and integer division truncates.
     * Example: averageBR 8,000,000 and 60,000 gives 60 seconds and 8,000,000 * 60 / 8,000,000 =
     * 60.
     */
    public static long calculateSizeAsMB(long averageBR, long TotalDurationAsSecond){
        long sizeAsMB = 0;
        try{
            long durationAsSecond = TotalDurationAsSecond/1000;

            sizeAsMB =(averageBR*(durationAsSecond)/(8*1000*1000));
        }
        catch (Exception e){
        }

        return sizeAsMB;
    }

    /**
     * Returns the last path segment, for example "b.mpd" for a URL ending in "/a/b.mpd"; if
     * parsing throws, the empty string is returned.
     */
    public static String getFileNameFromUrl(String url){
        String fileName = "";
        try{
            Uri uri = Uri.parse(url);
            fileName = uri.getLastPathSegment();
        }
        catch (Exception e){
        }

        return fileName;
    }

    public static String getRootPath(String ManifestUri){
        String rootPath = "";
        try{
            String fileExt = ManifestUri.substring(ManifestUri.lastIndexOf('/')+1, ManifestUri.length());
            rootPath = ManifestUri.substring(0, ManifestUri.length() - fileExt.length());

        }
        catch (Exception e){
        }

        return rootPath;
    }

    /**
     * "9" and any unlisted or null value give TYPE_OTHER; only "2" and "11" give TYPE_HLS.
     */
    public static int inferContentTypeNew(String mediaFormat) {
        int type;
        if (mediaFormat != null && mediaFormat.equals("9")){
            type = C.TYPE_OTHER;}
        else if(mediaFormat != null && (mediaFormat.equals("2") || mediaFormat.equals("11"))){
            type = C.TYPE_HLS;
        }
        else {
            type = C.TYPE_OTHER;
        }

        return type;
    }

    public static int inferContentType(Uri uri) {

        int type;
        // getBooleanQueryParameter is false when format is absent, "false" or "0", so only then
        // are the format comparisons skipped; for example format=11 gives TYPE_HLS.
        if (uri.getBooleanQueryParameter("format",false) && uri.getQueryParameter("format").equals("9")){
            type = C.TYPE_OTHER;}
        else if(uri.getBooleanQueryParameter("format",false) && (uri.getQueryParameter("format").equals("2") || uri.getQueryParameter("format").equals("11"))){
            type = C.TYPE_HLS;
        }
        else if(uri.getLastPathSegment().contains("m3u8")){
            type = C.TYPE_HLS;
        }
        else {
            type = C.TYPE_OTHER;
        }

        return type;
    }

    public static long calculateSizeAsByte(int downloadSize){

        // For example, 5 gives 5,000,000. The long literal keeps the product from overflowing
        // int.
        return 1000L*1000*downloadSize;
    }
}
