/*
 * Part of the stand-in for the app's server: a local Pusher service (protocol 5 over a websocket)
 * and the app server's /messages/pusher_auth.php that signs private channels.
 */
package localserver.app;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pusher.java_websocket.WebSocket;
import com.pusher.java_websocket.handshake.ClientHandshake;
import com.pusher.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Sockets get a socket_id on connection; public channels are joined freely, a private- channel only
 * with the "key:signature" that authorize() handed out for that socket and channel (HMAC-SHA256 of
 * "socket_id:channel" with this run's secret). trigger() sends an event to a channel's sockets.
 */
public class PusherServer {
    /** The app's Pusher key (ApiConfig.pusherAppKey), the first half of every auth. */
    static final String KEY = "YOUR_PUSHER_APP_KEY";
    private final String secret = UUID.randomUUID().toString();
    private final Random random = new Random();
    private final Store store;
    private final Map<WebSocket, String> socketIds = new HashMap<WebSocket, String>();
    private final Map<String, Set<WebSocket>> channels = new HashMap<String, Set<WebSocket>>();
    private int connections;

    PusherServer(Store store) {
        this.store = store;
    }

    void startServer(int port) {
        new WebSocketServer(new InetSocketAddress("127.0.0.1", port)) {
            @Override
            public void onOpen(WebSocket socket, ClientHandshake handshake) {
                opened(socket);
            }

            @Override
            public void onClose(WebSocket socket, int code, String reason, boolean remote) {
                closed(socket);
            }

            @Override
            public void onMessage(WebSocket socket, String message) {
                received(socket, message);
            }

            @Override
            public void onError(WebSocket socket, Exception e) {
                System.out.println("Pusher: " + e);
            }
        }.start();
    }

    private synchronized void opened(WebSocket socket) {
        String socketId = (++connections) + "." + random.nextInt(1000000);
        socketIds.put(socket, socketId);
        JsonObject data = new JsonObject();
        data.addProperty("socket_id", socketId);
        data.addProperty("activity_timeout", 120);
        send(socket, "pusher:connection_established", null, data);
        System.out.println("Pusher: socket " + socketId + " connected");
    }

    private synchronized void closed(WebSocket socket) {
        for (Set<WebSocket> sockets : channels.values()) {
            sockets.remove(socket);
        }
        System.out.println("Pusher: socket " + socketIds.remove(socket) + " closed");
    }

    private synchronized void received(WebSocket socket, String text) {
        JsonObject message = new JsonParser().parse(text).getAsJsonObject();
        String event = message.get("event").getAsString();
        JsonElement data = message.get("data");
        if (data != null && data.isJsonPrimitive()) {
            data = new JsonParser().parse(data.getAsString());
        }
        if (event.equals("pusher:ping")) {
            send(socket, "pusher:pong", null, new JsonObject());
        } else if (event.equals("pusher:subscribe")) {
            String channel = data.getAsJsonObject().get("channel").getAsString();
            JsonElement auth = data.getAsJsonObject().get("auth");
            String socketId = socketIds.get(socket);
            if (channel.startsWith("private-") && (auth == null || !sign(socketId, channel).equals(auth.getAsString()))) {
                JsonObject error = new JsonObject();
                error.add("code", JsonNull.INSTANCE);
                error.addProperty("message", "Invalid signature for " + channel);
                send(socket, "pusher:error", null, error);
                System.out.println("Pusher: socket " + socketId + " refused " + channel + " (bad signature)");
                return;
            }
            if (!channels.containsKey(channel)) {
                channels.put(channel, new LinkedHashSet<WebSocket>());
            }
            channels.get(channel).add(socket);
            send(socket, "pusher_internal:subscription_succeeded", channel, new JsonObject());
            System.out.println("Pusher: socket " + socketId + " subscribed to " + channel);
        } else if (event.equals("pusher:unsubscribe")) {
            String channel = data.getAsJsonObject().get("channel").getAsString();
            if (channels.containsKey(channel)) {
                channels.get(channel).remove(socket);
            }
        }
    }

    /** {"event", "channel" (unless null), "data": data as a JSON string}. */
    private static void send(WebSocket socket, String event, String channel, JsonObject data) {
        JsonObject message = new JsonObject();
        message.addProperty("event", event);
        if (channel != null) {
            message.addProperty("channel", channel);
        }
        message.addProperty("data", data.toString());
        if (socket.isOpen()) {
            socket.send(message.toString());
        }
    }

    private String sign(String socketId, String channel) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal((socketId + ":" + channel).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return KEY + ":" + hex;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends the event to every socket subscribed to the channel; data travels as a JSON string. */
    public synchronized void trigger(String channel, String event, JsonObject data) {
        Set<WebSocket> sockets = channels.containsKey(channel) ? channels.get(channel) : new LinkedHashSet<WebSocket>();
        System.out.println("Pusher: " + event + " on " + channel + " to " + sockets.size() + " socket(s)");
        for (WebSocket socket : sockets) {
            send(socket, event, channel, data);
        }
    }

    /** The auth reply for channel_name and socket_id, when the user may join that channel. */
    AppServer.Reply authorize(AppServer.Call call, Account user) {
        String channel = call.query("channel_name");
        String socketId = call.query("socket_id");
        if (user == null || channel == null || socketId == null) {
            return AppServer.Reply.message(403, "forbidden");
        }
        boolean allowed = channel.equals("private-inbox-" + user.id)
                || channel.equals("private-random-chat-inbox-" + user.id)
                || channel.equals("private-chat-rooms-inbox-" + user.id);
        synchronized (store) {
            allowed = allowed || store.rooms.channelAllowed(user, channel);
        }
        if (!allowed) {
            System.out.println("Pusher auth: user " + user.id + " may not join " + channel);
            return AppServer.Reply.message(403, "forbidden");
        }
        JsonObject body = new JsonObject();
        body.addProperty("auth", sign(socketId, channel));
        return AppServer.Reply.ok(body);
    }
}
