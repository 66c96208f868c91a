/*
 * Receives a retrieved list of MessageResponse entries, or a JalderenWebServiceError when the list
 * request fails.
 */
package com.jalderen.jalderen.api.callback;

import com.jalderen.jalderen.api.JalderenWebServiceError;
import com.jalderen.jalderen.api.response.MessageResponse;

import java.util.List;

public interface MessageCallback {
    void onRetrieveMessageListSuccess(List<MessageResponse> messages);
    void onRetrieveMessageListFailure(JalderenWebServiceError error);
}
