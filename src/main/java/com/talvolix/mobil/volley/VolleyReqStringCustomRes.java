/*
 * Volley request that sends a string body unchanged and uses Gson to turn the response JSON into
 * an instance of the given class. Like its siblings, it adds the stored Authorization preference
 * as a header and saves any Set-Cookie value under DTPLAYINTCOOKIE. An optional Priority lets the
 * caller move the request ahead of or behind others waiting in the queue.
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
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class VolleyReqStringCustomRes<T> extends JsonRequest<T> {
	private static final String TAG = "VolleyRequest VolleyReqStringCustomRes";
	Priority mPriority;
	/**
	 * Target type for Gson; the listener receives an object of this class built from the response
	 * body.
	 */
	Class<T>  mResponseClass;
	Context mContext;

	public VolleyReqStringCustomRes(Context context, int method, String url,String requestBody, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, requestBody, listener, errorListener);
		this.mResponseClass=clazz;
		this.mContext=context;
	}
	
	/**
	 * Same as the first constructor, but also sets the queue priority that getPriority reports.
	 */
	public VolleyReqStringCustomRes(Context context, int method, String url,String requestBody,Priority priority, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, requestBody, listener, errorListener);
		this.mResponseClass=clazz;
		mPriority =priority;
		this.mContext=context;
	}
	
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError { 
   
    	
    	Map<String, String> params = super.getHeaders();
        // An empty map from super is immutable, so it is replaced before the header is put in.
        if (params == null || params.equals(Collections.emptyMap())){
            params = new HashMap<String, String>();
        }
		String auth = Helper.getPrefString(mContext, "Authorization"); 
		if(auth!=null&&auth.isEmpty()==false)
         params.put("Authorization", Helper.getPrefString(mContext, "Authorization"));
		return params;
    	
    			
    }
    
   
	/**
	 * Volley's queue orders waiting requests by this value. When the constructor got no priority,
	 * NORMAL is used.
	 */
	public Priority getPriority(){
		if (mPriority!=null)
	        return mPriority;
	    else return Priority.NORMAL;
	}
    
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse networkResponse) {
		String parsed;
        try {
            // The body is decoded with the Content-Type charset, or Volley's default when none is
            // given.
            parsed = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
            
	        if( networkResponse.headers.containsKey("Set-Cookie"))
	        {
	        	deleteAndSetCookie(networkResponse.headers.get("Set-Cookie"));
	        }
        } catch (UnsupportedEncodingException e) {
            return Response.error(new VolleyError("ERR:"+mContext.getString(R.string.err_general)));
        }
        // A new Gson with default settings is built for each response. JSON fields are matched to
        // class fields by name.
        GsonBuilder gsonBuilder=new GsonBuilder();
		Gson gson=gsonBuilder.create();
		return Response.success(gson.fromJson(parsed, mResponseClass), HttpHeaderParser.parseCacheHeaders(networkResponse));
	}


	/**
	 * Keeps only the most recent Set-Cookie value in the DTPLAYINTCOOKIE preference.
	 */
	public void deleteAndSetCookie(String cookieStr) {
		Helper.removePrefString(mContext, "DTPLAYINTCOOKIE");
		Helper.putPrefString(mContext, "DTPLAYINTCOOKIE", cookieStr);

	}
	
}
