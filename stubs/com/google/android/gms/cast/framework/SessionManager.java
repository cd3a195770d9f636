// Stand-in for the Cast framework SessionManager. There is no receiver device here: a run starts
// a session with startSession (the host's part, as a user picking a device would), and the
// listeners hear the session start and end as the framework reports them.
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SessionManager {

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

    /** Connects to a receiver: the session is connecting, then connected. */
    public CastSession startSession() {
        current = new CastSession();
        current.connecting = true;
        for (SessionManagerListener<CastSession> l : new ArrayList<>(listeners))
            l.onSessionStarting(current);
        current.connecting = false;
        current.connected = true;
        String id = UUID.randomUUID().toString();
        for (SessionManagerListener<CastSession> l : new ArrayList<>(listeners))
            l.onSessionStarted(current, id);
        return current;
    }

    public void endCurrentSession(boolean stopCasting) {
        CastSession session = current;
        if (session == null)
            return;
        for (SessionManagerListener<CastSession> l : new ArrayList<>(listeners))
            l.onSessionEnding(session);
        if (stopCasting)
            session.getRemoteMediaClient().stop();
        session.connected = false;
        current = null;
        for (SessionManagerListener<CastSession> l : new ArrayList<>(listeners))
            l.onSessionEnded(session, 0);
    }
}
