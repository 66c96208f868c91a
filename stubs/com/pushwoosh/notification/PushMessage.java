package com.pushwoosh.notification;

import android.os.Bundle;

/**
 * Stand-in for Pushwoosh's PushMessage: one delivered push, kept as its payload Bundle ("title"
 * the message text, "header" the notification title, "u" the custom data as JSON text).
 */
public class PushMessage {

    private final Bundle payload;

    public PushMessage(Bundle payload) {
        this.payload = new Bundle(payload);
    }

    /**
     * A copy of the push payload.
     */
    public Bundle toBundle() {
        return new Bundle(payload);
    }

    public String getMessage() {
        return payload.getString("title");
    }

    public String getHeader() {
        return payload.getString("header");
    }
}
