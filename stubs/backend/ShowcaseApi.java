// Stand-in backend (see BackendServer): the home screen's showcase, the banners of data/showcase.json.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class ShowcaseApi implements BackendServer.Api {

    /**
     * GET /api/showcase/<lang>: the banners for a language the app offers (init.json), each with its
     * image's address on this server (a one-colour poster, see CatalogApi).
     */
    @Override
    public BackendServer.Answer handle(BackendServer server, BackendServer.Request request) {
        if (!request.method.equals("GET") || !request.path.startsWith("/api/showcase/"))
            return null;
        String language = request.path.substring("/api/showcase/".length());
        boolean offered = false;
        for (JsonElement e : server.data("init").getAsJsonArray("available_languages"))
            offered |= e.getAsJsonObject().get("code").getAsString().equals(language);
        if (!offered)
            return BackendServer.error(200, "Dil desteklenmiyor: " + language);
        JsonObject answer = server.data("showcase").deepCopy();
        for (JsonElement e : answer.getAsJsonArray("showcases"))
            e.getAsJsonObject().addProperty("image_url", server.getUrl() + e.getAsJsonObject().get("image_url").getAsString());
        return BackendServer.json(answer);
    }
}
