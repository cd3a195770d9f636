// Stand-in for the Cast framework SessionManager. There is no receiver device here: a run starts
// a session with startSession (the host's part, as a user picking a device would), the device
// answers with receiverLaunched (the host's part too: a device's launch time is its own, not the
// app's clock), and the listeners hear the session start and end as the framework reports them.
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

    /** Connects to a receiver: the session is connecting until the receiver has launched its app. */
    public CastSession startSession() {
        CastSession session = current = new CastSession();
        session.connecting = true;
        for (SessionManagerListener<CastSession> l : new ArrayList<>(listeners))
            l.onSessionStarting(session);
        return session;
    }

    /** The receiver has launched its app: the connecting session is connected. */
    public void receiverLaunched() {
        CastSession session = current;
        if (session == null || !session.connecting)
            return;
        session.connecting = false;
        session.connected = true;
        String id = UUID.randomUUID().toString();
        for (SessionManagerListener<CastSession> l : new ArrayList<>(listeners))
            l.onSessionStarted(session, id);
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
