/*
 * Receives a fetched user profile as a UserResponse, or a JalderenWebServiceError on failure.
 */
package com.jalderen.jalderen.api.callback;

import com.jalderen.jalderen.api.JalderenWebServiceError;
import com.jalderen.jalderen.api.response.UserResponse;

public interface GetUserProfileCallback {
    void onGetUserProfileSuccess(UserResponse userProfile);
    void onGetUserProfileError(JalderenWebServiceError error);
}
