package com.zennetra.Zennetra

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.os.Parcel
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Network
import com.android.volley.RequestQueue
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.NoCache
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.Place
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zennetra.Zennetra.activities.boot.BootActivity
import com.zennetra.Zennetra.activities.boot.OnboardActivity
import com.zennetra.Zennetra.activities.boot.SplashActivity
import com.zennetra.Zennetra.activities.main.MainActivity
import com.zennetra.Zennetra.activities.product.AvailableStoresFragment
import com.zennetra.Zennetra.model.User
import com.zennetra.Zennetra.util.StorageTools
import com.zennetra.backend.ShopBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.net.HttpURLConnection
import java.net.URL
import java.time.Clock
import java.time.ZoneId
import java.time.ZonedDateTime

/**
 * What the screen tests share: the backend stand-in at the app's API setting, the library providers that a device
 * starts from the merged manifest (Robolectric starts none), a fresh Volley queue per test, the start chain from the
 * launcher (the demo user signed in as it leaves one), the user's steps (tap, scroll, pick a place), and waiting for
 * replies that arrive on background threads.
 */
object TestShop {
    private val gson = Gson()
    lateinit var backend: ShopBackend
    private lateinit var queue: RequestQueue

    /** The screen that the last start chain ended on: what BootActivity opened (the main screen, or onboarding). */
    lateinit var bootOpened: Intent

    fun start(): ShopBackend {
        backend = ShopBackend.start(0)
        // The stores' opening hours follow the stand-in's clock: a Tuesday 1 pm in New York, whatever the hour of the run.
        ShopBackend.setClock(Clock.fixed(ZonedDateTime.of(2026, 12, 15, 13, 0, 0, 0, ZoneId.of("America/New_York")).toInstant(), ZoneId.of("UTC")))
        AppUrls.API_BASE_URL = backend.baseUrl()
        if (!com.facebook.FacebookSdk.isInitialized()) {
            Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider::class.java)
        }
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider::class.java)
        // ZennetraService keeps one static queue: a fresh one per test keeps an earlier test's replies out.
        queue = RequestQueue(NoCache(), UrlConnectionNetwork())
        queue.start()
        ReflectionHelpers.setStaticField(ZennetraService::class.java, "queue", queue)
        forgetEarlierScreens()
        return backend
    }

    /**
     * The bus is one for the process (BusModule.BUS): screens that earlier tests left open are still
     * registered and would answer this test's events. A fresh process has none, so they are dropped.
     */
    private fun forgetEarlierScreens() {
        val app = App.getInstance()
        val bus = com.zennetra.Zennetra.injection.BusModule_ProvideBusFactory.provideBus()
        fun left(registration: Any): Boolean = ReflectionHelpers.getField<Any>(registration, "target").let {
            it is Activity || it is androidx.fragment.app.Fragment || (it is App && it !== app)
        }
        ReflectionHelpers.getField<Map<Class<*>, MutableSet<Any>>>(bus, "handlersByType").values.forEach { it.removeIf(::left) }
        ReflectionHelpers.getField<MutableMap<Class<*>, Any>>(bus, "producersByType").entries.removeIf { left(it.value) }
    }

    fun stop() {
        // Replies still on their way would reach this test's screens while Robolectric sets the next test up, before
        // its app exists (its main looper runs what was posted to it): they land now, and the queue is closed.
        try {
            waitFor("the replies on their way") { requestsAnswered() && backend.quietFor(200) }
        } catch (e: AssertionError) {
            // a screen that keeps asking: its requests are cancelled below
        }
        shadowOf(Looper.getMainLooper()).idle()
        queue.cancelAll { true }
        queue.stop()
        ShopBackend.setPaymentsApproved(false)
        ShopBackend.setClock(null)
        backend.stop()
    }

    /** Volley's own network over HttpURLConnection, as Volley.newRequestQueue builds it: a status outside 2xx is an error. */
    class UrlConnectionNetwork : Network by BasicNetwork(HurlStack())

    /** A plain HTTP call to the stand-in, for a test's own setup and checks. */
    fun call(method: String, path: String, body: String? = null, token: String? = StorageTools.getToken()): JsonObject {
        val c = URL(backend.baseUrl() + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        token?.let { c.setRequestProperty("Authorization", "ZennetraUserToken $it") }
        if (body != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        return gson.fromJson(c.inputStream.reader().readText(), JsonObject::class.java)
    }

    /** A token of the demo user, from a log-in at the stand-in. */
    fun demoToken(): String = call("POST", "auth/login", """{"email":"demo@shop.example","password":"secret123"}""").get("token").asString

    /**
     * A returning user's cold start: the token kept from an earlier log-in of the demo user, then the start chain
     * from the launcher ([launch]), which loads what the program loads for the main screen (user, address, stores,
     * toggles, shelves, content page and override ids...).
     */
    fun signIn(): User {
        StorageTools.putToken(demoToken())
        launch()
        return App.getInstance().currentUser!!
    }

    /**
     * A cold start from the launcher (opened by [link], if any): LaunchActivity → SplashActivity → BootActivity.
     * Returns the screen BootActivity opens (the main screen or onboarding), once the requests the chain sent
     * are answered.
     */
    fun launch(link: Intent? = null): Intent {
        // Location allowed at an earlier start; fused location then fails under Robolectric, which the splash counts as resolved.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val launch = Robolectric.buildActivity(LaunchActivity::class.java, link).setup()
        val next = splash(started(SplashActivity::class.java))
        launch.pause().stop().destroy()
        return next
    }

    /**
     * The start chain from the SplashActivity that [intent] opens (LaunchActivity's, or a log-out's): SplashActivity
     * → BootActivity. Returns the screen BootActivity opens, once the requests the chain sent are answered.
     */
    fun splash(intent: Intent): Intent {
        val app = App.getInstance()
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup()
        val toBoot = started(BootActivity::class.java)
        val boot = Robolectric.buildActivity(BootActivity::class.java, toBoot).setup()
        val next = started(null)
        // BootActivity's RESULT_OK finishes the splash (request 666), as on a device.
        shadowOf(splash.get()).receiveResult(toBoot, shadowOf(boot.get()).resultCode, null)
        shadowOf(splash.get()).nextStartedActivityForResult
        for (done in listOf(boot, splash)) done.pause().stop().destroy()
        // The content page ids come from the content API, off the Volley queue.
        waitFor("the start chain's requests") { requestsAnswered() && app.contentPageIds.isNotEmpty() }
        bootOpened = next
        return next
    }

    /** The next screen the app starts, checked to be [type] if given. */
    private fun started(type: Class<out Activity>?): Intent {
        var next: Intent? = null
        waitFor("${type?.simpleName ?: "the next screen"} to start") { next = shadowOf(App.getInstance()).nextStartedActivity; next != null }
        if (type != null) assertEquals(type.name, next!!.component?.className)
        return next!!
    }

    /** A place as the Places search returns it, for the address the user picks. */
    fun place(number: String, route: String, city: String, state: String, zip: String, lat: Double, lng: Double): Place {
        val parts = listOf(number to "street_number", route to "route", city to "locality",
            state to "administrative_area_level_1", zip to "postal_code", "US" to "country")
        val p = Parcel.obtain()
        p.writeInt(parts.size)
        for ((name, type) in parts) {
            p.writeString(name); p.writeString(name); p.writeStringList(listOf(type))
        }
        p.writeParcelable(LatLng(lat, lng), 0)
        p.setDataPosition(0)
        return Place.CREATOR.createFromParcel(p).also { p.recycle() }
    }

    /**
     * Touches an address [field] of [activity] (it opens the Places search on a finger's touch, not on a click)
     * and answers the search, started for a result, with [picked].
     */
    fun pickPlace(activity: Activity, field: View, picked: Place) {
        assertShown(field)
        val t = SystemClock.uptimeMillis()
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1f, 1f, 0))
        val search = shadowOf(activity).nextStartedActivityForResult
        assertTrue("the address field opened no place search", search != null)
        // Answered here: the search is no screen that comes next.
        if (shadowOf(activity).peekNextStartedActivity()?.component == search.intent.component) shadowOf(activity).nextStartedActivity
        shadowOf(activity).receiveResult(search.intent, Activity.RESULT_OK, Intent().putExtra("places/selected_place", picked))
    }

    /** On onboarding's last slide (reached with Skip unless [skip] is false), picks [picked] in the address field. */
    fun enterAddress(onboard: OnboardActivity, picked: Place, skip: Boolean = true) {
        if (skip) {
            tap(onboard.findViewById<View>(R.id.onboardSkip))
            frames(onboard)
        }
        pickPlace(onboard, onboard.findViewById(R.id.boot_slide_address), picked)
    }

    fun waitFor(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            if (check()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** Waits until every request the app sent through ZennetraService has been answered and delivered. */
    fun settle() = waitFor("the app's requests") { requestsAnswered() }

    private fun requestsAnswered() =
        ReflectionHelpers.getField<Set<*>>(queue, "mCurrentRequests").let { synchronized(it) { it.isEmpty() } }

    /**
     * The texts that a screen shows on the phone's window (robolectric.properties: 1080x2200): those laid out
     * below it, or in a view of no size, are not seen.
     */
    fun shownTexts(activity: Activity): List<String> {
        shadowOf(Looper.getMainLooper()).idle()
        return texts(activity.window.decorView)
    }

    /** Taps [view] as a finger would: it must show on the phone's window, with a size. */
    fun tap(view: View) {
        assertShown(view)
        view.performClick()
    }

    /**
     * Picks row [position] of [spinner]'s dropdown as a finger does: the touch that opens it, then the pick, reported
     * once the spinner lays the picked row out, as on a device (Robolectric's own spinner reports it at once, with
     * no row).
     */
    fun pick(spinner: Spinner, position: Int) {
        assertShown(spinner)
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        try {
            spinner.setSelection(position)
            waitFor("the pick reported") { spinner.selectedItemPosition == position && spinner.selectedView != null }
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection")
        }
    }

    /** Scrolls [list] row by row, as a finger would, until [find] gives a view that shows on the window, and returns it. */
    fun scrollToRow(list: RecyclerView, what: String, find: (RecyclerView) -> View?): View {
        var found: View? = null
        waitFor(what) {
            (0 until (list.adapter?.itemCount ?: 0)).any { row ->
                (list.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(row, 0)
                shadowOf(Looper.getMainLooper()).idle()
                found = find(list)?.takeIf(::shows)
                found != null
            }
        }
        return found!!
    }

    /** What a finger taps to act on the [text] shown inside [root]: the text's view or its nearest clickable parent. */
    fun tappable(root: View, text: String): View? {
        fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()
        var v: View? = views(root).firstOrNull { it is TextView && it.text.toString() == text && shows(it) } ?: return null
        while (v != null && !v.isClickable) v = v.parent as? View
        return v
    }

    /** Whether [view] shows on the window with a size. */
    fun shows(view: View): Boolean = Rect().let { view.isShown && view.getGlobalVisibleRect(it) && it.width() > 0 && it.height() > 0 }

    /**
     * Lets a slide or scroll that runs frame by frame (a pager going to its next page) finish: Robolectric draws
     * no frames, so once its time has passed one is drawn.
     */
    fun frames(activity: Activity) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        activity.window.decorView.draw(Canvas(Bitmap.createBitmap(1080, 2200, Bitmap.Config.ARGB_8888)))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun assertShown(view: View) {
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("${name(view)} can't be tapped: it doesn't show on the window with a size", shows(view))
    }

    private fun name(view: View) = runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault(view.javaClass.simpleName)

    /**
     * Scrolls the screen's scrollers (ScrollView, NestedScrollView, a RecyclerView's laid-out rows) until [view]
     * shows on the window, as a finger would, before it is read or tapped.
     */
    fun scrollTo(view: View) {
        waitFor("${name(view)} laid out") { !view.isLayoutRequested && view.width > 0 && view.height > 0 }
        view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * On [main]'s home feed, taps the card of [product], then Add to cart on the row of [store] in the product
     * page's list of stores, scrolled to.
     */
    fun addToCartFromHome(main: MainActivity, product: String, store: String) {
        tap(scrollToRow(main.findViewById(R.id.root_home_recycler), "$product's card") { tappable(it, product) })
        waitFor("$store's row on $product's page") { requestsAnswered() && storeRow(main, store) != null }
        scrollTo(storeRow(main, store)!!.findViewById(R.id.add_to_cart_label))
        tap(storeRow(main, store)!!.findViewById(R.id.add_to_cart_label))
    }

    /** The row of [store] in the product page's list of stores that [main] shows. */
    fun storeRow(main: MainActivity, store: String): View? {
        val list = main.supportFragmentManager.fragments.filterIsInstance<AvailableStoresFragment>().singleOrNull { it.isVisible }
            ?.view?.findViewById<RecyclerView>(R.id.available_store_list) ?: return null
        return (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { row -> allTexts(row).any { it.contains(store) } }
    }

    private fun allTexts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { allTexts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun texts(v: View, out: MutableList<String> = ArrayList()): List<String> {
        if (v is TextView && v.isShown && v.getGlobalVisibleRect(Rect())) out.add(v.text.toString())
        if (v is ViewGroup) for (k in 0 until v.childCount) texts(v.getChildAt(k), out)
        return out
    }
}
