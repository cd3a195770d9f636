// Stand-in backend (see BackendServer) and its CDN and DRM licence server for VOD playback: a
// version's CDN list, tickets for logged-in users, the HLS stream a ticket opens, its licence.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A ticket opens one asset's stream (/cdn/vod/<asset>/...: a Widevine-keyed HLS playlist of three
 * segments) and, for the user it was issued to, its licence (/api/vod/license).
 */
class VodApi implements BackendServer.Api {

    private static final Pattern CDN_LIST = Pattern.compile("/api/vod/([^/]+)/usages/([^/]+)/assets/([^/]+)/cdn");
    private static final Pattern CDN = Pattern.compile("/cdn/vod/([^/]+)/(index\\.m3u8|seg[0-2]\\.ts)");
    private static final String WIDEVINE = "urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed";

    /** Ticket -> {user, asset id}. */
    private final Map<String, String[]> tickets = new ConcurrentHashMap<>();

    @Override
    public BackendServer.Answer handle(BackendServer server, BackendServer.Request request) {
        Matcher m = CDN_LIST.matcher(request.path);
        if (m.matches() && request.method.equals("GET")) {
            JsonObject asset = asset(server, m.group(1), m.group(2), m.group(3));
            if (asset == null)
                return BackendServer.error(200, "Icerigin bu surumu bulunamadi: " + m.group(1));
            JsonObject cdn = new JsonObject();
            cdn.addProperty("uri", streamUri(server, m.group(3)));
            cdn.addProperty("hd", true);
            cdn.addProperty("provider", 0);
            cdn.addProperty("provider_str", "MULTI_DRM");
            cdn.addProperty("label", "HD");
            JsonObject answer = new JsonObject();
            answer.addProperty("stream_format", "2");
            answer.add("cdn_list", new JsonArray());
            // An asset marked "cdn": false is on no CDN yet: its list is empty.
            if (!asset.has("cdn") || asset.get("cdn").getAsBoolean())
                answer.getAsJsonArray("cdn_list").add(cdn);
            answer.addProperty("event_data", "vod:" + m.group(1));
            return BackendServer.json(answer);
        }
        if (request.path.equals("/api/vod/ticket") && request.method.equals("POST"))
            return ticket(server, request);
        if (request.path.equals("/api/vod/license") && request.method.equals("POST"))
            return license(request);
        m = CDN.matcher(request.path);
        if (m.matches() && request.method.equals("GET"))
            return stream(request, m.group(1), m.group(2));
        return null;
    }

    private BackendServer.Answer ticket(BackendServer server, BackendServer.Request request) {
        if (request.user == null)
            return BackendServer.error(200, "Izlemek icin giris yapmalisiniz.");
        JsonObject body = request.json();
        String id = string(body, "cms_content_id");
        String asset = string(body, "asset_id");
        if (!hasVersion(server, id, string(body, "usage_spec_id"), asset)
                || !streamUri(server, asset).equals(string(body, "cdn_uri")))
            return BackendServer.error(200, "Icerigin bu surumu bulunamadi: " + id);
        String ticket = UUID.randomUUID().toString().replace("-", "");
        tickets.put(ticket, new String[]{request.user, asset});
        JsonObject entry = new JsonObject();
        entry.addProperty("ticket", ticket);
        entry.addProperty("ticket_type", 0);
        entry.addProperty("ticket_type_str", "STREAM");
        entry.addProperty("cdn_uri_with_ticket", string(body, "cdn_uri") + "&" + ticket);
        JsonObject answer = new JsonObject();
        answer.addProperty("proxy_url", server.getUrl() + "/api/vod/license");
        answer.add("ticket_list", new JsonArray());
        answer.getAsJsonArray("ticket_list").add(entry);
        answer.addProperty("drm_token", UUID.randomUUID().toString().replace("-", ""));
        // The user's login session: a check of it can tell a later login of the same account.
        answer.addProperty("multi_play_session_key", server.account.sessionKey(request.token));
        return BackendServer.json(answer);
    }

    /** The playlist or a segment, for a ticket of that asset among the query's keys. */
    private BackendServer.Answer stream(BackendServer.Request request, String asset, String file) {
        String ticket = null;
        for (String key : request.query.keySet())
            if (tickets.containsKey(key) && tickets.get(key)[1].equals(asset))
                ticket = key;
        if (ticket == null)
            return new BackendServer.Answer(403, "Gecersiz bilet", "text/plain");
        if (file.endsWith(".ts"))
            return new BackendServer.Answer(200, nullPackets(), "video/mp2t");
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:5\n#EXT-X-TARGETDURATION:10\n"
                + "#EXT-X-PLAYLIST-TYPE:VOD\n" + keyTag(asset));
        for (int i = 0; i < 3; i++)
            playlist.append("#EXTINF:10.0,\nseg").append(i).append(".ts?").append(ticket).append('\n');
        return new BackendServer.Answer(200, playlist.append("#EXT-X-ENDLIST\n").toString(), "application/vnd.apple.mpegurl");
    }

    /**
     * The player's key request (the asset id, from the playlist's key tag) with the ticket
     * (X-ErDRM-Message) and the user's bearer token (Authorization) it was issued for.
     */
    private BackendServer.Answer license(BackendServer.Request request) {
        String[] issued = tickets.get(String.valueOf(request.exchange.getRequestHeaders().getFirst("X-ErDRM-Message")));
        return license(issued != null && issued[0].equals(request.user) && issued[1].equals(request.body), request.body);
    }

    /** The Widevine key tag of an HLS playlist: its key request is the key id. */
    static String keyTag(String keyId) {
        return "#EXT-X-KEY:METHOD=SAMPLE-AES,URI=\"data:text/plain;base64,"
                + Base64.getEncoder().encodeToString(keyId.getBytes(StandardCharsets.UTF_8))
                + "\",KEYFORMAT=\"" + WIDEVINE + "\",KEYFORMATVERSIONS=\"1\"\n";
    }

    /** The licence for the key request when the values the player sent are the issued ones. */
    static BackendServer.Answer license(boolean issued, String keyRequest) {
        if (!issued)
            return new BackendServer.Answer(403, "Lisans verilemedi", "text/plain");
        return new BackendServer.Answer(200, ("license:" + keyRequest).getBytes(StandardCharsets.UTF_8), "application/octet-stream");
    }

    private static boolean hasVersion(BackendServer server, String id, String usageSpecId, String assetId) {
        return asset(server, id, usageSpecId, assetId) != null;
    }

    private static JsonObject asset(BackendServer server, String id, String usageSpecId, String assetId) {
        JsonObject item = id == null ? null : CatalogApi.find(server, id);
        if (item != null && item.has("versions"))
            for (JsonElement version : item.getAsJsonArray("versions"))
                if (version.getAsJsonObject().get("usage_spec_id").getAsString().equals(usageSpecId))
                    for (JsonElement asset : version.getAsJsonObject().getAsJsonArray("assets"))
                        if (asset.getAsJsonObject().get("asset_id").getAsString().equals(assetId))
                            return asset.getAsJsonObject();
        return null;
    }

    private static String streamUri(BackendServer server, String assetId) {
        return server.getUrl() + "/cdn/vod/" + assetId + "/index.m3u8?format=2";
    }

    private static String string(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : null;
    }

    /** Ten MPEG-TS null packets: a segment with nothing in it to decode. */
    private static byte[] nullPackets() {
        byte[] ts = new byte[188 * 10];
        for (int p = 0; p < ts.length; p += 188) {
            Arrays.fill(ts, p, p + 188, (byte) 0xff);
            ts[p] = 0x47;
            ts[p + 1] = 0x1f;
            ts[p + 2] = (byte) 0xff;
            ts[p + 3] = 0x10;
        }
        return ts;
    }
}
