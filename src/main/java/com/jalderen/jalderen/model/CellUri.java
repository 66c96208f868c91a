/*
 * Pairs a content Uri with a change flag so the pair can travel in a Parcel or Bundle.
 * writeToParcel writes the Uri first and then the flag as a single byte, so the Parcel constructor
 * must read them back in that same order.
 */
package com.jalderen.jalderen.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class CellUri implements Parcelable {

    public static final Creator<CellUri> CREATOR = new Creator<CellUri>() {
        @Override
        public CellUri createFromParcel(Parcel in) {
            return new CellUri(in);
        }

        @Override
        public CellUri[] newArray(int size) {
            return new CellUri[size];
        }
    };

    private Uri uri;
    private boolean didChange;


    public CellUri(Uri uri, boolean didChange) {
        this.uri = uri;
        this.didChange = didChange;
    }

    protected CellUri(Parcel in) {
        uri = in.readParcelable(Uri.class.getClassLoader());
        // Any nonzero byte reads back as true; writeToParcel only ever writes 1 or 0.
        didChange = in.readByte() != 0;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public boolean isDidChange() {
        return didChange;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        dest.writeByte((byte) (didChange ? 1 : 0));
    }

    public void setDidChange(boolean didChange) {
        this.didChange = didChange;
    }
}
