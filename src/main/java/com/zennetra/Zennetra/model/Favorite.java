/*
 * A saved catalog item with display fields, a membership flag, a category path and a region path.
 * It can be built from values or from a parcel. writeToParcel and the parcel constructor must keep
 * the same field order, because each read consumes the next value written.
 */
package com.zennetra.Zennetra.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Favorite extends AdapterFriendly {
    public int catalog_item_id;

    public String image_url;
    public String name;
    public boolean zennetra_plus;
    public String price_range;
    public String click_url;
    public List<SimpleCategory> category_path;
    public List<Region> region_path;
    public String brand_name;


    /**
     * region_path is not a constructor argument and stays null here. category_path is copied into
     * a new ArrayList, so later changes to the caller's list do not reach it, and a null
     * categories argument throws NullPointerException.
     */
    public Favorite(int catalog_item_id, String image_url, String name, boolean zennetra_plus,
                    String price_range, String click_url, String brand_name,
                    List<SimpleCategory> categories) {
        this.catalog_item_id = catalog_item_id;
        this.image_url = image_url;
        this.name = name;
        this.zennetra_plus = zennetra_plus;
        this.price_range = price_range;
        this.click_url = click_url;
        this.brand_name = brand_name;
        this.category_path = new ArrayList<>(categories);
    }

    public Favorite(Parcel in) {
        this.catalog_item_id = in.readInt();
        this.image_url = in.readString();
        this.name = in.readString();
        this.zennetra_plus = in.readByte() != 0;
        this.price_range = in.readString();
        this.click_url = in.readString();
        this.brand_name = in.readString();
        // Read into a new list because readTypedList fills an existing one instead of returning
        // one.
        this.category_path = new ArrayList<>();
        in.readTypedList(this.category_path, SimpleCategory.CREATOR);
        // region_path was written with writeList, which records each element's class, so it is
        // read back with a class loader able to resolve Region.
        this.region_path = in.readArrayList(Region.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.catalog_item_id);
        dest.writeString(this.image_url);
        dest.writeString(this.name);
        // zennetra_plus is written as one byte, 1 or 0. The reader treats any non-zero byte as true.
        dest.writeByte(this.zennetra_plus ? (byte) 1 : (byte) 0);
        dest.writeString(this.price_range);
        dest.writeString(this.click_url);
        dest.writeString(this.brand_name);
        dest.writeTypedList(this.category_path);
        // Unlike the typed list above, writeList writes a class tag for each element, and it must
        // be paired with readArrayList in the constructor.
        dest.writeList(this.region_path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Favorite> CREATOR = new Parcelable.Creator<Favorite>() {
        @Override
        public Favorite createFromParcel(Parcel source) {
            return new Favorite(source);
        }

        @Override
        public Favorite[] newArray(int size) {
            return new Favorite[size];
        }
    };
}
