/*
 * Runs the drawer's destinations end to end against the test server that Host runs and Seed fills
 * with users. Each test signs in with a unit system, sets up relations by posting toggle requests
 * as one seeded user or another, clicks a drawer icon, and builds the activity from the Intent
 * that the click started to check what that screen shows. Started Intents are read one at a time
 * from the shadow activity, so each click has to be checked before the next one is made.
 * Host.reset runs after every test.
 */
package com.jalderen.jalderen.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;

import com.facebook.AccessToken;
import com.jalderen.jalderen.Host;
import com.jalderen.jalderen.R;
import com.jalderen.jalderen.activity.ConnectionActivity;
import com.jalderen.jalderen.activity.HomeActivity;
import com.jalderen.jalderen.activity.LoginActivity;
import com.jalderen.jalderen.activity.UserMessagingActivity;
import com.jalderen.jalderen.activity.UserProfileActivity;
import com.jalderen.jalderen.messages.MessagingJobsTest;
import com.jalderen.jalderen.model.JalderenUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import zendesk.support.guide.HelpCenterActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest {

    @After
    public void leave() {
        Host.reset();
    }

    @Test
    public void connectionsListEachRelationAndAHiddenCrushStaysHidden() throws Exception {
        Seed s = new Seed();
        int liked = s.user("liked", 2);
        int liker = s.user("liker", 3);
        int wished = s.user("wished", 4);
        int blocked = s.user("blocked", 5);
        int stranger = s.user("stranger", 6);
        HomeActivity home = s.signIn("IMPERIAL");
        Seed.post(s.myId, "userLikes/toggle.json", "liked_id=" + liked);
        Seed.post(liker, "userLikes/toggle.json", "liked_id=" + s.myId);
        Seed.post(s.myId, "userWishlists/toggle.json", "wishlisted_id=" + wished);
        Seed.post(s.myId, "userBlocks/toggle.json", "blocked_id=" + blocked);

        home.findViewById(R.id.connection_menu_image).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ConnectionActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ConnectionActivity> controller = Robolectric.buildActivity(ConnectionActivity.class, intent).setup();
        ConnectionActivity connections = controller.get();
        // Index i is tab i of the connection screen, in the order likes, likes me, wishlist,
        // blocked; each row is the name and distance in miles, as the user signed in IMPERIAL.
        String[] expected = {"liked 2 mi", "liker 3 mi", "wished 4 mi", "blocked 5 mi"};
        for (int row = 0; row < expected.length; row++) {
            RecyclerView list = Seed.connection(connections, row);
            // s.tag is prefixed to each expected row; the wait returns once the tab has rows, and
            // the assertion requires exactly one.
            assertEquals(Collections.singletonList(s.tag + expected[row]), Seed.rowsWhen(list, r -> !r.isEmpty()));
            if (row == 0) {
                // A tapped user opens the profile; back from it, the list is loaded again.
                list.getChildAt(0).performClick();
                Intent profile = shadowOf(connections).getNextStartedActivity();
                assertEquals("profile_view", profile.getStringExtra("mode"));
                assertEquals(liked, profile.getIntExtra("view_id", 0));
                // A new like is posted while the profile is open; pause and resume must fetch the
                // list again, so both liked users are then listed in distance order.
                Seed.post(s.myId, "userLikes/toggle.json", "liked_id=" + stranger);
                controller.pause().resume();
                assertEquals(Arrays.asList(s.tag + "liked 2 mi", s.tag + "stranger 6 mi"), Seed.rowsWhen(list, r -> r.size() == 2));
            }
            if (row == 1) {
                // In LIKES ME the crush can be hidden, here and on the server.
                list.getChildAt(0).findViewById(R.id.remove_crush_button).performClick();
                // rowsWhen only returns once the hidden crush has left the LIKES ME tab, so it
                // serves as the assertion.
                Seed.rowsWhen(list, List::isEmpty);
            }
            // The same ConnectionActivity stays in use after each back press, and the next pass
            // reads the following tab from it.
            connections.onBackPressed();
        }
        int liker2 = s.user("liker2", 7);
        // A later like still shows in LIKES ME, while the list holding only "liker2" proves the
        // hidden "liker" stays out.
        Seed.post(liker2, "userLikes/toggle.json", "liked_id=" + s.myId);
        assertEquals(Collections.singletonList(s.tag + "liker2 7 mi"),
                Seed.rowsWhen(Seed.connection(connections, 1), r -> !r.isEmpty()));
    }

    @Test
    public void aLongLikesMeListPagesAgainAfterAProfileAndHidesTwoCrushesAtOnce() throws Exception {
        Seed s = new Seed();
        s.signIn("IMPERIAL");
        // 21 fans is one more than the first page of 20 that the wait expects, so the list needs a
        // second page.
        for (int i = 0; i < 21; i++) {
            Seed.post(s.user("fan" + i, 2 + i), "userLikes/toggle.json", "liked_id=" + s.myId);
        }
        ActivityController<ConnectionActivity> controller = Robolectric.buildActivity(ConnectionActivity.class).setup();
        RecyclerView list = Seed.connection(controller.get(), 1);
        Host.waitWhileTimePasses("the first page", () -> list.getAdapter().getItemCount() == 20);
        // The first call loads the second page up to 21; the second call scrolls to the end again
        // and gets nothing new, so the count stays at 21.
        toTheEnd(controller.get(), list, 21);
        // Paging ended with an empty page; one more fan, and back from a profile the list pages again.
        toTheEnd(controller.get(), list, 21);
        // A 22nd fan appears after paging has run out; a profile click followed by pause and
        // resume restarts paging from a first page of 20, and scrolling to the end then reaches
        // 22.
        Seed.post(s.user("fan21", 30), "userLikes/toggle.json", "liked_id=" + s.myId);
        list.getChildAt(0).performClick();
        controller.pause().resume();
        Host.waitWhileTimePasses("the first page again", () -> list.getAdapter().getItemCount() == 20);
        toTheEnd(controller.get(), list, 22);

        // The last two shown, hidden before the server confirms the first.
        List<String> shown = Seed.rows(list);
        int last = shown.size() - 1;
        // Both hide clicks are made back to back, so the second one goes out before the first is
        // answered; the count must drop from 22 to 20 and neither name may remain.
        list.getChildAt(last - 1).findViewById(R.id.remove_crush_button).performClick();
        list.getChildAt(last).findViewById(R.id.remove_crush_button).performClick();
        Host.waitWhileTimePasses("two hidden", () -> list.getAdapter().getItemCount() == 20 && !list.isAnimating());
        List<String> left = Seed.rows(list);
        assertFalse(left.contains(shown.get(last - 1)) || left.contains(shown.get(last)));

        // One hidden as the list is left, and the server out of reach.
        long hides = MessagingJobsTest.answers("hide.json");
        int port = Host.server().getPort();
        Host.server().stop();
        try {
            list.getChildAt(0).findViewById(R.id.remove_crush_button).performClick();
            controller.get().onBackPressed();
            MessagingJobsTest.awaitAnswers("hide.json", hides + 1);
        } finally {
            Host.server().start(port);
        }
    }

    /** Scrolls the list to its end and waits for the page that this asks for. */
    private static void toTheEnd(ConnectionActivity screen, RecyclerView list, int count) {
        // A short scroll up first, then a long scroll down, so the list sees a fresh move to its
        // end even when it already sits there; the wait also requires the progress dialog to be
        // closed.
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        Host.waitWhileTimePasses(count + " rows", () -> !screen.progressDialogIsShowing() && list.getAdapter().getItemCount() == count);
    }

    @Test
    public void drawerOpensEachScreenRatesAndSignsOut() {
        Seed s = new Seed();
        HomeActivity home = s.signIn("IMPERIAL");
        // The first sign-in does not show the rate dialog.
        assertFalse(rateDialogShown());

        // started clicks each drawer icon and checks the screen class; the profile and messaging
        // screens also get a mode extra.
        assertEquals("current_user_profile", started(home, R.id.profile_menu_image, UserProfileActivity.class).getStringExtra("mode"));
        assertEquals("message_notifications", started(home, R.id.message_menu_image, UserMessagingActivity.class).getStringExtra("mode"));
        started(home, R.id.connection_menu_image, ConnectionActivity.class);
        started(home, R.id.contact_menu_image, HelpCenterActivity.class);

        // Invite offers the invite text to the apps that share text; with none, nothing starts.
        home.findViewById(R.id.invite_menu_image).performClick();
        // While no activity handles text/plain ACTION_SEND, the invite click starts nothing; after
        // one handler is registered, the same click starts a send carrying the invite text.
        assertNull(shadowOf(home).getNextStartedActivity());
        ResolveInfo sharer = new ResolveInfo();
        sharer.activityInfo = new ActivityInfo();
        sharer.activityInfo.packageName = "com.example.sharer";
        sharer.activityInfo.name = "com.example.sharer.Share";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), sharer);
        home.findViewById(R.id.invite_menu_image).performClick();
        Intent invite = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        assertEquals(home.getString(R.string.invite_sms_body), invite.getStringExtra(Intent.EXTRA_TEXT));

        // The rate dialog comes once the launches reach the stand-in's threshold (10).
        home.getSharedPreferences("RateThisApp", 0).edit().putInt("launch_times", 9).commit();
        // With launch_times preset to 9, building another HomeActivity counts one more launch,
        // bringing it to 10, and the rate dialog then shows.
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue(rateDialogShown());

        // Sign out clears the user, the Facebook session and the push registration.
        home.findViewById(R.id.sign_out_menu_image).performClick();
        assertNull(JalderenUser.getCurrentUser(home));
        assertNull(AccessToken.getCurrentAccessToken());
        List<ShadowLog.LogItem> push = ShadowLog.getLogsForTag("Pushwoosh");
        // The push unregistration is checked through the last line logged under that tag.
        assertEquals("unregistered from push notifications", push.get(push.size() - 1).msg);
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen starts with CLEAR_TASK and home finishes, so back cannot return to the
        // signed-in screen.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(home.isFinishing());
    }

    /**
     * Goes through every dialog Robolectric has recorded and matches a showing AlertDialog titled
     * "Rate this app"; String.valueOf turns a null title into "null" rather than throwing.
     */
    private static boolean rateDialogShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog
                    && "Rate this app".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * getNextStartedActivity removes the Intent it returns, so each call sees only the start
     * caused by its own click.
     */
    private static Intent started(HomeActivity home, int menuImage, Class<?> screen) {
        home.findViewById(menuImage).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
