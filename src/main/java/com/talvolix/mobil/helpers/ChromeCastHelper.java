/*
 * Keeps one process-wide holder for the Cast framework context and the current Cast session, and
 * loads media onto the connected receiver. initializeChromeCast builds the session listener,
 * fetches the shared CastContext and picks up any session already running. addSession and
 * removeSession then register or drop that listener with the session manager; until initialization
 * has set mCastContext, both do nothing. The listener keeps mCastSession current as sessions
 * start, resume, fail or end, and loadRemoteMedia, the connection checks and disconnectChromeCast
 * all read that field.
 */
package com.talvolix.mobil.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.talvolix.mobil.R;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class ChromeCastHelper
{
    private static String TAG = "ChromeCastHelper";
    /**
     * Created on the first getInstance call and reused after that; nothing here resets it, so the
     * fields below keep their values for the life of the process.
     */
    private static ChromeCastHelper instance = null;

    public CastContext mCastContext = null;
    /**
     * Public and also returned by getCastSession; the listener replaces it on session events, so a
     * value read from here can change after any start, resume, failure or end.
     */
    public CastSession mCastSession = null;
    public SessionManagerListener<CastSession> mSessionManagerListener = null;

    private ChromeCastHelper()
    {
        Log.d(TAG, "ChromeCastHelper: instance olustu");
    }

    public static ChromeCastHelper getInstance()
    {
        if (instance == null)
        {
            instance = new ChromeCastHelper();
        }

        return instance;
    }

    /**
     * The listener is built first, so it exists whether or not the Cast lookup below succeeds. The
     * current session is read here because a session may already be running before any
     * onSessionStarted callback arrives.
     */
    public void initializeChromeCast(final Context context)
    {
        Log.d(TAG, "initializeChromeCast: ");

        setupCastListener();
        try
        {
            mCastContext = CastContext.getSharedInstance(context);
            mCastSession = mCastContext.getSessionManager()
                    .getCurrentCastSession();
        }
        catch (final Exception e)
        {
            // Any exception from the Cast lookup leaves mCastContext null and shows a one-button
            // dialog. The context is cast to Activity here, so callers must pass an Activity. The
            // dialog is skipped when that activity is finishing, since a window cannot be shown
            // for it.
            if (!((Activity) context).isFinishing())
            {
                new AlertDialog.Builder(context)
                        .setMessage(
                                context.getResources().getString(
                                        R.string.alert_google_play_services))
                        .setPositiveButton(
                                context.getResources().getString(R.string.btn_ok),
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.cancel();
                                    }
                                }).create().show();
            }
        }
    }

    /**
     * Each call creates a new listener object and overwrites the field, so removeSession
     * afterwards can only target the newest one.
     */
    public void setupCastListener()
    {
        // Start and resume callbacks store the session, and end, failed start and failed resume
        // clear it to null. The starting, ending, resuming and suspended callbacks are empty, so
        // mCastSession keeps its previous value during those transitions.
        mSessionManagerListener = new SessionManagerListener<CastSession>()
        {

            @Override
            public void onSessionEnded(CastSession session, int error)
            {
                Log.d(TAG, "onSessionEnded: ");
                onApplicationDisconnected();
            }

            @Override
            public void onSessionResumed(CastSession session, boolean wasSuspended)
            {
                Log.d(TAG, "onSessionResumed: ");
                onApplicationConnected(session);
            }

            @Override
            public void onSessionResumeFailed(CastSession session, int error)
            {
                Log.d(TAG, "onSessionResumeFailed: ");
                onApplicationDisconnected();
            }

            @Override
            public void onSessionStarted(CastSession session, String sessionId)
            {
                Log.d(TAG, "onSessionStarted: ");
                onApplicationConnected(session);
            }

            @Override
            public void onSessionStartFailed(CastSession session, int error)
            {
                Log.d(TAG, "onSessionStartFailed: ");
                onApplicationDisconnected();
            }

            @Override
            public void onSessionStarting(CastSession session) {
            }

            @Override
            public void onSessionEnding(CastSession session) {
            }

            @Override
            public void onSessionResuming(CastSession session, String sessionId) {
            }

            @Override
            public void onSessionSuspended(CastSession session, int i) {
            }

            private void onApplicationConnected(CastSession castSession)
            {
                mCastSession = castSession;
            }

            private void onApplicationDisconnected()
            {
                mCastSession = null;
            }
        };

    }

    /**
     * Registers the listener for CastSession events only. It does nothing when initialization
     * failed and mCastContext is still null.
     */
    public void addSession()
    {
        Log.d(TAG, "addSession: ");
        if (mCastContext != null)
        {
            mCastContext.getSessionManager().addSessionManagerListener(
                    mSessionManagerListener, CastSession.class);
        }
    }

    public void removeSession()
    {
        Log.d(TAG, "removeSession: ");
        if (mCastContext != null)
        {
            // Removal matches the listener object currently stored in the field, which is the one
            // addSession registered unless setupCastListener ran again in between.
            mCastContext.getSessionManager().removeSessionManagerListener(
                    mSessionManagerListener, CastSession.class);
        }
    }

    public CastSession getCastSession()
    {
        Log.d(TAG, "getCastSession: ");
        return mCastSession;
    }

    public CastContext getCastContext()
    {
        Log.d(TAG, "getCastContext: ");
        return mCastContext;
    }

    /**
     * Stops playback on the receiver first, then ends the session; passing true also asks the
     * receiver to stop casting. The listener's onSessionEnded later sets mCastSession back to
     * null.
     */
    public void disconnectChromeCast()
    {
        if (mCastSession != null && mCastSession.getRemoteMediaClient() != null)
        {
            mCastSession.getRemoteMediaClient().stop();
        }

        if (mCastContext != null)
        {
            mCastContext.getSessionManager().endCurrentSession(true);
        }
    }

    /**
     * Returns without loading, and without telling the caller, when there is no session or no
     * media client. Autoplay is always on, and the start position is -1 when live is true and 0
     * otherwise.
     */
    public void loadRemoteMedia(final MediaInfo mediaInfo, final boolean live)
    {

        if (mCastSession == null)
        {
            Log.d(TAG, "loadRemoteMedia: castsession null");
            return;
        }

        final RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();

        if (remoteMediaClient == null)
        {
            Log.d(TAG, "loadRemoteMedia: remotemediaclient null");
            return;
        }
        Log.d(TAG, "loadRemoteMedia: media yukleniyor");
        remoteMediaClient.load(mediaInfo,
                new MediaLoadOptions.Builder().setAutoplay(true).setPlayPosition(live ? -1
                        : 0).build());
    }

    /**
     * Both checks return false instead of throwing when no session is stored.
     */
    public boolean isCastDeviceConnecting()
    {
        return mCastSession != null && mCastSession.isConnecting();
    }

    public boolean isCastDeviceConnected()
    {
        return mCastSession != null && mCastSession.isConnected();
    }

}
