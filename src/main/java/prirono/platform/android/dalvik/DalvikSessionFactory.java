/*
 * Creates a DalvikSession only for the exact, case-sensitive target "dalvik". Any other target is
 * logged and gets an UnsupportedSession. The target must be non-null, because equals is called on
 * it.
 */
package prirono.platform.android.dalvik;

import prirono.client.Session;
import prirono.client.SessionFactory;
import prirono.jvmstats.util.MapCollection;

/**
 * Opens sessions for the Dalvik platform; unknown session types get an unsupported session.
 */

public class DalvikSessionFactory implements SessionFactory {
	final DalvikPlatform owner;

	@Override
	public Session createSession(String target, MapCollection conf) {
		if (target.equals("dalvik")) {
			return new DalvikSession(owner, owner.core, DalvikPlatform.getClient(owner));
		}

		DalvikPlatform.getLogReceiver(owner).log("dalviksc", "Client is trying to open unknown session type: " + target);
		return new UnsupportedSession(owner, owner.core);
	}

	DalvikSessionFactory(DalvikPlatform owner) {
		this.owner = owner;
	}
}
