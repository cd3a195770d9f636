/*
 * Gathers the settings and shared services a component needs for sockets. The constructor reads
 * the settings from the clock's configuration and keeps the shared defaults if they fail to parse.
 * It also picks the platform helper and allocates a buffer only when the platform reports a
 * positive size. start then queues the IPv6 prefix detector, registers this object with the
 * clock's registry and queues the start task, all only once.
 */
package prirono;

import prirono.jvmstats.util.HashMap;
import prirono.platform.ServiceLocator;
import prirono.util.MessageException;
import prirono.util.Runnables;

/** Holds the socket settings and the shared socket services of a component. */
public final class SocketSystem implements SocketSystemHandle {

	/**
	 * Built once through the private default constructor of SocketSystemConfig and shared by every
	 * instance.
	 */
	private static final SocketSystemConfig defaultConfig = new SocketSystemConfig(null);

	/**
	 * Stays the shared defaults unless the constructor parses the configuration without error.
	 */
	public SocketSystemConfig config = defaultConfig;

    public final HashMap	streams = new HashMap();

    public final Monitor	dispatchers = Monitor.create("prefixstream dispatchers");

    private boolean started = false;

    private IPv6PrefixInfo prefix;
    public void setIpv6Prefix(IPv6PrefixInfo ipv6Prefix) {

    	if (ipv6Prefix == null)
    		Assertions.checkLogged(false, "prirono.socket3.SocketSystemCore.java(SocketSystemCore.java:663)");
    	// The prefix is logged and stored only when it differs from the current one, so repeated
    	// reports of the same prefix are quiet.
    	if (this.prefix == null || !this.prefix.equals(ipv6Prefix)) {
    		Logger.log("Changed ipv6Prefix from "+this.prefix+" to "+ipv6Prefix, 15, "socksys");
    		this.prefix = ipv6Prefix;
    	}

    	// IPv6 is not built in, so a real prefix is only reported
    	if (prefix != null && !prefix.equals(IPv6PrefixInfo.NONE)) {
    		Logger.log("IPv6 prefix detected, but buildflags for ipv6 is false.", 10, "socksys");
    	}
    }

	public final SysInfo              sysInfo;
	public final NodeInfo             nodeInfo;

	public final IPv6PrefixDetector           detector;
	public final KeySource                   ekSource;
	public final Connector         		connector;
	final Clock2                        clock;
	public final Component             component;

	public final PlatformHelper     helper;
	private final boolean 					 useProxies;

	public final SocketBuffer 				buffer;

	/**
	 * @param proxySource if null, proxies are not used
	 */
	public SocketSystem(Clock2 clock,
                        SysInfo sysInfo,
                        NodeInfo nodeInfo,
                        ProxySource proxySource,
                        Connector sharedConnector,
                        UdpSource udpSource
                        ) {

		this.clock = clock;
		this.component = clock.getComponent();
		this.nodeInfo = nodeInfo;
		this.sysInfo = sysInfo;

		PlatformHelper h = ServiceLocator.get().getHelper(clock.getConfig());
		// Falls back to PlatformHelper.DEFAULT when the platform offers no helper for this
		// configuration.
		if (h==null) h = PlatformHelper.DEFAULT;
		this.helper = h;
		// Passed to SocketSystemConfig, which requires a non-localhost srcaddr only when proxies
		// are not used.
		this.useProxies = (proxySource != null);

		this.connector = sharedConnector;

		try {
			this.config = new SocketSystemConfig(clock.getConfig(), useProxies);
		} catch (MessageException me) {
			// On a bad configuration the error is logged and config keeps defaultConfig for every
			// setting.
			Logger.log(me.getMessage()+"\nDefault values will be used for all settings", "Bad socket system configuration", 5, "socksys");
		}

		this.ekSource = null;

		int bufferSize = ServiceLocator.get().getBufferSize();
		// A size of zero or less leaves buffer null.
		this.buffer = bufferSize > 0 ? new SocketBuffer(bufferSize) : null;

		this.detector = new IPv6PrefixDetector(component);
	}


	/**
	 * Starts the SocketSystem; later calls do nothing.
	 */
	public void start() {
		// The flag makes later calls no-ops; the detector is queued before registration, and the
		// start task is queued last.
		if (!started) {
			started = true;

			// Start the IPv6PrefixDetector.
			if (detector != null) {
				component.execute(Runnables.wrap(detector));
			}

			clock.getRegistry().register(component, this);

			component.execute(new SocketSystemStartTask(this));
		}
	}


    static SocketSystemConfig defaultSettings() { return defaultConfig; }


	public ConnectStrategy getDefaultConfig() {
		// Returns a new strategy with 0 as its first argument on every call.
		return new DefaultConnectStrategy(0, this);
	}
}
