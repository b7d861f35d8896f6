/*
 * Lists attribute kinds by their server spelling. safeValueOf scans for an exact, case-sensitive
 * rawValue match and returns UNKNOWN__ when nothing matches, instead of throwing.
 */
package com.zennetra.content.type

import com.apollographql.apollo.api.EnumValue

enum class AttributeKind(override val rawValue: String): EnumValue {
	BOOLEAN(rawValue = "boolean"),
	MULTI_SELECT(rawValue = "multi_select"),
	NUMBER(rawValue = "number"),
	SELECT(rawValue = "select"),
	STRING(rawValue = "string"),
	/**
	 * Constant for unknown enum values
	 */
	UNKNOWN__(rawValue = "UNKNOWN__");

	companion object {
		fun safeValueOf(rawValue: String): AttributeKind {
			for (v in values()) {
				if (v.rawValue == rawValue) return v
			}
			return UNKNOWN__
		}
	}
}
