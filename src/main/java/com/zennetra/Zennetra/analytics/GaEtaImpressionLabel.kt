/*
 * Turns a store ID into an ETA label from App.getEta, for example S7-EL20-EH40-ED followed by the
 * display value, or S7-N/A when no ETA exists.
 */
package com.zennetra.Zennetra.analytics

import com.zennetra.Zennetra.App

internal object GaEtaImpressionLabel: (String) -> CharSequence {
    override fun invoke(storeId: String): CharSequence {
        val eta = App.get().getEta(storeId)

        return if (eta != null) ("S$storeId-EL${eta.low}-EH${eta.high}-ED${eta.display}") else ("S$storeId-N/A")
    }
}
