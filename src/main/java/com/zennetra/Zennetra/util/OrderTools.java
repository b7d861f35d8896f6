/*
 * Stateless helpers for orders and carts. They copy order data into cart and list-display models,
 * and convert between price strings and doubles through one shared two-decimal format. They also
 * write and read a cart deep link whose parameters encode item id, store id, store name and
 * quantity. Fulfillment options are single bits of an int mask: getFulfillmentBits combines them,
 * the contains family tests them, and getDeliveryType and getSelectedDeliveryType build on those
 * tests. generateCartUrl and decodeCartFromUri must change together, since each parses what the
 * other writes.
 */
package com.zennetra.Zennetra.util;

import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.util.Log;

import com.zennetra.Zennetra.model.CartItem;
import com.zennetra.Zennetra.model.Order;
import com.zennetra.Zennetra.model.OrderItem;
import com.zennetra.Zennetra.model.ProductListFragmentModel;
import com.zennetra.Zennetra.model.ProductListFragmentOrderDetailsModel;
import com.zennetra.Zennetra.model.Store;
import com.zennetra.Zennetra.model.StoreOrder;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * ON_DEMAND through SHIPPING are distinct powers of two, so any set of options fits in one int
 * without collisions, for example DELIVERY | PICKUP is 12. Status codes are plain values compared
 * with ==, never masked.
 */
public class OrderTools {
    //fulfillment option bit flags
    public static final int
            ON_DEMAND = 1,
            SCHEDULED = 2,
            DELIVERY = 4,
            PICKUP = 8,
            SHIPPING = 16;

    //order status codes
    public static final int
            ORDER_STATUS_PLACED = 1,
            ORDER_STATUS_LOADING = 2,
            ORDER_STATUS_ENROUTE = 3,
            ORDER_STATUS_OUTSIDE = 4,
            ORDER_STATUS_COMPLETE = 6,
            ORDER_STATUS_VOIDED = 7,
            ORDER_STATUS_GIFT_UNCLAIMED = 49,
            ORDER_STATUS_SCHEDULED = 50,
            ORDER_STATUS_SHIPPING_ENROUTE = 70,
            ORDER_STATUS_HOLD = 72,
            ORDER_STATUS_CREATED = 99;

    public static final int
            ADJ_ITEM_STATUS_COMPLETE = 6;

    public static final String
            CART_LINE_ITEM_SUBTOTAL = "item_subtotal",
            CART_LINE_PROMO_DISCOUNT = "promo_code_discount",
            CART_LINE_DELIVERY_FEE = "delivery_fee",
            CART_LINE_DRIVER_TIP = "driver_tip",
            CART_LINE_SALES_TAX = "sales_tax",
            CART_LINE_BAG_FEE = "bag_fee",
            CART_LINE_BOTTLE_DEPOSIT = "bottle_deposit",
            CART_LINE_DELIVERY_TOTAL = "total",
            CART_LINE_SERVICE_FEE = "service_fee";

    private static final String TAG = OrderTools.class.getName();

    /**
     * ORDER_STATUSES_ALL lists ten codes and leaves out ORDER_STATUS_CREATED (99). INCOMPLETE is
     * ALL minus COMPLETE and VOIDED, so the incomplete, completed and voided arrays together cover
     * exactly the codes in ALL.
     */
    public static final int[]
            ORDER_STATUSES_ALL = {ORDER_STATUS_PLACED,
                                    ORDER_STATUS_LOADING,
                                    ORDER_STATUS_ENROUTE,
                                    ORDER_STATUS_OUTSIDE,
                                    ORDER_STATUS_COMPLETE,
                                    ORDER_STATUS_GIFT_UNCLAIMED,
                                    ORDER_STATUS_SCHEDULED,
                                    ORDER_STATUS_SHIPPING_ENROUTE,
                                    ORDER_STATUS_VOIDED,
                                    ORDER_STATUS_HOLD},
            ORDER_STATUSES_INCOMPLETE = {ORDER_STATUS_PLACED,
                                        ORDER_STATUS_LOADING,
                                        ORDER_STATUS_ENROUTE,
                                        ORDER_STATUS_OUTSIDE,
                                        ORDER_STATUS_GIFT_UNCLAIMED,
                                        ORDER_STATUS_SCHEDULED,
                                        ORDER_STATUS_SHIPPING_ENROUTE,
                                        ORDER_STATUS_HOLD},
            ORDER_STATUSES_COMPLETED = {ORDER_STATUS_COMPLETE},
            ORDER_STATUSES_VOIDED = {ORDER_STATUS_VOIDED};

    /**
     * The pattern "0.00" always gives two decimals, at least one integer digit and no grouping.
     * The US symbols keep '.' as the separator whatever the device locale, so formatPriceToDouble
     * can read the output back. For example, 1234.5 gives "1234.50" and 0.5 gives "0.50".
     */
    private static DecimalFormat priceFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

    /**
     * Only the delivery fee is formatted here: the raw number gets a "$" prefix, so 3.5 gives
     * "$3.50". The other values are copied across unchanged. Bag fee and bottle deposit fields are
     * set only when the store order reports them, and the service fee only when an Order is
     * passed; otherwise those fields keep the model's defaults. storeOrder must not be null.
     */
    public static ProductListFragmentOrderDetailsModel buildDetailModel(StoreOrder storeOrder, Order order){
        ProductListFragmentOrderDetailsModel detailsModel = new ProductListFragmentOrderDetailsModel();
        detailsModel.setSubtotal(storeOrder.getItemSubtotal());
        detailsModel.setDeliveryFee("$" + formatDoubleToPrice(storeOrder.getDeliveryFeeRaw()));
        detailsModel.setPromo(storeOrder.getPromoCodeDiscount());
        detailsModel.setTax(storeOrder.getBillingTax());
        detailsModel.setTip(storeOrder.getTip());
        detailsModel.setTotal(storeOrder.getCurrentOrderTotal());

        if(storeOrder.hasBagFee()){
            detailsModel.setBagFeeLabel(storeOrder.getBagFeeDisplayLabel());
            detailsModel.setBagFeeDisplayValue(storeOrder.getBagFeeDisplayValue());
        }

        if(order != null){
            detailsModel.setServiceFeeDisplayValue(order.getServiceFee());
        }

        if(storeOrder.hasBottleDeposit()){
            detailsModel.setBottleDepositLabel(storeOrder.getBottleDepositLabel());
            detailsModel.setBottleDepositDisplayValue(storeOrder.getBottleDepositDisplayValue());
        }
        return detailsModel;
    }

    /**
     * Returns true only when at least one store can deliver or ship and every such store can ship.
     * Stores that can do neither are ignored. For example, one shipping-only store plus one
     * pickup-only store gives true, while any delivery-only store makes it false, and so does a
     * filtered list that fails Tools.notEmpty.
     */
    public static boolean canOnlyShip(List<Store> storeList) {
        List<Store> deliveryStores = onlyDeliveryStores(storeList);
        if(Tools.notEmpty(deliveryStores)) {
            for (Store store : deliveryStores) {
                if (!store.getCanShip()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Flattens every store order's items into one cart list, keeping store-order order and then
     * item order. Each field comes from the OrderItem except the store name, which is taken from
     * the enclosing StoreOrder's Store.
     */
    public static List<CartItem> cartItemsFromOrder(List<StoreOrder> storeOrderList){
        List<CartItem> convertedCartItems = new ArrayList<>();
        CartItem thisItem;

        for(StoreOrder storeOrder : storeOrderList){
            for(OrderItem orderItem : storeOrder.getOrderItems()){
                thisItem = new CartItem();
                thisItem.setName(orderItem.getName());
                thisItem.setProductName(orderItem.getProductName());
                thisItem.setItemId(orderItem.getItemId());
                thisItem.setVariantId(orderItem.getVariantId());
                thisItem.setCatalogItemId(orderItem.getCatalogItemId());
                thisItem.setQuantity(orderItem.getQuantity());
                thisItem.setImageUrl(orderItem.getImageUrl());
                thisItem.setStoreId(orderItem.getStoreId());
                thisItem.setStoreName(storeOrder.getStore().getName());
                thisItem.setVolume(orderItem.getShortDescription());
                thisItem.setBrandName(orderItem.getBrandName());
                thisItem.setCategoryPath(orderItem.getCategoryPath());
                thisItem.setUnitPriceRaw(orderItem.getUnitPriceRaw());

                convertedCartItems.add(thisItem);
            }
        }

        return convertedCartItems;
    }

    /**
     * formatPriceToDouble keeps '-', so "-$2.00" counts as -2.00. For example, "$1.50" and "$2.25"
     * give "$3.75".
     */
    public static String combinePriceStrings(String priceStringA, String priceStringB){
        double priceA = formatPriceToDouble(priceStringA),
                priceB = formatPriceToDouble(priceStringB);

        double sum = priceA + priceB;

        // A negative sum is written as "-$" plus its absolute value. For example, "$1.00" and
        // "-$3.00" sum to -2.0 and give "-$2.00" rather than "$-2.00".
        return (sum < 0)
                ? "-$" + formatDoubleToPrice(-sum)
                : "$" + formatDoubleToPrice(sum);
    }

    /**
     * Returns true when every listed option shares at least one bit with fulfillmentBits; an empty
     * list gives true. For example, with bits 5 (ON_DEMAND | DELIVERY), the options DELIVERY and
     * PICKUP give false because PICKUP does not match. A call with exactly one option resolves to
     * the two-int overload below, not this varargs form.
     */
    public static boolean contains(int fulfillmentBits, int... allFulfillmentOptions){
        int didntContain = 0;
        for(int tempFullfillmentOption : allFulfillmentOptions){
            if(!contains(fulfillmentBits, tempFullfillmentOption)){
                didntContain++;
            }
        }
        return didntContain == 0;
    }

    /**
     * Builds one display model per order item, in item order, using getUnitPrice rather than
     * getUnitPriceRaw. topCategory holds the resource UITools picks for the top category that
     * Tools takes from the item's category path.
     */
    public static ArrayList<ProductListFragmentModel> convertOrderItemToListModel(StoreOrder storeOrder){
        ArrayList<ProductListFragmentModel> orderingCart = new ArrayList<>();
        ProductListFragmentModel productListFragmentModel;

        for (OrderItem orderItem : storeOrder.getOrderItems()) {
            productListFragmentModel = new ProductListFragmentModel();
            productListFragmentModel.name = orderItem.getName();
            productListFragmentModel.volume = orderItem.getShortDescription();
            productListFragmentModel.quantity = orderItem.getQuantity();
            productListFragmentModel.imageUrl = orderItem.getImageUrl();
            productListFragmentModel.unitPrice = orderItem.getUnitPrice();
            productListFragmentModel.topCategory = UITools.getTopCatPlaceholderRes(Tools.getTopCat(orderItem.getCategoryPath()));

            orderingCart.add(productListFragmentModel);

        }

        return orderingCart;
    }

    /**
     * Only parameters named items[...] are read. The text between the brackets is split on '_'
     * into item id, store id and store name, and the value is the quantity. For example,
     * items[12_3_Main%20St]=2 becomes item 12 in store 3, "Main St", quantity 2. A non-numeric id
     * or quantity, or fewer than three segments, is logged and that parameter skipped while the
     * rest still decode. Segments after the third are ignored.
     */
    public static List<CartItem> decodeCartFromUri(Uri uri){
        UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(uri.toString());
        List<UrlQuerySanitizer.ParameterValuePair> queryParameters = sanitizer.getParameterList();

        List<CartItem> cartItems = new ArrayList<>();

        if(queryParameters.size() > 0) {
            String[] thisParameterKeyStr;
            CartItem thisItem;
            for(UrlQuerySanitizer.ParameterValuePair thisQueryParameter : queryParameters){
                if(thisQueryParameter.mParameter.startsWith("items[")
                        && thisQueryParameter.mParameter.endsWith("]")){
                    thisParameterKeyStr = thisQueryParameter.mParameter.replace("items[", "").replace("]", "").split("_");

                    try{
                        thisItem = new CartItem();
                        thisItem.setItemId(Integer.valueOf(thisParameterKeyStr[0]));
                        thisItem.setStoreId(Integer.valueOf(thisParameterKeyStr[1]));
                        thisItem.setStoreName(thisParameterKeyStr[2].replace("%20", " "));
                        thisItem.setQuantity(Integer.valueOf(thisQueryParameter.mValue));

                        cartItems.add(thisItem);
                    } catch (NullPointerException npe){
                        Log.e(TAG, npe.toString());
                        Log.d(TAG, "Improperly formatted cart item parameter: " + thisQueryParameter.mParameter + "=" + thisQueryParameter.mValue );
                    } catch (IndexOutOfBoundsException iobe){
                        Log.e(TAG, iobe.toString());
                        Log.d(TAG, "Improperly formatted cart item parameter: " + thisQueryParameter.mParameter + "=" + thisQueryParameter.mValue );
                    } catch (NumberFormatException nfe){
                        Log.e(TAG, nfe.toString());
                        Log.d(TAG, "Improperly formatted cart item parameter: " + thisQueryParameter.mParameter + "=" + thisQueryParameter.mValue );
                    }
                }
            }
        }

        return cartItems;
    }

    public static String formatDoubleToPrice(double price){
        return priceFormat.format(price);
    }

    /**
     * Keeps only digits, dots and the minus sign: "$1,234.50" gives 1234.5, "-$2.00" gives -2.0. Empty input, null, or text like
     * "1.2.3" is logged and gives 0.
     */
    public static double formatPriceToDouble(String price){
        double value;
        try{
            value = Double.valueOf(price.replaceAll("[^0-9.-]", ""));
        } catch (Exception e){
            Log.e(TAG,e.toString());
            value = 0;
        }
        return value;
    }

    public static String generateCartUrl(List<CartItem> cartItems){
        StringBuilder androidLink = new StringBuilder("shopapp:///cart");
        boolean isFirst = true;
        for(CartItem item : cartItems){
            if(isFirst){
                androidLink.append("?");
                isFirst = !isFirst;
            } else {
                androidLink.append("&");
            }

            androidLink.append("items[")
                    .append(item.getItemId())
                    .append("_")
                    .append(item.getStoreId())
                    .append("_")
                    .append(item.getStoreName().replace(" ","%20"))
                    .append("]")
                    .append("=")
                    .append(item.getQuantity());

        }

        return androidLink.toString();
    }

    /**
     * Names a type only when exactly one of the delivery and shipping bits is set. 4 gives
     * "Delivery" and 16 gives "Shipping", while both bits set (20) or neither (such as PICKUP
     * alone) gives "Order".
     */
    public static String getDeliveryType(int bitmask){        return containsOnlyDelivery(bitmask)
                ? "Delivery"
                : containsOnlyShipping(bitmask)
                    ? "Shipping"
                    : "Order";
    }

    /**
     * ORs the options into one mask, so repeats are harmless. For example, DELIVERY, PICKUP,
     * DELIVERY gives 12, and no arguments give 0.
     */
    public static int getFulfillmentBits(int... allFulfillmentOptions){
        int sum = 0;
        for(int i : allFulfillmentOptions){
            sum = sum | i;
        }
        return sum;
    }

    /**
     * Scans once with a strict '>', so among equal prices the first item wins. An empty list
     * returns null, as a null list does.
     */
    public static OrderItem getMostExpensiveItem(List<OrderItem> orderItems){
        if(orderItems == null){
            return null;
        }

        OrderItem mostExpensive = null;

        for(OrderItem orderItem : orderItems){

            if(mostExpensive == null
                    || orderItem.getUnitPriceRaw() > mostExpensive.getUnitPriceRaw()){

                mostExpensive = orderItem;
            }
        }

        return mostExpensive;
    }

    /**
     * Runs the same strict-maximum scan across every item of every store order of every order.
     * Null store-order or item lists are skipped, and null is returned when no item is found.
     */
    public static OrderItem getMostExpensiveItemFromOrder(List<Order> orders){
        if(orders == null){
            return null;
        }

        OrderItem mostExpensive = null;

        for(Order order : orders) {
            if (null != order.getStoreOrders()) {
                for (StoreOrder storeOrder : order.getStoreOrders()) {
                    if (null != storeOrder.getOrderItems()) {
                        for (OrderItem orderItem : storeOrder.getOrderItems()) {

                            if (null == mostExpensive
                                    || orderItem.getUnitPriceRaw() > mostExpensive.getUnitPriceRaw()) {

                                mostExpensive = orderItem;
                            }
                        }
                    }
                }
            }
        }

        return mostExpensive;
    }

    /**
     * Shipping takes priority: any mask with the SHIPPING bit gives SHIPPING even if DELIVERY is
     * also set. Every other mask, including PICKUP alone (8), gives DELIVERY.
     */
    public static int getSelectedDeliveryType(int bitMask){
        return containsShipping(bitMask)
                ? SHIPPING
                : DELIVERY;
    }

    /**
     * Keeps the stores that can deliver, ship or both, in input order, in a new list. canOnlyShip
     * depends on this filter.
     */
    public static List<Store> onlyDeliveryStores(List<Store> inputStores){
        ArrayList<Store> deliveryStores = new ArrayList<>();

        for(Store store : inputStores){
            if(store.getCanDeliver() || store.getCanShip()){
                deliveryStores.add(store);
            }
        }

        return deliveryStores;

    }

    /**
     * True when the masks share any bit, so a combined target such as DELIVERY | PICKUP matches if
     * either bit is present. The varargs overload checks options one at a time to require all of
     * them.
     */
    public static boolean contains(int fulfillmentBits, int targetFulfillmentOption){
        return (fulfillmentBits & targetFulfillmentOption) != 0;
    }

    public static boolean containsDelivery(int fulfillmentBits){
        return contains(fulfillmentBits, DELIVERY);
    }

    public static boolean containsOnDemand(int fulfillmentBits){
        return contains(fulfillmentBits, ON_DEMAND);
    }

    public static boolean containsPickup(int fulfillmentBits){
        return contains(fulfillmentBits, PICKUP);
    }

    /**
     * Rejects masks that also offer shipping: 4 gives true and 20 gives false.
     */
    public static boolean containsOnlyDelivery(int fulfillmentBits){
        return containsDelivery(fulfillmentBits)
                && !containsShipping(fulfillmentBits);
    }

    public static boolean containsOnlyShipping(int fulfillmentBits){
        return containsShipping(fulfillmentBits)
                && !containsDelivery(fulfillmentBits);
    }

    public static boolean containsScheduled(int fulfillmentBits){
        return contains(fulfillmentBits, SCHEDULED);
    }

    public static boolean containsShipping(int fulfillmentBits){
        return contains(fulfillmentBits, SHIPPING);
    }

    public static boolean isVoided(int status){
        return status == ORDER_STATUS_VOIDED;
    }
}
