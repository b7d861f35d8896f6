/*
 * Presents a list of add-on products for a catalog item and lets the user add them to the cart one
 * at a time, using Otto bus events. The intent extras become AddOnsListModel rows that are handed
 * to AddOnItemsFragment, whose adapter posts CatalogItemInStore when an add button is tapped. The
 * handler here stores the store name, store id and variant id in fields, then asks
 * locationPresenter for the full catalog item. On the CatalogItemResponse it builds a CartItem
 * from those fields, and resetSelection then clears them. The activity finishes with
 * RESULT_CANCELED on back, RESULT_OK after going to the cart, or result code 66 carrying the
 * chosen add-on's id.
 */
package com.zennetra.Zennetra.activities.addonitems

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.activities.BaseActivity
import com.zennetra.Zennetra.activities.cart.CartActivity
import com.zennetra.Zennetra.analytics.AnalyticsTracker
import com.zennetra.Zennetra.events.CatalogItemHolder
import com.zennetra.Zennetra.events.CatalogItemInStore
import com.zennetra.Zennetra.events.CatalogItemResponse
import com.zennetra.Zennetra.model.AddOnsListModel
import com.zennetra.Zennetra.model.Availability
import com.zennetra.Zennetra.model.CartItem
import com.zennetra.Zennetra.model.CatalogItem
import com.zennetra.Zennetra.model.Store
import com.zennetra.Zennetra.model.Variant
import com.zennetra.Zennetra.util.NavTools
import com.zennetra.Zennetra.util.OrderTools
import com.zennetra.Zennetra.util.UITools
import com.squareup.otto.Subscribe

class AddOnItemsActivity : BaseActivity() {

    /**
     * These selection fields hold the pending add between the CatalogItemInStore event and the
     * catalog response, and -1 or "" means nothing is pending. A second add event that arrives
     * before the response overwrites them.
     */
    private var storeName = ""
    private var storeId = -1
    private var variantId = -1
    private var catalogItemId = -1

    /**
     * For catalogItemId 42 this yields "ATCAddons:42". Before onCreate reads the extra, it yields
     * "ATCAddons:-1".
     */
    override fun getScreenName(): String = "ATCAddons:${getCatalogItemId()}"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_on_items)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val extras = intent.extras
        val pdpVariant = extras?.getParcelable<Variant>(NavTools.EXTRA_PRODUCT_VARIANT)
        // The -1 default applies only when extras is null. A missing key in a present Bundle gives
        // getInt's 0.
        val topCategory = extras?.getInt(NavTools.EXTRA_TOP_CATEGORY) ?: -1
        val storeAvailability = extras?.getParcelable<Availability>(NavTools.EXTRA_AVAILABILITY)
        val addOns: ArrayList<CatalogItem> = extras?.getParcelableArrayList(NavTools.EXTRA_ADD_ONS_LIST) ?: ArrayList()
        catalogItemId = extras!!.getInt(NavTools.EXTRA_CATALOG_ITEM)
        val addOnItems = ArrayList<AddOnsListModel>()

        // Every row takes its store name and id from the single availability extra. Its variant id
        // comes from the add-on's own display variant, or is -1 when the add-on has none.
        for (addOn in addOns) {
            val pdpVariant = addOn.displayVariant
            addOnItems.add(AddOnsListModel(pdpVariant?.variantId ?: -1, addOn, topCategory, storeAvailability?.storeName, storeAvailability?.storeId ?: -1))
        }

        // Without the product variant extra no fragment is added, so no add-ons are shown.
        if (pdpVariant != null) {
            supportFragmentManager.beginTransaction().add(
                    R.id.add_on_items_fragment, AddOnItemsFragment.Factory.newInstance(pdpVariant, topCategory, storeAvailability?.storeName?: "", addOnItems),
                    "add_on_items").commit()
        }
        findViewById<Button>(R.id.go_to_cart_button).setOnClickListener { onAddToCartClicked(this, it) }
        AnalyticsTracker.trackCatalogProducts(this, addOns, "ATC Addons", screenName, false)
    }

    override fun onResume() {
        super.onResume()
        attachNavigator()
    }

    override fun onPause() {
        super.onPause()
        detachNavigator()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                AnalyticsTracker.trackAddonsDismissed(this, screenName, "${getCatalogItemId()}")
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Any back navigation, including the toolbar Up path above, reports RESULT_CANCELED to the
     * caller.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * This starts the cart and then finishes with RESULT_OK, so the caller can tell this exit
     * apart from a back press or a product-page link.
     */
    private fun onAddToCartClicked(activity: AddOnItemsActivity, view: View) {
        AnalyticsTracker.trackGoToCart(activity, screenName, "${getCatalogItemId()}")
        startActivity(Intent(activity, CartActivity::class.java))
        setResult(Activity.RESULT_OK)
        finish()
    }

    fun getCatalogItemId() : Int {
        return this.catalogItemId
    }

    fun getStoreId() : Int {
        return this.storeId
    }

    fun addCatalogItemToCart(catalogItem: CatalogItem) {
        // The variant is looked up by the id stored from the add event, and the availability by
        // the stored store id. A cart item is built only when a matching availability exists.
        val variant = catalogItem.getCorrectedVariants()[catalogItem.getIndexOfSpecificVariant(variantId)]
        val availabilityIdx = variant.getIndexOfAvailabilityBasedOnStoreId(storeId)
        if (availabilityIdx > -1) {
            val availability = variant.availabilities?.get(availabilityIdx)
            val cartItem = CartItem()
            cartItem.itemId = availability?.itemId ?: -1
            cartItem.catalogItemId = catalogItem.catalogItemId
            cartItem.variantId = variantId
            cartItem.name = catalogItem.name
            cartItem.productName = catalogItem.name
            // Price and raw price are taken only when they have the expected types. Otherwise they
            // fall back to "" and 0.0.
            cartItem.unitPrice = if (availability?.price is String) availability.price as String else ""
            cartItem.unitPriceRaw = if (availability?.priceRaw is Double) availability.priceRaw as Double else 0.0
            cartItem.imageUrl = catalogItem.imageUrl
            cartItem.storeId = storeId
            cartItem.storeName = storeName
            cartItem.available = true
            cartItem.volume = variant.volume.toString()
            cartItem.quantity = 1
            cartItem.brandName = catalogItem.brandName
            cartItem.categoryPath = catalogItem.categoryPath

            App.getInstance().cart.addToCart(this@AddOnItemsActivity, cartItem,1, false)
            var selectedStore : Store? = null
            val stores: List<Store> = App.getInstance().selectedStores
            // If several selected stores share the id, the last one wins. If none matches,
            // selectedStore stays null.
            for (store in stores) {
                if (store.store_id != null && store.store_id == storeId) {
                    selectedStore = store
                }
            }
            // The option is reported as "shipping" when the matched store can ship or
            // OrderTools.canOnlyShip holds for the selected stores, and as "delivery" otherwise.
            val deliveryOption = if (selectedStore?.canShip == true ||OrderTools.canOnlyShip(stores)) "shipping" else "delivery"
            AnalyticsTracker.trackAddToCart(this@AddOnItemsActivity, screenName, "$catalogItemId", cartItem, deliveryOption)
            // The selection is cleared in both branches, which also ends the loading state started
            // by the add event.
            resetSelection()
        } else {
            resetSelection()
            UITools.shortToast(getString(R.string.pdp_error_add_to_cart))
        }
    }

    fun resetSelection() {
        storeName = ""
        storeId = -1
        variantId = -1
        setLoading(false)
    }

    /**
     * The adapter builds CatalogItemInStore with the store id and variant id as its third and
     * fourth arguments, and this handler reads them back as sortOrder and total. Loading stays on
     * until the response, or a failure, calls resetSelection.
     */
    @Subscribe
    fun onAddAddOnItemToCartEvent(e: CatalogItemInStore) {
        setLoading(true)
        storeName = e.storeName
        storeId = e.sortOrder
        variantId = e.total
        locationPresenter?.requestCatalogItem(e.item.catalogItemId.toString())
    }

    /**
     * A failed fetch clears the pending selection and shows the same toast as a missing
     * availability.
     */
    @Subscribe
    fun onCatalogItemRetrievedEvent(e: CatalogItemResponse) {
        if (e.isSuccessful) {
            val resp = e.catalogItem
            addCatalogItemToCart(resp)
        } else {
            resetSelection()
            UITools.shortToast(getString(R.string.pdp_error_add_to_cart))
        }
    }

    /**
     * Opening an add-on's product page ends this screen with result code 66 and puts the add-on's
     * catalog item id in EXTRA_ADD_ON_ITEM_ID.
     */
    @Subscribe
    fun onGoToPDPFromAddOnEvent(e: CatalogItemHolder) {
        AnalyticsTracker.trackAddonsPdpLink(this, screenName, "$catalogItemId", e.catalogItem.catalogItemId.toString())
        val result = Intent()
        result.putExtra(NavTools.EXTRA_ADD_ON_ITEM_ID, e.catalogItem.catalogItemId)
        setResult(66, result)
        finish()
    }
}
