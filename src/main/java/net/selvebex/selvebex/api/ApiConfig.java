package net.selvebex.selvebex.api;

/**
 * cookieDomain starts with a dot so cookies match the host and its subdomains.
 * The system property "selvebex.server" (scheme, host and port) points the app at another server,
 * such as a local one in tests.
 */
public class ApiConfig {

    private static String server() {
        return System.getProperty("selvebex.server", "https://api-host.example");
    }

    public static String baseUrl() {
        return server() + "/api/api.php/";
    }

    public static String cookieDomain() {
        return "." + android.net.Uri.parse(server()).getHost();
    }

    public static String pusherAuthUrl() {
        return server() + "/messages/pusher_auth.php";
    }

    /** Pusher's own host, unless the system property "selvebex.pusher.host" names another. */
    public static String pusherHost() {
        return System.getProperty("selvebex.pusher.host", "ws.pusherapp.com");
    }

    /** The port of a plain-ws Pusher stand-in named by the system property "selvebex.pusher.port", or 0 for Pusher's own. */
    public static int pusherPort() {
        return Integer.getInteger("selvebex.pusher.port", 0);
    }

    public static String pusherAppKey() {
        return "YOUR_PUSHER_APP_KEY";
    }
}
