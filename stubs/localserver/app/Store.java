/*
 * Part of the stand-in for the app's server: all of its state, in memory, and the seed it starts from.
 */
package localserver.app;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The server's state: the school from the seed, the images it serves, and one object per area,
 * each keeping its own data and registering its own routes.
 */
public class Store {

    /** http://127.0.0.1:port, the base of every URL it hands out. */
    public final String baseUrl;
    /** The seed's "school" object: name, short_name, departments, groups, cities, ... */
    public JsonObject school = new JsonObject();
    private final Map<String, byte[]> images = new LinkedHashMap<String, byte[]>();

    public final Accounts accounts = new Accounts(this);
    public final Social social = new Social(this);
    public final Mystery mystery = new Mystery(this);
    public final Messages messages = new Messages(this);
    public final ChitChat chitchat = new ChitChat(this);
    public final Rooms rooms = new Rooms(this);
    public final PusherServer pusher = new PusherServer(this);

    public Store(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    void register(AppServer server) {
        accounts.register(server);
        social.register(server);
        mystery.register(server);
        messages.register(server);
        chitchat.register(server);
        rooms.register(server);
    }

    /** Reads the seed file; each area takes its own part of it. */
    void load(String path) throws IOException {
        JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(path)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        school = seed.getAsJsonObject("school");
        accounts.load(seed);
        social.load(seed);
        rooms.load(seed);
    }

    /** Keeps the bytes and returns the URL they are served at. */
    public synchronized String saveImage(byte[] bytes) {
        String name = (images.size() + 1) + ".jpg";
        images.put(name, bytes);
        return baseUrl + "/images/" + name;
    }

    synchronized byte[] image(String name) {
        return images.get(name);
    }

    /** A plain generated picture: one solid colour, as a JPEG, kept and served. */
    public String placeholderImage(int rgb) {
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 240, 240);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return saveImage(out.toByteArray());
    }

    /** Seconds since the epoch, as the app reads "datetime". */
    public static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
