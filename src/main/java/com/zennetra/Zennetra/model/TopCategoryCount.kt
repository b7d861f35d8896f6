/*
 * Pairs a top-level category's id, name and item count with its subcategory counts.
 */
package com.zennetra.Zennetra.model

data class TopCategoryCount (
        val id: Int,
        val name: String,
        val item_count: Int,
        val subcategories: List<CategoryCount>
)
