package com.zennetra.Zennetra.model

/**
 * Each call builds a new ETA displayed as "60 min", numeric fields zero.
 */
internal fun emptyEta(): EtaModel {
    return EtaModel(0, 0, 0, 0, "60 min")
}
