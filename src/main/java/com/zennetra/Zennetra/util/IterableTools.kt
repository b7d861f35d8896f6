/*
 * Links the app's user identity and in-app messages to the Iterable SDK. A guest browser gets a
 * random placeholder email that is stored locally and set on the SDK, and at login that
 * placeholder is either moved to the real email through updateEmail or skipped in favour of a
 * plain setEmail. InAppHandler turns each incoming message's custom payload into an
 * IterablePayload and, for bottom_modal banners, posts it on the app event bus and removes the
 * message. showInAppMessage later renders such a payload as a bottom sheet on MainActivity, while
 * other helpers update a user data field and unsubscribe push channels.
 */
package com.zennetra.Zennetra.util

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.activities.main.MainActivity
import com.zennetra.Zennetra.analytics.AnalyticsTracker
import com.zennetra.Zennetra.events.ApiResponse
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.iterable.iterableapi.IterableApi
import com.iterable.iterableapi.IterableInAppHandler
import com.iterable.iterableapi.IterableInAppMessage
import org.json.JSONException
import org.json.JSONObject

object IterableTools {
    /**
     * Filled by InAppHandler from the message's custom payload, so any key missing there arrives
     * here as an empty string.
     */
    data class IterablePayload(
        val bannerType: String,
        val headline: String,
        val orderId: String,
        val subCopy: String,
        val primaryButtonText: String,
        val primaryButtonClickUrl: String,
        val secondaryButtonText: String,
        val secondaryButtonClickUrl: String,
        val eventCategory: String,
        val eventAction: String
    )

    /**
     * Carries a payload over the app event bus from InAppHandler to whatever subscriber shows it.
     */
    class InAppMessageEvent(val payload: IterablePayload): ApiResponse()

    /**
     * Iterable push channels and their channel IDs.
     */
    enum class PushChannel(val id: Int) {
        /**
         * This id is what unsubscribeChannels sends to Iterable as an unsubscribed channel ID.
         */
        PUSH_MARKETING_CHANNEL(28120)
    }

    @JvmStatic
    fun handleGuestBrowse() {
        // Empty means no guest placeholder exists yet, either on first guest use or after
        // handleUserLogin cleared it.
        val placeholderEmail = StorageTools.placeholderEmail
        if (placeholderEmail.isEmpty()) {
            val id: String = AnalyticsTracker.instance.createRandomId(20) + "-android@placeholder.email"
            // Stored before it is passed to setEmail, so the next launch takes the else branch.
            StorageTools.putPlaceholderEmail(id)
            IterableApi.getInstance().setEmail(id)
            // Runs only when a new placeholder is made, so new_user is tracked once per
            // placeholder.
            IterableApi.getInstance().track("new_user", JSONObject(mutableMapOf("user_type" to "mobileapp", "source" to "android")))
        } else {
            IterableApi.getInstance().setEmail(placeholderEmail)
        }
    }

    @JvmStatic
    @JvmOverloads
    fun handleUserLogin(userEmail: String, runnable: Runnable? = null) {
        // Both callbacks clear the placeholder and then run runnable, so runnable runs after updateEmail
        // calls back, not right away. Only the second callback also passes userEmail to setEmail.
        if (StorageTools.placeholderEmail.isNotEmpty()) {
            IterableApi.getInstance().updateEmail(userEmail, {
                StorageTools.clearPlaceholderEmail()
                runnable?.run()
            }, { _, _ ->
                StorageTools.clearPlaceholderEmail()
                IterableApi.getInstance().setEmail(userEmail)
                runnable?.run()
            })
        } else {
            // With no placeholder stored there is no guest profile to move, so the real email is
            // set and runnable runs at once.
            IterableApi.getInstance().setEmail(userEmail)
            runnable?.run()
        }
    }

    @JvmStatic
    fun setABTestGroups(group: String) {
        val dataFields = JSONObject()
        // A JSONException is only printed; updateUser is still called, with an empty object if put failed.
        try {
            dataFields.put("testingsegment", group)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        IterableApi.getInstance().updateUser(dataFields)
    }

    @JvmStatic
    fun showInAppMessage(activity: MainActivity, payload: IterablePayload) {
        val inAppDialog = BottomSheetDialog(activity, R.style.BottomSheetDialogStyle)
        val layout: View = activity.layoutInflater.inflate(R.layout.bottomsheet_iterable, null)

        // Set the headline
        val headline: TextView = layout.findViewById(R.id.headlineText)
        headline.text = payload.headline

        // Set the subcopy
        val subCopy: TextView = layout.findViewById(R.id.subCopyText)
        subCopy.text = payload.subCopy

        // Set the positive button text
        val positiveButton: Button = layout.findViewById(R.id.primaryButton)
        positiveButton.text = payload.primaryButtonText

        // Set the negative button text
        val negativeButton: Button = layout.findViewById(R.id.secondaryButton)
        negativeButton.text = payload.secondaryButtonText

        // dismiss does not fire the cancel listener, so an accepted banner never also records a
        // decline or opens the secondary URL.
        positiveButton.setOnClickListener {
            AnalyticsTracker.instance.trackIterableAccepted(activity, activity.getCurrentScreenName(), payload)
            NavTools.goToLink(activity, payload.primaryButtonClickUrl)
            inAppDialog.dismiss()
        }

        negativeButton.setOnClickListener {
            // cancel, unlike dismiss, runs the cancel listener below, the same path a back press
            // or outside tap takes.
            inAppDialog.cancel()
        }

        // Any cancellation counts as a decline and opens the secondary URL, even when the user
        // only closed the sheet.
        inAppDialog.setOnCancelListener {
            AnalyticsTracker.instance.trackIterableDeclined(activity, activity.getCurrentScreenName(), payload)
            NavTools.goToLink(activity, payload.secondaryButtonClickUrl)
        }

        inAppDialog.setContentView(layout)
        inAppDialog.show()

        // Sent after show, once per call, before the user picks either button.
        AnalyticsTracker.instance.trackIterableTriggered(activity, activity.getCurrentScreenName(), payload)
    }

    @JvmStatic
    fun unsubscribeChannels(vararg channels: PushChannel) {
        val unsubscribeIds: Array<Int> = if (channels.isNotEmpty()) {
            channels.map { it.id }.toTypedArray()
        } else {
            arrayOf()
        }

        // Only the unsubscribed channel IDs are given, and the other two arguments are null; with
        // no channels passed the list is empty.
        IterableApi.getInstance().updateSubscriptions(null, unsubscribeIds, null)
    }

    class InAppHandler: IterableInAppHandler {
        override fun onNewInApp(message: IterableInAppMessage): IterableInAppHandler.InAppResponse {
            val jsonData = message.customPayload

            // optString with an empty default keeps a payload without this key from throwing,
            // leaving an empty field.
            val bannerType = jsonData.optString("banner_type", "")
            val orderId = jsonData.optString("order_id", "")
            val headline = jsonData.optString("headline", "")
            val subCopy = jsonData.optString("sub_copy", "")
            val primaryButtonText = jsonData.optString("primary_button_cta", "")
            val primaryButtonUrl = jsonData.optString("primary_button_url", "")
            val secondaryButtonText = jsonData.optString("secondary_button_cta", "")
            val secondaryButtonUrl = jsonData.optString("secondary_button_url", "")
            val eventCategory = jsonData.optString("event_category", "")
            val eventAction = jsonData.optString("event_action", "")

            val payload = IterablePayload(
                bannerType,
                headline,
                orderId,
                subCopy,
                primaryButtonText,
                primaryButtonUrl,
                secondaryButtonText,
                secondaryButtonUrl,
                eventCategory,
                eventAction
            )

            // Only bottom_modal banners are posted and removed; any other message stays with the
            // in-app manager, still unshown.
            if (payload.bannerType == "bottom_modal") {
                App.instance.eventBus.post(InAppMessageEvent(payload))

                IterableApi.getInstance().inAppManager.removeMessage(message)
            }

            // SKIP stops the SDK from showing any message itself, so a bottom_modal appears only
            // through showInAppMessage.
            return IterableInAppHandler.InAppResponse.SKIP
        }
    }
}
