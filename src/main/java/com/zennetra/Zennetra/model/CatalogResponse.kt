/*
 * Holds one page of catalog search results, parsed by Gson, along with the facets, sorts, pills
 * and categories that describe the filters behind it, and carries it across Android components as
 * a Parcelable. Callers merge a fresh response into the current state with the two-argument
 * constructor and append later pages with addNextPage. Filters are changed in place with
 * importFacets, importTopCat, initializeFacets and removeFacetByKey. Computed properties read the
 * shared facets, sorts and categories to derive the selected filters, the chosen sort and a
 * top-level category. writeToParcel and CREATOR must handle fields in exactly the same order.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.zennetra.Zennetra.util.CatalogTools
import com.zennetra.Zennetra.util.Tools
import com.google.gson.annotations.SerializedName

/**
 * Every field is a nullable var, so absent JSON keys stay unset. The no-argument constructor
 * leaves catalogItems and facets as empty ArrayLists that later code appends to, pills as an empty
 * read-only list, isLoading false and everything else null. The merge constructor and cloneFrom
 * assign list references rather than copying lists, so two instances can share one list.
 */
data class CatalogResponse(
    @SerializedName("catalog_request_id")
    var id: String? = null,

    @SerializedName("roadsign")
    var roadsign: String? = null,

    @SerializedName("hits")
    var hits: Int? = null,

    @SerializedName("page")
    var page: Int? = null,

    @SerializedName("per_page")
    var perPage: Int? = null,

    @SerializedName("first_page")
    var firstPage: Int? = null,

    @SerializedName("last_page")
    var lastPage: Int? = null,

    @SerializedName("prev_page")
    var prevPage: Int? = null,

    @SerializedName("next_page")
    var nextPage: Int? = null,

    @SerializedName("catalog_items")
    var catalogItems: ArrayList<CatalogItem>? = ArrayList(),

    @SerializedName("pills")
    var pills: List<Pill>? = listOf(),

    @SerializedName("facets")
    var facets: ArrayList<Facet>? = ArrayList(),

    @SerializedName("sorts")
    var sorts: List<Sort>? = null,

    @SerializedName("categories")
    var categories: List<Category>? = null,

    @SerializedName("related_categories")
    var relatedCategories: List<Category>? = null,

    @SerializedName("preprocess_matches")
    var preprocessMatches: HashMap<String, String>? = null,

    @SerializedName("banners")
    var banners: List<Banner>? = null,

    @SerializedName("videos")
    var videos: List<ShelvesResponse.Video>? = null,

    @SerializedName("latitude")
    var latitude: Double? = null,

    @SerializedName("longitude")
    var longitude: Double? = null,

    @SerializedName("search_query")
    var searchQuery: String? = null,

    @SerializedName("is_loading")
    var isLoading: Boolean = false
) : Parcelable {

    // Merges a response with the state the request was built from. When response is null,
    // inputCatalog supplies every field. Whether inputCatalog already has facets decides which
    // side supplies the filters and which supplies the paging. banners, videos and isLoading are
    // never copied and keep their defaults.
    constructor(response: CatalogResponse?, inputCatalog: CatalogResponse) : this() {
        val source =  response ?: inputCatalog

        // searchQuery, latitude and longitude always come from inputCatalog, in both branches.
        this.searchQuery = inputCatalog.searchQuery

        //Check the new input to see if we should copy the old or the new pills, facets, and sort
        if(inputCatalog.hasFacets()) {
            // When the input has facets, paging, items, categories and preprocessMatches follow
            // the response. Facets, sorts, pills and relatedCategories stay those of the input, so
            // the filters it already holds survive the reload.
            this.id = source.id
            this.roadsign = source.roadsign
            this.hits = source.hits
            this.page = source.page
            this.perPage = source.perPage
            this.firstPage = source.firstPage
            this.lastPage = source.lastPage
            this.prevPage = source.prevPage
            this.nextPage = source.nextPage
            this.catalogItems = source.catalogItems

            this.categories = source.categories
            this.preprocessMatches = source.preprocessMatches

            this.latitude = inputCatalog.latitude
            this.longitude = inputCatalog.longitude

            this.facets = inputCatalog.facets
            this.sorts =  inputCatalog.sorts
            this.pills = inputCatalog.pills

            this.relatedCategories = inputCatalog.relatedCategories
        } else {
            // Without input facets, the response supplies id and the filter data, while items,
            // hits and every paging field come from the input. For example, response page 1 with
            // input page 3 yields page 3.
            this.id = source.id
            this.page = inputCatalog.page
            this.pills =  source.pills
            this.facets = source.facets
            this.sorts = source.sorts
            this.categories = source.categories
            this.relatedCategories = source.relatedCategories
            this.preprocessMatches = source.preprocessMatches

            this.latitude = inputCatalog.latitude
            this.longitude = inputCatalog.longitude
            this.roadsign = inputCatalog.roadsign
            this.catalogItems = inputCatalog.catalogItems
            this.hits = inputCatalog.hits
            this.perPage = inputCatalog.perPage
            this.firstPage = inputCatalog.firstPage
            this.lastPage = inputCatalog.lastPage
            this.prevPage = inputCatalog.prevPage
            this.nextPage = inputCatalog.nextPage

        }
    }

    // Appends the following page in place. The page check rejects out-of-order results: with
    // nextPage 3, an input page of 2 or 4 is only logged. When both nextPage and inputPage.page
    // are null, the check also passes.
    fun addNextPage(inputPage: CatalogResponse) {
        if (this.nextPage == inputPage.page) {
            this.hits = inputPage.hits
            this.page = inputPage.page
            this.perPage = inputPage.perPage
            this.firstPage = inputPage.firstPage
            this.lastPage = inputPage.lastPage
            this.prevPage = inputPage.prevPage
            this.nextPage = inputPage.nextPage

            // Categories and sorts are replaced outright, even with null. id, roadsign and
            // relatedCategories are left untouched.
            this.categories = inputPage.categories
            this.sorts = inputPage.sorts

            //Adding all the items to the catalogItems list
            if(Tools.notEmpty(inputPage.catalogItems)) {
                // New items are appended to the existing list, which grows page after page. If
                // catalogItems is null, addAll is skipped through the safe call and the items are
                // dropped.
                inputPage.catalogItems?.let {
                    this.catalogItems?.addAll(it)
               }
            }

            //Overwriting Facets
            if(Tools.notEmpty(inputPage.facets))
                // Facets and pills are replaced only when the new page supplies some, so a page
                // that omits them keeps the current filters.
                this.facets = inputPage.facets

            //Overwriting pills
            if(Tools.notEmpty(inputPage.pills))
                this.pills = inputPage.pills
        } else {
            Log.d(TAG, "Aborted loading incorrect next page.")
        }
    }

    // Copies field values by reference, so later in-place edits such as addNextPage or
    // importFacets show up in both objects. banners, videos, searchQuery and isLoading are not
    // copied.
    fun cloneFrom(inputCatalog: CatalogResponse) {
        this.id = inputCatalog.id
        this.roadsign = inputCatalog.roadsign
        this.hits = inputCatalog.hits
        this.page = inputCatalog.page
        this.perPage = inputCatalog.perPage
        this.firstPage = inputCatalog.firstPage
        this.lastPage = inputCatalog.lastPage
        this.prevPage = inputCatalog.prevPage
        this.nextPage = inputCatalog.nextPage
        this.catalogItems = inputCatalog.catalogItems
        this.pills = inputCatalog.pills
        this.facets = inputCatalog.facets
        this.sorts = inputCatalog.sorts
        this.categories = inputCatalog.categories
        this.relatedCategories = inputCatalog.relatedCategories
        this.preprocessMatches = inputCatalog.preprocessMatches

        this.latitude = inputCatalog.latitude
        this.longitude = inputCatalog.longitude
    }

    // Maps ids 2 through 5 to a cid facet with a fixed label; for example, 3 gives Wine. Any other
    // id gives null, which importTopCat treats as no change.
    fun createTopCat(categoryId: Int): Facet? {
        return when(categoryId) {
            2 -> Facet("cid", "$categoryId", "Beer", true, false)
            3 -> Facet("cid", "$categoryId", "Wine", true, false)
            4 -> Facet("cid", "$categoryId", "Liquor", true, false)
            5 -> Facet("cid", "$categoryId", "Extras", true, false)
            else -> null
        }
    }

    // Facets that are not sticky and have at least one selected option, returned as facet.clone()
    // results rather than the stored objects. Null or empty facets yield an empty list.
    val looseSelectedFacets: ArrayList<Facet>
        get() {
            val filteredFacets = ArrayList<Facet>()
            if (facets?.isNotEmpty() == true) {
                facets?.let { currentFacets ->
                    for (facet in currentFacets) {
                        if (!facet.sticky && facet.selectedFacetOptions.isNotEmpty())
                            filteredFacets.add(facet.clone())
                    }
                }
            }
            return filteredFacets
        }

    // Parses the c entry as an Int; for example, c = "4" gives 4. A missing key or null value
    // gives -1, and a non-numeric value makes toInt throw NumberFormatException.
    val preProcessCategory: Int
        get() =
            if(preprocessMatches?.containsKey("c") == true)
                preprocessMatches?.get("c")?.toInt() ?: -1
            else -1

    // Starts the path with /search? and lets CatalogTools.writeFacetsToUrl append the current
    // facets, passing true as its third argument.
    fun getRepresentativeDeepLink(): String {
        val searchQuery = StringBuilder()
        searchQuery.append("/search?")
        return CatalogTools.writeFacetsToUrl(searchQuery, facets, true).toString()
    }

    // Same as looseSelectedFacets, except that sticky facets with a selection are included too.
    val selectedFacets: ArrayList<Facet>
        get() {
            val filteredFacets = ArrayList<Facet>()
            if (facets?.isNotEmpty() == true) {
                facets?.let { currentFacets ->
                    for (facet in currentFacets) {
                        if (facet.selectedFacetOptions.isNotEmpty())
                            filteredFacets.add(facet.clone())
                    }
                }
            }
            return filteredFacets
        }

    // Only the first sort group counts. Its first selected option wins, otherwise its first option
    // is returned as a default. Null comes back only when there is no group or the group has no
    // options.
    val selectedSortOption: Sort.Option?
        get() {
            val selectedSort = sorts?.getOrNull(0)?.options?.firstOrNull() {
                it.selected == true
            } ?: sorts?.getOrNull(0)?.options?.getOrNull(0)
            return selectedSort
        }

    // With options [a, b(selected), c], the loop returns 1. When no option is selected, it returns
    // -1, and a selected value of null counts as unselected. When sorts or the options list is
    // missing, the early return gives 0, not -1.
    val selectedSortOptionPosition: Int
        get() {
            var counter = 0
            val options = sorts?.getOrNull(0)?.options ?: return counter
            options.forEach {
                if(it.selected == true)
                    return counter
                counter++
            }
            return -1
        }

    // Returns the top-level category when no loose filter is selected. Otherwise it builds a
    // category from the only selected option of a single loose cid facet. Two loose facets, or a
    // cid facet with two selected options, give null.
    fun getSingleCategory(): SimpleCategory? {
        val topLevelCategory = topLevelCategory
        val looseFacets = looseSelectedFacets
        if (topLevelCategory != null && looseFacets.isEmpty()) return topLevelCategory
        if (looseFacets.size == 1) {
            val facet = looseFacets[0]
            if (facet.key == "cid" && facet.selectedFacetOptions.size == 1) {
                val option = facet.selectedFacetOptions[0]
                // If building the category throws, the exception is logged and the method falls
                // through to null.
                try {
                    return SimpleCategory(option.valueInt, option.label, null)
                } catch (e: Exception) {
                    Log.e(TAG, e.toString())
                }
            }
        }
        return null
    }

    val sortOptions: List<Sort.Option>
        get() = sorts?.getOrNull(0)?.options ?: listOf()

    val stickyFacets: List<Facet>
        get() {
            val filteredFacets = ArrayList<Facet>()
            facets?.let { currentFacets ->
                if (currentFacets.isNotEmpty()) {
                    for (facet in currentFacets) {
                        if (facet.sticky) {
                            filteredFacets.add(facet.clone())
                        }
                    }
                }
            }
            return filteredFacets
        }

    // Scans cid facets in order and takes each facet's smallest numeric option value, skipping
    // empty values and the literal string null. The first facet whose minimum is 5 or less wins:
    // values 7, 3 and 12 return 3. A facet whose values are all above 5, or all skipped, passes to
    // the next facet. -1 means no facet qualified.
    val topCat: Int
        get() {
            val defaultValue = -1
            facets?.let { currentFacets ->
                for (facet in currentFacets) {
                    if (facet.key == "cid" && facet.options != null) {
                        var currentTopCategory = Integer.MAX_VALUE
                        for (option in facet.options!!) {
                            if (Tools.notEmpty(option.value) && option.value != "null") {
                                // Integer.valueOf throws NumberFormatException for a non-numeric
                                // value, ending the getter with that exception.
                                if (Integer.valueOf(option.value ?: "0") < currentTopCategory) {
                                    currentTopCategory = Integer.valueOf(option.value ?: "0")
                                }
                            }
                        }
                        if (currentTopCategory <= 5) {
                            return currentTopCategory
                        }
                    }
                }
            }
            return defaultValue
        }

    // Prefers the first categoryPath entry of categories[0] when its id is 5 or less; later
    // categories are not examined. Otherwise it falls back to topCat, building an empty-label
    // category with a path such as /c4 for id 4. Returns null when neither source qualifies.
    val topLevelCategory: SimpleCategory?
        get() {
            if ((categories?.isNotEmpty() == true)) {
                //look for top level category
                val category = categories!![0]
                if (category.categoryPath?.isNotEmpty() == true) {
                    val firstPathCategory = category.categoryPath?.getOrNull(0)
                    if (firstPathCategory != null && firstPathCategory.id <= 5) {
                        return firstPathCategory
                    }
                }
            }
            if (facets?.isNotEmpty() == true) {
                val catId = topCat
                if (catId != -1 && catId <= 5) {
                    return SimpleCategory(catId, "", "/c$catId")
                }
            }
            return null
        }

    // A null facets list counts as empty. This choice selects the branch in the merge constructor.
    fun hasFacets(): Boolean {
        return facets?.isNotEmpty() ?: false
    }

    fun hasItems(): Boolean {
        return catalogItems?.isNotEmpty() ?: false
    }

    // Merges imported facets into facets in place and reports whether anything changed. Facets
    // match by key and options by non-empty label. Matched options take the imported selection;
    // unmatched selected options and unmatched facets are added as copies. With stickyOnly, only
    // sticky facets can match, and their selections are cleared first, so the import replaces the
    // sticky selection rather than adding to it.
    fun importFacets(importedFacets: List<Facet>, stickyOnly: Boolean = false): Boolean {
        var isChanged = false

        // The filtered list is new but holds the same Facet objects, so edits below change
        // this.facets. With stickyOnly, a key found only on a non-sticky facet counts as
        // unmatched.
        val existingFacets = if (stickyOnly) this.facets?.filter { it.sticky } ?: listOf() else this.facets ?: listOf()
        if (stickyOnly) {
            for (existingOldFacet in existingFacets) {
                for (existingOldOption in existingOldFacet.options ?: continue) {
                    if (existingOldOption.selected == true) {
                        existingOldOption.selected = false
                        // isDirty is flipped, not set. An option cleared here and reselected below
                        // flips twice and ends as before, so re-importing the current sticky
                        // selection reports no change.
                        existingOldOption.isDirty = !existingOldOption.isDirty
                    }
                }
            }
        }
        for (importedFacet in importedFacets) {
            var foundMatchingOldFacet = false
            for (existingOldFacet in existingFacets) {
                if (importedFacet.key == existingOldFacet.key) {
                    // An imported facet without options never sets foundMatchingOldFacet, so it is
                    // appended as a new facet even when its key already exists.
                    if (importedFacet.options?.isNotEmpty() == true) {
                        for (importedOption in importedFacet.options!!) {
                            var foundMatchingOldOption = false
                            for (existingOldOption in existingOldFacet.options ?: listOf()) {
                                // Every old option with the label is updated, not just the first.
                                // Because selected is a Boolean?, null differs from false here;
                                // such a pair is set to a plain true or false and flipped dirty.
                                if (!existingOldOption.label.isNullOrEmpty() && existingOldOption.label == importedOption.label) {
                                    if (importedOption.selected != existingOldOption.selected) {
                                        existingOldOption.selected = (importedOption.selected == true)
                                        existingOldOption.isDirty = !existingOldOption.isDirty
                                    }
                                    foundMatchingOldOption = true
                                }
                            }
                            // Unmatched options are added only when selected; unselected ones are
                            // ignored.
                            if (!foundMatchingOldOption && importedOption.selected == true) {
                                existingOldFacet.options?.add(Facet.Option(importedOption))
                                isChanged = true
                            }
                        }
                        foundMatchingOldFacet = true
                    }
                }
            }
            if (!foundMatchingOldFacet) {
                this.facets?.add(Facet(importedFacet))
                isChanged = true
            }
        }

        // If any option is dirty, the facets changed
        for (updatedFacet in existingFacets) {
            // Any dirty option marks a change, including one left dirty by an earlier call, since
            // this method only flips isDirty. Facets appended above already set isChanged.
            for (updatedOption in updatedFacet.options ?: continue) {
                if (updatedOption.isDirty) {
                    isChanged = true
                    break
                }
            }
        }
        return isChanged
    }

    // Merges the facet from createTopCat across all facets, not just sticky ones. Ids other than 2
    // to 5 return false without touching facets.
    fun importTopCat(categoryId: Int): Boolean {
        val newFacets = ArrayList<Facet>()
        val newTopCat = createTopCat(categoryId)
        var isChanged = false
        if (newTopCat != null) {
            newFacets.add(newTopCat)
            isChanged = importFacets(newFacets, false)
        }
        return isChanged
    }

    /**
     * Initialize Facets deletes any of the facets if they don't have any options
     */
    fun initializeFacets() {
        //Delete empty facets
        facets?.let{ currentFacets ->
            if(currentFacets.isNotEmpty()) {

                // Removal goes through explicit iterators, because removing from an ArrayList
                // inside a for-each loop throws ConcurrentModificationException.
                val iterator = currentFacets.iterator()

                while (iterator.hasNext()) {
                    val originalFacet = iterator.next()

                    // Facets whose options list is null or empty are dropped.
                    if (originalFacet.options.isNullOrEmpty()) {
                        iterator.remove()
                    } else {

                        val iteratorFacetOptions = originalFacet.options!!.iterator()
                        var previousFacetOption: Facet.Option? = null
                        while (iteratorFacetOptions.hasNext()) {
                            val facetOption = iteratorFacetOptions.next()

                            // A selected option with count 0 borrows the count of an unselected
                            // peer with the same label and value, and remembers that peer.
                            // Example: [Red selected 0, Red unselected 12] becomes [Red selected
                            // 12], once the else branch removes the peer. If no peer is found,
                            // previousFacetOption resets to null.
                            if (facetOption.count == 0 && facetOption.selected == true) {
                                //look for its peer in the original list
                                previousFacetOption = originalFacet.options?.firstOrNull {
                                    it.label == facetOption.label && it.value == facetOption.value && it.selected == false
                                }
                                previousFacetOption?.count?.let {
                                    facetOption.count = it
                                }
                            } else {
                                //Remove options with the same value in order to remove duplicates
                                if (previousFacetOption != null && previousFacetOption?.value == facetOption.value) {
                                    iteratorFacetOptions.remove()
                                }
                            }
                        }
                    }
                }
                //Remove an empty last option from range facets
                for (originalFacet in currentFacets) {
                    // Drops at most one trailing option of a range facet, and only when that
                    // option has neither min nor max.
                    if (originalFacet.type == "range" &&
                            (originalFacet.options?.size ?: 0) > 0 &&
                            originalFacet.options?.get((originalFacet.options?.size ?: 0) - 1)?.min == null &&
                            originalFacet.options?.get((originalFacet.options?.size ?: 0) - 1)?.max == null) {
                        originalFacet.options?.let { it.remove(it.last()) }
                    }
                }
            }
        }
    }

    // True only when the match entry parses to 4. A non-numeric value makes toInt throw.
    fun isSpellChecked(): Boolean {
        return preprocessMatches?.containsKey("match") == true &&
                preprocessMatches?.get("match")?.toInt() == 4
    }

    // Returns null when facets is null; otherwise returns whether any facet was removed. Every
    // facet with the key is removed.
    fun removeFacetByKey(facetKey:String): Boolean? {
        return facets?.removeAll { it.key == facetKey }
    }


    override fun describeContents(): Int {
        return 0
    }

    // Each nullable number is written as a flag (0 for null, 1 otherwise) followed by its value.
    // Each nullable collection is written as a flag, a size, then its elements through their own
    // writeToParcel. createFromParcel reads the same sequence, so adding or reordering a field
    // here without the same change there shifts every later read.
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(roadsign)
        if(hits == null)
            out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeInt(hits ?: 0)
        }
        if(page == null)
            out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeInt(page ?: 0)
        }
        if(perPage == null)
            out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeInt(perPage ?: 0)
        }
        if(firstPage == null)
            out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeInt(firstPage ?: 0)
        }
        if(lastPage == null)
            out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeInt(lastPage ?: 0)
        }
        if(prevPage == null)
            out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeInt(prevPage ?: 0)
        }
        if(nextPage == null)
            out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeInt(nextPage ?: 0)
        }
        if(catalogItems == null)
            out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeInt(catalogItems?.size ?: 0)
            catalogItems?.let { currentCatalogItems ->
                for (catalogItem in currentCatalogItems) {
                    catalogItem.writeToParcel(out, flags)
                }
            }
        }
        if (pills == null)
            out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeInt(pills?.size ?: 0)
            pills?.let { currentPills ->
                for (pill in currentPills) {
                    pill.writeToParcel(out, flags)
                }
            }
        }
        if (facets == null)
            out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeInt(facets?.size ?: 0)
            facets?.let { currentFacets ->
                for (facet in currentFacets) {
                    facet.writeToParcel(out, flags)
                }
            }
        }
        if (sorts == null)
            out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeInt(sorts?.size ?: 0)
            sorts?.let { currentSorts ->
                for (sort in currentSorts) {
                    sort.writeToParcel(out, flags)
                }
            }
        }
        if (categories == null)
            out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeInt(categories?.size ?: 0)
            categories?.let { currentCategories ->
                for (category in currentCategories) {
                    category.writeToParcel(out, flags)
                }
            }
        }
        if (relatedCategories == null)
            out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeInt(relatedCategories?.size ?: 0)
            relatedCategories?.let { currentRelatedCategories ->
                for (relatedCategory in currentRelatedCategories) {
                    relatedCategory.writeToParcel(out, flags)
                }
            }
        }
        if (preprocessMatches == null)
            out.writeInt(0)
        else {
            out.writeInt(1)
            // Map entries are written as key-then-value string pairs in HashMap iteration order;
            // the reader rebuilds the map, so the order does not matter.
            out.writeInt(preprocessMatches?.size ?: 0)
            preprocessMatches?.let { currentPreprocessMatches ->
                for ((key, value) in currentPreprocessMatches.entries) {
                    out.writeString(key)
                    out.writeString(value)
                }
            }
        }

        if (banners == null)
            out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeInt(banners?.size ?: 0)
            banners?.let { currentBanners ->
                for (banner in currentBanners) {
                    banner.writeToParcel(out, flags)
                }
            }
        }

        // videos uses Parcel's generic writeList encoding instead of the flag pattern;
        // readArrayList reads it back, null included.
        out.writeList(videos)

        if(latitude == null)
            out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeDouble(latitude ?: 0.0)
        }

        if(longitude == null)
            out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeDouble(longitude ?: 0.0)
        }

        out.writeString(searchQuery)
        out.writeInt(if (isLoading) 1 else 0)
    }

    companion object {
        val TAG: String = CatalogResponse::class.java.name

        @JvmField
        val CREATOR: Parcelable.Creator<CatalogResponse> = object : Parcelable.Creator<CatalogResponse> {
            // Each flag is read first, and its value only when the flag is non-zero, mirroring the
            // writer. For example, hits null writes only 0, so the next read is page's flag.
            override fun createFromParcel(parcel: Parcel): CatalogResponse {

                val id = parcel.readString()
                val roadSign = parcel.readString()

                val hits: Int? = if(parcel.readInt() == 0)
                    null
                else
                    parcel.readInt()

                val page: Int? = if(parcel.readInt() == 0)
                    null
                else
                    parcel.readInt()

                val perPage: Int? = if(parcel.readInt() == 0)
                    null
                else
                    parcel.readInt()

                val firstPage: Int? = if(parcel.readInt() == 0)
                    null
                else
                    parcel.readInt()

                val lastPage: Int? = if(parcel.readInt() == 0)
                    null
                else
                    parcel.readInt()

                val prevPage: Int? = if(parcel.readInt() == 0)
                    null
                else
                    parcel.readInt()

                val nextPage: Int? = if(parcel.readInt() == 0)
                    null
                else
                    parcel.readInt()

                val catalogItems: ArrayList<CatalogItem>? = if(parcel.readInt() == 0)
                    null
                else {
                        // Each element's CREATOR must consume exactly what its writeToParcel
                        // produced, or later fields misalign.
                        val size = parcel.readInt()
                        val newCatalogItems = ArrayList<CatalogItem>(size)
                        for (i in 0 until  size) {
                            newCatalogItems.add(CatalogItem.CREATOR.createFromParcel(parcel))
                        }
                        newCatalogItems
                    }

                val pills: ArrayList<Pill>? = if(parcel.readInt() == 0)
                    null
                else {
                        val size = parcel.readInt()
                        val newPills  = ArrayList<Pill>(size)
                        for (i in 0 until  size ) {
                                newPills.add(Pill.CREATOR.createFromParcel(parcel))
                        }
                        newPills
                    }

                val facets: ArrayList<Facet>? = if(parcel.readInt() == 0)
                    null
                else {
                    val size = parcel.readInt()
                    val newFacets  = ArrayList<Facet>(size)
                    for (i in 0 until  size ) {
                        newFacets.add(Facet.CREATOR.createFromParcel(parcel))
                    }
                    newFacets
                }

                val sorts: ArrayList<Sort>? = if(parcel.readInt() == 0)
                    null
                else {
                    val size = parcel.readInt()
                    val newSorts  = ArrayList<Sort>(size)
                    for (i in 0 until  size ) {
                        newSorts.add(Sort.CREATOR.createFromParcel(parcel))
                    }
                    newSorts
                }

                val categories: ArrayList<Category>? = if(parcel.readInt() == 0)
                    null
                else {
                    val size = parcel.readInt()
                    val newCategories  = ArrayList<Category>(size)
                    for (i in 0 until  size ) {
                        newCategories.add(Category.CREATOR.createFromParcel(parcel))
                    }
                    newCategories
                }

                val relatedCategories: ArrayList<Category>? = if(parcel.readInt() == 0)
                    null
                else {
                    val size = parcel.readInt()
                    val newCategories  = ArrayList<Category>(size)
                    for (i in 0 until  size ) {
                        newCategories.add(Category.CREATOR.createFromParcel(parcel))
                    }
                    newCategories
                }

                val preprocessMatches: HashMap<String, String>? = if(parcel.readInt() == 0)
                    null
                else {
                    val size = parcel.readInt()
                    val newPreprocessMatches = HashMap<String, String>(size)
                    for (i in 0 until  size ) {
                        newPreprocessMatches.put(parcel.readString(), parcel.readString())
                    }
                    newPreprocessMatches
                }

                val banners: ArrayList<Banner>? = if (parcel.readInt() == 0)
                    null
                else {
                        val size = parcel.readInt()
                        val newBanners = ArrayList<Banner>(size)
                        for (i in 0 until  size) {
                            newBanners.add(Banner.CREATOR.createFromParcel(parcel))
                        }
                        newBanners
                    }

                // readArrayList returns an untyped list, so the cast to the video list cannot
                // check elements at runtime.
                @Suppress("UNCHECKED_CAST")
                val videos = parcel.readArrayList(ShelvesResponse.Video::class.java.classLoader) as List<ShelvesResponse.Video>?

                val latitude: Double? = if (parcel.readInt() == 0)
                    null
                else
                    parcel.readDouble()

                val longitude: Double? = if (parcel.readInt() == 0)
                    null
                else
                    parcel.readDouble()

                val searchQuery = parcel.readString()
                val isLoading = parcel.readInt() != 0

                // Unlike the merge constructor and cloneFrom, this passes banners, videos and
                // isLoading through, so a parcel round trip keeps them.
                return CatalogResponse(
                    //Catalog Response
                    id                  = id                 ,
                    roadsign            = roadSign           ,
                    hits                = hits               ,
                    page                = page               ,
                    perPage             = perPage            ,
                    firstPage           = firstPage          ,
                    lastPage            = lastPage           ,
                    prevPage            = prevPage           ,
                    nextPage            = nextPage           ,
                    catalogItems        = catalogItems       ,
                    pills               = pills              ,
                    facets              = facets             ,
                    sorts               = sorts              ,
                    categories          = categories         ,
                    relatedCategories   = relatedCategories  ,
                    preprocessMatches   = preprocessMatches  ,
                    banners             = banners            ,
                    videos              = videos             ,
                    latitude            = latitude           ,
                    longitude           = longitude          ,
                    searchQuery         = searchQuery        ,
                    isLoading           = isLoading
                )
            }

            override fun newArray(size: Int): Array<CatalogResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
