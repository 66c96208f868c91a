/*
 * Receives the outcome of registration: the new user's UserResponse, or a JalderenWebServiceError
 * on failure.
 */
package com.jalderen.jalderen.api.callback;

import com.jalderen.jalderen.api.JalderenWebServiceError;
import com.jalderen.jalderen.api.response.UserResponse;

public interface RegisterCallback {
    void onRegisterSuccess(UserResponse userResponse);

    void onRegisterError(JalderenWebServiceError error);
}
