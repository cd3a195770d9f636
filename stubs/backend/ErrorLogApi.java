// Stand-in backend (see BackendServer): the error log the app posts (helpers/ErrorLoger), kept in data/errorlog.json's "logs".
package backend;

class ErrorLogApi implements BackendServer.Api {

    @Override
    public BackendServer.Answer handle(BackendServer server, BackendServer.Request request) {
        if (!request.path.equals("/api/errorlog") || !request.method.equals("POST"))
            return null;
        server.data("errorlog").getAsJsonArray("logs").add(request.json());
        return BackendServer.json("{}");
    }
}
