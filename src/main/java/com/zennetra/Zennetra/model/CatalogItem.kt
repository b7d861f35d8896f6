package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.analytics.Impressionable
import com.zennetra.Zennetra.analytics.ImpressionableDefaults
import com.zennetra.Zennetra.util.OrderTools
import com.zennetra.Zennetra.util.CatalogTools
import com.zennetra.Zennetra.util.Tools
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import kotlin.jvm.JvmField

/**
 * Remote main source object representing a product with all important attributes like -
 * name, images, etc.
 * Contains an arraylist of Variant objects.
 * One catalog item for multiple type of a same product.
 */
@Suppress("ProblematicPlugin")
data class CatalogItem (
    @SerializedName("brand_name") var brandName: String?,
    @SerializedName("category_path") var categoryPath: MutableList<SimpleCategory>,
    @SerializedName("region_path") var regionPath: MutableList<Region>,
    @SerializedName("catalog_item_id") var catalogItemId: Int,
    @SerializedName("image_url") var imageUrl: String?,
    @SerializedName("name") var name: String?,
    @SerializedName("available_now") var availableNow: Boolean,
    @SerializedName("variants") var variants: MutableList<Variant>,
    @SerializedName("price_range") var priceRange: String?,
    @SerializedName("price_raw") var priceRaw: PriceRaw?,
    @SerializedName("click_url") var clickUrl: String?,
    @SerializedName("special_offer") var specialOffer: String?,
    @SerializedName("badges") var badges: MutableList<Badge>,
    @SerializedName("deal_stats") var dealStats: MutableList<Deal>,
    @SerializedName("brand") var brand: Brand?,
    @SerializedName("description") var description: String?,
    @SerializedName("sizes") var sizes: Int,
    @SerializedName("is_on_sale") var isOnSale: Boolean,
    @SerializedName("popular") var popular: Boolean,
    @SerializedName("availability_estimate") var availabilityEstimate: String?,
    @SerializedName("product_pricing") var productPricing: ProductPricing?,
    @SerializedName("attributes") val attributes: JsonElement?,
    @SerializedName("attribute_class_id") val attributeClassId: Int,
    @SerializedName("product_rating") var productRating: ProductRating? = null,
    @SerializedName("is_sponsored") var isSponsored: Boolean = false,
    @SerializedName("impression_event_url") override val impressionEventUrl: String? = null,
    @SerializedName("click_event_url") override val clickEventUrl: String? = null
) : AdapterFriendly(), Impressionable {

    private val TAG: String = CatalogItem::class.java.getName()

    // Filled by initialize()
    private var attributesDetails: ArrayList<ProductAttribute> = ArrayList()
    private var attributesDescriptions: ArrayList<ProductAttribute> = ArrayList()

    // Fields must be read in exactly the order writeToParcel writes them; any change to one side
    // has to be mirrored in the other, or every later field reads garbage.
    constructor(source: Parcel) : this(
            source.readString(),
            ArrayList<SimpleCategory>().apply { source.readTypedList(this, SimpleCategory.CREATOR) },
            ArrayList<Region>().apply { source.readTypedList(this, Region.CREATOR) },
            source.readInt(),
            source.readString(),
            source.readString(),
            0 != source.readByte().toInt(),
            ArrayList<Variant>().apply { source.readTypedList(this, Variant.CREATOR) },
            source.readString(),
            source.readParcelable<PriceRaw>(PriceRaw::class.java.classLoader),
            source.readString(),
            source.readString(),
            ArrayList<Badge>().apply { source.readTypedList(this, Badge.CREATOR) },
            ArrayList<Deal>().apply { source.readTypedList(this, Deal.CREATOR) },
            source.readParcelable<Brand>(Brand::class.java.classLoader),
            source.readString(),
            source.readInt(),
            0 != source.readByte().toInt(),
            0 != source.readByte().toInt(),
            source.readString(),
            source.readParcelable(ProductPricing::class.java.classLoader),
            Gson().fromJson(source.readString(), JsonElement::class.java),
            source.readInt(),
            source.readParcelable(ProductRating::class.java.classLoader),
            0 != source.readByte().toInt(),
            source.readString(),
            source.readString())

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(brandName)
        writeTypedList(categoryPath)
        writeTypedList(regionPath)
        writeInt(catalogItemId)
        writeString(imageUrl)
        writeString(name)
        // Booleans travel as one byte, 1 or 0; the reader treats any nonzero byte as true.
        writeByte((if (availableNow) 1 else 0).toByte())
        writeTypedList(variants)
        writeString(priceRange)
        // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE.
        writeParcelable(priceRaw, 1)
        writeString(clickUrl)
        writeString(specialOffer)
        writeTypedList(badges)
        writeTypedList(dealStats)
        writeParcelable(brand, 1)
        writeString(description)
        writeInt(sizes)
        writeByte((if (isOnSale) 1 else 0).toByte())
        writeByte((if (popular) 1 else 0).toByte())
        writeString(availabilityEstimate)
        writeParcelable(productPricing, 1)
        // A null attributes is written as the text "null"; after reading back, initialize()
        // ignores anything that is not a JsonObject.
        writeString(attributes.toString())
        writeInt(attributeClassId)
        writeParcelable(productRating, 1)
        writeByte((if (isSponsored) 1 else 0).toByte())
        writeString(impressionEventUrl)
        writeString(clickEventUrl)
    }

    override fun describeContents(): Int = 0

    // Returns "" when no country is in the path, even if a state is. The detail part is the first
    // entry that is a state or marked important, giving "State, Country".
    fun regionString(): String? {
        var result: String? = ""
        if (regionPath.isNotEmpty()) {
            val country = regionPath.firstOrNull { it.isCountry }
            val detailRegion = regionPath.firstOrNull { it.isState || it.isImportant }

            result = when {
                country != null -> {
                    when (detailRegion) {
                        null -> country.name // Fallback - only country
                        else -> "${detailRegion.name}, ${country.name}" // State and country
                    }
                }
                else -> result // Fallback
            }
        }
        return result
    }

    // Return display price for product.
    val displayPrice: String? get() {
        var price: String? = ""

        // productPricing takes priority; a missing price there yields "" rather than falling
        // through to the other sources.
        if (productPricing != null) {
            return productPricing!!.price ?: ""
        }

        // If no pricing structure - fallback
        val availability = displayAvailability
        if (availability != null) {
            price = availability.price
        } else {
            // Fallback
            price = priceRange
        }
        return price
    }

    /**
     * Returns catalog variant size
     */
    val displaySize: String? get() {
        var size: String? = ""
        // Same priority as getDisplayPrice: productPricing first, then the display variant; "" if
        // neither applies.
        if (productPricing != null) {
            return productPricing!!.variantDescription ?: ""
        }

        // If no pricing structure - fallback
        val variant = displayVariant
        if (variant != null) {
            size = variant.generateShortDescription()
        }
        return size
    }

    // Variant handling
    val displayVariant: Variant? get() {
        var displayVariant: Variant? = null
        // Get representative variant
        if (variants != null && variants.isNotEmpty()) {
            // With deals, the display variant is the one the first deal points at, and null if no
            // variant matches; there is no fallback to the first variant in that case.
            when (dealStats.isNotEmpty()) {
                true -> {
                    val deal = dealStats[0]
                    displayVariant = variants.firstOrNull { it.variantId == deal.masterItemId }
                }
                false -> {
                    displayVariant = variants[0]
                }
            }
        }
        return displayVariant
    }

    // availability handling
    val displayAvailability: Availability? get() {
        var displayAvailability: Availability? = null

        // Get representative availability
        val displayVariant = this.displayVariant
        if (displayVariant != null) {
            when (dealStats.isNotEmpty()) {
                true -> {
                    val deal = dealStats[0]
                    // The availability must belong to the store of the first deal; null if the
                    // variant has none there.
                    displayAvailability = displayVariant.availabilities?.firstOrNull { it.storeId == deal.storeId }
                }
                false -> {
                    // Without deals, variants[0] is the display variant, so its first availability
                    // is used, or null when it has none.
                    displayAvailability = variants[0].availabilities?.firstOrNull()
                }
            }
        }

        return displayAvailability
    }

    // The impression tracker tells items apart by catalog item id.
    override val tag: String
        get() = catalogItemId.toString()

    override fun isValid(): Boolean = catalogItemId > 0

    // A sponsored item reports its click to the ad partner.
    fun checkForSponsoredClick() {
        if (isSponsored) ImpressionableDefaults.trackClick(this)
    }

    // A sponsored item reports its impression to the ad partner.
    fun checkForSponsoredImpression() {
        if (isSponsored) ImpressionableDefaults.trackImpression(this)
    }

    // On deal when any deal stat exists or the product pricing carries a deal value.
    val isDeal: Boolean
        get() = dealStats.isNotEmpty() || (productPricing?.let { it.dealValue != 0.0 } == true)

    // The fulfillment bits (OrderTools.ON_DEMAND, SCHEDULED, SHIPPING...) of all availabilities of
    // all variants, ORed together; 0 when none is available.
    val availabilityBitmask: Int
        get() = variants.fold(0) { bits, variant ->
            variant.availabilities.orEmpty().fold(bits) { b, availability -> b or availability.availableDeliveryTypes }
        }

    // text: the label of the featured-product action button (BrandContentAdapter)
    enum class DisplayStatus(val text: String) {
        ON_DEMAND_AVAILABLE("Deliver Now"),
        SCHEDULED_AVAILABLE("Schedule Delivery"),
        SHIPPING_AVAILABLE("Ship It"),
        UNAVAILABLE("Unavailable"),
        UNKNOWN("")
    }

    // The quickest way the item can be had. UNKNOWN when no variant carries availabilities.
    val displayStatus: DisplayStatus
        get() {
            if (variants.none { it.availabilities != null }) return DisplayStatus.UNKNOWN
            val bits = availabilityBitmask
            return when {
                OrderTools.containsOnDemand(bits) -> DisplayStatus.ON_DEMAND_AVAILABLE
                OrderTools.containsScheduled(bits) -> DisplayStatus.SCHEDULED_AVAILABLE
                OrderTools.containsShipping(bits) -> DisplayStatus.SHIPPING_AVAILABLE
                else -> DisplayStatus.UNAVAILABLE
            }
        }

    fun isItemInCategory(categoryId: Int): Boolean = categoryPath.any { it.id == categoryId }

    // The variants with each one's availabilities in sticky-store order (stores of stickyStores
    // first), and the variants that have a sticky store first. No sticky stores: the order is kept.
    @JvmOverloads
    fun getCorrectedVariants(stickyStores: List<Facet.Option> = emptyList()): List<Variant> {
        val corrected = variants.map { variant ->
            val availabilities = variant.availabilities ?: return@map variant
            variant.copy(availabilities = ArrayList(CatalogTools.sortAvailsByStickiedStores(availabilities, stickyStores)))
        }
        return CatalogTools.sortVariantsByStickiedStores(corrected, stickyStores)
    }

    // Index in getCorrectedVariants() of the variant with this id; -1 when there is none.
    fun getIndexOfSpecificVariant(variantId: Int): Int =
        getCorrectedVariants().indexOfFirst { it.variantId == variantId }

    fun getFormattedVarietal(): String {
        var result: String = ""
        if (categoryPath.isNotEmpty()) {
            // Last (most specific) category in the path
            result = categoryPath[categoryPath.size - 1].name ?: ""
        }

        return result
    }

    fun getFormattedVarietalLink(): String? {
        var result: String? = ""
        if (categoryPath.isNotEmpty()) {
            // Last (most specific) category in the path
            result = categoryPath[categoryPath.size - 1].clickUrl
        }
        return result
    }

    // The lowest category id in categoryPath is taken as the top-level category.
    fun getTopCategory(): Int {
        // Returns Integer.MAX_VALUE when categoryPath is empty.
        var lowestID = Integer.MAX_VALUE

        for (category: SimpleCategory in categoryPath) {
            if (category.id < lowestID) {
                lowestID = category.id
            }
        }

        return lowestID
    }

    // Index into variants (this item's own unless a reordered list such as getCorrectedVariants() is
    // given) of the first variant, in that order, that any deal points at; -1 when there are no
    // deals or none match.
    @JvmOverloads
    fun getIndexOfFirstDeal(variants: List<Variant> = this.variants): Int {
        var deal_idx = -1

        if (dealStats.isEmpty()) return deal_idx

        for ((index, variant) in variants.withIndex()) {
            for (deal in dealStats) {
                if (deal.masterItemId == variant.variantId) {
                    deal_idx = index
                    // This break leaves only the inner loop; the check below stops the outer one.
                    break
                }
            }

            // found it - don't search for more
            if (deal_idx != -1) break
        }

        return deal_idx
    }

    // Generate attributes' details and descriptions lists by data acquiring from "attributes" json unstructured map
    fun initialize() {
        // Both lists are rebuilt on every call, so calling initialize() again does not duplicate
        // entries.
        attributesDetails = ArrayList()
        attributesDescriptions = ArrayList()
        if (attributes != null && !attributes.isJsonNull && attributes is JsonObject) {
            val entities = attributes.entrySet()
            for ((key, value) in entities) {
                // A "description" key goes to attributesDescriptions whether or not the class
                // recognizes it; every other key is kept only if recognized. A description that
                // is not a string is dropped, like a malformed value below.
                when (key) {
                    "description" -> {
                        try {
                            val attributeValueString = value.asString

                            // Find Attribute's description by JSON entry's key
                            val attributeDescription = CatalogTools.getProductAttributeTitle(attributeClassId, key)

                            attributesDescriptions.add(
                                ProductAttribute(key, attributeValueString, attributeDescription)
                            )
                        } catch (e: java.lang.Exception) {
                            Log.e(TAG, e.toString())
                        }
                    }
                    else -> {
                        if (CatalogTools.isRecognizedProductAttribute(attributeClassId, key)) {
                            // Only these type names are handled; a recognized key with any other
                            // type is dropped. Each branch catches its own failure, so a malformed
                            // value loses just that one attribute.
                            when (CatalogTools.getProductAttributeType(attributeClassId, key)) {
                                "boolean" -> {
                                    try {
                                        val attributeValueString = if (value.asBoolean)
                                            App.get().applicationContext.getString(R.string.product_attributes_boolean_true)
                                        else
                                            App.get().applicationContext.getString(R.string.product_attributes_boolean_false)

                                        // Find Attribute's description by JSON entry's key
                                        val attributeDescription = CatalogTools.getProductAttributeTitle(attributeClassId, key)

                                        attributesDetails.add(
                                            ProductAttribute(key, attributeValueString, attributeDescription)
                                        )
                                    } catch (e: java.lang.Exception) {
                                        Log.e(TAG, e.toString())
                                    }
                                }
                                "multi_select" -> {
                                    try {
                                        val t = value.asJsonArray // Get values as JsonArray

                                        // Elements join as their JSON text, then quotes are
                                        // stripped: ["Red","Dry"] becomes "Red, Dry". A limit of
                                        // -1 means nothing is truncated.
                                        val attributeValueString = t.joinToString(", ",
                                                prefix = "", postfix = "", limit = -1, truncated = "...",
                                                transform = null).replace("\"","") // Remove wide quotes

                                        // Find Attribute's description by JSON entry's key
                                        val attributeDescription = CatalogTools.getProductAttributeTitle(attributeClassId, key)

                                        attributesDetails.add(
                                            ProductAttribute(key, attributeValueString, attributeDescription)
                                        )

                                    } catch (e: java.lang.Exception) {
                                        Log.e(TAG, e.toString())
                                    }
                                }
                                "select", "string", "number" -> {
                                    try {
                                        val attributeValueString = value.asString

                                        // Find Attribute's description by JSON entry's key
                                        val attributeDescription = CatalogTools.getProductAttributeTitle(attributeClassId, key)

                                        attributesDetails.add(
                                            ProductAttribute(key, attributeValueString, attributeDescription)
                                        )
                                    } catch (e: java.lang.Exception) {
                                        Log.e(TAG, e.toString())
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Sorting runs before the static entries below are inserted, so those stay at the
            // front regardless of class order.
            attributesDetails = CatalogTools.sortProductAttributesByClass(attributeClassId, attributesDetails)
        }

        // Manually maintain static entries:
        // Region path
        val region: String? = regionString()
        // Each insert goes to index 0, so the final order is Type, then Region (if any), then the
        // sorted attributes.
        if (Tools.notEmpty(region)) {
            attributesDetails.add(0, ProductAttribute("region", region!!, "Region"))
        }

        // Category path && type
        attributesDetails.add(0, ProductAttribute("category_type", getFormattedVarietal(), "Type"))
    }

    // Empty until initialize() has run. Prefers the "description" entry from attributes, then the
    // plain description field; null if neither has text.
    val descriptionAttributes: ProductAttribute?
        get() {
            var result: ProductAttribute? = null

            if (Tools.notEmpty(attributesDescriptions)) {
                // Description that is always separate from brief attributes as them and separate in UI.
                result = attributesDescriptions[0]
            } else {
                // Generate artificial ProductAttribute for description string
                if (Tools.notEmpty(description)) {
                    result = ProductAttribute("description", description!!)
                }
            }
            return result
        }

    // Empty until initialize() has run.
    val detailsAttributes: List<ProductAttribute>
        get() = attributesDetails

    companion object {

        // Orders items by name; items without a name compare as equal to each other and come first.
        var itemNameComparator: Comparator<CatalogItem> = Comparator<CatalogItem> { ci1, ci2 ->
            if (ci1?.name != null && ci2?.name != null) {
                ci1.name!!.compareTo(ci2.name!!)
            } else {
                compareValues(ci1?.name, ci2?.name) // So, unnamed first
            }
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<CatalogItem> {
            override fun createFromParcel(source: Parcel): CatalogItem = CatalogItem(source)
            override fun newArray(size: Int): Array<CatalogItem?> = arrayOfNulls(size)
        }
    }
}
