package com.zennetra.Zennetra.events;

/**
 * Occurs when braintree does something angry.
 */
public class BraintreeErrorEvent {
    private String errorMessage;

    /**
     * Carries no data; receivers act on its type alone.
     */
    public BraintreeErrorEvent() { }

    /** Carries Braintree's own error message, which NewPaymentMethodActivity shows. */
    public BraintreeErrorEvent(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

}
