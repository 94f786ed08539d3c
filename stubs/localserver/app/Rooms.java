/*
 * Part of the stand-in for the app's server: chat rooms and groups (meet).
 */
package localserver.app;

import com.google.gson.JsonObject;

public class Rooms {
    private final Store store;

    Rooms(Store store) {
        this.store = store;
    }

    void register(AppServer server) {
    }

    void load(JsonObject seed) {
    }

    /** Adds the rooms and groups to sessions/vital. */
    public void addVital(Account user, JsonObject vital) {
    }

    /** Whether user may subscribe to this room's private channel. */
    public boolean channelAllowed(Account user, String channel) {
        return false;
    }
}
