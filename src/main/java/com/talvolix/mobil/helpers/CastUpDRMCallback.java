/*
 * Background task that reports licence status values to a remote helper service with a plain HTTP
 * GET, and logs any error text in the reply. The three constructor values are captured up front,
 * so execute() needs no arguments.
 */
package com.talvolix.mobil.helpers;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.talvolix.mobil.connection.util.HTTPConnection;

public class CastUpDRMCallback extends AsyncTask<String, String, String> {
    private final String TAG = "CASTUP-DRM-CALLBACK";

    private String status;
    private String customData;
    private String ticket;
    private Context mContext;

    public CastUpDRMCallback(Context c, String licenseStatus, String customDRMData, String drmTicket){
        this.status = licenseStatus;
        this.customData = customDRMData;
        this.ticket = drmTicket;
        this.mContext = c;
    }

    @Override protected void onPostExecute(String result) {
        // The reply is split on every colon and only the second piece is logged, so "ERR:timeout"
        // logs "timeout" and "ERR:a:b" logs only "a".
        if (result.contains("ERR:")) {
            String[] tokens = result.split(":");
            Log.d(TAG, tokens[1]);
        }
        super.onPostExecute(result);
    }

    @Override protected String doInBackground(String... params) {
        HTTPConnection conn = new HTTPConnection();
        // The values are URL encoded before being inserted into the query and wrapped in literal
        // braces.
        String url = String.format("http://drm-tr.castup.net/CUPlayReadyHelperWS/CUPlayReadyHelpersWS.asmx/OnLicenseAcquired?status={%1$s}&customdata={%2$s}&ticket={%3$s}",
                Uri.encode(status), Uri.encode(customData), Uri.encode(ticket));

        // The reply returned here is handed to onPostExecute on the main thread.
        return conn.getUrlDataUnsecure(mContext, url);
    }
}
