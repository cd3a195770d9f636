/*
 * Volley request with no body that delivers the response body as a string, sent as a GET unless a
 * method is given. It adds the stored Authorization preference as a header and saves any
 * Set-Cookie value under DTPLAYINTCOOKIE. It logs the method, URL, header names, status and body
 * at error level. It extends Request directly rather than JsonRequest, so it keeps its own
 * listener and hands results to it in deliverResponse.
 */
package com.talvolix.mobil.volley;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.talvolix.mobil.helpers.Helper;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class VolleyWithoutReqResString extends Request<String> {
	private static final String TAG = "VolleyRequest VolleyWithoutReqResString";
	/**
	 * Kept here because Request itself holds only the error listener; deliverResponse is where it
	 * is called.
	 */
	private final Response.Listener<String> mListener;
	Context mContext;
	String URL;

	public VolleyWithoutReqResString(Context context, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		Log.e(TAG, "method: " + method);
		Log.e(TAG, "url: " + url);
		URL = url;
		mListener = listener;
		mContext = context;
	}

	public VolleyWithoutReqResString(Context context, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		// Passes Request.Method.GET as the method; the assignments that follow repeat what the
		// other constructor already did.
		this(context, Request.Method.GET, url, listener, errorListener);
		mContext = context;
		this.URL = url;
		Log.e(TAG, "url: " + url);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {

		Map<String, String> params = super.getHeaders();
		if (params == null || params.equals(Collections.emptyMap())) {
			params = new HashMap<String, String>();
		}

			String auth = Helper.getPrefString(mContext, "Authorization");
			if (auth != null && auth.isEmpty() == false)
				params.put("Authorization", Helper.getPrefString(mContext, "Authorization"));

		// Only the key set is logged, so header values such as the token are not written out.
		Log.e(TAG, "headers: " + params.keySet());
		return params;

	}

	@Override
	protected void deliverResponse(String response) {
		// Called by Volley on its delivery thread, by default the main thread, after
		// parseNetworkResponse succeeds.
		mListener.onResponse(response);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse networkResponse) {
		String parsed;
		try {
			parsed = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
			// Logs the status code and the full decoded body.
			Log.e(TAG, "networkResponse.data: " + networkResponse.statusCode + " " + parsed);
			if (networkResponse.headers.containsKey("Set-Cookie")) {
				Log.e(TAG, "networkResponse Set-Cookie received");
				deleteAndSetCookie(networkResponse.headers.get("Set-Cookie"));
			}
		} catch (UnsupportedEncodingException e) {
			// An unsupported charset falls back to the platform default. The request still
			// succeeds, unlike the sibling classes, but the Set-Cookie step is skipped.
			parsed = new String(networkResponse.data);
		}
		return Response.success(new String(parsed), HttpHeaderParser.parseCacheHeaders(networkResponse));
	}

	/**
	 * Replaces any stored cookie with this value.
	 */
	public void deleteAndSetCookie(String cookieStr) {
		Log.e(TAG, "setCookie");
		Helper.removePrefString(mContext, "DTPLAYINTCOOKIE");
		Helper.putPrefString(mContext, "DTPLAYINTCOOKIE", cookieStr);

	}

}
