/*
 * Builds a paged notification query with limit, last_id and direction on top of the shared token
 * and coordinates. Unlike RequestMessageList, limit is an int and direction a single char, so
 * callers pass different types for similar fields.
 */
package com.jalderen.jalderen.api.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class RequestMessageNotification extends BaseRequest {

    /**
     * Primitive, so it holds 0 when never set.
     */
    int limit;

    @SerializedName("last_id")
    int lastId;

    /**
     * Gson writes a char as a one-character JSON string; unset, it holds the char value zero.
     */
    char direction;

    transient Context mContext;

    @Override
    public String getToken() {
        return super.getToken();
    }

    @Override
    public RequestMessageNotification setToken(String token) {
        return (RequestMessageNotification) super.setToken(token);
    }

    @Override
    public double getLatitude() {
        return super.getLatitude();
    }

    @Override
    public RequestMessageNotification setLatitude(double latitude) {
        return (RequestMessageNotification) super.setLatitude(latitude);
    }

    @Override
    public double getLongitude() {
        return super.getLongitude();
    }

    @Override
    public RequestMessageNotification setLongitude(double longitude) {
        return (RequestMessageNotification) super.setLongitude(longitude);
    }

    public RequestMessageNotification(Context context) {
        mContext = context;
    }

    public int getLimit() {
        return limit;
    }

    public RequestMessageNotification setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public int getLastId() {
        return lastId;
    }

    public RequestMessageNotification setLastId(int lastId) {
        this.lastId = lastId;
        return this;
    }

    public char getDirection() {
        return direction;
    }

    /**
     * Any char is accepted; nothing here restricts it to particular letters.
     */
    public RequestMessageNotification setDirection(char direction) {
        this.direction = direction;
        return this;
    }

}
