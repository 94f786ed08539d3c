/*
 * Builds a problem report payload in two shapes at once. One is a single "message" text in the
 * older format, made by buildMessage; the other is a "details" object that holds title, severity,
 * action and description separately. The attachment count and issue id are added only when at
 * least one attachment was added, and the issue id is generated once per message. Severity starts
 * at Severity.getDefault(), and action and description stay null until set.
 */
package com.norvavo.android.messages;

import com.norvavo.android.R;
import com.norvavo.android.attachment.Attachment;
import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.protocol.JsonPuts;
import com.norvavo.android.protocol.model.Severity;
import com.norvavo.android.util.IdGenerator;
import com.norvavo.android.util.Protocol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Message for reporting a problem.
 *
 */
public class ProblemMessage extends TypedMessage {
    private String issueId;
    private Severity severity;
    private String action;
    private String description;
    private List<Attachment> attachments;

    public ProblemMessage() {
        super(Protocol.MC.MessageType.PROBLEM);

        issueId = IdGenerator.generateId();
        severity = Severity.getDefault();
        attachments = new ArrayList<Attachment>();
    }

    @Override
    public Protocol.MC.MessageGroup getGroup() {
        return Protocol.MC.MessageGroup.ISSUE;
    }

    public void addAttachment(Attachment attachment) {
        attachments.add(attachment);
    }

    public void setSeverity(Severity severity) {
        this.severity = severity;

    }

    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public JSONObject getPayload() {
        JSONObject data = super.getPayload();

        if (attachmentCount() > 0) {
            JsonPuts.put(data, "num_attachments", attachmentCount());
            JsonPuts.put(data, "issue_id", issueId);
        }

        // backwards compatibility details
        JsonPuts.put(data, "message", buildMessage());
        // The raw text set through setMessage goes in as the title, while the "message" key above
        // holds the combined older-format text.
        JSONObject details = new JSONObject();

        // new model
        JsonPuts.put(details, "title", message);
        JsonPuts.put(details, "severity", severity.getLabel());
        JsonPuts.put(details, "action", action);
        JsonPuts.put(details, "description", description);

        JsonPuts.put(data, "details", details);
        return data;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public List<Attachment> getAttachments() {
        // Returns the live list, so the caller's changes show up in later payloads.
        return attachments;
    }

    /**
     * Builds the whole problem as a single message text in the older format.
     * 
     * @return
     */
    String buildMessage() {
        // Fills the string resource template with message, description, action and severity label,
        // in that order; fields never set are passed as null.
        return AppComponentHolder.get().getContext().getString(
                R.string.applause_problem_backward_compatibility_template,
                message, description, action, severity.getLabel());
    }

}
