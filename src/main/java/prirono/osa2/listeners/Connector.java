package prirono.osa2.listeners;

/**
 * Handed to a PrironoLauncher: once the launched Prirono client listens, the launcher tells the
 * system where, and the system makes its control connection there.
 */
public interface Connector {
	void connect(String host, int port);
}
