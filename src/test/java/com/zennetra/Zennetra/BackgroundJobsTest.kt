/*
 * Drives background work against the ShopBackend that TestShop.start returns: click-stream
 * batches, the push token upload, push notifications and their open tracking, the share and
 * referral receivers, an in-app message dialog and one price helper. setUp changes the backend's
 * toggles by reflection and swaps the App's Volley queue for one that has no cache and uses
 * TestShop's network. Each test then polls with TestShop.waitFor until the backend has recorded a
 * request, and reads the request bodies back with received(list). tearDown stops the backend after
 * every test.
 */
package com.zennetra.Zennetra

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.android.volley.RequestQueue
import com.android.volley.toolbox.NoCache
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import com.iterable.iterableapi.IterableApi
import com.iterable.iterableapi.IterableInAppMessage
import com.zennetra.Zennetra.activities.main.MainActivity
import com.zennetra.Zennetra.analytics.AnalyticsTracker
import com.zennetra.Zennetra.push.ZennetraMessagingService
import com.zennetra.Zennetra.push.ZennetraTrackMessageOpenService
import com.zennetra.Zennetra.util.ReferralIntentReceiver
import com.zennetra.Zennetra.util.ShareIntentReceiver
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import com.zennetra.backend.ShopBackend

@RunWith(RobolectricTestRunner::class)
class BackgroundJobsTest {

    private lateinit var app: App

    @Before
    fun setUp() {
        // The backend must be started before the App instance and its toggles are used below.
        val backend = TestShop.start()
        app = App.getInstance()
        // The stand-in's toggles ask for a flush on every event (interval 0); the start chain loads them.
        val data = ShopBackend::class.java.getDeclaredField("data").apply { isAccessible = true }.get(backend)
        val root = data.javaClass.getDeclaredField("root").apply { isAccessible = true }.get(data) as JsonObject
        root.getAsJsonObject("toggles").addProperty("click_stream_interval", 0)
        // With NoCache, a repeated request is not answered from a cache. The queue must be
        // started, or its requests are never dispatched.
        val queue = RequestQueue(NoCache(), TestShop.UrlConnectionNetwork())
        queue.start()
        // Replaces the App's private requestQueue so that the App's own requests go through this
        // queue.
        ReflectionHelpers.setField(app, "requestQueue", queue)
    }

    @After
    fun tearDown() = TestShop.stop()

    /**
     * setup() runs the activity through create, start and resume, launched with
     * TestShop.bootOpened.
     */
    private fun start(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, TestShop.bootOpened).setup().get()

    /**
     * Each click_stream request body holds an events array, and a body without one counts as
     * empty. For example, batches of 2 and 3 events give a flat list of 5.
     */
    private fun streamEvents(list: String) =
        TestShop.backend.received(list).flatMap { it.getAsJsonArray("events") ?: com.google.gson.JsonArray() }.map { it.asJsonObject }


    /** The event stream's batches (EventStreamRollUpModel) go to the toggles' click-stream URL. */
    @Test
    fun screenViewAndAddToCartReachTheEventStream() {
        // Signing in first makes the screens start in their signed-in state.
        TestShop.signIn()
        val activity = start()
        // The bourbon from its card on the home feed, added from Downtown Wine & Spirits' row.
        TestShop.addToCartFromHome(activity, "Old Barrel Kentucky Bourbon", "Downtown Wine & Spirits")
        // Batches are sent asynchronously, so the test waits for the addToCart event before
        // reading the stream.
        TestShop.waitFor("add-to-cart event") { streamEvents("click_stream").any { it.get("action")?.asString == "addToCart" } }
        val events = streamEvents("click_stream")
        // The product page is expected to report a screen view named after catalog item 1007.
        assertTrue(events.any { it.get("type").asString == "screenView" && it.get("screenName")?.asString == "CatalogItem:1007" })
        val add = events.first { it.get("action")?.asString == "addToCart" }
        assertEquals("ecommerce", add.get("category").asString)
        // The first line of cartContents names the item and the store it was added from.
        val content = add.getAsJsonArray("cartContents")[0].asJsonObject
        assertEquals("1007", content.get("item").asString)
        assertEquals("101", content.get("store_id").asString)
    }

    @Test
    fun clickStreamEventsAreFlushed() {
        TestShop.signIn()
        val activity = start()
        // A push flushes the buffer once the interval has passed since the last flush: the next screen's event does.
        TestShop.waitFor("a moment on the home tab") { true }
        // Moving to the account tab produces the next event, which pushes the earlier buffered
        // ones out.
        TestShop.tap(activity.findViewById<View>(R.id.navigation_account))
        // A lambda so that every call re-reads what the backend has received by then.
        val screens = { streamEvents("click_stream").mapNotNull { it.get("screenName")?.asString } }
        TestShop.waitFor("the home's screen view in the click stream") { "Authenticated Home" in screens() }
        // The first batch received is expected to be tagged androidBatch.
        assertEquals("androidBatch", TestShop.backend.received("click_stream")[0].getAsJsonObject("metaData").get("eventType").asString)
        // The start chain's screen first, then the main screen's.
        assertTrue(screens().toString(), screens().indexOf("Boot Screen") in 0 until screens().indexOf("Authenticated Home"))
    }

    @Test
    fun pushTokenReachesTheBackend() {
        TestShop.signIn()
        // create() runs the service's onCreate without starting it, so its callbacks can be called
        // directly.
        val service = Robolectric.buildService(ZennetraMessagingService::class.java).create().get()
        service.onNewToken("fcm-token-1")
        TestShop.waitFor("push token") { TestShop.backend.received("push_token").isNotEmpty() }
        // The token handed to onNewToken is expected in the backend's push_token body unchanged.
        assertEquals("fcm-token-1", TestShop.backend.received("push_token")[0].get("token").asString)
    }

    @Test
    fun pushMessageNotificationOpensLaunchActivity() {
        TestShop.signIn()
        val service = Robolectric.buildService(ZennetraMessagingService::class.java).create().get()
        // Two order notifications a minute apart, both shown: each, tapped in turn, opens its own order.
        for (order in listOf(5001, 5002)) {
            // A data-only message: header, title and click_url are all given as data entries.
            service.onMessageReceived(RemoteMessage.Builder("app").setData(mapOf(
                "header" to "Order on its way", "title" to "Your driver is close", "click_url" to "shopapp://orders/$order")).build())
            // Moves the main looper's clock forward a minute between the two messages.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1))
        }
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // For each notification shown, the test replays its tap intent into the open-tracking
        // service and collects the data URI of the activity that service starts.
        val opened = shadowOf(manager).allNotifications.map { notification: Notification ->
            val tap = shadowOf(notification.contentIntent)
            // Infix and binds tighter than !=, so this masks the flags with FLAG_IMMUTABLE before
            // comparing with 0.
            assertTrue("a PendingIntent needs FLAG_IMMUTABLE on Android 12+", tap.flags and PendingIntent.FLAG_IMMUTABLE != 0)
            Robolectric.buildService(ZennetraTrackMessageOpenService::class.java, tap.savedIntent).create().startCommand(0, 1)
            // nextStartedActivity removes the intent it returns, so each pass of the loop sees the
            // activity started by its own notification.
            shadowOf(app).nextStartedActivity.also { assertEquals(LaunchActivity::class.java.name, it.component?.className) }.dataString
        }
        // Sorted, because the order in which the manager lists the notifications is not relied on.
        assertEquals(listOf("shopapp://orders/5001", "shopapp://orders/5002"), opened.sorted())
    }

    @Test
    fun shareAndReferralReceiversTrackTheChosenApp() {
        val chosen = ComponentName("com.example.chat", "Chat")
        app.sendBroadcast(Intent(app, ShareIntentReceiver::class.java)
            .putExtra(Intent.EXTRA_CHOSEN_COMPONENT, chosen).putExtra("SHARE_URL", "https://shop.example/p1007"))
        app.sendBroadcast(Intent(app, ReferralIntentReceiver::class.java).putExtra(Intent.EXTRA_CHOSEN_COMPONENT, chosen))
        // Idling the main looper delivers the two broadcasts to their receivers.
        shadowOf(Looper.getMainLooper()).idle()
        val hits = AnalyticsTracker.getTracker(app)!!.sentHits
        // The hits are keyed by the analytics parameters for event action (&ea) and label (&el);
        // the share hit is expected to carry the shared URL as its label.
        assertTrue(hits.toString(), hits.any { it["&ea"] == "Shared" && it["&el"] == "https://shop.example/p1007" })
        // The referral hit's label joins the chosen package with the Invite source.
        assertTrue(hits.toString(), hits.any { it["&ea"] == "Share Channel" && it["&el"] == "Channel:com.example.chat|Source:Invite" })
    }

    @Test
    fun inAppMessageIsShownByTheHandler() {
        TestShop.signIn()
        val activity = start()
        // The message is built straight from a JSONObject whose fields are the ones the handler is
        // expected to show.
        IterableApi.getInstance().inAppManager.receive(IterableInAppMessage(JSONObject()
            .put("banner_type", "bottom_modal").put("headline", "Free delivery today")
            .put("sub_copy", "On every order today").put("primary_button_cta", "Shop now")))
        shadowOf(Looper.getMainLooper()).idle()
        // The handler is expected to show the message as a dialog, and getLatestDialog returns the
        // last one shown.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Free delivery today", dialog.findViewById<TextView>(R.id.headlineText).text.toString())
        assertEquals("On every order today", dialog.findViewById<TextView>(R.id.subCopyText).text.toString())
        // Accepting closes the sheet.
        TestShop.tap(dialog.findViewById(R.id.primaryButton))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!dialog.isShowing)
    }

    @Test
    fun negativePriceKeepsItsSignWhenCombined() {
        // "$5" is not a Kotlin string template, because a template needs an identifier after $.
        // The sum is 5.00 - 2.00 = 3.00.
        assertEquals("$3.00", com.zennetra.Zennetra.util.OrderTools.combinePriceStrings("$5.00", "-$2.00"))
        // 1.00 - 2.00 = -1.00: the minus sign comes before the dollar sign.
        assertEquals("-$1.00", com.zennetra.Zennetra.util.OrderTools.combinePriceStrings("$1.00", "-$2.00"))
    }
}
