// Stand-in backend (see BackendServer): the push registration (gcm/GcmRegistration, over HTTPS), kept in data/gcm.json's "registrations".
package backend;

import com.google.gson.JsonObject;

class GcmApi implements BackendServer.Api {

    @Override
    public BackendServer.Answer handle(BackendServer server, BackendServer.Request request) {
        if (!request.path.equals("/api/gcm/register") || !request.method.equals("POST"))
            return null;
        JsonObject registration = request.json();
        if (!registration.has("CommunicationKey") || !registration.has("Version"))
            return BackendServer.error(400, "CommunicationKey ve Version gerekli");
        server.data("gcm").getAsJsonArray("registrations").add(registration);
        return BackendServer.json("{}");
    }
}
