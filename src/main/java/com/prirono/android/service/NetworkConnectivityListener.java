/*
 * Registers a broadcast receiver for connectivity changes with the given handler, so onReceive
 * runs on that handler's thread. startListening stores the context it registers with, and
 * stopListeningMT unregisters through that same context and clears it. Both methods are
 * synchronized, so a start and a stop from different threads cannot interleave. The receiver only
 * logs whether the network was lost or is available.
 */
package com.prirono.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.util.Log;

import prirono.platform.android.dalvik.NetworkStatusService;

/**
 * Watches connectivity changes for the Prirono client while the service runs; the broadcasts are
 * handled on the service's handler.
 */
public class NetworkConnectivityListener implements NetworkStatusService
{
    private static final String logTag = "OCTONETWORK";
    private final Handler handler;
    private Context context;

    private final BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A broadcast missing the extra counts as network available, since the default is
            // false.
            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            Log.d(logTag, noConnectivity ? "Network lost" : "Network available");
        }
    };

    public NetworkConnectivityListener(Handler handler)
    {
        this.handler = handler;
    }

    public synchronized void startListening(Context context)
    {
        this.context = context;
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), null, handler);
    }

    /**
     * May be called from any thread.
     */
    public synchronized void stopListeningMT()
    {
        // The null check makes a stop before any start, or a second stop, do nothing.
        if (context != null)
        {
            context.unregisterReceiver(receiver);
            context = null;
        }
    }
}
