package com.jalderen.jalderen.model;

import com.google.gson.annotations.SerializedName;

/**
 * The custom data ("u") of a push: what happened ("message") and the user it came from.
 */
public class PushNotificationData {

    @SerializedName("user_id")
    private int userId;

    @SerializedName("action")
    private String action;

    public int getUserId() {
        return userId;
    }

    public String getAction() {
        return action;
    }
}
