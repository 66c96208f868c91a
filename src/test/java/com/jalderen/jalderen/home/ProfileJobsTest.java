/*
 * Covers the profile screen reached by tapping a user in the home list: its details, the
 * full-screen photo pager and sharing, like, wishlist, message, report and block. openProfile is
 * the shared entry: it waits for the row, clicks it, checks the Intent's mode and view_id extras,
 * builds UserProfileActivity from that Intent and waits until the distance text is filled, which
 * marks the profile data as arrived. Results that depend on the server are read back through a
 * freshly opened profile, the connection screen's blocked tab (index 3) or the server's own
 * records. Host.reset runs after every test.
 */
package com.jalderen.jalderen.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalderen.jalderen.Host;
import com.jalderen.jalderen.R;
import com.jalderen.jalderen.activity.ConnectionActivity;
import com.jalderen.jalderen.activity.HomeActivity;
import com.jalderen.jalderen.activity.UserMessagingActivity;
import com.jalderen.jalderen.activity.UserProfileActivity;
import com.jalderen.jalderen.messages.MessagingJobsTest;
import com.jalderen.jalderen.profile.MyProfileJobsTest;

import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.Period;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    @After
    public void leave() {
        Host.reset();
    }

    @Test
    public void profileShowsDetailsAndPhotosToShare() throws Exception {
        Seed s = new Seed();
        int ann = s.user("ann", 3);
        // height=66 is inches and shows as 5' 6" (5 × 12 + 6); status and orientation come back as
        // capitalised words, while looking_for is shown as sent.
        Seed.post(ann, "userProfiles/edit.json", "status=SINGLE&orientation=QUEER&looking_for=DATING&height=66&about_you=Hello");
        Seed.upload(ann, 1);
        HomeActivity home = s.signIn("IMPERIAL");
        UserProfileActivity profile = openProfile(home, s.tag + "ann", ann);

        assertEquals(s.tag + "ann", profile.getTitle().toString());
        // The expected age is the whole years from 1990-01-01 to today according to
        // Period.between.
        assertEquals(String.valueOf(Period.between(LocalDate.of(1990, 1, 1), LocalDate.now()).getYears()),
                text(profile, R.id.age_text_view));
        assertEquals("DATING", text(profile, R.id.looking_for_text));
        assertEquals("5' 6\"", text(profile, R.id.height_text_view));
        assertEquals("Single", text(profile, R.id.status_text_view));
        assertEquals("Queer", text(profile, R.id.orientation_text_view));
        assertEquals("3 mi", text(profile, R.id.distance_text_view));
        assertEquals("Hello", text(profile, R.id.about_me_text_view));
        ViewPager pager = (ViewPager) profile.findViewById(R.id.profile_hero_image_slider);
        // After a single upload, the slider counts two photos.
        assertEquals(2, pager.getAdapter().getCount());

        // The photo opens full screen, as photo 1 of 2, and can be shared.
        profile.findViewById(R.id.user_photo).performClick();
        Host.waitWhileTimePasses("photos", () -> profile.findViewById(R.id.user_photo_pager) != null);
        assertEquals("1/2", profile.getSupportActionBar().getSubtitle());
        ViewPager photos = (ViewPager) profile.findViewById(R.id.user_photo_pager);
        assertEquals(2, photos.getAdapter().getCount());
        // The share check needs a loaded image, so the test waits for the drawable of the view
        // tagged "img0".
        Host.waitWhileTimePasses("photo", () -> ((ImageView) photos.findViewWithTag("img0")).getDrawable() != null);
        MessagingJobsTest.assertSharesPicture(profile);
    }

    @Test
    public void shareWaitsForThePhotoToLoad() throws Exception {
        Seed s = new Seed();
        int ann = s.user("ann", 3);
        Seed.upload(ann, 1);
        Seed.upload(ann, 2);
        UserProfileActivity profile = openProfile(s.signIn("IMPERIAL"), s.tag + "ann", ann);
        profile.findViewById(R.id.user_photo).performClick();
        Host.waitWhileTimePasses("photos", () -> profile.findViewById(R.id.user_photo_pager) != null);
        // The third photo is still loading: nothing is cached (the profile's own slider, on its
        // second photo, may have loaded it).
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        ((ViewPager) profile.findViewById(R.id.user_photo_pager)).setCurrentItem(2);
        profile.findViewById(R.id.image_share_button).performClick();
        // While the current photo has no image, share starts nothing.
        assertNull(shadowOf(profile).getNextStartedActivity());
        // Turned, the screen shows no photo: there is nothing to share.
        UserProfileActivity turned = ReflectionHelpers.<ActivityController<UserProfileActivity>>getField(shadowOf(profile), "controller").recreate().get();
        turned.findViewById(R.id.image_share_button).performClick();
        assertNull(shadowOf(turned).getNextStartedActivity());
    }

    @Test
    public void blockAnsweredAfterLeavingTheProfileIsKept() throws Exception {
        Seed s = new Seed();
        int cat = s.user("cat", 3);
        UserProfileActivity profile = openProfile(s.signIn("IMPERIAL"), s.tag + "cat", cat);
        profile.findViewById(R.id.block_user_text_view).performClick();
        // The block request is made, then the activity is paused, stopped and destroyed;
        // letAnswersArrive lets the pending reply land, and the blocked tab must still list "cat".
        ReflectionHelpers.<ActivityController<?>>getField(shadowOf(profile), "controller").pause().stop().destroy();
        MyProfileJobsTest.letAnswersArrive();
        ConnectionActivity connections = Robolectric.buildActivity(ConnectionActivity.class).setup().get();
        assertEquals(Arrays.asList(s.tag + "cat 3 mi"), Seed.rowsWhen(Seed.connection(connections, 3), r -> !r.isEmpty()));
    }

    @Test
    public void likeAndWishlistAreKeptAndMessageOpensTheConversation() throws Exception {
        Seed s = new Seed();
        int ann = s.user("ann", 3);
        HomeActivity home = s.signIn("IMPERIAL");
        UserProfileActivity profile = openProfile(home, s.tag + "ann", ann);
        View like = profile.findViewById(R.id.profile_crush_button);
        View wish = profile.findViewById(R.id.profile_wishlist_button);
        assertFalse(like.isSelected() || wish.isSelected());
        like.performClick();
        Host.waitWhileTimePasses("liked", like::isSelected);
        wish.performClick();
        // Both must end up selected, so wishlisting does not undo the like.
        Host.waitWhileTimePasses("wishlisted", () -> wish.isSelected() && like.isSelected());

        // The server keeps both: the profile opened again shows them.
        UserProfileActivity again = openProfile(home, s.tag + "ann", ann);
        assertTrue(again.findViewById(R.id.profile_crush_button).isSelected());
        assertTrue(again.findViewById(R.id.profile_wishlist_button).isSelected());
        // Clicking wishlist on the reopened profile turns it off again, and the wait checks that
        // the button clears.
        again.findViewById(R.id.profile_wishlist_button).performClick();
        Host.waitWhileTimePasses("unwishlisted", () -> !again.findViewById(R.id.profile_wishlist_button).isSelected());

        again.findViewById(R.id.profile_message_button).performClick();
        Intent messages = shadowOf(again).getNextStartedActivity();
        assertEquals(UserMessagingActivity.class.getName(), messages.getComponent().getClassName());
        assertEquals("messaging", messages.getStringExtra("mode"));
        // The messaging Intent carries the user's id and name along with the "messaging" mode.
        assertEquals(ann, messages.getIntExtra("view_id", 0));
        assertEquals(s.tag + "ann", messages.getStringExtra("user_name"));
    }

    @Test
    public void reportSendsTheMessageAndBlockHidesTheUser() throws Exception {
        Seed s = new Seed();
        int ann = s.user("ann", 3);
        int bob = s.user("bob", 4);
        HomeActivity home = s.signIn("IMPERIAL");

        UserProfileActivity profile = openProfile(home, s.tag + "ann", ann);
        profile.findViewById(R.id.report_user_text_view).performClick();
        AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
        // The report dialog's text field is found by walking its decor view, since it is the first
        // EditText there.
        find(report.getWindow().getDecorView(), EditText.class).setText("Fake pictures");
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait ends when a different AlertDialog is the latest shown, the confirmation that
        // follows sending.
        Host.waitWhileTimePasses("report sent", () -> ShadowDialog.getLatestDialog() != report && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog sent = (AlertDialog) ShadowDialog.getLatestDialog();
        // The server records the typed text as a report against ann.
        assertEquals(Arrays.asList("Fake pictures"), Host.server().reportsOn(ann));
        sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertHomeAgain(profile);

        profile = openProfile(home, s.tag + "bob", bob);
        profile.findViewById(R.id.block_user_text_view).performClick();
        // Block leaves the profile for home with CLEAR_TOP; a HomeActivity built from that Intent
        // lists ann but not bob, and bob appears in the blocked tab.
        Intent again = assertHomeAgain(profile);
        HomeActivity home2 = Robolectric.buildActivity(HomeActivity.class, again).setup().get();
        List<String> rows = Seed.rowsWhen((RecyclerView) home2.findViewById(R.id.nearby_recycler_view), r -> !r.isEmpty());
        assertEquals(s.tag + "ann 3 mi", rows.get(0));
        assertFalse(rows.toString().contains(s.tag + "bob"));
        ConnectionActivity connections = Robolectric.buildActivity(ConnectionActivity.class).setup().get();
        RecyclerView blocked = Seed.connection(connections, 3);
        assertEquals(Arrays.asList(s.tag + "bob 4 mi"), Seed.rowsWhen(blocked, r -> !r.isEmpty()));
    }

    private static Intent assertHomeAgain(UserProfileActivity profile) {
        // Waits until the profile is finishing, then checks the Intent it started.
        Host.waitWhileTimePasses("profile left", profile::isFinishing);
        Intent home = shadowOf(profile).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        return home;
    }

    /**
     * Depth-first search that also tests the root and returns the first view of the type, or null
     * when none exists; the instanceof check in the loop condition keeps plain views from being
     * treated as groups.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the user in the home list and opens the profile screen that the tap starts. */
    static UserProfileActivity openProfile(HomeActivity home, String userName, int id) {
        RecyclerView list = (RecyclerView) home.findViewById(R.id.nearby_recycler_view);
        // The trailing space makes the wait match the name followed by its distance, not a longer
        // name that starts the same way.
        Seed.rowsWhen(list, r -> r.toString().contains(userName + " "));
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.user_name_text_view);
            // The text must equal the name exactly; a null check skips children without a name
            // view, such as the search row.
            if (name != null && name.getText().toString().equals(userName)) {
                list.getChildAt(i).performClick();
            }
        }
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("profile_view", intent.getStringExtra("mode"));
        assertEquals(id, intent.getIntExtra("view_id", 0));
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        // The distance text stays empty until the profile data arrives, so a non-empty value marks
        // the screen as ready.
        Host.waitWhileTimePasses("profile", () -> !text(profile, R.id.distance_text_view).isEmpty());
        return profile;
    }

    static String text(UserProfileActivity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }
}
