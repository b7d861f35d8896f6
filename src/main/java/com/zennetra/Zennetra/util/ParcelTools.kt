/*
 * Exposes each model's Parcelable creator as a CREATOR extension property on that model's
 * companion object, and every getter hands the work to ParcelCreators.
 */
package com.zennetra.Zennetra.util

import android.os.Parcelable
import com.zennetra.Zennetra.model.Badge
import com.zennetra.Zennetra.model.Deal
import com.zennetra.Zennetra.model.Pill
import com.zennetra.Zennetra.model.Region
import com.zennetra.Zennetra.model.SimpleCategory
import com.zennetra.Zennetra.model.Variant

/**
 * The extensions are members of this class, so callers can only use them inside a ParcelTools
 * scope, for example within with(ParcelTools()).
 */
class ParcelTools {
    /**
     * The getter runs on every access and asks ParcelCreators again each time.
     */
    val SimpleCategory.Companion.CREATOR: Parcelable.Creator<SimpleCategory> get() = ParcelCreators.getSimpleCategoryCreator()
    val Region.Companion.CREATOR: Parcelable.Creator<Region> get() = ParcelCreators.getRegionCreator()
    val Variant.Companion.CREATOR: Parcelable.Creator<Variant> get() = ParcelCreators.getVariantCreator()
    val Badge.Companion.CREATOR: Parcelable.Creator<Badge> get() = ParcelCreators.getBadgeCreator()
    val Deal.Companion.CREATOR: Parcelable.Creator<Deal> get() = ParcelCreators.getDealCreator()
    val Pill.Companion.CREATOR: Parcelable.Creator<Pill> get() = ParcelCreators.getPillCreator()
}
