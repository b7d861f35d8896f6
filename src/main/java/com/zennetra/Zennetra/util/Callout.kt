/*
 * Enumerates callouts and pairs each constant with its own distinct storageKey string.
 */
package com.zennetra.Zennetra.util

enum class Callout(val storageKey: String) {
    BROWSE("callout_browse_v2"),
    TOOLBAR("callout_toolbar_v2"),
    BARCODE_SCANNER("callout_barcode_scanner"),
    PDP_PRODUCT_REVIEWS("callout_pdp_reviews"),
    PDP_MY_REGISTRY("callout_pdp_my_registry"),
    ACCOUNT_MY_REVIEWS("callout_my_reviews")
}
