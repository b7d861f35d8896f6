/*
 * Shows an order's shipments as a vertical list and opens the tracking link of the row the user
 * taps. onCreate reads the shipment list and the store order id from the launching intent's
 * extras, then hands the list and navigatorHolder to TrackingListAdapter. A tapped row posts a
 * TokenEvent carrying that row's URL, which onTrackingListSelectionEvent receives through its Otto
 * @Subscribe annotation. The handler opens the URL in a custom tab or shows a toast, then logs the
 * choice with storeOrderId. attachNavigator and detachNavigator are paired across onResume and
 * onPause.
 */
package com.zennetra.Zennetra.activities.ordersummary

import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.analytics.AnalyticsTracker
import com.zennetra.Zennetra.events.TokenEvent
import com.zennetra.Zennetra.model.Shipment
import com.zennetra.Zennetra.util.NavTools
import com.zennetra.Zennetra.util.Tools
import com.zennetra.Zennetra.util.UITools
import com.squareup.otto.Subscribe

class TrackingListActivity : OrderSummaryHiltActivity() {

    /**
     * Assigned in onCreate, falling back to "N/A" when the extra is absent, so the screen name and
     * the analytics call get a string even without an order id.
     */
    lateinit var storeOrderId: String

    override fun onBackPressed() {
        super.onBackPressed()

        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tracking_list)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        // layout
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_x)
            setTitle(getString(R.string.tracking_link_list_activity_title))
        }

        // data
        val intent = intent

        // A missing intent, missing extras or a missing key give an empty list, so the screen
        // shows no rows instead of failing.
        val shippingList: ArrayList<Shipment> = intent?.extras?.getParcelableArrayList("shipping_links") ?: ArrayList()

        storeOrderId = intent?.extras?.getString("store_order_id") ?: "N/A"

        findViewById<RecyclerView>(R.id.tracking_number_list).apply {
            layoutManager = LinearLayoutManager(this@TrackingListActivity, RecyclerView.VERTICAL, false)
            // navigatorHolder is passed as the adapter's bus, and the adapter posts row taps to it
            // as TokenEvents for the handler below.
            adapter = TrackingListAdapter(this@TrackingListActivity, shippingList, navigatorHolder)
            addItemDecoration(DividerItemDecoration(this@TrackingListActivity, DividerItemDecoration.VERTICAL))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        detachNavigator()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        attachNavigator()
    }

    override fun getScreenName(): String {
        return "ShippingStoreOrderTrackingNumbers:" + storeOrderId
    }

    @Subscribe
    fun onTrackingListSelectionEvent(event: TokenEvent) {
        val trackingUrl: String
        // A row without a usable URL logs "N/A" in place of a URL, so the analytics call runs on
        // both branches.
        if (Tools.notEmpty(event.token)) {
            trackingUrl = event.token!!
            NavTools.openCustomTab(this, trackingUrl)
        } else {
            trackingUrl = "N/A"
            UITools.shortToast(getString(R.string.no_tracking_url_message))
        }
        AnalyticsTracker.trackStoreOrderShipping(this, "Shipping Store Order Tracking Numbers", trackingUrl, storeOrderId)
    }

    companion object
}
