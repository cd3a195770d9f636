/*
 * Sends a GET request to the location service URL from Helper as soon as it is constructed,
 * queuing it on the shared Volley queue. The reply is parsed as JSON, and its countryCode field is
 * read and trimmed.
 */
package com.talvolix.mobil.helpers;

import android.content.Context;
import android.view.MenuItem;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvolix.mobil.volley.VolleyRequestApplication;
import com.talvolix.mobil.volley.VolleyWithoutReqResString;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLocation
{


    /**
     * Construction itself starts the request, and the object keeps no state afterwards.
     */
    public GetLocation(final Context ctx, final MenuItem item)
    {
        final Helper helper = new Helper();

        String url = helper.SERVICE_URL_GETLOCATION;

        VolleyWithoutReqResString getLocation = new VolleyWithoutReqResString(ctx,
                Request.Method.GET, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String s)
            {
                // An empty body is skipped. A body that is not JSON or lacks countryCode throws
                // JSONException, which is printed and otherwise dropped.
                if (s.length() > 0)
                {
                    JSONObject jobject = null;
                    try
                    {
                        jobject = new JSONObject(s);
                        String countryCode = jobject.getString("countryCode").trim();
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
            }
        }
        );

        // Adding request to request queue
        VolleyRequestApplication.getInstance(ctx).addToRequestQueue(getLocation);
    }


}
