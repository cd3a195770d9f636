// Stand-in for the app's backend REST server: a small HTTP server on 127.0.0.1 (a free port) that
// answers the calls the app makes, from the data files in stubs/backend/data. It checks users and
// passwords, hands out and checks bearer tokens, pages and filters lists and finds items by id.
// A run starts it, writes getUrl() to the app's server setting (preference DTPLAYINTSERVERURL) and
// stops it at the end. It answers HTTPS on the same port (the app swaps http for https for some
// calls), with the certificate for 127.0.0.1 in data/backend.p12 (password "backend"), which a run
// trusts through its default trust store. A path may begin with a stage name ("/test/api/...")
// after the settings screen's server switch: the stage is taken off and the same data answers.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {

    /** A request as the handlers see it. */
    public static class Request {
        public String method;
        /** Path without the stage prefix and the query, e.g. /api/init. */
        public String path;
        public Map<String, String> query = new HashMap<>();
        public String body;
        /** The user of a valid bearer token, else null. */
        public String user;
        public String token;
        HttpExchange exchange;

        public JsonObject json() {
            JsonElement e = body == null || body.isEmpty() ? null : JsonParser.parseString(body);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        public Map<String, String> form() {
            return parseQuery(body);
        }
    }

    /** An answer: an HTTP status and a JSON (or plain) body. */
    public static class Answer {
        final int status;
        final byte[] body;
        final String type;

        public Answer(int status, String body, String type) {
            this(status, body.getBytes(StandardCharsets.UTF_8), type);
        }

        public Answer(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }
    }

    /** A part of the API: answers the requests it knows, null for the others. */
    public interface Api {
        Answer handle(BackendServer server, Request request) throws IOException;
    }

    static final String[] STAGES = {"prod", "test", "reg", "hotfix", "disaster", "passive", "cftest"};

    private final HttpServer http;
    private final HttpsServer https;
    /** The port a client connects to: it hands each connection to http or https. */
    private final ServerSocket socket;
    // A thread per exchange, so that a client that never finishes its request holds up no other.
    private final ExecutorService threads = Executors.newCachedThreadPool();
    private final File dataDir;
    private final Map<String, JsonObject> data = new ConcurrentHashMap<>();
    /** Bearer token -> user e-mail. */
    final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** User e-mail -> token of the user's latest login. */
    final Map<String, String> latestLogin = new ConcurrentHashMap<>();
    private final List<Api> apis = new ArrayList<>();
    /** The account calls, with what a run or a ticket call asks of them (sessionKey, issueQrCode). */
    public final AccountApi account = new AccountApi();
    /** Method and path of every request, once its answer is made, for a run to read. */
    public final List<String> log = new CopyOnWriteArrayList<String>();

    private BackendServer(File dataDir) throws Exception {
        this.dataDir = dataDir;
        apis.add(new StartApi());
        apis.add(account);
        apis.add(new ServerApi());
        apis.add(new CatalogApi());
        apis.add(new VodApi());
        apis.add(new LegacyApi());
        apis.add(new LiveApi());
        apis.add(new ErrorLogApi());
        apis.add(new ShowcaseApi());
        apis.add(new AdvertApi());
        apis.add(new GcmApi());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        KeyStore keys = KeyStore.getInstance(new File(dataDir, "backend.p12"), "backend".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "backend".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", this::dispatch);
            server.setExecutor(threads);
        }
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    }

    /** Hands a connection to https when its first byte is 0x16 (a TLS hello), else to http. */
    private void forward(Socket client) {
        try (Socket c = client) {
            PushbackInputStream in = new PushbackInputStream(client.getInputStream());
            int first = in.read();
            if (first < 0)
                return;
            in.unread(first);
            try (Socket inner = new Socket("127.0.0.1", (first == 0x16 ? https : http).getAddress().getPort())) {
                Future<?> up = threads.submit(() -> pump(in, inner));
                pump(inner.getInputStream(), client);
                up.get();
            }
        } catch (Exception e) {
            // the client or the server went away
        }
    }

    private static void pump(InputStream in, Socket to) {
        try {
            in.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // the other side is closed
        }
    }

    /** Starts a server on a free loopback port with the data in dataDir (stubs/backend/data). */
    public static BackendServer start(File dataDir) throws Exception {
        BackendServer server = new BackendServer(dataDir);
        server.http.start();
        server.https.start();
        server.threads.execute(() -> {
            while (!server.socket.isClosed())
                try {
                    Socket client = server.socket.accept();
                    server.threads.execute(() -> server.forward(client));
                } catch (IOException e) {
                    // stopped
                }
        });
        return server;
    }

    public static BackendServer start() throws Exception {
        return start(new File("stubs/backend/data"));
    }

    public String getUrl() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            // closed
        }
        http.stop(0);
        https.stop(0);
    }

    /** The data file name.json, read once; a run may change it to set up a case. */
    public JsonObject data(String name) {
        return data.computeIfAbsent(name, n -> {
            try {
                return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, n + ".json").toPath()),
                        StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Logs the user in: a new bearer token, the user's latest login. */
    public String issueToken(String user) {
        String token = java.util.UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        latestLogin.put(user, token);
        return token;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request();
            request.exchange = exchange;
            request.method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            for (String stage : STAGES) {
                if (path.startsWith("/" + stage + "/")) {
                    path = path.substring(stage.length() + 1);
                    break;
                }
            }
            request.path = path;
            request.query = parseQuery(exchange.getRequestURI().getRawQuery());
            request.body = readAll(exchange.getRequestBody());
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.toLowerCase().startsWith("bearer ")) {
                request.token = auth.substring(7).trim();
                request.user = tokens.get(request.token);
            }
            Answer answer = null;
            for (Api api : apis) {
                answer = api.handle(this, request);
                if (answer != null)
                    break;
            }
            log.add(request.method + " " + exchange.getRequestURI());
            if (answer == null)
                answer = error(404, "Bulunamadi: " + path);
            byte[] bytes = answer.body;
            exchange.getResponseHeaders().set("Content-Type", answer.type);
            exchange.sendResponseHeaders(answer.status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    // ---- answers

    public static Answer json(Object value) {
        return new Answer(200, value instanceof String ? (String) value : new Gson().toJson(value), "application/json; charset=utf-8");
    }

    /** The app's error convention: {"error":{"message":...}}, with the given HTTP status. */
    public static Answer error(int status, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return new Answer(status, body.toString(), "application/json; charset=utf-8");
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty())
            return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(key), decode(value));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
