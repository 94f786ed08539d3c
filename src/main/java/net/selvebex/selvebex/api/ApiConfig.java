package net.selvebex.selvebex.api;

/**
 * cookieDomain starts with a dot so cookies match the host and its subdomains.
 */
public class ApiConfig {

    public static String baseUrl() {
        return "https://api-host.example/api/api.php/";
    }

    public static String cookieDomain() {
        return ".api-host.example";
    }

    public static String pusherAuthUrl() {
        return "https://api-host.example/messages/pusher_auth.php";
    }

    public static String pusherAppKey() {
        return "YOUR_PUSHER_APP_KEY";
    }
}
