// Stand-in for com.emarsys.predict.Session (Emarsys Predict Android SDK, not served here).
// Keeps the merchant and customer in the given Storage; a transaction without a merchant id is
// answered with an Error, otherwise it is kept (there is no Predict server to send it to).
package com.emarsys.predict;

import java.util.ArrayList;
import java.util.List;

public class Session {
    private static Session instance;
    private final Storage storage;
    private final List<Transaction> sent = new ArrayList<>();

    private Session(Storage storage) {
        this.storage = storage;
    }

    public static synchronized void initialize(Storage storage) {
        instance = new Session(storage);
    }

    public static synchronized boolean isInitialized() {
        return instance != null;
    }

    public static synchronized Session getInstance() {
        if (instance == null) throw new IllegalStateException("Session.initialize was not called");
        return instance;
    }

    public void setMerchantId(String merchantId) {
        storage.put("merchantId", merchantId);
    }

    public void setCustomerId(String customerId) {
        storage.put("customerId", customerId);
    }

    public void setCustomerEmail(String customerEmail) {
        storage.put("customerEmail", customerEmail);
    }

    public void sendTransaction(Transaction transaction, ErrorHandler errorHandler) {
        if (storage.get("merchantId") == null) {
            if (errorHandler != null) errorHandler.onError(new Error("merchant id is not set"));
            return;
        }
        synchronized (sent) { sent.add(transaction); }
    }
}
