/*
 * Lists region depths as the server names them. safeValueOf matches rawValue exactly and returns
 * UNKNOWN__ for unlisted or differently cased values.
 */
package com.zennetra.content.type

import com.apollographql.apollo.api.EnumValue

enum class RegionDepth(override val rawValue: String): EnumValue {
	COUNTRY(rawValue = "country"),
	STATE(rawValue = "state"),
	REGION(rawValue = "region"),
	/**
	 * Constant for unknown enum values
	 */
	UNKNOWN__(rawValue = "UNKNOWN__");

	companion object {
		fun safeValueOf(rawValue: String): RegionDepth {
			for (v in values()) {
				if (v.rawValue == rawValue) return v
			}
			return UNKNOWN__
		}
	}
}
