/*
 * Carries the URL of one photo size, filled from Graph API JSON by Gson and passed between Android
 * components as a Parcelable holding just that one string.
 */
package com.jalderen.jalderen.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One size of a Graph API photo; source is its URL.
 */
public final class FbImageData implements Parcelable {

    @SerializedName("source")
    private String source;

    /**
     * Reads back the single string that writeToParcel writes; both must keep the same order if
     * fields are added.
     */
    protected FbImageData(Parcel in) {
        source = in.readString();
    }

    public static final Parcelable.Creator<FbImageData> CREATOR = new Parcelable.Creator<FbImageData>() {

        @Override
        public FbImageData createFromParcel(Parcel source) {
            return new FbImageData(source);
        }

        @Override
        public FbImageData[] newArray(int size) {
            return new FbImageData[size];
        }
    };

    public String getSource() {
        return source;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
