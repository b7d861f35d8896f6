/*
 * Holds the shopper's cart on the client: a local list of cart items, the last server
 * CartResponse, the delivery time chosen for each store, substitutions, promo-code state and
 * gifting flags. Item edits go through addToCart, subtractFromCart and removeCartItem, which match
 * lines by item id and report each change to AnalyticsTracker; the first two then persist through
 * App.saveCart. When the server answers, setCartResponse replaces the local items with the ones
 * grouped under the response's deliveries and carries badges across by catalog item id. Most read
 * methods build their answers from cart_response and fall back to empty values when it is null.
 * Tip choice lives in static fields, so every Cart instance shares it.
 */
package com.zennetra.Zennetra.model;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.analytics.AnalyticsTracker;
import com.zennetra.Zennetra.storeui.StoreToggle;
import com.zennetra.Zennetra.util.OrderTools;
import com.zennetra.Zennetra.util.Tools;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Cart {

    /**
     * Log tag shared by every Log call in this class.
     */
    public static final String TAG = Cart.class.getName();
    public static final int CART_MINIMUM_NOT_MET = 1;

    private String mDeliveryNotes;
    private String mPromoCodeToApply;
    /**
     * Set through setPromoCodeAutoApplied. clearPromoCode reads it to decide whether mIgnorePromo
     * must be raised.
     */
    private boolean mPromoCodeAutoApplied = false;
    /**
     * Raised only when an auto-applied promo is cleared, and exposed through ignorePromoCode. Only
     * resetAutoPromoCode lowers it again.
     */
    private boolean mIgnorePromo = false;

    /**
     * Overwritten with the raw value of the "driver_tip" line each time getCartDataForReview finds
     * that line. Until then it keeps its last value.
     */
    public double tipRate;
    private GiftingModel mGiftingModel;
    private boolean mIsAGift;

    /**
     * Maps a catalog item id to the first badge that item carried. setCartResponse uses it to move
     * badges from old local items onto the items the server sends back.
     */
    private HashMap<Integer, Badge> mCachedBadges;

    public enum Tip {
        NULL, CASH, PER10, PER15, PER20, CUSTOM
    }

    /**
     * These two fields are static, so the tip choice is shared by all Cart instances. It also
     * survives when a cart is replaced.
     */
    public static Tip mSelectedTip = Tip.NULL;
    public static BigDecimal mTipCustom = BigDecimal.ZERO;

    /**
     * The methods here keep at most one line per item id: addToCart merges onto a matching line
     * instead of adding a second one. setCartResponse replaces the whole list.
     */
    public List<CartItem> cart_items;
    public List<CartSubstitution> substitution;

    public CartResponse cart_response;
    /**
     * The methods here keep at most one entry per store_id in this list. addForOneDelivery
     * overwrites an existing entry, and the checkout fallback adds an entry only when the store
     * has none.
     */
    public List<SelectedDeliveryTimes> delivery_times;

    public Cart() {
        this.cart_items = new ArrayList<>();
        this.substitution = new ArrayList<>();
        this.cart_response = null;
        this.delivery_times = new ArrayList<>();
    }

    /**
     * Unpacks the window's label and value and delegates to the four-argument overload.
     */
    public void addForOneDelivery(DeliveryWindow deliveryWindow, String formattedDeliveryWindow, int store_id) {
        addForOneDelivery(deliveryWindow.getLabel(), deliveryWindow.getValue(), formattedDeliveryWindow, store_id);
    }

    /**
     * First updates the delivery-type bits of this store's Delivery in cart_response, then records
     * or overwrites the store's entry in delivery_times. If cart_response is null, the bits are
     * skipped but the time is still stored.
     */
    public void addForOneDelivery(String label, String time, String formattedDeliveryWindow, int store_id) {
        //Set order flag
        if (cart_response != null) {
            List<Delivery> deliveries = cart_response.getDeliveries();
            if (deliveries != null) {
                // An empty time sets bit 1 and clears bit 2 of the delivery type; any other time
                // does the opposite. For example, a type of 2 with an empty time becomes 3 and
                // then 1. Only the first delivery whose store matches is changed.
                if (time.equals("")) {
                    for (Delivery d : deliveries) {
                        Store s = d.getStore();
                        if (s != null) {
                            if (s.getStoreId() == (store_id)) {
                                d.setDeliveryType(d.getDeliveryType() | 1);
                                d.setDeliveryType(d.getDeliveryType() & ~2);
                                break;
                            }
                        }
                    }
                } else {
                    for (Delivery d : deliveries) {
                        Store s = d.getStore();
                        if (s != null) {
                            if (s.getStoreId() == (store_id)) {
                                d.setDeliveryType(d.getDeliveryType() & ~1);
                                d.setDeliveryType(d.getDeliveryType() | 2);
                                break;
                            }
                        }
                    }
                }
            }
        }
        boolean found = false;
        //Check existing times for this store_id
        for (int i = 0; i < delivery_times.size(); i++) {
            if (delivery_times.get(i).store_id == store_id) {
                // Replaces the existing entry with a new object rather than mutating it, so it
                // keeps the same position in the list.
                delivery_times.set(i, new SelectedDeliveryTimes(store_id, time, formattedDeliveryWindow, label));
                found = true;
                break;
            }
        }
        //Add new delivery time
        if (!found) {
            delivery_times.add(new SelectedDeliveryTimes(store_id, time, formattedDeliveryWindow, label));
        }
    }

    /**
     * Parses rawTime as a local date-time with the default time zone and locale. When
     * deliveryWindow is not empty, the result is "month/day window". Otherwise it is "month/day
     * hour" followed by the localized am/pm string. If parsing fails, it returns an empty string.
     */
    private String formatDeliveryTimeForDisplay(String rawTime, String deliveryWindow) {
        SimpleDateFormat dateParser = new SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss");
        String formattedTime = "";

        try {
            Date deliverAtDate = dateParser.parse(rawTime);

            Calendar deliveryCal = Calendar.getInstance();
            deliveryCal.setTime(deliverAtDate);

            // Calendar.MONTH counts from zero, so one is added to get the calendar month number.
            int month = deliveryCal.get(Calendar.MONTH) + 1;
            int dayOfMonth = deliveryCal.get(Calendar.DAY_OF_MONTH);
            int hour = deliveryCal.get(Calendar.HOUR);
            // Calendar.HOUR runs from 0 to 11, so midnight and noon come back as 0 and are shown
            // as 12.
            if (hour == 0) hour = 12;
            int amPm = deliveryCal.get(Calendar.AM_PM);

            if (!deliveryWindow.isEmpty()) {
                formattedTime = String.valueOf(month) + "/" + String.valueOf(dayOfMonth) + " " + deliveryWindow;
            } else {
                formattedTime = String.valueOf(month) + "/" + String.valueOf(dayOfMonth) + " " + String.valueOf(hour) + (amPm == Calendar.AM ? App.getInstance().getResources().getString(R.string.time_am) : App.getInstance().getResources().getString(R.string.time_pm));
            }


        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formattedTime;
    }

    /**
     * Merges onto an existing line with the same item id by adding quant to its quantity.
     * Otherwise ci itself is added to the list with the quantity it already carries, and quant is
     * used only for the analytics event. For example, adding an item whose quantity is 2 with
     * quant 5 puts 2 in the cart when the item is new, but raises an existing line by 5.
     */
    public void addToCart(Context context, CartItem ci, int quant, boolean fromCatalogDetailView) {

        Log.d(TAG, "Adding " + quant + " to " + ci.getName() + " (" + ci.getItemId() + ")");

        boolean item_not_found = true;

        //Merge on item_id
        for (CartItem item : cart_items) {
            if (item.getItemId() == ci.getItemId()) {
                // Update existing badges list if empty.
                if ((item.getBadges() == null || item.getBadges().isEmpty())
                        && ci.getBadges() != null && !ci.getBadges().isEmpty()) {
                    item.setBadges(ci.getBadges());
                }
                item.setQuantity(item.getQuantity() + quant);
                Log.d(TAG, "item_id match: " + item.getName() + " + " + quant + " = " + item.getQuantity());
                item_not_found = false;
                // The store name comes from App's store lookup when it resolves the id, and from
                // the item's own store name otherwise.
                Store store = App.getInstance().findStoreById(item.getStoreId());
                AnalyticsTracker.INSTANCE.trackNoop(context,
                        item.getCatalogItemId(),
                        item.getProductName(),
                        item.getBrandName(),
                        Tools.getCategoryPathString(item.getCategoryPath()),
                        item.getUnitPriceRaw(),
                        item.getVolume(),
                        store == null ? item.getStoreName() : store.getName(),
                        quant, true, fromCatalogDetailView,
                        item.getBadges());
                break;
            }
        }

        if (item_not_found) {
            // A newly added line is marked available before it enters the list.
            ci.setAvailable(true);
            cart_items.add(ci);
            // When state exclusion is on, the "sid" facet is set again for every store still in
            // the cart, including the new one.
            if (StoreToggle.isStateExcluded()) {
                final List<Store> uniqueStores = getUniqueStores();
                for (Store uniqueStore : uniqueStores) {
                    App.getInstance().setFacetOption("sid", "" + uniqueStore.getStoreId(), uniqueStore.getName(), true);
                }
            }
            AnalyticsTracker.INSTANCE.trackNoop(context,
                    ci.getCatalogItemId(),
                    ci.getProductName(),
                    ci.getBrandName(),
                    Tools.getCategoryPathString(ci.getCategoryPath()),
                    ci.getUnitPriceRaw(),
                    ci.getVolume(),
                    ci.getStoreName(),
                    quant, true, fromCatalogDetailView,
                    ci.getBadges());
        }
        // Persists the cart whichever branch ran.
        App.getInstance().saveCart();
    }

    /**
     * Passes each item's own quantity, so new items keep their quantities and repeated item ids
     * merge. For example, two entries for the same id with quantities 1 and 2 end as one line of
     * 3.
     */
    public void bulkAddToCart(Context context, List<CartItem> items) {
        Log.d(TAG, "Bulk add to cart");
        for (CartItem item : items) {
            addToCart(context, item, item.getQuantity(), false);
        }
    }

    /**
     * Sums quantities, not lines. For example, lines with quantities 3 and 1 give 4.
     */
    public int getNumberOfCartItems() {
        int i = 0;
        for (CartItem item : cart_items) {
            i += item.getQuantity();
        }
        return i;
    }

    /**
     * True as soon as any delivery in the response allows tips. False when there is no response or
     * no deliveries.
     */
    public boolean canShowTips() {
        boolean show = false;
        if (cart_response != null && cart_response.getDeliveries() != null) {
            for (Delivery d : cart_response.getDeliveries()) {
                if (d.getAllowsTips()) {
                    show = d.getAllowsTips();
                    break;
                }
            }
        }

        return show;
    }

    /**
     * True when the cart already has items and none of them come from store_id, meaning an item
     * from that store would add a second store. An empty cart gives false.
     */
    public boolean checkForSplitDelivery(int store_id) {
        if (cart_items != null && cart_items.isEmpty()) {
            return false;
        }

        for (CartItem item : cart_items) {
            if (item.getStoreId() == store_id) {
                return false;
            }
        }
        return true;
    }

    public void clearAllSubstitutions() {
        substitution.clear();
    }

    /**
     * Expects cart_response to be non-null, since it is dereferenced directly. It clears the
     * applied promo, its messages and its errors. If the promo had been auto-applied, mIgnorePromo
     * is raised.
     */
    public void clearPromoCode() {
        cart_response.setPromoCode(null);
        cart_response.setMessages(new ArrayList<String>());
        cart_response.setErrors(new ArrayList<Error>());
        mPromoCodeToApply = "";
        if (mPromoCodeAutoApplied) {
            mIgnorePromo = true;
        }
    }

    /**
     * Removes only the first entry for the store. That is enough because the list holds at most
     * one entry per store.
     */
    public void clearSelectedDeliveryTimeForStore(int store_id) {
        int position = -1;
        for (int i = 0; i < delivery_times.size(); i++) {
            if (delivery_times.get(i).store_id == store_id) {
                position = i;
                break;
            }
        }
        if (position != -1) {
            delivery_times.remove(position);
        }
    }

    public void clearSelectedDeliveryTimes() {
        delivery_times.clear();
    }

    public boolean doesCartHaveSubstitutions() {
        return (substitution.size() > 0);
    }

    /**
     * Keeps only the deliveries whose type OrderTools.containsOnlyDelivery accepts. The result is
     * a new list, so changing it does not change the response.
     */
    public ArrayList<Delivery> getAllDeliveryOrders() {
        ArrayList<Delivery> ret = new ArrayList<>();

        if (cart_response != null && Tools.notEmpty(cart_response.getDeliveries())) {
            for (Delivery d : cart_response.getDeliveries()) {
                if (OrderTools.containsOnlyDelivery(d.getDeliveryType())) {
                    ret.add(d);
                }
            }
        }

        return ret;
    }

    /**
     * Returns a map with the single key "delivery". It lists the delivery-only orders that must be
     * scheduled and still have no selected time. Each such delivery must have a non-null store,
     * because its id is read without a check.
     */
    public Map<String, ArrayList<Delivery>> getAllScheduleOnlyOrders() {
        Map<String, ArrayList<Delivery>> ret_list = new HashMap<>();

        ret_list.put("delivery", new ArrayList<Delivery>());

        List<Delivery> all_deliveries = getAllDeliveryOrders();

        for (Delivery d : all_deliveries) {
            if (d.getMustSchedule() && getSelectedDeliveryTimesByStore(d.getStore().getStoreId()) == null) {
                ret_list.get("delivery").add(d);
            }
        }

        return ret_list;
    }

    /**
     * Same filter as getAllDeliveryOrders, using OrderTools.containsOnlyShipping instead.
     */
    public ArrayList<Delivery> getAllShippingOrders() {
        ArrayList<Delivery> ret = new ArrayList<>();

        if (cart_response != null && Tools.notEmpty(cart_response.getDeliveries())) {
            for (Delivery d : cart_response.getDeliveries()) {
                if (OrderTools.containsOnlyShipping(d.getDeliveryType())) {
                    ret.add(d);
                }
            }
        }

        return ret;
    }

    /**
     * Starts from true and turns false when any delivery is not shipping-only. With no response or
     * no deliveries, it therefore returns true.
     */
    public boolean allOrdersAreShipping() {
        boolean containsDeliveryOrShipping = true;
        if (cart_response != null && Tools.notEmpty(cart_response.getDeliveries())) {
            for (Delivery d : cart_response.getDeliveries()) {
                if (!OrderTools.containsOnlyShipping(d.getDeliveryType())) {
                    containsDeliveryOrShipping = false;
                }
            }
        }
        return containsDeliveryOrShipping;
    }

    public HashMap<Integer, Badge> getCachedBadges() {
        return mCachedBadges;
    }

    /**
     * Fills a CartReviewModel from cart_response. If the response or its line items are missing,
     * or the local cart is empty, the defaults are returned. Line keys are matched without regard
     * to case.
     */
    public CartReviewModel getCartDataForReview() {
        CartReviewModel model = new CartReviewModel();

        if (cart_response != null && cart_response.getLineItems() != null && !cart_items.isEmpty()) {

            for (ReceiptLine lineItem : cart_response.getLineItems()) {
                if (lineItem.getKey().equalsIgnoreCase("sales_tax")) {
                    model.taxAmount = lineItem.getDisplayValue();
                } else if (lineItem.getKey().equalsIgnoreCase("driver_tip")) {
                    model.tipAmount = lineItem.getDisplayValue();
                    tipRate = lineItem.getRawValue();
                } else if (lineItem.getKey().equalsIgnoreCase("delivery_fee")) {
                    model.deliveryFee = lineItem.getDisplayValue();
                } else if (lineItem.getKey().equalsIgnoreCase("total")) {
                    model.total = lineItem.getDisplayValue();
                } else if (lineItem.getKey().equalsIgnoreCase("item_subtotal")) {
                    // The subtotal is built from the raw double value, not from the display
                    // string.
                    model.subtotal = new BigDecimal(lineItem.getRawValue());
                }
            }

            // With no promo and no messages, no promo was attempted. With no promo but messages,
            // the attempt failed: the first message and the locally entered code are reported.
            // With a promo present, the first message is read without a size check, so the
            // response is expected to carry at least one message.
            if (cart_response.getPromoCode() == null) {
                if (!Tools.notEmpty(cart_response.getMessages())) {
                    model.promoAttempted = false;
                    model.promoFailed = false;
                    model.message = null;
                } else {
                    model.promoAttempted = true;
                    model.promoFailed = true;
                    model.message = cart_response.getMessages().get(0);
                    model.promoCode = mPromoCodeToApply;
                }
            } else {
                model.promoAttempted = true;
                model.promoFailed = false;
                model.message = cart_response.getMessages().get(0);
                model.promoCode = cart_response.getPromoCode().getRedemptionCode();
                model.promoDiscountString = cart_response.getPromoCode().getPromoCodeDiscount();
                try {
                    // Strips every character except digits and dots, then rounds. For example,
                    // "$5.50 off" becomes "5.50", then 5.5, then 6. If nothing numeric is left, a
                    // NumberFormatException is logged and promoDiscount keeps its default.
                    model.promoDiscount = (int) Math.round(Double.valueOf(model.promoDiscountString.replaceAll("[^0-9.]", "")));
                } catch (NumberFormatException e) {
                    Log.e(TAG, e.toString());
                }
            }
        }

        return model;
    }

    public List<CartItem> getCartItems() {
        // Returns a new list holding the same CartItem objects. Adding or removing entries does
        // not affect the cart, but changing an item does.
        return new ArrayList<>(cart_items);
    }

    /**
     * Returns the response's own list when it exists, so changes to it reach cart_response.
     * Otherwise it returns a fresh empty list.
     */
    public List<Delivery> getDeliveries() {
        if (cart_response != null && cart_response.getDeliveries() != null) {
            return cart_response.getDeliveries();
        }
        return new ArrayList<>();
    }

    public Delivery getDeliveryByStoreId(int storeId) {
        if (cart_response != null && Tools.notEmpty(cart_response.getDeliveries())) {
            for (Delivery d : cart_response.getDeliveries()) {
                Store s = d.getStore();
                if (s != null && s.getStoreId() == storeId) {
                    return d;
                }
            }
        }

        return null;
    }

    public String getDeliveryNotes() {
        return mDeliveryNotes;
    }

    public static BigDecimal getSelectedCustomTip() {
        return mTipCustom;
    }

    public static Tip getSelectedTip() {
        return mSelectedTip;
    }

    /**
     * Prefers the stored label for the store and falls back to formatting its raw time and window.
     */
    public String getFormattedDeliveryTimeForCheckout(Context context, int store_id) {
        String ret = "";
        // The fallback below runs whenever this store has no selected time, even if other stores
        // have one.
        if (Tools.notEmpty(delivery_times)) {
            for (SelectedDeliveryTimes dt : delivery_times) {
                if (dt.store_id == store_id) {
                    if (Tools.notEmpty(dt.delivery_label)) {
                        ret = dt.delivery_label;
                    } else {
                        ret = formatDeliveryTimeForDisplay(dt.deliver_at, dt.delivery_range);
                    }
                    break;
                }
            }
        }
        // If the store still has no selection, a delivery that needs no scheduling shows the "now"
        // label. Otherwise the first available window is shown and also stored in delivery_times,
        // so later calls and getAllScheduleOnlyOrders treat it as selected. Unlike
        // addForOneDelivery, this path does not touch the delivery-type bits.
        if (getSelectedDeliveryTimesByStore(store_id) == null && cart_response != null && Tools.notEmpty(cart_response.getDeliveries())) {
            for (Delivery d : cart_response.getDeliveries()) {
                Store s = d.getStore();
                if (s != null && s.getStoreId() == store_id) {
                    if (!d.getMustSchedule()) {
                        ret = context.getString(R.string.delivery_now_label);
                    } else if (Tools.notEmpty(d.getAvailableDeliveryWindows())) {
                        DeliveryWindow dw = d.getAvailableDeliveryWindows().get(0);
                        if (dw != null) {
                            ret = dw.getLabel();
                            SelectedDeliveryTimes times = new SelectedDeliveryTimes(store_id, dw.getValue(), "", dw.getLabel());
                            delivery_times.add(times);
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Created lazily, so callers always get a model. After setIsGift(false) clears it, the next
     * call returns a fresh one.
     */
    public GiftingModel getGiftingModel() {
        if (mGiftingModel == null) {
            mGiftingModel = new GiftingModel();
        }
        return mGiftingModel;
    }

    /**
     * Expects cart_response to be non-null. When several coded messages name a promo code, the
     * last non-empty one wins.
     */
    public String getInvalidPromoCode() {
        String invalidPromoCode = "";
        List<CodedMessage> codedMessages = cart_response.getCodedMessages();
        if (Tools.notEmpty(codedMessages)) {
            for (CodedMessage codedMessage : codedMessages) {
                if (codedMessage.getDetails() != null
                        && codedMessage.getDetails().getPromoCode() != null
                        && !codedMessage.getDetails().getPromoCode().isEmpty()) {
                    invalidPromoCode = codedMessage.getDetails().getPromoCode();
                }
            }
        }
        return invalidPromoCode;
    }

    /**
     * Returns the display name of the first line whose key matches exactly, or "" when none match
     * or there are no lines.
     */
    public String getLineItemLabelForDisplay(String str) {
        if (cart_response != null && Tools.notEmpty(cart_response.getLineItems())) {
            for (ReceiptLine line : cart_response != null ? cart_response.getLineItems() : null) {
                if (line.getKey().equals(str)) {
                    return line.getDisplayName();
                }
            }
        }
        return "";
    }

    /**
     * Same lookup as the label method, returning the display value instead.
     */
    public String getLineItemValueForDisplay(String str) {
        if (cart_response != null && Tools.notEmpty(cart_response.getLineItems())) {
            for (ReceiptLine line : cart_response != null ? cart_response.getLineItems() : null) {
                if (line.getKey().equals(str)) {
                    return line.getDisplayValue();
                }
            }
        }
        return "";
    }

    /**
     * The display value of the "sales_tax" line item, or "" when the cart has none.
     */
    public String getTaxAsFormattedString() {
        String tax = getLineItemValueForDisplay("sales_tax");
        return tax == null ? "" : tax;
    }

    /**
     * Adds up the raw values of every line whose key equals any of the given keys. For example,
     * lines worth 3.0 and 2.5 give 5.5, shown as "$" plus OrderTools.formatDoubleToPrice(5.5). A
     * negative total such as -4.0 becomes "-$" plus the formatted 4.0. No match gives "$" plus the
     * formatted 0.0. A key passed twice is counted twice.
     */
    public String getLineItems(String... str) {
        double foundValue = 0.0;

        if (cart_response != null && Tools.notEmpty(cart_response.getLineItems())) {
            List<ReceiptLine> lines = cart_response == null ? null : cart_response.getLineItems();

            for (ReceiptLine line : lines) {
                for (String lookFor : str)
                    if (line.getKey().equals(lookFor)) {
                        foundValue += line.getRawValue();
                    }
            }
        }

        if (foundValue < 0) {
            return "-$" + OrderTools.formatDoubleToPrice(-foundValue);
        } else {
            return "$" + OrderTools.formatDoubleToPrice(foundValue);
        }
    }

    public String getPromoCodeToApply() {
        // Never returns null: an unset code reads as an empty string.
        return mPromoCodeToApply == null ? "" : mPromoCodeToApply;
    }

    /**
     * Returns the first entry for the store, or null when the store has no selected time.
     */
    public SelectedDeliveryTimes getSelectedDeliveryTimesByStore(int store_id) {
        SelectedDeliveryTimes times = null;
        for (SelectedDeliveryTimes dt : delivery_times) {
            if (dt.store_id == store_id) {
                times = dt;
                break;
            }
        }
        return times;
    }

    /**
     * Lists stores in the order they first appear in the cart, skipping ids that App cannot
     * resolve. An id is remembered only after it resolves, so an unresolved id is looked up again
     * for each of its items.
     */
    public List<Store> getStores() {
        List<Store> uniqueStores = new ArrayList<>();
        List<Integer> storeIds = new ArrayList<>();

        for (CartItem item : cart_items) {
            if (!storeIds.contains(item.getStoreId())) {
                Store store = App.getInstance().findStoreById(item.getStoreId());
                if (store != null) {
                    uniqueStores.add(store);
                    storeIds.add(store.getStoreId());
                }
            }
        }
        return uniqueStores;
    }

    /**
     * Same order and filtering as getStores, but each id is marked as seen whether or not it
     * resolved. The lookup still runs for every item.
     */
    public List<Store> getUniqueStores() {
        final Set<Integer> uniqueStoreIds = new HashSet<>();
        final List<Store> uniqueStores = new ArrayList<>();
        for (CartItem cartItem : cart_items) {
            int id = cartItem.getStoreId();
            final Store store = App.getInstance().findStoreById(id);
            if (!uniqueStoreIds.contains(id)) {
                if (store != null) {
                    uniqueStores.add(store);
                }
            }
            uniqueStoreIds.add(cartItem.getStoreId());
        }
        return uniqueStores;
    }

    /**
     * Does not consult App, so it also lists stores App cannot resolve. Each store is named by the
     * first cart item seen for it.
     */
    public List<Pair<Integer, String>> getUniqueStoresAsPairList() {
        final Set<Integer> uniqueStoreIds = new HashSet<>();
        final List<Pair<Integer, String>> uniqueStores = new ArrayList<>();
        for (CartItem cartItem : cart_items) {
            if (!uniqueStoreIds.contains(cartItem.getStoreId())) {
                uniqueStores.add(Pair.create(cartItem.getStoreId(), cartItem.getStoreName()));
            }
            uniqueStoreIds.add(cartItem.getStoreId());
        }
        return uniqueStores;
    }

    /**
     * For each substitution, the old item is removed from the local list and from the response's
     * deliveries, then tracked as a removal of its full quantity. Codes 1 and 2 add the new item
     * and record the substitution. Code 3 only records it. Any other code just removes the old
     * item. Recorded substitutions keep doesCartHaveSubstitutions true until clearAllSubstitutions
     * runs.
     */
    public void handleSubstitutions(Context context, List<CartSubstitution> substitutions) {
        CartItem old_ci, new_ci;

        for (CartSubstitution csub : substitutions) {
            old_ci = csub.old_cart_item;
            new_ci = csub.new_cart_item;
            removeCartItem(old_ci.getItemId());
            AnalyticsTracker.INSTANCE.trackNoop(context,
                    old_ci.getCatalogItemId(),
                    old_ci.getProductName(),
                    old_ci.getBrandName(),
                    Tools.getCategoryPathString(old_ci.getCategoryPath()),
                    old_ci.getUnitPriceRaw(),
                    old_ci.getVolume(),
                    old_ci.getStoreName(),
                    old_ci.getQuantity(),
                    false, true, old_ci.getBadges());

            switch (csub.code) {
                case 1:
                    addToCart(context, new_ci, new_ci.getQuantity(), true);
                    this.substitution.add(csub);
                    break;
                case 2:
                    addToCart(context, new_ci, new_ci.getQuantity(), true);
                    this.substitution.add(csub);
                    break;
                case 3:
                    this.substitution.add(csub);
                    break;
                default:
                    break;
            }
        }
    }

    public boolean hasItemsInCart() {
        return cart_items.size() > 0;
    }

    /**
     * Uses the first item's store id as a reference and returns true on the first item from a
     * different store. An empty cart gives false.
     */
    public boolean hasSplitDelivery() {
        if (cart_items != null && cart_items.isEmpty()) {
            return false;
        }
        int store_id = -1;
        for (CartItem item : cart_items) {
            if (store_id == -1) {
                store_id = item.getStoreId();
            } else if (store_id != item.getStoreId()) {
                return true;
            }
        }
        return false;
    }

    public boolean ignorePromoCode() {
        return mIgnorePromo;
    }

    public boolean isAGift() {
        return mIsAGift;
    }

    /**
     * False only when a delivery for this store exists and does not need scheduling. With no
     * response or no matching delivery, it returns true.
     */
    public boolean isStoreOrderDeliveryOnly(int store_id) {
        if (cart_response != null && Tools.notEmpty(cart_response.getDeliveries())) {
            for (Delivery d : cart_response.getDeliveries()) {
                if (d.getStore() != null && d.getStore().getStoreId() == store_id) {
                    if (!d.getMustSchedule()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Removes the first local line with this item id, then the matching item from each delivery in
     * cart_response. This keeps the cached response in step with the local list until the next
     * setCartResponse. It does not save the cart or report to analytics.
     */
    public void removeCartItem(int id) {
        int position = -1;
        for (int i = 0; i < cart_items.size(); i++) {
            if (cart_items.get(i).getItemId() == (id)) {
                position = i;
                break;
            }
        }
        if (position != -1) {
            cart_items.remove(position);
        }
        List<Delivery> deliveries = new ArrayList<>();
        if (cart_response != null && Tools.notEmpty(cart_response.getDeliveries())) {
            deliveries = cart_response.getDeliveries();
        }
        if (cart_response != null && deliveries != null) {
            for (Delivery d : deliveries) {
                if (d.getCartItems() != null) {
                    int pos = -1;
                    for (int i = 0; i < d.getCartItems().size(); i++) {
                        if (d.getCartItems().get(i).getItemId() == (id)) {
                            pos = i;
                            break;
                        }
                    }
                    if ((pos != -1) && (d.getCartItems().size() > 0) && (pos < d.getCartItems().size())) {
                        d.getCartItems().remove(pos);
                    }
                }
            }
        }
    }

    /**
     * Lowers both promo flags, so a later clearPromoCode raises mIgnorePromo only if
     * setPromoCodeAutoApplied(true) is called again first.
     */
    public void resetAutoPromoCode() {
        mIgnorePromo = false;
        mPromoCodeAutoApplied = false;
    }

    public void setCachedBadges(HashMap<Integer, Badge> cachedBadges) {
        mCachedBadges = cachedBadges;
    }

    /**
     * Expects cr to be non-null. The order of steps matters: badges are cached from the old local
     * items before cart_items is replaced by the items under every delivery, and only then copied
     * onto the new items. Swapping the order would cache the server's items and lose the local
     * badges.
     */
    public void setCartResponse(Context context, CartResponse cr) {
        cart_response = cr;

        List<CartItem> items = new ArrayList<>();
        if (Tools.notEmpty(cart_response.getDeliveries())) {
            for (Delivery d : cart_response.getDeliveries()) {
                if (Tools.notEmpty(d.getCartItems())) {
                    items.addAll(d.getCartItems());
                }
            }
        }

        updateCachedBadges();
        cart_items = items;
        updateCartItemsWithCachedBadges();

        // A null context stops here, before the adjustment events and before saveCart, so the new
        // state is not persisted in that case.
        if (context == null) return;

        //Log event for cart adjustment
        if (Tools.notEmpty(cart_response.getDeliveries())) {
            for (Delivery  d : cart_response.getDeliveries()) {
                if (d.getCodedMessages() != null && !d.getCodedMessages().isEmpty()) {
                    for (CodedMessage cm : d.getCodedMessages()) {
                        if (cm.getDetails() != null && !cm.getDetails().getAdjustments().isEmpty()) {
                            for (Adjustment adjustment : cm.getDetails().getAdjustments()) {
                                for (CartItem item : cart_items) {
                                    // Each item the server adjusted is tracked as a removal of
                                    // previous minus current. For example, a quantity cut from 5
                                    // to 3 is reported as 2.
                                    if (adjustment.getItemId() != null && item.getItemId() == (adjustment.getItemId())) {
                                        AnalyticsTracker.INSTANCE.trackNoop(context,
                                                item.getCatalogItemId(),
                                                item.getProductName(),
                                                item.getBrandName(),
                                                Tools.getCategoryPathString(item.getCategoryPath()),
                                                item.getUnitPriceRaw(),
                                                item.getVolume(),
                                                item.getStoreName(),
                                                adjustment.getPrevious() - adjustment.getCurrent(),
                                                false, true, item.getBadges());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        App.getInstance().saveCart();
    }

    public void setDeliveryNotes(String deliveryNotes) {
        mDeliveryNotes = deliveryNotes;
    }

    public static void setSelectedCustomTip(BigDecimal tip) {
        mTipCustom = tip;
    }

    public static void setSelectedTip(Tip tip) {
        mSelectedTip = tip;
    }

    public void setGiftingInfo(GiftingModel model) {
        mGiftingModel = model;
    }

    public void setIsGift(boolean isGift) {
        mIsAGift = isGift;
        if (!isGift) {
            setGiftingInfo(null);
        }
    }

    public void setPromoCodeAutoApplied(boolean autoApplied) {
        mPromoCodeAutoApplied = autoApplied;
    }

    public void setPromoCodeToApply(String promoCode) {
        mPromoCodeToApply = promoCode;
    }

    /**
     * Finds the line by item id. If its quantity exceeds quant, the quantity is reduced. Otherwise
     * the whole line is removed. For example, a line of 3 minus 3, or minus 5, is removed, and the
     * event reports the quant that was asked for. If the item is not in the cart, nothing happens
     * and nothing is saved.
     */
    public void subtractFromCart(Context context, CartItem ci, int quant, boolean fromCatalogDetailView) {

        Log.d(TAG, "Subtracting " + quant + " from " + ci.getName() + " (" + ci.getItemId() + ")");

        int index = 0;
        CartItem item = null;

        for (CartItem i : cart_items) {
            Log.d(TAG, "Master ID: " + ci.getItemId() + " =?= " + i.getItemId());
            if (i.getItemId() == ci.getItemId()) {
                item = i;
                break;
            }
            index++;
        }

        if (item != null) {
            if (item.getQuantity() > quant) {
                Log.d(TAG, "Old data: " + cart_items.get(index).getName() + " " + cart_items.get(index).getQuantity());
                cart_items.get(index).setQuantity(cart_items.get(index).getQuantity() - quant);
                Log.d(TAG, "New data: " + cart_items.get(index).getName() + " " + cart_items.get(index).getQuantity());
                AnalyticsTracker.INSTANCE.trackNoop(context,
                        item.getCatalogItemId(),
                        item.getProductName(),
                        item.getBrandName(),
                        Tools.getCategoryPathString(item.getCategoryPath()),
                        item.getUnitPriceRaw(),
                        item.getVolume(),
                        item.getStoreName(),
                        quant,
                        false, fromCatalogDetailView, item.getBadges());
            } else {
                cart_items.remove(index);
                AnalyticsTracker.INSTANCE.trackNoop(context,
                        item.getCatalogItemId(),
                        item.getProductName(),
                        item.getBrandName(),
                        Tools.getCategoryPathString(item.getCategoryPath()),
                        item.getUnitPriceRaw(),
                        item.getVolume(),
                        item.getStoreName(),
                        quant,
                        false, fromCatalogDetailView, item.getBadges());
            }

            // After the change, the code checks whether any item from the same store remains. If
            // none does and state exclusion is on, the store's "sid" facet is deselected, using
            // the store id of the passed-in item.
            boolean stateTurnedOff = true;
            final int storeId = item.getStoreId();
            for (CartItem cartItem : cart_items) {
                if (cartItem.getStoreId() == storeId) {
                    stateTurnedOff = false;
                    break;
                }
            }

            if (stateTurnedOff) {
                boolean stateExclusionOn = StoreToggle.isStateExcluded();
                if (stateExclusionOn) {
                    final Store store = App.getInstance().findStoreById(ci.getStoreId());
                    if (store != null) {
                        App.getInstance().deselectFacetOption("sid", "" + store.getStoreId());
                    }
                }
            }

            App.getInstance().saveCart();
        }
    }

    /**
     * Rebuilds the map from the current cart_items, keeping each item's first badge when its label
     * is not empty. When several items share a catalog item id, the later one overwrites the
     * earlier.
     */
    public void updateCachedBadges() {
        mCachedBadges = null;
        mCachedBadges = new HashMap<>();

        if (cart_items != null && !cart_items.isEmpty()) {
            for (CartItem cartItem : cart_items) {
                if (cartItem.getBadges() != null && cartItem.getBadges().size() > 0 && !cartItem.getBadges().get(0).getLabel().isEmpty()) {
                    mCachedBadges.put(cartItem.getCatalogItemId(), cartItem.getBadges().get(0));
                }
            }
        }
    }

    /**
     * Replaces the badges of each item found in the map with a one-element list. The new badge
     * carries the cached label and code, with an empty second field. A NullPointerException for
     * one item is logged, and the loop moves on to the next item.
     */
    public void updateCartItemsWithCachedBadges() {
        if (mCachedBadges != null && !mCachedBadges.isEmpty() && cart_items != null && !cart_items.isEmpty()) {
            for (CartItem cartItem : cart_items) {
                try {
                    if (mCachedBadges.containsKey(cartItem.getCatalogItemId())) {

                        String badge = mCachedBadges.get(cartItem.getCatalogItemId()).getLabel();
                        int UVCode = mCachedBadges.get(cartItem.getCatalogItemId()).getCode();
                        ArrayList<Badge> b = new ArrayList<>();
                        b.add(new Badge(badge, "", UVCode));
                        cartItem.setBadges(b);
                    }
                } catch (NullPointerException e) {
                    Log.e(TAG, e.toString());
                }

            }
        }
    }

}
