/*
 * Volley request that sends an optional JSON body and delivers the response body as a plain
 * string. Each request adds the stored Authorization preference as a header. Any Set-Cookie value
 * in a response replaces the cookie saved under DTPLAYINTCOOKIE. The Context passed in is kept for
 * those preference reads and writes and for the error text.
 */
package com.talvolix.mobil.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.talvolix.mobil.R;
import com.talvolix.mobil.helpers.Helper;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VolleyReqJsonResString extends JsonRequest<String> {
	private static final String TAG = "VolleyRequest VolleyReqJsonResString";
	Context mContext;		
	
	// GET without a body, POST with one
	public VolleyReqJsonResString(Context context, String url, JSONObject jsonRequest, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		// Delegates to the method-taking constructor, which sends jsonRequest in its string form,
		// or no body when it is null.
		this(context, jsonRequest==null?0:1, url, jsonRequest, listener, errorListener);
		this.mContext=context;
	}
	
	public VolleyReqJsonResString(Context context, int method,String url, JSONObject jsonRequest, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method,url, jsonRequest==null?null:jsonRequest.toString(), listener, errorListener);
		this.mContext=context;
	}
	
	
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError { 
    	// Collections.emptyMap() rejects put, so an empty or null result from super is swapped for
    	// a new HashMap before the header is added.
    	Map<String, String> params = super.getHeaders();
            if (params == null || params.equals(Collections.emptyMap())){
                params = new HashMap<String, String>();
            }
        String cookie = Helper.getPrefString(mContext, "DTPLAYINTCOOKIE");
		cookie.isEmpty();
		// The header is sent only when the preference holds a non-empty value, such as the bearer
		// token that VolleyReqStringCustomResUrlEncoded stores after reading a response.
		String auth = Helper.getPrefString(mContext, "Authorization"); 
		if(auth!=null&&!auth.isEmpty())
         params.put("Authorization", Helper.getPrefString(mContext, "Authorization"));
		return params;
    	
    			
    }
	
	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse networkResponse) {
		String parsed;
        try {
            // Decodes with the charset named in the Content-Type header, or Volley's default when
            // none is given.
            parsed = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
            if( networkResponse.headers.containsKey("Set-Cookie"))
	        {
	        	deleteAndSetCookie(networkResponse.headers.get("Set-Cookie"));
	        }
        } catch (UnsupportedEncodingException e) {
            // The error listener receives a VolleyError whose message is "ERR:" followed by the
            // app's general error string.
            return Response.error(new VolleyError("ERR:"+mContext.getString(R.string.err_general)));
        }
		return Response.success(new String(parsed), HttpHeaderParser.parseCacheHeaders(networkResponse));
	}

	/**
	 * Removes the old value and then writes the new one, so the preference holds only the latest
	 * Set-Cookie value.
	 */
	public void deleteAndSetCookie(String cookieStr) {
		Helper.removePrefString(mContext, "DTPLAYINTCOOKIE");
		Helper.putPrefString(mContext, "DTPLAYINTCOOKIE", cookieStr);

	}

}
