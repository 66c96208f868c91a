/*
 * Receives the outcome of an enum lookup: an EnumResponse, or a JalderenWebServiceError on
 * failure.
 */
package com.jalderen.jalderen.api.callback;

import com.jalderen.jalderen.api.JalderenWebServiceError;
import com.jalderen.jalderen.api.response.EnumResponse;

public interface GetEnumCallback {
    void onGetEnumSuccess(EnumResponse enumResponse);
    void onGetEnumError(JalderenWebServiceError error);
}
