/*
 * Wraps the JalderenUser found under the JSON key User. toString serializes the wrapper back to
 * JSON with a default Gson instance.
 */
package com.jalderen.jalderen.api.response;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.jalderen.jalderen.model.JalderenUser;

public class UserResponse {

    @SerializedName("User") private JalderenUser user;

    public JalderenUser getUser() {
        return user;
    }

    public void setUser(JalderenUser user) {
        this.user = user;
    }

    @Override
    public String toString() {
        return new GsonBuilder().create().toJson(this);
    }
}
