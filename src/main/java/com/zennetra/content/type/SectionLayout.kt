package com.zennetra.content.type

import com.apollographql.apollo.api.EnumValue

/**
 * How a content section of a category or gifting page lays out its blocks.
 */
enum class SectionLayout(override val rawValue: String): EnumValue {
	HEADER(rawValue = "header"),
	SMALL_GRID(rawValue = "small_grid"),
	LARGE_GRID(rawValue = "large_grid"),
	PRICE(rawValue = "price"),
	LIST(rawValue = "list"),
	SMALL_LIST(rawValue = "small_list"),
	/**
	 * Constant for unknown enum values
	 */
	UNKNOWN__(rawValue = "UNKNOWN__");

	companion object {
		fun safeValueOf(rawValue: String): SectionLayout {
			for (v in values()) {
				if (v.rawValue == rawValue) return v
			}
			return UNKNOWN__
		}
	}
}
