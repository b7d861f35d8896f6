/*
 * Gives static access to the Parcelable.Creator of six model classes, with each getter returning
 * that class's CREATOR field as is and creating nothing itself.
 */
package com.zennetra.Zennetra.util;

import android.os.Parcelable;

import com.zennetra.Zennetra.model.Badge;
import com.zennetra.Zennetra.model.Deal;
import com.zennetra.Zennetra.model.Pill;
import com.zennetra.Zennetra.model.Region;
import com.zennetra.Zennetra.model.SimpleCategory;
import com.zennetra.Zennetra.model.Variant;

public class ParcelCreators {

    public static Parcelable.Creator<Badge> getBadgeCreator(){
        return Badge.CREATOR;
    }

    public static Parcelable.Creator<Deal> getDealCreator(){
        return Deal.CREATOR;
    }

    public static Parcelable.Creator<Pill> getPillCreator(){
        return Pill.CREATOR;
    }

    public static Parcelable.Creator<Region> getRegionCreator(){
        return Region.CREATOR;
    }

    public static Parcelable.Creator<SimpleCategory> getSimpleCategoryCreator(){
        return SimpleCategory.CREATOR;
    }

    public static Parcelable.Creator<Variant> getVariantCreator(){
        return Variant.CREATOR;
    }

}
