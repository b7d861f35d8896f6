/*
 * Header data for one delivery in a list: a delivery number and a total as display strings, a
 * delivery-only flag, a store name, an earliest time and a membership flag. The parcel constructor
 * restores exactly the fields that writeToParcel writes.
 */
package com.zennetra.Zennetra.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel fields are read back strictly in write order: number, total, deliveryOnly, earliest time,
 * then the Zennetra Plus flag, then the store name.
 */
public class DeliveryHeaderModel extends AdapterFriendly {
    public String deliveryNumberString;
    public String total;
    public boolean deliveryOnly;
    /**
     * storeName and earliestDeliveryTime default to empty strings and isZennetraPlus to false, so
     * a header made with the no-arg constructor has non-null text in those two fields.
     */
    public String storeName = "";
    public String earliestDeliveryTime = "";
    public boolean isZennetraPlus = false;

    public DeliveryHeaderModel() {
    }

    private DeliveryHeaderModel(Parcel in) {
        this.deliveryNumberString = in.readString();
        this.total = in.readString();
        // Booleans travel as a single byte, and any non-zero byte reads as true.
        this.deliveryOnly = in.readByte() != 0;
        this.earliestDeliveryTime = in.readString();
        this.isZennetraPlus = in.readByte() != 0;
        this.storeName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deliveryNumberString);
        dest.writeString(this.total);
        // Writes 1 or 0. The write order here differs from the order of the field declarations,
        // and changing either side alone shifts every later read.
        dest.writeByte(this.deliveryOnly ? (byte) 1 : (byte) 0);
        dest.writeString(this.earliestDeliveryTime);
        dest.writeByte(this.isZennetraPlus ? (byte) 1 : (byte) 0);
        dest.writeString(this.storeName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DeliveryHeaderModel> CREATOR = new Parcelable.Creator<DeliveryHeaderModel>() {
        @Override
        public DeliveryHeaderModel createFromParcel(Parcel source) {
            return new DeliveryHeaderModel(source);
        }

        @Override
        public DeliveryHeaderModel[] newArray(int size) {
            return new DeliveryHeaderModel[size];
        }
    };
}
