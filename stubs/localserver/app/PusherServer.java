/*
 * Part of the stand-in for the app's server: a local Pusher service (protocol 5 over a websocket)
 * and the app server's /messages/pusher_auth.php that signs private channels.
 */
package localserver.app;

import com.google.gson.JsonObject;

public class PusherServer {
    private final Store store;

    PusherServer(Store store) {
        this.store = store;
    }

    void startServer(int port) {
    }

    /** Sends the event to every socket subscribed to the channel; data travels as a JSON string. */
    public void trigger(String channel, String event, JsonObject data) {
    }

    /** The auth reply for channel_name and socket_id, when the user may join that channel. */
    AppServer.Reply authorize(AppServer.Call call, Account user) {
        return AppServer.Reply.message(403, "forbidden");
    }
}
