// Stand-in backend (see BackendServer): the VOD catalogue, from data/catalog.json: a catalog's
// contents by page, a content's detail, seasons, a season's episodes, versions, and the posters.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

class CatalogApi implements BackendServer.Api {

    private static final Pattern CONTENT = Pattern.compile("/api/contents/([^/]+)/(detail|versions|seasons)");
    private static final Pattern EPISODES = Pattern.compile("/api/contents/([^/]+)/seasons/([^/]+)/episodes");
    private static final Pattern POSTER = Pattern.compile("/posters/([^/]+)\\.png");

    @Override
    public BackendServer.Answer handle(BackendServer server, BackendServer.Request request) throws IOException {
        if (!request.method.equals("GET"))
            return null;
        if (request.path.equals("/api/contents"))
            return contents(server, request);
        Matcher m = EPISODES.matcher(request.path);
        if (m.matches())
            return episodes(server, request, m.group(1), m.group(2));
        m = CONTENT.matcher(request.path);
        if (m.matches()) {
            JsonObject item = find(server, m.group(1));
            if (item == null)
                return BackendServer.error(200, "Icerik bulunamadi: " + m.group(1));
            JsonObject answer = new JsonObject();
            if (m.group(2).equals("versions")) {
                answer.add("versions", item.get("versions"));
            } else {
                answer.add("content", content(server, item));
                if (m.group(2).equals("seasons"))
                    answer.add("seasons", seasons(item));
            }
            return BackendServer.json(answer);
        }
        m = POSTER.matcher(request.path);
        if (m.matches())
            return poster(m.group(1));
        return null;
    }

    /** ?catalog=&offset=&limit=: offset is the page number, from 1. */
    private BackendServer.Answer contents(BackendServer server, BackendServer.Request request) {
        String catalog = request.query.get("catalog");
        JsonArray all = new JsonArray();
        for (JsonElement e : server.data("catalog").getAsJsonArray("contents"))
            if (e.getAsJsonObject().getAsJsonArray("catalogs").contains(new JsonPrimitive(catalog)))
                all.add(content(server, e.getAsJsonObject()));
        if (all.size() == 0)
            return BackendServer.error(200, "Katalog bulunamadi: " + catalog);
        JsonObject answer = new JsonObject();
        answer.add("contents", page(all, request));
        return BackendServer.json(answer);
    }

    private BackendServer.Answer episodes(BackendServer server, BackendServer.Request request, String id, String seasonId) {
        JsonObject item = find(server, id);
        if (item != null && item.has("seasons"))
            for (JsonElement season : item.getAsJsonArray("seasons"))
                if (season.getAsJsonObject().get("id").getAsString().equals(seasonId)) {
                    JsonArray episodes = new JsonArray();
                    for (JsonElement e : season.getAsJsonObject().getAsJsonArray("episodes")) {
                        JsonObject episode = e.getAsJsonObject().deepCopy();
                        episode.remove("versions");
                        episodes.add(episode);
                    }
                    JsonObject answer = new JsonObject();
                    answer.add("episodes", page(episodes, request));
                    return BackendServer.json(answer);
                }
        return BackendServer.error(200, "Sezon bulunamadi: " + id + "/" + seasonId);
    }

    private static JsonArray page(JsonArray all, BackendServer.Request request) {
        int limit = Integer.parseInt(request.query.getOrDefault("limit", "24"));
        int from = (Integer.parseInt(request.query.getOrDefault("offset", "1")) - 1) * limit;
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, from); i < Math.min(all.size(), from + limit); i++)
            page.add(all.get(i));
        return page;
    }

    /** A content or an episode by id, else null. */
    static JsonObject find(BackendServer server, String id) {
        for (JsonElement e : server.data("catalog").getAsJsonArray("contents")) {
            JsonObject content = e.getAsJsonObject();
            if (content.get("id").getAsString().equals(id))
                return content;
            if (content.has("seasons"))
                for (JsonElement season : content.getAsJsonArray("seasons"))
                    for (JsonElement episode : season.getAsJsonObject().getAsJsonArray("episodes"))
                        if (episode.getAsJsonObject().get("id").getAsString().equals(id))
                            return episode.getAsJsonObject();
        }
        return null;
    }

    /** The content as the app reads it: without the stand-in's own keys, with its poster's URL. */
    private static JsonObject content(BackendServer server, JsonObject item) {
        JsonObject content = item.deepCopy();
        content.remove("catalogs");
        content.remove("versions");
        content.remove("seasons");
        // An item's own "media" stays as it is (null: a content with no media yet)
        if (!item.has("media")) {
            JsonObject media = new JsonObject();
            media.addProperty("poster", server.getUrl() + "/posters/" + item.get("id").getAsString() + ".png");
            content.add("media", media);
        }
        return content;
    }

    private static JsonArray seasons(JsonObject item) {
        JsonArray seasons = new JsonArray();
        if (item.has("seasons"))
            for (JsonElement e : item.getAsJsonArray("seasons")) {
                JsonObject season = e.getAsJsonObject().deepCopy();
                season.remove("episodes");
                seasons.add(season);
            }
        return seasons;
    }

    /** A placeholder poster: one colour, taken from the id. */
    private static BackendServer.Answer poster(String id) throws IOException {
        BufferedImage image = new BufferedImage(120, 180, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((float) (((id.hashCode() & 0x7fffffff) * 0.618034) % 1), 0.6f, 0.7f);
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++)
                image.setRGB(x, y, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new BackendServer.Answer(200, png.toByteArray(), "image/png");
    }
}
