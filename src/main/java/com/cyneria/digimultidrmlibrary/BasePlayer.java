/*
 * Holds the settings a player needs as plain fields: content Uri, host activity, proxy URL, token,
 * ticket, DRM ticket, user agent and a position. Subclasses read them back through the getters.
 * Most setters return the same instance, so calls can be chained before the player is used.
 * Nothing is validated or copied, so null is stored as given.
 */
package com.cyneria.digimultidrmlibrary;

import android.app.Activity;
import android.net.Uri;

public abstract class BasePlayer {
    private Uri contentUriList;

    private Activity mActivity;

    private String mProxyUrl;

    /**
     * Starts as an empty string, not null, so getToken returns "" until setToken is called.
     */
    private String mToken = "";

    private String mTicket;

    // DRM

    private String mDRMTicket = "";

    // User Agent

    private String mUserAgent;

    private int mPlayerPosition;

    /**
     * @param uri : Content Uri
     */
    public BasePlayer setContentUri(Uri uri) {
        // Only one Uri is kept, and each call replaces the last.
        contentUriList = uri;

        return this;
    }

    public BasePlayer attachActivity(Activity activity) {
        mActivity = activity;

        return this;
    }

    public BasePlayer setProxyUrl(String proxyUrl) {
        mProxyUrl = proxyUrl;

        return this;
    }

    public BasePlayer setToken(String sToken) {
        mToken = sToken;

        return this;
    }

    public BasePlayer setTicket(String sTicket) {
        mTicket = sTicket;

        return this;
    }

    /**
     * Returns void, unlike the setters above, so it can't sit in a chain and must be its own
     * statement.
     */
    public void setDRMTicket(String drmTicket) {
        mDRMTicket = drmTicket;
    }

    public BasePlayer setUserAgent(String userAgent) {
        mUserAgent = userAgent;

        return this;
    }

    public Uri getContentUri() {
        return contentUriList;
    }

    public String getProxyUrl() {
        return mProxyUrl;
    }

    public String getTicket() {
        return mTicket;
    }

    /**
     * @return DRM Ticket
     */
    public String getDRMTicket() {
        return mDRMTicket;
    }

    public String getToken() {
        return mToken;
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    public Activity getAttachedActivity() {
        return mActivity;
    }

    /**
     * Reads 0 until setPlayerPosition is called.
     */
    public int getPlayerPosition() { return mPlayerPosition; }

    public void setPlayerPosition(int position){ mPlayerPosition = position; }
}
