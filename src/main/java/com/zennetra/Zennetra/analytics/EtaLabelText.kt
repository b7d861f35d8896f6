/*
 * Builds a compact label from a store id and that store's ETA fields, e.g. "S12-N/A" when the app
 * has no ETA for store "12".
 */
package com.zennetra.Zennetra.analytics

import com.zennetra.Zennetra.App

object EtaLabelText : (String) -> CharSequence {
    override fun invoke(storeId: String): CharSequence {
        val eta = App.getInstance().getStoreEta(storeId)
        return if (eta == null) {
            "S$storeId-N/A"
        } else {
            "S$storeId-EL${eta.low}-EH${eta.high}-ED${eta.display}"
        }
    }
}
