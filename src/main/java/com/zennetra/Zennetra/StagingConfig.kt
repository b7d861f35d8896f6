package com.zennetra.Zennetra

/**
 * The staging servers a debug build can switch between (numbered 1..stagingCount) and the
 * build-time settings sent to them.
 */
object StagingConfig {
    /** How many staging servers there are. */
    const val stagingCount: Int = 5

    /** The staging server used when none was chosen. */
    const val defaultStaging: String = "1"

    /** The staging server reachable from outside the office network. */
    const val externalStaging: Int = 5

    /** Lets the catalog API widen the search area when nearby stores have too few results. */
    const val ALLOW_CPU_ZOOMOUT: Boolean = true
}
