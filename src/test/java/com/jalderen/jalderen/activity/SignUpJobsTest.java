/*
 * Robolectric tests that drive LoginActivity through Facebook login of an account the server does
 * not know yet, then the sign-up form, the about screens and the photo slots up to HomeActivity.
 * They also drive FacebookPicturePickingActivity through choosing, confirming and downloading a
 * photo, including across recreation. The tests share the Host server and the statically signed-in
 * FacebookAccount, so each starts and ends with Host.reset. toSignUp brings a LoginActivity to a
 * filled SignUpFragment; choose, takePhoto and answer work the photo chooser dialog and the camera
 * intent. idle and settle run the main looper, which must happen after clicks before dialogs and
 * fragment changes can be found.
 */
package com.jalderen.jalderen.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookAccount;
import com.facebook.FacebookSdk;
import com.jalderen.jalderen.Host;
import com.jalderen.jalderen.R;
import com.jalderen.jalderen.fragment.AboutScreen1Fragment;
import com.jalderen.jalderen.fragment.AboutScreen2Fragment;
import com.jalderen.jalderen.fragment.PhotoChangeFragment;
import com.jalderen.jalderen.fragment.SignUpFragment;
import com.jalderen.jalderen.model.JalderenEnumWrapper;
import com.jalderen.jalderen.model.JalderenUser;
import com.jalderen.jalderen.profile.MyProfileJobsTest;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signing up a new account from the launcher activity, with a camera photo or one imported from
 * Facebook.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SignUpJobsTest.ShadowFileImageDecoder.class)
public class SignUpJobsTest {

    /**
     * Robolectric's legacy ImageDecoder lacks sdk 35's file descriptor form, which
     * ImageView.setImageURI uses for a file: the file is read through its stream form.
     */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false, minSdk = 28)
    public static class ShadowFileImageDecoder extends ShadowImageDecoder {
        /**
         * Wraps the descriptor in a FileInputStream and passes it to the stream-based creation
         * with an 8192-byte buffer; the length and animation flag are not passed on.
         */
        @Implementation(minSdk = 31)
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source source) {
            return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[8192], source);
        }
    }

    /**
     * Host.server() runs before Host.reset(); camera 0 is registered so Robolectric's Camera
     * reports one camera to the app.
     */
    @Before
    public void freshStart() {
        Host.server();
        Host.reset();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    }

    /**
     * Resetting again after each test keeps what this test signed in from reaching the next test
     * in the same JVM.
     */
    @After
    public void leaveNoSession() {
        Host.reset();
    }

    @Test
    public void newAccountSignsUpThroughEveryStepToHome() throws Exception {
        // The signed-in Facebook account supplies the form's name, email and birthday, the
        // birthday in MM/dd/yyyy form as the checks below show.
        FacebookAccount.setSignedInAccount(new FacebookAccount("300001", "Cleo New", "cleo@example.com", "non-binary", "07/21/1994"));
        final ActivityController<LoginActivity> controller = toSignUp(48.85, 2.35);
        final LoginActivity login = controller.get();
        final SignUpFragment signUp = (SignUpFragment) screen(login);
        final View form = signUp.getView();
        assertEquals("Cleo New", text(form, R.id.name_edit_text));
        assertEquals("cleo@example.com", text(form, R.id.email_edit_text));
        assertEquals("07/21/1994", text(form, R.id.birthday_text));

        // Birthday, nickname, units.
        form.findViewById(R.id.birthday_text).performClick();
        // Runs the click's posted work so the date picker fragment is added under its tag.
        idle();
        DialogFragment picker = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("fragment_date_picker");
        DatePicker date = picker.getDialog().findViewById(R.id.date_picker);
        // DatePicker months are zero-based, so 21 July 1994 reads as 1994-6-21.
        assertEquals("opens on the Facebook birthday", "1994-6-21", date.getYear() + "-" + date.getMonth() + "-" + date.getDayOfMonth());
        // Month 6 is July, so after Done the field reads 07/22/1994.
        date.updateDate(1994, 6, 22);
        picker.getDialog().findViewById(R.id.date_picker_done_button).performClick();
        idle();
        assertEquals("07/22/1994", text(form, R.id.birthday_text));
        ((EditText) form.findViewById(R.id.username_edit_text)).setText("cleo_new");
        // Polls the fragment's private flag by reflection until the nickname check has reported
        // the name as free.
        Host.waitFor("nickname check", () -> ReflectionHelpers.<Boolean>getField(signUp, "isNickNameAvaliable"));
        ((SwitchCompat) form.findViewById(R.id.imperial_units_switch)).setChecked(true);

        // A wrong field shows the code's own message and registers nothing.
        form.findViewById(R.id.sign_up_button).performClick();
        // With no photo yet, the first submit fails on the photo; takeError closes that dialog so
        // the next check finds only the new one.
        assertEquals(login.getString(R.string.photo_invalid), takeError(login));
        ((EditText) form.findViewById(R.id.name_edit_text)).setText(" ");
        form.findViewById(R.id.sign_up_button).performClick();
        assertEquals(login.getString(R.string.name_invalid), takeError(login));
        assertFalse(login.progressDialogIsShowing());
        assertNull(JalderenUser.getCurrentUser(login));
        ((EditText) form.findViewById(R.id.name_edit_text)).setText("Cleo New");

        // The photo from the camera.
        form.findViewById(R.id.add_photo_button).performClick();
        // The camera returns a 64x48 JPEG filled with this colour.
        takePhoto(controller, 0xFF3366CC);
        // Done once the photo has been saved as tempImage.jpg in the app's private files
        // directory.
        Host.waitFor("profile photo", () -> login.getFileStreamPath("tempImage.jpg").exists());

        form.findViewById(R.id.sign_up_button).performClick();
        // With every field valid, submitting registers the account and moves on to the first about
        // screen.
        Host.waitFor("about screen 1", () -> screen(login) instanceof AboutScreen1Fragment);
        JalderenUser user = JalderenUser.getCurrentUser(login);
        assertEquals("cleo_new", user.getUserName());
        assertEquals("Cleo New", user.getName());
        assertEquals("cleo@example.com", user.getEmail());
        // The 07/22/1994 picked above is stored as the ISO date 1994-07-22.
        assertEquals("1994-07-22", user.getDateOfBirth());
        assertEquals("METRIC", user.getUnits());
        // Sign-up also loads the option lists; STATUS is checked as one of them.
        assertFalse(JalderenEnumWrapper.loadEnumsForType(login, JalderenEnumWrapper.JalderenEnumerations.STATUS).isEmpty());
        // The server's user lookups take the integer id.
        final int id = Integer.parseInt(user.getId());

        ((EditText) screen(login).getView().findViewById(R.id.about_you_edit_text)).setText("Hello from Paris");
        screen(login).getView().findViewById(R.id.next_step_button).performClick();
        idle();
        assertTrue(screen(login) instanceof AboutScreen2Fragment);
        screen(login).getView().findViewById(R.id.add_photo_button).performClick();
        idle();
        final PhotoChangeFragment photos = (PhotoChangeFragment) screen(login);

        // One photo into each slot, the second slot first.
        for (final int slot : new int[]{1, 0}) {
            // Layout has to run before the grid has view holders to click.
            settle();
            RecyclerView grid = photos.getView().findViewById(R.id.add_photos_grid_view);
            grid.findViewHolderForAdapterPosition(slot).itemView.findViewById(R.id.add_photo_image_view).performClick();
            // Red for slot 0, green for slot 1.
            takePhoto(controller, slot == 0 ? 0xFFCC3333 : 0xFF33CC33);
            Host.waitFor("photo in slot " + slot, () -> Host.serverUser(id).getJSONArray("UserPicture").length() == 2 - slot);
        }
        // Although slot 1 was uploaded first, the server's list reads order 1 then order 2.
        JSONArray pictures = Host.serverUser(id).getJSONArray("UserPicture");
        assertEquals(1, pictures.getJSONObject(0).optInt("order"));
        assertEquals(2, pictures.getJSONObject(1).optInt("order"));

        photos.getView().findViewById(R.id.complete_registration_button).performClick();
        // The camera's intents are started too; home is the first with a component.
        Host.waitFor("home", () -> shadowOf(login).peekNextStartedActivity() != null
                && shadowOf(login).peekNextStartedActivity().getComponent() != null);
        // getNextStartedActivity consumes the intent that peekNextStartedActivity only looked at.
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The about text from the first about screen has reached the server profile.
        assertEquals("Hello from Paris", Host.serverUser(id).getJSONObject("UserProfile").optString("about_you"));
    }

    @Test
    public void photoChooserImportsAProfileAlbumPhotoFromFacebook() throws Exception {
        // These colours make up the account's profile album; the test picks index 1 and looks for
        // 0xFF64B5F6 in the result.
        final int[] colors = {0xFFE57373, 0xFF64B5F6, 0xFF81C784};
        FacebookAccount.setSignedInAccount(new FacebookAccount("400001", "Dee Import", "dee@example.com", "female", "03/04/1991", colors));
        ActivityController<LoginActivity> controller = toSignUp(45.0, 7.0);
        final LoginActivity login = controller.get();
        final View form = screen(login).getView();
        form.findViewById(R.id.add_photo_button).performClick();
        // Importing from Facebook starts the picker activity for a result instead of the camera.
        choose(login, login.getString(R.string.import_facebook));
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(FacebookPicturePickingActivity.class.getName(), request.intent.getComponent().getClassName());

        // Robolectric only records started intents, so the picker is built and run from the intent
        // LoginActivity asked to start.
        ActivityController<FacebookPicturePickingActivity> pickerController =
                Robolectric.buildActivity(FacebookPicturePickingActivity.class, request.intent).setup();
        final FacebookPicturePickingActivity picker = pickerController.get();
        final RecyclerView grid = picker.findViewById(R.id.facebook_grid_view);
        // Waits until every album photo is in the grid.
        Host.waitFor("the profile album", () -> grid.getAdapter().getItemCount() == colors.length);
        settle();
        // Position 1 is the second photo, 0xFF64B5F6.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image_view).performClick();
        idle();
        DialogFragment confirm = (DialogFragment) picker.getSupportFragmentManager().findFragmentByTag("fragment_confirm");
        ((AlertDialog) confirm.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The storage permission asked for is granted (the system's part).
        ShadowActivity.PermissionsRequest asked = shadowOf(picker).getLastRequestedPermission();
        pickerController.pause();
        picker.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        pickerController.resume();
        // Advances time until the picker finishes itself.
        Host.waitWhileTimePasses("the download", () -> picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // The picker's result code and data go back to LoginActivity as the answer to its original
        // request.
        answer(controller, request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Host.waitFor("the picked image", () -> shown(form) != null);
        Bitmap shown = shown(form);
        // Samples the centre pixel of the shown bitmap.
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        // Shifts 0, 8 and 16 compare blue, green and red within 8 each; for 0xFF64B5F6 the
        // expected bytes are 0xF6, 0xB5 and 0x64. Alpha, at shift 24, is not compared.
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals("the second photo", colors[1] >> shift & 0xFF, pixel >> shift & 0xFF, 8);
        }
    }

    @Test
    public void facebookPickerKeepsItsPhotosAndTheChosenOneWhenTurned() {
        final int[] colors = {0xFFE57373, 0xFF64B5F6, 0xFF81C784};
        // setup() creates, starts and resumes the picker with this account signed in.
        ActivityController<FacebookPicturePickingActivity> controller =
                facebookPicker(new FacebookAccount("400002", "Tia Turn", "tia@example.com", "female", "03/04/1991", colors)).setup();
        final RecyclerView grid = controller.get().findViewById(R.id.facebook_grid_view);
        Host.waitFor("the profile album", () -> grid.getAdapter().getItemCount() == colors.length);
        // Recreating the activity, as on rotation, has to keep all three photos.
        RecyclerView turned = controller.recreate().get().findViewById(R.id.facebook_grid_view);
        settle();
        assertEquals(colors.length, turned.getAdapter().getItemCount());

        // Storage access is granted beforehand, so this test answers no permission request after
        // confirming.
        shadowOf(controller.get().getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        turned.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image_view).performClick();
        idle();
        // The confirm dialog, opened before this second recreation, is found again by its tag in
        // the new activity.
        final FacebookPicturePickingActivity picker = controller.recreate().get();
        DialogFragment confirm = (DialogFragment) picker.getSupportFragmentManager().findFragmentByTag("fragment_confirm");
        ((AlertDialog) confirm.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitWhileTimePasses("the download", () -> picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    }

    @Test
    public void answersAfterTheScreenTurnsCrashNothing() throws Exception {
        // Registration refused after the sign-up screen has turned.
        FacebookAccount.setSignedInAccount(new FacebookAccount("300002", "Rae Turn", "rae@example.com", "female", "02/03/1993"));
        ActivityController<LoginActivity> controller = toSignUp(48.86, 2.36);
        final LoginActivity login = controller.get();
        final SignUpFragment signUp = (SignUpFragment) screen(login);
        ((EditText) signUp.getView().findViewById(R.id.username_edit_text)).setText("rae_turn");
        Host.waitFor("nickname check", () -> ReflectionHelpers.<Boolean>getField(signUp, "isNickNameAvaliable"));
        signUp.getView().findViewById(R.id.add_photo_button).performClick();
        takePhoto(controller, 0xFF3366CC);
        Host.waitFor("profile photo", () -> login.getFileStreamPath("tempImage.jpg").exists());
        // From here the server refuses this login token, so the registration submitted next fails.
        Host.server().refuse("fb-token-300002");
        signUp.getView().findViewById(R.id.sign_up_button).performClick();
        // The activity is recreated while the refused request is still out.
        controller.recreate();
        // After the late answer, still no user has been stored.
        MyProfileJobsTest.letAnswersArrive();
        assertNull(JalderenUser.getCurrentUser(login));

        // Facebook answers, with no photos, after the picker has turned.
        ActivityController<FacebookPicturePickingActivity> picker =
                facebookPicker(new FacebookAccount("400003", "Una Bare", "una@example.com", "female", "03/04/1991")).create().start();
        // Recreated before Facebook's answer has been run; idle() then lets it arrive, and with
        // nothing to show the picker finishes.
        picker.recreate();
        idle();
        assertTrue(picker.get().isFinishing());
    }

    /** The Facebook photo picker, for this account signed in as the login screen does. */
    private static ActivityController<FacebookPicturePickingActivity> facebookPicker(FacebookAccount account) {
        // Initialises the Facebook SDK against the test application before any token is set.
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        FacebookAccount.setSignedInAccount(account);
        // The current access token carries this account's token, as after a Facebook login.
        AccessToken.setCurrentAccessToken(new AccessToken(account.getToken()));
        // Returned unstarted so each caller chooses setup() or create().start().
        return Robolectric.buildActivity(FacebookPicturePickingActivity.class);
    }

    /** Facebook login of a new account, answered 401, then the licence panel's terms and the button. */
    private static ActivityController<LoginActivity> toSignUp(double lat, double lng) {
        Host.giveLocation(lat, lng);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        Host.giveLocation(lat, lng);
        final LoginActivity login = controller.get();
        final View facebook = login.findViewById(R.id.facebook_login_button);
        facebook.performClick();
        // The first click ends with the button disabled and the licence panel shown, still without
        // the sign-up form.
        Host.waitFor("licence panel", () -> !facebook.isEnabled());
        settle();
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_license).getVisibility());
        assertFalse(screen(login) instanceof SignUpFragment);
        ((CheckBox) login.findViewById(R.id.cb_accept_terms)).setChecked(true);
        // Ticking the terms checkbox enables the button again.
        assertTrue(facebook.isEnabled());
        facebook.performClick();
        idle();
        // Waits for the sign-up form and for its name field filled from the Facebook profile.
        Host.waitFor("Facebook profile", () -> screen(login) instanceof SignUpFragment && text(screen(login).getView(), R.id.name_edit_text).length() > 0);
        return controller;
    }

    /** Chooses the camera in the photo chooser; the camera app writes a photo and returns. */
    private static void takePhoto(ActivityController<LoginActivity> controller, int color) throws IOException {
        LoginActivity login = controller.get();
        choose(login, login.getString(R.string.camera));
        ShadowActivity.IntentForResult capture = shadowOf(login).getNextStartedActivityForResult();
        // The chooser's camera option asked for an image capture.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        // Written at the path the activity holds for the camera's photo.
        FileOutputStream out = new FileOutputStream(new File(login.getCurrentPhotoPath()));
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // Answered OK with no data intent; the photo exists only as the file written above.
        answer(controller, capture.intent, Activity.RESULT_OK, null);
    }

    /**
     * Runs pending work so the chooser dialog exists, then clicks the button whose text equals
     * label; fails the test if none does.
     */
    private static void choose(FragmentActivity activity, String label) {
        idle();
        DialogFragment chooser = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_photo_pick");
        ViewGroup buttons = chooser.getDialog().findViewById(R.id.photo_picker_button_container_view);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (label.equals(((TextView) buttons.getChildAt(i)).getText().toString())) {
                buttons.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        fail("no " + label + " in the photo chooser");
    }

    /** Another activity's result reaches the activity while it is paused, as on a device. */
    private static void answer(ActivityController<? extends Activity> controller, Intent request, int resultCode, Intent data) {
        // Pausing first means the result arrives before onResume, as on a device.
        controller.pause();
        shadowOf(controller.get()).receiveResult(request, resultCode, data);
        controller.resume();
        idle();
    }

    /** The message of the error dialog shown last, which is then closed; null if none. */
    private static String takeError(FragmentActivity activity) {
        idle();
        DialogFragment error = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_error");
        // No dialog under this tag means no error was shown.
        if (error == null) {
            return null;
        }
        String message = ((TextView) error.getDialog().findViewById(android.R.id.message)).getText().toString();
        // Dismissing and idling frees the tag, so a later call finds only a newer error.
        error.dismiss();
        idle();
        return message;
    }

    private static Bitmap shown(View form) {
        ImageView top = form.findViewById(R.id.top_image);
        // Null until the top image holds a bitmap drawable, which is what the import test polls
        // for.
        return top.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) top.getDrawable()).getBitmap() : null;
    }

    private static Fragment screen(FragmentActivity activity) {
        // The fragment currently in the activity's container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs the main looper's due tasks without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets layout passes and animations run. */
    private static void settle() {
        // Advances the main looper clock by 200 ms, running every task that comes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }
}
