/*
 * Extension and helper functions that turn catalog and banner models into display items, bind
 * those items to view bindings, rewrite image URLs with sizing and format query parameters for
 * image CDNs, and read staging server settings. Product data flows from CatalogItem through
 * toDisplayUi or toProductCardUi into a ProductCardUi whose closures capture the analytics fields,
 * and the matching bindTo later attaches those closures to views as click listeners. getImageUrl
 * is shared by banner and product conversion and depends on App.instance().togglesModel() for CDN
 * host names and on UITools.displaySize for the requested width. Favorite and registry state is
 * read from App.instance() once, when an item is converted, and is afterwards changed only on the
 * display item by the click handlers.
 */
package com.zennetra.Zennetra.util

import adapter.ShelfAdapter
import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.analytics.Analytics
import com.zennetra.Zennetra.StagingConfig
import com.zennetra.Zennetra.customviews.videoadview.BaseVideoAdView
import com.zennetra.Zennetra.model.Banner
import com.zennetra.Zennetra.model.CatalogItem
import com.squareup.picasso.Picasso
import databinding.BannerItemBinding
import databinding.LoadingErrorBinding
import databinding.ProductCardBinding
import databinding.RegistryHeaderBinding
import databinding.ShelfBinding
import java.text.DecimalFormat
import kotlin.math.abs
import kotlin.math.floor

// Non-negative remainder, used to pick a CDN host
private fun mod(i: Int, n: Int): Int {
    // Kotlin's % keeps the sign of the dividend, so -7 % 3 is -1 and adding n gives 2. A negative
    // hashCode therefore still yields an index from 0 to n - 1. n must be non-zero, or the integer
    // remainder throws ArithmeticException.
    val remainder = i % n
    return if (remainder < 0) remainder + n else remainder
}

/**
 * The "0.00" pattern always gives two fraction digits and at least one integer digit, for example
 * 3.5 becomes "3.50" and 0.456 becomes "0.46". Symbols come from the default locale, so the
 * decimal separator may be a comma.
 */
fun Double.formatToPrice(): String {
    val df = DecimalFormat("0.00")
    return df.format(this)
}

/**
 * The pattern is built at runtime, so decimals = 2 gives "%.2f" and 4.567 becomes "4.57". A
 * negative value produces an invalid format string. Output follows the default locale.
 */
fun Double.roundToDecimal(decimals: Int = 2): String {
    return String.format("%.${decimals}f", this)
}

/**
 * Produces "1" up to stagingCount as strings, for example ["1", "2", "3"] for a count of 3. The
 * list is empty when the count is below 1.
 */
fun buildStagingServerList(): List<String> {
    return (1..StagingConfig.stagingCount).map { it.toString() }
}

/**
 * A stored id that is not numeric makes toInt throw NumberFormatException. Only the upper bound is
 * clamped, so with a count of 5 a stored "9" gives 5, while "0" or a negative value passes through
 * unchanged.
 */
fun getCurrentValidStaging(): Int {
    val rawString = StorageTools.getStagingId()
    return if (rawString.isBlank()) {
        // No staging selected, go to default
        StagingConfig.defaultStaging.toInt()
    } else {
        // Keep the staging number within the count of servers
        rawString.toInt().coerceAtMost(StagingConfig.stagingCount)
    }
}

/**
 * currentStaging must parse as an Int. For example, with externalStaging = 3 the input "3" gives
 * "3 - EXT" and "2" stays "2".
 */
fun getStagingTitle(currentStaging: String): String {
    // The external staging server gets a suffix in its title
    return if(currentStaging.toInt() == StagingConfig.externalStaging)
        "${currentStaging} - EXT"
    else
        currentStaging
}

/**
 * Builds a sized image URL in four steps: it ensures an https scheme, parses the URL, chooses
 * query parameters from imageSize, and then takes one of three paths. Scrivito preview URLs and
 * URLs that fail to parse come back untouched. URLs on the Imgix host keep their own path and host
 * with merged parameters. Cloudfront URLs are moved to a host from the togglesModel list. Anything
 * else is returned as normalized. imageSource only matters for the Cloudfront path.
 */
fun String?.getImageUrl(
    imageSize: Size,
    imageSource: Source = Source.PRODUCT
): String {
    // A null receiver becomes the bare "https:" so the steps below still produce a string instead
    // of failing.
    var rawUrl = this ?: "https:"
    val togglesModel = App.instance().togglesModel()

    // Check if URL contains "http". If not, add it to the URL
    if (!rawUrl.contains("http")) {
        rawUrl = when {
            rawUrl.startsWith("://") -> rawUrl.replace("://", "https://")
            rawUrl.startsWith("//") -> rawUrl.replace("//", "https://")
            !rawUrl.startsWith("https://") -> "https://".plus(rawUrl)
            else -> "https:".plus(rawUrl)
        }
    }

    var oldUri: Uri? = null

    // Any exception during parsing is swallowed and leaves oldUri null, which sends the raw URL
    // back unchanged just below.
    try {
        // Parse with Uri so the parameters can be adjusted below
        oldUri = Uri.parse(rawUrl.split("[?]").toTypedArray().first())
    } catch (e: Exception) { }

    // "h" maps to null on purpose. Null entries are never written, and in the Imgix merge the key
    // still counts as owned, so an existing h parameter is dropped. FULL requests the whole
    // display width at dpr 1 and q 100. Other sizes divide the width, for example 1080 / 3 gives
    // w=360 with dpr 0.9 and q 65.
    val parametersToAdd = when (imageSize) {
        Size.FULL -> {
            mapOf(
                "auto" to "compress,format",
                "fm" to "webp",
                "fit" to "clip",
                "w" to UITools.displaySize.x.toString(),
                "h" to null,
                "dpr" to "1",
                "q" to "100"
            )
        }
        else -> {
            mapOf(
                "auto" to "compress,format",
                "fm" to "webp",
                "fit" to "clip",
                "w" to (UITools.displaySize.x / imageSize.widthDivisor).toString(),
                "h" to null,
                "dpr" to "0.9",
                "q" to "65"
            )
        }
    }

    // URL parse failed or this is a Scrivito image, just return the original, untouched
    if (oldUri == null || rawUrl.contains(togglesModel.scrivitoPreviewCdnHost)) return rawUrl

    // #1, IF the original URL contains our Zennetra Imgix host, just alter the params we care about on that URL
    if (rawUrl.contains(togglesModel.imgixCdnHost)) {
        // The merge keeps every original parameter the new set does not own, then writes each
        // non-null new value. For example, ?w=200&h=100&crop=faces becomes crop=faces plus auto,
        // fm, fit, w (display-based), dpr and q, with h removed.
        val allParameters = mutableMapOf<String, String>()
        for (key in oldUri.queryParameterNames) {
            if (!parametersToAdd.containsKey(key)) {
                // A key listed by queryParameterNames but without a value is kept as an empty
                // string.
                allParameters[key] = oldUri.getQueryParameter(key) ?: ""
            }
        }
        for ((key, value) in parametersToAdd) {
            if (value != null) {
                allParameters[key] = value
            }
        }
        // mutableMapOf keeps insertion order, so the rebuilt query lists the surviving original
        // keys first and then the new ones. Host, scheme and path are carried over from oldUri.
        val newUri = oldUri.buildUpon()
            .clearQuery().also { newUri ->
                for ((key, value) in allParameters) {
                    newUri.appendQueryParameter(key, value)
                }
            }.build()
        return newUri.toString()
    }
    // #2, IF the original URL contains Imgix or ANY Cloudfront URL, we return a completely new URL
    else if (rawUrl.contains(togglesModel.imgixCdnHost) || rawUrl.contains(togglesModel.cloudfrontCdnHost)) {
        // Hashing the parsed URI picks a host by position in the list, so the same URI maps to the
        // same host each time and different images spread across the hosts. Each host list must be
        // non-empty because mod divides by its size. Other sources get an empty authority.
        val optimizerCdn = when(imageSource) {
            Source.PRODUCT -> togglesModel.productImageCdnHosts[mod(oldUri.hashCode(), togglesModel.productImageCdnHosts.size)]
            Source.SCRIVITO -> togglesModel.scrivitoImageCdnHosts[mod(oldUri.hashCode(), togglesModel.scrivitoImageCdnHosts.size)]
            else -> {
                ""
            }
        }
        // For Scrivito sources, the configured prefix is removed from the path, so
        // "/prefix/img.png" with prefix "/prefix" becomes "/img.png". The leading slash is then
        // stripped before appendEncodedPath so the path has a single separator. The original query
        // parameters are not carried into this URL.
        val path = when(imageSource) {
            Source.PRODUCT -> oldUri.path ?: ""
            Source.SCRIVITO -> oldUri.path?.replace(togglesModel.scrivitoImageCdnPrefix, "") ?: ""
            else -> ""
        }
        val newUri = Uri.Builder()
            .scheme("https")
            .authority(optimizerCdn)
            .appendEncodedPath(path.removePrefix("/"))
            .also { newUri ->
                for ((key, value) in parametersToAdd) {
                    if (value != null) {
                        newUri.appendQueryParameter(key, value)
                    }
                }
            }.build()
        return newUri.toString()
    }

    // #3, Whatever we got back is NOT associated with Zennetra OR Cloudfront so we just don't touch it
    return rawUrl
}

/**
 * Maps a Banner to BannerUi positionally, so argument order must match the BannerUi constructor.
 * The image uses Size.HEADER, and null clickUrl or trackingTitle become "". The position passed to
 * either lambda is ignored. The click lambda records analytics and then navigates, while the
 * impression lambda only records analytics.
 */
fun Banner.toBannerUi(
    screenName: String,
    placement: String,
    bannerSlot: Banner.Slot,
    topCategory: Int,
    onClick: (String) -> Unit
): CatalogDisplayItem.BannerUi {
    return CatalogDisplayItem.BannerUi(
        bannerSlot,
        placement,
        topCategory,
        imageUrl.getImageUrl(Size.HEADER),
        clickUrl ?: "",
        trackingTitle ?: "",
        bannerGroup,
        variantName,
        isSponsored,
        { _ ->
            Analytics.trackBannerClick(
                screenName,
                placement,
                clickEventUrl,
                trackingTitle ?: "",
                bannerGroup ?: "",
                variantName ?: "",
                clickUrl ?: "",
                topCategory
            )
            // Runs after trackBannerClick, so the click event is recorded before the caller
            // handles clickUrl.
            onClick(clickUrl ?: "")
        },
        { _ ->
            Analytics.trackBannerImpression(
                screenName,
                placement,
                impressionEventUrl,
                trackingTitle ?: "",
                bannerGroup ?: "",
                variantName ?: "",
                clickUrl ?: "",
                topCategory
            )
        }
    )
}

/**
 * Visibility is forced on at every bind. The listener passes the adapter position to the item's
 * onClick, which items built by toBannerUi ignore. Picasso loads the image asynchronously into
 * imageView.
 */
fun CatalogDisplayItem.BannerUi.bindTo(
    binding: BannerItemBinding,
    position: Int
) {
    binding.root.apply {
        visibility = View.VISIBLE
        setOnClickListener { onClick(position) }
    }
    // Set image
    Picasso.get()
        .load(formattedImageUrl)
        .into(binding.imageView)
}

/**
 * Binding and position are accepted to match the other bindTo signatures, but nothing is bound.
 */
fun CatalogDisplayItem.RegistryHeaderUi.bindTo(
    binding: RegistryHeaderBinding,
    position: Int
) {
    // Nothing to do a the moment
}

fun CatalogDisplayItem.LoadingErrorUi.bindTo(
    binding: LoadingErrorBinding,
    position: Int
) {
    // The action button is shown only when a retry-style action exists. The listener re-reads
    // onErrorAction at click time through ?.invoke.
    binding.messageText.text = errorMessage

    // Both branches set visibility, so a binding reused for another item never keeps the previous
    // item's button state.
    if(onErrorAction != null) {
        binding.actionButton.apply {
            visibility = View.VISIBLE
            setOnClickListener { onErrorAction?.invoke() }
        }
    } else {
        binding.actionButton.visibility = View.GONE
    }
}

/**
 * Binds a shelf header, its sponsored marker, an optional view-all button and a horizontal
 * carousel. The view-all button appears only for non-blank text. Every bind creates a new
 * ShelfAdapter for the recycler rather than reusing one.
 */
fun CatalogDisplayItem.ShelfUi.bindTo(
    binding: ShelfBinding,
    position: Int
) {
    binding.titleText.text = name

    if(isSponsored) {
        binding.sponsoredView.visibility = View.VISIBLE
    } else {
        binding.sponsoredView.visibility = View.GONE
    }

    // Set up view all button
    if (!viewAllText.isNullOrBlank()) {
        // setup view all button
        binding.viewAllButton.apply {
            visibility = View.VISIBLE
            text = viewAllText
            setOnClickListener { onViewAllClick?.invoke() }
        }
    } else {
        binding.viewAllButton.visibility = View.GONE
    }

    // Set up horizontal carousel
    binding.shelvesScrollerRecycler.apply {
        // attachTo is called on the new adapter before submitList hands it catalogItems. The
        // adapter is built from the shelf name.
        adapter = ShelfAdapter(name).apply {
            attachTo(binding.shelvesScrollerRecycler)
            submitList(catalogItems)
        }
    }
}

/**
 * Passes the item's video fields straight to the view's bindVideo, in the order that method
 * expects.
 */
fun CatalogDisplayItem.VideoAdViewUI.bindTo(videoAdView: BaseVideoAdView) {
    videoAdView.apply {
        bindVideo(
            video, cancelPlayWhenReady, screenName,
            videoPosition, onCtaBtnClicked
        )
    }
}

/**
 * Sizes the card, wires its click and fills each optional field, hiding views whose data is empty.
 * Root must already have layout params, because their fields are changed in place. Full-width mode
 * uses a fixed dimension for the width and matches the parent height, while grid mode matches the
 * parent width and wraps the content height.
 */
fun CatalogDisplayItem.ProductCardUi.bindTo(
    binding: ProductCardBinding,
    position: Int,
    isFullWidthMode: Boolean
) {
    binding.root.apply {
        if (isFullWidthMode) {
            layoutParams.width = context.resources.getDimension(R.dimen.zennetra_product_card_width_full).toInt()
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        } else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        // Sends the adapter position to onSelectItem, and each converter below handles that value
        // in its own way.
        setOnClickListener { onSelectItem(position) }
    }

    binding.content.apply {

        // Bind item info
        if(name.isNotEmpty()) {
            nameText.apply {
                visibility = View.VISIBLE
                text = name
            }
        } else {
            nameText.visibility = View.GONE
        }

        // Get placeholder image based on top category
        val topCatPlaceholder = UITools.getTopCatPlaceholderRes(topCat)

        // Load image with placeholder
        if (formattedImageUrl.isBlank())
            imageView.setImageResource(topCatPlaceholder)
        else
            Picasso.get()
                .load(formattedImageUrl)
                .placeholder(topCatPlaceholder)
                .into(imageView)

        // Set badge visibilities and styling
        if (badge != null) {
            badgeText.text = badge.label
            badgeView.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the badge's space, so cards with and without a
            // badge keep the same layout.
            badgeView.visibility = View.INVISIBLE
        }

        // Set on element click handler
        if(inRegistryMode) {
            registryButton.visibility = View.VISIBLE
            favoriteButton.visibility = View.GONE
            registryButton.apply {
                isSelected = isInRegistry
                setOnClickListener {
                    if (isSelected) {
                        isSelected = false
                        isInRegistry = false
                        onModifyRegistry(false)
                    } else {
                        isSelected = true
                        isInRegistry = true
                        onModifyRegistry(true)
                    }
                }
            }
        } else {
            registryButton.visibility = View.GONE
            favoriteButton.visibility = View.VISIBLE

            // Set initial state and visibility
            favoriteButton.apply {
                isSelected = isFavorite
                setOnClickListener {
                    if (isSelected) {
                        isSelected = false
                        isFavorite = false
                        onFavorite(false)
                    } else {
                        isSelected = true
                        isFavorite = true
                        onFavorite(true)
                    }
                }
            }
        }
        // Set after the mode branch, so it also applies in registry mode, where favoriteButton is
        // hidden.
        favoriteButton.setImageResource(R.drawable.favorites_selector)

        if(isSponsored) {
            sponsoredView.visibility = View.VISIBLE
        } else {
            sponsoredView.visibility = View.GONE
        }

        // Bind text items from data
        if(displayPrice.isNotEmpty()) {
            priceText.apply {
                visibility = View.VISIBLE
                text = displayPrice
                // Deal items get a leading price icon. Every price gets the trailing circle, and 0
                // means no drawable on that side.
                if (dealPercent.isNullOrEmpty().not()) {
                    setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_product_price,
                        0,
                        R.drawable.ic_circle_filled,
                        0
                    )
                } else {
                    setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.ic_circle_filled,
                        0
                    )
                }
            }
        } else {
            priceText.visibility = View.GONE
        }

        if(displaySize.isNotEmpty()) {
            sizeText.apply {
                visibility = View.VISIBLE
                text = displaySize
            }
        } else {
            sizeText.visibility = View.GONE
        }

        if(availability.isNotEmpty()) {
            availabilityView.visibility = View.VISIBLE
            availabilityText.text = availability
        } else {
            availabilityView.visibility = View.GONE
        }

        // Style rating element
        if (rating == null || ratingCount < 1) {
            ratingText.visibility = View.GONE
        } else {
            val text = "${rating.roundToDecimal(2)} (${String.format("%,d", ratingCount)})"
            ratingText.visibility = View.VISIBLE
            ratingText.text = text
        }
    }
}

/**
 * Counts only product cards and is 1-based, so banners and shelves do not shift the number. For
 * [Banner, A, Shelf, B], a predicate matching B gives 2. No match gives -1 + 1 = 0.
 */
fun List<CatalogDisplayItem>.getProductPositionForReporting(
    predicate: (CatalogDisplayItem.ProductCardUi) -> Boolean
): Int {
    return filterIsInstance<CatalogDisplayItem.ProductCardUi>()
        .indexOfFirst { predicate(it) } + 1
}

/**
 * Converts a list of [CatalogItem] to a list of [CatalogDisplayItem.ProductCardUi]
 * with all necessary callbacks and formatting.
 *
 * @param screenName The name of the current screen for analytics
 * @param listName The list identifier for analytics
 * @param onSelectItem Callback when an item is selected
 * @param onFavoriteItem Callback when an item is favorited/unfavorited
 * @param onModifyRegistry Optional callback for registry modifications
 * @return List of formatted product card UI items
 */
fun List<CatalogItem>.toDisplayUi(
    context: Context,
    screenName: String,
    listName: String,
    onSelectItem: (
        catalogItemId: Int,
        catalogItemName: String,
        catalogItemBadge: String?,
        catalogItemVariantId: Int,
        displayPrice: String
    ) -> Unit,
    onFavoriteItem: (
        screenName: String,
        isFavorite: Boolean,
        catalogItemName: String,
        catalogItemId: Int
    ) -> Unit,
    onModifyRegistry: ((
        screenName: String,
        isAdded: Boolean,
        catalogItemName: String,
        catalogItemId: Int
    ) -> Unit)? = null
): List<CatalogDisplayItem.ProductCardUi> {
    // Converts each item eagerly. Favorite and registry state is read from App once, and registry
    // mode depends only on the exact screen name "Add to Registry". Analytics here reports the
    // adapter position plus one, which counts non-product rows, unlike toProductCardUi.
    return map { item ->
        with(item) {
            // Calculate pricing info
            val dealPercent = dealStats?.takeIf { it.isNotEmpty() }?.let { deal ->
                val variance = deal[0].variance ?: 0.0
                // The first deal stat wins: a variance of -0.25 gives 25. Without deal stats, a
                // non-zero dealValue is floored and then made positive, so 0.255 gives 25 and
                // -0.255 gives 26. With neither, dealPercent stays null, which later marks isDeal
                // false.
                context.getString(R.string.product_card_deal_percent, -variance.times(100).toInt())
            } ?: productPricing?.takeIf { it.dealValue != 0.0 }?.let { pricing ->
                context.getString(R.string.product_card_deal_percent, abs(floor(pricing.dealValue * 100)).toInt())
            }

            // Format availability text
            val availabilityText = when (availabilityEstimate?.lowercase()) {
                "shipping" -> context.getString(R.string.product_card_availability_shipping)
                "now" -> context.getString(R.string.product_card_availability_now)
                "later" -> context.getString(R.string.product_card_availability_later)
                "today" -> context.getString(R.string.product_card_availability_today)
                else -> ""
            }

            // Format category path for analytics
            val categoryPathString = Tools.getCategoryPathString(item.categoryPath)

            // Get primary badge (excluding deal badge)
            val primaryBadge = badges?.firstOrNull { it.label?.lowercase() != "deal" }
            // The primary badge is the first one whose label is not "deal" in any case. A badge
            // with a null label also qualifies, and badgeLabel is "" when there is none.
            val badgeLabel = primaryBadge?.label.orEmpty()
            val formattedImageUrl = imageUrl.getImageUrl(Size.CARD)

            // A missing display variant is reported as variant 0 in both analytics and the
            // selection callback.
            val displayVariantID = displayVariant?.variantId ?: 0
            // Each closure captures the values computed above, so later clicks and impressions
            // report the data from conversion time. onSelectItem receives primaryBadge?.label,
            // which may be null, whereas toProductCardUi passes the non-null badgeLabel.
            CatalogDisplayItem.ProductCardUi(
                name = name.orEmpty(),
                catalogItemId = catalogItemId,
                variantId = displayVariantID,
                topCat = getTopCategory(),
                formattedImageUrl = formattedImageUrl,
                dealPercent = dealPercent,
                badge = primaryBadge,
                brandName = brandName,
                categoryPath = categoryPathString,
                availability = availabilityText,
                availabilityBitmask = availabilityBitmask,
                rating = productRating?.rating,
                ratingCount = productRating?.ratingCount ?: 0,
                displayPrice = displayPrice.orEmpty(),
                displaySize = displaySize.orEmpty(),
                isFavorite = App.instance().isFavorite(catalogItemId),
                isInRegistry = App.instance().isInRegistry(catalogItemId),
                inRegistryMode = screenName == "Add to Registry",
                isSponsored = isSponsored,
                onFavorite = { onFavoriteItem(screenName, it, name.orEmpty(), catalogItemId) },
                onModifyRegistry = { onModifyRegistry?.invoke(screenName, it, name.orEmpty(), catalogItemId) },
                onSelectItem = { position ->
                    Analytics.trackProductClick(
                        screenName = screenName,
                        listName = listName,
                        listType = Analytics.ListType.GRID,
                        brand = item.brandName,
                        categoryPath = categoryPathString,
                        catalogItemBadge = badgeLabel,
                        catalogItemId = catalogItemId,
                        catalogItemVariantId = displayVariantID,
                        availabilityFlag = availabilityBitmask,
                        isDeal = dealPercent != null,
                        isSponsored = isSponsored,
                        label = name,
                        price = displayPrice,
                        imgUrl = formattedImageUrl,
                        clickEventUrl = clickEventUrl,
                        positionOnScreen = position + 1 // as disable index
                    )
                    onSelectItem(
                        catalogItemId,
                        name.orEmpty(),
                        primaryBadge?.label,
                        displayVariantID,
                        displayPrice.orEmpty()
                    )
                },
                onImpression = { position ->
                    Analytics.trackProductImpression(
                        screenName = screenName,
                        listName = listName,
                        listType = Analytics.ListType.GRID,
                        brand = item.brandName,
                        categoryPath = categoryPathString,
                        catalogItemBadge = badgeLabel,
                        catalogItemId = catalogItemId,
                        catalogItemVariantId = displayVariantID,
                        availabilityFlag = availabilityBitmask,
                        isDeal = dealPercent != null,
                        isSponsored = isSponsored,
                        label = name,
                        price = displayPrice,
                        imgUrl = formattedImageUrl,
                        impressionEventUrl = impressionEventUrl,
                        positionOnScreen = position + 1 // as disable index
                    )
                }
            )
        }
    }
}

/**
 * Converts a list of [CatalogItem] to a list of [CatalogDisplayItem.ProductCardUi]
 * with all necessary callbacks and formatting.
 *
 * @param screenName The name of the current screen for analytics
 * @param listName The list identifier for analytics
 * @param listType Analytics - GRID | SHELF
 * @param searchQuery Optional search term for impression analytics
 * @param getCurrentList Supplies the current list used for position reporting
 * @param onSelectItem Callback when an item is selected
 * @param onFavorite Callback when an item is favorited/unfavorited
 * @param onModifyRegistry Optional callback for registry modifications
 * @return List of formatted product card UI items
 */
fun List<CatalogItem>?.toProductCardUi(
    resources: Resources,
    screenName: String,
    listName: String,
    listType: Analytics.ListType,
    searchQuery: String? = null,
    getCurrentList: () -> List<CatalogDisplayItem>,
    onFavorite: (item: CatalogItem, isFavorite: Boolean) -> Unit,
    onModifyRegistry: ((item: CatalogItem, fromRegistry: Boolean) -> Unit)? = null,
    onSelectItem: (
        position: Int,
        catalogItemId: Int,
        catalogItemName: String,
        catalogItemBadge: String?,
        catalogItemVariantId: Int,
        displayPrice: String
    ) -> Unit
): List<CatalogDisplayItem.ProductCardUi> {
    // A null list yields an empty list. Otherwise each item goes through the single-item overload
    // with the same callbacks, so every card shares getCurrentList.
    return this?.run { map {
        it.toProductCardUi(
            resources,
            screenName,
            listName,
            listType,
            searchQuery,
            getCurrentList,
            onFavorite,
            onModifyRegistry,
            onSelectItem
        )
    } } ?: emptyList()
}

/**
 * Converts a [CatalogItem] to a [CatalogDisplayItem.ProductCardUi]
 * with all necessary callbacks and formatting.
 *
 * @param screenName The name of the current screen for analytics
 * @param listName The list identifier for analytics
 * @param listType Analytics - GRID | SHELF
 * @param searchQuery Optional search term for impression analytics
 * @param getCurrentList ProductCardUi list
 * @param onSelectItem Callback when an item is selected
 * @param onFavorite Callback when an item is favorited/unfavorited
 * @param onModifyRegistry Optional callback for registry modifications
 * @return Formatted product card UI item
 */
fun CatalogItem.toProductCardUi(
    resources: Resources,
    screenName: String,
    listName: String,
    listType: Analytics.ListType,
    searchQuery: String? = null,
    getCurrentList: () -> List<CatalogDisplayItem>,
    onFavorite: (item: CatalogItem, isFavorite: Boolean) -> Unit,
    onModifyRegistry: ((item: CatalogItem, fromRegistry: Boolean) -> Unit)? = null,
    onSelectItem: (
        position: Int,
        catalogItemId: Int,
        catalogItemName: String,
        catalogItemBadge: String?,
        catalogItemVariantId: Int,
        displayPrice: String
    ) -> Unit
): CatalogDisplayItem.ProductCardUi {
    // Calculate pricing info
    val dealPercent = dealStats?.takeIf { it.isNotEmpty() }?.let { deal ->
        val variance = deal[0].variance ?: 0.0
        // Uses the same deal rule as toDisplayUi but reads strings from Resources, for example a
        // variance of -0.25 gives 25 and a dealValue of -0.255 gives 26.
        resources.getString(R.string.product_card_deal_percent, -variance.times(100).toInt())
    } ?: productPricing?.takeIf { it.dealValue != 0.0 }?.let { pricing ->
        resources.getString(R.string.product_card_deal_percent, abs(floor(pricing.dealValue * 100)).toInt())
    }

    // Format availability text
    val availabilityText = when (availabilityEstimate?.lowercase()) {
        "shipping" -> resources.getString(R.string.product_card_availability_shipping)
        "now" -> resources.getString(R.string.product_card_availability_now)
        "later" -> resources.getString(R.string.product_card_availability_later)
        "today" -> resources.getString(R.string.product_card_availability_today)
        else -> ""
    }

    // Format category path for analytics
    val categoryPathString = Tools.getCategoryPathString(categoryPath)

    // Get primary badge (excluding deal badge)
    val primaryBadge = badges?.firstOrNull { it.label?.lowercase() != "deal" }
    val badgeLabel = primaryBadge?.label.orEmpty()
    // These values are computed once and shared by both closures, so click and impression events
    // report identical fields.
    val availabilityFlag = availabilityBitmask
    val variantId = displayVariant?.variantId ?: 0
    val price = displayPrice.orEmpty()
    val formattedImageUrl = imageUrl.getImageUrl(Size.CARD)

    // Both closures call getCurrentList when the event fires, so the reported position reflects
    // the list at that moment rather than at conversion. Matching on id and sponsorship counts a
    // sponsored copy and an organic copy of one product separately. Duplicates with the same id
    // and sponsorship all report the first match. onSelectItem still receives the raw adapter
    // position, and only the impression carries searchQuery.
    return CatalogDisplayItem.ProductCardUi(
        name = name.orEmpty(),
        catalogItemId = catalogItemId,
        variantId = variantId,
        topCat = getTopCategory(),
        formattedImageUrl = formattedImageUrl,
        dealPercent = dealPercent,
        badge = primaryBadge,
        brandName = brandName,
        categoryPath = categoryPathString,
        availability = availabilityText,
        availabilityBitmask = availabilityFlag,
        rating = productRating?.rating,
        ratingCount = productRating?.ratingCount ?: 0,
        displayPrice = price,
        displaySize = displaySize.orEmpty(),
        isFavorite = App.instance().isFavorite(catalogItemId),
        isInRegistry = App.instance().isInRegistry(catalogItemId),
        inRegistryMode = screenName == "Add to Registry",
        isSponsored = isSponsored,
        onFavorite = { onFavorite(this, it) },
        onModifyRegistry = { onModifyRegistry?.invoke(this, it) },
        onSelectItem = { position ->
            val currentList = getCurrentList()

            Analytics.trackProductClick(
                screenName = screenName,
                listName = listName,
                listType = listType,
                brand = brandName,
                categoryPath = categoryPathString,
                catalogItemBadge = badgeLabel,
                catalogItemId = catalogItemId,
                catalogItemVariantId = variantId,
                availabilityFlag = availabilityFlag,
                isDeal = dealPercent != null,
                isSponsored = isSponsored,
                label = name,
                price = price,
                imgUrl = formattedImageUrl,
                clickEventUrl = clickEventUrl,
                positionOnScreen = currentList.getProductPositionForReporting { product ->
                    product.catalogItemId == catalogItemId && product.isSponsored == isSponsored
                }
            )

            onSelectItem(
                position,
                catalogItemId,
                name.orEmpty(),
                badgeLabel,
                variantId,
                price
            )
        },
        onImpression = {
            val currentList = getCurrentList()

            Analytics.trackProductImpression(
                screenName = screenName,
                listName = listName,
                listType = listType,
                brand = brandName,
                categoryPath = categoryPathString,
                catalogItemBadge = badgeLabel,
                catalogItemId = catalogItemId,
                catalogItemVariantId = variantId,
                availabilityFlag = availabilityFlag,
                isDeal = dealPercent != null,
                isSponsored = isSponsored,
                label = name,
                price = price,
                imgUrl = formattedImageUrl,
                impressionEventUrl = impressionEventUrl,
                positionOnScreen = currentList.getProductPositionForReporting { product ->
                    product.catalogItemId == catalogItemId && product.isSponsored == isSponsored
                },
                searchTerm = searchQuery
            )
        }
    )
}
