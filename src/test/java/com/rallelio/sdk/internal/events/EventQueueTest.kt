/*
 * Checks that EventQueue keeps added events in a file under the given directory and name, so that
 * a new queue on the same directory sees them in the order they were added. They stay there until
 * remove drops them from the front. Each queue is closed with test_close before the next one is
 * opened on the same file. A null directory still lets add, remove and size work.
 */
package com.rallelio.sdk.internal.events

import com.rallelio.sdk.internal.api.models.ClientEventDTO
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventQueueTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Every event has the same timestamp and placement property, so peek results differ only by
     * name. The placement check at the end shows that properties come back from the file too.
     */
    private fun event(name: String) = ClientEventDTO(name, 1000L, JSONObject().put("placement_id", "p1"))

    @Test
    fun queuedEventsSurviveANewQueueOnTheSameFileUntilRemoved() {
        val dir = folder.newFolder()
        val first = EventQueue(dir, "btn-events")
        first.add(event("a"))
        first.add(event("b"))
        first.add(event("c"))
        first.test_close()

        val second = EventQueue(dir, "btn-events")
        assertEquals(3, second.size())
        assertEquals(listOf("a", "b"), second.peek(2).map { it.toJsonObject().getString("name") })

        // remove(2) drops the two oldest, "a" and "b", so the next queue holds only "c".
        second.remove(2)
        second.test_close()

        val third = EventQueue(dir, "btn-events")
        assertEquals(1, third.size())
        assertEquals("c", third.peek()!!.toJsonObject().getString("name"))
        assertEquals("p1", third.peek()!!.toJsonObject().getJSONObject("properties").getString("placement_id"))
    }

    @Test
    fun withoutADirectoryEventsAreKeptInMemory() {
        val queue = EventQueue(null, "btn-events")
        queue.add(event("a"))
        queue.remove()
        assertEquals(0, queue.size())
    }
}
