// Stand-in backend (see BackendServer): the calls the app makes when it starts, init and the menu tree.
package backend;

import com.google.gson.JsonObject;

import java.util.UUID;

class StartApi implements BackendServer.Api {

    @Override
    public BackendServer.Answer handle(BackendServer server, BackendServer.Request request) {
        if (request.path.equals("/api/init") && request.method.equals("POST"))
            return init(server, request.json());
        if (request.path.startsWith("/api/menu/") && request.method.equals("GET"))
            return BackendServer.json(server.data("menu"));
        return null;
    }

    /**
     * Answers a new track id and the languages; when the posted version code is older than the
     * latest in init.json, the update prompt of that file, forced (status 2) or optional.
     */
    private BackendServer.Answer init(BackendServer server, JsonObject version) {
        JsonObject data = server.data("init");
        JsonObject answer = new JsonObject();
        answer.addProperty("init_track_id", UUID.randomUUID().toString());
        answer.add("available_languages", data.get("available_languages"));
        int posted = version.has("version_code") ? version.get("version_code").getAsInt() : 0;
        if (posted < data.get("latest_version_code").getAsInt()) {
            JsonObject update = data.getAsJsonObject("update").deepCopy();
            update.addProperty("update_status", data.get("update_forced").getAsBoolean() ? 2 : 1);
            answer.add("update", update);
        }
        return BackendServer.json(answer);
    }
}
