/*
 * Supplies the plain-Java platform services: wall-clock time, sleeping, a logging hook and host
 * name resolution that keeps only IPv4 addresses. The constructor builds the platform state and
 * session factory once, and getState hands back that same state object on each call. Lookups
 * inside resolveHost are serialized on one monitor, so calls on the same instance query the
 * resolver one at a time. Several configuration and network-info methods return null or -1 here.
 */
package prirono.platform;

import java.net.InetAddress;
import java.net.UnknownHostException;

import prirono.Logger;
import prirono.MetricSource;
import prirono.Monitor;
import prirono.NetAddress;
import prirono.NodeInfo;
import prirono.PeerConfig;
import prirono.SysInfo;
import prirono.util.xml.XmlNodeView;
import prirono.Assertions;
import prirono.jvmstats.DiagnosticsUtil;

/**
 * Plat-specific state for the Java platform
 */
public final class PlatformJavaServices implements PlatformServices {
	/**
	 * Held around each InetAddress lookup so that concurrent resolveHost calls on this instance
	 * run one after another.
	 */
	final Monitor dnsLock = Monitor.create("PlatformJava DNS");
	@Override
	public long getCurrentTime() {
		return System.currentTimeMillis();
	}

	@Override
	public void logSystemState() {
		Logger.log("Asked to log system state - not implemented on linux", 15, "PlatJava");
	}

	@Override
	public void sleepMillis(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// An interrupt ends the sleep early and is reported through the assertion helper
			// rather than passed on to the caller.
			Assertions.check(false, "Got an interrupted exception");
		}
	}

	@Override
	public NetAddress[] resolveHost(String targetHost) throws UnknownHostException {
		InetAddress[] addresses;
		synchronized (dnsLock) {
			addresses = InetAddress.getAllByName(targetHost);
		}
		// A null or empty lookup result becomes an UnknownHostException, so callers only have to
		// handle that one failure type.
		if (addresses == null) {
			Logger.log("GetAllByName returned null for host " + targetHost, 5, "PlatJava");
			throw new UnknownHostException("Null array for host " + targetHost);
		} else if (addresses.length == 0) {
			throw new UnknownHostException("Empty array for host " + targetHost);
		}
		// The first pass counts IPv6 entries so the result array can be sized exactly. A raw
		// address is 4 bytes for IPv4 and 16 bytes for IPv6.
		int countV6 = 0; //filter out the IPv6's 
		for (int i = 0; i < addresses.length; i++) {
			if (addresses[i].getAddress().length > 4) { //>4 means IPv6
				countV6++;
			}
		}
		NetAddress[] retVal = new NetAddress[addresses.length - countV6];
		int ti = 0;
		// The second pass copies only IPv4 entries and keeps the resolver's order, with ti as the
		// next free slot. For example, results [v4 A, v6 B, v4 C] give countV6 = 1 and retVal [A,
		// C].
		for (int i = 0; i < addresses.length; i++) {
			if (addresses[i].getAddress().length <= 4) { //<=4 means IPv4
				retVal[ti++] = new NetAddress(addresses[i]);
			}
		}
		// A host that resolves only to IPv6 addresses is treated as unresolvable.
		if (retVal.length == 0) {
			throw new UnknownHostException("Empty array after removing 1+ IPv6 adresses for host " + targetHost);
		}
		return retVal;
	}

	private final String platformName;
	private final JavaPlatformState state;
	private PlatformSessionFactory sessionFactory;
	/**
	 * The state and the session factory are created once per instance, and getState returns this
	 * same state object every time.
	 */
	public PlatformJavaServices(String platformName) {
		this.platformName = platformName;
		state = new JavaPlatformState();
		sessionFactory = new PlatformSessionFactory();
	}

	@Override
	public final String getName() {
		return platformName;
	}

	@Override
	public long getMemoryLimit() {
		return DiagnosticsUtil.currentMillis();
	}

	@Override
	public String getSystemInfo() {
		return DiagnosticsUtil.clockDescription();
	}

	@Override
	public PlatformState getState() {
		return state;

	}

	@Override
	public SysInfo createConfig(XmlNodeView source) {
		return null;
	}

	@Override
	public NodeInfo createChannelConfig(XmlNodeView source, int max) {
		return null;
	}

	@Override
	public void setVerbose(boolean verbose) {
	}

	@Override
	public boolean isSupported() {
		return true;
	}

	@Override
	public PeerConfig createPeerConfig(XmlNodeView source) {
		return null;
	}

	@Override
	public MetricSource getNetworkInfo() {
		return null;
	}

	@Override
	public long getLastUpdate() {
		return -1;
	}

	@Override
	public long getDeadline() {
		return -1;
	}

	@Override
	public final int getDefaultPort() {
		return -1;
	}
}
