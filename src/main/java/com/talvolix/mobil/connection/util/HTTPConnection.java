/*
 * Performs HTTP and HTTPS requests on the calling thread with HttpURLConnection and reduces each
 * outcome to a String or Boolean. On status 200 the caller gets the response body, the final URL,
 * or true; otherwise it gets a string starting with "ERR:" followed by a message from the
 * Context's string resources, or false. The POST methods send a JSONStringer as a JSON body, the
 * GET methods send none, and the body-reading methods share convertStreamToString. Each request
 * method turns off the process-wide http.keepAlive property before opening its connection and
 * disconnects in a finally block.
 */
package com.talvolix.mobil.connection.util;

import android.content.Context;
import android.util.Log;

import com.talvolix.mobil.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONStringer;

public class HTTPConnection {

	// private variables
	private static final String TAG = "HTTP_CONNECTION_UTIL";

	/**
	 * Sends js as a plain HTTP POST. Callers tell success from failure only by the "ERR:" prefix,
	 * so a response body that itself starts with "ERR:" looks like an error.
	 */
	public String postUrlDataUnsecure(Context c, String urlValue,
			JSONStringer js) {

		HttpURLConnection conn = null;

		// initialize URLConnection object
		try {
			URL url = new URL(urlValue);
			// This is a JVM-wide system property, so it affects every later HttpURLConnection in
			// the process, not only this one.
			System.setProperty("http.keepAlive", "false");
            conn = (HttpURLConnection) url.openConnection();
            // Only the connect phase is bounded at 20000 ms; the read timeout keeps its default,
            // so waiting for a response after connecting is not limited here.
            conn.setConnectTimeout(20000);
            // This must be set before getOutputStream, or the connection refuses to hand out an
            // output stream.
            conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("Content-Type", "application/json");

			// json data gonderiliyor...
			OutputStreamWriter osw = new OutputStreamWriter(
					conn.getOutputStream());
			osw.write(js.toString());
			// The writer encodes with the platform default charset; flushing pushes the buffered
			// JSON into the connection before getResponseCode sends the request and waits for the
			// reply.
			osw.flush();

			// response kontrol ediliyor...
			int rCode = conn.getResponseCode();

			// Only exactly 200 counts as success; 201, 204 or any redirect that is not followed
			// takes the error branch.
			if (rCode == 200) {
				// convertStreamToString returns null if reading fails, so a 200 response can still
				// yield null here.
				String in_response = convertStreamToString(conn
						.getInputStream());
				Log.i(TAG, "RESPONSE-CODE : " + conn.getResponseCode());
				osw.close();
				return in_response;
			} else {
				osw.close();
				Log.e(TAG,
						"RESPONSE-CODE : " + conn.getResponseCode() + " - "
								+ conn.getResponseMessage());
				return "ERR:" + c.getString(R.string.err_server);
			}
			// Handle exceptions
		} catch (MalformedURLException e) {// URL exceptions...
			Log.e(TAG, e.getMessage());
			return "ERR:" + c.getString(R.string.err_url);
		} catch (ClientProtocolException e) {// http client exceptions...
			Log.e(TAG, e.getMessage());
			return "ERR:" + c.getString(R.string.err_clientprotocol);
		} catch (IOException e) {// general IO exceptions...
			Log.e(TAG, e.getMessage());
			return "ERR:" + c.getString(R.string.err_io);
		} finally {
			// The finally block runs after the return value is computed, so the connection is
			// disconnected on every path, including the early returns and the catches.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public String postUrlData(Context c, String urlValue, JSONStringer js) {

		// modify the url to support REST HTTPS Requests
		urlValue = urlValue.replace("http://", "https://");

		HttpsURLConnection conn = null;

		try {
			// initialize URL & connection objects
			URL url = new URL(urlValue);
			System.setProperty("http.keepAlive", "false");
			SSLContext context = SSLContext.getInstance("TLS");
			// Null key and trust managers make init fall back to the installed default providers;
			// the new SecureRandom supplies the randomness.
			context.init(null, null, new SecureRandom());

			// open HTTPS connection
			conn = (HttpsURLConnection) url.openConnection();
            conn.setConnectTimeout(20000);
            conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("Content-Type", "application/json");
			// The socket factory must be set before the connection is made, which here happens at
			// getOutputStream.
			conn.setSSLSocketFactory(context.getSocketFactory());

			// json data gonderiliyor...
			OutputStreamWriter osw = new OutputStreamWriter(
					conn.getOutputStream());
			osw.write(js.toString());
			osw.flush();

			// response kontrol ediliyor...
			int rCode = conn.getResponseCode();

			if (rCode == 200) {
				String in_response = convertStreamToString(conn
						.getInputStream());
				Log.i(TAG, "RESPONSE-CODE : " + conn.getResponseCode());
				osw.close();
				return in_response;
			} else {
				osw.close();
				Log.e(TAG,
						"RESPONSE-CODE : " + conn.getResponseCode() + " - "
								+ conn.getResponseMessage());
				return "ERR:" + c.getString(R.string.err_server);
			}
			// Handle exceptions
		} catch (MalformedURLException e) {// URL exceptions...
			Log.e(TAG, e.getMessage());
			return "ERR:" + c.getString(R.string.err_url);
		} catch (ClientProtocolException e) {// http client exceptions...
			Log.e(TAG, e.getMessage());
			return "ERR:" + c.getString(R.string.err_clientprotocol);
		} catch (IOException e) {// general IO exceptions...
			Log.e(TAG, e.getMessage());
			return "ERR:" + c.getString(R.string.err_io);
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, e.getMessage());
			return "ERR:" + c.getString(R.string.err_general);
		} catch (KeyManagementException e) {
			Log.e(TAG, e.getMessage());
			return "ERR:" + c.getString(R.string.err_general);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Plain HTTP GET that returns the response body on status 200. Opening the connection sends
	 * nothing; the request goes out when getResponseCode is called.
	 */
	public String getUrlDataUnsecure(Context c, String urlValue) {

		HttpURLConnection conn = null;

		// initialize URLConnection object
		try {
			// initialize URL & connection objects
			URL url = new URL(urlValue);
			System.setProperty("http.keepAlive", "false");
			// open HTTP connection
			conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(20000);
			// response kontrol ediliyor...
			int rCode = conn.getResponseCode();

			if (rCode == 200) {
				InputStream in_response = conn.getInputStream();
				String in_response_msg = convertStreamToString(in_response);

				in_response.close();
				Log.i(TAG, "RESPONSE-CODE : " + conn.getResponseCode());
				conn.disconnect();
				return in_response_msg;
			} else {
				Log.e(TAG,
						"RESPONSE-CODE : " + conn.getResponseCode() + " - "
								+ conn.getResponseMessage());
				return "ERR:" + c.getString(R.string.err_server);
			}
			// Handle exceptions
		} catch (MalformedURLException e) {// URL exceptions...
			Log.e(TAG, e.getMessage());
			return "ERR:" + c.getString(R.string.err_url);
		} catch (IOException e) {// general IO exceptions...
			Log.e(TAG, e.getMessage());
			return "ERR:" + c.getString(R.string.err_io);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * HTTPS GET with the same URL rewrite and TLS setup as postUrlData, returning the response
	 * body on status 200.
	 */
	public String getUrlData(Context c, String urlValue) {

		// modify the url to support REST HTTPS Requests
		urlValue = urlValue.replace("http://", "https://");
		HttpsURLConnection conn = null;

		try {
			// initialize URL & connection objects
			URL url = new URL(urlValue);
			System.setProperty("http.keepAlive", "false");
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, null, new SecureRandom());
			// open HTTPS connection
			conn = (HttpsURLConnection) url.openConnection();
            conn.setConnectTimeout(20000);
			conn.setSSLSocketFactory(context.getSocketFactory());

			// response kontrol ediliyor...
			int rCode = conn.getResponseCode();

			if (rCode == 200) {
				InputStream in_response = conn.getInputStream();
				String in_response_msg = convertStreamToString(in_response);

				in_response.close();
				Log.i(TAG, "RESPONSE-CODE : " + conn.getResponseCode());
				conn.disconnect();
				return in_response_msg;
			} else {
				Log.e(TAG,
						"RESPONSE-CODE : " + conn.getResponseCode() + " - "
								+ conn.getResponseMessage());
				return "ERR:" + c.getString(R.string.err_server);
			}
			// Handle exceptions
		} catch (MalformedURLException e) {// URL exceptions...
			Log.e(TAG, e.getMessage());
			return "ERR:" + c.getString(R.string.err_url);
		} catch (IOException e) {// general IO exceptions...
			Log.e(TAG, e.getMessage());
			return "ERR:" + c.getString(R.string.err_io);
		} catch (NoSuchAlgorithmException e) { // General
			Log.e(TAG, e.getMessage());
			return "ERR:" + c.getString(R.string.err_general);
		} catch (KeyManagementException e) { // General
			Log.e(TAG, e.getMessage());
			return "ERR:" + c.getString(R.string.err_general);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Returns the URL the request ended at without reading the body. getURL shows a redirect
	 * target only when HttpURLConnection followed the redirect itself, which by default it does
	 * only within the same protocol; an unfollowed 3xx is not 200 and yields "ERR:".
	 */
	public String getRedirectionUrl(Context c, String urlValue) {
		HttpURLConnection conn = null;

		try {
			// initialize URL & connection objects
			URL url = new URL(urlValue);
			System.setProperty("http.keepAlive", "false");
			// open HTTP connection
			conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(20000);
			// response kontrol ediliyor...
			int rCode = conn.getResponseCode();

			if (rCode == 200) {
				String redirectionUrl = conn.getURL().toString();
				Log.i(TAG, "RESPONSE-CODE : " + conn.getResponseCode());
				conn.disconnect();
				return redirectionUrl;
			} else {
				Log.e(TAG,
						"RESPONSE-CODE : " + conn.getResponseCode() + " - "
								+ conn.getResponseMessage());
				return "ERR:" + c.getString(R.string.err_server);
			}
			// Handle exceptions
		} catch (MalformedURLException e) {// URL exceptions...
			Log.e(TAG, e.getMessage());
			return "ERR:" + c.getString(R.string.err_url);
		} catch (IOException e) {// general IO exceptions...
			Log.e(TAG, e.getMessage());
			return "ERR:" + c.getString(R.string.err_io);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Reads the stream line by line with the default charset and joins the lines with no
	 * separator, so "a\nb\n" becomes "ab". It returns null on a read error and closes is on every
	 * path, ignoring any failure to close.
	 */
	public static String convertStreamToString(InputStream is) {

		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			return null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		return sb.toString();
	}

	/**
	 * Returns true only when a GET gets status 200. Any other status, a malformed URL or an IO
	 * failure all yield false, so callers cannot tell a missing resource from a network failure.
	 */
	public Boolean checkUrlExists(Context c, String urlValue) {
		HttpURLConnection conn = null;
		// Starts false so that every failure path, including both catches, falls through to the
		// final return with false.
		Boolean response = false;

		try {
			// initialize URL & connection objects
			URL url = new URL(urlValue);
			System.setProperty("http.keepAlive", "false");
			// open HTTP connection
			conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(20000);
			// response kontrol ediliyor...
			int rCode = conn.getResponseCode();

			if (rCode == 200) {
				response = true;
				Log.i(TAG, "RESPONSE-CODE : " + conn.getResponseCode());
			} else {
				Log.e(TAG,
						"RESPONSE-CODE : " + conn.getResponseCode() + " - "
								+ conn.getResponseMessage());
			}

			// Handle exceptions
		} catch (MalformedURLException e) {// URL exceptions...
			Log.e(TAG, e.getMessage());
		} catch (IOException e) {// general IO exceptions...
			Log.e(TAG, e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return response;
	}

}
