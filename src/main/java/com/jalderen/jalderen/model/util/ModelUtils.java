/*
 * Static helpers that turn model values into display values: an availability name into a color, a
 * height string into formatted text, a distance into a unit-labelled string, and a check that a
 * form field holds a real choice. The first three return 0 or an empty string when the Context is
 * null. validateField has no such guard.
 */
package com.jalderen.jalderen.model.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.jalderen.jalderen.R;
import com.jalderen.jalderen.model.JalderenUser;

public class ModelUtils {

    /**
     * Maps availability names to color resources. valueOf matches the constant names exactly, so
     * callers must upper-case the input first.
     */
    public enum AVAIL {
        RED(R.color.list_red),
        YELLOW(R.color.list_yellow),
        GREEN(R.color.list_green);

        int mColor;

        AVAIL(int color) {
            mColor = color;
        }

        public int getColor() {
            return mColor;
        }
    }

    public static int getActivityColor(Context ctx, String avail) {
        if (null == ctx) {
            return 0;
        }

        try {
            // Example: "green" becomes GREEN and resolves list_green. An unknown name throws
            // IllegalArgumentException and a null name throws NullPointerException. Both are
            // caught below, and the method falls back to red.
            AVAIL color = AVAIL.valueOf(avail.toUpperCase());
            return ContextCompat.getColor(ctx.getApplicationContext(), color.getColor());
        } catch (Exception e) {
            return ContextCompat.getColor(ctx.getApplicationContext(), R.color.list_red);
        }
    }


    public static String formatHeight(Context ctx, String units, String height) {
        if (null == ctx) {
            return "";
        }

        // The height is parsed and rounded, so "69.6" becomes 70. Imperial then passes 70 / 12 = 5
        // and 70 % 12 = 10 to the format. A non-numeric height throws NumberFormatException out of
        // this method.
        int heightInt = Math.round(Float.parseFloat(height));
        switch (units) {
            // Default falls through into IMPERIAL, so any unit other than exactly "METRIC" gets
            // the feet-and-inches format.
            default:
            case "IMPERIAL":
                return String.format(ctx.getApplicationContext().getString(R.string.profile_format_height_imperial), heightInt / 12, heightInt % 12);
            case "METRIC":
                return String.format(ctx.getApplicationContext().getString(R.string.profile_format_height_metric), heightInt);
        }
    }


    public static String getDistanceStringUnits(Context ctx, int distance) {
        if (null == ctx) {
            return "";
        }

        // Units come from the current user, lower-cased. Only the label changes with them; the
        // distance number is printed as given, and unknown units fall back to miles.
        switch (JalderenUser.getCurrentUser(ctx.getApplicationContext()).getUnits().toLowerCase()) {
            default:
            case "imperial":
                return String.format(ctx.getApplicationContext().getResources().getString(R.string.nearby_user_distance_miles), distance).trim();
            case "metric":
                return String.format(ctx.getApplicationContext().getResources().getString(R.string.nearby_user_distance_kilometers), distance).trim();
        }
    }

    public static boolean validateField(Context ctx, String value) {
        // A field counts as set when it is non-empty and not the localized "any" placeholder. A
        // null value throws NullPointerException.
        return !value.isEmpty() && !value.equals(ctx.getString(R.string.any_cap));
    }
}
