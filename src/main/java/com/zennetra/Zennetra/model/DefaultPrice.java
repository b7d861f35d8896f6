/*
 * Carries an optional minimum and maximum price as boxed Doubles, so either bound may be absent.
 * An instance can be copied from another one or rebuilt from a parcel.
 */
package com.zennetra.Zennetra.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holder of the default price.
 */
public class DefaultPrice implements Parcelable {

    public Double min;
    public Double max;

    /**
     * Copy constructor: a null source, or a null bound in it, leaves the matching field null, so
     * copying does not throw on missing values.
     */
    public DefaultPrice(DefaultPrice defaultPrice) {
        if (defaultPrice != null) {
            if (defaultPrice.min != null) {
                this.min = defaultPrice.min;
            }
            if (defaultPrice.max != null) {
                this.max = defaultPrice.max;
            }
        }
    }

    private DefaultPrice(Parcel in) {
        // readValue and writeValue store a type tag with each value, which lets a null Double come
        // back as null; min must be read before max to match the write order.
        min = (Double) in.readValue(Double.class.getClassLoader());
        max = (Double) in.readValue(Double.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeValue(min);
        out.writeValue(max);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DefaultPrice> CREATOR
            = new Parcelable.Creator<DefaultPrice>() {
        @Override
        public DefaultPrice createFromParcel(Parcel in) {
            return new DefaultPrice(in);
        }

        @Override
        public DefaultPrice[] newArray(int size) {
            return new DefaultPrice[size];
        }
    };
}
