/*
 * Gson model that reads the token field from a token response.
 */
package com.jalderen.jalderen.api.response;

import com.google.gson.annotations.SerializedName;

public class TokenResponse {

    @SerializedName("token") private String token;

    public String getToken() {
        return token;
    }
}
