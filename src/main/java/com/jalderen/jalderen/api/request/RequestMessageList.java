/*
 * Builds a paged message-list query for one recipient: recipient_id, limit, direction and last_id,
 * plus the inherited token and coordinates. limit and direction are Strings passed through as
 * given, while last_id is held as an int.
 */
package com.jalderen.jalderen.api.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class RequestMessageList extends BaseRequest {

    @SerializedName("recipient_id")
    int recipientId;
    String limit;
    String direction;

    /**
     * Serialized as a JSON number, since Gson reads the int field, not the String getter.
     */
    @SerializedName("last_id")
    int lastId;

    transient Context mContext;

    @Override
    public String getToken() {
        return super.getToken();
    }

    @Override
    public RequestMessageList setToken(String token) {
        return (RequestMessageList) super.setToken(token);
    }

    @Override
    public double getLatitude() {
        return super.getLatitude();
    }

    @Override
    public RequestMessageList setLatitude(double latitude) {
        return (RequestMessageList) super.setLatitude(latitude);
    }

    @Override
    public double getLongitude() {
        return super.getLongitude();
    }

    @Override
    public RequestMessageList setLongitude(double longitude) {
        return (RequestMessageList) super.setLongitude(longitude);
    }

    public int getRecipientId() {
        return recipientId;
    }

    public RequestMessageList setRecipientId(int recipientId) {
        this.recipientId = recipientId;
        return this;
    }

    public String getLimit() {
        return limit;
    }

    public RequestMessageList setLimit(String limit) {
        this.limit = limit;
        return this;
    }

    /**
     * Converts on read, so the getter yields text while the field stays numeric; e.g.
     * setLastId(42) makes this return "42", and an unset id returns "0".
     */
    public String getLastId() {
        return Integer.toString(lastId);
    }

    public RequestMessageList setLastId(int lastId) {
        this.lastId = lastId;
        return this;
    }

    public String getDirection() {
        return direction;
    }

    /**
     * Stored as given; no value is checked here.
     */
    public RequestMessageList setDirection(String direction) {
        this.direction = direction;
        return this;
    }

    public RequestMessageList(Context context) {
        mContext = context;
    }

}
