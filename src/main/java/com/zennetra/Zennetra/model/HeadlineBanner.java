/*
 * A banner with text, a link url and an image url, parceled as three strings in a fixed order.
 */
package com.zennetra.Zennetra.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HeadlineBanner extends AdapterFriendly {

    /**
     * Holds the fully qualified class name, for example
     * com.zennetra.Zennetra.model.HeadlineBanner.
     */
    public static final String TAG = HeadlineBanner.class.getName();

    public String text;
    public String url;
    public String image_url;

    /**
     * Only a parcel constructor exists; it reads text, url, then image_url, which must stay in
     * step with writeToParcel.
     */
    public HeadlineBanner(Parcel in) {
        this.text = in.readString();
        this.url = in.readString();
        this.image_url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
        dest.writeString(this.url);
        dest.writeString(this.image_url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<HeadlineBanner> CREATOR
            = new Parcelable.Creator<HeadlineBanner>() {
        @Override
        public HeadlineBanner createFromParcel(Parcel in) {
            return new HeadlineBanner(in);
        }

        @Override
        public HeadlineBanner[] newArray(int size) {
            return new HeadlineBanner[size];
        }
    };
}
