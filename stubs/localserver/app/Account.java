/*
 * Part of the stand-in for the app's server: one student's account and profile.
 */
package localserver.app;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Account {
    public int id;
    public String email;
    public String password;
    public String firstName;
    public String lastName;
    /** "Male", "Female" or "Custom". */
    public String gender;
    public String customGender;
    public String year;
    public String aboutMe = "";
    public String department;
    /** interests, majors, greek_life, organizations: tag names. */
    public Map<String, List<String>> tags = new LinkedHashMap<String, List<String>>();
    public List<String> imageUrls = new ArrayList<String>();
    public String authToken;
    public String deviceToken;
    public String latitude;
    public String longitude;
    public JsonObject searchPreferences = new JsonObject();
    public JsonObject alertPreferences = new JsonObject();
    public String notificationFrequency = "ALL";
    public String summerLocation;
    /** The promo code this account redeemed, or null. */
    public String promoCode;
    public boolean deactivated;

    public String fullName() {
        return firstName + " " + lastName;
    }

    /** The first picture, or "" when there is none. */
    public String imageUrl() {
        return imageUrls.isEmpty() ? "" : imageUrls.get(0);
    }
}
