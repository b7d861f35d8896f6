/*
 * Runs a product detail screen. It takes the initial data given to setInitData, loads the catalog
 * item, its variants, reviews and attributes from ProductRepository, and publishes each part of
 * the screen as its own StateFlow of State values. setInitData sends a bundle into a replayed
 * shared flow, and a collector copies that bundle into the lateinit fields. getProductUiState then
 * fetches the item and setVariantsAndItem publishes the detail and the variants, which drives
 * updateVariantSelection, updateStoreDisplay and buildStoreDisplay to build the per-store list.
 * Sorting, picking a variant, favorite, registry and add to cart rewrite these flows. clearAll
 * resets them all and replays the previous bundle from a stack.
 */
package com.zennetra.Zennetra.activities.productdetail

import analytics.AnalyticsHolder
import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.model.LatLng
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.model.Availability
import com.zennetra.Zennetra.model.Badge
import com.zennetra.Zennetra.model.CartItem
import com.zennetra.Zennetra.model.CatalogItem
import com.zennetra.Zennetra.model.CatalogItemsResponse
import com.zennetra.Zennetra.model.CatalogResponse
import com.zennetra.Zennetra.model.Deal
import com.zennetra.Zennetra.model.EtaModel
import com.zennetra.Zennetra.model.Facet
import com.zennetra.Zennetra.model.ProductAttribute
import com.zennetra.Zennetra.model.ProductAttributeClass
import com.zennetra.Zennetra.model.ServiceAlert
import com.zennetra.Zennetra.model.SimpleCategory
import com.zennetra.Zennetra.model.Store
import com.zennetra.Zennetra.model.TogglesModel
import com.zennetra.Zennetra.model.Variant
import com.zennetra.Zennetra.model.isStoreSortReady
import com.zennetra.Zennetra.repository.PelreTroUi
import com.zennetra.Zennetra.repository.ProductRepository
import com.zennetra.Zennetra.repository.UserRepository
import com.zennetra.Zennetra.util.CatalogTools
import com.zennetra.Zennetra.util.Either
import com.zennetra.Zennetra.util.NavTools
import com.zennetra.Zennetra.util.OrderTools
import com.zennetra.Zennetra.util.OrderUtils
import com.zennetra.Zennetra.util.ReviewTools
import com.zennetra.Zennetra.util.Size
import com.zennetra.Zennetra.util.State
import com.zennetra.Zennetra.util.UITools
import com.zennetra.Zennetra.util.ZennetraLabs
import com.zennetra.Zennetra.util.formatToPrice
import com.zennetra.Zennetra.util.getImageUrl
import com.zennetra.Zennetra.util.roundToDecimal
import dagger.hilt.android.lifecycle.HiltViewModel
import diagnostics.LogTag
import java.net.URL
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Locale
import java.util.Stack
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import logging.Logger
import prefs.SharedPref
import uimodels.AddOnsUi
import uimodels.CartItemUi
import uimodels.ProductDetailBundle
import uimodels.ProductDetailUi
import uimodels.ProductDetailsExtras
import uimodels.ProductReviewsUi
import uimodels.RatingDistributionUi
import uimodels.ReviewsAllUi
import uimodels.StoreDisplayUi
import uimodels.StoreSelectionUi
import uimodels.VariantItem

/**
 * Hilt supplies the saved state handle, both repositories and SharedPref. Every coroutine here is
 * launched on viewModelScope, so all of them end when the ViewModel is cleared, and clearAll
 * cancels them earlier.
 */
@HiltViewModel
class ProductDetailViewModel @Inject constructor(
    private val savedState: SavedStateHandle,
    private val productRepository: ProductRepository,
    private val userRepository: UserRepository,
    private val sharedPref: SharedPref,
) : ViewModel() {
    /**
     * Public and writable from outside. It is also assigned by the init-data collector and by
     * ProductBundleCollector, and getProductUiState reads it to fetch the item, so whichever of
     * these writes last decides which item loads.
     */
    lateinit var catalogItemId: String
    /**
     * This field and the summary fields below are written only by ProductBundleCollector; the
     * lateinit ones throw if they are read before a bundle has been emitted to it.
     */
    lateinit var storeName: String
        private set
    var rating = .0f
        private set
    var etaHigh = 0
        private set
    var priceRange = 0.0
        private set
    var deliveryMinimum: Float = 0f
        private set
    lateinit var description: String
        private set
    lateinit var subtitle: String
        private set
    var stockCount: Int = 0
        private set
    var isExpired: Boolean = false
        private set

    /**
     * Stays Empty until a CartUpdateSuccess instance is invoked, which sets it to Success.
     */
    val cartUpdateState = MutableStateFlow<State<Unit>>(State.Empty())



    /**
     * Orders ascending by the priceRaw of Available items. compareValues ranks null below any
     * value, so items that are not Available, or that have no price, come first.
     */
    class PriceComparator<T> : Comparator<ProductDetailItem> {
        override fun compare(a: ProductDetailItem, b: ProductDetailItem): Int {
            return compareValues((a as? ProductDetailItem.Available)?.availability?.priceRaw, (b as? ProductDetailItem.Available)?.availability?.priceRaw)
        }
    }

    /**
     * Same scheme as PriceComparator, but keyed on the availability's delivery minimum.
     */
    class DeliveryMinimumComparator<T> : Comparator<ProductDetailItem> {
        override fun compare(a: ProductDetailItem, b: ProductDetailItem): Int {
            return compareValues((a as? ProductDetailItem.Available)?.availability?.deliveryMinimum, (b as? ProductDetailItem.Available)?.availability?.deliveryMinimum)
        }
    }

    /**
     * The arguments are swapped inside compareValues, so higher total scores come first; e.g.
     * scores 9.1 and 7.4 order as 9.1, 7.4. An item without a score yields null, which
     * compareValues treats as the smallest value, so with the swap it goes last.
     */
    class RatingComparator<T> : Comparator<ProductDetailItem> {
        override fun compare(a: ProductDetailItem, b: ProductDetailItem): Int {
            return compareValues((b as? ProductDetailItem.Available)?.availability?.storeRating?.totalScore, (a as? ProductDetailItem.Available)?.availability?.storeRating?.totalScore)
        }
    }

    /**
     * Ascending by the adjusted high ETA bound; items that are not Available, or that have no ETA,
     * come first.
     */
    class EtaComparator<T> : java.util.Comparator<ProductDetailItem> {
        override fun compare(a: ProductDetailItem, b: ProductDetailItem): Int {
            return compareValues((a as? ProductDetailItem.Available)?.etaModel?.highAdjusted, (b as? ProductDetailItem.Available)?.etaModel?.highAdjusted)
        }
    }

    /**
     * Gives the same ordering as EtaComparator.
     */
    class EtaComparatorAlt<T> : java.util.Comparator<ProductDetailItem> {
        override fun compare(a: ProductDetailItem, b: ProductDetailItem): Int {
            return compareValues((a as? ProductDetailItem.Available)?.etaModel?.highAdjusted, (b as? ProductDetailItem.Available)?.etaModel?.highAdjusted)
        }
    }

    /**
     * Copies the summary values of an incoming bundle into the public fields and saves its
     * navigation extras into SavedStateHandle, where other methods read them back later. It then
     * fetches the attribute classes and the also-viewed items one after the other, so the second
     * request waits for the first. Each result lands in its own state flow as either Success or
     * Error.
     */
    inner class ProductBundleCollector : FlowCollector<productbundle.ProductDetailBundle> {
        override suspend fun emit(value: productbundle.ProductDetailBundle) {
            catalogItemId = value.catalogItemId
            storeName = value.storeName

            rating = value.rating
            priceRange = value.priceRange
            deliveryMinimum = value.deliveryMinimum
            etaHigh = value.etaHigh
            description = value.description
            subtitle = value.subtitle
            stockCount = value.stockCount
            isExpired = value.expiresAt != null &&
                    LocalDate.now() <= LocalDate.parse(value.expiresAt, DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX"))

            // These keys are read back by setVariantsAndItem (variant preselection), by
            // onClickAddToCart (badge and campaign) and by the favorite, registry and review calls
            // (catalog id). SavedStateHandle keeps them across process recreation.
            savedState[NavTools.EXTRA_CATALOG_ITEM] = value.catalogItemId
            savedState[NavTools.EXTRA_VARIANT_ITEM_ID] = value.variantItemId
            savedState[NavTools.EXTRA_BADGE_LABEL] = value.badgeLabel
            savedState[NavTools.EXTRA_DISPLAY_PRICE] = value.displayPrice
            savedState[NavTools.EXTRA_CAMPAIGN] = value.campaign

            // A Left result is wrapped in an Exception that carries the error's string form.
            when (val result = productRepository.getAttributeClasses()) {
                is Either.Left -> {
                    attributeClassesState.value = State.Error(Exception(result.error.toString()))
                }
                is Either.Right -> {
                    attributeClassesState.value = State.Success(result.value)
                }
            }
            // The also-viewed request needs both the catalog item id and the store id from the
            // bundle.
            when (val result = productRepository.getAlsoViewedItems(value.catalogItemId, value.storeId)) {
                is Either.Left -> {
                    catalogItemsResponseState.value = State.Error(result.error)
                }
                is Either.Right -> {
                    catalogItemsResponseState.value = State.Success(result.value)
                }
            }
        }

    }

    /**
     * Fetches PelreTro data for a single id, and an id of 0 is skipped. Only the first element of
     * a non-empty result is kept. A failure or an empty list leaves pelreTroState as it was.
     */
    inner class AddOnIdCollector : FlowCollector<Int> {
        override suspend fun emit(value: Int) {
            if (value != 0) {
                when (val result = productRepository.getPelreTro(listOf(value.toString()))) {
                    is Either.Left -> {
                        // errors are ignored
                    }
                    is Either.Right -> {
                        if (result.value.isNotEmpty()) {
                            pelreTroState.value =
                                State.Success(PelreTroUi(result.value[0].collectionId, result.value[0].isRandomized))
                        }
                    }
                }
            }

        }

    }

    /**
     * A no-argument function object. Passing it as a callback lets a finished cart update set
     * cartUpdateState to Success.
     */
    inner class CartUpdateSuccess : () -> Unit {
        override fun invoke() {
            cartUpdateState.value = State.Success(Unit)
        }
    }

    /**
     * catalogItemId and the lateinit fields below are also assigned by the initDataFlow collector
     * on the IO dispatcher. Reading them before setInitData has been called and collected throws
     * UninitializedPropertyAccessException.
     */
    private var storeId: Int = 0
    /**
     * The stores, alerts, ETAs, toggles and sticky stores all come from the current init bundle.
     * They feed the store list, the closing times, the delivery texts and the header image URLs.
     */
    private lateinit var stores: List<Store>
    private lateinit var alerts: List<ServiceAlert>
    /**
     * Keyed by store id as a string. updateStoreDisplay matches keys through toIntOrNull, so a key
     * that is not numeric never matches a store.
     */
    private lateinit var etas: Map<String, EtaModel>
    /**
     * Supplies the CDN host names that getProductAttributeItems uses to rewrite header image URLs.
     */
    private lateinit var toggles: TogglesModel
    private var isUserLoggedIn: Boolean = false
    /**
     * Combined with each availability's own flag to choose the zero-fee text and the green fee
     * color.
     */
    private var isUserUberOneEligible: Boolean = false
    private var isPdpProductAds: Boolean = false
    /**
     * Passed to CatalogTools.sortAvailsByStickiedStores to order availabilities. Whether this list
     * is empty also decides if the sticky label row can appear.
     */
    private lateinit var stickyStores: List<Facet.Option>
    /**
     * Each private MutableStateFlow below has a read-only StateFlow view that a getter returns, so
     * only this class writes the values. Most of them start as State.Loading and go back to it in
     * resetProductDetail or resetStoreDisplay.
     */
    private val productDetailState = MutableStateFlow<State<ProductDetailUi>>(State.Loading)
    private val productDetailStateFlow = productDetailState as StateFlow<State<ProductDetailUi>>

    private val reviewsPortionState = MutableStateFlow<State<ProductReviewsUi>>(State.Loading)
    private val reviewsPortionStateFlow = reviewsPortionState as StateFlow<State<ProductReviewsUi>>

    private val variantsState = MutableStateFlow<State<List<VariantItem>>>(State.Loading)
    private val variantsStateFlow = variantsState as StateFlow<State<List<VariantItem>>>

    private val prefetchState = MutableStateFlow<State<ProductDetailsExtras>>(State.Loading)
    private val prefetchStateFlow = prefetchState as StateFlow<State<ProductDetailsExtras>>

    private val cartItemState = MutableStateFlow<State<CartItemUi>>(State.Loading)
    private val cartItemStateFlow = cartItemState as StateFlow<State<CartItemUi>>

    private val catalogItemsResponseState = MutableStateFlow<State<CatalogItemsResponse>>(State.Loading)
    private val catalogItemsResponseStateFlow = catalogItemsResponseState as StateFlow<State<CatalogItemsResponse>>

    private val storeDisplayState = MutableStateFlow<State<StoreDisplayUi>>(State.Loading)
    private val storeDisplayStateFlow = storeDisplayState as StateFlow<State<StoreDisplayUi>>

    private val addOnsState = MutableStateFlow<State<AddOnsUi>>(State.Loading)
    private val addOnsStateFlow = addOnsState as StateFlow<State<AddOnsUi>>

    private val reviewsState = MutableStateFlow<State<ReviewsAllUi>>(State.Loading)
    private val reviewsStateFlow = reviewsState as StateFlow<State<ReviewsAllUi>>

    private val attributeClassesState = MutableStateFlow<State<List<ProductAttributeClass>>>(State.Loading)
    private val attributeClassesStateFlow = attributeClassesState as StateFlow<State<List<ProductAttributeClass>>>

    /**
     * Has no getter. onClickAddToCart reads it to decide whether to load add-on items.
     */
    private val pelreTroState = MutableStateFlow<State<PelreTroUi>>(State.Loading)

    /**
     * Holds the add-on catalog items from getAddonItems. Unlike the other flows it is a plain list
     * that starts empty, and neither reset method touches it.
     */
    private val catalogItemsState = MutableStateFlow<List<CatalogItem>>(listOf())
    private val catalogItemsFlow = catalogItemsState as StateFlow<List<CatalogItem>>

    private val favoriteState = MutableStateFlow<State<Boolean>>(State.Loading)
    private val favoriteStateFlow = favoriteState as StateFlow<State<Boolean>>

    private val registryState = MutableStateFlow<State<Boolean>>(State.Loading)
    private val registryStateFlow = registryState as StateFlow<State<Boolean>>

    /**
     * Holds the deep link from a clickable attribute row. It can hold null when a region has no
     * click URL.
     */
    private val catalogItemIdState = MutableStateFlow<State<String?>>(State.Loading)
    private val catalogItemIdStateFlow = catalogItemIdState as StateFlow<State<String?>>

    /**
     * Set to Success when the More row of the attribute list is tapped.
     */
    private val moreAttributesState = MutableStateFlow<State<Unit>>(State.Loading)
    private val moreAttributesStateFlow = moreAttributesState as StateFlow<State<Unit>>

    /**
     * Set to the chosen store id and that store's time until close when a store row's onSelect
     * runs.
     */
    private val selectedVariantState = MutableStateFlow<State<StoreSelectionUi>>(State.Loading)
    private val selectedVariantStateFlow = selectedVariantState as StateFlow<State<StoreSelectionUi>>

    private val currentCatalogItemState = MutableStateFlow<State<CatalogItem?>>(State.Loading)
    private val currentCatalogItemStateFlow = currentCatalogItemState as StateFlow<State<CatalogItem?>>

    private val shareState = MutableStateFlow<State<Unit>>(State.Loading)
    private val shareStateFlow = shareState as StateFlow<State<Unit>>

    private val navigationState = MutableStateFlow<State<Unit>>(State.Loading)
    private val navigationStateFlow = navigationState as StateFlow<State<Unit>>

    var currentPosition = 0

    /**
     * Each change triggers the PelreTro fetch collected in launchInitCoroutines. Because this is a
     * StateFlow, setting the same category id again triggers nothing.
     */
    private val categoryIdState = MutableStateFlow<Int>(0)
    /**
     * Starts true and is recomputed by onClickAddToCart and by buildStoreDisplay.
     */
    private val hasStockState = MutableStateFlow<Boolean>(true)
    private val hasStockStateFlow = hasStockState as StateFlow<Boolean>

    /**
     * Set when the user taps the sticky label. It hides that label and is reported in analytics.
     * Sorting, picking a variant and resetProductDetail clear it.
     */
    private var isStickyStoresSkipped = false
    /**
     * With a replay of 1, a collector that starts later, such as the one relaunched by clearAll,
     * still receives the latest bundle. DROP_OLDEST means tryEmit never fails for lack of buffer
     * space.
     */
    private val initDataFlow = MutableSharedFlow<ProductDetailBundle>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    /**
     * History of the pushed bundles. clearAll pops the top one and re-emits the one beneath it, so
     * the previous product's init data comes back.
     */
    private val initDataStack = Stack<ProductDetailBundle>()
    /**
     * The current store ordering, reused whenever the selection changes. resetProductDetail sets
     * it back to Available.
     */
    private var sortOrder: ProductDetailSort = ProductDetailSort.Available(true)

    /**
     * Starts both collectors as soon as the ViewModel is created, so they pick up the bundle that
     * setInitData emits.
     */
    init {
        launchInitCoroutines()
    }

    /**
     * Starts two long-running collectors on the IO dispatcher. clearAll calls this again after
     * cancelChildren, which is why the collectors are created here and not only in init.
     */
    fun launchInitCoroutines() {
        // Copies each bundle into the lateinit fields. This runs asynchronously on IO, so the
        // fields are set some time after setInitData returns, not while it runs.
        viewModelScope.launch(Dispatchers.IO) {
            initDataFlow.collect { bundle ->
                catalogItemId = bundle.catalogItemId
                stickyStores = bundle.stickyStores
                stores = bundle.stores
                alerts = bundle.alerts
                toggles = bundle.toggles
                etas = bundle.etas
                isUserLoggedIn = bundle.isUserLoggedIn
                isUserUberOneEligible = bundle.isUserUberOneEligible
            }
        }

        // Collecting a StateFlow first delivers its current value, so at start the PelreTro lookup
        // runs once with category 0. It runs again each time setVariantsAndItem supplies a
        // different id. Both a Left and a Right result replace pelreTroState.
        viewModelScope.launch(Dispatchers.IO) {
            categoryIdState.collect { categoryId ->
                when (val result = productRepository.getPelreTro(categoryId)) {
                    is Either.Left -> pelreTroState.value = State.Error(result.error)
                    is Either.Right -> pelreTroState.value = State.Success(result.value)
                }
            }
        }
    }

    /**
     * Loads the catalog item for catalogItemId, so the init bundle must already have been
     * collected. The item is initialized and its variants are corrected against the sticky stores.
     * When isStoreSortReady allows it, the repository reorders the variants by store.
     * setVariantsAndItem publishes the result and onCollectedState then receives the item. On a
     * fetch error the callback is not called.
     */
    suspend fun getProductUiState(enableShippingTest: String?, onCollectedState: (catalogItem: CatalogItem) -> Unit) {
        val result = productRepository.getCatalogItem(catalogItemId, enableShippingTest)
        when (result) {
            is Either.Left -> {
                // A cancellation, such as the one caused by clearAll's cancelChildren, is not
                // published as an error, so the detail state stays as it was.
                if (result.error !is CancellationException) {
                    productDetailState.value = State.Error(result.error)
                }
            }
            is Either.Right -> {
                val item = result.value
                item.initialize()

                val variants = item.getCorrectedVariants(stickyStores)

                // When the variants are not ready for store sorting, the sort request is skipped
                // and the corrected order is shown as it is.
                if (!isStoreSortReady(variants)) {
                    setVariantsAndItem(variants, item)
                    onCollectedState(item)
                    return
                }

                // The sort request uses storeId, together with the stores and ETAs taken from the
                // init data.
                val sortedVariantsEither = productRepository.getSortedStores(storeId, catalogItemId = catalogItemId, variants = variants, stores = stores, etas = etas)

                when (sortedVariantsEither) {
                    is Either.Left -> {
                        // When sorting fails, the unsorted variants are still shown and the error
                        // is only logged.
                        setVariantsAndItem(variants, item)
                        Logger.logError(sortedVariantsEither.error)
                    }
                    is Either.Right -> {
                        setVariantsAndItem(sortedVariantsEither.value, item)
                    }
                }
                onCollectedState(item)
            }
        }
    }

    /**
     * Fetches up to 150 reviews in the given sort for the full review list. On failure,
     * getProductReviewsUi has already published the error, so this returns without touching
     * reviewsState. The header image is the loaded item's image at CARD size.
     */
    suspend fun getProductReviewsAllUi(sortKind: ReviewTools.Sort) {
        val productReviewsUi = getProductReviewsUi(sortKind, 150) ?: return
        val catalogItem = productDetailState.value.valueOrNull?.item

        val imageUrl = catalogItem?.imageUrl.getImageUrl(Size.CARD)

        val newList = productReviewsUi.items.toMutableList()
        reviewsState.value = State.Success(ReviewsAllUi(productReviewsUi.copy(items = newList), imageUrl))
    }

    /**
     * Fetches up to five reviews for the inline section, sorted newest by default. An empty result
     * becomes a single Empty row. When five rows came back, a More row is added that loads the
     * full list sorted newest; e.g. 5 reviews give 6 rows and 3 give 3. The Empty case never gets
     * a More row, because its list holds one row.
     */
    suspend fun getProductReviewsPortion(sortKind: ReviewTools.Sort = ReviewTools.Sort.NEWEST) {
        val productReviewsUi = getProductReviewsUi(sortKind, 5) ?: return

        val itemsList = if (productReviewsUi.items.isEmpty()) {
            mutableListOf<ReviewItem>(ReviewItem.Empty)
        } else {
            productReviewsUi.items.toMutableList()
        }
        if (itemsList.size >= 5) {
            itemsList.add(ReviewItem.More { viewModelScope.launch { getProductReviewsAllUi(ReviewTools.Sort.NEWEST) } })
        }
        reviewsPortionState.value = State.Success(productReviewsUi.copy(items = itemsList))
    }

    fun getProductDetailStateFlow() = productDetailStateFlow

    /**
     * Packs the arguments into a bundle, counting a null eligibility flag as false, records the
     * bundle on the stack and emits it. Nothing is fetched here; the fields are filled only when
     * the collector in launchInitCoroutines handles the emission.
     */
    fun setInitData(catalogItemId: String, badgeLabel: String, selectedVariantId: Int, displayPrice: String, stickyStores: List<Facet.Option>, stores: List<Store>, alerts: List<ServiceAlert>, toggles: TogglesModel, etas: Map<String, EtaModel>, isUserLoggedIn: Boolean, isUserUberOneEligible: Boolean?, uberOneLinkTimeStamp: String?, userId: Int, pdpProductAdsTest: String?, campaign: String?) {
        val bundle = ProductDetailBundle(
            catalogItemId = catalogItemId,
            badgeLabel = badgeLabel,
            selectedVariantId = selectedVariantId,
            displayPrice = displayPrice,
            stickyStores = stickyStores,
            stores = stores,
            alerts = alerts,
            toggles = toggles,
            etas = etas,
            isUserLoggedIn = isUserLoggedIn,
            isUserUberOneEligible = isUserUberOneEligible ?: false,
            userId = userId,
            uberOneLinkTimeStamp = uberOneLinkTimeStamp,
            pdpProductAdsTest = pdpProductAdsTest,
            campaign = campaign
        )
        // The bundle is pushed before it is emitted, so clearAll's pop removes exactly this bundle
        // while it is the current one.
        initDataStack.push(bundle)
        initDataFlow.tryEmit(bundle)
    }

    /**
     * Publishes the whole add-on context (add-ons, item, variant, quantity, availability) as a
     * single AddOnsUi.
     */
    fun setAddOns(addOns: List<CatalogItem>, currentItem: CatalogItem, selectedVariant: Variant, quantity: Int, selectedAvailability: Availability) {
        addOnsState.value = State.Success(
            AddOnsUi(
            addOns = addOns,
            item = currentItem,
            variant = selectedVariant,
            quantity = quantity,
            availability = selectedAvailability)
        )
    }

    /**
     * -1 maps to the first row. The store list is rebuilt with the current sort and with
     * sticky-store sorting not requested.
     */
    fun setSelectedPosition(selectedPosition: Int) {
        val position = if (selectedPosition == -1) 0 else selectedPosition
        this.updateVariantSelection(position, false, sortOrder)
    }

    /**
     * Changing the sort makes the sticky label available again. The list is rebuilt with the first
     * store selected and with sticky-store sorting requested.
     */
    fun onSortSelected(sort: ProductDetailSort) {
        sortOrder = sort
        isStickyStoresSkipped = false
        updateVariantSelection(0, true, sort)
    }

    /**
     * Copies the item from the loaded detail into currentCatalogItemState, or null when the detail
     * is not a Success.
     */
    fun setCurrentCatalogItem() {
        val item = productDetailState.value.valueOrNull
        currentCatalogItemState.value = State.Success(item?.item)
    }

    fun getHasStockFlow() = hasStockStateFlow

    fun getCatalogItems() = catalogItemsFlow

    fun getAddOnsFlow() = addOnsStateFlow

    fun getReviewsFlow() = reviewsStateFlow

    fun getReviewsPortionFlow() = reviewsPortionStateFlow

    fun getCatalogItemsResponseFlow() = catalogItemsResponseStateFlow

    fun getStoreDisplayFlow() = storeDisplayStateFlow

    fun getPrefetchFlow() = prefetchStateFlow

    fun getRegistryFlow() = registryStateFlow

    fun getNavigationFlow() = navigationStateFlow

    fun getShareFlow() = shareStateFlow

    fun getMoreAttributesFlow() = moreAttributesStateFlow

    /**
     * Resets both groups of flows, cancels running work and signals navigation. It then restarts
     * the collectors and steps the init history back by one bundle. resetStoreDisplay has already
     * cleared the replay cache, so the restarted collector receives either the previous bundle or
     * nothing, never the bundle just left.
     */
    fun clearAll() {
        resetProductDetail()
        resetStoreDisplay()

        // This cancels the children of the Job in viewModelScope's context, not the Job itself, so
        // any coroutine already launched on this scope stops here, including both init collectors.
        viewModelScope.coroutineContext.cancelChildren()
        // Navigation observers see Success only after the cancellation and both resets, so the
        // screen state is already cleared by then.
        navigationState.value = State.Success(Unit)

        launchInitCoroutines()
        // The top bundle belongs to the product being left. The bundle below it, if there is one,
        // is re-emitted and reaches the new collector through replay, even if that collector
        // subscribes later.
        if (initDataStack.isNotEmpty()) initDataStack.pop()
        if (initDataStack.isNotEmpty()) initDataFlow.tryEmit(initDataStack.peek())
    }

    /**
     * Returns the per-selection flows to Loading and restores the default sort and the sticky
     * label. The product, variants and store list are reset by resetStoreDisplay instead.
     */
    fun resetProductDetail() {
        cartItemState.value = State.Loading
        selectedVariantState.value = State.Loading
        moreAttributesState.value = State.Loading
        catalogItemIdState.value = State.Loading
        shareState.value = State.Loading
        currentCatalogItemState.value = State.Loading
        addOnsState.value = State.Loading
        prefetchState.value = State.Loading
        isStickyStoresSkipped = false
        sortOrder = ProductDetailSort.Available(true)
    }

    /**
     * Clears the product, variant, store-list, favorite and registry flows and sets stock back to
     * true. It also empties initDataFlow's replay cache, so a collector started afterwards does
     * not receive the old bundle.
     */
    fun resetStoreDisplay() {
        productDetailState.value = State.Loading
        reviewsPortionState.value = State.Loading
        variantsState.value = State.Loading
        catalogItemsResponseState.value = State.Loading
        storeDisplayState.value = State.Loading
        favoriteState.value = State.Loading
        registryState.value = State.Loading
        attributeClassesState.value = State.Loading
        hasStockState.value = true
        initDataFlow.resetReplayCache()
    }

    fun resetAddOns() {
        addOnsState.value = State.Loading
    }

    fun resetReviews() {
        reviewsState.value = State.Loading
    }

    fun getSelectedVariantFlow() = selectedVariantStateFlow

    fun getFavoriteFlow() = favoriteStateFlow

    fun getVariantsFlow(): StateFlow<State<List<VariantItem>>> = variantsStateFlow

    fun getAttributeClassesFlow(): StateFlow<State<List<ProductAttributeClass>>> = attributeClassesStateFlow

    fun getCurrentCatalogItemFlow(): StateFlow<State<CatalogItem?>> = currentCatalogItemStateFlow

    fun getCartItemFlow(): StateFlow<State<CartItemUi>> = cartItemStateFlow

    fun getCatalogItemIdStateFlow(): StateFlow<State<String?>> = catalogItemIdStateFlow

    /**
     * Handles a tapped variant. Its id goes into saved state, and the selection flag moves to
     * selectedPosition in currentList, with images rebuilt at HEADER size. The store list is then
     * rebuilt for that variant with the first store selected, but only when the product detail is
     * already loaded.
     */
    fun setVariant(variantUi: VariantItem, selectedPosition: Int, currentList: List<VariantItem>) {
        savedState.set(NavTools.EXTRA_VARIANT_ITEM_ID, variantUi.item.variantId)
        isStickyStoresSkipped = false
        val newItems = currentList.mapIndexed { index, variantItem ->
            variantItem.copy(
                isSelected = index == selectedPosition,
                image = variantItem.item.imageUrl.orEmpty().getImageUrl(Size.HEADER)
            )
        }
        variantsState.value = State.Success(newItems)

        val productDetailUi = productDetailState.value.valueOrNull ?: return

        // The availabilities come from the tapped variant passed in, with sticky-store sorting
        // requested.
        val availabilities = CatalogTools.sortAvailsByStickiedStores(variantUi.item.availabilities.orEmpty(), stickyStores, true)

        updateStoreDisplay(0, availabilities, variantUi, productDetailUi.isDeal, productDetailUi.item.dealStats.orEmpty(), sortOrder)
    }

    /**
     * Needs a built store list with a selected available store, and does nothing otherwise. It may
     * start loading add-ons for that store. It then builds a CartItem from the product, the
     * selected variant and the store's availability, recomputes stock, attaches the saved badge
     * and campaign, and publishes a CartItemUi that carries the store row's index.
     */
    fun onClickAddToCart(quantity: Int, currentLocation: LatLng?, uuid: String) {
        val storeDisplay = storeDisplayStateFlow.value.valueOrNull ?: return
        val availableItem = storeDisplay.items.withIndex().firstOrNull { (it.value as? StoreDisplayItem.AvailableStoreItem)?.selected == true } ?: return

        // Add-ons load in a separate coroutine for the selected store, and only when PelreTro data
        // has loaded. This launch comes before the product-detail check below, so it still runs
        // when that check returns.
        if (pelreTroState.value.isSuccess) {
            viewModelScope.launch {
                val pelreTro = pelreTroState.value.valueOrNull
                if (pelreTro != null) {
                    getAddonItems(
                        pelreTro.collectionId.toString(),
                        pelreTro.isRandomized,
                        (availableItem.value as StoreDisplayItem.AvailableStoreItem).availability.storeId,
                        currentLocation,
                        uuid
                    )
                }
            }
        }

        // No cart item is built without a loaded product detail.
        val item = productDetailState.value.valueOrNull ?: return

        val variantItem = variantsState.value.valueOrNull?.firstOrNull { it.isSelected }
        val availability = (availableItem.value as StoreDisplayItem.AvailableStoreItem).availability

        val cartItem = CartItem(
            itemId = availability.itemId,
            productId = (availableItem.value as StoreDisplayItem.AvailableStoreItem).baseId,
            catalogItemId = item.item.catalogItemId,
            storeId = availability.storeId,
            storeName = availability.storeName,
            name = item.item.name,
            productName = item.item.name,
            variantDescription = variantItem?.item?.shortDescription.orEmpty(),
            price = availability.price,
            quantity = quantity,
            imageUrl = item.item.imageUrl,
            brandName = item.item.brandName,
            categoryPath = item.item.categoryPath,
            priceRaw = availability.priceRaw ?: 0.0,
            marketplaceEnabled = true,
        )

        val quantityofCartItem = getStoreIdCartQuantity(cartItem.storeId, cartItem.itemId)

        // The cart quantity for this store item is added to the new quantity. E.g. 10 on hand, 3
        // in the cart and 2 added give 5, so stock stays true; 10, 6 and 4 give 0, which sets it
        // false.
        val stockLeft = availability.quantityOnHand - (quantityofCartItem + quantity)

        hasStockState.value = stockLeft > 0
        // When the badge label saved by ProductBundleCollector is not empty, it becomes the cart
        // item's only badge.
        val badgeText = savedState.get<String>(NavTools.EXTRA_BADGE_LABEL).orEmpty()
        if (badgeText.isNotEmpty()) {
            cartItem.badges = listOf(Badge(badgeText, "", 0))
        }

        // A non-empty campaign is registered with the app against the catalog item. The orEmpty
        // check guarantees the value is not null when the !! runs.
        val campaign = savedState.get<String>(NavTools.EXTRA_CAMPAIGN)
        if (campaign.orEmpty().isNotEmpty()) {
            App.getInstance()?.addCampaign(item.item.catalogItemId, campaign!!)
        }

        // No cart item is published without a selected variant.
        variantItem?.let {
            cartItemState.value = State.Loading
            cartItemState.value = State.Success(
                CartItemUi(cartItem, it.item, (availableItem.value as StoreDisplayItem.AvailableStoreItem).availability, availableItem.index)
            )
        }
    }

    /**
     * Flips isFavorite in the detail at once, then reads the flipped value in a coroutine: false
     * means remove and true means add. On success favoriteState gets the new value; on failure the
     * flag is set back and favoriteState gets the error. The analytics event goes out before the
     * request. The saved catalog id must be numeric, because toInt throws otherwise.
     */
    fun onFavoriteTapped(userId: Int) {
        val catalogItemId = savedState.get<String>(NavTools.EXTRA_CATALOG_ITEM).orEmpty()
        productDetailStateFlow.value.valueOrNull?.let { old ->
            productDetailState.value = State.Success(old.copy(isFavorite = !old.isFavorite))
        }
        viewModelScope.launch {
            // Read back from the flow instead of captured before the launch, so it reflects the
            // toggle made just above.
            val isFavorite = productDetailStateFlow.value.valueOrNull?.isFavorite == true
            AnalyticsHolder.trackFavoriteTapped("PDP", catalogItemId.toInt(), isFavorite)
            if (!isFavorite) {
                when (val result = userRepository.removeFavorite(userId, catalogItemId.toInt())) {
                    is Either.Right -> favoriteState.value = State.Success(false)
                    is Either.Left -> {
                        productDetailStateFlow.value.valueOrNull?.let { old ->
                            productDetailState.value = State.Success(old.copy(isFavorite = true))
                        }
                        favoriteState.value = State.Error(result.error)
                    }
                }
            } else {
                when (val result = userRepository.addFavorite(userId, catalogItemId.toInt())) {
                    is Either.Right -> favoriteState.value = State.Success(true)
                    is Either.Left -> {
                        productDetailStateFlow.value.valueOrNull?.let { old ->
                            productDetailState.value = State.Success(old.copy(isFavorite = false))
                        }
                        favoriteState.value = State.Error(result.error)
                    }
                }
            }
        }
    }

    /**
     * Uses the same optimistic toggle and rollback as onFavoriteTapped, applied to the registry
     * flag. Here the analytics events are sent only after the repository call succeeds.
     */
    fun onRegistryTapped(userId: Int) {
        val catalogItemId = savedState.get<String>(NavTools.EXTRA_CATALOG_ITEM).orEmpty()
        productDetailStateFlow.value.valueOrNull?.let { old ->
            productDetailState.value = State.Success(old.copy(isRegistry = !old.isRegistry))
        }
        viewModelScope.launch {
            val isRegistry = productDetailStateFlow.value.valueOrNull?.isRegistry == true
            val itemId = catalogItemId.toInt()
            if (!isRegistry) {
                when (val result = userRepository.removeFromRegistry(userId, catalogItemId.toInt())) {
                    is Either.Right -> {
                        registryState.value = State.Success(false)
                        AnalyticsHolder.trackRemovedFromRegistry("PDP", itemId, false)
                    }
                    is Either.Left -> {
                        productDetailStateFlow.value.valueOrNull?.let { old ->
                            productDetailState.value = State.Success(old.copy(isRegistry = true))
                        }
                        registryState.value = State.Error(result.error)
                    }
                }
            } else {
                when (val result = userRepository.addToRegistry(userId, itemId)) {
                    is Either.Right -> {
                        registryState.value = State.Success(true)
                        AnalyticsHolder.trackAddedToRegistry("PDP", itemId)
                    }
                    is Either.Left -> {
                        productDetailStateFlow.value.valueOrNull?.let { old ->
                            productDetailState.value = State.Success(old.copy(isRegistry = false))
                        }
                        registryState.value = State.Error(result.error)
                    }
                }
            }
        }
    }

    /**
     * Queries the faceted catalog with a single tid facet for the collection, the coordinates when
     * they are known, and the store, in random or standard order depending on isRandomized. It
     * takes five items from page one. A success replaces catalogItemsState, with a null list
     * becoming empty; a failure leaves it unchanged.
     */
    private suspend fun getAddonItems(collectionId: String, isRandomized: Boolean, storeId: Int, latLng: LatLng?, uuid: String) {
        val catalogResponse = CatalogResponse()
        val facets = ArrayList<Facet>()
        facets.add(Facet("tid", collectionId))
        catalogResponse.importFacets(facets, false)
        if (latLng != null) {
            catalogResponse.latitude = latLng.latitude
            catalogResponse.longitude = latLng.longitude
        }
        val result = productRepository.getFacetedCatalog(
            catalogResponse,
            storeId = storeId,
            sort = if (isRandomized) "random" else "standard",
            page = 1,
            perPage = 5,
            uuid = uuid,
        )
        when (result) {
            is Either.Right -> catalogItemsState.value = result.value.catalogItems ?: emptyList()
            is Either.Left -> Unit
        }
    }

    /**
     * Fetches page 1 of count reviews for the saved catalog id. It maps them to ReviewItem rows,
     * rewriting each date as month/day/year and turning a missing score into 0.0, and builds a
     * five-to-one star distribution. On failure both review flows get an error and null is
     * returned; the error message is kept only for network errors.
     */
    private suspend fun getProductReviewsUi(sortKind: ReviewTools.Sort, count: Int): ProductReviewsUi? {
        val catalogItemId = savedState.get<String>(NavTools.EXTRA_CATALOG_ITEM).orEmpty()
        return when (val result = productRepository.getProductReviews(catalogItemId.toInt(), 1, count, sortKind.type)) {
            is Either.Right -> {
                val productReviews = result.value
                val items = mutableListOf<ReviewItem>()
                items.addAll(productReviews.reviews.map { review ->
                    val parsedDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(review.date)
                    ReviewItem.Review(
                        review.name.orEmpty(),
                        review.verified_buyer,
                        review.source,
                        parsedDate?.let { SimpleDateFormat("MM/dd/yyyy", Locale.US).format(it) }.orEmpty(),
                        review.score?.toDouble() ?: 0.0,
                        review.content.orEmpty()
                    )
                })
                // Each row holds a label, the raw count and the percentage of all ratings; e.g. 30
                // fives out of 40 ratings give 75.
                val distribution = listOf(
                    RatingDistributionUi("5", productReviews.rating.distribution.fives.toString(), getPercentage(productReviews.rating.distribution.fives, productReviews.rating.count)),
                    RatingDistributionUi("4", productReviews.rating.distribution.fours.toString(), getPercentage(productReviews.rating.distribution.fours, productReviews.rating.count)),
                    RatingDistributionUi("3", productReviews.rating.distribution.threes.toString(), getPercentage(productReviews.rating.distribution.threes, productReviews.rating.count)),
                    RatingDistributionUi("2", productReviews.rating.distribution.twos.toString(), getPercentage(productReviews.rating.distribution.twos, productReviews.rating.count)),
                    RatingDistributionUi("1", productReviews.rating.distribution.ones.toString(), getPercentage(productReviews.rating.distribution.ones, productReviews.rating.count)),
                )
                ProductReviewsUi(items, productReviews.catalogItemId, productReviews.rating, distribution, sortKind)
            }
            is Either.Left -> {
                val error = result.error
                val message = if (error is ProductRepository.Error.NetworkError) error.message else ""
                reviewsPortionState.value = State.Error(Throwable(message))
                reviewsState.value = State.Error(Throwable(message))
                null
            }
        }
    }

    /**
     * Integer percentage, truncated toward zero; e.g. 1 of 3 gives 33. A count of zero or less
     * returns 0 instead of dividing.
     */
    private fun getPercentage(distribution: Int, count: Int): Int = if (count > 0) distribution * 100 / count else 0

    /**
     * Publishes a loaded item. It reads the favorite and registry flags from SharedPref, records
     * browsing history, updates the category id that drives the PelreTro fetch and marks the
     * preselected variant. It then publishes the detail and, when there are variants, the variant
     * list and a first store list in the default sort.
     */
    private fun setVariantsAndItem(variants: List<Variant>, item: CatalogItem) {
        var isFavorite = sharedPref.getFavoriteIds().contains(item.catalogItemId)
        val isRegistry = sharedPref.getRegistryIds().contains(item.catalogItemId)
        // The variant id saved by ProductBundleCollector or by setVariant decides which variant
        // starts selected.
        var selectedItemId = savedState.get<Int>(NavTools.EXTRA_VARIANT_ITEM_ID)
        // True only when the first badge has code 1002; a null or empty badge list gives false.
        val isGluten: Boolean = item.badges?.let { if (it.isNotEmpty()) it[0]?.code == 1002 else false } ?: false

        ZennetraLabs.addToBrowsingHistory(item)
        categoryIdState.value = getCategoryId(item.categoryPath)

        val items = variants.map {
            val isSel = selectedItemId != null && selectedItemId == it.variantId
            VariantItem(it, isSel, it.containerQuantity > 1, it.imageUrl.orEmpty().getImageUrl(Size.HEADER))
        }.toMutableList()

        // Without a preselected variant, select the first one that has a deal
        if (items.firstOrNull { it.isSelected } == null) {
            if (items.isNotEmpty()) {
                // A negative index is raised to 0, so e.g. -1 selects the first variant.
                val firstDealIndex = item.getIndexOfFirstDeal(variants, true).coerceAtLeast(0)
                items[firstDealIndex] = items[firstDealIndex].copy(isSelected = true)
            }
        }

        // The item counts as a deal when it has any deal stats or when its pricing's dealValue is
        // not 0.0. Missing pricing counts as no deal.
        val isDeal = (item.dealStats?.isNotEmpty() == true) || (item.productPricing?.let { it.dealValue != 0.0 } == true)

        // The detail is published before the variant list and store display, because
        // updateVariantSelection returns early and updateStoreDisplay skips analytics when the
        // detail is missing. The third argument is true when there are no variants.
        productDetailState.value = State.Success(ProductDetailUi(item, getProductAttributeItems(item.attributeClassId, item.detailsAttributes), variants.isEmpty(), isFavorite, isRegistry, isDeal, isGluten, item.imageUrl.orEmpty().getImageUrl(Size.HEADER)))

        // With no variants, the variant and store flows keep whatever state they already had.
        if (variants.isNotEmpty()) {
            variantsState.value = State.Success(items)
            updateVariantSelection(0, true, ProductDetailSort.Available(true))
        }
    }

    /**
     * Rebuilds the store list for the currently selected variant. It returns with no change when
     * there is no variant list, no selected variant or no loaded detail. isSortByStickied is
     * passed through to the sticky-store sort.
     */
    private fun updateVariantSelection(selectedPosition: Int, isSortByStickied: Boolean, sort: ProductDetailSort) {
        val items = variantsStateFlow.value.valueOrNull ?: return
        val selectedVariant = items.firstOrNull { it.isSelected } ?: return
        val productDetail = productDetailState.value.valueOrNull ?: return
        val isDeal = productDetail.isDeal
        val dealStats = productDetail.item.dealStats.orEmpty()
        val sortedByStickiedStores = CatalogTools.sortAvailsByStickiedStores(selectedVariant.item.availabilities.orEmpty(), stickyStores, isSortByStickied)

        updateStoreDisplay(selectedPosition, sortedByStickiedStores, selectedVariant, isDeal, dealStats, sort)
    }

    /**
     * Sends the product-viewed analytics event when the detail is loaded, then publishes the store
     * list built from the given availabilities. The event uses the variant marked as selected in
     * variantsState, which can differ from the variant argument that the list is built from.
     */
    private fun updateStoreDisplay(selectedPosition: Int, availabilityList: List<Availability>, variant: VariantItem, isDeal: Boolean, dealStats: List<Deal>, sort: ProductDetailSort) {
        val productDetailUi = productDetailState.value.valueOrNull
        if (productDetailUi != null) {
            val selectedVariant = variantsState.value.valueOrNull?.firstOrNull { it.isSelected }
            val id = productDetailUi.item.catalogItemId
            val name = productDetailUi.item.name.orEmpty()
            val variantId = selectedVariant?.item?.variantId ?: 0
            val variantName = selectedVariant?.item?.displayName.orEmpty()
            val imageUrl = productDetailUi.item.imageUrl.orEmpty()
            val availabilities = selectedVariant?.item?.availabilities.orEmpty()

            // Only the ETAs of stores that carry the selected variant are reported
            AnalyticsHolder.trackProductDetailViewed(
                id, name, variantId, variantName, imageUrl, availabilities, stores,
                etas.filterKeys { key ->
                    (selectedVariant?.item?.availabilities?.map { it.storeId } ?: emptyList()).contains(key.toIntOrNull())
                },
                isStickyStoresSkipped
            )
        }

        storeDisplayState.value = State.Success(
            buildStoreDisplay(selectedPosition, availabilityList, dealStats, variant, isDeal, sort)
        )
    }

    /**
     * Turns each availability into a store row, marks the row at selectedPosition, applies the
     * sort and may append the sticky label. The rows are then wrapped together with the available
     * quantity and the sort options. The available quantity is the selected row's stock minus what
     * the cart holds for that store item, and it stays 0 when selectedPosition matches no row.
     */
    private fun buildStoreDisplay(selectedPosition: Int, availabilityList: List<Availability>, dealStats: List<Deal>, variant: VariantItem, isDeal: Boolean, sort: ProductDetailSort): StoreDisplayUi {
        val options = ArrayList<StoreDisplayItem>()
        var storeAvailableQuantity = 0

        for ((index, item) in availabilityList.withIndex()) {
            // The deal percentage for this store and variant is the variance times -100 as text;
            // e.g. -0.25 becomes "25.0%". No matching deal gives null.
            val dealPercentage = dealStats.find { it.storeId == item.storeId && it.masterItemId == variant.item.variantId }?.variance?.let { "${it.toDouble() * -100.0}%" }
            // Only the first alert that lists this store is used.
            val alert = alerts.find { it.storeIds?.contains(item.storeId) == true }?.message
            val timeUntilClose = getTimeUntilClose(item.storeId)
            val eta = etas[item.storeId.toString()]
            val selected = variant.item.variantId
            val ratingText = getRatingText(item.storeRating?.totalScore)
            val deliveryTimeText = getDeliveryTimeText(item, eta)
            val timedDeliveryIcon = if (item.mustSchedule) R.drawable.ic_schedule_clock else null

            val selectedItem = index == selectedPosition
            if (selectedItem) {
                val cartQty = getStoreIdCartQuantity(item.storeId, item.itemId)
                // E.g. 8 on hand with 3 already in the cart leaves 5.
                storeAvailableQuantity = item.quantityOnHand - cartQty
            }
            val deliveryMinimum = "\$" + item.deliveryMinimum.formatToPrice()
            val deliveryFee = getDeliveryFeeText(item)
            // Green only when both the user and this store are eligible.
            val deliveryFeeStatusColor = if (isUserUberOneEligible && item.isUberOneEligible) R.color.dark_green else R.color.onyx

            // onSelect recomputes the time until close when the row is tapped instead of reusing
            // the value computed above. onNotifyMeAtClick rebuilds the list with this row
            // selected, using the stored sortOrder rather than the sort argument.
            options.add(
                StoreDisplayItem.AvailableStoreItem(
                    item,
                    baseId = selected,
                    rating = ratingText,
                    eta = eta,
                    timeLabel = deliveryTimeText,
                    timeIcon = timedDeliveryIcon,
                    orderMinimum = deliveryMinimum,
                    deliveryFee = deliveryFee,
                    deliveryFeeStatusColor = deliveryFeeStatusColor,
                    overlayEnabled = isDeal,
                    selected = selectedItem,
                    isStoreEligible = item.isPremierGiftingPartner,
                    saleDescription = dealPercentage,
                    alertDescription = alert,
                    // Closing time is only shown within the last 20 minutes
                    timeUntilClose = timeUntilClose.takeIf { it in 1L..20 * 60 * 1000L },
                    onSelect = { selectedVariantState.value = State.Success(StoreSelectionUi(item.storeId, getTimeUntilClose(item.storeId))) },
                    onNotifyMeAtClick = { updateVariantSelection(index, false, sortOrder) },
                    isUberOneEligible = item.isUberOneEligible
                )
            )
        }

        // The sort works on a copy, so the options list keeps the order in which it was built.
        val sortedOptions = options.toMutableList()

        if (sortedOptions.isNotEmpty()) {
            // Available replaces the rows with the result of
            // OrderUtils.pushShippingAvailableStoresToBottom. Price sorts ascending by delivery
            // minimum and Distance ascending by distance. Rating sorts by total score with the
            // highest first. A row without a value counts as 0.0.
            when (sort) {
                is ProductDetailSort.Available -> {
                    val pushedOptions = OrderUtils.pushShippingAvailableStoresToBottom(sortedOptions)
                    sortedOptions.clear()
                    sortedOptions.addAll(pushedOptions)
                }
                is ProductDetailSort.Price -> if (sortedOptions.size > 1) sortedOptions.sortBy { (it as? StoreDisplayItem.AvailableStoreItem)?.availability?.deliveryMinimum ?: 0.0 }
                is ProductDetailSort.Rating -> if (sortedOptions.size > 1) sortedOptions.sortByDescending { (it as? StoreDisplayItem.AvailableStoreItem)?.availability?.storeRating?.totalScore ?: 0.0 }
                is ProductDetailSort.Distance -> if (sortedOptions.size > 1) sortedOptions.sortBy { (it as? StoreDisplayItem.AvailableStoreItem)?.availability?.distance ?: 0.0 }
                is ProductDetailSort.Name -> {
                    // Names starting with a letter come first, each group sorted on its own
                    val (letters, nonLetters) = sortedOptions.partition { (it as? StoreDisplayItem.AvailableStoreItem)?.storeName?.firstOrNull()?.isLetter() == true }
                    // E.g. Apex, 24 Hour and Beta come out as Apex, Beta, 24 Hour. Names compare
                    // in the case-sensitive natural String order.
                    sortedOptions.clear()
                    sortedOptions.addAll(letters.sortedBy { (it as? StoreDisplayItem.AvailableStoreItem)?.storeName } + nonLetters.sortedBy { (it as? StoreDisplayItem.AvailableStoreItem)?.storeName })
                }
            }
        }

        // Used only to decide whether the sticky label appears; it must yield at least one
        // availability.
        val stickied = CatalogTools.sortAvailsByStickiedStores(variant.item.availabilities.orEmpty(), stickyStores, false)
        // Tapping the label hides it and rebuilds the list with the first row selected,
        // sticky-store sorting not requested and the same sort.
        val stickyLabelItem = StoreDisplayItem.StickyLabel {
            isStickyStoresSkipped = true
            updateStoreDisplay(0, CatalogTools.sortAvailsByStickiedStores(variant.item.availabilities.orEmpty(), stickyStores, false), variant, isDeal, dealStats, sort)
        }
        // The label goes after all the rows, and only when sticky stores exist, the variant has
        // availabilities and the label has not been dismissed.
        val storesWithSticky = if (stickyStores.isNotEmpty() && stickied.isNotEmpty() && !isStickyStoresSkipped) sortedOptions + stickyLabelItem else sortedOptions

        // Stock shows only when the selected store has units left beyond what is in the cart and
        // there is at least one row.
        hasStockState.value = storeAvailableQuantity > 0 && sortedOptions.isNotEmpty()
        val isNoNowOption = sortedOptions.isEmpty()
        // An empty list becomes a single NoNowOption row. isNoNowOption records whether the list
        // was empty before the sticky label was added.
        val sortedByStorePrices = storesWithSticky.ifEmpty { listOf(StoreDisplayItem.NoNowOption(R.string.no_now_option_sticky_label)) }
        // All five sort options are listed every time, with only the active one marked selected.
        val sortList = listOf(
            ProductDetailSort.Available(selected = sort is ProductDetailSort.Available),
            ProductDetailSort.Price(selected = sort is ProductDetailSort.Price),
            ProductDetailSort.Name(selected = sort is ProductDetailSort.Name),
            ProductDetailSort.Rating(selected = sort is ProductDetailSort.Rating),
            ProductDetailSort.Distance(selected = sort is ProductDetailSort.Distance),
        )

        return StoreDisplayUi(storeAvailableQuantity, isNoNowOption, sortedByStorePrices, sortList)
    }

    /**
     * Sums the quantities of every cart line for the same store and store item; e.g. lines of 2
     * and 1 give 3, and no match gives 0.
     */
    private fun getStoreIdCartQuantity(storeId: Int, storeItemId: Int): Int = App.getInstance().getCart().cart_items.filter { (it.storeId == storeId && it.itemId == storeItemId) }.sumOf { it.quantity }

    /**
     * Returns the first category in the path whose id is among the saved category ids, or -1 when
     * none match. The result goes to categoryIdState, which triggers the PelreTro fetch.
     */
    private fun getCategoryId(categoryPaths: List<SimpleCategory>): Int {
        val test = categoryPaths.find { sharedPref.getCategoryIds().contains(it.id) }
        return test?.id?.takeIf { sharedPref.getCategoryIds().contains(it) } ?: -1
    }

    /**
     * Builds the attribute rows. A header key gives an image row, a description key gives a text
     * row, and every other key gives a labelled detail row that may be clickable. More than seven
     * rows are cut to the first seven plus a More row.
     */
    private fun getProductAttributeItems(classId: Int, detailsAttributesList: List<ProductAttribute>): List<ProductAttributeItem> {
        val attributes = mutableListOf<ProductAttributeItem>()
        for (attr in detailsAttributesList) {
            var onClick: (() -> Unit)? = null

            when (attr.key) {
                "header" -> {
                    // A header on a configured CDN host, other than the preview host, is rebuilt
                    // as an https URL on a product image host. The URL requests compression, webp,
                    // clip fit, dpr 0.9, quality 65 and a width of half the display. Any other
                    // header is used as it is, and any exception, such as from a malformed URL,
                    // gives a null image.
                    val headline = attr.value.orEmpty()
                    val header: String? = try {
                        val urlNoParams = headline.split("[?]").first()
                        val imageUrl = URL(urlNoParams)
                        // Imgix and Cloudfront images are served through one of the product image CDN hosts
                        if (!headline.contains(toggles.scrivitoPreviewCdnHost) &&
                            (headline.contains(toggles.imgixCdnHost) ||
                            headline.contains(toggles.cloudfrontCdnHost))) {
                            // floorMod keeps the index in range for negative hash codes; e.g. -7
                            // with 3 hosts gives 2. The same URL picks the same host. An empty
                            // host list throws, and the catch turns that into a null header.
                            val cdnUrl = toggles.productImageCdnHosts[Math.floorMod(imageUrl.hashCode(), toggles.productImageCdnHosts.size)]
                            // The leading slash is removed before appendEncodedPath, which adds
                            // its own separator after the authority.
                            val urlPath = imageUrl.path
                            Uri.Builder()
                                .scheme("https")
                                .authority(cdnUrl)
                                .appendEncodedPath(Regex("^/").replace(urlPath, ""))
                                .appendQueryParameter("auto", "compress,format")
                                .appendQueryParameter("fm", "webp")
                                .appendQueryParameter("fit", "clip")
                                .appendQueryParameter("dpr", "0.9")
                                .appendQueryParameter("w", (UITools.getDisplaySize().x / 2).toString())
                                .appendQueryParameter("q", "65")
                                .build().toString()
                        } else {
                            headline
                        }
                    } catch (e: Exception) {
                        null
                    }
                    attributes.add(ProductAttributeItem.Header(attr.title.orEmpty(), header))
                }
                "description" -> {
                    attributes.add(ProductAttributeItem.Description(attr.value.orEmpty()))
                }
                else -> {
                    // Rows are clickable only while the explorable_product_details experiment is
                    // available. Then only category_type, which links to a search by the attribute
                    // id, and region, which passes its click URL, get a click action. Both publish
                    // through catalogItemIdState.
                    onClick = when {
                        ZennetraLabs.isExperimentAvailable("explorable_product_details") -> when (attr.key) {
                            "category_type" -> {
                                {
                                    catalogItemIdState.value = State.Success("shopapp:///search?cid=${attr.id}")
                                }
                            }
                            "region" -> {
                                {
                                    catalogItemIdState.value = State.Success(attr.region?.clickUrl)
                                }
                            }
                            else -> null
                        }
                        else -> null
                    }

                    // The label falls back to the key when there is no title. isPercent asks
                    // CatalogTools for the style of this key within the attribute class.
                    attributes.add(ProductAttributeItem.Detail(label = attr.title ?: attr.key.orEmpty(), value = attr.value.orEmpty(), onClick = onClick, isPercent = CatalogTools.getProductAttributeStyle(classId, attr.key.orEmpty()) == "percent"))
                }
            }
        }

        // E.g. 10 rows become the first 7 plus More, 8 rows in all. Tapping More sets
        // moreAttributesState.
        if (attributes.size > 7) {
            val maxedList = attributes.subList(0, 7)
            val moreItem = ProductAttributeItem.More { moreAttributesState.value = State.Success(Unit) }
            return maxedList + moreItem
        }
        return attributes
    }

    /**
     * Milliseconds from now until the store's localized closing time. A store missing from stores,
     * or a time that fails to parse, leaves closingMillis at 0. The result is then a large
     * negative number, which the 20-minute window rejects.
     */
    private fun getTimeUntilClose(storeId: Int): Long {
        val item = stores.find { it.storeId == storeId }
        val closingTime = item?.localizedStoreClosingTime ?: "0"
        val formatter = try {
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.getDefault())
        } catch (e: IllegalArgumentException) {
            Logger.debug(LogTag.tag(), e.toString())
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.getDefault())
        }

        val currentTime = Calendar.getInstance().timeInMillis
        var closingMillis = 0L
        try {
            formatter.parse(closingTime)?.let { closingMillis = it.time }
        } catch (e: Exception) {
            // An unparseable closing time counts as 0
        }
        return closingMillis - currentTime
    }

    /**
     * Scores of 9.0 or more read Excellent, 7.0 or more read Good and lower scores read Average,
     * each shown to one decimal; e.g. exactly 7.0 reads Good. A null score gives an empty string.
     */
    private fun getRatingText(rating: Double?): String = when {
        rating != null -> if (rating >= 9.0) "${rating.roundToDecimal(1)} (Excellent)" else if (rating >= 7.0) "${rating.roundToDecimal(1)} (Good)" else "${rating.roundToDecimal(1)} (Average)"
        else -> ""
    }

    /**
     * The cases are checked in order. Shipping options give the shipping estimate. On-demand
     * stores use the store's ETA text, or "60 min" when ETAs exist but none for this store.
     * Scheduled stores show the first delivery window label. Everything else, including on-demand
     * stores when there are no ETAs at all, gets an empty string.
     */
    private fun getDeliveryTimeText(availability: Availability, eta: EtaModel?) = when {
        OrderTools.containsShipping(availability.availableDeliveryTypes) -> availability.deliveryTypeInfo?.shipping?.timeEstimate.orEmpty()
        !availability.mustSchedule && etas.isNotEmpty() -> eta?.display ?: "60 min"
        availability.mustSchedule -> availability.firstAvailableDeliveryWindow?.label.orEmpty()
        else -> ""
    }

    /**
     * An eligible user and store give a zero fee. A missing store or fee gives an empty string,
     * and an empty fee reads Free delivery. Any other fee is prefixed with a dollar sign; e.g.
     * 3.99 becomes "$3.99 delivery".
     */
    private fun getDeliveryFeeText(availability: Availability): String {
        val store = stores.find { it.id == availability.storeId }
        val deliveryFee = store?.deliveryFeeAsString
        return when {
            (availability.isUberOneEligible && this.isUserUberOneEligible) -> "\$0 Delivery Fee"
            (deliveryFee.isNullOrEmpty()) -> {
                if (deliveryFee == null) "" else "Free delivery"
            }
            else -> {
                "\$$deliveryFee delivery"
            }
        }
    }
}
