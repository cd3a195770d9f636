/*
 * Stand-in for the P2P streaming SDK's native program InfiniteMediaAcceleration (the Prirono
 * client that OctoInstaller unpacks from the APK assets and the SDK runs) and for the P2P network
 * behind it. It runs in-process (PrironoClientCreator starts it) and only on 127.0.0.1.
 *
 * Control port (bind() returns it; StreamService reports it, PrironoSystem connects to it): one
 * XML element per line, UTF-8, both ways.
 *   <e cmd="open" .../>  ->  <e cmd="isopen" protocol2="true" authid="A"/>
 *       A: random hex, one per connection; the app sends it to the backend as prirono_auth_id.
 *   <e cmd="play" pid="P" link="prirono://..." authinfo="I" authhash="H" extralatency="ms" linkoptions="k=v&..."/>
 *       (linkoptions: what the app set with setOctolinkOption; this stand-in has none to apply)
 *     accepted ->  <e cmd="listeninfo" pid="P" type="live" minlatency="0" maxlatency="(DVR window ms)"/>
 *                  <e cmd="url" pid="P" url="http://127.0.0.1:(media port)/play/(token)/index.m3u8"/>
 *                  <e cmd="umeta" pid="P" umetatype="watermark" authuniq="I" umeta="<umeta>...</umeta>"/>
 *     refused  ->  <e cmd="problem" pid="P" code="C" ids="..." message="..."/>
 *   <e cmd="playerstarted" pid="P"/> and anything else: logged.
 *
 * Authorization rule. The backend stand-in returns, in the live/event ticket for a P2P CDN,
 * prirono_ticket.auth_info and prirono_ticket.auth_hash with
 *     auth_hash = lowercase hex of SHA-256 over the UTF-8 bytes of (auth_info + ":" + link)
 * where link is the prirono:// link exactly as the app passes it to createStreamPlayer (the CDN
 * uri of the channel or event). auth_info is the backend's own text; it comes back to the app as
 * the viewer's authuniq (the player's watermark), so the backend puts the user's id in it. A play
 * with no auth_info/auth_hash, or with a hash that does not match, is refused with code 403 and
 * ids "admin auth"; a link that is not prirono:// with code 404 and ids "link notfound".
 *
 * Media: a live HLS stream made from the clock: 2-second segments numbered from the epoch, a
 * playlist of the 3 newest ones extralatency ms behind now, each segment 10 MPEG-TS null packets.
 * Only the urls of accepted plays are served.
 */
package prirono.platform.android.dalvik;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import prirono.platform.android.OctoLogMessageReceiver;

public final class InfiniteMediaAcceleration {
	private static final String TAG = "InfiniteMediaAcceleration";
	private static final long SEGMENT_MS = 2000;
	private static final long DVR_WINDOW_MS = 60 * 60 * 1000;
	private static final int PLAYLIST_SEGMENTS = 3;
	private static final int TS_PACKETS = 10;
	/** The watermark settings sent with the viewer's id: seconds on screen, placement. */
	private static final String WATERMARK = "<umeta><parameter value=\"30\"/><parameter value=\"RANDOM\"/></umeta>";

	private final OctoLogMessageReceiver log;
	private final SecureRandom random = new SecureRandom();
	/** Accepted plays: url token -> latency behind live in ms. */
	private final Map<String, Long> plays = new ConcurrentHashMap<>();
	private final List<Socket> connections = new CopyOnWriteArrayList<>();
	private ServerSocket control;
	private HttpServer media;

	public InfiniteMediaAcceleration(OctoLogMessageReceiver log) {
		this.log = log;
	}

	/** Binds the control port and the media server on 127.0.0.1; returns the control port. */
	public int bind() throws IOException {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		control = new ServerSocket(0, 50, loopback);
		media = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
		media.createContext("/play/", this::serveMedia);
		media.start();
		log.log(TAG, "Control port " + control.getLocalPort() + ", media port " + media.getAddress().getPort());
		return control.getLocalPort();
	}

	/** Takes control connections until stop(). */
	public void serve() {
		try {
			while (true) {
				Socket s = control.accept();
				connections.add(s);
				new Thread(() -> session(s), TAG + " session").start();
			}
		} catch (IOException e) {
			log.log(TAG, "Stopped");
		} finally {
			media.stop(0);
		}
	}

	public void stop() {
		try {
			control.close();
			for (Socket s : connections) {
				s.close();
			}
		} catch (IOException e) {
			log.log(TAG, "Stopping: " + e);
		}
	}

	private void session(Socket s) {
		String authId = hex(randomBytes(8));
		try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
				Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8)) {
			String line;
			while ((line = in.readLine()) != null) {
				Element e = parse(line);
				String cmd = e == null ? "" : e.getAttribute("cmd");
				if (cmd.equals("open")) {
					send(out, "cmd", "isopen", "protocol2", "true", "authid", authId);
				} else if (cmd.equals("play")) {
					play(out, e);
				} else {
					log.log(TAG, authId + ": " + line);
				}
			}
		} catch (IOException e) {
			log.log(TAG, authId + " closed: " + e);
		} finally {
			connections.remove(s);
		}
	}

	private void play(Writer out, Element e) throws IOException {
		String pid = e.getAttribute("pid");
		String link = e.getAttribute("link");
		String authInfo = e.getAttribute("authinfo");
		String authHash = e.getAttribute("authhash");
		if (!link.startsWith("prirono://")) {
			send(out, "cmd", "problem", "pid", pid, "code", "404", "ids", "link notfound", "message", "Unknown link " + link);
		} else if (authInfo.isEmpty() || authHash.isEmpty()) {
			send(out, "cmd", "problem", "pid", pid, "code", "403", "ids", "admin auth", "message", "Missing authorization");
		} else if (!authHash.equalsIgnoreCase(sha256Hex(authInfo + ":" + link))) {
			log.log(TAG, "Refused play of " + link);
			send(out, "cmd", "problem", "pid", pid, "code", "403", "ids", "admin auth", "message", "Authorization refused");
		} else {
			long latency;
			try {
				latency = Math.min(Math.max(Long.parseLong(e.getAttribute("extralatency")), 0), DVR_WINDOW_MS);
			} catch (NumberFormatException x) {
				latency = 0;
			}
			String token = hex(randomBytes(16));
			plays.put(token, latency);
			log.log(TAG, "Playing " + link + " " + latency + " ms behind live");
			send(out, "cmd", "listeninfo", "pid", pid, "type", "live", "minlatency", "0", "maxlatency", String.valueOf(DVR_WINDOW_MS));
			send(out, "cmd", "url", "pid", pid, "url", "http://127.0.0.1:" + media.getAddress().getPort() + "/play/" + token + "/index.m3u8");
			send(out, "cmd", "umeta", "pid", pid, "umetatype", "watermark", "authuniq", authInfo, "umeta", WATERMARK);
		}
	}

	/** /play/(token)/index.m3u8 and /play/(token)/(segment number).ts */
	private void serveMedia(HttpExchange ex) throws IOException {
		String[] parts = ex.getRequestURI().getPath().split("/");
		Long latency = parts.length == 4 ? plays.get(parts[2]) : null;
		byte[] body = null;
		if (latency != null) {
			long now = System.currentTimeMillis();
			if (parts[3].equals("index.m3u8")) {
				body = playlist((now - latency) / SEGMENT_MS).getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", "application/vnd.apple.mpegurl");
			} else if (parts[3].endsWith(".ts")) {
				try {
					long n = Long.parseLong(parts[3].substring(0, parts[3].length() - 3));
					if (n <= now / SEGMENT_MS && n >= (now - DVR_WINDOW_MS) / SEGMENT_MS) {
						body = segment(n);
						ex.getResponseHeaders().set("Content-Type", "video/mp2t");
					}
				} catch (NumberFormatException x) {
					body = null;
				}
			}
		}
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
		}
		ex.close();
	}

	private static String playlist(long newest) {
		long first = newest - PLAYLIST_SEGMENTS + 1;
		StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_MS / 1000
				+ "\n#EXT-X-MEDIA-SEQUENCE:" + first + "\n");
		for (long n = first; n <= newest; n++) {
			sb.append("#EXTINF:").append(SEGMENT_MS / 1000).append(".0,\n").append(n).append(".ts\n");
		}
		return sb.toString();
	}

	/** MPEG-TS null packets (PID 0x1FFF) with a running continuity counter. */
	private static byte[] segment(long n) {
		byte[] ts = new byte[188 * TS_PACKETS];
		java.util.Arrays.fill(ts, (byte) 0xFF);
		for (int i = 0; i < TS_PACKETS; i++) {
			ts[188 * i] = 0x47;
			ts[188 * i + 1] = 0x1F;
			ts[188 * i + 3] = (byte) (0x10 | ((n * TS_PACKETS + i) & 0x0F));
		}
		return ts;
	}

	private static void send(Writer out, String... nameValues) throws IOException {
		StringBuilder sb = new StringBuilder("<e");
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			sb.append(' ').append(nameValues[i]).append("=\"").append(nameValues[i + 1].replace("&", "&amp;")
					.replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("\n", "&#10;")).append('"');
		}
		out.write(sb.append("/>\n").toString());
		out.flush();
	}

	private Element parse(String line) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(line)))
					.getDocumentElement();
		} catch (Exception e) {
			log.log(TAG, "Unreadable message: " + line);
			return null;
		}
	}

	private byte[] randomBytes(int n) {
		byte[] b = new byte[n];
		random.nextBytes(b);
		return b;
	}

	private static String sha256Hex(String s) {
		try {
			return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
