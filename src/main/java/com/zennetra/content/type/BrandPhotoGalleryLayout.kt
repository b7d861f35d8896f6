/*
 * Lists the gallery layouts by their server spelling. safeValueOf compares each constant's
 * rawValue exactly and returns UNKNOWN__ when none matches, for example for "three_across".
 */
package com.zennetra.content.type

import com.apollographql.apollo.api.EnumValue

enum class BrandPhotoGalleryLayout(override val rawValue: String): EnumValue {
	ONE_ACROSS(rawValue = "one_across"),
	TWO_ACROSS(rawValue = "two_across"),
	TWO_ACROSS_ONE_ACROSS(rawValue = "two_across_one_across"),
	/**
	 * Constant for unknown enum values
	 */
	UNKNOWN__(rawValue = "UNKNOWN__");

	companion object {
		fun safeValueOf(rawValue: String): BrandPhotoGalleryLayout {
			for (v in values()) {
				if (v.rawValue == rawValue) return v
			}
			return UNKNOWN__
		}
	}
}
