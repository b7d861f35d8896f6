package com.zennetra.Zennetra.activities.profile.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.customviews.BorderedFormLayout;
import com.zennetra.Zennetra.model.CreditCardError;
import com.zennetra.Zennetra.util.BillingFormatWatcher;

/**
 * Card form: holder name, number, expiry (MM/YY), CVV and billing zip. The number is grouped by
 * fours with spaces and the expiry gets its "/" as it is typed. A subclass sends the card in
 * submit; isValid marks every empty field at once, and showServerErrors shows the server's
 * answer per field.
 */
public abstract class CardFormFragment extends Fragment {

    protected BorderedFormLayout cardNumberForm;
    protected TextInputEditText cardNumberInput;
    protected BorderedFormLayout cardHolderNameForm;
    protected TextInputEditText cardHolderNameInput;
    protected BorderedFormLayout expiryForm;
    protected TextInputEditText expiryInput;
    protected BorderedFormLayout cvvForm;
    protected TextInputEditText cvvInput;
    protected BorderedFormLayout zipForm;
    protected TextInputEditText zipInput;

    public abstract void submit();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_form, container, false);
        cardNumberForm = view.findViewById(R.id.card_form_number_form);
        cardNumberInput = view.findViewById(R.id.card_form_number_text);
        cardHolderNameForm = view.findViewById(R.id.card_form_name_form);
        cardHolderNameInput = view.findViewById(R.id.card_form_name_text);
        expiryForm = view.findViewById(R.id.card_form_exp_date_form);
        expiryInput = view.findViewById(R.id.card_form_exp_date_text);
        cvvForm = view.findViewById(R.id.card_form_cvv_form);
        cvvInput = view.findViewById(R.id.card_form_cvv_text);
        zipForm = view.findViewById(R.id.card_form_zip_form);
        zipInput = view.findViewById(R.id.card_form_zip_text);

        cardNumberInput.addTextChangedListener(new BillingFormatWatcher(' ', 4));
        expiryInput.addTextChangedListener(new ExpiryDateWatcher(this));
        // Done on the last field submits like the save action.
        zipInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_DONE) return false;
            new SubmitClickListener(this).onClick(v);
            return true;
        });
        return view;
    }

    /** The part of the expiry before the "/", e.g. "04" of "04/27". */
    public String getExpirationMonth() {
        return expiryInput.getText().toString().split("/")[0];
    }

    /** The part of the expiry after the "/", or "" when there is none. */
    public String getExpirationYear() {
        String[] parts = expiryInput.getText().toString().split("/");
        return parts.length > 1 ? parts[1] : "";
    }

    /**
     * Every field is checked, so all errors show together: each must be filled, and the expiry
     * must hold a "/".
     */
    public boolean isValid() {
        boolean valid = required(cardHolderNameForm, cardHolderNameInput);
        valid = required(cardNumberForm, cardNumberInput) && valid;
        valid = required(expiryForm, expiryInput) && valid;
        if (!expiryInput.getText().toString().isEmpty() && !expiryInput.getText().toString().contains("/")) {
            expiryForm.setError(getString(R.string.account_required_expiration_date));
            valid = false;
        }
        valid = required(cvvForm, cvvInput) && valid;
        valid = required(zipForm, zipInput) && valid;
        return valid;
    }

    public boolean isFormValid() {
        return isValid();
    }

    public void submitForm() {
        submit();
    }

    private boolean required(BorderedFormLayout form, TextInputEditText input) {
        boolean filled = !input.getText().toString().isEmpty();
        form.setError(filled ? "" : getString(R.string.account_required));
        return filled;
    }

    /** The first message the server gave for each field; a field without one is cleared. */
    public void showServerErrors(CreditCardError error) {
        if (error == null) return;
        cardHolderNameForm.setError(first(error.cardholder_name));
        cardNumberForm.setError(first(error.number));
        String expiry = first(error.expiration_year);
        expiryForm.setError(expiry.isEmpty() ? first(error.expiration_month) : expiry);
        cvvForm.setError(first(error.cvv));
        String zip = first(error.billing_zip);
        zipForm.setError(zip.isEmpty() ? first(error.postal_code) : zip);
    }

    private static String first(String[] messages) {
        return messages == null || messages.length == 0 ? "" : messages[0];
    }
}
