/*
 * Fills a ProbeReport entry from the session's lifecycle: not started, closed with or without a
 * problem, waiting for isopen, or open. For a closed session it prefers a status probe found in
 * the problem's XML, then a description detail, and otherwise a message that describeProblem
 * builds from the problem's keys. The problem is returned only in that last case.
 */
package prirono.osa2;

import prirono.Component;
import prirono.client.ProbeReport;
import prirono.client.Session;
import prirono.client.problem.Problem;
import prirono.client.problem.ProblemDetail;
import prirono.util.ByteStrings;
import prirono.util.MessageBuilder;
import prirono.util.MessageException;
import prirono.util.xml.XmlNodeView;

public abstract class ReportingSession extends OsaSession implements StatusReporter {
	/**
	 * Keys are tested in a fixed order and the first match decides the text; a null problem yields
	 * null.
	 */
	private static String describeProblem(Problem problem, String url) {
		if (problem == null) {
			return null;
		}
		if (problem.hasKey("changes")) {
			return "Applying changes (Error " + problem.code + ")";
		}
		if (problem.hasKey("notfound")) {
			if (url == null) {
				return "Stream not found in Prirono system. ";
			} else {
				return "Stream " + url + " not found in Prirono system.";
			}
		}
		if (problem.hasKey("link") && problem.hasKey("parseerr") &&
				problem.hasKey("pushoptions")) {
			if (problem.getMessage() == null) {
				return "Ingest option error. ";
			} else {
				return problem.getMessage();
			}
		}
		if (problem.hasKey("link") && problem.hasKey("noresponse")) {
			// Example: url edge/live/a gives "No response or error response from edge".
			int ix = url.indexOf("/");
			if (ix == -1) {
				return "No response or error response for " + url;
			} else {
				return "No response or error response from " + url.substring(0, ix);
			}
		}
		if (problem.hasKey("ingestoptions")) {
			// One message can list both onurl and unknown option values; when neither key is
			// present, a generic text is used.
			boolean gotStart = false;
			MessageBuilder msg = new MessageBuilder();
			if (problem.hasKey("onurl")) {
				msg.append("Ingest options are not allowed on the source URL");
				ProblemDetail detail = problem.getDetail("onurl");
				if (detail != null) {
					msg.append(": ");
					msg.append(ByteStrings.join(detail.values));
				}
				msg.append(". ");
				gotStart = true;
			}
			if (problem.hasKey("unknown")) {
				msg.append("Unknown ingest options");
				ProblemDetail detail = problem.getDetail("unknown");
				if (detail != null) {
					msg.append(": ");
					msg.append(ByteStrings.join(detail.values));
				}
				msg.append(". ");
				gotStart = true;
			}

			if (!gotStart) {
				msg.append("Ingest option error");
			}
			return msg.toString();
		}
		return "Error " + problem.code + ". ";
	}

	protected final Problem reportStatus(ProbeReport stat, final String s) {
		stat.put("session-id", getSessionString());
		// Status codes here are 0 when not started or closed, 2 while waiting for isopen, and 4
		// once authenticated.
		if (!isStarted()) {
			stat.setStatus(s, "Not started. ", 0,
					"Session " + getSessionString() + " is not started. ");
		} else {
			if (isClosed()) {
				Problem problem = Problem.ofSession(this, false);
				if (problem == null) {
					stat.setStatus(s, "No description available. ", 0,
							"Session " + getSessionString() + " is closed without a problem.");
				} else {
					XmlNodeView view = problem.getXmlView();
					if (view != null && ProbeStatusHandler.isStatusProbe(this, view)) {
						try {
							ProbeStatusHandler.reportProbeStatus(this, view, stat);
							// For BCC Setup, the probe result is followed by a second setStatus
							// with state 4 and null texts.
							if (s.equals("BCC Setup")) {
								stat.setStatus(s, null, 4, null);
							}
						} catch (MessageException ex) {
							stat.setStatus(s, "Internal probe parse error occurred. ",
									0, ex.toString());
						}
					} else {
						if (problem.hasKey("description")) {
							stat.setStatus(s, problem.getDetail("description").textOr(
									0, "No description available. "), 0,
									"Session shut down with: " + problem.toString());
						} else {
							stat.setStatus(s, describeProblem(problem, url), 0,
									"Session is shut down without description in problem: " + problem.toString());
							// Only this path returns the problem; every other path returns null.
							return problem;
						}
					}
				}
			} else {
				if (!isAuthenticated()) {
					stat.setStatus(s, "Starting up. ", 2,
							"Session " + getSessionString() + " is waiting for isopen. ");
				} else {
					stat.setStatus(s, null, 4, "Session " + getSessionString() + " is open. ");
				}
			}
		}
		return null;
	}

	public ReportingSession(String url, Component component, Session connection,
			String logTag) {
		super(url, component, connection, logTag);
	}
}
