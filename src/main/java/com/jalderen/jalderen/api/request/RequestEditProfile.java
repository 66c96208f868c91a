/*
 * Builds the body for a profile update: fifteen profile fields, each written by Gson under its
 * snake_case key, plus the inherited token and coordinates. Fields can be filled one at a time
 * through the chaining setters or all at once with setProfile, which copies them from a
 * JalderenUserProfile. Because setProfile overwrites every profile field, call it first and apply
 * individual setters afterwards when some values should differ from the stored profile.
 */
package com.jalderen.jalderen.api.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.jalderen.jalderen.model.JalderenUserProfile;

public class RequestEditProfile extends BaseRequest {

    @SerializedName("id")
    private String id;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("looking_for")
    private String lookingFor;
    @SerializedName("gender")
    private String gender;
    @SerializedName("orientation")
    private String orientation;
    @SerializedName("status")
    private String status;
    /**
     * A primitive boolean, so it is false when never set, unlike the String fields which stay
     * null.
     */
    @SerializedName("show_age")
    private boolean showAge;
    @SerializedName("hair_color")
    private String hairColor;
    @SerializedName("eye_color")
    private String eyeColor;
    @SerializedName("ethnicity")
    private String ethnicity;
    @SerializedName("body_type")
    private String bodyType;
    /**
     * Kept as a String, so whatever format the caller supplies is passed through unchanged.
     */
    @SerializedName("height")
    private String height;
    @SerializedName("about_you")
    private String aboutYou;
    /**
     * created and modified are copied through like the other fields; nothing here sets or formats
     * them.
     */
    @SerializedName("created")
    private String created;
    @SerializedName("modified")
    private String modified;

    /**
     * transient, so Gson skips it when building the body.
     */
    transient Context mContext;

    public RequestEditProfile(Context context) {
        mContext = context;
    }

    @Override
    public String getToken() {
        return super.getToken();
    }

    @Override
    public RequestEditProfile setToken(String token) {
        // The cast holds because the base setter returns this, which is a RequestEditProfile here.
        return (RequestEditProfile) super.setToken(token);
    }

    @Override
    public double getLatitude() {
        return super.getLatitude();
    }

    @Override
    public RequestEditProfile setLatitude(double latitude) {
        return (RequestEditProfile) super.setLatitude(latitude);
    }

    @Override
    public double getLongitude() {
        return super.getLongitude();
    }

    @Override
    public RequestEditProfile setLongitude(double longitude) {
        return (RequestEditProfile) super.setLongitude(longitude);
    }

    public String getId() {
        return id;
    }

    public RequestEditProfile setId(String id) {
        this.id = id;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public RequestEditProfile setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getLookingFor() {
        return lookingFor;
    }

    public RequestEditProfile setLookingFor(String lookingFor) {
        this.lookingFor = lookingFor;
        return this;
    }

    public String getGender() {
        return gender;
    }

    public RequestEditProfile setGender(String gender) {
        this.gender = gender;
        return this;
    }

    public String getOrientation() {
        return orientation;
    }

    public RequestEditProfile setOrientation(String orientation) {
        this.orientation = orientation;
        return this;
    }

    public String getStatus() {
        return status;
    }

    public RequestEditProfile setStatus(String status) {
        this.status = status;
        return this;
    }

    public boolean isShowAge() {
        return showAge;
    }

    public RequestEditProfile setShowAge(boolean showAge) {
        this.showAge = showAge;
        return this;
    }

    public String getHairColor() {
        return hairColor;
    }

    public RequestEditProfile setHairColor(String hairColor) {
        this.hairColor = hairColor;
        return this;
    }

    public String getEyeColor() {
        return eyeColor;
    }

    public RequestEditProfile setEyeColor(String eyeColor) {
        this.eyeColor = eyeColor;
        return this;
    }

    public String getEthnicity() {
        return ethnicity;
    }

    public RequestEditProfile setEthnicity(String ethnicity) {
        this.ethnicity = ethnicity;
        return this;
    }

    public String getBodyType() {
        return bodyType;
    }

    public RequestEditProfile setBodyType(String bodyType) {
        this.bodyType = bodyType;
        return this;
    }

    public String getHeight() {
        return height;
    }

    public RequestEditProfile setHeight(String height) {
        this.height = height;
        return this;
    }

    public String getAboutYou() {
        return aboutYou;
    }

    public RequestEditProfile setAboutYou(String aboutYou) {
        this.aboutYou = aboutYou;
        return this;
    }

    public String getCreated() {
        return created;
    }

    public RequestEditProfile setCreated(String created) {
        this.created = created;
        return this;
    }

    public String getModified() {
        return modified;
    }

    public RequestEditProfile setModified(String modified) {
        this.modified = modified;
        return this;
    }

    /**
     * Copies all fifteen profile fields from userProfile, overwriting any value set earlier;
     * token, latitude and longitude are left untouched, so they still have to be set separately. A
     * null userProfile throws NullPointerException on the first getter call.
     */
    public RequestEditProfile setProfile(JalderenUserProfile userProfile) {
        id = userProfile.getId();
        userId = userProfile.getUserId();
        lookingFor = userProfile.getLookingFor();
        gender = userProfile.getGender();
        orientation = userProfile.getOrientation();
        status = userProfile.getStatus();
        // The only non-String field copied; it reads isShowAge rather than a get-prefixed
        // accessor.
        showAge = userProfile.isShowAge();
        hairColor = userProfile.getHairColor();
        eyeColor = userProfile.getEyeColor();
        ethnicity = userProfile.getEthnicity();
        bodyType = userProfile.getBodyType();
        height = userProfile.getHeight();
        aboutYou = userProfile.getAboutYou();
        created = userProfile.getCreated();
        modified = userProfile.getModified();
        // Returns this so the call can sit in a chain, e.g. setProfile(p).setAboutYou(text) sends
        // p's values with only about_you replaced.
        return this;
    }
}
