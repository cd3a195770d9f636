/*
 * Interned, case-insensitive HTTP header names. of returns one shared instance per spelling from a
 * locked cache, and equality and the hash both ignore letter case.
 */
package prirono;

import prirono.jvmstats.util.HashMap;

public final class HeaderName {
	private static final Monitor lock = Monitor.create("HeaderName cache") ;
	private static final HashMap cache = ( new HashMap(192));
	public static final HeaderName CONTENT_LENGTH;
	public static final HeaderName PRAGMA;
	public static final HeaderName SET_COOKIE;
	public static final HeaderName TRANSFER_ENCODING;
	public final String name;
	private final int hash;

	public boolean matches(final HeaderName hn) {
		// The hash check is a cheap reject before the case-insensitive string comparison.
		return hn.hash == this.hash && this.name.equalsIgnoreCase(hn.name);
	}

	private HeaderName(final String name) {
		this.name = name;
		this.hash = this.hashOf(name);
	}

	public static HeaderName of(final String name) {
		synchronized (lock) {
			final HashMap cache = HeaderName.cache;
			HeaderName hn =  (HeaderName) cache.get(name);
			if (hn == null) {
				hn =  new HeaderName(name);
				cache.put(name, hn);
				// Registering the lower-case and upper-case spellings lets later lookups in either
				// form return this same instance.
				cache.put(prirono.util.ByteStrings.toLower(name), hn);
				cache.putWeak(prirono.util.ByteStrings.toUpper(name), hn);
			}
			return hn;
		}
	}

	@Override
	public int hashCode() {
		return this.hash;
	}

	private int hashOf(final String s) {
		int v = 113;
		for (int i = 0; i < s.length(); i++) {
			// Lower-casing each character keeps the hash equal for names that differ only in case;
			// for "A", v = 113*7 + 97 = 888, and the result is (1 << 16) ^ 888 = 66424.
			v = v * 7 + Character.toLowerCase(s.charAt(i));
		}
		final int l = s.length() >> 16;
		return (s.length() << 16 | l) ^ v;
	}

	@Override
	public boolean equals(final Object other) {
		return (other instanceof HeaderName) && this.matches((HeaderName) other);
	}

	@Override
	public String toString() {
		return this.name;
	}

	static {
		// This block must stay after lock and cache, because static initializers run in textual
		// order and of needs both.
		CONTENT_LENGTH = of("Content-Length");
		PRAGMA = of("Pragma");
		SET_COOKIE = of("Set-Cookie");
		TRANSFER_ENCODING = of("Transfer-Encoding");
	}
}
