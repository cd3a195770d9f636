package prirono;

import prirono.jvmstats.util.Collection;
import prirono.jvmstats.util.HashMap;
import prirono.jvmstats.util.IIterator;
import prirono.jvmstats.util.IMapIterator;
import prirono.jvmstats.util.KeySet;
import prirono.jvmstats.util.ObjectSet;
import prirono.jvmstats.util.SingletonCollection;
import prirono.util.MessageException;

/**
 * Fills the array of resolved addresses with hosts based on input array of address lines. If no more work is left, runs
 * recipient.
 */
public final class DnsLookupTask extends TimedComponent {

	/**
	 * Reason that indicates that no result were resolved.
	 */
	public static final Result emptyResult = ErrorResult.forStatus(40017);

	/**
	 * Hostnames that will be resolved by the lookup task
	 */
	private final KeySet hostnames;

	/**
	 * Stores addresses origin-&gt;set of NetAddresses resolved from origin.
	 */
	private final HashMap resolved = new HashMap(5);

	/**
	 * Second map used by the lookup helpers.
	 */
	private final HashMap aliases = new HashMap(5);

	/**
	 * Returns all distinct addresses resolved so far.
	 *
	 * @return resolved addresses
	 */
	public NetAddress[] getResolvedAddresses() {
		// The set removes duplicates when several origins resolve to the same address.
		ObjectSet set = new ObjectSet();
		for (IMapIterator iterator = this.resolved.mapIterator(); iterator.hasNext();) {
			iterator.next();
			NetAddress[] keys = (NetAddress[]) iterator.currentValue();
			for (int i =0;i<keys.length;i++) {
                set.add(keys[i]);
            }
		}
		final NetAddress[] result = new NetAddress[set.size()];
		set.keys(result);
		return result;
	}

	@Override
	protected void onStart() {
		if (isStopped()) {
			return;
		}

		// Nothing to look up: completes right away with the current resolved map.
		if (this.hostnames == null || this.hostnames.isEmpty()) {
			completeWithResult();
			return;
		}

		// The thread name uses only the first hostname.
		final OpBlocking task = new LookupThread(this, this.executor, "DNSlookup-" + this.hostnames.getFirstKey());
		registerTask(task);
		task.setCompletionHandler(new LookupCompletion(this));

		// Start the task
		task.start();
	}

	/**
	 * Constructor
	 * 
	 * @param resolverTransport Parent component
	 * @param set Addresses to resolve
	 * @see #DnsLookupTask(Component, String)
	 */
	public DnsLookupTask(Component resolverTransport, Collection set) {
		super(resolverTransport);

		// An empty input completes in the constructor with emptyResult.
		if (set.isEmpty()) {
			this.hostnames = null;
			completeWithResult();
		} else {
			this.hostnames = new KeySet();

			for (IIterator iterator = set.iterator(); iterator.hasNext();) {
				Object addr = iterator.next();

				if (addr == null) {
					Logger.log("Asked to lookup null address", 5, "DNSlookup");
					continue;
				}

				// Reduce the address to a host string
				final String value;
				if (addr instanceof HostnamePort) {
					value = ((HostnamePort) addr).getHostname();
				} else if (addr instanceof NamedHost) {
					value = ((NamedHost) addr).getName();
				} else if (addr instanceof Endpoint) {
					// Endpoints and NetAddresses are stored directly under themselves and never
					// looked up.
					Endpoint id = (Endpoint) addr;
					resolved.put(id, new NetAddress[] { id.getAddress() });
					continue;
				} else if (addr instanceof NetAddress) {
					NetAddress ad = (NetAddress) addr;
					resolved.put(ad, new NetAddress[] { ad });
					continue;
				} else if (addr instanceof String) {
					value = (String) addr;
				} else {
					Logger.log("Unsupported type " + addr.getClass().getCanonicalName(), 5, "DNSlookup");
					continue;
				}

				// Addresses that parse directly need no lookup
				if (Base.isHostname(value)) {
					try {
						resolved.put(value, new NetAddress[] { new NetAddress(value) });
						continue;
					} catch (MessageException e) {
						/* fall back to lookup */
					}
				}

				hostnames.add(value);
			}
			// All inputs resolved directly or were skipped: completes without a lookup thread.
			if (hostnames.isEmpty()) {
				completeWithResult();
			}
		}
	}

	/**
	 * Constructor
	 * 
	 * @param resolverTransport Parent component
	 * @param host Address to resolve
	 * @see #DnsLookupTask(Component, Collection)
	 */
	public DnsLookupTask(Component resolverTransport, final String host) {
		this(resolverTransport, new SingletonCollection(host));
	}

	/**
	 * Signalizes the completion of the lookup process
	 */
	private void completeWithResult() {
		// An empty resolved map completes with status 40017; any entry counts as success.
		if (this.resolved.isEmpty()) {
			complete(emptyResult);
		} else {
			complete(NullReason.NULL);
		}
	}

}
