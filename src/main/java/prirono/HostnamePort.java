package prirono;

import prirono.util.AbstractTextAppender;
import prirono.util.ConfigValues;
import prirono.util.MessageException;
import prirono.util.TextAppendable;

/*
 * A hostname together with a port.
 */
public final class HostnamePort implements Addressable, TextAppendable {
	private final int port;
	private final String hostname;
	public HostnamePort(String hostname) throws MessageException {
		this(-1, hostname);
	}

	/**
	 * @param port used when hostname contains no port; must then not be negative
	 * @param hostname used as a hostname string with optional port
	 * @throws MessageException
	 */
	public HostnamePort(int port, String hostname) throws MessageException {
		int colon;
		if (hostname.startsWith("[")) {
			colon = hostname.indexOf(']');
			if (colon<0) throw new MessageException("No matching ] found in hostnamePort: "+hostname);
			// Brackets with nothing after them mean no port; the given port is used.
			if (colon == hostname.length()-1) colon = -1; //found no port
			else if (hostname.charAt(++colon)!=':') throw new MessageException("Must have : after ] in hostnamePort: "+hostname);
		} else {
			colon = hostname.lastIndexOf(':');
			// Without brackets only one ':' is allowed; two or more point to an unbracketed IPv6
			// address.
			if (colon>0 && colon!=hostname.indexOf(':')) throw new MessageException("Hostname without [] must not contain ':': "+hostname);
		}
		if (colon<0) {//found no port
			if (port<0) throw new MessageException("No colon found hostnamePort: "+hostname);
			this.port = port;
			this.hostname = hostname;
		} else {
			String portstr = hostname.substring(colon+1);
			if (portstr.length()==0) throw new MessageException("Missing port after ':' in '"+hostname+'\'');
			this.port = ConfigValues.parseInt(portstr);
			// Rejects values that do not survive a char cast, so only 0 to 65535 pass.
			if (this.port!= (char)this.port) throw new MessageException("Port "+this.port+" does not fit in 16 bits");
			this.hostname = hostname.substring(0,colon);
		}
	}
	
	public static String withBrackets(String hostname) {
		// Adds brackets only to a name with a ':' that has none yet, so the port colon stays
		// clear.
		if (hostname.startsWith("[") || hostname.indexOf(':')<0) return hostname;
		return '['+hostname+']';
	}
	/**
	 * Returns <code>true</code> if this <code>HostnamePort</code> stores the same hostname and port as, and only as, <code>o</code>.
	 */
	@Override
	public boolean equals(Object o) {
		if ( ! (o instanceof HostnamePort) ) return false;
		return this.hostname.equals(((HostnamePort)o).hostname) && this.port==((HostnamePort)o).port;
	}
	public String getHostname() {
		return this.hostname;
	}
	public int getPort() {
		return this.port;
	}
	@Override
	public int hashCode() {
		// Equal objects share hostname and port, so this sum keeps hashCode in step with equals.
		return this.hostname.hashCode()+this.port;
	}
	@Override
	public String toString() {
		return this.hostname+":"+this.port;
	}
	@Override
	public AbstractTextAppender appendTo(
			AbstractTextAppender destination) {
		return destination.appendString(this.hostname).appendChar(':').appendInt(this.port);
	}
	
}
