/*
 * Callback pair receiving either a success object or an error object.
 */
package downloader;

public interface ResponseListener {

    void onSuccesfull(Object object);

    void onError(Object object);
}
