/*
 * Receives the outcome of deleting messages: a RemoveResponse on success, or a
 * JalderenWebServiceError on failure.
 */
package com.jalderen.jalderen.api.callback;

import com.jalderen.jalderen.api.JalderenWebServiceError;
import com.jalderen.jalderen.api.response.RemoveResponse;

public interface DeleteMessageCallback {
    void onMessageDeleteSuccess(RemoveResponse removeResponse);
    void onMessageDeleteFailure(JalderenWebServiceError error);
}
