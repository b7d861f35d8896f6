/*
 * Holds one cart notice's text and an error flag; CartMessagesAdapter chooses the error or warning
 * layout from that flag.
 */
package com.zennetra.Zennetra.activities.cart;

public class CartMessage {

    private String text;
    private boolean isError = false;

    public CartMessage(boolean isError, String text) {
        this.isError = isError;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public boolean isError() {
        return isError;
    }
}
