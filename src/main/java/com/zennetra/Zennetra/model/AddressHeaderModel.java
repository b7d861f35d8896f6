/*
 * Item with no data whose type alone marks a row in a list. Parceling writes and reads nothing, so
 * a recreated instance is the same as a fresh one.
 */
package com.zennetra.Zennetra.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AddressHeaderModel extends AdapterFriendly {

    public AddressHeaderModel() {
    }

    private AddressHeaderModel(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR ignores the parcel contents and builds an empty instance, which matches
     * writeToParcel writing nothing.
     */
    public static final Parcelable.Creator<AddressHeaderModel> CREATOR = new Parcelable.Creator<AddressHeaderModel>() {
        @Override
        public AddressHeaderModel createFromParcel(Parcel source) {
            return new AddressHeaderModel(source);
        }

        @Override
        public AddressHeaderModel[] newArray(int size) {
            return new AddressHeaderModel[size];
        }
    };

}
