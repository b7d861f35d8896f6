// Stand-in for com.google.android.gms.analytics.ecommerce.Product (Google Analytics v4, not served here).
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class Product {
    private final Map<String, String> map = new HashMap<>();

    public Product setId(String value) { map.put("id", value); return this; }
    public Product setName(String value) { map.put("nm", value); return this; }
    public Product setBrand(String value) { map.put("br", value); return this; }
    public Product setCategory(String value) { map.put("ca", value); return this; }
    public Product setVariant(String value) { map.put("va", value); return this; }
    public Product setPrice(double value) { map.put("pr", Double.toString(value)); return this; }
    public Product setQuantity(int value) { map.put("qt", Integer.toString(value)); return this; }
    public Product setPosition(int value) { map.put("ps", Integer.toString(value)); return this; }
    public Product setCouponCode(String value) { map.put("cc", value); return this; }
    public Product setCustomDimension(int index, String value) { map.put("cd" + index, value); return this; }

    /** The product's fields under the given hit prefix, e.g. "&pr1id". */
    public Map<String, String> build(String prefix) {
        Map<String, String> out = new HashMap<>();
        for (Map.Entry<String, String> e : map.entrySet()) out.put(prefix + e.getKey(), e.getValue());
        return out;
    }

    @Override
    public String toString() { return map.toString(); }
}
