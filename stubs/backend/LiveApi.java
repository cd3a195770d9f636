// Stand-in backend (see BackendServer): live TV and the matches of the week, with their CDNs, tickets and guide.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers from data/live.json: the channel pages of a category with each channel's current and
 * next programme (taken from the channel's daily schedule), the matches of a catalog, the CDN list
 * of a channel or match, the day's guide of a channel, and tickets. A ticket needs a logged-in user
 * whose rights (per package, with an end date) cover the channel or match; the CDN list tells the
 * remaining span of that right in seconds (time_span). On a direct CDN (provider 1) the ticket is
 * a token on the stream's URL, which this server then serves as a live HLS stream with a Widevine
 * key tag; the answer also carries the DRM values (drm_token, proxy_url, a DRM ticket of type 1)
 * that its licence (/api/live/license) checks, given while the login is the account's latest. On
 * the P2P CDN (provider 2, prirono:// links) it is a prirono_ticket whose auth_hash is the
 * lowercase hex SHA-256 of auth_info + ":" + link, the rule the P2P host checks, for the link of
 * live.json.
 */
class LiveApi implements BackendServer.Api {

    static final int DIRECT_CDN = 1;
    static final int P2P_CDN = 2;
    private static final long SEGMENT_MS = 2000;
    private static final long MATCH_MS = 2 * 60 * 60 * 1000;

    /** Issued stream tickets: ticket -> {the CDN uri it opens, item id, DRM ticket, DRM token, user, bearer token}. */
    private final Map<String, String[]> tickets = new ConcurrentHashMap<>();

    @Override
    public BackendServer.Answer handle(BackendServer server, BackendServer.Request request) {
        String[] p = request.path.split("/");
        boolean get = request.method.equals("GET");
        if (request.path.equals("/api/channels") && get)
            return channels(server, request.query);
        if (request.path.equals("/api/events") && get)
            return events(server, request.query.get("catalog"));
        if (request.path.equals("/api/channels/ticket") || request.path.equals("/api/events/ticket"))
            return ticket(server, request);
        if (request.path.equals("/api/live/license") && request.method.equals("POST"))
            return license(server, request);
        if (request.path.equals("/api/guide/daily"))
            return guide(server, request.json());
        if (p.length == 5 && p[2].equals("channels") && p[4].equals("cdn") && get)
            return cdn(server, request, find(server, "channels", p[3]));
        if (p.length == 7 && p[2].equals("events") && p[4].equals("usages") && p[6].equals("cdn") && get)
            return cdn(server, request, find(server, "events", p[3]));
        if (p.length == 5 && p[1].equals("live") && get)
            return stream(request, p);
        return null;
    }

    private BackendServer.Answer channels(BackendServer server, Map<String, String> query) {
        JsonArray ids = server.data("live").getAsJsonObject("categories").getAsJsonArray(query.get("category"));
        if (ids == null)
            return BackendServer.error(200, "Kategori bulunamadi.");
        int size = Integer.parseInt(query.getOrDefault("pageSize", "24"));
        int first = (Integer.parseInt(query.getOrDefault("pageIndex", "1")) - 1) * size;
        JsonArray page = new JsonArray();
        long now = System.currentTimeMillis();
        for (int i = first; i >= 0 && i < ids.size() && i < first + size; i++) {
            JsonObject channel = find(server, "channels", ids.get(i).getAsString());
            JsonArray day = programmes(server, channel, now);
            JsonObject guide = new JsonObject();
            for (int k = 0; k < day.size(); k++) {
                if (millis(day.get(k), "utc_end_date_time") > now) {
                    guide.add("now", day.get(k).getAsJsonObject().get("program_name"));
                    guide.add("next", day.get(Math.min(k + 1, day.size() - 1)).getAsJsonObject().get("program_name"));
                    break;
                }
            }
            JsonObject item = new JsonObject();
            item.add("id", channel.get("id"));
            item.add("name", channel.get("name"));
            item.add("guide", guide);
            JsonObject media = new JsonObject();
            media.addProperty("poster", server.getUrl() + "/posters/channel" + channel.get("id").getAsString() + ".png");
            item.add("media", media);
            page.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("channels", page);
        return BackendServer.json(answer);
    }

    /** The matches of a catalog; live from kick-off for two hours, then finished with the score. */
    private BackendServer.Answer events(BackendServer server, String catalog) {
        JsonArray matches = server.data("live").getAsJsonObject("event_catalogs").getAsJsonArray(catalog);
        if (matches == null)
            return BackendServer.error(200, "Katalog bulunamadi.");
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US);
        long now = System.currentTimeMillis();
        JsonArray list = new JsonArray();
        for (JsonElement id : matches) {
            JsonObject match = find(server, "events", id.getAsString());
            long start = now + (long) (match.get("starts_in_hours").getAsDouble() * 3600000);
            JsonObject info = new JsonObject();
            info.addProperty("is_live", start <= now && now < start + MATCH_MS);
            info.addProperty("is_finished", now >= start + MATCH_MS);
            info.addProperty("start_date", format.format(new Date(start)));
            JsonObject item = new JsonObject();
            item.add("id", match.get("id"));
            item.add("usage_spec_id", match.get("usage_spec_id"));
            item.add("home_team", team(match.getAsJsonObject("home_team"), start <= now));
            item.add("away_team", team(match.getAsJsonObject("away_team"), start <= now));
            item.add("event_info", info);
            list.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("sport_contents", list);
        return BackendServer.json(answer);
    }

    private static JsonObject team(JsonObject team, boolean started) {
        JsonObject copy = team.deepCopy();
        if (!started)
            copy.remove("score");
        return copy;
    }

    /** The HD and SD entries of the item's CDN, and how long the user's right on it still runs. */
    private BackendServer.Answer cdn(BackendServer server, BackendServer.Request request, JsonObject item) {
        if (item == null)
            return BackendServer.error(200, "Yayin bulunamadi.");
        JsonArray list = new JsonArray();
        for (String quality : new String[]{"hd", "sd"}) {
            JsonObject entry = new JsonObject();
            entry.addProperty("uri", uri(server, item, quality));
            entry.addProperty("hd", quality.equals("hd"));
            entry.addProperty("provider", item.get("cdn").getAsString().equals("p2p") ? P2P_CDN : DIRECT_CDN);
            entry.add("provider_str", item.get("cdn"));
            list.add(entry);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("stream_format", "2");
        answer.add("cdn_list", list);
        answer.addProperty("live_event", item.has("usage_spec_id"));
        answer.addProperty("event_data", item.get("id").getAsString());
        long end = rightEnd(server, request.user, item);
        if (end > System.currentTimeMillis())
            answer.addProperty("time_span", (end - System.currentTimeMillis()) / 1000);
        return BackendServer.json(answer);
    }

    private static String uri(BackendServer server, JsonObject item, String quality) {
        return item.get("cdn").getAsString().equals("p2p") ? item.get("link").getAsString() + "/" + quality
                : server.getUrl() + "/live/" + item.get("id").getAsString() + "/" + quality + "/index.m3u8";
    }

    private BackendServer.Answer ticket(BackendServer server, BackendServer.Request request) {
        JsonObject body = request.json();
        boolean event = request.path.startsWith("/api/events");
        JsonObject item = find(server, event ? "events" : "channels",
                body.has(event ? "event_id" : "channel_id") ? body.get(event ? "event_id" : "channel_id").getAsString() : "");
        String link = body.has("cdn_uri") ? body.get("cdn_uri").getAsString() : "";
        if (request.user == null)
            return BackendServer.error(200, "Izlemek icin giris yapmalisiniz.");
        String quality = link.contains("/hd") ? "hd" : "sd";
        boolean p2p = item != null && item.get("cdn").getAsString().equals("p2p");
        if (item == null || !p2p && !link.equals(uri(server, item, quality)))
            return BackendServer.error(200, "Yayin bulunamadi.");
        if (rightEnd(server, request.user, item) <= System.currentTimeMillis())
            return BackendServer.error(200, "Bu yayini izleme hakkiniz bulunmamaktadir.");
        JsonObject ticket = new JsonObject();
        ticket.addProperty("ticket_type", 0);
        JsonArray list = new JsonArray();
        list.add(ticket);
        JsonObject answer = new JsonObject();
        if (p2p) {
            // Signed for the channel's link as this server knows it; the P2P network checks it
            // against the link the app plays.
            JsonObject prirono = new JsonObject();
            prirono.addProperty("auth_info", request.user);
            prirono.addProperty("auth_hash", sha256Hex(request.user + ":" + uri(server, item, quality)));
            ticket.add("prirono_ticket", prirono);
        } else {
            String token = UUID.randomUUID().toString().replace("-", "");
            String[] drm = {UUID.randomUUID().toString().replace("-", ""), UUID.randomUUID().toString().replace("-", "")};
            tickets.put(token, new String[]{link, item.get("id").getAsString(), drm[0], drm[1], request.user, request.token});
            ticket.addProperty("ticket", token);
            ticket.addProperty("cdn_uri_with_ticket", link + "?ticket=" + token);
            JsonObject drmTicket = new JsonObject();
            drmTicket.addProperty("ticket", drm[0]);
            drmTicket.addProperty("ticket_type", 1);
            list.add(drmTicket);
            answer.addProperty("drm_token", drm[1]);
            answer.addProperty("proxy_url", server.getUrl() + "/api/live/license");
        }
        answer.add("ticket_list", list);
        // The user's login session: a check of it can tell a later login of the same account.
        answer.addProperty("multi_play_session_key", server.account.sessionKey(request.token));
        return BackendServer.json(answer);
    }

    /**
     * The player's key request (the item id, from the playlist's key tag) with the stream ticket
     * (X-ErDRM-Message), DRM ticket (X-CB-Ticket) and DRM token (Authorization) issued with it.
     */
    private BackendServer.Answer license(BackendServer server, BackendServer.Request request) {
        com.sun.net.httpserver.Headers headers = request.exchange.getRequestHeaders();
        String[] issued = tickets.get(String.valueOf(headers.getFirst("X-ErDRM-Message")));
        return VodApi.license(issued != null && issued[1].equals(request.body) && issued[2].equals(headers.getFirst("X-CB-Ticket"))
                && issued[3].equals(headers.getFirst("Authorization")) && issued[5].equals(server.latestLogin.get(issued[4])), request.body);
    }

    /** The user's right on the item's package ends then (0 for none). */
    private static long rightEnd(BackendServer server, String user, JsonObject item) {
        JsonObject rights = user == null ? null : server.data("live").getAsJsonObject("rights").getAsJsonObject(user);
        String pack = item.get("package").getAsString();
        return rights == null || !rights.has(pack) ? 0 : Instant.parse(rights.get(pack).getAsString()).toEpochMilli();
    }

    /** The programmes of the channel for the day (UTC) of "Day", else of today. */
    private BackendServer.Answer guide(BackendServer server, JsonObject body) {
        JsonObject channel = find(server, "channels", body.has("ChannelId") ? body.get("ChannelId").getAsString() : "");
        if (channel == null)
            return BackendServer.error(200, "Kanal bulunamadi.");
        long day = System.currentTimeMillis();
        if (body.has("Day"))
            day = Instant.parse(body.get("Day").getAsString().replace(' ', 'T') + "Z").toEpochMilli();
        JsonObject answer = new JsonObject();
        answer.add("programs", programmes(server, channel, day));
        return BackendServer.json(answer);
    }

    /** The channel's schedule repeated from 00:00 to 24:00 UTC of the day that holds the time. */
    private static JsonArray programmes(BackendServer server, JsonObject channel, long time) {
        JsonArray schedule = server.data("live").getAsJsonObject("schedules").getAsJsonArray(channel.get("schedule").getAsString());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long start = time - time % (24 * 3600000L);
        long end = start + 24 * 3600000L;
        JsonArray day = new JsonArray();
        for (int i = 0; start < end; i++) {
            JsonArray entry = schedule.get(i % schedule.size()).getAsJsonArray();
            long minutes = entry.get(1).getAsLong();
            JsonObject programme = new JsonObject();
            programme.addProperty("program_id", channel.get("id").getAsInt() * 1000 + i);
            programme.addProperty("program_name", entry.get(0).getAsString());
            programme.addProperty("utc_start_date", format.format(new Date(start)));
            programme.addProperty("utc_end_date_time", format.format(new Date(start + minutes * 60000)));
            programme.addProperty("duration", minutes);
            day.add(programme);
            start += minutes * 60000;
        }
        return day;
    }

    private static long millis(JsonElement programme, String key) {
        return Instant.parse(programme.getAsJsonObject().get(key).getAsString()).toEpochMilli();
    }

    /**
     * /live/(id)/(quality)/index.m3u8?ticket=T: a Widevine key tag (key id: the item id) and the 3
     * newest 2-second segments of a stream made from the clock; (n).ts?ticket=T: a segment,
     * MPEG-TS packets on a PID no programme uses.
     */
    private BackendServer.Answer stream(BackendServer.Request request, String[] p) {
        String[] issued = tickets.get(request.query.getOrDefault("ticket", ""));
        if (issued == null || !issued[0].contains(request.path.substring(0, request.path.lastIndexOf('/') + 1)))
            return BackendServer.error(403, "Gecersiz bilet.");
        String ticket = "?ticket=" + request.query.get("ticket");
        if (p[4].endsWith(".ts"))
            return new BackendServer.Answer(200, "G\u001f\u007f\u0010" + new String(new char[184]).replace('\0', ' '), "video/mp2t");
        long last = System.currentTimeMillis() / SEGMENT_MS;
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:5\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:" + (last - 2) + "\n" + VodApi.keyTag(p[2]));
        for (long n = last - 2; n <= last; n++)
            playlist.append("#EXTINF:2.0,\n").append(n).append(".ts").append(ticket).append('\n');
        return new BackendServer.Answer(200, playlist.toString(), "application/vnd.apple.mpegurl");
    }

    /** The channel or match with the id in live.json's list, else null. */
    private static JsonObject find(BackendServer server, String list, String id) {
        for (JsonElement item : server.data("live").getAsJsonArray(list))
            if (item.getAsJsonObject().get("id").getAsString().equals(id))
                return item.getAsJsonObject();
        return null;
    }

    private static String sha256Hex(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
