/*
 * Holds the Retrofit 1 client for the backend and declares each backend call as a JalderenApi
 * method. Clients are built by a RestAdapter with a Gson converter that ignores fields declared on
 * RealmObject, so Realm-backed models can be sent and received as JSON. setApi installs a
 * replacement implementation. getRetroFitAPI returns that implementation when one is set and
 * otherwise builds a client for api_link, while the Old and V2 variants always build a new client
 * for a fixed base URL. Each API method is asynchronous: it returns at once and reports through
 * the Retrofit Callback passed last.
 */
package com.jalderen.jalderen.api;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalderen.jalderen.api.request.MessageCountRequest;
import com.jalderen.jalderen.api.request.RequestDeleteMessage;
import com.jalderen.jalderen.api.request.RequestHideCrush;
import com.jalderen.jalderen.api.request.RequestMessageList;
import com.jalderen.jalderen.api.request.RequestMessageNotification;
import com.jalderen.jalderen.api.request.RequestPhotoMove;
import com.jalderen.jalderen.api.request.RequestRemoveAccount;
import com.jalderen.jalderen.api.request.RequestRetrieveNearbyUsers;
import com.jalderen.jalderen.api.request.RequestUserBlock;
import com.jalderen.jalderen.api.request.RequestUserLike;
import com.jalderen.jalderen.api.request.RequestUserReport;
import com.jalderen.jalderen.api.request.RequestUserView;
import com.jalderen.jalderen.api.request.RequestUserWishList;
import com.jalderen.jalderen.api.response.CreateMessageResponse;
import com.jalderen.jalderen.api.response.EnumResponse;
import com.jalderen.jalderen.api.response.MessageCountResponse;
import com.jalderen.jalderen.api.response.MessageResponse;
import com.jalderen.jalderen.api.response.NearbyUserResponse;
import com.jalderen.jalderen.api.response.RemoveAccountResponse;
import com.jalderen.jalderen.api.response.RemoveResponse;
import com.jalderen.jalderen.api.response.TokenResponse;
import com.jalderen.jalderen.api.response.UserResponse;
import com.jalderen.jalderen.model.JalderenUser;
import com.jalderen.jalderen.model.JalderenUserPicture;

import io.realm.RealmObject;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Headers;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;

public class RetroFitWrapper {

    /**
     * Installed implementation. It stays null until setApi is called, because getRetroFitAPI does
     * not store the clients it builds.
     */
    static JalderenApi api;
    /**
     * Base URL that getRetroFitAPI reads at build time; changing it only affects clients built
     * afterwards.
     */
    public static String api_link = NetworkConstants.API_URL;


    /**
     * Replaces the client that getRetroFitAPI and getApi return; passing null makes getRetroFitAPI
     * build from api_link again.
     */
    public static void setApi(JalderenApi api) {
        RetroFitWrapper.api = api;
    }

    /**
     * Returns only the installed client, which is null unless setApi was called.
     */
    public static JalderenApi getApi() {
        return api;
    }

    /**
     * With no installed client, this builds a new Gson, adapter and proxy on every call, so
     * repeated callers get separate instances.
     */
    public static JalderenApi getRetroFitAPI() {
        if (api == null) {

            Gson customGson = new GsonBuilder()
                    .setExclusionStrategies(new ExclusionStrategy() {
                        @Override
                        public boolean shouldSkipField(FieldAttributes f) {
                            // Skips only fields declared on RealmObject itself; fields declared by
                            // its subclasses are still serialized.
                            return f.getDeclaringClass().equals(RealmObject.class);
                        }

                        @Override
                        public boolean shouldSkipClass(Class<?> clazz) {
                            return false;
                        }
                    }).create();

            // BASIC logging records each request's method and URL and the response status and
            // timing, but not bodies.
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(api_link)

                    .setLogLevel(RestAdapter.LogLevel.BASIC)
                    .setConverter(new GsonConverter(customGson)).build();

            return restAdapter.create(JalderenApi.class);
        }
        return api;
    }

    /**
     * Like getRetroFitAPI, but it ignores both the installed client and api_link and always
     * targets NetworkConstants.API_URL.
     */
    public static JalderenApi getRetroFitAPIOld() {
        Gson customGson = new GsonBuilder()
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        return f.getDeclaringClass().equals(RealmObject.class);
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return false;
                    }
                }).create();

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(NetworkConstants.API_URL)

                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setConverter(new GsonConverter(customGson)).build();

        return restAdapter.create(JalderenApi.class);
    }

    /**
     * Same construction against NetworkConstants.API_V2. It uses the same JalderenApi interface,
     * so the same paths are resolved against the other base URL.
     */
    public static JalderenApi getRetroFitAPIV2() {

        Gson customGson = new GsonBuilder()
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        return f.getDeclaringClass().equals(RealmObject.class);
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return false;
                    }
                }).create();

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(NetworkConstants.API_V2)

                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setConverter(new GsonConverter(customGson)).build();

        return restAdapter.create(JalderenApi.class);
    }

    public interface JalderenApi {

        /**
         * checkLicense and agreeLicense post the same field to the same path; only the method name
         * differs.
         */
        @FormUrlEncoded
        @POST("/users/licenseByFacebook.json")
        void checkLicense(@Field("facebook_access_token") String access_token, Callback<String> callback);

        @FormUrlEncoded
        @POST("/users/licenseByFacebook.json")
        void agreeLicense(@Field("facebook_access_token") String access_token, Callback<String> callback);


        /**
         * Login authenticates with the Facebook token and also sends the location and app version;
         * the result arrives as a UserResponse.
         */
        @FormUrlEncoded
        @POST("/users/facebookLogin.json")
        void login(@Field("facebook_access_token") String accessToken,
                   @Field("lat") double lat,
                   @Field("lng") double lng,
                   @Field("ver") String appversion,
                   Callback<UserResponse> callback);


        @FormUrlEncoded
        @POST("/users/updateDeviceInfo.json")
        void sendDeviceInfo(@Field("facebook_access_token") String access_token,
                            @Field("appversion") String appversion,
                            @Field("os") String os,
                            Callback<UserResponse> callback);


        /**
         * Posts the given name as reported_user to the moderation report list path and expects a
         * JalderenUser back.
         */
        @FormUrlEncoded
        @POST("/ModerReports/getList.json")
        void checkNickName(@Field("reported_user") String username,
                           Callback<JalderenUser> callback);


        /**
         * Profile edits are keyed by the backend token rather than the Facebook token, and every
         * profile attribute travels in the same form.
         */
        @FormUrlEncoded
        @POST("/userProfiles/edit.json")
        void editUserProfile(@Field("token") String accessToken,
                             @Field("lat") double lat,
                             @Field("lng") double lng,
                             @Field("looking_for") String looking_for,
                             @Field("orientation") String orientation,
                             @Field("status") String status,
                             @Field("show_age") boolean show_age,
                             @Field("hair_color") String hair_color,
                             @Field("eye_color") String eye_color,
                             @Field("ethnicity") String ethnicity,
                             @Field("height") String height,
                             @Field("about_you") String about_you,
                             @Field("gender") String gender,
                             Callback<UserResponse> callback);


        /**
         * Account-level edit. emailNotifications goes as an int and units as a String, both passed
         * through as given.
         */
        @FormUrlEncoded
        @POST("/users/edit.json")
        void editUser(@Field("token") String accesstoken,
                      @Field("lat") double lat,
                      @Field("lng") double lng,
                      @Field("dob") String date_of_birth,
                      @Field("email") String email,
                      @Field("name") String full_name,
                      @Field("units") String units,
                      @Field("user_name") String username,
                      @Field("emailNotifications") int send_email_notifications,
                      Callback<UserResponse> callback);

        /**
         * Same path as editUser, but multipart so that a picture file can go with the account
         * fields; this variant does not send emailNotifications.
         */
        @Multipart
        @Headers({"Accept-Encoding:gzip,deflate", "Accept: */*", "Accept-Language: en-US,en;q=0.8"})
        @POST("/users/edit.json")
        void editUserChangePhoto(@Part("picture") TypedFile profile_picture,
                                 @Part("token") String accessToken,
                                 @Part("lat") double lat,
                                 @Part("lng") double lng,
                                 @Part("dob") String date_of_birth,
                                 @Part("email") String email,
                                 @Part("name") String full_name,
                                 @Part("units") String units,
                                 @Part("user_name") String username,
                                 Callback<UserResponse> callback);

        @FormUrlEncoded
        @POST("/userProfiles/enums.json")
        void enums(@Field("token") String accessToken,
                   @Field("lat") double lat,
                   @Field("lng") double lng,
                   Callback<EnumResponse> result);


        /**
         * Loads the token holder's own profile, unlike viewProfile, which takes a RequestUserView
         * body.
         */
        @FormUrlEncoded
        @POST("/users/profile.json")
        void getUserProfile(@Field("token") String accessToken,
                            @Field("lat") double lat,
                            @Field("lng") double lng,
                            Callback<UserResponse> result);

        @POST("/users/view.json")
        void viewProfile(@Body RequestUserView userView,
                         Callback<UserResponse> result);


        @FormUrlEncoded
        @POST("/users/updateToken.json")
        void updateToken(@Field("token") String accessToken,
                         Callback<TokenResponse> result);


        /**
         * Delete takes a RequestPhotoMove, the same body type that swapPhoto uses.
         */
        @POST("/userPictures/delete.json")
        void deletePhoto(@Body RequestPhotoMove photoMove,
                         Callback<RemoveResponse> result);

        /**
         * The upload sends order as a plain int part next to the file, and the JalderenUserPicture
         * reply is parsed with the same Gson.
         */
        @Headers({"Accept-Encoding:gzip,deflate", "Accept: */*", "Accept-Language: en-US,en;q=0.8"})
        @Multipart
        @POST("/userPictures/upload.json")

        void createPhoto(@Part("token") String token,
                         @Part("lat") double lat,
                         @Part("lng") double lng,
                         @Part("order") int order,
                         @Part("picture") TypedFile photo,
                         Callback<JalderenUserPicture> result

        );


        /**
         * Registration is multipart so the profile picture travels with the account fields, and it
         * authenticates with the Facebook token.
         */
        @Headers({"Accept-Encoding:gzip,deflate", "Accept: */*", "Accept-Language: en-US,en;q=0.8"})
        @Multipart
        @POST("/users/register.json")
        void register(@Part("email") String email,
                      @Part("name") String name,
                      @Part("user_name") String user_name,
                      @Part("dob") String dob,
                      @Part("units") String units,
                      @Part("facebook_access_token") String accessToken,
                      @Part("lat") double lat,
                      @Part("lng") double lng,
                      @Part("picture") TypedFile photos,

                      Callback<UserResponse> result

        );


        /**
         * Creates a message for the recipient given by its int id, with the text and a picture
         * file as parts.
         */
        @Multipart
        @Headers({"Accept-Encoding:gzip,deflate", "Accept: */*", "Accept-Language: en-US,en;q=0.8"})
        @POST("/userMessages/create.json")
        void createMessage(@Part("token") String token,
                           @Part("lat") double lat,
                           @Part("lng") double lng,
                           @Part("recipient_id") int recipient_id,
                           @Part("message") String message,
                           @Part("picture") TypedFile photo,

                           Callback<CreateMessageResponse> result

        );

        /**
         * Swap answers with a full UserResponse, unlike delete, which returns a RemoveResponse.
         */
        @POST("/userPictures/swap.json")
        void swapPhoto(@Body RequestPhotoMove photoMove,
                       Callback<UserResponse> result
        );


        /**
         * Account removal posts a RequestRemoveAccount body to the change-status path.
         */
        @POST("/users/changeStatus.json")
        void removeProfile(@Body RequestRemoveAccount removeAccount,
                           Callback<RemoveAccountResponse> result
        );


        @POST("/userMessageDeletes/delete.json")
        void deleteMessages(@Body RequestDeleteMessage deleteMessage,
                            Callback<RemoveResponse> result
        );

        /**
         * The list calls map a JSON array straight into a List through the Gson converter, so the
         * reply has to be an array.
         */
        @POST("/userMessages.json")
        void listMessages(@Body RequestMessageList messageList,
                          Callback<List<MessageResponse>> result
        );

        @POST("/userMessages/count.json")
        void getMessageCount(@Body MessageCountRequest messageCount,
                             Callback<MessageCountResponse> result
        );

        @POST("/userMessages/notifications.json")
        void messageNotification(@Body RequestMessageNotification messageNotification,
                                 Callback<List<MessageResponse>> result
        );


        /**
         * Nearby-user search also reads a bare JSON array, one NearbyUserResponse per element.
         */
        @POST("/users.json")
        void retrieveNearbyUsers(@Body RequestRetrieveNearbyUsers retrieveNearbyUsers,
                                 Callback<List<NearbyUserResponse>> result
        );

        /**
         * Block, wish-list and crush each post to a toggle path and answer with a UserResponse.
         */
        @POST("/userBlocks/toggle.json")
        void blockUser(@Body RequestUserBlock requestUserBlock,
                       Callback<UserResponse> result
        );

        /**
         * Hide answers with a RemoveResponse, while the toggle calls around it return a
         * UserResponse.
         */
        @POST("/userLikes/hide.json")
        void hideCrush(@Body RequestHideCrush hideCrush,
                       Callback<RemoveResponse> result
        );

        @POST("/userWishlists/toggle.json")
        void wishListUser(@Body RequestUserWishList wishList,
                          Callback<UserResponse> result
        );

        @POST("/userLikes/toggle.json")
        void crushUser(@Body RequestUserLike userLike,
                       Callback<UserResponse> result
        );


        /**
         * Report creation returns a RemoveResponse, the same reply type as hide and delete.
         */
        @POST("/userReports/create.json")
        void reportUser(@Body RequestUserReport userReport,
                        Callback<RemoveResponse> result
        );

    }
}
