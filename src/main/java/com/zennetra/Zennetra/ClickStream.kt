/*
 * Buffers click-stream events in memory and sends them in batches through the injected service.
 * pushEvent appends under a lock and calls flush once more than delay milliseconds have passed
 * since the last flush. flush moves the whole buffer out under the same lock, wraps it with
 * session metadata and reports it.
 */
package com.zennetra.Zennetra

import android.util.Log
import com.zennetra.Zennetra.injection.DaggerZennetraInjectionComponent
import com.zennetra.Zennetra.model.ClickStreamEventModel
import com.zennetra.Zennetra.model.ClickStreamRollUpModel
import com.zennetra.Zennetra.util.AnalyticsTools
import javax.inject.Inject

data class ClickStream(val delay: Int, val sessionTimeStamp: String) {

    val tag = ClickStream::class.java.name

    @Inject
    lateinit var zennetraService: ZennetraService

    /**
     * Modified under lock in pushEvent, clearCacheWithoutFlush and flush.
     */
    var streamCache = ArrayList<ClickStreamEventModel>()
    var lock: Any = Any()
    var lastFlush = System.currentTimeMillis()

    init {
        // Dagger DI
        DaggerZennetraInjectionComponent.create().inject(this)
    }

    /**
     * The delay is checked only when an event arrives: with a delay of 5000, an event pushed 6000
     * ms after the last flush sends the whole buffer, including itself.
     */
    fun pushEvent(event: ClickStreamEventModel) {
        synchronized(lock) {
            streamCache.add(event)
        }

        // Check if time since last flush is older than delay, if so flush
        if (System.currentTimeMillis() - lastFlush > delay)
            flush()
    }

    fun clearCacheWithoutFlush() {
        synchronized(lock) {
            streamCache.clear()
        }
    }

    fun flush() {
        // The timestamp resets even when there is nothing to send.
        lastFlush = System.currentTimeMillis()

        val eventsToFlush = ArrayList<ClickStreamEventModel>()

        synchronized(lock) {
            val eventsToPack = collectEventsToFlush()
            eventsToFlush.addAll(eventsToPack)
            // Collecting and removing happen in one locked section, so an event pushed at the same
            // time is either sent now or kept for the next flush.
            removeFlushableEvents()
        }

        // The report runs outside the lock, so pushEvent is not held up while it runs.
        if (eventsToFlush.size > 0) {
            val metaData = AnalyticsTools.createClickStreamMetaDataModel(sessionTimeStamp)
            val rollUpModel =  ClickStreamRollUpModel(metaData, eventsToFlush)

            Log.d(tag, "FLUSHING")
            zennetraService.reportClickStreamEvents(rollUpModel)
        }
    }

    /**
     * Marks every buffered event as flushed so that removeFlushableEvents drops exactly these; it
     * takes no lock itself.
     */
    fun collectEventsToFlush(): List<ClickStreamEventModel> {
        val flushableEvents = ArrayList<ClickStreamEventModel>()

        streamCache.forEach {
            it.flushed = true
            flushableEvents.add(it)
        }

        return flushableEvents
    }

    private fun removeFlushableEvents() {
        streamCache.removeAll{it.flushed}
    }
}
