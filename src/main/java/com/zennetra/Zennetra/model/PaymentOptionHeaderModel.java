/*
 * Item with no data whose type alone marks a header row. Both the parcel constructor and
 * writeToParcel are empty, so a round trip produces an instance identical to a new one.
 */
package com.zennetra.Zennetra.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PaymentOptionHeaderModel extends AdapterFriendly {

    public PaymentOptionHeaderModel() {
    }

    /**
     * Ignores the parcel because nothing is written; any new field must be added here and in
     * writeToParcel in the same order.
     */
    private PaymentOptionHeaderModel(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PaymentOptionHeaderModel> CREATOR = new Parcelable.Creator<PaymentOptionHeaderModel>() {
        @Override
        public PaymentOptionHeaderModel createFromParcel(Parcel source) {
            return new PaymentOptionHeaderModel(source);
        }

        @Override
        public PaymentOptionHeaderModel[] newArray(int size) {
            return new PaymentOptionHeaderModel[size];
        }
    };
}
