package com.jalderen.jalderen.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One of the user's extra pictures. order is the 1-based slot, "1" or "2".
 */
public class JalderenUserPicture extends RealmObject {

    @PrimaryKey
    @SerializedName("id")
    private String id;

    @SerializedName("order")
    private String order;

    @SerializedName("picture")
    private String picture;

    public String getId() {
        return id;
    }

    public String getOrder() {
        return order;
    }

    public String getPicture() {
        return picture;
    }
}
