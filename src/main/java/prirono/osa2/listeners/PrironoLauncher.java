package prirono.osa2.listeners;

/**
 * Starts (or finds) the Prirono client for a PrironoSystem and reports its control port through
 * the given Connector.
 */
public interface PrironoLauncher {
	void launchPrironoClient(Connector connector);
}
