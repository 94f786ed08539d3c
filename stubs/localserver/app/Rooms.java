/*
 * Part of the stand-in for the app's server: chat rooms and groups (meet).
 */
package localserver.app;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Rooms {
    /** A chat room ("global" or "local") or a group ("group"). */
    static class Room {
        int id;
        String name;
        String kind;
        String groupCode;
        String iconUrl;
        Set<Integer> members = new LinkedHashSet<Integer>();
        Set<Integer> invited = new LinkedHashSet<Integer>();
        List<RoomMessage> messages = new ArrayList<RoomMessage>();
    }

    static class RoomMessage {
        int id;
        Room room;
        int sender;
        String content;
        String imageUrl;
        String datetime;
        Set<Integer> likes = new HashSet<Integer>();
    }

    /** Members plus open invites a group may have. */
    static final int ROOM_LIMIT = 20;
    static final String CHANNEL = "private-room-";

    private final Store store;
    private final Map<Integer, Room> rooms = new LinkedHashMap<Integer, Room>();
    /** "roomId:userId" → id of the newest message the user has seen. */
    private final Map<String, Integer> lastSeen = new HashMap<String, Integer>();
    /** "roomId:userId" → push_notification_preferences of meet/ and chat_rooms/. */
    private final Map<String, JsonObject> preferences = new HashMap<String, JsonObject>();
    private final Map<String, JsonObject> chatRoomPreferences = new HashMap<String, JsonObject>();
    private int nextRoomId = 1;
    private int nextMessageId = 1;

    Rooms(Store store) {
        this.store = store;
    }

    void register(AppServer server) {
        server.route("GET", "meet/get_rooms", true, call -> {
            JsonObject body = new JsonObject();
            body.add("local_rooms", list(call.user, "group", true));
            body.addProperty("is_banned", false);
            body.addProperty("banned_message", "");
            return AppServer.Reply.ok(body);
        });
        server.route("GET", "meet/get_messages_and_senders", true, call -> {
            Room room = room(call.query("room_id"));
            if (room == null || !room.members.contains(call.user.id) && !room.invited.contains(call.user.id)) {
                return AppServer.Reply.message(403, "You are not in this group.");
            }
            if (!room.members.contains(call.user.id)) {
                // An invitee opening the group has accepted the invite.
                join(room, call.user);
            }
            JsonArray members = new JsonArray();
            for (int id : room.members) {
                Account a = store.accounts.byId(id);
                JsonObject m = new JsonObject();
                m.addProperty("user_id", String.valueOf(a.id));
                m.addProperty("name", a.fullName());
                m.addProperty("image_url", a.imageUrl());
                members.add(m);
            }
            int before = Messages.parse(call.query("earliest_message_id"));
            List<RoomMessage> older = new ArrayList<RoomMessage>();
            for (RoomMessage m : room.messages) {
                if (before < 0 || m.id < before) {
                    older.add(m);
                }
            }
            JsonArray page = new JsonArray();
            for (RoomMessage m : older.subList(Math.max(0, older.size() - Messages.PAGE), older.size())) {
                page.add(messageJson(m, call.user));
            }
            JsonObject body = new JsonObject();
            body.add("members", members);
            body.add("messages", page);
            body.add("push_notification_preferences", preferences(preferences, room, call.user,
                    "mentions", "mutuals", "unread_messages", "upvotes"));
            return AppServer.Reply.ok(body);
        });
        server.route("POST", "meet/send_message", true, call -> {
            Room room = memberRoom(call.str("room_id"), call.user);
            if (room == null) {
                return AppServer.Reply.message(400, "You are not in this group.");
            }
            String content = call.str("message_content");
            RoomMessage m = add(room, call.user.id, content == null ? "" : content, call.str("image_url"));
            lastSeen.put(room.id + ":" + call.user.id, m.id);
            JsonObject data = messageJson(m, null);
            data.addProperty("room_id", String.valueOf(room.id));
            store.pusher.trigger(CHANNEL + room.id, "receive_message", data);
            JsonElement mentions = call.body.get("mentions");
            if (mentions != null && mentions.isJsonArray()) {
                // Each mention is [member id, start, length].
                for (JsonElement mention : mentions.getAsJsonArray()) {
                    Account to = store.accounts.byId(Messages.parse(mention.getAsJsonArray().get(0).getAsString()));
                    if (to != null && to != call.user && room.members.contains(to.id)) {
                        alert(to, call.user, "meet_mention", room,
                                call.user.firstName + " mentioned you in " + room.name + ": " + m.content);
                    }
                }
            }
            JsonObject body = new JsonObject();
            body.addProperty("show_message", true);
            body.addProperty("is_banned", false);
            return AppServer.Reply.of(201, body);
        });
        server.route("POST", "meet/mark_as_read", true, call -> {
            Room room = memberRoom(call.str("room_id"), call.user);
            if (room == null) {
                return AppServer.Reply.message(400, "You are not in this group.");
            }
            String key = room.id + ":" + call.user.id;
            int seen = Messages.parse(call.str("message_id_last_seen"));
            if (!lastSeen.containsKey(key) || lastSeen.get(key) < seen) {
                lastSeen.put(key, seen);
            }
            return AppServer.Reply.noContent();
        });
        server.route("PUT", "meet/push_notification_preferences", true, call -> {
            return savePreferences(preferences, call);
        });
        server.route("PUT", "chat_rooms/push_notification_preferences", true, call -> {
            return savePreferences(chatRoomPreferences, call);
        });
        AppServer.Handler leave = call -> {
            Room room = memberRoom(call.str("room_id"), call.user);
            if (room == null) {
                return AppServer.Reply.message(400, "You are not in this room.");
            }
            leave(room, call.user);
            return AppServer.Reply.noContent();
        };
        server.route("PUT", "meet/leave_room", true, leave);
        server.route("PUT", "chat_rooms/leave_room", true, leave);
        server.route("POST", "meet/redeem_sms_invite", true, call -> {
            String code = normalize(call.str("phone_number"));
            for (Room room : rooms.values()) {
                if (room.groupCode != null && !code.isEmpty() && normalize(room.groupCode).equals(code)) {
                    if (room.members.contains(call.user.id)) {
                        return AppServer.Reply.message(400, "You are already in " + room.name + ".");
                    }
                    join(room, call.user);
                    return AppServer.Reply.noContent();
                }
            }
            return AppServer.Reply.message(400, "That group code is not valid.");
        });
        server.route("POST", "meet/invite_users", true, call -> {
            Room room = memberRoom(call.str("room_id"), call.user);
            if (room == null) {
                return AppServer.Reply.message(400, "You are not in this group.");
            }
            List<Account> invitees = new ArrayList<Account>();
            JsonElement ids = call.body.get("invited_ids");
            if (ids != null && ids.isJsonArray()) {
                for (JsonElement id : ids.getAsJsonArray()) {
                    Account a = store.accounts.byId(Messages.parse(id.getAsString()));
                    if (a != null && !room.members.contains(a.id) && !room.invited.contains(a.id)
                            && !invitees.contains(a)) {
                        invitees.add(a);
                    }
                }
            }
            if (invitees.size() > remainingInvites(room)) {
                return AppServer.Reply.message(400, "You can invite " + remainingInvites(room) + " more.");
            }
            for (Account a : invitees) {
                room.invited.add(a.id);
                alert(a, call.user, "meet_invite", room, call.user.firstName + " invited you to " + room.name + ".");
            }
            return AppServer.Reply.ok(messageBody(invitees.size() == 1 ? "Invited 1 student."
                    : "Invited " + invitees.size() + " students."));
        });
        server.route("GET", "meet/get_available_users", true, call -> {
            Room room = memberRoom(call.query("room_id"), call.user);
            if (room == null) {
                return AppServer.Reply.message(400, "You are not in this group.");
            }
            JsonArray all = new JsonArray();
            JsonArray suggested = new JsonArray();
            for (Account a : store.accounts.all()) {
                if (room.members.contains(a.id) || room.invited.contains(a.id) || a.deactivated) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("user_id", String.valueOf(a.id));
                o.addProperty("name", a.fullName());
                (store.messages.isMutual(call.user, a) ? suggested : all).add(o);
            }
            JsonObject body = new JsonObject();
            body.add("all_users", all);
            body.add("suggested_users", suggested);
            body.addProperty("remaining_invites", String.valueOf(remainingInvites(room)));
            return AppServer.Reply.ok(body);
        });
        server.route("POST", "meet/like", true, call -> {
            RoomMessage m = null;
            int id = Messages.parse(call.str("message_id"));
            for (Room room : rooms.values()) {
                for (RoomMessage candidate : room.messages) {
                    if (candidate.id == id && room.members.contains(call.user.id)) {
                        m = candidate;
                    }
                }
            }
            if (m == null) {
                return AppServer.Reply.message(400, "No such message.");
            }
            boolean liked = m.likes.add(call.user.id);
            if (!liked) {
                m.likes.remove(call.user.id);
            }
            JsonObject data = new JsonObject();
            data.addProperty("room_id", String.valueOf(m.room.id));
            data.addProperty("message_id", String.valueOf(m.id));
            data.addProperty("num_likes", m.likes.size());
            store.pusher.trigger(CHANNEL + m.room.id, "update_like", data);
            Account sender = store.accounts.byId(m.sender);
            if (liked && sender != null && sender != call.user) {
                alert(sender, call.user, "meet_message_upvoted", m.room,
                        call.user.firstName + " liked your message in " + m.room.name + ".");
            }
            JsonObject body = new JsonObject();
            body.addProperty("num_likes", m.likes.size());
            body.addProperty("liked_by_user", liked);
            return AppServer.Reply.of(201, body);
        });
        server.route("POST", "meet/upload_room_avatar/(\\d+)", true, call -> {
            Room room = memberRoom(call.groups[0], call.user);
            if (room == null || call.image == null || call.image.length == 0) {
                return AppServer.Reply.message(400, room == null ? "You are not in this group." : "No picture was sent.");
            }
            room.iconUrl = store.saveImage(call.image);
            JsonObject body = new JsonObject();
            body.addProperty("image_url", room.iconUrl);
            return AppServer.Reply.of(201, body);
        });
        server.route("POST", "meet/upload_picture/(\\d+)", true, call -> {
            Room room = memberRoom(call.groups[0], call.user);
            if (room == null || call.image == null || call.image.length == 0) {
                return AppServer.Reply.message(400, room == null ? "You are not in this group." : "No picture was sent.");
            }
            JsonObject body = new JsonObject();
            body.addProperty("image_url", store.saveImage(call.image));
            return AppServer.Reply.of(201, body);
        });
        server.route("POST", "meet/create_room", true, call -> {
            String name = call.str("room_name");
            if (name == null || name.trim().isEmpty()) {
                return AppServer.Reply.message(400, "Please enter a group name.");
            }
            Room room = new Room();
            room.id = nextRoomId++;
            room.name = name.trim();
            room.kind = "group";
            room.groupCode = "GROUP" + room.id;
            room.members.add(call.user.id);
            rooms.put(room.id, room);
            JsonObject body = new JsonObject();
            body.addProperty("room_id", String.valueOf(room.id));
            return AppServer.Reply.ok(body);
        });
        server.route("POST", "meet/reject_invite", true, call -> {
            Room room = room(call.str("room_id"));
            if (room == null || !room.invited.remove(call.user.id)) {
                return AppServer.Reply.message(400, "There is no invite to that group.");
            }
            return AppServer.Reply.noContent();
        });
    }

    void load(JsonObject seed) {
        for (JsonElement e : seed.getAsJsonArray("rooms")) {
            JsonObject o = e.getAsJsonObject();
            Room room = new Room();
            room.id = o.get("room_id").getAsInt();
            room.name = o.get("room_name").getAsString();
            room.kind = o.get("kind").getAsString();
            room.groupCode = o.has("group_code") ? o.get("group_code").getAsString() : null;
            room.iconUrl = store.placeholderImage(0x3F5FBF + room.id * 0x203010);
            for (JsonElement id : o.getAsJsonArray("members")) {
                room.members.add(id.getAsInt());
            }
            JsonArray messages = o.getAsJsonArray("messages");
            for (int i = 0; i < messages.size(); i++) {
                JsonObject m = messages.get(i).getAsJsonObject();
                RoomMessage message = add(room, m.get("sender_id").getAsInt(), m.get("message_content").getAsString(), null);
                // Seed messages are dated ten minutes apart, the last ten minutes ago.
                message.datetime = String.valueOf(Long.parseLong(Store.now()) - 600L * (messages.size() - i));
            }
            rooms.put(room.id, room);
            nextRoomId = Math.max(nextRoomId, room.id + 1);
        }
    }

    private Room room(String id) {
        return rooms.get(Messages.parse(id));
    }

    private Room memberRoom(String id, Account user) {
        Room room = room(id);
        return room != null && room.members.contains(user.id) ? room : null;
    }

    private RoomMessage add(Room room, int sender, String content, String imageUrl) {
        RoomMessage m = new RoomMessage();
        m.id = nextMessageId++;
        m.room = room;
        m.sender = sender;
        m.content = content;
        m.imageUrl = imageUrl;
        m.datetime = Store.now();
        room.messages.add(m);
        return m;
    }

    /** The ChatRoomMessage JSON; liked_by_user is the viewer's (0 with no viewer). */
    private JsonObject messageJson(RoomMessage m, Account viewer) {
        Account sender = store.accounts.byId(m.sender);
        JsonObject o = new JsonObject();
        o.addProperty("message_id", String.valueOf(m.id));
        o.addProperty("sender_id", String.valueOf(m.sender));
        o.addProperty("sender_name", sender == null ? null : sender.fullName());
        o.addProperty("sender_image_url", sender == null ? null : sender.imageUrl());
        o.addProperty("image_url", m.imageUrl);
        o.addProperty("message_content", m.content);
        o.addProperty("datetime", m.datetime);
        o.addProperty("num_likes", m.likes.size());
        o.addProperty("liked_by_user", viewer != null && m.likes.contains(viewer.id) ? 1 : 0);
        return o;
    }

    /** The ChatRoom JSON (GroupChatRoom with the preview) of the room for the user. */
    private JsonObject roomJson(Room room, Account user, boolean withPreview) {
        RoomMessage last = room.messages.isEmpty() ? null : room.messages.get(room.messages.size() - 1);
        Integer seen = lastSeen.get(room.id + ":" + user.id);
        int unread = 0;
        for (RoomMessage m : room.messages) {
            if (m.sender != user.id && (seen == null || m.id > seen)) {
                unread++;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("room_id", String.valueOf(room.id));
        o.addProperty("room_name", room.name);
        o.addProperty("room_icon_url", room.iconUrl);
        o.addProperty("is_member", room.members.contains(user.id) ? 1 : 0);
        o.addProperty("num_in_chat", room.members.size());
        o.addProperty("num_unread_messages", unread);
        o.addProperty("room_channel_name", CHANNEL + room.id);
        o.addProperty("time_since_last_message", last == null ? "" : since(last.datetime));
        if (withPreview) {
            o.addProperty("message_preview", last == null ? "" : last.content.isEmpty() && last.imageUrl != null
                    ? "Sent a picture." : last.content);
        }
        return o;
    }

    /** The rooms of that kind the user is in or invited to (groups), or all of that kind (chat rooms); newest first. */
    private JsonArray list(Account user, String kind, boolean withPreview) {
        List<Room> found = new ArrayList<Room>();
        for (Room room : rooms.values()) {
            if (room.kind.equals(kind) && (!kind.equals("group") || room.members.contains(user.id)
                    || room.invited.contains(user.id))) {
                found.add(room);
            }
        }
        JsonArray list = new JsonArray();
        while (!found.isEmpty()) {
            Room newest = found.get(0);
            for (Room room : found) {
                if (lastActivity(room) > lastActivity(newest)) {
                    newest = room;
                }
            }
            found.remove(newest);
            list.add(roomJson(newest, user, withPreview));
        }
        return list;
    }

    private static long lastActivity(Room room) {
        return room.messages.isEmpty() ? Long.MAX_VALUE : Long.parseLong(room.messages.get(room.messages.size() - 1).datetime);
    }

    /** "now", "5m", "3h" or "2d" since the epoch-seconds datetime. */
    private static String since(String datetime) {
        long seconds = Long.parseLong(Store.now()) - Long.parseLong(datetime);
        return seconds < 60 ? "now" : seconds < 3600 ? seconds / 60 + "m" : seconds < 86400 ? seconds / 3600 + "h"
                : seconds / 86400 + "d";
    }

    private static String normalize(String code) {
        return code == null ? "" : code.replaceAll("[^A-Za-z0-9]", "").toUpperCase();
    }

    private static JsonObject messageBody(String text) {
        JsonObject body = new JsonObject();
        body.addProperty("message", text);
        return body;
    }

    private static int remainingInvites(Room room) {
        return Math.max(0, ROOM_LIMIT - room.members.size() - room.invited.size());
    }

    private void join(Room room, Account user) {
        room.invited.remove(user.id);
        room.members.add(user.id);
        membersChanged(room, user, 1);
    }

    private void leave(Room room, Account user) {
        room.members.remove(user.id);
        membersChanged(room, user, 0);
        if (room.kind.equals("group") && room.members.isEmpty()) {
            JsonObject data = new JsonObject();
            data.addProperty("room_id", String.valueOf(room.id));
            store.pusher.trigger(CHANNEL + room.id, "close_room", data);
            rooms.remove(room.id);
        }
    }

    private void membersChanged(Room room, Account user, int joining) {
        JsonObject members = new JsonObject();
        members.addProperty("room_id", String.valueOf(room.id));
        members.addProperty("user_id", String.valueOf(user.id));
        members.addProperty("is_joining", joining);
        members.addProperty("name", user.fullName());
        members.addProperty("image_url", user.imageUrl());
        store.pusher.trigger(CHANNEL + room.id, "update_members", members);
        JsonObject count = new JsonObject();
        count.addProperty("room_id", String.valueOf(room.id));
        count.addProperty("num_in_chat", room.members.size());
        store.pusher.trigger(CHANNEL + room.id, "update_num_in_chat", count);
    }

    /** The user's saved preferences for the room, each key 1 (on) until set. */
    private static JsonObject preferences(Map<String, JsonObject> saved, Room room, Account user, String... keys) {
        JsonObject found = saved.get(room.id + ":" + user.id);
        JsonObject o = new JsonObject();
        for (String key : keys) {
            o.addProperty(key, found != null && found.has(key) ? found.get(key).getAsInt() : 1);
        }
        return o;
    }

    private AppServer.Reply savePreferences(Map<String, JsonObject> saved, AppServer.Call call) {
        Room room = memberRoom(call.str("room_id"), call.user);
        JsonElement given = call.body.get("preferences");
        if (room == null || given == null || !given.isJsonObject()) {
            return AppServer.Reply.message(400, room == null ? "You are not in this room." : "No preferences were sent.");
        }
        saved.put(room.id + ":" + call.user.id, given.getAsJsonObject());
        return AppServer.Reply.noContent();
    }

    /** An alert of a meet_* type about the room, kept by Social (which numbers it). */
    private void alert(Account to, Account from, String type, Room room, String message) {
        JsonObject alert = new JsonObject();
        alert.addProperty("from_id", String.valueOf(from.id));
        alert.addProperty("post_id", String.valueOf(room.id));
        alert.addProperty("type", type);
        alert.addProperty("icon_name", from.imageUrl());
        alert.addProperty("is_mutual", "0");
        alert.addProperty("message", message);
        alert.addProperty("time_since", "now");
        alert.addProperty("batch_tag", (String) null);
        alert.addProperty("status", "unread");
        store.social.addAlert(to, alert);
    }

    /** Adds the rooms and groups to sessions/vital. */
    public void addVital(Account user, JsonObject vital) {
        vital.add("meet_rooms", list(user, "group", true));
        vital.addProperty("meet_is_banned", false);
        vital.addProperty("meet_banned_message", "");
        vital.addProperty("chat_rooms_enabled", true);
        vital.addProperty("chat_rooms_is_banned", false);
        vital.addProperty("chat_rooms_banned_message", "");
        vital.add("global_rooms", list(user, "global", false));
        vital.add("local_rooms", list(user, "local", false));
    }

    /** Whether user may subscribe to this room's private channel (members and invitees). */
    public boolean channelAllowed(Account user, String channel) {
        Room room = channel.startsWith(CHANNEL) ? room(channel.substring(CHANNEL.length())) : null;
        return room != null && (room.members.contains(user.id) || room.invited.contains(user.id));
    }
}
