package com.norvavo.android.attachment;

import com.norvavo.android.attachment.upload.AttachmentUploader;
import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.logging.Logger;
import com.norvavo.android.messages.ConditionMessage;
import com.norvavo.android.messages.CrashMessage;
import com.norvavo.android.messages.DebugMessage;
import com.norvavo.android.messages.FeedbackMessage;
import com.norvavo.android.messages.Message;
import com.norvavo.android.messages.ProblemMessage;
import com.norvavo.android.storage.LocalStore;

/**
 * Stores the incoming messages locally and starts the upload of the stored data when one is due.
 */
public class MessageStorage {
    public static final String TAG = MessageStorage.class.getSimpleName();
    LocalStore storage;

    /**
     * Set at construction, so the first timed upload comes at least a minute after creation.
     */
    long lastUploadTime = System.currentTimeMillis();

    AttachmentUploader uploader;

    public MessageStorage() {
        // Fills storage and uploader, so AppComponentHolder must already hold a component.
        AppComponentHolder.get().inject(this);
    }

    public static MessageStorage createSession() {
        Logger.logVerbose(TAG, "Creating storage object for new session ");
        MessageStorage storage = new MessageStorage();

        return storage;
    }

    /**
     * Stores the message by its type and starts an upload if a minute has passed since the last
     * one or the message requires it.
     *
     * @param message message to handle
     */
    public void addMessage(Message message) {
        // store the message by its type
        if (message instanceof DebugMessage) {
            storage.insertUser((DebugMessage) message);
        } else if (message instanceof ConditionMessage) {
            storage.insertConditionMessage((ConditionMessage) message);
        } else if (message instanceof CrashMessage) {
            storage.insertCrashMessage((CrashMessage) message);
        } else if (message instanceof ProblemMessage) {
            storage.insertSetting((ProblemMessage) message);
        } else if (message instanceof FeedbackMessage) {
            storage.insertFeedbackMessage((FeedbackMessage) message);
        }

        // upload once a minute unless the message requires an upload now
        long now = System.currentTimeMillis();
        // 60000 ms is one minute. With the last upload at 10000, a call at 69999 waits and a call
        // at 70000 uploads.
        boolean flush = (now - lastUploadTime) >= 60000L;

        // message must not be null, since the type checks skip null but this call would throw.
        // Unknown types are not stored, yet they can still start an upload.
        if (flush || message.requiresAttachments()) {
            Logger.logVerbose(TAG, "Issue or more than "
                    + Long.toString(60L)
                    + " secs since last upload");
            lastUploadTime = now;

            storage.nextId();

            uploader.start();
        }
    }

    /**
     * Starts the upload of all stored data immediately.
     */
    public void flush() {
        // Does not reset lastUploadTime, so the minute still counts from the last upload that
        // addMessage started.
        uploader.start();
    }
}
