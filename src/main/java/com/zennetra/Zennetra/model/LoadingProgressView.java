/*
 * Item with no data whose type alone marks a row. Parceling writes nothing, and recreating an
 * instance ignores the parcel.
 */
package com.zennetra.Zennetra.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LoadingProgressView extends AdapterFriendly {

    public LoadingProgressView() {
    }

    /**
     * Reads nothing, matching the empty writeToParcel; adding a field means updating both methods
     * together.
     */
    public LoadingProgressView(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<LoadingProgressView> CREATOR
            = new Parcelable.Creator<LoadingProgressView>() {
        @Override
        public LoadingProgressView createFromParcel(Parcel in) {
            return new LoadingProgressView(in);
        }

        @Override
        public LoadingProgressView[] newArray(int size) {
            return new LoadingProgressView[size];
        }
    };

}
