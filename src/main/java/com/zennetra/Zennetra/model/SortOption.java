/*
 * SortOption pairs a display label with a value and a selected flag, and passes between components
 * as a Parcelable.
 */
package com.zennetra.Zennetra.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SortOption implements Parcelable {

    public String label;
    public String value;
    public boolean selected;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel has no boolean writer here, so selected is stored as byte 1 or 0; the private
     * constructor must read label, value, then that byte in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.label);
        dest.writeString(this.value);
        dest.writeByte((byte) (this.selected ? 1 : 0));
    }

    private SortOption(Parcel in) {
        this.label = in.readString();
        this.value = in.readString();
        this.selected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<SortOption> CREATOR = new Parcelable.Creator<SortOption>() {
        @Override
        public SortOption createFromParcel(Parcel source) {
            return new SortOption(source);
        }

        @Override
        public SortOption[] newArray(int size) {
            return new SortOption[size];
        }
    };
}
