/*
 * Receives the outcome of removing an account: a RemoveAccountResponse on success, or a
 * JalderenWebServiceError on failure.
 */
package com.jalderen.jalderen.api.callback;

import com.jalderen.jalderen.api.JalderenWebServiceError;
import com.jalderen.jalderen.api.response.RemoveAccountResponse;

public interface RemoveAccountCallback {
    void onRemoveAccountSuccess(RemoveAccountResponse removeAccountResponse);

    void onRemoveAccountError(JalderenWebServiceError error);
}
