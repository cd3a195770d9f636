/*
 * Immutable host address made of six optional string parts, a domain name, a protocol and a scope
 * id. Parts are interned and compared by reference. The text form writes a mask-selected subset of
 * the parts before the domain. Two hashes are kept, one that covers the domain and one that covers
 * the protocol.
 */
package prirono;

public final class HostAddress implements prirono.util.TextAppendable {
  public static final HostAddress EMPTY;
  private final String[] parts;
  public final int protocol;
  public final DomainName domain;
  public final int scopeId;
  private final int baseHash;
  private final int fullHash;

  /**
   * All six parts are copied and one is replaced; the new value is interned so that reference
   * comparison in matches keeps working, and the receiver is not changed.
   */
  public HostAddress withPart(final int part, final String to) {
		final String[] parts = new String[6];

		System.arraycopy(this.parts, 0, parts, 0, 6);
		parts[part] = (to == null) ? null : to.intern();

		return new HostAddress(parts, this.protocol, this.scopeId,
				this.domain);
	}
 
	@Override
	public prirono.util.AbstractTextAppender appendTo(final prirono.util.AbstractTextAppender appender) {
		// Mask 17 (binary 10001) writes parts 0 and 4 when part 3 is Scheme.LOCAL; otherwise, mask
		// 16 writes only part 4.
		if (parts[3] == Scheme.LOCAL) {
			return appendParts(appender, (short) 17);
		} else {
			return appendParts(appender, (short) 16);
		}
 
	}

	public static int computeHash(final DomainName domain, final int protocol, final String[] parts,
			final int scopeId) {
		final prirono.util.HashBuilder builder = new prirono.util.HashBuilder();
		
		// Null parts, a null domain and a zero protocol add nothing, so padding an array with
		// nulls leaves the hash unchanged.
		if (domain != null) {builder.add(domain.hashCode());}
	
		if (protocol != 0) {builder.add(protocol);}
       
		builder.add(scopeId);

		for (int i = 0; i< parts.length; i++) {
		         final String part =  parts[i];
			if (part != null) {builder.add(part.hashCode());}
		}
        
		return builder.result();
	}

	private boolean matches(final Object arg, final boolean compareDomain,
			final boolean compareProtocol) {
		if (!(arg instanceof HostAddress)) {return false;}
		final HostAddress other = (HostAddress) arg;
			
		for (int i = 0; i < 6; i++) {
			if (other.parts[i] != this.parts[i]) {return false;}
		}
		
		// The protocol is compared only when asked for, and equals leaves it out; this keeps
		// equals consistent with hashCode, which returns the hash built without the protocol.
		if (compareDomain && !domain.  equals(other.domain) ) {return false;}
		if (compareProtocol && protocol != other.protocol) {return false;}
		return scopeId == other.scopeId;
	}

	@Override
	public boolean equals(final Object arg) {
		return matches(arg, true, false);
	}

	public prirono.util.AbstractTextAppender appendParts(final prirono.util.AbstractTextAppender appender,
			final short mask) {
		for (int i = 0; i < 6; i++) {
			// Example: with mask 17, parts[0] "a", parts[4] "b", domain "x.y" and scope 3, the
			// output is "a.b.x.y[3]".
			if ((1 << i & mask) != 0) {
				final String part = parts[i];
				if (part != null) {appender.appendString(part).appendChar('.');}
			}
		}
		appender.append( domain);
		if (scopeId != 0) {
    
			appender.appendChar('[') ;
			appender.appendInt(scopeId) ;
			appender.appendChar(']');
			}
		return appender;
	}

	private HostAddress(final String[] parts, final int protocol,
			final int scopeId, final DomainName domain) {
		// Arrays shorter than six are copied into a fresh six-element array; arrays of six or more
		// are kept as given, not copied.
		if (parts.length < 6) {
			this.parts = new String[6];

			for (int i = 0; i < parts.length; i++) {this.parts[i] = parts[i];}
		} else {
			this.parts = parts;
		}

		this.protocol = protocol;
		this.domain = domain;
		this.scopeId = scopeId;
		this.baseHash = computeHash(domain, 0, parts, scopeId);
		this.fullHash = computeHash(null, protocol, parts, scopeId);
	}

	@Override
	public String toString() {
		final prirono.util.CharArrayBuilder app = new prirono.util.CharArrayBuilder(60);
		appendTo(app);
		return app.toString();
	}

	@Override
	public int hashCode() {
		return this.baseHash;
	}

	/**
	 * Creates a copy of this HostAddress, but with a given domain name
	 * EXTENDING the existing domain.
	 * 
	 * @param domain
	 *        suffix to be added to the current domain name
	 * @return the address with the extended domain
	 */
	public HostAddress withDomain(final String domain) {
		return new HostAddress(this.parts, this.protocol, this.scopeId,
				this.domain.append(domain));
	}

	static {
	
		// EMPTY has no parts, protocol -1, scope id 0 and the empty domain.
		EMPTY = new HostAddress(new String[6], -1, 0,  DomainName.EMPTY);
  }
}
