/*
 * Availability keywords, each constant carrying the lowercase string that incoming values are
 * compared against.
 */
package com.zennetra.Zennetra.util

enum class Availabilities(val value: String) {
    NOW("now"),
    LATER("later"),
    TODAY("today"),
    SHIPPING("shipping"),
    MULTIPLE_OPTIONS("multiple_options")
}
