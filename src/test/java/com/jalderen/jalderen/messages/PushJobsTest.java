/*
 * Under Robolectric, these tests check what happens to a message push delivered through
 * Pushwoosh.deliver, depending on which screen is open. Each test signs in, adds senders, stores
 * messages with send and opens screens using helpers from MessagingJobsTest, then delivers a
 * bundle built by messagePush. It checks three things: what deliver returns, the item count of the
 * inbox or chat list, and the notifications that the shadow NotificationManager recorded. In every
 * case shown, a null return goes with no new notification and a non-null return goes with exactly
 * one more.
 */
package com.jalderen.jalderen.messages;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.jalderen.jalderen.Host;
import com.jalderen.jalderen.R;
import com.jalderen.jalderen.activity.UserMessagingActivity;
import com.pushwoosh.Pushwoosh;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.jalderen.jalderen.messages.MessagingJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A message push, delivered through the push stand-in: PushNotificationPorter turns it into the
 * local broadcast that refreshes an open inbox or the sender's open conversation, and otherwise
 * lets the notification be posted.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    /**
     * Every test here depends on which screens are open when the push arrives, so each one ends by
     * closing all screens and resetting Host.
     */
    @After
    public void closeScreens() {
        closeAll();
        Host.reset();
    }

    @Test
    public void aPushForTheOpenConversationRefreshesItWithoutANotification() {
        // Each test uses its own user ids and names, such as 310200 and 310201 here.
        int me = signInAs(310200, "push_me");
        int ann = addUser(310201, "push_ann");
        send(ann, me, "one", null);
        UserMessagingActivity screen = openInbox();
        // The opened chat starts with the one stored message, so the refresh below has to take it
        // to two.
        RecyclerView chat = openFirstConversation(screen, 1);

        // The message is stored before the push because the payload carries only the sender id and
        // an action, not the text, so the new item can only come from a reload.
        send(ann, me, "two", null);
        // A null return pairs with the zero notifications checked two lines down: the open
        // conversation handled the push itself.
        assertNull(Pushwoosh.deliver(screen, messagePush(ann)));
        Host.waitFor("the new message", itemCount(chat, 2));
        assertEquals(0, notifications().size());
    }

    @Test
    public void aPushWhileTheInboxIsOpenRefreshesItWithoutANotification() {
        int me = signInAs(310210, "pushbox_me");
        int ann = addUser(310211, "pushbox_ann");
        int bea = addUser(310212, "pushbox_bea");
        send(ann, me, "one", null);
        UserMessagingActivity screen = openInbox();
        RecyclerView inbox = (RecyclerView) screen.findViewById(R.id.message_notification_recycler);
        Host.waitFor("the inbox", itemCount(inbox, 1));

        send(bea, me, "two", null);
        assertNull(Pushwoosh.deliver(screen, messagePush(bea)));
        Host.waitFor("the new entry", itemCount(inbox, 2));
        assertEquals(0, notifications().size());

        // A push without its payload refreshes it too.
        send(ann, me, "three", null);
        Bundle bare = messagePush(ann);
        // Removing "u" drops the sender id and the action, leaving only the header and title.
        bare.remove("u");
        assertNull(Pushwoosh.deliver(screen, bare));
        Host.waitFor("the newer entry", itemCount(inbox, 3));
        assertEquals(0, notifications().size());
    }

    @Test
    public void aPushWhileTheEmptyInboxIsOpenShowsTheFirstEntry() throws Exception {
        int me = signInAs(310230, "pushfirst_me");
        int ann = addUser(310231, "pushfirst_ann");
        UserMessagingActivity screen = openInbox();
        // The push is delivered only after the first notifications.json answer, so it lands on an
        // inbox that has already loaded empty.
        awaitAnswers("notifications.json", 1);

        send(ann, me, "one", null);
        assertNull(Pushwoosh.deliver(screen, messagePush(ann)));
        Host.waitFor("the first entry", itemCount((RecyclerView) screen.findViewById(R.id.message_notification_recycler), 1));
    }

    @Test
    public void aPushForAnotherConversationOrWithNothingOpenIsNotified() {
        int me = signInAs(310220, "pushnote_me");
        int ann = addUser(310221, "pushnote_ann");
        int bea = addUser(310222, "pushnote_bea");
        send(ann, me, "one", null);
        UserMessagingActivity screen = openInbox();
        RecyclerView chat = openFirstConversation(screen, 1);

        send(bea, me, "two", null);
        // This sender is not the one whose conversation is open, so deliver returns non-null and
        // one notification is posted.
        assertNotNull(Pushwoosh.deliver(screen, messagePush(bea)));
        assertEquals(1, notifications().size());
        // The pending main-looper work is drained before the count is read, so any refresh the
        // push could have caused would already show; the chat still holds one item.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, chat.getAdapter().getItemCount());

        closeAll();
        send(ann, me, "three", null);
        // With nothing open, the application context receives the push. The count becomes 2
        // because the shadow still holds the earlier notification.
        assertNotNull(Pushwoosh.deliver(RuntimeEnvironment.getApplication(), messagePush(ann)));
        assertEquals(2, notifications().size());
    }

    /** A new message push from this sender, as the push service delivers it. */
    static Bundle messagePush(int senderId) {
        // For sender 310201, "u" becomes {"user_id":310201,"action":"message"}; the other two
        // strings are the visible header and title.
        Bundle payload = new Bundle();
        payload.putString("header", "Jalderen");
        payload.putString("title", "You have a new message");
        payload.putString("u", "{\"user_id\":" + senderId + ",\"action\":\"message\"}");
        return payload;
    }

    /**
     * Every notification recorded so far by the shadow of this application's NotificationManager.
     */
    static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }
}
