package prirono.osa2.android;

import org.w3c.dom.Element;

import prirono.osa2.ClientInfo;
import prirono.osa2.android.listeners.MediaPlayerListener;
import prirono.osa2.android.listeners.StreamPlayerListener;
import prirono.osa2.listeners.ProblemListener;
import prirono.osa2.listeners.UMetaDataListener;

/**
 * Plays one Prirono link. When play has been requested and the authorization set, in either
 * order, it sends one play request; the client answers with listeninfo (how seeking works), the
 * local url to play, user metadata, or a problem.
 */
public final class StreamPlayer {
	private final PrironoSystem system;
	final String pid;
	private final String link;
	private final StringBuilder linkOptions = new StringBuilder();
	private ProblemListener problemListener;
	private UMetaDataListener uMetaDataListener;
	private StreamPlayerListener listener;
	private String authInfo;
	private String authHash;
	private boolean authorizationSet = false;
	private boolean playPending = false;
	private long latency = 0;

	private final MediaPlayerListener mediaPlayerListener = new MediaPlayerListener() {
		@Override
		public void onMediaPlaybackStarted() {
			system.post(new Runnable() {
				@Override
				public void run() {
					system.send(PrironoSystem.element(null, "cmd", "playerstarted", "pid", pid));
				}
			});
		}
	};

	StreamPlayer(PrironoSystem system, String pid, String link) {
		this.system = system;
		this.pid = pid;
		this.link = link;
	}

	public void setProblemListener(final ProblemListener l) {
		system.post(new Runnable() {
			@Override
			public void run() {
				problemListener = l;
			}
		});
	}

	public void setUMetaDataListener(final UMetaDataListener l) {
		system.post(new Runnable() {
			@Override
			public void run() {
				uMetaDataListener = l;
			}
		});
	}

	public void setListener(final StreamPlayerListener l) {
		system.post(new Runnable() {
			@Override
			public void run() {
				listener = l;
			}
		});
	}

	/** An option for the client about this link, sent with the play request. */
	public void setOctolinkOption(final String key, final String value) {
		system.post(new Runnable() {
			@Override
			public void run() {
				linkOptions.append(linkOptions.length() == 0 ? "" : "&").append(key).append('=').append(value);
			}
		});
	}

	/** The authorization the backend issued for this link (its ticket's auth info and hash). */
	public void setAuthorization(final String authInfo, final String authHash) {
		system.post(new Runnable() {
			@Override
			public void run() {
				StreamPlayer.this.authInfo = authInfo;
				StreamPlayer.this.authHash = authHash;
				authorizationSet = true;
				sendPlay();
			}
		});
	}

	/** Plays at the live edge. */
	public void requestPlay() {
		requestPlayLiveWithLatency(0);
	}

	/** Plays latencyMs behind the live edge. */
	public void requestPlayLiveWithLatency(final long latencyMs) {
		system.post(new Runnable() {
			@Override
			public void run() {
				latency = latencyMs;
				playPending = true;
				sendPlay();
			}
		});
	}

	private void sendPlay() {
		if (!playPending || !authorizationSet) {
			return;
		}
		playPending = false;
		system.send(PrironoSystem.element(null, "cmd", "play", "pid", pid, "link", link, "linkoptions",
				linkOptions.toString(), "authinfo", authInfo, "authhash", authHash, "extralatency", String.valueOf(latency)));
	}

	/** On the SDK thread: an answer for this pid. */
	void handle(Element xml) {
		String cmd = xml.getAttribute("cmd");
		if (cmd.equals("listeninfo")) {
			boolean live = "live".equals(xml.getAttribute("type"));
			long window = Long.parseLong(xml.getAttribute("maxlatency")) - Long.parseLong(xml.getAttribute("minlatency"));
			if (listener != null) {
				if (live && window > 0) {
					listener.resolvedOsaSeek(true, window, pid);
				} else {
					listener.resolvedNoSeek(live, pid);
				}
			}
		} else if (cmd.equals("url")) {
			if (listener != null) {
				listener.gotUrl(xml.getAttribute("url"), latency, mediaPlayerListener);
			}
		} else if (cmd.equals("umeta")) {
			if (uMetaDataListener != null) {
				uMetaDataListener.gotUMetaData(xml.getAttribute("umetatype"), xml.getAttribute("umeta"),
						new ClientInfo(xml.getAttribute("authuniq")));
			}
		} else if (cmd.equals("problem")) {
			system.gotProblem(PrironoSystem.problem(xml), problemListener);
		}
	}
}
