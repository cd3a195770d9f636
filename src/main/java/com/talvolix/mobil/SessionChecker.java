/*
 * Checks the current session against the server every four minutes and logs the user out when the
 * server reports a problem. onStart posts MultiLoginCheckerTask to a handler, and the task sends a
 * Volley GET for the session key. A reply without an error message, or a network failure,
 * schedules the next check 240000 ms later. A reply with an error message ends the loop, clears
 * the stored login and authorization preferences, sends a local DT-BROADCAST-EVENTS broadcast and
 * stops the service. Each post is preceded by removeCallbacks, so at most one check is pending on
 * the handler.
 */
package com.talvolix.mobil;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvolix.mobil.helpers.Helper;
import com.talvolix.mobil.resItems.MultiSessionRes;
import com.talvolix.mobil.volley.VolleyRequestApplication;
import com.talvolix.mobil.volley.VolleyWithoutReqResString;
import com.google.gson.Gson;

public class SessionChecker extends Service {

    private static String TAG = "SESSION_CHECKER_SERVICE";
    private Handler multiLoginCheckHandler = new Handler();
    private Gson mGson = new Gson();
    private MultiSessionRes mMultiSessionRes;
    /**
     * mError keeps the last error received and is replaced only when a reply carries a new one.
     */
    private com.talvolix.mobil.resItems.Error mError = new com.talvolix.mobil.resItems.Error();
    /**
     * Both fields are static and therefore shared by every instance of the service; conErrCount is
     * reset on start, on stop and after each clean reply.
     */
    private static AsyncTask<String, String, String> checkTask;
    private static int conErrCount;

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // Removing and then reposting the task means a repeated start restarts the loop at once
        // instead of adding a second one.
        conErrCount = 0;
        multiLoginCheckHandler.removeCallbacks(MultiLoginCheckerTask);
        multiLoginCheckHandler.post(MultiLoginCheckerTask);

        Log.i(TAG, "Service Started");
    }

    private Runnable MultiLoginCheckerTask = new Runnable() {

        public void run() {
            // Call multilogin task
            checkMultiLoginVolley();
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.i(TAG, "Service Stopped");
        conErrCount = 0;
        // Removing the pending task stops the handler from starting further checks.
        multiLoginCheckHandler.removeCallbacks(MultiLoginCheckerTask);

        if (checkTask != null && (checkTask.getStatus() == AsyncTask.Status.RUNNING
                || checkTask.getStatus() == AsyncTask.Status.PENDING)) {
            checkTask.cancel(true);
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // onBind returns null, so the service can only be started, not bound.
        return null;
    }

    public class SessionCheckerBinder extends Binder {

        SessionChecker getService() {

            // Return this instance so clients can call public methods

            return SessionChecker.this;
        }

    }

    /**
     * All three alert methods follow the same steps: clear USERLOGIN and Authorization, broadcast
     * a reason under DT-BROADCAST-MESSAGE, then stop the service. This one sends LICENSE-TIMEOUT.
     */
    public void showConnectionErrorAlert() {

        Log.i(TAG, "Connection Error Message Displayed");

        Helper.removePrefString(SessionChecker.this, "USERLOGIN");
        Helper.removePrefString(SessionChecker.this, "Authorization");

        Intent intent2 = new Intent("DT-BROADCAST-EVENTS");

        intent2.putExtra("DT-BROADCAST-MESSAGE", "LICENSE-TIMEOUT");

        LocalBroadcastManager.getInstance(SessionChecker.this).sendBroadcast(intent2);

        stopSelf();

    }

    /**
     * When errMessage is blank, DT-BROADCAST-MESSAGE is overwritten with MULTILOGIN. Otherwise the
     * text goes into DT-BROADCAST-FRAUD-MESSAGE, and DT-BROADCAST-MESSAGE keeps the boolean true
     * put first.
     */
    public void showMultiLoginOrFraudAlert(String errMessage){

        Log.i(TAG, "MultiLogin Error Message Displayed");

        Helper.removePrefString(SessionChecker.this, "USERLOGIN");
        Helper.removePrefString(SessionChecker.this, "Authorization");

        Intent intent2 = new Intent("DT-BROADCAST-EVENTS");

        intent2.putExtra("DT-BROADCAST-MESSAGE", true);

        if(Helper.IsNullOrWhiteSpace(errMessage)){
            intent2.putExtra("DT-BROADCAST-MESSAGE", "MULTILOGIN");
        } else {
            intent2.putExtra("DT-BROADCAST-FRAUD-MESSAGE", errMessage);
        }

        LocalBroadcastManager.getInstance(SessionChecker.this).sendBroadcast(intent2);

        stopSelf();

    }

    /**
     * Sends SESSION-EXPIRED with the same logout steps.
     */
    public void showSessionExpiredAlert(){

        Log.i(TAG, "MultiLogin Error Message Displayed");

        Helper.removePrefString(SessionChecker.this, "USERLOGIN");
        Helper.removePrefString(SessionChecker.this, "Authorization");

        Intent intent2 = new Intent("DT-BROADCAST-EVENTS");

        intent2.putExtra("DT-BROADCAST-MESSAGE", "SESSION-EXPIRED");

        LocalBroadcastManager.getInstance(SessionChecker.this).sendBroadcast(intent2);

        stopSelf();

    }

    private void checkMultiLoginVolley() {

        // The URL is SERVICE_URL_ISMULTILOGIN followed by the session key and "/check".
        String sessionKey = Helper.TEMP_MULTIPLAY_SESSIONKEY;
        String URL = new Helper().SERVICE_URL_ISMULTILOGIN + sessionKey + "/check";

        VolleyWithoutReqResString jsonReq = new VolleyWithoutReqResString(SessionChecker.this, Request.Method.GET, URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // Process the JSON
                parseCheckMultiLoginVolley(response);

            }
        }, new Response.ErrorListener() {

            // On a network error the next check is scheduled as after a clean reply.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "Session check request failed : New Task Sent");
                multiLoginCheckHandler.removeCallbacks(MultiLoginCheckerTask);
                multiLoginCheckHandler.postDelayed(MultiLoginCheckerTask, 240000L);
            }
        }

        );

        // Add the request to the queue
        VolleyRequestApplication.getInstance(SessionChecker.this).addToRequestQueue(jsonReq);

    }

    private void parseCheckMultiLoginVolley(String jsonString) {

        // Gson maps the reply into MultiSessionRes, and an error object in it replaces mError.
        mMultiSessionRes = mGson.fromJson(jsonString, MultiSessionRes.class);

        if (mMultiSessionRes.getError() != null) {
            mError = mMultiSessionRes.getError();
        }

        // Any non-blank message stops polling and triggers the multi-login or fraud broadcast;
        // otherwise the error count is cleared and the next check is scheduled.
        if (mError.getMessage() != null && !Helper.IsNullOrWhiteSpace(mError.getMessage())) {

            if (mError.getMessage() != null) {

                multiLoginCheckHandler.removeCallbacks(MultiLoginCheckerTask);
                showMultiLoginOrFraudAlert(mError.getMessage());
            }

        } else {

            conErrCount = 0;
            multiLoginCheckHandler.removeCallbacks(MultiLoginCheckerTask);
            // The next check runs 240000 ms, or four minutes, later; a clean reply or a network
            // error keeps the loop going.
            multiLoginCheckHandler.postDelayed(MultiLoginCheckerTask, 240000L);
            Log.i(TAG, "No MultiLogin, No Error : New Task Sent");

        }

    }
}
