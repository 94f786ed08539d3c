/*
 * Part of the stand-in for the app's server: accounts, sessions, sessions/vital, profiles, pictures,
 * preferences and location.
 */
package localserver.app;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Accounts {
    private final Store store;
    final Map<Integer, Account> accounts = new LinkedHashMap<Integer, Account>();

    Accounts(Store store) {
        this.store = store;
    }

    void register(AppServer server) {
        // TODO(core): sessions, pending_invites/consolidated, accounts/consolidated, sessions/vital, ...
    }

    void load(JsonObject seed) {
        // TODO(core): seed "students"
    }

    void printSeed() {
    }

    public Account byId(int id) {
        return accounts.get(id);
    }

    public List<Account> all() {
        return new ArrayList<Account>(accounts.values());
    }

    /** The account whose user_id and auth_token cookies match, or null. */
    Account fromCookies(String cookieHeader) {
        return null;
    }

    /** The account named by the user_id and auth_token headers (the Pusher authorizer's), or null. */
    Account fromHeaders(Map<String, String> headers) {
        return null;
    }

    /** The SelvebexUser JSON of user as viewer sees it (profile, friendsies, murmurs, ...). */
    public JsonObject userJson(Account viewer, Account user) {
        return new JsonObject();
    }
}
