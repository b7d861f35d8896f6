// Stand-in for com.google.android.gms.analytics.ecommerce.ProductAction (Google Analytics v4, not served here).
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class ProductAction {
    public static final String ACTION_ADD = "add";
    public static final String ACTION_CHECKOUT = "checkout";
    public static final String ACTION_CLICK = "click";
    public static final String ACTION_DETAIL = "detail";
    public static final String ACTION_PURCHASE = "purchase";
    /**
     * The library's ProductAction also defines ACTION_CHECKOUT_OPTION and ACTION_REFUND, which
     * this stub leaves out.
     */
    public static final String ACTION_REMOVE = "remove";

    private final Map<String, String> map = new HashMap<>();

    public ProductAction(String action) { map.put("&pa", action); }

    public ProductAction setProductActionList(String value) { map.put("&pal", value); return this; }
    public ProductAction setTransactionId(String value) { map.put("&ti", value); return this; }
    public ProductAction setTransactionAffiliation(String value) { map.put("&ta", value); return this; }
    public ProductAction setTransactionRevenue(double value) { map.put("&tr", Double.toString(value)); return this; }
    public ProductAction setTransactionTax(double value) { map.put("&tt", Double.toString(value)); return this; }
    public ProductAction setTransactionShipping(double value) { map.put("&ts", Double.toString(value)); return this; }
    public ProductAction setTransactionCouponCode(String value) { map.put("&tcc", value); return this; }
    public ProductAction setCheckoutStep(int value) { map.put("&cos", Integer.toString(value)); return this; }
    public ProductAction setCheckoutOptions(String value) { map.put("&col", value); return this; }

    public Map<String, String> build() { return new HashMap<>(map); }
}
