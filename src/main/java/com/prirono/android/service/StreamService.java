/*
 * Runs the Prirono client inside a bound Android service: onCreate installs files through
 * OctoInstaller, starts a network listener and creates the client, whose completion handler
 * creates a new one while doRestart is true. Bound callers register port and shutdown callbacks
 * through the binder; the port reaches them when the client runs onOsaPort, and callers that bind
 * later get the stored port at once. Listener sets are changed and walked only inside runnables
 * posted to the handler, which keeps those steps in post order. A runnable tagged with
 * shutdownToken stops the service 10 seconds after creation or 5 seconds after unbind unless a
 * bind cancels it.
 */
package com.prirono.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import prirono.platform.android.OctoLogMessageReceiver;
import prirono.platform.android.dalvik.PrironoClientCreator;
import prirono.platform.android.dalvik.PrironoClientIntf;

/**
 * Hosts the Prirono client, installs it on create, and stops itself when nothing is bound for a
 * while. All listener sets are changed only from runnables posted to the handler.
 */
public class StreamService extends Service
{
    private static final String logTag = "OCTOSERVICE";
    private static final String PRIRONO_DIR = "/prirono";
    /**
     * Delay in milliseconds between the last unbind and stopSelf.
     */
    private static final long SHUTDOWN_WAIT = 5000;
    private NetworkConnectivityListener nwl;
    private PrironoClientIntf octoClient;
    private static final OctoLogMessageReceiver logcatLogger = new OctoLogMessageReceiver()
    {
        @Override
        public void log(String tag, String msg)
        {
            Log.d(tag, msg);
        }
    };

    private static final OctoLogMessageReceiver nullLogger = new OctoLogMessageReceiver()
    {
        @Override
        public void log(String tag, String msg)
        {
        }
    };
    private boolean enableLogging = false;
    /**
     * Delegates on every call, so a change to enableLogging takes effect for later messages;
     * messages logged before onStartCommand sets the flag, including those from onCreate, are
     * dropped.
     */
    private OctoLogMessageReceiver logger = new OctoLogMessageReceiver()
    {
        @Override
        public void log(String tag, String msg)
        {
            getLogger().log(tag, msg);
        }
    };

    /**
     * Last port reported by the client; 0 until then, which addPortListener reads as not yet
     * known.
     */
    private int port;
    /**
     * Created in onCreate; every runnable this class posts runs on it.
     */
    private Handler handler;
    private String workingDir;
    private boolean doRestart;
    private Set<ISetPortCallback> portListeners = Collections.synchronizedSet(new HashSet<ISetPortCallback>());
    private Set<IErrorCallback> errorListeners = Collections.synchronizedSet(new HashSet<IErrorCallback>());
    /**
     * Tag for the delayed stopSelf runnable, so removeCallbacksAndMessages(shutdownToken) cancels
     * only that.
     */
    private Object shutdownToken = new Object();

    /**
     * Stores the port and pushes it to each registered listener on the handler thread; a listener
     * whose process is gone throws RemoteException and is removed through the iterator, so the
     * walk continues.
     */
    private void setPort(final int port)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                StreamService.this.port = port;
                for (Iterator<ISetPortCallback> it = portListeners.iterator(); it.hasNext(); )
                {
                    ISetPortCallback cb = it.next();

                    try
                    {
                        cb.setPort(port);
                    }
                    catch (RemoteException e)
                    {
                        logger.log(logTag, "We tried to setPort but the activity is already dead.");
                        it.remove();
                    }
                }
            }
        });
    }


    /**
     * A listener added after the port is known gets it at once and is kept only if that call
     * succeeds; before that it is just stored for setPort.
     */
    private void addPortListener(final ISetPortCallback cb)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (port > 0)
                {
                    try
                    {
                        cb.setPort(port);
                        portListeners.add(cb);
                    }
                    catch (RemoteException e)
                    {
                        logger.log(logTag, "We tried to setPort but the activity is already dead.");
                    }
                }
                else
                {
                    portListeners.add(cb);
                }
            }
        });
    }

    /**
     * Given to the client at creation; reads the port from octoClient and forwards it through
     * setPort.
     */
    private Runnable onOsaPort = new Runnable()
    {
        @Override
        public void run()
        {
            setPort(octoClient.getOsaPort());
        }
    };

    /**
     * Helper class stub for communication between Android Service and
     * client
     */
    private final IPrironoService.Stub mBinder = new IPrironoService.Stub()
    {

        // Only registers callbacks; the client itself was started in onCreate.
        @Override
        public void startPrironoClient(ISetPortCallback cb, IErrorCallback erCb) throws RemoteException
        {
            addPortListener(cb);
            addErrorListener(erCb);
        }

    };

    /**
     * Calls didShutdown on each error listener, dropping those that throw RemoteException.
     */
    private void signalShutdown()
    {

        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                logger.log(logTag, "Calling didShutdown() on error callbacks.");
                for (Iterator<IErrorCallback> it = errorListeners.iterator(); it.hasNext(); )
                {
                    IErrorCallback cb = it.next();

                    try
                    {
                        cb.didShutdown();
                    }
                    catch (RemoteException e)
                    {
                        logger.log(logTag, "We tried to send an error but the activity is already dead.");
                        it.remove();
                    }
                }
            }
        });
    }

    /**
     * When octoClient is null, as after a failed install, the caller is told at once that the
     * client is down and is not kept.
     */
    private void addErrorListener(final IErrorCallback cb)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (octoClient == null)
                {
                    try
                    {
                        cb.didShutdown();
                    }
                    catch (RemoteException e)
                    {
                        logger.log(logTag, "We tried to send an error but the activity is already dead.");
                    }
                }
                else
                {
                    errorListeners.add(cb);
                }
            }
        });
    }

    public StreamService()
    {

    }

    @Override
    public void onCreate()
    {
        // Must exist before startPrironoClient, which hands it to NetworkConnectivityListener, and
        // before scheduleShutdown posts to it.
        handler = new Handler();
        logger.log(logTag, "Creating PrironoService (" + this + ")");
        startPrironoClient();
        // Stops the service after 10 seconds unless onBind cancels it first.
        scheduleShutdown(10L * 1000);
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {

        // Cleared first so the completion handler does not create a new client when the current
        // one stops.
        doRestart = false;
        if (nwl != null)
        {
            nwl.stopListeningMT();
        }
        if (octoClient != null)
        {
            logger.log(logTag, "Destroying octoClient");
            octoClient.signalAndStopMT("Destroying Android service");
        }
        logger.log(logTag, "Destroying PrironoService (" + this + ")");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        logger.log(logTag, "Binding PrironoService (" + this + ")");
        handler.removeCallbacksAndMessages(shutdownToken);
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        logger.log(logTag, "Unbinding PrironoService (" + this + ")");
        // Clearing is posted rather than done here so it runs after listener changes already
        // queued.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                portListeners.clear();
                errorListeners.clear();
            }

        });
        scheduleShutdown(SHUTDOWN_WAIT);
        // Returning true makes the system call onRebind instead of onBind for the next client;
        // onRebind cancels the pending shutdown the same way onBind does.
        return true;
    }

    @Override
    public void onRebind(Intent intent)
    {
        logger.log(logTag, "Rebinding PrironoService (" + this + ")");
        handler.removeCallbacksAndMessages(shutdownToken);
    }

    /**
     * Removes any pending shutdown before posting, so at most one stopSelf is queued and the
     * latest delay wins; postAtTime expects a time on the uptimeMillis clock.
     */
    private void scheduleShutdown(long millisWait)
    {
        logger.log(logTag, "Scheduling PrironoService Shutdown(" + this + ")");
        handler.removeCallbacksAndMessages(shutdownToken);
        handler.postAtTime(new Runnable()
        {
            @Override
            public void run()
            {
                StreamService.this.stopSelf();
            }
        }, shutdownToken, SystemClock.uptimeMillis() + millisWait);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        logger.log(logTag, "Starting Prirono service (" + this + ") with id " + startId);
        // Chooses logcat or no output for logger; read again on each start request.
        enableLogging = intent.getBooleanExtra("com.prirono.android.service.EnableLogging", false);

        return START_NOT_STICKY;
    }

    private void startPrironoClient()
    {
        logger.log(logTag, "Creating Prirono service");
        // Same files/prirono directory that OctoInstaller fills.
        workingDir = this.getFilesDir().getAbsolutePath() + PRIRONO_DIR;
        logger.log(logTag, "Installing Prirono client");
        try
        {
            OctoInstaller.installFromAssets(this);
        }
        catch (IOException e)
        {
            logger.log(logTag, "Prirono client is not installed properly: " + e);
            // Leaves octoClient and nwl null; later binds then receive didShutdown right away.
            return;
        }
        nwl = new NetworkConnectivityListener(handler);
        nwl.startListening(this);
        doRestart = true;
        // Each client instance gets onOsaPort and the shared network listener and logger.
        octoClient = PrironoClientCreator.get(workingDir, onOsaPort, nwl, logger);
        octoClient.registerCompletionHandler(new Runnable()
        {
            @Override
            public void run()
            {
                if (doRestart)
                {
                    // Replaces octoClient with a new instance built from the same working
                    // directory, listener and logger.
                    octoClient = PrironoClientCreator.get(workingDir, onOsaPort, nwl, logger);
                    logger.log(
                            logTag,
                            "Prirono client has shut down - restarting"
                    );
                }
                else
                {
                    logger.log(logTag, "Prirono client has shut down");
                }
            }
        });
    }

    /**
     * Chosen anew on each log call through logger, based on enableLogging.
     */
    protected OctoLogMessageReceiver getLogger()
    {
        if (enableLogging)
        {
            return logcatLogger;
        }
        else
        {
            return nullLogger;
        }
    }

}
