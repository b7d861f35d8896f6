/*
 * A BaseEvent carrying a category id and name with its list of region counts.
 */
package com.zennetra.Zennetra.events

import com.zennetra.Zennetra.model.RegionCount

class SubregionsEvent(
        val categoryId: Int,
        val categoryName: String,
        val subregions: List<RegionCount>
) : BaseEvent()
