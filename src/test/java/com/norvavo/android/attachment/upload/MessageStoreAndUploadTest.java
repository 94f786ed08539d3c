package com.norvavo.android.attachment.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norvavo.android.Sdk;
import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.di.DefaultAppComponent;
import com.norvavo.android.di.FakeApi;
import com.norvavo.android.messages.ConditionMessage;
import com.norvavo.android.storage.ImageAttachment;
import com.norvavo.android.storage.LocalStore;
import com.norvavo.android.storage.MemoryLocalStore;
import com.norvavo.android.storage.Record;
import com.norvavo.android.storage.UrlPair;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The message store's packets and session key, and what each reply of the upload pass does to
 * the stored packets and attachments.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessageStoreAndUploadTest {

    FakeApi api;
    LocalStore store;
    AttachmentUploader uploader;

    @Before
    public void setUp() {
        api = FakeApi.install();
        DefaultAppComponent component = (DefaultAppComponent) AppComponentHolder.get();
        store = component.getLocalStore();
        uploader = component.getAttachmentUploader();
    }

    @Test
    public void nextIdClosesOnlyNonEmptyPacketsAndRecordsKeepTheirIds() throws Exception {
        store.insertConditionMessage(condition("a"));
        store.insertConditionMessage(condition("b"));
        assertEquals(2, store.nextId());
        // An empty packet is not kept, but the id still moves on.
        assertEquals(3, store.nextId());
        store.insertConditionMessage(condition("c"));
        store.nextId();

        List<Record> records = store.getRecords();
        assertEquals(2, records.size());
        assertEquals(1, records.get(0).rowId);
        assertEquals(3, records.get(1).rowId);
        assertEquals(2, store.toJson(records.get(0)).getJSONArray("messages").length());
        assertEquals("c", store.toJson(records.get(1)).getJSONArray("messages")
                .getJSONObject(0).getJSONObject("data").getString("k"));

        assertEquals(1, store.deleteIssue(1));
        assertEquals(0, store.deleteIssue(1));
        // The uploader skips a deleted or empty packet by comparing with EMPTY_JSON's identity.
        assertSame(Record.EMPTY_JSON, store.toJson(records.get(0)));
    }

    @Test
    public void sessionKeyIsLocalUntilAServerKeyIsStoredAndOutlivesTheStore() {
        UrlPair before = store.getSession();
        assertNull(before.second);
        assertTrue(before.first.startsWith("$local$"));
        assertEquals(before.first, store.getSession().first);

        store.insertSessionKey("server-key-1");

        // A new store over the same preferences file, as after a restart.
        UrlPair after = new MemoryLocalStore(RuntimeEnvironment.getApplication()
                .getSharedPreferences("ApplauseStore", Context.MODE_PRIVATE)).getSession();
        assertEquals("server-key-1", after.first);
        assertEquals("server-key-1", after.second);
    }

    @Test
    public void onlyOkAndBadSessionRepliesRemoveThePacket() throws Exception {
        for (int i = 1; i <= 5; i++) {
            store.insertConditionMessage(new ConditionMessage(new JSONObject().put("n", i)));
            store.nextId();
        }
        api.answers.add(new JSONObject().put("status", "OK"));
        api.answers.add(new JSONObject().put("status", "bad_session"));
        api.answers.add(new JSONObject().put("status", "INTERNAL_ERROR"));
        api.answers.add(new JSONObject());  // no status counts as INTERNAL_ERROR
        api.answers.add(null);              // the request fails

        uploader.sendAll();

        assertEquals(5, api.packets.size());
        assertEquals(1, new JSONObject(api.packets.get(0)).getJSONArray("messages").length());
        List<Long> left = new ArrayList<Long>();
        for (Record record : store.getRecords()) {
            left.add(record.rowId);
        }
        assertEquals("[3, 4, 5]", left.toString());
    }

    @Test
    public void uploadUrlsGoToTheIssuesAttachmentsByPositionAndThoseAreUploaded() throws Exception {
        ImageAttachment first = attachment("issue-1", screenshot());
        ImageAttachment second = attachment("issue-1", screenshot());
        ImageAttachment noScreenshot = attachment("issue-2", null);
        ImageAttachment otherIssue = attachment("issue-3", screenshot());
        store.insertConditionMessage(new ConditionMessage(new JSONObject()));
        store.nextId();
        JSONObject urls = new JSONObject()
                .put("issue-1", new JSONArray().put("u1").put("u2").put("u3"))
                .put("issue-2", "v1");
        api.answers.add(new JSONObject().put("status", "OK").put("upload_urls", urls));

        uploader.sendAll();

        assertEquals("u1", first.uploadUrl);
        assertEquals("u2", second.uploadUrl);
        assertEquals("v1", noScreenshot.uploadUrl);
        assertEquals(null, otherIssue.uploadUrl);
        // Uploaded: the two merged screenshots. The one without a screenshot is dropped unsent.
        assertEquals(2, api.uploads.size());
        assertTrue(new File(first.mergedPath).isFile());
        assertFalse(first.mergedPath.equals(first.screenshotPath));
        assertTrue(store.getAttachments("issue-1").isEmpty());
        assertTrue(store.getAttachments("issue-2").isEmpty());
        assertEquals(1, store.getAttachments("issue-3").size());
    }

    private static ConditionMessage condition(String value) throws Exception {
        return new ConditionMessage(new JSONObject().put("k", value));
    }

    private ImageAttachment attachment(String issueId, String screenshotPath) {
        ImageAttachment attachment = new ImageAttachment();
        attachment.issueId = issueId;
        attachment.screenshotPath = screenshotPath;
        store.insertAttachment(attachment);
        return attachment;
    }

    private int count;

    private String screenshot() throws Exception {
        return Sdk.screenshotFile("shot" + (count++) + ".png", 4, 4);
    }
}
