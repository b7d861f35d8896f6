package com.zennetra.Zennetra.activities.productdetail

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.zennetra.Zennetra.model.CatalogItemsResponse
import com.zennetra.Zennetra.repository.PelreTroUi
import com.zennetra.Zennetra.repository.ProductRepository
import com.zennetra.Zennetra.util.Either
import com.zennetra.Zennetra.util.NavTools
import com.zennetra.Zennetra.util.State
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import javax.inject.Inject
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import productbundle.ProductDetailBundle

@HiltViewModel
class ProductDetailViewModel @Inject constructor(
    private val savedState: SavedStateHandle,
    private val productRepository: ProductRepository
) : ViewModel() {
    /**
     * These lateinit fields are set only by ProductBundleCollector; reading one before the first
     * bundle arrives throws.
     */
    lateinit var catalogItemId: String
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
     * Starts Empty rather than Loading, because a cart update only happens on demand.
     */
    val cartUpdateState = MutableStateFlow<State<Unit>>(State.Empty())

    val addOnsState = MutableStateFlow<State<PelreTroUi>>(State.Loading())
    val attributeClassesState = MutableStateFlow<State<List<ProductAttributeClassUi>>>(State.Loading())
    val catalogItemsResponseState = MutableStateFlow<State<CatalogItemsResponse>>(State.Loading())


    class PriceComparator<T> : Comparator<ProductDetailItem> {
        override fun compare(a: ProductDetailItem, b: ProductDetailItem): Int {
            // compareValues puts null first, so items that are not Available, or have no priceRaw,
            // sort ahead of every priced item.
            return compareValues((a as? ProductDetailItem.Available)?.availability?.priceRaw, (b as? ProductDetailItem.Available)?.availability?.priceRaw)
        }
    }

    class DeliveryMinimumComparator<T> : Comparator<ProductDetailItem> {
        override fun compare(a: ProductDetailItem, b: ProductDetailItem): Int {
            // Same null-first ordering as PriceComparator, keyed on deliveryMinimum.
            return compareValues((a as? ProductDetailItem.Available)?.availability?.deliveryMinimum, (b as? ProductDetailItem.Available)?.availability?.deliveryMinimum)
        }
    }

    class RatingComparator<T> : Comparator<ProductDetailItem> {
        override fun compare(a: ProductDetailItem, b: ProductDetailItem): Int {
            // Arguments are swapped, so higher totalScore sorts first, and items that are not
            // Available or have no score sort last.
            return compareValues((b as? ProductDetailItem.Available)?.availability?.storeRating?.totalScore, (a as? ProductDetailItem.Available)?.availability?.storeRating?.totalScore)
        }
    }

    class EtaComparator<T> : java.util.Comparator<ProductDetailItem> {
        override fun compare(a: ProductDetailItem, b: ProductDetailItem): Int {
            // Ascending by highAdjusted, with items that have no etaModel sorted first.
            return compareValues((a as? ProductDetailItem.Available)?.etaModel?.highAdjusted, (b as? ProductDetailItem.Available)?.etaModel?.highAdjusted)
        }
    }

    class EtaComparatorAlt<T> : java.util.Comparator<ProductDetailItem> {
        override fun compare(a: ProductDetailItem, b: ProductDetailItem): Int {
            return compareValues((a as? ProductDetailItem.Available)?.etaModel?.highAdjusted, (b as? ProductDetailItem.Available)?.etaModel?.highAdjusted)
        }
    }

    inner class ProductBundleCollector : FlowCollector<ProductDetailBundle> {
        override suspend fun emit(value: ProductDetailBundle) {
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

            // Written to SavedStateHandle so these values survive process recreation.
            savedState[NavTools.EXTRA_CATALOG_ITEM] = value.catalogItemId
            savedState[NavTools.EXTRA_VARIANT_ITEM_ID] = value.variantItemId
            savedState[NavTools.EXTRA_BADGE_LABEL] = value.badgeLabel
            savedState[NavTools.EXTRA_DISPLAY_PRICE] = value.displayPrice
            savedState[NavTools.EXTRA_CAMPAIGN] = value.campaign

            // The two repository calls run one after the other inside emit, so the next bundle is
            // not handled until both have finished.
            when (val result = productRepository.getAttributeClasses()) {
                is Either.Left -> {
                    // The Left error is wrapped as an Exception from its text, while the
                    // also-viewed error below is passed on as is.
                    attributeClassesState.value = State.Error(Exception(result.error.toString()))
                }
                is Either.Right -> {
                    attributeClassesState.value = State.Success(result.value)
                }
            }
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

    inner class AddOnIdCollector : FlowCollector<Int> {
        override suspend fun emit(value: Int) {
            // Zero is treated as no add-on and makes no request.
            if (value != 0) {
                when (val result = productRepository.getPelreTro(listOf(value.toString()))) {
                    is Either.Left -> {
                        // errors are ignored
                    }
                    is Either.Right -> {
                        // Only the first collection is used; on an error or an empty list
                        // addOnsState keeps its previous value, which starts as Loading.
                        if (result.value.isNotEmpty()) {
                            addOnsState.value =
                                State.Success(PelreTroUi(result.value[0].collectionId, result.value[0].isRandomized))
                        }
                    }
                }
            }

        }

    }

    inner class CartUpdateSuccess : () -> Unit {
        override fun invoke() {
            cartUpdateState.value = State.Success(Unit)
        }
    }

}
