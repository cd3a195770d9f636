package com.prirono.android.client;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.prirono.android.service.OctoInstaller;

import java.io.File;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import prirono.client.ProtocolConstants;
import prirono.jvmstats.util.HashMap;
import prirono.osa2.Problem;
import prirono.osa2.android.AndroidPrironoCreator;
import prirono.osa2.android.AndroidProblem;
import prirono.osa2.android.PrironoSystem;
import prirono.osa2.listeners.Connector;
import prirono.osa2.listeners.PrironoLauncher;
import prirono.osa2.listeners.ProblemListener;
import prirono.platform.android.OctoLogMessageReceiver;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The Prirono Android Entry System. Use this class to start the Prirono CDN.
 *
 */
public class OctoStatic {

	private OctoStatic() {
	}

	private static String	LOGTAG				= "OctoService";

	private static	PrironoServiceStartStop	serviceHandler;
	private static PrironoSystem	os;
	private static	boolean	shutSetPortOnExit	= false;
	private	static	int		port;
	private	static	String	ip;
	private static		String	appHash;
	private static boolean enableLogs=false;

	/**
	 * Create an instance of the Prirono System. The listener provided is notified of any internal
	 * errors and problems in the framework. This is a good place to start error logging and
	 * potentially trigging secondary CDNs.
	 *
	 * @param ctx Android Context from the application starting the Prirono Framework
	 * @param probList The ProblemListener to notify when the framework reports problems
	 * @param portList Optional PrironoPortListener to get the local port to which the media players must connect.
	 * @return An PrironoSystem instance connected to the internal Prirono Framework
	 */
	public static PrironoSystem create(final Context ctx, final ProblemListener probList, final PrironoPortListener portList){
		Log.d(LOGTAG,"This is android-sdk (dalvik,osa) 1703160@v334 (v334)");

		// the android sdk initialise user/server specific stuff, like log
		enableLogging(ctx,enableLogs);

		final OctoLogMessageReceiver logger = new OctoLogMessageReceiver() {

			@Override
			public void log(String tag, String msg) {
				if(enableLogs)
				{
					Log.d(tag,msg);
				}
			}
		};
		byte[] appsignature;
		try {
			// Only the first signature is hashed; apps signed with several certificates get an id
			// from that one alone.
			appsignature = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(LOGTAG,"Failed to get appsignature "+e.getMessage());
			// An empty signature still gets digested below, so appHash becomes the SHA hash of
			// zero bytes rather than staying unset.
			appsignature=new byte[0];
		}
		try
		{
			MessageDigest	digester=MessageDigest.getInstance("SHA");
			byte[] hash2 = digester.digest(appsignature);
			// NO_WRAP keeps the Base64 id on one line, so it can be passed on and logged without
			// embedded newlines.
			appHash = new String(Base64.encode(hash2, Base64.NO_WRAP));
		} catch (NoSuchAlgorithmException e)
		{
			Log.e(LOGTAG,"Failed to get digest "+e.getMessage());
			appHash="";
		}
		if(enableLogs)
		{
			Log.e(LOGTAG,"New app id is "+appHash);
		}

		// An existing system is reused as is; a second create() call only refreshes the logging
		// setup and returns the same instance.
		if (os==null) {
			// Wraps the caller's listener so the port reaches the system even if it is reported
			// before os is assigned.
			PrironoPortListener tmpList = new PrironoPortListener() {

				@Override
				public void onPortBound(String ip2, int port2) {
					if(os!=null)
					{
						AndroidPrironoCreator.setPort(os,ip2,port2);
					} else
					{
						// The port arrived while os was still null; it is remembered here and
						// applied once creation returns.
						shutSetPortOnExit=true;
						ip=ip2;
						port=port2;
					}
					if (portList!=null)
						portList.onPortBound(ip2, port2);
				}

			};

			// An ExternalOSA entry in setup.xml takes precedence over starting the bundled
			// service.
			final PrironoSystem testOs=getExternalPrironoSystem(ctx, tmpList, probList);
			if(testOs!=null)
			{
				os=testOs;
				if(enableLogs)
				{
					Log.d(LOGTAG,"Creating new Prirono System");
				}
			}else
			{
				// create and start service Prirono Client inside PriroNo CDN service
				serviceHandler = new PrironoServiceStartStop(ctx,probList,tmpList,enableLogs,logger);

				HashMap	systemProperties=getAndroidSystemProperties(ctx);

				os = AndroidPrironoCreator.create(serviceHandler, serviceHandler.arClosePrironoService(),systemProperties, probList, enableLogs, appHash);
			}

			// Applies a port that was reported during creation, then clears the flag so a later
			// create() cannot reapply stale values.
			if(shutSetPortOnExit)
			{
				if(os!=null)
				{
					AndroidPrironoCreator.setPort(os, ip, port);
				}
				shutSetPortOnExit=false;
			}
		}

		return os;
	}

	/**
	 * Produces a Problem instance based on errorType and errorValue for use with os.stateChanged().
	 *
	 * The error type and value indicates an error returned from a MediaPlayer or VideoView.
	 *
	 * @param errorType The primary error type returned to OnMediaPlayerError callback
	 * @param errorValue The secondary error type returned to OnMediaPlayerError callback
	 * @return The Problem describing the media player error
	 */
	public static Problem generateMediaPlayerProblem(int errorType, int errorValue) {
		return AndroidProblem.mediaPlayerError(errorType, errorValue);
	}

	/**
	 * Close the Prirono System and notify the framework to shutdown.
	 * If a runOnFinish is provided this will be executed after the Prirono System
	 * has shut down.
	 *
	 * @param runOnFinish A runnable to execute after the system has shutdown
	 */
	public static void terminate(final Runnable runOnFinish) {
		if (os!=null) {
			AndroidPrironoCreator.close(os, new Runnable() {
				@Override
				public void run() {
					// Cleared only after shutdown completes, so create() called before then still
					// returns the closing instance.
					os = null;
					serviceHandler = null;
					if (runOnFinish != null) {
						runOnFinish.run();
					}
				}
			});
		}
	}

	/**
	 * Takes effect on the next create(), which rewrites setup.xml and decides whether the log
	 * receiver prints.
	 */
	public static void enableLog(boolean b)
	{
		enableLogs=b;
	}

	private static HashMap getAndroidSystemProperties(Context ctx) {
		HashMap systemProperties = new HashMap();
		systemProperties.put("devicetype", Build.BRAND);
		systemProperties.put("androiddevice", Build.DEVICE);
		systemProperties.put("androiddisplay", Build.DISPLAY);
		systemProperties.put("androidfingerprint", Build.FINGERPRINT);
		systemProperties.put("androidhardware", Build.HARDWARE);
		systemProperties.put("androidid", Build.ID);
		systemProperties.put("androidmanufacturer", Build.MANUFACTURER);
		systemProperties.put("androidmodel", Build.MODEL);
		systemProperties.put("androidproduct", Build.PRODUCT);
		systemProperties.put("androidtags", Build.TAGS);
		systemProperties.put("androidrelease", Build.VERSION.RELEASE);
		// Passed as the string "true" or "false".
		systemProperties.put("androidsmoothabr",supportsSmoothSwitch()+"");
		// Falls back to "unknown" when the property cannot be read, so the key is always present.
		systemProperties.put("androidsystem.ro.board.platform", getSystemProp(ctx, "ro.board.platform", "unknown"));
		if(enableLogs)
		{
			// Only computed for logging; the value is never added to the returned properties.
			Log.d(LOGTAG,
			"Oldstyle VVALUE is " + calcObfuscatedAppHash(ctx, ProtocolConstants.PM_OPEN_APP_VALIDATE_SECRET));
		}
		return systemProperties;
	}

	private static String getSystemProp(Context context, String key, String defaultValue) {
		String res=null;
		try {
			res = SystemPropertiesReflection.get(context, key);
		} catch (IllegalArgumentException e) {
			Log.e(LOGTAG, "Failed to get prop: "+key);
		}
		if(res==null)
			res=defaultValue;
		return res;
	}

	private static String calcObfuscatedAppHash(Context ctx, byte[] secret) {
		Random rnd = new Random();
		PackageInfo pi;
		try {
			pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e1) {
			return "";
		}
		MessageDigest sha;
		Mac mac;
		try {
			sha = MessageDigest.getInstance("SHA");
			mac = Mac.getInstance("HmacSHA1");
		} catch (NoSuchAlgorithmException e) {
			return "";
		}
		try {
			mac.init(new SecretKeySpec(secret, "HmacSHA1"));
		} catch (InvalidKeyException e) {
			return "";
		}
		byte[] hash = sha.digest(pi.signatures[0].toByteArray());
		byte[] hash2 = Base64.encode(hash, Base64.NO_WRAP);
		Log.e(LOGTAG,"Old app id is "+new String(hash2));
		// The salt is as long as the SHA-1 hash, 20 bytes, which sizes data below as two hashes
		// plus padding.
		byte[] salt = new byte[hash.length];
		rnd.nextBytes(salt);
		mac.update(salt);
		mac.update(hash2);
		byte[] signature = mac.doFinal();

		int rndLen0 = rnd.nextInt(256);
		// Both outer padding lengths come from bits 3 to 4 of rndLen0, so rndLen1 always equals
		// rndLen3, each 1 to 4; e.g. rndLen0 = 200 gives 200 >> 3 = 25, 25 % 4 + 1 = 2.
		int rndLen1 = rndLen0 >> 3;
		rndLen1 = (rndLen1 % 4) + 1;

		// Inner padding before the salt, 1 to 3 bytes.
		int rndLen2 = rnd.nextInt(3) + 1;
		int rndLen3 = rndLen0 >> 3;
		rndLen3 = (rndLen3 % 4) + 1;

		// one leading random byte plus the padding blocks around salt and signature
		int rndLen = rndLen1 + (rndLen2 + 1) + rndLen3;
		byte[] rnds = new byte[rndLen];
		rnd.nextBytes(rnds);
		// Layout: one random byte, the length seed byte, rndLen2 random bytes, salt, rndLen1
		// random bytes, signature, rndLen3 random bytes. rnds[0] is the first byte, so rnds must
		// hold rndLen2 + 1 + rndLen1 + rndLen3 bytes.
		byte[] data = new byte[hash.length * 2 + rnds.length + 1];
		int pos = 0;
		data[pos++] = rnds[0]; // first random byte
		// Stored so a reader can recover rndLen1 and rndLen3 with the same shift and modulo.
		data[pos++] = (byte) rndLen0; // seed of the padding lengths
		System.arraycopy(rnds, 1, data, pos, rndLen2);
		pos += rndLen2;
		System.arraycopy(salt, 0, data, pos, salt.length);
		pos += salt.length;
		System.arraycopy(rnds, rndLen2 + 1, data, pos, rndLen1);
		pos += rndLen1;
		System.arraycopy(signature, 0, data, pos, signature.length);
		pos += signature.length;
		System.arraycopy(rnds, rndLen2 + 1 + rndLen1, data, pos, rndLen3);
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	private static PrironoSystem getExternalPrironoSystem(Context ctx, final PrironoPortListener tmpList, ProblemListener probList) {
		PrironoSystem	returnOS=null;
		File prironoFilesDir=new File(ctx.getFilesDir(),"prirono");

		File setupFile = new File(prironoFilesDir,"setup.xml");
		// No setup.xml means no external address is configured; null tells create() to start the
		// bundled service.
		if (!setupFile.exists()) {
			Log.w(LOGTAG, "First SUA start? Could not open: "+setupFile.getAbsolutePath());
			return null;
		}
		Document doc = OctoInstaller.readXML(new File(prironoFilesDir,"setup.xml"));
		if(doc == null)
		{
			return null;
		}
		Node n = doc.getElementsByTagName("config").item(0);
		if (n==null)
			return null;

		Node node = n.getAttributes().getNamedItem("ExternalOSA");
		if (node==null)
			return null;
		if (node.getNodeValue()==null)
			return null;
		String osa=node.getNodeValue();
		Log.d(LOGTAG,"External OSA :"+osa);
		// Expects "host:port". A trailing colon is skipped, but a non-numeric port makes parseInt
		// throw out of create().
		if (osa.contains(":")) {
			if (osa.indexOf(':')<osa.length()-1) {
				final int port = Integer.parseInt(osa.substring(osa.indexOf(':')+1));
				// Splits at the first colon, so an IPv6 literal would not parse as a host.
				final String host = osa.substring(0, osa.indexOf(':'));
				Log.d(LOGTAG,"IP: "+host+" Port: "+port);
				HashMap	systemProperties=getAndroidSystemProperties(ctx);
				// No close Runnable is passed, since no local service was started for an external
				// client.
				returnOS = AndroidPrironoCreator.create(new PrironoLauncher() {

					@Override
					public void launchPrironoClient(Connector connector) {
						Log.d(LOGTAG,"launchPrironoClient called");
						connector.connect(host, port);
						if (tmpList!=null)
							tmpList.onPortBound(host, port);
					}
				}, null,systemProperties, probList, enableLogs, appHash);

			}
		}
		return returnOS;
	}

	private static boolean supportsSmoothSwitch() {
		MediaCodecInfo.CodecCapabilities capabilities = null;
		int numCodecs = MediaCodecList.getCodecCount();
		// The last AVC decoder found decides the result; earlier matches are overwritten.
		for (int i = 0; i < numCodecs; i++) {
			MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
			if (info.isEncoder()) {
				continue;
			}
			String[] types = info.getSupportedTypes();
			for (int j = 0; j < types.length; j++) {
				if (types[j].equalsIgnoreCase("video/avc")) {
					capabilities = info.getCapabilitiesForType("video/avc");
				}
			}
		}
		if(capabilities==null)
			return false;
		return capabilities.isFeatureSupported("adaptive-playback");
	}
	/**
	 * setup.xml is rewritten on every call, creating the directory and a bare config root when
	 * missing.
	 */
	private static boolean enableLogging(Context ctx, boolean loggingEnabled) {
		try{
			// Replaces all log elements in setup.xml with one matching the requested logging state.
			File dirTest = new File(ctx.getFilesDir(),"prirono");
			if(!dirTest.exists()) {
				dirTest.mkdirs();
			}
			File setupxmlFile = new File(ctx.getFilesDir(),"prirono/setup.xml");
			Document result;
			if(!setupxmlFile.exists()) {

				DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
				result = documentBuilder.newDocument();
				Element rootElement = result.createElement("config");
				result.appendChild(rootElement);

			} else {
				result = OctoInstaller.readXML(setupxmlFile);
			}
			NodeList logElementList = result.getDocumentElement().getElementsByTagName("log");
			// Iterates backwards because the NodeList is live and shrinks as elements are removed.
			for(int loop = (logElementList.getLength() - 1); loop >= 0; loop--) {
				Node logElement = logElementList.item(loop);
				logElement.getParentNode().removeChild(logElement);
			}
			if(loggingEnabled) {
				Element logElement = result.createElement("log");
				logElement.setAttribute("type", "Normal");

				Element fileElement = result.createElement("file");
				fileElement.setAttribute("enabled", "true");
				// getExternalFilesDir can return null when external storage is unavailable; the
				// catch below then reports false and leaves the file unchanged.
				fileElement.setAttribute("logpath", ctx.getExternalFilesDir(null).getAbsolutePath());
				logElement.appendChild(fileElement);
				result.getDocumentElement().appendChild(logElement);

				Log.w(LOGTAG, "Writing of log files to: "+ctx.getExternalFilesDir(null).getAbsolutePath());
			} else {
				Log.d(LOGTAG, "File logging disabled.");
			}
			OctoInstaller.writeXML(result, setupxmlFile);
			return true;
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}

}
