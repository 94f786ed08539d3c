/*
 * Part of the stand-in for the app's server: connect cards, user search, lists, friendsies toggles,
 * alerts, compliments (murmurs), reports and invites.
 */
package localserver.app;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Social {
    private static final String[] TYPES = {"friends", "date", "hookup"};
    private static final String[] TYPE_WORDS = {"be friends with you", "go on a date with you", "hook up with you"};
    private static final long DAY = 24 * 3600;

    private final Store store;
    /** "from:to:type" of each toggle that is set, and of each reveal sent. */
    private final Set<String> clicks = new HashSet<String>();
    private final Set<String> reveals = new HashSet<String>();
    /** "viewer:user" of each swiped card, and of each reported user. */
    private final Set<String> swipes = new HashSet<String>();
    private final Set<String> reportedUsers = new HashSet<String>();
    private final List<String> requestedOrganizations = new ArrayList<String>();
    private final List<Alert> alerts = new ArrayList<Alert>();
    private final List<Murmur> murmurList = new ArrayList<Murmur>();
    private final Map<Integer, Set<String>> unlockInvites = new HashMap<Integer, Set<String>>();
    private final Map<Integer, Set<String>> bonusInvites = new HashMap<Integer, Set<String>>();
    /** When each user reached the invite bonus; the bonus lasts a week. */
    private final Map<Integer, Long> bonusSince = new HashMap<Integer, Long>();
    /** The numbers invited by SMS to each group (mixer), by room id. */
    private final Map<String, Set<String>> mixerInvites = new HashMap<String, Set<String>>();
    private int lastAlertId;
    private int lastMurmurId;

    private static class Alert {
        int id;
        int to;
        long created;
        boolean read;
        boolean hidden;
        /** "low:high:type" for the alerts of a friendsies pair, "like:murmur:user" for a like's, else null. */
        String key;
        JsonObject json;
    }

    private static class Murmur {
        int id;
        int author;
        int tagged;
        String content;
        boolean anonymous;
        long created;
        Set<Integer> likes = new LinkedHashSet<Integer>();
        Set<Integer> reports = new HashSet<Integer>();
    }

    Social(Store store) {
        this.store = store;
    }

    void register(AppServer server) {
        server.route("GET", "users/nearby", true, call -> {
            return users(call.user, nearby(call.user, number(call.query("num_users"), 20)));
        });
        server.route("GET", "users_expanded/batch", true, call -> {
            List<Account> batch = new ArrayList<Account>();
            List<String> ids = call.query.get("batch[]");
            for (String id : ids == null ? new ArrayList<String>() : ids) {
                Account a = store.accounts.byId(number(id, -1));
                if (a != null && !a.deactivated) {
                    batch.add(a);
                }
            }
            return users(call.user, batch);
        });
        server.route("POST", "users/swipe/(\\d+)", true, call -> {
            if (store.accounts.byId(Integer.parseInt(call.groups[0])) == null) {
                return AppServer.Reply.message(404, "No such user.");
            }
            swipes.add(call.user.id + ":" + call.groups[0]);
            return AppServer.Reply.noContent();
        });
        server.route("GET", "users_search/(.+)", true, call -> {
            String prefix = call.groups[0].trim().toLowerCase();
            JsonArray results = new JsonArray();
            for (Account a : store.accounts.all()) {
                if (a.id == call.user.id || a.deactivated || !(a.firstName.toLowerCase().startsWith(prefix)
                        || a.lastName.toLowerCase().startsWith(prefix) || a.fullName().toLowerCase().startsWith(prefix))) {
                    continue;
                }
                JsonObject row = new JsonObject();
                row.addProperty("name", a.fullName());
                row.addProperty("school", schoolName());
                row.addProperty("avatar", a.imageUrl());
                row.addProperty("id", String.valueOf(a.id));
                results.add(row);
            }
            if (results.size() == 0) {
                return AppServer.Reply.message(404, "No one matches \"" + call.groups[0] + "\".");
            }
            JsonObject body = new JsonObject();
            body.add("users_search_results", results);
            return AppServer.Reply.ok(body);
        });
        server.route("GET", "departments_search/(.+)", true, call -> {
            JsonObject body = new JsonObject();
            body.add("department_names", matching(store.school.getAsJsonArray("departments"), null, call.groups[0]));
            return AppServer.Reply.ok(body);
        });
        server.route("GET", "groups_search/(.+)", true, call -> {
            JsonObject body = new JsonObject();
            body.add("group_names", matching(store.school.getAsJsonArray("groups"), null, call.groups[0]));
            return AppServer.Reply.ok(body);
        });
        server.route("GET", "schools_search/(.+)", true, call -> {
            JsonArray schools = store.school.getAsJsonArray("other_schools");
            JsonObject body = new JsonObject();
            body.add("school_names", matching(schools, "name", call.groups[0]));
            JsonArray shortNames = new JsonArray();
            for (JsonElement e : schools) {
                if (contains(e.getAsJsonObject().get("name").getAsString(), call.groups[0])) {
                    shortNames.add(e.getAsJsonObject().get("short_name"));
                }
            }
            body.add("short_school_names", shortNames);
            return AppServer.Reply.ok(body);
        });
        server.route("POST", "request_organization", true, call -> {
            String name = call.str("organization_name");
            if (name == null || name.trim().isEmpty()) {
                return AppServer.Reply.message(400, "Please enter a valid group.");
            }
            name = name.trim();
            for (JsonElement group : store.school.getAsJsonArray("groups")) {
                if (group.getAsString().equalsIgnoreCase(name)) {
                    return AppServer.Reply.message(400, group.getAsString() + " is already a group at " + schoolName() + ".");
                }
            }
            requestedOrganizations.add(name);
            return AppServer.Reply.message(201, "Thank you for suggesting " + name + "!");
        });
        server.route("POST", "reported_users", true, call -> {
            Account reported = store.accounts.byId(call.integer("reported_id", -1));
            if (reported == null || reported.id == call.user.id) {
                return AppServer.Reply.message(400, "No such user.");
            }
            reportedUsers.add(call.user.id + ":" + reported.id);
            return AppServer.Reply.message(201, reported.firstName + " has been reported.");
        });
        server.route("PUT", "friendsies", true, call -> {
            Account to = store.accounts.byId(call.integer("to_id", -1));
            int type = java.util.Arrays.asList(TYPES).indexOf(String.valueOf(call.str("button_type")));
            if (to == null || to.deactivated || type < 0) {
                return AppServer.Reply.message(400, "That user can't be connected with.");
            }
            if (to.id == call.user.id) {
                return AppServer.Reply.message(400, "You cannot connect with yourself.");
            }
            toggle(call.user, to, type, call.integer("is_super_click", 0) == 1);
            JsonObject body = new JsonObject();
            addFriendsies(call.user, to, body);
            return AppServer.Reply.ok(body);
        });
        server.route("GET", "friendsies", true, call -> {
            JsonArray previews = new JsonArray();
            for (Account a : store.accounts.all()) {
                if (!clicked(call.user, a, 0) && !clicked(call.user, a, 1) && !clicked(call.user, a, 2)) {
                    continue;
                }
                JsonObject row = new JsonObject();
                row.addProperty("user_id", String.valueOf(a.id));
                row.addProperty("image_url", a.imageUrl());
                row.addProperty("first_name", a.firstName);
                row.addProperty("last_name", a.lastName);
                row.addProperty("school", schoolName());
                addFriendsies(call.user, a, row);
                row.remove("other_has_revealed");
                row.remove("you_have_revealed");
                previews.add(row);
            }
            JsonObject body = new JsonObject();
            body.add("user_previews", previews);
            return AppServer.Reply.ok(body);
        });
        server.route("GET", "alerts/expanded", true, call -> {
            boolean mutual = "1".equals(call.query("return_just_mutual_connect_alerts"));
            int after = number(call.query("greatest_alert_id"), -1);
            JsonArray list = new JsonArray();
            for (int i = alerts.size() - 1; i >= 0; i--) {
                Alert alert = alerts.get(i);
                if (alert.to != call.user.id || alert.id <= after || !visible(call.user, alert)
                        || mutual != "1".equals(alert.json.get("is_mutual").getAsString())) {
                    continue;
                }
                JsonObject json = copy(alert.json);
                json.addProperty("notif_id", String.valueOf(alert.id));
                json.addProperty("time_since", since(alert.created));
                json.addProperty("status", alert.read ? "read" : "unread");
                list.add(json);
                alert.read = true;
            }
            JsonObject body = new JsonObject();
            body.add("alerts", list);
            return AppServer.Reply.ok(body);
        });
        server.route("PUT", "alerts/hide", true, call -> {
            for (Alert alert : alerts) {
                if (alert.to == call.user.id && alert.id == call.integer("notif_id", -1)) {
                    alert.hidden = true;
                    return AppServer.Reply.noContent();
                }
            }
            return AppServer.Reply.message(404, "No such alert.");
        });
        server.route("PUT", "alerts/unhide/(recent|all)", true, call -> {
            long since = call.groups[0].equals("all") ? 0 : Long.parseLong(Store.now()) - DAY;
            for (Alert alert : alerts) {
                if (alert.to == call.user.id && alert.created >= since) {
                    alert.hidden = false;
                }
            }
            return AppServer.Reply.noContent();
        });
        server.route("POST", "murmurs/compliment", true, call -> {
            Account tagged = store.accounts.byId(call.integer("tagged_user_id", -1));
            String content = call.str("post_content");
            if (tagged == null || tagged.deactivated) {
                return AppServer.Reply.message(400, "Choose someone to compliment.");
            }
            if (tagged.id == call.user.id) {
                return AppServer.Reply.message(400, "You cannot compliment yourself.");
            }
            if (content == null || content.trim().isEmpty()) {
                return AppServer.Reply.message(400, "Please write a compliment.");
            }
            Murmur m = addMurmur(call.user.id, tagged.id, content.trim(), call.integer("is_anonymous", 0) == 1);
            JsonObject alert = alertJson("murmur", 0, m.id, "heart_blue_mobile", false,
                    "Someone complimented you! Tap to see it on your profile.");
            addAlert(tagged, alert);
            return AppServer.Reply.message(201, "Your compliment to " + tagged.firstName + " was sent"
                    + (m.anonymous ? " anonymously!" : "!"));
        });
        server.route("POST", "murmurs/like/(\\d+)", true, call -> {
            Murmur m = murmur(Integer.parseInt(call.groups[0]));
            if (m == null) {
                return AppServer.Reply.message(404, "No such compliment.");
            }
            // A like tells the tagged student and the author; taking it back takes those alerts back.
            String key = "like:" + m.id + ":" + call.user.id;
            removeAlerts(key);
            if (!m.likes.remove(call.user.id)) {
                m.likes.add(call.user.id);
                Account tagged = store.accounts.byId(m.tagged);
                if (m.tagged != call.user.id) {
                    keepAlert(tagged, alertJson("tagged_compliment_upvote", 0, m.id, "heart_blue_mobile", false,
                            "Someone liked a compliment about you."), key, false);
                }
                if (m.author != call.user.id && store.accounts.byId(m.author) != null) {
                    JsonObject alert = alertJson("authored_compliment_upvote", 0, m.id, "heart_blue_mobile", false,
                            "Someone liked your compliment about " + tagged.firstName + ".");
                    alert.addProperty("tagged_user_id", String.valueOf(m.tagged));
                    keepAlert(store.accounts.byId(m.author), alert, key, false);
                }
            }
            JsonArray likes = new JsonArray();
            for (int id : m.likes) {
                JsonObject like = new JsonObject();
                like.addProperty("user_id", id);
                likes.add(like);
            }
            JsonObject body = new JsonObject();
            body.add("murmur_likes", likes);
            return AppServer.Reply.ok(body);
        });
        server.route("PUT", "murmurs/report", true, call -> {
            Murmur m = murmur(number(call.query("post_id"), -1));
            if (m == null) {
                return AppServer.Reply.message(404, "No such compliment.");
            }
            m.reports.add(call.user.id);
            return AppServer.Reply.message(200, "Thank you, the compliment will be reviewed.");
        });
        server.route("POST", "friend_invites_sms", true, call -> {
            List<String> contacts = strings(call.body.get("contacts"));
            if (contacts.isEmpty()) {
                return AppServer.Reply.message(400, "Choose at least one contact to invite.");
            }
            String type = call.str("invite_type");
            String message = "Invited " + contacts.size() + (contacts.size() == 1 ? " friend!" : " friends!");
            if ("mixer_invite".equals(type)) {
                JsonObject options = call.body.getAsJsonObject("options");
                String room = options == null || options.get("room_id") == null ? null : options.get("room_id").getAsString();
                if (room == null) {
                    return AppServer.Reply.message(400, "Choose a group to invite your friends to.");
                }
                invitees(mixerInvites, room).addAll(contacts);
                return AppServer.Reply.message(201, message);
            }
            AppServer.Reply reply = AppServer.Reply.message(201, message);
            if ("unlock_invite".equals(type)) {
                invitees(unlockInvites, call.user.id).addAll(contacts);
                addUnlockCounts(call.user, reply.body);
            } else {
                addBonusInvites(call.user, contacts);
                addBonusCounts(call.user, reply.body);
            }
            return reply;
        });
        server.route("POST", "facebook_invites", true, call -> {
            List<String> ids = strings(call.body.get("fb_ids"));
            if (ids.isEmpty()) {
                return AppServer.Reply.message(400, "Choose at least one friend to invite.");
            }
            List<String> keys = new ArrayList<String>();
            for (String id : ids) {
                keys.add("fb:" + id);
            }
            addBonusInvites(call.user, keys);
            AppServer.Reply reply = AppServer.Reply.message(201, "Invited " + ids.size() + " friends!");
            addBonusCounts(call.user, reply.body);
            return reply;
        });
    }

    void load(JsonObject seed) {
        if (seed.has("murmurs")) {
            for (JsonElement e : seed.getAsJsonArray("murmurs")) {
                JsonObject o = e.getAsJsonObject();
                addMurmur(o.get("author_id").getAsInt(), o.get("tagged_user_id").getAsInt(), o.get("content").getAsString(),
                        !o.has("is_anonymous") || o.get("is_anonymous").getAsInt() == 1);
            }
        }
    }

    /** num_unread_alerts in sessions/vital. */
    public int unreadAlerts(Account user) {
        int unread = 0;
        for (Alert alert : alerts) {
            if (alert.to == user.id && !alert.read && visible(user, alert)) {
                unread++;
            }
        }
        return unread;
    }

    /** Adds the invite counters and the school lock to sessions/vital. */
    public void addVital(Account user, JsonObject vital) {
        int users = 0;
        for (Account a : store.accounts.all()) {
            users += a.deactivated ? 0 : 1;
        }
        int userThreshold = schoolInt("user_threshold");
        vital.addProperty("num_users_at_school", users);
        vital.addProperty("user_threshold", userThreshold);
        vital.addProperty("school_locked", schoolInt("school_locked") == 1 || users < userThreshold ? 1 : 0);
        addUnlockCounts(user, vital);
        addBonusCounts(user, vital);
        int left = schoolInt("invite_bonus_threshold") - invitees(bonusInvites, user.id).size();
        vital.addProperty("bonus_text", bonusActive(user)
                ? "You've unlocked batches of 5 for " + bonusTimeLeft(user) + "!"
                : "Invite " + left + " more friend" + (left == 1 ? "" : "s")
                + " and we'll make it twice as easy to guess who likes you!");
    }

    /**
     * The toggles between from and to, as the SelvebexUser JSON holds them: "friendsies",
     * "other_has_revealed", "you_have_revealed", each {friends, date, hookup}.
     */
    public void addFriendsies(Account from, Account to, JsonObject into) {
        JsonObject friendsies = new JsonObject();
        JsonObject otherRevealed = new JsonObject();
        JsonObject youRevealed = new JsonObject();
        for (int type = 0; type < TYPES.length; type++) {
            boolean mutual = clicked(from, to, type) && clicked(to, from, type);
            friendsies.addProperty(TYPES[type], mutual ? 2 : clicked(from, to, type) ? 1 : 0);
            otherRevealed.addProperty(TYPES[type], !mutual && revealed(to, from, type) ? 1 : 0);
            youRevealed.addProperty(TYPES[type], !mutual && revealed(from, to, type) ? 1 : 0);
        }
        into.add("friendsies", friendsies);
        into.add("other_has_revealed", otherRevealed);
        into.add("you_have_revealed", youRevealed);
    }

    /** The murmurs (compliments) about user, as viewer sees them. */
    public JsonArray murmurs(Account viewer, Account user) {
        JsonArray list = new JsonArray();
        for (int i = murmurList.size() - 1; i >= 0; i--) {
            Murmur m = murmurList.get(i);
            if (m.tagged != user.id) {
                continue;
            }
            Account author = store.accounts.byId(m.author);
            JsonObject json = new JsonObject();
            json.addProperty("id", m.id);
            String html = html(m.content);
            json.addProperty("html_content", html);
            json.addProperty("liked_by_user", m.likes.contains(viewer.id));
            json.addProperty("num_likes", m.likes.size());
            json.addProperty("time_elapsed", since(m.created));
            json.addProperty("type", "Compliment");
            json.addProperty("status", m.reports.isEmpty() ? "approved" : "pending");
            json.addProperty("is_anonymous", m.anonymous ? "1" : "0");
            json.add("author", person(m.anonymous || author == null ? null : author));
            JsonArray tagged = new JsonArray();
            tagged.add(person(user));
            json.add("tagged_users", tagged);
            json.addProperty("compliment", html);
            json.addProperty("location", "");
            json.addProperty("overheard", "");
            json.addProperty("image_src", "");
            json.addProperty("caption", "");
            json.addProperty("image_width", 0);
            json.addProperty("image_height", 0);
            list.add(json);
        }
        return list;
    }

    /** Keeps an alert (Alert JSON) for the user. */
    public void addAlert(Account to, JsonObject alert) {
        keepAlert(to, alert, null, false);
    }

    /** Miles between two users' last locations, or -1 when either is unknown. */
    public static double miles(Account a, Account b) {
        try {
            double lat1 = Math.toRadians(Double.parseDouble(a.latitude));
            double lat2 = Math.toRadians(Double.parseDouble(b.latitude));
            double dLon = Math.toRadians(Double.parseDouble(b.longitude) - Double.parseDouble(a.longitude));
            double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
            return 2 * 3958.8 * Math.asin(Math.min(1, Math.sqrt(h)));
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** How many numbers were invited by SMS to the group (mixer) with that room id. */
    public int mixerInvites(String roomId) {
        return invitees(mixerInvites, roomId).size();
    }

    // ---- connect cards ----

    /** The school's other students the viewer has not swiped or reported, by the search preferences, nearest first. */
    private List<Account> nearby(final Account viewer, int max) {
        List<Account> list = new ArrayList<Account>();
        for (Account a : store.accounts.all()) {
            if (a.id != viewer.id && !a.deactivated && !swipes.contains(viewer.id + ":" + a.id)
                    && !reportedUsers.contains(viewer.id + ":" + a.id) && wanted(viewer, a)) {
                list.add(a);
            }
        }
        Collections.sort(list, new Comparator<Account>() {
            @Override
            public int compare(Account a, Account b) {
                double da = miles(viewer, a);
                double db = miles(viewer, b);
                return Double.compare(da < 0 ? Double.MAX_VALUE : da, db < 0 ? Double.MAX_VALUE : db);
            }
        });
        return list.size() > max ? list.subList(0, Math.max(0, max)) : list;
    }

    /** Whether a fits the viewer's search preferences (sexual_preference, year_preference, radius, tag_name). */
    private static boolean wanted(Account viewer, Account a) {
        String gender = pref(viewer, "sexual_preference");
        String year = pref(viewer, "year_preference");
        String radius = pref(viewer, "radius");
        String tag = pref(viewer, "tag_name");
        if (gender != null && !gender.equals(a.gender) || year != null && !year.equals(a.year)) {
            return false;
        }
        // "MY_SCHOOL" keeps the viewer's school, which every student here shares; a number is miles.
        if (radius != null && !radius.equals("MY_SCHOOL") && viewer.latitude != null && viewer.longitude != null) {
            double distance = miles(viewer, a);
            if (distance < 0 || distance > number(radius, Integer.MAX_VALUE)) {
                return false;
            }
        }
        if (tag == null || tag.equals(a.department)) {
            return true;
        }
        for (List<String> names : a.tags.values()) {
            if (names.contains(tag)) {
                return true;
            }
        }
        return false;
    }

    private static String pref(Account a, String key) {
        JsonElement e = a.searchPreferences.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private AppServer.Reply users(Account viewer, List<Account> list) {
        JsonArray users = new JsonArray();
        for (Account a : list) {
            users.add(store.accounts.userJson(viewer, a));
        }
        JsonObject body = new JsonObject();
        body.add("users", users);
        return AppServer.Reply.ok(body);
    }

    // ---- friendsies ----

    private boolean clicked(Account from, Account to, int type) {
        return clicks.contains(from.id + ":" + to.id + ":" + type);
    }

    private boolean revealed(Account from, Account to, int type) {
        return reveals.contains(from.id + ":" + to.id + ":" + type);
    }

    /**
     * Sets or clears from's toggle of that type (a super click, the reveal, only sets it and tells
     * the other user), then renews the pair's alerts: a batch alert (or a reveal) for the one who
     * was picked, or a mutual alert for both.
     */
    private void toggle(Account from, Account to, int type, boolean reveal) {
        String key = from.id + ":" + to.id + ":" + type;
        if (reveal) {
            clicks.add(key);
            reveals.add(key);
        } else if (!clicks.add(key)) {
            clicks.remove(key);
            reveals.remove(key);
        }
        String pair = Math.min(from.id, to.id) + ":" + Math.max(from.id, to.id) + ":" + type;
        removeAlerts(pair);
        if (clicked(from, to, type) && clicked(to, from, type)) {
            keepAlert(to, alertJson(TYPES[type], from.id, 0, TYPES[type] + "_mutual", true,
                    "It's mutual! You and " + from.firstName + " both want to " + TYPE_WORDS[type].replace(" with you", "") + "."), pair, false);
            keepAlert(from, alertJson(TYPES[type], to.id, 0, TYPES[type] + "_mutual", true,
                    "It's mutual! You and " + to.firstName + " both want to " + TYPE_WORDS[type].replace(" with you", "") + "."), pair, true);
            store.mystery.onMutual(from, to);
        } else if (clicked(from, to, type)) {
            connectAlert(from, to, type, pair);
        } else if (clicked(to, from, type)) {
            connectAlert(to, from, type, pair);
        }
    }

    /** Tells to that from picked them: by name after a reveal, else as one of a batch of students. */
    private void connectAlert(Account from, Account to, int type, String pair) {
        if (revealed(from, to, type)) {
            JsonObject alert = alertJson("revealed", from.id, 0, new String[] {"revealed_friend", "revealed_date", "revealed_hookup"}[type],
                    false, from.firstName + " wants to " + TYPE_WORDS[type] + "!");
            JsonObject revealed = new JsonObject();
            revealed.addProperty("to_id", String.valueOf(to.id));
            alert.add("revealed", revealed);
            keepAlert(to, alert, pair, false);
            return;
        }
        // The batch hides who it was among other students; the invite bonus makes it smaller.
        List<String> batch = new ArrayList<String>();
        batch.add(String.valueOf(from.id));
        for (Account a : store.accounts.all()) {
            if (batch.size() < (bonusActive(to) ? 5 : 10) && a.id != from.id && a.id != to.id && !a.deactivated) {
                batch.add(String.valueOf(a.id));
            }
        }
        Collections.sort(batch);
        String text = "Someone in this batch wants to " + TYPE_WORDS[type] + ".";
        JsonObject alert = alertJson(TYPES[type], 0, 0, TYPES[type] + "_pending", false, text);
        JsonArray list = new JsonArray();
        for (String id : batch) {
            list.add(new JsonPrimitive(id));
        }
        alert.add("batch_list", list);
        alert.addProperty("num_users", batch.size());
        alert.addProperty("description", text);
        keepAlert(to, alert, pair, false);
    }

    // ---- alerts ----

    /** The Alert JSON keys the app requires, in its order; notif_id, time_since and status are set when listed. */
    private static JsonObject alertJson(String type, int fromId, int postId, String icon, boolean mutual, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("notif_id", "0");
        json.addProperty("from_id", String.valueOf(fromId));
        json.addProperty("post_id", String.valueOf(postId));
        json.addProperty("type", type);
        json.addProperty("icon_name", icon);
        json.addProperty("is_mutual", mutual ? "1" : "0");
        json.addProperty("message", message);
        json.addProperty("time_since", "");
        json.addProperty("batch_tag", "null");
        json.addProperty("status", "unread");
        return json;
    }

    private void keepAlert(Account to, JsonObject json, String key, boolean read) {
        Alert alert = new Alert();
        alert.id = ++lastAlertId;
        alert.to = to.id;
        alert.created = Long.parseLong(Store.now());
        alert.read = read;
        alert.key = key;
        alert.json = alertJson("", 0, 0, "", false, "");
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            alert.json.add(e.getKey(), e.getValue());
        }
        alerts.add(alert);
    }

    private void removeAlerts(String key) {
        for (Iterator<Alert> it = alerts.iterator(); it.hasNext(); ) {
            if (key.equals(it.next().key)) {
                it.remove();
            }
        }
    }

    /** Not hidden, and not of a connect type the user turned off in the alert preferences. */
    private static boolean visible(Account user, Alert alert) {
        JsonElement shown = user.alertPreferences.get("show_" + alert.json.get("type").getAsString());
        return !alert.hidden && (shown == null || shown.isJsonNull() || shown.getAsInt() != 0);
    }

    // ---- murmurs ----

    private Murmur addMurmur(int author, int tagged, String content, boolean anonymous) {
        Murmur m = new Murmur();
        m.id = ++lastMurmurId;
        m.author = author;
        m.tagged = tagged;
        m.content = content;
        m.anonymous = anonymous;
        m.created = Long.parseLong(Store.now());
        murmurList.add(m);
        return m;
    }

    private Murmur murmur(int id) {
        for (Murmur m : murmurList) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    /** The text as HTML, with each student's full name in it made a mention link. */
    private String html(String text) {
        String html = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        for (Account a : store.accounts.all()) {
            html = html.replace(a.fullName(), "<a data-user-id='" + a.id + "'>" + a.fullName() + "</a>");
        }
        return html;
    }

    /** {user_id, full_name, user_img}, blank for an anonymous author. */
    private static JsonObject person(Account a) {
        JsonObject json = new JsonObject();
        json.addProperty("user_id", a == null ? "" : String.valueOf(a.id));
        json.addProperty("full_name", a == null ? "Anonymous" : a.fullName());
        json.addProperty("user_img", a == null ? "" : a.imageUrl());
        return json;
    }

    // ---- invites ----

    private static <K> Set<String> invitees(Map<K, Set<String>> map, K key) {
        if (!map.containsKey(key)) {
            map.put(key, new LinkedHashSet<String>());
        }
        return map.get(key);
    }

    private void addBonusInvites(Account user, List<String> contacts) {
        bonusActive(user);
        Set<String> invited = invitees(bonusInvites, user.id);
        invited.addAll(contacts);
        if (invited.size() >= schoolInt("invite_bonus_threshold") && !bonusSince.containsKey(user.id)) {
            bonusSince.put(user.id, Long.parseLong(Store.now()));
        }
    }

    /** Whether the week of the invite bonus runs; when it is over, counting starts again. */
    private boolean bonusActive(Account user) {
        Long since = bonusSince.get(user.id);
        if (since != null && Long.parseLong(Store.now()) >= since + 7 * DAY) {
            bonusSince.remove(user.id);
            bonusInvites.remove(user.id);
            return false;
        }
        return since != null;
    }

    private String bonusTimeLeft(Account user) {
        if (!bonusActive(user)) {
            return "";
        }
        long left = bonusSince.get(user.id) + 7 * DAY - Long.parseLong(Store.now());
        return left >= DAY ? (left / DAY) + (left / DAY == 1 ? " day" : " days") : (left / 3600) + " hours";
    }

    private void addUnlockCounts(Account user, JsonObject into) {
        int count = invitees(unlockInvites, user.id).size();
        into.addProperty("unlock_invite_current_count", count);
        into.addProperty("unlock_invite_threshold", schoolInt("unlock_invite_threshold"));
        into.addProperty("unlock_invite_threshold_met", count >= schoolInt("unlock_invite_threshold"));
    }

    private void addBonusCounts(Account user, JsonObject into) {
        boolean active = bonusActive(user);
        into.addProperty("current_invite_bonus_count", invitees(bonusInvites, user.id).size());
        into.addProperty("invite_bonus_threshold", schoolInt("invite_bonus_threshold"));
        into.addProperty("bonus_time_left", bonusTimeLeft(user));
        into.addProperty("has_reached_invite_bonus_threshold", active);
    }

    // ---- helpers ----

    private String schoolName() {
        return store.school.get("name").getAsString();
    }

    private int schoolInt(String key) {
        return store.school.has(key) ? store.school.get(key).getAsInt() : 0;
    }

    /** The entries (or their field) that contain q, ignoring case. */
    private static JsonArray matching(JsonArray names, String field, String q) {
        JsonArray found = new JsonArray();
        for (JsonElement e : names) {
            JsonElement name = field == null ? e : e.getAsJsonObject().get(field);
            if (contains(name.getAsString(), q)) {
                found.add(name);
            }
        }
        return found;
    }

    private static boolean contains(String name, String q) {
        return name.toLowerCase().contains(q.trim().toLowerCase());
    }

    private static List<String> strings(JsonElement array) {
        List<String> list = new ArrayList<String>();
        if (array != null && array.isJsonArray()) {
            for (JsonElement e : array.getAsJsonArray()) {
                if (!e.isJsonNull() && !e.getAsString().trim().isEmpty()) {
                    list.add(e.getAsString().trim());
                }
            }
        }
        return list;
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static JsonObject copy(JsonObject json) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            copy.add(e.getKey(), e.getValue());
        }
        return copy;
    }

    /** "just now", "5 minutes ago", "3 hours ago", "2 days ago". */
    static String since(long seconds) {
        long age = Math.max(0, Long.parseLong(Store.now()) - seconds);
        if (age < 60) {
            return "just now";
        }
        long n = age < 3600 ? age / 60 : age < DAY ? age / 3600 : age / DAY;
        String unit = age < 3600 ? "minute" : age < DAY ? "hour" : "day";
        return n + " " + unit + (n == 1 ? "" : "s") + " ago";
    }
}
