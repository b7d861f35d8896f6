/*
 * Carries a list of popular region counts; the total stays private.
 */
package com.zennetra.Zennetra.events

import com.zennetra.Zennetra.model.RegionCount

class PopularRegionsEvent(private val total: Int, val popularRegions: List<RegionCount>) : ApiResponse()
