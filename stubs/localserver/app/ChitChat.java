/*
 * Part of the stand-in for the app's server: ChitChat, the random chat.
 */
package localserver.app;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChitChat {
    /** A chat between two users; a message with sender -1 comes from the admin (a prompt). */
    static class Chat {
        Account a;
        Account b;
        List<Messages.Message> messages = new ArrayList<Messages.Message>();
        Set<Integer> revealed = new HashSet<Integer>();
        Map<Integer, Integer> lastRead = new HashMap<Integer, Integer>();

        Account other(Account user) {
            return user == a ? b : a;
        }
    }

    static final String[] PROMPTS = {
        "If you could swap majors for a week, which would you pick?",
        "What's the most underrated spot on campus?",
        "Best late-night food near campus?",
        "What's something you learned this week that surprised you?",
        "Which professor would you want as a roommate, and why?"
    };

    private final Store store;
    private final List<Account> queue = new ArrayList<Account>();
    private final Map<Account, Chat> chats = new HashMap<Account, Chat>();
    private final Map<Account, Boolean> lastGlobal = new HashMap<Account, Boolean>();
    /** "lowerId:higherId" of the pairs who both revealed themselves in a ChitChat. */
    private final Set<String> revealedPairs = new HashSet<String>();
    private int nextId = 1;
    private int nextPrompt;

    ChitChat(Store store) {
        this.store = store;
    }

    void register(AppServer server) {
        server.route("POST", "random_chats", true, call -> {
            Account user = call.user;
            if (chats.containsKey(user)) {
                return error(400, "You already have a ChitChat going.");
            }
            lastGlobal.put(user, call.integer("is_global", 1) == 1);
            if (!queue.contains(user)) {
                queue.add(user);
            }
            if (queue.size() >= 2) {
                start(queue.remove(0), queue.remove(0));
            }
            return AppServer.Reply.of(201, new JsonObject());
        });
        server.route("DELETE", "random_chats", true, call -> {
            queue.remove(call.user);
            Chat chat = chats.get(call.user);
            if (chat != null) {
                end(chat);
                store.pusher.trigger(inbox(chat.other(call.user)), "end_conversation", new JsonObject());
            }
            return AppServer.Reply.ok(new JsonObject());
        });
        server.route("POST", "random_chats/messages", true, call -> {
            Chat chat = chats.get(call.user);
            if (chat == null) {
                return error(400, "Your ChitChat has ended.");
            }
            String content = call.str("message_content");
            Messages.Message m = add(chat, call.user.id, content == null ? "" : content);
            chat.lastRead.put(call.user.id, m.id);
            store.pusher.trigger(inbox(chat.other(call.user)), "receive_message", event(m, 0));
            JsonObject body = new JsonObject();
            body.addProperty("datetime", m.datetime);
            return AppServer.Reply.of(201, body);
        });
        server.route("GET", "random_chats/get_current_messages", true, call -> {
            Chat chat = chats.get(call.user);
            JsonArray page = new JsonArray();
            if (chat != null) {
                int before = Messages.parse(call.query("earliest_message_id"));
                List<Messages.Message> older = new ArrayList<Messages.Message>();
                for (Messages.Message m : chat.messages) {
                    if (before < 0 || m.id < before) {
                        older.add(m);
                    }
                }
                for (Messages.Message m : older.subList(Math.max(0, older.size() - Messages.PAGE), older.size())) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", String.valueOf(m.id));
                    o.addProperty("sender_id", m.sender == -1 ? "admin"
                            : m.sender == call.user.id ? String.valueOf(m.sender) : "other_user");
                    o.addProperty("message_content", m.content);
                    o.addProperty("status", "read");
                    o.addProperty("datetime", m.datetime);
                    page.add(o);
                }
                if (!chat.messages.isEmpty()) {
                    chat.lastRead.put(call.user.id, chat.messages.get(chat.messages.size() - 1).id);
                }
            }
            JsonObject body = new JsonObject();
            body.add("messages", page);
            body.addProperty("self_has_revealed", chat != null && chat.revealed.contains(call.user.id) ? "1" : "0");
            return AppServer.Reply.ok(body);
        });
        server.route("POST", "random_chats/is_typing", true, call -> {
            Chat chat = chats.get(call.user);
            if (chat != null) {
                JsonObject data = new JsonObject();
                data.addProperty("is_on", "1".equals(call.str("is_on")) ? 1 : 0);
                store.pusher.trigger(inbox(chat.other(call.user)), "is_typing", data);
            }
            return AppServer.Reply.ok(new JsonObject());
        });
        server.route("GET", "random_chats/prompt", true, call -> {
            Chat chat = chats.get(call.user);
            if (chat == null) {
                return error(400, "Your ChitChat has ended.");
            }
            Messages.Message m = add(chat, -1, PROMPTS[nextPrompt++ % PROMPTS.length]);
            store.pusher.trigger(inbox(chat.a), "receive_message", event(m, 1));
            store.pusher.trigger(inbox(chat.b), "receive_message", event(m, 1));
            JsonObject body = new JsonObject();
            body.addProperty("message", m.content);
            return AppServer.Reply.ok(body);
        });
        server.route("POST", "random_chats/reveal", true, call -> {
            Chat chat = chats.get(call.user);
            if (chat == null) {
                // No error_message: the app reads that as an expired ChitChat.
                return AppServer.Reply.message(400, "Your ChitChat has expired.");
            }
            Account other = chat.other(call.user);
            chat.revealed.add(call.user.id);
            if (!chat.revealed.contains(other.id)) {
                store.pusher.trigger(inbox(other), "other_user_revealed", new JsonObject());
            } else {
                revealedPairs.add(Math.min(chat.a.id, chat.b.id) + ":" + Math.max(chat.a.id, chat.b.id));
                end(chat);
                store.pusher.trigger(inbox(call.user), "both_users_revealed", revealed(other));
                store.pusher.trigger(inbox(other), "both_users_revealed", revealed(call.user));
            }
            return AppServer.Reply.of(201, new JsonObject());
        });
    }

    private static AppServer.Reply error(int status, String text) {
        JsonObject body = new JsonObject();
        body.addProperty("error_message", text);
        return AppServer.Reply.of(status, body);
    }

    private static String inbox(Account user) {
        return "private-random-chat-inbox-" + user.id;
    }

    private String schoolName() {
        return store.school.get("name").getAsString();
    }

    /** Pairs two queued users: the first prompt opens the chat and both are told. */
    private void start(Account a, Account b) {
        Chat chat = new Chat();
        chat.a = a;
        chat.b = b;
        chats.put(a, chat);
        chats.put(b, chat);
        Messages.Message prompt = add(chat, -1, PROMPTS[nextPrompt++ % PROMPTS.length]);
        for (Account user : new Account[] {a, b}) {
            JsonObject promptJson = new JsonObject();
            promptJson.addProperty("message_content", prompt.content);
            promptJson.addProperty("datetime", prompt.datetime);
            JsonObject data = new JsonObject();
            data.addProperty("message", "You're now chatting with a student from " + schoolName() + ". Say hi!");
            data.add("prompt", promptJson);
            data.addProperty("other_user_school", schoolName());
            store.pusher.trigger(inbox(user), "start_conversation", data);
        }
    }

    private void end(Chat chat) {
        chats.remove(chat.a);
        chats.remove(chat.b);
    }

    private Messages.Message add(Chat chat, int sender, String content) {
        Messages.Message m = new Messages.Message();
        m.id = nextId++;
        m.sender = sender;
        m.content = content;
        m.datetime = Store.now();
        chat.messages.add(m);
        return m;
    }

    private static JsonObject event(Messages.Message m, int isAdmin) {
        JsonObject data = new JsonObject();
        data.addProperty("message", m.content);
        data.addProperty("is_admin", isAdmin);
        data.addProperty("datetime", m.datetime);
        return data;
    }

    private static JsonObject revealed(Account other) {
        JsonObject data = new JsonObject();
        data.addProperty("name", other.fullName());
        data.addProperty("user_id", String.valueOf(other.id));
        data.addProperty("picture", other.imageUrl());
        return data;
    }

    /** Whether the two users both revealed themselves in a ChitChat (they are friends from it). */
    public boolean revealedWith(Account a, Account b) {
        return revealedPairs.contains(Math.min(a.id, b.id) + ":" + Math.max(a.id, b.id));
    }

    /** chitchat_status of sessions/vital. */
    public JsonObject status(Account user) {
        JsonObject status = new JsonObject();
        Chat chat = chats.get(user);
        status.addProperty("status", chat != null ? "inChat" : queue.contains(user) ? "inQueue" : "off");
        Boolean global = lastGlobal.get(user);
        status.addProperty("prev_global", global == null || global ? "1" : "0");
        if (chat != null && !chat.messages.isEmpty()) {
            Messages.Message last = chat.messages.get(chat.messages.size() - 1);
            Integer read = chat.lastRead.get(user.id);
            status.addProperty("message_preview", last.content);
            status.addProperty("message_preview_status", last.sender != user.id && (read == null || read < last.id)
                    ? "unread" : "read");
            status.addProperty("other_user_school", schoolName());
        }
        return status;
    }
}
