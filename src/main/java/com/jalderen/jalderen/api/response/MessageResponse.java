/*
 * Holds one message as Gson parses it from the server keys named in SerializedName, together with
 * the other user of the conversation. Identity rests on the message id alone, so two responses for
 * the same message compare equal and hash alike, even when their read state or user differ.
 */
package com.jalderen.jalderen.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * One message of a thread or of the inbox, with the other party of the conversation (in the inbox,
 * the sender).
 */
public class MessageResponse {

    @SerializedName("UserMessage") private UserMessage userMessage;
    @SerializedName("User") private User user;

    public UserMessage getUserMessage() {
        return userMessage;
    }

    public User getUser() {
        return user;
    }

    /**
     * Two responses are equal when their messages have the same id.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MessageResponse)) {
            return false;
        }
        // Both sides must have a non-null userMessage; a response whose "UserMessage" key was
        // missing would throw NullPointerException here.
        return userMessage.getId() == ((MessageResponse) obj).userMessage.getId();
    }

    @Override
    public int hashCode() {
        // Uses the id itself as the hash, which keeps hashCode consistent with equals.
        return userMessage.getId();
    }

    public static class UserMessage {

        /**
         * Gson sets these fields by reflection; a key missing from the JSON leaves the default, 0
         * for ints and null for strings.
         */
        @SerializedName("id") private int id;
        @SerializedName("user_id") private int userId;
        @SerializedName("recipient_id") private int recipientId;
        @SerializedName("message") private String message;
        @SerializedName("picture") private String picture;
        @SerializedName("thumbnail") private String thumbnail;
        /**
         * "yyyy-MM-dd HH:mm:ss".
         */
        @SerializedName("created") private String created;
        /**
         * null while the message is unread.
         */
        @SerializedName("viewed") private String viewed;

        public int getId() {
            return id;
        }

        public int getUserId() {
            return userId;
        }

        public int getRecipientId() {
            return recipientId;
        }

        public String getMessage() {
            return message;
        }

        public String getPicture() {
            return picture;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public String getCreated() {
            return created;
        }

        public String getViewed() {
            return viewed;
        }

        /**
         * Lets the client mark the message read locally by giving viewed a non-null value.
         */
        public void setViewed(String viewed) {
            this.viewed = viewed;
        }
    }

    public static class User {

        @SerializedName("id") private int id;
        @SerializedName("user_name") private String userName;

        public int getId() {
            return id;
        }

        public String getUserName() {
            return userName;
        }
    }
}
