package com.zennetra.Zennetra

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonObject
import com.squareup.otto.Subscribe
import com.zennetra.Zennetra.activities.address.pickaddress.AddressComingSoonActivity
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
        // Location allowed at an earlier start (as TestShop.launch has it); fused location fails under Robolectric,
        // which SplashActivity counts as resolved.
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

    @Test
    fun guestOnboardsAndShopsAtAServedAddress() {
        val onboard = open(OnboardActivity::class.java, TestShop.launch().also {
            assertEquals(OnboardActivity::class.java.name, it.component?.className)
        })
        val listener = object {
            var answer: NearbyStoresResponse? = null
            @Subscribe fun on(event: NearbyStoresResponse) { answer = event }
        }
        App.getInstance().eventBus.register(listener)
        TestShop.enterAddress(onboard, TestShop.place("100", "Broadway", "New York", "NY", "10005", 40.7081, -74.011))
        assertTrue("no store check", poll { listener.answer != null })
        App.getInstance().eventBus.unregister(listener)
        assertTrue(listener.answer!!.isSuccessful)

        TestShop.tap(onboard.findViewById<Button>(R.id.boot_slide_continue))
        next(onboard, MainActivity::class.java)
        assertEquals("100 Broadway", App.getInstance().overrideAddress?.address1)
    }

    @Test
    fun signedInUserGoesStraightToMain() {
        // The token kept from an earlier log-in.
        StorageTools.putToken(TestShop.demoToken())

        // A product link from outside, as a device resolves it through the manifest, opens the cold app.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/old-barrel-kentucky-bourbon/1007")).addCategory(Intent.CATEGORY_BROWSABLE)
        for (uri in listOf(link.data, Uri.parse("shopapp:///wine/c3"))) {
            val handler = RuntimeEnvironment.getApplication().packageManager.resolveActivity(Intent(link).setData(uri), 0)
            assertEquals(LaunchActivity::class.java.name, handler?.activityInfo?.name)
        }
        val main = TestShop.launch(link.setClassName(RuntimeEnvironment.getApplication(), LaunchActivity::class.java.name))
        assertEquals(MainActivity::class.java.name, main.component?.className)
        assertEquals("demo@shop.example", App.getInstance().currentUser?.email)
        val screen = open(MainActivity::class.java, main)
        TestShop.waitFor("the linked product") { (screen.getNavController()?.currentFrame as? ProductDetailFragment)?.arguments?.getString(NavTools.EXTRA_CATALOG_ITEM) == "1007" }
    }

    @Test
    fun signedInUserWhoseDefaultAddressNoStoreServesStillStarts() {
        // At an earlier visit the demo user made a Boston address, which no store serves, the default.
        TestShop.call("POST", "user/1/addresses", """{"first_name":"Dana","last_name":"Demo","address1":"1 Beacon St","city":"Boston",
            "state":"MA","zip":"02108","latitude":42.3588,"longitude":-71.0621,"is_default_delivery":true}""", TestShop.demoToken())
        StorageTools.putToken(TestShop.demoToken())
        // The splash hands on to boot, which opens a screen, rather than waiting on the store lookup for good.
        assertNotNull(TestShop.launch().component)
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
        val onboard = open(OnboardActivity::class.java, TestShop.launch())
        // A served address first, then the unserved one: its stores are not the first address's.
        TestShop.enterAddress(onboard, TestShop.place("100", "Broadway", "New York", "NY", "10005", 40.7081, -74.011))
        TestShop.settle()
        TestShop.enterAddress(onboard, TestShop.place("1", "Beacon St", "Boston", "MA", "02108", 42.3588, -71.0621), skip = false)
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
