package prirono.osa2.android;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import prirono.jvmstats.util.HashMap;
import prirono.osa2.Problem;
import prirono.osa2.listeners.Connector;
import prirono.osa2.listeners.PrironoSystemListener;
import prirono.osa2.listeners.ProblemListener;

/**
 * The application's handle on the Prirono client. It keeps one control connection to the
 * client's loopback port and speaks the client's message protocol over it, one XML element per
 * line: open is answered by isopen with the client's auth id (PrironoSystemListener.onConnect);
 * the StreamPlayers it creates send play requests and get listeninfo, url, umeta and problem
 * answers by their pid. All of it runs on one SDK thread, which also calls the listeners.
 */
public final class PrironoSystem {
	private static final String LOGTAG = "PrironoSystem";

	private final Runnable onClose;
	private final HashMap systemProperties;
	private final ProblemListener problemListener;
	private final boolean enableLogs;
	private final String appHash;
	private final ExecutorService sdkThread = Executors.newSingleThreadExecutor();

	private final StringBuilder players = new StringBuilder();
	private final Map<String, StreamPlayer> streamPlayers = new java.util.HashMap<String, StreamPlayer>();
	// Messages sent before the control connection is up; they go out once it is.
	private final List<String> pending = new ArrayList<String>();
	private PrironoSystemListener systemListener;
	private Socket socket;
	private Writer out;
	private String address;
	private int lastPid = 0;

	final Connector connector = new Connector() {
		@Override
		public void connect(String host, int port) {
			setPort(host, port);
		}
	};

	PrironoSystem(Runnable onClose, HashMap systemProperties, ProblemListener problemListener, boolean enableLogs, String appHash) {
		this.onClose = onClose;
		this.systemProperties = systemProperties;
		this.problemListener = problemListener;
		this.enableLogs = enableLogs;
		this.appHash = appHash;
	}

	public void addPlayerNameAndVersion(final String name, final String name2, final String version) {
		post(new Runnable() {
			@Override
			public void run() {
				players.append(players.length() == 0 ? "" : ",").append(name).append('/').append(name2).append('/').append(version);
			}
		});
	}

	/** Replaces the listener; it is told about every open() answered from then on. */
	public void setPrironoSystemListener(final PrironoSystemListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				systemListener = listener;
			}
		});
	}

	/** Opens the system at the client; each call is answered with onConnect. */
	public void open() {
		post(new Runnable() {
			@Override
			public void run() {
				send(element(systemProperties, "cmd", "open", "protocol2", "true", "players", players.toString(),
						"apphash", appHash));
			}
		});
	}

	public StreamPlayer createStreamPlayer(String link) {
		final StreamPlayer player;
		synchronized (this) {
			player = new StreamPlayer(this, String.valueOf(++lastPid), link);
		}
		post(new Runnable() {
			@Override
			public void run() {
				streamPlayers.put(player.pid, player);
			}
		});
		return player;
	}

	/** Connects to the client at ip:port unless already connected there. */
	void setPort(final String ip, final int port) {
		post(new Runnable() {
			@Override
			public void run() {
				if ((ip + ":" + port).equals(address)) {
					return;
				}
				disconnect();
				try {
					final Socket s = new Socket(ip, port);
					out = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
					socket = s;
					address = ip + ":" + port;
					new Thread(new Runnable() {
						@Override
						public void run() {
							read(s);
						}
					}, "PrironoSystem reader").start();
					List<String> queued = new ArrayList<String>(pending);
					pending.clear();
					for (String message : queued) {
						send(message);
					}
				} catch (IOException e) {
					log("Could not connect to " + ip + ":" + port + ": " + e);
					gotProblem(AndroidProblem.connectionLost(), null);
				}
			}
		});
	}

	/** Closes the connection, then runs onClose and runOnFinish on the caller's looper. */
	void close(final Runnable runOnFinish) {
		Looper looper = Looper.myLooper();
		final Handler caller = new Handler(looper != null ? looper : Looper.getMainLooper());
		post(new Runnable() {
			@Override
			public void run() {
				disconnect();
				sdkThread.shutdown();
				caller.post(new Runnable() {
					@Override
					public void run() {
						if (onClose != null) {
							onClose.run();
						}
						if (runOnFinish != null) {
							runOnFinish.run();
						}
					}
				});
			}
		});
	}

	void post(Runnable r) {
		try {
			sdkThread.execute(r);
		} catch (RejectedExecutionException e) {
			log("System is closed, dropping a request");
		}
	}

	/** On the SDK thread. */
	void send(String message) {
		if (out == null) {
			pending.add(message);
			return;
		}
		log("sdk -> client: " + message);
		try {
			out.write(message + "\n");
			out.flush();
		} catch (IOException e) {
			disconnect();
			gotProblem(AndroidProblem.connectionLost(), null);
		}
	}

	/** On the SDK thread: to the player's listener if it has one, else to the system's. */
	void gotProblem(Problem problem, ProblemListener playerListener) {
		ProblemListener l = playerListener != null ? playerListener : problemListener;
		if (l != null) {
			l.gotProblem(problem);
		}
	}

	private void read(final Socket s) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				final String message = line;
				post(new Runnable() {
					@Override
					public void run() {
						handle(message);
					}
				});
			}
		} catch (IOException e) {
			log("Control connection ended: " + e);
		}
		post(new Runnable() {
			@Override
			public void run() {
				// Only the current connection counts; one closed by close() or replaced by setPort
				// is not a problem.
				if (socket == s) {
					disconnect();
					gotProblem(AndroidProblem.connectionLost(), null);
				}
			}
		});
	}

	private void handle(String line) {
		log("client -> sdk: " + line);
		Element xml = parse(line);
		if (xml == null) {
			return;
		}
		String cmd = xml.getAttribute("cmd");
		if (cmd.equals("isopen")) {
			if (systemListener != null) {
				systemListener.onConnect(xml.getAttribute("authid"));
			}
			return;
		}
		StreamPlayer player = streamPlayers.get(xml.getAttribute("pid"));
		if (player != null) {
			player.handle(xml);
		} else if (cmd.equals("problem")) {
			gotProblem(problem(xml), null);
		}
	}

	private void disconnect() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				log("Closing the control connection: " + e);
			}
		}
		socket = null;
		out = null;
		address = null;
	}

	private void log(String msg) {
		if (enableLogs) {
			Log.d(LOGTAG, msg);
		}
	}

	/** &lt;e name="value" .../&gt; from the name/value pairs, then the extra attributes; null values are left out. */
	static String element(Map<String, String> extra, String... nameValues) {
		StringBuilder sb = new StringBuilder("<e");
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			attribute(sb, nameValues[i], nameValues[i + 1]);
		}
		if (extra != null) {
			for (Map.Entry<String, String> e : extra.entrySet()) {
				attribute(sb, e.getKey(), e.getValue());
			}
		}
		return sb.append("/>").toString();
	}

	private static void attribute(StringBuilder sb, String name, String value) {
		if (value == null) {
			return;
		}
		sb.append(' ').append(name).append("=\"").append(value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;").replace("\n", "&#10;").replace("\r", "&#13;")).append('"');
	}

	static Element parse(String line) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(line)))
					.getDocumentElement();
		} catch (Exception e) {
			Log.e(LOGTAG, "Unreadable message from the client: " + line);
			return null;
		}
	}

	static Problem problem(Element xml) {
		return new Problem(Integer.parseInt(xml.getAttribute("code")), xml.getAttribute("message"),
				xml.getAttribute("ids").split(" "));
	}
}
