/*
 * Adds no fields of its own, so the JSON body is only the inherited token, lat and lng; the
 * overrides narrow the setters' return type so a chain keeps this type.
 */
package com.jalderen.jalderen.api.request;

import android.content.Context;

public class MessageCountRequest extends BaseRequest {

    /**
     * Marked transient so Gson leaves the Context out of the request body.
     */
    transient Context mContext;

    public MessageCountRequest(Context context) {
        mContext = context;
    }

    @Override
    public String getToken() {
        return super.getToken();
    }

    @Override
    public MessageCountRequest setToken(String token) {
        return (MessageCountRequest) super.setToken(token);
    }

    @Override
    public double getLatitude() {
        return super.getLatitude();
    }

    @Override
    public MessageCountRequest setLatitude(double latitude) {
        return (MessageCountRequest) super.setLatitude(latitude);
    }

    @Override
    public double getLongitude() {
        return super.getLongitude();
    }

    @Override
    public MessageCountRequest setLongitude(double longitude) {
        return (MessageCountRequest) super.setLongitude(longitude);
    }

}
