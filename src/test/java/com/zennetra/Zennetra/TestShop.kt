package com.zennetra.Zennetra

import android.app.Activity
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.volley.Network
import com.android.volley.RequestQueue
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.NoCache
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zennetra.Zennetra.model.Store
import com.zennetra.Zennetra.model.User
import com.zennetra.Zennetra.util.StorageTools
import com.zennetra.backend.ShopBackend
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
 * starts from the merged manifest (Robolectric starts none), a fresh Volley queue per test, the demo user signed in
 * as the start chain leaves it, and waiting for replies that arrive on background threads.
 */
object TestShop {
    private val gson = Gson()
    lateinit var backend: ShopBackend
    private lateinit var queue: RequestQueue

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
        ShopBackend.setPaymentsApproved(false)
        ShopBackend.setClock(null)
        backend.stop()
    }

    /** Volley's own network over HttpURLConnection, as Volley.newRequestQueue builds it: a status outside 2xx is an error. */
    class UrlConnectionNetwork : Network by BasicNetwork(HurlStack())

    /** A plain HTTP call to the stand-in, for a test's own setup and checks. */
    fun call(method: String, path: String, body: String? = null): JsonObject {
        val c = URL(backend.baseUrl() + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        StorageTools.getToken()?.let { c.setRequestProperty("Authorization", "ZennetraUserToken $it") }
        if (body != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        return gson.fromJson(c.inputStream.reader().readText(), JsonObject::class.java)
    }

    /** What the start chain leaves behind for the demo user: token, user, address, stores. */
    fun signIn(): User {
        val login = call("POST", "auth/login", """{"email":"demo@shop.example","password":"secret123"}""")
        StorageTools.putToken(login.get("token").asString)
        val user = gson.fromJson(login.get("user"), User::class.java)
        val app = App.getInstance()
        app.setUserAndSync(user)
        val address = user.defaultDeliveryAddress ?: user.allSavedAddresses!![0]
        app.setOverrideAddress(address)
        val stores = call("GET", "stores/resolve?latitude=${address.latitude}&longitude=${address.longitude}")
        app.setStores(gson.fromJson(stores.get("stores"), Array<Store>::class.java).toList())
        return user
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
    fun settle() = waitFor("the app's requests") {
        ReflectionHelpers.getField<Set<*>>(queue, "mCurrentRequests").let { synchronized(it) { it.isEmpty() } }
    }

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
        shadowOf(Looper.getMainLooper()).idle()
        val where = Rect()
        val name = runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault(view.javaClass.simpleName)
        assertTrue("$name can't be tapped: it doesn't show on the window with a size",
            view.isShown && view.getGlobalVisibleRect(where) && where.width() > 0 && where.height() > 0)
        view.performClick()
    }

    private fun texts(v: View, out: MutableList<String> = ArrayList()): List<String> {
        if (v is TextView && v.isShown && v.getGlobalVisibleRect(Rect())) out.add(v.text.toString())
        if (v is ViewGroup) for (k in 0 until v.childCount) texts(v.getChildAt(k), out)
        return out
    }
}
