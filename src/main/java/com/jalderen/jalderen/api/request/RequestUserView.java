/*
 * Builds a request body naming one viewed user, sent as view_id, with the inherited token and
 * coordinates; the overrides narrow setter return types so chains stay on this class.
 */
package com.jalderen.jalderen.api.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class RequestUserView extends BaseRequest {

    /**
     * An int defaulting to 0 until setViewId is called.
     */
    @SerializedName("view_id")
    int viewId;

    /**
     * transient, so Gson skips it when writing the body.
     */
    transient Context mContext;

    @Override
    public String getToken() {
        return super.getToken();
    }

    @Override
    public RequestUserView setToken(String token) {
        return (RequestUserView) super.setToken(token);
    }

    @Override
    public double getLatitude() {
        return super.getLatitude();
    }

    @Override
    public RequestUserView setLatitude(double latitude) {
        return (RequestUserView) super.setLatitude(latitude);
    }

    @Override
    public double getLongitude() {
        return super.getLongitude();
    }

    @Override
    public RequestUserView setLongitude(double longitude) {
        return (RequestUserView) super.setLongitude(longitude);
    }

    public RequestUserView(Context context) {
        mContext = context;
    }

    public int getViewId() {
        return viewId;
    }

    /**
     * Returns this so it can follow setToken in one chain.
     */
    public RequestUserView setViewId(int viewId) {
        this.viewId = viewId;
        return this;
    }

}
