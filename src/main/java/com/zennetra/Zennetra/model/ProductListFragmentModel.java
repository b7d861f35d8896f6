/*
 * Holds one product row's display data: name, volume, quantity, unit price text, image URL and an
 * int top category. Instances travel as Parcelables, and writeToParcel and the Parcel constructor
 * use the same order of strings and ints, with CREATOR calling that constructor.
 */
package com.zennetra.Zennetra.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductListFragmentModel implements Parcelable{

    /*
     *
     * This is a helper class for the Product Fragment
     * to help deal with displaying data correctly
     */

    //VARIABLES*************************************************************************************

    public String name;
    public String volume;
    public int quantity;
    public String unitPrice;
    public String imageUrl;
    public int topCategory;

    //OVERRIDE METHODS******************************************************************************

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(volume);
        // quantity and topCategory are written as ints, so they default to 0 when unset and are
        // never null.
        dest.writeInt(quantity);
        dest.writeString(unitPrice);
        dest.writeString(imageUrl);
        dest.writeInt(topCategory);
    }

    //CONSTRUCTORS**********************************************************************************

    public ProductListFragmentModel(){}

    /**
     * Reads back in write order; reading an int where a string was written would shift every later
     * field.
     */
    public ProductListFragmentModel(Parcel parcel){
        name = parcel.readString();
        volume = parcel.readString();
        quantity = parcel.readInt();
        unitPrice = parcel.readString();
        imageUrl = parcel.readString();
        topCategory = parcel.readInt();
    }

    public static final Parcelable.Creator<ProductListFragmentModel> CREATOR = new Parcelable.Creator<ProductListFragmentModel>() {
        public ProductListFragmentModel createFromParcel(Parcel in) {
            return new ProductListFragmentModel(in);
        }
        public ProductListFragmentModel[] newArray(int size) {
            return new ProductListFragmentModel[size];
        }
    };

}
