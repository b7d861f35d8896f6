/*
 * Translates catalog filters between Facet and FacetIntent lists, URL paths, query strings and
 * request parameters, and provides lookups over product-attribute definitions, categories and
 * store availabilities. Incoming links are read by facetsFromPath, which turns dash-separated
 * segments into FacetIntent entries, or by facetsFromParams, which reads query parameters.
 * Outgoing requests are built by writeFacetsToParams or writeFacetsToUrl from the selected
 * options. Attribute, store and category helpers read shared state from App.getInstance(), so they
 * depend on that state being loaded and can return different results as it changes. Everything
 * lives in the companion object and holds no state of its own.
 */
package com.zennetra.Zennetra.util

import android.net.Uri
import android.util.Log
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.model.Availability
import com.zennetra.Zennetra.model.Category
import com.zennetra.Zennetra.model.CategoryTile
import com.zennetra.Zennetra.model.Facet
import com.zennetra.Zennetra.model.FacetIntent
import com.zennetra.Zennetra.model.ProductAttribute
import com.zennetra.Zennetra.model.ProductAttributeClass
import com.zennetra.Zennetra.model.ProductAttributeDefinition
import com.zennetra.Zennetra.model.SimpleCategory
import com.zennetra.Zennetra.model.Variant
import java.net.URLEncoder

class CatalogTools {
    companion object {
        /**
         * The fully qualified class name, used as the log tag and as the prefix of
         * SELECTED_FACETS.
         */
        val TAG: String = CatalogTools::class.java.name
        val SELECTED_FACETS: String = "$TAG.selected_facets"

        const val FACET_TYPE_MULTISELECT = "multiselect"
        const val FACET_TYPE_RANGE = "range"
        /**
         * FACET_KEY_* values are the keys carried by Facet and FacetIntent objects and written to
         * outgoing params, while the PARAM_KEY_* values below are only the short keys recognised
         * inside URL path segments.
         */
        const val FACET_KEY_CATEGORY = "cid"
        const val FACET_KEY_REGION = "r"
        const val FACET_KEY_COUNTRY = "co"
        const val FACET_KEY_STATE = "st"
        const val FACET_KEY_BRAND = "bid"
        const val FACET_KEY_PRICE = "p"
        const val FACET_KEY_TYPE = "type"
        const val FACET_KEY_QUERY = "q"
        const val FACET_KEY_CONNECT = "dc"
        const val FACET_KEY_SPECIAL_OFFERS = "so"
        const val FACET_KEY_LOCAL = "sta"
        const val FACET_KEY_STORE = "sid"
        const val FACET_KEY_AVAILABILITY = "a"
        const val FACET_KEY_COLLECTION = "tid"
        const val FACET_KEY_KEGS = "k"
        const val FACET_KEY_MIN = "min"
        const val FACET_KEY_MAX = "max"
        const val FACET_KEY_VOLUME = "vl"
        const val RECS_PAGE_LIMIT = 100
        const val PREPROCESSING_CID_KEY = "c"

        const val PARAM_KEY_CATEGORY = "c"
        const val PARAM_KEY_REGION = "r"
        const val PARAM_KEY_COUNTRY = "co"
        const val PARAM_KEY_STATE = "st"
        const val PARAM_KEY_CONNECT = "dc"
        const val PARAM_KEY_COLLECTION = "t"
        const val PARAM_KEY_PRODUCT = "p"
        const val PARAM_KEY_BRAND = "b"
        const val PARAM_KEY_QUERY = "q"

        const val TYPE_POPULAR = "popular"
        const val TYPE_ALL = "all"

        const val ATTRIBUTE_REGION = "region"
        const val ATTRIBUTE_REGION_TITLE = "Region"
        const val ATTRIBUTE_CATEGORY = "category_type"
        const val ATTRIBUTE_CATEGORY_TITLE = "Category"
        const val ATTRIBUTE_HEADER = "header"
        const val ATTRIBUTE_DESCRIPTION = "description"
        const val ATTRIBUTE_STYLE_BOLD = "bold"
        const val ATTRIBUTE_STYLE_ITALIC = "italic"
        const val ATTRIBUTE_STYLE_PERCENT = "percent"

        /**
         * Holds the same five strings as the ATTRIBUTE_CLASS_* constants, and
         * isRecognizedProductAttribute tests against it.
         */
        val ATTRIBUTE_CLASSES = arrayOf("boolean", "number", "string", "select", "multi_select")
        const val ATTRIBUTE_CLASS_BOOLEAN = "boolean"
        const val ATTRIBUTE_CLASS_NUMBER = "number"
        const val ATTRIBUTE_CLASS_STRING = "string"
        const val ATTRIBUTE_CLASS_SELECT = "select"
        const val ATTRIBUTE_CLASS_MULTI_SELECT = "multi_select"

        const val REGION_COUNTRY = "country"
        const val REGION_STATE = "state"
        const val REGION_REGION = "region"

        const val SORT_KEY = "sort"
        const val SORT_VALUE_PRICE_ASC = "price_asc"
        const val SORT_VALUE_PRICE_DESC = "price_desc"
        const val SORT_VALUE_ALPHA_ASC = "alpha_asc"
        const val SORT_VALUE_ALPHA_DESC = "alpha_desc"

        const val PREPROCESSING_MATCH_KEY = "match"
        const val PREPROCESSING_MATCH_SPELLING_VALUE = 4

        /**
         * getTopCat returns a category id only when it is at most TOPCAT_EXTRAS.
         */
        const val TOPCAT_BEER = 2
        const val TOPCAT_WINE = 3
        const val TOPCAT_LIQUOR = 4
        const val TOPCAT_EXTRAS = 5

        const val ENCODING_UTF8 = "UTF-8"
        /**
         * Holds the same nine values as the PARAM_KEY_* constants, in a different order, and
         * recognizedParam is a membership test on it.
         */
        val PARAM_KEYS = arrayOf("c", "t", "b", "r", "co", "st", "dc", "p", "q")

        /**
         * Linear scan that returns the first facet with an equal key; null or empty input gives
         * null, and later duplicates are never reached.
         */
        fun getFacet(facets: List<Facet>?, key: String): Facet? {
            if (!facets.isNullOrEmpty()) {
                for (f in facets) {
                    if (f.key == key) {
                        return f
                    }
                }
            }
            return null
        }

        /**
         * Mutates the caller's list: only the first facet keyed "q" is removed, and it is returned
         * so the query can be handled apart from the other filters.
         */
        fun getAndRemoveQueryFacet(facets: ArrayList<Facet>): Facet? {
            val queryFacet = getFacet(facets, FACET_KEY_QUERY)
            if (queryFacet != null) {
                facets.remove(queryFacet)
            }
            return queryFacet
        }

        fun hasQuery(facets: List<Facet>): Boolean {
            return getFacet(facets, FACET_KEY_QUERY) != null
        }

        /**
         * Takes the value of the first option of the query facet, falling back to "" when there is
         * no facet, no options or a null value.
         */
        fun getQuery(facets: List<Facet>): String {
            return getFacet(facets, FACET_KEY_QUERY)?.options?.firstOrNull()?.value ?: ""
        }

        /**
         * Appends to the given list and returns that same list, so a second call adds a second
         * query intent rather than replacing the first.
         */
        fun addQueryToFacetIntents(facetIntents: ArrayList<FacetIntent>, query: String): ArrayList<FacetIntent> {
            facetIntents.add(FacetIntent(FACET_KEY_QUERY, query))
            return facetIntents
        }

        fun getFacetIntent(intents: List<FacetIntent>?, key: String): FacetIntent? {
            if (!intents.isNullOrEmpty()) {
                for (i in intents) {
                    if (i.key == key) {
                        return i
                    }
                }
            }
            return null
        }

        fun hasQueryIntent(facetIntents: List<FacetIntent>): Boolean {
            return getFacetIntent(facetIntents, FACET_KEY_QUERY) != null
        }

        /**
         * Returns "" when no query intent exists, so a null result can only come from an intent
         * whose value is null.
         */
        fun getQueryIntent(facetIntents: List<FacetIntent>): String? {
            val facetIntent = getFacetIntent(facetIntents, FACET_KEY_QUERY)
            return if (facetIntent != null) facetIntent.value else ""
        }

        /**
         * Path segments take priority, and query parameters are read only when the path yields no
         * intents. The matched value must parse as an Int; a missing facet becomes -1 through the
         * "-1" default, and a non-numeric value throws inside the try and is also reported as -1.
         * Path keys are the short PARAM_KEY_* forms (for example "c"), so the key passed must
         * match whichever source is used.
         */
        fun getFacetIdFromUrl(url: String?, key: String): Int {
            try {
                val fromPath = facetsFromPath(url)
                val facet = if (Tools.notEmpty(fromPath))
                    fromPath.find { f -> f.key == key }
                else
                    facetsFromParams(Uri.parse(url)).find { f -> f.key == key }
                return (facet?.value ?: "-1").toInt()
            } catch (e: Exception) {
                Tools.dlog(TAG, e.toString())
                return -1
            }
        }

        /**
         * Searches the attribute classes held by App, so the result is null until those
         * definitions are loaded or when no class has the id.
         */
        fun getProductAttributeClass(classId: Int): ProductAttributeClass? {
            val attrs = App.getInstance().productAttributeClasses
            return attrs.find { a -> a.classId == classId }
        }

        /**
         * Matching is by prefix: the first definition whose key starts with the given key wins, so
         * "abv" would match a definition keyed "abv_pct", and an empty key matches the first
         * definition.
         */
        fun getProductAttributeByKey(classId: Int, key: String): ProductAttributeDefinition? {
            return getProductAttributeClass(classId)?.attributes?.find { pa -> pa.key.orEmpty().startsWith(key) }
        }

        /**
         * The title, style and type lookups fall back to the key itself, "" and
         * ATTRIBUTE_CLASS_STRING respectively when no definition matches.
         */
        fun getProductAttributeTitle(classId: Int, key: String): String {
            return getProductAttributeByKey(classId, key)?.title ?: key
        }

        fun getProductAttributeStyle(classId: Int, key: String): String {
            return getProductAttributeByKey(classId, key)?.style ?: ""
        }

        fun getProductAttributeType(classId: Int, key: String): String {
            return getProductAttributeByKey(classId, key)?.type ?: ATTRIBUTE_CLASS_STRING
        }

        fun isRecognizedProductAttribute(classId: Int, key: String): Boolean {
            val attribute = getProductAttributeByKey(classId, key)
            return attribute != null && attribute.type in ATTRIBUTE_CLASSES
        }

        /**
         * Orders the product's attributes by the definition order of the class and drops any
         * attribute that has no definition. If two attributes share a key, the later one replaces
         * the earlier in the map, and a null key is stored under "". For example, definitions
         * [abv, ibu] with attributes [ibu, color, abv] give [abv, ibu]. An unknown class gives an
         * empty list.
         */
        fun sortProductAttributesByClass(classId: Int, attributes: List<ProductAttribute>): ArrayList<ProductAttribute> {
            val sorted = ArrayList<ProductAttribute>()
            val attrDefinitionsClass = getProductAttributeClass(classId)
            val attrMap = HashMap<String, ProductAttribute>().apply {
                attributes.forEach { put(it.key ?: "", it) }
            }
            attrDefinitionsClass?.attributes?.forEach { pa ->
                attrMap.get(pa.key)?.let { sorted.add(it) }
            }
            return sorted
        }

        @JvmStatic
        fun getSelectedFacetOptions(facetList: List<Facet>, integer: Int? = null, key: String? = null): Int {
            var count = 0
            if (Tools.notEmpty(facetList)) {
                for (facet in facetList) {
                    if (integer == null || integer == -1 || facet.selectedFacetOptions.first().valueInt != integer) {
                        if (!Tools.notEmpty(key) || facet.key == key) { // If key is specified, only count that facet
                            count += facet.selectedFacetOptions.size
                        }
                    }
                }
            }
            return count
        }

        /**
         * Returns the match at zero-based position x among items satisfying predicate, so x = 2
         * returns the third match. The counter rises only on matches before position x; a negative
         * x breaks on the first match and gives null, as does having too few matches.
         */
        fun <T> List<T>.xthItemOf(x: Int, predicate: (T) -> Boolean): T? {
            var i = 0
            for (item in this) {
                if (predicate(item)) {
                    if (i >= x) {
                        if (i == x) {
                            return item
                        }
                        break
                    } else i++
                }
            }
            return null
        }

        /** [xthIndexOf] for callers that pass the list as an argument. */
        @JvmName("xthIndexOfIn")
        fun <T> xthIndexOf(list: List<T>, x: Int, predicate: (T) -> Boolean): Int = list.xthIndexOf(x, predicate)

        /**
         * Same counting as xthItemOf but returns the list index of that match, or -1.
         */
        fun <T> List<T>.xthIndexOf(x: Int, predicate: (T) -> Boolean): Int {
            var i = 0
            for (item in withIndex()) {
                if (predicate(item.value)) {
                    if (i >= x) {
                        if (i == x) {
                            return item.index
                        }
                        break
                    } else i++
                }
            }
            return -1
        }

        /**
         * True only for non-query keys that carry no brackets, raw or percent-encoded (%5B and %5D
         * are [ and ]). For example "bid" becomes the array parameter "bid%5B%5D", while "q" and
         * "p[min]" are written as they are.
         */
        fun addBracketsInParam(key: String): Boolean {
            return key != FACET_KEY_QUERY && !key.contains('[') && !key.contains(']')  && !key.contains("%5B")  && !key.contains("%5D")
        }

        /**
         * Splits on "-" and drops trailing empty pieces; for example "/shop/c12-b5" yields the
         * pieces "/shop/c12" and "b5", which parse to (c, 12) and (b, 5). Pieces that do not parse
         * are skipped.
         */
        fun facetsFromPath(path: String?): ArrayList<FacetIntent> {
            val output = ArrayList<FacetIntent>()
            path?.split("-")?.dropLastWhile { it.isEmpty() }?.forEach { facetStr ->
                    val facetIntent = getFacetIntentFromPath(facetStr)
                    if (facetIntent != null) {
                        output.add(facetIntent)
                    }
                }

            return output
        }

        /**
         * Only the last "/" segment is read, and it is cut into runs of digits, lowercase letters
         * or uppercase letters; any other character is skipped by the regex.
         */
        fun getFacetIntentFromPath(path: String): FacetIntent? {
            val splitStr = path.split("/").dropLastWhile { it.isEmpty() }
            val lastSegment = splitStr.lastOrNull() ?: ""
            val pieces = "([0-9]+|[a-z]+|[A-Z]+)".toRegex().findAll(lastSegment).map { it.value }.toList()

            // A single run is either "r", which becomes ("r", "0"), or a number, which becomes a
            // "p" intent; for example "4471" gives ("p", "4471"). Any other single word fails
            // parseInt, is logged and gives null.
            if (pieces.isNotEmpty() && pieces.size < 2) {
                val it = pieces[0]
                return if (Tools.notEmpty(it)) {
                    if (it == "r") {
                        FacetIntent(it, "0")
                    } else {
                        try {
                            FacetIntent("p", "${Integer.parseInt(it)}")
                        } catch (nfe: NumberFormatException) {
                            Log.e(TAG, nfe.toString()); null
                        }
                    }
                } else null
            } else if (pieces.size >= 2) {
                val key = pieces[0]
                val value = pieces[1]
                if (key.isNotEmpty() && value.isNotEmpty() && recognizedParam(key)) {
                    return FacetIntent(key, value)
                } else return null
            }
            return null
        }

        /**
         * prefix is used as a regex and must be followed by a digit. Every matching segment
         * overwrites output, so the last one wins; for example "/a/p12/" with prefix "p" gives
         * "12", and no match gives "".
         */
        fun getIdFromString(path: String, prefix: String): String {
            var output = ""
            val parts = path.split("/").dropLastWhile { it.isEmpty() }
            val pattern = prefix + "[\\d].*"
            parts.map { it ->
                if (it.matches(pattern.toRegex())) {
                    output = it.replace(prefix, "")
                }
            }
            return output
        }

        /**
         * Removes "[]" and "%5B%5D" from the whole URI string, values included, before parsing
         * again, so "bid[]=3&bid[]=7" is read as the key "bid" with two values, each becoming its
         * own intent.
         */
        fun facetsFromParams(uri: Uri): ArrayList<FacetIntent> {
            val output = ArrayList<FacetIntent>()
            var uriString = uri.toString()
            uriString = uriString.replace("\\[\\]".toRegex(), "")
            uriString = uriString.replace("%5B%5D", "")
            val newUri = Uri.parse(uriString)
            newUri.queryParameterNames?.forEach { paramName ->
                newUri.getQueryParameters(paramName)?.forEach { value ->
                    val facetIntent = parseFacetFromParam(paramName, value)
                    if (facetIntent != null) {
                        output.add(facetIntent)
                    }
                }
            }
            return output
        }

        fun parseFacetFromParam(key: String, value: String): FacetIntent {
            val keyStripped = key
                    .replace("\\[\\]".toRegex(), "")
                    .replace("%5B%5D", "")
            var ret: FacetIntent
            if (keyStripped.endsWith("_min")) {
                ret = FacetIntent(keyStripped.substringBefore("_min"), value.toDoubleOrNull(), null)
            } else if (keyStripped.endsWith("_max")) {
                ret = FacetIntent(keyStripped.substringBefore("_max"), null, value.toDoubleOrNull())
            } else {
                ret = FacetIntent(keyStripped, value)
            }
            return ret
        }

        fun recognizedParam(key: String): Boolean {
            return key in PARAM_KEYS
        }

        /**
         * Returns a category only when the list holds exactly one facet, that facet is the
         * category facet, and it has exactly one selected option; an empty list or anything else
         * gives null.
         */
        fun getSingleCategory(selectedFacets: List<Facet>): SimpleCategory? {
            if (selectedFacets.size <= 1) {
                if (Tools.notEmpty(selectedFacets)) {
                    val cidFacet = selectedFacets[0]
                    if (cidFacet.key == FACET_KEY_CATEGORY && cidFacet.selectedFacetOptions.size == 1) {
                        val option = cidFacet.selectedFacetOptions[0]
                        try {
                            // Avoid NFEs that crash app
                            val cid = Integer.parseInt(option.value ?: "0")
                            return SimpleCategory(cid, option.label, null)
                        } catch (nfe: NumberFormatException) {
                            Log.e(TAG, nfe.toString())
                        }

                    }
                }
                return null
            } else return null
        }

        @JvmStatic
        fun getTopCat(facets: List<Facet>): Int {
            if (Tools.notEmpty(facets)) {
                facets.forEach { facet ->
                    val options = facet.options
                    if (facet.key == FACET_KEY_CATEGORY && options != null) {
                            var min = Int.MAX_VALUE
                            options.forEach {
                                val value = it.value
                                if (Tools.notEmpty(value) && value != "null") {
                                    val intValue = Integer.parseInt(value ?: "0")
                                    if (intValue < min) {
                                        min = intValue
                                    }
                                }
                            }
                        if (min <= TOPCAT_EXTRAS) return min
                    }
                }
            }
            return -1
        }

        @JvmStatic
        fun haveSelectedStoresChanged(oldStores: List<Facet.Option>): Boolean {
            var changed = true

            // First check if any stickied stores are no longer selected in local filter
            val newStores = App.getInstance().getFacetOptionsFiltered(FACET_KEY_STORE, true)
            if (newStores.size == oldStores.size) {
                changed = false
                newStores.forEach { option ->
                    if (!oldStores.any { it.label.orEmpty().startsWith(option.label.orEmpty()) }) {
                        changed = true
                    }
                }
            }
            return changed
        }

        /**
         * Keeps categories in order, up to the relatedCategoriesLimit toggle (5 when toggles or
         * the value is null). Categories that App does not find in its counts are skipped and use
         * no slot. A null categoryId is treated as 0, and the placeholder is chosen from
         * Tools.getTopCat on the category path, not from getTopCat here.
         */
        fun filterUnavailableCategories(source: String, categories: List<Category>): List<CategoryTile> {
            val tiles = ArrayList<CategoryTile>()
            var catNum = 0

            val relatedCategoriesLimit = App.getInstance().toggles?.relatedCategoriesLimit ?: 5
            categories.forEach {
                if (catNum < relatedCategoriesLimit && App.getInstance().isCategoryInCounts(it.categoryId ?: 0)) {
                    val tile = CategoryTile(source, it.name, it.clickUrl, it.imageUrl, it.categoryId ?: 0, UITools.getTopCatPlaceholderRes(Tools.getTopCat(it.categoryPath)))
                    tiles.add(tile)
                    catNum++
                }
            }
            return tiles
        }

        @JvmStatic
        fun getAvailabilityForPrice(availabilities: List<Availability>, price: String?): Availability? {
            availabilities.forEach { availability ->
                if (availability.price == price) {
                    return availability
                }
            }
            return null
        }

        @JvmStatic
        fun writeFacetsToParams(params: ArrayList<Pair<String, String>>, facets: List<Facet>) {
            for (facet in facets) {
                val key = facet.key
                val options = facet.options ?: continue
                if (key == null) continue
                for (option in options) {
                    if (facet.type == FACET_TYPE_RANGE) {
                        if (option.selected == true) {
                            if (option.min != null) {
                                params.add(Pair("$key%5B${FACET_KEY_MIN}%5D", "${option.min}"))
                            }
                            if (option.max != null) {
                                params.add(Pair("$key%5B${FACET_KEY_MAX}%5D", "${option.max}"))
                            }
                        }
                    } else {
                        if (option.selected == true) {
                            // URL Encoding can fail.
                            var value: String = try {
                                URLEncoder.encode(option.value, ENCODING_UTF8)
                            } catch (e: Exception) {
                                Log.d(TAG, "URL encoding failed")
                                // On failure the raw value is sent unencoded, and a null value
                                // becomes "".
                                option.value ?: ""
                            }

                            if (CatalogTools.addBracketsInParam(key)) {
                                params.add(Pair(key + "%5B%5D", value))
                            } else {
                                params.add(Pair(key, value))
                            }
                        }
                    }
                }
            }
        }

        @JvmStatic
        fun sortAvailsByStickiedStores(availabilities: List<Availability>, stickyStores: List<Facet.Option>, excludeUnsticked: Boolean = false): List<Availability> {
            return if (stickyStores.isEmpty()) {
                availabilities
            } else {
                val stickied = mutableListOf<Availability>()
                val unstickied = mutableListOf<Availability>()

                // Separate stickied out of availabilities
                availabilities.forEach {
                    // Each availability is tested alone by wrapping it in a one-item list.
                    if (availsContainsStickiedStore(listOf(it), stickyStores)) {
                        stickied.add(it)
                    } else {
                        unstickied.add(it)
                    }
                }

                // Concatenate them back together
                ArrayList<Availability>().also {
                    it.addAll(stickied)
                    if (!excludeUnsticked) it.addAll(unstickied)
                }
            }
        }

        @JvmStatic
        fun sortVariantsByStickiedStores(variants: List<Variant>, stickyStores: List<Facet.Option>): List<Variant> {
            return if (stickyStores.isEmpty()) {
                variants
            } else {
                val stickied = mutableListOf<Variant>()
                val unstickied = mutableListOf<Variant>()

                // Separate stickied out of variants
                variants.forEach {
                    val avails = it.availabilities ?: ArrayList()
                    if (availsContainsStickiedStore(avails, stickyStores)) {
                        stickied.add(it)
                    } else {
                        unstickied.add(it)
                    }
                }

                // Concatenate them back together
                ArrayList<Variant>().also {
                    it.addAll(stickied)
                    it.addAll(unstickied)
                }
            }
        }

        // Tells whether any availability belongs to a stickied store, matched by store id prefix.
        @JvmStatic
        fun availsContainsStickiedStore(availabilities: List<Availability>, stickyStores: List<Facet.Option>): Boolean {
            // With no sticky stores every availability counts as stickied, so both sort helpers
            // would put everything in the first group.
            return if (stickyStores.isEmpty()) {
                true // default case
            } else {
                (availabilities.any { a -> stickyStores.any { s -> s.value.orEmpty().startsWith("${a.storeId}") } })
            }
        }

        @JvmStatic
        @JvmOverloads
        fun writeFacetsToUrl(url: StringBuilder, facets: List<Facet>?, onlyFirstSeparator: Boolean = false): StringBuilder {
            var hasSeen = false
            if (!facets.isNullOrEmpty()) {
                for (facet in facets) {
                    val key = facet.key
                    val options = facet.options
                    if (key == null || options == null) continue
                    for (option in options) {
                        if (facet.type == FACET_TYPE_RANGE) {
                            if (option.selected == true) {
                                if (option.min != null) {
                                    url.append(if (!onlyFirstSeparator || hasSeen) "&" else "").append(key).append("[").append(FACET_KEY_MIN).append("]=").append(option.min!!.toDouble())
                                } else {
                                    // An unset min is still written, as a bare "key[min]" with no
                                    // value.
                                    url.append(if (!onlyFirstSeparator || hasSeen) "&" else "").append(key).append("[").append(FACET_KEY_MIN).append("]")
                                }
                                if (option.max != null) {
                                    // The max part always starts with "&", because the min part
                                    // has already been written before it.
                                    url.append("&").append(key).append("[").append(FACET_KEY_MAX).append("]=").append(option.max!!.toDouble())
                                } else {
                                    url.append("&").append(key).append("[").append(FACET_KEY_MAX).append("]")
                                }
                                // Set only after a selected option has been written, so facets
                                // with nothing selected do not use up the separator-free first
                                // position.
                                hasSeen = true
                            }
                        } else {
                            if (option.selected == true) {
                                // URL Encoding can fail.
                                val value: String = try {
                                    URLEncoder.encode(option.value, ENCODING_UTF8)
                                } catch (e: Exception) {
                                    Log.d(TAG, "URL encoding failed")
                                    option.value ?: ""
                                }

                                url.append(if (!onlyFirstSeparator || hasSeen) "&" else "").append(key)
                                if (CatalogTools.addBracketsInParam(key)) {
                                    url.append("%5B%5D")
                                }
                                url.append("=").append(value)
                                hasSeen = true
                            }
                        }
                    }
                }
            }
            return url
        }

    }
}
