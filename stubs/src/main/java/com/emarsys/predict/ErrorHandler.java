// Stand-in for com.emarsys.predict.ErrorHandler (Emarsys Predict Android SDK, not served here).
package com.emarsys.predict;

public interface ErrorHandler {
    void onError(Error error);
}
