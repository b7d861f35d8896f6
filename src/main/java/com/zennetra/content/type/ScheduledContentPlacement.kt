/*
 * Lists where scheduled content may be placed. safeValueOf matches the server string exactly, so
 * "Browse" or any new placement maps to UNKNOWN__.
 */
package com.zennetra.content.type

import com.apollographql.apollo.api.EnumValue

enum class ScheduledContentPlacement(override val rawValue: String): EnumValue {
	BROWSE(rawValue = "browse"),
	SEARCH_RESULT(rawValue = "search_result"),
	/**
	 * Constant for unknown enum values
	 */
	UNKNOWN__(rawValue = "UNKNOWN__");

	companion object {
		fun safeValueOf(rawValue: String): ScheduledContentPlacement {
			for (v in values()) {
				if (v.rawValue == rawValue) return v
			}
			return UNKNOWN__
		}
	}
}
