package com.zennetra.Zennetra.analytics

import android.content.Context
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.model.Address
import com.zennetra.Zennetra.model.CatalogItem
import com.zennetra.Zennetra.model.kt_Availability
import com.zennetra.Zennetra.model.kt_Variant
import com.zennetra.Zennetra.util.Tools
import com.google.android.gms.analytics.Tracker
import com.google.android.gms.analytics.ecommerce.Product
import com.google.android.gms.analytics.ecommerce.ProductAction

/**
 * Every method sets the tracker's screen name before sending, so the event is reported under that
 * screen. When getDefaultTracker yields null, the elvis throws NullPointerException instead of
 * silently dropping the event.
 */
class AnalyticsHelper {

    fun gaAddressBookAddFirstAddress(context: Context, destination: String) {
        getDefaultTracker(context)?.let { tracker ->
            tracker.setScreenName("Address Book")
            sendGaEvent(tracker, "Navigation", "Address", destination)
        } ?: throw NullPointerException()
    }
    fun gaAddressBookNewAddress(context: Context) {
        getDefaultTracker(context)?.let { tracker ->
            tracker.setScreenName("Address Book")
            sendGaEvent(tracker, "Navigation", "Address Book", "New Address")
        } ?: throw NullPointerException()
    }
    fun gaAddressBookEditAddress(context: Context) {
        getDefaultTracker(context)?.let { tracker ->
            tracker.setScreenName("Address Book")
            sendGaEvent(tracker, "Navigation", "Address Book", "Edit Address")
        } ?: throw NullPointerException()
    }

    fun gaAddressViewBack(context: Context, destination: String, screenName: String) {
        getDefaultTracker(context)?.let { tracker ->
            tracker.setScreenName(screenName)
            val app = App.get()
            // A gift cart prefixes the action, giving "Gifting Checkout Address-Back".
            val actionLabel = if (app.cart.isAGift()) "Gifting " + "Checkout Address-Back" else "Checkout Address-Back"
            sendGaEvent(tracker, "Navigation", actionLabel, destination)
        } ?: throw NullPointerException()
    }

    fun gaPickAddressBack(context: Context) {
        getDefaultTracker(context)?.let { tracker ->
            tracker.setScreenName("Store Selection")
            sendGaEvent(tracker, "Navigation", "Store Selection-Back")
        } ?: throw NullPointerException()
    }

    fun gaAddressViewContinue(context: Context, destination: String, screenName: String) {
        getDefaultTracker(context)?.let { tracker ->
            tracker.setScreenName(screenName)
            val app = App.get()
            // A gift cart prefixes the action, giving "Gifting Checkout Address-Back".
            val actionLabel = if (app.cart.isAGift()) "Gifting " + "Checkout Address-Back" else "Checkout Address-Back"
            sendGaEvent(tracker, "Navigation", actionLabel, destination)
        } ?: throw NullPointerException()
    }

    fun gaAddressViewOnLoad(context: Context, screenName: String) {
        getDefaultTracker(context)?.let { tracker ->
            tracker.setScreenName(screenName)
            sendGaEvent(tracker, "ecommerce", "checkout", "Address", 2L)
        } ?: throw NullPointerException()
    }

    fun gaAddressClose(context: Context, isNewAddress: Boolean, isSaved: Boolean) {
        // The action doubles as the screen name. Only the label goes into the event, e.g. new and
        // saved gives "New Address-Save", while edit and cancelled gives "Edit Address-Cancel".
        val action = if(isNewAddress) "New Address" else "Edit Address"
        var label = if(isNewAddress) "New" else "Edit"
        label += " Address-${if(isSaved) "Save" else "Cancel"}"
        getDefaultTracker(context)?.let { tracker ->
            tracker.setScreenName(action)
            sendGaEvent(tracker, "Navigation", label)
        } ?: throw NullPointerException()
    }
    fun gaAddressEditSaved(context: Context) {
        getDefaultTracker(context)?.let { tracker ->
            tracker.setScreenName("Edit Address")
            sendGaEvent(tracker, "Address", "Saved Address Edited")
        } ?: throw NullPointerException()
    }

    fun gaAddressDelete(context: Context) {
        getDefaultTracker(context)?.let { tracker ->
            tracker.setScreenName("Edit Address")
            sendGaEvent(tracker, "Navigation", "Edit Address-Delete")
        } ?: throw NullPointerException()
    }

    fun gaAddressDeleteSaved(context: Context) {
        getDefaultTracker(context)?.let { tracker ->
            tracker.setScreenName("Edit Address")
            sendGaEvent(tracker, "Address", "Saved Address Deleted")
        } ?: throw NullPointerException()
    }

    fun gaAddressEntry(context: Context, isServiceable: Boolean, address: Address) {
        getDefaultTracker(context)?.let { tracker ->
            tracker.setScreenName("New Address")
            // The label has four "|"-separated fields: serviceability, formatted address,
            // latitude, longitude, e.g. "Serviceable|<address>|42.3|-71.0".
            sendGaEvent(tracker, "Address", "New Address Entry", "${if(isServiceable) "Serviceable" else "Not Serviceable"}|${address.formattedFullAddress}|${address.latitude}|${address.longitude}")
        } ?: throw NullPointerException()
    }

    //PDP Section

    fun gaPDPTrackRecommendations(context: Context, displayed: Boolean, catalogItemId: String, screenName: String, catalogItemIds: List<CatalogItem>) {
        getDefaultTracker(context)?.let { tracker ->
            tracker.setScreenName(screenName)
            // Recommended ids are comma-joined after the item, e.g.
            // "CatalogItem:12|RecsReturned:4,7,9". An empty list leaves "RecsReturned:" with
            // nothing after it.
            val catalogItemId = "CatalogItem:${catalogItemId}|RecsReturned:${catalogItemIds.joinToString(",") { "${it.catalogItemId}" }}"
            sendGaEvent(tracker, "Product", "Recommendations Carousel ${if(displayed) "Shown" else "Not Shown"}", catalogItemId)
        } ?: throw NullPointerException()
    }

    fun gaPDPFavoritesToggled(context: Context, selected: Boolean, catalogItemId: String, screenName: String) {
        getDefaultTracker(context)?.let { tracker ->
            tracker.setScreenName(screenName)
            val label = "Location:PDP|CatalogItem:$catalogItemId"
            // The screen name is embedded in the action, so the same toggle reports differently
            // per screen, e.g. "PDP(Favorited)".
            val action = "$screenName(${if(selected) "Favorited" else "Unfavorited"})"
            sendGaEvent(tracker, "Product", action, label)
        } ?: throw NullPointerException()
    }

    fun gaPDPVariantSelected(context: Context, catalogItemId: String, masterItemId: String, screenName: String, imageUrl: String, isVariantImage: Boolean) {
        getDefaultTracker(context)?.let { tracker ->
            tracker.setScreenName(screenName)
            // ImageType records whether the variant's own image or the catalog image was shown
            // alongside the image URL.
            val catalogItemId = "CatalogItem:${catalogItemId}|Variant:${masterItemId}|ImageType:${if(isVariantImage) "Variant" else "Catalog"}|Image:$imageUrl"
            sendGaEvent(tracker, "Product", "Variant Selected", catalogItemId)
        } ?: throw NullPointerException()
    }

    fun gaPDPTimingSelected(context: Context, catalogItemId: String, masterItemId: String, deliveryType: String, screenName: String) {
        getDefaultTracker(context)?.let { tracker ->
            tracker.setScreenName(screenName)
            val catalogItemId = "CatalogItem:${catalogItemId}|Variant:${masterItemId}|Timing:${deliveryType}"
            sendGaEvent(tracker, "Product", "Timing Selected", catalogItemId)
        } ?: throw NullPointerException()
    }

    fun gaPDPAddToCart(context: Context,
                       item: CatalogItem,
                       variant: kt_Variant,
                       availability: kt_Availability,
                       fulfillmentType: String,
                       nowOrLater: String,
                       quantity: Int,
                       screenName: String) {
        getDefaultTracker(context)?.let { tracker ->
            tracker.setScreenName(screenName)
            // Fulfillment joins the type and timing with a dash, e.g. "Fulfillment:delivery-now"
            // when callers pass those strings.
            val label = "Source:PDP|CatalogItem:${item.catalogItemId}|" +
                    "Variant:${variant.variantId}|Store:${availability.storeId}|" +
                    "Price:${availability.priceRaw}|Fulfillment:$fulfillmentType-$nowOrLater|" +
                    "Quantity:$quantity"

            // The ecommerce hit carries exactly one product, with an add action whose affiliation
            // is the store name, so the add is tied to the store that stocks it.
            val ecommProduct = ecommProduct(availability, variant, item)
            val action = ProductAction(ProductAction.ACTION_ADD).setTransactionAffiliation(availability.storeName)
            val ecommProducts: ArrayList<Product> = ArrayList<Product>()
            ecommProducts.add(ecommProduct)
            sendGaEvent(tracker, "ecommerce", "addToCart", label, products = ecommProducts, productAction = action)
        } ?: throw NullPointerException()
    }

    fun gaPDPReadMore(context: Context, catalogItemId: String, screenName: String) {
        getDefaultTracker(context)?.let { tracker ->
            tracker.setScreenName(screenName)
            val catalogItemId = "CatalogItem:${catalogItemId}"
            sendGaEvent(tracker, "Product", "Product Description Read More", catalogItemId)
        } ?: throw NullPointerException()
    }

    fun gaPDPQuantitySelected(context: Context,
                              catalogItemId: String,
                              variantId: String,
                              storeId: String,
                              oldQuantity: String,
                              newQuantity: String,
                              screenName: String) {
        getDefaultTracker(context)?.let { tracker ->
            tracker.setScreenName(screenName)
            // Old and new quantities arrive as strings and are written verbatim, so the label
            // carries whatever format the caller used.
            val label = "CatalogItem:$catalogItemId|Variant:$variantId|Store:$storeId|OldQuantity:$oldQuantity|NewQuantity:$newQuantity"
            sendGaEvent(tracker, "Product", "Quantity Selected", label)
        } ?: throw NullPointerException()
    }

    fun gaPDPDetailImpression(context: Context, catalogItemId: String, variantId: String, timing: String, impressions: List<PdpImpression>, screenName: String) {
        getDefaultTracker(context)?.let { tracker ->
            tracker.setScreenName(screenName)
            // The following lines will generate something similar to:
            //  CI123-MI555-D-A|S555-R3-P7.99-M30-F2.99|S333-R1-P2.99-M30-F5.99
            var label = StringBuilder()
            var fulfillmentType = ""
            val app = App.get()
            // A null selected fulfillment type leaves the code empty, so the header still keeps
            // its dash, e.g. "CI123-MI555--A".
            when (app.selectedFulfillmentType) {
                null -> {
                    fulfillmentType = ""
                }
                Tools.FulfillmentType.DELIVERY -> {
                    fulfillmentType = "D"
                }
                Tools.FulfillmentType.PICKUP -> {
                    fulfillmentType = "P"
                }
            }

            label.append("CI" + catalogItemId)
            label.append("-MI" + variantId)
            label.append("-" + fulfillmentType)
            label.append("-" + timing)
            // Each store adds one "|"-prefixed segment in list order. An empty impressions list
            // leaves only the item header.
            impressions.forEach { store ->
                label.append("|S" + store.storeId) //s=store
                label.append("-R" + store.rating) //r=rating
                label.append("-P" + store.price) //p=price
                label.append("-M" + store.min) //m=minimum
                // The fee is added only for delivery with timing "A". For pickup, an unset
                // fulfillment type or any other timing, each store segment ends at the minimum,
                // e.g. "|S333-R1-P2.99-M30".
                if (fulfillmentType == "D" && timing == "A") {
                    label.append("-F" + store.fee.toString()) // f=fee
                }
            }
            sendGaEvent(tracker, "ecommerce", "detailImpression", label.toString())
        } ?: throw NullPointerException()
    }

    fun gaPDPSplitCartDisplayed(context: Context, catalogItemId: String, storeToAdd: String, currentStores: List<String>, screenName: String) {
        getDefaultTracker(context)?.let { tracker ->
            tracker.setScreenName(screenName)
            // Header fields are separated by commas, but each current store id is followed by "|",
            // e.g. "CatalogItem:1,DesiredStore:5,CurrentStores:3|4|". With no current stores the
            // label ends at "CurrentStores:".
            var label = "CatalogItem:${catalogItemId},DesiredStore:$storeToAdd,CurrentStores:"
            currentStores.forEach { id ->
                label += id + "|"
            }
            sendGaEvent(tracker, "Modals", "Split Cart - Displayed", label)
        } ?: throw NullPointerException()
    }
    fun gaPDPSplitCartAccepted(context: Context, catalogItemId: String, storeToAdd: String, currentStores: List<String>, screenName: String) {
        getDefaultTracker(context)?.let { tracker ->
            tracker.setScreenName(screenName)
            // Same label format as the Displayed event, so the Displayed, Accepted and Declined
            // events can be matched on the label.
            var label = "CatalogItem:${catalogItemId},DesiredStore:$storeToAdd,CurrentStores:"
            currentStores.forEach { id ->
                label += id + "|"
            }
            sendGaEvent(tracker, "Modals", "Split Cart - Accepted", label)
        } ?: throw NullPointerException()
    }
    fun gaPDPSplitCartDeclined(context: Context, catalogItemId: String, storeToAdd: String, currentStores: List<String>, screenName: String) {
        getDefaultTracker(context)?.let { tracker ->
            tracker.setScreenName(screenName)
            // Same label format as the Displayed event, so the Displayed, Accepted and Declined
            // events can be matched on the label.
            var label = "CatalogItem:${catalogItemId},DesiredStore:$storeToAdd,CurrentStores:"
            currentStores.forEach { id ->
                label += id + "|"
            }
            sendGaEvent(tracker, "Modals", "Split Cart - Declined", label)
        } ?: throw NullPointerException()
    }

    companion object {
        const val PICKUP = "pickup"
        const val DELIVERY = "delivery"
    }
}
