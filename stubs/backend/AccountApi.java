// Stand-in backend (see BackendServer): the account calls, password login, logout, password reminder, the one-session check and the QR-code login of a TV.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Users (e-mail, password, id, country code) are in users.json. A login hands out a bearer token
 * and makes it the user's latest session; a play session key (sessionKey, for the ticket calls)
 * names the login it was taken under, and its check reports a newer login of the same user. A TV
 * shows a code from issueQrCode; a logged-in phone that posts it logs the TV in, once.
 */
public class AccountApi implements BackendServer.Api {

    static final String MSG_LOGIN = "E-posta adresi veya sifre hatali.";
    static final String MSG_NO_USER = "Bu e-posta adresiyle kayitli uye bulunamadi.";
    static final String MSG_TOKEN = "Oturum gecersiz, lutfen giris yapin.";
    static final String MSG_MULTILOGIN = "Hesabiniza baska bir cihazdan giris yapildi.";
    static final String MSG_QRCODE = "Gecersiz veya kullanilmis kod.";

    /** Play session key -> token of the login it belongs to. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** QR code -> "" while waiting, then the e-mail of the user who logged the TV in. */
    private final Map<String, String> qrCodes = new ConcurrentHashMap<>();

    @Override
    public BackendServer.Answer handle(BackendServer server, BackendServer.Request request) {
        String path = request.path;
        if (path.equals("/token") && request.method.equals("POST"))
            return login(server, request.form());
        if (path.equals("/api/account/rememberpassword") && request.method.equals("POST"))
            return user(server, string(request.json(), "Username")) == null
                    ? BackendServer.error(200, MSG_NO_USER) : BackendServer.json(new JsonObject());
        if (!path.equals("/api/account/logout") && !path.equals("/api/account/qrcode")
                && !(path.startsWith("/api/sessions/") && path.endsWith("/check")))
            return null;
        if (request.user == null)
            return BackendServer.error(401, MSG_TOKEN);
        if (path.equals("/api/account/logout")) {
            server.tokens.remove(request.token);
            return BackendServer.json(new JsonObject());
        }
        if (path.equals("/api/account/qrcode"))
            return qrCode(request.user, string(request.json(), "AuthCode"));
        String token = sessions.get(path.substring("/api/sessions/".length(), path.length() - "/check".length()));
        if (token == null)
            return BackendServer.error(404, MSG_TOKEN);
        String user = server.tokens.get(token);
        return user != null && !token.equals(server.latestLogin.get(user))
                ? BackendServer.error(200, MSG_MULTILOGIN) : BackendServer.json(new JsonObject());
    }

    /** The OAuth2 password grant: a token answer, or the error object the login screen shows. */
    private BackendServer.Answer login(BackendServer server, Map<String, String> form) {
        JsonObject user = user(server, form.get("username"));
        if (!"password".equals(form.get("grant_type")) || user == null
                || !user.get("password").getAsString().equals(form.get("password")))
            return BackendServer.error(200, MSG_LOGIN);
        String email = user.get("email").getAsString();
        String token = server.issueToken(email);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", token);
        answer.addProperty("token_type", "bearer");
        answer.addProperty("expires_in", 86400);
        answer.add("user_id", user.get("id"));
        return BackendServer.json(answer);
    }

    private BackendServer.Answer qrCode(String user, String code) {
        if (code == null || !qrCodes.replace(code, "", user))
            return BackendServer.error(200, MSG_QRCODE);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "200");
        return BackendServer.json(answer);
    }

    /** A play session key for the login of the token, as a ticket answer carries it. */
    public String sessionKey(String token) {
        String key = UUID.randomUUID().toString();
        sessions.put(key, token);
        return key;
    }

    /** A new code, as a TV shows it for the phone to scan. */
    public String issueQrCode() {
        String code = UUID.randomUUID().toString().substring(0, 8).toUpperCase();
        qrCodes.put(code, "");
        return code;
    }

    static JsonObject user(BackendServer server, String email) {
        for (JsonElement user : server.data("users").getAsJsonArray("users"))
            if (user.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(email == null ? "" : email.trim()))
                return user.getAsJsonObject();
        return null;
    }

    private static String string(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }
}
