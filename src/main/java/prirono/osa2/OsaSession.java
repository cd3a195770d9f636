/*
 * Routes XML between one Session connection and the handlers registered on it; the session
 * registers itself with the connection and depends on it. Incoming messages reach handleXml, which
 * passes them either to a single clustered delegate or to the listeners in order until one marks
 * the message handled. Unclaimed messages fall back to status-update handling and then to the
 * subclass's handleOtherMessage. Outgoing messages go through sendXml, and addStandardOptions
 * first adds link options and pm.id. runOnHandler runs work on the configured TaskRunner or
 * inline, and flushPending records the first time the session is seen authenticated.
 */
package prirono.osa2;

import prirono.ClientBase;
import prirono.Component;
import prirono.RegistrationKey;
import prirono.StatusListener;
import prirono.client.ProtocolConstants;
import prirono.client.ProtocolLog;
import prirono.client.Session;
import prirono.client.XmlHandler;
import prirono.client.problem.ProblemFactory;
import prirono.jvmstats.util.CircularArray;
import prirono.jvmstats.util.HashMap;
import prirono.jvmstats.util.IIterator;
import prirono.jvmstats.util.ListenerList;
import prirono.jvmstats.util.MapCollection;
import prirono.util.MessageException;
import prirono.util.Numbers;
import prirono.util.TaskRunner;
import prirono.util.xml.XmlNode;

/**
 * Base for sessions that exchange XML messages with the SUA over a connection.
 */
public abstract class OsaSession extends ClientBase implements XmlHandler, ProtocolConstants {
	private TaskRunner taskRunner;
	public StatusListener statusListener;

	protected final String url;
	private final Session connection;
	protected final String logTag; // Tag used in log output.

	// Run once the session is authenticated.
	private CircularArray pendingTasks;
	private ListenerList listeners;
	private long firstActivityTime = -1;

	private String pmId = null;
	private String remotePmId = null;
	private final HashMap linkOptions = new HashMap();

	private XmlHandler delegate = null;

	public OsaSession(String url, Component component, Session connection,
			String logTag) {
		super(component);

		int from = 0;
		if (url.toLowerCase().startsWith("prirono://")) {
			from = 10;
		}

		int q = url.indexOf("?");
		if (from == 0 && q == -1) {
			this.url = url;
		} else if (q == -1) {
			this.url = url.substring(from);
		} else {
			this.url = url.substring(from, q);
		}

		this.connection = connection;
		addDependency(connection);
		this.listeners = new ListenerList();
		connection.register(this);

		this.logTag = logTag;
		setReceiver(new InitTask(this));
	}

	private MapCollection getLinkOptions() {
		return linkOptions;
	}

	protected final Runnable registerReceiver(XmlHandler h, boolean clustered) {
		// A clustered handler replaces any earlier delegate and receives every message, bypassing
		// the listeners and status handling; any other handler is appended to the listener list.
		if (clustered) {
			OsaLog.log("XmlReceiver is taking all input.", 15, logTag);

			delegate = h;
		} else {
			listeners.add(h);
		}
		return new ReceiveTask(this, clustered, h);
	}

	public abstract boolean isAuthenticated();

	protected final RegistrationKey runOnHandler(Runnable r) {
		TaskRunner taskRunner = this.taskRunner;
		// Without a task runner, r runs inline and null is returned, so callers must accept a null
		// key.
		if (taskRunner == null) {
			r.run();
			return null;
		} else {
			return taskRunner.submit(r);
		}
	}

	protected final void reportError(String message) {
		fail(ProblemFactory.error(message));
	}

	protected final void addStandardOptions(XmlNode xml) {
		xml.addAttributes(getLinkOptions());
		String pmId = this.pmId;
		if (pmId != null) {
			xml.setAttribute("pm.id", pmId);
		}
		sendWithLog(xml);
	}

	protected final void sendWithLog(XmlNode xml) {
		sendXml(xml, true);
	}

	protected final void sendXml(XmlNode xml, boolean log) {
		if (log) {
			OsaLog.log("xml-protocol OSA -> SUA:\n" + xml.toIndentedString(), 15, logTag);
		} else {
			// Messages that are not logged carry logsua and logpm set to false; handleXml checks
			// logpm on incoming messages.
			xml.setAttribute("logsua", "false");
			xml.setAttribute("logpm", "false");
		}

		connection.send(xml);
	}

	protected final void flushPending() {
		if (isAuthenticated()) {
			// firstActivityTime comes from component.now() on the first call made while
			// authenticated and does not change after that; ProbeStatusHandler measures its
			// startup grace period from it.
			if (firstActivityTime == -1) {
				firstActivityTime = component.now();
			}
			CircularArray p = pendingTasks;
			if (p != null && !p.isEmpty()) {
				CircularArray ps = pendingTasks;
				// The field is cleared before the tasks run.
				pendingTasks = null;
				for (int i = 0; i < ps.size(); i++) {
					((Runnable) ps.get(i)).run();
				}
			}
		}
	}

	public final long getFirstActivityTime() {
		return firstActivityTime;
	}

	public final void setTaskRunner(TaskRunner taskRunner) {
		this.taskRunner = taskRunner;
	}

	protected final String buildUrl(String url, MapCollection opts) {
		String req = url.toLowerCase();

		String prefix = "prirono://";
		// No prefix is added when url already starts with it, in any letter case.
		if (req.startsWith(prefix)) prefix = "";

		if (opts == null || opts.isEmpty()) {
			return prefix + url;
		}
		String sep;
		if (url.indexOf("?") != -1) {
			if (url.endsWith("&")) {
				sep = "";
			} else {
				sep = "&";
			}
		} else {
			sep = null;
		}
		for (IIterator i = opts.keyIterator(); i.hasNext(); ) {
			String key = (String) i.next();
			String value = (String) opts.get(key);
			// Separator trace: for url a/b with options x=1 and y=2, sep goes from null to ?x=1 to
			// ?x=1&y=2. If url already has a query ending in &, the first option is appended with
			// no separator.
			sep = sep == null ? "?" : (sep.length() == 0 || sep.endsWith("&") ? sep : sep + "&");
			sep += (key + "=" + value);
		}
		if (sep == null) {
			return prefix + url;
		}
		return prefix + url + sep;
	}

	@Override
	public String toString() {
		return connection.toString();
	}

	@Override
	public final void handleXml(XmlNode xml) {
		if (ProtocolLog.isLogEnabled(xml, "logpm")) {
			OsaLog.log("xml-protocol SUA -> OSA:\n" + xml.toIndentedString(), 15, logTag);
		}

		XmlHandler d = delegate;
		if (d != null) {
			d.handleXml(xml);
		} else {
			Object[] keys = listeners.keys();
			for (int i = 0; i < keys.length; i++) {
				XmlHandler handler = (XmlHandler) keys[i];
				handler.handleXml(xml);
				// A handler stops further dispatch by setting hasBeenHandled to true on the
				// message.
				if (xml.getAttribute("hasBeenHandled", "").equalsIgnoreCase("true")) return;
			}

			// Only messages that no listener claimed reach status-update handling, and after that
			// the subclass.
			if (!handleStatusUpdate(xml)) {
				handleOtherMessage(xml);
			}
		}
	}

	protected abstract void handleOtherMessage(XmlNode xml);

	static void setDelegate(OsaSession session, XmlHandler delegate) {
		session.delegate = delegate;
	}

	static XmlHandler getDelegate(OsaSession session) {
		return session.delegate;
	}

	protected final void readPmId(XmlNode xml) {
		String id = xml.getAttribute("pm.id", (String) null);
		remotePmId = id;
	}

	protected final boolean handleStatusUpdate(XmlNode xml) {
		if (xml.getAttribute("cmd", "").equals("statusupdate")) {
			if (statusListener != null) {
				try {
					// A statusupdate is consumed even when there is no status listener, and a bad
					// permille value fails the session through reportError.
					int permille = Numbers.parseInt(xml.getAttributeValue("permille"));
					statusListener.onPermille(permille);
				} catch (MessageException ex) {
					reportError("Could not get permille from statusupdate: " + xml.toXmlString());
				}
			}
			return true;
		} else {
			return false;
		}
	}

	public final String getSessionString() {
		return connection.toString();
	}

	static ListenerList getListeners(OsaSession session) {
		return session.listeners;
	}
}
