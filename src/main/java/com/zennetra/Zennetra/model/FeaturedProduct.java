/*
 * A promoted catalog item with a name, brand, image and link, a list label, a category path, price
 * range text, a nested PriceRaw and a list of badges. It is rebuilt from a parcel in the same
 * order that writeToParcel uses, which comes after CREATOR in this class.
 */
package com.zennetra.Zennetra.model;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

public class FeaturedProduct extends AdapterFriendly {
    public int catalog_item_id;
    public String name;
    public String brand_name;
    public String image_url;
    public String click_url;
    public String list;
    public List<SimpleCategory> category_path;
    public String price_range;
    public PriceRaw price_raw;
    public ArrayList<Badge> badges;

    /**
     * Reads in write order: the int id, five strings, the typed category list, the price range,
     * the PriceRaw, then the badges.
     */
    public FeaturedProduct(Parcel parcel) {
        catalog_item_id = parcel.readInt();
        name = parcel.readString();
        brand_name = parcel.readString();
        image_url = parcel.readString();
        click_url = parcel.readString();
        list = parcel.readString();
        category_path = new ArrayList<>();
        parcel.readTypedList(this.category_path, SimpleCategory.CREATOR);
        price_range = parcel.readString();
        // readParcelable needs PriceRaw's class loader to resolve the class name that
        // writeParcelable stored, and a null price_raw comes back as null.
        price_raw = parcel.readParcelable(PriceRaw.class.getClassLoader());
        // badges is a new list for readTypedList to fill, so it is not null after unparceling.
        badges = new ArrayList<>();
        parcel.readTypedList(this.badges, Badge.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FeaturedProduct> CREATOR = new Creator<FeaturedProduct>() {
        @Override
        public FeaturedProduct createFromParcel(Parcel in) {
            return new FeaturedProduct(in);
        }

        @Override
        public FeaturedProduct[] newArray(int size) {
            return new FeaturedProduct[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(catalog_item_id);
        dest.writeString(name);
        dest.writeString(brand_name);
        dest.writeString(image_url);
        dest.writeString(click_url);
        dest.writeString(list);
        dest.writeTypedList(this.category_path);
        dest.writeString(price_range);
        // PARCELABLE_WRITE_RETURN_VALUE is passed on as the flags for PriceRaw's own
        // writeToParcel.
        dest.writeParcelable(price_raw, PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeTypedList(this.badges);
    }
}
