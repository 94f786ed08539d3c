/*
 * Holds one user's profile as parsed from a server JSON object, and moves it between Android
 * components through a Parcel. The JSON constructor fills the fields from a nested "profile"
 * object plus top-level reveal, count, hint and murmur data. Afterwards the update methods refresh
 * counts from later JSON and notify one optional listener, while setters replace images, tags,
 * gender and text. writeToParcel and the private Parcel constructor must keep the same field
 * order. The nested SelvebexTag and DepartmentOrGroup classes are small parcelable value holders
 * stored in this object's lists.
 */
package net.selvebex.selvebex.framework;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import net.selvebex.selvebex.auxiliary.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelvebexUser implements Parcelable {

    /**
     * The simple class name, used only as the tag for DebugLog warnings when JSON parsing fails.
     */
    private final String logTag = SelvebexUser.class.getSimpleName();
    /**
     * All kept as the raw strings from JSON; distance is stored as text, not as a number.
     */
    private String fullName, firstName, lastName, year, city, state, country, imageUrl, customGender, school, aboutMe,
        hintInfo, summerLocation, summerLocationShortName, distance, revealMessage;
    private List<DepartmentOrGroup> departments;
    private List<SelvebexTag> interests, majors, greekLife, organizations;
    private List<String> imageUrls;
    /**
     * gender stays -1 unless a recognised string is seen: "Male" gives 1, "Female" gives 0 and
     * "Custom" gives 2.
     */
    private int id, friendsCount, dateCount, hookupCount, gender = -1;
    public int revealedFriends, revealedDates, revealedHookups, otherRevealedFriends, otherRevealedDates,
        otherRevealedHookups;
    /**
     * visible is never read from JSON, so it stays true unless a Parcel carries a different value.
     */
    private boolean visible = true, displayHintButton, alumni = false, hot = false;
    private List<Murmur> murmurs;
    /**
     * Only the three update methods call this listener. It is not written to the Parcel, so a user
     * rebuilt from a Parcel has none.
     */
    private UserUpdateListener userUpdateListener;

    /**
     * Callback invoked with this user after a count update, even when that update failed to parse.
     */
    public interface UserUpdateListener {
        void onUserUpdated(SelvebexUser user);
    }

    public String getDistance() {
        return distance;
    }

    public String getRevealMessage() {
        return revealMessage;
    }

    /**
     * SelvebexTag class that holds a single tag of a user
     */
    public static final class SelvebexTag implements Parcelable {
        /**
         * mutual holds the "is_mutual" JSON value as text, for example "true", rather than a
         * boolean.
         */
        public String tagName, mutual;

        /**
         * Constructor with parcel
         * @param parcel parcel for tag
         */
        private SelvebexTag(Parcel parcel) {
            // Reads mutual before tagName, matching the order writeToParcel uses.
            this.mutual = parcel.readString();
            this.tagName = parcel.readString();
        }

        /**
         * Constructs a tag
         * @param name the name of the tag
         * @param mutual indicates whether or not the tag is mutual with the other user
         */
        public SelvebexTag(String name, String mutual) {
            tagName = name;
            this.mutual = mutual;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.mutual);
            dest.writeString(this.tagName);
        }

        /**
         * The helper methods only delegate, so createFromParcel and newArray behave like a direct
         * constructor call and a direct array allocation.
         */
        public static final Creator<SelvebexTag> CREATOR = new Creator<SelvebexTag>() {

            public SelvebexTag createTag(Parcel source) {
                return new SelvebexTag(source);
            }

            public SelvebexTag[] newTagArray(int size) {
                return new SelvebexTag[size];
            }

            @Override
            public SelvebexTag createFromParcel(Parcel source) {
                return createTag(source);
            }

            @Override
            public SelvebexTag[] newArray(int size) {
                return newTagArray(size);
            }
        };
    }

    /**
     * One profile slot, where dept is true for a department and false for any other group type.
     */
    public static final class DepartmentOrGroup implements Parcelable {
        public boolean dept;
        public String value;

        /**
         * Constructor with parcel
         * @param parcel parcel of class
         */
        private DepartmentOrGroup(Parcel parcel) {
            // The byte written by writeToParcel is 1 for true and 0 for false, so any other byte
            // reads as false.
            this.dept = parcel.readByte() == 1 ? true : false;
            this.value = parcel.readString();
        }

        /**
         * Constructs a department or group profile slot
         * @param jsonObject json object holding slot information
         */
        public DepartmentOrGroup(JSONObject jsonObject) {
            // Errors are swallowed. If "is_dept" is missing, value is not read either and both
            // fields keep their defaults of false and null.
            try {
                this.dept = jsonObject.getBoolean("is_dept");
                this.value = jsonObject.getString("value");
            } catch (Exception e) {

            }
        }

        public DepartmentOrGroup(boolean dept, String value) {
            this.dept = dept;
            this.value = value;
        }

        /**
         * Uses the same "is_dept" and "value" keys that the JSON constructor reads, so the output
         * can be parsed back into an equal slot.
         */
        public JSONObject toJson() {
            JSONObject object = null;
            try {
                object = new JSONObject();
                object.put("is_dept", dept);
                object.put("value", value);
            } catch (Exception e) {
                // Returns null instead of throwing when the object cannot be built, so callers
                // must check for null.
                object = null;
            }
            return object;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte(dept ? (byte) 1 : (byte) 0);
            dest.writeString(this.value);
        }

        public static final Creator<DepartmentOrGroup> CREATOR = new Creator<DepartmentOrGroup>() {

            public DepartmentOrGroup createDepartmentOrGroup(Parcel source) {
                return new DepartmentOrGroup(source);
            }

            public DepartmentOrGroup[] newDepartmentOrGroupArray(int size) {
                return new DepartmentOrGroup[size];
            }

            @Override
            public DepartmentOrGroup createFromParcel(Parcel source) {
                return createDepartmentOrGroup(source);
            }

            @Override
            public DepartmentOrGroup[] newArray(int size) {
                return newDepartmentOrGroupArray(size);
            }
        };
    }

    /**
     * Parcel constructor
     * @param parcel parcel holding selvebex user data
     */
    private SelvebexUser(Parcel parcel) {
        // Every read must mirror writeToParcel in exact order and type, because moving one field
        // shifts all later reads.
        this.fullName = parcel.readString();
        this.firstName = parcel.readString();
        this.lastName = parcel.readString();
        this.year = parcel.readString();
        // Each list is created before readList because readList appends into an existing list. A
        // list that was null when written comes back as an empty list.
        departments = new ArrayList<>();
        parcel.readList(this.departments, DepartmentOrGroup.class.getClassLoader());
        interests = new ArrayList<>();
        parcel.readList(this.interests, SelvebexTag.class.getClassLoader());
        majors = new ArrayList<>();
        parcel.readList(this.majors, SelvebexTag.class.getClassLoader());
        greekLife = new ArrayList<>();
        parcel.readList(this.greekLife, SelvebexTag.class.getClassLoader());
        organizations = new ArrayList<>();
        parcel.readList(this.organizations, SelvebexTag.class.getClassLoader());
        this.city = parcel.readString();
        this.state = parcel.readString();
        this.country = parcel.readString();
        this.id = parcel.readInt();
        this.gender = parcel.readInt();
        this.customGender = parcel.readString();
        this.imageUrl = parcel.readString();
        this.imageUrls = new ArrayList<>();
        // The image URLs are plain strings, so the String class loader is enough to read them.
        parcel.readList(this.imageUrls, String.class.getClassLoader());
        this.friendsCount = parcel.readInt();
        this.dateCount = parcel.readInt();
        this.hookupCount = parcel.readInt();
        this.otherRevealedFriends = parcel.readInt();
        this.otherRevealedDates = parcel.readInt();
        this.otherRevealedHookups = parcel.readInt();
        this.revealedFriends = parcel.readInt();
        this.revealedDates = parcel.readInt();
        this.revealedHookups = parcel.readInt();
        this.murmurs = new ArrayList<>();
        parcel.readList(this.murmurs, Murmur.class.getClassLoader());
        // visible, hot, alumni and displayHintButton travel as single bytes, where 1 means true.
        this.visible = parcel.readByte() == 1 ? true : false;
        this.school = parcel.readString();
        this.aboutMe = parcel.readString();
        this.hintInfo = parcel.readString();
        this.summerLocation = parcel.readString();
        this.summerLocationShortName = parcel.readString();
        this.distance = parcel.readString();
        this.revealMessage = parcel.readString();
        this.hot = parcel.readByte() == 1;
        this.alumni = parcel.readByte() == 1;
        this.displayHintButton = parcel.readByte() == 1;
    }

    /**
     * Constructs a selvebex user
     * @param userJson json object containing user info
     */
    public SelvebexUser(JSONObject userJson) {

        // get profile
        JSONObject profile;
        // Everything up to the murmurs is in one try block. The first missing required key aborts
        // the whole parse, so later fields keep their defaults and the hint and summer-location
        // reads are skipped too.
        try {
            // Most fields come from the nested "profile" object, but reveal_message,
            // display_hint_button, friendsies, the reveal objects, murmurs and hint_info are read
            // from the top-level object.
            profile = userJson.getJSONObject("profile");

            // parse general profile info
            this.id = profile.getInt("id");
            this.fullName = profile.getString("full_name");
            this.firstName = profile.getString("first_name");
            this.lastName = profile.getString("last_name");
            this.year = profile.getString("year");
            this.country = profile.getString("country");
            this.state = profile.getString("state");
            this.school = profile.getString("school");
            this.distance = profile.getString("distance");
            // reveal_message is required. If it is missing, the parse stops here, so hot, tags,
            // images, gender, counts and murmurs are never set.
            this.revealMessage = userJson.getString("reveal_message");

            try {
                // Only an integer 1 sets hot to true. A 0, any other integer or a missing key
                // leaves it false.
                this.hot = profile.getInt("is_hot") == 1;
            } catch (Exception e) {

            }

            try {
                this.alumni = profile.getInt("is_alum") == 1;
            } catch (Exception e) {

            }

            try {
                this.aboutMe = profile.getString("about_me");
            } catch (Exception e) {

            }


            // Optional: each field gets its own try, so a missing key here does not stop the outer
            // parse.
            try {
                // parse profile slots
                this.departments = new ArrayList<>();
                JSONArray profileSlots = profile.getJSONArray("profile_slots");
                for (int i = 0; i < profileSlots.length(); i++) {
                    JSONObject jsonObject = profileSlots.getJSONObject(i);
                    // A slot counts as a department only when "type" is exactly "Department". Any
                    // other type is stored as a group, with its "slot_value" as the value.
                    departments.add(new DepartmentOrGroup(jsonObject.getString("type").equals("Department") ? true : false, jsonObject.getString("slot_value")));
                }
            } catch (Exception e) {

            }

            // All four tag lists are created before "tags" is read, so they are non-null and empty
            // when the tags object is absent.
            try {
                // parse tags
                this.interests = new ArrayList<>();
                this.organizations = new ArrayList<>();
                this.greekLife = new ArrayList<>();
                this.majors = new ArrayList<>();
                JSONObject tagObject = profile.getJSONObject("tags");

                // isNull is true both for a missing key and for a JSON null, so such a category
                // simply stays empty.
                if (!tagObject.isNull("interests")) {
                    // Each category has its own try, so a bad entry in interests keeps the
                    // interests parsed before it and still lets majors and the others be parsed.
                    try {
                        JSONArray tagArray = tagObject.getJSONArray("interests");
                        for (int i = 0; i < tagArray.length(); i++) {
                            JSONObject jsonObject = tagArray.getJSONObject(i);
                            // getString turns a boolean "is_mutual" into its text form, so mutual
                            // ends up as a string such as "true".
                            SelvebexTag tag = new SelvebexTag(jsonObject.getString("tag_name"), jsonObject.getString("is_mutual"));
                            this.interests.add(tag);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (!tagObject.isNull("majors")) {

                    try {
                        JSONArray majorArray = tagObject.getJSONArray("majors");
                        for (int i = 0; i < majorArray.length(); i++) {
                            JSONObject jsonObject = majorArray.getJSONObject(i);
                            SelvebexTag major = new SelvebexTag(jsonObject.getString("tag_name"), jsonObject.getString("is_mutual"));
                            this.majors.add(major);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (!tagObject.isNull("greek_life")) {
                    try {
                        JSONArray greekArray = tagObject.getJSONArray("greek_life");
                        for (int i = 0; i < greekArray.length(); i++) {
                            JSONObject jsonObject = greekArray.getJSONObject(i);
                            SelvebexTag greek = new SelvebexTag(jsonObject.getString("tag_name"), jsonObject.getString("is_mutual"));
                            this.greekLife.add(greek);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!tagObject.isNull("organizations")) {
                    try {
                        JSONArray organizationsArray = tagObject.getJSONArray("organizations");
                        for (int i = 0; i < organizationsArray.length(); i++) {
                            JSONObject jsonObject = organizationsArray.getJSONObject(i);
                            SelvebexTag org = new SelvebexTag(jsonObject.getString("tag_name"), jsonObject.getString("is_mutual"));
                            this.organizations.add(org);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // parse image urls
            this.imageUrl = profile.getString("image_url");
            this.imageUrls = new ArrayList<>();
            parseImageUrls(profile);
            // display_hint_button is required, and a missing key aborts the remaining parse.
            this.displayHintButton = userJson.getBoolean("display_hint_button");

            // parse gender
            String gender = profile.getString("gender");
            // Any other gender string leaves gender at -1. The custom_gender key is read, and
            // required, only when gender resolves to 2.
            if (gender.equals("Male"))
                this.gender = 1;
            else if (gender.equals("Female"))
                this.gender = 0;
            else if (gender.equals("Custom"))
                this.gender = 2;
            if (this.gender == 2)
                customGender = profile.getString("custom_gender");

            // get selvebex counts
            JSONObject selvebexCounts = userJson.getJSONObject("friendsies");
            this.friendsCount = selvebexCounts.getInt("friends");
            this.dateCount = selvebexCounts.getInt("date");
            this.hookupCount = selvebexCounts.getInt("hookup");

            // parse other has revealed info
            try {
                JSONObject otherReveal = userJson.getJSONObject("other_has_revealed");
                this.otherRevealedFriends = otherReveal.getInt("friends");
                this.otherRevealedHookups = otherReveal.getInt("hookup");
                this.otherRevealedDates = otherReveal.getInt("date");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // parse you have revealed info
            try {
                JSONObject youReveal = userJson.getJSONObject("you_have_revealed");
                this.revealedFriends = youReveal.getInt("friends");
                this.revealedHookups = youReveal.getInt("hookup");
                this.revealedDates = youReveal.getInt("date");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // parse murmurs
            JSONArray murmursArray = userJson.getJSONArray("murmurs");
            this.murmurs = new ArrayList<>();
            for (int i = 0; i < murmursArray.length(); i++) {
                Murmur murmur = new Murmur(murmursArray.getJSONObject(i));
                this.murmurs.add(murmur);
            }


        } catch (Exception e) {
            // The failure is only logged. The constructor returns a partly filled user rather than
            // throwing, so callers cannot tell that parsing failed.
            DebugLog.logWarning(logTag, "json error");
            return;
        }

        // Reached only when the main parse succeeded. The hint object is kept as its JSON text,
        // and it stays null when "hint_info" is missing.
        try {
            hintInfo = userJson.getJSONObject("hint_info").toString();
        } catch (Exception e) {
        }

        // If the short name is missing, summerLocation is already set and the short name stays
        // null.
        try {
            summerLocation = profile.getString("summer_location");
            summerLocationShortName = profile.getString("summer_location_short_name");
        } catch (Exception e) {

        }
    }

    public boolean isHot() {
        return hot;
    }

    /**
     * Returns the full name
     * @return full name
     */
    public String getFullName() {
        return fullName;
    }

    /**
     * Sets the image url of the user
     * @param url url to set
     */
    public void setImageUrl(String url) {
        this.imageUrl = url;
    }

    /**
     * Sets image urls
     * @param urls urls to set
     */
    public void setImageUrls(List<String> urls) {
        // Copies the given list, so later changes to the caller's list do not affect this user. A
        // null list throws NullPointerException from the for-each loop.
        this.imageUrls = new ArrayList<>();
        for (String url : urls) {
            this.imageUrls.add(url);
        }

        // The first URL becomes the main image URL, and an empty list clears it to null, the same
        // rule parseImageUrls follows.
        if (imageUrls.size() > 0)
            imageUrl = imageUrls.get(0);
        else {
            imageUrl = null;
        }
    }

    /**
     * Sets the type of tag
     * @param tags the tags to set
     * @param index the type of tag to set
     */
    public void setTags(List<SelvebexTag> tags, int index) {
        // The tags are copied into a new list. Index 0 is interests, 1 majors, 2 greekLife and 3
        // organizations; any other index leaves every list unchanged.
        ArrayList<SelvebexTag> newTags = new ArrayList<>();
        for (SelvebexTag tag : tags) {
            newTags.add(tag);
        }
        switch (index) {
            case 0:
                interests = newTags;
                break;
            case 1:
                majors = newTags;
                break;
            case 2:
                greekLife = newTags;
                break;
            case 3:
                organizations = newTags;
                break;
        }
    }

    /**
     * Sets the update listener
     * @param listener listener to set
     */
    public void setUserUpdateListener(UserUpdateListener listener) {
        this.userUpdateListener = listener;
    }

    /**
     * Parses image urls
     * @param profile profile containing image urls
     */
    public void parseImageUrls(JSONObject profile) throws JSONException {
        // Throws JSONException when "image_urls" is missing or is not an array. Inside the JSON
        // constructor this aborts the remaining parse.
        JSONArray urls = profile.getJSONArray("image_urls");
        this.imageUrls = new ArrayList<>();
        for (int i = 0; i < urls.length(); i++) {
            this.imageUrls.add(urls.getString(i));
        }
        if (imageUrls.size() > 0)
            imageUrl = imageUrls.get(0);
        else
            imageUrl = null;
    }

    /**
     * Gets first name
     * @return first name
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * Sets the gender
     * @param gender gender to set
     */
    public void setGender(String gender) {
        // An unrecognised string leaves the previous gender in place, and customGender is never
        // cleared here. A null argument throws NullPointerException.
        if (gender.equals("Male"))
            this.gender = 1;
        else if (gender.equals("Female"))
            this.gender = 0;
        else if (gender.equals("Custom"))
            this.gender = 2;
    }

    /**
     * Sets the selvebex counts
     * @param selvebexCounts selvebex counts to insert
     */
    public void updateSummaryCounts(JSONObject selvebexCounts) {
        // Fields are assigned one at a time, so a missing "date" key keeps the new friends count
        // alongside the old date and hookup counts.
        try {
            this.friendsCount = selvebexCounts.getInt("friends");
            this.dateCount = selvebexCounts.getInt("date");
            this.hookupCount = selvebexCounts.getInt("hookup");
        } catch (Exception e) {
            DebugLog.logWarning(logTag, "Error parsing selvebex json");
        }

        // The listener is notified even when parsing failed, so it may receive unchanged or only
        // partly updated counts.
        if (userUpdateListener != null)
            userUpdateListener.onUserUpdated(SelvebexUser.this);
    }

    /**
     * Gets the last name
     * @return last name
     */
    public String getLastName() {
        return lastName;
    }

    /**
     * Updates the other revealed counts
     * @param revealCounts json object containing reveal counts
     */
    public void updateOtherRevealedCounts(JSONObject revealCounts) {
        // Reads friends, date, hookup in that order, so a missing "date" key updates only the
        // friends count.
        try {
            this.otherRevealedFriends = revealCounts.getInt("friends");
            this.otherRevealedDates = revealCounts.getInt("date");
            this.otherRevealedHookups = revealCounts.getInt("hookup");
        } catch (Exception e) {
            DebugLog.logWarning(logTag, "Error parsing selvebex json");
        }
        if (userUpdateListener != null)
            userUpdateListener.onUserUpdated(SelvebexUser.this);
    }

    /**
     * Sets the custom gender
     * @param gender gender to set
     */
    public void setCustomGender(String gender) {
        customGender = gender;
    }

    /**
     * Gets the custom gender
     * @return custom gender
     */
    public String getCustomGender() {
        return customGender;
    }

    /**
     * Gets the year
     * @return year
     */
    public String getYear() {
        return year;
    }

    /**
     * Sets the year
     * @param year year to set
     */
    public void setYear(String year) {
        this.year = year;
    }

    /**
     * Updates the counts you have revealed
     * @param revealCounts reveal counts to set
     */
    public void updateYouRevealedCounts(JSONObject revealCounts) {
        // Same partial-update and always-notify behaviour as updateOtherRevealedCounts, applied to
        // the counts this user has revealed.
        try {
            this.revealedFriends = revealCounts.getInt("friends");
            this.revealedDates = revealCounts.getInt("date");
            this.revealedHookups = revealCounts.getInt("hookup");
        } catch (Exception e) {
            DebugLog.logWarning(logTag, "Error parsing selvebex json");
        }
        if (userUpdateListener != null)
            userUpdateListener.onUserUpdated(SelvebexUser.this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Gets all tags for user
     * @return list of tags
     */
    public List<SelvebexTag> getAllTags() {
        // Returns a new list in the fixed order interests, majors, greekLife, organizations. All
        // four lists must be non-null, and they are null only when the JSON constructor returned
        // before creating them.
        List<SelvebexTag> tags = new ArrayList<>();

        for (SelvebexTag t : interests) {
            tags.add(t);
        }
        for (SelvebexTag t : majors) {
            tags.add(t);
        }
        for (SelvebexTag t : greekLife) {
            tags.add(t);
        }
        for (SelvebexTag t : organizations) {
            tags.add(t);
        }

        return tags;
    }

    /**
     * Sets about me
     * @param aboutMe about me to set
     */
    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    /**
     * Gets interests
     * @return interests
     */
    public List<SelvebexTag> getInterests() {
        // The tag and murmur getters return the stored lists themselves, so a caller that modifies
        // a returned list changes this user.
        return this.interests;
    }

    /**
     * Gets majors
     * @return majors
     */
    public List<SelvebexTag> getMajors() {
        return this.majors;
    }

    /**
     * Gets greek life
     * @return greek life
     */
    public List<SelvebexTag> getGreekLife() {
        return greekLife;
    }

    /**
     * Gets organizations
     * @return organizations
     */
    public List<SelvebexTag> getOrganizations() {
        return this.organizations;
    }

    /**
     * Gets id
     * @return id
     */
    public int getId() {
        return id;
    }

    /**
     * Gets gender
     * @return gender
     */
    public int getGender() {
        return gender;
    }

    /**
     * Gets image url
     * @return image url
     */
    public String getImageUrl() {
        return this.imageUrl;
    }

    /**
     * Gets image urls
     * @return image urls
     */
    public List<String> getImageUrls() {
        return imageUrls;
    }

    /**
     * Gets friends count
     * @return friends count
     */
    public int getFriendsCount() {
        return friendsCount;
    }

    /**
     * Gets revealed friends
     * @return revealed friends
     */
    public int getRevealedFriends() {
        return revealedFriends;
    }

    /**
     * Gets revealed dates
     * @return revealed dates
     */
    public int getRevealedDates() {
        return revealedDates;
    }

    /**
     * Gets revealed hookups
     * @return revealed hookups
     */
    public int getRevealedHookups() {
        return revealedHookups;
    }

    /**
     * Gets other revealed friends
     * @return other revealed friends
     */
    public int getOtherRevealedFriends() {
        return otherRevealedFriends;
    }

    /**
     * Gets date count
     * @return date count
     */
    public int getDateCount() {
        return dateCount;
    }

    /**
     * Gets other revealed dates
     * @return other revealed dates
     */
    public int getOtherRevealedDates() {
        return otherRevealedDates;
    }

    /**
     * Gets hookup count
     * @return hookup count
     */
    public int getHookupCount() {
        return hookupCount;
    }

    /**
     * Gets other revealed hookups
     * @return other revealed hookups
     */
    public int getOtherRevealedHookups() {
        return otherRevealedHookups;
    }

    /**
     * Gets murmurs
     * @return murmurs
     */
    public List<Murmur> getMurmurs() {
        return this.murmurs;
    }

    /**
     * The write order must match the private Parcel constructor field for field. The listener and
     * logTag are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fullName);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.year);
        dest.writeList(departments);
        dest.writeList(this.interests);
        dest.writeList(this.majors);
        dest.writeList(this.greekLife);
        dest.writeList(this.organizations);
        dest.writeString(this.city);
        dest.writeString(this.state);
        dest.writeString(this.country);
        dest.writeInt(this.id);
        dest.writeInt(this.gender);
        dest.writeString(this.customGender);
        dest.writeString(this.imageUrl);
        dest.writeList(this.imageUrls);
        dest.writeInt(this.friendsCount);
        dest.writeInt(this.dateCount);
        dest.writeInt(this.hookupCount);
        dest.writeInt(this.otherRevealedFriends);
        dest.writeInt(this.otherRevealedDates);
        dest.writeInt(this.otherRevealedHookups);
        dest.writeInt(this.revealedFriends);
        dest.writeInt(this.revealedDates);
        dest.writeInt(this.revealedHookups);
        dest.writeList(this.murmurs);
        dest.writeByte(this.visible ? (byte) 1 : (byte) 0);
        dest.writeString(this.school);
        dest.writeString(this.aboutMe);
        dest.writeString(this.hintInfo);
        dest.writeString(this.summerLocation);
        dest.writeString(this.summerLocationShortName);
        dest.writeString(distance);
        dest.writeString(this.revealMessage);
        dest.writeByte(this.hot ? (byte) 1 : (byte) 0);
        dest.writeByte(this.alumni ? (byte) 1 : (byte) 0);
        dest.writeByte(this.displayHintButton ? (byte) 1 : (byte) 0);
    }

    /**
     * Gets school
     * @return school
     */
    public String getSchool() {
        return school;
    }

    /**
     * Gets about me
     * @return about me
     */
    public String getAboutMe() {
        return aboutMe;
    }

    /**
     * Gets summer location short name
     * @return summer location short name
     */
    public String getSummerLocationShortName() {
        return summerLocationShortName;
    }

    /**
     * Android calls this to rebuild users from a Parcel. The helper methods only delegate to the
     * private constructor and to array allocation.
     */
    public static final Creator<SelvebexUser> CREATOR = new Creator<SelvebexUser>() {

        public SelvebexUser createUser(Parcel source) {
            return new SelvebexUser(source);
        }

        public SelvebexUser[] newUserArray(int size) {
            return new SelvebexUser[size];
        }

        @Override
        public SelvebexUser createFromParcel(Parcel source) {
            return createUser(source);
        }

        @Override
        public SelvebexUser[] newArray(int size) {
            return newUserArray(size);
        }
    };
}
