/*
 * Reads the socket settings from a configuration node, taking each missing boolean and the port
 * list from the shared default instance. Without proxies the node must give a srcaddr that is not
 * localhost, and it is used to build the UDP source; with proxies no UDP source is built. Every
 * attribute named "srcaddr." plus a suffix is stored in srcAddrs under that suffix. The private
 * constructor builds the default values that the shared default instance holds.
 */
package prirono;

import prirono.jvmstats.util.HashMap;
import prirono.jvmstats.util.IMapIterator;
import prirono.util.ByteStrings;
import prirono.util.ConfigValues;
import prirono.util.MessageException;
import prirono.util.xml.XmlAttributes;
import prirono.util.xml.XmlNodeView;

/*
 * Settings of the socket system, read from the configuration.
 */
public final class SocketSystemConfig {

	public boolean  log;
    public boolean  logBadClients;

    public final boolean  sendDatagramsInOtherThread;

    public final int[]    preferredUdpPorts;

    final UdpSource   udpSource;

    public final Object        		spare;
    public final HashMap       srcAddrs = new HashMap();
	public final AddressMapper 		mapper;
 
	private final SocketPool pool;
	
	SocketSystemConfig(XmlNodeView cfg, boolean usingProxies) throws MessageException {
        log = ConfigValues.getBoolean(cfg, "socksys.log", SocketSystem.defaultSettings().log);
        logBadClients = ConfigValues.getBoolean(cfg, "socksys.logBadClients",
                SocketSystem.defaultSettings().logBadClients);
        sendDatagramsInOtherThread = ConfigValues.getBoolean(cfg, "socksys.sendDatagramsInOtherThread",
                SocketSystem.defaultSettings().sendDatagramsInOtherThread);

        NetAddress srcaddr = ConfigValues.getAddress((XmlAttributes) cfg, "srcaddr", (NetAddress) null);

        // A missing or localhost srcaddr is rejected only in this branch; with proxies srcaddr is
        // read but not used.
        if(!usingProxies){
            if (srcaddr==null)
                throw new MessageException(cfg , "srcaddr attribute must be present when we're not using proxies");
            if (srcaddr.isLocalhost())
                throw new MessageException(cfg, "srcaddr",     "srcaddr is not allowed to belong to " +
                				"localhost. If UDP is not needed use 255.255.255.255 instead.");
            this.udpSource = new UdpSource(srcaddr);
        } else {
        	this.udpSource = null;
        }

        // A comma list such as "8247,9000" becomes {8247, 9000}; if the split yields no parts, the
        // default list is used.
        String[] ph = ByteStrings.split(cfg.getAttribute("PreferredUdpPorts", ""), ',', false);
        if (ph.length!=0) {
        	try {
        		preferredUdpPorts = new int[ph.length];
        		for (int i=0; i<ph.length; ++i) {
        			preferredUdpPorts[i] = ConfigValues.parseInt(ph[i]);
        		}
        	} catch (MessageException e) {
        		// The parse error is thrown again with the attribute name added, so the message
        		// names the setting.
        		throw new MessageException(cfg, "PreferredUdpPorts", e.getMessage());
        	}
        } else {
        	// The default array is shared, not copied.
        	preferredUdpPorts = SocketSystem.defaultSettings().preferredUdpPorts;
        }
        spare = null;
        mapper = SocketSystem.defaultSettings().mapper;
        pool = SocketSystem.defaultSettings().pool;
        for (IMapIterator keys = cfg.attributeNames(); keys.hasNext();) {
            String key = (String) keys.next();
            if (key.startsWith("srcaddr.")) {
                // A key "srcaddr.eth0" is stored under the interned "eth0"; getRequired fails if
                // the value is missing.
                srcAddrs.put(key.substring("srcaddr.".length()).intern(), ConfigValues.getRequired(cfg, key));
            }
        }
	}

    private SocketSystemConfig() {
        this.log           = false;
        this.logBadClients = true;
        sendDatagramsInOtherThread     = false;
        // Default preferred UDP port list with a single entry.
        preferredUdpPorts = new int[] { 8247 };
        udpSource = new UdpSource(
                NetAddress.DEFAULT_SOURCE, NetAddress.DEFAULT_TARGET);
        this.spare         = null;
        this.mapper        = new AddressMapper();
        this.pool         = null;
    }

    /** Creates the default settings for SocketSystem. */
    SocketSystemConfig(SocketSystemConfig unused) {
        this();
    }
}
