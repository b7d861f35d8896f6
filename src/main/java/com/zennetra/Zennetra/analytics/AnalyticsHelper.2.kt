package com.zennetra.Zennetra.analytics

import android.content.Context
import android.util.Log
import com.appsflyer.AppsFlyerLib
import com.appsflyer.AppsFlyerProperties
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.Constants
import com.zennetra.Zennetra.model.Address
import com.zennetra.Zennetra.model.ClickStreamEventModel
import com.zennetra.Zennetra.model.User
import com.zennetra.Zennetra.util.Tools
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.google.android.gms.analytics.ecommerce.Product
import com.google.android.gms.analytics.ecommerce.ProductAction

object AnalyticsHelper {

    val TAG = javaClass.name

    private fun sendGaEvent(t: Tracker, category: String?, action: String?, label: String? = null, value: Long? = null, products: ArrayList<Product>? = null, productAction: ProductAction? = null, setNonInteractionToFalse: Boolean = false) {

        // The click-stream copy is pushed before the GA hit is built, and whatever
        // Constants.SEND_GA_EVENTS says. It carries only category, action, label and value, never
        // products or custom dimensions.
        val clickStreamEventModel = ClickStreamEventModel("event", hitTimestamp, category, action, label, value)

        sendClickStreamEvent(clickStreamEventModel)

        val builder = HitBuilders.EventBuilder()

        if (category != null) {
            builder.setCategory(category)
        }

        if (action != null) {
            builder.setAction(action)
        }

        if (label != null) {
            builder.setLabel(label)
        }

        if (value != null) {
            builder.setValue(value)
        }

        // The !! below depends on this check excluding a null list.
        if (Tools.notEmpty(products)) {
            for (product in products!!) {
                builder.addProduct(product)
            }
        }
        if (productAction != null) {
            builder.setProductAction(productAction)
        }

        // When the flag is false no non-interaction value is set at all, so the hit keeps the
        // builder's default.
        if (setNonInteractionToFalse) {
            builder.setNonInteraction(false)
        }

        // Dimensions 9, 10 and 11 go on every event sent through here. Changing an index moves the
        // value into a different dimension slot in reporting.
        builder.setCustomDimension(11, abacadabaStatus)
        builder.setCustomDimension(9, sessionTimestamp)
        builder.setCustomDimension(10, hitTimestamp)

        // Dimension 13 is added only when sendDeliveryModeEvent() returns true.
        if (sendDeliveryModeEvent()) {
            builder.setCustomDimension(13, deliveryMode)
        }

        val params = builder.build()

        internalSendGaEvent(t, params)
    }

    private fun sendClickStreamEvent(event: ClickStreamEventModel) {
        if (App.get().togglesModel.usesClickStream!!) {
            App.get().pushToClickStream(event)
        }
    }

    private fun internalSendGaEvent(t: Tracker, params: Map<String, String>) {
        // With sending off, the hit is still built and the click-stream copy has already gone out.
        // Only the GA send is skipped, and the blocked hit is logged with a running counter.
        if (Constants.SEND_GA_EVENTS) {
            readableLogGAEvent("GA EVENT FIRED", params, t)
            t.send(params)
        } else {
            Log.d(TAG, "GA EVENT BLOCKED [" + App.get().incrementAndGetGAEventCounter() + "]: " + params.toString())
        }
    }

    private fun sendAfEvent(context: Context, eventType: String, map: Map<String, Any>) {
        if (App.get().isAppsFlyerEnabled) {
            Log.d(TAG, "AF EVENT SENT")

            val user = App.get().user
            // The email is set with the SHA1 crypt type before every tracked event, so each event
            // carries the current user's email. A null or empty email is skipped.
            if (user != null) {
                val email = App.get().user.email
                if (email != null && !email.isEmpty()) {
                    AppsFlyerLib.getInstance().setUserEmails(AppsFlyerProperties.EmailsCryptType.SHA1, email)
                }
            }

            AppsFlyerLib.getInstance().trackEvent(context, eventType, map)
        } else {
            Log.d(TAG, "AF EVENT BLOCKED")
        }
    }


    // Misc events

    fun setAAID(context: Context, aaid: String) {
        // An empty aaid sends nothing to either GA or AppsFlyer.
        if (Tools.notEmpty(aaid)) {
            val t = getDefaultTracker(context)!!
            // The same id is written to both dimension 8 and dimension 12.
            val builder = HitBuilders.EventBuilder()
                    .setCustomDimension(8, aaid)
                    .setCustomDimension(12, aaid) as HitBuilders.EventBuilder

            builder.setNonInteraction(false)
            sendGaEvent(t, builder)

            if (App.get().isAppsFlyerEnabled) {
                AppsFlyerLib.getInstance().setAndroidIdData(aaid)
            }
        }
    }

    fun gaPushCampaign(context: Context, url: String) {

        val t = getDefaultTracker(context)!!
        // A screen name set on the tracker stays on it and goes out with later hits from the same
        // tracker, not just this one.
        t.setScreenName("campaign")

        val builder = HitBuilders.EventBuilder()
                .setCampaignParamsFromUrl(url) as HitBuilders.EventBuilder

        builder.setNonInteraction(false)
        sendGaEvent(t, builder)
    }

    fun gaPushCampaign(context: Context, gclid: String?, campaign: String, term: String, source: String, medium: String, content: String) {

        val t = getDefaultTracker(context)!!
        t.setScreenName("campaign")

        val builder = HitBuilders.EventBuilder()

        // gclid is added only when non-null and non-empty. The utm_* fields below are always set,
        // even when empty.
        if (gclid != null && !gclid.isEmpty()) {
            builder.set("gclid", gclid)
        }

        val nonInteraction = builder
                .set("utm_campaign", campaign)
                .set("utm_term", term)
                .set("utm_medium", medium)
                .set("utm_source", source)
                .set("utm_content", content) as HitBuilders.EventBuilder

        nonInteraction.setNonInteraction(false)
        sendGaEvent(t, nonInteraction)
    }

    fun gaTrackBack(context: Context, to: String, from: String) {
        val t = getDefaultTracker(context)!!
        t.setScreenName(from)
        // The action is the origin screen plus "-Back", and the label is the destination. For
        // example, from "Cart" to "Home" gives action "Cart-Back" and label "Home".
        sendGaEvent(t, "Navigation", from + "-Back", to)
    }

    fun gaCategoriesTabSelected(context: Context, label: String) {
        val t = getDefaultTracker(context)!!
        t.setScreenName("Categories")
        sendGaEvent(t, "Navigation", "Categories", label)
    }

    fun gaCategoriesBrowseSelected(context: Context, category: String) {
        val t = getDefaultTracker(context)!!
        t.setScreenName("Categories")
        sendGaEvent(t, "Navigation", "Categories", "Browse-$category")
    }

    fun gaCollectionsTabSelected(context: Context, label: String) {
        val t = getDefaultTracker(context)!!
        t.setScreenName("Discover")
        sendGaEvent(t, "Navigation", "Discover", label)
    }

    fun gaCollectionsBrowseSelected(context: Context, collection: String) {
        val t = getDefaultTracker(context)!!
        t.setScreenName("Discover")
        sendGaEvent(t, "Navigation", "Discover", "Discover-$collection")
    }

    fun gaDealsTabSelected(context: Context, label: String) {
        val t = getDefaultTracker(context)!!
        t.setScreenName("Deals")
        sendGaEvent(t, "Navigation", "Deals", label)
    }

    fun gaDealsBrowseSelected(context: Context, deal: String) {
        val t = getDefaultTracker(context)!!
        t.setScreenName("Deals")
        sendGaEvent(t, "Navigation", "Deals", "Browse-$deal")
    }

    fun gaOnboardingNewAddressEntry(context: Context, address: Address?, serviceable: Boolean) {
        val t = getDefaultTracker(context)!!
        t.setScreenName("Onboarding")
        // The label is built as "Serviceable|<formattedFullAddress>|<latitude>|<longitude>|",
        // always ending in a pipe. A null address leaves just "Serviceable|" or "Not
        // Serviceable|".
        var serviceableAddress = ""
        if (serviceable) serviceableAddress += "Serviceable|" else serviceableAddress += "Not Serviceable|"
        if (address != null) serviceableAddress += address.formattedFullAddress + "|"
        if (address != null) serviceableAddress += address.latitude.toString() + "|"
        if (address != null) serviceableAddress += address.longitude.toString() + "|"
        sendGaEvent(t, "Address", "New Address Entry-Onboarding", serviceableAddress)
    }

    fun gaOnboardingLoginSignup(context: Context) {
        val t = getDefaultTracker(context)!!
        t.setScreenName("Onboarding")
        sendGaEvent(t, "Navigation", "Onboarding", "Log In / Sign Up")
    }

    fun gaOnboardingLogin(context: Context) {
        val t = getDefaultTracker(context)!!
        t.setScreenName("Log In / Sign Up")
        sendGaEvent(t, "User", "Login", "Onboarding")
    }

    fun gaSignupComplete(context: Context, user: User, inCheckout: Boolean) {
        val t = getDefaultTracker(context)!!
        t.setScreenName("Log In / Sign Up")
        val insert = if (inCheckout) "Checkout" else "Normal"
        val label = if (user.is_corporate) "Corporate" else "Personal"
        // For example, a corporate user with id 42 signing up in checkout gives action "New
        // Account Creation-Checkout Signup Page" and label "Corporate|UserID:42".
        sendGaEvent(t, "User", "New Account Creation-$insert Signup Page", label + "|UserID:" + user.user_id)
    }

    fun gaPasswordReset(context: Context) {
        val t = getDefaultTracker(context)!!
        t.setScreenName("Log In / Sign Up")
        sendGaEvent(t, "Navigation", "Login", "Password Reset")
    }

    fun gaPasswordResetSubmitted(context: Context) {
        val t = getDefaultTracker(context)!!
        t.setScreenName("Password Reset")
        sendGaEvent(t, "User", "Password Reset Submitted", "Onboarding")
    }

    fun gaPasswordResetCanceled(context: Context) {
        val t = getDefaultTracker(context)!!
        t.setScreenName("Password Reset")
        sendGaEvent(t, "Navigation", "Password Reset-Back")
    }

    fun gaPasswordChangeBack(context: Context) {
        val t = getDefaultTracker(context)!!
        t.setScreenName("Change Password")
        sendGaEvent(t, "Navigation", "Change Password-Cancel")
    }

    fun gaPasswordChangeUpdate(context: Context) {
        val t = getDefaultTracker(context)!!
        t.setScreenName("Change Password")
        sendGaEvent(t, "Navigation", "Change Password-Update")
    }

    fun gaHeaderAddress(context: Context, screenName: String) {
        val t = getDefaultTracker(context)!!
        t.setScreenName(screenName)
        sendGaEvent(t, "Navigation", "Header-$screenName", "Address Dropdown")
    }

    fun gaHeaderCart(context: Context, screenName: String) {
        val t = getDefaultTracker(context)!!
        t.setScreenName(screenName)
        sendGaEvent(t, "Navigation", "Header-$screenName", "Cart")
    }

    fun gaBottomBar(context: Context, destinationTab: String, originScreen: String) {
        val t = getDefaultTracker(context)!!
        t.setScreenName(originScreen)
        sendGaEvent(t, "Navigation", "Footer-$originScreen", destinationTab)
    }

    fun gaActiveOrderTapped(context: Context) {
        val t = getDefaultTracker(context)!!
        t.setScreenName("Authenticated Home")
        sendGaEvent(t, "Navigation", "Authenticated Home", "Order Summary")
    }

    fun gaHomeGiftingBanner(context: Context, screenName: String) {
        val t = getDefaultTracker(context)!!
        t.setScreenName(screenName)
        sendGaEvent(t, "Navigation", screenName, "Gifting")
    }

    fun gaTopLevelCategory(context: Context, categoryName: String) {
        // The screen name and the "<screen>-Categories" action both come from getHomeAuthString().
        gaBrowseCategory(context, getHomeAuthString(), categoryName)
    }

    fun gaBrowseCategory(context: Context, screen: String, categoryName: String) {
        val t = getDefaultTracker(context)!!
        t.setScreenName(screen)
        sendGaEvent(t, "Navigation", "$screen-Categories", "Browse-$categoryName")
    }

    fun gaPastPurchasesViewAll(context: Context) {
        val t = getDefaultTracker(context)!!
        t.setScreenName("Authenticated Home")
        sendGaEvent(t, "Navigation", "Authenticated Home", "Favorites-Past Purchases")
    }

    fun gaSavedItemsSortSelected(context: Context, sort: Int) {
        val t = getDefaultTracker(context)!!
        t.setScreenName("Favorites")
        var sortString = ""
        // Any sort value other than 0 or 1 sends an empty label.
        when (sort) {
            0 -> sortString = "Default"
            1 -> sortString = "Name: A-Z"
        }
        sendGaEvent(t, "Favorites", "Sort Applied", sortString)
    }
}
