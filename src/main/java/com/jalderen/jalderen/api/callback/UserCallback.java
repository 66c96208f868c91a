/*
 * Declares the same two methods as UserActionCallback, so a single implementation can satisfy
 * either interface.
 */
package com.jalderen.jalderen.api.callback;

import com.jalderen.jalderen.api.JalderenWebServiceError;
import com.jalderen.jalderen.api.response.UserResponse;

public interface UserCallback {
    void onUserActionSuccess(UserResponse userResponse);
    void onUserActionFailure(JalderenWebServiceError error);
}
