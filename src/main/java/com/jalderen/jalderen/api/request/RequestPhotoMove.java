/*
 * Builds a request body naming one user picture, sent as user_picture_id, with the inherited token
 * and coordinates; the overrides narrow each setter's return type so a chain keeps this class.
 */
package com.jalderen.jalderen.api.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class RequestPhotoMove extends BaseRequest {

    /**
     * An int defaulting to 0 until setUserPictureId runs.
     */
    @SerializedName("user_picture_id")
    int userPictureId;

    /**
     * transient keeps the Context out of the JSON body.
     */
    transient Context mContext;

    @Override
    public String getToken() {
        return super.getToken();
    }

    @Override
    public RequestPhotoMove setToken(String token) {
        return (RequestPhotoMove) super.setToken(token);
    }

    @Override
    public double getLatitude() {
        return super.getLatitude();
    }

    @Override
    public RequestPhotoMove setLatitude(double latitude) {
        return (RequestPhotoMove) super.setLatitude(latitude);
    }

    @Override
    public double getLongitude() {
        return super.getLongitude();
    }

    @Override
    public RequestPhotoMove setLongitude(double longitude) {
        return (RequestPhotoMove) super.setLongitude(longitude);
    }

    public RequestPhotoMove(Context context) {
        mContext = context;
    }

    public int getUserPictureId() {
        return userPictureId;
    }

    /**
     * Returns this to end or continue a setter chain.
     */
    public RequestPhotoMove setUserPictureId(int userPictureId) {
        this.userPictureId = userPictureId;
        return this;
    }

}
