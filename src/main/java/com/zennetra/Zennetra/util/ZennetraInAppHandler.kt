/*
 * Handles incoming Iterable in-app messages by copying string fields from the message's custom
 * payload into an IterablePayload. Only messages whose banner_type is "bottom_modal" are posted to
 * the app event bus.
 */
package com.zennetra.Zennetra.util

import com.zennetra.Zennetra.App
import com.iterable.iterableapi.IterableApi
import com.iterable.iterableapi.IterableInAppHandler
import com.iterable.iterableapi.IterableInAppMessage
import org.json.JSONObject

class ZennetraInAppHandler : IterableInAppHandler {
    override fun onNewInApp(message: IterableInAppMessage): IterableInAppHandler.InAppResponse {
        val payloadJson: JSONObject = message.customPayload

        // optString with an empty default turns a missing key into "" instead of an exception, so
        // every field ends up as a non-null string.
        val bannerType = payloadJson.optString("banner_type", "")
        val orderId = payloadJson.optString("order_id", "")
        val headline = payloadJson.optString("headline", "")
        val subCopy = payloadJson.optString("sub_copy", "")
        val primaryButtonCta = payloadJson.optString("primary_button_cta", "")
        val primaryButtonUrl = payloadJson.optString("primary_button_url", "")
        val secondaryButtonCta = payloadJson.optString("secondary_button_cta", "")
        val secondaryButtonUrl = payloadJson.optString("secondary_button_url", "")
        val eventCategory = payloadJson.optString("event_category", "")
        val eventAction = payloadJson.optString("event_action", "")

        // The arguments are positional, so their order must match the parameters of
        // IterablePayload's constructor.
        val payload = IterablePayload(
            bannerType,
            headline,
            orderId,
            subCopy,
            primaryButtonCta,
            primaryButtonUrl,
            secondaryButtonCta,
            secondaryButtonUrl,
            eventCategory,
            eventAction
        )

        if (payload.bannerType == "bottom_modal") {
            App.instance.eventBus.post(InAppMessageEvent(payload))
            IterableApi.getInstance().inAppManager.A(message, null, null)
        }
        // SKIP is returned for every message, bottom_modal or not, so the SDK is not asked to
        // display any of them itself.
        return IterableInAppHandler.InAppResponse.SKIP
    }
}
