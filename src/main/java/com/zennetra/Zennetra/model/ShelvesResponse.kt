/*
 * Holds a shelves page response parsed by Gson: title, categories, metadata, shelves, pills,
 * banners and video ads. It can be written to a Parcel and rebuilt from one. writeToParcel and
 * CREATOR.createFromParcel walk the fields in the same order. Each nullable list except videos is
 * framed as a presence int, a size, then each element written by its own class, and reading pulls
 * the same ints back before calling that class's CREATOR. Shelf and Link follow the same
 * hand-written scheme, while Video and SecondaryContent have their parceling generated by
 * @Parcelize.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

data class ShelvesResponse(
    @SerializedName("page_title")
    val pageTitle: String?,

    @SerializedName("categories")
    val categories: List<Category>?,

    @SerializedName("related_categories")
    val relatedCategories: List<Category>?,

    @SerializedName("optimizer_metadata")
    val optimizerMetadata: LinkedHashMap<String, String>?,

    @SerializedName("shelves")
    val shelves: List<Shelf>?,

    @SerializedName("pills")
    val pills: List<Pill>?,

    @SerializedName("banners")
    var banners: List<Banner>?,

    @SerializedName("videos")
    var videos: List<Video>? = null
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeString(pageTitle)

        // The flag is 0 for null and 1 for present, followed by the size, so an empty list reads
        // back as empty rather than null.
        if (categories == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(categories.size)
            // Each Category writes itself here, and createFromParcel relies on Category.CREATOR
            // reading exactly what this wrote.
            categories.forEach { it.writeToParcel(this, flags) }
        }

        if (relatedCategories == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(relatedCategories.size)
            relatedCategories.forEach { it.writeToParcel(this, flags) }
        }

        // The map is written as a size and then alternating key and value strings in the
        // LinkedHashMap's iteration order. For example, {a=1, b=2} gives 1, 2, "a", "1", "b", "2".
        if (optimizerMetadata == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(optimizerMetadata.size)
            for (entry in optimizerMetadata) {
                writeString(entry.key)
                writeString(entry.value)
            }
        }

        if (shelves == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(shelves.size)
            shelves.forEach { it.writeToParcel(this, flags) }
        }
        if (pills == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(pills.size)
            pills.forEach { it.writeToParcel(this, flags) }
        }
        // banners is a var, so Kotlin cannot smart-cast it after the null check. Copying it to a
        // local gives a stable non-null reference.
        val bannerList = banners
        if (bannerList == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(bannerList.size)
            bannerList.forEach { it.writeToParcel(this, flags) }
        }
        // writeList handles null itself, so videos get no manual flag. It must stay the last field
        // written, because the reader reads it last.
        writeList(videos)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ShelvesResponse> {
            // The suppression covers the unchecked map cast and the cast of readArrayList's
            // result, neither of which the runtime can verify because of generic erasure.
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): ShelvesResponse {
                val pageTitle = parcel.readString()
                val categories = if (parcel.readInt() == 0) {
                    null
                } else {
                    val size = parcel.readInt()
                    MutableList(size) { Category.CREATOR.createFromParcel(parcel) }
                }
                val relatedCategories = if (parcel.readInt() == 0) {
                    null
                } else {
                    val size = parcel.readInt()
                    MutableList(size) { Category.CREATOR.createFromParcel(parcel) }
                }
                val optimizerMetadata = if (parcel.readInt() == 0) {
                    null
                } else {
                    val mapSize = parcel.readInt()
                    // Entries are read as written, without null checks
                    val map = LinkedHashMap<String?, String?>(mapSize)
                    for (i in 0 until mapSize) {
                        map[parcel.readString()] = parcel.readString()
                    }
                    // The cast is unchecked at runtime, so it succeeds whatever the entries hold.
                    map as LinkedHashMap<String, String>
                }
                val shelves = if (parcel.readInt() == 0) {
                    null
                } else {
                    val size = parcel.readInt()
                    MutableList(size) { Shelf.CREATOR.createFromParcel(parcel) }
                }
                val pills = if (parcel.readInt() == 0) {
                    null
                } else {
                    val size = parcel.readInt()
                    MutableList(size) { Pill.CREATOR.createFromParcel(parcel) }
                }
                val banners = if (parcel.readInt() == 0) {
                    null
                } else {
                    val size = parcel.readInt()
                    MutableList(size) { Banner.CREATOR.createFromParcel(parcel) }
                }
                // The Video class loader lets the parcel find and build the @Parcelize Video
                // elements written by writeList.
                val videos = parcel.readArrayList(Video::class.java.classLoader) as List<Video>?
                return ShelvesResponse(pageTitle, categories, relatedCategories, optimizerMetadata, shelves, pills, banners, videos)
            }

            override fun newArray(size: Int): Array<ShelvesResponse?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Represents one shelf of catalog items with an optional sponsorship flag and link. Its parcel
     * layout is read and written only by its own methods and CREATOR.
     */
    class Shelf(
        @SerializedName("shelf_id")
        val shelfId: Int,

        @SerializedName("name")
        val name: String?,

        @SerializedName("is_sponsored")
        val isSponsored: Boolean?,

        @SerializedName("catalog_items")
        val catalogItems: List<CatalogItem>?,

        @SerializedName("link")
        val link: Link?
    ) : Parcelable {

        override fun describeContents() = 0

        override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
            writeInt(shelfId)
            writeString(name)
            // The nullable Boolean takes one or two ints. null writes 0, true writes 1,1 and false
            // writes 1,0.
            if (isSponsored == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(if (isSponsored) 1 else 0)
            }
            if (catalogItems == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(catalogItems.size)
                catalogItems.forEach { it.writeToParcel(this, flags) }
            }
            if (link == null) {
                writeInt(0)
            } else {
                writeInt(1)
                link.writeToParcel(this, flags)
            }
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Shelf> {
                override fun createFromParcel(parcel: Parcel): Shelf {
                    val shelfId = parcel.readInt()
                    val name = parcel.readString()
                    // This mirrors the writer: the value int is read only when the presence int is
                    // non-zero.
                    val isSponsored = if (parcel.readInt() == 0) null else parcel.readInt() != 0
                    val catalogItems = if (parcel.readInt() == 0) {
                        null
                    } else {
                        val size = parcel.readInt()
                        // Each element is delegated to CatalogItem.CREATOR, which must consume
                        // exactly what CatalogItem.writeToParcel wrote.
                        MutableList(size) { CatalogItem.CREATOR.createFromParcel(parcel) }
                    }
                    // The link has only a presence flag and no size, since it is a single object.
                    val link = if (parcel.readInt() != 0) Link.CREATOR.createFromParcel(parcel) else null
                    return Shelf(shelfId, name, isSponsored, catalogItems, link)
                }

                override fun newArray(size: Int): Array<Shelf?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Represents a text and href pair, parceled as two strings in that order.
     */
    class Link(
        @SerializedName("text")
        val text: String?,

        @SerializedName("href")
        val href: String?
    ) : Parcelable {

        override fun describeContents() = 0

        override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
            writeString(text)
            writeString(href)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Link> {
                override fun createFromParcel(parcel: Parcel): Link =
                    Link(parcel.readString(), parcel.readString())

                override fun newArray(size: Int): Array<Link?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * A video ad of a shelf or catalog page. videoSlot names its Slot value; secondaryContentType
     * (a SecondaryContent.Type value) picks the text or the product variant of the ad view.
     */
    @Parcelize
    data class Video(
        @SerializedName("video_id")
        val videoId: String?,

        @SerializedName("is_sponsored")
        val isSponsored: Boolean?,

        @SerializedName("video_slot")
        val videoSlot: String?,

        @SerializedName("secondary_content_type")
        val secondaryContentType: String?,

        @SerializedName("secondary_content")
        val secondaryContent: SecondaryContent?
    ) : Parcelable {

        /** A slot's server value and the list index where the ad goes on its page. */
        enum class Slot(val value: String, val indexPlacement: Int) {
            /**
             * The two catalog slots share placement 0, so only their value strings tell them
             * apart.
             */
            SHELF_PAGE_TOP("shelf_page_top", 2),
            SHELF_PAGE_SECONDARY("shelf_page_secondary", 6),
            CATALOG_GRID_TOP("catalog_grid_top", 0),
            CATALOG_GRID_SECONDARY("catalog_grid_secondary", 0);

            /**
             * Each pair puts the top slot first and the secondary slot second.
             */
            companion object {
                /** The top and the secondary slot of the shelves page. */
                fun shelfPage() = Pair(SHELF_PAGE_TOP, SHELF_PAGE_SECONDARY)

                /** The first-page and the second-page slot of the catalog grid. */
                fun catalogGridPage() = Pair(CATALOG_GRID_TOP, CATALOG_GRID_SECONDARY)
            }
        }
    }

    /** The copy, button and products shown beside a video ad. */
    @Parcelize
    data class SecondaryContent(
        @SerializedName("title_text")
        val titleText: String? = null,

        @SerializedName("subtitle_text")
        val subtitleText: String? = null,

        @SerializedName("button_text")
        val buttonText: String? = null,

        @SerializedName("button_deeplink")
        val buttonDeeplink: String? = null,

        @SerializedName("placement")
        val placement: String? = null,

        @SerializedName("catalog_items")
        val catalogItems: List<CatalogItem> = emptyList()
    ) : Parcelable {

        /**
         * value is compared against the raw Video.secondaryContentType string. A string matching
         * neither constant selects no Type.
         */
        enum class Type(val value: String) {
            TEXT("text"),
            PRODUCT("product")
        }
    }

}
