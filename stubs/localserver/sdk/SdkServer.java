/*
 * Stand-in for the feedback SDK's server (see the class comment below), for running the SDK on this machine.
 */
package localserver.sdk;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the feedback SDK's (com.norvavo.android) server, which is not to be had here. It
 * answers the SDK's calls from the testers' accounts, seeded from seed.json beside it
 * (device/identify, device/login), the packets of messages (device/messages: each report, feedback
 * and condition, with upload URLs for their screenshots) and the uploaded files
 * (api/v2/attachments/upload/, written under target/sdk-server/uploads), and prints each on its
 * console. Listens on 127.0.0.1 only. Start (README):
 * mvn -B -q compile exec:java -Dexec.mainClass=localserver.sdk.SdkServer; another port, once compiled:
 * mvn -B -q exec:java -Dexec.mainClass=localserver.sdk.SdkServer -Dexec.args=PORT
 */
public class SdkServer implements HttpHandler {

    static final String UPLOAD_PATH = "/api/v2/attachments/upload/";
    public static final String SEED = "stubs/localserver/sdk/seed.json";

    private final JsonObject seed;
    private final File uploadDir;
    /** Session key to the tester's email. */
    private final Map<String, String> sessions = new HashMap<String, String>();
    /** Upload paths handed out and not yet used, to their issue id. */
    private final Map<String, String> uploadPaths = new HashMap<String, String>();

    public SdkServer(JsonObject seed, File uploadDir) {
        this.seed = seed;
        this.uploadDir = uploadDir;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File seedFile = new File(args.length > 1 ? args[1] : SEED);
        JsonObject seed = seed(seedFile);
        start(seed, port);
        System.out.println("SDK server on http://127.0.0.1:" + port
                + " (point the SDK at it: -Dnorvavo.server=http://127.0.0.1:" + port + ")");
        System.out.println("Seed testers from " + seedFile + ":");
        for (JsonElement tester : seed.getAsJsonArray("testers")) {
            JsonObject t = tester.getAsJsonObject();
            System.out.println("  " + t.get("email").getAsString() + "  password \"" + t.get("password").getAsString()
                    + "\"  permission " + t.get("permission").getAsString());
        }
    }

    /** Starts a server on 127.0.0.1 (port 0: any free one) and returns it. */
    public static HttpServer start(JsonObject seed, int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", new SdkServer(seed, new File("target/sdk-server/uploads")));
        http.start();
        return http;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean post = "POST".equals(exchange.getRequestMethod());
        int code = 200;
        JsonElement reply;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            if (post && path.equals("/device/identify")) {
                reply = identify(parse(body));
            } else if (post && path.equals("/device/login")) {
                reply = login(parse(body));
            } else if (post && path.equals("/device/messages")) {
                reply = messages(parse(body), "http://" + exchange.getRequestHeaders().getFirst("Host"));
            } else if (post && uploadPaths.containsKey(path)) {
                reply = upload(path, body, exchange.getRequestHeaders().getFirst("Content-Type"));
            } else {
                code = 404;
                reply = status("NOT_FOUND");
            }
        } catch (RuntimeException e) {
            System.out.println(exchange.getRequestMethod() + " " + path + ": bad request, " + e);
            code = 400;
            reply = status("BAD_REQUEST");
        }
        byte[] out = new GsonBuilder().setPrettyPrinting().create().toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, out.length);
        OutputStream stream = exchange.getResponseBody();
        stream.write(out);
        stream.close();
    }

    /**
     * {"email"}: the seeded tester with that email (no testers for an address that is no tester),
     * the bootstrap for the email and the splash message.
     */
    JsonObject identify(JsonObject request) {
        JsonObject tester = tester(text(request, "email"));
        JsonArray users = new JsonArray();
        if (tester != null && !isAnonymous(tester)) {
            JsonObject user = new JsonObject();
            user.addProperty("email", text(tester, "email"));
            user.addProperty("name", text(tester, "name"));
            user.addProperty("avatar", text(tester, "avatar"));
            users.add(user);
        }
        JsonObject reply = status("OK");
        reply.add("bootstrap", bootstrap(tester));
        reply.add("users", users);
        reply.add("message", seed.get("message"));
        System.out.println("identify " + text(request, "email") + ": OK, " + users.size() + " testers");
        return reply;
    }

    /**
     * {"session_key", "username", "password"}: OK with a new session key, the tester's bootstrap
     * and the test cycles, or BAD_CREDENTIALS. An account with no password (the anonymous one)
     * takes any; an empty password is the quick login of a tester that identify listed.
     */
    JsonObject login(JsonObject request) {
        String email = text(request, "username");
        JsonObject tester = tester(email);
        String password = text(request, "password");
        boolean ok = tester != null && (isAnonymous(tester) || password.isEmpty() || text(tester, "password").equals(password));
        JsonObject reply = status(ok ? "OK" : "BAD_CREDENTIALS");
        if (ok) {
            String key = UUID.randomUUID().toString();
            sessions.put(key, text(tester, "email"));
            reply.addProperty("session_key", key);
            reply.add("bootstrap", bootstrap(tester));
            reply.add("test_cycles", seed.get("test_cycles"));
        }
        System.out.println("login " + email + ": " + text(reply, "status")
                + (ok ? ", permission " + text(tester, "permission") : ""));
        return reply;
    }

    /**
     * One packet {"session_key", "messages"}: prints each message with its tester and hands out an
     * upload URL for each attachment of an issue. An unknown session key is BAD_SESSION.
     */
    JsonObject messages(JsonObject packet, String base) {
        String tester = sessions.get(text(packet, "session_key"));
        if (tester == null) {
            System.out.println("packet with unknown session key: BAD_SESSION");
            return status("BAD_SESSION");
        }
        JsonObject urls = new JsonObject();
        for (JsonElement element : packet.getAsJsonArray("messages")) {
            JsonObject message = element.getAsJsonObject();
            JsonObject data = message.getAsJsonObject("data");
            String type = data.has("type") ? text(data, "type") : text(message, "group");
            int attachments = data.has("num_attachments") ? data.get("num_attachments").getAsInt() : 0;
            if ("PROBLEM".equals(type)) {
                JsonObject details = data.getAsJsonObject("details");
                System.out.println("Bug report from " + tester + ": title \"" + text(details, "title")
                        + "\", steps \"" + text(details, "action") + "\", actual result \""
                        + text(details, "description") + "\", severity " + text(details, "severity")
                        + ", " + attachments + " attachment(s)");
            } else {
                System.out.println(type.toLowerCase() + " from " + tester + ": " + data);
            }
            JsonArray issueUrls = new JsonArray();
            for (int i = 1; i <= attachments; i++) {
                String path = UPLOAD_PATH + text(data, "issue_id") + "/" + i;
                uploadPaths.put(path, text(data, "issue_id"));
                issueUrls.add(new JsonPrimitive(base + path));
            }
            if (attachments > 0) {
                urls.add(text(data, "issue_id"), issueUrls);
            }
        }
        JsonObject reply = status("OK");
        reply.add("upload_urls", urls);
        return reply;
    }

    /** Stores the file posted to a handed-out upload URL; each URL takes one file. */
    JsonObject upload(String path, byte[] body, String type) {
        String issueId = uploadPaths.remove(path);
        File file = new File(uploadDir, path.substring(UPLOAD_PATH.length()).replace('/', '-')
                + ("video/mp4".equals(type) ? ".mp4" : ".png"));
        try {
            uploadDir.mkdirs();
            OutputStream out = new FileOutputStream(file);
            out.write(body);
            out.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        System.out.println("upload for issue " + issueId + ": " + file.getAbsolutePath() + " (" + body.length + " bytes)");
        return status("OK");
    }

    /** ClientConfig's JSON: the tester's permission (FULL for an unknown one) and the seed's settings. */
    private JsonObject bootstrap(JsonObject tester) {
        JsonObject bootstrap = new JsonObject();
        bootstrap.addProperty("permissions", tester == null ? "FULL" : text(tester, "permission"));
        bootstrap.add("configuration", seed.get("configuration"));
        bootstrap.add("update", seed.get("update"));
        return bootstrap;
    }

    private JsonObject tester(String email) {
        for (JsonElement element : seed.getAsJsonArray("testers")) {
            if (text(element.getAsJsonObject(), "email").equalsIgnoreCase(email)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean isAnonymous(JsonObject tester) {
        return text(tester, "password").isEmpty();
    }

    private static JsonObject status(String status) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        return reply;
    }

    /** The member as text, "" when it is missing or null. */
    private static String text(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject parse(byte[] body) {
        return new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public static JsonObject seed(File file) throws IOException {
        return new JsonParser().parse(new String(readAll(new FileInputStream(file)), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
