package com.norvavo.android.storage;

import android.content.SharedPreferences;

import com.norvavo.android.attachment.Attachment;
import com.norvavo.android.attachment.TestCycle;
import com.norvavo.android.details.Session;
import com.norvavo.android.messages.ConditionMessage;
import com.norvavo.android.messages.CrashMessage;
import com.norvavo.android.messages.DebugMessage;
import com.norvavo.android.messages.FeedbackMessage;
import com.norvavo.android.messages.Message;
import com.norvavo.android.messages.ProblemMessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The LocalStore the SDK uses: messages are kept in memory in numbered packets until they are
 * uploaded, and the session key is kept in the given preferences, so it outlives the process.
 */
public class MemoryLocalStore implements LocalStore {

    private static final String KEY_SESSION = "session_key";

    private final SharedPreferences preferences;
    /** Closed packets by id, in the order they were closed. */
    private final Map<Long, JSONArray> packets = new LinkedHashMap<Long, JSONArray>();
    private final List<ImageAttachment> attachments = new ArrayList<ImageAttachment>();
    private final TestCycle testCycle = new TestCycle();
    private JSONArray currentPacket = new JSONArray();
    private long currentId = 1;
    private String localSessionKey;

    public MemoryLocalStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    private synchronized long insertMessage(Message message) {
        currentPacket.put(message.toJson());
        return currentId;
    }

    @Override
    public synchronized long insertPair(String type, String jsonPayload) {
        // The merged path is already set on the stored attachment object itself.
        return currentId;
    }

    @Override
    public synchronized long insertSessionKey(String sessionKey) {
        preferences.edit().putString(KEY_SESSION, sessionKey).apply();
        return currentId;
    }

    /**
     * Each attachment of an issue becomes a stored image, which the upload URLs that the server's
     * reply names under the issue's id find by position.
     */
    private synchronized void insertAttachments(String issueId, List<Attachment> issueAttachments) {
        for (Attachment attachment : issueAttachments) {
            ImageAttachment image = new ImageAttachment();
            image.issueId = issueId;
            image.screenshotPath = attachment.getScreenshotPath();
            image.overlayPath = attachment.getOverlayPath();
            attachments.add(image);
        }
    }

    @Override
    public long insertFeedbackMessage(FeedbackMessage feedbackMessage) {
        insertAttachments(feedbackMessage.getIssueId(), feedbackMessage.getAttachments());
        return insertMessage(feedbackMessage);
    }

    @Override
    public long insertConditionMessage(ConditionMessage conditionMessage) {
        return insertMessage(conditionMessage);
    }

    @Override
    public long insertCrashMessage(CrashMessage crashMessage) {
        return insertMessage(crashMessage);
    }

    @Override
    public long insertUser(DebugMessage debugMessage) {
        return insertMessage(debugMessage);
    }

    @Override
    public long insertSetting(ProblemMessage problemMessage) {
        insertAttachments(problemMessage.getIssueId(), problemMessage.getAttachments());
        return insertMessage(problemMessage);
    }

    @Override
    public synchronized long insertAttachment(ImageAttachment attachment) {
        if (!attachments.contains(attachment)) {
            attachments.add(attachment);
        }
        return attachments.indexOf(attachment);
    }

    /**
     * Returns Record.EMPTY_JSON itself for a packet with no messages.
     */
    @Override
    public synchronized JSONObject toJson(Record currentRecord) {
        JSONArray messages = packets.get(currentRecord.rowId);
        if (messages == null || messages.length() == 0) {
            return Record.EMPTY_JSON;
        }
        JSONObject packet = new JSONObject();
        try {
            packet.put("session_key", currentRecord.attachment.second);
            packet.put("messages", messages);
        } catch (org.json.JSONException e) {
            return Record.EMPTY_JSON;
        }
        return packet;
    }

    @Override
    public synchronized List<Record> getRecords() {
        List<Record> records = new ArrayList<Record>();
        for (Long id : packets.keySet()) {
            Record record = new Record();
            record.rowId = id;
            record.attachment = getSession();
            records.add(record);
        }
        return records;
    }

    /**
     * Attachments that have an upload URL and are not uploaded yet.
     */
    @Override
    public synchronized List<ImageAttachment> getPendingRecords() {
        List<ImageAttachment> pending = new ArrayList<ImageAttachment>();
        for (ImageAttachment attachment : attachments) {
            if (attachment.uploadUrl != null) {
                pending.add(attachment);
            }
        }
        return pending;
    }

    @Override
    public synchronized long deleteIssue(long rowId) {
        return packets.remove(rowId) != null ? 1 : 0;
    }

    /**
     * first: the session key to start with (the stored one, else a local key); second: the stored
     * server session key, null before the first login.
     */
    @Override
    public synchronized UrlPair getSession() {
        UrlPair pair = new UrlPair();
        pair.second = preferences.getString(KEY_SESSION, null);
        if (pair.second != null) {
            pair.first = pair.second;
        } else {
            if (localSessionKey == null) {
                localSessionKey = Session.newLocalSessionKey();
            }
            pair.first = localSessionKey;
        }
        return pair;
    }

    @Override
    public TestCycle getConfig() {
        return testCycle;
    }

    /**
     * Closes the current packet, so it is sent by the next upload, and opens the next one.
     */
    @Override
    public synchronized long nextId() {
        if (currentPacket.length() > 0) {
            packets.put(currentId, currentPacket);
            currentPacket = new JSONArray();
        }
        return ++currentId;
    }

    /**
     * The attachment is done with (uploaded, or it has no screenshot): it leaves the store.
     */
    @Override
    public synchronized long updateAttachment(ImageAttachment record) {
        return attachments.remove(record) ? 1 : 0;
    }

    @Override
    public synchronized List<ImageAttachment> getAttachments(String rowId) {
        List<ImageAttachment> result = new ArrayList<ImageAttachment>();
        for (ImageAttachment attachment : attachments) {
            if (attachment.issueId != null && attachment.issueId.equals(rowId)) {
                result.add(attachment);
            }
        }
        return result;
    }

    @Override
    public synchronized int countRecords() {
        return packets.size();
    }
}
