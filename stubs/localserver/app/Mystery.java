/*
 * Part of the stand-in for the app's server: mystery match.
 */
package localserver.app;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each student sets a preference (Male, Female or Any) and a fun fact once. A request pairs the
 * student with another one for a day: one who asked and waits first, then one who suits both
 * preferences, else anyone free. The pair share one conversation until the day is over; when they
 * become mutual on a friendsies toggle, the match is "mutualed".
 */
public class Mystery {
    private static final long LENGTH = 24 * 3600;
    private static final int PAGE = 20;
    private static final String[] PROMPTS = {
        "What's the best class you've taken so far?",
        "Where on campus would you take a visitor first?",
        "What's your go-to late-night snack?",
        "If you could swap majors for a week, which would you pick?",
        "What's something you want to do before graduating?"
    };

    private final Store store;
    private final Map<Integer, String> preferences = new HashMap<Integer, String>();
    private final Map<Integer, String> facts = new HashMap<Integer, String>();
    private final Set<Integer> muted = new HashSet<Integer>();
    /** Students who asked when no one was free, in the order they asked. */
    private final Set<Integer> waiting = new LinkedHashSet<Integer>();
    /** Each student's current match (both students map to the same one). */
    private final Map<Integer, Match> matches = new HashMap<Integer, Match>();
    private int lastMessageId;

    private static class Match {
        Account a;
        Account b;
        long start;
        boolean mutualed;
        int prompts;
        List<Message> messages = new ArrayList<Message>();
        /** How many messages each student has read. */
        Map<Integer, Integer> read = new HashMap<Integer, Integer>();

        Account other(Account user) {
            return a.id == user.id ? b : a;
        }
    }

    private static class Message {
        int id;
        /** A user id, or "-1" for the server's own rows (prompts, fun facts). */
        String sender;
        /** The only student who sees it, or 0 for both. */
        int onlyFor;
        String content;
        String datetime;
    }

    Mystery(Store store) {
        this.store = store;
    }

    void register(AppServer server) {
        server.route("POST", "mystery_match/set_preference", true, call -> {
            String preference = call.str("mystery_match_preference");
            String fact = call.str("mystery_match_fact");
            String old = preferences.get(call.user.id);
            if (!"Male".equals(preference) && !"Female".equals(preference) && !"Any".equals(preference)) {
                return AppServer.Reply.message(400, "Please choose who you'd like to be matched with.");
            }
            if (old != null && !old.equals(preference)) {
                return AppServer.Reply.message(400, "Your Mystery Match preference can only be set once.");
            }
            if (fact != null && !fact.trim().isEmpty()) {
                if (facts.containsKey(call.user.id) && !facts.get(call.user.id).equals(fact.trim())) {
                    return AppServer.Reply.message(400, "Your fun fact can only be set once.");
                }
                facts.put(call.user.id, fact.trim());
            }
            preferences.put(call.user.id, preference);
            JsonObject body = new JsonObject();
            body.addProperty("mystery_match_preference", preference);
            return AppServer.Reply.ok(body);
        });
        server.route("GET", "mystery_match/status", true, call -> {
            JsonObject body = new JsonObject();
            body.addProperty("is_enabled", enabled() ? 1 : 0);
            addPreference(call.user, body);
            return AppServer.Reply.ok(body);
        });
        server.route("GET", "mystery_match/request", true, call -> {
            if (!enabled()) {
                return AppServer.Reply.message(400, "Mystery Match is not available at your school.");
            }
            if (match(call.user) != null) {
                return AppServer.Reply.message(400, "You're already connected with today's Mystery Match!");
            }
            if (!preferences.containsKey(call.user.id)) {
                return AppServer.Reply.message(400, "Please set your Mystery Match preference first.");
            }
            Account best = null;
            int bestScore = -1;
            for (Account other : store.accounts.all()) {
                if (other.id == call.user.id || other.deactivated || match(other) != null) {
                    continue;
                }
                int score = (waiting.contains(other.id) ? 2 : 0) + (suits(call.user, other) && suits(other, call.user) ? 1 : 0);
                if (score > bestScore) {
                    best = other;
                    bestScore = score;
                }
            }
            if (best == null) {
                waiting.add(call.user.id);
                return AppServer.Reply.message(400, "No one is free for a Mystery Match right now. Please try again later.");
            }
            pair(call.user, best);
            JsonObject body = new JsonObject();
            body.add("match", store.accounts.userJson(call.user, best));
            return AppServer.Reply.ok(body);
        });
        server.route("POST", "mystery_match/mute", true, call -> {
            if (!muted.remove(call.user.id)) {
                muted.add(call.user.id);
            }
            JsonObject body = new JsonObject();
            body.addProperty("muted", muted.contains(call.user.id) ? "1" : "0");
            return AppServer.Reply.ok(body);
        });
        server.route("GET", "mystery_match/conversation", true, call -> {
            Match m = match(call.user);
            if (m == null) {
                return AppServer.Reply.message(400, "You have no Mystery Match right now.");
            }
            // "-1" asks for the newest page; an id, for the page before it.
            int before = number(call.query("earliest_message_id"));
            List<Message> seen = new ArrayList<Message>();
            for (Message message : m.messages) {
                if ((message.onlyFor == 0 || message.onlyFor == call.user.id) && (before == -1 || message.id < before)) {
                    seen.add(message);
                }
            }
            JsonArray messages = new JsonArray();
            int partnerRead = m.read.containsKey(m.other(call.user).id) ? m.read.get(m.other(call.user).id) : 0;
            for (Message message : before < -1 ? new ArrayList<Message>() : seen.subList(Math.max(0, seen.size() - PAGE), seen.size())) {
                JsonObject json = new JsonObject();
                json.addProperty("id", String.valueOf(message.id));
                json.addProperty("sender_id", message.sender);
                json.add("image_url", JsonNull.INSTANCE);
                json.addProperty("message_content", message.content);
                boolean mine = message.sender.equals(String.valueOf(call.user.id));
                json.addProperty("status", !mine || m.messages.indexOf(message) < partnerRead ? "read" : "unread");
                json.addProperty("datetime", message.datetime);
                messages.add(json);
            }
            JsonObject body = new JsonObject();
            body.add("messages", messages);
            return AppServer.Reply.ok(body);
        });
        server.route("POST", "mystery_match/send_message", true, call -> {
            Match m = match(call.user);
            String content = call.str("message_content");
            if (m == null) {
                return AppServer.Reply.message(400, "You have no Mystery Match right now.");
            }
            if (content == null || content.trim().isEmpty()) {
                return AppServer.Reply.message(400, "Please write a message.");
            }
            Message message = add(m, String.valueOf(call.user.id), 0, content.trim());
            m.read.put(call.user.id, m.messages.size());
            Account other = m.other(call.user);
            store.pusher.trigger("private-inbox-" + other.id, "receive_message",
                    event(message.content, 0, call.user.id, message.datetime));
            JsonObject body = new JsonObject();
            body.addProperty("datetime", message.datetime);
            return AppServer.Reply.of(201, body);
        });
        server.route("POST", "mystery_match/is_typing", true, call -> {
            Match m = match(call.user);
            if (m == null) {
                return AppServer.Reply.message(400, "You have no Mystery Match right now.");
            }
            JsonObject data = new JsonObject();
            data.addProperty("is_on", "1".equals(call.str("is_on")) ? 1 : 0);
            data.addProperty("poster_id", String.valueOf(call.user.id));
            store.pusher.trigger("private-inbox-" + m.other(call.user).id, "is_typing", data);
            return AppServer.Reply.ok(new JsonObject());
        });
        server.route("GET", "mystery_match/prompt", true, call -> {
            Match m = match(call.user);
            if (m == null) {
                AppServer.Reply reply = AppServer.Reply.of(400, new JsonObject());
                reply.body.addProperty("error_message", "You have no Mystery Match right now.");
                return reply;
            }
            // Each prompt is a server row that both students get, shown in the conversation with the other.
            Message message = add(m, "-1", 0, PROMPTS[m.prompts++ % PROMPTS.length]);
            for (Account user : new Account[] {m.a, m.b}) {
                store.pusher.trigger("private-inbox-" + user.id, "receive_message",
                        event(message.content, 1, m.other(user).id, message.datetime));
            }
            JsonObject body = new JsonObject();
            body.addProperty("message", message.content);
            return AppServer.Reply.ok(body);
        });
    }

    /**
     * Adds mystery_match_preference and mystery_match_status to sessions/vital, and sets its
     * school_features.mystery_match: 1 once the student has a preference or a match, else 0, for
     * the app checks mystery_match/status while it is 0 and brings the intro and the preference
     * screen.
     */
    public void addVital(Account user, JsonObject vital) {
        vital.getAsJsonObject("school_features").addProperty("mystery_match",
                enabled() && (preferences.containsKey(user.id) || match(user) != null) ? 1 : 0);
        addPreference(user, vital);
        vital.add("mystery_match_status", threadStatus(user));
        vital.addProperty("has_mystery_match_fact", facts.containsKey(user.id) ? 1 : 0);
    }

    /** The "mystery_match" object of private_messages/thread_list. */
    public JsonObject threadStatus(Account user) {
        Match m = match(user);
        JsonObject status = new JsonObject();
        status.addProperty("has_requested_match", m != null ? "1" : "0");
        status.addProperty("muted", muted.contains(user.id) ? "1" : "0");
        status.addProperty("time_remaining", m == null ? 0 : (int) (m.start + LENGTH - Long.parseLong(Store.now())));
        status.addProperty("mutualed", m != null && m.mutualed ? "1" : "0");
        return status;
    }

    /** The user's current mystery match partner, or null. */
    public Account partner(Account user) {
        Match m = match(user);
        return m == null ? null : m.other(user);
    }

    /**
     * The thread-list row (UserFriendsiesPreview) of the user's mystery match, which goes first in
     * message_thread_list while the match is on and not mutualed; null otherwise.
     */
    public JsonObject threadPreview(Account user) {
        Match m = match(user);
        if (m == null || m.mutualed) {
            return null;
        }
        Account other = m.other(user);
        Message last = null;
        for (Message message : m.messages) {
            if (message.onlyFor == 0 || message.onlyFor == user.id) {
                last = message;
            }
        }
        int read = m.read.containsKey(user.id) ? m.read.get(user.id) : 0;
        JsonObject row = new JsonObject();
        row.addProperty("user_id", String.valueOf(other.id));
        row.addProperty("image_url", other.imageUrl());
        row.addProperty("first_name", other.firstName);
        row.addProperty("school", store.school.get("name").getAsString());
        row.addProperty("user_sent", last != null && last.sender.equals(String.valueOf(user.id)));
        row.addProperty("message_preview", last == null ? "Say hi to your Mystery Match!" : last.content);
        row.addProperty("preview_status", last != null && m.messages.indexOf(last) >= read ? "unread" : "read");
        store.social.addFriendsies(user, other, row);
        row.remove("other_has_revealed");
        row.remove("you_have_revealed");
        return row;
    }

    /**
     * POST private_messages/conversation/mark_as_read with no to_id: marks the mystery match
     * conversation read for the user (200 {}), 400 when there is no match.
     */
    public AppServer.Reply markRead(Account user) {
        Match m = match(user);
        if (m == null) {
            return AppServer.Reply.message(400, "You have no Mystery Match right now.");
        }
        m.read.put(user.id, m.messages.size());
        return AppServer.Reply.ok(new JsonObject());
    }

    /** Called by Social when a and b become mutual on a toggle: their match, if it is one, is mutualed. */
    void onMutual(Account a, Account b) {
        Match m = match(a);
        if (m == null || m.mutualed || m.other(a).id != b.id) {
            return;
        }
        m.mutualed = true;
        store.pusher.trigger("private-inbox-" + a.id, "mystery_match_mutualed", new JsonObject());
        store.pusher.trigger("private-inbox-" + b.id, "mystery_match_mutualed", new JsonObject());
    }

    /** The user's match while its day lasts; an expired one is dropped. */
    private Match match(Account user) {
        Match m = matches.get(user.id);
        if (m != null && Long.parseLong(Store.now()) >= m.start + LENGTH) {
            matches.remove(m.a.id);
            matches.remove(m.b.id);
            // The app drops its mystery-match state on this event and refreshes from the server.
            store.pusher.trigger("general", "reset_mystery_matches", new JsonObject());
            return null;
        }
        return m;
    }

    private void pair(Account a, Account b) {
        Match m = new Match();
        m.a = a;
        m.b = b;
        m.start = Long.parseLong(Store.now());
        matches.put(a.id, m);
        matches.put(b.id, m);
        waiting.remove(a.id);
        waiting.remove(b.id);
        // Each student sees the other's fun fact as the conversation's first row.
        for (Account user : new Account[] {a, b}) {
            if (facts.containsKey(m.other(user).id)) {
                add(m, "-1", user.id, "Fun fact about your Mystery Match: " + facts.get(m.other(user).id));
            }
        }
    }

    private Message add(Match m, String sender, int onlyFor, String content) {
        Message message = new Message();
        message.id = ++lastMessageId;
        message.sender = sender;
        message.onlyFor = onlyFor;
        message.content = content;
        message.datetime = Store.now();
        m.messages.add(message);
        return message;
    }

    /** The private inbox's receive_message payload. */
    private static JsonObject event(String message, int isAdmin, int posterId, String datetime) {
        JsonObject data = new JsonObject();
        data.addProperty("message", message);
        data.add("image_url", JsonNull.INSTANCE);
        data.addProperty("is_admin", isAdmin);
        data.addProperty("poster_id", String.valueOf(posterId));
        data.addProperty("datetime", datetime);
        return data;
    }

    /** Whether b is who a asked for; no preference counts as Any. */
    private boolean suits(Account a, Account b) {
        String preference = preferences.get(a.id);
        return preference == null || preference.equals("Any") || preference.equals(b.gender);
    }

    private boolean enabled() {
        JsonObject features = store.school.getAsJsonObject("school_features");
        return features == null || !features.has("mystery_match") || features.get("mystery_match").getAsInt() == 1;
    }

    private void addPreference(Account user, JsonObject into) {
        String preference = preferences.get(user.id);
        if (preference == null) {
            into.add("mystery_match_preference", JsonNull.INSTANCE);
        } else {
            into.addProperty("mystery_match_preference", preference);
        }
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
