/*
 * Part of the stand-in for the app's server: connect cards, user search, lists, friendsies toggles,
 * alerts, compliments (murmurs), reports and invites.
 */
package localserver.app;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class Social {
    private final Store store;

    Social(Store store) {
        this.store = store;
    }

    void register(AppServer server) {
    }

    void load(JsonObject seed) {
    }

    /** num_unread_alerts in sessions/vital. */
    public int unreadAlerts(Account user) {
        return 0;
    }

    /** Adds the invite counters and the school lock to sessions/vital. */
    public void addVital(Account user, JsonObject vital) {
    }

    /**
     * The toggles between from and to, as the SelvebexUser JSON holds them: "friendsies",
     * "other_has_revealed", "you_have_revealed", each {friends, date, hookup}.
     */
    public void addFriendsies(Account from, Account to, JsonObject into) {
        JsonObject zero = new JsonObject();
        zero.addProperty("friends", 0);
        zero.addProperty("date", 0);
        zero.addProperty("hookup", 0);
        into.add("friendsies", zero);
    }

    /** The murmurs (compliments) about user, as viewer sees them. */
    public JsonArray murmurs(Account viewer, Account user) {
        return new JsonArray();
    }

    /** Keeps an alert (Alert JSON) for the user. */
    public void addAlert(Account to, JsonObject alert) {
    }
}
