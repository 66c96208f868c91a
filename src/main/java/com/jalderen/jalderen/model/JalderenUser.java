package com.jalderen.jalderen.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A user as the server sends it: the signed-in user or one whose profile was viewed. Both kinds are
 * stored by id; the signed-in one is the stored user marked as current.
 */
public class JalderenUser extends RealmObject {

    private static final String METRIC = "METRIC";

    @PrimaryKey
    @SerializedName("id")
    private String id;
    @SerializedName("token")
    private String token;
    @SerializedName("user_name")
    private String userName;
    @SerializedName("name")
    private String name;
    @SerializedName("email")
    private String email;
    /**
     * "yyyy-MM-dd".
     */
    @SerializedName("dob")
    private String dateOfBirth;
    /**
     * "METRIC" or "IMPERIAL".
     */
    @SerializedName("units")
    private String units;
    @SerializedName("email_notifications")
    private int emailNotificationStatus;
    /**
     * 0 until the user has agreed to the terms.
     */
    @SerializedName("license")
    public int license;
    @SerializedName("server_version")
    private int serverVersion;
    @SerializedName("picture")
    private String picture;
    @SerializedName("thumbnail")
    private String thumbnail;
    @SerializedName("distance")
    private int distance;
    @SerializedName("age")
    private int age;
    /**
     * "RED", "YELLOW" or "GREEN".
     */
    @SerializedName("activity")
    private String activity;
    @SerializedName("last_activity")
    private String lastActivity;
    @SerializedName("status")
    private String status;
    @SerializedName("liked")
    private boolean liked;
    @SerializedName("wishlisted")
    private boolean wishlisted;
    @SerializedName("blocked")
    private boolean blocked;
    @SerializedName("UserProfile")
    private JalderenUserProfile userProfile;
    /**
     * The extra pictures; empty, not null, when the server sends none.
     */
    @SerializedName("UserPicture")
    private RealmList<JalderenUserPicture> userPicture = new RealmList<>();
    /**
     * Set only on the signed-in user. The server never sends it.
     */
    private boolean currentUser;

    /**
     * The stored signed-in user, or null when nobody is signed in. The object is the stored one:
     * changes made to it inside a Realm transaction are saved.
     */
    public static JalderenUser getCurrentUser(Context context) {
        return Realm.getDefaultInstance().where(JalderenUser.class).equalTo("currentUser", true).findFirst();
    }

    /**
     * Stores the user as the signed-in user. The same user is updated in place; a different one
     * replaces the earlier signed-in user. The same user sent without a token keeps its stored
     * token.
     */
    public static void saveCurrentUserToDatabase(Context context, JalderenUser user) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        JalderenUser previous = realm.where(JalderenUser.class).equalTo("currentUser", true).findFirst();
        if (previous != null && previous.id.equals(user.id)) {
            if (user.token == null) {
                user.token = previous.token;
            }
        } else if (previous != null) {
            previous.deleteFromRealm();
        }
        user.currentUser = true;
        realm.copyToRealmOrUpdate(user);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Stores another user, replacing the stored user with the same id.
     */
    public static void saveUserToDatabase(Context context, JalderenUser user) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(user);
        realm.commitTransaction();
        realm.close();
    }

    public static void deleteCurrentUser(Context context) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.where(JalderenUser.class).equalTo("currentUser", true).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    public static boolean getUserIsMetric(JalderenUser user) {
        return METRIC.equalsIgnoreCase(user.getUnits());
    }

    /**
     * Puts the uploaded picture into the signed-in user's pictures: it replaces the picture with
     * the same order, or else is inserted at index (0-based slot), or appended when the list is
     * shorter.
     */
    public static void setUserPicture(Context context, int index, JalderenUserPicture picture) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        JalderenUser user = realm.where(JalderenUser.class).equalTo("currentUser", true).findFirst();
        JalderenUserPicture storedPicture = realm.copyToRealmOrUpdate(picture);
        RealmList<JalderenUserPicture> pictures = user.getUserPicture();
        int sameOrder = -1;
        for (int i = 0; i < pictures.size(); i++) {
            if (pictures.get(i).getOrder().equals(picture.getOrder())) {
                sameOrder = i;
                break;
            }
        }
        if (sameOrder != -1) {
            pictures.set(sameOrder, storedPicture);
        } else {
            pictures.add(Math.min(index, pictures.size()), storedPicture);
        }
        realm.commitTransaction();
        realm.close();
    }

    public String getId() {
        return id;
    }

    public int getServerVersion() {
        return serverVersion;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public int getEmailNotificationStatus() {
        return emailNotificationStatus;
    }

    public void setEmailNotificationStatus(int emailNotificationStatus) {
        this.emailNotificationStatus = emailNotificationStatus;
    }

    public JalderenUserProfile getUserProfile() {
        return userProfile;
    }

    public RealmList<JalderenUserPicture> getUserPicture() {
        return userPicture;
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

    public String getLastActivity() {
        return lastActivity;
    }

    public int getAge() {
        return age;
    }

    public String getStatus() {
        return status;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isLiked() {
        return liked;
    }

    public boolean isWishlisted() {
        return wishlisted;
    }
}
