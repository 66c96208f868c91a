/*
 * Builds the search body for finding nearby users: a free-text query, profile filters, age and
 * height ranges, and paging values, on top of the inherited token and coordinates. Every field is
 * a String; the numeric setters take an int and convert it with Integer.toString, so Gson sends
 * those values as JSON strings. Fields never set stay null.
 */
package com.jalderen.jalderen.api.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

/**
 * API Request to get nearby users
 */
public class RequestRetrieveNearbyUsers extends BaseRequest {

    /**
     * Holds the application Context rather than the one passed in, so this object does not hold on
     * to a short-lived Context such as an Activity; transient keeps it out of the JSON.
     */
    transient Context mContext;

    String query;
    String availability;
    @SerializedName("looking_for")
    String lookingFor;
    String orientation;
    String status;
    @SerializedName("age_min")
    String ageMin;
    @SerializedName("age_max")
    String ageMax;
    @SerializedName("hair_color")
    String hairColor;
    @SerializedName("eye_color")
    String eyeColor;
    String ethnicity;
    String gender;
    @SerializedName("height_min")
    String heightMin;
    @SerializedName("height_max")
    String heightMax;

    /**
     * type, radius, limit and page use their field names as JSON keys.
     */
    String type;
    String radius;
    String limit;
    String page;

    public RequestRetrieveNearbyUsers(Context context) {
        // getApplicationContext is called on the argument, so a null context throws
        // NullPointerException.
        mContext = context.getApplicationContext();
    }

    @Override
    public String getToken() {
        return super.getToken();
    }

    @Override
    public RequestRetrieveNearbyUsers setToken(String token) {
        // Narrows the return type so setToken can start a chain that continues with this class's
        // filters.
        return (RequestRetrieveNearbyUsers) super.setToken(token);
    }

    @Override
    public double getLatitude() {
        return super.getLatitude();
    }

    @Override
    public RequestRetrieveNearbyUsers setLatitude(double latitude) {
        return (RequestRetrieveNearbyUsers) super.setLatitude(latitude);
    }

    @Override
    public double getLongitude() {
        return super.getLongitude();
    }

    @Override
    public RequestRetrieveNearbyUsers setLongitude(double longitude) {
        return (RequestRetrieveNearbyUsers) super.setLongitude(longitude);
    }

    public String getQuery() {
        return query;
    }

    public RequestRetrieveNearbyUsers setQuery(String query) {
        this.query = query;
        return this;
    }

    public String getAvailability() {
        return availability;
    }

    public RequestRetrieveNearbyUsers setAvailability(String availability) {
        this.availability = availability;
        return this;
    }

    public String getLookingFor() {
        return lookingFor;
    }

    public RequestRetrieveNearbyUsers setLookingFor(String lookingFor) {
        this.lookingFor = lookingFor;
        return this;
    }

    public String getOrientation() {
        return orientation;
    }

    public RequestRetrieveNearbyUsers setOrientation(String orientation) {
        this.orientation = orientation;
        return this;
    }

    public String getStatus() {
        return status;
    }

    public RequestRetrieveNearbyUsers setStatus(String status) {
        this.status = status;
        return this;
    }

    public String getAgeMin() {
        return ageMin;
    }

    public RequestRetrieveNearbyUsers setAgeMin(int ageMin) {
        // e.g. setAgeMin(18) stores "18"; the setter accepts any int, including negatives.
        this.ageMin = Integer.toString(ageMin);
        return this;
    }

    public String getAgeMax() {
        return ageMax;
    }

    public RequestRetrieveNearbyUsers setAgeMax(int ageMax) {
        this.ageMax = Integer.toString(ageMax);
        return this;
    }

    public String getHairColor() {
        return hairColor;
    }

    public RequestRetrieveNearbyUsers setHairColor(String hairColer) {
        this.hairColor = hairColer;
        return this;
    }

    public String getEyeColor() {
        return eyeColor;
    }

    public RequestRetrieveNearbyUsers setEyeColor(String eyeColor) {
        this.eyeColor = eyeColor;
        return this;
    }

    public String getEthnicity() {
        return ethnicity;
    }

    public RequestRetrieveNearbyUsers setEthnicity(String ethnicity) {
        this.ethnicity = ethnicity;
        return this;
    }

    public String getGender() {
        return gender;
    }

    public RequestRetrieveNearbyUsers setGender(String gender) {
        this.gender = gender;
        return this;
    }

    public String getHeightMax() {
        return heightMax;
    }

    /**
     * Converts like the age setters: setHeightMax(200) stores "200".
     */
    public RequestRetrieveNearbyUsers setHeightMax(int heightMax) {
        this.heightMax = Integer.toString(heightMax);
        return this;
    }

    public String getHeightMin() {
        return heightMin;
    }

    public RequestRetrieveNearbyUsers setHeightMin(int heightMin) {
        this.heightMin = Integer.toString(heightMin);
        return this;
    }

    public String getType() {
        return type;
    }

    /**
     * type is passed through as given; nothing here limits its values.
     */
    public RequestRetrieveNearbyUsers setType(String type) {
        this.type = type;
        return this;
    }

    public String getRadius() {
        return radius;
    }

    /**
     * Unlike limit and page, radius takes a String and is stored unchanged, so the caller chooses
     * its format.
     */
    public RequestRetrieveNearbyUsers setRadius(String radius) {
        this.radius = radius;
        return this;
    }

    public String getLimit() {
        return limit;
    }

    /**
     * setLimit(20) stores "20"; getLimit then returns the String, not an int.
     */
    public RequestRetrieveNearbyUsers setLimit(int limit) {
        this.limit = Integer.toString(limit);
        return this;
    }

    public String getPage() {
        return page;
    }

    /**
     * setPage(2) stores "2"; no bound is applied.
     */
    public RequestRetrieveNearbyUsers setPage(int page) {
        this.page = Integer.toString(page);
        return this;
    }
}
