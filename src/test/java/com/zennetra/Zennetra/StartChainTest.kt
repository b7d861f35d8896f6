package com.zennetra.Zennetra

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.os.Parcel
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.Place
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.squareup.otto.Subscribe
import com.zennetra.Zennetra.activities.address.pickaddress.AddressComingSoonActivity
import com.zennetra.Zennetra.activities.boot.BootActivity
import com.zennetra.Zennetra.activities.boot.OnboardActivity
import com.zennetra.Zennetra.activities.boot.SplashActivity
import com.zennetra.Zennetra.activities.boot.SplashErrorActivity
import com.zennetra.Zennetra.activities.main.MainActivity
import com.zennetra.Zennetra.activities.product.ProductDetailFragment
import com.zennetra.Zennetra.events.NearbyStoresResponse
import com.zennetra.Zennetra.util.NavTools
import com.zennetra.Zennetra.util.StorageTools
import com.zennetra.backend.ShopBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/**
 * The start chain from the launcher, against the backend stand-in: LaunchActivity (Branch has no
 * key, so the intent's own link goes through NavTools) → SplashActivity → BootActivity → onboarding
 * or the main screen, the upgrade screen for an old app version, Coming Soon for an unserved address.
 */
@RunWith(RobolectricTestRunner::class)
class StartChainTest {
    private lateinit var backend: ShopBackend

    @Before
    fun setUp() {
        backend = TestShop.start()
        // Fused location fails under Robolectric, which SplashActivity counts as resolved.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    @After
    fun tearDown() {
        TestShop.stop()
    }

    private fun poll(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** The next activity [from] starts, checked to be [expected]. */
    private fun next(from: Activity, expected: Class<out Activity>): Intent {
        var intent: Intent? = null
        poll { intent = shadowOf(from).nextStartedActivity; intent != null }
        assertNotNull("${from.javaClass.simpleName} started nothing", intent)
        assertEquals(expected.name, intent!!.component?.className)
        return intent!!
    }

    private fun <T : Activity> open(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /** From the launcher (opened by [link], if any) to the screen BootActivity opens. */
    private fun launchToBoot(link: Intent? = null): Intent {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java, link).setup().get()
        val splash = Robolectric.buildActivity(SplashActivity::class.java, next(launch, SplashActivity::class.java)).setup()
        val toBoot = next(splash.get(), BootActivity::class.java)
        splash.pause().stop()  // covered by the screens it started, as on a device
        val boot = open(BootActivity::class.java, toBoot)
        return shadowOf(boot).nextStartedActivity
    }

    /** A place as the Places search returns it, for the address the user picks. */
    private fun place(number: String, route: String, city: String, state: String, zip: String, lat: Double, lng: Double): Place {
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

    /** On onboarding's last slide (reached with Skip unless [skip] is false), taps the address field and answers the place search with [picked]. */
    private fun enterAddress(onboard: OnboardActivity, picked: Place, skip: Boolean = true) {
        if (skip) {
            TestShop.tap(onboard.findViewById<TextView>(R.id.onboardSkip))
            // The pager slides to the last slide over the next frames; Robolectric draws none, so one is drawn here.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
            onboard.window.decorView.draw(Canvas(Bitmap.createBitmap(1080, 2200, Bitmap.Config.ARGB_8888)))
        }
        shadowOf(Looper.getMainLooper()).idle()
        val field = onboard.findViewById<TextView>(R.id.boot_slide_address)
        val t = SystemClock.uptimeMillis()
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1f, 1f, 0))
        val search = shadowOf(onboard).nextStartedActivityForResult
        assertNotNull("the address field opened no place search", search)
        // The search was started for a result and is answered here: it is no screen that comes next.
        if (shadowOf(onboard).peekNextStartedActivity()?.component == search.intent.component) shadowOf(onboard).nextStartedActivity
        shadowOf(onboard).receiveResult(search.intent, Activity.RESULT_OK,
            Intent().putExtra("places/selected_place", picked))
    }

    @Test
    fun guestOnboardsAndShopsAtAServedAddress() {
        val onboard = open(OnboardActivity::class.java, launchToBoot().also {
            assertEquals(OnboardActivity::class.java.name, it.component?.className)
        })
        val listener = object {
            var answer: NearbyStoresResponse? = null
            @Subscribe fun on(event: NearbyStoresResponse) { answer = event }
        }
        App.getInstance().eventBus.register(listener)
        enterAddress(onboard, place("100", "Broadway", "New York", "NY", "10005", 40.7081, -74.011))
        assertTrue("no store check", poll { listener.answer != null })
        App.getInstance().eventBus.unregister(listener)
        assertTrue(listener.answer!!.isSuccessful)

        TestShop.tap(onboard.findViewById<Button>(R.id.boot_slide_continue))
        next(onboard, MainActivity::class.java)
        assertEquals("100 Broadway", App.getInstance().overrideAddress?.address1)
    }

    @Test
    fun signedInUserGoesStraightToMain() {
        val login = URL(backend.baseUrl() + "auth/login").openConnection() as HttpURLConnection
        login.requestMethod = "POST"
        login.doOutput = true
        login.setRequestProperty("Content-Type", "application/json")
        login.outputStream.use { it.write("""{"email":"demo@shop.example","password":"secret123"}""".toByteArray()) }
        val token = JsonParser.parseString(login.inputStream.reader().readText()).asJsonObject["token"].asString
        StorageTools.putToken(token)

        // A product link from outside, as a device resolves it through the manifest, opens the cold app.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/old-barrel-kentucky-bourbon/1007")).addCategory(Intent.CATEGORY_BROWSABLE)
        for (uri in listOf(link.data, Uri.parse("shopapp:///wine/c3"))) {
            val handler = RuntimeEnvironment.getApplication().packageManager.resolveActivity(Intent(link).setData(uri), 0)
            assertEquals(LaunchActivity::class.java.name, handler?.activityInfo?.name)
        }
        val main = launchToBoot(link.setClassName(RuntimeEnvironment.getApplication(), LaunchActivity::class.java.name))
        assertEquals(MainActivity::class.java.name, main.component?.className)
        assertEquals("demo@shop.example", App.getInstance().currentUser?.email)
        val screen = open(MainActivity::class.java, main)
        TestShop.waitFor("the linked product") { (screen.getNavController()?.currentFrame as? ProductDetailFragment)?.arguments?.getString(NavTools.EXTRA_CATALOG_ITEM) == "1007" }
    }

    @Test
    fun oldAppVersionGetsTheUpgradeScreen() {
        // The backend's toggles ask for a newer build than the app's (versionCode 1).
        val data = ShopBackend::class.java.getDeclaredField("data").apply { isAccessible = true }.get(backend)
        val root = data.javaClass.getDeclaredField("root").apply { isAccessible = true }.get(data) as JsonObject
        root.getAsJsonObject("toggles").addProperty("oldest_supported_build_number_android", 2)

        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val splash = open(SplashActivity::class.java, next(launch, SplashActivity::class.java))
        val error = next(splash, SplashErrorActivity::class.java)
        assertEquals(SplashErrorActivity.ErrorType.REBOOT_REQUIRED, error.getSerializableExtra(NavTools.EXTRA_SPLASH_ERROR))
        val screen = open(SplashErrorActivity::class.java, error)
        assertEquals("Update required", screen.findViewById<TextView>(R.id.errorSplashTitle).text.toString())
        // The upgrade button opens this app's own store page.
        TestShop.tap(screen.findViewById<Button>(R.id.errorSplashActionButton))
        assertEquals("market://details?id=com.zennetra.Zennetra", shadowOf(screen).nextStartedActivity.dataString)
    }

    @Test
    fun unservedAddressLeadsToComingSoonWhichSendsTheEmail() {
        val onboard = open(OnboardActivity::class.java, launchToBoot())
        // A served address first, then the unserved one: its stores are not the first address's.
        enterAddress(onboard, place("100", "Broadway", "New York", "NY", "10005", 40.7081, -74.011))
        TestShop.settle()
        enterAddress(onboard, place("1", "Beacon St", "Boston", "MA", "02108", 42.3588, -71.0621), skip = false)
        val soon = open(AddressComingSoonActivity::class.java, next(onboard, AddressComingSoonActivity::class.java))

        soon.findViewById<EditText>(R.id.email_form).setText("maybe@later.example")
        TestShop.tap(soon.findViewById<Button>(R.id.submit_button))
        assertTrue("no prospect reached the backend", poll { backend.received("prospects").isNotEmpty() })
        val prospect = backend.received("prospects")[0]
        assertEquals("maybe@later.example", prospect["email"].asString)
        assertEquals("02108", prospect["zip"].asString)
        // Back on the last slide, Start shopping looks the unserved address up again: Coming Soon, not the main screen.
        soon.onBackPressed()
        TestShop.tap(onboard.findViewById<Button>(R.id.boot_slide_continue))
        next(onboard, AddressComingSoonActivity::class.java)
    }
}
