/*
 * Collects a new card's holder name, number, expiry, CVV and postal code, checks that each is
 * present, and while showing a loading state hands App a BraintreeCard built from them. Otto
 * events carry the rest. A successful BraintreeNonceEvent passes its nonce to
 * locationPresenter.saveCreditCard, and a BraintreeErrorEvent shows a dialog with the event's
 * error text. A CreditCardErrorHolder either refreshes payment methods and finishes with RESULT_OK
 * or maps server field errors onto the forms. Text watchers format the card number and insert the
 * expiry slash as the user types. The save menu item starts submission and the home item cancels.
 */
package com.zennetra.Zennetra.activities.profile.settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.analytics.AnalyticsTracker;
import com.zennetra.Zennetra.customviews.BorderedFormLayout;
import com.zennetra.Zennetra.events.BraintreeErrorEvent;
import com.zennetra.Zennetra.events.BraintreeNonceEvent;
import com.zennetra.Zennetra.events.CreditCardErrorHolder;
import com.zennetra.Zennetra.model.BraintreeCard;
import com.zennetra.Zennetra.model.CreditCardError;
import com.zennetra.Zennetra.util.BillingFormatWatcher;
import com.zennetra.Zennetra.util.UITools;
import com.google.android.material.textfield.TextInputEditText;

import com.squareup.otto.Subscribe;

public class NewPaymentMethodActivity extends PaymentMethodActivityBase {
    private static final String TAG = NewPaymentMethodActivity.class.getName();
    private Toolbar toolbar;
    private BorderedFormLayout nameForm;
    private TextInputEditText nameText;
    private BorderedFormLayout cardNumberForm;
    private TextInputEditText cardNumberText;
    private BorderedFormLayout expDateForm;
    private TextInputEditText expDateText;
    private BorderedFormLayout cvvForm;
    private TextInputEditText cvvText;
    private BorderedFormLayout zipForm;
    private TextInputEditText zipField;

    @Override
    public String getScreenName() {
        return "Edit Billing";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_new_payment_method);

        toolbar = findViewById(R.id.account_new_payment_method_toolbar);
        nameForm = findViewById(R.id.account_new_payment_method_name_form);
        nameText = findViewById(R.id.account_new_payment_method_name_text);
        cardNumberForm = findViewById(R.id.account_new_payment_method_card_number_form);
        cardNumberText = findViewById(R.id.account_new_payment_method_card_number_text);
        expDateForm = findViewById(R.id.account_new_payment_method_exp_date_form);
        expDateText = findViewById(R.id.account_new_payment_method_exp_date_text);
        cvvForm = findViewById(R.id.account_new_payment_method_cvv_form);
        cvvText = findViewById(R.id.account_new_payment_method_cvv_text);
        zipForm = findViewById(R.id.account_new_payment_method_zip_form);
        zipField = findViewById(R.id.account_new_payment_method_zip_text);

        setupViews();
    }

    /**
     * Every field is checked before acting, so all errors show together. Only presence, plus a
     * slash followed by a year in the expiry, is checked here.
     */
    private void submitForm() {
        // Errors from the previous attempt are cleared first, so only the current problems show.
        clearErrors();

        String nameValue = nameText.getText().toString();
        String cardNumberValue = cardNumberText.getText().toString();
        String expDateValue = expDateText.getText().toString();
        String cvvValue = cvvText.getText().toString();
        String zipValue = zipField.getText().toString();

        boolean validationSuccess = true;

        if (nameValue.isEmpty()) {
            setNameError(getString(R.string.account_required));
            validationSuccess = false;
        }

        if (cardNumberValue.isEmpty()) {
            setCardNumberError(getString(R.string.account_required));
            validationSuccess = false;
        }

        if (expDateValue.isEmpty()) {
            setExpDateError(getString(R.string.account_required));
            validationSuccess = false;
        } else if (expDateValue.split("/").length < 2) {
            setExpDateError(getString(R.string.account_required_expiration_date));
            validationSuccess = false;
        }

        if (cvvValue.isEmpty()) {
            setCvvError(getString(R.string.account_required));
            validationSuccess = false;
        }

        if (zipValue.isEmpty()) {
            setZipError(getString(R.string.account_required));
            validationSuccess = false;
        }

        if (validationSuccess) {
            // Loading stays on until cardUpdatedEvent or onBraintreeError clears it.
            setLoading(true);
            // buildCard reads the fields again instead of reusing the values checked above.
            App.getInstance().setPendingBraintreeCard(this,buildCard());
        }
    }

    private void cancelAndExit() {
        setResult(RESULT_CANCELED);
        onBackPressed();
    }

    /*
        region UI Methods
     */

    private void clearErrors() {
        nameForm.setError("");
        cardNumberForm.setError("");
        expDateForm.setError("");
        cvvForm.setError("");
        zipForm.setError("");
    }

    private void finishWithSuccess() {
        // RESULT_OK tells a caller that started this screen for a result that a card was added.
        setResult(RESULT_OK);
        finish();
    }

    private void setCvvError(String error) {
        cvvForm.setError(error);
    }

    private void setExpDateError(String error) {
        expDateForm.setError(error);
    }

    private void setNameError(String error) {
        nameForm.setError(error);
    }

    private void setCardNumberError(String error) {
        cardNumberForm.setError(error);
    }

    private void setZipError(String error) {
        zipForm.setError(error);
    }

    /**
     * Builds the card from the current field text; only the card number is normalized, and the
     * other values pass as typed.
     */
    private BraintreeCard buildCard() {
        String expString = expDateText.getText().toString();
        // "12/25" gives month "12" and year "25". String.split drops trailing empty parts, so
        // "12/" yields one element; submitForm rejects such input before a card is built.
        String[] expirationData = expString.split("/");
        BraintreeCard c = new BraintreeCard();
        c.setCardHolderName(nameText.getText().toString());
        // Spaces and hyphens, including those added by the number formatter, are stripped, so
        // "1234-5678" becomes "12345678".
        c.setCardNumber(cardNumberText.getText().toString().replaceAll("[ -]", ""));
        c.setExpirationMonth(expirationData[0]);
        // A missing year is logged instead of thrown, and setExpirationYear is then not called;
        // submitForm's two-part check keeps this from happening on that path.
        try {
            c.setExpirationYear(expirationData[1]);
        } catch (Exception e) {
            Log.e(TAG, "Expiration date missing separating forward slash\n" + e.toString());
        }
        c.setCvv(cvvText.getText().toString());
        c.setZip(zipField.getText().toString());
        return c;
    }

    private void setupViews() {
        /*
            Setup Toolbar
         */
        setSupportActionBar(toolbar);

        /*
            Setup formatting text watchers
        */
        cardNumberText.addTextChangedListener(new BillingFormatWatcher('-', 4));

        expDateText.addTextChangedListener(new TextWatcher() {
            // Set true only for an edit that removes nothing and adds text, so the slash is
            // inserted while typing forward but not while deleting.
            private boolean inserting = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // A pure insertion has count 0 and after above 0: typing one character gives count
                // 0 and after 1, and deleting one gives count 1 and after 0. When both are 0, the
                // previous flag stays.
                if (count > 0) inserting = false;
                else if (after > 0) inserting = true;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Ignore, all changes handled in afterTextChanged
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: typing "1", "2", "2" gives "122", which becomes "12/2". The insert
                // triggers this watcher again, but the text then already holds "/", so it does not
                // loop.
                if (inserting && s.toString().length() > 2 && !s.toString().contains("/")) {
                    s.insert(2, "/");
                }
            }
        });

        nameText.requestFocus();
    }

    private void clearCvvError() {
        // Unlike the setters, which show a message, these clear the error and also turn off the
        // error display; showServerErrors uses them for fields the server did not flag.
        cvvForm.setError(null);
        cvvForm.setErrorEnabled(false);
    }

    private void clearExpDateError() {
        expDateForm.setError(null);
        expDateForm.setErrorEnabled(false);
    }

    private void clearNameError() {
        nameForm.setError(null);
        nameForm.setErrorEnabled(false);
    }

    private void clearCardNumberError() {
        cardNumberForm.setError(null);
        cardNumberForm.setErrorEnabled(false);
    }

    private void clearZipError() {
        zipForm.setError(null);
        zipForm.setErrorEnabled(false);
    }

    /*
        endregion
     */

    /*
        region Server Errors
     */

    private void showServerErrors(CreditCardError error) {
        // Each field shows only the first server message in its array, and a null or empty array
        // clears that field's error.
        if (error.cardholder_name == null || error.cardholder_name.length == 0) {
            clearNameError();
        } else {
            setNameError(error.cardholder_name[0]);
        }


        if (error.number == null || error.number.length == 0) {
            clearCardNumberError();
        } else {
            setCardNumberError(error.number[0]);
        }

        // Month and year share one expiry form. When both have errors, the year message is set
        // second and is the one shown. The form is cleared only when neither has any.
        boolean expError = false;
        if (error.expiration_month != null && error.expiration_month.length != 0) {
            setExpDateError(error.expiration_month[0]);
            expError = true;
        }

        if (error.expiration_year != null && error.expiration_year.length != 0) {
            setExpDateError(error.expiration_year[0]);
            expError = true;
        }

        if (!expError) clearExpDateError();

        if (error.cvv == null || error.cvv.length == 0) {
            clearCvvError();
        } else {
            setCvvError(error.cvv[0]);
        }

        // The zip form takes billing_zip first and uses postal_code only when billing_zip has no
        // message. For example, an empty billing_zip with one postal_code message shows that
        // message, and both empty clears the form.
        boolean zipError = false;

        if (error.billing_zip == null || error.billing_zip.length == 0) {
            clearZipError();
        } else {
            zipError = true;
            setZipError(error.billing_zip[0]);
        }

        if (!zipError) {
            if (error.postal_code == null || error.postal_code.length == 0) {
                clearZipError();
            } else {
                setZipError(error.postal_code[0]);
            }
        }
    }

    @Subscribe
    public void cardUpdatedEvent(CreditCardErrorHolder creditCardErrorHolder) {
        // Clears the loading state set in submitForm, whatever the outcome.
        setLoading(false);
        if (creditCardErrorHolder.valid) {
            UITools.shortToast(getString(R.string.billing_card_successfully_created));
            // On success, payment methods are refreshed for the current user before the screen
            // finishes with RESULT_OK.
            locationPresenter.refreshPaymentMethods(App.getInstance().getCurrentUser().getUserId());
            UITools.hideKeyboard(this);
            finishWithSuccess();
        } else {
            // With a non-empty detail, the detail is logged and the server's per-field errors
            // replace the local ones; otherwise only a generic card-problem dialog is shown.
            if (creditCardErrorHolder.detail != null && !creditCardErrorHolder.detail.isEmpty()) {
                Log.d(TAG, creditCardErrorHolder.detail);
                showServerErrors(creditCardErrorHolder.creditCardError);
            } else {
                UITools.zennetraDialog(this, getString(R.string.alert_dialog), getString(R.string.billing_problem_with_card));
            }
        }
    }

    /*
        endregion
     */

    /*
        region Overrides
     */

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Analytics and keyboard hiding run on every back press, including the home item's path
        // through cancelAndExit.
        AnalyticsTracker.instance.trackNewPaymentCardCancel(this);
        UITools.hideKeyboard(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        UITools.setupMenu(this, menu, R.menu.menu_new_payment_method, 16);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                cancelAndExit();
                return true;
            case R.id.menu_account_new_payment_method_save:
                // Save is tracked before validation, so taps with invalid input are counted too.
                AnalyticsTracker.instance.trackNewPaymentCardSave(getActivityContext());
                submitForm();
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with attachNavigator in onResume, so the navigator is attached only while this
        // screen is in the foreground.
        detachNavigator();
    }

    @Override
    protected void onResume() {
        super.onResume();
        attachNavigator();
    }

    @Subscribe
    public void onBraintreeNonceEvent(BraintreeNonceEvent event) {
        // A failed tokenization also posts a BraintreeErrorEvent, which onBraintreeError shows.
        if (event.isSuccessful()) locationPresenter.saveCreditCard(event.getNonce());
    }

    @Subscribe
    public void onBraintreeError(BraintreeErrorEvent error) {
        setLoading(false);
        // The dialog text is the generic card-problem string, a blank line, then the event's error
        // message.
        String message = getString(R.string.billing_problem_with_card) + "\n\n" + error.getErrorMessage();
        UITools.zennetraDialog(this, getString(R.string.alert_dialog), message);
    }

    /*
        endregion
     */
}
