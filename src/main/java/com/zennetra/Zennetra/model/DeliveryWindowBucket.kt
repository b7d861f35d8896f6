/*
 * Holds one day's delivery windows in an insertion-ordered map from a date key to a time label and
 * availability flag. The three getters turn that map into parallel lists, and their indexes line
 * up because each getter walks the same entries in the same order.
 */
package com.zennetra.Zennetra.model

import android.util.Pair

class DeliveryWindowBucket(
    val dayOfWeekLabel: String,
    val dateLabel: String,
    val trackingLabel: String
) {

    val timeRangeMap = linkedMapOf<String,Pair<String, Boolean>>()

    /**
     * Reusing a date key replaces its label and flag but keeps its original position.
     */
    fun addDeliveryWindows(date: String, timeLabel: String, isAvailable: Boolean) {
        timeRangeMap[date] = Pair.create(timeLabel, isAvailable )
    }

    fun getTimeAvailability(): ArrayList<Boolean> {
        val availabilityList = arrayListOf<Boolean>()
        timeRangeMap.entries.forEach {
            availabilityList.add(it.value.second)
        }
        return availabilityList
    }

    fun getTimeLabels(): ArrayList<String> {
        val timesList = arrayListOf<String>()
        timeRangeMap.entries.forEach {
            timesList.add(it.value.first)
        }
        return timesList
    }
    fun getTimeValues(): ArrayList<String> {
        val timesList = arrayListOf<String>()
        timeRangeMap.entries.forEach {
            timesList.add(it.key)
        }
        return timesList
    }
}
