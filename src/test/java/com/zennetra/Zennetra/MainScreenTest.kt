package com.zennetra.Zennetra

import android.content.Intent
import android.os.Looper
import com.zennetra.Zennetra.activities.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import com.zennetra.Zennetra.activities.profile.settings.PaymentMethodListActivity
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    @Before
    fun setUp() {
        TestShop.start()
    }

    @After
    fun tearDown() = TestShop.stop()

    private fun start(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, Intent(App.getInstance(), MainActivity::class.java)).setup().get()

    @Test
    fun accountTabBillingEntryOpensPaymentMethods() {
        TestShop.signIn()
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
        TestShop.signIn()
        val activity = start()
        activity.findViewById<androidx.appcompat.widget.SearchView>(R.id.toolbar_searchview).setQuery("wine", false)
        val list = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerview_search_results)
        TestShop.waitFor("suggestions") { (list.adapter?.itemCount ?: 0) > 0 }
    }
}
