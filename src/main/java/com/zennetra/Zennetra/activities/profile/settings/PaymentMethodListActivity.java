/*
 * Lists the signed-in user's saved cards and lets them add one through NewPaymentMethodActivity
 * (request code 9), delete one after a confirmation dialog, and, in select mode, pick the default
 * card and return RESULT_OK. onCreate reads the intent flags before setupViews uses them. Every
 * resume calls refreshCards, which asks locationPresenter to fetch; the TagMarker subscriber then
 * copies the user's saved cards into cards and redraws. The adapter and view holder both read the
 * outer cards field directly.
 */
package com.zennetra.Zennetra.activities.profile.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.activities.BaseActivity;
import com.zennetra.Zennetra.analytics.AnalyticsTracker;
import com.zennetra.Zennetra.events.TagMarker;
import com.zennetra.Zennetra.model.CreditCard;
import com.zennetra.Zennetra.model.User;
import com.zennetra.Zennetra.ui.StandardDivider;
import com.zennetra.Zennetra.util.NavTools;
import com.zennetra.Zennetra.util.UITools;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;

import com.squareup.otto.Subscribe;

public class PaymentMethodListActivity extends BaseActivity {
    private static final String TAG = PaymentMethodListActivity.class.getName();

    private Context context = this;

    private Toolbar toolbar;
    private RecyclerView recycler;
    private TextView addNewView;
    private AppBarLayout appBar;
    private PaymentMethodAdapter adapter;

    /**
     * Set from EXTRA_CARD_CLICKABLE; makes rows clickable, shows the radio buttons and lets a tap
     * choose the default card.
     */
    private boolean selectMode = false;
    /**
     * Read directly by the adapter; setupViews assigns the user's own list, and the event handler
     * later swaps in a fresh copy.
     */
    private List<CreditCard> cards = new ArrayList<CreditCard>();

    /**
     * returnOnAdd is read only when EXTRA_CARD_CLICKABLE is present; openAddOnStart only when
     * EXTRA_BILLING_NEW is present.
     */
    private boolean returnOnAdd = false, openAddOnStart = false;

    private void cancel() {
        setResult(Activity.RESULT_CANCELED);
        AnalyticsTracker.instance.trackPaymentMethodsBack(this);
        onBackPressed();
    }

    /**
     * Opens the add screen only when the saved-card list exists and is empty; a null list triggers
     * no prompt. Shares request code 9 with onAddClicked so onActivityResult treats both the same.
     */
    private void promptFirstCard() {
        User user = App.getInstance().getCurrentUser();
        if (user != null) {
            if (user.getAllSavedCreditCards() != null && user.getAllSavedCreditCards().isEmpty()) {
                startActivityForResult(new Intent(this, NewPaymentMethodActivity.class), 9);
            }
        }
    }

    /**
     * Only the confirm button deletes; it shows the spinner, and the refreshed list arrives
     * through onUpdateUserPaymentMethodsEvent. The cancel button has no action.
     */
    private void confirmDelete(CreditCard card) {
        UITools.zennetraDialogTwo(this, getString(R.string.account_payment_delete_warning_title),
                getString(R.string.account_payment_delete_warning_body, card.getLastFourDigits()),
                getString(R.string.account_payment_delete_warning_confirm), new Runnable() {

                    @Override public void run() {
                        setLoading(true);
                        AnalyticsTracker.instance.trackPaymentMethodDeleted(context);
                        locationPresenter.deleteCreditCard(card.getSavedCreditCardId());
                    }
                },
                getString(R.string.account_payment_delete_warning_cancel), null, null);
    }

    private void finishWithResult() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Cards already on the user are shown at once, before the fetch in onResume completes.
     */
    private void setupViews() {
        setSupportActionBar(toolbar);
        appBar.setExpanded(true, false);

        User user = App.getInstance().getCurrentUser();
        if (user != null) {
            this.cards = user.getAllSavedCreditCards();
        }
        adapter = new PaymentMethodAdapter();
        recycler.setAdapter(adapter);
        recycler.addItemDecoration(new StandardDivider(this, 16));

        addNewView.setOnClickListener(view -> onAddClicked(view));

        // Going through performClick runs the same path as a real tap, analytics included;
        // otherwise the user is prompted only when they have no cards.
        if (openAddOnStart) {
            addNewView.performClick();
        }
        else {
            promptFirstCard();
        }
    }

    private void onAddClicked(View view) {
        AnalyticsTracker.instance.trackNewPaymentCardNav(context);
        startActivityForResult(new Intent(context, NewPaymentMethodActivity.class), 9);
    }

    /**
     * Guests trigger no fetch and no spinner.
     */
    private void refreshCards() {

        User user = App.getInstance().getCurrentUser();
        if (user != null) {
            setLoading(true);
            locationPresenter.fetchPaymentMethods(user.getUserId());
        }
    }

    /**
     * Outside select mode a card tap does nothing; setting the default and finishing happen only
     * while selecting.
     */
    private void selectCard(CreditCard card) {
        if (selectMode) {
            App.getInstance().setDefaultCreditCardById(card.getSavedCreditCardId());
            finishWithResult();
        }
    }

    private void hideLoading() {
        setLoading(false);
    }

    /**
     * Example: opened with EXTRA_CARD_CLICKABLE and EXTRA_BILLING_QUIT both true, a card added
     * with RESULT_OK closes this screen with RESULT_OK. Otherwise the screen stays and the next
     * onResume fetch picks up the new card.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (returnOnAdd && requestCode == 9 && resultCode == Activity.RESULT_OK) {
            finishWithResult();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        UITools.hideKeyboard(this);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_billing_list);

        this.toolbar = findViewById(R.id.account_payment_toolbar);
        this.appBar = findViewById(R.id.account_payment_appbar);
        this.recycler = findViewById(R.id.account_payment_recycler);
        this.addNewView = findViewById(R.id.account_payment_add_new);

        // Both select-related flags depend on EXTRA_CARD_CLICKABLE being present; without it they
        // stay false.
        if (getIntent().hasExtra(NavTools.EXTRA_CARD_CLICKABLE)) {
            selectMode = getIntent().getBooleanExtra(NavTools.EXTRA_CARD_CLICKABLE, false);
            returnOnAdd = getIntent().getBooleanExtra(NavTools.EXTRA_BILLING_QUIT, false);
        }

        if (getIntent().hasExtra(NavTools.EXTRA_BILLING_NEW)) {
            openAddOnStart = getIntent().getBooleanExtra(NavTools.EXTRA_BILLING_NEW, false);
        }

        setupViews();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                cancel();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override protected void onPause() {
        super.onPause();
        detachNavigator();
    }

    @Override protected void onResume() {
        super.onResume();
        attachNavigator();

        refreshCards();
    }

    /**
     * Animates only when the card count changed: going from 2 cards to 3 runs the layout
     * animation, while a refetch that still returns 2 just redraws. Copying into a new list keeps
     * the adapter off the user's own list.
     */
    @Subscribe public void onUpdateUserPaymentMethodsEvent(TagMarker message) {
        hideLoading();
        User user = App.getInstance().getCurrentUser();
        if (user != null) {
            List<CreditCard> saved = user.getAllSavedCreditCards();
            boolean anim = cards != null && saved != null && cards.size() != saved.size();

            this.cards = new ArrayList<CreditCard>();
            if (saved != null) {
                cards.addAll(saved);
            }
            adapter.notifyDataSetChanged();

            if (anim) {
                UITools.runLayoutAnimation(recycler);
            }
        }

    }

    @Override public String getScreenName() {
        return "Billing List";
    }

    private class PaymentMethodViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private CardView cardView;
        private ImageView cardIcon;
        private TextView titleView;
        private TextView deleteView;
        private RadioButton selectRadio;

        private PaymentMethodViewHolder(View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.account_billing_card);
            cardIcon = itemView.findViewById(R.id.account_billing_image);
            titleView = itemView.findViewById(R.id.account_billing_title);
            deleteView = itemView.findViewById(R.id.account_billing_delete);
            selectRadio = itemView.findViewById(R.id.account_billing_select);

            cardView.setOnClickListener(this);
            deleteView.setOnClickListener(this);
        }

        /**
         * A row already being removed reports NO_POSITION and is ignored; otherwise the card tap
         * selects and the delete label asks for confirmation.
         */
        @Override public void onClick(View view) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            CreditCard card = cards.get(position);

            switch (view.getId()) {
                case R.id.account_billing_card:
                    selectCard(card);
                    break;
                case R.id.account_billing_delete:
                    confirmDelete(card);
                    break;
            }
        }
    }

    private class PaymentMethodAdapter extends RecyclerView.Adapter<PaymentMethodViewHolder> {

        @Override public PaymentMethodViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.payment_method_row, parent, false);

            return new PaymentMethodViewHolder(view);
        }

        @Override public void onBindViewHolder(PaymentMethodViewHolder holder, int position) {
            CreditCard card = cards.get(position);
            // The default card is the one whose saved id matches the id of App's current default
            // card.
            boolean isDefault = (card.getSavedCreditCardId() == (App.getInstance().getDefaultCreditCard().getSavedCreditCardId()));

            // Brand names are matched case-insensitively; a null or unrecognised type falls back
            // to the generic icon.
            if (card.getCardType() != null) {
                if (card.getCardType().equalsIgnoreCase(CreditCard.Companion.getVISA())) {
                    holder.cardIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_credit_card_visa));
                } else if (card.getCardType().equalsIgnoreCase(CreditCard.Companion.getMASTERCARD())) {
                    holder.cardIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_credit_card_mastercard));
                } else if (card.getCardType().equalsIgnoreCase(CreditCard.Companion.getAMEX())) {
                    holder.cardIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_credit_card_amex));
                } else if (card.getCardType().equalsIgnoreCase(CreditCard.Companion.getDISCOVER())) {
                    holder.cardIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_credit_card_discover));
                } else {
                    holder.cardIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_credit_card_generic));
                }
            }

            else {
                holder.cardIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_credit_card_generic));
            }

            holder.titleView.setText(context.getString(R.string.account_payment_card_ending, card.getLastFourDigits()));
            // Rows are clickable only in select mode, in line with selectCard ignoring taps
            // otherwise.
            UITools.setViewClickable(holder.cardView, selectMode);

            // In select mode the radio marks the current default; otherwise it is removed from the
            // layout.
            if (selectMode) {
                holder.selectRadio.setVisibility(View.VISIBLE);
                holder.selectRadio.setChecked(isDefault);
            }
            else {
                holder.selectRadio.setVisibility(View.GONE);
            }
        }

        @Override public int getItemCount() {
            return cards == null ? 0 : cards.size();
        }
    }
}
