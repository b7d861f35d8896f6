/*
 * Delivery details for a store: a raw fee as a double and a flag for current availability. It is
 * parceled as a double followed by a one-byte boolean.
 */
package com.zennetra.Zennetra.model;

import android.os.Parcel;
import android.os.Parcelable;

public class StoreDeliveryInfo extends AdapterFriendly {
    public double delivery_fee_raw;
    public boolean available_now;

    /**
     * Leaves delivery_fee_raw at 0.0 and available_now false until they are assigned.
     */
    public StoreDeliveryInfo() {

    }

    public StoreDeliveryInfo(Parcel in) {
        this.delivery_fee_raw = in.readDouble();
        // Any non-zero byte reads as true; writeToParcel only ever writes 1 or 0.
        this.available_now = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.delivery_fee_raw);
        dest.writeByte(this.available_now ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<StoreDeliveryInfo> CREATOR = new Parcelable.Creator<StoreDeliveryInfo>() {
        @Override
        public StoreDeliveryInfo createFromParcel(Parcel source) {
            return new StoreDeliveryInfo(source);
        }

        @Override
        public StoreDeliveryInfo[] newArray(int size) {
            return new StoreDeliveryInfo[size];
        }
    };
}
