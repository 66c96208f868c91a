/*
 * Sends asynchronous Facebook Graph API requests for the signed-in user and turns each raw JSON
 * response into model objects for a caller-supplied callback, so every public method returns at
 * once and reports later. Profile details and photo links are parsed with a shared Gson that
 * understands several birthday formats, while photo pages use a plain Gson. Listing photos is a
 * chain: the first call finds the profile album among the user's albums, then fetches that album's
 * photos. Later calls pass back the previous page, whose stored GraphResponse yields the request
 * for the next page.
 */
package com.jalderen.jalderen.api;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.jalderen.jalderen.api.callback.GetFbProfileInformationCallback;
import com.jalderen.jalderen.api.callback.GetFbUserPhotoLinksCallback;
import com.jalderen.jalderen.api.callback.GetFbUserPhotoListCallback;
import com.jalderen.jalderen.model.FbAlbumId;
import com.jalderen.jalderen.model.FbAlbumPage;
import com.jalderen.jalderen.model.FbPhotoData;
import com.jalderen.jalderen.model.FbPhotoId;
import com.jalderen.jalderen.model.FbPhotoPage;
import com.jalderen.jalderen.model.FbProfile;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class FbGraphWrapper {

    /**
     * DateDeserializer tries these patterns in this order. SimpleDateFormat.parse accepts a
     * matching prefix, so if "MM/dd" came first it would turn "03/15/1990" into March 15 with no
     * year.
     */
    private static final String[] DATE_FORMATS = {
            "MM/dd/yyyy",
            "MM/dd",
            "yyyy"};

    /**
     * Shared parser for profile and photo-link responses; every Date field goes through
     * DateDeserializer instead of Gson's default date handling.
     */
    static Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, new DateDeserializer())
            .create();

    /**
     * Asks /me for birthday, email, gender and name, and reports either an FbProfile or the
     * response's FacebookRequestError, which can be null when parsing failed without a Graph
     * error.
     */
    public static void getFbProfileInformation(@NonNull final GetFbProfileInformationCallback callback) {
        Bundle params = new Bundle();
        params.putString("fields", new StringBuilder()
                .append("birthday").append(',')
                .append("email").append(',')
                .append("gender").append(',')
                .append("name")
                .toString());
        // The request carries whatever access token is current when this method runs, not when the
        // callback fires.
        new GraphRequest(AccessToken.getCurrentAccessToken(),
                "/me",
                params,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        FbProfile fbProfile = null;
                        try {
                            // A null raw response makes fromJson return null rather than throw, so
                            // that case reaches the error branch below.
                            fbProfile = gson.fromJson(response.getRawResponse(), new TypeToken<FbProfile>() {}.getType());
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            // On malformed JSON there may be no Graph error, so callers must
                            // accept a null error argument.
                            callback.onGetFbProfileError(response.getError());
                            return;
                        }
                        // Both checks are needed, because a Graph error body still parses into an
                        // FbProfile whose fields are mostly empty.
                        if(fbProfile != null && response.getError() == null) {
                            callback.onGetFbProfileSuccess(fbProfile);
                        } else {
                            callback.onGetFbProfileError(response.getError());
                        }
                    }
                }
        ).executeAsync();

    }


    /**
     * Delivers one page of the user's profile-album photos. Pass null for the first page. For the
     * next page, pass the FbPhotoPage from the previous success, because that page holds the
     * GraphResponse used for paging. pageSize becomes the limit on the album photo request built
     * here; follow-up requests are built by the SDK from the previous response.
     */
    public static void getFbUserPhotoList(@Nullable final FbPhotoPage page,
                                          final int pageSize,
                                          @NonNull final GetFbUserPhotoListCallback callback) {

        GraphRequest photoRequest;

        final Bundle pictureParams = new Bundle();
        pictureParams.putInt("limit", pageSize);

        // Completion handler shared by the first photo request and every follow-up page. It
        // attaches the GraphResponse to the parsed page so a later call can continue from it.
        final GraphRequest.Callback photoCallback = new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if(response.getRawResponse() != null && response.getError() == null) {
                    GraphRequest nextPage = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
                    // Parsed with a plain Gson, so any Date field here gets Gson's default
                    // handling, not DateDeserializer.
                    FbPhotoPage photoPage = new GsonBuilder().create().fromJson(response.getRawResponse(), FbPhotoPage.class);
                    photoPage.setResponse(response);
                    callback.onGetFbUserPhotoListSuccess(photoPage);
                } else {
                    callback.onGetFbUserPhotoListError(response.getError());
                }
            }
        };

        // Continuation: no album lookup, only the NEXT request derived from the previous page's
        // response.
        if(page != null) {
            photoRequest = page.getResponse().getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
            // Null means the previous page was the last one; this is reported as an error with no
            // Graph error attached.
            if(photoRequest == null) {
                callback.onGetFbUserPhotoListError(null);
                return;
            }
            photoRequest.setCallback(photoCallback);
        } else {
            // first we fetch the profile album
            // then we fetch the photos from the album and convert them to photojson
            final Bundle albumParams = new Bundle();
            albumParams.putString("fields", new StringBuilder()
                    .append("albums")
                    .append("{")
                    .append("id").append(',')
                    .append("type")
                    .append("}")
                    .toString());
            // This is also sent as a top-level type parameter, yet the callback below still
            // filters the albums by type itself.
            albumParams.putString("type", "profile");


            // Created without a callback. The album-handling callback is attached next so it can
            // refer to itself as this when requesting further album pages.
            photoRequest = new GraphRequest(AccessToken.getCurrentAccessToken(),
                    "me",
                    albumParams,
                    HttpMethod.GET,
                    null);
             photoRequest.setCallback(new GraphRequest.Callback() {
                 @Override
                 public void onCompleted(GraphResponse response) {

                     // The response must contain an albums object; anything else is reported with
                     // whatever Graph error it carries.
                     if (response.getRawResponse() != null && response.getJSONObject() != null && response.getJSONObject().optJSONObject("albums") != null && response.getError() == null) {
                         // Only the nested albums object is parsed, giving a page of album ids and
                         // types.
                         FbAlbumPage albumPage = new GsonBuilder().create().fromJson(response.getJSONObject().optJSONObject("albums").toString(), FbAlbumPage.class);

                         FbAlbumId profileAlbumId = null;

                         // The first album whose type is exactly "profile" wins, and any later
                         // match is ignored.
                         for (FbAlbumId albumId : albumPage.getData()) {
                             if (albumId.getType().equals("profile")) {
                                 profileAlbumId = albumId;
                                 break;
                             }
                         }

                         if (profileAlbumId != null) {
                             // Fetches that album's photos with the caller's limit. The shared
                             // photo callback handles the result, so the first page arrives the
                             // same way as every later one.
                             GraphRequest profileAlbumPageRequest = new GraphRequest(AccessToken.getCurrentAccessToken(),
                                     "/" + profileAlbumId.getId() + "/photos",
                                     pictureParams,
                                     HttpMethod.GET,
                                     null);
                             profileAlbumPageRequest.setCallback(photoCallback);
                             profileAlbumPageRequest.executeAsync();
                         } else {
                             // No profile album on this page, so the response is attached to allow
                             // requesting the next album page.
                             albumPage.setResponse(response);
                             if (albumPage.hasNextpage()) {
                                 GraphRequest nextpage = albumPage.getResponse().getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
                                 if (nextpage == null) {
                                     callback.onGetFbUserPhotoListError(null);
                                     return;
                                 }
                                 // Reuses this same callback, so the next album page goes through
                                 // the same checks as the first response.
                                 nextpage.setCallback(this);
                                 nextpage.executeAsync();
                             } else {
                                 // Album paging has ended without a profile album; the error
                                 // carries no Graph error.
                                 callback.onGetFbUserPhotoListError(null);
                                 return;
                             }
                         }

                     } else {
                         callback.onGetFbUserPhotoListError(response.getError());
                     }
                 }
             });
        }

        //execute the request created above
        photoRequest.executeAsync();
    }


    /**
     * Fetches image details for several photo ids in one Graph call to the root path with an ids
     * parameter, and reports the parsed FbPhotoData values as a list.
     */
    public static void getFbUserPhotoLinks(@NonNull List<FbPhotoId> photoIds,
                                           @NonNull final GetFbUserPhotoLinksCallback callback) {

        // With nothing to ask for, this fails at once with a null error instead of sending an
        // empty ids value.
        if (photoIds.size() == 0) {
            callback.onGetFbUserPhotoLinksError(null);
            return;
        }

        Bundle photoParams = new Bundle();
        photoParams.putString("fields", "icon,images,picture");

        StringBuilder photoIdsBuilder = new StringBuilder("");

        final int size = photoIds.size();
        // Joins the ids with commas and no trailing comma: ids 11, 22 and 33 give "11,22,33",
        // because the size - 1 check skips the separator after the last id.
        for (int i = 0; i < size; i++) {
            photoIdsBuilder.append(photoIds.get(i).getId());
            if (size - 1 != i) {
                photoIdsBuilder.append(',');
            }
        }
        photoParams.putString("ids", photoIdsBuilder.toString());

        GraphRequest photoInfoRequest = new GraphRequest(AccessToken.getCurrentAccessToken(),
                "/",
                photoParams,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {

                        String rawResponse = response.getRawResponse();

                        // Graph answers an ids query with one JSON object keyed by photo id, which
                        // is why this parses into a map.
                        Map<String, FbPhotoData> requestedPhotoData = gson.fromJson(response.getRawResponse(), new TypeToken<Map<String, FbPhotoData>>() {
                        }.getType());

                        if (response.getError() != null) {

                            callback.onGetFbUserPhotoLinksError(response.getError());

                        } else {

                            ArrayList<FbPhotoData> links = new ArrayList<FbPhotoData>();
                            // Only the map's values are kept, so the results are not paired back
                            // to the requested ids.
                            links.addAll(requestedPhotoData.values());

                            callback.onGetFbUserPhotoLinksSuccess(links);
                        }

                    }
                }
        );

        photoInfoRequest.executeAsync();

    }


    /**
     * Gson hook for Date fields. It tries each DATE_FORMATS pattern with a new US-locale
     * SimpleDateFormat, so no parser instance is shared between threads, and returns the first
     * success. For example, "1990" fails both slash patterns and parses as yyyy, while "03/15"
     * parses as MM/dd with the year left at the 1970 default.
     */
    public static class DateDeserializer implements JsonDeserializer<Date> {
        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            for (String format : DATE_FORMATS) {
                try {
                    return new SimpleDateFormat(format, Locale.US).parse(json.getAsString());
                } catch (ParseException ignore) {}
            }
            // An unparseable date becomes null instead of failing the parse of the whole response.
            return null;
        }
    }

}
