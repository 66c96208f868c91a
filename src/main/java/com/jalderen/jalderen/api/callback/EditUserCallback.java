/*
 * Receives the outcome of a user edit: the updated UserResponse, or a JalderenWebServiceError on
 * failure.
 */
package com.jalderen.jalderen.api.callback;

import com.jalderen.jalderen.api.JalderenWebServiceError;
import com.jalderen.jalderen.api.response.UserResponse;

public interface EditUserCallback {
    void onEditUserSuccess(UserResponse userResponse);

    void onEditUserError(JalderenWebServiceError error);
}
