/*
 * Opens a pull session. onStart makes this handler the context's clustered receiver and builds an
 * open command from the url, variant, player requirement, extra options and link options. It then
 * submits an OpenRequest through runOnHandler. handleXml waits for isopen, reads the pm id and
 * auth id, and requires protocol2=true before moving to state 40001; any other message goes to
 * status-update handling or is logged. The send and open times are taken from the local clock.
 */
package prirono.osa2;

import prirono.ClientBase;
import prirono.RegistrationKey;
import prirono.client.ProtocolConstants;
import prirono.client.XmlHandler;
import prirono.client.problem.ProblemFactory;
import prirono.jvmstats.util.HashMap;
import prirono.jvmstats.util.IMapIterator;
import prirono.jvmstats.util.MMapIterator;
import prirono.jvmstats.util.MapCollection;
import prirono.util.xml.XmlNode;

public final class PullSession extends ClientBase implements XmlHandler, ProtocolConstants {
	private String authId = null;
	private final HashMap extraOptions = new HashMap();

	private OsaContext context;
	private final String variant;
	private final String unexpandedUrl;
	private final XmlNode extraLinkOptions;

	private long openSentAt = -1;
	private long openedAt = -1;
	private boolean playerRequired = false;

	public PullSession(OsaContext context, String unexpandedUrl, String variant,
				String statId) {
		super(context.component);
		this.context = context;
		this.variant = variant;
		this.unexpandedUrl = unexpandedUrl;

		this.extraLinkOptions = new XmlNode("extralinkoptions");
		// statid is added only when one is given; the element is sent as a child of the open
		// command.
		if (statId != null) {
			extraLinkOptions.setAttribute("statid", statId);
		}
	}

	public void setPlayerRequired(boolean playerRequired) {
		this.playerRequired = playerRequired;
	}

	static OsaContext getContext(PullSession session) {
		return session.context;
	}

	/**
	 * Options are merged in, but only those present when onStart runs are written into the open
	 * command.
	 */
	public void putOptions(HashMap extraOptions) {
		if (extraOptions != null) this.extraOptions.putAll(extraOptions);
	}

	public void addLinkOptions(MapCollection map) {
		if (map != null) {
			for (IMapIterator i = map.entryIterator(); i.hasNext(); ) {
				String key = (String) i.next();
				String value = (String) i.value();
				extraLinkOptions.setAttribute(key, value);
			}
		}
	}

	@Override
	public void handleXml(XmlNode xml) {
		if (isClosed()) {
			OsaLog.log("(open) Got xml, but we are shut down.", 15, context.logTag);
			return;
		}

		String cmd = xml.getAttribute("cmd", "");
		if (cmd.equals("isopen")) {
			OsaLog.log("Pull session got isopen cmd.", 15, context.logTag);

			context.readPmId(xml);

			openedAt = System.currentTimeMillis();
			authId = xml.getAttribute("authid", (String) null);
			// An isopen without protocol2=true fails the session.
			if (xml.getAttribute("protocol2", "false").equalsIgnoreCase("true")) {
				setState(40001);
			} else {
				fail(ProblemFactory.protocolError("isopen had no protocol2=true attribute"));
			}
		} else {
			if (!context.handleStatusUpdate(xml)) {
				OsaLog.log(context + "got cmd " + cmd + " while waiting for isopen", 15, context.logTag);
			}
		}
	}

	public long getOpenSentTime() {
		return openSentAt;
	}

	public long getOpenedTime() {
		return openedAt;
	}

	public String getAuthId() {
		return isClosed() ? authId : null;
	}

	public boolean isAuthenticated() {
		return isClosed() && authId != null;
	}

	@Override
	protected void onStart() {
		OsaLog.log("Pull session open message is taking all xml input for the session.", 15, context.logTag);
		// A clustered registration makes this handler the context's delegate, so while it stays
		// registered it receives every message.
		setReceiver(context.registerReceiver(this, true));

		XmlNode xml = new XmlNode("e");
		xml.setAttribute("cmd", "open");
		xml.setAttribute("type", "pull");
		xml.setAttribute("protocol2", "true");
		xml.setAttribute("unexpandedoctolink", unexpandedUrl);
		xml.setAttribute("externalplayer", "false");
		if (variant != null) {
			xml.setAttribute("variant", variant);
		}
		if (playerRequired) {
			xml.setAttribute("playerreq", "true");
		}
		for (MMapIterator i = extraOptions.iterator(); i.hasNext(); ) {
			xml.setAttribute((String) i.next(), (String) i.value());
		}
		xml.setAttribute("osaversion", "1703160@v334");
		xml.setAttribute("protocolversion", "v334");

		xml.addChild(extraLinkOptions);

		openSentAt = System.currentTimeMillis();
		// With no task runner the request runs inline and no key is returned, so nothing is
		// tracked.
		RegistrationKey key = context.runOnHandler(new OpenRequest(this, xml));
		if (key != null) {
			track(key);
		}
	}
}
