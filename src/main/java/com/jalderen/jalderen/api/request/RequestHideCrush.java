/*
 * Builds a request body naming one liker, sent as liker_id, alongside the shared token and
 * coordinates; its setters return this type for chaining.
 */
package com.jalderen.jalderen.api.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class RequestHideCrush extends BaseRequest {

    /**
     * An int, so it defaults to 0 when setLikerId is never called.
     */
    @SerializedName("liker_id")
    int likerId;

    /**
     * transient, so the Context never appears in the JSON.
     */
    transient Context mContext;

    @Override
    public String getToken() {
        return super.getToken();
    }

    @Override
    public RequestHideCrush setToken(String token) {
        return (RequestHideCrush) super.setToken(token);
    }

    @Override
    public double getLatitude() {
        return super.getLatitude();
    }

    @Override
    public RequestHideCrush setLatitude(double latitude) {
        return (RequestHideCrush) super.setLatitude(latitude);
    }

    @Override
    public double getLongitude() {
        return super.getLongitude();
    }

    @Override
    public RequestHideCrush setLongitude(double longitude) {
        return (RequestHideCrush) super.setLongitude(longitude);
    }

    /**
     * Only stores the given Context; no field is required at construction, so all values come from
     * the setters.
     */
    public RequestHideCrush(Context context) {
        mContext = context;
    }

    public int getLikerId() {
        return likerId;
    }

    public RequestHideCrush setLikerId(int likerId) {
        this.likerId = likerId;
        return this;
    }

}
