/*
 * Collects the stream description from a listeninfo reply and, once a player is also known, tells
 * the stream starter how to start playback. onStart registers with the context as a shared
 * receiver and sends a listen command. handleXml parses the reply into the stream type, latencies
 * or duration, wall-clock offset, multistream bitrates and thumbnail settings. startWithPlayer and
 * setDurationFromUrl supply the remaining inputs, and all three paths end in tryReportListenInfo,
 * which resolves only once, when every input is present. Resolution passes the multistream and
 * user config to their listeners, picks native seek, osa seek or a plain start, and then runs the
 * tasks queued through runWhenResolved.
 */
package prirono.osa2;

import prirono.ClientBase;
import prirono.client.ProtocolConstants;
import prirono.client.problem.ProblemFactory;
import prirono.jvmstats.util.BitrateMap;
import prirono.jvmstats.util.IIterator;
import prirono.jvmstats.util.TaskQueue;
import prirono.osa2.listeners.MultiStreamInfoListener;
import prirono.osa2.listeners.StreamConfigurationListener;
import prirono.util.ByteStrings;
import prirono.util.Numbers;
import prirono.util.TimeFormat;
import prirono.util.xml.XmlNode;
import prirono.util.xml.XmlNodeView;

public final class ListenSession extends ClientBase implements prirono.client.XmlHandler, ProtocolConstants {
	/**
	 * Difference in milliseconds between the server wall clock sent in listeninfo and the local
	 * clock; -1 means no wall clock was received, so getServerTime returns -1 and getThumbnailUrl
	 * returns null.
	 */
	private long wallclockOffset = -1;
	private String thumbnailUrl = null;
	private int thumbnailInterval = -1;

	private boolean listenInfoReceived = false;
	private boolean playerIdSet = false;
	private boolean resolved = false;

	private boolean nativeDvr;
	private boolean cuePoints;
	private boolean osaDvr;

	private PlayerHandle player;

	/**
	 * Holds tasks from runWhenResolved until tryReportListenInfo resolves the session; it is
	 * drained there once.
	 */
	private final TaskQueue pendingTasks = new TaskQueue(5);

	/**
	 * Set by setDurationFromUrl so that a url duration is accepted only once and
	 * needsDurationFromUrl stops reporting a need.
	 */
	private boolean durationFromUrl;

	private final OsaContext context;
	private final prirono.osa2.listeners.StreamStarter streamStarter;
	private final StreamConfigurationListener configListener;
	private final MultiStreamInfoListener multiStreamListener;

	private boolean isLive;
	private boolean isOnDemand;
	private XmlNodeView userConfig;
	/**
	 * Both latencies stay -1 until a live listeninfo supplies them, and hasDvr needs both of them.
	 */
	private long minLatency;
	private long maxLatency;
	private BitrateMap multiStreamInfo;
	private long duration;

	/**
	 * Runs r immediately after resolution; before that, r waits in pendingTasks and runs in
	 * tryReportListenInfo.
	 */
	public void runWhenResolved(Runnable r) {
		if (isResolved()) {
			r.run();
		} else {
			pendingTasks.add(r);
		}
	}

	public boolean isResolved() {
		return resolved;
	}

	public boolean isOnDemand() {
		return isOnDemand;
	}

	public String buildThumbnailUrl(long time) {
		String tUrl = thumbnailUrl;
		if (tUrl == null) return null;

		int ti = thumbnailInterval;
		if (ti == -1) return null;
		else time = ((time + ti) / ti);
		String timeS = String.valueOf(time);

		return tUrl + timeS;
	}

	public String getThumbnailUrl(int pos) {
		long serverTime = getServerTime();

		if (serverTime == -1) {
			return null;
		} else {
			// Subtracts minLatency and then pos from the estimated server time before turning it
			// into a thumbnail index; while no wallclock is known, the result is null.
			return buildThumbnailUrl(serverTime - minLatency - pos);
		}
	}

	/*
		If the duration might be found in the url, this will return true.
		If the duration can be learned from the listeninfo message, this will return false.
	 */
	public boolean needsDurationFromUrl() {
		// This holds only after an on-demand listeninfo without a duration, when startWithPlayer
		// enabled osa DVR but not native DVR, and before resolution. It is the one case in which
		// tryReportListenInfo waits for setDurationFromUrl.
		return !resolved && listenInfoReceived && isOnDemand && !nativeDvr && osaDvr && duration == -1
				&& !durationFromUrl;
	}

	public void setDurationFromUrl(long duration) {
		// Outside that case the call is ignored, so a url duration never replaces one from
		// listeninfo.
		if (needsDurationFromUrl()) {
			OsaLog.log("listeninfo: Setting resolved duration from url: " + duration, 15, context.logTag);
			this.duration = duration;
			durationFromUrl = true;
			tryReportListenInfo();
		}
	}

	/**
	 * Resolution cannot happen before this call. The DVR flags it stores also feed
	 * needsDurationFromUrl, so the call either resolves the session or starts the wait for a url
	 * duration.
	 */
	public void startWithPlayer(PlayerHandle p, boolean nativeDvr, boolean osaDvr, boolean cuePoints) {
		this.playerIdSet = true;
		this.player = p;
		this.nativeDvr = nativeDvr;
		this.osaDvr = osaDvr;
		this.cuePoints = cuePoints;
		tryReportListenInfo();
	}

	/**
	 * On-demand streams return the listeninfo or url duration. Live streams return the DVR window
	 * only when both latencies are known. All other cases return -1.
	 */
	public long getDuration() {
		if (isOnDemand) {
			return duration;
		}
		if (isLive && hasDvr()) {
			return getDvrWindow();
		}
		return -1;
	}

	private void tryReportListenInfo() {
		if (isClosed()) {
			return;
		}

		// Nothing sets resolved back to false, so a later call, for example on a repeated
		// listeninfo, does not pass this check and does not report again.
		if (!resolved && listenInfoReceived && playerIdSet && !needsDurationFromUrl()) {
			OsaLog.log("listeninfo: Resolving now.", 15, context.logTag);

			if (multiStreamInfo != null) {
				// Copies the map into parallel arrays in key order, so streamNames[i] goes with
				// streamBitrates[i].
				String[] streamNames = new String[multiStreamInfo.size()];
				int[] streamBitrates = new int[multiStreamInfo.size()];
				Object[] keys = multiStreamInfo.keys();
				for (int i = 0; i < keys.length; i++) {
					String streamName = (String) keys[i];
					streamNames[i] = streamName;
					streamBitrates[i] = (int) multiStreamInfo.get(streamName);
				}
				multiStreamListener.gotMultiStreamInfo(streamNames, streamBitrates);
			}

			if (userConfig != null) {
				configListener.gotStreamConfiguration(userConfig.toString());
			}
				
			// For live streams with both latencies known, native seek is used when the player
			// allows it, then osa seek with the DVR window as its range, and otherwise a plain
			// start. For on-demand streams, native seek comes first, then osa seek only when a
			// duration is known, and otherwise a plain start.
			if (isLive) {
				if (hasDvr()) {
					if (nativeDvr) {
						OsaLog.log("listeninfo: Initializing live stream with native DVR ("
							+ TimeFormat.format(getDvrWindow()) + "). Player-id: " + playerIdSet,
							15, context.logTag);
						streamStarter.startNativeSeek(true, player.handle);
					} else if (osaDvr) {
						OsaLog.log("listeninfo: Initializing live stream with osa DVR: "
							+ TimeFormat.format(getDvrWindow()) + " (minLat: "
							+ TimeFormat.format(minLatency) + ", maxLat: "
							+ TimeFormat.format(maxLatency) + "). (cue points?: "
							+ cuePoints + "). Player-id: " + playerIdSet, 15, context.logTag);
						streamStarter.startOsaSeek(true, getDvrWindow(), player.handle);
					} else {
						OsaLog.log("listeninfo: Listeninfo says that there is DVR, but"
							+ " selplayertype says that neither native-seek nor osa-seek is"
							+ " possible. (minLat: "
							+ TimeFormat.format(minLatency) + ", maxLat: "
							+ TimeFormat.format(maxLatency) + "). We tell the api-user"
							+ " that it is a non-DVR live stream.", 10, context.logTag);
						streamStarter.startPlain(true, player.handle);
					}
				} else {
					OsaLog.log("listeninfo: Initializing live stream (without DVR). Player-id: " + playerIdSet, 15, context.logTag);
					streamStarter.startPlain(true, player.handle);
				} 
			} else {
				if (nativeDvr) {
					OsaLog.log("listeninfo: Initializing on-demand native seek stream. Player-id: " + playerIdSet, 15, context.logTag);
					streamStarter.startNativeSeek(false, player.handle);
				} else if (osaDvr) {
					if (duration != -1) {
						OsaLog.log("listeninfo: Initializing on-demand osa seek stream. "
							+ "Duration: " + TimeFormat.format(duration) + "(is from url:"
							+ durationFromUrl + ") . Player-id: " + playerIdSet, 15, context.logTag);
						streamStarter.startOsaSeek(false, duration, player.handle);
					} else {
						OsaLog.log("listeninfo: Neither listeninfo nor the first url had a duration"
							+ " for this on-demand stream, but selplayertype says that osaseek is"
							+ " possible. ", 10, context.logTag);
						streamStarter.startPlain(false, player.handle);
					}
				} else {
					OsaLog.log("listeninfo: Selplayertype says that neither native-seek nor osa-seek"
						+ " nor cue-points is possible for this ondemand stream. (minLat: "
						+ TimeFormat.format(minLatency) + ", maxLat: "
						+ TimeFormat.format(maxLatency) + "). We tell the api-user"
						+ " that it is a non-DVR live stream.", 10, context.logTag);
					streamStarter.startPlain(false, player.handle);
				}
			}

			// resolved is set before the queued tasks run, so a runWhenResolved call made from
			// inside a task runs at once instead of going into the queue that is about to be
			// cleared.
			resolved = true;
			if (!pendingTasks.isEmpty()) {
				int n = pendingTasks.size();
				Runnable[] tasks = new Runnable[n];
				pendingTasks.keys(tasks);
				// The queue is copied and cleared before any task runs, so each queued task runs
				// once.
				pendingTasks.clear();
				for (int i = 0; i < n; i++) {
					tasks[i].run();
				}
			}

			setState(40001);
		} else {
			OsaLog.log("listeninfo: Can not report result (yet?). Got listeninfo ok: "
				+ listenInfoReceived + ", got player-id: " + playerIdSet, 15, context.logTag);
		}
	}

	@Override
	protected void onStart() {
		// A non-clustered registration shares incoming XML with other listeners; OsaSession stops
		// dispatching once this handler marks the listeninfo as handled.
		setReceiver(context.registerReceiver(this, false));
		XmlNode xml = new XmlNode("e");
		xml.setAttribute("cmd", "listen");
		context.sendWithLog(xml);
	}

	@Override
	public void handleXml(XmlNode xml) {
		if (xml.getAttribute("cmd", "").equals("listeninfo")) {
			long now = System.currentTimeMillis();
			// The message is marked handled before the type is checked, so even a listeninfo with
			// an unknown type is kept from later listeners and from the session's own handling.
			xml.setAttribute("hasBeenHandled", "true");

			String typ = xml.getAttribute("type", (String) null);
			if ("live".equals(typ)) {
				isLive = true;
			} else if ("ond".equals(typ)) {
				isOnDemand = true;
			} else {
				OsaLog.log("listeninfo: Got unknown type in listeninfo: " + typ, 5, context.logTag);
				// With an unknown type, listenInfoReceived stays false, so this message can never
				// resolve the session.
				return;
			}

			userConfig = xml.findChild("userconfig", (XmlNodeView) null);
			if (isLive) {
				minLatency = Numbers.parseLong(xml.getAttribute("minlatency", "-1"), -1L);
				maxLatency = Numbers.parseLong(xml.getAttribute("maxlatency", "-1"), -1L);
			} else {
				duration = Numbers.parseLong(xml.getAttribute("duration", "-1"), -1L);
			}

			long wallclock = Numbers.parseLongAttr(xml, "wallclock", -1L);
			if (wallclock != -1) {
				// Example: a wallclock of 1000500 received when the local clock reads 1000000
				// gives an offset of 500, which getServerTime adds to the local clock.
				wallclockOffset = wallclock - now;
			}

			XmlNodeView multiStreamNode = xml.findChild("multistream", (XmlNodeView) null);
			if (multiStreamNode != null) {
				multiStreamInfo = new BitrateMap(0L);

				IIterator it = multiStreamNode.getChildren("basestream").elements();
				while (it.hasNext()) {
					XmlNodeView basestreamNode = (XmlNodeView) it.next();
					String name = basestreamNode.getAttribute("name", (String) null);

					// A basestream without a name or a bitrate fails the session and returns
					// before listenInfoReceived is set.
					if (name == null || !basestreamNode.hasAttribute("bitrate")) {
						fail(ProblemFactory.error("Basestream node of listeninfo error: " + xml.toXmlString()));
						return;
					}

					int bitrate = Numbers.parseIntAttr(basestreamNode, "bitrate", -1);
					multiStreamInfo.put(name, bitrate);
				}
			}

			XmlNodeView thumbnails = xml.findChild("thumbnails", (XmlNodeView) null);
			if (thumbnails != null) {
				thumbnailUrl = thumbnails.getAttribute("url", (String) null);
				// Missing thumbnail attributes call fail, but parsing goes on to the rest of the
				// message.
				if (thumbnailUrl == null) {
					fail(ProblemFactory.error(
						"listeninfo message thumbnails child node had no 'url' attribute. "
						+ thumbnails.toString()));
				}
				thumbnailInterval = Numbers.parseIntAttr(thumbnails, "interval", -1);
				if (thumbnailInterval == -1) {
					fail(ProblemFactory.error(
						"listeninfo message thumbnails child node had no 'interval' attribute. "
						+ thumbnails.toString()));
				}
			}

			// This flag is set only after every field is parsed, so tryReportListenInfo sees
			// complete data.
			listenInfoReceived = true;
			tryReportListenInfo();
		}
	}

	private long getServerTime() {
		if (wallclockOffset == -1) {
			return -1;
		} else {
			return System.currentTimeMillis() + wallclockOffset;
		}
	}

	private long getDvrWindow() {
		// Example: minLatency 2000 and maxLatency 62000 give a window of 60000.
		return maxLatency - minLatency;
	}

	private boolean hasDvr() {
		return maxLatency != -1 && minLatency != -1;
	}

	public PlayerHandle getPlayer() {
		return player;
	}

	public ListenSession(OsaContext context,
			prirono.osa2.listeners.StreamStarter streamStarter,
			StreamConfigurationListener configListener,
			MultiStreamInfoListener multiStreamListener) {
		super(context.component);
		this.context = context;
		this.streamStarter = streamStarter;
		this.configListener = configListener;
		this.multiStreamListener = multiStreamListener;

		// The value -1 marks latencies and duration as unknown; hasDvr, getDuration and
		// needsDurationFromUrl all test for it.
		isLive = false;
		isOnDemand = false;
		userConfig = null;
		maxLatency = -1;
		minLatency = -1;
		duration = -1;
		multiStreamInfo = null;
	}

	@Override
	public String toString() {
		if (!isReady()) {
			return "no data";
		}

		String res = "";
		if (isLive) {
			res += "live, minLatency: " + minLatency + ", maxLatency: " + maxLatency + ", ";
		} else if (isOnDemand) {
			res += "ond, duration: " + duration + ", ";
		}
		// Without a multistream child, the stream is described as a single basestream.
		if (multiStreamInfo == null) {
			res += "basestream, ";
		} else {
			res += "multistream (" + ByteStrings.join(multiStreamInfo.keys()) + "), ";
		}
		if (userConfig != null) {
			res += (userConfig.toXmlString()) + ", ";
		}
		return res;
	}
}
