/*
 * Carries a category name and its subcategory counts; the total stays private.
 */
package com.zennetra.Zennetra.events

import com.zennetra.Zennetra.model.CategoryCount

class CategoryListEvent(val name: String, private val total: Int,
                        val subcategories: List<CategoryCount>) : ApiResponse()
