package com.prirono.android.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.prirono.android.service.IErrorCallback;
import com.prirono.android.service.IPrironoService;
import com.prirono.android.service.ISetPortCallback;
import com.prirono.android.service.OctoInstaller;
import com.prirono.android.service.StreamService;

import java.io.IOException;

import prirono.osa2.Problem;
import prirono.osa2.android.AndroidProblem;
import prirono.osa2.listeners.Connector;
import prirono.osa2.listeners.PrironoLauncher;
import prirono.osa2.listeners.ProblemListener;
import prirono.platform.android.OctoLogMessageReceiver;

/**
 * This class implements the PrironoLauncher as well as the interface used to
 * start/stop the external Prirono Service.
 *
 */

public class PrironoServiceStartStop implements PrironoLauncher {
	private final boolean debugService;

	private static final String logTag = "OCTOSTARTSTOP";

	private final OctoLogMessageReceiver logger;

	/* Pointer to connector associated with connected service. */
	private Connector connector;

	/* True if we are bound to the external Prirono Service. */
	private boolean isBound = false;

	/* Reference to ServiceConnection instance. */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		/* Called when a connection to the service has been established,
		 * with the android.os.IBinder of the communication channel to the
		 * service
		 */
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			// The service runs the client; it reports its port through portCb and its shutdowns
			// through errorCb.
			serviceInstance = IPrironoService.Stub.asInterface(service);
			try {
				serviceInstance.startPrironoClient(portCb, errorCb);
			} catch (RemoteException e) {
				logger.log(logTag,"Lost connection to PrironoService");
				dispatchProblem(AndroidProblem.connectionLost());
				// Unbinds on failure so a broken binding is not kept; isBound is cleared, so the
				// close Runnable does not unbind again.
				context.unbindService(serviceConnection);
				isBound = false;
			}
		}

		/* Called when a connection to the service has been lost.  This typically
		 * happens when the process hosting the service has crashed or been killed.
		 */
		public void onServiceDisconnected(ComponentName arg0) {
			dispatchProblem(AndroidProblem.connectionLost());
			// Disconnection is treated as final; the binding is dropped instead of waiting for
			// Android to reconnect.
			context.unbindService(serviceConnection);
			isBound = false;
		}
	};

	/* Interface from which we expect a port on which the Prirono
	 * Client is listening after it has been started.
	 */
	private ISetPortCallback.Stub portCb = new ISetPortCallback.Stub() {

		@Override
		public void setPort(int p)
		throws RemoteException
		{
			logger.log(logTag,"setPort called with:"+p);

			// The service-hosted client listens on loopback, so only the port comes from the
			// service.
			String ip = "127.0.0.1";
			// Needs launchPrironoClient to have stored the connector first; the service only
			// calls back after being started from there.
			connector.connect(ip, p);

			if(portListener != null) {
				portListener.onPortBound(ip, p);
			}
		}
	};

	/* Callback to get error events from the service, e.g. accidental shutdown of
	 * Prirono Client instance
	 */
	private IErrorCallback.Stub errorCb = new IErrorCallback.Stub() {

		@Override
		public void didShutdown() throws RemoteException {
			// Only logged; no problem is dispatched for this event.
			logger.log(logTag, "Prirono client has shutdown unexpectedly.");
		}
	};

	/* Handle to externally provide ProblemsListener */
	private ProblemListener problemListener;

	/* Handle to externally provided PrironoPortListener */
	private PrironoPortListener portListener;

	/* Pointer to our containing context */
	private final Context context;

	/** A remote interface for an Android AIDL-based service. */
	private IPrironoService serviceInstance;

	PrironoServiceStartStop(Context context, ProblemListener problemListener, PrironoPortListener tmpList, boolean enableLogging, OctoLogMessageReceiver logger) {
		this.context = context;
		this.problemListener = problemListener;
		this.portListener = tmpList;
		this.debugService = enableLogging;
		this.logger = logger;
	}

	@Override
	public void launchPrironoClient(Connector connector) {
		logger.log(logTag,"launchPrironoClient() called by PrironoSystem.");

		this.connector = connector;

		// Readout the system for the architecture
		String cpuArchitecture = OctoInstaller.detectCpuAbi(context);

		try {
			// Get list of architectures for which assets are installed
			String[] supportedArchitectures = context.getAssets().list("prirono");

			String fetchedAssetDir = null;

			logger.log(logTag, "Supported architectures: ");
			// Asset folder names under "prirono" must exactly match the detected ABI string.
			for (String line : supportedArchitectures) {

				// Do we have the needed architecture?
				if (line.equals(cpuArchitecture)) {

					fetchedAssetDir = line;
				}
				logger.log(logTag, line+" ");
			}

			// No assets for the needed architecture, log and return
			if (fetchedAssetDir == null) {
				logger.log(logTag, "Error starting Prirono unsupported architecture: " + cpuArchitecture);

				dispatchProblem(AndroidProblem.unsupportedArchitecture(cpuArchitecture));
				return;
			} else {

				logger.log(logTag, "Using assets for: " + fetchedAssetDir);
			}
		}
		catch (IOException e) {

			logger.log(logTag, "No Prirono assets found! "+cpuArchitecture);
			// Missing assets are reported the same way as an unsupported ABI.
			dispatchProblem(AndroidProblem.unsupportedArchitecture(cpuArchitecture));
			return;
		}

		// Start and bind the Prirono service
		Intent i = new Intent(context, StreamService.class);
		if (debugService) {
			i.putExtra("com.prirono.android.service.EnableLogging", true);
		}
		try {
			// Started before binding so the service outlives this binding once unbound.
			ComponentName componentName = context.startService(i);
			logger.log(logTag,"Started PrironoService "+componentName);

			// isBound records only whether binding was accepted, not whether onServiceConnected
			// has run.
			isBound = context.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);

			if (!isBound) {
				logger.log(logTag,"Could not bind to PrironoService");
				dispatchProblem(AndroidProblem.bindError());
			}

		} catch (SecurityException e) {
			logger.log(logTag,"Error starting PrironoService: "+e.getMessage());
			dispatchProblem(AndroidProblem.bindError());
		}
	}

	/**
	 * Returns a Runnable that unbinds from the Prirono service if bound.
	 */
	public Runnable arClosePrironoService() {
		return new Runnable() {
			@Override
			public void run() {
				Log.i(logTag, "Unbinding Prirono service");
				// Skips unbinding if the bind was never accepted.
				if(isBound) {
					context.unbindService(serviceConnection);
				}
			}
		};
	}

	private void dispatchProblem(Problem problem) {
		logger.log(logTag,"Dispatching problem "+problem);
		// Problems are dropped after logging when no listener was given.
		if(problemListener != null) {
			problemListener.gotProblem(problem);
		}
	}
}
