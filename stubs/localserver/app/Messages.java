/*
 * Part of the stand-in for the app's server: private messages and the thread list.
 */
package localserver.app;

import com.google.gson.JsonArray;

public class Messages {
    private final Store store;

    Messages(Store store) {
        this.store = store;
    }

    void register(AppServer server) {
    }

    /** message_thread_list of sessions/vital and private_messages/thread_list. */
    public JsonArray threadList(Account user) {
        return new JsonArray();
    }
}
