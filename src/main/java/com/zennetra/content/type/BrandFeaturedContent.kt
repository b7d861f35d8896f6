/*
 * Holds the featured content types for a brand. safeValueOf matches rawValue exactly and falls
 * back to UNKNOWN__ for any unrecognised string.
 */
package com.zennetra.content.type

import com.apollographql.apollo.api.EnumValue

enum class BrandFeaturedContent(override val rawValue: String): EnumValue {
	VIDEO(rawValue = "video"),
	IMAGE(rawValue = "image"),
	/**
	 * Constant for unknown enum values
	 */
	UNKNOWN__(rawValue = "UNKNOWN__");

	companion object {
		fun safeValueOf(rawValue: String): BrandFeaturedContent {
			for (v in values()) {
				if (v.rawValue == rawValue) return v
			}
			return UNKNOWN__
		}
	}
}
