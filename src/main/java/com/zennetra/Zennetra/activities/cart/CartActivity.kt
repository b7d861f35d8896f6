/*
 * The cart screen, which keeps the shared App cart and a hosted CartFragment in step through Otto
 * bus events. Handlers for quantity changes, removals, add-ons and upsell swaps first change
 * App.getInstance().cart and then call requestCartData. That method asks locationPresenter to
 * reprice the cart with the selected tip, and the result comes back as an OkResponse to
 * cartEventResponse, which refreshes the empty state, the checkout button and the fragment.
 * Checkout runs through startCheckoutProcess, which either jumps straight to checkout or first
 * asks for address matching; that answer arrives in onMatchAddressEvent. setLoading is overridden
 * so that each loading change also decides whether checkout is enabled.
 */
package com.zennetra.Zennetra.activities.cart

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.core.widget.NestedScrollView
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.activities.listeners.CheckoutNavigator
import com.zennetra.Zennetra.activities.login.LoginActivity
import com.zennetra.Zennetra.activities.login.MatchedAddressActivity
import com.zennetra.Zennetra.activities.substitution.SubstitutionNotificationActivity
import com.zennetra.Zennetra.analytics.AnalyticsTracker
import com.zennetra.Zennetra.events.BooleanHolder
import com.zennetra.Zennetra.events.CartItemHolder
import com.zennetra.Zennetra.events.CartItemSelection
import com.zennetra.Zennetra.events.CatalogItemHolder
import com.zennetra.Zennetra.events.DecreaseCartItemQuantityEvent
import com.zennetra.Zennetra.events.EmptyHolder
import com.zennetra.Zennetra.events.AddressListCopyResponse
import com.zennetra.Zennetra.events.CatalogItemInStore
import com.zennetra.Zennetra.events.EtaReturnedEvent
import com.zennetra.Zennetra.events.IncreaseCartItemQuantityEvent
import com.zennetra.Zennetra.events.OkResponse
import com.zennetra.Zennetra.storeui.LastCall.LastCallOps
import com.zennetra.Zennetra.model.Address
import com.zennetra.Zennetra.model.Availability
import com.zennetra.Zennetra.model.Cart
import com.zennetra.Zennetra.model.CartItem
import com.zennetra.Zennetra.model.CatalogItem
import com.zennetra.Zennetra.model.Delivery
import com.zennetra.Zennetra.model.Variant
import com.zennetra.Zennetra.util.NavTools
import com.zennetra.Zennetra.util.Tools
import com.zennetra.Zennetra.util.UITools
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe
import java.math.BigDecimal

class CartActivity : BaseCartActivity() {

    /**
     * Used only in onResume, where it is passed to the LastCall timer.
     */
    lateinit var bus: Bus
    private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private val login_button by lazy { findViewById<Button>(R.id.login_button) }
    private val back_button by lazy { findViewById<ImageButton>(R.id.back_button) }
    private val checkout_button by lazy { findViewById<Button>(R.id.checkout_button) }
    private val cart_is_empty_layout by lazy { findViewById<LinearLayout>(R.id.cart_is_empty_layout) }
    /**
     * Starts true and is cleared the first time a successful response carries a promo code, so
     * setPromoCodeAutoApplied(true) is called at most once per activity instance.
     */
    private var promoAutoApplyPending = true
    /**
     * storeName, storeId and variantId hold the add-on currently being added; -1 and the empty
     * string mean no add-on is in progress.
     */
    private var storeName: String = ""
    private var storeId: Int = -1
    private var variantId: Int = -1

    override fun getScreenName(): String = "Cart"

    /**
     * Builds a one-unit CartItem from the variant that matches variantId and that variant's
     * availability for storeId. If no variant matches, nothing is added and no message is shown.
     * If the variant exists but has no availability for the store, an error toast is shown. Every
     * path ends in resetAddOnState, which clears the add-on fields and refreshes the cart.
     */
    private fun addAddOnItemToCart(item: CatalogItem, position: Int) {
        val selectedVariantIndex: Int = item.getIndexOfSpecificVariant(variantId)
        // getOrNull turns a -1 or out-of-range index into null, so an unknown variant id skips the
        // add rather than throwing.
        val variant: Variant? = item.getCorrectedVariants().getOrNull(selectedVariantIndex)
        if (variant != null) {
            // Find the corresponding availability object
            val availabilityIndex: Int =
                variant.getIndexOfAvailabilityBasedOnStoreId(storeId)
            // A -1 index or a null availabilities list both give null here, which leads to the
            // error toast branch.
            val availability: Availability? =
                if (availabilityIndex > -1) variant.availabilities?.getOrNull(availabilityIndex)
                else null
            if (availability != null) {
                val cartItem = CartItem()
                cartItem.itemId = availability.itemId
                cartItem.catalogItemId = item.catalogItemId
                cartItem.variantId = variantId
                cartItem.name = item.name
                cartItem.productName = item.name
                // A missing price falls back to an empty display string and a raw price of 0.0, so
                // the item can still be built.
                cartItem.unitPrice = availability.price ?: ""
                cartItem.unitPriceRaw = availability.priceRaw ?: 0.0
                cartItem.imageUrl = item.imageUrl
                cartItem.storeId = storeId
                cartItem.storeName = storeName
                cartItem.available = true
                cartItem.volume = variant.volume.toString()
                cartItem.quantity = 1
                cartItem.brandName = item.brandName
                cartItem.categoryPath = item.categoryPath

                // With no activity context, both the add and its analytics event are skipped, but
                // resetAddOnState below still runs.
                activityContext?.let {
                    App.getInstance().cart.addToCart(it, cartItem, cartItem.quantity, false)
                    AnalyticsTracker.allAddToCart(
                        activityContext as Context,
                        item,
                        cartItem,
                        variant,
                        availability,
                        cartItem.quantity,
                        position,
                        null,
                        null,
                        "Cart",
                        "CartAddOns"
                    )
                }
            }
            else {
                val errorMessage = getString(R.string.pdp_error_add_to_cart)
                UITools.shortToast(errorMessage)
            }

        }
        // Runs on success and failure alike, so the add-on fields never outlive one add attempt
        // and the screen is always repriced.
        resetAddOnState()
    }

    private fun initViews() {
        setSupportActionBar(toolbar)

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setTitle(R.string.cart_summary_title)
        }

        toolbar.contentDescription = getString(R.string.accessibility_cart_header_description)

        // The tag "checkout_activity" is how the event handlers below find this fragment again;
        // the two must stay identical.
        supportFragmentManager.beginTransaction()
            .add(R.id.fragment, CartFragment.newInstance(), "checkout_activity")
            .commit()

        // The login button's visibility is decided once, at creation, from the login state at that
        // moment.
        if (!App.getInstance().isLoggedIn) {
            // Add login button
            login_button?.visibility = View.VISIBLE
            login_button?.setOnClickListener { v -> this.openLogin(this, v) }
        } else {
            // Remove login button
            login_button?.visibility = View.GONE
            login_button?.setOnClickListener(null)
        }
        back_button?.setOnClickListener { v -> this.goBack(this, v) }
        UITools.checkForShippingDialog(this)

    }

    private fun openLogin(this0: CartActivity, v: View) {
        val intent = Intent(this0.activityContext, LoginActivity::class.java)
        this0.startActivity(intent)
    }

    private fun goBack(this0: CartActivity, v: View) {
        this0.onBackPressed()
    }

    /**
     * Requires a cart response with non-null deliveries; otherwise it shows the empty-cart toast.
     * On success it logs the checkout analytics event with the gift flag and starts the intent
     * built by CheckoutNavigator from the CART state. Ending with setLoading(false) re-evaluates
     * the checkout button.
     */
    private fun proceedToCheckout(cart: Cart) {
        //Start the checkout process
        Log.d(TAG, "starting the checkout process")
        val countryCode = App.getInstance().countryCode
        if (cart.cart_response != null && cart.cart_response!!.deliveries != null) {
            // The unchecked cast assumes deliveries holds Delivery objects; a value of another
            // type fails when the loop reads it.
            val deliveries = cart.cart_response!!.deliveries as List<Delivery>
            var itemIds: String = ""
            var quantities: String = ""
            var unitPrices: String = ""
            var productNames: String = ""
            for (d in deliveries) {
                var firstItem: Boolean = true
                for (c in cart.cart_items) {
                    if (firstItem) {
                        firstItem = false
                        itemIds += (c.catalogItemId)
                        quantities += (c.quantity)
                        unitPrices += (c.unitPrice)
                        productNames += (c.name)
                    } else {
                        itemIds += ("," + c.catalogItemId)
                        quantities += ("," + c.quantity)
                        unitPrices += ("," + c.unitPrice)
                        productNames += ("," + c.name)
                    }
                }
            }
            val isAGift: Boolean = App.getInstance().cart.isAGift
            AnalyticsTracker.trackCartProceedToCheckout(this, isAGift)
            //Start the checkout process
            val intent: Intent? =
                CheckoutNavigator.buildCheckoutIntent(this, CheckoutNavigator.FromState.CART)
            startActivity(intent)
        } else {
            val errorMessage = getString(R.string.cart_is_empty_message)
            UITools.shortToast(errorMessage)
        }
        setLoading(false)
    }

    /**
     * The analytics event records the item's current quantity together with the amount removed;
     * false marks the change as a decrease.
     */
    fun decreaseItemQuantity(cartItem: CartItem, quantity: Int) {
        AnalyticsTracker.trackCartQuantityChanged(
            this,
            cartItem.catalogItemId,
            cartItem.variantId,
            cartItem.storeId,
            cartItem.quantity,
            quantity,
            false
        )
        App.getInstance().cart.subtractFromCart(this, cartItem, quantity, false)
        requestCartData()
    }

    fun removeItem(cartItem: CartItem) {
        AnalyticsTracker.trackCartItemRemoved(
            this,
            cartItem.catalogItemId,
            cartItem.variantId,
            cartItem.storeId
        )
        // Subtracting the item's full quantity removes the line entirely; decreaseItemQuantity
        // subtracts only the requested amount.
        App.getInstance().cart.subtractFromCart(this, cartItem, cartItem.quantity, false)
        requestCartData()
    }

    /**
     * Dims the button to half opacity and describes it with the first delivery error.
     * accessibilityText may be null when that error has no message.
     */
    fun disableCheckout(accessibilityText: String?) {
        checkout_button?.isEnabled = false
        checkout_button?.alpha = 0.5f
        checkout_button?.contentDescription =
            getString(R.string.accessibility_proceed_to_checkout, accessibilityText)
    }

    fun enableCheckout() {
        checkout_button?.isEnabled = true
        checkout_button?.alpha = 1f
        // A null description makes accessibility services fall back to the button's own text.
        checkout_button?.contentDescription = null
    }

    fun increaseItemQuantity(cartItem: CartItem, quantity: Int) {
        AnalyticsTracker.trackCartQuantityChanged(
            this,
            cartItem.catalogItemId,
            cartItem.variantId,
            cartItem.storeId,
            cartItem.quantity,
            quantity,
            true
        )
        App.getInstance().cart.addToCart(this, cartItem, quantity, false)
        requestCartData()
    }

    /**
     * Clears the add-on fields back to their "none" values and triggers a fresh cart request.
     */
    fun resetAddOnState() {
        storeName = ""
        storeId = -1
        variantId = -1
        requestCartData()
    }

    /**
     * Sends the cart to locationPresenter together with the tip. The second argument of
     * sendCartUpdate is a fixed amount and the third is a fraction, so CASH sends an amount of 0
     * and PER15 sends 0.15 for 15%. A tip of NULL uses updateCart, which takes no tip. If
     * locationPresenter is null or the tip is some other value, nothing is sent and loading stays
     * on.
     */
    fun requestCartData() {
        Log.d(TAG, "requestCartData")
        setLoading(true)

        val cart: Cart = App.getInstance().cart
        Log.d(TAG, "cart items size: ${cart.cart_items.size}")
        when (Cart.getSelectedTip()) {
            Cart.Tip.NULL -> {
                locationPresenter?.updateCart(cart)
            }
            Cart.Tip.CASH -> {
                locationPresenter?.sendCartUpdate(cart, BigDecimal.ZERO, null)
            }
            Cart.Tip.PER10 -> {
                locationPresenter?.sendCartUpdate(
                    cart,
                    null,
                    BigDecimal("0.1")
                )
            }
            Cart.Tip.PER15 -> {
                locationPresenter?.sendCartUpdate(
                    cart,
                    null,
                    BigDecimal("0.15")
                )
            }
            Cart.Tip.PER20 -> {
                locationPresenter?.sendCartUpdate(
                    cart,
                    null,
                    BigDecimal("0.2")
                )
            }
            Cart.Tip.CUSTOM -> {
                locationPresenter?.sendCartUpdate(cart, Cart.getSelectedCustomTip(), null)
            }
            else -> {
            }
        }

    }

    /**
     * Handles the repriced cart. On success it hides the empty layout, enables or disables
     * checkout based on delivery errors, and tells the fragment to redraw. On failure it shows the
     * empty-cart layout only when the cart has no items.
     */
    @Subscribe
    fun cartEventResponse(cartResponseEvent: OkResponse) {
        Log.d(TAG, "cart response received")

        if (cartResponseEvent.isSuccessful) {
            cart_is_empty_layout?.visibility = View.GONE
            checkout_button?.visibility = View.VISIBLE
            Log.d(TAG, "cart response success")
            val cart = App.getInstance().cart
            //First we check if the promocode auto apply is still needed
            if (promoAutoApplyPending && cart.cart_response != null && cart.cart_response!!.promoCode != null) {
                promoAutoApplyPending = false
                App.getInstance().cart.setPromoCodeAutoApplied(true)
            }

            // Check cart checkout status
            val deliveries: List<Delivery> =
                (cart.cart_response!!.deliveries as? List<Delivery>) ?: emptyList()
            var errorFound = false
            var accessibilityDisableText: String? = ""
            // Only the first delivery that has errors counts, and its first error message becomes
            // the accessibility text.
            for (delivery: Delivery in deliveries) {
                if ((delivery.errors?.size ?: 0) > 0) {
                    errorFound = true
                    accessibilityDisableText = delivery.errors?.get(0)?.error
                    break
                }
            }
            if (errorFound) {
                disableCheckout(accessibilityDisableText)
            } else {
                enableCheckout()
            }

            //Update the fragment
            val fragment =
                supportFragmentManager.findFragmentByTag("checkout_activity") as CartFragment?
            if (fragment != null) {
                if (Tools.notEmpty(deliveries)) {
                    // One analytics event is sent for each delivery with errors, using that
                    // delivery's first error. A null message becomes "Unknown error" and a missing
                    // store becomes id -1.
                    for (delivery in deliveries) {
                        if (!delivery.errors.isNullOrEmpty()) {
                            AnalyticsTracker.trackCartErrorsDisplayed(
                                activityContext,
                                delivery.errors!![0].error ?: "Unknown error",
                                delivery.store?.storeId ?: -1
                            )
                        }
                    }
                }

                // Passes false here; the ETA handler passes true for the same redraw.
                fragment.updateCart(false)
            }

        } else {
            Log.d(TAG, "cart response failure")

            // If items remain after a failure, the empty layout is not shown and the views keep
            // their earlier state.
            if (App.getInstance().cart.cart_items.isEmpty()) {
                cart_is_empty_layout?.visibility = View.VISIBLE
                checkout_button?.visibility = View.GONE
                // Hides the cart list and everything in it from accessibility services while the
                // empty message is shown.
                findViewById<NestedScrollView>(R.id.nested_scroll_view).importantForAccessibility =
                    View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
            }
        }

        // setLoading(false) runs the delivery error check again, so it gives the same checkout
        // state as the check above.
        setLoading(false)
    }

    /**
     * Copies the add-on target from the event into the fields read by addAddOnItemToCart.
     * event.sortOrder becomes the store id, event.total becomes the variant id, and event.rank is
     * used as the list position for analytics.
     */
    @Subscribe
    fun onAddAddOnItemToCartEvent(event: CatalogItemInStore) {
        setLoading(true)
        storeName = event.storeName
        storeId = event.sortOrder
        variantId = event.total
        addAddOnItemToCart(event.item, event.rank)
    }

    /**
     * Records the back action and resets the auto-applied promo code, so the next cart visit can
     * apply it again; finish() then closes the screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        AnalyticsTracker.trackCartBack(this)
        App.getInstance().cart.resetAutoPromoCode()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cart)

        initViews()
    }

    @Subscribe
    fun onDecreaseCartItemQuantity(event: DecreaseCartItemQuantityEvent) {
        decreaseItemQuantity(event.item, event.amountToDecrease)
    }

    @Subscribe
    fun onEtaReturnedEvent(event: EtaReturnedEvent?) {
        val fragment: CartFragment? =
            supportFragmentManager.findFragmentByTag("checkout_activity") as CartFragment?
        fragment?.updateCart(true)
    }

    @Subscribe
    fun onGiftCheckboxEvent(event: BooleanHolder) {
        App.getInstance().cart.setIsGift(event.value)
    }

    @Subscribe
    fun onGoToPDPFromAddOnEvent(event: CatalogItemHolder) {
        AnalyticsTracker.trackCatalogItemClick(this, "Cart", "CartAddons", event.catalogItem)

        // The product deep link is the catalog item id prefixed with "p".
        NavTools.goToLink(this, "shopapp://product/p" + event.catalogItem.catalogItemId)
    }

    @Subscribe
    fun onIncreaseCartItemQuantity(event: IncreaseCartItemQuantityEvent) {
        increaseItemQuantity(event.item, event.amountToIncrease)
    }

    @Subscribe
    fun onMatchAddressEvent(event: AddressListCopyResponse) {
        setLoading(false)
        if (event.isSuccessful && event.addresses.isNotEmpty()) {
            setLoading(false)

            val intent = Intent(this, MatchedAddressActivity::class.java)
            intent.putParcelableArrayListExtra(
                "matched_addresses",
                ArrayList(event.addresses)
            )
            startActivity(intent)
            finish()
        } else {
            if (App.getInstance().cart.cart_items != null
                && App.getInstance().cart.cart_items.isNotEmpty()
            ) {
                val cart: Cart = App.getInstance().cart
                proceedToCheckout(cart)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Detaches the navigator and stops the LastCall timer that onResume started, so both stay
     * active only while the screen is in the foreground.
     */
    override fun onPause() {
        detachNavigator()
        LastCallOps.stopTimer()
        super.onPause()
    }

    @Subscribe
    fun onRemoveItemFromCartEvent(event: CartItemHolder) {
        removeItem(event.cartItem)
    }

    override fun onResume() {
        super.onResume()

        attachNavigator()
        LastCallOps.startTimer(this, bus)

        // The selected address is reloaded only when at least one order is not shipping.
        if (!App.getInstance().cart.allOrdersAreShipping()) {
            reloadSelectedAddress()
        }
    }

    /**
     * Each time the screen becomes visible the cart is repriced; the setLoading(true) after it
     * keeps checkout disabled until the response arrives.
     */
    override fun onStart() {
        super.onStart()
        requestCartData()
        setLoading(true)
    }


    /**
     * Swaps an item for its upsell or back again, using pairs kept in analyticsSession. When not
     * selected, the item is replaced by its upsell at quantity 1 and the pair is stored. When
     * selected, the stored pair's second item is restored at its own quantity, or 1 if that is not
     * positive, and the pair is dropped. If there is no entry, nothing is sent and loading stays
     * on.
     */
    @Subscribe
    fun performUpsellEvent(event: CartItemSelection) {
        val promoCodeRedemption = App.getInstance().analyticsSession
        setLoading(true)
        if (event.selected) {
            val data: kotlin.Pair<CartItem, CartItem>? =
                promoCodeRedemption.getUpsellPairs()[event.cartItem.itemId]
            if (data != null) {
                App.getInstance().cart.removeCartItem(event.cartItem.itemId)
                val quantity: Int =
                    if (data.second.quantity > 0) {
                        data.second.quantity
                    } else 1
                App.getInstance().cart.addToCart(
                    this, data.second, quantity, false
                )
                App.getInstance().analyticsSession.getUpsellPairs()
                    .remove(event.cartItem.itemId)
                locationPresenter?.updateCart(App.getInstance().cart)
                // The change in cost is sent in cents: from 12.49 to 9.99 gives 2.50, and
                // Math.round(250.0) gives 250. Rounding also absorbs small floating-point errors.
                val costIncrease =
                    data.first.unitPriceRaw - data.second.unitPriceRaw
                AnalyticsTracker.trackVariantUpsellResult(
                    this, event.cartItem.storeId,
                    data.second.itemId, data.first.itemId,
                    Math.round(costIncrease * 100), false
                )
            }
        } else {
            val data: CartItem? = promoCodeRedemption.getUpsellItems()[event.cartItem.itemId]
            if (data != null) {
                App.getInstance().cart.removeCartItem(event.cartItem.itemId)
                App.getInstance().cart.addToCart(this, data, 1, false)
                App.getInstance().analyticsSession
                    .putUpsellPair(event.cartItem, data)
                locationPresenter?.updateCart(App.getInstance().cart)
                // Here the cost goes the other way, new minus old: from 9.99 to 12.49 gives
                // Math.round(250.0) = 250.
                val costIncrease = data.unitPriceRaw - event.cartItem.unitPriceRaw
                AnalyticsTracker.trackVariantUpsellResult(
                    this, event.cartItem.storeId,
                    event.cartItem.itemId, data.itemId,
                    Math.round(costIncrease * 100), true
                )
            }
        }
    }

    fun showErrorsInCartToast(view: View?) {
        val errorMessage = getString(R.string.cart_has_errors)
        UITools.longToast(errorMessage)
    }

    /**
     * Stops with a toast when the cart is empty, and with the errors toast when the fragment still
     * has pending updates. A user with saved addresses but no default delivery address goes
     * through address matching. Every other case, including no logged-in user, goes straight to
     * proceedToCheckout.
     */
    fun startCheckoutProcess(view: View?) {
        val cart = App.getInstance().cart
        if (cart.cart_items == null || cart.cart_items.isEmpty()) {
            val errorMessage = getString(R.string.cart_is_empty_message)
            UITools.shortToast(errorMessage)
            return
        }

        var addresses: ArrayList<Address> = ArrayList<Address>()
        val user = App.getInstance().getCurrentUser()

        val defaultDeliveryAddress: Address?
        if (user != null) {
            defaultDeliveryAddress = user.defaultDeliveryAddress
            if (!user.allSavedAddresses.isNullOrEmpty()) {
                // The user's saved list is used only when it has entries; otherwise addresses
                // stays an empty list.
                addresses = user.allSavedAddresses!!
            }
        } else {
            defaultDeliveryAddress = null
        }

        val fragment =
            supportFragmentManager.findFragmentByTag("checkout_activity") as CartFragment?
        if (fragment == null || !fragment.hasPendingUpdates) {
            if (defaultDeliveryAddress == null && addresses.size != 0) {
                // check by address matching
                setLoading(true)
                val userAddress = App.getInstance().deliveryAddress
                // A missing user id is sent as -1 and missing coordinates as 0.0. The answer
                // arrives in onMatchAddressEvent.
                locationPresenter?.checkout(
                    user?.userId ?: -1,
                    userAddress?.longitude ?: 0.0,
                    userAddress?.latitude ?: 0.0
                )
            } else {
                proceedToCheckout(cart)
            }
        } else {
            showErrorsInCartToast(null)
        }
    }

    @Subscribe
    fun substitutionEvent(event: EmptyHolder?) {
        Log.d(TAG, "SubstitutionEvent received")
        setLoading(false)
        val cart: Cart = App.getInstance().cart
        // check if substitutions
        if (cart.doesCartHaveSubstitutions()) {
            // route to substitution message
            val intent = Intent(this, SubstitutionNotificationActivity::class.java)
            intent.putExtra("take_to_cart", true)
            startActivity(intent)
            finish()
        }
    }

    // Loading can indicate that cart errors exist
    override fun setLoading(isLoading: Boolean) {
        // Checkout is enabled only when loading is off and no delivery has errors. The first
        // delivery with errors supplies the accessibility text for the disabled button.
        super.setLoading(isLoading)
        var errorFound = false
        var accessibilityDisableText: String? = ""
        try {
            val cart: Cart = App.getInstance().cart
            val deliveries = (cart.cart_response?.deliveries ?: emptyList())
            for (delivery: Delivery in deliveries) {
                if ((delivery.errors?.size ?: 0) > 0) {
                    errorFound = true
                    accessibilityDisableText = delivery.errors?.get(0)?.error
                    break
                }
            }
        }
        catch (e: Exception) {
            Log.e(TAG, e.toString())
            // Checkout stays disabled when the deliveries could not be checked
            errorFound = true
        }

        if (!isLoading && !errorFound) {
            enableCheckout()
        } else {
            disableCheckout(accessibilityDisableText)
        }
    }

    companion object {
        /**
         * The fully qualified class name is used as the log tag for every message from this class.
         */
        private val TAG: String = CartActivity::class.java.name
    }
}
