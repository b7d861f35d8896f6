package com.zennetra.Zennetra

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zennetra.Zennetra.activities.cart.CartActivity
import com.zennetra.Zennetra.model.CartItem
import com.zennetra.backend.ShopBackend
import com.android.volley.RequestQueue
import com.android.volley.Network
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.ServerError
import com.android.volley.toolbox.NoCache
import java.net.HttpURLConnection
import java.net.URL
import org.robolectric.util.ReflectionHelpers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProductCartTest {

    private lateinit var backend: ShopBackend
    private lateinit var app: App

    @Before
    fun setUp() {
        backend = ShopBackend.start(0)
        AppUrls.API_BASE_URL = backend.baseUrl()
        app = RuntimeEnvironment.getApplication() as App
        // Volley.newRequestQueue links org.apache.http, which the SDK 35 test jar lacks: same queue, HurlStack.
        val queue = RequestQueue(NoCache(), UrlConnectionNetwork())
        queue.start()
        // Picasso takes its context from its ContentProvider, which the test manifest doesn't run.
        ReflectionHelpers.setStaticField(com.squareup.picasso.PicassoProvider::class.java, "context", app)
        ReflectionHelpers.setStaticField(ZennetraService::class.java, "queue", queue)
    }

    /** Volley's Network over HttpURLConnection (its BasicNetwork links org.apache.http, absent here). */
    class UrlConnectionNetwork : Network {
        override fun performRequest(request: Request<*>): NetworkResponse {
            val c = URL(request.url).openConnection() as HttpURLConnection
            c.requestMethod = arrayOf("GET", "POST", "PUT", "DELETE")[request.method.coerceIn(0, 3)]
            request.headers.forEach { (k, v) -> c.setRequestProperty(k, v) }
            request.body?.let { c.doOutput = true; c.setRequestProperty("Content-Type", request.bodyContentType); c.outputStream.write(it) }
            val data = (if (c.responseCode < 400) c.inputStream else c.errorStream)?.readBytes() ?: ByteArray(0)
            val response = NetworkResponse(c.responseCode, data, false, 0, emptyList())
            if (c.responseCode >= 400) throw ServerError(response)
            return response
        }
    }

    @After
    fun tearDown() {
        ShopBackend.setPaymentsApproved(false)
        backend.stop()
    }

    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            if (cond()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private fun shownTexts(activity: android.app.Activity): List<String> {
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        root.layout(0, 0, 1080, root.measuredHeight)
        return texts(root)
    }

    private fun texts(v: View, out: MutableList<String> = ArrayList()): List<String> {
        if (v is TextView && v.visibility == View.VISIBLE) out.add(v.text.toString())
        if (v is ViewGroup) for (k in 0 until v.childCount) texts(v.getChildAt(k), out)
        return out
    }

    @Test
    fun cartScreenShowsTheBackendsPricedCart() {
        app.cart.addToCart(app, CartItem(itemId = 10071101, variantId = 10071, catalogItemId = 1007, storeId = 101,
            name = "Old Barrel Kentucky Bourbon", quantity = 2), 2, false)
        val activity = Robolectric.buildActivity(CartActivity::class.java).setup().get()
        waitFor("priced cart") { app.cart.cart_response != null }
        val shown = shownTexts(activity)
        assertTrue(shown.toString(), shown.any { it.contains("69.98") })
    }
}
