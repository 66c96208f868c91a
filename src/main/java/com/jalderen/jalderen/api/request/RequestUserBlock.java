/*
 * Builds a request body naming one user to block, sent as blocked_id, together with the shared
 * token and coordinates; the overrides keep setter chains typed as this class.
 */
package com.jalderen.jalderen.api.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class RequestUserBlock extends BaseRequest {

    /**
     * int, so it holds 0 if setBlockedId is never called.
     */
    @SerializedName("blocked_id")
    int blockedId;

    /**
     * transient keeps the Context out of the JSON.
     */
    transient Context mContext;

    @Override
    public String getToken() {
        return super.getToken();
    }

    @Override
    public RequestUserBlock setToken(String token) {
        // The cast is sound because the base setter returns this.
        return (RequestUserBlock) super.setToken(token);
    }

    @Override
    public double getLatitude() {
        return super.getLatitude();
    }

    @Override
    public RequestUserBlock setLatitude(double latitude) {
        return (RequestUserBlock) super.setLatitude(latitude);
    }

    @Override
    public double getLongitude() {
        return super.getLongitude();
    }

    @Override
    public RequestUserBlock setLongitude(double longitude) {
        return (RequestUserBlock) super.setLongitude(longitude);
    }

    public RequestUserBlock(Context context) {
        mContext = context;
    }

    public int getBlockedId() {
        return blockedId;
    }

    /**
     * Returns this for chaining.
     */
    public RequestUserBlock setBlockedId(int blockedId) {
        this.blockedId = blockedId;
        return this;
    }

}
