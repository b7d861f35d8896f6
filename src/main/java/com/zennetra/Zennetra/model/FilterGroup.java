/*
 * FilterGroup is a named group of categories with a multiselect flag, parceled as name, flag byte,
 * then typed category list in that order.
 */
package com.zennetra.Zennetra.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FilterGroup implements Parcelable {

    public String name;
    public boolean multiselect;
    public List<Category> categories;


    /**
     * Creates the list lazily so callers never get null, even for a group whose categories were
     * never assigned.
     */
    public List<Category> getCategories() {
        if (categories == null) {
            categories = new ArrayList<>();
        }

        return categories;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeByte((byte) (this.multiselect ? 1 : 0));
        dest.writeTypedList(this.categories);
    }

    /**
     * Reads fields in the same order writeToParcel writes them; the byte is non-zero for true.
     */
    private FilterGroup(Parcel in) {
        this.name = in.readString();
        this.multiselect = in.readByte() != 0;
        this.categories = new ArrayList<Category>();
        in.readTypedList(this.categories, Category.CREATOR);
    }

    public static final Parcelable.Creator<FilterGroup> CREATOR = new Parcelable.Creator<FilterGroup>() {
        public FilterGroup createFromParcel(Parcel source) {
            return new FilterGroup(source);
        }

        public FilterGroup[] newArray(int size) {
            return new FilterGroup[size];
        }
    };
}
