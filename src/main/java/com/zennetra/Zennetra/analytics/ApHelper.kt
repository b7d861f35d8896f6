/*
 * Wraps the Appsee SDK so that each public call (events, sensitive views, screens, pause/resume
 * and user ID) runs only while App reports Appsee enabled, and does nothing otherwise. Callers
 * pass the event-name and property-key constants declared here. The enabled flag is read fresh on
 * every call, so no setup order is required.
 */
package com.zennetra.Zennetra.analytics

import android.view.View

import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.util.Tools

/**
 * Appsee helper class
 */
object ApHelper {
    private val TAG: String = ApHelper::class.java.name

    /**
     * Event names passed as the first argument to event and sent to Appsee exactly as written.
     */
    val eventHomeHeader: String = "Home - Header"
    val eventHomeBeer: String = "Home - Beer"
    val eventHomeWine: String = "Home - Wine"
    val eventHomeLiquor: String = "Home - Liquor"
    val eventHomeExtras: String = "Home - Extras"
    val eventHomeDeals: String = "Home - Deals Top"
    val eventHomeLocal: String = "Home - Local Top"
    val eventHomeRecsProd: String = "Home - Recs Product"
    val eventHomeRecsView: String = "Home - Recs View All"
    val eventHomeLocalProd: String = "Home - Local Product"
    val eventHomeLocalView: String = "Home - Local View All"
    val eventHomeDealsProd: String = "Home - Deals Product"
    val eventHomeDealsView: String = "Home - Deals View All"
    val eventHomeTopProd: String = "Home - Top Picks Product"
    val eventHomeTopView: String = "Home - Top Picks View All"
    val eventHomePastProd: String = "Home - Past Purchases Product"
    val eventHomePastView: String = "Home - Past Purchases View All"
    val eventHomeFavsProd: String = "Home - Favorites Product"
    val eventHomeFavsView: String = "Home - Favorites View All"
    val eventHomeCollection: String = "Home - Collection"
    val eventHomeSearchComplete: String = "Search - Complete Search"
    val eventHeaderStore: String = "Header - Select Store"
    val eventModeDelivery: String = "Set Mode - Delivery"
    val eventModePickup: String = "Set Mode - Pickup"
    val eventAddressNew: String = "Address - New Address Entered"
    val eventAddressEdited: String = "Address - Address Edited"
    val eventPdpVariantSelected: String = "PDP - Variant Selected"
    val eventPdpTimingSelected: String = "PDP - Timing Selected"
    val eventPdpAtc: String = "PDP - ATC"
    val eventPdpRecsProd: String = "PDP - Recs Product"
    val eventOrderPlaced: String = "Place Order"
    val eventOrderTipChange: String = "Tip - Tip Option Changed"
    val eventModalSplitCart: String = "Modal - Split Cart"
    val eventModalCartOrderMin: String = "Modal - Cart Order Min Error"
    val eventModalShippingOnly: String = "Modal - Shipping Only"

    /**
     * Property keys; event adds propertyAdId itself, and callers supply the others as
     * propertyName.
     */
    val propertyAdId: String = "ID"
    val propertyPdpTiming: String = "PDP Timing"
    val propertyScreenName: String = "Screen Name"
    val propertyTipOption: String = "Tip Option"

    private fun available(): Boolean {
        return App.get().isAppseeEnabled
    }

    /**
     * Generates Java overloads taking one, two or three arguments, so Java callers can omit the
     * optional property.
     */
    @JvmOverloads
    fun event(eventName: String, propertyName: String? = null, propertyValue: String? = null) {
        if (available()) {
            val eventProperties: MutableMap<String, Any?> = hashMapOf()
            // The advertiser ID is attached to every event, even when it is null, since the map
            // allows null values.
            eventProperties.put(ApHelper.propertyAdId, App.get().advertiserId)
            // The extra property is added only when the name is non-null and Tools.notEmpty
            // accepts both name and value; for example, event(eventOrderTipChange,
            // propertyTipOption, "15%") sends {ID, Tip Option=15%}.
            if (propertyName != null && Tools.notEmpty(propertyName, propertyValue)) {
                eventProperties.put(propertyName, propertyValue)
            }
            com.appsee.Appsee.addEvent(eventName, eventProperties)
        }
    }

    /**
     * Null entries are skipped, so callers can pass views that may not exist yet.
     */
    fun markViewAsSensitive(vararg views: View?) {
        if (available()) {
            for (view in views) {
                if (view != null) {
                    com.appsee.Appsee.markViewAsSensitive(view)
                }
            }
        }
    }

    fun screenView(screenName: String) {
        if (available()) {
            val tmp: String
            // Collapses per-item screen names into one Appsee screen: "CatalogItem:42" becomes
            // "PDP" and "OrderSummary:7" becomes "Order Summary". Other names pass through
            // unchanged, and the prefix match is case-sensitive.
            if (screenName.startsWith("CatalogItem:")) {
                tmp = "PDP"
            } else if (screenName.startsWith("OrderSummary:")) {
                tmp = "Order Summary"
            } else {
                tmp = screenName
            }
            com.appsee.Appsee.startScreen(tmp)
        }
    }

    fun pause() {
        if (available()) {
            com.appsee.Appsee.pause()
        }
    }

    fun resume() {
        if (available()) {
            com.appsee.Appsee.resume()
        }
    }

    fun setUser(user_id: String) {
        if (available()) {
            com.appsee.Appsee.setUserId(user_id)
        }
    }
}
