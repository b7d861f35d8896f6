/*
 * Decides which checkout screen comes next and builds the Intent for it. getNextState reads the
 * cart's gift flag, login status and the cart's schedule-only orders from App, then branches on
 * the screen the user is leaving; the helper methods build the address, billing and scheduler
 * Intents it returns. While schedule-only pickup or delivery orders remain, the result is the
 * scheduler rather than the finalize screen. The class holds no state of its own; each decision is
 * taken from App at call time.
 */
package com.zennetra.Zennetra.activities.checkout;

import android.app.Activity;
import android.content.Intent;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.activities.address.editaddress.EditAddressActivity;
import com.zennetra.Zennetra.activities.address.editbilling.EditBillingActivity;
import com.zennetra.Zennetra.activities.checkout.finalize.CheckoutFinalizeActivity;
import com.zennetra.Zennetra.activities.checkout.schedule.v4_ScheduleDeliveryActivity;
import com.zennetra.Zennetra.activities.gifting.MoreGiftingInfoActivity;
import com.zennetra.Zennetra.activities.login.LoginActivity;
import com.zennetra.Zennetra.analytics.AnalyticsHelper;
import com.zennetra.Zennetra.model.Address;
import com.zennetra.Zennetra.model.CreditCard;
import com.zennetra.Zennetra.model.Delivery;

import java.util.ArrayList;
import java.util.Map;

/**
 * Centralised class for the state transitions of Checkout/Scheduler features.
 */

public class CheckoutFlowState {

    /**
     * Extra keys put on the address Intent in getAddressIntent; the login and billing Intents use
     * the literal key "in_checkout_flow" instead.
     */
    public static final String CURRENTLY_IN_CHECKOUT_FLOW = "currently_in_checkout_flow";
    public static final String FROM_CHECKOUT = ".from_checkout";


    /**
     * Names the screen being left; getNextState has a case for every value except MATCH_ADDRESS.
     */
    public enum FromState {
        CART,
        LOGIN,
        ADDRESS,
        GIFTING,
        BILLING,
        MATCH_ADDRESS,
        SCHEDULE_ORDER;
    }

    /**
     * Same as the three-argument form with fromMap false, so the address screen is seeded from the
     * saved default address rather than the user's location.
     */
    public static Intent getNextState(Activity acting, FromState fromState) {
        return getNextState(acting, fromState, false);
    }

    /**
     * Gets the correct next state in the checkout/scheduler via an intent.
     * @param acting from activity
     * @param fromState enum naming the fromState
     * @param fromMap Boolean for address, to determine if the comes from Maps or Saves address.
     * @return next states Intent
     */
    public static Intent getNextState(Activity acting, FromState fromState, boolean fromMap) {
        // Stays null when fromState has no case below, so a caller passing MATCH_ADDRESS receives
        // null.
        Intent next = null;
        boolean isAGift = App.get().getCart().isAGift();
        boolean userLoggedIn = App.get().userLoggedIn();
        // Read up front for every fromState; the map must hold both "pickup" and "delivery" lists,
        // because checkForScheduleOnlyOrdersEmpty and determineSchedulerIntent read both keys.
        Map<String, ArrayList<Delivery>> deliveryScheduleOnlyMap = App.get().getCart()
                .getAllScheduleOnlyOrders();

        switch (fromState) {
            case CART:
                // Logged-in gift orders go straight to the address screen; non-gift orders skip
                // each screen whose data is already saved, in the order address, card, scheduling,
                // finalize. Example: a default address but no saved card gives the billing Intent.
                if (userLoggedIn) {
                    if (isAGift) {
                        next = getAddressIntent(acting, fromMap);
                    } else {
                        Address address = App.get().getUser_2().default_delivery_address;
                        CreditCard savedCreditCard = App.get().getDefaultSavedCreditCard();

                        if (address == null) {
                            next = getAddressIntent(acting, fromMap);
                        } else if (savedCreditCard == null) {
                            next = getBillingIntent(acting);
                        } else if (!checkForScheduleOnlyOrdersEmpty(deliveryScheduleOnlyMap)) {
                            next = determineSchedulerIntent(acting, deliveryScheduleOnlyMap);
                        } else {
                            next = new Intent(acting, CheckoutFinalizeActivity.class);
                        }
                    }
                } else {
                    next = new Intent(acting, LoginActivity.class);
                    next.putExtra("in_checkout_flow", true);
                }
                break;
            case LOGIN:
                // After login the address screen always follows; getAddressIntent marks it as
                // editing when a default address exists.
                next = getAddressIntent(acting, fromMap);
                break;
            case ADDRESS:
                // Gift orders go to the gifting details screen next; this branch reads the card
                // from getUser_2() while CART uses getDefaultSavedCreditCard().
                if (isAGift) {
                    next = new Intent(acting, MoreGiftingInfoActivity.class);
                } else if (App.get().getUser_2().default_saved_credit_card == null) {
                    next = getBillingIntent(acting);
                } else if (!checkForScheduleOnlyOrdersEmpty(deliveryScheduleOnlyMap)) {
                    next = determineSchedulerIntent(acting, deliveryScheduleOnlyMap);
                } else {
                    next = new Intent(acting, CheckoutFinalizeActivity.class);
                }
                break;
            case GIFTING:
                // Logs which screen the gifting step continues to before building that Intent;
                // gifts skip the scheduler check and go to finalize once a card exists.
                if (App.get().getUser_2().default_saved_credit_card == null) {
                    AnalyticsHelper.INSTANCE.gaGiftingDetailsContinue(acting, "Edit Billing");
                    next = getBillingIntent(acting);
                } else {
                    AnalyticsHelper.INSTANCE.gaGiftingDetailsContinue(acting, "Checkout");
                    next = new Intent(acting, CheckoutFinalizeActivity.class);
                }
                break;
            case BILLING:
                // BILLING and SCHEDULE_ORDER share one rule: open the scheduler while any
                // schedule-only order remains, otherwise finalize.
                if (!checkForScheduleOnlyOrdersEmpty(deliveryScheduleOnlyMap)) {
                    next = determineSchedulerIntent(acting, deliveryScheduleOnlyMap);
                } else {
                    next = new Intent(acting, CheckoutFinalizeActivity.class);
                }
                break;
            case SCHEDULE_ORDER:
                if (!checkForScheduleOnlyOrdersEmpty(deliveryScheduleOnlyMap)) {
                    next = determineSchedulerIntent(acting, deliveryScheduleOnlyMap);
                } else {
                    next = new Intent(acting, CheckoutFinalizeActivity.class);
                }
                break;
        }
        return next;
    }

    /**
     * True only when both the pickup and delivery lists are empty; a map lacking either key throws
     * NullPointerException. Example: pickup empty and delivery holding one order gives false.
     */
    public static boolean checkForScheduleOnlyOrdersEmpty(Map<String, ArrayList<Delivery>> map) {
        return
            map.get("pickup").isEmpty() &&
            map.get("delivery").isEmpty();
    }

    public static Intent determineSchedulerIntent(Activity acting, Map<String, ArrayList<Delivery>> map) {
        Intent next;

        // Pickup orders are scheduled before delivery ones, and only the store of the first list
        // entry is used. Callers must first make sure the map is not entirely empty, or get(0) on
        // the empty delivery list throws. Example: pickup empty and the first delivery order at
        // store 12 gives a delivery scheduler Intent for store 12.
        if (!map.get("pickup").isEmpty()) {
            next = buildSchedulerIntent(
                acting,
                map.get("pickup").get(0).store.store_id,
                true
            );
        } else {
            next = buildSchedulerIntent(
                acting,
                map.get("delivery").get(0).store.store_id,
                false
            );
        }

        return next;
    }

    public static Intent buildSchedulerIntent(Activity acting, int id, boolean isPickup) {
        // Carries the store id and pickup flag, marks scheduling as mandatory, sets
        // use_state_transition, and always names CheckoutFinalize as prior_activity.
        Intent next = new Intent(acting, v4_ScheduleDeliveryActivity.class);
        next.putExtra("store_id", id);
        next.putExtra("prior_activity", "CheckoutFinalize");
        next.putExtra("must_schedule", true);
        next.putExtra("is_pickup", isPickup);
        next.putExtra("use_state_transition", true);

        return next;
    }

    public static Intent getAddressIntent(Activity acting, boolean fromMap) {
        Intent intent;
        boolean editing = false;
        Address address;

        // From the map flow the address is the user's location and editing stays false; otherwise
        // an existing default address opens for editing, and without one the store-resolution
        // address seeds a new entry.
        if (fromMap) {
            address = App.get().getUserLocation();
        } else {
            address = App.get().getUser_2().default_delivery_address;
            if (address == null) {
                address = App.get().getAddressForStoreResolution();
            } else {
                editing = true;
            }
        }

        intent = new Intent(acting, EditAddressActivity.class);
        intent.putExtra(CURRENTLY_IN_CHECKOUT_FLOW, true);
        intent.putExtra(FROM_CHECKOUT, true);
        intent.putExtra("editing_extra", editing);
        // A null address is left off the Intent, so the screen then receives no address_extra at
        // all.
        if (address != null) {
            intent.putExtra("address_extra", address);
        }
        intent.putExtra("hiding_country", true);

        return intent;
    }

    public static Intent getBillingIntent(Activity acting) {
        // Shared by the CART, ADDRESS and GIFTING cases; only the in_checkout_flow extra is set.
        Intent next = new Intent(acting, EditBillingActivity.class);
        next.putExtra("in_checkout_flow", true);
        return next;
    }
};
