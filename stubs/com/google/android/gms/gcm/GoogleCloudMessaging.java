// Stand-in for Google Play services' GoogleCloudMessaging (play-services-gcm isn't served):
// registration makes its id on the spot from the sender id and the
// app's package (no network), and the message type is read from the push intent.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public class GoogleCloudMessaging {

    /** The message type of a regular push message. */
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static GoogleCloudMessaging instance;

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context);
        }
        return instance;
    }

    /**
     * The registration id for these senders: the same senders and app always give the same id,
     * e.g. "gcm:net.example.app:1234".
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        StringBuilder id = new StringBuilder("gcm:").append(context.getPackageName());
        for (String senderId : senderIds) {
            id.append(':').append(senderId);
        }
        return id.toString();
    }

    /** The intent's "message_type" extra; a push without one is a regular message. */
    public String getMessageType(Intent intent) {
        String messageType = intent.getStringExtra("message_type");
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }
}
