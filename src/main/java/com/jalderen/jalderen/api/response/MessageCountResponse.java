package com.jalderen.jalderen.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * The number of unread messages.
 */
public class MessageCountResponse {

    @SerializedName("count") private int count;
}
