/*
 * Part of the stand-in for the app's server: accounts, sessions, sessions/vital, profiles, pictures,
 * preferences and location.
 */
package localserver.app;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class Accounts {
    private final Store store;
    final Map<Integer, Account> accounts = new LinkedHashMap<Integer, Account>();
    /** Sign-ups waiting for activation, by email, and their codes. */
    private final Map<String, Account> pending = new LinkedHashMap<String, Account>();
    private final Map<String, String> codes = new LinkedHashMap<String, String>();
    /** The seed's cities' pictures, by city name. */
    private final Map<String, String> cityImages = new LinkedHashMap<String, String>();
    private final Random random = new Random();
    static final String[] TAG_CATEGORIES = {"interests", "majors", "greek_life", "organizations"};

    Accounts(Store store) {
        this.store = store;
    }

    void register(AppServer server) {
        server.route("POST", "sessions", false, call -> {
            Account a = byEmail(call.str("email"));
            if (a == null && pending.containsKey(String.valueOf(call.str("email")).trim().toLowerCase())) {
                AppServer.Reply reply = AppServer.Reply.message(400, "Please activate your account with the code we sent you.");
                reply.body.addProperty("error_code", "not_activated");
                return reply;
            }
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
        });
        server.route("POST", "pending_invites/consolidated", false, this::signup);
        server.route("POST", "accounts/consolidated", false, this::activate);
        server.route("DELETE", "sessions/\\d+", true, call -> {
            call.user.authToken = null;
            return AppServer.Reply.noContent();
        });
        server.route("GET", "accounts/can_deactivate", true, call -> AppServer.Reply.ok(new JsonObject()));
        server.route("POST", "deactivate", true, call -> {
            call.user.deactivated = true;
            call.user.authToken = null;
            System.out.println("Deactivated user " + call.user.id + ": " + call.str("comments"));
            return AppServer.Reply.message(202, "Your account has been deactivated.");
        });
        server.route("POST", "users/apn_device_token", true, call -> {
            call.user.deviceToken = call.str("apn_device_token");
            return AppServer.Reply.of(201, new JsonObject());
        });
        server.route("POST", "promo_code", false, this::promoCode);
        server.route("PUT", "user/location", true, call -> {
            try {
                Double.parseDouble(call.str("latitude"));
                Double.parseDouble(call.str("longitude"));
            } catch (RuntimeException e) {
                return AppServer.Reply.message(400, "The location is not valid.");
            }
            call.user.latitude = call.str("latitude");
            call.user.longitude = call.str("longitude");
            return AppServer.Reply.noContent();
        });
        server.route("GET", "user/search_preferences", true, call -> wrap("search_preferences", call.user.searchPreferences));
        server.route("PUT", "user/search_preferences", true, this::setSearchPreferences);
        server.route("GET", "user/alert_preferences", true, call -> wrap("alert_preferences", call.user.alertPreferences));
        server.route("PUT", "user/alert_preferences", true, call -> {
            for (String key : new String[] {"show_global", "show_friends", "show_hookup", "show_date"}) {
                call.user.alertPreferences.addProperty(key, "1".equals(preference(call, "alert_preferences", key)) ? 1 : 0);
            }
            return AppServer.Reply.noContent();
        });
        server.route("GET", "settings/push_notifications", true, call -> wrap("push_notification_preferences", pushPreferences(call.user)));
        server.route("POST", "settings/push_notifications", true, call -> {
            String frequency = preference(call, "push_notification_preferences", "notification_frequency");
            if (!"ALL".equals(frequency) && !"NIGHTLY".equals(frequency) && !"WEEKLY".equals(frequency)) {
                return AppServer.Reply.message(400, "Choose ALL, NIGHTLY or WEEKLY.");
            }
            call.user.notificationFrequency = frequency;
            return AppServer.Reply.noContent();
        });
        server.route("PUT", "profiles/expanded/(\\d+)", true, this::updateProfile);
        server.route("PUT", "pictures/(\\d+)", true, this::orderPictures);
        server.route("POST", "pictures/(\\d+)", true, this::uploadPicture);
        server.route("GET", "users/expanded/(\\d+)", true, call -> {
            Account user = byId(Integer.parseInt(call.groups[0]));
            if (user == null || user.deactivated) {
                return AppServer.Reply.message(404, "No such user.");
            }
            JsonObject body = new JsonObject();
            body.add("user", userJson(call.user, user));
            return AppServer.Reply.ok(body);
        });
        server.route("GET", "sessions/vital", true, this::vital);
    }

    /** A sign-up: kept as a pending account until its code (printed here, as no mail can be sent) comes back. */
    private AppServer.Reply signup(AppServer.Call call) throws Exception {
        String email = String.valueOf(call.str("email")).trim().toLowerCase();
        String password = call.str("password");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return AppServer.Reply.message(400, "Please enter a valid email address.");
        }
        if (byEmail(email) != null) {
            return AppServer.Reply.message(400, "An account already uses that email. Please sign in.");
        }
        if (password == null || password.isEmpty() || blank(call.str("first_name")) || blank(call.str("last_name"))) {
            return AppServer.Reply.message(400, "Please enter a password and your name.");
        }
        Account a = new Account();
        a.email = email;
        a.password = password;
        a.firstName = call.str("first_name").trim();
        a.lastName = call.str("last_name").trim();
        a.year = "";
        String code = String.format("%06d", random.nextInt(1000000));
        pending.put(email, a);
        codes.put(email, code);
        System.out.println("Activation code for " + email + ": " + code + "  (link: https://api-host.example/create_account?identifier="
                + code + "&email=" + URLEncoder.encode(email, "UTF-8") + ")");
        return AppServer.Reply.message(201, "We sent an activation code to " + email + ".");
    }

    /** Activation: the pending account with that email and code becomes an account, signed in. */
    private AppServer.Reply activate(AppServer.Call call) {
        String email = String.valueOf(call.str("email")).trim().toLowerCase();
        Account a = pending.get(email);
        if (a == null) {
            return AppServer.Reply.message(400, byEmail(email) != null ? "This account is already active. Please sign in."
                    : "No sign-up is waiting for that email. Please sign up first.");
        }
        if (!codes.get(email).equals(String.valueOf(call.str("code")).trim())) {
            return AppServer.Reply.message(400, "That activation code is not right.");
        }
        pending.remove(email);
        codes.remove(email);
        a.id = Collections.max(accounts.keySet()) + 1;
        a.authToken = UUID.randomUUID().toString();
        a.deviceToken = call.str("apn_device_token");
        defaults(a);
        accounts.put(a.id, a);
        System.out.println("Activated " + email + " as user " + a.id);
        AppServer.Reply reply = AppServer.Reply.message(201, "Your account is active. Welcome!");
        reply.body.addProperty("user_id", String.valueOf(a.id));
        reply.body.addProperty("auth_token", a.authToken);
        return reply;
    }

    /** A code from the school's promo_codes, once per account; it hides the promo row afterwards. */
    private AppServer.Reply promoCode(AppServer.Call call) {
        Account a = fromCookies(call.headers.get("cookie"));
        if (a == null) {
            return AppServer.Reply.message(401, "Please sign in again.");
        }
        if (a.promoCode != null) {
            return AppServer.Reply.message(400, "You already used a promo code.");
        }
        for (JsonElement e : store.school.getAsJsonArray("promo_codes")) {
            if (e.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(String.valueOf(call.str("promo_code")).trim())) {
                a.promoCode = e.getAsJsonObject().get("code").getAsString();
                return AppServer.Reply.message(201, e.getAsJsonObject().get("message").getAsString());
            }
        }
        return AppServer.Reply.message(400, "That promo code is not valid.");
    }

    private AppServer.Reply setSearchPreferences(AppServer.Call call) {
        if (!call.body.has("search_preferences")) {
            return AppServer.Reply.message(400, "No search preferences were sent.");
        }
        JsonObject prefs = call.user.searchPreferences;
        for (String key : new String[] {"sexual_preference", "year_preference", "radius", "tag_name"}) {
            String value = preference(call, "search_preferences", key);
            prefs.add(key, value == null ? JsonNull.INSTANCE : new JsonPrimitive(value));
        }
        prefs.add("tag_category", JsonNull.INSTANCE);
        for (String category : TAG_CATEGORIES) {
            for (JsonElement tag : store.school.getAsJsonObject("tags").getAsJsonArray(category)) {
                if (tag.equals(prefs.get("tag_name"))) {
                    prefs.addProperty("tag_category", category);
                }
            }
        }
        return AppServer.Reply.noContent();
    }

    private AppServer.Reply updateProfile(AppServer.Call call) {
        Account a = call.user;
        if (a.id != Integer.parseInt(call.groups[0])) {
            return AppServer.Reply.message(403, "You can only change your own profile.");
        }
        String gender = call.str("gender");
        if (gender != null && !gender.equals("Male") && !gender.equals("Female") && !gender.equals("Custom")) {
            return AppServer.Reply.message(400, "Please choose a gender.");
        }
        if (call.str("about_me") != null) {
            a.aboutMe = call.str("about_me");
        }
        if (gender != null) {
            a.gender = gender;
            a.customGender = gender.equals("Custom") ? call.str("custom_gender") : null;
        }
        if (call.str("year") != null) {
            a.year = call.str("year");
        }
        if (call.str("summer_location") != null) {
            a.summerLocation = call.str("summer_location");
        }
        JsonObject sentTags = call.body.has("tags") ? call.body.getAsJsonObject("tags") : new JsonObject();
        JsonObject tags = new JsonObject();
        for (String category : TAG_CATEGORIES) {
            List<String> names = new ArrayList<String>();
            for (JsonElement name : sentTags.has(category) ? sentTags.getAsJsonArray(category) : new JsonArray()) {
                names.add(name.getAsString());
            }
            a.tags.put(category, names);
            tags.add(category, strings(names));
        }
        JsonObject profile = new JsonObject();
        profile.addProperty("year", a.year);
        profile.addProperty("gender", a.gender == null ? "" : a.gender);
        if ("Custom".equals(a.gender)) {
            profile.addProperty("custom_gender", a.customGender);
        }
        profile.add("tags", tags);
        profile.addProperty("about_me", a.aboutMe);
        JsonObject body = new JsonObject();
        body.add("profile", profile);
        return AppServer.Reply.ok(body);
    }

    /** The new order of the user's pictures; a picture left out of it is removed. */
    private AppServer.Reply orderPictures(AppServer.Call call) {
        Account a = call.user;
        if (a.id != Integer.parseInt(call.groups[0]) || !call.body.has("order")) {
            return AppServer.Reply.message(400, "No picture order was sent.");
        }
        List<String> order = new ArrayList<String>();
        for (JsonElement url : call.body.getAsJsonArray("order")) {
            if (a.imageUrls.contains(url.getAsString()) && !order.contains(url.getAsString())) {
                order.add(url.getAsString());
            }
        }
        a.imageUrls = order;
        JsonObject body = new JsonObject();
        body.add("image_urls", strings(a.imageUrls));
        return AppServer.Reply.ok(body);
    }

    private AppServer.Reply uploadPicture(AppServer.Call call) {
        Account a = call.user;
        if (a.id != Integer.parseInt(call.groups[0]) || call.image == null || call.image.length == 0) {
            return AppServer.Reply.message(400, "No picture was sent.");
        }
        String url = store.saveImage(call.image);
        a.imageUrls.add(url);
        JsonObject body = new JsonObject();
        body.addProperty("image_url", url);
        body.add("image_urls", strings(a.imageUrls));
        return AppServer.Reply.ok(body);
    }

    /** sessions/vital: the user, the school and its lists, then each area's part. */
    private AppServer.Reply vital(AppServer.Call call) {
        Account a = call.user;
        JsonObject school = store.school;
        JsonObject vital = new JsonObject();
        vital.add("self_user", userJson(a, a));
        vital.add("message_thread_list", store.messages.threadList(a));
        vital.add("chitchat_status", store.chitchat.status(a));
        vital.addProperty("num_unread_alerts", store.social.unreadAlerts(a));
        JsonObject filters = new JsonObject();
        filters.add("class_years", school.get("class_years"));
        vital.add("filter_options", filters);
        vital.addProperty("school_name", school.get("name").getAsString());
        vital.addProperty("school_short_name", school.get("short_name").getAsString());
        vital.addProperty("hex_color", school.get("hex_color").getAsString());
        vital.addProperty("num_users_at_school", all().size());
        vital.addProperty("user_threshold", school.get("user_threshold").getAsInt());
        vital.addProperty("is_valentines_day", "0");
        vital.addProperty("show_promo_code_ui", a.promoCode == null && school.getAsJsonArray("promo_codes").size() > 0);
        vital.addProperty("show_promo_code_ui_message", "Have a promo code? Enter it here.");
        vital.addProperty("selvebex_score", store.social.murmurs(a, a).size());
        JsonObject features = new JsonObject();
        for (String feature : new String[] {"mystery_match", "greek_life", "expanded_tags", "meet"}) {
            features.addProperty(feature, 1);
        }
        vital.add("school_features", features);
        vital.addProperty("show_edit_profile", a.imageUrls.isEmpty() || a.gender == null || a.year.isEmpty());
        vital.addProperty("show_summer_tutorial", 0);
        vital.add("tags", school.get("tags"));
        JsonObject searchTags = new JsonObject();
        for (String category : TAG_CATEGORIES) {
            List<String> used = new ArrayList<String>();
            for (JsonElement tag : school.getAsJsonObject("tags").getAsJsonArray(category)) {
                for (Account other : all()) {
                    if (other.tags.containsKey(category) && other.tags.get(category).contains(tag.getAsString())
                            && !used.contains(tag.getAsString())) {
                        used.add(tag.getAsString());
                    }
                }
            }
            searchTags.add(category, strings(used));
        }
        vital.add("search_tags", searchTags);
        vital.addProperty("summer_mode", false);
        JsonArray cities = cities();
        JsonArray popular = new JsonArray();
        for (int i = 0; i < cities.size() && popular.size() < 2; i++) {
            if (cities.get(i).getAsJsonObject().get("num_in_city").getAsInt() > 0) {
                popular.add(cities.get(i));
            }
        }
        vital.add("popular_cities", popular);
        vital.add("all_cities", cities);
        vital.addProperty("show_alum_email_prompt", false);
        vital.addProperty("show_alum_location_tutorial", 0);
        vital.add("push_notification_preferences", pushPreferences(a));
        vital.addProperty("hide_hookups", false);
        store.social.addVital(a, vital);
        store.mystery.addVital(a, vital);
        store.rooms.addVital(a, vital);
        return AppServer.Reply.ok(vital);
    }

    /** The school's cities (Location2), most students' summer location first. */
    private JsonArray cities() {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : store.school.getAsJsonArray("cities")) {
            JsonObject city = new JsonObject();
            String name = e.getAsJsonObject().get("name").getAsString();
            int count = 0;
            for (Account a : all()) {
                count += name.equals(a.summerLocation) ? 1 : 0;
            }
            city.addProperty("name", name);
            city.addProperty("short_name", e.getAsJsonObject().get("short_name").getAsString());
            city.addProperty("num_in_city", count);
            city.addProperty("image_url", cityImages.get(name));
            list.add(city);
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject x, JsonObject y) {
                return y.get("num_in_city").getAsInt() - x.get("num_in_city").getAsInt();
            }
        });
        JsonArray array = new JsonArray();
        for (JsonObject city : list) {
            array.add(city);
        }
        return array;
    }

    private static JsonObject pushPreferences(Account a) {
        JsonObject prefs = new JsonObject();
        prefs.addProperty("network_alerts", 1);
        prefs.addProperty("tips", 1);
        prefs.addProperty("reminders", 1);
        prefs.addProperty("notification_frequency", a.notificationFrequency);
        return prefs;
    }

    /** A key of the body's object, as a string, or null. */
    private static String preference(AppServer.Call call, String object, String key) {
        JsonElement e = call.body.has(object) ? call.body.getAsJsonObject(object).get(key) : null;
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static AppServer.Reply wrap(String key, JsonObject value) {
        JsonObject body = new JsonObject();
        body.add(key, value);
        return AppServer.Reply.ok(body);
    }

    static JsonArray strings(List<String> values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(new JsonPrimitive(value));
        }
        return array;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** A new account's preferences: everyone at the school, every alert on. */
    private static void defaults(Account a) {
        for (String key : new String[] {"sexual_preference", "year_preference", "radius", "tag_category", "tag_name"}) {
            a.searchPreferences.add(key, JsonNull.INSTANCE);
        }
        for (String key : new String[] {"show_global", "show_friends", "show_hookup", "show_date"}) {
            a.alertPreferences.addProperty(key, 1);
        }
        for (String category : TAG_CATEGORIES) {
            if (!a.tags.containsKey(category)) {
                a.tags.put(category, new ArrayList<String>());
            }
        }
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
            a.summerLocation = o.has("summer_location") ? o.get("summer_location").getAsString() : null;
            defaults(a);
            accounts.put(a.id, a);
        }
        for (JsonElement e : store.school.getAsJsonArray("cities")) {
            String name = e.getAsJsonObject().get("name").getAsString();
            cityImages.put(name, store.placeholderImage(name.hashCode() & 0x7F7F7F));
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

    /** Every account that is not deactivated. */
    public List<Account> all() {
        List<Account> active = new ArrayList<Account>();
        for (Account a : accounts.values()) {
            if (!a.deactivated) {
                active.add(a);
            }
        }
        return active;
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
        JsonObject profile = new JsonObject();
        profile.addProperty("id", user.id);
        profile.addProperty("full_name", user.fullName());
        profile.addProperty("first_name", user.firstName);
        profile.addProperty("last_name", user.lastName);
        profile.addProperty("year", user.year);
        profile.addProperty("country", store.school.get("country").getAsString());
        profile.addProperty("state", store.school.get("state").getAsString());
        profile.addProperty("school", store.school.get("name").getAsString());
        profile.addProperty("distance", distance(viewer, user));
        profile.addProperty("is_hot", 0);
        profile.addProperty("is_alum", 0);
        profile.addProperty("about_me", user.aboutMe);
        JsonArray slots = new JsonArray();
        if (user.department != null) {
            JsonObject slot = new JsonObject();
            slot.addProperty("type", "Department");
            slot.addProperty("slot_value", user.department);
            slots.add(slot);
        }
        profile.add("profile_slots", slots);
        JsonObject tags = new JsonObject();
        for (String category : TAG_CATEGORIES) {
            JsonArray list = new JsonArray();
            for (String name : user.tags.get(category)) {
                JsonObject tag = new JsonObject();
                tag.addProperty("tag_name", name);
                tag.addProperty("is_mutual", viewer != user && viewer.tags.get(category).contains(name) ? "1" : "0");
                list.add(tag);
            }
            tags.add(category, list);
        }
        profile.add("tags", tags);
        profile.addProperty("image_url", user.imageUrl());
        profile.add("image_urls", strings(user.imageUrls));
        profile.addProperty("gender", user.gender == null ? "" : user.gender);
        if ("Custom".equals(user.gender)) {
            profile.addProperty("custom_gender", user.customGender);
        }
        for (JsonElement city : store.school.getAsJsonArray("cities")) {
            if (city.getAsJsonObject().get("name").getAsString().equals(user.summerLocation)) {
                profile.addProperty("summer_location", user.summerLocation);
                profile.addProperty("summer_location_short_name", city.getAsJsonObject().get("short_name").getAsString());
            }
        }
        JsonObject json = new JsonObject();
        json.add("profile", profile);
        store.social.addFriendsies(viewer, user, json);
        json.addProperty("reveal_message", revealMessage(user, json));
        json.addProperty("display_hint_button", false);
        json.add("murmurs", store.social.murmurs(viewer, user));
        return json;
    }

    /** "Sam revealed: friends, date" for the buttons whose click the user revealed to the viewer, else "". */
    private static String revealMessage(Account user, JsonObject json) {
        List<String> kinds = new ArrayList<String>();
        for (String kind : new String[] {"friends", "date", "hookup"}) {
            if (json.has("other_has_revealed") && json.getAsJsonObject("other_has_revealed").has(kind)
                    && json.getAsJsonObject("other_has_revealed").get(kind).getAsInt() > 0) {
                kinds.add(kind);
            }
        }
        return kinds.isEmpty() ? "" : user.firstName + " revealed: " + String.join(", ", kinds);
    }

    /** Miles between the two, as "0.4 miles", or "null" for oneself or an unknown location. */
    private static String distance(Account viewer, Account user) {
        if (viewer == user || viewer.latitude == null || user.latitude == null) {
            return "null";
        }
        double lat1 = Math.toRadians(Double.parseDouble(viewer.latitude));
        double lat2 = Math.toRadians(Double.parseDouble(user.latitude));
        double dLon = Math.toRadians(Double.parseDouble(user.longitude) - Double.parseDouble(viewer.longitude));
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return String.format(Locale.US, "%.1f miles", 3958.8 * 2 * Math.asin(Math.sqrt(a)));
    }
}
