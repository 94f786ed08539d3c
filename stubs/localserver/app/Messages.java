/*
 * Part of the stand-in for the app's server: private messages and the thread list.
 */
package localserver.app;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Messages {
    /** One message between two users; sender -1 is a prompt row. */
    static class Message {
        int id;
        int lower;
        int higher;
        int sender;
        String content;
        String imageUrl;
        String datetime;
    }

    static final int PAGE = 20;
    static final String[] PROMPTS = {
        "What's the best class you've taken so far?",
        "Where on campus do you go to think?",
        "What would you do with a free Friday afternoon?",
        "Which club should everyone join, and why?",
        "What's the last song you had on repeat?"
    };

    private final Store store;
    private final List<Message> messages = new ArrayList<Message>();
    /** "viewer:other" → id of the newest message viewer has read in that thread. */
    private final Map<String, Integer> lastRead = new HashMap<String, Integer>();
    private int nextId = 1;
    private int nextPrompt;

    Messages(Store store) {
        this.store = store;
    }

    void register(AppServer server) {
        server.route("POST", "private_messages", true, call -> {
            Account to = store.accounts.byId(call.integer("to_id", -1));
            if (to == null) {
                return AppServer.Reply.message(400, "No such user.");
            }
            String content = call.str("message_content");
            JsonObject body = new JsonObject();
            body.addProperty("datetime", send(call.user, to, content == null ? "" : content, call.str("image_url")));
            return AppServer.Reply.of(201, body);
        });
        server.route("GET", "private_messages/conversation", true, call -> {
            Account other = store.accounts.byId(parse(call.query("to_id")));
            if (other == null) {
                return AppServer.Reply.message(400, "No such user.");
            }
            return AppServer.Reply.ok(conversation(call.user, other, call.query("earliest_message_id")));
        });
        server.route("POST", "private_messages/upload_picture", true, call -> {
            if (call.image == null || call.image.length == 0) {
                return AppServer.Reply.message(400, "No picture was sent.");
            }
            JsonObject body = new JsonObject();
            body.addProperty("image_url", store.saveImage(call.image));
            return AppServer.Reply.of(201, body);
        });
        server.route("POST", "private_messages/is_typing", true, call -> {
            Account to = store.accounts.byId(call.integer("to_id", -1));
            if (to == null) {
                return AppServer.Reply.message(400, "No such user.");
            }
            JsonObject data = new JsonObject();
            data.addProperty("is_on", "1".equals(call.str("is_on")) ? 1 : 0);
            data.addProperty("poster_id", String.valueOf(call.user.id));
            store.pusher.trigger("private-inbox-" + to.id, "is_typing", data);
            return AppServer.Reply.ok(new JsonObject());
        });
        server.route("POST", "private_messages/conversation/mark_as_read", true, call -> {
            if (call.str("to_id") == null) {
                // Without to_id the app means its mystery-match conversation.
                return store.mystery.markRead(call.user);
            }
            markRead(call.user, call.integer("to_id", -1));
            return AppServer.Reply.ok(new JsonObject());
        });
        server.route("GET", "private_messages/prompt", true, call -> {
            Account to = store.accounts.byId(parse(call.query("to_id")));
            if (to == null) {
                JsonObject body = new JsonObject();
                body.addProperty("error_message", "No such user.");
                return AppServer.Reply.of(400, body);
            }
            String prompt = PROMPTS[nextPrompt++ % PROMPTS.length];
            Message m = store(-1, call.user.id, to.id, prompt, null);
            // Each side gets the prompt as an admin message of its open conversation, whose
            // recipient is the other user.
            store.pusher.trigger("private-inbox-" + call.user.id, "receive_message", event(m, to.id, 1));
            store.pusher.trigger("private-inbox-" + to.id, "receive_message", event(m, call.user.id, 1));
            JsonObject body = new JsonObject();
            body.addProperty("message", prompt);
            return AppServer.Reply.ok(body);
        });
        server.route("GET", "private_messages/thread_list", true, call -> {
            JsonObject body = new JsonObject();
            body.add("mystery_match", store.mystery.threadStatus(call.user));
            body.add("message_thread_list", threadList(call.user));
            return AppServer.Reply.ok(body);
        });
    }

    static int parse(String number) {
        try {
            return Integer.parseInt(number);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private Message store(int sender, int a, int b, String content, String imageUrl) {
        Message m = new Message();
        m.id = nextId++;
        m.lower = Math.min(a, b);
        m.higher = Math.max(a, b);
        m.sender = sender;
        m.content = content;
        m.imageUrl = imageUrl;
        m.datetime = Store.now();
        messages.add(m);
        return m;
    }

    /** The receive_message payload of private-inbox-*. */
    private static JsonObject event(Message m, int posterId, int isAdmin) {
        JsonObject data = new JsonObject();
        data.addProperty("message", m.content);
        data.addProperty("image_url", m.imageUrl);
        data.addProperty("is_admin", isAdmin);
        data.addProperty("poster_id", String.valueOf(posterId));
        data.addProperty("datetime", m.datetime);
        return data;
    }

    /** Keeps a message from one user to another and pushes it to the other's inbox; returns its datetime. */
    public String send(Account from, Account to, String content, String imageUrl) {
        Message m = store(from.id, from.id, to.id, content, imageUrl);
        lastRead.put(from.id + ":" + to.id, m.id);
        store.pusher.trigger("private-inbox-" + to.id, "receive_message", event(m, from.id, 0));
        return m.datetime;
    }

    private List<Message> thread(int a, int b) {
        List<Message> thread = new ArrayList<Message>();
        for (Message m : messages) {
            if (m.lower == Math.min(a, b) && m.higher == Math.max(a, b)) {
                thread.add(m);
            }
        }
        return thread;
    }

    /** {"messages": [...]}: the page older than earliestId ("-1" or none = newest), oldest first; marks the thread read. */
    public JsonObject conversation(Account viewer, Account other, String earliestId) {
        int before = parse(earliestId);
        List<Message> older = new ArrayList<Message>();
        for (Message m : thread(viewer.id, other.id)) {
            if (before < 0 || m.id < before) {
                older.add(m);
            }
        }
        JsonArray page = new JsonArray();
        for (Message m : older.subList(Math.max(0, older.size() - PAGE), older.size())) {
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(m.id));
            o.addProperty("sender_id", String.valueOf(m.sender));
            o.addProperty("lower_user_id", String.valueOf(m.lower));
            o.addProperty("higher_user_id", String.valueOf(m.higher));
            if (m.imageUrl != null) {
                o.addProperty("image_url", m.imageUrl);
            }
            o.addProperty("message_content", m.content);
            o.addProperty("status", m.sender == viewer.id || m.id <= read(viewer.id, other.id) ? "read" : "unread");
            o.addProperty("datetime", m.datetime);
            page.add(o);
        }
        markRead(viewer, other.id);
        JsonObject body = new JsonObject();
        body.add("messages", page);
        return body;
    }

    private int read(int viewer, int other) {
        Integer id = lastRead.get(viewer + ":" + other);
        return id == null ? 0 : id;
    }

    /** Marks every message of the thread between viewer and the other user as read by viewer. */
    public void markRead(Account viewer, int otherId) {
        List<Message> thread = thread(viewer.id, otherId);
        if (!thread.isEmpty()) {
            lastRead.put(viewer.id + ":" + otherId, thread.get(thread.size() - 1).id);
        }
    }

    /** message_thread_list of sessions/vital and private_messages/thread_list. */
    public JsonArray threadList(Account user) {
        // The mystery match (when requested and not yet mutual) first, then the threads with the
        // newest message first, then mutual friends with no messages yet.
        List<Account> partners = new ArrayList<Account>();
        JsonArray list = new JsonArray();
        JsonObject mystery = store.mystery.threadPreview(user);
        if (mystery != null) {
            list.add(mystery);
            partners.add(store.mystery.partner(user));
        }
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message m = messages.get(i);
            if (m.lower == user.id || m.higher == user.id) {
                Account other = store.accounts.byId(m.lower == user.id ? m.higher : m.lower);
                if (other != null && !partners.contains(other)) {
                    partners.add(other);
                }
            }
        }
        for (Account other : store.accounts.all()) {
            if (other != user && !partners.contains(other)
                    && (isMutual(user, other) || store.chitchat.revealedWith(user, other))) {
                partners.add(other);
            }
        }
        for (Account other : partners.subList(mystery == null ? 0 : 1, partners.size())) {
            if (other == null) {
                continue;
            }
            List<Message> thread = thread(user.id, other.id);
            Message last = thread.isEmpty() ? null : thread.get(thread.size() - 1);
            JsonObject o = new JsonObject();
            o.addProperty("user_id", String.valueOf(other.id));
            o.addProperty("image_url", other.imageUrl());
            o.addProperty("first_name", other.firstName);
            o.addProperty("school", store.school.get("name").getAsString());
            o.addProperty("user_sent", last != null && last.sender == user.id);
            if (last == null) {
                o.add("message_preview", JsonNull.INSTANCE);
            } else {
                o.addProperty("message_preview", last.content.isEmpty() && last.imageUrl != null ? "Sent a picture." : last.content);
            }
            o.addProperty("preview_status", last != null && last.sender != user.id && last.id > read(user.id, other.id)
                    ? "unread" : "read");
            JsonObject friendsies = new JsonObject();
            store.social.addFriendsies(user, other, friendsies);
            o.add("friendsies", friendsies.get("friendsies"));
            list.add(o);
        }
        return list;
    }

    /** Whether any of the friends/date/hookup toggles between the two is mutual (2). */
    boolean isMutual(Account user, Account other) {
        JsonObject into = new JsonObject();
        store.social.addFriendsies(user, other, into);
        JsonObject friendsies = into.getAsJsonObject("friendsies");
        for (String key : new String[] {"friends", "date", "hookup"}) {
            if (friendsies != null && friendsies.has(key) && friendsies.get(key).getAsInt() == 2) {
                return true;
            }
        }
        return false;
    }
}
