/*
 * Application subclass that records itself in static fields at process start. It installs a
 * process-wide cookie manager backed by a persistent store that accepts all cookies, so
 * HttpURLConnection requests share it. It also lazily creates the analytics tracker and keeps the
 * application state in preferences.
 */
package com.talvolix.mobil.helpers;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.talvolix.mobil.R;
import com.talvolix.mobil.connection.util.Enums;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

public class ApplicationTrack extends MultiDexApplication {

	private Tracker mTracker = null;

	private Boolean hasBannerClosed = false;

	private CookieManager cookieManager;

	private Enums.ApplicationState applicationState;

	private static Context mContext;

	private static ApplicationTrack _instance = null;

    @Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		_instance = this;

		cookieManager = new CookieManager(new PersistentCookieStoreNew(mContext),
				CookiePolicy.ACCEPT_ALL);
		CookieHandler.setDefault(cookieManager);
    }

	/**
	 * Returns null until onCreate has run.
	 */
	public static ApplicationTrack get() {
		return _instance;
	}
	
	/**
	 * Synchronized so that concurrent first callers still share a single tracker.
	 */
	synchronized public Tracker getTracker() {
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mTracker = analytics.newTracker(R.xml.analytics);
		}
		return mTracker;
	}

	public CookieManager getCookieManager() {
		return cookieManager;
	}
	
	public void setCookieManager(CookieManager cookieManager) {
		this.cookieManager = cookieManager;
	}

	public Enums.ApplicationState getApplicationState() {
		// An empty preference is first filled with PROD, so a fresh install reads as PROD.
		if (Helper.getPrefString(mContext, "DTPLAYINTSTAGE").isEmpty())
			setApplicationState(Enums.ApplicationState.PROD);

		// valueOf throws IllegalArgumentException if the stored text is not an exact constant
		// name.
		applicationState = Enums.ApplicationState.valueOf(Helper.getPrefString(mContext, "DTPLAYINTSTAGE"));
		return applicationState;
	}

	public void setApplicationState(Enums.ApplicationState applicationState) {
		this.applicationState = applicationState;
		Helper.putPrefString(mContext, "DTPLAYINTSTAGE", applicationState.toString());
	}
}
