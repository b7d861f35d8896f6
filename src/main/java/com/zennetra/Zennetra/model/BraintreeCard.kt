package com.zennetra.Zennetra.model

/**
 * Card details typed by the customer, held until they are sent to Braintree.
 */
class BraintreeCard(
    var cardHolderName: String? = null,
    var cardNumber: String? = null,
    var expirationMonth: String? = null,
    var expirationYear: String? = null,
    var cvv: String? = null,
    var zip: String? = null
)
