/*
 * Sends an application error, made of a message plus a stack trace, to a remote logging service as
 * a JSON POST through the shared Volley request queue. SendLog joins the two parts and skips the
 * send when the text matches the previous error. SendErrorVolley then builds the payload from the
 * stored fields and from device details supplied by Helper.
 */
package com.talvolix.mobil.helpers;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvolix.mobil.volley.VolleyReqJsonResString;
import com.talvolix.mobil.volley.VolleyRequestApplication;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorLoger
{
    /**
     * Only a repeat of the last message and stack trace is skipped; this field holds the last one
     * sent.
     */
    private static String OldError;
    /**
     * Set by SendLog just before it calls SendErrorVolley, which reads them to build the payload.
     */
    private String mMessage, mStackTrace;
    private Context mContext;

    public ErrorLoger(Context ctx)
    {
        mContext = ctx;
    }

    // Message : Exception Message
    // stackTrace: Log Message
    public void SendLog(String message, String stackTrace)
    {
        // The duplicate check joins message and trace with a newline; for example, "Timeout" and
        // "at a.b" give "Timeout\nat a.b". OldError is static, so the check spans all instances,
        // but it only skips an exact repeat of the immediately preceding error: the sequence A, B,
        // A sends all three.
        String error = message.concat("\n" + stackTrace);
        if (error.equals(OldError))
        {
            return;
        }

        OldError = error;
        mMessage = message;
        mStackTrace = stackTrace;

        SendErrorVolley();
    }

    private void SendErrorVolley()
    {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject2 = new JSONObject();
        try
        {
            // ExtraData holds this device object serialized to a string inside the main payload,
            // not as a nested JSON object. ScreenSize uses Locale.US with two decimals so the
            // separator is a dot; for example, 5.4567 becomes "5.46".
            jsonObject.put("MemberID",
                    Integer.valueOf(Helper.getPrefString(mContext, "USERID")));
            jsonObject.put("UDID",
                    Helper.getPhoneId(mContext));
            jsonObject.put("ScreenSize",
                    String.format(Locale.US, "%.2f",
                            Double.valueOf(Helper.getScreenSize(mContext))));
            jsonObject.put("SessionID",
                    "");
            jsonObject.put("MyCustomProperty",
                    "");

            jsonObject2.put("Message",
                    mMessage);
            jsonObject2.put("Stacktrace",
                    mStackTrace);
            jsonObject2.put("Code", "1");
            jsonObject2.put("AndroidVersion",
                    String.valueOf(Helper.getAndroidVersion()));
            jsonObject2.put("AppVersion",
                    Helper.getApplicationVersionName(mContext));
            jsonObject2.put("ExtraData", jsonObject.toString());

            Helper helper = new Helper();
            String url = helper.SERVICE_URL_SENDERRORLOG;
            VolleyReqJsonResString donationReq = new VolleyReqJsonResString(mContext,
                    Request.Method.POST, url, jsonObject2,
                    new Response.Listener<String>()
                    {

                        @Override
                        public void onResponse(String s)
                        {
                        }
                    },
                    new Response.ErrorListener()
                    {

                        @Override
                        public void onErrorResponse(VolleyError volleyError)
                        {

                        }
                    });

            // Adding request to request queue
            VolleyRequestApplication.getInstance(mContext)
                    .addToRequestQueue(donationReq);

        } catch (JSONException ignored)
        {
        }
    }
}
