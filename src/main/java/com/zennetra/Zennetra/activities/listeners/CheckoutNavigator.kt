package com.zennetra.Zennetra.activities.listeners

import android.app.Activity
import android.content.Intent
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.activities.checkout.finalize.CheckoutFinalizeActivity
import com.zennetra.Zennetra.activities.checkout.schedule.ScheduleDeliveryActivity
import com.zennetra.Zennetra.activities.gifting.MoreGiftingInfoActivity
import com.zennetra.Zennetra.activities.login.LoginActivity
import com.zennetra.Zennetra.activities.profile.settings.AddressEditorActivity
import com.zennetra.Zennetra.activities.profile.settings.EditBillingActivity
import com.zennetra.Zennetra.analytics.AnalyticsTracker
import com.zennetra.Zennetra.model.Delivery
import com.zennetra.Zennetra.util.NavTools

/**
 * CheckoutNavigator
 *
 * Decides which screen the checkout flow moves to next and builds the Intent for it.
 * The caller starts the returned Intent.
 */
object CheckoutNavigator {

    /**
     * FromState
     *
     * The step of the checkout flow the user is leaving; it drives which destination is built.
     */
    enum class FromState {
        CART,
        LOGIN,
        SIGNUP,
        ADDRESS,
        GIFTING,
        BILLING,
        MATCH_ADDRESS,
        SCHEDULE_ORDER
    }

    private const val IN_CHECKOUT_FLOW_KEY = "currently_in_checkout_flow"
    private const val FROM_CHECKOUT_SUFFIX = ".from_checkout"

    /**
     * buildCheckoutIntent
     *
     * Parameters:
     * - fromState: the step of the checkout flow the user is leaving.
     * - showCashText: handed to buildAddressEditorIntent as useDefaultAddressFallback.
     * - stepStartEnd: optional step range for EditBillingActivity.
     *
     * Returns:
     * - The destination Intent to start.
     * - null for MATCH_ADDRESS.
     */
    @JvmStatic
    @JvmOverloads
    fun buildCheckoutIntent(
        activity: Activity,
        fromState: FromState,
        showCashText: Boolean = false,
        stepStartEnd: Pair<Int, Int>? = null
    ): Intent? {
        // Cart, login and schedule state are read once per call. The branches act on this
        // snapshot, while the gifting model and default card are read later, inside their
        // branches.
        val isGift = App.INSTANCE.cart.isAGift
        val loggedIn = App.INSTANCE.isLoggedIn
        val scheduleOrders = App.INSTANCE.cart.allScheduleOnlyOrders

        return when (fromState) {
            FromState.CART -> {
                if (loggedIn) {
                    if (isGift) {
                        // A gift that already has recipient info skips the address editor and goes
                        // straight to the gifting info screen.
                        if (App.INSTANCE.cart.giftingModel.hasRecipientInfo()) {
                            Intent(activity, MoreGiftingInfoActivity::class.java)
                        } else {
                            buildAddressEditorIntent(activity, useDefaultAddressFallback = showCashText, isGift = true)
                        }
                    } else {
                        val defaultDeliveryAddress = App.INSTANCE.currentUser?.defaultDeliveryAddress
                        val card = App.INSTANCE.defaultCreditCard
                        // The checks run in a fixed order: address, then card, then schedule-only
                        // orders, then finalize. The first missing piece picks the screen, so a
                        // user with neither address nor card sees the address editor first.
                        if (defaultDeliveryAddress == null) {
                            buildAddressEditorIntent(activity, useDefaultAddressFallback = showCashText, isGift = false)
                        } else if (card == null) {
                            buildEditBillingIntent(activity, stepStartEnd)
                        } else if (hasScheduleOnlyOrders(scheduleOrders)) {
                            buildScheduleIntentFromOrders(activity, scheduleOrders)
                        } else {
                            Intent(activity, CheckoutFinalizeActivity::class.java)
                        }
                    }
                } else {
                    // Logged-out users always go to login first. The extra marks the login as part
                    // of checkout.
                    Intent(activity, LoginActivity::class.java).apply {
                        putExtra(NavTools.EXTRA_IN_CHECKOUT_FLOW, true)
                    }
                }
            }

            FromState.LOGIN -> {
                // After login the address editor always opens, even when the user already has a
                // default address.
                buildAddressEditorIntent(activity, useDefaultAddressFallback = showCashText, isGift = isGift)
            }

            // Once the address is settled, a gift goes to the gifting info screen without a card
            // check. GIFTING does that check next.
            FromState.SIGNUP, FromState.ADDRESS -> {
                if (isGift) {
                    Intent(activity, MoreGiftingInfoActivity::class.java)
                } else {
                    val card = App.INSTANCE.defaultCreditCard
                    if (card == null) {
                        buildEditBillingIntent(activity, stepStartEnd)
                    } else if (hasScheduleOnlyOrders(scheduleOrders)) {
                        buildScheduleIntentFromOrders(activity, scheduleOrders)
                    } else {
                        Intent(activity, CheckoutFinalizeActivity::class.java)
                    }
                }
            }

            FromState.GIFTING -> {
                val card = App.INSTANCE.defaultCreditCard
                if (card == null) {
                    // The analytics label names the screen that is about to open.
                    AnalyticsTracker.trackGiftingCheckoutNavigation(activity, "Edit Billing")
                    buildEditBillingIntent(activity, stepStartEnd)
                } else {
                    AnalyticsTracker.trackGiftingCheckoutNavigation(activity, "Checkout")
                    Intent(activity, CheckoutFinalizeActivity::class.java)
                }
            }

            // BILLING does not re-check the card. It goes on to scheduling or finalize.
            FromState.BILLING -> {
                if (hasScheduleOnlyOrders(scheduleOrders)) {
                    buildScheduleIntentFromOrders(activity, scheduleOrders)
                } else {
                    Intent(activity, CheckoutFinalizeActivity::class.java)
                }
            }

            // Callers must handle a null Intent, because this state has no destination.
            FromState.MATCH_ADDRESS -> {
                // No next screen from this state.
                null
            }

            // The schedule screen opens again for as long as the "delivery" list is non-empty.
            // Finalize is reached only when that list is missing or empty.
            FromState.SCHEDULE_ORDER -> {
                if (hasScheduleOnlyOrders(scheduleOrders)) {
                    buildScheduleIntentFromOrders(activity, scheduleOrders)
                } else {
                    Intent(activity, CheckoutFinalizeActivity::class.java)
                }
            }
        }
    }

    /**
     * buildScheduleIntentFromOrders
     *
     * Pure intent builder with NO side-effects.
     *
     * Parameters:
     * - orders: map as provided by App.INSTANCE.cart.allScheduleOnlyOrders
     *
     * Returns:
     * - Intent to ScheduleDeliveryActivity for the store of the first schedule-only delivery,
     *   or store id -1 when it cannot be found.
     */
    fun buildScheduleIntentFromOrders(
        activity: Activity,
        orders: Map<String, ArrayList<Delivery>>
    ): Intent {
        // Only the "delivery" key and its first entry are used. Inside buildCheckoutIntent this
        // runs only after hasScheduleOnlyOrders returned true, so the list has at least one entry
        // there. A store with no store_id yields -1.
        val deliveryList = orders["delivery"]
        val storeId = deliveryList?.get(0)?.store?.store_id ?: -1
        return buildScheduleDeliveryIntent(activity, storeId)
    }

    /**
     * buildScheduleDeliveryIntent
     *
     * Starts ScheduleDeliveryActivity for the given store.
     *
     * Extras:
     * - EXTRA_STORE_ID: storeId
     * - EXTRA_PRIOR_ACTIVITY: EXTRA_FROM_CHECKOUT_FINALIZE
     * - EXTRA_MUST_SCHEDULE: true
     * - EXTRA_USE_CHECKOUT_STATE_TRANSITION: true
     */
    fun buildScheduleDeliveryIntent(activity: Activity, storeId: Int): Intent {
        return Intent(activity, ScheduleDeliveryActivity::class.java).apply {
            putExtra(NavTools.EXTRA_STORE_ID, storeId)
            // The prior activity is always marked as checkout finalize, whatever state led here.
            putExtra(NavTools.EXTRA_PRIOR_ACTIVITY, NavTools.EXTRA_FROM_CHECKOUT_FINALIZE)
            putExtra(NavTools.EXTRA_MUST_SCHEDULE, true)
            putExtra(NavTools.EXTRA_USE_CHECKOUT_STATE_TRANSITION, true)
        }
    }

    /**
     * buildAddressEditorIntent
     *
     * Parameters:
     * - useDefaultAddressFallback:
     *   true  -> use App.INSTANCE.defaultAddressFallback
     *   false -> use the user's default delivery address, or App.INSTANCE.deliveryAddress when there is none
     * - isGift:
     *   Adds EXTRA_IS_GIFT for the address editor.
     *
     * Extras:
     * - EXTRA_IN_CHECKOUT_FLOW=true
     * - EXTRA_ADDRESS: address chosen by flag
     * - EXTRA_ADDRESS_NEW=true
     * - EXTRA_IS_GIFT: isGift flag
     */
    fun buildAddressEditorIntent(
        activity: Activity,
        useDefaultAddressFallback: Boolean,
        isGift: Boolean
    ): Intent {
        // From buildCheckoutIntent this flag is the showCashText argument.
        val address = if (useDefaultAddressFallback) {
            App.INSTANCE.defaultAddressFallback
        } else {
            // The non-null assertion makes this throw when no user is set and the flag is false.
            App.INSTANCE.currentUser!!.defaultDeliveryAddress ?: App.INSTANCE.deliveryAddress
        }
        return Intent(activity, AddressEditorActivity::class.java).apply {
            putExtra(NavTools.EXTRA_IN_CHECKOUT_FLOW, true)
            putExtra(NavTools.EXTRA_ADDRESS, address)
            putExtra(NavTools.EXTRA_ADDRESS_NEW, true)
            putExtra(NavTools.EXTRA_IS_GIFT, isGift)
        }
    }

    /**
     * buildEditBillingIntent
     *
     * Parameters:
     * - activity: context for the EditBillingActivity intent
     * - stepStartEnd: optional (start, end) step range for EditBillingActivity
     *
     * Extras:
     * - "in_checkout_flow"=true
     * - "extra_step_start" / "extra_step_end" (if stepStartEnd != null)
     */
    fun buildEditBillingIntent(
        activity: Activity,
        stepStartEnd: Pair<Int, Int>?
    ): Intent {
        return Intent(activity, EditBillingActivity::class.java).apply {
            // These are literal keys, not NavTools constants. They are written here only, so any
            // renaming must keep them in step with the reader's keys.
            putExtra("in_checkout_flow", true)
            // The start and end extras are written together or not at all.
            stepStartEnd?.let {
                putExtra("extra_step_start", it.first)
                putExtra("extra_step_end", it.second)
            }
        }
    }

    /**
     * Whether the cart holds at least one schedule-only delivery.
     */
    fun hasScheduleOnlyOrders(
        orders: Map<String, ArrayList<Delivery>>
    ): Boolean {
        // A missing key and an empty list both count as no schedule-only orders.
        val deliveries = orders["delivery"] ?: return false
        return deliveries.isNotEmpty()
    }
}
