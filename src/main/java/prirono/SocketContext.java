package prirono;

import java.util.Random;
import prirono.util.HashUtil;

/**
 * Context combining a socket system with the settings used for it.
 */
public final class SocketContext {

	/**
	 * Socket system this context belongs to
	 */
	public final SocketSystem transport;

	/**
	 * Root context of the socket system. This instance when the settings are the root settings of the socket system.
	 */
	public final SocketContext root;

	/**
	 * Settings used for the new context
	 */
	public final Component settings;

	/**
	 * Random number generator, shared with the root context
	 */
	public final Prng randomSource;

	/**
	 * Constructor.
	 * 
	 * @param t The socket system
	 * @param config Settings of this context
	 */
	public SocketContext(SocketSystem t, Component config) {
		// Both arguments are required; the context reads rootSettings from the socket system.
		if (config == null) {
			Assertions.check(false, "prirono.socket3.SocketSystem.java(SocketSystem.java:365)");
		}
		if (t == null) {
			Assertions.check(false, "prirono.socket3.SocketSystem.java(SocketSystem.java:366)");
		}

		this.settings = config;
		this.transport = t;
		// A non-root context builds a root context and shares its random source, so all contexts
		// of one socket system draw from one generator.
		if (config != t.rootSettings) {
			this.root = t.rootSettings.createContext();
			this.randomSource = root.randomSource;
		} else {
			// The root context refers to itself and owns a fresh Prng seeded from HashUtil.random.
			this.root = this;
			Random random = HashUtil.random;
			this.randomSource = new Prng(random);
		}
	}

	/**
	 * Getter
	 * 
	 * @return Responsible network
	 */
	public ConnectStrategy getNetwork() {
		return this.transport.getDefaultConfig();
	}
}
