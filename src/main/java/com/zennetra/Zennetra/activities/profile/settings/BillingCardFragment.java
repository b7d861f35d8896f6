/*
 * Card-entry form that, on submit, hides the keyboard, checks the inherited form validity and
 * hands a BraintreeCard built from the input fields to the hosting EditBillingActivity.
 */
package com.zennetra.Zennetra.activities.profile.settings;

import android.os.Bundle;

import com.zennetra.Zennetra.model.BraintreeCard;

public class BillingCardFragment extends CardFormFragment {

    /**
     * Strips every space, so "1234 5678" becomes "12345678"; the other fields are sent exactly as
     * typed.
     */
    private String getCardNumber() {
        return cardNumberInput.getText().toString().replaceAll(" ", "");
    }

    public static BillingCardFragment newInstance() {
        BillingCardFragment fragment = new BillingCardFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void submit() {
        // The context is cast directly, so this fragment must be attached to an
        // EditBillingActivity or submit throws ClassCastException.
        EditBillingActivity activity = (EditBillingActivity) this.getContext();
        activity.hideKeyboard();
        if (this.isValid()) {
            activity.submitCard(buildCard());
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public BraintreeCard buildCard() {
        BraintreeCard braintreecard = new BraintreeCard();
        braintreecard.setCardNumber(this.getCardNumber());
        braintreecard.setExpirationYear(this.getExpirationYear());
        braintreecard.setExpirationMonth(this.getExpirationMonth());
        braintreecard.setCardHolderName(this.cardHolderNameInput.getText().toString());
        braintreecard.setCvv(this.cvvInput.getText().toString());
        braintreecard.setZip(this.zipInput.getText().toString());
        return braintreecard;
    }
}
