/*
 * Gson-mapped response holding the option lists and numeric limits the server sends for profile
 * fields. Each HashMap maps string keys to string labels for one category such as hair color or
 * gender. The int fields give age and height bounds, with metric and imperial height ranges
 * alongside the plain pair. The class has getters but no setters, so its values come only from
 * deserialization.
 */
package com.jalderen.jalderen.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class EnumResponse {

    /**
     * A category left out of the JSON stays null here, so callers get null rather than an empty
     * map from its getter.
     */
    @SerializedName("type") private HashMap<String, String> type;
    @SerializedName("availability") private HashMap<String, String> availability;
    @SerializedName("looking_for") private HashMap<String, String> lookingFor;
    @SerializedName("orientation") private HashMap<String, String> orientation;
    @SerializedName("status") private HashMap<String, String> status;
    @SerializedName("hair_color") private HashMap<String, String> hairColor;
    @SerializedName("eye_color") private HashMap<String, String> eyeColor;
    @SerializedName("ethnicity") private HashMap<String, String> ethnicity;
    @SerializedName("gender") private HashMap<String, String> gender;
    /**
     * Plain height bounds with no unit given in this code; the imperial and metric pairs below
     * carry the unit-specific limits.
     */
    @SerializedName("height_min") private int heightMin;
    @SerializedName("height_max") private int heightMax;
    @SerializedName("height_min_imperial") private int heightMinImperial;
    @SerializedName("height_max_imperial") private int heightMaxImperial;
    @SerializedName("height_min_metric") private int heightMinMetric;
    @SerializedName("height_max_metric") private int heightMaxMetric;
    /**
     * Age range bounds; like the height pairs, any bound the JSON omits reads as 0 from its
     * getter.
     */
    @SerializedName("age_min") private int ageMin;
    @SerializedName("age_max") private int ageMax;

    public HashMap<String, String> getType() {
        return type;
    }

    public HashMap<String, String> getAvailability() {
        return availability;
    }

    public HashMap<String, String> getLookingFor() {
        return lookingFor;
    }

    public HashMap<String, String> getOrientation() {
        return orientation;
    }

    public HashMap<String, String> getStatus() {
        return status;
    }

    public HashMap<String, String> getHairColor() {
        return hairColor;
    }

    public HashMap<String, String> getEyeColor() {
        return eyeColor;
    }

    public HashMap<String, String> getEthnicity() {
        return ethnicity;
    }

    public HashMap<String, String> getGender() {
        return gender;
    }

    public int getHeightMin() {
        return heightMin;
    }

    public int getHeightMax() {
        return heightMax;
    }

    public int getHeightMinImperial() {
        return heightMinImperial;
    }

    public int getHeightMaxImperial() {
        return heightMaxImperial;
    }

    public int getHeightMinMetric() {
        return heightMinMetric;
    }

    public int getHeightMaxMetric() {
        return heightMaxMetric;
    }

    public int getAgeMin() {
        return ageMin;
    }

    public int getAgeMax() {
        return ageMax;
    }
}
