package com.zennetra.Zennetra

import android.content.Intent
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zennetra.Zennetra.activities.main.MainActivity
import com.zennetra.Zennetra.model.Store
import com.zennetra.Zennetra.model.User
import com.zennetra.Zennetra.util.StorageTools
import com.zennetra.backend.ShopBackend
import org.junit.After
import org.junit.Assert.assertEquals
import com.zennetra.Zennetra.activities.profile.settings.PaymentMethodListActivity
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    private lateinit var backend: ShopBackend
    private val gson = Gson()

    @Before
    fun setUp() {
        backend = ShopBackend.start(0)
        AppUrls.API_BASE_URL = backend.baseUrl()
        // On a device Picasso's content provider sets its context; the test manifest has none.
        try {
            com.squareup.picasso.Picasso.setSingletonInstance(com.squareup.picasso.Picasso.Builder(App.getInstance()).build())
        } catch (ignored: IllegalStateException) {
        }
    }

    @After
    fun tearDown() {
        backend.stop()
    }

    private fun call(method: String, path: String, body: String? = null): JsonObject {
        val c = URL(backend.baseUrl() + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        if (body != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        return gson.fromJson(c.inputStream.reader().readText(), JsonObject::class.java)
    }

    /** What the start chain leaves behind for the demo user: token, user, address, stores. */
    private fun signIn() {
        val login = call("POST", "auth/login", """{"email":"demo@shop.example","password":"secret123"}""")
        StorageTools.putToken(login.get("token").asString)
        val user = gson.fromJson(login.get("user"), User::class.java)
        val app = App.getInstance()
        app.setUserAndSync(user)
        val address = user.defaultDeliveryAddress ?: user.allSavedAddresses!![0]
        app.setOverrideAddress(address)
        val stores = call("GET", "stores/resolve?latitude=${address.latitude}&longitude=${address.longitude}")
        app.setStores(gson.fromJson(stores.get("stores"), Array<Store>::class.java).toList())
    }

    private fun waitFor(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private fun start(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, Intent(App.getInstance(), MainActivity::class.java)).setup().get()

    @Test
    fun accountTabBillingEntryOpensPaymentMethods() {
        signIn()
        val activity = start()
        activity.openAccountTab()
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<android.view.View>(R.id.v4_account_billing).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PaymentMethodListActivity::class.java.name, started?.component?.className)
    }

    @Test
    fun typedSearchShowsSuggestions() {
        signIn()
        val activity = start()
        activity.findViewById<androidx.appcompat.widget.SearchView>(R.id.toolbar_searchview).setQuery("wine", false)
        val list = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerview_search_results)
        waitFor("suggestions") { (list.adapter?.itemCount ?: 0) > 0 }
    }
}
