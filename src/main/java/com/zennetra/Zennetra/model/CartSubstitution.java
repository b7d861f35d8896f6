/*
 * Describes one change to a cart item: a message, an int reason code, and the old and new
 * CartItem. It moves between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must keep the same order, message, code, old item, new item, because a Parcel gives
 * fields back by position.
 */
package com.zennetra.Zennetra.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CartSubstitution implements  Parcelable{
    public String message;
    public CartItem old_cart_item;
    public CartItem new_cart_item;
    public int code;

    /**
     * Names for the values of code, which is a plain int, so nothing limits it to these three.
     */
    public static final int CART_SUB__STORE_CHANGE = 1;
    public static final int CART_SUB__PRICE_CHANGE = 2;
    public static final int CART_SUB__NOT_AVAILABLE = 3;

    public CartSubstitution(Parcel in){
        message = in.readString();
        code = in.readInt();
        old_cart_item = in.readParcelable(CartItem.class.getClassLoader());
        new_cart_item = in.readParcelable(CartItem.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeInt(code);
        dest.writeParcelable(old_cart_item, PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeParcelable(new_cart_item, PARCELABLE_WRITE_RETURN_VALUE);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CartSubstitution> CREATOR = new Parcelable.Creator<CartSubstitution>() {
        @Override
        public CartSubstitution createFromParcel(Parcel source) {
            return new CartSubstitution(source);
        }

        @Override
        public CartSubstitution[] newArray(int size) {
            return new CartSubstitution[size];
        }
    };
}
