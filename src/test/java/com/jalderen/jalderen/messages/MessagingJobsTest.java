/*
 * Robolectric tests that drive the messaging screens of a signed-in user end to end against the
 * local server that Host runs. Each test seeds accounts with signInAs and addUser, has other users
 * send messages through MessageManager with their own tokens, then opens the inbox from the home
 * screen and checks lists, sends, photos and sharing. Activities built by follow are kept in OPEN,
 * and after each test closeAll tears them down before Host.reset. Waiting uses Host.waitFor
 * polling, settle for advancing the main looper, and answers, which counts Retrofit log lines so a
 * test can wait for requests that finish after their screen is gone.
 */
package com.jalderen.jalderen.messages;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookAccount;
import com.jalderen.jalderen.Host;
import com.jalderen.jalderen.R;
import com.jalderen.jalderen.activity.HomeActivity;
import com.jalderen.jalderen.activity.UserMessagingActivity;
import com.jalderen.jalderen.api.JalderenWebServiceError;
import com.jalderen.jalderen.api.callback.CreateMessageCallback;
import com.jalderen.jalderen.api.callback.MessageCallback;
import com.jalderen.jalderen.api.manager.MessageManager;
import com.jalderen.jalderen.api.request.RequestCreateMessage;
import com.jalderen.jalderen.api.request.RequestMessageList;
import com.jalderen.jalderen.api.response.CreateMessageResponse;
import com.jalderen.jalderen.api.response.MessageResponse;
import com.jalderen.jalderen.view.adapter.MessageNotificationHeaderAdapter;
import com.pushwoosh.Pushwoosh;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The messages jobs, from the drawer of a signed-in user, against the server replacement. Other
 * users' messages go through MessageManager with their server tokens. The helpers here are shared
 * by the push and profile tests.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingJobsTest {

    /**
     * Every account made by signInAs and addUser sits at this one point, and send and thread
     * report it as the caller's position, so all seeded users are at the same place.
     */
    public static final double LAT = 40.0;
    public static final double LNG = -74.0;
    /**
     * Controllers built by follow, in the order they were opened. It is static so helpers called
     * from other test classes register here too, and tests read OPEN.get(0) as the inbox screen
     * opened first.
     */
    static final List<ActivityController<?>> OPEN = new ArrayList<>();
    /**
     * Set by signInAs. openInbox taps this screen's messages icon, so signInAs must run first in
     * each test.
     */
    public static HomeActivity home;

    /**
     * Screens are closed before Host.reset, so the next test's sign-in starts with no activity
     * from this one still resumed.
     */
    @After
    public void closeScreens() {
        closeAll();
        Host.reset();
    }

    @Test
    public void inboxByDayWithUnreadMarksAndOlderPagesOpensASendersConversationWithOlderMessages() {
        // ann sends 21 messages and bea sends one after them, 22 in all. The inbox's first page
        // holds 20 with bea's newest at index 0. Scrolling to the end loads the other 2, with "ann
        // 1" last at index 21. thread(me, ann) runs before bea sends, and the test expects ann's
        // row to show no unread mark while bea's does.
        int me = signInAs(310100, "inbox_me");
        int ann = addUser(310101, "inbox_ann");
        int bea = addUser(310102, "inbox_bea");
        for (int i = 1; i <= 21; i++) {
            send(ann, me, "ann " + i, null);
        }
        thread(me, ann);
        send(bea, me, "hello", null);

        UserMessagingActivity screen = openInbox();
        RecyclerView inbox = (RecyclerView) screen.findViewById(R.id.message_notification_recycler);
        Host.waitFor("the first page", itemCount(inbox, 20));
        settle();
        MessageNotificationHeaderAdapter adapter = (MessageNotificationHeaderAdapter) inbox.getAdapter();
        assertEquals("inbox_bea", adapter.getItem(0).getUser().getUserName());
        // The day header is not a list row, so a header holder is created and bound for position 0
        // by hand to read its label.
        MessageNotificationHeaderAdapter.MessageHeaderViewHolder day = adapter.onCreateHeaderViewHolder(inbox);
        adapter.onBindHeaderViewHolder(day, 0);
        assertEquals("Today", day.dayText.getText().toString());
        assertEquals(View.VISIBLE, row(inbox, 0).findViewById(R.id.message_unread_icon).getVisibility());
        assertEquals(View.INVISIBLE, row(inbox, 1).findViewById(R.id.message_unread_icon).getVisibility());
        // One large scroll reaches the end of the list, which requests the older page.
        inbox.scrollBy(0, 100000);
        Host.waitFor("the older page", itemCount(inbox, 22));
        assertEquals("ann 1", adapter.getItem(21).getUserMessage().getMessage());

        // row reads findViewHolderForAdapterPosition, which has no holder for rows scrolled out of
        // view, so the list goes back to the top and lays out first.
        inbox.scrollBy(0, -100000);
        settle();
        // Row 1 is ann's newest message. Her conversation first shows 20 messages, and scrolling
        // up loads the 21st, the oldest, at position 0.
        row(inbox, 1).performClick();
        RecyclerView chat = (RecyclerView) waitForView(screen, R.id.message_list);
        Host.waitFor("the latest messages", itemCount(chat, 20));
        assertEquals("inbox_ann", screen.getTitle().toString());
        settle();
        chat.scrollBy(0, -100000);
        Host.waitFor("the older message", itemCount(chat, 21));
        assertEquals("ann 1", ((TextView) row(chat, 0).findViewById(R.id.message_text_content)).getText().toString());
    }

    @Test
    public void sendsATextButNotAnEmptyOne() {
        int me = signInAs(310110, "text_me");
        int bea = addUser(310111, "text_bea");
        send(bea, me, "hi there", null);
        UserMessagingActivity screen = openInbox();
        RecyclerView chat = openFirstConversation(screen, 1);

        EditText entry = (EditText) screen.findViewById(R.id.message_entry_edit_text);
        entry.setText("Hello back");
        screen.findViewById(R.id.iv_send).performClick();
        Host.waitFor("the sent text", itemCount(chat, 2));
        // A sent text empties the entry field.
        assertEquals("", entry.getText().toString());
        // Read from bea's side: index 0 is her "hi there" and index 1 is the reply, which must
        // carry the signed-in user's id.
        List<MessageResponse> seen = thread(bea, me);
        assertEquals("Hello back", seen.get(1).getUserMessage().getMessage());
        assertEquals(me, seen.get(1).getUserMessage().getUserId());

        // The entry is now empty. The tap must show the error fragment and add nothing on the
        // server or in the list.
        screen.findViewById(R.id.iv_send).performClick();
        Host.waitFor("the refusal", errorShown(screen));
        assertEquals(2, thread(bea, me).size());
        assertEquals(2, chat.getAdapter().getItemCount());
    }

    @Test
    public void sendsPhotosFromTheCameraAndTheGallery() throws IOException {
        // A camera is registered with the shadow first, because the camera choice of the photo
        // dialog is used below.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        int me = signInAs(310120, "photo_me");
        int bea = addUser(310121, "photo_bea");
        send(bea, me, "show me", null);
        UserMessagingActivity screen = openInbox();
        RecyclerView chat = openFirstConversation(screen, 1);

        screen.findViewById(R.id.camera_button).performClick();
        pick(screen, screen.getString(R.string.camera));
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The picture is written to the path the screen chose for the capture before RESULT_OK
        // arrives with no data intent, so the file is there when the screen reads it.
        writePicture(new File(screen.getCurrentPhotoPath()), Color.RED);
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Host.waitFor("the camera photo", itemCount(chat, 2));

        screen.findViewById(R.id.camera_button).performClick();
        pick(screen, screen.getString(R.string.gallery));
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        File picked = writePicture(new File(screen.getCacheDir(), "gallery.png"), Color.BLUE);
        // A gallery result carries the picked file's Uri as the intent data.
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Host.waitFor("the gallery photo", itemCount(chat, 3));

        // Index 0 is bea's "show me". The two sent photos must each have a picture and no text.
        for (MessageResponse sent : thread(bea, me).subList(1, 3)) {
            assertEquals(me, sent.getUserMessage().getUserId());
            assertNotNull(sent.getUserMessage().getPicture());
            assertNull(sent.getUserMessage().getMessage());
        }
    }

    @Test
    public void aPhotoOpensFullScreenAndIsShared() throws IOException {
        int me = signInAs(310130, "share_me");
        int bea = addUser(310131, "share_bea");
        // bea sends a message with a picture and no text.
        send(bea, me, null, writePicture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "bea.png"), Color.GREEN));
        UserMessagingActivity screen = openInbox();
        RecyclerView chat = openFirstConversation(screen, 1);

        row(chat, 0).findViewById(R.id.message_image).performClick();
        ImageView photo = (ImageView) waitForView(screen, R.id.message_photo_view);
        // Share does nothing until the photo is shown.
        screen.findViewById(R.id.image_share_button).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        // The share check can only pass once the photo view holds a bitmap.
        Host.waitWhileTimePasses("the photo", () -> photo.getDrawable() instanceof BitmapDrawable);
        assertSharesPicture(screen);
    }

    @Test
    public void inboxBackAgainPagesOnceAfterAnEmptyRefreshAndAFetchFailingOnceLeftIsNoCrash() throws Exception {
        int me = signInAs(310140, "again_me");
        int ann = addUser(310141, "again_ann");
        for (int i = 1; i <= 21; i++) {
            send(ann, me, "ann " + i, null);
        }
        UserMessagingActivity screen = openInbox();
        RecyclerView inbox = (RecyclerView) screen.findViewById(R.id.message_notification_recycler);
        // Back on the inbox twice: one set of day headers, and after a push with nothing newer,
        // one request for the older page.
        OPEN.get(0).pause().resume();
        OPEN.get(0).pause().resume();
        awaitAnswers("notifications.json", 3);
        assertEquals(2, inbox.getItemDecorationCount());
        // The push about ann brings a fourth refresh. With nothing newer, one scroll to the end
        // must make exactly one more request, the fifth, and the list keeps all 21 messages.
        assertNull(Pushwoosh.deliver(screen, PushJobsTest.messagePush(ann)));
        awaitAnswers("notifications.json", 4);
        settle();
        inbox.scrollBy(0, 100000);
        awaitAnswers("notifications.json", 5);
        assertEquals(5, answers("notifications.json"));
        assertEquals(21, inbox.getAdapter().getItemCount());

        // A fetch that fails once the inbox is left.
        int port = Host.server().getPort();
        Host.server().stop();
        try {
            inbox.scrollBy(0, -100);
            inbox.scrollBy(0, 100000);
            screen.getSupportFragmentManager().beginTransaction()
                    .remove(screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).commitNow();
            awaitAnswers("notifications.json", 6);
        } finally {
            // The restart sits in finally so the server comes back even when the wait fails.
            Host.server().start(port);
        }
    }

    @Test
    public void aConversationLeftBeforeItsAnswersKeepsLaterSendsWorking() throws Exception {
        int me = signInAs(310150, "left_me");
        int bea = addUser(310151, "left_bea");
        send(bea, me, "hi", null);
        UserMessagingActivity screen = openInbox();

        // Two texts, and the conversation left before the first is confirmed.
        openFirstConversation(screen, 1);
        type(screen, "one");
        type(screen, "two");
        screen.onBackPressed();
        // Waits until the server holds bea's "hi" plus a second message, after the conversation is
        // already closed.
        Host.waitFor("the first text", () -> thread(bea, me).size() == 2);

        // An empty send, refused once the conversation is left.
        openFirstConversation(screen, 2);
        // The create.json count is taken first so awaitAnswers waits for exactly one more answer,
        // the refusal of the empty send, which arrives after the conversation is left.
        long sends = answers("create.json");
        type(screen, "");
        screen.onBackPressed();
        awaitAnswers("create.json", sends + 1);

        // The conversation is expected to hold 2 items before "three" is sent and 3 after.
        RecyclerView chat = openFirstConversation(screen, 2);
        type(screen, "three");
        Host.waitFor("the later text", itemCount(chat, 3));

        // A conversation left before its messages fail to come.
        screen.onBackPressed();
        RecyclerView inbox = (RecyclerView) screen.findViewById(R.id.message_notification_recycler);
        Host.waitFor("the inbox", () -> inbox.getAdapter() != null && inbox.getAdapter().getItemCount() > 0);
        settle();
        // The userMessages.json count is taken first, and then the server is stopped.
        // executePendingTransactions attaches the tapped conversation at once so its message
        // request starts before back is pressed, and its failure is awaited with the screen
        // already left.
        long lists = answers("userMessages.json");
        int port = Host.server().getPort();
        Host.server().stop();
        try {
            row(inbox, 0).performClick();
            screen.getSupportFragmentManager().executePendingTransactions();
            screen.onBackPressed();
            awaitAnswers("userMessages.json", lists + 1);
        } finally {
            Host.server().start(port);
        }
    }

    /**
     * Sets the entry and taps send. An empty text still reaches the send tap, which is how the
     * refusal is tested.
     */
    private static void type(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.message_entry_edit_text)).setText(text);
        screen.findViewById(R.id.iv_send).performClick();
    }

    /** The app's requests to this address that the server answered or that failed, as logged. */
    public static long answers(String path) {
        // Counts Retrofit lines that start a response ("<--- HTTP ") or a failed call ("---- ERROR
        // ") and contain the path. The count covers all calls logged so far, so callers compare it
        // with an absolute number or with a count taken earlier.
        return ShadowLog.getLogsForTag("Retrofit").stream()
                .filter(line -> line.msg.startsWith("<--- HTTP ") || line.msg.startsWith("---- ERROR "))
                .filter(line -> line.msg.contains(path)).count();
    }

    /** Waits for this many answers to this address and lets their callbacks run. */
    public static void awaitAnswers(String path, long count) throws InterruptedException {
        // The answer is logged before its callback runs. The short sleep gives that callback time
        // to be posted, and idle then runs everything queued on the main looper.
        Host.waitFor(count + " answers from " + path, () -> answers(path) >= count);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the share button and checks the chooser: a PNG sent through the app's FileProvider. */
    public static void assertSharesPicture(Activity screen) {
        // The first started activity must be a chooser wrapping an ACTION_SEND of a PNG whose
        // stream Uri has the app's file provider authority.
        screen.findViewById(R.id.image_share_button).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        assertEquals("com.jalderen.jalderen.fileprovider", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }

    // ---------------------------------------------------------------------------------------

    static int signInAs(int facebookId, String userName) {
        // Imperial units and no picture.
        return signInAs(facebookId, userName, "IMPERIAL", null);
    }

    /** Seeds a server account for a new stand-in Facebook account and signs it in. */
    public static int signInAs(int facebookId, String userName, String units, byte[] picture) {
        // Host.reset runs first, then the Facebook account is set and a server account is seeded
        // whose token embeds the same Facebook id. Host.signIn then opens the home screen at LAT,
        // LNG and keeps it in home.
        Host.reset();
        FacebookAccount.setSignedInAccount(new FacebookAccount(String.valueOf(facebookId), "Name " + userName,
                userName + "@example.com", "female", "05/14/1992"));
        int id = Host.server().addUser("fb-token-" + facebookId, userName, "Name " + userName,
                userName + "@example.com", "1992-05-14", units, LAT, LNG, picture);
        home = Host.signIn(LAT, LNG);
        return id;
    }

    public static int addUser(int facebookId, String userName) {
        // Same birth date, imperial units and position as the signed-in user, with no picture.
        // Returns the server's id for the new user.
        return Host.server().addUser("fb-token-" + facebookId, userName, "Name " + userName,
                userName + "@example.com", "1992-05-14", "IMPERIAL", LAT, LNG, null);
    }

    /** Sends a message as another user, through MessageManager with that user's token. */
    static void send(int from, int to, String text, File picture) {
        // The request carries the sender's token, so the server records the message as sent by
        // that user.
        RequestCreateMessage request = new RequestCreateMessage(RuntimeEnvironment.getApplication())
                .setToken(Host.server().tokenOf(from)).setLatitude(LAT).setLongitude(LNG)
                .setRecipientId(to).setMessage(text);
        if (picture != null) {
            request.setImageFile(picture);
        }
        // The success callback adds the response here and waitFor polls until the list is
        // non-empty. A failure answer throws AssertionError from the callback instead.
        List<CreateMessageResponse> sent = new ArrayList<>();
        MessageManager.createMessage(RuntimeEnvironment.getApplication(), request, new CreateMessageCallback() {
            @Override
            public void onCreateMessageSuccess(CreateMessageResponse response) {
                sent.add(response);
            }

            @Override
            public void onCreateMessageFailure(JalderenWebServiceError error) {
                throw new AssertionError(error.getStatusMessage());
            }
        });
        Host.waitFor("the message to be sent", () -> !sent.isEmpty());
    }

    /** The conversation of one user with another, as the server gives it to the first. */
    static List<MessageResponse> thread(int as, int with) {
        // The list only carries the server's answer out of the callback. The first list received
        // is returned.
        List<List<MessageResponse>> result = new ArrayList<>();
        MessageManager.listMessages(RuntimeEnvironment.getApplication(),
                new RequestMessageList(RuntimeEnvironment.getApplication()).setToken(Host.server().tokenOf(as))
                        .setLatitude(LAT).setLongitude(LNG).setRecipientId(with),
                new MessageCallback() {
                    @Override
                    public void onRetrieveMessageListSuccess(List<MessageResponse> messages) {
                        result.add(messages);
                    }

                    @Override
                    public void onRetrieveMessageListFailure(JalderenWebServiceError error) {
                        throw new AssertionError(error.getStatusMessage());
                    }
                });
        Host.waitFor("the conversation", () -> !result.isEmpty());
        return result.get(0);
    }

    static UserMessagingActivity openInbox() {
        // The tap starts the messaging activity, and follow builds it from the started intent.
        home.findViewById(R.id.message_menu_image).performClick();
        return follow(home, UserMessagingActivity.class);
    }

    /** Taps the newest sender of the inbox and returns the conversation's list once it shows. */
    static RecyclerView openFirstConversation(UserMessagingActivity screen, int messages) {
        // Waits for the inbox to have items, then settles so row 0 has a view holder before the
        // tap. messages is the exact item count the conversation must reach.
        RecyclerView inbox = (RecyclerView) screen.findViewById(R.id.message_notification_recycler);
        Host.waitFor("the inbox", () -> inbox.getAdapter() != null && inbox.getAdapter().getItemCount() > 0);
        settle();
        row(inbox, 0).performClick();
        RecyclerView chat = (RecyclerView) waitForView(screen, R.id.message_list);
        Host.waitFor("the conversation", itemCount(chat, messages));
        settle();
        return chat;
    }

    public static View waitForView(Activity screen, int id) {
        // Polls until the view is attached and then looks it up again, because the lambda's result
        // is only a yes or no.
        Host.waitFor("view " + id, () -> screen.findViewById(id) != null);
        return screen.findViewById(id);
    }

    /** Builds the activity that the screen started last, as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Asserts that the last started intent targets the expected class. setup then takes the
        // activity through create to resume, and the controller is recorded for closeAll.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
        OPEN.add(controller);
        return controller.get();
    }

    /** Closes the screens opened by follow, so none stays resumed into the next test. */
    public static void closeAll() {
        // Walks backwards so the newest screen is closed first, like unwinding a back stack.
        for (int i = OPEN.size() - 1; i >= 0; i--) {
            OPEN.get(i).pause().stop().destroy();
        }
        OPEN.clear();
    }

    public static View row(RecyclerView list, int position) {
        // There is no holder for a position that is not laid out, so this throws
        // NullPointerException unless the row is in view; callers settle first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the button with this label in the photo source dialog. */
    public static void pick(FragmentActivity screen, String label) {
        // Idles first so the dialog shown by the button tap is committed and findable by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("fragment_photo_pick");
        ViewGroup buttons = (ViewGroup) dialog.getDialog().findViewById(R.id.photo_picker_button_container_view);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            // The label is matched with contentEquals, because getText returns a CharSequence.
            if (label.contentEquals(((Button) buttons.getChildAt(i)).getText())) {
                buttons.getChildAt(i).performClick();
                // Idles after the click so the start of the chosen activity is recorded before the
                // caller reads it.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no photo source " + label);
    }

    /** A small real PNG picture, as a camera or gallery would give. */
    public static File writePicture(File file, Color color) throws IOException {
        // A 40 by 30 picture filled with one colour. mkdirs creates the cache directory if it is
        // missing, and the assert catches ImageIO.write returning false when no PNG writer is
        // found.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 40, 30);
        g.dispose();
        file.getParentFile().mkdirs();
        assertTrue(ImageIO.write(image, "png", file));
        return file;
    }

    static Callable<Boolean> itemCount(RecyclerView list, int count) {
        // Needs an exact count, and is false while no adapter is set.
        return () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count;
    }

    public static Callable<Boolean> errorShown(FragmentActivity screen) {
        // True once the screen has added a fragment tagged "fragment_error".
        return () -> screen.getSupportFragmentManager().findFragmentByTag("fragment_error") != null;
    }

    /** Lets the frames (layout) due in the next moments run. */
    public static void settle() {
        // Advances the main looper by 100 ms of scheduled time, running the layout and posted work
        // that falls due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
