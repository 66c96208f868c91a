/*
 * Turns server message responses into timeline entries. The single-message create response and
 * each item of a message list are both read through their UserMessage part by the private
 * constructor, which copies the id, recipient, text, picture and thumbnail. No setters exist, so
 * the copied fields stay fixed after construction.
 */
package com.jalderen.jalderen.model;

import com.jalderen.jalderen.api.response.CreateMessageResponse;
import com.jalderen.jalderen.api.response.MessageResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * One message of the conversation timeline. Two messages are equal when their ids are.
 */
public class ChatMessage {

    private int messageId;
    private int recipientId;
    private String message;
    private String picture;
    private String thumbnail;

    /**
     * Delegates to the shared constructor, so a message from a create response and one from a list
     * are built the same way and compare by id alike.
     */
    public ChatMessage(CreateMessageResponse response) {
        this(response.getUserMessage());
    }

    private ChatMessage(MessageResponse.UserMessage userMessage) {
        messageId = userMessage.getId();
        recipientId = userMessage.getRecipientId();
        message = userMessage.getMessage();
        picture = userMessage.getPicture();
        thumbnail = userMessage.getThumbnail();
    }

    /**
     * Keeps the order of the responses.
     */
    public static List<ChatMessage> fromListMessageResponse(List<MessageResponse> responses) {
        // Sized to the response count; an empty list gives an empty result, and a null one throws
        // on size().
        List<ChatMessage> messages = new ArrayList<>(responses.size());
        for (MessageResponse response : responses) {
            messages.add(new ChatMessage(response.getUserMessage()));
        }
        return messages;
    }

    public int getMessageId() {
        return messageId;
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

    @Override
    public boolean equals(Object obj) {
        // Only the id counts, so differing text or pictures do not matter and List.contains or
        // indexOf find a message by id alone; instanceof also makes null unequal.
        return obj instanceof ChatMessage && ((ChatMessage) obj).messageId == messageId;
    }

    @Override
    public int hashCode() {
        // Using the id itself as the hash keeps equal messages in the same hash bucket, as the
        // equals contract requires.
        return messageId;
    }
}
