/*
 * Finishes NAT64/DNS64 prefix discovery once the lookup of ipv4only.arpa is done. It sorts the
 * returned addresses into IPv4 and IPv6 groups, asks IPv6PrefixDetector.findPrefix for a prefix,
 * and registers either the prefix found or IPv6PrefixInfo.NONE with the owner. Nothing happens if
 * the owner has already stopped. Each later path registers a result before it ends the owner.
 */
package prirono;

public
class Dns64PrefixDetector implements Runnable
{
  final IPv6PrefixDetector owner ;

  
  @Override
  public void run()
  {
    if (owner.isStopped()) return ;

    if (!IPv6PrefixDetector.getDetector(owner).isSuccessful())
    {
      Logger.log("DNS failed for ipv4only.arpa", 15, "IPv6Prefix") ;
      IPv6PrefixDetector.registerResult(owner,IPv6PrefixInfo.NONE) ;
      IPv6PrefixDetector.shutdownFrom(owner,IPv6PrefixDetector.getDetector(owner),"ipv4onlyarpa") ;
      return ;
    }
    NetAddress[] good = IPv6PrefixDetector.getDetector(owner).getAddresses() ;
    if (null==good|| good.length==0)
    {
      Logger.log("ipv4only.arpa name cannot be resolved. So, this machine is not behind NAT64/DNS64.", 15, "IPv6Prefix") ;
      IPv6PrefixDetector.registerResult(owner,IPv6PrefixInfo.NONE) ;
      IPv6PrefixDetector.shutdownWithCode(owner,40001) ;
      return ;
    }
      
    // Both arrays get the full answer count as capacity, because in the worst case every address
    // lands in one of them.
    prirono.jvmstats.util.CircularArray ipv4 = new prirono.jvmstats.util.CircularArray(good.length), 
                                          ipv6 = new prirono.jvmstats.util.CircularArray(good.length) ;

    for (int i=0;i<good.length;i++)
    {
      NetAddress addr = good[i] ;
      (addr.isIPv4()?ipv4:ipv6).add(addr);
    }

    if (ipv6.isEmpty())
    {
      Logger.log("No ipv6 addresses in ipv4only.arpa:"+prirono.util.ByteStrings.arrayToString(good), 15, "IPv6Prefix") ;
      IPv6PrefixDetector.registerResult(owner,IPv6PrefixInfo.NONE) ;
      IPv6PrefixDetector.shutdownWithCode(owner,40001) ;
      return ;
    }

    // When there are IPv6 answers but no IPv4 ones, the two IPv4 address constants for
    // ipv4only.arpa are added, so findPrefix still has IPv4 values to match against.
    if (ipv4.isEmpty())
    {
      Logger.log("No ipv4 addresses in ipv4only.arpa:"+prirono.util.ByteStrings.arrayToString(good)+". Assuming defaults (192.0.0.17[01]).", 15, "IPv6Prefix") ;
      ipv4.add(NetAddress.IPV4ONLY_ARPA_170) ;
      ipv4.add(NetAddress.IPV4ONLY_ARPA_171) ;
    }

    {
      IPv6PrefixInfo ipinfo = IPv6PrefixDetector.findPrefix(ipv4,ipv6) ;

 
      if (ipinfo!=null)
      {
        IPv6PrefixDetector.registerResult(owner,ipinfo) ;
        IPv6PrefixDetector.shutdownFromReason(owner,NullReason.INSTANCE) ;
        return ;
      }

    }

    // This point is reached only when findPrefix returned null, and this case ends with failWith
    // rather than a normal shutdown.
    Logger.log("ipv4only.arpa name is resolved but no known prefix can be found!", 5, "IPv6Prefix") ;
    IPv6PrefixDetector.registerResult(owner,IPv6PrefixInfo.NONE) ;
    IPv6PrefixDetector.failWith(owner,"IPv6 Network Prefix") ;
  }
  Dns64PrefixDetector(final IPv6PrefixDetector owner)
  {
    this.owner = owner ;
  }
}
