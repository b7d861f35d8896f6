/*
 * Holds Survicate event and screen names as constants and builds the metadata that tags
 * click-stream and event-stream batches. Each call reads the click-stream model fresh from the App
 * singleton: delivery address, current user, stores, toggles and build info. The event-stream
 * model is built from a click-stream one, so both describe the same session with the same values.
 */
package com.zennetra.Zennetra.util

import android.os.Build
import com.google.android.gms.maps.model.LatLng
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.model.ClickStreamAddressModel
import com.zennetra.Zennetra.model.ClickStreamMetaDataModel
import com.zennetra.Zennetra.model.EventStreamAddressModel
import com.zennetra.Zennetra.model.EventStreamMetaDataModel

/**
 * Survicate event and screen names, and the session metadata sent with each click-stream batch.
 */
object AnalyticsTools {

    /**
     * These names are sent as literal strings. The beer, wine and liquor order events are separate
     * from the general placed_order event.
     */
    const val SURVICATE_EVENT_PLACED_ORDER = "placed_order"
    const val SURVICATE_EVENT_PLACED_ORDER_BEER = "placed_order_beer"
    const val SURVICATE_EVENT_PLACED_ORDER_WINE = "placed_order_wine"
    const val SURVICATE_EVENT_PLACED_ORDER_LIQUOR = "placed_order_liquor"
    const val SURVICATE_SCREEN_ORDER_CONFIRMATION = "order_confirmation"

    /** Who, where and what build a click-stream batch comes from, for the given session. */
    @JvmStatic
    fun createClickStreamMetaDataModel(sessionTimeStamp: String): ClickStreamMetaDataModel {
        // App state is read at the moment of the call, so the model reflects whichever address,
        // user and stores are set then.
        val app = App.get()
        val address = app.deliveryAddress
        val user = app.currentUser
        // With no delivery address, location falls back to 0.0, 0.0 and every address field is
        // null. stores lists each store id in order, while filltypes keeps each delivery type
        // once: three stores with types A, A, B give "A,B".
        return ClickStreamMetaDataModel(
            group = app.toggles.group,
            adid = app.advertiserId ?: "",
            sessionId = sessionTimeStamp,
            osVersion = Build.VERSION.RELEASE ?: "",
            version = app.buildInfo?.versionName ?: "",
            environment = app.environmentName,
            location = LatLng(address?.latitude ?: 0.0, address?.longitude ?: 0.0),
            address = ClickStreamAddressModel(
                company = null,
                address1 = address?.address1,
                address2 = address?.address2,
                city = address?.city,
                state = address?.state,
                zip = address?.zip,
                countryCode = address?.countryCode
            ),
            stores = app.stores.joinToString(",") { it.storeId.toString() },
            filltypes = app.stores.map { it.deliveryType }.distinct().joinToString(","),
            userid = user?.userId?.toString() ?: "",
            shoppingmode = app.selectedFulfillmentType.name.lowercase()
        )
    }

    /** The same session metadata for an event-stream batch. */
    @JvmStatic
    fun createEventStreamMetaDataModel(sessionTimeStamp: String): EventStreamMetaDataModel {
        // Reusing the click-stream model keeps the two batches' values identical. Only the address
        // is rebuilt, with the delivery address label in first position.
        val click = createClickStreamMetaDataModel(sessionTimeStamp)
        val address = click.address
        return EventStreamMetaDataModel(
            group = click.group,
            adid = click.adid,
            sessionId = click.sessionId,
            osVersion = click.osVersion,
            version = click.version,
            environment = click.environment,
            location = click.location,
            address = EventStreamAddressModel(App.get().deliveryAddress?.label, address.address1, address.address2,
                address.city, address.state, address.zip, address.countryCode),
            stores = click.stores,
            filltypes = click.filltypes,
            userid = click.userid,
            shoppingmode = click.shoppingmode
        )
    }
}
