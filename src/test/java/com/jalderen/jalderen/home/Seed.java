package com.jalderen.jalderen.home;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.facebook.FacebookAccount;
import com.jalderen.jalderen.Host;
import com.jalderen.jalderen.R;
import com.jalderen.jalderen.activity.ConnectionActivity;
import com.jalderen.jalderen.activity.HomeActivity;

import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * The home tests' common part: each test signs in a new account in an area of its own (the
 * server lives as long as the test JVM), seeds other users there and reads the user lists.
 */
final class Seed {

    /** Miles per degree of latitude on the server's sphere (radius 3958.8 mi). */
    static final double MILES_PER_DEGREE = 69.09;

    private static int area;

    final int n = ++area;
    final double lat = -60 + 3 * n;
    final double lng = 100;
    final String tag = "h" + n + "x";
    int myId;

    /** Signs in a new account here (its user name is tag + "me") and returns the home screen. */
    HomeActivity signIn(String units) {
        String fbId = "9100" + n;
        Host.reset();
        FacebookAccount.setSignedInAccount(new FacebookAccount(fbId, "Home Tester", tag + "@example.com", "female",
                "05/14/1992", 0xFFE57373));
        myId = Host.server().addUser("fb-token-" + fbId, tag + "me", "Home Tester", tag + "@example.com",
                "1992-05-14", units, lat, lng, png());
        return Host.signIn(lat, lng);
    }

    /** Adds a user named tag + name, born 1990-01-01, miles to the north, and returns its id. */
    int user(String name, double miles) {
        return user(name, miles, "1990-01-01");
    }

    int user(String name, double miles, String dob) {
        return Host.server().addUser("fb-token-" + tag + name, tag + name, name, tag + name + "@example.com",
                dob, "IMPERIAL", lat + miles / MILES_PER_DEGREE, lng, png());
    }

    /** Calls the API as the user with this id, e.g. post(id, "userLikes/toggle.json", "liked_id=3"). */
    static void post(int asId, String path, String form) throws IOException {
        send(path, "application/x-www-form-urlencoded",
                ("token=" + Host.server().tokenOf(asId) + "&" + form).getBytes(StandardCharsets.UTF_8));
    }

    /** Uploads a picture in this order (1 or 2) as the user with this id. */
    static void upload(int asId, int order) throws IOException {
        String part = "--b\r\nContent-Disposition: form-data; name=";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write((part + "\"token\"\r\n\r\n" + Host.server().tokenOf(asId) + "\r\n" + part + "\"order\"\r\n\r\n" + order
                + "\r\n" + part + "\"picture\"; filename=\"p.png\"\r\nContent-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(png());
        body.write("\r\n--b--\r\n".getBytes(StandardCharsets.UTF_8));
        send("userPictures/upload.json", "multipart/form-data; boundary=b", body.toByteArray());
    }

    private static void send(String path, String type, byte[] body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(Host.server().getBaseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        OutputStream out = c.getOutputStream();
        out.write(body);
        out.close();
        if (c.getResponseCode() != 200) {
            throw new IOException(path + " answered " + c.getResponseCode());
        }
        c.disconnect();
    }

    static byte[] png() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps this row of the connections screen and returns the list it shows. */
    static RecyclerView connection(ConnectionActivity connections, int row) {
        RecyclerView rows = (RecyclerView) connections.findViewById(R.id.action_list);
        Host.waitWhileTimePasses("connection rows", () -> rows.getChildCount() == 4);
        rows.getChildAt(row).performClick();
        Host.waitWhileTimePasses("connection list", () -> connections.findViewById(R.id.nearby_recycler_view) != null);
        return (RecyclerView) connections.findViewById(R.id.nearby_recycler_view);
    }

    /** The names and distances of the users the list shows, in order, as "name distance". */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.user_name_text_view);
            if (name != null) {
                TextView distance = (TextView) list.getChildAt(i).findViewById(R.id.distance_text_view);
                rows.add(name.getText() + " " + distance.getText());
            }
        }
        return rows;
    }

    /** The rows of the list once the condition on them holds. */
    static List<String> rowsWhen(RecyclerView list, Predicate<List<String>> condition) {
        List<List<String>> seen = new ArrayList<>();
        Host.waitWhileTimePasses("rows", () -> {
            seen.add(0, rows(list));
            return condition.test(seen.get(0));
        });
        return seen.get(0);
    }

    /** Lets the main looper run what is due within the next half second. */
    static void settle() {
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }
}
