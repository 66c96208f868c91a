package com.jalderen.jalderen;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.widget.CheckBox;

import com.facebook.FacebookAccount;
import com.facebook.login.LoginManager;
import com.jalderen.jalderen.activity.HomeActivity;
import com.jalderen.jalderen.activity.LoginActivity;
import com.jalderen.jalderen.fragment.LicenseDialog;
import com.jalderen.jalderen.model.JalderenGeolocationHandler;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the tests: the API replacement server that the app's address settings point
 * at, the device's location, and waiting on the main looper while requests run on their threads.
 */
public final class Host {

    private static ApiServer server;

    private Host() {
    }

    /** Starts the server once per class loader and points the app's three addresses at it. */
    public static synchronized ApiServer server() {
        if (server == null) {
            try {
                server = new ApiServer().start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            for (String setting : new String[]{"jalderen.api_url", "jalderen.api_v2", "jalderen.api_link"}) {
                System.setProperty(setting, server.getBaseUrl());
            }
        }
        return server;
    }

    /** Grants the location permission, turns both providers on and gives a fix there. */
    public static void giveLocation(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        shadowOf(manager).simulateLocation(location);
    }

    /**
     * Signs the stand-in Facebook account's existing server account in through the login screen,
     * as a user does, accepting the licence when it is asked for, and returns the home screen.
     */
    public static HomeActivity signIn(double lat, double lng) {
        // The handler is a process-wide singleton: one started for an earlier test's application
        // would listen to that application's LocationManager.
        JalderenGeolocationHandler.getInstance().stop();
        giveLocation(lat, lng);
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        giveLocation(lat, lng);
        ((CheckBox) login.findViewById(R.id.cb_accept_terms)).setChecked(true);
        login.findViewById(R.id.facebook_login_button).performClick();
        final ShadowActivity shadow = shadowOf(login);
        waitFor("home or licence", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadow.peekNextStartedActivity() != null
                        || login.getSupportFragmentManager().findFragmentByTag("license") != null;
            }
        });
        LicenseDialog licence = (LicenseDialog) login.getSupportFragmentManager().findFragmentByTag("license");
        if (licence != null) {
            licence.getDialog().findViewById(R.id.bt_accept).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent home = shadow.getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, home).setup().get();
    }

    /**
     * Clears what an earlier test in this JVM left in static state that outlives the application:
     * the Facebook session and account, and the location handler, which a finished activity (never
     * stopped under Robolectric) leaves listening to the earlier application's LocationManager, and
     * Picasso's singleton, whose dispatcher thread Robolectric ends with each test, and
     * FileProvider's roots, which lie in an earlier test's directories.
     */
    public static void reset() {
        LoginManager.getInstance().logOut();
        FacebookAccount.setSignedInAccount(null);
        JalderenGeolocationHandler.getInstance().stop();
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** The server's own view of an account ("User" of /users/profile.json, with license, pictures). */
    public static JSONObject serverUser(int id) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server().getBaseUrl() + "users/profile.json").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(("token=" + URLEncoder.encode(server().tokenOf(id), "UTF-8")).getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            in.close();
            return new JSONObject(body).getJSONObject("User");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds; fails after thirty seconds. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Like waitFor, but the app's clock moves on 100 ms a step, so delayed work on the main looper
     * comes due (frames, Picasso's 200 ms batches, delayed posts).
     */
    public static void waitWhileTimePasses(String what, final Callable<Boolean> condition) {
        waitFor(what, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return condition.call();
            }
        });
    }
}
