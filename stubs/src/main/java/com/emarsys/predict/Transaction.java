// Stand-in for com.emarsys.predict.Transaction (Emarsys Predict Android SDK, not served here).
// Collects the commands of one transaction (view, category, cart, purchase).
package com.emarsys.predict;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Transaction {
    private final Map<String, Object> commands = new LinkedHashMap<>();

    public void view(String itemId) {
        commands.put("view", itemId);
    }

    public void category(String category) {
        commands.put("category", category);
    }

    public void cart(List<CartItem> items) {
        commands.put("cart", new ArrayList<>(items));
    }

    public void purchase(String orderId, List<CartItem> items) {
        commands.put("purchase", orderId);
        commands.put("purchaseItems", new ArrayList<>(items));
    }

    public Map<String, Object> getCommands() {
        return commands;
    }

    @Override
    public String toString() {
        return "Transaction" + commands;
    }
}
