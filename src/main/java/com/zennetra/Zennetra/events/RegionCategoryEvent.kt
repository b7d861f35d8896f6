/*
 * Carries a category name and its subregion counts; the category id stays private.
 */
package com.zennetra.Zennetra.events

import com.zennetra.Zennetra.model.RegionCount

class RegionCategoryEvent(private val categoryId: Int, val categoryName: String,
                          val subregions: List<RegionCount>) : ApiResponse()
