/*
 * A Pushwoosh notification factory that can suppress the system notification while a messaging
 * screen is open. Each push's "u" JSON extra is parsed into the shared pushNotificationData field,
 * so getActionFromU must run before the visibility check reads it. If the message-notification
 * screen is visible, or the open conversation's recipient matches the sender of a "message" push,
 * it sends a local NEW_MESSAGE_RECEIVED broadcast and builds nothing. Otherwise it defers to the
 * default factory.
 */
package com.jalderen.jalderen.push;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.pushwoosh.notification.PushMessage;
import com.pushwoosh.notification.PushwooshNotificationFactory;
import com.jalderen.jalderen.fragment.MessageNotificationFragment;
import com.jalderen.jalderen.fragment.MessagingFragment;
import com.jalderen.jalderen.model.PushNotificationData;

import java.lang.reflect.Type;

public class PushNotificationPorter extends PushwooshNotificationFactory {
    private static final String MESSAGE_ACTION = "message";
    public static final String NEW_MESSAGE_RECEIVED = "got_new_message";

    /**
     * Overwritten on every push, and null when the push has no "u" extra.
     */
    PushNotificationData pushNotificationData = new PushNotificationData();

    @Override
    public Notification onGenerateNotification(@NonNull PushMessage pushMessage) {
        Bundle extras = pushMessage.toBundle();

        getActionFromU(extras.getString("u"));

        // The null check short-circuits before any getter runs. When the notification screen is
        // visible, every push takes this branch, even one without a payload.
        if (MessageNotificationFragment.isVisible || (null != pushNotificationData && MessagingFragment.isVisible && MessagingFragment.mRecipientId == pushNotificationData.getUserId() && pushNotificationData.getAction().equals(MESSAGE_ACTION))) {
            Intent intent = new Intent(NEW_MESSAGE_RECEIVED);
            // A push without its payload still refreshes the open inbox, without a user id.
            if (null != pushNotificationData) {
                intent.putExtra("user_id", pushNotificationData.getUserId());
            }

            Log.i("tag", "push");

            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            // No Notification is built here; the open screen learns of the message through the
            // broadcast instead.
            return null;
        } else {
            return super.onGenerateNotification(pushMessage);
        }
    }

    /**
     * Gson returns null for a null string, leaving the field null. Malformed JSON throws
     * JsonSyntaxException out of onGenerateNotification.
     */
    private void getActionFromU(String json) {
        Gson gson = new GsonBuilder().create();

        Type type = new TypeToken<PushNotificationData>() {}.getType();
        pushNotificationData = gson.fromJson(json, type);
    }

}
