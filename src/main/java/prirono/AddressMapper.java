/*
 * Translates an endpoint through a lookup table. An entry for the whole endpoint wins; otherwise
 * an entry for its address gives a new endpoint that keeps the original port.
 */
package prirono;

import prirono.jvmstats.util.HashMap;

public final class AddressMapper {
	private final HashMap mapping = null;

	public Endpoint map(final Endpoint in) {
		if (null== this.mapping) {
			return in;
		}
		final Endpoint re = (Endpoint) this.mapping.get(in);

		if (re != null) {
			return re;
		}

		final NetAddress address = (NetAddress) this.mapping.get(in.getAddress());

		if (null!= address) {
			return new Endpoint( address,  in.getPort());
		}

		return in;
	}
}
