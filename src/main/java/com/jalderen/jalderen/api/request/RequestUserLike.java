/*
 * Builds a request body naming one liked user, sent as liked_id, with the inherited token and
 * coordinates; each overridden setter returns this class so chains keep access to setLikedId.
 */
package com.jalderen.jalderen.api.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class RequestUserLike extends BaseRequest {

    /**
     * Defaults to 0 until setLikedId runs.
     */
    @SerializedName("liked_id")
    int likedId;

    /**
     * transient, so Gson leaves it out of the body.
     */
    transient Context mContext;

    @Override
    public String getToken() {
        return super.getToken();
    }

    @Override
    public RequestUserLike setToken(String token) {
        // The cast holds since the base setter returns this.
        return (RequestUserLike) super.setToken(token);
    }

    @Override
    public double getLatitude() {
        return super.getLatitude();
    }

    @Override
    public RequestUserLike setLatitude(double latitude) {
        return (RequestUserLike) super.setLatitude(latitude);
    }

    @Override
    public double getLongitude() {
        return super.getLongitude();
    }

    @Override
    public RequestUserLike setLongitude(double longitude) {
        return (RequestUserLike) super.setLongitude(longitude);
    }

    public RequestUserLike(Context context) {
        mContext = context;
    }

    public int getLikedId() {
        return likedId;
    }

    public RequestUserLike setLikedId(int likedId) {
        this.likedId = likedId;
        return this;
    }

}
