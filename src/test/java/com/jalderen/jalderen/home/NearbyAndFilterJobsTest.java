/*
 * Covers the nearby list on HomeActivity and the filter screen opened from its toolbar menu,
 * against the test server that Seed fills and Host controls. Tests sign in as METRIC or IMPERIAL
 * users and set last-activity times on the server to make users online, recently active or
 * offline. Results arrive asynchronously, so every check waits on the RecyclerView through
 * Seed.rowsWhen or Host.waitWhileTimePasses. Filters are changed by driving the widgets directly,
 * including calling NumberPicker listeners by hand, and after apply the list view is looked up
 * again because it is absent while the filter screen shows.
 */
package com.jalderen.jalderen.home;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalderen.jalderen.Host;
import com.jalderen.jalderen.R;
import com.jalderen.jalderen.activity.HomeActivity;
import com.jalderen.jalderen.model.JalderenGeolocationHandler;
import com.jalderen.jalderen.model.JalderenUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NearbyAndFilterJobsTest {

    @After
    public void leave() {
        Host.reset();
    }

    @Test
    public void nearbyUsersAreListedRefreshedPagedAndSearched() throws Exception {
        Seed s = new Seed();
        s.user("far", 30);
        s.user("near", 2);
        s.user("mid", 9);
        // far, near and mid plus 19 fillers from 40 upward make 22 online users, so the list has
        // more than one page of 20.
        for (int i = 0; i < 19; i++) {
            s.user("fill" + i, 40 + i);
        }
        // 48 × 60 × 60 × 1000 = 172,800,000 ms, two days; the offline users never appear, since
        // "offline_near" at 5 would otherwise sit between "near" and "mid".
        long twoDaysAgo = System.currentTimeMillis() - 48 * 60 * 60 * 1000;
        Host.server().setLastActivity(s.user("offline_near", 5), twoDaysAgo);
        Host.server().setLastActivity(s.user("offline_far", 100), twoDaysAgo);
        HomeActivity home = s.signIn("METRIC");
        RecyclerView list = (RecyclerView) home.findViewById(R.id.nearby_recycler_view);

        // Sorted by distance, in kilometres for a metric user, each with its photo.
        List<String> rows = Seed.rowsWhen(list, r -> r.size() >= 3);
        // Shown distances are the seeded values times about 1.609, rounded: 2 gives 3 km, 9 gives
        // 14 km (14.48) and 30 gives 48 km.
        assertEquals(Arrays.asList(s.tag + "near 3 km", s.tag + "mid 14 km", s.tag + "far 48 km"), rows.subList(0, 3));
        ImageView photo = (ImageView) list.getChildAt(1).findViewById(R.id.user_photo);
        Host.waitWhileTimePasses("photo", () -> photo.getDrawable() != null);
        TextView banner = (TextView) ((ViewGroup) home.findViewById(R.id.adView)).getChildAt(0);
        assertEquals("Ad", banner.getText().toString());

        // Pull to refresh shows a user who arrived meanwhile.
        s.user("new", 1);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.nearby_user_swipe_refresh);
        // The refresh listener is read by reflection from SwipeRefreshLayout's private mListener
        // field and called directly, which is what a pull gesture would trigger.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // "new", seeded at 1 (1.61, rounded to 2 km), has to come first after the refresh.
        assertEquals(s.tag + "new 2 km", Seed.rowsWhen(list, r -> !r.isEmpty() && r.get(0).startsWith(s.tag + "new")).get(0));

        // Scrolling to the end loads the next page after the first 20, also after a failed try.
        assertEquals(21, list.getAdapter().getItemCount());
        int port = Host.server().getPort();
        // With the server stopped, the page request fails; the wait ends when the progress dialog
        // closes, and finally restarts the server on the same port even if the wait throws.
        Host.server().stop();
        try {
            list.scrollBy(0, 100000);
            Host.waitFor("the failed page", () -> !home.progressDialogIsShowing());
        } finally {
            Host.server().start(port);
        }
        // Scrolling up and then down again asks for the page once more after the failed try.
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        Host.waitWhileTimePasses("page 2", () -> list.getAdapter().getItemCount() > 21);
        // By distance, new, near, mid, far and fill0 to fill15 fill the first 20 places, so
        // position 21 opens the second page with fill16 at 56.
        assertEquals(s.tag + "fill16", nameAt(list, 21));
        // The next page goes on with the online users alone: none twice, none offline.
        HashSet<String> names = new HashSet<>();
        // Starts at 1 to skip the search row; HashSet.add returns false on a name already seen.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            String name = nameAt(list, i);
            assertTrue(name + " twice", names.add(name));
            assertFalse(name + " is offline", name.contains("offline"));
        }

        // The search field filters by name once typing pauses.
        list.scrollToPosition(0);
        Host.waitWhileTimePasses("search field", () -> list.findViewHolderForAdapterPosition(0) != null);
        ((EditText) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.nearby_search_view)).setText(s.tag + "mi");
        assertEquals(Arrays.asList(s.tag + "mid 14 km"), Seed.rowsWhen(list, r -> r.size() == 1));
    }

    @Test
    public void filtersReloadTheListAndAreKeptUntilReset() throws Exception {
        Seed s = new Seed();
        // The third argument is a birth date; "young", born in 2000, falls below the minimum age
        // of 30 set later.
        s.user("green", 3, "1960-01-01");
        // Two hours ago is within the last 24 hours; "idle" is still missing from the default
        // list, whose online choice starts at "Online".
        long twoHoursAgo = System.currentTimeMillis() - 2 * 60 * 60 * 1000;
        Host.server().setLastActivity(s.user("young", 4, "2000-01-01"), twoHoursAgo);
        Host.server().setLastActivity(s.user("idle", 5, "1960-01-01"), twoHoursAgo);
        Host.server().setLastActivity(s.user("away", 40, "1960-01-01"), twoHoursAgo);
        HomeActivity home = s.signIn("IMPERIAL");
        List<String> rows = Seed.rowsWhen(list(home), r -> !r.isEmpty());
        assertEquals(s.tag + "green 3 mi", rows.get(0));
        assertFalse(rows.contains(s.tag + "idle 5 mi"));

        // The filter screen's spinners come from the saved enums; online starts at the list's GREEN.
        menu(home).performIdentifierAction(R.id.filter_button, 0);
        Spinner online = spinner(home, R.id.online_spinner);
        List<Object> choices = items(online);
        assertEquals("Any", choices.get(0));
        assertEquals(new HashSet<>(Arrays.asList("Any", "Online", "Last 24 hours", "Offline")), new HashSet<>(choices));
        assertEquals("Online", online.getSelectedItem());
        online.setSelection(choices.indexOf("Last 24 hours"));
        home.findViewById(R.id.age_range_spinner).performClick();
        NumberPicker min = (NumberPicker) home.findViewById(R.id.number_picker_min);
        // setValue does not fire the change listener, so the test calls it by hand with old value
        // 17 and new value 30.
        min.setValue(30);
        shadowOf(min).getOnValueChangeListener().onValueChange(min, 17, 30);
        ((SeekBar) home.findViewById(R.id.seekbar_actual_seekbar)).setProgress(70);
        Seed.settle();
        assertEquals("20 mi", text(home, R.id.distance_seekbar, R.id.seek_bar_label));

        // Apply lists only who is seen in the last 24 hours, 30 or older and within 20 miles.
        home.findViewById(R.id.apply_filter_button).performClick();
        Host.waitWhileTimePasses("list back", () -> list(home) != null);
        // Only "idle" is left: "young" is under 30, "away" is 40 mi out, beyond 20, and "green" is
        // dropped by the "Last 24 hours" choice.
        assertEquals(Arrays.asList(s.tag + "idle 5 mi"), Seed.rowsWhen(list(home), r -> r.size() == 1));

        // The choices are there when the screen opens again; reset restores the defaults.
        menu(home).performIdentifierAction(R.id.filter_button, 0);
        Seed.settle();
        assertEquals("Last 24 hours", spinner(home, R.id.online_spinner).getSelectedItem());
        assertEquals("30", text(home, R.id.age_range_spinner, R.id.min_text_view));
        assertEquals("20 mi", text(home, R.id.distance_seekbar, R.id.seek_bar_label));
        // The reset control is the action view of the filter_reset_button menu item, so it is
        // clicked through that view.
        menu(home).findItem(R.id.filter_reset_button).getActionView().performClick();
        Seed.settle();
        assertEquals("Online", spinner(home, R.id.online_spinner).getSelectedItem());
        assertEquals("Any", text(home, R.id.age_range_spinner, R.id.min_text_view));
        assertEquals("Any", text(home, R.id.distance_seekbar, R.id.seek_bar_label));

        // Back leaves the filter unapplied and the list as it was.
        home.onBackPressed();
        Seed.settle();
        // Back after reset keeps the last applied filter, so the list still holds "idle" alone.
        assertEquals(Arrays.asList(s.tag + "idle 5 mi"), Seed.rows(list(home)));

        // Switched to metric, the saved 20 mi applies as it is.
        Seed.post(s.myId, "users/edit.json", "units=METRIC");
        JalderenUser.getCurrentUser(home).setUnits("METRIC");
        menu(home).performIdentifierAction(R.id.filter_button, 0);
        Seed.settle();
        assertEquals("20 mi", text(home, R.id.distance_seekbar, R.id.seek_bar_label));
        home.findViewById(R.id.apply_filter_button).performClick();
        Host.waitWhileTimePasses("list back", () -> list(home) != null);
        assertEquals(Arrays.asList(s.tag + "idle 8 km"), Seed.rowsWhen(list(home), r -> r.size() == 1));
    }

    @Test
    public void metricFiltersSendMilesAndInches() throws Exception {
        Seed s = new Seed();
        // Each triple is name, distance and height in inches; 72 inches is 183 cm and 60 inches is
        // 152 cm.
        for (String[] u : new String[][]{{"tall", "5", "72"}, {"short", "5.5", "60"}, {"far", "7", "72"}}) {
            Seed.post(s.user(u[0], Double.parseDouble(u[1])), "userProfiles/edit.json", "height=" + u[2]);
        }
        HomeActivity home = s.signIn("METRIC");
        Seed.rowsWhen(list(home), r -> r.size() >= 3);
        menu(home).performIdentifierAction(R.id.filter_button, 0);
        ((SeekBar) home.findViewById(R.id.seekbar_actual_seekbar)).setProgress(50);
        assertEquals("10 km", text(home, R.id.distance_seekbar, R.id.seek_bar_label));
        home.findViewById(R.id.height_spinner).performClick();
        NumberPicker min = (NumberPicker) home.findViewById(R.id.number_picker_min);
        min.setValue(170);
        // As with age, the change listener is fired by hand, here with old value 90 and new value
        // 170.
        shadowOf(min).getOnValueChangeListener().onValueChange(min, 90, 170);
        assertEquals("170 cm", text(home, R.id.height_spinner, R.id.min_text_view));

        // 10 km is 6.2 miles and 170 cm is 67 inches: the one at 8 km and 183 cm is left.
        home.findViewById(R.id.apply_filter_button).performClick();
        Host.waitWhileTimePasses("list back", () -> list(home) != null);
        // "far" at 7 is beyond the distance limit and "short" at 60 inches is below the height
        // limit, which leaves "tall" (5, shown as 8 km).
        assertEquals(Arrays.asList(s.tag + "tall 8 km"), Seed.rowsWhen(list(home), r -> r.size() == 1));
    }

    @Test
    public void filtersAppliedBeforeTheFirstFixLeaveTheListToCome() {
        Seed s = new Seed();
        s.user("later", 2);
        s.signIn("METRIC");
        // Home opened again before any fix: the list waits for one.
        ReflectionHelpers.setField(JalderenGeolocationHandler.getInstance(), "latLng", new JalderenGeolocationHandler.LatLng(0, 0));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        menu(home).performIdentifierAction(R.id.filter_button, 0);
        Seed.settle();
        home.findViewById(R.id.apply_filter_button).performClick();
        Seed.settle();
        // The apply button is gone, so the filter screen has closed even though no list is shown
        // yet.
        assertNull(home.findViewById(R.id.apply_filter_button));
        // A minute on, the first fix comes, a little off the last one.
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        // After the main looper moves on a minute, a location 0.001 degrees of latitude (about 111
        // m) from the seeded one arrives.
        Host.giveLocation(s.lat + 0.001, s.lng);
        Host.waitWhileTimePasses("the list", () -> list(home) != null);
        // Once the list appears, "later" at 2 must be its first row.
        assertTrue(Seed.rowsWhen(list(home), r -> !r.isEmpty()).get(0).startsWith(s.tag + "later"));
    }

    private static Menu menu(HomeActivity home) {
        // The filter and reset actions live in the menu of the toolbar with id toolbar_title.
        return ((Toolbar) home.findViewById(R.id.toolbar_title)).getMenu();
    }

    private static RecyclerView list(HomeActivity home) {
        return (RecyclerView) home.findViewById(R.id.nearby_recycler_view);
    }

    private static Spinner spinner(HomeActivity home, int row) {
        // Each filter row holds its own spinner under the shared id spinner_actual_spinner, so the
        // lookup starts from the row.
        return (Spinner) home.findViewById(row).findViewById(R.id.spinner_actual_spinner);
    }

    private static List<Object> items(Spinner spinner) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            items.add(spinner.getAdapter().getItem(i));
        }
        return items;
    }

    /** The user name in this position of the list, scrolled into view. */
    private static String nameAt(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // scrollToPosition only asks for a layout, so the test waits until that position has a
        // bound view holder before reading it.
        Host.waitWhileTimePasses("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.user_name_text_view)).getText().toString();
    }

    private static String text(HomeActivity home, int row, int id) {
        // Filter rows reuse child ids such as seek_bar_label and min_text_view, so the text is
        // looked up inside the given row.
        return ((TextView) home.findViewById(row).findViewById(id)).getText().toString();
    }
}
