/*
 * Nearby-user record that serves both as a Gson model and as a Realm-stored object keyed by id.
 * Plain getters and setters expose the fields. The static saveNearbyUsersToDatabase upserts a
 * whole list in one Realm transaction and hands back detached copies.
 */
package com.jalderen.jalderen.api.response;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

public class NearbyUserResponse extends RealmObject {

    /**
     * Primary key, so saving a user whose id is already stored replaces that row instead of adding
     * a second one.
     */
    @PrimaryKey private String id;
    @SerializedName("user_name") private String userName;
    private String picture;
    private String thumbnail;
    private String activity;
    private int distance;
    private String units;

    /* Getters */
    public String getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getPicture() {
        return picture;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getActivity() {
        return activity;
    }

    public int getDistance() {
        return distance;
    }

    public String getUnits() {
        return units;
    }

    /* Setters */
    public void setId(String id) {
        this.id = id;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    /**
     * Writes all users with copyToRealmOrUpdate inside a single transaction. It then uses
     * copyFromRealm to build unmanaged copies, so the returned list stays usable after this Realm
     * instance is closed.
     */
    public static List<NearbyUserResponse> saveNearbyUsersToDatabase(
            @NonNull Context context, @NonNull List<NearbyUserResponse> users) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        List<NearbyUserResponse> nearbyUsers = realm.copyToRealmOrUpdate(users);
        realm.commitTransaction();
        // The copy has to be taken before close, because managed objects can no longer be read
        // once their Realm is closed.
        users = realm.copyFromRealm(nearbyUsers);
        realm.close();
        return users;
    }
}
