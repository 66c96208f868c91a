/*
 * Gson-mapped holder for a single photo id from a listing.
 */
package com.jalderen.jalderen.model;

import com.google.gson.annotations.SerializedName;

public final class FbPhotoId {

    @SerializedName("id")
    private String id;

    public String getId() {

        return id;
    }
}
