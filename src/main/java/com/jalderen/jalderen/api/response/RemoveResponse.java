package com.jalderen.jalderen.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * status is "true" when the removal was done.
 */
public class RemoveResponse {

    @SerializedName("status") private String status;

    public String getStatus() {
        return status;
    }
}
