/*
 * Builds the body for sending a message to one recipient, with text and an optional image on top
 * of the shared token and location. The overridden setters only narrow their return type; each
 * cast is sound because the base setter returns this.
 */
package com.jalderen.jalderen.api.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.jalderen.jalderen.api.util.NetworkUtil;

import java.io.File;

import retrofit.mime.TypedFile;

public class RequestCreateMessage extends BaseRequest {

    /**
     * Sent as recipient_id; stays 0 until set.
     */
    @SerializedName("recipient_id")
    int recipientId;
    String message;
    /**
     * Stays null unless setImageFile is called, so a message without a picture needs no extra
     * step.
     */
    TypedFile imageFile = null;

    transient Context mContext;

    public RequestCreateMessage(Context context) {
        mContext = context;
    }

    @Override
    public String getToken() {
        return super.getToken();
    }

    @Override
    public RequestCreateMessage setToken(String token) {
        return (RequestCreateMessage) super.setToken(token);
    }

    @Override
    public double getLatitude() {
        return super.getLatitude();
    }

    @Override
    public RequestCreateMessage setLatitude(double latitude) {
        return (RequestCreateMessage) super.setLatitude(latitude);
    }

    @Override
    public double getLongitude() {
        return super.getLongitude();
    }

    @Override
    public RequestCreateMessage setLongitude(double longitude) {
        return (RequestCreateMessage) super.setLongitude(longitude);
    }

    public int getRecipientId() {
        return recipientId;
    }

    public RequestCreateMessage setRecipientId(int recipientId) {
        this.recipientId = recipientId;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public RequestCreateMessage setMessage(String message) {
        this.message = message;
        return this;
    }

    public TypedFile getImageFile() {
        return imageFile;
    }

    public RequestCreateMessage setImageFile(File imageFile) {
        // Wraps the file with a MIME type looked up from its absolute path; a null file throws
        // NullPointerException here, and each call replaces any earlier image.
        this.imageFile = new TypedFile(NetworkUtil.getMimeType(imageFile.getAbsolutePath()), imageFile);
        return this;
    }

}
