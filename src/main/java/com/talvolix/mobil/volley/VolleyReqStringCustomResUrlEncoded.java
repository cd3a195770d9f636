/*
 * Sends a form-encoded body and keeps the response body as a string, while reading an access token
 * from the JSON reply and storing it for later requests. The stored value is what the other
 * request classes send in their Authorization header; this request sends no Authorization header
 * of its own. It also saves Set-Cookie values and rewrites network errors so they carry the raw
 * response body. Helpers toast the server's message for a 400 reply.
 */
package com.talvolix.mobil.volley;

import android.content.Context;
import android.widget.Toast;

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

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyReqStringCustomResUrlEncoded extends JsonRequest<String> {
	private static final String TAG = "VolleyRequest VolleyReqStringCustomRes";
	Priority mPriority;
	JSONObject  mResponseClass;
	Context mContext;

	public VolleyReqStringCustomResUrlEncoded(Context context, int method, String url,String requestBody, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, requestBody, listener, errorListener);
		this.mContext=context;
	}
	
	public VolleyReqStringCustomResUrlEncoded(Context context, int method, String url,String requestBody,Priority priority, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, requestBody, listener, errorListener);
		mPriority =priority;
		this.mContext=context;
	}
	
	@Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }
	
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError { 
   
    	
    	// Unlike the sibling requests, nothing is added here; the headers from super are returned
    	// as they are.
    	Map<String, String> params = super.getHeaders();
        if (params == null || params.equals(Collections.emptyMap())){
            params = new HashMap<String, String>();
        }
		return params;
    	
    			
    }
    
   
	/**
	 * Priority passed to the second constructor, or NORMAL when none was given.
	 */
	public Priority getPriority(){
		if (mPriority!=null)
	        return mPriority;
	    else return Priority.NORMAL;
	}
    
	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse networkResponse) {
		JSONObject responseObj=new JSONObject();
		String parsed;
        try {
            parsed = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
	        if( networkResponse.headers.containsKey("Set-Cookie"))
	        {
	        	deleteAndSetCookie(networkResponse.headers.get("Set-Cookie"));
	        }
	        // store the returned token for the Authorization header of later requests
	        try {
	        	// If the body is not JSON, or has no access_token, the JSONException skips both
	        	// preference writes and the response is still delivered as a success. Example: an
	        	// access_token of abc is stored as "bearer abc". optString stores an empty string
	        	// when user_id is absent.
	        	responseObj = new JSONObject(parsed);
				String access_token = responseObj.getString("access_token");
				Helper.putPrefString(mContext, "Authorization", "bearer "+access_token);
				// The member the token was issued for, whom the error log names (ErrorLoger's MemberID).
				Helper.putPrefString(mContext, "USERID", responseObj.optString("user_id"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
	        
        } catch (UnsupportedEncodingException e) {
            return Response.error(new VolleyError("ERR:"+mContext.getString(R.string.err_general)));
        }
		// The listener gets the whole raw body, not only the token.
		return Response.success(new String(parsed), HttpHeaderParser.parseCacheHeaders(networkResponse));
	}

	  /**
	   * Volley calls this before handing an error to the listener. When the server sent a body,
	   * the returned error is a new VolleyError whose message is that body text.
	   */
	  protected VolleyError parseNetworkError(VolleyError volleyError) {
	        if (volleyError.networkResponse != null
	                && volleyError.networkResponse.data != null) {
	            VolleyError error = new VolleyError(new String(volleyError.networkResponse.data));
	            volleyError = error;
	        }

	        return volleyError;
	    }
	  
	    /**
	     * Shows a toast only for status 400 with a body holding a top-level "message" value. Other
	     * status codes, or bodies that cannot be parsed, show nothing.
	     */
	    public void onErrorResponse(VolleyError volleyError) {
		  NetworkResponse response = volleyError.networkResponse;
	  	    if(response != null && response.data != null){
	  	        if(response.statusCode == 400){
	  	        	String obj = trimMessage(new String(response.data), "message");
	  	        	if(obj!=null){
	  	        		displayMessage(obj);
	  	        	}
	  	        }
	  	    }
	    }

	    /**
	     * Returns the value under key as a string. It returns null when json does not parse as an
	     * object or the key is missing.
	     */
	    public String trimMessage(String json, String key){
	        String obj;
	        try {
	            obj = new JSONObject(json).getString(key);
	            return obj;
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	        return null;
	    }

	    // Display message
	    public void displayMessage(String toastString){
	        // Toast.makeText needs a thread with a Looper, such as the main thread.
	        Toast.makeText(mContext,toastString, Toast.LENGTH_LONG).show();
	    }

	/**
	 * Overwrites the stored cookie with the latest Set-Cookie value.
	 */
	public void deleteAndSetCookie(String cookieStr) {
		Helper.removePrefString(mContext, "DTPLAYINTCOOKIE");
		Helper.putPrefString(mContext, "DTPLAYINTCOOKIE", cookieStr);

	}
	
	
	
}
