// Stand-in for com.emarsys.predict.Error (Emarsys Predict Android SDK, not served here).
package com.emarsys.predict;

public class Error {
    private final String message;

    public Error(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "Error{" + message + "}";
    }
}
