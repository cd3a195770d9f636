/*
 * Finds an IPv6 prefix in use on the network. When started, it runs a DNS lookup of
 * "ipv4only.arpa" as a child task and attaches a Dns64PrefixDetector callback to it. findPrefix
 * compares every pair of addresses against a fixed table of byte-position sets and wraps the first
 * match in an IPv6PrefixInfo. register appends such a result to the shared network info of the
 * component.
 */
package prirono;

import prirono.jvmstats.util.CircularArray;
import prirono.jvmstats.util.Collection;
import prirono.jvmstats.util.IIterator;

/**
 * Utility class to find if an IPv6 prefix is being used.
 */
public final class IPv6PrefixDetector extends TimedComponent
{
    public void startDetection()
    {
        // The lookup is added as a child before it starts. The callback is attached only after
        // start() has been called.
        detector = new DnsLookupTask(component, "ipv4only.arpa");
        addChild(detector);
        detector.start();
        detector.addCallback(onResult);
    }
    private final Runnable onResult = new Dns64PrefixDetector(this);

    private void register(IPv6PrefixInfo x)
    {
        component.getNetworkInfo().prefixes.add(x);
    }
    private DnsLookupTask detector;

    /**
     * Byte positions tried when matching addresses in findPrefix.
     */
    private static final CircularArray prefixTable = new CircularArray();

    static {
        // Sets are tried in insertion order, so when several match, the earlier row in this table
        // wins.
        prefixTable.add(new int[] {4, 5, 6, 7});
        prefixTable.add(new int[] {5, 6, 7, 9});
        prefixTable.add(new int[] {6, 7, 9, 10});
        prefixTable.add(new int[] {7, 9, 10, 11});
        prefixTable.add(new int[] {9, 10, 11, 12});
        prefixTable.add(new int[] {12, 13, 14, 15});
    }

    @Override
    public void onStart()
    {
        Logger.log("Starting ipv6 detection", 20, "IPv6Prefix");
        startDetection();
    }

    /**
     * Looks for a shared prefix between the addresses in the given collections
     * Returns null if no prefix was found.
     */
    public static IPv6PrefixInfo findPrefix(Collection addrs, Collection ipv6addrs)
    {
        // The search nests in this order: each IPv6 address, then each local address, then each
        // table row. It stops at the first match.
        IIterator nsit = ipv6addrs.iterator();
        while (nsit.hasNext()) {
            NetAddress ns = (NetAddress) nsit.next();
            IIterator myit = addrs.iterator();
            while (myit.hasNext()) {
                NetAddress myAddr = (NetAddress) myit.next();
                for (int i = 0; i < prefixTable.size(); i++) {
                    int[] rfix = (int[]) prefixTable.get(i);
                    if (ns.matchesPrefix(myAddr, rfix)) {
                        return new IPv6PrefixInfo(ns, rfix);
                    }
                }
            }
        }
        // This is also the result when either collection is empty.
        return null;
    }

    public IPv6PrefixDetector(Component ctx)
    {
        super(ctx);
    }
}
