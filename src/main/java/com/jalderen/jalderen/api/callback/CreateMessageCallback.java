/*
 * Receives the outcome of creating a message: the server's CreateMessageResponse on success, or a
 * JalderenWebServiceError on failure.
 */
package com.jalderen.jalderen.api.callback;

import com.jalderen.jalderen.api.JalderenWebServiceError;
import com.jalderen.jalderen.api.response.CreateMessageResponse;

public interface CreateMessageCallback {
    void onCreateMessageSuccess(CreateMessageResponse response);
    void onCreateMessageFailure(JalderenWebServiceError error);
}
