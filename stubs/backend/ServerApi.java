// Stand-in backend (see BackendServer): the server switch of the settings screen, the endpoint of a stage.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * POST /api/server/{state}: for a stage listed in servers.json, the stage (its name as the app's
 * ApplicationState spells it) and this server's address with the stage as a path prefix, which
 * BackendServer takes off again; any other state is not found.
 */
class ServerApi implements BackendServer.Api {

    @Override
    public BackendServer.Answer handle(BackendServer server, BackendServer.Request request) {
        if (!request.path.startsWith("/api/server/") || !request.method.equals("POST"))
            return null;
        String stage = request.path.substring("/api/server/".length());
        for (JsonElement listed : server.data("servers").getAsJsonArray("stages")) {
            if (listed.getAsString().equals(stage)) {
                JsonObject answer = new JsonObject();
                answer.addProperty("stage", stage.toUpperCase());
                answer.addProperty("endpoint", server.getUrl() + "/" + stage);
                return BackendServer.json(answer);
            }
        }
        return BackendServer.error(404, "Bilinmeyen sunucu: " + stage);
    }
}
