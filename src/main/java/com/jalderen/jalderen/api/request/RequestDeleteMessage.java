/*
 * Builds a request body holding one recipient id, sent as recipient_id, along with the inherited
 * token and coordinates; the overrides return this concrete type so a setter chain stays on this
 * class.
 */
package com.jalderen.jalderen.api.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class RequestDeleteMessage extends BaseRequest {

    @SerializedName("recipient_id")
    int recipientId;

    /**
     * transient keeps the Context out of the serialized body.
     */
    transient Context mContext;

    public RequestDeleteMessage(Context context) {
        mContext = context;
    }

    @Override
    public String getToken() {
        return super.getToken();
    }

    @Override
    public RequestDeleteMessage setToken(String token) {
        return (RequestDeleteMessage) super.setToken(token);
    }

    @Override
    public double getLatitude() {
        return super.getLatitude();
    }

    @Override
    public RequestDeleteMessage setLatitude(double latitude) {
        return (RequestDeleteMessage) super.setLatitude(latitude);
    }

    @Override
    public double getLongitude() {
        return super.getLongitude();
    }

    @Override
    public RequestDeleteMessage setLongitude(double longitude) {
        return (RequestDeleteMessage) super.setLongitude(longitude);
    }

    public int getRecipientId() {
        return recipientId;
    }

    /**
     * Returns this so it can follow the narrowed base setters in one chain, e.g. new
     * RequestDeleteMessage(ctx).setToken(t).setRecipientId(5).
     */
    public RequestDeleteMessage setRecipientId(int recipientId) {
        this.recipientId = recipientId;
        return this;
    }

}
