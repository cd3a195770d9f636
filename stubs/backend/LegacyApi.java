// Stand-in backend (see BackendServer): the older product calls that some screens still make, on
// the catalogue of data/catalog.json: a product's detail by id (POST /api/contents {"productId"},
// from a showcase link) and the search (POST /api/search {"keyword","pageInd","pageSize"}), both
// in the older product format.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

class LegacyApi implements BackendServer.Api {

    @Override
    public BackendServer.Answer handle(BackendServer server, BackendServer.Request request) {
        if (!request.method.equals("POST"))
            return null;
        JsonObject body = request.json();
        if (request.path.equals("/api/contents") && body.has("productId")) {
            JsonObject item = CatalogApi.find(server, body.get("productId").getAsString());
            if (item == null)
                return BackendServer.error(200, "Icerik bulunamadi: " + body.get("productId").getAsString());
            JsonObject answer = new JsonObject();
            answer.add("productDetail", product(server, item, "productId", "objReleases"));
            return BackendServer.json(answer);
        }
        if (request.path.equals("/api/search")) {
            String keyword = body.get("keyword").getAsString().toLowerCase(Locale.ROOT);
            int page = Integer.parseInt(body.get("pageInd").getAsString());
            int size = Integer.parseInt(body.get("pageSize").getAsString());
            JsonArray found = new JsonArray();
            for (JsonElement e : server.data("catalog").getAsJsonArray("contents")) {
                String title = e.getAsJsonObject().getAsJsonObject("localizable_title").get("title").getAsString();
                if (title.toLowerCase(Locale.ROOT).contains(keyword))
                    found.add(product(server, e.getAsJsonObject(), "ProductId", "ObjReleases"));
            }
            JsonArray answer = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++)
                answer.add(found.get(i));
            return BackendServer.json(answer);
        }
        return null;
    }

    private static JsonObject product(BackendServer server, JsonObject item, String idKey, String releasesKey) {
        JsonObject title = item.getAsJsonObject("localizable_title");
        JsonObject p = new JsonObject();
        p.addProperty(idKey, item.get("id").getAsString());
        p.addProperty("poster", server.getUrl() + "/posters/" + item.get("id").getAsString() + ".png");
        p.addProperty("usageSpecId", item.has("versions")
                ? item.getAsJsonArray("versions").get(0).getAsJsonObject().get("usage_spec_id").getAsString() : "0");
        p.addProperty("titleCaps", title.get("title").getAsString().toUpperCase(Locale.ROOT));
        p.addProperty("titleRegional", title.get("title").getAsString());
        p.addProperty("titleOriginal", title.get("title").getAsString());
        p.addProperty("genre", meta(item, "Tur"));
        p.addProperty("directors", "");
        p.addProperty("casts", "");
        p.addProperty("durationMin", meta(item, "Sure"));
        p.addProperty("licenceDescription", "");
        p.addProperty("officialRating", "");
        p.addProperty("officialReview", title.get("description").getAsString());
        p.addProperty("yearProduct", meta(item, "Yil"));
        p.addProperty("productType", item.get("type").getAsString());
        p.addProperty("isPermitted", true);
        p.addProperty("isSeries", item.get("type").getAsString().equals("SERIES"));
        p.add(releasesKey, new JsonArray());
        return p;
    }

    private static String meta(JsonObject item, String name) {
        if (item.has("metadata"))
            for (JsonElement m : item.getAsJsonArray("metadata"))
                if (m.getAsJsonObject().get("name").getAsString().equals(name))
                    return m.getAsJsonObject().get("value").getAsString();
        return "";
    }
}
