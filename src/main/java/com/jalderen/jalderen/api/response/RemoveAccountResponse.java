package com.jalderen.jalderen.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * status is the account's new state, "HIDDEN" or "DELETED".
 */
public class RemoveAccountResponse {

    @SerializedName("status") private String status;
}
