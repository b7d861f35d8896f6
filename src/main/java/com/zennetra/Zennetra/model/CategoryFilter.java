/*
 * Parcels a maximum price and a list of filter groups, writing max_price before groups and reading
 * them back in that same order. The only constructor takes a Parcel, so instances are built
 * through CREATOR, which always gives groups a new list.
 */
package com.zennetra.Zennetra.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CategoryFilter implements Parcelable {
	public List<FilterGroup> groups;
	public int max_price;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.max_price);
		dest.writeTypedList(this.groups);
	}

	public static final Parcelable.Creator<CategoryFilter> CREATOR = new Parcelable.Creator<CategoryFilter>() {
		@Override
		public CategoryFilter createFromParcel(Parcel source) {
			return new CategoryFilter(source);
		}

		@Override
		public CategoryFilter[] newArray(int size) {
			return new CategoryFilter[size];
		}
	};

	private CategoryFilter(Parcel in) {
		this.max_price = in.readInt();
		this.groups = new ArrayList<>();
		in.readTypedList(this.groups, FilterGroup.CREATOR);
	}
}
