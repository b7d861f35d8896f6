/*
 * FilterData holds a user's filter choices (sort option, selected price, chosen types keyed by id)
 * plus the CategoryFilter they were picked from, and moves them between Android components as a
 * Parcelable. Callers mutate it through setters and addType/removeType, then use isFilterApplied
 * and getTypesAsString to show the state. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them: sort, price, type count, then id/name pairs, then the category
 * filter.
 */
package com.zennetra.Zennetra.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterData implements Parcelable {

    /**
     * Sentinel for "no price chosen"; mPriceRange starts at this value, and isFilterApplied
     * compares against it.
     */
    private static final int INVALID_PRICE_RANGE = -1;


    private int mSortOption = 0;
    private int mPriceRange = -1;

    private Map<Integer, String> mTypes = new HashMap<>();

    private CategoryFilter mCategoryFilter;

    public FilterData() {
        super();
    }

    /**
     * Rebuilds the map from the count written by writeToParcel followed by that many id/name
     * pairs; a count of 0 gives an empty map.
     */
    private FilterData(Parcel source) {
        super();
        this.mSortOption = source.readInt();
        this.mPriceRange = source.readInt();

        this.mTypes = new HashMap<>();
        int size = source.readInt();
        for (int i = 0; i < size; i++) {
            int id = source.readInt();
            String name = source.readString();
            this.mTypes.put(id, name);
        }

        this.mCategoryFilter = source.readParcelable(Category.class.getClassLoader());
    }


    /**
     * Requires a category filter to have been set or unparceled first, since it dereferences
     * getCategoryFilter() directly.
     */
    public int getMaxPriceRange() {
        return getCategoryFilter().max_price;
    }

    public int getSelectedPriceRange() {
        return mPriceRange;
    }

    public void setSelectedPriceRange(int price) {
        this.mPriceRange = price;
    }

    public int getSortOption() {
        return mSortOption;
    }

    public void setSortOption(int option) {
        this.mSortOption = option;
    }

    /**
     * Keyed by id, so adding an id that is already present replaces its name rather than adding a
     * second entry.
     */
    public void addType(String type, int id) {
        mTypes.put(id, type);
    }

    /**
     * Copies entries into the existing map instead of keeping the caller's map, so later changes
     * to the argument do not affect this object.
     */
    public void setTypes(Map<Integer, String> mTypes) {
        this.mTypes.clear();
        this.mTypes.putAll(mTypes);
    }

    /**
     * Returns the live map, so edits through it change this filter's state.
     */
    public Map<Integer, String> getTypes() {
        return mTypes;
    }

    public void clearSelectedTypes() {
        mTypes.clear();
    }

    /**
     * Reads the categories of the first group only; needs a category filter with at least one
     * group.
     */
    public List<Category> getCategoryTypes() {
        return getCategoryFilter().groups.get(0).getCategories();
    }

    /**
     * True if any of the three choices differs from its default, e.g. sort 0, price -1 and no
     * types gives false, while setting price to 50 gives true.
     */
    public boolean isFilterApplied() {
        return mSortOption != 0 || mPriceRange != INVALID_PRICE_RANGE || mTypes.size() != 0;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mSortOption);
        dest.writeInt(this.mPriceRange);
        dest.writeInt(this.mTypes.size());
        for (Map.Entry<Integer, String> item : this.mTypes.entrySet()) {
            dest.writeInt(item.getKey());
            dest.writeString(item.getValue());
        }
        dest.writeParcelable(this.mCategoryFilter, 1);
    }

    public static final Creator<FilterData> CREATOR = new Creator<FilterData>() {

        @Override
        public FilterData createFromParcel(Parcel source) {
            return new FilterData(source);
        }

        @Override
        public FilterData[] newArray(int size) {
            return new FilterData[size];
        }
    };

    /**
     * Joins type names with ", ", e.g. {3:"Shirts", 7:"Shoes"} gives "Shirts, Shoes" or "Shoes,
     * Shirts" by HashMap order; an empty map gives "".
     */
    public String getTypesAsString() {
        String typesAsString = "";
        for (String type : mTypes.values()) {
            if (typesAsString.isEmpty()) {
                typesAsString = type;
            } else {
                typesAsString += ", " + type;
            }
        }
        return typesAsString;
    }

    public void setCategoryFilter(CategoryFilter filter) {
        mCategoryFilter = filter;
    }

    public CategoryFilter getCategoryFilter() {
        return mCategoryFilter;
    }

    public void removeType(int id) {
        mTypes.remove(id);
    }
}
