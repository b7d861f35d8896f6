// Stand-in for com.emarsys.predict.Storage (Emarsys Predict Android SDK, not served here).
package com.emarsys.predict;

public interface Storage {
    void put(String key, Object value);

    Object get(String key);
}
