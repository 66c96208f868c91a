/*
 * Receives a list of NearbyUserResponse entries on success, or a JalderenWebServiceError when
 * retrieval fails.
 */
package com.jalderen.jalderen.api.callback;

import com.jalderen.jalderen.api.JalderenWebServiceError;
import com.jalderen.jalderen.api.response.NearbyUserResponse;

import java.util.List;

public interface RetrieveUsersCallback {
    void onRetrieveSuccess(List<NearbyUserResponse> response);
    void onRetrieveFailure(JalderenWebServiceError err);
}
