/*
 * These Robolectric tests cover the actions on my own profile. Each test signs in, opens
 * UserProfileActivity from the home screen with openAction and taps one action row, using a
 * position constant from CurrentUserProfileFragment. Results are checked against the local server
 * through UsersManager (serverUser, searchOf) or against the locally stored current user (me).
 * turn rebuilds the activity to check that answers and failures arriving after that rebuild are
 * handled. The photo tests install ShadowFileImageDecoder so that file pictures can be decoded.
 * Sign-in, screen following, view waiting and looper settling come from MessagingJobsTest, and
 * Host supplies the server and the waiting.
 */
package com.jalderen.jalderen.profile;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalderen.jalderen.Host;
import com.jalderen.jalderen.R;
import com.jalderen.jalderen.activity.LoginActivity;
import com.jalderen.jalderen.activity.PrivacyPolicyActivity;
import com.jalderen.jalderen.activity.UserProfileActivity;
import com.jalderen.jalderen.api.JalderenWebServiceError;
import com.jalderen.jalderen.api.callback.GetUserProfileCallback;
import com.jalderen.jalderen.api.callback.RetrieveUsersCallback;
import com.jalderen.jalderen.api.manager.UsersManager;
import com.jalderen.jalderen.api.request.RequestRetrieveNearbyUsers;
import com.jalderen.jalderen.api.response.NearbyUserResponse;
import com.jalderen.jalderen.api.response.UserResponse;
import com.jalderen.jalderen.fragment.SignUpFragment;
import com.jalderen.jalderen.model.JalderenGeolocationHandler;
import com.jalderen.jalderen.model.JalderenUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static com.jalderen.jalderen.fragment.CurrentUserProfileFragment.*;
import static com.jalderen.jalderen.messages.MessagingJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs on my own profile, from the drawer (UserProfileActivity in "current_user_profile" mode,
 * one row of CurrentUserProfileFragment each), against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class MyProfileJobsTest {

    /**
     * Closes every screen and resets Host after each test, because openAction starts from the
     * shared home screen.
     */
    @After
    public void closeScreens() {
        closeAll();
        Host.reset();
    }

    @Test
    public void viewsMyProfile() {
        // The four-argument sign-in takes the units and the main picture's bytes; null here means
        // no picture.
        signInAs(310300, "view_me", "IMPERIAL", null);
        UserProfileActivity screen = openAction(VIEW_PROFILE);
        TextView age = (TextView) waitForView(screen, R.id.age_text_view);
        // Period.getYears counts only whole years from the birth date, so the expected age changes
        // on the birthday itself.
        String myAge = String.valueOf(Period.between(LocalDate.of(1992, 5, 14), LocalDate.now()).getYears());
        Host.waitFor("my profile", () -> myAge.equals(age.getText().toString()));
        assertEquals("view_me", screen.getTitle().toString());
        // The crush and message buttons stay invisible on my own profile.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.profile_crush_button).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.profile_message_button).getVisibility());
    }

    @Test
    public void editsMyProfileWithTheHeightInMyUnitsAndGetsItBack() {
        // METRIC units make the height spinner offer centimetre items such as "170 cm".
        signInAs(310310, "edit_me", "METRIC", null);
        UserProfileActivity screen = openAction(EDIT_PROFILE);
        waitForView(screen, R.id.update_profile_button);
        // The looper is settled first so the spinners are filled before an item is looked up.
        settle();
        choose(screen, R.id.looking_for_edit, "DATING");
        choose(screen, R.id.status_edit, "SINGLE");
        choose(screen, R.id.hair_color_edit, "RED");
        choose(screen, R.id.height_edit, "170 cm");
        ((CompoundButton) screen.findViewById(R.id.show_age_switch).findViewById(R.id.switch_in_row)).setChecked(false);
        screen.findViewById(R.id.update_profile_button).performClick();
        Host.waitFor("the saved profile", toast(screen.getString(R.string.profile_update_success)));

        JalderenUser saved = serverUser();
        assertEquals("DATING", saved.getUserProfile().getLookingFor());
        assertEquals("SINGLE", saved.getUserProfile().getStatus());
        assertEquals("RED", saved.getUserProfile().getHairColor());
        // The chosen "170 cm" reaches the server as "170", without the unit text.
        assertEquals("170", saved.getUserProfile().getHeight());
        assertFalse(saved.getUserProfile().isShowAge());
        // After the answer, the spinners show the saved values again.
        settle();
        assertEquals("170 cm", spinner(screen, R.id.height_edit).getSelectedItem());
        assertEquals("DATING", spinner(screen, R.id.looking_for_edit).getSelectedItem());
    }

    /**
     * The host's part: Robolectric's image decoder (legacy graphics) cannot read a file
     * descriptor, which ImageView.setImageURI of a file uses on this SDK; here it reads the
     * descriptor as a stream (left open: closing it needs reflection that Java 17 refuses).
     */
    @Implements(ImageDecoder.class)
    public static class ShadowFileImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder createFromAssetFileDescriptor(AssetFileDescriptor file, boolean preferAnimation,
                                                                     ImageDecoder.Source source) throws IOException {
            // The descriptor is read as a FileInputStream and passed to the inherited nCreate with
            // a 16384-byte scratch buffer; preferAnimation and source are passed through
            // unchanged.
            return nCreate(new FileInputStream(file.getFileDescriptor()), new byte[16384], preferAnimation, source);
        }
    }

    @Test
    @Config(shadows = ShadowFileImageDecoder.class)
    public void uploadsAPhotoToASlotMakesItTheProfilePictureAndDeletesIt() throws IOException {
        // The red picture becomes the main profile picture at sign-in. Its server address is kept
        // so the swap below can be checked.
        File main = writePicture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "main.png"), Color.RED);
        signInAs(310320, "photos_me", "IMPERIAL", Files.readAllBytes(main.toPath()));
        String mainPicture = serverUser().getPicture();
        File picked = writePicture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "slot.png"), Color.BLUE);
        // The blue picture goes to the first cell, which becomes order "1" on the server.
        pickForFirstCell(Uri.fromFile(picked));
        Host.waitWhileTimePasses("the upload", pictureCount(1));
        JalderenUser uploaded = serverUser();
        assertEquals("1", uploaded.getUserPicture().get(0).getOrder());
        String slotPicture = uploaded.getUserPicture().get(0).getPicture();

        // Opened again, the cell shows the stored picture from its web address.
        UserProfileActivity again = openAction(EDIT_PHOTOS);
        RecyclerView grid = (RecyclerView) waitForView(again, R.id.add_photos_grid_view);
        settle();
        ImageView cell = (ImageView) row(grid, 0).findViewById(R.id.add_photo_image_view);
        Host.waitWhileTimePasses("the stored picture", () -> cell.getDrawable() != null);

        // Make Profile Picture swaps the two: the slot picture becomes the main one, and the old
        // main picture moves into slot 0.
        row(grid, 0).findViewById(R.id.add_photo_image_view).performClick();
        pick(again, "Make Profile Picture");
        Host.waitFor("the swap", () -> slotPicture.equals(JalderenUser.getCurrentUser(again).getPicture()));
        JalderenUser swapped = serverUser();
        assertEquals(slotPicture, swapped.getPicture());
        assertEquals(mainPicture, swapped.getUserPicture().get(0).getPicture());

        // The cell is tapped on the first screen, but Delete is picked on the screen returned by
        // turn.
        row(grid, 0).findViewById(R.id.add_photo_image_view).performClick();
        // The device turns while the choice is open; Delete still takes this cell's photo.
        pick(turn(again), "Delete");
        Host.waitFor("the deletion", pictureCount(0));
        assertTrue(serverUser().getUserPicture().isEmpty());
    }

    @Test
    @Config(shadows = ShadowFileImageDecoder.class)
    public void uploadsAGalleryPhotoThatHasNoFileWithoutCopyingItIntoTheGallery() throws IOException {
        signInAs(310400, "cloud_me", "IMPERIAL", null);
        // A cloud gallery's photo: readable, but the media query gives no file path for it.
        Uri photo = Uri.parse("content://com.example.cloud/photos/1");
        byte[] png = Files.readAllBytes(writePicture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "cloud.png"), Color.GREEN).toPath());
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        resolver.registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(png));
        resolver.setCursor(photo, new NoPathCursor());
        pickForFirstCell(photo);
        Host.waitWhileTimePasses("the upload", pictureCount(1));
        // No insert statements on the resolver means the upload did not add a row to the media
        // store.
        assertTrue(resolver.getInsertStatements().isEmpty());
    }

    /** The media query's one row for a photo with no file: its data column is empty. */
    static class NoPathCursor extends BaseCursor {
        @Override
        public boolean moveToFirst() {
            // Reporting a first row makes the query look successful, with one row to read.
            return true;
        }

        @Override
        public int getColumnIndex(String column) {
            return 0;
        }

        @Override
        public String getString(int column) {
            return null;
        }

        @Override
        public void close() {
        }
    }

    @Test
    public void editsMyBio() {
        signInAs(310330, "bio_me", "IMPERIAL", null);
        UserProfileActivity screen = openAction(EDIT_BIO);
        ((EditText) waitForView(screen, R.id.about_you_edit_text)).setText("Hiking and tea.");
        screen.findViewById(R.id.edit_bio_button).performClick();
        Host.waitFor("the saved bio", toast(screen.getString(R.string.bio_update_success)));
        assertEquals("Hiking and tea.", serverUser().getUserProfile().getAboutYou());
    }

    @Test
    public void answersThatComeAfterTheScreenTurnsAreStillSaved() {
        signInAs(310380, "turn_me", "IMPERIAL", null);
        UserProfileActivity screen = openAction(EDIT_BIO);
        ((EditText) waitForView(screen, R.id.about_you_edit_text)).setText("Turned.");
        screen.findViewById(R.id.edit_bio_button).performClick();
        turn(screen);
        Host.waitFor("the saved bio", () -> "Turned.".equals(me().getUserProfile().getAboutYou()));

        screen = openAction(EDIT_PROFILE);
        waitForView(screen, R.id.update_profile_button);
        settle();
        choose(screen, R.id.status_edit, "SINGLE");
        screen.findViewById(R.id.update_profile_button).performClick();
        turn(screen);
        Host.waitFor("the saved profile", () -> "SINGLE".equals(me().getUserProfile().getStatus()));

        screen = openAction(CREDENTIALS);
        ((EditText) waitForView(screen, R.id.name_edit_text)).setText("Turned Name");
        screen.findViewById(R.id.update_credentials_button).performClick();
        turn(screen);
        Host.waitFor("the saved details", toast(screen.getString(R.string.cred_update_success)));
        // The saved name is read locally after the success toast has shown on the rebuilt screen.
        assertEquals("Turned Name", me().getName());
    }

    @Test
    @Config(shadows = ShadowFileImageDecoder.class)
    public void failuresThatComeAfterTheScreenTurnsShowNothing() throws Exception {
        signInAs(310390, "fail_me", "IMPERIAL", null);
        deleteMeElsewhere();
        File picked = writePicture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "slot.png"), Color.BLUE);
        UserProfileActivity screen = pickForFirstCell(Uri.fromFile(picked));
        Fragment photos = screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The processed photo is in its cell and on its way up: the screen turns before the answer.
        runUntil(() -> ReflectionHelpers.<Object[]>getField(photos, "cellUris")[0] != null);
        turn(screen);
        letAnswersArrive();

        screen = openAction(REMOVE_ACCOUNT);
        settle();
        // A single tap on hide must show the confirm panel before it can be confirmed.
        assertTrue(tapShowsConfirm(screen, R.id.hide_button));
        screen.findViewById(R.id.confirm_text_view).performClick();
        turn(screen);
        letAnswersArrive();
    }

    @Test
    public void updatesMyAccountDetailsRefusingAnEmptyEmailAndATakenNickname() {
        signInAs(310340, "cred_me", "IMPERIAL", null);
        addUser(310341, "cred_taken");
        UserProfileActivity screen = openAction(CREDENTIALS);
        EditText email = (EditText) waitForView(screen, R.id.email_edit_text);
        EditText nickname = (EditText) screen.findViewById(R.id.user_name_edit_text);
        View update = screen.findViewById(R.id.update_credentials_button);

        // An empty email is refused locally with the email_invalid error dialog, which is
        // dismissed before the next step.
        email.setText("");
        update.performClick();
        Host.waitFor("the refusal", errorShown(screen));
        DialogFragment error = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("fragment_error");
        assertEquals(screen.getString(R.string.email_invalid),
                ((TextView) error.getDialog().findViewById(android.R.id.message)).getText().toString());
        error.dismiss();

        email.setText("new_me@example.com");
        // The nickname field shows an error once the check finds it taken. The update that follows
        // leaves the server email unchanged.
        nickname.setText("cred_taken");
        Host.waitFor("the nickname check", () -> nickname.getError() != null);
        update.performClick();
        settle();
        assertEquals("cred_me@example.com", serverUser().getEmail());

        nickname.setText("cred_new");
        Host.waitFor("the nickname check", () -> nickname.getError() == null);
        ((EditText) screen.findViewById(R.id.name_edit_text)).setText("New Name");
        screen.findViewById(R.id.birth_date_text_view).performClick();
        settle();
        DialogFragment picker = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("fragment_date_picker");
        ((DatePicker) picker.getView().findViewById(R.id.date_picker)).updateDate(1990, 4, 12);
        picker.getView().findViewById(R.id.date_picker_done_button).performClick();
        assertEquals("05/12/1990", ((TextView) screen.findViewById(R.id.birth_date_text_view)).getText().toString());
        ((CompoundButton) screen.findViewById(R.id.units_switch_row).findViewById(R.id.switch_in_row)).setChecked(true);
        ((CompoundButton) screen.findViewById(R.id.email_switch_in_row)).setChecked(false);
        update.performClick();
        Host.waitFor("the saved details", toast(screen.getString(R.string.cred_update_success)));

        JalderenUser saved = serverUser();
        assertEquals("New Name", saved.getName());
        assertEquals("cred_new", saved.getUserName());
        assertEquals("new_me@example.com", saved.getEmail());
        assertEquals("1990-05-12", saved.getDateOfBirth());
        assertEquals("METRIC", saved.getUnits());
        assertEquals(0, saved.getEmailNotificationStatus());
    }

    @Test
    public void hidingMyAccountTakesItOutOfOtherUsersSearches() {
        int me = signInAs(310350, "hide_me", "IMPERIAL", null);
        int other = addUser(310351, "hide_other");
        // The other user's search finds me before hiding and not after; the local current user is
        // cleared as well.
        assertTrue(searchOf(other).contains(String.valueOf(me)));
        UserProfileActivity screen = openAction(REMOVE_ACCOUNT);
        confirm(screen, R.id.hide_button);
        assertFalse(searchOf(other).contains(String.valueOf(me)));
        assertNull(JalderenUser.getCurrentUser(screen));
    }

    @Test
    public void deletingMyAccountSendsMyNextLoginToSignUp() {
        int me = signInAs(310360, "delete_me", "IMPERIAL", null);
        UserProfileActivity screen = openAction(REMOVE_ACCOUNT);
        confirm(screen, R.id.delete_button);
        // After the deletion, the server has no token for this account.
        assertNull(Host.server().tokenOf(me));

        // The cleared task stops the home screen, and with it the location updates.
        JalderenGeolocationHandler.getInstance().stop();
        // The login screen gets a location and accepted terms. The first Facebook tap is followed
        // by a wait until that button is disabled; the second tap has to lead to SignUpFragment.
        LoginActivity login = follow(screen, LoginActivity.class);
        Host.giveLocation(LAT, LNG);
        ((CheckBox) login.findViewById(R.id.cb_accept_terms)).setChecked(true);
        View facebook = login.findViewById(R.id.facebook_login_button);
        facebook.performClick();
        Host.waitFor("the licence before sign-up", () -> !facebook.isEnabled());
        facebook.performClick();
        Host.waitFor("sign-up", () -> login.getSupportFragmentManager().getFragments().stream()
                .anyMatch(fragment -> fragment instanceof SignUpFragment));
    }

    @Test
    public void legalOpensThePrivacyPolicy() {
        signInAs(310370, "legal_me", "IMPERIAL", null);
        follow(openAction(LEGAL), PrivacyPolicyActivity.class);
    }

    // ---------------------------------------------------------------------------------------

    /** Opens my profile from the drawer and taps one row of its action list. */
    /** Opens Edit photos and gives its first cell this photo from the gallery. */
    private static UserProfileActivity pickForFirstCell(Uri photo) {
        // The gallery choice starts an activity for result. Its intent is answered with RESULT_OK
        // and the photo's address, as a gallery would return it, and the screen is returned so
        // that callers can reach its fragment.
        UserProfileActivity screen = openAction(EDIT_PHOTOS);
        RecyclerView grid = (RecyclerView) waitForView(screen, R.id.add_photos_grid_view);
        settle();
        row(grid, 0).findViewById(R.id.add_photo_image_view).performClick();
        pick(screen, screen.getString(R.string.gallery));
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(photo));
        return screen;
    }

    static UserProfileActivity openAction(int row) {
        // home is the home screen shared through MessagingJobsTest; its profile menu image opens
        // UserProfileActivity.
        home.findViewById(R.id.profile_menu_image).performClick();
        UserProfileActivity screen = follow(home, UserProfileActivity.class);
        RecyclerView actions = (RecyclerView) waitForView(screen, R.id.action_list);
        settle();
        // row is a position in the action list. The looper is settled after the tap so the chosen
        // fragment is in place.
        row(actions, row).performClick();
        settle();
        return screen;
    }

    /**
     * Picks hide or delete, which slides the confirm panel up, taps it again to slide the panel
     * away, picks it once more, confirms and waits for the way back to the login screen.
     */
    static void confirm(UserProfileActivity screen, int choice) {
        settle();
        assertTrue("the confirm panel shows", tapShowsConfirm(screen, choice));
        assertFalse("the confirm panel hides", tapShowsConfirm(screen, choice));
        assertTrue("the confirm panel shows again", tapShowsConfirm(screen, choice));
        screen.findViewById(R.id.confirm_text_view).performClick();
        // peekNextStartedActivity reads the next started intent without removing it from the
        // queue.
        Host.waitFor("the way back to login", () -> shadowOf(screen).peekNextStartedActivity() != null
                && LoginActivity.class.getName().equals(shadowOf(screen).peekNextStartedActivity().getComponent().getClassName()));
    }

    /** Taps a button, lets the 250 ms slide run and tells whether main_layout uncovers the panel. */
    static boolean tapShowsConfirm(UserProfileActivity screen, int button) {
        screen.findViewById(button).performClick();
        // Idling for 500 ms of looper time covers the 250 ms slide twice over. For a panel 300 px
        // high, main_layout must end at or above the panel's top and have a bottom margin of 300.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View panel = screen.findViewById(R.id.confirm_panel);
        View main = screen.findViewById(R.id.main_layout);
        return panel.getHeight() > 0 && main.getBottom() <= panel.getTop()
                && ((ViewGroup.MarginLayoutParams) main.getLayoutParams()).bottomMargin == panel.getHeight();
    }

    /** Turns the device: the screen is built again from its saved state; returns the new one. */
    static UserProfileActivity turn(UserProfileActivity screen) {
        // The shadow's private controller field is read by reflection to call recreate(). Callers
        // must switch to the returned activity, since the old one is gone.
        return ReflectionHelpers.<ActivityController<UserProfileActivity>>getField(shadowOf(screen), "controller").recreate().get();
    }

    /** Runs the main looper a task at a time until the condition holds, and nothing after that. */
    static void runUntil(Callable<Boolean> condition) throws Exception {
        // The timeout is 30 seconds of wall-clock time. When the looper is idle, the loop sleeps
        // 10 ms so background threads can post their results; otherwise it runs one task and
        // checks again.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }

    /** Runs the main looper for two seconds, in which the local server's answers arrive. */
    public static void letAnswersArrive() {
        long end = System.currentTimeMillis() + 2000;
        // The condition holds only once 2000 ms of wall-clock time have passed, so Host.waitFor
        // keeps the main looper running until then.
        Host.waitFor("two seconds", () -> System.currentTimeMillis() > end);
    }

    /** My account deleted from another phone: the server refuses this one's requests from then on. */
    static void deleteMeElsewhere() throws IOException {
        // setDoOutput makes this a POST of the form body, sending status DELETED with my current
        // token. Anything other than 200 fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL(Host.server().getBaseUrl() + "users/changeStatus.json").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(("status=DELETED&token=" + me().getToken()).getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
    }

    static JalderenUser me() {
        return JalderenUser.getCurrentUser(RuntimeEnvironment.getApplication());
    }

    static Spinner spinner(Activity screen, int row) {
        // Each spinner row wraps its actual spinner under spinner_actual_spinner.
        return (Spinner) screen.findViewById(row).findViewById(R.id.spinner_actual_spinner);
    }

    static void choose(Activity screen, int row, String item) {
        Spinner spinner = spinner(screen, row);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Items are matched with equals against the given text, so the adapter items must be
            // strings such as "170 cm". If nothing matches, fail is called.
            if (item.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                settle();
                return;
            }
        }
        fail("no " + item);
    }

    static Callable<Boolean> toast(String text) {
        // Only the latest toast's text is compared, so a later toast hides an earlier one.
        return () -> text.equals(ShadowToast.getTextOfLatestToast());
    }

    static Callable<Boolean> pictureCount(int count) {
        // This counts the pictures of the locally stored current user, not those on the server.
        return () -> JalderenUser.getCurrentUser(RuntimeEnvironment.getApplication()).getUserPicture().size() == count;
    }

    /** My account as the server now has it. */
    static JalderenUser serverUser() {
        List<JalderenUser> result = new ArrayList<>();
        // The profile request is asynchronous: the answer is added to the list, and an error
        // answer throws from inside the callback. The wait below blocks until the list has the
        // answer.
        UsersManager.getUserProfile(JalderenUser.getCurrentUser(RuntimeEnvironment.getApplication()).getToken(), LAT, LNG,
                new GetUserProfileCallback() {
                    @Override
                    public void onGetUserProfileSuccess(UserResponse user) {
                        result.add(user.getUser());
                    }

                    @Override
                    public void onGetUserProfileError(JalderenWebServiceError error) {
                        throw new AssertionError(error.getStatusMessage());
                    }
                });
        Host.waitFor("my account", () -> !result.isEmpty());
        return result.get(0);
    }

    /** The ids that another user's search finds. */
    static List<String> searchOf(int userId) {
        List<List<String>> result = new ArrayList<>();
        // The search runs with the other user's server token at the shared LAT and LNG.
        RequestRetrieveNearbyUsers request = new RequestRetrieveNearbyUsers(RuntimeEnvironment.getApplication())
                .setToken(Host.server().tokenOf(userId));
        request.setLatitude(LAT).setLongitude(LNG);
        UsersManager.retrieveNearbyUsers(RuntimeEnvironment.getApplication(), request, new RetrieveUsersCallback() {
            @Override
            public void onRetrieveSuccess(List<NearbyUserResponse> users) {
                List<String> ids = new ArrayList<>();
                for (NearbyUserResponse user : users) {
                    // Ids are collected as strings, so callers compare them with String.valueOf of
                    // a numeric id.
                    ids.add(user.getId());
                }
                result.add(ids);
            }

            @Override
            public void onRetrieveFailure(JalderenWebServiceError error) {
                throw new AssertionError(error.getStatusMessage());
            }
        });
        Host.waitFor("the search", () -> !result.isEmpty());
        return result.get(0);
    }
}
