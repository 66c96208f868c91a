/*
 * Carries a status code and message for a failed backend call, read from the code and message
 * fields of a JSON error body when one is present. constructFromRetrofitError turns a Retrofit
 * failure into one of these, falling back to the HTTP status, or to -1 when no response arrived.
 * toString formats both values for logging.
 */
package com.jalderen.jalderen.api;

import com.google.gson.annotations.SerializedName;

import retrofit.RetrofitError;

public final class JalderenWebServiceError {

    @SerializedName("code")
    private int statusCode;

    @SerializedName("message")
    private String statusMessage;

    JalderenWebServiceError(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    /**
     * A parsed body wins even if it has no code field, which leaves statusCode at 0. The HTTP
     * status line is used only when the body is null or cannot be parsed.
     */
    public static JalderenWebServiceError constructFromRetrofitError(RetrofitError error) {

        JalderenWebServiceError jalderenError;
        try {
            jalderenError = (JalderenWebServiceError) error.getBodyAs(JalderenWebServiceError.class);
        } catch (RuntimeException e) {
            // A body that is not JSON, e.g. an HTML error page, falls back to the status code.
            jalderenError = null;
        }

        if (jalderenError == null) {
            if (error.getResponse() != null) {
                jalderenError = new JalderenWebServiceError(error.getResponse().getStatus(), error.getLocalizedMessage());
            } else {
                // No HTTP response arrived at all, for example after a network failure, so -1
                // marks the missing status.
                jalderenError = new JalderenWebServiceError(-1, error.getLocalizedMessage());
            }
        }

        return jalderenError;

    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    @Override
    public String toString() {
        return "Error Code: " + String.valueOf(statusCode)
                + " Message: "
                + (statusMessage != null ? statusMessage : " null ");
    }
}
