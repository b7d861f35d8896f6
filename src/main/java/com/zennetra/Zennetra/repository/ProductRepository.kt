package com.zennetra.Zennetra.repository

import com.zennetra.Zennetra.model.Availability
import com.zennetra.Zennetra.model.Facet
import com.zennetra.Zennetra.model.FacetType
import com.zennetra.Zennetra.model.StoreSortResponseStore
import com.zennetra.Zennetra.repository.api.encoded

/**
 * The .not() applies to the whole bracket check: true only for keys other than "q" with no raw or
 * percent-encoded bracket. "brand" gives true; "q" and "tags[]" give false.
 */
private fun shouldAddBracketsInParam(key: String) : Boolean =
    key != "q" &&
            (key.contains("[") ||
                    key.contains("]") ||
                    key.contains("%5B") ||
                    key.contains("%5D"))
        .not()

/**
 * Returns this list reordered and sized to match other's storeIds. A storeId in other that is
 * missing here throws. If ids repeat here, the last index wins.
 */
fun List<Availability>.sortByMatchingIds(
    other: List<StoreSortResponseStore>
): List<Availability> {

    val firstListIndexMap = withIndex().associate { (index, value) ->
        value.storeId to index
    }

    return other.map { value ->
        val index = firstListIndexMap[value.storeId]!!
        this[index]
    }
}

internal fun List<Facet>.toQueryMap(): Map<String, String?> {
    val queryMap = mutableMapOf<String, String?>()
    // Facets with a null key or null options are skipped. Only options whose selected is true are
    // kept.
    filter {
        it.key != null && it.options != null
    }.flatMap { facet ->
        facet.options!!
            .filter { it.selected == true }.map {
                FacetOptionUi(
                    option = it,
                    type = if (facet.type == "range") {
                        FacetType.RANGE
                    } else {
                        FacetType.MULTISELECT
                    },
                    facetKey = facet.key!!
                )
            }
    }.forEach {
        when(it.type) {
            FacetType.RANGE -> {
                it.option.min?.let { min ->
                    queryMap.put(it.facetKey + "[min]", min.toDouble().toString())
                }
                it.option.max?.let { max ->
                    queryMap.put(it.facetKey + "[max]", max.toDouble().toString())
                }
            }
            FacetType.MULTISELECT -> {
                // A null value becomes "". If encoding throws, the raw value is sent instead.
                val encodedValue = try {
                    it.option.value?.encoded() ?: ""
                } catch (e: Exception) {
                    it.option.value
                }
                if (shouldAddBracketsInParam(it.facetKey))
                    queryMap.put(it.facetKey + "[]", encodedValue)
                else
                    queryMap.put(it.facetKey, encodedValue)
            }
        }
    }
    return queryMap
}
