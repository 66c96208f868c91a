/*
 * Receives a MessageCountResponse from a message-count request, or a JalderenWebServiceError on
 * failure.
 */
package com.jalderen.jalderen.api.callback;

import com.jalderen.jalderen.api.JalderenWebServiceError;
import com.jalderen.jalderen.api.response.MessageCountResponse;

public interface MessageCountCallback {
    void onMessageCountSuccess(MessageCountResponse messageCount);
    void onMessageCountError(JalderenWebServiceError error);
}
