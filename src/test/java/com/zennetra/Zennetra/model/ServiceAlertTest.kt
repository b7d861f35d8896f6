/*
 * Checks under Robolectric, which supplies Android's Parcel on the JVM, that Gson fills
 * ServiceAlert from snake_case JSON, that contains answers by the alert's store ids, and that
 * message and store ids survive a Parcel write and read.
 */
package com.zennetra.Zennetra.model

import android.os.Parcel
import com.google.gson.Gson
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServiceAlertTest {

    @Test
    fun parsesFromJsonAndSurvivesAParcel() {
        val alert = Gson().fromJson(
            """{"service_alert_id": 7, "message": "Storm delays", "store_ids": [3, 9]}""",
            ServiceAlert::class.java
        )
        assertEquals(7, alert.serviceAlertId)
        assertTrue(alert.contains(9))
        assertFalse(alert.contains(4))

        val parcel = Parcel.obtain()
        alert.writeToParcel(parcel, 0)
        // Writing leaves the Parcel's position at the end of the data, so it must be rewound
        // before CREATOR reads it back.
        parcel.setDataPosition(0)
        val copy = ServiceAlert.CREATOR.createFromParcel(parcel)
        assertEquals("Storm delays", copy.message)
        assertArrayEquals(intArrayOf(3, 9), copy.storeIds)
    }
}
