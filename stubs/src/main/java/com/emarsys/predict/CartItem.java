// Stand-in for com.emarsys.predict.CartItem (Emarsys Predict Android SDK, not served here).
package com.emarsys.predict;

public class CartItem {
    private final String itemId;
    private final float price;
    private final int quantity;

    public CartItem(String itemId, float price, int quantity) {
        this.itemId = itemId;
        this.price = price;
        this.quantity = quantity;
    }

    public String getItemId() { return itemId; }
    public float getPrice() { return price; }
    public int getQuantity() { return quantity; }

    @Override
    public String toString() {
        return "CartItem{" + itemId + ", " + price + ", " + quantity + "}";
    }
}
