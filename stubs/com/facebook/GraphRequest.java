package com.facebook;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's GraphRequest: a Graph API request answered, without network, by
 * the Graph stand-in from the signed-in FacebookAccount, on the main thread. It knows:
 * "me" (or "/me") with "fields" (id, name, first_name, last_name, email, gender, birthday,
 * albums); "/{profile album id}/photos" paged by "limit" and "after"; and "/" with "ids" (photo
 * ids) answering each photo's icon, picture and images as file:// URIs. Any other request, or the
 * token of another account, gets an error.
 */
public class GraphRequest {

    private static final int DEFAULT_PAGE_SIZE = 25;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private final HttpMethod httpMethod;
    private Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? new Bundle(parameters) : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters != null ? new Bundle(parameters) : new Bundle();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Answers on the main thread, after the caller's current work.
     */
    public void executeAsync() {
        // Unlike the SDK, whose executeAsync returns the GraphRequestAsyncTask that runs the
        // request, this stub returns nothing and builds the answer inside the posted runnable on
        // the main thread, not on a background thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = answer();
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    /**
     * These accessors are package-private in this stub, whereas the SDK's getAccessToken,
     * getGraphPath, getParameters, getHttpMethod and getCallback are public.
     */
    AccessToken getAccessToken() {
        return accessToken;
    }

    String getGraphPath() {
        return graphPath;
    }

    Bundle getParameters() {
        return parameters;
    }

    HttpMethod getHttpMethod() {
        return httpMethod;
    }

    Callback getCallback() {
        return callback;
    }

    /* The Graph stand-in */

    private GraphResponse answer() {
        FacebookAccount account = FacebookAccount.getSignedInAccount();
        if (accessToken == null || !account.getToken().equals(accessToken.getToken())) {
            return error(190, "OAuthException", "Error validating access token: the session is invalid.");
        }
        String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        try {
            if (httpMethod == HttpMethod.GET && path.equals("me")) {
                return success(me(account));
            }
            if (httpMethod == HttpMethod.GET && path.equals(account.getProfileAlbumId() + "/photos")) {
                return success(photoPage(account));
            }
            if (httpMethod == HttpMethod.GET && path.isEmpty() && parameters.getString("ids") != null) {
                return photos(account);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return error(100, "GraphMethodException", "Unsupported " + httpMethod.name().toLowerCase() + " request: " + graphPath);
    }

    private JSONObject me(FacebookAccount account) throws JSONException {
        JSONObject me = new JSONObject();
        me.put("id", account.getId());
        List<String> fields = fields();
        if (fields.isEmpty()) {
            fields.add("name");
        }
        String name = account.getName();
        for (String field : fields) {
            switch (field) {
                case "name": me.put("name", name); break;
                case "first_name": me.put("first_name", name.split(" ")[0]); break;
                case "last_name": me.put("last_name", name.substring(name.lastIndexOf(' ') + 1)); break;
                case "email": me.put("email", account.getEmail()); break;
                case "gender": me.put("gender", account.getGender()); break;
                case "birthday": me.put("birthday", account.getBirthday()); break;
                case "albums":
                    JSONObject album = new JSONObject().put("id", account.getProfileAlbumId()).put("type", "profile");
                    me.put("albums", new JSONObject().put("data", new JSONArray().put(album)));
                    break;
                default:
                    // Fields the test account has no value for are left out, as Facebook leaves
                    // out what the user did not share.
                    break;
            }
        }
        return me;
    }

    /**
     * The photo ids of the profile album from the "after" cursor (a photo index) on, at most
     * "limit" of them, with a next link when more follow.
     */
    private JSONObject photoPage(FacebookAccount account) throws JSONException {
        int limit = intParameter("limit", DEFAULT_PAGE_SIZE);
        int start = intParameter("after", 0);
        int end = Math.min(account.getPhotoCount(), start + limit);
        JSONArray data = new JSONArray();
        for (int i = start; i < end; i++) {
            data.put(new JSONObject().put("id", account.getPhotoId(i)));
        }
        JSONObject paging = new JSONObject().put("cursors", new JSONObject()
                .put("before", String.valueOf(start)).put("after", String.valueOf(end)));
        if (end < account.getPhotoCount()) {
            paging.put("next", "https://graph.facebook.com/" + account.getProfileAlbumId()
                    + "/photos?limit=" + limit + "&after=" + end);
        }
        return new JSONObject().put("data", data).put("paging", paging);
    }

    private GraphResponse photos(FacebookAccount account) throws JSONException {
        Context context = FacebookSdk.getApplicationContext();
        if (context == null) {
            return error(-1, "FacebookSdkNotInitializedException", "The SDK has not been initialized.");
        }
        JSONObject photos = new JSONObject();
        for (String photoId : parameters.getString("ids").split(",")) {
            int index = account.indexOfPhoto(photoId.trim());
            if (index < 0) {
                return error(100, "OAuthException", "(#100) Object " + photoId + " does not exist.");
            }
            String uri;
            try {
                uri = account.getPhotoUri(context, index);
            } catch (IOException e) {
                return error(-1, "IOException", e.getMessage());
            }
            JSONObject image = new JSONObject().put("height", FacebookAccount.PHOTO_SIZE)
                    .put("width", FacebookAccount.PHOTO_SIZE).put("source", uri);
            photos.put(photoId.trim(), new JSONObject().put("id", photoId.trim()).put("icon", uri)
                    .put("picture", uri).put("images", new JSONArray().put(image)));
        }
        return success(photos);
    }

    /**
     * The top-level names in the "fields" parameter, e.g. "albums" from "albums{id,type}".
     */
    private List<String> fields() {
        List<String> fields = new ArrayList<>();
        String text = parameters.getString("fields", "");
        StringBuilder name = new StringBuilder();
        int depth = 0;
        for (char c : (text + ",").toCharArray()) {
            if (c == '{') {
                depth++;
            } else if (c == '}') {
                depth--;
            } else if (depth == 0 && c == ',') {
                if (name.toString().trim().length() > 0) {
                    fields.add(name.toString().trim());
                }
                name.setLength(0);
            } else if (depth == 0) {
                name.append(c);
            }
        }
        return fields;
    }

    @SuppressWarnings("deprecation")
    private int intParameter(String key, int defaultValue) {
        Object value = parameters.get(key);
        return value != null ? Integer.parseInt(value.toString()) : defaultValue;
    }

    private GraphResponse success(JSONObject object) {
        return new GraphResponse(this, object, object.toString(), null);
    }

    private GraphResponse error(int code, String type, String message) {
        String raw;
        try {
            raw = new JSONObject().put("error", new JSONObject()
                    .put("message", message).put("type", type).put("code", code)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new GraphResponse(this, null, raw, new FacebookRequestError(code, type, message));
    }
}
