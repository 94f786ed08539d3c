/*
 * Sends stored records to the server and then uploads their image attachments, all on a background
 * executor. start queues an UploadTask whose run calls sendAll. sendAll posts each record's JSON
 * through api and lets handleResponse decide whether the record is deleted. For OK replies, the
 * "upload_urls" object goes through uploadAttachments, parseArray and updateUrls, so each stored
 * image gets its upload URL. sendAttachments then merges pending screenshots with their overlays
 * in attachImage and uploads each through uploadImage under one shared UploadProgress. The store,
 * api and executor fields are read on every pass and must be set before start.
 */
package com.norvavo.android.attachment.upload;

import android.util.Log;

import com.norvavo.android.attachment.Attachment;
import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.notification.NotificationController;
import com.norvavo.android.protocol.ApiInterface;
import com.norvavo.android.storage.ImageAttachment;
import com.norvavo.android.storage.LocalStore;
import com.norvavo.android.storage.Record;
import com.norvavo.android.util.RandomSource;
import com.norvavo.android.util.Protocol;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentUploader {

    LocalStore store;

    ApiInterface api;

    ExecutorService executor;

    /**
     * Runnable wrapper so that a whole sendAll pass runs on the executor instead of the caller's
     * thread.
     */
    class UploadTask implements Runnable {

        @Override
        public void run() {
            sendAll();
        }

    }

    /**
     * Turns one value of the upload-URL object into an array. An array is returned as is, a single
     * string such as "u1" becomes ["u1"], and a missing key or any JSONException gives an empty
     * array, so callers never get null.
     */
    JSONArray parseArray(JSONObject json, String name) {
        JSONArray urls = null;
        try {
            if (json.get(name) instanceof JSONArray) {
                urls = json.getJSONArray(name);
            } else {
                urls = new JSONArray();
                urls.put(json.getString(name));
            }
        } catch (JSONException e) {
            urls = new JSONArray();
        }
        return urls;
    }

    /**
     * Each call queues one more full pass and returns without waiting for it.
     */
    public void start() {
        executor.execute(new UploadTask());
    }

    /**
     * Uploads the image, notifying the progress.
     *
     * @param store
     * @param image
     * @param progress
     */
    void uploadImage(LocalStore store, ImageAttachment image, RandomSource.Marker progress) {
        // An ApiException leaves the stored attachment untouched, so a later pass picks it up
        // again; the log calls a positive count from updateAttachment a deletion.
        try {
            api.uploadAttachment(image, progress);
            boolean deleted = store.updateAttachment(image) > 0;
            if (deleted) {
                Log.d("ACME_UPLOADER", "Image deleted " + image.issueId);
            }
        } catch (ApiInterface.ApiException ex) {
            Log.d("ACME_UPLOADER", "Image stays " + image.issueId);
        }
    }

    /**
     * Update URLs as they were received by upload requests
     *
     * @param urls
     * @param issueName
     */
    void updateUrls(JSONArray urls, String issueName) {
        // URLs are matched to the issue's stored attachments by position. With 3 URLs and 2
        // attachments, only the first two URLs are stored; with 1 URL, only the first attachment
        // gets one.
        List<ImageAttachment> ids = store.getAttachments(issueName);

        int limit = Math.min(urls.length(), ids.size());
        for (int i = 0; i < limit; i++) {
            ImageAttachment image = ids.get(i);
            try {
                image.uploadUrl = urls.getString(i);
                store.insertAttachment(image);
            } catch (JSONException e) {
                // A bad entry skips only that index; the remaining attachments still get their
                // URLs.
                continue;
            }
        }
    }

    /**
     * If attachment is complete -- merges image and updates record
     *
     * @param store
     * @param attachment
     * @return if successfully merged
     */
    boolean attachImage(LocalStore store, ImageAttachment attachment) {
        // Without a screenshot nothing can be merged, so the attachment is written back as is and
        // returning false drops it from this upload.
        if (attachment.screenshotPath == null) {
            store.updateAttachment(attachment);
            return false;
        }
        // The merge happens once: when mergedPath is already set, the earlier result is reused and
        // the image goes straight to upload.
        if (attachment.mergedPath == null) {
            File merged = new Attachment(attachment.screenshotPath, attachment.overlayPath)
                    .getMergedFile();
            // A failed merge returns false without touching the store, so the image is tried again
            // on the next pass.
            if (merged == null) {
                return false;
            }
            attachment.mergedPath = merged.getAbsolutePath();
            // Storing the merged path lets later passes skip the merge.
            store.insertPair(attachment.issueId, attachment.mergedPath);
        } else {
            Log.d("ACME_UPLOADER", "Send attachment " + attachment.toString());
        }
        return true;
    }

    /**
     * Checks response status.
     *
     * @param packetResponse
     * @return whether the packet can be removed
     */
    boolean handleResponse(JSONObject packetResponse) {
        // The result decides whether sendAll deletes the record: true deletes it, false keeps it
        // for a later pass.
        final Protocol.SC.StatusType status = getStatus(packetResponse);
        switch (status) {
            case OK:
                uploadAttachments(packetResponse.optJSONObject("upload_urls"));
                break;
            // A bad-session reply still counts as handled, so the record is dropped instead of
            // being retried.
            case BAD_SESSION:
                return true;
            // Internal errors and any unexpected status keep the record.
            case INTERNAL_ERROR:
                Log.w("ACME_UPLOADER",
                        "Internal server error occurred while trying to send packet " + packetResponse);
                return false;
            default:
                Log.e("ACME_UPLOADER",
                        "Unexpected status response from the server: " + status);
                return false;
        }
        return true;
    }

    /**
     * A response with no "status" key is read as INTERNAL_ERROR, which keeps the record; a null
     * response passes null to fromName.
     */
    Protocol.SC.StatusType getStatus(JSONObject packetResponse) {
        return packetResponse == null
                ? Protocol.SC.StatusType.fromName(null)
                : Protocol.SC.StatusType.fromName(packetResponse.optString("status",
                Protocol.SC.StatusType.INTERNAL_ERROR.name()));
    }

    /**
     * Sends all records to server, keeping all re-sendable files.
     */
    void sendAll() {

        // Each record is handled on its own, so a failure or a kept record moves on to the next
        // record instead of ending the pass.
        for (Record record : store.getRecords()) {
            Log.d("ACME_UPLOADER", "Sending packet " + record.rowId + " session_key"
                    + record.attachment.second);

            JSONObject packet = store.toJson(record);
            // == compares references, so only the shared Record.EMPTY_JSON instance counts as
            // empty; such a record is deleted without contacting the server.
            if (packet == Record.EMPTY_JSON) {
                Log.d("ACME_UPLOADER", "Skipping -- no messages");
                store.deleteIssue(record.rowId);
                continue;
            }

            try {
                JSONObject bearResponse = api.fetchMessages(packet.toString());
                // Deleting only after handleResponse returns true keeps unsent or rejected records
                // for a retry.
                if (!handleResponse(bearResponse)) {
                    continue;
                }
                store.deleteIssue(record.rowId);
                Log.d("ACME_UPLOADER", "Sent: "+record.rowId);
            } catch (ApiInterface.ApiException e) {
                Log.d("ACME_UPLOADER", "Failed: "+record.rowId, e);
                continue;
            }
        }

        // Attachments go after all records, so upload URLs stored from this pass's replies are
        // written before any image upload starts.
        sendAttachments();

        store.countRecords();
    }

    void sendAttachments() {
        // With no pending images the method returns before any notification is shown.
        List<ImageAttachment> images = store.getPendingRecords();
        if (images.size() <= 0) {
            return;
        }

        // Images that could not be merged are left out of the upload below.
        Iterator<ImageAttachment> pending = images.iterator();
        while (pending.hasNext()) {
            if (!attachImage(store, pending.next())) {
                pending.remove();
            }
        }

        // If every image was dropped above, the notification is still shown and hidden around an
        // empty upload.
        NotificationController notifier = AppComponentHolder.get().getNotificationController();

        notifier.showUpload();

        // The total size of the remaining images sets the progress range; for example, files of
        // 100 and 250 give 350.
        int sum = 0;
        for (ImageAttachment image : images) {
            sum += image.getFileSize();
        }
        UploadProgress progress = new UploadProgress(sum);

        // Uploads run one after another on this thread and share one progress object.
        for (ImageAttachment image : images) {
            uploadImage(store, image, progress);
        }

        notifier.hideUpload();
    }

    /**
     * Stores the upload URLs received for each message of a packet
     *
     * @param packetResponse
     */
    void uploadAttachments(JSONObject packetResponse) {
        // Keys are message ids, and each maps to one URL or an array of them, as parseArray
        // accepts. A null object, which optJSONObject gives when "upload_urls" is absent, does
        // nothing.
        if (packetResponse != null) {
            Iterator<?> packets = packetResponse.keys();
            while (packets.hasNext()) {
                String id = packets.next().toString();
                JSONArray urls = parseArray(packetResponse, id);
                updateUrls(urls, id);
                Log.d("ACME_UPLOADER", "Uploaded attachments for message " + id);
            }
        }
    }

}
