/*
 * Represents one post of three kinds (compliment, overheard, picture), parsed from a server JSON
 * object and passable between Android components as a Parcel. The JSON constructor fills the
 * common fields and the fields for its kind. parseMentions then turns the post's body HTML into
 * plain text plus parallel lists of mentioned names, user ids and character offsets into that
 * text. The Parcel constructor restores each field in the same order writeToParcel wrote it and
 * does not run the parsing again. Getters return the internal lists themselves.
 */
package net.selvebex.selvebex.framework;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import net.selvebex.selvebex.auxiliary.DebugLog;

public class Murmur implements Parcelable
{
    private final String tag = "Murmur";

    private int id;
    private String htmlContent;

    private List<String> mentionNames;
    private List<String> mentionUserIds;
    /**
     * Offset i is where mention i sits in text, counted after the HTML of all earlier links has
     * been removed.
     */
    private List<Integer> mentionOffsets;

    private boolean likedByUser;
    private int numLikes;

    private String timeElapsed;
    private int type;
    private boolean pending;

    private boolean anonymous;

    private String authorUserId;
    private String authorFullName;
    private String authorImage;

    private String text;
    private List<String> taggedUserIds;
    private List<String> taggedUserNames;
    private List<String> taggedUserImages;

    private String compliment;

    private String location;
    private String overheard;

    private String imageSrc;
    private String caption;
    /**
     * Height divided by width, so an image 600 high and 800 wide gives 0.75.
     */
    private float imageAspectRatio;

    public Murmur(JSONObject jsonObject)
    {
        try {
            id = jsonObject.getInt("id");
            htmlContent = jsonObject.getString("html_content");
            likedByUser = jsonObject.getBoolean("liked_by_user");
            numLikes = jsonObject.getInt("num_likes");
            timeElapsed = jsonObject.getString("time_elapsed");


            // Matches exactly and is case-sensitive. An unknown string leaves type at its default
            // 0, and the post is then read as a compliment.
            String typeString = jsonObject.getString("type");
            if (typeString.equals("Compliment"))
                type = 0;
            else if (typeString.equals("Overheard"))
                type = 1;
            else if (typeString.equals("Picture"))
                type = 2;

            String status = jsonObject.getString("status");
            pending = status.equals("pending");

            String isAnon = jsonObject.getString("is_anonymous");
            // Only "1" counts as anonymous. Author fields are read only for posts that are not
            // anonymous, so they stay null for anonymous posts.
            anonymous = isAnon.equals("1");

            if (!anonymous) {

                JSONObject author = jsonObject.getJSONObject("author");
                authorUserId = author.getString("user_id");
                authorFullName = author.getString("full_name");
                authorImage = author.getString("user_img");
            }

            switch (type) {
                case 0:
                    // The three tagged-user lists are filled together, so index i in each list
                    // refers to the same tagged user.
                    taggedUserIds = new ArrayList<String>();
                    taggedUserNames = new ArrayList<String>();
                    taggedUserImages = new ArrayList<String>();
                    JSONArray taggedUsers = jsonObject.getJSONArray("tagged_users");
                    for (int i = 0; i < taggedUsers.length(); i++) {
                        JSONObject taggedUser = taggedUsers.getJSONObject(i);
                        taggedUserIds.add(taggedUser.getString("user_id"));
                        taggedUserNames.add(taggedUser.getString("full_name"));
                        taggedUserImages.add(taggedUser.getString("user_img"));
                    }
                    compliment = jsonObject.getString("compliment");

                    break;
                case 1:
                    location = jsonObject.getString("location");
                    overheard = jsonObject.getString("overheard");
                    break;
                case 2:
                    imageSrc = jsonObject.getString("image_src");
                    caption = jsonObject.getString("caption");

                    int imageWidth = jsonObject.getInt("image_width");
                    int imageHeight = jsonObject.getInt("image_height");
                    // Multiplying by 1.0f forces float division, so a width of 0 gives Infinity or
                    // NaN instead of an exception.
                    imageAspectRatio = 1.0f*imageHeight / imageWidth;
                    break;
            }
        }
        catch (Exception ex) {
            DebugLog.logWarning(tag, "json error");
        }

        // Runs outside the try, so the mention lists and text are always built, from an empty
        // string if the body field was never set.
        parseMentions();
    }

    /**
     * Picks the body for the post kind and replaces every double quote with a single quote, so the
     * content matches each link's serialised HTML after the same replacement. For each anchor it
     * records data-user-id and the link text. It then finds the link's HTML at or after lastIndex,
     * so repeated identical links map to successive positions. The length of all earlier links is
     * subtracted to give an offset into the link-free text. For example, a first link at index 3
     * that is 25 characters long gets offset 3, and a second link at index 30 gets 30 − 25 = 5.
     */
    private void parseMentions()
    {
        String content;

        switch (type) {
            case 0:
                content = compliment == null ? "" : compliment.replaceAll("\"", "'");
                break;
            case 1:
                content = overheard == null ? "" : overheard.replaceAll("\"", "'");
                break;
            case 2:
                content = caption == null ? "" : caption.replaceAll("\"", "'");
                break;
            default:
                content = htmlContent == null ? "" : htmlContent.replaceAll("\"", "'");
                break;
        }

        Document doc = Jsoup.parse(content);
        Elements links = doc.select("a");

        mentionNames = new ArrayList<String>();
        mentionUserIds = new ArrayList<String>();
        mentionOffsets = new ArrayList<Integer>();

        int offset = 0, lastIndex = 0;

        if (links.size() > 0) {

            for (Element link : links) {
                mentionUserIds.add(link.attr("data-user-id"));
                mentionNames.add(link.text());

                String linkHtml = link.toString().replaceAll("\"", "'");
                int index = content.indexOf(linkHtml, lastIndex);

                int mOffset = index - offset;
                mentionOffsets.add(mOffset);

                // indexOf returns -1 when the serialised link is not found verbatim, which makes
                // the offset negative; the offset is logged and still stored.
                if (mOffset < 0)
                    DebugLog.logInfo(tag, "issue with this murmur: " + content);

                offset += link.toString().length();
                lastIndex = index + link.toString().length();
            }

            // ownText leaves out the text inside child elements, so the mention names are not part
            // of text.
            text = doc.body().ownText();
            // Pads with spaces until text is at least as long as the last offset, so inserting a
            // mention at that offset stays in range.
            while (text.length() < mentionOffsets.get(mentionOffsets.size() - 1)) {
                text += " ";
            }
        }
        else {
            // Without links, the prepared content is used as it is, with its double quotes already
            // replaced.
            text = content;
        }
    }

    public int getId() {
        return id;
    }

    public void setNumLikes(int numLikes) {
        this.numLikes = numLikes;
    }

    public void setLikedByUser(boolean likedByUser) {
        this.likedByUser = likedByUser;
    }

    public boolean isLikedByUser() {
        return likedByUser;
    }

    public List<String> getMentionNames()
    {
        return mentionNames;
    }

    public List<String> getMentionUserIds() { return mentionUserIds; }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public List<Integer> getMentionOffsets()
    {
        return mentionOffsets;
    }

    public String getText()
    {
        return text;
    }

    public int getNumLikes() {
        return numLikes;
    }

    public String getTimeElapsed() {
        return timeElapsed;
    }

    public int getType()
    {
        return type;
    }

    public boolean isPending()
    {
        return pending;
    }

    public List<String> getTaggedUserIds() {
        return taggedUserIds;
    }

    public List<String> getTaggedUserNames() {
        return taggedUserNames;
    }

    public List<String> getTaggedUserImages() {
        return taggedUserImages;
    }

    /**
     * Writes the fields in a fixed order that the Parcel constructor reads back one to one, with
     * booleans written as single bytes of 1 or 0. A new field must be added at the same position
     * in both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(htmlContent);
        dest.writeList(mentionNames);
        dest.writeList(mentionUserIds);
        dest.writeList(mentionOffsets);
        dest.writeString(text);
        dest.writeByte((byte) (likedByUser ? 1 : 0));
        dest.writeInt(numLikes);
        dest.writeString(timeElapsed);
        dest.writeInt(type);
        dest.writeByte((byte) (pending ? 1 : 0));
        dest.writeByte((byte) (anonymous ? 1 : 0));
        dest.writeString(authorUserId);
        dest.writeString(authorFullName);
        dest.writeString(authorImage);
        dest.writeList(taggedUserIds);
        dest.writeList(taggedUserNames);
        dest.writeList(taggedUserImages);
        dest.writeString(compliment);
        dest.writeString(location);
        dest.writeString(overheard);
        dest.writeString(imageSrc);
        dest.writeString(caption);
        dest.writeFloat(imageAspectRatio);
    }

    /**
     * Required by Parcelable; createFromParcel hands the parcel to the private Parcel constructor.
     */
    public static final Parcelable.Creator<Murmur> CREATOR = new Parcelable.Creator<Murmur>() {
        public Murmur createFromParcel(Parcel in) {
            return new Murmur(in);
        }

        public Murmur[] newArray(int size) {
            return new Murmur[size];
        }
    };

    /**
     * Reads values in the same order writeToParcel wrote them, and fills each freshly allocated
     * list with readList.
     */
    private Murmur(Parcel in)
    {
        id = in.readInt();
        htmlContent = in.readString();
        mentionNames = new ArrayList<String>();
        in.readList(mentionNames, String.class.getClassLoader());
        mentionUserIds = new ArrayList<String>();
        in.readList(mentionUserIds, String.class.getClassLoader());
        mentionOffsets = new ArrayList<Integer>();
        in.readList(mentionOffsets, Integer.class.getClassLoader());
        text = in.readString();
        likedByUser = in.readByte() == 1;
        numLikes = in.readInt();
        timeElapsed = in.readString();
        type = in.readInt();
        pending = in.readByte() == 1;
        anonymous = in.readByte() == 1;
        authorUserId = in.readString();
        authorFullName = in.readString();
        authorImage = in.readString();
        taggedUserIds = new ArrayList<String>();
        in.readList(taggedUserIds, String.class.getClassLoader());
        taggedUserNames = new ArrayList<String>();
        in.readList(taggedUserNames, String.class.getClassLoader());
        taggedUserImages = new ArrayList<String>();
        in.readList(taggedUserImages, String.class.getClassLoader());
        compliment = in.readString();
        location = in.readString();
        overheard = in.readString();
        imageSrc = in.readString();
        caption = in.readString();
        imageAspectRatio = in.readFloat();
    }

}
