package viewmodel

import androidx.lifecycle.ViewModel
import com.zennetra.Zennetra.activities.bottomsheets.giftingguide.details.tab.GiftingGuideCategoryFragment
import com.zennetra.Zennetra.model.CatalogItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The choices made in the gifting guide (categories, subcategories, occasion, budget) and the
 * catalog items found for them. One instance is shared by all the guide's pages.
 */
class GiftingGuideSubcategoryViewModel : ViewModel() {

    private val categories = linkedSetOf<Int>()
    private val subcategories = linkedSetOf<Int>()
    private val categoryCount = MutableStateFlow(0)
    private val subcategoryCount = MutableStateFlow(0)
    private val occasionIndex = MutableStateFlow(-1)
    private var minPrice: Double? = null
    private var maxPrice: Double? = null
    private var guideItems: List<CatalogItem> = emptyList()

    /** Category ids chosen in the category step, GiftingGuideCategoryFragment.Category ids. */
    val selectedCategories: Set<Int>
        get() = categories

    /** How many categories are chosen. */
    val selectedCountFlow: StateFlow<Int> = categoryCount

    /** The chosen occasion's index (GiftingGuideOccasionFragment.Occasion ordinal), -1 for none. */
    val variantsState: StateFlow<Int> = occasionIndex

    /** Adds the category when it is not chosen yet, removes it otherwise. */
    fun selectCategory(categoryId: Int) {
        if (!categories.remove(categoryId)) categories.add(categoryId)
        categoryCount.value = categories.size
    }

    fun subcategories(): Set<Int> = subcategories

    /** Adds the subcategory when it is not chosen yet, removes it otherwise. */
    fun selectSubcategory(subcategoryId: Int) {
        if (!subcategories.remove(subcategoryId)) subcategories.add(subcategoryId)
        subcategoryCount.value = subcategories.size
    }

    /** How many subcategories are chosen. */
    fun subcategoryFlow(): Flow<Int> = subcategoryCount

    fun setSelectedIndex(index: Int) {
        occasionIndex.value = index
    }

    fun setPriceRange(min: Double?, max: Double?) {
        minPrice = min
        maxPrice = max
    }

    fun minPrice(): Double? = minPrice

    fun maxPrice(): Double? = maxPrice

    /**
     * The category ids to search: the chosen subcategories, or when there are none the chosen
     * categories other than "not sure".
     */
    fun selectedCategoryIds(): List<Int> =
        subcategories.toList().ifEmpty {
            categories.filter { it != GiftingGuideCategoryFragment.Category.NOT_SURE.getCategoryId() }
        }

    fun updateCatalogItems(items: List<CatalogItem>) {
        guideItems = items
    }

    fun getGuideItems(): List<CatalogItem> = guideItems
}
