package downloader;

import android.app.PendingIntent;

import com.cyneria.digimultidrmlibrary.DigiTrack;

import java.util.HashMap;

/**
 * Every setter and action here only returns this and keeps no state, so calls can be chained but
 * have no effect at this level.
 */
public class BaseDigiDownloader {

    /**
     * Downloader'a download edilmek istenen contentin ContentURL bu methoda parametre olarak verilir
     */
    public BaseDigiDownloader setContentUrl(String url) {
        // The url argument is ignored here.
        return this;
    }

    /**
     * Downloader'a download edilmek istenen contentin Folder Path'ı bu methoda parametre olarak verilir
     */
    public BaseDigiDownloader setFolderPath(String folderPath) {
        return this;
    }

    /**
     * Downloader'a download edilmek istenen contentin, indirilirken hangi isimle path de görünmesini istiyorsak
     * bu methoda parametre olarak verilir
     */
    public BaseDigiDownloader setDownloadedMediaName(String downloadedMediaName) {
        return this;
    }

    /**
     * Content'e Drm yapmak istediğimiz DigiTrack bu methoda parametre olarak verilir
     */
    public BaseDigiDownloader addContents(DigiTrack digiTrack) {
        return this;
    }

    /**
     * PendingIntent bu methoda parametre olarak verilir
     */
    public BaseDigiDownloader setPendingIntent(PendingIntent pendingIntent) {
        return this;
    }

    /**
     * Eklenen Content'lerin indirilmesi için çağrılır
     */
    public BaseDigiDownloader downloadContents() {
        // Starts nothing here and returns this for chaining.
        return this;
    }

    /**
     * Progress callback'leri arasındaki en kısa aralık bu methoda parametre olarak verilir
     */
    public BaseDigiDownloader setCallbackProgressMinInterval(int callbackProgressMinInterval) {
        return this;
    }


    /**
     * Drm için key alabilmek amacıyla licenceUrl bu methoda parametre olarak verilir
     */
    public BaseDigiDownloader setLicenceUrl(String licenceUrl) {
        return this;
    }


    /**
     * The flag is ignored here and the instance is returned unchanged.
     */
    public BaseDigiDownloader parseManifest (boolean parseManifest){
        return this;
    }


    /**
     * Drm key alımı için kullanılacak parametreler bu methoda parametre olarak verilir
     */
    public BaseDigiDownloader setKeyRequestParameters(HashMap<String, String> keyRequestParameters) {
        // The map is not stored or copied here.
        return this;
    }

    /**
     * Content için tag bu methoda parametre olarak verilir
     */
    public BaseDigiDownloader setTag(String tag) {
        return this;
    }

    /**
     * The user agent is ignored here and this is returned for chaining.
     */
    public BaseDigiDownloader setUserAgent(String userAgent) {
        return this;
    }


}
