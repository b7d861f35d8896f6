/*
 * Hosts a card-entry fragment for adding a billing card, either inside checkout or on its own,
 * with a step-numbered title when the intent carries both step extras. The save menu item asks the
 * fragment to validate and submit. The public submitCard shows loading and hands the card to App.
 * Later steps arrive as Otto events: a successful BraintreeNonceEvent passes its nonce to
 * locationPresenter.saveCreditCard, and a BraintreeErrorEvent shows an error dialog. The save
 * result comes as a CreditCardErrorHolder. Success refreshes payment methods, opens checkout and
 * finishes this screen, and failure shows field errors or a generic dialog. Setup is skipped when
 * logoutUnlessSplash returns true.
 */
package com.zennetra.Zennetra.activities.profile.settings;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.Toolbar;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.activities.BaseActivity;
import com.zennetra.Zennetra.activities.listeners.CheckoutNavigator;
import com.zennetra.Zennetra.analytics.AnalyticsTracker;
import com.zennetra.Zennetra.events.BraintreeErrorEvent;
import com.zennetra.Zennetra.events.BraintreeNonceEvent;
import com.zennetra.Zennetra.events.CreditCardErrorHolder;
import com.zennetra.Zennetra.model.BraintreeCard;
import com.zennetra.Zennetra.util.UITools;

import com.squareup.otto.Subscribe;

public class EditBillingActivity extends BaseActivity {
    private static final String TAG = EditBillingActivity.class.getName();
    /**
     * Zero-based current step and total step count from the intent; -1 in either one means the
     * title shows no step numbers.
     */
    private int          stepStart          = -1;
    private int          stepEnd            = -1;
    /**
     * True when launched from checkout; read from the "in_checkout_flow" extra and passed to the
     * analytics calls.
     */
    private boolean      inCheckoutFlow     = false;

    @Override
    public String getScreenName() {
        return "Edit Billing";
    }

    /*
        region Initialization Methods
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When logoutUnlessSplash returns true, no content view, toolbar or fragment is created.
        if (!logoutUnlessSplash()) {
            setupContent(savedInstanceState);
        }
    }

    private void setupContent(Bundle savedInstanceState) {
        UITools.setTransition(this);

        setContentView(R.layout.activity_edit_billing);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without extras, all three values keep their field defaults: not in checkout and no
            // step numbers.
            inCheckoutFlow = bundle.getBoolean("in_checkout_flow", false);

            stepStart = bundle.getInt("extra_step_start", -1);
            stepEnd = bundle.getInt("extra_step_end", -1);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            if (stepStart != -1 && stepEnd != -1) {
                // For example, stepStart 1 and stepEnd 3 pass the arguments 2 and 3, so the
                // zero-based start is shown one-based.
                getSupportActionBar().setTitle(getString(R.string.payment_information_title_steps, stepStart + 1, stepEnd));
            } else {
                getSupportActionBar().setTitle(R.string.payment_information_title);
            }
        }
        // cardUpdatedEvent finds the fragment again by this tag, while the save menu item finds it
        // by its container id.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment, BillingCardFragment.newInstance(), "create_new_billing_frag").commit();

        // The payment screen is tracked each time content is set up, with the checkout flag
        // telling the two entry paths apart.
        AnalyticsTracker.instance.trackCheckoutPayment(getActivityContext(), inCheckoutFlow);
    }

    /*
        endregion
     */

    /*
        region Content Display
     */

    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void submitCard(BraintreeCard card) {
        // Loading is cleared later by cardUpdatedEvent or onBraintreeError.
        setLoading(true);
        if (inCheckoutFlow)
            AnalyticsTracker.instance.trackCheckoutBillingContinue(EditBillingActivity.this, true);
        // Nothing is saved here; the following steps arrive as the events handled below.
        App.getInstance().setPendingBraintreeCard(EditBillingActivity.this, card);
    }

    /*
        endregion
     */

    /*
        region Event Bus
     */

    @Subscribe
    public void cardUpdatedEvent(CreditCardErrorHolder creditCardErrorHolder) {
        // Clears the loading state from submitCard, whatever the outcome.
        setLoading(false);
        if (creditCardErrorHolder.valid) {
            UITools.shortToast(getString(R.string.billing_card_successfully_created));
            // On success, payment methods are refreshed for the current user and checkout is
            // opened from the billing state. The screen then finishes, so back does not return to
            // the form.
            locationPresenter.refreshPaymentMethods(App.getInstance().getCurrentUser().getUserId());
            UITools.hideKeyboard(this);
            startActivity(CheckoutNavigator.buildCheckoutIntent(this, CheckoutNavigator.FromState.BILLING));
            finish();
        } else {
            // With a non-empty detail, the detail is logged and the per-field errors go to the
            // fragment found by tag; otherwise only a generic card-problem dialog is shown.
            if (creditCardErrorHolder.detail != null && !creditCardErrorHolder.detail.isEmpty()) {
                Log.d(TAG, creditCardErrorHolder.detail);
                CardFormFragment cardFormFragment = (CardFormFragment) getSupportFragmentManager().findFragmentByTag("create_new_billing_frag");
                if(cardFormFragment != null) {
                    cardFormFragment.showServerErrors(creditCardErrorHolder.creditCardError);
                }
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
        // The cart label passed to analytics is "Cart" only inside checkout, and empty otherwise.
        String isCart = "";
        if (inCheckoutFlow) isCart = "Cart";
        AnalyticsTracker.instance.trackCheckoutBillingBack(this, isCart, true);
        UITools.hideKeyboard(this);
    }

    @Subscribe
    public void onBraintreeNonceEvent(BraintreeNonceEvent event) {
        // A failed tokenization also posts a BraintreeErrorEvent, which onBraintreeError shows.
        if (event.isSuccessful()) locationPresenter.saveCreditCard(event.getNonce());
    }

    @Subscribe
    public void onBraintreeError(BraintreeErrorEvent error) {
        // Clears the loading state from submitCard before showing the generic card-problem dialog.
        setLoading(false);
        UITools.zennetraDialog(this, getString(R.string.alert_dialog), getString(R.string.billing_problem_with_card));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        UITools.setupMenu(this, menu, R.menu.menu_edit_billing, 16);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home takes the same path as the system back button, so its analytics and
                // keyboard hiding apply.
                onBackPressed();
                return true;
            case R.id.action_save:
                CardFormFragment cardFormFragment = (CardFormFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
                // The fragment submits only when it reports a valid form; otherwise the tap does
                // nothing here.
                if (cardFormFragment != null && cardFormFragment.isFormValid()) {
                    cardFormFragment.submitForm();
                }
                // falls through to the default handling
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        detachNavigator();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        attachNavigator();
    }

    /*
        endregion
     */
}
