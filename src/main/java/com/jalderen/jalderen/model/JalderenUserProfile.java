/*
 * A Realm-persisted user profile whose fields Gson fills from JSON keys named by @SerializedName.
 * Every public getter and setter goes through a matching realmGet$ or realmSet$ accessor instead
 * of touching the field. A Realm proxy subclass implementing RealmObjectProxy can override those
 * accessors to read and write its database row. On a plain, unmanaged instance they just read or
 * assign the backing field. Gson sets fields by reflection, so a freshly parsed profile holds its
 * values in the fields and has not gone through the setters.
 */
package com.jalderen.jalderen.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.com_jalderen_scissr_model_ScissrUserProfileRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class JalderenUserProfile extends RealmObject
        implements com_jalderen_scissr_model_ScissrUserProfileRealmProxyInterface {

    /**
     * Primary key of the profile record itself, kept apart from userId, which links the profile to
     * its owning user.
     */
    @SerializedName("id")
    private String id;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("looking_for")
    private String lookingFor;
    @SerializedName("orientation")
    private String orientation;
    @SerializedName("status")
    private String status;
    /**
     * A primitive, so it stays false when the JSON has no show_age key, because Gson keeps the
     * value the no-argument constructor left.
     */
    @SerializedName("show_age")
    private boolean showAge;
    @SerializedName("hair_color")
    private String hairColor;
    @SerializedName("eye_color")
    private String eyeColor;
    @SerializedName("ethnicity")
    private String ethnicity;
    @SerializedName("gender")
    private String gender;
    @SerializedName("body_type")
    private String bodyType;
    /**
     * Height arrives as text, not a number, so any arithmetic on it needs parsing first.
     */
    @SerializedName("height")
    private String height;
    @SerializedName("about_you")
    private String aboutYou;
    @SerializedName("created")
    private String created;
    @SerializedName("modified")
    private String modified;

    /**
     * Only a proxy subclass takes this branch: it injects its Realm object context so its
     * overridden accessors can reach the stored row. A plain instance skips it and keeps working
     * on its own fields.
     */
    public JalderenUserProfile() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Read through the accessor rather than the field, so a managed proxy answers from the
     * database while an unmanaged copy returns the field.
     */
    public String getId() {
        return realmGet$id();
    }

    /**
     * Write through the accessor for the same reason: on a managed proxy the value reaches the
     * database row instead of only this object's field.
     */
    public void setId(String id) {
        realmSet$id(id);
    }

    public String getUserId() {
        return realmGet$userId();
    }

    public void setUserId(String user_id) {
        realmSet$userId(user_id);
    }

    public String getLookingFor() {
        return realmGet$lookingFor();
    }

    public void setLookingFor(String looking_for) {
        realmSet$lookingFor(looking_for);
    }

    public String getOrientation() {
        return realmGet$orientation();
    }

    public void setOrientation(String orientation) {
        realmSet$orientation(orientation);
    }

    public String getStatus() {
        return realmGet$status();
    }

    public void setStatus(String status) {
        realmSet$status(status);
    }

    /**
     * The only non-String property, so it uses an is-prefixed getter and cannot hold null.
     */
    public boolean isShowAge() {
        return realmGet$showAge();
    }

    public void setShowAge(boolean show_age) {
        realmSet$showAge(show_age);
    }

    public String getHairColor() {
        return realmGet$hairColor();
    }

    public void setHairColor(String hair_color) {
        realmSet$hairColor(hair_color);
    }

    public String getEyeColor() {
        return realmGet$eyeColor();
    }

    public void setEyeColor(String eye_color) {
        realmSet$eyeColor(eye_color);
    }

    public String getEthnicity() {
        return realmGet$ethnicity();
    }

    public String getGender() {
        return realmGet$gender();
    }

    public void setGender(String gender) {
        realmSet$gender(gender);
    }

    public void setEthnicity(String ethnicity) {
        realmSet$ethnicity(ethnicity);
    }

    public String getBodyType() {
        return realmGet$bodyType();
    }

    public void setBodyType(String body_type) {
        realmSet$bodyType(body_type);
    }

    public String getHeight() {
        return realmGet$height();
    }

    public void setHeight(String height) {
        realmSet$height(height);
    }

    public String getAboutYou() {
        return realmGet$aboutYou();
    }

    public void setAboutYou(String about_you) {
        realmSet$aboutYou(about_you);
    }

    public String getCreated() {
        return realmGet$created();
    }

    public void setCreated(String created) {
        realmSet$created(created);
    }

    public String getModified() {
        return realmGet$modified();
    }

    public void setModified(String modified) {
        realmSet$modified(modified);
    }

    /**
     * Base accessors that just return the fields; only an unmanaged instance relies on these,
     * since a proxy supplies its own versions.
     */
    @Override
    public String realmGet$aboutYou() {
        return aboutYou;
    }

    @Override
    public String realmGet$bodyType() {
        return bodyType;
    }

    @Override
    public String realmGet$created() {
        return created;
    }

    @Override
    public String realmGet$ethnicity() {
        return ethnicity;
    }

    @Override
    public String realmGet$eyeColor() {
        return eyeColor;
    }

    @Override
    public String realmGet$gender() {
        return gender;
    }

    @Override
    public String realmGet$hairColor() {
        return hairColor;
    }

    @Override
    public String realmGet$height() {
        return height;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$lookingFor() {
        return lookingFor;
    }

    @Override
    public String realmGet$modified() {
        return modified;
    }

    @Override
    public String realmGet$orientation() {
        return orientation;
    }

    @Override
    public boolean realmGet$showAge() {
        return showAge;
    }

    @Override
    public String realmGet$status() {
        return status;
    }

    @Override
    public String realmGet$userId() {
        return userId;
    }

    /**
     * Base mutators that assign the fields directly, with no null checks; a String property
     * accepts null here.
     */
    @Override
    public void realmSet$aboutYou(String aboutYou) {
        this.aboutYou = aboutYou;
    }

    @Override
    public void realmSet$bodyType(String bodyType) {
        this.bodyType = bodyType;
    }

    @Override
    public void realmSet$created(String created) {
        this.created = created;
    }

    @Override
    public void realmSet$ethnicity(String ethnicity) {
        this.ethnicity = ethnicity;
    }

    @Override
    public void realmSet$eyeColor(String eyeColor) {
        this.eyeColor = eyeColor;
    }

    @Override
    public void realmSet$gender(String gender) {
        this.gender = gender;
    }

    @Override
    public void realmSet$hairColor(String hairColor) {
        this.hairColor = hairColor;
    }

    @Override
    public void realmSet$height(String height) {
        this.height = height;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$lookingFor(String lookingFor) {
        this.lookingFor = lookingFor;
    }

    @Override
    public void realmSet$modified(String modified) {
        this.modified = modified;
    }

    @Override
    public void realmSet$orientation(String orientation) {
        this.orientation = orientation;
    }

    /**
     * Takes a primitive, so unlike the String mutators it can never store null.
     */
    @Override
    public void realmSet$showAge(boolean showAge) {
        this.showAge = showAge;
    }

    @Override
    public void realmSet$status(String status) {
        this.status = status;
    }

    @Override
    public void realmSet$userId(String userId) {
        this.userId = userId;
    }
}
