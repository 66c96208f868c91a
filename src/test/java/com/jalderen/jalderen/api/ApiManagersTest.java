/*
 * Tests that call the API managers directly against the Host server and check what their callbacks
 * receive. Each call gets a fresh Answer, whose value() or error() waits for that callback and
 * fails on the other kind of outcome. Most tests add their users straight to the server with
 * addUser and use tokenOf for the requests; the sign-up test instead registers through AuthManager
 * and uses the tokens the server returns.
 */
package com.jalderen.jalderen.api;

import com.jalderen.jalderen.Host;
import com.jalderen.jalderen.api.callback.CreateMessageCallback;
import com.jalderen.jalderen.api.callback.GetEnumCallback;
import com.jalderen.jalderen.api.callback.GetUserProfileCallback;
import com.jalderen.jalderen.api.callback.LoginCallback;
import com.jalderen.jalderen.api.callback.MessageCallback;
import com.jalderen.jalderen.api.callback.RegisterCallback;
import com.jalderen.jalderen.api.callback.RetrieveUsersCallback;
import com.jalderen.jalderen.api.callback.UserActionCallback;
import com.jalderen.jalderen.api.manager.AuthManager;
import com.jalderen.jalderen.api.manager.MessageManager;
import com.jalderen.jalderen.api.manager.UserProfileManager;
import com.jalderen.jalderen.api.manager.UsersManager;
import com.jalderen.jalderen.api.request.RequestCreateMessage;
import com.jalderen.jalderen.api.request.RequestMessageList;
import com.jalderen.jalderen.api.request.RequestRetrieveNearbyUsers;
import com.jalderen.jalderen.api.request.RequestUserLike;
import com.jalderen.jalderen.api.response.CreateMessageResponse;
import com.jalderen.jalderen.api.response.EnumResponse;
import com.jalderen.jalderen.api.response.MessageResponse;
import com.jalderen.jalderen.api.response.NearbyUserResponse;
import com.jalderen.jalderen.api.response.UserResponse;
import com.jalderen.jalderen.model.JalderenEnum;
import com.jalderen.jalderen.model.JalderenEnumWrapper;
import com.jalderen.jalderen.model.JalderenUser;

import android.content.Context;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Callable;

import apiserver.ApiServer;
import io.realm.Realm;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The app's API managers against the replacement server: sign-up and login, the nearby search,
 * a relation toggle, message paging and the option lists. The server keeps its accounts for the
 * whole JVM, so each test uses its own Facebook ids and user names.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiManagersTest {

    private ApiServer server;
    private Context context;

    @Before
    public void setUp() {
        server = Host.server();
        context = RuntimeEnvironment.getApplication();
        // A register or a login of another test may have switched the address (statics stay
        // within the JVM); start from the app's first address again.
        RetroFitWrapper.api_link = NetworkConstants.API_URL;
    }

    @Test
    public void unknownIdentityGets401ThenRegisterAndLoginGiveTheUser() throws Exception {
        // No account uses this token yet, so the first login is refused.
        String fbToken = "fb-token-api-700001";
        Answer unknown = new Answer();
        AuthManager.login(fbToken, 52.0, 4.0, "1.0", unknown);
        // The code LoginActivity goes to sign-up on (the JDK's client drops a 401's body).
        assertEquals(401, unknown.error().getStatusCode());

        // The uploaded picture is a three-byte temporary file sent as image/jpeg.
        File picture = File.createTempFile("face", ".jpg");
        picture.deleteOnExit();
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        Answer registered = register(fbToken, picture);
        JalderenUser user = registered.<UserResponse>value().getUser();
        assertEquals("robin_api", user.getUserName());
        assertEquals("METRIC", user.getUnits());
        assertNotNull(user.getToken());

        // A second sign-up of that identity: the error body's code and message, as SignUpFragment shows them.
        JalderenWebServiceError error = register(fbToken, picture).error();
        // Registering the same Facebook token twice gives 409 and the server's message.
        assertEquals(409, error.getStatusCode());
        assertEquals("An account already exists for this Facebook login.", error.getStatusMessage());
        // An error page that is not JSON, e.g. a proxy's, gives its status code.
        Response page = new Response(NetworkConstants.API_URL, 502, "Bad Gateway", new ArrayList<Header>(), new TypedString("<html>Bad Gateway</html>"));
        RetrofitError bad = RetrofitError.httpError(page.getUrl(), page, new GsonConverter(new Gson()), JalderenWebServiceError.class);
        // constructFromRetrofitError still reports the HTTP status.
        assertEquals(502, JalderenWebServiceError.constructFromRetrofitError(bad).getStatusCode());

        Answer login = new Answer();
        // Login now finds the registered account, with the same id.
        AuthManager.login(fbToken, 52.0, 4.0, "1.0", login);
        JalderenUser again = login.<UserResponse>value().getUser();
        assertEquals(user.getId(), again.getId());
        // The login's token (renewed through updateToken) is the one the API now takes.
        Answer profile = new Answer();
        // Fetching the profile with the login's token shows the API accepts it.
        UsersManager.getUserProfile(again.getToken(), 52.0, 4.0, profile);
        assertEquals(user.getId(), profile.<UserResponse>value().getUser().getId());
    }

    @Test
    public void nearbySearchSortsByDistanceAndAppliesTheRadius() {
        // The searcher stands at -45, 170. Roughly, near is 0.1 degree of latitude away (about 11
        // km), mid 1 degree of longitude (about 79 km at this latitude) and far 5 degrees (about
        // 390 km).
        int me = server.addUser("fb-token-api-700101", "nbq_me", "Me", "me@example.com", "1991-01-01", "IMPERIAL", -45.0, 170.0, null);
        // Added far-first, so the id order is not the distance order.
        server.addUser("fb-token-api-700102", "nbq_far", "Far", "far@example.com", "1991-01-01", "IMPERIAL", -45.0, 175.0, null);
        server.addUser("fb-token-api-700103", "nbq_near", "Near", "near@example.com", "1991-01-01", "IMPERIAL", -45.1, 170.0, null);
        server.addUser("fb-token-api-700104", "nbq_mid", "Mid", "mid@example.com", "1991-01-01", "IMPERIAL", -45.0, 171.0, null);

        // With no radius all three come back, nearest first; the searcher is not in the list.
        List<NearbyUserResponse> all = nearby(me, null);
        assertEquals(Arrays.asList("nbq_near", "nbq_mid", "nbq_far"), names(all));
        assertTrue(all.get(0).getDistance() < all.get(1).getDistance() && all.get(1).getDistance() < all.get(2).getDistance());
        // A radius of 100 keeps near and mid and drops far, about 390 km away.
        assertEquals(Arrays.asList("nbq_near", "nbq_mid"), names(nearby(me, "100")));
    }

    @Test
    public void likeTogglesOnThenOff() {
        int me = server.addUser("fb-token-api-700201", "tg_me", "Me", "tgme@example.com", "1991-01-01", "IMPERIAL", 30.0, 30.0, null);
        int other = server.addUser("fb-token-api-700202", "tg_other", "Other", "tgo@example.com", "1991-01-01", "IMPERIAL", 30.1, 30.0, null);
        // The same like request is sent twice, and each result records whether the target is liked
        // afterwards.
        boolean[] liked = new boolean[2];
        for (int i = 0; i < 2; i++) {
            Answer answer = new Answer();
            UsersManager.crushUser(context, new RequestUserLike(context).setLikedId(other)
                    .setToken(server.tokenOf(me)).setLatitude(30.0).setLongitude(30.0), answer);
            // The response describes the liked user, not the caller.
            JalderenUser target = answer.<UserResponse>value().getUser();
            assertEquals(String.valueOf(other), target.getId());
            liked[i] = target.isLiked();
        }
        // The first call sets the like, the second clears it.
        assertTrue(liked[0]);
        assertFalse(liked[1]);
    }

    @Test
    public void messagesPageByDirection() {
        int me = server.addUser("fb-token-api-700301", "msg_me", "Me", "msgme@example.com", "1991-01-01", "IMPERIAL", 20.0, 20.0, null);
        int other = server.addUser("fb-token-api-700302", "msg_other", "Other", "msgo@example.com", "1991-01-01", "IMPERIAL", 20.1, 20.0, null);
        int[] ids = new int[5];
        // m0, m2 and m4 come from me, m1 and m3 from the other user.
        for (int i = 0; i < ids.length; i++) {
            int from = i % 2 == 0 ? me : other;
            Answer sent = new Answer();
            MessageManager.createMessage(context, new RequestCreateMessage(context).setRecipientId(from == me ? other : me)
                    .setMessage("m" + i).setToken(server.tokenOf(from)).setLatitude(20.0).setLongitude(20.0), sent);
            // Ids are kept so later pages can start from m3 and from m1.
            ids[i] = sent.<CreateMessageResponse>value().getUserMessage().getId();
        }

        // No direction and last id 0 give the newest page, m3 and m4, oldest first.
        assertEquals(Arrays.asList("m3", "m4"), thread(me, other, null, 0));
        // "<" with m3's id gives the two before it, m1 and m2.
        assertEquals(Arrays.asList("m1", "m2"), thread(me, other, "<", ids[3]));
        // ">" with m1's id gives the two after it, m2 and m3.
        assertEquals(Arrays.asList("m2", "m3"), thread(me, other, ">", ids[1]));
    }

    @Test
    public void enumsGiveEveryListTheWrapperStores() {
        int me = server.addUser("fb-token-api-700401", "enum_me", "Me", "enum@example.com", "1991-01-01", "IMPERIAL", 10.0, 10.0, null);
        Answer answer = new Answer();
        UserProfileManager.getEnums(server.tokenOf(me), 10.0, 10.0, answer);
        // The wrapper writes the lists into the default Realm, which is read back below.
        JalderenEnumWrapper.saveEnumResponse(context, answer.<EnumResponse>value());

        Realm realm = Realm.getDefaultInstance();
        for (JalderenEnumWrapper.JalderenEnumerations type : JalderenEnumWrapper.JalderenEnumerations.values()) {
            // More than the placeholder entry each list starts with.
            assertTrue(type.name(), realm.where(JalderenEnum.class).equalTo("type", type.name()).findAll().size() > 1);
        }
        realm.close();
    }

    /**
     * Registers robin_api with a fixed profile; GregorianCalendar months are zero-based, so the
     * birthday is 4 March 1990.
     */
    private static Answer register(String fbToken, File picture) {
        Answer answer = new Answer();
        AuthManager.register("robin@example.com", "Robin Api", "robin_api", new TypedFile("image/jpeg", picture),
                new GregorianCalendar(1990, 2, 4).getTime(), fbToken, 52.0, 4.0, false, answer);
        return answer;
    }

    /**
     * Searches from -45, 170 with the query nbq_, which every user of the nearby test has in their
     * name; radius is null for the unlimited search.
     */
    private List<NearbyUserResponse> nearby(int userId, String radius) {
        Answer answer = new Answer();
        UsersManager.retrieveNearbyUsers(context, new RequestRetrieveNearbyUsers(context).setQuery("nbq_").setRadius(radius)
                .setToken(server.tokenOf(userId)).setLatitude(-45.0).setLongitude(170.0), answer);
        return answer.value();
    }

    private static List<String> names(List<NearbyUserResponse> users) {
        List<String> names = new ArrayList<>();
        for (NearbyUserResponse user : users) {
            names.add(user.getUserName());
        }
        return names;
    }

    /** The texts of one page of the thread, two messages a page, as the caller sees it. */
    private List<String> thread(int userId, int otherId, String direction, int lastId) {
        Answer answer = new Answer();
        MessageManager.listMessages(context, new RequestMessageList(context).setRecipientId(otherId).setLimit("2")
                .setDirection(direction).setLastId(lastId).setToken(server.tokenOf(userId)).setLatitude(20.0).setLongitude(20.0), answer);
        List<String> texts = new ArrayList<>();
        for (MessageResponse message : answer.<List<MessageResponse>>value()) {
            texts.add(message.getUserMessage().getMessage());
        }
        return texts;
    }

    /** Takes any manager's answer; value() and error() run the main looper until it arrives. */
    private static final class Answer implements LoginCallback, RegisterCallback, GetUserProfileCallback, RetrieveUsersCallback,
            UserActionCallback, MessageCallback, CreateMessageCallback, GetEnumCallback {

        /**
         * Set only by set(), after value and error.
         */
        private boolean done;
        private Object value;
        private JalderenWebServiceError error;

        /**
         * Each callback below passes null for one of value and error, so exactly one side holds
         * the outcome unless the response itself is null.
         */
        private void set(Object value, JalderenWebServiceError error) {
            this.value = value;
            this.error = error;
            done = true;
        }

        /**
         * The cast is unchecked: the caller names the response type, and a wrong one surfaces as
         * ClassCastException where the result is used.
         */
        @SuppressWarnings("unchecked")
        <T> T value() {
            await();
            // Fails with the error's text if the call failed.
            assertNull(String.valueOf(error), error);
            return (T) value;
        }

        JalderenWebServiceError error() {
            await();
            // Fails, showing the value, if the call succeeded.
            assertNotNull("an error, not " + value, error);
            return error;
        }

        private void await() {
            // Waits through Host.waitFor until a callback has set done.
            Host.waitFor("the API's answer", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return done;
                }
            });
        }

        /**
         * Success callbacks store the response with no error; the matching failure callbacks store
         * only the error.
         */
        @Override public void onLoginSuccess(UserResponse r) { set(r, null); }
        @Override public void onLoginError(JalderenWebServiceError e) { set(null, e); }
        @Override public void onRegisterSuccess(UserResponse r) { set(r, null); }
        @Override public void onRegisterError(JalderenWebServiceError e) { set(null, e); }
        @Override public void onGetUserProfileSuccess(UserResponse r) { set(r, null); }
        @Override public void onGetUserProfileError(JalderenWebServiceError e) { set(null, e); }
        @Override public void onRetrieveSuccess(List<NearbyUserResponse> r) { set(r, null); }
        @Override public void onRetrieveFailure(JalderenWebServiceError e) { set(null, e); }
        @Override public void onUserActionSuccess(UserResponse r) { set(r, null); }
        @Override public void onUserActionFailure(JalderenWebServiceError e) { set(null, e); }
        @Override public void onRetrieveMessageListSuccess(List<MessageResponse> r) { set(r, null); }
        @Override public void onRetrieveMessageListFailure(JalderenWebServiceError e) { set(null, e); }
        @Override public void onCreateMessageSuccess(CreateMessageResponse r) { set(r, null); }
        @Override public void onCreateMessageFailure(JalderenWebServiceError e) { set(null, e); }
        @Override public void onGetEnumSuccess(EnumResponse r) { set(r, null); }
        @Override public void onGetEnumError(JalderenWebServiceError e) { set(null, e); }
    }
}
