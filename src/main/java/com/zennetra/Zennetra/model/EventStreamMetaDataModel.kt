/*
 * Holds the per-batch context (device, session, user, location, address, store and shopping
 * settings) that EventStreamRollUpModel pairs with a list of events.
 */
package com.zennetra.Zennetra.model

import com.google.android.gms.maps.model.LatLng

data class EventStreamMetaDataModel(val group: String?,
                                    val adid: String,
                                    val sessionId: String,
                                    val osVersion: String,
                                    val version: String,
                                    val environment: String,
                                    val location: LatLng,
                                    val address: EventStreamAddressModel,
                                    val stores: String,
                                    val filltypes: String,
                                    val userid: String,
                                    val shoppingmode: String) {
    /**
     * These two are fixed body properties, not constructor parameters, so the generated equals,
     * hashCode, copy and toString leave them out.
     */
    val eventType: String = "androidBatch"
    val os: String = "android"
}
