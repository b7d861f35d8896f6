/*
 * Holds the context shared by a batch of click-stream events: ad id, session, OS and app versions,
 * environment, location, address, stores, fill types, user and shopping mode.
 */
package com.zennetra.Zennetra.model

import com.google.android.gms.maps.model.LatLng

data class ClickStreamMetaDataModel (
    val group: String?,
    val adid: String,
    val sessionId: String,
    val osVersion: String,
    val version: String,
    val environment: String,
    val location: LatLng,
    val address: ClickStreamAddressModel,
    val stores: String,
    val filltypes: String,
    val userid: String,
    val shoppingmode: String
) {

    /**
     * These two values are declared in the body, so the data class leaves them out of equals,
     * hashCode, copy and toString.
     */
    val eventType = "androidBatch"

    val os = "android"

}
