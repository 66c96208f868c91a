package com.jalderen.jalderen.model;

import com.google.gson.annotations.SerializedName;

/**
 * One album of the Graph API's albums list; type "profile" marks the profile pictures album.
 */
public class FbAlbumId {

    @SerializedName("id")
    private String id;

    @SerializedName("type")
    private String type;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
