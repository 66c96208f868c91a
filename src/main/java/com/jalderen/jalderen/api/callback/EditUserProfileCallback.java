/*
 * Receives the outcome of a profile edit, and UserPicturesManager.swapPhoto also reports its
 * result through it.
 */
package com.jalderen.jalderen.api.callback;

import com.jalderen.jalderen.api.JalderenWebServiceError;
import com.jalderen.jalderen.api.response.UserResponse;

public interface EditUserProfileCallback {
    void onEditUserProfileSuccess(UserResponse response);

    void onEditUserProfileError(JalderenWebServiceError error);
}
