/*
 * Holds the delivery time windows for one day, keyed by time value in insertion order. The three
 * getters each walk the same map, so their lists are parallel: index i of each refers to the same
 * window.
 */
package com.zennetra.Zennetra.model

import android.util.Pair

class DeliveryWindowBuckets (val dayOfWeekLabel : String,
                             val dateLabel : String,
                             val trackingLabel : String) {

    val timeRangeMap = LinkedHashMap<String, Pair<String, Boolean>>()

    fun addDeliveryWindows(timeValue : String, timeLabel : String, available : Boolean) {
        // Adding a time value that is already present replaces its label and availability but
        // keeps its original position, because LinkedHashMap keeps the first insertion order.
        timeRangeMap[timeValue] = Pair.create(timeLabel, available)
    }

    fun getTimeValues() : ArrayList<String> {
        val timeValues = arrayListOf<String>()
        timeRangeMap.forEach { map -> timeValues.add(map.key) }
        return timeValues
    }

    fun getTimeLabels() : ArrayList<String> {
        val timeLabels = arrayListOf<String>()
        timeRangeMap.forEach { map -> timeLabels.add(map.value.first) }
        return timeLabels
    }

    fun getTimeAvailability() : ArrayList<Boolean> {
        val available = arrayListOf<Boolean>()
        timeRangeMap.forEach { map -> available.add(map.value.second) }
        return available
    }
}
