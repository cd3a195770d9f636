/*
 * Result of NAT64 prefix detection: either an IPv6 address with four prefix entries, or the
 * invalid NONE. Two valid results count as equal when their prefix arrays are equal and their
 * addresses agree on the leading bits that the first entry covers.
 */
package prirono;

public final
class IPv6PrefixInfo
{
  public final static IPv6PrefixInfo NONE = new IPv6PrefixInfo() ;
  
  private IPv6PrefixInfo()
  {
    this.address = null ;
    this.prefixBits = null ;
    this.valid = false ;
  }
  public final boolean valid ;
	final NetAddress  address;
	final int[] prefixBits;

	@Override
	public String toString()
	{
	  if (!valid) return "none" ;
	  prirono.util.CharArrayBuilder bldr = new prirono.util.CharArrayBuilder(64) ;
	  bldr.append(address) ;
		bldr.pushChar(';') ;
		// The text form is the address, a semicolon, and then the entries separated by commas.
		for (int i = 0; i < prefixBits.length; i++)
      {
        if (i != 0) bldr.pushChar(',') ;
        bldr.appendDecimal(prefixBits[i]) ;
      }

		return bldr.toString();
	}
  @Override
  public boolean equals(Object other)
  {
    if (this==other) return true ;
    if (!( other instanceof IPv6PrefixInfo)) return false ;
    
    IPv6PrefixInfo other2= (IPv6PrefixInfo)other ;

    if (valid!=other2.valid) return false ;

    if (!prirono.util.HashUtil.arraysEqual(prefixBits,other2.prefixBits)) return false ;

    if (prefixBits.length==0) return true ;

    NetAddress self_rootaddr = this.address,
               other_rootaddr= other2.address ;

    if (self_rootaddr==other_rootaddr) return true ;

    if (self_rootaddr==null || other_rootaddr==null) return false ;
   
    // The first entry counts bytes, so a value of 12 requires the two addresses to share their
    // first 96 bits.
    return Base.matchingBits(self_rootaddr,other_rootaddr) >= ((int)prefixBits[0])*8 ;
  }
  @Override
  public int hashCode()
  {
    // The address is left out because equals only compares part of it.
    return java.util.Arrays.hashCode(prefixBits) * 31 + (valid ? 1 : 0) ;
  }
	public IPv6PrefixInfo(
	  final NetAddress  address,
	  final int[] prefixBits)	{
	  
    // The public constructor accepts only an IPv6 address and exactly four prefix entries; NONE is
    // built by the private constructor with valid set to false.
    if (address==null || !address.isIPv6()) {
      Assertions.check(false,"prirono.net.IPv6PrefixInfo.java(IPv6PrefixInfo.java:30)");
    }
    if (prefixBits==null || prefixBits.length != 4 ) {
      Assertions.check(false,"prirono.net.IPv6PrefixInfo.java(IPv6PrefixInfo.java:31)");
    }
    this.valid = true ;
		this.address = address;
		this.prefixBits = prefixBits;
	}
}
