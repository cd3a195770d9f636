// Stand-in backend (see BackendServer): the advert server of the pre-roll adverts, from
// data/adverts.json: an advert's VAST document, its media file and its tracking URLs.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class AdvertApi implements BackendServer.Api {

    private static final Pattern VAST = Pattern.compile("/ads/vast/([^/]+)");
    private static final Pattern MEDIA = Pattern.compile("/ads/media/([^/]+)\\.mp4");
    private static final Pattern TRACK = Pattern.compile("/ads/track/([^/]+)/([^/]+)");
    static final String[] EVENTS = {"impression", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "pause"};

    @Override
    public BackendServer.Answer handle(BackendServer server, BackendServer.Request request) throws IOException {
        Matcher m = VAST.matcher(request.path);
        if (m.matches() && request.method.equals("GET"))
            return vast(server, find(server, m.group(1)));
        m = MEDIA.matcher(request.path);
        if (m.matches() && request.method.equals("GET") && find(server, m.group(1)) != null)
            return new BackendServer.Answer(200, mp4(seconds(find(server, m.group(1)))), "video/mp4");
        m = TRACK.matcher(request.path);
        if (m.matches() && request.method.equals("POST") && find(server, m.group(1)) != null
                && Arrays.asList(EVENTS).contains(m.group(2)))
            return new BackendServer.Answer(200, new byte[0], "text/plain");
        return null;
    }

    private static JsonObject find(BackendServer server, String id) {
        for (JsonElement e : server.data("adverts").getAsJsonArray("adverts"))
            if (e.getAsJsonObject().get("id").getAsString().equals(id))
                return e.getAsJsonObject();
        return null;
    }

    /** A VAST 2.0 inline linear advert; an unknown advert gets VAST's empty answer (no ad). */
    private static BackendServer.Answer vast(BackendServer server, JsonObject ad) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<VAST version=\"2.0\">");
        if (ad != null) {
            String id = ad.get("id").getAsString();
            String track = server.getUrl() + "/ads/track/" + id + "/";
            xml.append("<Ad id=\"").append(id).append("\"><InLine><AdSystem>Stand-in</AdSystem><AdTitle>")
                    .append(ad.get("title").getAsString()).append("</AdTitle><Impression>").append(track)
                    .append("impression</Impression><Creatives><Creative><Linear><Duration>")
                    .append(ad.get("duration").getAsString()).append("</Duration><TrackingEvents>");
            for (int i = 1; i < EVENTS.length; i++)
                xml.append("<Tracking event=\"").append(EVENTS[i]).append("\">").append(track).append(EVENTS[i]).append("</Tracking>");
            xml.append("</TrackingEvents><VideoClicks><ClickThrough>").append(ad.get("click_through").getAsString())
                    .append("</ClickThrough></VideoClicks><MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"")
                    .append(ad.get("width").getAsInt()).append("\" height=\"").append(ad.get("height").getAsInt()).append("\">")
                    .append(server.getUrl()).append("/ads/media/").append(id).append(".mp4</MediaFile></MediaFiles>")
                    .append("</Linear></Creative></Creatives></InLine></Ad>");
        }
        return new BackendServer.Answer(200, xml.append("</VAST>").toString(), "application/xml; charset=utf-8");
    }

    private static int seconds(JsonObject ad) {
        String[] hms = ad.get("duration").getAsString().split(":");
        return Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
    }

    /** The media file: an MP4 header (ftyp, and a movie header with the advert's duration) and no tracks. */
    private static byte[] mp4(int seconds) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(20);
        out.write("ftypisom".getBytes(StandardCharsets.US_ASCII));
        out.writeInt(0x200);
        out.write("isom".getBytes(StandardCharsets.US_ASCII));
        out.writeInt(8 + 108);
        out.write("moov".getBytes(StandardCharsets.US_ASCII));
        out.writeInt(108);
        out.write("mvhd".getBytes(StandardCharsets.US_ASCII));
        out.writeInt(0); // version and flags
        out.writeInt(0); // creation time
        out.writeInt(0); // modification time
        out.writeInt(1000); // time scale
        out.writeInt(seconds * 1000); // duration
        out.writeInt(0x00010000); // rate 1.0
        out.writeShort(0x0100); // volume 1.0
        out.write(new byte[10]);
        for (int matrix : new int[] {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000})
            out.writeInt(matrix);
        out.write(new byte[24]);
        out.writeInt(1); // next track id
        return bytes.toByteArray();
    }
}
