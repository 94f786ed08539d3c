/*
 * Part of the stand-in for the app's server: accounts, sessions, sessions/vital, profiles, pictures,
 * preferences and location.
 */
package localserver.app;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Accounts {
    private final Store store;
    final Map<Integer, Account> accounts = new LinkedHashMap<Integer, Account>();

    Accounts(Store store) {
        this.store = store;
    }

    void register(AppServer server) {
        server.route("POST", "sessions", false, new AppServer.Handler() {
            @Override
            public AppServer.Reply handle(AppServer.Call call) {
                Account a = byEmail(call.str("email"));
                if (a == null) {
                    AppServer.Reply reply = AppServer.Reply.message(400, "No account uses that email yet.");
                    reply.body.addProperty("error_code", "new_account");
                    return reply;
                }
                if (!a.password.equals(call.str("password"))) {
                    AppServer.Reply reply = AppServer.Reply.message(400, "The email or password is wrong.");
                    reply.body.addProperty("error_code", "failed_login");
                    return reply;
                }
                a.deactivated = false;
                a.authToken = UUID.randomUUID().toString();
                a.deviceToken = call.str("apn_device_token");
                JsonObject body = new JsonObject();
                body.addProperty("user_id", String.valueOf(a.id));
                body.addProperty("auth_token", a.authToken);
                body.addProperty("short_school_name", store.school.get("short_name").getAsString());
                return AppServer.Reply.of(201, body);
            }
        });
        // TODO(core): pending_invites/consolidated, accounts/consolidated, sessions/vital, ...
    }

    Account byEmail(String email) {
        for (Account a : accounts.values()) {
            if (a.email.equalsIgnoreCase(String.valueOf(email))) {
                return a;
            }
        }
        return null;
    }

    void load(JsonObject seed) {
        for (JsonElement e : seed.getAsJsonArray("students")) {
            JsonObject o = e.getAsJsonObject();
            Account a = new Account();
            a.id = o.get("id").getAsInt();
            a.email = o.get("email").getAsString();
            a.password = o.get("password").getAsString();
            a.firstName = o.get("first_name").getAsString();
            a.lastName = o.get("last_name").getAsString();
            a.gender = o.get("gender").getAsString();
            a.customGender = o.has("custom_gender") ? o.get("custom_gender").getAsString() : null;
            a.year = o.get("year").getAsString();
            a.department = o.get("department").getAsString();
            a.aboutMe = o.get("about_me").getAsString();
            for (Map.Entry<String, JsonElement> tag : o.getAsJsonObject("tags").entrySet()) {
                List<String> names = new ArrayList<String>();
                for (JsonElement name : tag.getValue().getAsJsonArray()) {
                    names.add(name.getAsString());
                }
                a.tags.put(tag.getKey(), names);
            }
            a.latitude = o.get("latitude").getAsString();
            a.longitude = o.get("longitude").getAsString();
            a.imageUrls.add(store.placeholderImage(Integer.parseInt(o.get("color").getAsString().substring(1), 16)));
            accounts.put(a.id, a);
        }
    }

    void printSeed() {
        System.out.println("Seed students (email / password):");
        for (Account a : accounts.values()) {
            System.out.println("  " + a.email + " / " + a.password + "  (" + a.fullName() + ", id " + a.id + ")");
        }
    }

    public Account byId(int id) {
        return accounts.get(id);
    }

    public List<Account> all() {
        return new ArrayList<Account>(accounts.values());
    }

    /** The account whose user_id and auth_token cookies match, or null. */
    Account fromCookies(String cookieHeader) {
        Map<String, String> cookies = new LinkedHashMap<String, String>();
        if (cookieHeader != null) {
            for (String pair : cookieHeader.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        return signedIn(cookies.get("user_id"), cookies.get("auth_token"));
    }

    private Account signedIn(String userId, String authToken) {
        try {
            Account a = accounts.get(Integer.parseInt(userId));
            return a != null && !a.deactivated && a.authToken != null && a.authToken.equals(authToken) ? a : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The account named by the user_id and auth_token headers (the Pusher authorizer's), or null. */
    Account fromHeaders(Map<String, String> headers) {
        return signedIn(headers.get("user_id"), headers.get("auth_token"));
    }

    /** The SelvebexUser JSON of user as viewer sees it (profile, friendsies, murmurs, ...). */
    public JsonObject userJson(Account viewer, Account user) {
        return new JsonObject();
    }
}
