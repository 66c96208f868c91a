package com.facebook;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's GraphResponse: the Graph stand-in's answer to a GraphRequest,
 * as JSON (null on error) and as its raw text, or an error.
 */
public class GraphResponse {

    public enum PagingDirection {
        NEXT, PREVIOUS
    }

    /**
     * transient: the app keeps responses inside objects Gson reads (FbPhotoPage, FbAlbumPage), and
     * on the JVM Gson may not open the JDK classes a request's Bundle reaches.
     */
    private final transient GraphRequest request;
    private final JSONObject jsonObject;
    private final String rawResponse;
    private final FacebookRequestError error;

    GraphResponse(GraphRequest request, JSONObject jsonObject, String rawResponse, FacebookRequestError error) {
        this.request = request;
        this.jsonObject = jsonObject;
        this.rawResponse = rawResponse;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public String getRawResponse() {
        return rawResponse;
    }

    public FacebookRequestError getError() {
        return error;
    }

    /**
     * The request for the next (or previous) page of a paged answer, with the same access token,
     * path, parameters and callback plus the page cursor; null when the answer has no such page.
     */
    public GraphRequest getRequestForPagedResults(PagingDirection direction) {
        JSONObject paging = jsonObject != null ? jsonObject.optJSONObject("paging") : null;
        String link = direction == PagingDirection.NEXT ? "next" : "previous";
        String cursor = direction == PagingDirection.NEXT ? "after" : "before";
        if (paging == null || !paging.has(link) || paging.optJSONObject("cursors") == null) {
            return null;
        }
        Bundle parameters = new Bundle(request.getParameters());
        parameters.remove("after");
        parameters.remove("before");
        parameters.putString(cursor, paging.optJSONObject("cursors").optString(cursor));
        return new GraphRequest(request.getAccessToken(), request.getGraphPath(), parameters,
                request.getHttpMethod(), request.getCallback());
    }
}
