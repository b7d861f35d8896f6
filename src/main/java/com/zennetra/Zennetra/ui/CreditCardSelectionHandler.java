package com.zennetra.Zennetra.ui;

import com.zennetra.Zennetra.model.CreditCard;

/**
 * Answers from the card dialogs (ui.cvv.CvvDialog) to the screen that opened them.
 */
public class CreditCardSelectionHandler {

    public interface CreditCardSelectionListener {
        /** The customer confirmed the card with the security code (CVV) typed in the dialog. */
        void onCreditCardSelected(CreditCard card, String cvv);

        /** The customer wants another payment method: a new card (true) or one of the saved cards. */
        void onPaymentMethodChoice(boolean addNewCard);
    }
}
