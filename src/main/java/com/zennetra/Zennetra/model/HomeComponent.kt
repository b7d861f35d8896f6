/*
 * Names the home section kinds, including shelves and a LOADING state.
 */
package com.zennetra.Zennetra.model

enum class HomeComponent {
    TOP_LEVEL_CATS,
    REFER_FRIEND,
    SECONDARY_BANNER,
    SHELF,
    BRAND_SHELF,
    LOADING
}
