/*
 * Models every row a catalog list can show as one sealed hierarchy, so a renderer can handle each
 * case exhaustively. Each row carries ready-to-display values plus callbacks that send user
 * actions back to the code that built the row.
 */
package com.zennetra.Zennetra.util

import com.zennetra.Zennetra.model.Badge
import com.zennetra.Zennetra.model.Banner
import com.zennetra.Zennetra.model.ShelvesResponse

sealed class CatalogDisplayItem {

    /**
     * Being a data class, equality includes the callback, so two shelves with identical text but
     * separately created lambdas usually compare unequal.
     */
    data class ShelfUi(
        val name: String,
        val isSponsored: Boolean,
        val catalogItems: List<ProductCardUi>,
        val viewAllText: String? = null,
        val onViewAllClick:  (() -> Unit)? = null
    ) : CatalogDisplayItem() {
        /**
         * The first dollar sign is literal, so a shelf named Deals gets the tag $Deals.
         */
        val tag: String = "$$name"
    }

    data class BannerUi(
        val bannerSlot: Banner.Slot,
        val placement: String,
        val topCategory: Int?,
        val formattedImageUrl: String,
        val clickUrl: String,
        val trackingTitle: String,
        val bannerGroup: String?,
        val variantName: String?,
        val isSponsored: Boolean,
        val onClick: (position: Int) -> Unit,
        val onImpression: (position: Int) -> Unit
    ) : CatalogDisplayItem() {
        /**
         * For title Sale and image sale.png the tag is Sale:sale.png.
         */
        val tag = "$trackingTitle:$formattedImageUrl"
    }

    /**
     * isFavorite and isInRegistry are mutable, so flipping them in place changes equals and
     * hashCode of an existing instance.
     */
    data class ProductCardUi(
        val name: String,
        val catalogItemId: Int,
        val variantId: Int,
        val topCat: Int,
        val formattedImageUrl: String,
        val dealPercent: String? = null,
        val badge: Badge? = null,
        val brandName: String?,
        val categoryPath: String,
        val availability: String,
        val availabilityBitmask: Int,
        val rating: Double? = null,
        val ratingCount: Int = 0,
        val displayPrice: String,
        val displaySize: String,
        var isFavorite: Boolean,
        var isInRegistry: Boolean,
        val inRegistryMode: Boolean,
        val isSponsored: Boolean,
        val onFavorite: (wasFavorited: Boolean) -> Unit,
        val onModifyRegistry: (wasRemoved: Boolean) -> Unit,
        val onSelectItem: (position: Int) -> Unit,
        val onImpression: (position: Int) -> Unit
    ) : CatalogDisplayItem() {
        /**
         * Item 42 named Mug with image mug.png yields 42:Mug:mug.png.
         */
        val tag: String = "$catalogItemId:$name:$formattedImageUrl"
    }

    data class RegistryHeaderUi(
        val titleText: String
    ) : CatalogDisplayItem()

    /**
     * A singleton, so every loading row is the same instance.
     */
    object LoadingProgressUi : CatalogDisplayItem()

    /**
     * A null action leaves the error row with nothing to invoke.
     */
    data class LoadingErrorUi(
        val errorMessage: String,
        val onErrorAction: ( () -> Unit )? = null
    ) : CatalogDisplayItem()

    data class VideoAdViewUI(
        val video: ShelvesResponse.Video?,
        val cancelPlayWhenReady: Boolean,
        val screenName: String,
        val videoPosition: Int,
        val onCtaBtnClicked: (trackingId: String, placement: String?, videoAd: ShelvesResponse.Video?, url: String?) -> Unit
    ) : CatalogDisplayItem()
}
