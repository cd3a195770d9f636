/*
 * Runs one blocking HTTP or HTTPS request with HttpURLConnection and returns the response body as
 * a string. The constructor takes the URL, the method and the output flag; the context, headers,
 * cache and input flags and the request body can be set afterwards, before Execute is called.
 * Execute picks the HTTPS or plain path by the URL prefix, and both paths follow the same steps.
 * When a context is given, they send the cookies the WebView CookieManager holds for the URL and
 * store any Set-Cookie headers from the response back into it.
 */
package com.talvolix.mobil.helpers;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RestClient {

    public enum RequestType {
        GET,POST
    }
    /**
     * Fixed at construction, like the method and the output flag; the other settings can change
     * before each Execute.
     */
    private final String _url;
    private final boolean _setDoOutput;
    private boolean _setUseCache = true;
    private boolean _setDoInput = true;
    private Context _context;
    /**
     * Sent as the request body only when output is enabled and this value is non-empty.
     */
    private String _parameters;
    /**
     * Applied in order after the Cookie header, so a header of the same name set here replaces the
     * earlier value.
     */
    private ArrayList<NameValuePair> _headers;
    private final RequestType _requestType;
    private static final String TAG = "RestClient";

    public RestClient(final String url, final RequestType requestType,
                      final Boolean setDoOutput) {
        _url = url;
        _requestType = requestType;
        // Unboxed from Boolean, so a null argument throws NullPointerException here.
        _setDoOutput = setDoOutput;
        _headers = new ArrayList<>();
    }

    public void SetContext(final Context context) {
        _context = context;
    }

    public void AddHeaders(final String key, final String value) {
        _headers.add(new BasicNameValuePair(key, value));
    }

    public void SetUseCache(final boolean setUseCache) {
        _setUseCache = setUseCache;
    }

    public void SetDoInput(final boolean setDoInput) {
        _setDoInput = setDoInput;
    }

    public void SetParameters(final String parameters) {
        _parameters = parameters;
    }

    /**
     * Returns null for a null or blank URL, the body on success, and null when the request or the
     * read fails inside the chosen path; it returns an empty string only if an exception escapes
     * that path.
     */
    public String Execute() {
        if (Helper.IsNullOrWhiteSpace(_url)) {
            return null;
        }
        try {
            String response = "";
            // The prefix check is case-sensitive, so any URL not starting with lowercase https
            // takes the plain path.
            if (_url.startsWith("https")) {
                response = ExecuteHttps();
            } else {
                response = ExecuteHttp();
            }
            return response;
        } catch (Exception e) {
            return "";
        }
    }

    public String ExecuteHttp() {

        HttpURLConnection connection = null;
        String response = null;
        try {
            URL url = new URL(_url);

            // openConnection does not connect yet, so the properties below can still be set.
            connection = (HttpURLConnection) url.openConnection();
            CookieManager cookieManager = null;

            if (_context != null) {
                // The sync manager is created before the CookieManager instance is fetched.
                CookieSyncManager.createInstance(_context);
                cookieManager = CookieManager.getInstance();
                // Cookies are looked up by the full URL string.
                String sCookie = cookieManager.getCookie(connection.getURL().toString());

                if (sCookie != null) {
                    connection.setRequestProperty("Cookie", sCookie); }
            }

            String requestType = getRequestType(_requestType);
            connection.setRequestMethod(requestType); // set method
            connection.setDoOutput(_setDoOutput);

            connection.setDoInput(_setDoInput);
            connection.setUseCaches(_setUseCache);

            // add headers
            if (!_headers.isEmpty()) {
                for (NameValuePair h : _headers) {
                    connection.setRequestProperty(h.getName(), h.getValue());
                }
            }

            if (_setDoOutput) {
                if (_parameters != null && !_parameters.equals("")) {
                    // Writing the body opens the connection, so every header must already be set
                    // by this point; the bytes use the platform default charset.
                    connection.getOutputStream().write(_parameters.getBytes());
                }
            }

            // getInputStream throws for error statuses, so a 4xx or 5xx reply ends in the catch
            // with a null result, and its cookies are not stored.
            response = streamToString(connection.getInputStream());

            if (_context != null) {
                Map<String, List<String>> headerFields = connection.getHeaderFields();

                List<String> cookiesHeader = headerFields.get("Set-Cookie");
                if (cookiesHeader != null) {
                    for (String cookie : cookiesHeader) {
                        // cookieManager is non-null here because it was assigned under the same
                        // _context check above.
                        cookieManager.setCookie(connection.getURL().toString(), cookie);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Execute: " + e.getMessage());

        } finally {
            if (connection != null) {
                // Disconnect runs on success and on failure alike.
                connection.disconnect();
            }
        }

        return response;

    }

    /**
     * Same steps as ExecuteHttp, but the connection is cast to HttpsURLConnection; a URL that does
     * not open one fails the cast, and the method returns null.
     */
    public String ExecuteHttps() {

        HttpsURLConnection connection = null;
        String response = null;
        try {
            URL url = new URL(_url);

            connection = (HttpsURLConnection) url.openConnection();
            CookieManager cookieManager = null;

            if (_context != null) {
                CookieSyncManager.createInstance(_context);
                cookieManager = CookieManager.getInstance();
                String sCookie = cookieManager.getCookie(connection.getURL().toString());

                if (sCookie != null) { connection.setRequestProperty("Cookie", sCookie); }
            }

            String requestType = getRequestType(_requestType);
            connection.setRequestMethod(requestType); // set method
            connection.setDoOutput(_setDoOutput);

            connection.setDoInput(_setDoInput);
            connection.setUseCaches(_setUseCache);

            // add headers
            if (!_headers.isEmpty()) {
                for (NameValuePair h : _headers) {
                    connection.setRequestProperty(h.getName(), h.getValue());
                }
            }

            if (_setDoOutput) {
                if (_parameters != null && !_parameters.equals("")) {
                    connection.getOutputStream().write(_parameters.getBytes());
                }
            }

            response = streamToString(connection.getInputStream());

            if (_context != null) {
                Map<String, List<String>> headerFields = connection.getHeaderFields();

                List<String> cookiesHeader = headerFields.get("Set-Cookie");
                if (cookiesHeader != null) {
                    for (String cookie : cookiesHeader) {
                        cookieManager.setCookie(connection.getURL().toString(), cookie);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Execute: " + e.getMessage());

        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return response;

    }


    /**
     * readLine drops line endings, so lines are joined with nothing between them: a body of a,
     * newline, b comes back as ab. Returns null if reading fails.
     */
    private static String streamToString(InputStream stream) {
        BufferedReader reader;
        StringBuilder builder = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(stream));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return builder.toString();
    }

    /**
     * Maps the enum to the method name setRequestMethod expects; GET and POST never reach the
     * empty default.
     */
    private static String getRequestType(RequestType requestType) {
        switch (requestType) {
            case GET:
                return "GET";
            case POST:
                return "POST";
            default:
                return "";
        }
    }
}
