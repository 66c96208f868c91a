/*
 * Robolectric tests that drive the app's login flow against the API replacement server from Host.
 * Host.reset runs before and after each test, so Facebook, location and image-loading state cannot
 * pass from one test to the next. Screens are opened through show, which keeps only the newest
 * controller in shown and pauses and stops the one before it. Which screen the app opened next is
 * read from the shadow's queue of started intents, through nextScreen and assertStarted. Work the
 * app finishes on other threads is awaited with Host.waitFor, which keeps running the main looper
 * while it polls.
 */
package com.jalderen.jalderen.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookAccount;
import com.facebook.login.LoginManager;
import com.jalderen.jalderen.Host;
import com.jalderen.jalderen.R;
import com.jalderen.jalderen.fragment.LicenseDialog;
import com.jalderen.jalderen.fragment.LoginFragment;
import com.jalderen.jalderen.fragment.MaleFragment;
import com.jalderen.jalderen.model.JalderenEnumWrapper;
import com.jalderen.jalderen.model.JalderenUser;
import com.pushwoosh.Pushwoosh;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;


import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sign-in jobs from the launcher activity: the login screen, an existing account's login, a
 * refused user and a device without location.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    /** The activity on the screen, which the next one started by the test covers. */
    private ActivityController<? extends Activity> shown;

    @Before
    public void freshStart() {
        // The server starts first, so the address system properties point at it before any
        // activity reads them. Later calls return the same instance.
        Host.server();
        // Resets before the test as well, because state left by a test in another class in this
        // JVM would otherwise still be there.
        Host.reset();
    }

    @After
    public void leaveNoSession() {
        Host.reset();
    }

    @Test
    public void loginScreenNeedsTheTermsAndShowsThem() {
        LoginActivity login = launch(40.0, -74.0);
        View facebook = login.findViewById(R.id.facebook_login_button);
        CheckBox terms = login.findViewById(R.id.cb_accept_terms);
        terms.setChecked(true);
        // The Facebook button is enabled only while the terms box is checked; the toggles check
        // both directions.
        assertTrue(facebook.isEnabled());
        terms.setChecked(false);
        assertFalse(facebook.isEnabled());
        terms.setChecked(true);
        assertTrue(facebook.isEnabled());

        login.findViewById(R.id.tv_terms).performClick();
        assertStarted(login, PrivacyPolicyActivity.class);

        // Recreated, e.g. on rotation, the screen keeps its one login fragment.
        LoginActivity turned = (LoginActivity) shown.recreate().get();
        // Only LoginFragment instances are counted, because the manager may hold other fragments.
        // A count above 1 would mean recreation added a second copy.
        int loginFragments = 0;
        for (Fragment fragment : turned.getSupportFragmentManager().getFragments()) {
            loginFragments += fragment instanceof LoginFragment ? 1 : 0;
        }
        assertEquals(1, loginFragments);
    }

    @Test
    public void existingAccountLogsInAcceptsTheLicenceOnceAndComesBackByItself() {
        // The Facebook account is signed in before launch, so tapping the button finds it at once.
        FacebookAccount.setSignedInAccount(new FacebookAccount("200001", "Bea Login", "bea@example.com", "trans woman", "02/03/1990"));
        // The server account carries the same token, so this login matches an existing user. The
        // returned id is what the later asserts compare against.
        final int id = Host.server().addUser("fb-token-200001", "bea_login", "Bea Login", "bea@example.com", "1990-02-03", "METRIC", 51.5, -0.12, null);
        final LoginActivity login = launch(51.5, -0.12);
        login.findViewById(R.id.facebook_login_button).performClick();
        Host.waitFor("licence dialog", () -> login.getSupportFragmentManager().findFragmentByTag("license") != null);
        // Before the licence is accepted, the current user, the LOOKING_FOR enums and the push
        // alias must already be stored.
        assertEquals(String.valueOf(id), JalderenUser.getCurrentUser(login).getId());
        assertFalse(JalderenEnumWrapper.loadEnumsForType(login, JalderenEnumWrapper.JalderenEnumerations.LOOKING_FOR).isEmpty());
        assertEquals(id, Pushwoosh.getInstance().getTags().get("Alias"));
        assertNull("home waits for the licence", shadowOf(login).peekNextStartedActivity());
        // The server still records the licence as 0 while the dialog is open.
        assertEquals(0, Host.serverUser(id).optInt("license"));
        // The requests' bodies, which hold the Facebook token, stay out of the device log.
        for (ShadowLog.LogItem line : ShadowLog.getLogs()) {
            // The log line is passed as the failure message, so a failing run shows which line
            // held the token.
            assertFalse(line.msg, line.msg.contains("fb-token-200001"));
        }

        LicenseDialog licence = (LicenseDialog) login.getSupportFragmentManager().findFragmentByTag("license");
        licence.getDialog().findViewById(R.id.bt_accept).performClick();
        // Runs the tasks posted by the accept click, including the start of the home screen.
        idle();
        assertStarted(login, HomeActivity.class);
        // The login screen finishes itself, so it is not left under the home screen.
        assertTrue(login.isFinishing());
        // The agreement reaches the server asynchronously, so each loop step polls the server's
        // copy of the account.
        Host.waitFor("the agreement on the server", () -> Host.serverUser(id).optInt("license") == 1);

        // Next launch, even signed out of Facebook: the stored user logs in without a tap or a licence.
        LoginManager.getInstance().logOut();
        final LoginActivity again = launch(51.5, -0.12);
        // The wait also ends if a licence dialog appears, so the next assert can report it instead
        // of the wait timing out.
        Host.waitFor("home", () -> shadowOf(again).peekNextStartedActivity() != null || again.getSupportFragmentManager().findFragmentByTag("license") != null);
        assertNull(again.getSupportFragmentManager().findFragmentByTag("license"));
        assertStarted(again, HomeActivity.class);
    }

    @Test
    public void aStoredUserStillSignedInToFacebookLogsInOnce() {
        FacebookAccount.setSignedInAccount(new FacebookAccount("200002", "Cleo Again", "cleo@example.com", "woman", "03/04/1991"));
        Host.server().addUser("fb-token-200002", "cleo_again", "Cleo Again", "cleo@example.com", "1991-04-03", "METRIC", 51.5, -0.12, null);
        // Host.signIn performs the first login. Clearing the log afterwards means the count below
        // covers only the second launch.
        Host.signIn(51.5, -0.12);
        ShadowLog.clear();

        final LoginActivity again = launch(51.5, -0.12);
        Host.waitFor("home", () -> shadowOf(again).peekNextStartedActivity() != null);
        assertStarted(again, HomeActivity.class);
        // Nothing else follows: no second login, nor a location wait's timeout a minute on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // Exactly one entry under tag "ver" must appear across the second launch and the minute
        // after it.
        assertEquals(1, ShadowLog.getLogsForTag("ver").size());
        // assertStarted has already taken the home intent from the queue, so any further intent
        // here would be an extra screen.
        assertNull(nextScreen(again));
    }

    @Test
    public void aFailedFacebookProfileRequestGivesTheButtonBackWithAnError() {
        FacebookAccount.setSignedInAccount(new FacebookAccount("200003", "Dee Offline", "dee@example.com", "woman", "05/06/1992"));
        LoginActivity login = launch(51.5, -0.12);
        ((CheckBox) login.findViewById(R.id.cb_accept_terms)).setChecked(true);
        idle();
        login.findViewById(R.id.facebook_login_button).performClick();
        // Signed in to Facebook, whose session then ends before the profile request is answered.
        shadowOf(Looper.getMainLooper()).runOneTask();
        FacebookAccount.setSignedInAccount(new FacebookAccount("200004", "Someone Else", "else@example.com", "woman", "05/06/1992"));
        idle();
        assertNotNull(login.getSupportFragmentManager().findFragmentByTag("fragment_error"));
        // After the failure the button is visible again and no progress dialog is left showing.
        assertEquals(View.VISIBLE, login.findViewById(R.id.facebook_login_button).getVisibility());
        assertFalse(login.progressDialogIsShowing());
    }

    @Test
    public void refusedUsersEndOnTheMaleScreenAndA403Stays() {
        // A Facebook gender off the list.
        FacebookAccount.setSignedInAccount(new FacebookAccount("500001", "Dan Refused", "dan@example.com", "male", "01/01/1990"));
        // The server knows this user, so the refusal here comes from the Facebook gender and not
        // from the server.
        Host.server().addUser("fb-token-500001", "dan_refused", "Dan Refused", "dan@example.com", "1990-01-01", "IMPERIAL", 40.0, -74.0, null);
        awaitMaleScreen(launch(40.0, -74.0), true);
        // The Facebook access token is cleared after the refusal.
        assertNull(AccessToken.getCurrentAccessToken());

        // A login answered 403, after which every launch goes straight to the male screen.
        FacebookAccount.setSignedInAccount(new FacebookAccount("500002", "Eve Refused", "eve@example.com", "female", "01/01/1990"));
        // The server answers this token with 403.
        Host.server().refuse("fb-token-500002");
        awaitMaleScreen(launch(40.0, -74.0), true);
        LoginActivity later = launch(40.0, -74.0);
        // No tap on this launch: the male screen must appear by itself, and the login button is no
        // longer in the view tree.
        awaitMaleScreen(later, false);
        assertNull(later.findViewById(R.id.facebook_login_button));
    }

    @Test
    public void withoutLocationTheAppAsksForItUntilAProviderIsOn() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // Both providers are turned off, and this test never grants the location permission before
        // the first launch.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        // The permission refused.
        LoginActivity login = show(LoginActivity.class, null);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
        // Denial is simulated by calling the result callback with the request code of the app's
        // own request.
        login.onRequestPermissionsResult(shadowOf(login).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertStarted(login, GeolocationRequiredActivity.class);
        assertTrue(login.isFinishing());

        // The permission granted, both providers off.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        login = show(LoginActivity.class, null);
        // nextScreen skips the component-less permission-request intent and returns the next
        // screen.
        Intent required = nextScreen(login);
        assertEquals(GeolocationRequiredActivity.class.getName(), required.getComponent().getClassName());
        GeolocationRequiredActivity waiting = show(GeolocationRequiredActivity.class, required);
        idle();
        // With no provider on, the waiting screen starts nothing.
        assertNull(nextScreen(waiting));

        // Turning on the network provider alone is enough for the waiting screen to return to
        // login.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        idle();
        assertStarted(waiting, LoginActivity.class);
        assertTrue(waiting.isFinishing());

        // Turned on while the user is away in the settings, the screen goes on when they are back.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        waiting = show(GeolocationRequiredActivity.class, required);
        // shown now holds the waiting screen, so this pauses and stops it as if the user had left
        // for the settings.
        shown.pause().stop();
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        idle();
        // The screen is restarted and resumed before the check, so the move to login is seen once
        // the user is back.
        shown.restart().resume();
        assertStarted(waiting, LoginActivity.class);
    }

    /** The launcher activity started with location granted and a fix given. */
    private LoginActivity launch(double lat, double lng) {
        // The permission is granted and a fix exists before the activity is created.
        Host.giveLocation(lat, lng);
        LoginActivity login = show(LoginActivity.class, null);
        // The second call delivers the fix again, now to any listener the activity registered
        // while starting.
        Host.giveLocation(lat, lng);
        return login;
    }

    /** Starts an activity over the one shown, which is paused and stopped as on a device. */
    private <T extends Activity> T show(Class<T> type, Intent intent) {
        // Only a screen that is still alive is paused and stopped; a destroyed one is left as it
        // is.
        if (shown != null && !shown.get().isDestroyed()) {
            shown.pause().stop();
        }
        // setup() takes the new activity through create, start, resume and visible, as when it
        // reaches the front.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shown = controller;
        return controller.get();
    }

    /** The next activity the app started, passing over the system's permission requests. */
    private static Intent nextScreen(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Permission requests appear in the queue as intents without a component and are skipped.
        while (next != null && next.getComponent() == null) {
            next = shadowOf(from).getNextStartedActivity();
        }
        return next;
    }

    private static void awaitMaleScreen(final LoginActivity login, boolean tapFacebook) {
        if (tapFacebook) {
            login.findViewById(R.id.facebook_login_button).performClick();
        }
        // Waits until the fragment in the container is a MaleFragment.
        Host.waitFor("male screen", () -> screen(login) instanceof MaleFragment);
        // That fragment's root view is a TextView showing the male_block string.
        assertEquals(login.getString(R.string.male_block), ((TextView) screen(login).getView()).getText().toString());
        // The refusal stays inside the login activity; no other screen is started.
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    private static Fragment screen(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void assertStarted(Activity from, Class<?> expected) {
        Intent next = nextScreen(from);
        // When nothing was started, the assert compares against null instead of throwing a
        // NullPointerException.
        assertEquals(expected.getName(), next == null ? null : next.getComponent().getClassName());
    }

    private static void idle() {
        // idle() runs only the tasks due now, without moving the clock; delayed posts stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
