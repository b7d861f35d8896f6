/*
 * Holds one category ancestor in public fields, and crosses Android component boundaries as a
 * Parcelable that carries only category_id and name.
 */
package com.zennetra.Zennetra.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The type Ancestor.
 */
public class Ancestor implements Parcelable {

    /**
     * The Id.
     */
    public int category_id;

    /**
     * The Name.
     */
    public String name;

    /**
     * The Slug.
     */
    public String slug;

    /**
     * The Image url.
     */
    public String image_url;

    /**
     * The Click url.
     */
    public String click_url;

    /**
     * The Ancestors.
     */
    public List<Ancestor> ancestors;

    /**
     * Reads in exactly the order writeToParcel writes, an int then a String; changing one side
     * without the other misreads the parcel.
     */
    private Ancestor(Parcel in) {
        category_id = in.readInt();
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // After a parcel round trip, slug, image_url, click_url and ancestors are null because
        // they are never written.
        dest.writeInt(category_id);
        dest.writeString(name);
    }

    /**
     * Parcel uses this to rebuild instances; newArray returns an array of nulls of the requested
     * size.
     */
    public static final Creator<Ancestor> CREATOR = new Creator<Ancestor>() {
        @Override
        public Ancestor createFromParcel(Parcel in) {
            return new Ancestor(in);
        }

        @Override
        public Ancestor[] newArray(int size) {
            return new Ancestor[size];
        }
    };
}
