package net.selvebex.selvebex.auxiliary;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.vanniktech.emoji.RecentEmoji;
import com.vanniktech.emoji.emoji.Emoji;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The recently used emojis shown in the emoji popup's first tab, newest first. The list is kept
 * in the "EmojiPref" preferences (SelvebexMainActivity.EMOJI_PREF_KEY) and written when the popup
 * closes (persist).
 */
public class RecentEmojiManager implements RecentEmoji {
    private static final String LOG_TAG = "RecentEmojiManager";
    private static final String PREFERENCE_NAME = "EmojiPref";
    private static final String RECENT_EMOJIS = "recent_emojis";
    private static final int MAX_RECENTS = 40;

    private final Context context;
    private List<Emoji> emojis;

    public RecentEmojiManager(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public Collection<Emoji> getRecentEmojis() {
        if (emojis == null) {
            emojis = load();
        }
        return new ArrayList<Emoji>(emojis);
    }

    @Override
    public void addEmoji(Emoji emoji) {
        if (emojis == null) {
            emojis = load();
        }
        emojis.remove(emoji);
        emojis.add(0, emoji);
        while (emojis.size() > MAX_RECENTS) {
            emojis.remove(emojis.size() - 1);
        }
    }

    @Override
    public void persist() {
        if (emojis == null) {
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(new ArrayList<Emoji>(emojis));
            out.close();
            getPreferences().edit()
                    .putString(RECENT_EMOJIS, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP))
                    .apply();
        } catch (Exception e) {
            DebugLog.logWarning(LOG_TAG, "Could not save recent emojis: " + e);
        }
    }

    @SuppressWarnings("unchecked")
    private List<Emoji> load() {
        String saved = getPreferences().getString(RECENT_EMOJIS, null);
        if (saved != null) {
            try {
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(saved, Base64.NO_WRAP)));
                List<Emoji> list = (List<Emoji>) in.readObject();
                in.close();
                return list;
            } catch (Exception e) {
                DebugLog.logWarning(LOG_TAG, "Could not read recent emojis: " + e);
            }
        }
        return new ArrayList<Emoji>();
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }
}
