/*
 * Keeps HTTP cookies in an in-memory java.net store and mirrors them as a JSON list in
 * SharedPreferences, so they survive restarts. Each cookie is filed under a URI built from its
 * domain rather than the request URI, and lookups reduce the request URI to its host so the two
 * match. The constructor first migrates a cookie kept under an older key, then reloads every
 * unexpired saved cookie into memory. add and remove keep memory and the JSON list in step.
 */
package com.talvolix.mobil.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * PersistentCookieStore - save session cookie's in shared preferences.
 *
 */

public class PersistentCookieStoreNew implements CookieStore{

    /**
     * Empty value meaning nothing is stored; also the fallback passed to getString.
     */
    private static final String PREF_DEFAULT_STRING = "";
    private static final String PREF_SESSION_COOKIE_OLD = "session_cookie";
    /**
     * Serves both as the preferences file name and as the key of the JSON list inside that file.
     */
    private static final String PREF_SESSION_COOKIE = "session_cookie_new";
    private static final String TAG = "PERSISTENT-COOKIE-STORE";

    private CookieStore mStore;
    private Context mContext;

    public PersistentCookieStoreNew(Context context) {
        mContext = context.getApplicationContext();
        mStore = new CookieManager().getCookieStore();

        // Runs before loading, so a migrated cookie is already in the JSON list read next.
        moveOldCookie();

        if (!getJsonSessionCookieString().equals(PREF_DEFAULT_STRING)) {
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<HttpCookie>>(){}.getType();
            List<HttpCookie> list = gson.fromJson(getJsonSessionCookieString(), listType);

            for (HttpCookie cookie: list) {
                // Expired cookies are left out of memory but stay in the saved JSON.
                if (!cookie.hasExpired()) {
                    mStore.add(URI.create(cookie.getDomain()), cookie);
                }
            }
        }
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        // Removing an equal cookie first, from both memory and the saved list, keeps a replacement
        // from being stored twice.
        remove(URI.create(cookie.getDomain()), cookie);

        saveSessionCookie(cookie);
        // note that we use cookie.domain as key!!!!!
        mStore.add(URI.create(cookie.getDomain()), cookie);
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        // Keeps only the host, so the lookup hits the entries that add filed by domain.
        URI newUri = URI.create(uri.getHost());
        return mStore.get(newUri);
    }

    @Override
    public List<HttpCookie> getCookies() {
        return mStore.getCookies();
    }

    @Override
    public List<URI> getURIs() {
        return mStore.getURIs();
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {

        // The saved list is changed only when memory actually held the cookie.
        boolean isRemoved = mStore.remove(uri, cookie);

        if (isRemoved) {
            deleteCookieFromSharedPreferences(cookie);
        }

        return isRemoved;
    }

    @Override
    public boolean removeAll() {
        // Clears the whole preferences file, then empties the in-memory store.
        deleteSharedPreferences();
        return mStore.removeAll();
    }

    /**
     * Returns the JSON HttpCookie string.
     */
    private String getJsonSessionCookieString() {
        return getSharedPreferences().getString(PREF_SESSION_COOKIE, PREF_DEFAULT_STRING);
    }

    /**
     * Saves a session cookie in shared preferences.
     *
     * @param cookie the session cookie to save.
     */
    private void saveSessionCookie(HttpCookie cookie) {
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<HttpCookie>>() {}.getType();
        // Each save reads, appends to and rewrites the whole list; Gson returns null for an empty
        // value, which starts a new list.
        List<HttpCookie> list = gson.fromJson(getJsonSessionCookieString(), listType);

        if (list == null) {
            list = new ArrayList<>();
        }

        list.add(cookie);

        final String json = gson.toJson(list, listType);

        final SharedPreferences.Editor prefsWriter = getSharedPreferences().edit();
        prefsWriter.putString(PREF_SESSION_COOKIE, json);
        // apply writes asynchronously.
        prefsWriter.apply();
    }

    /**
     * Returns the shared preferences.
     */
    private SharedPreferences getSharedPreferences() {
        return mContext.getSharedPreferences(PREF_SESSION_COOKIE, Context.MODE_PRIVATE);
    }

    /**
     * Destroys the shared preferences file.
     */
    private void deleteSharedPreferences() {
        getSharedPreferences().edit().clear().apply();
    }

    /**
     * Deletes a session cookie from shared preferences.
     *
     * @param cookie the cookie to delete.
     */
    private void deleteCookieFromSharedPreferences(HttpCookie cookie) {

        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<HttpCookie>>() {}.getType();
        List<HttpCookie> list = gson.fromJson(getJsonSessionCookieString(), listType);

        if (list == null) {
            return;
        }

        // Matches on domain and name only; the break stops after the first match, which also
        // avoids continuing a for-each over a list that was just changed.
        for (HttpCookie delCookie: list) {
            if (delCookie.getDomain().equals(cookie.getDomain()) && delCookie.getName().equals(cookie.getName())) {
                list.remove(delCookie);
                break;
            }
        }

        final String json = gson.toJson(list, listType);

        final SharedPreferences.Editor prefsWriter = getSharedPreferences().edit();
        prefsWriter.putString(PREF_SESSION_COOKIE, json);
        prefsWriter.apply();
    }

    private void moveOldCookie() {

        String oldCookieString = getSharedPreferences().getString(PREF_SESSION_COOKIE_OLD, PREF_DEFAULT_STRING);

        if (oldCookieString == null || oldCookieString.equals(PREF_DEFAULT_STRING)) {
            return;
        }

        // A cookie in the old format is moved at most once: its key is removed, then the first
        // cookie parsed from it is appended to the JSON list.
        getSharedPreferences().edit().remove(PREF_SESSION_COOKIE_OLD).apply();

        Gson gson = new Gson();
        List<HttpCookie> oldCookie = HttpCookie.parse(oldCookieString);
        saveSessionCookie(oldCookie.get(0));
    }
}
