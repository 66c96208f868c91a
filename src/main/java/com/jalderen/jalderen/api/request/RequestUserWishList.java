/*
 * Request body naming one user to wishlist, serialized by Gson. The setters return this so calls
 * can be chained, and the token and coordinates are fields inherited from BaseRequest.
 */
package com.jalderen.jalderen.api.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

public class RequestUserWishList extends BaseRequest {

    /**
     * Sent under the JSON key wishlisted_id, and stays 0 until setWishListedId is called.
     */
    @SerializedName("wishlisted_id") int wishlistedId;

    /**
     * Marked transient so Gson leaves the Context out of the serialized request.
     */
    transient Context mContext;

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public RequestUserWishList setToken(String token) {
        this.token = token;
        return this;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public RequestUserWishList setLatitude(double latitude) {
        this.latitude = latitude;
        return this;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public RequestUserWishList setLongitude(double longitude) {
        this.longitude = longitude;
        return this;
    }

    public RequestUserWishList(Context context) {
        mContext = context;
    }

    public int getWishListedId() {
        return wishlistedId;
    }

    public RequestUserWishList setWishListedId(int wishListedId) {
        this.wishlistedId = wishListedId;
        return this;
    }
}
