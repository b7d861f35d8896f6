/*
 * Wraps a list of Delivery objects as one adapter item and parcels that list as a typed list.
 * DeliveryRollUp and PickupRollUp reuse this state and parceling unchanged.
 */
package com.zennetra.Zennetra.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CheckoutRollUp extends AdapterFriendly {

    public List<Delivery> deliveries;

    public CheckoutRollUp(List<Delivery> deliveries) {
        this.deliveries = deliveries;
    }

    public CheckoutRollUp(Parcel parcel) {
        // Starts from an empty list because readTypedList fills a list that it is given rather
        // than creating one.
        this.deliveries = new ArrayList<>();
        parcel.readTypedList(this.deliveries, Delivery.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(this.deliveries);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Subclasses inherit this CREATOR, so unparcelling through it yields a plain CheckoutRollUp,
     * not a DeliveryRollUp or PickupRollUp.
     */
    public static final Parcelable.Creator<CheckoutRollUp> CREATOR = new Parcelable.Creator<CheckoutRollUp>() {
        @Override
        public CheckoutRollUp createFromParcel(Parcel source) {
            return new CheckoutRollUp(source);
        }

        @Override
        public CheckoutRollUp[] newArray(int size) {
            return new CheckoutRollUp[size];
        }
    };
}
