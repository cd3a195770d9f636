// Stand-in for the Cast framework Session: a connection to a receiver device.
package com.google.android.gms.cast.framework;

public abstract class Session {

    boolean connecting;
    boolean connected;

    public boolean isConnecting() {
        return connecting;
    }

    public boolean isConnected() {
        return connected;
    }
}
