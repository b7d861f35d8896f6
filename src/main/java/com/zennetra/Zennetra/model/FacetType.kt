/*
 * Lists the facet kinds, each paired with its lowercase string.
 */
package com.zennetra.Zennetra.model

enum class FacetType(value: String) {
    RANGE("range"),
    MULTISELECT("multiselect")
}
