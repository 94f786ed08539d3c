/*
 * Builds the payload for a feedback entry: type and text from TypedMessage, a rating, and, when at
 * least one attachment was added, the attachment count and an issue id. The issue id is generated
 * once per message, so every payload build carries the same one.
 */
package com.norvavo.android.messages;

import com.norvavo.android.attachment.Attachment;
import com.norvavo.android.protocol.JsonPuts;
import com.norvavo.android.util.IdGenerator;
import com.norvavo.android.util.Protocol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Message for sending feedback records.
 *
 */
public class FeedbackMessage extends TypedMessage {
    private int rating;
    private String issueId;
    private List<Attachment> attachments;

    public FeedbackMessage() {
        super(Protocol.MC.MessageType.FEEDBACK);

        // Rating starts at 0, and that value is still sent when setRating is never called.
        rating = 0;
        issueId = IdGenerator.generateId();
        attachments = new ArrayList<Attachment>();
    }

    @Override
    public Protocol.MC.MessageGroup getGroup() {
        return Protocol.MC.MessageGroup.ISSUE;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void addAttachment(Attachment attachment) {
        attachments.add(attachment);
    }

    @Override
    public JSONObject getPayload() {
        JSONObject data = super.getPayload();
        // Feedback without attachments carries neither key, so a text-only entry sends only type,
        // message and rating.
        if (attachmentCount() > 0) {
            JsonPuts.put(data, "num_attachments", attachmentCount());
            JsonPuts.put(data, "issue_id", issueId);
        }
        JsonPuts.put(data, "rating", getRating());
        return data;
    }

    @Override
    public boolean requiresAttachments() {
        return true;
    }

    public int attachmentCount() {
        return attachments.size();
    }

    public String getIssueId() {
        return issueId;
    }

    /**
     * Returns the live list, so changes made by the caller show up in later payloads.
     */
    public List<Attachment> getAttachments() {
        return attachments;
    }

    public int getRating() {
        return rating;
    }

}
