/*
 * Part of the stand-in for the app's server: ChitChat, the random chat.
 */
package localserver.app;

import com.google.gson.JsonObject;

public class ChitChat {
    private final Store store;

    ChitChat(Store store) {
        this.store = store;
    }

    void register(AppServer server) {
    }

    /** chitchat_status of sessions/vital. */
    public JsonObject status(Account user) {
        JsonObject status = new JsonObject();
        status.addProperty("status", "off");
        return status;
    }
}
