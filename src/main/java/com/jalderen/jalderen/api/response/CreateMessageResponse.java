package com.jalderen.jalderen.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * The message the server created, with the same keys as a message in a thread.
 */
public class CreateMessageResponse {

    @SerializedName("UserMessage") private MessageResponse.UserMessage userMessage;

    public MessageResponse.UserMessage getUserMessage() {
        return userMessage;
    }
}
