package net.selvebex.selvebex.testing;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A local HTTP server on 127.0.0.1 that stands in for the app's server in tests. The app is
 * pointed at it through the "selvebex.server" system property (ApiConfig), which the pom sets to
 * a free local port for the whole test run. It is one per JVM,
 * kept in the system properties, because each Robolectric sandbox loads this class anew.
 * Tests set replies by path with {@link #reply} and read what the app sent with {@link #requests}
 * or {@link #request}.
 */
public final class TestServer {

    /** One request as received: method, path with query, body, Cookie header. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String body;
        public final String cookies;

        Request(String[] fields) {
            method = fields[0];
            path = fields[1];
            body = fields[2];
            cookies = fields[3];
        }
    }

    private TestServer() {
    }

    @SuppressWarnings("unchecked")
    private static synchronized Map<String, Object> state() throws Exception {
        Properties properties = System.getProperties();
        Map<String, Object> state = (Map<String, Object>) properties.get("selvebex.test.server");
        if (state != null) {
            return state;
        }
        final Map<String, String[]> replies = new ConcurrentHashMap<String, String[]>();
        final List<String[]> requests = new CopyOnWriteArrayList<String[]>();
        // The pom reserves a free port and names it in "selvebex.server" before any class loads.
        String configured = System.getProperty("selvebex.server");
        int port = configured == null ? 0 : java.net.URI.create(configured).getPort();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                String path = exchange.getRequestURI().toString();
                requests.add(new String[] {exchange.getRequestMethod(), path,
                        new String(body.toByteArray(), StandardCharsets.UTF_8),
                        exchange.getRequestHeaders().getFirst("Cookie")});
                String[] reply = replies.get(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
                if (reply == null) {
                    reply = new String[] {"404", "{\"message\":\"no reply set for " + path + "\"}"};
                }
                int status = Integer.parseInt(reply[0]);
                byte[] bytes = reply[1].getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(status, status == 204 ? -1 : bytes.length);
                if (status != 204) {
                    OutputStream out = exchange.getResponseBody();
                    out.write(bytes);
                }
                exchange.close();
            }
        });
        server.start();
        state = new ConcurrentHashMap<String, Object>();
        state.put("replies", replies);
        state.put("requests", requests);
        properties.put("selvebex.test.server", state);
        if (configured == null) {
            System.setProperty("selvebex.server", "http://127.0.0.1:" + server.getAddress().getPort());
        }
        return state;
    }

    /** Starts the server if it isn't yet. */
    public static void start() {
        try {
            state();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Clears the replies and the recorded requests. */
    @SuppressWarnings("unchecked")
    public static void reset() {
        start();
        try {
            ((Map<String, String[]>) state().get("replies")).clear();
            ((List<String[]>) state().get("requests")).clear();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Replies to METHOD on the API path (after /api/api.php/, e.g. "sessions") with status and JSON. */
    @SuppressWarnings("unchecked")
    public static void reply(String method, String apiPath, int status, String json) {
        start();
        try {
            ((Map<String, String[]>) state().get("replies"))
                    .put(method + " /api/api.php/" + apiPath, new String[] {String.valueOf(status), json});
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The requests received so far, oldest first. */
    @SuppressWarnings("unchecked")
    public static List<Request> requests() {
        start();
        try {
            List<Request> list = new java.util.ArrayList<Request>();
            for (String[] fields : (List<String[]>) state().get("requests")) {
                list.add(new Request(fields));
            }
            return list;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The first request received for METHOD on the API path (after /api/api.php/), or null. A path
     * without a query matches the request's path with any query; a path with one must match whole.
     */
    public static Request request(String method, String apiPath) {
        List<Request> matching = requests(method, apiPath);
        return matching.isEmpty() ? null : matching.get(0);
    }

    /** The latest request received for METHOD on the API path, matched as by {@link #request}, or null. */
    public static Request lastRequest(String method, String apiPath) {
        List<Request> matching = requests(method, apiPath);
        return matching.isEmpty() ? null : matching.get(matching.size() - 1);
    }

    private static List<Request> requests(String method, String apiPath) {
        List<Request> matching = new java.util.ArrayList<Request>();
        for (Request request : requests()) {
            String path = apiPath.contains("?") ? request.path : request.path.split("\\?")[0];
            if (request.method.equals(method) && path.equals("/api/api.php/" + apiPath)) {
                matching.add(request);
            }
        }
        return matching;
    }
}
