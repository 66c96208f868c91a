/*
 * Stores server-sent lookup categories in Realm and serves them back as lists. saveEnumResponse
 * replaces every JalderenEnum row in one transaction, writing for each category a placeholder row
 * plus one row per map entry or per integer in a range. loadEnumsForType reads all rows once,
 * detaches them, and caches one list per category in a static map. getEnumDisplayStrings and
 * getOrdinalForEnumKey walk such a list by index, so an ordinal from one lines up with the other's
 * array.
 */
package com.jalderen.jalderen.model;

import android.content.Context;
import android.support.annotation.NonNull;

import com.jalderen.jalderen.api.response.EnumResponse;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class JalderenEnumWrapper {

    /**
     * Filled once, on the first loadEnumsForType call; later calls return lists from it without
     * reading Realm.
     */
    private static HashMap<JalderenEnumerations, List<JalderenEnum>> cachedEnums;
    public static final String NULL_TYPE = "NULL";
    public static final String NULL_KEY = "";
    public static final String NULL_VALUE = "-";

    public static void saveEnumResponse(Context context, EnumResponse response) {
        //Save the enums to the DB
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        // Clearing the table first, inside the same transaction, means categories or keys missing
        // from the new response leave no old rows behind.
        realm.delete(JalderenEnum.class);

        addMapToEnums(realm, response.getType(), JalderenEnumerations.TYPES);
        addMapToEnums(realm, response.getAvailability(), JalderenEnumerations.AVAILABILITY);
        addMapToEnums(realm, response.getLookingFor(), JalderenEnumerations.LOOKING_FOR);
        addMapToEnums(realm, response.getOrientation(), JalderenEnumerations.ORIENTATION);
        addMapToEnums(realm, response.getStatus(), JalderenEnumerations.STATUS);
        addMapToEnums(realm, response.getHairColor(), JalderenEnumerations.HAIR_COLOR);
        addMapToEnums(realm, response.getEyeColor(), JalderenEnumerations.EYE_COLOR);
        addMapToEnums(realm, response.getEthnicity(), JalderenEnumerations.ETHNICITY);
        addMapToEnums(realm, response.getGender(), JalderenEnumerations.GENDER);
        addIntToEnums(realm, response.getHeightMin(), response.getHeightMax(), JalderenEnumerations.HEIGHT, IntType.INTEGER);
        addIntToEnums(realm, response.getAgeMin(), response.getAgeMax(), JalderenEnumerations.AGE, IntType.INTEGER);
        addIntToEnums(realm, response.getHeightMinImperial(), response.getHeightMaxImperial(), JalderenEnumerations.HEIGHT_IMPERIAL, IntType.IMPERIAL);
        addIntToEnums(realm, response.getHeightMinMetric(), response.getHeightMaxMetric(), JalderenEnumerations.HEIGHT_METRIC, IntType.METRIC);

        realm.commitTransaction();
        realm.close();
    }

    public static List<JalderenEnum> loadEnumsForType(Context context, JalderenEnumerations enumType) {
        if (JalderenEnumWrapper.cachedEnums == null) {
            Realm realm = Realm.getDefaultInstance();
            // Category lists are then filtered from this single result set by the type column,
            // which holds the enum constant's name.
            RealmResults<JalderenEnum> results = realm.where(JalderenEnum.class).findAll();

            cachedEnums = new HashMap<>(results.size());

            for (JalderenEnumerations type : JalderenEnumerations.values()) {
                RealmResults<JalderenEnum> typeResults = results.where().equalTo("type", type.name()).findAll();

                List<JalderenEnum> enumList = new ArrayList<>(typeResults.size());

                for (JalderenEnum anEnum : typeResults) {
                    // copyFromRealm detaches each row, so the cached objects stay readable after
                    // realm.close below.
                    enumList.add(realm.copyFromRealm(anEnum));
                }

                cachedEnums.put(type, enumList);
            }

            realm.close();
        }

        // Each category value gets a list, possibly empty, so this returns null only for a null
        // enumType.
        return cachedEnums.get(enumType);
    }

    public static String[] getEnumDisplayStrings(@NonNull List<JalderenEnum> enums) {
        String [] strings = new String[enums.size()];
        for (int i = 0; i < enums.size(); i++) {
            final JalderenEnum jalderenEnum = enums.get(i);
            // Output index i matches list index i; any HOOKUP text in a value is replaced for
            // display.
            strings[i] = jalderenEnum.getValue().replace("HOOKUP", "Time to Sciz");
        }

        return strings;
    }

    public static int getOrdinalForEnumKey(@NonNull List<JalderenEnum> enums, @NonNull String key) {
        for (int i = 0; i < enums.size(); i++) {
            final JalderenEnum jalderenEnum = enums.get(i);
            if (jalderenEnum.getKey().equals(key)) {
                return i;
            }
        }

        // An unknown key falls back to position 0.
        return 0;
    }

    private static void addMapToEnums(Realm realm, Map<String, String> enumMap, JalderenEnumerations type) {
        final String typeName = type.name();
        // Each category first gets a placeholder row holding NULL_KEY and NULL_VALUE, keyed by the
        // category name plus NULL, e.g. AGENULL; copyToRealmOrUpdate overwrites any row with the
        // same primary key.
        realm.copyToRealmOrUpdate(new JalderenEnum(type + NULL_TYPE, typeName, NULL_KEY, NULL_VALUE));

        for (String key : enumMap.keySet()) {
            final String value = enumMap.get(key);
            // Map entries get the category name plus the key as primary key, so keys stay unique
            // within a category.
            realm.copyToRealmOrUpdate(new JalderenEnum(type + key, typeName, key, value));
        }
    }

    private static void addIntToEnums(Realm realm, int min, int max, JalderenEnumerations type, IntType intType) {
        final String typeName = type.name();
        realm.copyToRealmOrUpdate(new JalderenEnum(type + NULL_TYPE, typeName, NULL_KEY, NULL_VALUE));

        // Bounds are inclusive, so min 18 and max 20 give three rows; a min above max adds only
        // the placeholder.
        for (int i = min; i <= max; i++) {
            String key = String.valueOf(i);
            String value;
            switch (intType) {
                // Imperial values are inches, so 70 gives 5' 10''.
                case IMPERIAL: value = i / 12 + "' " + i % 12 + "''"; break;
                case METRIC: value = i + " cm"; break;
                default: value = key; break;
            }

            // Range rows use the category name plus the number as primary key, e.g.
            // HEIGHT_METRIC170.
            realm.copyToRealmOrUpdate(new JalderenEnum(typeName + i, typeName, key, value));
        }
    }

    public static enum JalderenEnumerations {
        TYPES, AVAILABILITY, LOOKING_FOR, ORIENTATION, STATUS, HAIR_COLOR, EYE_COLOR, ETHNICITY,
        HEIGHT, HEIGHT_IMPERIAL, HEIGHT_METRIC, AGE, GENDER
    }

    private static enum IntType {
        INTEGER, IMPERIAL, METRIC
    }
}
