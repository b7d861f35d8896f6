/*
 * Defines the Gson-mapped payload for one ecommerce tracking event and the helpers that build its
 * sections from app models. Nested data classes mirror the JSON sections: purchases, add-to-cart,
 * list impressions, autocomplete, clicks, realtime impressions and NPS. The companion functions
 * turn search results, catalog items, shelves and orders into those section objects. Shelf and
 * list helpers encode each product as a pipe-separated string, using getBadgeCode to shorten the
 * badge label. Nothing here keeps state: every helper builds a new list or object from its
 * arguments.
 */
package com.zennetra.Zennetra.model

import com.zennetra.Zennetra.util.Tools
import com.google.gson.annotations.SerializedName

/**
 * Every section is nullable and defaults to null, so one instance can carry only the sections that
 * apply to a given event and leave the rest unset.
 */
data class EventStreamEcommerce(
    @SerializedName("action") val action: String? = null,
    @SerializedName("label") val label: String? = null,
    @SerializedName("value") val value: Number? = null,
    @SerializedName("optimizer_metadata") val optimizerMetadata: LinkedHashMap<String, String>? = null,
    @SerializedName("impressions") val impressions: List<ImpressionData>? = null,
    @SerializedName("realImpressions") val realImpressions: List<RealtimeProductImpression>? = null,
    @SerializedName("click") val click: List<RealtimeProductImpression>? = null,
    @SerializedName("nps") val nps: NpsResponse? = null,
    @SerializedName("purchase") val purchase: Purchase? = null,
    @SerializedName("add") val add: ProductAddToCart? = null,
    @SerializedName("search_autocomplete_impression") val searchAutocompleteImpression: AutocompleteImpression? = null,
    @SerializedName("search_autocomplete_click") val searchAutocompleteSelected: AutocompleteImpression? = null,
    @SerializedName("yourStoreActive") val yourStoreActive: Boolean? = null,
    @SerializedName("yourStoreIDs") val yourStoreIDs: String? = null
) {

    /**
     * Order-level totals are optional doubles; storeOrders is required and is usually filled from
     * getOrderPurchaseStoreOrders.
     */
    data class Purchase(
        @SerializedName("order_id") val orderId: Int,
        @SerializedName("is_gift") val isGift: Boolean,
        @SerializedName("new_buyer") val newBuyer: Boolean,
        @SerializedName("product_subtotal") val productSubtotal: Double? = null,
        @SerializedName("delivery_fees") val deliveryFees: Double? = null,
        @SerializedName("tip") val tip: Double? = null,
        @SerializedName("tax") val tax: Double? = null,
        @SerializedName("promo_discounts") val promoDiscounts: Double? = null,
        @SerializedName("order_total") val orderTotal: Double? = null,
        @SerializedName("promo_code") val promoCode: String? = null,
        @SerializedName("store_orders") val storeOrders: List<StoreOrder>
    ) {
        /**
         * One store's share of a purchase; storeOrderProducts comes from getStoreOrders when built
         * by the companion helpers.
         */
        data class StoreOrder(
            @SerializedName("store_order_id") val storeOrderId: Int,
            @SerializedName("store_id") val storeId: Int,
            @SerializedName("store_name") val storeName: String,
            @SerializedName("delivery_type") val deliveryType: Int,
            @SerializedName("store_order_products") val storeOrderProducts: List<Product>
        ) {
            data class Product(
                @SerializedName("item") val item: Int,
                @SerializedName("item_name") val itemName: String,
                @SerializedName("variant_id") val variantId: Int,
                @SerializedName("variant_name") val variantName: String,
                @SerializedName("store_item_id") val storeItemId: Int,
                @SerializedName("price") val price: Double,
                @SerializedName("quantity") val quantity: Int,
                @SerializedName("brand_id") val brandId: Int,
                @SerializedName("brand_name") val brandName: String
            )
        }
    }

    /**
     * Groups the suggestions shown for the typed fragment, in the order given by their
     * suggestionPosition values.
     */
    data class AutocompleteImpression(
        @SerializedName("tracking_version") val trackingVersion: Int,
        @SerializedName("fragment") val fragment: String,
        @SerializedName("autocomplete_suggestions") val autocompleteSuggestions: List<AutocompleteSuggestion>
    )

    /**
     * suggestionType holds only "category" or "product" when built by the companion helpers.
     */
    data class AutocompleteSuggestion(
        @SerializedName("suggestion_position") val suggestionPosition: Int,
        @SerializedName("suggestion_type") val suggestionType: String,
        @SerializedName("suggestion_id") val suggestionId: Int,
        @SerializedName("destination_uri") val destinationUri: String,
        @SerializedName("is_sponsored") val isSponsored: Boolean
    )

    /**
     * Filled by getProductClick, which substitutes empty strings for missing text, so only
     * position, id and isSponsored come straight from typed values.
     */
    data class ProductClick(
        @SerializedName("position") val position: Int,
        @SerializedName("id") val id: Int,
        @SerializedName("name") val name: String,
        @SerializedName("price") val price: String,
        @SerializedName("category") val category: String,
        @SerializedName("brand") val brand: String,
        @SerializedName("cd7") val cd7: String,
        @SerializedName("is_sponsored") val isSponsored: Boolean
    )

    /**
     * Add-to-cart payload; getAddToCart always puts exactly one product in the list.
     */
    data class ProductAddToCart(
        @SerializedName("source") val source: String,
        @SerializedName("products") val products: List<ProductATC>
    ) {
        data class ProductATC(
            @SerializedName("listing_position") val listPosition: Int,
            @SerializedName("delivery_type") val deliveryType: Int,
            @SerializedName("store_rating") val storeRating: Int?,
            @SerializedName("store_minimum") val storeMinimum: Double?,
            @SerializedName("delivery_fee") val deliveryFee: Double?,
            @SerializedName("eta_display") val etaDisplay: String?,
            @SerializedName("item") val item: Int,
            @SerializedName("item_name") val itemName: String,
            @SerializedName("variant_id") val variantId: Int,
            @SerializedName("variant_name") val variantName: String,
            @SerializedName("store_id") val storeId: Int,
            @SerializedName("store_name") val storeName: String,
            @SerializedName("store_item_id") val storeItemId: Int,
            @SerializedName("brand_id") val brandId: Int?,
            @SerializedName("brand_name") val brandName: String?,
            @SerializedName("company_id") val companyId: Int?,
            @SerializedName("company_name") val companyName: String?,
            @SerializedName("price") val price: Double,
            @SerializedName("quantity") val quantity: Int
        )
    }

    /**
     * products is typed as Any, but the shelf and list helpers here fill it with pipe-separated
     * strings; listQuery and shelfId stay null when built through getListImpressions.
     */
    data class ImpressionData(
        @SerializedName("lp") val listPosition: Int, // list position
        @SerializedName("ln") val listName: String, // list name
        @SerializedName("ps") val products: List<Any>, // products
        @SerializedName("lq") val listQuery: String? = null, // list query
        @SerializedName("shid") val shelfId: Int? = null // shelf id
    )

    companion object {

        /**
         * Turns an ordered result list into suggestions with 1-based positions, so the third
         * result gets suggestionPosition 3.
         */
        @JvmStatic
        fun getSuggestionsFromSearchResults(results: List<SearchResultsModel>): ArrayList<AutocompleteSuggestion> {
            val suggestions = ArrayList<AutocompleteSuggestion>()
            results.onEachIndexed { i, r ->
                val suggestionType = if (r.type.equals("item_category")) "category" else "product"
                val suggestionId = r.object_id
                val destinationUri = r.click_url
                val isSponsored = r.is_sponsored
                val suggestion = AutocompleteSuggestion(
                    suggestionPosition = i + 1,
                    suggestionType = suggestionType,
                    suggestionId = suggestionId,
                    destinationUri = destinationUri,
                    isSponsored = isSponsored
                )
                suggestions.add(suggestion)
            }
            return suggestions
        }

        /**
         * Single-result form of getSuggestionsFromSearchResults: the position is used as passed,
         * with no +1, and the result is a one-element list ready for an AutocompleteImpression.
         */
        @JvmStatic
        fun convertCompleteSuggestionFromSearchResult(result: SearchResultsModel, position: Int): ArrayList<AutocompleteSuggestion> {
            val suggestions = ArrayList<AutocompleteSuggestion>()
            val suggestionType = if (result.type.equals("item_category")) "category" else "product"
            val suggestionId = result.object_id
            val destinationUri = result.click_url
            val isSponsored = result.is_sponsored
            val suggestion = AutocompleteSuggestion(
                suggestionPosition = position,
                suggestionType = suggestionType,
                suggestionId = suggestionId,
                destinationUri = destinationUri,
                isSponsored = isSponsored
            )
            suggestions.add(suggestion)
            return suggestions
        }

        /**
         * The listSize argument is what lands in the ImpressionData listPosition field, while the
         * listPosition argument becomes the starting index for the product strings; for example,
         * listPosition 4 numbers the products 4, 5, 6 and so on.
         */
        @JvmStatic
        fun getListImpressions(
            listSize: Int,
            listPosition: Int,
            catalogItems: List<CatalogItem>,
            listName: String
        ): ImpressionData {
            return ImpressionData(
                listPosition = listSize,
                listName = listName,
                products = getListProductImpressions(listPosition, catalogItems)
            )
        }

        /**
         * Maps each store order of an order into a Purchase.StoreOrder; a null storeOrders list
         * yields an empty result instead of failing.
         */
        @JvmStatic
        fun getOrderPurchaseStoreOrders(order: Order): ArrayList<Purchase.StoreOrder> {
            val storeOrders: ArrayList<Purchase.StoreOrder> = ArrayList()
            // Missing values fall back to -1 for the two ids, an empty store name and delivery
            // type 0, which keeps the non-null Purchase.StoreOrder fields populated.
            order.storeOrders?.forEach { so ->
                storeOrders.add(
                    Purchase.StoreOrder(
                        storeOrderId = so.storeOrderId ?: -1,
                        storeId = so.store?.storeId ?: -1,
                        storeName = so.store?.name ?: "",
                        deliveryType = so.deliveryType ?: 0,
                        storeOrderProducts = getStoreOrders(so)
                    )
                )
            }
            return storeOrders
        }

        /**
         * Builds one ImpressionData per shelf, in shelf order; null shelves give an empty list,
         * and null names or link hrefs become empty strings.
         */
        @JvmStatic
        fun getShelfResponseProductImpressions(shelvesResponse: ShelvesResponse, offSet: Int = 0): List<ImpressionData> {
            val impressions: ArrayList<ImpressionData> = ArrayList()
            shelvesResponse.shelves?.onEachIndexed { index, shelf ->
                val shelfId = shelf.shelfId
                // Shelf positions are 1-based and shifted by the offset; with offSet 5, the shelf
                // at index 2 gets position 8.
                val position = index + offSet + 1
                val shelfName = shelf.name ?: ""
                val listQuery = shelf.link?.href ?: ""
                // Product numbering starts at offSet for each shelf rather than continuing across
                // shelves, so with offSet 0 every shelf's first product gets index 0.
                val products = getListProductImpressions(offSet, shelf.catalogItems ?: listOf())
                impressions.add(
                    ImpressionData(
                        listPosition = position,
                        listName = shelfName,
                        listQuery = listQuery,
                        shelfId = shelfId,
                        products = products
                    )
                )
            }
            return impressions
        }

        /**
         * Encodes each product as "index|catalogItemId|displayPrice|badgeCode|Sp or Ns", with the
         * index offset by shelfPosition.
         */
        private fun getListProductImpressions(
            shelfPosition: Int,
            products: List<CatalogItem>
        ): List<String> {
            val positionProducts: ArrayList<String> = ArrayList()
            // Example: shelfPosition 10, the first product with id 55, display price 3.99, badge
            // "Best Seller" and sponsored gives "10|55|3.99|2|Sp".
            products.onEachIndexed { index, product ->
                val adjustedIndex = index + shelfPosition
                //$Position | $catalog_item_id | $display_price | $badge | $is_sponsored
                val isSponsored = if (product.isSponsored) "Sp" else "Ns"
                // Only the first badge is used; a null or empty badge list, or a null label, gives
                // "", which getBadgeCode turns into "0".
                val badge: String = if (product.badges.isNullOrEmpty()) "" else product.badges?.get(0)?.label ?: ""
                positionProducts.add("$adjustedIndex|${product.catalogItemId}|${product.displayPrice}|${getBadgeCode(badge)}|$isSponsored")
            }
            return positionProducts
        }

        /**
         * Builds a click record for one catalog item, filling missing name, price and brand with
         * empty strings; category comes from Tools.getCategoryPathString, and cd7 carries the
         * first badge label, with getOrElse giving "" for an empty list instead of throwing.
         */
        @JvmStatic
        fun getProductClick(position: Int, catalogItem: CatalogItem): ProductClick {
            return ProductClick(
                position = position,
                id = catalogItem.catalogItemId,
                name = catalogItem.name ?: "",
                price = catalogItem.displayPrice ?: "",
                category = Tools.getCategoryPathString(catalogItem.categoryPath),
                brand = catalogItem.brandName ?: "",
                cd7 = catalogItem.badges?.getOrElse(
                    0
                ) { null }?.label ?: "",
                isSponsored = catalogItem.isSponsored
            )
        }

        /**
         * Maps the known badge labels to one-character codes, ignoring case, so "best seller" also
         * yields "2".
         */
        @JvmStatic
        fun getBadgeCode(badge: String): String {
            return when {
                //"1" = "Holiday Pick",
                //"2"  = "Best Seller",
                //"3"  = "Staff Pick",
                //"4"  = "Trending",
                //"L"   = "Local",
                //"0"  = "None";
                badge.equals("Holiday Pick", true) -> "1"
                badge.equals("Best Seller", true) -> "2"
                badge.equals("Staff Pick", true) -> "3"
                badge.equals("Trending", true) -> "4"
                badge.equals("Local", true) -> "L"
                // An empty label means there is no badge and gives "0"; any other label that is
                // not listed falls through to "U".
                badge.equals("") -> "0"
                else -> "U"
            }
        }

        /**
         * Converts the items of one store order into purchase product records; a null orderItems
         * list gives an empty list, and a missing product name, variant name or brand name becomes
         * "".
         */
        @JvmStatic
        fun getStoreOrders(storeOrder: StoreOrder): ArrayList<Purchase.StoreOrder.Product> {
            val products: ArrayList<Purchase.StoreOrder.Product> = ArrayList()
            storeOrder.orderItems?.forEach { o ->
                products.add(
                    Purchase.StoreOrder.Product(
                        item = o.catalogItemId,
                        itemName = o.productName ?: "",
                        variantId = o.variantId,
                        variantName = o.name ?: "",
                        storeItemId = o.itemId,
                        price = o.unitPriceRaw,
                        quantity = o.quantity,
                        brandId = o.brandId,
                        brandName = o.brandName ?: ""
                    )
                )
            }
            return products
        }

        /**
         * Wraps the given fields in a single ProductATC inside a ProductAddToCart; store rating,
         * minimum, fee, ETA, brand and company are passed through as given, including null.
         */
        @JvmStatic
        fun getAddToCart(
            source: String,
            listPosition: Int,
            deliveryType: Int,
            storeRating: Int?,
            storeMinimum: Double?,
            deliveryFee: Double?,
            etaDisplay: String?,
            item: Int,
            itemName: String,
            variantId: Int,
            variantName: String,
            storeId: Int,
            storeName: String,
            storeItemId: Int,
            brandId: Int?,
            brandName: String?,
            companyId: Int?,
            companyName: String?,
            price: Double,
            quantity: Int
        ): ProductAddToCart {
            return ProductAddToCart(
                source = source,
                products = arrayListOf(
                    ProductAddToCart.ProductATC(
                        listPosition = listPosition,
                        deliveryType = deliveryType,
                        storeRating = storeRating,
                        storeMinimum = storeMinimum,
                        deliveryFee = deliveryFee,
                        etaDisplay = etaDisplay,
                        item = item,
                        itemName = itemName,
                        variantId = variantId,
                        variantName = variantName,
                        storeId = storeId,
                        storeName = storeName,
                        storeItemId = storeItemId,
                        brandId = brandId,
                        brandName = brandName,
                        companyId = companyId,
                        companyName = companyName,
                        price = price,
                        quantity = quantity
                    )
                )
            )
        }
    }

    /**
     * One product inside a realtime impression or click; price is kept as a string, as in
     * ProductClick.
     */
    data class RealtimeProduct(
        @SerializedName("brand") val brand: String,
        @SerializedName("category") val category: String,
        @SerializedName("badge") val badge: String,
        @SerializedName("catalog_item_id") val catalogItemId: Int,
        @SerializedName("master_item_id") val masterItemId: Int,
        @SerializedName("fulfillment") val fulfillment: Int,
        @SerializedName("is_deal") val isDeal: Boolean,
        @SerializedName("is_sponsored") val isSponsored: Boolean,
        @SerializedName("name") val name: String,
        @SerializedName("position") val position: Int,
        @SerializedName("price") val price: String
    )

    /**
     * Describes a list that was shown or clicked, together with its products; the outer class uses
     * it for both the realImpressions and click sections.
     */
    data class RealtimeProductImpression(
        @SerializedName("list_es_query") val listQuery: String,
        @SerializedName("list_id") val listId: Int?,
        @SerializedName("list_name") val listName: String,
        @SerializedName("list_position") val listPosition: Int,
        @SerializedName("list_type") val listType: String,
        @SerializedName("tracking_version") val trackingVersion: Int,
        @SerializedName("address_present") val addressPresent: Boolean,
        @SerializedName("quick_atc_available") val quickAtcAvailable: Boolean,
        @SerializedName("products") val products: List<RealtimeProduct>
    )

    data class NpsResponse(
        val rating: Int,
        val comment: String?
    )
}
