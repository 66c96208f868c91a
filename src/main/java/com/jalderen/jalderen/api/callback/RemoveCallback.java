/*
 * Receives the outcome of a removal, such as a picture deletion: a RemoveResponse, or a
 * JalderenWebServiceError.
 */
package com.jalderen.jalderen.api.callback;

import com.jalderen.jalderen.api.JalderenWebServiceError;
import com.jalderen.jalderen.api.response.RemoveResponse;

public interface RemoveCallback {
    void onRemoveSuccess(RemoveResponse removeResponse);
    void onRemoveFailure(JalderenWebServiceError err);
}
