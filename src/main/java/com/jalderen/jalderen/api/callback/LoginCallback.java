package com.jalderen.jalderen.api.callback;

import com.jalderen.jalderen.api.JalderenWebServiceError;
import com.jalderen.jalderen.api.response.UserResponse;

/**
 * Receives the outcome of signing in: a UserResponse, or a JalderenWebServiceError on failure.
 */
public interface LoginCallback {
    void onLoginSuccess(UserResponse userResponse);

    void onLoginError(JalderenWebServiceError error);
}
