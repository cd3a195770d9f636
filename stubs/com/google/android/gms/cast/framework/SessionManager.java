// Stand-in for the Cast framework SessionManager. There is no receiver device here: a run starts
// a session with startSession (the host's part, as a user picking a device would), and the
// listeners hear the session start and end as the framework reports them.
package com.google.android.gms.cast.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SessionManager {

    /** How long the receiver takes to launch its app: the session is connecting until then. */
    public static final long CONNECT_MS = 1000;

    private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();
    private CastSession current;

    public CastSession getCurrentCastSession() {
        return current;
    }

    @SuppressWarnings("unchecked")
    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> type) {
        listeners.add((SessionManagerListener<CastSession>) listener);
    }

    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> type) {
        listeners.remove(listener);
    }

    /**
     * Connects to a receiver: the session is connecting, and connected CONNECT_MS later on the main
     * looper (unless it was ended before).
     */
    public CastSession startSession() {
        CastSession session = current = new CastSession();
        session.connecting = true;
        for (SessionManagerListener<CastSession> l : new ArrayList<>(listeners))
            l.onSessionStarting(session);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (current != session)
                return;
            session.connecting = false;
            session.connected = true;
            String id = UUID.randomUUID().toString();
            for (SessionManagerListener<CastSession> l : new ArrayList<>(listeners))
                l.onSessionStarted(session, id);
        }, CONNECT_MS);
        return session;
    }

    public void endCurrentSession(boolean stopCasting) {
        CastSession session = current;
        if (session == null)
            return;
        for (SessionManagerListener<CastSession> l : new ArrayList<>(listeners))
            l.onSessionEnding(session);
        if (stopCasting && session.connected)
            session.getRemoteMediaClient().stop();
        session.connecting = false;
        session.connected = false;
        current = null;
        for (SessionManagerListener<CastSession> l : new ArrayList<>(listeners))
            l.onSessionEnded(session, 0);
    }
}
