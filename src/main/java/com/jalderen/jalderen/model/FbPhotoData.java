/*
 * One photo's Graph API data, filled by Gson, that can also travel in a Parcel. writeToParcel
 * writes icon, images, id and picture in that order, and the Parcel constructor reads them back in
 * the same order, so the two must change together.
 */
package com.jalderen.jalderen.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class FbPhotoData implements Parcelable {

    @SerializedName("icon")
    private String icon;

    /**
     * Without a SerializedName annotation, Gson matches this field by its own name, images.
     */
    private List<FbImageData> images;

    @SerializedName("id")
    private String id;

    @SerializedName("picture")
    private String picture;

    protected FbPhotoData(Parcel in) {
        icon = in.readString();
        // Rebuilds the list with FbImageData.CREATOR, matching writeTypedList on the writing side.
        images = in.createTypedArrayList(FbImageData.CREATOR);
        id = in.readString();
        picture = in.readString();
    }

    public static final Parcelable.Creator<FbPhotoData> CREATOR = new Parcelable.Creator<FbPhotoData>() {

        @Override
        public FbPhotoData createFromParcel(Parcel source) {
            return new FbPhotoData(source);
        }

        @Override
        public FbPhotoData[] newArray(int size) {
            return new FbPhotoData[size];
        }
    };

    public List<FbImageData> getImages() {
        return images;
    }

    public String getId() {
        return id;
    }

    public String getPicture() {
        return picture;
    }

    public String getIcon() {
        return icon;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(icon);
        dest.writeTypedList(images);
        dest.writeString(id);
        dest.writeString(picture);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
