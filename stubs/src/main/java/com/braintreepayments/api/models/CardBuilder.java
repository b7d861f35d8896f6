// Stand-in for com.braintreepayments.api.models.CardBuilder (Braintree Android SDK): the card
// details to tokenize.
package com.braintreepayments.api.models;

public class CardBuilder {
    /**
     * The fields are only stored: this stub's Card.tokenize never reads them, while the real SDK
     * sends them to Braintree.
     */
    private String cardholderName, cardNumber, expirationMonth, expirationYear, cvv, postalCode;

    public CardBuilder cardholderName(String cardholderName) { this.cardholderName = cardholderName; return this; }
    public CardBuilder cardNumber(String cardNumber) { this.cardNumber = cardNumber; return this; }
    public CardBuilder expirationMonth(String expirationMonth) { this.expirationMonth = expirationMonth; return this; }
    public CardBuilder expirationYear(String expirationYear) { this.expirationYear = expirationYear; return this; }
    public CardBuilder cvv(String cvv) { this.cvv = cvv; return this; }
    public CardBuilder postalCode(String postalCode) { this.postalCode = postalCode; return this; }
}
