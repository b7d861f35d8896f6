/*
 * Carries a list of popular category counts; the total stays private.
 */
package com.zennetra.Zennetra.events

import com.zennetra.Zennetra.model.CategoryCount

class PopularCategoriesEvent(private val total: Int, val popularCategories: List<CategoryCount>) : ApiResponse()
