package com.zennetra.Zennetra.model

/**
 * Each call builds a new ETA labelled "60 min", numeric fields zero, last two null.
 */
internal fun emptyEta(): EtaModel {
    return EtaModel("60 min", 0, 0, 0, 0, null, null)
}
