/*
 * Part of the stand-in for the app's server: mystery match.
 */
package localserver.app;

import com.google.gson.JsonObject;

public class Mystery {
    private final Store store;

    Mystery(Store store) {
        this.store = store;
    }

    void register(AppServer server) {
    }

    /** Adds mystery_match_preference and mystery_match_status to sessions/vital. */
    public void addVital(Account user, JsonObject vital) {
    }

    /** The "mystery_match" object of private_messages/thread_list. */
    public JsonObject threadStatus(Account user) {
        return new JsonObject();
    }
}
