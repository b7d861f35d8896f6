/*
 * Runs the final checkout screen: a review fragment in the finalize_fragment container shows the
 * cart's delivery and shipping orders, and message and more-items fragments are stacked over it on
 * the back stack. User actions go out either to other activities through startActivityForResult or
 * to locationPresenter calls (reprice, verify card, check out). The results return as Otto
 * @Subscribe events that refresh the review fragment, show dialogs or move on to the order
 * summary. All methods share the App.instance.cart singleton and the two message-mode flags, which
 * drive the options menu and back handling. Placing an order runs in order: substitution choice,
 * then optional CVV tokenization and verification, then checkout.
 */
package com.zennetra.Zennetra.activities.checkout.finalize

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.activities.BaseActivity
import com.zennetra.Zennetra.activities.checkout.schedule.ScheduleDeliveryActivity
import com.zennetra.Zennetra.activities.listeners.Listener
import com.zennetra.Zennetra.activities.ordersummary.OrderSummaryActivity
import com.zennetra.Zennetra.activities.profile.settings.AddressListActivity
import com.zennetra.Zennetra.activities.profile.settings.PaymentMethodListActivity
import com.zennetra.Zennetra.activities.substitution.SubstitutionNotificationActivity
import com.zennetra.Zennetra.analytics.AnalyticsTracker
import com.zennetra.Zennetra.events.BraintreeNonceEvent
import com.zennetra.Zennetra.events.CartReceipt
import com.zennetra.Zennetra.events.CheckoutCvvEvent
import com.zennetra.Zennetra.events.CheckoutResponse
import com.zennetra.Zennetra.events.EmptyHolder
import com.zennetra.Zennetra.events.IntValueHolder
import com.zennetra.Zennetra.events.OkResponse
import com.zennetra.Zennetra.model.BraintreeCard
import com.zennetra.Zennetra.model.Cart
import com.zennetra.Zennetra.model.CartItem
import com.zennetra.Zennetra.model.CreditCard
import com.zennetra.Zennetra.model.Delivery
import com.zennetra.Zennetra.model.ProductListFragmentModel
import com.zennetra.Zennetra.ui.CreditCardSelectionHandler
import com.zennetra.Zennetra.util.NavTools
import com.zennetra.Zennetra.util.Tools
import com.zennetra.Zennetra.util.UITools
import com.google.ads.conversiontracking.AdWordsConversionReporter
import com.squareup.otto.Subscribe
import java.math.BigDecimal

/**
 * CheckoutFinalizeActivity hosts the CheckoutReviewFragment that presents the cart summary.
 * It also hosts the MessageFragment to get order message/gift message from user.
 */
class CheckoutFinalizeActivity : BaseActivity(),
    CreditCardSelectionHandler.CreditCardSelectionListener {

    companion object {
        private val TAG = CheckoutFinalizeActivity::class.java.name

        /**
         * These tags are the only way the handlers find the fragment currently in the container;
         * the review, message and more-items tags are added here, and the reschedule tag is only
         * looked up.
         */
        private const val CART_SUMMARY_FRAGMENT_TAG = "cart_summary_fragment"
        private const val MORE_ITEMS_LIST_TAG = "more_items_list"
        private const val MESSAGE_FRAGMENT_TAG = "message_fragment"
        private const val RESCHEDULE_FRAGMENT_TAG = "reschedule_fragment"

        /**
         * Matched in onActivityResult; both payment entry points share code 10, so their results
         * are handled the same way.
         */
        private const val REQUEST_CODE_MANAGE_PAYMENT_FOR_BILLING = 10
        private const val REQUEST_CODE_MANAGE_ADDRESSES = 11
        private const val REQUEST_CODE_RESCHEDULE = 13

        /**
         * Id of the Done item added in onCreateOptionsMenu and handled in onOptionsItemSelected.
         */
        private const val MENU_DONE = 111
    }

    /**
     * Set by showOrderMessage or showGiftMessage and both cleared when a message fragment is
     * popped in onBackPressed. Either one makes the Done item appear. If both were set, Done would
     * save delivery notes, because order mode is checked first.
     */
    private var isOrderMessageMode = false
    private var isGiftMessageMode = false

    /**
     * Created by showSummaryFragment(false), or re-fetched by tag when the activity is recreated;
     * several methods dereference it with !!, so it must be set before they run.
     */
    private var summaryFragment: CheckoutReviewFragment? = null

    /**
     * Transforms cart items into product list model.
     */
    private fun buildProductListModels(itemData: List<CartItem>): ArrayList<ProductListFragmentModel> {
        // The destructuring is positional: it takes CartItem components 6, 8, 9, 10, 12 and 14 as
        // name, volume, price, quantity, image URL and categories. Reordering CartItem's
        // constructor properties would silently shift these values.
        return ArrayList<ProductListFragmentModel>().apply {
            itemData.forEach { (_, _, _, _, _, itemName, _, itemVolume, itemPrice, itemQuantity, _,
                                   itemImageUrl, _, itemCategories) ->
                add(ProductListFragmentModel().apply {
                    name = itemName
                    volume = itemVolume
                    quantity = itemQuantity
                    unitPrice = itemPrice
                    imageUrl = itemImageUrl
                    // Stores a placeholder drawable resource chosen from the item's top category,
                    // not the category itself.
                    topCategory = UITools.getTopCatPlaceholderRes(Tools.getTopCat(itemCategories))
                })
            }
        }
    }

    /**
     * Prepares view resources.
     */
    private fun setupView(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_checkout_finalize)

        val mToolbar = findViewById<Toolbar>(R.id.toolbar)

        setSupportActionBar(mToolbar)

        // Only sets the up arrow when the toolbar actually became the support action bar.
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        // On a fresh start a new review fragment is added. After recreation the fragment manager
        // has already restored it, so only the reference is re-fetched by tag, which keeps a
        // second copy from being added.
        if (savedInstanceState == null) {
            showSummaryFragment(false)
        } else {
            summaryFragment = supportFragmentManager
                .findFragmentByTag(CART_SUMMARY_FRAGMENT_TAG) as CheckoutReviewFragment?
        }
    }

    /**
     * Shows CheckoutReviewFragment which summarizes cart data.
     */
    private fun showSummaryFragment(reuse: Boolean) {
        // Data is read from the cart on every call, so the fragment always reflects the cart's
        // current repriced state.
        val deliveryOrders = App.instance.cart.allDeliveryOrders
        val shippingOrders = App.instance.cart.allShippingOrders
        val cartTotal = App.instance.cart.cartDataForReview.total

        // reuse=false builds a new fragment from the totals alone. reuse=true needs
        // summaryFragment to be set and pushes the full cartDataForReview into the existing
        // instance. Either way the transaction pushes one more "checkout_frag" back-stack entry.
        if (!reuse) {
            summaryFragment =
                CheckoutReviewFragment.newInstance(
                    deliveryOrders, shippingOrders, cartTotal)

            supportFragmentManager
                .beginTransaction()
                .add(R.id.finalize_fragment, summaryFragment!!, CART_SUMMARY_FRAGMENT_TAG)
                .addToBackStack("checkout_frag")
                .commit()
        } else {
            summaryFragment!!.setCartData(deliveryOrders, shippingOrders, App.instance.cart.cartDataForReview)

            supportFragmentManager
                .beginTransaction()
                .replace(
                    R.id.finalize_fragment, summaryFragment!!, CART_SUMMARY_FRAGMENT_TAG)
                .addToBackStack("checkout_frag")
                .commit()
        }

        supportActionBar!!.setTitle(R.string.title_activity_checkout)
    }

    /**
     * Submits the cart's current state so that it gets repriced.
     */
    private fun requestCartData() {
        Log.d(TAG, "requestCartData")

        // The spinner stays up until onCartResponseEvent clears it.
        setLoading(true)

        val cart = App.instance.cart

        Log.d(TAG, "cart items size: " + cart.cart_items.size)

        // Request the cart to be repriced, reprice with the corresponding
        // tip if applicable:
        when (Cart.getSelectedTip()) {
            // A NULL tip reprices without tip data. The other cases send either a fixed amount
            // (the custom tip, or zero for cash) or a fraction with a null amount, for example
            // PER15 sends 0.15. Any other Tip value sends no request.
            Cart.Tip.NULL -> locationPresenter?.updateCart(cart)
            Cart.Tip.CUSTOM -> locationPresenter?.sendCartUpdate(cart,
                Cart.getSelectedCustomTip(), null)
            Cart.Tip.PER10 -> locationPresenter?.sendCartUpdate(cart,
                null, BigDecimal("0.1"))
            Cart.Tip.PER15 -> locationPresenter?.sendCartUpdate(cart,
                null, BigDecimal("0.15"))
            Cart.Tip.PER20 -> locationPresenter?.sendCartUpdate(cart,
                null, BigDecimal("0.2"))
            Cart.Tip.CASH -> locationPresenter?.sendCartUpdate(cart,
                BigDecimal.ZERO, null)
            else -> {
            }
        }
    }

    /* UI Actions */

    @Subscribe
    fun onShowSchedulingOptions(event: IntValueHolder) {
        // event.value is a store id; the matching delivery must exist in the cart, or the !! below
        // throws.
        val analyticsTracker = AnalyticsTracker.instance
        analyticsTracker.trackCheckoutScheduling(this)

        // Invoke the reschedule flow:
        val intent = Intent(this, ScheduleDeliveryActivity::class.java)
        val cart = App.instance.cart
        val delivery = cart.getDeliveryByStoreId(event.value)!!
        intent.putExtra(NavTools.EXTRA_STORE_ID, delivery.store?.storeId)
        intent.putExtra(NavTools.EXTRA_PRIOR_ACTIVITY, NavTools.EXTRA_FROM_CHECKOUT_FINALIZE)
        // The flag is true when that store's order can only be delivered, passed on to the
        // scheduling screen.
        intent.putExtra(NavTools.EXTRA_MUST_SCHEDULE, cart.isStoreOrderDeliveryOnly(event.value))
        intent.putExtra(NavTools.EXTRA_IS_GIFT, cart.isAGift())

        // A RESULT_OK reply refreshes the review fragment's items in onActivityResult.
        startActivityForResult(intent, REQUEST_CODE_RESCHEDULE)
    }

    /**
     * Does nothing unless a message fragment is showing. A null message is stored as an empty
     * string, and the same text goes both to the cart and to the review fragment, so
     * summaryFragment must be set.
     */
    private fun saveDeliveryNotes() {
        val messageFragment = supportFragmentManager
            .findFragmentByTag(MESSAGE_FRAGMENT_TAG) as MessageFragment?

        if (messageFragment != null) {
            val notes = messageFragment.deliveryMessage ?: ""

            App.instance.cart.deliveryNotes = notes
            summaryFragment!!.setDeliveryNotes(notes)

            val analyticsTracker = AnalyticsTracker.instance
            analyticsTracker.trackSpecialOrderInstructionsSaved(this, notes)

            UITools.hideKeyboard(this)
        }
    }

    /**
     * Reads the same deliveryMessage property as saveDeliveryNotes, because one MessageFragment
     * class serves both modes; the text is stored as the cart's gift message instead.
     */
    private fun saveGiftMessage() {
        val messageFragment = supportFragmentManager
            .findFragmentByTag(MESSAGE_FRAGMENT_TAG) as MessageFragment?

        if (messageFragment != null) {
            val notes = messageFragment.deliveryMessage ?: ""
            App.instance.cart.giftingModel.giftMessage = notes
            summaryFragment!!.setGiftMessage(notes)
        }
    }

    /**
     * Same as changeDefaultCreditCard plus EXTRA_BILLING_NEW, and without the billing analytics
     * call.
     */
    fun openPaymentMethods() {
        // Go to Manage Payment Method Activity in selection mode:
        val intent = Intent(this, PaymentMethodListActivity::class.java)
        intent.putExtra(NavTools.EXTRA_CARD_CLICKABLE, true)
        intent.putExtra(NavTools.EXTRA_BILLING_QUIT, true)
        intent.putExtra(NavTools.EXTRA_BILLING_NEW, true)

        startActivityForResult(intent, REQUEST_CODE_MANAGE_PAYMENT_FOR_BILLING)
    }

    /**
     * Clears the cart's promo code, then routes an empty code through applyPromoCode so the cart
     * is repriced without it.
     */
    fun clearPromoCode() {
        val cart = App.instance.cart
        cart.clearPromoCode()
        applyPromoCode("")
    }

    /**
     * The non-null cast requires the review fragment to be attached under its tag when this runs.
     */
    fun placeOrder() {
        val reviewFragment = supportFragmentManager
            .findFragmentByTag(CART_SUMMARY_FRAGMENT_TAG) as CheckoutReviewFragment

        val subOption = reviewFragment.substitutionChoice

        // When no choice is set, the dialog maps store recommendation to 2, remove to 3 and call
        // to 1. This call then ends without checking out, so placing the order takes another call.
        if (subOption == null || subOption == 0) { // Store did not negotiate substitution policy
                                                   // with user.
            reviewFragment.scrollToTop() // We scroll user back to the Top in order to present the substitution
                                         // choices.

            UITools.zennetraDialogThree(
                this,
                getString(R.string.delivery_substitution_dialog_title),
                getString(R.string.delivery_substitution_dialog_body),
                getString(R.string.delivery_substitution_dialog_store_rec),
                { reviewFragment.selectSubstitution(2) },
                getString(R.string.delivery_substitution_dialog_remove),
                { reviewFragment.selectSubstitution(3) },
                getString(R.string.delivery_substitution_dialog_call),
                { reviewFragment.selectSubstitution(1) },
                null)
        } else {
            // The result arrives as a CheckoutResponse, and onCheckoutResponseEvent clears the
            // loading state.
            setLoadingWithText(true, getString(R.string.notice_slow_loading_checkout),
                10000L)

            AnalyticsTracker.instance.trackPlaceOrder(this)
            // Sends the review fragment's deliveryNotes2 and the chosen substitution code.
            locationPresenter?.checkout(reviewFragment.deliveryNotes2, subOption)
        }
    }

    fun applyPromoCode(promoCode: String) {
        // The code must be stored on the cart before requestCartData, so the repricing request
        // carries it.
        applyPromoCodeToCart(promoCode)

        // Note this ensures that cart data is repriced:
        requestCartData()
    }

    /**
     * Used for tip changes; exactly what the caller passes goes through, and the reply arrives in
     * onCartResponseEvent.
     */
    fun recalculateTotal(customTip: BigDecimal?, percentTip: BigDecimal?) {
        setLoading(true)

        // Send cart update with the new custom tip:
        locationPresenter?.sendCartUpdate(App.instance.cart, customTip, percentTip)
    }

    fun scrollToBottom() {
        val scrollView = findViewById<NestedScrollView>(R.id.checkoutScrollView)

        // A target past the content's end lands at the bottom, because the scroll view limits
        // scrolling to its range.
        scrollView?.smoothScrollTo(0, Integer.MAX_VALUE)
    }

    /**
     * canScrollVertically(1) is false once no further downward scroll is possible. A missing
     * scroll view counts as not at the bottom, and then scrollToBottom does nothing.
     */
    fun isAtBottom(): Boolean {
        return if (findViewById<NestedScrollView>(R.id.checkoutScrollView) != null) {
            !findViewById<NestedScrollView>(R.id.checkoutScrollView).canScrollVertically(1)
        } else {
            false
        }
    }

    /**
     * Starts async call to apply promo code.
     */
    fun applyPromoCodeToCart(promoCode: String) {
        // Only shows loading and stores the code on the cart; applyPromoCode's requestCartData
        // sends the repricing request.
        setLoading(true)

        App.instance.cart.promoCodeToApply = promoCode
    }

    /**
     * The view argument is unused, and onPaymentMethodChoice passes null.
     */
    fun changeDefaultCreditCard(view: View?) {
        AnalyticsTracker.instance.trackCheckoutBilling(this)

        // Go to Manage Payment Method Activity in selection mode:
        val intent = Intent(this, PaymentMethodListActivity::class.java)
        intent.putExtra(NavTools.EXTRA_CARD_CLICKABLE, true)
        intent.putExtra(NavTools.EXTRA_BILLING_QUIT, true)

        startActivityForResult(intent, REQUEST_CODE_MANAGE_PAYMENT_FOR_BILLING)
    }

    /**
     * A RESULT_OK reply clears the chosen delivery times and reprices the cart, because the
     * delivery fee can change with the address.
     */
    fun changeDeliveryAddress(view: View?) {
        AnalyticsTracker.instance.trackCheckoutNavigation(this)

        // Go to Manage Addresses Activity:
        val intent = Intent(this, AddressListActivity::class.java)
        intent.putExtra(NavTools.EXTRA_IN_CHECKOUT_FLOW, true)
        intent.putExtra(NavTools.EXTRA_CONTENT_SOURCE, "Checkout")

        startActivityForResult(intent, REQUEST_CODE_MANAGE_ADDRESSES)
    }

    // Places the order once the bottom of the page is reached; otherwise scrolls down.
    fun completeCheckout(view: View) {
        if (isAtBottom()) {
            placeOrder()
        } else {
            scrollToBottom()
        }
    }

    /* CreditCardSelectionHandler.CreditCardSelectionListener implementation */

    override fun onCreditCardSelected(card: CreditCard, cvv: String) {
        // Transform the entered value into a braintree card:
        UITools.hideKeyboard(this)
        // Loading stays on through tokenization; the failure branch of onBraintreeNonceEvent or
        // the later CVV and checkout handlers turn it off. The card argument is not used.
        setLoading(true)
        // The pending card carries only the cvv the customer typed. The tokenization result comes
        // back through onBraintreeNonceEvent.
        App.instance.setPendingBraintreeCard(this,
            BraintreeCard(cvv = cvv))
    }

    /**
     * A new card opens the payment list with EXTRA_BILLING_NEW; otherwise the list opens in plain
     * selection mode.
     */
    override fun onPaymentMethodChoice(addNewCard: Boolean) {
        UITools.hideKeyboard(this)
        if (addNewCard) {
            openPaymentMethods()
        } else {
            changeDefaultCreditCard(null)
        }
    }

    /* Activity Callbacks */

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The fragment is looked up before showSummaryFragment(true) replaces the container with
        // that same instance, so the reference stays valid for the delayed scroll.
        super.onActivityResult(requestCode, resultCode, data)

        val fragment = supportFragmentManager
            .findFragmentByTag(CART_SUMMARY_FRAGMENT_TAG) as CheckoutReviewFragment?

        val cart = App.instance.cart

        when (requestCode) {
            // Runs whatever the result code. The 100 ms delay gives the asynchronously committed
            // transaction time to attach the view before scrolling.
            REQUEST_CODE_MANAGE_PAYMENT_FOR_BILLING -> {
                // Display the summary fragment after returning from Manage Payment Method Activity:
                showSummaryFragment(true)

                Tools.delayed(
                    { fragment!!.scrollToSection(CheckoutReviewFragment.CheckoutSection.BILLING) }, 100L)
            }

            // Only RESULT_OK reprices; the refreshed data then arrives in onCartResponseEvent
            // instead of through a direct fragment refresh.
            REQUEST_CODE_MANAGE_ADDRESSES -> {
                // Returning from the Manage Addresses Activity, the user may have:
                // (1) Viewed the existing address.
                // (2) Changed their existing address.
                // (3) Added a new address.

                if (resultCode == Activity.RESULT_OK) { // Address has been added or changed.

                    // Clear delivery times for the current stores:
                    cart.clearSelectedDeliveryTimes()

                    // Update the cart to force the delivery fee to be repriced:
                    locationPresenter?.updateCart(cart)
                } else { // Address has not been added or changed.

                    // Display the summary fragment after returning from Manage Addresses Activity:
                    showSummaryFragment(true)

                    // Display the address step:
                    Tools.delayed({ fragment!!.scrollToSection(CheckoutReviewFragment.CheckoutSection.ADDRESS) }, 100L)
                }
            }

            REQUEST_CODE_RESCHEDULE -> {
                // Other result codes leave the review fragment as it was.
                if (resultCode == Activity.RESULT_OK) {
                    // Refresh the cart items after delivery times are selected.
                    summaryFragment!!.refreshCartItems()
                }
            }

            else -> {
            }
        }
    }

    /**
     * Fragments are checked in priority order: message, then more items, then default back
     * handling. Home in order-message mode clears isOrderMessageMode before calling this, so that
     * path tracks the back analytics only once.
     */
    override fun onBackPressed() {
        if (isOrderMessageMode) {
            AnalyticsTracker.instance.trackSpecialOrderInstructionsBack(this)
        }

        val rescheduleFragment = supportFragmentManager
            .findFragmentByTag(RESCHEDULE_FRAGMENT_TAG)

        val notRescheduling = rescheduleFragment == null

        val messageFragment = supportFragmentManager
            .findFragmentByTag(MESSAGE_FRAGMENT_TAG)

        val messaging = messageFragment != null

        val moreItemsFragment = supportFragmentManager
            .findFragmentByTag(MORE_ITEMS_LIST_TAG)

        val viewingMoreItems = moreItemsFragment != null

        // Clearing both flags before invalidateOptionsMenu removes the Done item; a null indicator
        // restores the default up arrow.
        if (messaging) {
            isOrderMessageMode = false
            isGiftMessageMode = false

            invalidateOptionsMenu()

            supportFragmentManager.popBackStack()
            supportActionBar!!.setTitle(R.string.title_activity_checkout)
            supportActionBar!!.setHomeAsUpIndicator(null)
            UITools.hideKeyboard(this)
        } else if (viewingMoreItems) {
            invalidateOptionsMenu()

            AnalyticsTracker.instance.trackStoreOrderContentsBack(this)

            supportFragmentManager.popBackStack()
            supportActionBar!!.setTitle(R.string.title_activity_checkout)
        } else {
            // super pops the top back-stack entry (the review fragment's own entry included).
            // Unless a reschedule fragment is present, the delivery times are then cleared and the
            // activity is finished.
            super.onBackPressed()

            if (notRescheduling) {
                App.instance.cart.delivery_times.clear()

                AnalyticsTracker.instance.trackCheckoutReviewBack(this)

                finish()
            } else {
                supportActionBar!!.setTitle(R.string.title_activity_checkout)
            }
        }
    }

    @Subscribe
    fun onBraintreeNonceEvent(event: BraintreeNonceEvent) {
        // verifyCard uses the default card, the delivery address id or -1 when none, and the
        // nonce; its outcome arrives as a CheckoutCvvEvent, so loading stays on meanwhile.
        if (event.isSuccessful) {
            val creditCard = App.instance.defaultCreditCard
            val deliveryAddress = App.instance.deliveryAddress
            locationPresenter?.verifyCard(
                creditCard.savedCreditCardId, deliveryAddress?.addressId ?: -1, event.nonce)
        } else {
            // Tokenization failed.
            setLoading(false)
            UITools.zennetraDialog(this, getString(R.string.alert_dialog),
                getString(R.string.billing_problem_with_card) + "\n\n" +
                    event.errorMessage)
        }
    }

    /**
     * Called after the cart or the scheduling data has been updated. The summary fragment is
     * retrieved by tag.
     */
    @Subscribe
    fun onCartResponseEvent(onCartResponseEvent: OkResponse) {
        Log.d(TAG, "cart response received")

        // On success the review fragment, if attached, gets fresh lists and review data. A
        // reschedule fragment, if present, is notified through the Listener interface.
        if (onCartResponseEvent.isSuccessful) {
            Log.d(TAG, "cart response success")

            // Update the display with the new delivery cost/times:
            val deliveryItems = ArrayList<Delivery>()
            val shippingItems = ArrayList<Delivery>()
            deliveryItems.addAll(App.instance.cart.allDeliveryOrders)
            shippingItems.addAll(App.instance.cart.allShippingOrders)

            val fragment = supportFragmentManager
                .findFragmentByTag(CART_SUMMARY_FRAGMENT_TAG) as CheckoutReviewFragment?

            // Update the fragment's display state:
            fragment?.setCartData(deliveryItems, shippingItems, App.instance.cart.cartDataForReview)

            val rescheduleFragment = supportFragmentManager
                .findFragmentByTag(RESCHEDULE_FRAGMENT_TAG) as Listener?

            if (rescheduleFragment != null) {
                rescheduleFragment.onDone()
            }
        } else {
            Log.d(TAG, "cart response failure")

            // Leave when the cart is empty:
            if (App.instance.cart.cart_items.isEmpty()) {
                setLoading(false)

                UITools.shortToast(getString(R.string.cart_is_empty_message))

                finish()
            }
        }

        setLoading(false)
    }

    @Subscribe
    fun onCheckoutCvvEvent(event: CheckoutCvvEvent) {
        val activeUser = App.instance.currentUser
        val userId = activeUser?.userId ?: -1
        val creditCardId = App.instance.defaultCreditCard.savedCreditCardId
        val deliveryAddress = App.instance.deliveryAddress
        val addressId = deliveryAddress?.addressId ?: -1

        // Success calls placeOrder again, which re-checks the substitution choice before checking
        // out.
        if (event.isSuccessful) {
            val analyticsTracker = AnalyticsTracker.instance
            analyticsTracker.trackCvvVerificationSuccess(this, userId, creditCardId, addressId)
            placeOrder()
        } else {
            setLoading(false)

            // Code 21 reopens the CVV dialog with true as its flag. Codes 22 and 23 drop the saved
            // card, and any other code only clears loading.
            when (event.error?.details?.code) {
                21 -> {
                    val analyticsTracker = AnalyticsTracker.instance
                    analyticsTracker.trackCvvVerificationFail(this, userId, creditCardId, addressId)

                    UITools.zennetraCvvDialog(this, App.instance.defaultCreditCard, true)
                }

                22, 23 -> {
                    val analyticsTracker = AnalyticsTracker.instance
                    analyticsTracker.trackCardRemovalTriggered(this, userId, creditCardId, addressId)

                    // The id is read from the default card before that default is nulled on the
                    // next line; with no user or card, -1 is passed.
                    App.instance.removeSavedCreditCard(
                        App.instance.currentUser?.defaultSavedCreditCard?.savedCreditCardId ?: -1)

                    App.instance.currentUser?.defaultSavedCreditCard = null

                    // This refreshes the existing summary fragment, or adds a new one when none is
                    // set.
                    showSummaryFragment(summaryFragment != null)
                    UITools.zennetraCvvRemovedDialog(this)
                }
            }

        }
    }

    @Subscribe
    fun onCheckoutResponseEvent(event: CheckoutResponse) {
        setLoading(false)

        if (event.isSuccessful) {
            App.instance.analyticsSession.clear()

            Log.d(TAG, "Checkout Response captured")

            val order = event.order

            // Badges are copied from the cart before clearCart below empties it.
            order.updateOrderItemsWithCachedBadges(App.instance.cart.cachedBadges)

            val analyticsTracker = AnalyticsTracker.instance
            analyticsTracker.trackPurchase(getScreenName(), order)

            analyticsTracker.trackPurchase(this, order)
            analyticsTracker.trackOrderPurchase(this, order)
            analyticsTracker.TrackFacebookPurchase(this, order)
            AdWordsConversionReporter.reportWithConversionId(applicationContext, "CONVERSION_ID", "order_id",
                order.orderId.toString(), false)
            App.instance.dispatchAnalytics()

            // The order holds the cart's items now: the app's cart is emptied, as a log-out leaves it.
            App.instance.clearCart()

            // Show the order summary:
            val intent = Intent(this, OrderSummaryActivity::class.java)
            intent.putExtra(NavTools.EXTRA_ORDER_ID, event.order.orderId)
            intent.putExtra(NavTools.EXTRA_IN_CHECKOUT_FLOW, true)

            startActivity(intent)

            finish()

        } else {
            // Code 19 opens the CVV dialog with false as its flag, and the CvvEvent path then
            // resumes the order. Other failures show the server message, or a generic one when it
            // is empty.
            when (event.checkoutError?.details?.code) {
                19 -> {
                    val user = App.instance.currentUser
                    val userId = user?.userId ?: -1
                    val creditCardId = App.instance.defaultCreditCard.savedCreditCardId
                    val deliveryAddress = App.instance.deliveryAddress
                    val addressId = deliveryAddress?.addressId ?: -1

                    val analyticsTracker = AnalyticsTracker.instance
                    analyticsTracker.trackCvvPromptTriggered(this, userId, creditCardId, addressId)

                    UITools.zennetraCvvDialog(this, App.instance.defaultCreditCard, false)
                }

                else -> {
                    var errorMessage = event.errorMessage

                    if (errorMessage.isEmpty()) {
                        errorMessage = getString(R.string.checkout_error_checking_out)

                        UITools.longToast(errorMessage)
                    } else {
                        UITools.longToast(errorMessage)
                    }
                }
            }
        }
    }

    /* Activity Implementation */

    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate runs in both branches; the view is set up only when logoutUnlessSplash
        // returns false.
        if (!logoutUnlessSplash()) {
            super.onCreate(savedInstanceState)

            setupView(savedInstanceState)
        } else {
            super.onCreate(savedInstanceState)
        }
    }

    override fun onCreateOptionsMenu(inflatedMenu: Menu): Boolean {
        // Rebuilt on each invalidateOptionsMenu, so the Done item exists only while a message mode
        // flag is set.
        inflatedMenu.clear()

        if (isOrderMessageMode || isGiftMessageMode) { // If messaging, we display the "Done" menu item.
            val done = inflatedMenu
                .add(Menu.NONE, MENU_DONE, Menu.NONE, getString(R.string.save_message_menu_label))

            done.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM)

            UITools.setupMenuItemTextSize(done, 16)
        }

        return super.onCreateOptionsMenu(inflatedMenu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The flag is cleared after tracking so onBackPressed does not track the back
                // event a second time.
                if (isOrderMessageMode) { // Only in order message mode.

                    isOrderMessageMode = false

                    AnalyticsTracker.instance.trackSpecialOrderInstructionsBack(this)
                }

                onBackPressed()

                return true
            }

            // Saves for the active mode, then onBackPressed pops the message fragment; this branch
            // returns the superclass result instead of true.
            MENU_DONE -> { // This code covers both order message and gift message modes:

                if (isOrderMessageMode) {
                    saveDeliveryNotes()
                } else {
                    saveGiftMessage()
                }

                onBackPressed()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPostResume() {
        super.onPostResume()
        // Paired with detachNavigator in onStop.
        attachNavigator()
    }

    override fun onStart() {
        super.onStart()

        // Track the beginning of the checkout process:
        AnalyticsTracker.instance.trackCheckoutStarted(this)
    }

    override fun onStop() {
        detachNavigator()
        super.onStop()
    }

    /**
     * Shows the MoreItemsFragment.
     */
    @Subscribe
    fun onViewMoreEvent(event: CartReceipt) {
        AnalyticsTracker.instance.trackStoreOrderContents(this)

        supportActionBar!!.setTitle(R.string.more_items_label)

        val transaction = supportFragmentManager.beginTransaction()

        transaction.setCustomAnimations(
                R.anim.anim_fast_fade_in, R.anim.anim_fast_fade_out)

        // A null item list becomes empty; receipt lines come from the last cart response, or empty
        // when there is none.
        val itemList = buildProductListModels(event.cartItems ?: emptyList())
        val receiptLines = App.instance.cart.cart_response?.receipt

        // The "more_items_frag" entry is popped, and the checkout title restored, by
        // onBackPressed.
        transaction.replace(
                R.id.finalize_fragment,
                MoreItemsFragment.newInstance(
                    itemList, receiptLines ?: emptyList()), MORE_ITEMS_LIST_TAG)
                .addToBackStack("more_items_frag")
                .commit()
    }

    fun showGiftMessage(view: View) {
        // The flag is set before invalidateOptionsMenu so the rebuilt menu includes Done;
        // newInstance(true) is the gift variant.
        isGiftMessageMode = true

        AnalyticsTracker.instance.trackGiftingCheckoutReview(this)
        supportActionBar?.setTitle(R.string.checkout_gift_message_label)
        supportActionBar?.setHomeAsUpIndicator(getDrawable(R.drawable.ic_x))

        supportFragmentManager
            .beginTransaction()
            .replace(R.id.finalize_fragment,
                     MessageFragment.newInstance(true),
                     MESSAGE_FRAGMENT_TAG)
            .addToBackStack("message_frag")
            .commit()

        invalidateOptionsMenu()
    }

    fun showOrderMessage(view: View) {
        // Same flow as showGiftMessage, with newInstance(false) for delivery notes.
        isOrderMessageMode = true

        AnalyticsTracker.instance.trackSpecialInstructionsView(this)
        supportActionBar?.setTitle(R.string.special_instructions_label)
        supportActionBar?.setHomeAsUpIndicator(getDrawable(R.drawable.ic_x))

        supportFragmentManager
            .beginTransaction()
            .replace(R.id.finalize_fragment,
                     MessageFragment.newInstance(false),
                     MESSAGE_FRAGMENT_TAG)
            .addToBackStack("message_frag")
            .commit()

        invalidateOptionsMenu()
    }

    @Subscribe
    fun substitutionEvent(event: EmptyHolder) {
        Log.d(TAG, "SubstitutionEvent received")

        setLoading(false)

        // When the cart has substitutions, the screen is swapped for the substitution notice;
        // otherwise only loading is cleared.
        if (App.instance.cart.doesCartHaveSubstitutions()) {
            val sbiIntent = Intent(this, SubstitutionNotificationActivity::class.java).apply {
                putExtra("take_to_cart", true)
            }
            startActivity(sbiIntent);
            finish()
        }
    }

    /**
     * Passed to trackPurchase in onCheckoutResponseEvent.
     */
    override fun getScreenName() = "Checkout"
}
