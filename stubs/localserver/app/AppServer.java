/*
 * Stand-in for the app's server (the Selvebex API, its image host and its Pusher service), for
 * running the app on this machine. It keeps all state in memory; nothing persists between runs.
 */
package localserver.app;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The HTTP side: routes under /api/api.php/, the Pusher auth URL and the images it hands out.
 * Start: java localserver.app.AppServer [httpPort] [pusherPort] (defaults 8090 and 6001).
 */
public class AppServer {

    /** One request, as a handler sees it. */
    public static class Call {
        public String method;
        /** The path after /api/api.php/, without the query. */
        public String path;
        public Map<String, List<String>> query = new LinkedHashMap<String, List<String>>();
        public Map<String, String> headers = new LinkedHashMap<String, String>();
        public JsonObject body = new JsonObject();
        public String rawBody = "";
        /** The bytes of the multipart part "image_data", if any. */
        public byte[] image;
        /** The signed-in user (routes that need a session never see null here). */
        public Account user;
        /** The groups of the route's pattern. */
        public String[] groups = new String[0];

        public String query(String name) {
            List<String> values = query.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        public String str(String name) {
            JsonElement e = body.get(name);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        public int integer(String name, int otherwise) {
            try {
                return Integer.parseInt(str(name));
            } catch (RuntimeException e) {
                return otherwise;
            }
        }
    }

    /** A status with a JSON body, or none for 204. */
    public static class Reply {
        public final int status;
        public final JsonObject body;
        public byte[] bytes;
        public String type = "application/json";

        public Reply(int status, JsonObject body) {
            this.status = status;
            this.body = body;
        }

        public static Reply of(int status, JsonObject body) {
            return new Reply(status, body);
        }

        public static Reply ok(JsonObject body) {
            return new Reply(200, body);
        }

        public static Reply noContent() {
            return new Reply(204, null);
        }

        /** {"message": text} with the given status. */
        public static Reply message(int status, String text) {
            JsonObject body = new JsonObject();
            body.addProperty("message", text);
            return new Reply(status, body);
        }
    }

    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    private static class Route {
        String method;
        Pattern pattern;
        boolean session;
        Handler handler;
    }

    private final List<Route> routes = new ArrayList<Route>();
    final Store store;
    HttpServer http;

    public AppServer(Store store) {
        this.store = store;
    }

    /** A route under /api/api.php/ whose path matches the regex; with session, 401 unless the cookies match. */
    public void route(String method, String regex, boolean session, Handler handler) {
        Route route = new Route();
        route.method = method;
        route.pattern = Pattern.compile(regex);
        route.session = session;
        route.handler = handler;
        routes.add(route);
    }

    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Reply reply;
                try {
                    reply = dispatch(exchange);
                } catch (Exception e) {
                    e.printStackTrace();
                    reply = Reply.message(500, "server error: " + e);
                }
                send(exchange, reply);
            }
        });
        http.start();
    }

    Reply dispatch(HttpExchange exchange) throws Exception {
        String fullPath = exchange.getRequestURI().getRawPath();
        Call call = new Call();
        call.method = exchange.getRequestMethod();
        for (String name : exchange.getRequestHeaders().keySet()) {
            call.headers.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
        }
        parseQuery(exchange.getRequestURI().getRawQuery(), call.query);
        byte[] raw = readAll(exchange.getRequestBody());
        String type = call.headers.get("content-type");
        if (type != null && type.startsWith("multipart/")) {
            call.image = Multipart.part(raw, type, "image_data");
        } else {
            call.rawBody = new String(raw, StandardCharsets.UTF_8);
            if (call.rawBody.trim().startsWith("{")) {
                call.body = new JsonParser().parse(call.rawBody).getAsJsonObject();
            } else {
                parseQuery(call.rawBody, call.query);
            }
        }
        if (fullPath.startsWith("/images/")) {
            byte[] image = store.image(fullPath.substring("/images/".length()));
            if (image == null) {
                return Reply.message(404, "no such image");
            }
            Reply reply = Reply.ok(null);
            reply.bytes = image;
            reply.type = "image/jpeg";
            return reply;
        }
        if (fullPath.equals("/messages/pusher_auth.php")) {
            return store.pusher.authorize(call, store.accounts.fromHeaders(call.headers));
        }
        String prefix = "/api/api.php/";
        if (!fullPath.startsWith(prefix)) {
            return Reply.message(404, "not found: " + fullPath);
        }
        call.path = URLDecoder.decode(fullPath.substring(prefix.length()), "UTF-8");
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(call.path);
            if (!route.method.equals(call.method) || !m.matches()) {
                continue;
            }
            call.groups = new String[m.groupCount()];
            for (int i = 0; i < call.groups.length; i++) {
                call.groups[i] = m.group(i + 1);
            }
            if (route.session) {
                call.user = store.accounts.fromCookies(call.headers.get("cookie"));
                if (call.user == null) {
                    return Reply.message(401, "Please sign in again.");
                }
            }
            synchronized (store) {
                return route.handler.handle(call);
            }
        }
        return Reply.message(404, "no route for " + call.method + " " + call.path);
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        byte[] bytes = reply.bytes != null ? reply.bytes
                : reply.body == null ? new byte[0] : reply.body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.status == 204 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        if (reply.status != 204) {
            out.write(bytes);
        }
        out.close();
    }

    static void parseQuery(String raw, Map<String, List<String>> into) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!into.containsKey(name)) {
                into.put(name, new ArrayList<String>());
            }
            into.get(name).add(value);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        int pusherPort = args.length > 1 ? Integer.parseInt(args[1]) : 6001;
        String seed = args.length > 2 ? args[2] : "stubs/localserver/app/seed.json";
        Store store = new Store("http://127.0.0.1:" + httpPort);
        AppServer server = new AppServer(store);
        store.register(server);
        store.load(seed);
        server.start(httpPort);
        store.pusher.startServer(pusherPort);
        System.out.println("App server: http://127.0.0.1:" + httpPort + "  Pusher: ws://127.0.0.1:" + pusherPort);
        store.accounts.printSeed();
    }
}
