/*
 * Holds the session token and coordinates shared by every API request body; Gson writes them as
 * token, lat and lng, and each setter returns this so calls can chain.
 */
package com.jalderen.jalderen.api.request;

import com.google.gson.annotations.SerializedName;

/**
 * Base API request object.
 */
public abstract class BaseRequest {

    /**
     * Without an annotation Gson uses the field name, so this is sent as token.
     */
    String token;
    @SerializedName("lat")
    double latitude;
    @SerializedName("lng")
    double longitude;

    public String getToken() {
        return token;
    }

    public BaseRequest setToken(String token) {
        this.token = token;
        return this;
    }

    public double getLatitude() {
        return latitude;
    }

    public BaseRequest setLatitude(double latitude) {
        this.latitude = latitude;
        return this;
    }

    public double getLongitude() {
        return longitude;
    }

    public BaseRequest setLongitude(double longitude) {
        this.longitude = longitude;
        return this;
    }

}
