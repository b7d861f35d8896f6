/*
 * A labeled line with a display name, a key, a formatted display value and the underlying raw
 * number. It is parceled as three strings followed by a double.
 */
package com.zennetra.Zennetra.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DisplayLineItem extends AdapterFriendly {

    public String display_name;
    public String key;
    public String display_value;
    public double raw_value;

    /**
     * The only constructor is private and reads from a parcel, so outside this class an instance
     * comes only through CREATOR, unless it is built reflectively.
     */
    private DisplayLineItem(Parcel in) {
        this.display_name = in.readString();
        this.key = in.readString();
        this.display_value = in.readString();
        // raw_value is a primitive read with readDouble, so it must follow the three strings in
        // exactly the order they were written.
        this.raw_value = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.display_name);
        dest.writeString(this.key);
        dest.writeString(this.display_value);
        dest.writeDouble(this.raw_value);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DisplayLineItem> CREATOR
            = new Parcelable.Creator<DisplayLineItem>() {
        @Override
        public DisplayLineItem createFromParcel(Parcel in) {
            return new DisplayLineItem(in);
        }

        @Override
        public DisplayLineItem[] newArray(int size) {
            return new DisplayLineItem[size];
        }
    };
}
