/*
 * A BaseEvent carrying a category's name and id with its list of subcategory counts.
 */
package com.zennetra.Zennetra.events

import com.zennetra.Zennetra.model.CategoryCount

class SubcategoriesEvent(
    val name: String,
    val categoryId: Int,
    val subcategories: List<CategoryCount>
) : BaseEvent()
