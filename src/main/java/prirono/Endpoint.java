/*
 * Pairs an address with a port as a value key. Equality and hashing combine the port with the
 * address's own comparison, and the text form is built once and cached. writeTo serialises the
 * address and then the two port bytes, each XORed with a key.
 */
package prirono;

import java.net.InetAddress;
import prirono.util.OctoBuffer;

public final class Endpoint extends Base implements Addressable
	{
  public static final Endpoint EMPTY=new Endpoint(NetAddress.EMPTY,0);
	private final NetAddress addr;
	private final int port;
	private String cachedString;
	
	/**
	 Constructs new <code>Endpoint</code> from raw address bytes.
	*/
	public Endpoint(byte[] addr,int port) { this(new NetAddress(addr),port); }
	/**
	 Constructs new <code>Endpoint</code> with given address.
	 @param addr address given as integer
	*/
	public Endpoint(int addr,int port) { this(new NetAddress(addr),port); }
  //Port bytes are XORed with keyPrint.
  public int writeTo(final OctoBuffer restrict,final int keyPrint)
    {
    // The returned count is the address's byte count plus the two port bytes written below.
    int mod=addr.writeTo(restrict,keyPrint)+2;
    // The high byte is written first, then the low byte, each XORed with the key; with a key of 0,
    // port 8080 gives a high byte of 31.
    restrict.writeByte((port>>8)^keyPrint); 
    restrict.writeByte( port^keyPrint);
    return mod;
    }
  public Endpoint(final NetAddress address,final int port)
		{
    if(address==null) Assertions.checkLogged(false,"prirono.net.OctoIPP.java(OctoIPP.java:30)");
		this.addr=address;
		this.port=port;
		}
	public Endpoint(final InetAddress address,final int port)
	  {
	  this(new NetAddress(address),port);
	  }
	
	public InetAddress getInetAddress(){ return addr.toInetAddress(); }
	public NetAddress getAddress() {  return addr; }
	public int getPort() { return port;}
    
	@Override public String toString()
		{
		// The string is built on the first call and reused, which works because addr and port
		// never change.
		if(cachedString==null) cachedString=addr.getHostAddress()+":"+port;
		return cachedString;
		}

	@Override public int hashCode() { return port+addr.hashCode(); }
	@Override public boolean equals(final Object o) 
		{
		if(o==null||!(o instanceof Endpoint)) return false;
		final Endpoint ipp=(Endpoint)o;
		if(port!=ipp.port) return false;
		if(!addr.equalsAddress(ipp.addr)) return false;
		return true;
		}
	/**
	 * This applies the same test as equals, but typed, so no instanceof check is needed.
	 */
	public boolean matches(final Endpoint x)      
	  { 
    if(x==null) return false;
    if(port!=x.port) return false;
    return addr.equalsAddress(x.addr); 
    } 
    
	
	public String getHostString() { return addr.toString(); }
	
	}
