/*
 * Drives the checkout review screen, which shows the delivery address, the default card, the
 * substitution preference spinner, the combined list of deliveries and shipments, promo code
 * entry, tip choice and receipts. Most of its state is read from the App singleton and its Cart.
 * onCreate unpacks the lists built by newInstance. When the binding path runs, onCreateView binds
 * every view and then calls updateSummary(true), bindPromoState, setupTipSection and showReceipts.
 * setCartData reruns those steps with fresh data. Promo and tip actions are forwarded to the
 * hosting CheckoutFinalizeActivity for repricing, and the chosen tip kind is stored through static
 * Cart setters.
 */
package com.zennetra.Zennetra.activities.checkout.finalize;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.analytics.AnalyticsTracker;
import com.zennetra.Zennetra.analytics.ForterTracker;
import com.zennetra.Zennetra.adapters.DeliveryCheckoutAdapter;
import com.zennetra.Zennetra.customviews.BorderedFormLayout;
import com.zennetra.Zennetra.model.Address;
import com.zennetra.Zennetra.model.Cart;
import com.zennetra.Zennetra.model.CartReviewModel;
import com.zennetra.Zennetra.model.CreditCard;
import com.zennetra.Zennetra.model.Delivery;
import com.zennetra.Zennetra.model.User;
import com.zennetra.Zennetra.util.AlertTools;
import com.zennetra.Zennetra.util.ClearableTextView;
import com.zennetra.Zennetra.util.Receipts;
import com.zennetra.Zennetra.util.Tools;
import com.zennetra.Zennetra.util.UITools;
import com.google.android.gms.common.api.Status;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import com.squareup.otto.Bus;

/**
 * Implements ClearableTextView.Interactions so that the promo field's clear control reaches
 * onTextClear. The place callbacks in that interface are left empty here.
 */
public class CheckoutReviewFragment extends BaseFinalizeFragment implements ClearableTextView.Interactions {

	private static final String logTag = CheckoutReviewFragment.class.getName();

	/**
	 * Targets accepted by scrollToSection, each mapped to one card inside the scroller.
	 */
	public enum CheckoutSection {
		ADDRESS, BILLING, SPINNER
	}

	/**
	 * The 1-based preference read from the current user. The spinner index is always this value
	 * minus one.
	 */
	private Integer substitutionPreference;
	private ArrayAdapter<String> substitutionAdapter;
	private List<String> substitutionOptions;

	/**
	 * Builds a new view on every call and ignores convertView. The closed spinner shows a header
	 * above the option text, while each dropdown row shows only the option text.
	 */
	private class SubstitutionSpinnerAdapter extends ArrayAdapter<String> {
		List<String> options;

		@NonNull
		@Override
		public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_dropdown, parent, false);
			((TextView) v.findViewById(R.id.spinner_text)).setText(options.get(position));
			return v;
		}

		@NonNull
		@Override
		public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_base_borderless, parent, false);

			TextView header = (TextView) v.findViewById(R.id.spinner_title);
			TextView text = (TextView) v.findViewById(R.id.spinner_text);
			header.setText(getString(R.string.substitution_layout_header));
			text.setText(options.get(position));

			return v;
		}

		private SubstitutionSpinnerAdapter(Context context, int resource, List<String> items) {
			super(context, resource, items);
			// Takes its own copy of the list at construction, so rows keep the labels they were
			// built with even if the caller's list later changes.
			options = new ArrayList<>(items);
		}
	}

	private NestedScrollView scroller;

	private TextView deliveryAddressLabel;
	private TextView addressLabelView; // Home, Work, etc. - optional
	private TextView nameView; // optional?
	private TextView address1View; // non-optional
	private TextView address2View; // optional
	private TextView cityStateZipView; // non-optional
	private TextView phoneView; // optional
	private CardView addressBox;
	private CardView billingBox;
	private CardView spinnerBox;
	private TextView addressEditView;
	private TextView creditCardNumberView;
	private Spinner substitutionSpinner;
	private RecyclerView storeOrderList;
	private RecyclerView.LayoutManager storeLayoutManager;
	private DeliveryCheckoutAdapter cartAdapter;
	private TextView ageWarningView;
	private CardView orderSummaryCard;
	private TextView tipLabel;
	private LinearLayout tipLayout;
	private LinearLayout tipButtonsLayout;
	private Button cashTipButton;
	private Button tenPercentTipButton;
	private Button fifteenPercentTipButton;
	private Button twentyPercentTipButton;
	private Button customTipButton;
	private LinearLayout customTipLayout;
	private EditText customTipField;
	private BorderedFormLayout promoEntryForm;
	protected ClearableTextView promoCodeEntry;

	private TextView deliveryMessageView;
	private View giftMessageLayout;
	private TextView giftMessageEditView;
	private TextView giftMessageView;

	private TextView orderNotesView;
	private ImageView cardTypeImage;
	private TextView submitPromoView;
	/**
	 * Set to true by the promo text watcher whenever the field holds text, and to false when the
	 * field is emptied.
	 */
	private boolean promoEditing = false;
	/**
	 * The last code passed to applyPromoCode. It keeps the submit button hidden while the field
	 * still matches it, and it is reported to analytics when the server's review has no code.
	 * clearPromoCode resets it to empty.
	 */
	private String lastPromoCode = "";
	/**
	 * Kept in a field so that bindPromoState can remove the previous watcher before adding a new
	 * one. Otherwise each rebind would stack another watcher on the field.
	 */
	private TextWatcher promoTextWatcher;
	private CartReviewModel cartReviewModel;
	private TextView tipAlertView;

	private RecyclerView receiptRecycler;
	private Receipts.Adapter receiptsAdapter;

	/**
	 * Filled from the fragment arguments and replaced by setCartData. updateSummary and
	 * setupTipSection call size() on these lists and iterate them, so both must be non-null when
	 * those methods run.
	 */
	private ArrayList<Delivery> deliveries;
	private ArrayList<Delivery> shipments;

	/**
	 * Passed unchanged to DeliveryCheckoutAdapter when the item list is built.
	 */
	Bus cartItemListener;

	public CheckoutReviewFragment() {
	}

	/**
	 * Copies both lists into ArrayLists because Bundle.putParcelableArrayList takes that type.
	 */
	public static CheckoutReviewFragment newInstance(List<Delivery> deliveries, List<Delivery> shipments, String retailerTotals) {

		CheckoutReviewFragment fragment = new CheckoutReviewFragment();
		Bundle args = new Bundle();
		args.putParcelableArrayList("cart_deliveries", new ArrayList<>(deliveries));
		args.putParcelableArrayList("cart_shipments", new ArrayList<>(shipments));
		args.putString("cart_total", retailerTotals);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When no arguments are present, deliveries and shipments stay null.
		if (getArguments() != null) {
			deliveries = getArguments().getParcelableArrayList("cart_deliveries");
			shipments = getArguments().getParcelableArrayList("cart_shipments");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_checkout_review, container, false);
		Log.d(logTag, "App killed: "+ App.getInstance().isDebugAllowed());

		// When isDebugAllowed is false or no user is logged in, the bare layout is returned and
		// every view field below stays null. setCartData, updateSummary and scrollToSection all
		// dereference those fields, so they depend on this binding path having run.
		if(!App.getInstance().isDebugAllowed() || App.getInstance().getCurrentUser() == null) return view;
		final Address deliveryAddress = App.getInstance().getDeliveryAddress();
		ageWarningView = view.findViewById(R.id.checkout_age_warning);
		scroller = view.findViewById(R.id.checkout_review_scroller);
		deliveryAddressLabel = view.findViewById(R.id.delivery_address_label);
		// Set delivery/ship text
		if(App.getInstance().getCart().isAGift()) {
			// A gift cart gets its own header text for the address card; every other cart uses the
			// standard delivery header.
			deliveryAddressLabel.setText(getString(R.string.gift_delivery_address_header));
		} else
			deliveryAddressLabel.setText(getString(R.string.delivery_address_header));
		addressBox = view.findViewById(R.id.checkout_review_address_box);
		addressEditView = view.findViewById(R.id.checkout_review_address_edit);
		addressLabelView = view.findViewById(R.id.label);
		nameView = view.findViewById(R.id.name);
		address1View = view.findViewById(R.id.address1);
		address2View = view.findViewById(R.id.address2);
		cityStateZipView = view.findViewById(R.id.city_state_zip);
		phoneView = view.findViewById(R.id.phone);
		spinnerBox = view.findViewById(R.id.checkout_spinner_box);
		billingBox = view.findViewById(R.id.checkout_review_billing_box);
		cardTypeImage = view.findViewById(R.id.card_type);
		creditCardNumberView = view.findViewById(R.id.credit_card_number);
		substitutionSpinner = view.findViewById(R.id.checkout_review_substitution_spinner);
		storeOrderList = view.findViewById(R.id.card_checkout_store_order_list);
		promoEntryForm = view.findViewById(R.id.promo_valid_entry_form);
		promoCodeEntry = view.findViewById(R.id.promo_valid_entry_text);
		promoCodeEntry.setInteractions(this);
		orderNotesView = view.findViewById(R.id.checkout_review_order_notes);
		orderSummaryCard = view.findViewById(R.id.order_summary_card);
		tipLabel = view.findViewById(R.id.checkout_deliveries_tip_label);
		tipLayout = view.findViewById(R.id.checkout_tip_layout);
		tipButtonsLayout = view.findViewById(R.id.checkout_deliveries_tip_buttons);
		customTipLayout = view.findViewById(R.id.tip_custom_layout);
		cashTipButton = view.findViewById(R.id.tip_cash);
		tenPercentTipButton = view.findViewById(R.id.tip_10_percent);
		fifteenPercentTipButton = view.findViewById(R.id.tip_15_percent);
		twentyPercentTipButton = view.findViewById(R.id.tip_20_percent);
		customTipButton = view.findViewById(R.id.tip_custom);
		customTipField = view.findViewById(R.id.tip_custom_textbox);

		deliveryMessageView = view.findViewById(R.id.edit_delivery_message);
		giftMessageEditView = view.findViewById(R.id.edit_gift_message);
		giftMessageView = view.findViewById(R.id.checkout_gift_message_display);
		giftMessageLayout = view.findViewById(R.id.checkout_gift_message_layout);
		submitPromoView = view.findViewById(R.id.submit_promo_code);
		submitPromoView.setOnClickListener(v -> onPromoSubmit(v));
		tipAlertView = view.findViewById(R.id.alert_checkout_tip_text);
		receiptRecycler = view.findViewById(R.id.receipt_recycler);

		// highlightTipButton styles each button held in this list. The list is a field and is not
		// cleared here, so each call to onCreateView adds these five buttons again.
		tipButtons.add(cashTipButton);
		tipButtons.add(tenPercentTipButton);
		tipButtons.add(fifteenPercentTipButton);
		tipButtons.add(twentyPercentTipButton);
		tipButtons.add(customTipButton);

		AlertTools.hideOrShowTipAlert(tipAlertView);

		// Gift message section only shows for gift carts
		if(App.getInstance().getCart().isAGift()) {
			giftMessageLayout.setVisibility(View.VISIBLE);
			// An empty gift message hides the display view and labels the link as add. Any other
			// message is shown, and the link reads as edit.
			if(App.getInstance().getCart().getGiftingModel().getGiftMessage().isEmpty()) {
				giftMessageEditView.setText(getString(R.string.add_memo_label));
				giftMessageView.setVisibility(View.GONE);
			} else {
				giftMessageView.setVisibility(View.VISIBLE);
				giftMessageView.setText(App.getInstance().getCart().getGiftingModel().getGiftMessage());
				giftMessageEditView.setText(getString(R.string.edit_memo_label));
			}
		} else {
			giftMessageLayout.setVisibility(View.GONE);
		}

		// Show the cart's delivery notes, falling back to the address notes
		String cartDeliveryNotes = App.getInstance().getCart().getDeliveryNotes();
		// There are three cases. Non-null cart notes win: empty notes hide the view and non-empty
		// notes show it. Null cart notes fall back to the address notes, which are also written
		// into the cart. For example, null cart notes with address notes "Ring bell" show "Ring
		// bell" and store it in the cart, so the next pass takes the first branch.
		if(cartDeliveryNotes != null) {
			if(cartDeliveryNotes.isEmpty()) {
				orderNotesView.setVisibility(View.GONE);
				deliveryMessageView.setText(getString(R.string.add_memo_label));
			} else {
				orderNotesView.setVisibility(View.VISIBLE);
				orderNotesView.setText(cartDeliveryNotes);
				deliveryMessageView.setText(getString(R.string.edit_memo_label));
			}
		} else if(Tools.notEmpty(deliveryAddress.getNotes())) {
			orderNotesView.setVisibility(View.VISIBLE);
			orderNotesView.setText(deliveryAddress.getNotes());
			App.getInstance().getCart().setDeliveryNotes(deliveryAddress.getNotes());
			deliveryMessageView.setText(getString(R.string.edit_memo_label));
		} else {
			orderNotesView.setVisibility(View.GONE);
			deliveryMessageView.setText(getString(R.string.add_memo_label));
		}

		// Runs before the item adapter is built, but it already needs deliveries and shipments to
		// be non-null.
		updateSummary(true);

		storeLayoutManager = new LinearLayoutManager(getActivity());
		storeOrderList.setLayoutManager(storeLayoutManager);

		// Get cart items, combined and mapped to recycler
		List<Delivery> combined = new ArrayList<>();
		// Deliveries come first and shipments follow them in the list, and the adapter shows them
		// in that order.
		combined.addAll(deliveries);
		combined.addAll(shipments);
		cartAdapter = new DeliveryCheckoutAdapter(getContext(), combined, cartItemListener);
		storeOrderList.setAdapter(cartAdapter);

		// Get cart review info
		cartReviewModel = App.getInstance().getCart().getCartDataForReview();
		// Wire up the cart review promo, set state, etc.
		bindPromoState();
		// Sets up tip choice UI
		setupTipSection();
		// Displays cart retailer receipts
		showReceipts();

		// Age warning uses the delivery address's minimum age
		ageWarningView.setText(getString(R.string.adult_warning, deliveryAddress.minimumAgeRequirement()));

		return view;

	}

	// If the user has just submitted or attempted to submit a promo code.
	private void bindPromoState() {

		// Handles three states of the review model. When no promo was attempted and none failed,
		// the field is reset and its watcher and listeners are installed. When a promo was
		// attempted, analytics are sent and the field and its error are restored. When a promo
		// failed without an attempt, nothing is changed.
		if(cartReviewModel == null) {
			Log.e(logTag, "Null cart review model");
			return;
		}

		if (!cartReviewModel.promoAttempted && !cartReviewModel.promoFailed) {
			promoCodeEntry.setText("");
			if (promoTextWatcher != null) {
				promoCodeEntry.removeTextChangedListener(promoTextWatcher);
			}
			// Empty text clears promoEditing. Non-empty text sets promoEditing and shows the
			// submit button only when the text differs from lastPromoCode. For example, if "SAVE5"
			// was just applied and the user retypes "SAVE5", the button stays hidden.
			promoTextWatcher = new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (s.toString().isEmpty())
						setPromoEditing(false);
					else {
						if(!lastPromoCode.equals(s.toString())) {
							submitPromoView.setVisibility(View.VISIBLE);
						}
						setPromoEditing(true);
					}
				}
			};
			promoCodeEntry.addTextChangedListener(promoTextWatcher);

			// The key and focus listeners are attached only in this reset branch. Later binds in
			// the attempted state keep whichever listeners were set before.
			promoCodeEntry.setOnKeyListener((v, keyCode, event) -> onPromoKey(v, keyCode, event));
			promoCodeEntry.setOnFocusChangeListener((view, isFocused) -> onPromoFocusChange(view, isFocused));
		} else if (cartReviewModel.promoAttempted) {
			// When the review carries no code, analytics fall back to lastPromoCode. Success is
			// always reported as the inverse of promoFailed.
			if (cartReviewModel.promoCode == null || cartReviewModel.promoCode.isEmpty())
				AnalyticsTracker.instance.trackPromoCodeSubmitted(getContext(), lastPromoCode, !cartReviewModel.promoFailed, cartReviewModel.message, cartReviewModel.promoDiscount);
			else {
				AnalyticsTracker.instance.trackPromoCodeSubmitted(getContext(), cartReviewModel.promoCode, !cartReviewModel.promoFailed, cartReviewModel.message, cartReviewModel.promoDiscount);
				submitPromoView.setVisibility(View.GONE);
			}

			if(cartReviewModel.promoCode != null && !cartReviewModel.promoCode.isEmpty()) {
				promoCodeEntry.setText(cartReviewModel.promoCode);
			}
			promoEntryForm.setError(cartReviewModel.message);

			// Requires message to be non-null. When both the message and the cart's invalid code
			// are non-empty, the field shows the invalid code instead of the server's code.
			String invalidPromo = App.getInstance().getCart().getInvalidPromoCode();

			if(!cartReviewModel.message.isEmpty()) {
				if(!invalidPromo.isEmpty()) {
					promoCodeEntry.setText(invalidPromo);
				}
			}
		}

	}

	/**
	 * clearPromoCode runs before the field is emptied. Emptying the field then makes the watcher
	 * set promoEditing back to false.
	 */
	@Override
	public void onTextClear() {
		submitPromoView.setVisibility(View.VISIBLE);
		clearPromoCode();
		promoCodeEntry.setText("");
	}

	@Override
	public void onFieldTouch() {

	}

	@Override
	public void onKeyboardDismissed() {

	}

	@Override
	public void onPlaceOk(Address address) {
	}

	@Override
	public void onPlaceCancel() {

	}

	@Override
	public void onPlaceError(Status status) {

	}

	/**
	 * Spinner setSelection calls fire onItemSelected just as user picks do. The touch flag tells
	 * the two apart, so only a selection that follows a touch is tracked and saved. onTouch
	 * returns false, so the spinner still handles the touch and opens.
	 */
	public class SubstitutionSelectionListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener {

		boolean userTouched = false;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			v.performClick();
			userTouched = true;
			return false;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if(userTouched) {
				User user = App.getInstance().getCurrentUser();
				if(user != null) {
					// Positions 0, 1 and 2 become preferences 1, 2 and 3. Any other position saves
					// nothing, and the flag is reset either way.
					int pref = position + 1; // spinner positions are 0-based
					switch(pref) {
						case 1:
							trackSubstitutionChoice(getString(R.string.delivery_substitution_spinner_call));
							user.setSubstitutionPreference(1);
							break;
						case 2:
							trackSubstitutionChoice(getString(R.string.delivery_substitution_spinner_store_rec));
							user.setSubstitutionPreference(2);
							break;
						case 3:
							trackSubstitutionChoice(getString(R.string.delivery_substitution_spinner_remove));
							user.setSubstitutionPreference(3);
							break;
					}
				}
				userTouched = false;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Sends the chosen option's label to both the analytics tracker and the missing-item tracker.
	 */
	private void trackSubstitutionChoice(String selection) {
		AnalyticsTracker.instance.trackSubstitutionPreferenceSelected(getActivity(), selection);
		ForterTracker.trackMissingItem(selection);
	}

	private ArrayList<Button> tipButtons = new ArrayList<>();


	/**
	 * Each preset tip follows the same order: it logs the choice, asks the host to reprice with
	 * the fraction, highlights the pressed button and records the tip kind in Cart with a zero
	 * custom amount. Here 10% is passed as 0.1.
	 */
	private void selectTenPercentTip(View v) {
		AnalyticsTracker.instance.trackTipChanged(getActivity(), "10%");
		applyPercentTip(new BigDecimal("0.1"));
		highlightTipButton((Button) v);
		Cart.setSelectedTip(Cart.Tip.PER10);
		Cart.setSelectedCustomTip(BigDecimal.ZERO);
	}

	private void selectFifteenPercentTip(View v) {
		AnalyticsTracker.instance.trackTipChanged(getActivity(), "15%");
		applyPercentTip(new BigDecimal("0.15"));
		highlightTipButton((Button) v);
		Cart.setSelectedTip(Cart.Tip.PER15);
		Cart.setSelectedCustomTip(BigDecimal.ZERO);
	}

	private void selectTwentyPercentTip(View v) {
		AnalyticsTracker.instance.trackTipChanged(getActivity(), "20%");
		applyPercentTip(new BigDecimal("0.2"));
		highlightTipButton((Button) v);
		Cart.setSelectedTip(Cart.Tip.PER20);
		Cart.setSelectedCustomTip(BigDecimal.ZERO);
	}

	/**
	 * A cash tip reprices with a custom amount of zero rather than a percentage, so no tip is
	 * added to the card total.
	 */
	private void selectCashTip(View v) {
		AnalyticsTracker.instance.trackTipChanged(getActivity(), "Cash");
		applyCustomTip(new BigDecimal("0"));
		highlightTipButton((Button) v);
		Cart.setSelectedTip(Cart.Tip.CASH);
		Cart.setSelectedCustomTip(BigDecimal.ZERO);
	}

	/**
	 * The host receives the percentage with a null custom amount. applyCustomTip does the reverse,
	 * so exactly one of the two arguments is non-null.
	 */
	private void applyPercentTip(BigDecimal tipPct) {

		((CheckoutFinalizeActivity)requireActivity()).recalculateTotal(null, tipPct);
	}

	private void onCustomTipClicked(View v) {
		toggleCustomTipEditor((Button) v);
	}

	/**
	 * Acts only on the IME Done action. The editor closes whether or not the text was accepted,
	 * because the button reads as cancel while the editor is open. Returning false lets the
	 * default IME handling continue.
	 */
	private boolean onCustomTipEditorAction(TextView v, int actionId, KeyEvent event) {


		if (actionId == EditorInfo.IME_ACTION_DONE) {
			String tip = customTipField.getText().toString();

			// Text is accepted only if it is a plain number, such as "5" or "12.50".
			// Any other text is ignored and the editor simply closes.
			if (!tip.isEmpty() && tip.matches("\\d+(\\.\\d*)?|\\.\\d+")) {
				// Every text the pattern accepts parses as a BigDecimal. For example, "12.50",
				// "12." and ".5" are accepted, while "-3", "1,5" and "" never reach this line.
				BigDecimal customTipValue = new BigDecimal(tip);
				AnalyticsTracker.instance.trackCustomTipChanged(getActivity(), tip);
				highlightTipButton(customTipButton);
				Cart.setSelectedTip(Cart.Tip.CUSTOM);
				Cart.setSelectedCustomTip(customTipValue);
				applyCustomTip(customTipValue);
			}
			// Closing the editor does not restyle the buttons, so a custom button highlighted just
			// above stays highlighted.
			toggleCustomTipEditor(customTipButton);

		}

		return false;
	}

	private void applyCustomTip(BigDecimal customTipValue) {
		((CheckoutFinalizeActivity)requireActivity()).recalculateTotal(customTipValue, null);
	}

	/**
	 * The button's own label acts as the editor state. When the label equals the custom text, the
	 * editor opens, the preset buttons are hidden and the button is shown unselected. When it does
	 * not, the editor closes, the typed text is cleared and the keyboard is hidden.
	 */
	private void toggleCustomTipEditor(Button customTipButton) {
		if (customTipButton.getText().toString().equals(getContext().getString(R.string.tip_custom))) {
			customTipButton.setText(getContext().getString(R.string.tip_cancel));
			tipButtonsLayout.setVisibility(View.GONE);
			customTipLayout.setVisibility(View.VISIBLE);
			customTipField.requestFocus();
			UITools.showKeyboard(getActivity(), customTipField);
			styleTipButton(customTipButton, false);
		} else {
			customTipButton.setText(getContext().getString(R.string.tip_custom));
			tipButtonsLayout.setVisibility(View.VISIBLE);
			customTipLayout.setVisibility(View.GONE);
			customTipField.setText("");
			customTipField.clearFocus();
			UITools.hideKeyboard(getActivity());
		}
	}

	/**
	 * Compares each listed button with equals. A button that is not in the list therefore leaves
	 * every button styled as unselected.
	 */
	private void highlightTipButton(Button buttonToHighlight) {
		for (Button button : tipButtons) {
			styleTipButton(button, button.equals(buttonToHighlight));
		}
	}

	private void styleTipButton(Button button, boolean selected) {
		if (selected) {
			button.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.tip_button_border_selected));
			button.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
		} else {
			button.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.tip_button_border));
			button.setTextColor(ContextCompat.getColor(getContext(), R.color.onyx));
		}
	}

	/**
	 * The removal is reported with the old code before lastPromoCode is reset. The host activity
	 * then clears the code from the cart.
	 */
	public void clearPromoCode() {
		AnalyticsTracker.instance.trackPromoCodeRemoved(getActivity(), lastPromoCode);
		lastPromoCode = "";
		promoEntryForm.setError("");
		((CheckoutFinalizeActivity) getActivity()).clearPromoCode();
	}

	/**
	 * On key-down of Enter or Back with a non-empty field, the code is applied and the keyboard is
	 * dismissed. Returning false lets the event continue, so Back is still handled by the system
	 * afterwards.
	 */
	private boolean onPromoKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_BACK) && !promoCodeEntry.getText().toString().isEmpty()) {
				applyPromoCode(((EditText) v).getText().toString());
				promoCodeEntry.clearFocus();
				UITools.hideKeyboard(getActivity());
			}
		}

		return false;
	}

	private void onPromoFocusChange(View view, boolean isFocused) {
		if (!isFocused) {
			UITools.hideKeyboard(getActivity());
		}
	}

	private void onPromoSubmit(View v) {
		UITools.hideKeyboard(getActivity());
		applyPromoCode(promoCodeEntry.getText().toString());
	}

	/**
	 * A null or empty code clears the promo instead. Any other code is stored as lastPromoCode and
	 * then handed to the host activity for validation.
	 */
	public void applyPromoCode(String code) {
		if(code == null || code.isEmpty()) {
			clearPromoCode();
			return;
		}
		lastPromoCode = code;
		if(promoEditing)
			((CheckoutFinalizeActivity) getActivity()).applyPromoCode(code);
		else
			((CheckoutFinalizeActivity) getActivity()).applyPromoCode(code);

	}

	/**
	 * requestChildFocus makes the NestedScrollView scroll the given card into view. The scroller
	 * and the cards must already be bound.
	 */
	public void scrollToSection(CheckoutSection section) {
		switch(section) {
			case ADDRESS:
				scroller.requestChildFocus(addressBox, addressBox);
				break;
			case BILLING:
				scroller.requestChildFocus(billingBox, billingBox);
				break;
			case SPINNER:
				scroller.requestChildFocus(spinnerBox, spinnerBox);
				break;
		}
	}

	public void scrollToTop() {
		if (scroller != null)
			scroller.smoothScrollTo(0, 0);
	}

	/**
	 * Takes a 1-based preference, so a value of 3 selects index 2. Because the selection is
	 * programmatic, it is saved only if the touch flag happens to be set.
	 */
	public void selectSubstitution(int position) {
		if(substitutionSpinner == null) {return;}
		scrollToSection(CheckoutSection.SPINNER);
		substitutionSpinner.setSelection(position - 1);
	}


	public void setPromoEditing(boolean promoEditing) {
		this.promoEditing = promoEditing;
	}

	/**
	 * Hides the address card when there are no deliveries or shipments. Gift carts hide the edit
	 * link. A null address shows only the no-address text, and otherwise each address field is
	 * shown only when it is non-empty. Only a true argument rebuilds the substitution spinner;
	 * setCartData passes false, so the existing spinner is kept.
	 */
	public void updateSummary(boolean debugAllowed) {
		final Address deliveryAddress = App.getInstance().getDeliveryAddress();

		if(deliveries.size() == 0 && shipments.size() == 0) {
			addressBox.setVisibility(View.GONE);
		} else {
			addressBox.setVisibility(View.VISIBLE);
			if(App.getInstance().getCart().isAGift())
				addressEditView.setVisibility(View.GONE);
			else
				addressEditView.setVisibility(View.VISIBLE);
			if (deliveryAddress == null) {
				nameView.setVisibility(View.VISIBLE);
				nameView.setText(R.string.checkout_no_address);
				addressLabelView.setVisibility(View.GONE);
				address1View.setVisibility(View.GONE);
				address2View.setVisibility(View.GONE);
				cityStateZipView.setVisibility(View.GONE);
				phoneView.setVisibility(View.GONE);
			} else {
				if (Tools.notEmpty(deliveryAddress.getLabel())) {
					addressLabelView.setVisibility(View.VISIBLE);
					addressLabelView.setText(deliveryAddress.getLabel());
				} else {
					addressLabelView.setVisibility(View.GONE);
				}

				if (Tools.notEmpty(deliveryAddress.getFirstAndLastName())) {
					nameView.setVisibility(View.VISIBLE);
					nameView.setText(deliveryAddress.getFirstAndLastName());
				} else {
					nameView.setVisibility(View.GONE);
				}

				if (Tools.notEmpty(deliveryAddress.getAddress1())) {
					address1View.setVisibility(View.VISIBLE);
					address1View.setText(deliveryAddress.getAddress1());
				} else {
					address1View.setVisibility(View.GONE);
				}

				if (Tools.notEmpty(deliveryAddress.getAddress2())) {
					address2View.setVisibility(View.VISIBLE);
					address2View.setText(deliveryAddress.getAddress2());
				} else {
					address2View.setVisibility(View.GONE);
				}

				if (Tools.notEmpty(deliveryAddress.getCityStateZip())) {
					cityStateZipView.setVisibility(View.VISIBLE);
					cityStateZipView.setText(deliveryAddress.getCityStateZip());
				} else {
					cityStateZipView.setVisibility(View.GONE);
				}

				if (Tools.notEmpty(deliveryAddress.getPhone())) {
					phoneView.setVisibility(View.VISIBLE);
					phoneView.setText(deliveryAddress.getPhone());
				} else {
					phoneView.setVisibility(View.GONE);
				}
			}

		}

		final CreditCard card = App.getInstance().getDefaultCreditCard();
		// Without a default card, the icon is hidden and a no-billing text replaces the number.
		if (card == null) {
			cardTypeImage.setVisibility(View.GONE);
			creditCardNumberView.setText(R.string.checkout_no_billing);
		} else {
			cardTypeImage.setVisibility(View.VISIBLE);
			if(card.getCardType() != null) {
				// Card types are matched against the CreditCard constants ignoring case. A null or
				// unmatched type gets the generic icon.
				if(card.getCardType().equalsIgnoreCase(CreditCard.Companion.getVISA())) {
					cardTypeImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_credit_card_visa));
				} else if(card.getCardType().equalsIgnoreCase(CreditCard.Companion.getMASTERCARD())) {
					cardTypeImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_credit_card_mastercard));
				} else if(card.getCardType().equalsIgnoreCase(CreditCard.Companion.getAMEX())) {
					cardTypeImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_credit_card_amex));
				} else if(card.getCardType().equalsIgnoreCase(CreditCard.Companion.getDISCOVER())) {
					cardTypeImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_credit_card_discover));
				} else {
					cardTypeImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_credit_card_generic));
				}
			} else {
				cardTypeImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_credit_card_generic));
			}
			creditCardNumberView.setText(getString(R.string.billing_card_preview, card.getLastFourDigits()));
		}

		if(debugAllowed) {
			// This value is unboxed when it is used as a spinner index, so the current user and
			// its preference must both be non-null here. For example, preference 2 selects index
			// 1.
			substitutionPreference = App.getInstance().getCurrentUser().getValidSubstitutionPreference();
			substitutionOptions = new ArrayList<>();

			substitutionOptions.add(getString(R.string.delivery_substitution_spinner_call));
			substitutionOptions.add(getString(R.string.delivery_substitution_spinner_store_rec));
			substitutionOptions.add(getString(R.string.delivery_substitution_spinner_remove));
			substitutionAdapter = new SubstitutionSpinnerAdapter(getContext(), R.layout.spinner_base_borderless, substitutionOptions);
			substitutionSpinner.setAdapter(substitutionAdapter);

			// Reset listener... seems to be the easiest way.
			substitutionSpinner.setOnItemSelectedListener(null);
			substitutionSpinner.setOnTouchListener(null);
			// The selection is made while both listeners are detached, so this programmatic change
			// reaches neither of them.
			substitutionSpinner.setSelection(substitutionPreference - 1);
			SubstitutionSelectionListener selectionListener = new SubstitutionSelectionListener();
			substitutionSpinner.setOnItemSelectedListener(selectionListener);
			substitutionSpinner.setOnTouchListener(selectionListener);

			// This listener replaces selectionListener as the item-selected listener set two lines
			// above. selectionListener still serves as the touch listener, and this listener reads
			// and resets its flag.
			substitutionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if(!selectionListener.userTouched) return;
					selectionListener.userTouched = false;
					User user = App.getInstance().getCurrentUser();
					if(user != null) {
						int pref = position + 1;
						switch(pref) {
							case 1:
								trackSubstitutionChoice(getString(R.string.delivery_substitution_spinner_call));
								user.setSubstitutionPreference(1);
								break;
							case 2:
								trackSubstitutionChoice(getString(R.string.delivery_substitution_spinner_store_rec));
								user.setSubstitutionPreference(2);
								break;
							case 3:
								trackSubstitutionChoice(getString(R.string.delivery_substitution_spinner_remove));
								user.setSubstitutionPreference(3);
								break;
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

			// Non-gift carts select the spinner again from the preference. Values 1 to 3 map to
			// indexes 0 to 2, and null or any other value maps to index 0. For example, a
			// preference of 5 selects the first option.
			if(!App.getInstance().getCart().isAGift()) {
				if (App.getInstance().getCurrentUser() != null) {
					if (App.getInstance().getCurrentUser().getValidSubstitutionPreference() != null) {
						switch (App.getInstance().getCurrentUser().getValidSubstitutionPreference()) {
							case 1:
								substitutionSpinner.setSelection(0);
								break;
							case 2:
								substitutionSpinner.setSelection(1);
								break;
							case 3:
								substitutionSpinner.setSelection(2);
								break;
							default:
								substitutionSpinner.setSelection(0);
								break;
						}
					} else {
						substitutionSpinner.setSelection(0);
					}
				}
			}
		}

	}

	/**
	 * Updates the adapter with the new combined list before the fields are replaced. It then
	 * reruns the summary without rebuilding the spinner, the promo state, the tip section and the
	 * receipts. A null review model makes bindPromoState log an error and return.
	 */
	public void setCartData(ArrayList<Delivery> cartDeliveries, ArrayList<Delivery> cartShipments, CartReviewModel cartReviewModel) {
		ArrayList<Delivery> combined = new ArrayList<>();
		combined.addAll(cartDeliveries);
		combined.addAll(cartShipments);
		cartAdapter.updateDeliveries(combined);
		deliveries = cartDeliveries;
		shipments = cartShipments;
		this.cartReviewModel = cartReviewModel;
		updateSummary(false);
		bindPromoState();
		setupTipSection();
		showReceipts();
	}

	/**
	 * The message must be non-null. Its text is set even when the view is hidden.
	 */
	public void setGiftMessage(String message) {
		if(message.isEmpty()) {
			giftMessageView.setVisibility(View.GONE);
			giftMessageEditView.setText(getString(R.string.add_memo_label));
		} else {
			giftMessageView.setVisibility(View.VISIBLE);
			giftMessageEditView.setText(getString(R.string.edit_memo_label));
		}
		giftMessageView.setText(message);
	}

	/**
	 * Works like setGiftMessage but for the order notes, so getDeliveryNotes2 later returns this
	 * exact text.
	 */
	public void setDeliveryNotes(String message) {
		if(message.isEmpty()) {
			orderNotesView.setVisibility(View.GONE);
			deliveryMessageView.setText(getString(R.string.add_memo_label));
		} else {
			orderNotesView.setVisibility(View.VISIBLE);
			deliveryMessageView.setText(getString(R.string.edit_memo_label));
		}
		orderNotesView.setText(message);
	}

	public void refreshCartItems() {
		cartAdapter.notifyDataSetChanged();
	}

	/**
	 * Replaces the receipts adapter only when the cart response holds a non-empty receipt list.
	 * Otherwise the previous adapter and its rows stay on screen.
	 */
	public void showReceipts() {

		Cart cart = App.getInstance().getCart();
		if(cart == null) return;

		if (cart.cart_response != null && Tools.notEmpty(cart.cart_response.getReceipt())) {
			ArrayList receiptsItems = new ArrayList<>(cart.cart_response.getReceipt());
			receiptsAdapter = new Receipts.Adapter(getContext(), receiptsItems, true, false);
			receiptRecycler.setAdapter(receiptsAdapter);
			UITools.runLayoutAnimation(receiptRecycler);
		}
	}

	/**
	 * Runs on every bind. An unset tip is replaced by 10% before the matching button is
	 * highlighted, so the NULL case never reaches the switch. The click listeners are reassigned
	 * on each call.
	 */
	public void setupTipSection() {

		orderSummaryCard.setVisibility(View.VISIBLE);
		// An unset tip defaults to 10%: it is stored in Cart and the cart is repriced with it, so
		// the total shown is the one charged.
		if (Cart.getSelectedTip() == Cart.Tip.NULL) {
			Cart.setSelectedTip(Cart.Tip.PER10);
			applyPercentTip(new BigDecimal("0.1"));
		}

		switch (Cart.getSelectedTip()) {
			case CASH:
				highlightTipButton(cashTipButton);
				break;
			case CUSTOM:
				highlightTipButton(customTipButton);
				break;
			case PER15:
				highlightTipButton(fifteenPercentTipButton);
				break;
			case PER20:
				highlightTipButton(twentyPercentTipButton);
				break;
			case PER10:
				highlightTipButton(tenPercentTipButton);
				break;
		}

		cashTipButton.setOnClickListener(v -> selectCashTip(v));
		tenPercentTipButton.setOnClickListener(v -> selectTenPercentTip(v));
		fifteenPercentTipButton.setOnClickListener(v -> selectFifteenPercentTip(v));
		twentyPercentTipButton.setOnClickListener(v -> selectTwentyPercentTip(v));
		customTipButton.setOnClickListener(v -> onCustomTipClicked(v));
		customTipField.setOnEditorActionListener((v, actionId, event) -> onCustomTipEditorAction(v, actionId, event));
		// The tip section starts hidden on each call and is shown only when some delivery or
		// shipment allows tips. The shipment loop runs second, so when both kinds allow tips, the
		// alternate title replaces the first one.
		tipLayout.setVisibility(View.GONE);

		// Tips are only shown when some delivery or shipment allows them
		for (Delivery delivery : deliveries) {
			if (delivery.getAllowsTips()) {
				tipLabel.setText(R.string.checkout_tip_title);
				tipLayout.setVisibility(View.VISIBLE);
				break;
			}
		}

		for (Delivery delivery : shipments) {
			if (delivery.getAllowsTips()) {
				tipLabel.setText(R.string.checkout_tip_title_alt);
				tipLayout.setVisibility(View.VISIBLE);
				break;
			}
		}

	}

	/**
	 * Returns whatever text the notes view holds, including text kept while the view is hidden.
	 */
	public String getDeliveryNotes2() {
		return this.orderNotesView.getText().toString();
	}

	/**
	 * Maps spinner selection to substitution preference - spinner pos 0 = preference 1.
	 * Gift carts always use preference 1.
	 */
	public Integer getSubstitutionChoice() {
		if(!App.getInstance().getCart().isAGift()) {
			if (substitutionSpinner == null)
				return null;

			// getSelectedItemPosition returns -1 when nothing is selected, and that case falls to
			// default and yields null.
			switch (substitutionSpinner.getSelectedItemPosition()) {
				case 0:
					return 1;
				case 1:
					return 2;
				case 2:
					return 3;
				default:
					return null;
			}
		} else {
			return 1;
		}
	}

}
