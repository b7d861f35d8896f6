/*
 * A section header holding a name and an int drawable value, parceled as a string followed by an
 * int. It can be built directly or rebuilt from a parcel.
 */
package com.zennetra.Zennetra.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RecyclerSectionHeader extends AdapterFriendly {

    public String name;
    /**
     * Kept as a plain int and passed through parceling unchanged.
     */
    public int drawable;

    public RecyclerSectionHeader(String name, int drawable) {
        this.name = name;
        this.drawable = drawable;
    }

    /**
     * Reads name before drawable, mirroring writeToParcel; swapping the reads would misplace both
     * values.
     */
    public RecyclerSectionHeader(Parcel in) {
        this.name = in.readString();
        this.drawable = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.drawable);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<RecyclerSectionHeader> CREATOR = new Parcelable.Creator<RecyclerSectionHeader>() {
        @Override
        public RecyclerSectionHeader createFromParcel(Parcel source) {
            return new RecyclerSectionHeader(source);
        }

        @Override
        public RecyclerSectionHeader[] newArray(int size) {
            return new RecyclerSectionHeader[size];
        }
    };
}
