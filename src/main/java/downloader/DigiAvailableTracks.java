package downloader;

/**
 * A stream of downloadable content; its media type is one of the Utils.TRACK_TYPE_* values.
 */
public class DigiAvailableTracks {

    private int mediaType;

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }
}
