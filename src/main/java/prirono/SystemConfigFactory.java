/*
 * create builds a Clock2Impl from a configuration node, calls init on it and stores it as the
 * current instance, replacing any earlier one. getSystemConfig returns that instance, or if none
 * exists it calls create with a minimal node whose only attribute is srcaddr.
 */
package prirono;

import prirono.jvmstats.util.DoublyLinkedList;
import prirono.jvmstats.util.HashMap;
import prirono.platform.ServiceLocator;
import prirono.util.ConfigValues;
import prirono.util.TextSource;
import prirono.util.xml.XmlNode;

/** Creates the system configuration and remembers the last one created. */
public final class SystemConfigFactory {

	private static Clock2 instance;

	public static Clock2 create(
			XmlNode systemConfig,
			String basePath,
			String srcAddr,
			String localAddresses			
	){

		ClockSettings cfg = 
			new ClockSettings();

		Clock2Impl parms = 
			new Clock2Impl(
					null,
					basePath,
					localAddresses, 
					systemConfig, 
					srcAddr,
					false,
					cfg, 
					ClockSources.DEFAULT, 
					ConfigParsers.parse(systemConfig), 
					ConfigParsers.parseIndexed(systemConfig, 0),
					ConfigValues.getFlag(systemConfig,"UseProxy", false) ? ServiceLocator.get() : null,
					ServiceLocator.get()
					,null
					,null
			);


				// init runs before the instance is stored, so an instance is stored only after
				// init returns.
				parms.init();

		Clock2Impl ss = parms;

		instance = ss;
		return ss;
	}

	public static Clock2 getSystemConfig() {
		Clock2 instance = SystemConfigFactory.instance;
		if (instance!=null)
			return instance;
		HashMap map = new HashMap();
		// The same value SocketSystemConfig suggests for setups that do not need UDP.
		map.put("srcaddr", "255.255.255.255");
		return create(
					new XmlNode(
							"e", 
							map

							, new DoublyLinkedList()
							, new TextSource("empty configuration")
					) 
					, null   // rootPath
					, null  // srcaddr
					, null  // localaddresses
			
			);
	}

}
