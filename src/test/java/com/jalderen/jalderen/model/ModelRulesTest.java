/*
 * These Robolectric tests check model rules against the default Realm. They cover how the
 * signed-in user is stored, replaced and deleted; how picture slots are set and sorted by order;
 * how chat messages stay unique and in id order; how the geolocation singleton takes fixes only
 * while started; and how a Facebook photo survives a Parcel round trip. Models are built from
 * short JSON strings through one shared Gson, and small helpers build users, pictures, message
 * lists and locations.
 */
package com.jalderen.jalderen.model;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalderen.jalderen.api.response.CreateMessageResponse;
import com.jalderen.jalderen.api.response.MessageResponse;
import com.jalderen.jalderen.fragment.util.FragmentUtils;
import com.jalderen.jalderen.messages.MessageModel;
import com.jalderen.jalderen.model.callback.OnLocationAcquired;
import com.jalderen.jalderen.view.adapter.MessagingAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    /**
     * The JSON strings below use single quotes and unquoted names; Gson's fromJson(String) reads
     * them leniently.
     */
    private static final Gson GSON = new Gson();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void currentUserIsToldApartFromOtherStoredUsers() {
        // The first user is saved as the signed-in user with a token; the second is only stored.
        JalderenUser.saveCurrentUserToDatabase(app, user("{id:'1',token:'t1',user_name:'ann',units:'METRIC'}"));
        JalderenUser.saveUserToDatabase(app, user("{id:'2',user_name:'bob',units:'IMPERIAL'}"));
        JalderenUser current = JalderenUser.getCurrentUser(app);
        assertEquals("1", current.getId());
        // getUserIsMetric follows units: METRIC gives true and IMPERIAL gives false.
        assertTrue(JalderenUser.getUserIsMetric(current));
        assertFalse(JalderenUser.getUserIsMetric(stored("2")));

        // The same user sent back without a token (e.g. after an edit) keeps the stored one.
        JalderenUser.saveCurrentUserToDatabase(app, user("{id:'1',user_name:'ann2',units:'METRIC'}"));
        assertSame(current, JalderenUser.getCurrentUser(app));
        assertEquals("ann2", current.getUserName());
        assertEquals("t1", current.getToken());

        // Another signed-in user replaces the earlier one; other stored users stay.
        JalderenUser.saveCurrentUserToDatabase(app, user("{id:'3',token:'t3'}"));
        JalderenUser next = JalderenUser.getCurrentUser(app);
        assertEquals("3", next.getId());
        assertFalse(current.isValid());
        assertNull(stored("1"));
        assertEquals("bob", stored("2").getUserName());

        // Deleting removes only the current user; user 2 stays valid.
        JalderenUser.deleteCurrentUser(app);
        assertNull(JalderenUser.getCurrentUser(app));
        assertFalse(next.isValid());
        assertTrue(stored("2").isValid());
    }

    @Test
    public void picturesTakeTheirSlotAndSortByOrder() {
        // An empty UserPicture list gives the slots a starting point before any picture is set.
        JalderenUser.saveCurrentUserToDatabase(app, user("{id:'1',token:'t1',UserPicture:[]}"));
        // As PhotoChangeFragment.onCreatePhotoSuccess: index is the 1-based order minus one.
        JalderenUser.setUserPicture(app, 1, picture("p2", "2"));
        JalderenUser.setUserPicture(app, 0, picture("p1", "1"));
        JalderenUser.setUserPicture(app, 1, picture("p2b", "2"));
        List<JalderenUserPicture> pictures = JalderenUser.getCurrentUser(app).getUserPicture();
        assertEquals(Arrays.asList("p1", "p2b"), Arrays.asList(pictures.get(0).getId(), pictures.get(1).getId()));

        // A viewed user's pictures as the server lists them, shown by ProfileFragment in order.
        JalderenUser other = user("{id:'2',UserPicture:[{id:'a',order:'2',picture:'two.jpg'},"
                + "{id:'b',order:'1',picture:'one.jpg'}]}");
        // The server lists order 2 first; sorting by order puts "one.jpg" (order 1) ahead of
        // "two.jpg".
        ArrayList<UserPictureWrapper> sorted = FragmentUtils.sortImageListByOrder(other.getUserPicture());
        assertEquals(Arrays.asList("one.jpg", "two.jpg"), Arrays.asList(sorted.get(0).getPicture(), sorted.get(1).getPicture()));
    }

    @Test
    public void chatMessagesKeepOneOfEachIdInIdOrder() {
        // messages(2, 9) gives ids 2 and 9; the first carries the text "message 2" and recipient
        // 102.
        ArrayList<ChatMessage> timeline = new ArrayList<>(ChatMessage.fromListMessageResponse(messages(2, 9)));
        assertEquals("message 2", timeline.get(0).getMessage());
        assertEquals(2 + 100, timeline.get(0).getRecipientId());
        // The timeline list is handed to the adapter and read directly below to see the adapter's
        // changes.
        MessagingAdapter adapter = new MessagingAdapter(app, timeline, null);

        // Id 2 is already in the timeline, and the created message with id 11 is inserted twice.
        // The result 1, 2, 5, 7, 9, 11 shows that each id is kept once, in ascending order.
        ArrayList<MessageResponse> more = messages(7, 5, 2, 1);
        adapter.addMoreMessages(more);
        CreateMessageResponse created = GSON.fromJson("{UserMessage:{id:11,recipient_id:4,message:'new'}}",
                CreateMessageResponse.class);
        adapter.insertById(new ChatMessage(created));
        adapter.insertById(new ChatMessage(created));

        List<Integer> ids = new ArrayList<>();
        for (ChatMessage message : timeline) {
            ids.add(message.getMessageId());
        }
        assertEquals(Arrays.asList(1, 2, 5, 7, 9, 11), ids);
        assertEquals("new", timeline.get(5).getMessage());
        // The adapter's contains check: a message is the same message by its id alone.
        assertTrue(timeline.contains(ChatMessage.fromListMessageResponse(messages(11)).get(0)));
        // A stored message too, also as a set's or a map's key.
        MessageModel stored = new MessageModel();
        stored.setId("11");
        MessageModel again = new MessageModel();
        again.setId("11");
        // The two models share id "11" and collapse into one set entry, so equals and hashCode
        // both follow the id.
        assertEquals(1, new HashSet<>(Arrays.asList(stored, again)).size());
    }

    @Test
    public void geolocationHandlerKeepsTheLatestFixAndTellsTheListener() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadow = shadowOf(manager);
        // The handler is a shared singleton, so it is stopped first. It returns a non-null LatLng
        // even before any fix.
        JalderenGeolocationHandler handler = JalderenGeolocationHandler.getInstance();
        handler.stop();
        assertNotNull(handler.getLatLng());

        // With both providers off, location is unavailable. The network provider alone is enough
        // to make it available, and GPS is turned back on for the simulated fixes.
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertFalse(handler.isLocationAvailable(app));
        shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertTrue(handler.isLocationAvailable(app));
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // A one-element array lets the anonymous listener count callbacks.
        final int[] fixes = {0};
        handler.setListener(new OnLocationAcquired() {
            @Override
            public void onLocationSet() {
                fixes[0]++;
            }
        });
        handler.start(app);
        assertTrue(handler.isStarted());
        // The simulated fix reaches the handler only once the main looper runs, which is why it is
        // idled before the count is read.
        shadow.simulateLocation(location(51.5, -0.12, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, fixes[0]);
        assertEquals(51.5, handler.getLatLng().getLat(), 0);
        assertEquals(-0.12, handler.getLatLng().getLng(), 0);

        // Stopped, it hears no more fixes and keeps the last one.
        handler.stop();
        assertFalse(handler.isStarted());
        // This fix is 120 seconds newer but arrives after stop, so the count stays 1 and the
        // latitude stays 51.5.
        shadow.simulateLocation(location(48.85, 2.35, 120));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, fixes[0]);
        assertEquals(51.5, handler.getLatLng().getLat(), 0);
        // The listener is cleared so the singleton does not keep this test's counter for later
        // tests.
        handler.setListener(null);
    }

    @Test
    public void facebookPhotoSurvivesSavedStateWithItsImages() {
        FbPhotoData photo = GSON.fromJson("{icon:'i.png',images:[{source:'big.jpg'},{source:'small.jpg'}],"
                + "id:'p9',picture:'thumb.jpg'}", FbPhotoData.class);
        // As FacebookPictureSelectionFragment keeps its list in the saved state.
        Bundle state = new Bundle();
        // The list goes into a Bundle that is written to a Parcel and read back. Rewinding with
        // setDataPosition(0) makes the read start at the beginning, and FbPhotoData's class loader
        // lets the parcelables be rebuilt.
        state.putParcelableArrayList("photos", new ArrayList<>(Arrays.asList(photo)));
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(FbPhotoData.class.getClassLoader());
        parcel.recycle();

        FbPhotoData copy = restored.<FbPhotoData>getParcelableArrayList("photos").get(0);
        // The two images come back in their original order, along with the id and picture; the
        // icon is not checked.
        assertEquals("big.jpg", copy.getImages().get(0).getSource());
        assertEquals("small.jpg", copy.getImages().get(1).getSource());
        assertEquals("p9", copy.getId());
        assertEquals("thumb.jpg", copy.getPicture());
    }

    private static JalderenUser user(String json) {
        // This builds an unmanaged user straight from JSON; nothing is stored until a save call.
        return GSON.fromJson(json, JalderenUser.class);
    }

    private static JalderenUser stored(String id) {
        // findFirst returns null when no row has this id, which the deletion checks rely on.
        return Realm.getDefaultInstance().where(JalderenUser.class).equalTo("id", id).findFirst();
    }

    private static JalderenUserPicture picture(String id, String order) {
        // For example, picture("p2", "2") reads {id:'p2',order:'2',picture:'p2.jpg'}.
        return GSON.fromJson("{id:'" + id + "',order:'" + order + "',picture:'" + id + ".jpg'}", JalderenUserPicture.class);
    }

    /** Thread messages with these ids, each sent to user id+100. */
    private static ArrayList<MessageResponse> messages(int... ids) {
        // For ids 2 and 9 this builds [{UserMessage:{id:2,recipient_id:102,message:'message
        // 2'},User:{id:102,user_name:'u'}},{…same for 9 and 109…}]. A comma is added only once
        // something follows the opening bracket.
        StringBuilder json = new StringBuilder("[");
        for (int id : ids) {
            json.append(json.length() > 1 ? "," : "").append("{UserMessage:{id:").append(id)
                    .append(",recipient_id:").append(id + 100).append(",message:'message ").append(id)
                    .append("'},User:{id:").append(id + 100).append(",user_name:'u'}}");
        }
        // The TypeToken keeps the generic list type, so Gson builds MessageResponse elements
        // rather than plain maps.
        return GSON.fromJson(json.append("]").toString(), new TypeToken<ArrayList<MessageResponse>>() {
        }.getType());
    }

    /**
     * Both the wall-clock time and the elapsed-realtime stamp move forward by secondsLater. For
     * example, 120 adds 120000 ms and 120000000000 ns, so the fix reads as newer on either clock.
     */
    private static Location location(double lat, double lng, long secondsLater) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis() + secondsLater * 1000);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + secondsLater * 1000000000L);
        return location;
    }
}
