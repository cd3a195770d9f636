/*
 * Sends a probestatus request on a session and turns the reply into a ProbeReport entry. handleXml
 * accepts only status messages on a PushSession, passes them to reportProbeStatus and marks them
 * handled so that later listeners skip them. ReportingSession also calls reportProbeStatus, on a
 * problem's XML view. It merges a full report when the view is one; otherwise it derives a Pushing
 * status from the userdescription text and from how long the session has been active.
 */
package prirono.osa2;

import prirono.ClientBase;
import prirono.client.ProbeReport;
import prirono.client.ProtocolConstants;
import prirono.client.XmlHandler;
import prirono.util.MessageException;
import prirono.util.xml.XmlNode;
import prirono.util.xml.XmlNodeView;

public final class ProbeStatusHandler extends ClientBase implements XmlHandler, ProtocolConstants {
	private OsaSession session;

	private final ProbeReport probeCallback;
	private final boolean logEnabled;
	private final String probeName;

	@Override
	protected void onStart() {
		XmlNode xml = new XmlNode("e");
		setReceiver(session.registerReceiver(this, false));
		xml.setAttribute("cmd", "probestatus");

		// With logging off, the request carries logsua and logpm set to false, although
		// sendWithLog still logs it locally.
		if (!logEnabled) {
			xml.setAttribute("logsua", "false");
			xml.setAttribute("logpm", "false");
		}

		session.sendWithLog(xml);
	}

	public ProbeStatusHandler(OsaSession session, ProbeReport probeCallback,
			boolean logEnabled, String probeName) {
		super(session.component);
		this.session = session;
		this.probeCallback = probeCallback;
		this.logEnabled = logEnabled;
		this.probeName = probeName;
	}

	@Override
	public void handleXml(XmlNode xml) {
		if (isClosed()) {
			return;
		}

		if (isStatusProbe(session, xml)) {
			try {
				reportProbeStatus(session, xml, probeCallback);
				xml.setAttribute("hasBeenHandled", "true");
				setState(40001);
			} catch (MessageException ex) {
				probeCallback.setStatus(probeName, "Internal probe parse error occurred. ",
						0, ex.toString());
				// On a parse error the message is not marked handled, and the state becomes 40099
				// instead of 40001.
				setState(40099);
				return;
			}
		}
	}

	public static boolean isStatusProbe(OsaSession session, XmlNodeView xml) {
		return xml.getAttribute("cmd", "").equals("status") &&
			   session instanceof PushSession;
	}

	public static void reportProbeStatus(OsaSession session, XmlNodeView xml, ProbeReport probeCallback)
			throws MessageException {
		if (ProbeReport.isReportView(xml)) {
			probeCallback.merge(new ProbeReport(xml));
		} else {
			if (session instanceof PushSession) {
				String status;
				int state = 0;
				int pendingState;

				long sessionFirstActivityTime = session.getFirstActivityTime();

				if (sessionFirstActivityTime != -1) {
					// Example: first activity at 5000 and now at 12000 gives 7000, which is within
					// 10000, so pendingState is 2; with no recorded activity, pendingState is
					// Integer.MAX_VALUE.
					if (session.component.now() - session.getFirstActivityTime() <= 10000) {
						pendingState = 2;
					} else {
						pendingState = 0;
					}
				} else {
					pendingState = Integer.MAX_VALUE;
				}

				String detail = null;
				status = xml.getAttribute("userdescription", (String) null);
				if (status == null) {
					status = "No description available. ";
					detail = "No userdescription in xml probe reply. ";
				} else {
					// State 4 needs all three Ok markers, and otherwise the time-based
					// pendingState applies; when no description is present, the state stays 0.
					if (status.indexOf("Src:Ok") != -1
							&& status.indexOf("Push:Ok") != -1
							&& status.indexOf("Backend:Ok") != -1) {
						state = 4;
					} else {
						state = pendingState;
					}
				}

				probeCallback.setStatus("Pushing", status, state, detail);
			}
		}
	}
}
