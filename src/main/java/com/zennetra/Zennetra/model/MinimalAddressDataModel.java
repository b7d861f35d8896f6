/*
 * Carries a short address for display: a name, two address lines and one combined city, state and
 * zip string. As a Parcelable it writes the four strings in a fixed order, and the Parcel
 * constructor, called through CREATOR, reads them back in that same order.
 */
package com.zennetra.Zennetra.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MinimalAddressDataModel implements Parcelable {

    /* **************************************************************************************
     * ------------------- VARIABLES ------------------------------------------------------
     ***************************************************************************************
     */

    public String name;
    public String address1;
    public String address2;
    public String cityStateZip;

    /**
     * Leaves every field null; callers fill the public fields directly.
     */
    public MinimalAddressDataModel(){}

    /* **************************************************************************************
     * ------------------- PARCELING METHODS ----------------------------------------------
     ***************************************************************************************
     */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null field is written as a null string and read back as null; this order must match
        // the Parcel constructor, or values land in the wrong fields.
        dest.writeString(name);
        dest.writeString(address1);
        dest.writeString(address2);
        dest.writeString(cityStateZip);
    }

    public MinimalAddressDataModel(Parcel parcel){
        name = parcel.readString();
        address1 = parcel.readString();
        address2 = parcel.readString();
        cityStateZip = parcel.readString();
    }

    public static final Creator<MinimalAddressDataModel> CREATOR = new Creator<MinimalAddressDataModel>() {
        public MinimalAddressDataModel createFromParcel(Parcel in) {
            return new MinimalAddressDataModel(in);
        }
        public MinimalAddressDataModel[] newArray(int size) {
            return new MinimalAddressDataModel[size];
        }
    };
}
