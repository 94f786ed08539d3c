package com.norvavo.android;

import static org.junit.Assert.assertTrue;

import com.norvavo.android.di.AppComponentHolder;
import com.norvavo.android.messages.Report;
import com.norvavo.android.storage.LocalStore;
import com.norvavo.android.storage.Record;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Test support: starts the SDK the way a host app does and reads back what it stored.
 */
public final class Sdk {

    public static final String EMAIL = "tester@example.com";

    private Sdk() {
    }

    public static void start(Applause.Mode mode) {
        Applause.start(RuntimeEnvironment.getApplication(), EMAIL, mode);
    }

    /**
     * Closes the open packet and returns every stored message, packet by packet, oldest first.
     */
    public static List<JSONObject> storedMessages() throws Exception {
        LocalStore store = AppComponentHolder.get().getLocalStore();
        store.nextId();
        List<JSONObject> messages = new ArrayList<JSONObject>();
        for (Record record : store.getRecords()) {
            JSONArray packet = store.toJson(record).optJSONArray("messages");
            for (int i = 0; packet != null && i < packet.length(); i++) {
                messages.add(packet.getJSONObject(i));
            }
        }
        return messages;
    }

    /** Writes a small PNG under the app's files dir and returns its path. */
    public static String screenshotFile(String name, int width, int height) throws Exception {
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        java.io.FileOutputStream out = new java.io.FileOutputStream(file);
        android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }

    /** The one stored message; fails if there is not exactly one. */
    public static JSONObject onlyStoredMessage() throws Exception {
        List<JSONObject> messages = storedMessages();
        if (messages.size() != 1) {
            throw new AssertionError("expected one stored message, got " + messages);
        }
        return messages.get(0);
    }

    /** Waits for the work queued on the report's executor before this call. */
    public static void drainReportExecutor() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        Report.runAsync(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }
}
