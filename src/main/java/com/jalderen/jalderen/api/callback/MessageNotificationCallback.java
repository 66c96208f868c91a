/*
 * Receives message notifications as a MessageResponse list, the same type that message listing
 * uses, or a JalderenWebServiceError.
 */
package com.jalderen.jalderen.api.callback;

import com.jalderen.jalderen.api.JalderenWebServiceError;
import com.jalderen.jalderen.api.response.MessageResponse;

import java.util.List;

public interface MessageNotificationCallback {
    void onMessageNotificationSuccess(List<MessageResponse> messages);
    void onMessageNotificationError(JalderenWebServiceError error);
}
