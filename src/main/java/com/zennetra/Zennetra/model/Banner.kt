package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.zennetra.Zennetra.analytics.ImpressionTracker
import com.zennetra.content.type.ScheduledContentPlacement

/**
 * A promotional banner of a page (home, shelves, catalog). Every field has a default, so Banner()
 * is an empty placeholder that holds a slot in a list until the real banner arrives.
 */
data class Banner(
    @SerializedName("main_copy")
    var mainCopy: String? = null,
    @SerializedName("sub_copy")
    var subCopy: String? = null,
    @SerializedName("image_url")
    var imageUrl: String? = null,
    @SerializedName("url")
    var url: String? = null,
    @SerializedName("click_url")
    var clickUrl: String? = null,
    @SerializedName("category_id")
    var categoryId: Int? = null,
    var contentPlacement: ScheduledContentPlacement? = null,
    @SerializedName("tracking_title")
    var trackingTitle: String? = null,
    @SerializedName("banner_slot")
    var bannerSlot: String? = null,
    @SerializedName("adhoc_name")
    var adhocName: String? = null,
    /** A drawable shown when there is no imageUrl (local banners only). */
    var imageRes: Int? = null,
    @SerializedName("banner_group")
    var bannerGroup: String? = null,
    @SerializedName("variant_name")
    var variantName: String? = null,
    @SerializedName("is_sponsored")
    var isSponsored: Boolean = false,
    @SerializedName("impression_event_url")
    var impressionEventUrl: String? = null,
    @SerializedName("click_event_url")
    var clickEventUrl: String? = null
) : Parcelable {

    /** The top-level category (2 beer, 3 wine, 4 liquor, 5 extras) that the banner advertises. */
    val category: Int?
        get() = categoryId

    /**
     * The placement reported to analytics: the page name and the slot, e.g. "Home-Top".
     */
    fun getPlacement(pageName: String): String {
        val slot = Slot.values().firstOrNull { it.key == bannerSlot }
        return "$pageName-${slot?.placementName ?: "Banner"}"
    }

    /** A sponsored banner reports its click to the ad partner. */
    fun checkForSponsoredClick() {
        if (isSponsored) {
            clickEventUrl?.takeIf { it.isNotEmpty() }?.let { ImpressionTracker.registerAdImpression(it) }
        }
    }

    /** A sponsored banner reports its impression to the ad partner. */
    fun checkForSponsoredImpression() {
        if (isSponsored) {
            impressionEventUrl?.takeIf { it.isNotEmpty() }?.let { ImpressionTracker.registerAdImpression(it) }
        }
    }

    enum class Slot(val key: String, val placementName: String) {
        HEADER_CONTENT("header_content", "Header"),
        TOP("top_banner", "Top"),
        SECONDARY("secondary_banner", "Secondary"),
        TAKEOVER_BOTTOM("takeover_bottom", "Takeover")
    }

    override fun describeContents(): Int = 0

    /**
     * Order must match createFromParcel. Nullable Ints and the placement are written as a 0/1
     * flag and then the value (the placement by name).
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(mainCopy)
        out.writeString(subCopy)
        out.writeString(imageUrl)
        out.writeString(url)
        out.writeString(clickUrl)
        writeNullableInt(out, categoryId)
        out.writeString(contentPlacement?.name)
        out.writeString(trackingTitle)
        out.writeString(bannerSlot)
        out.writeString(adhocName)
        writeNullableInt(out, imageRes)
        out.writeString(bannerGroup)
        out.writeString(variantName)
        out.writeInt(if (isSponsored) 1 else 0)
        out.writeString(impressionEventUrl)
        out.writeString(clickEventUrl)
    }

    private fun writeNullableInt(out: Parcel, value: Int?) {
        if (value == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(value)
        }
    }

    companion object {
        private fun readNullableInt(parcel: Parcel): Int? =
            if (parcel.readInt() == 0) null else parcel.readInt()

        @JvmField
        val CREATOR: Parcelable.Creator<Banner> = object : Parcelable.Creator<Banner> {
            override fun createFromParcel(parcel: Parcel): Banner {
                return Banner(
                    mainCopy = parcel.readString(),
                    subCopy = parcel.readString(),
                    imageUrl = parcel.readString(),
                    url = parcel.readString(),
                    clickUrl = parcel.readString(),
                    categoryId = readNullableInt(parcel),
                    contentPlacement = parcel.readString()?.let { ScheduledContentPlacement.valueOf(it) },
                    trackingTitle = parcel.readString(),
                    bannerSlot = parcel.readString(),
                    adhocName = parcel.readString(),
                    imageRes = readNullableInt(parcel),
                    bannerGroup = parcel.readString(),
                    variantName = parcel.readString(),
                    isSponsored = parcel.readInt() == 1,
                    impressionEventUrl = parcel.readString(),
                    clickEventUrl = parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<Banner?> {
                return arrayOfNulls(size)
            }
        }
    }
}
