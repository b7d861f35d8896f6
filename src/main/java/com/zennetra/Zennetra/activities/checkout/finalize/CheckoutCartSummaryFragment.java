/*
 * Shows the checkout review screen: the delivery address, the billing card, a substitution
 * preference spinner, one card per store order, promo code entry, tip buttons and the price
 * summary. It reads the three delivery lists from its arguments and everything else from the App
 * singleton's cart, user and saved card. onCreateView binds the views and then runs
 * updateAddressBillingField(true), updatePromoField, updateTipsAndTotal and updateSummaryInfo; the
 * host calls updateData or updateStoreCards to redraw after the cart changes. Tip and promo
 * actions do not change totals here: they cast the host to CheckoutFinalizeActivity and ask it for
 * new cart data, which comes back through updateData. The public update methods assume
 * onCreateView has bound the views.
 */
package com.zennetra.Zennetra.activities.checkout.finalize;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.activities.cart.V4_MultiStoreDeliveryFees;
import com.zennetra.Zennetra.activities.cart.V4_StoreDeliveryFeesModel;
import com.zennetra.Zennetra.adapters.CheckoutReviewStoreAdapter;
import com.zennetra.Zennetra.analytics.AnalyticsHelper;
import com.zennetra.Zennetra.analytics.ApHelper;
import com.zennetra.Zennetra.analytics.ForterHelper;
import com.zennetra.Zennetra.customviews.BorderedFormLayout;
import com.zennetra.Zennetra.model.Address;
import com.zennetra.Zennetra.model.Cart;
import com.zennetra.Zennetra.model.CartReviewModel;
import com.zennetra.Zennetra.model.CreditCard;
import com.zennetra.Zennetra.model.Delivery;
import com.zennetra.Zennetra.model.User;
import com.zennetra.Zennetra.util.ClearableAutoCompleteTextView;
import com.zennetra.Zennetra.util.OrderTools;
import com.zennetra.Zennetra.util.Tools;
import com.zennetra.Zennetra.util.UITools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CheckoutCartSummaryFragment extends Fragment {

	/**
	 * Log tag built from the class's canonical name.
	 */
	private static final String TAG = CheckoutCartSummaryFragment.class.getCanonicalName();
	private LinearLayout mAddressFieldsLayout;
	private TextView mAddressCompany;
	private TextView mAddressName;
	private TextView mAddress1and2;
	private TextView mAddressCityStateZip;
	/**
	 * The five tip buttons, added in onCreateView in the order cash, 10%, 15%, 20%, custom.
	 * tipSelect walks this list to give one button the selected style and reset the other four.
	 */
	private ArrayList<Button> mTipButtons = new ArrayList<>();

	/**
	 * Cards that scrollTo can bring into view. Each value maps to one CardView in the layout.
	 */
	public static enum ScrollToComponent {
		ADDRESS, BILLING, SPINNER
	}

	/**
	 * Bundle keys for the arguments that newInstance writes and onCreate reads back.
	 */
	private static final String CART_DELIVERIES = "cart_deliveries";
	private static final String CART_PICKUPS = "cart_pickups";
	private static final String CART_SHIPMENTS = "cart_shipments";
	private static final String CART_TOTAL = "cart_total";
	/**
	 * Held from the arguments and replaced by updateData. updateAddressBillingField and
	 * updateTipsAndTotal read all three lists, so none of them may be null when those methods run.
	 */
	private ArrayList<Delivery> mDeliveries;
	private ArrayList<Delivery> mPickups;
	private ArrayList<Delivery> mShipments;
	/**
	 * Promo state from the latest cart review. When it is null, updatePromoField hides the promo
	 * row and does nothing else.
	 */
	private CartReviewModel mCartReviewModel;
	private CheckoutReviewStoreAdapter mAdapter;
	private RecyclerView.LayoutManager mLayoutManager;
	private TextView mAdultWarning;
	private NestedScrollView mScrollView;
	private LinearLayout mTipCustomLayout;
	private BorderedFormLayout mFormPromoCodeEntry;
	private TextView mPromoValue;
	protected ClearableAutoCompleteTextView mTextPromoCodeEntry;
	private TextView mOrderTotalLabel;
	private RecyclerView mRecyclerView;
	private CardView mSpinnerBox;
	private TextView mAddressEdit;
	private CardView mAddressBox;
	private CardView mBillingBox;
	private TextView mBillingCardNumber;
	private ImageView mBillingCardType;
	private ArrayAdapter<String> mSpinnerAdapter;
	private Spinner mSubstitutionSpinner;
	/**
	 * Saved substitution preference, numbered 1 to 3. Spinner positions start at 0, so every place
	 * that maps between the two adds or subtracts one.
	 */
	private Integer mSubPref;
	private List<String> mSubOptions;
	private TextView mDeliveryAddressLabel;
	private TextView mOrderNotes;
	private TextView mDeliveryFee;
	private TextView mFeeLabel;
	private TextView mCartTotal;
	private Button mTip10PercentButton;
	private Button mTip15PercentButton;
	private Button mTip20PercentButton;
	private Button mTipCustomButton;
	private EditText mTipCustomText;
	private CardView mDeliverySummary;
	private TextView mDeliveryTipLabel;
	private TextView mDeliveryTipValue;
	private Button mTipCashButton;
	private TextView mSubtotal;
	private TextView mTax;
	private TextView mTaxLabel;
	private LinearLayout mTipButtonLayout;
	private RecyclerView mMultiStoreDeliveryFee;
	private V4_MultiStoreDeliveryFees mDeliveryFeesAdapter;
	private TextView mDisplayGiftMessage;
	private TextView mEditDeliveryNote;
	private TextView mEditGiftMessage;
	private TextView mSubmitPromoCode;
	private TextView mPromoLabel;
	private View mGiftMessageLayout;
	private LinearLayout mTipLayout;
	/**
	 * The text watcher sets this to true when the entry holds text and to false when the entry is
	 * empty. promoCodeEntered reads it to choose between a full cart reload and a promo-only
	 * update.
	 */
	private boolean mHasPromoCodeChanged = false;
	/**
	 * Kept so that updatePromoField can remove the previous watcher before it adds a new one.
	 * Without this, every refresh would attach one more watcher to the same field.
	 */
	private TextWatcher mPromoTextWatcher;

	// Tracking
	private String mLastAttemptedPromoCode = "";

	/**
	 * Empty public constructor, which the framework needs to recreate the fragment; data comes
	 * only through newInstance.
	 */
	public CheckoutCartSummaryFragment() {
	}

	/**
	 * Copies each list into an ArrayList because Bundle stores parcelable lists only as ArrayList.
	 * Delivery items must therefore be Parcelable, and every list argument must be non-null, since
	 * the ArrayList copy constructor throws on null.
	 */
	public static CheckoutCartSummaryFragment newInstance(List<Delivery> deliveries,
														  List<Delivery> pickups,
														  List<Delivery> shipments,
														  String total) {
		CheckoutCartSummaryFragment fragment = new CheckoutCartSummaryFragment();
		Bundle args = new Bundle();

		// Deliveries, pickups and shipments are stored under separate keys so they can be read
		// back separately. They are merged in this same order wherever the store cards are built.
		args.putParcelableArrayList(CART_DELIVERIES, new ArrayList<>(deliveries));
		args.putParcelableArrayList(CART_PICKUPS, new ArrayList<>(pickups));
		args.putParcelableArrayList(CART_SHIPMENTS, new ArrayList<>(shipments));
		args.putString(CART_TOTAL, total);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Arguments survive recreation, so the three lists are restored here even after the
		// fragment is rebuilt. Without arguments the lists stay null.
		if (getArguments() != null) {
			mDeliveries = getArguments().getParcelableArrayList(CART_DELIVERIES);
			mPickups = getArguments().getParcelableArrayList(CART_PICKUPS);
			mShipments = getArguments().getParcelableArrayList(CART_SHIPMENTS);
		}


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View inflated = inflater.inflate(R.layout.fragment_checkout_review, container, false);

		// Logs the app-state check that the guard below relies on.
		Log.d(TAG, "App killed: " + App.get().checkIfAppWasNotKilled());
		// Views are bound only when the app state is live and a user is loaded. Otherwise the bare
		// layout is returned and every view field stays null, which the scroll helpers allow for
		// by checking mScrollView.
		if (App.get().checkIfAppWasNotKilled() && App.get().getUser_2() != null) {

			mAdultWarning = (TextView) inflated.findViewById(R.id.checkout_age_warning);
			mScrollView = (NestedScrollView) inflated.findViewById(R.id.checkout_review_scroller);
			mDeliveryAddressLabel = (TextView) inflated.findViewById(R.id.delivery_address_label);
			// The header checks gift first, so a gift cart keeps the gift header even when the
			// fulfillment type is pickup. Otherwise pickup gets its own wording and every other
			// case gets the delivery header.
			if (App.get().getCart().isAGift()) {
				mDeliveryAddressLabel.setText(getString(R.string.v4_gift_delivery_address_header));
			} else if (App.get()
					.getSelectedFulfillmentType() == Tools.FulfillmentType.PICKUP) {
				mDeliveryAddressLabel.setText(getString(R.string.v4_checkout_your_address));
			} else {
				mDeliveryAddressLabel.setText(getString(R.string.delivery_address_header));
			}
			mAddressBox = (CardView) inflated.findViewById(R.id.checkout_review_address_box);
			mAddressFieldsLayout = (LinearLayout) inflated.findViewById(R.id.checkout_review_address_fields);
			mAddressEdit = (TextView) inflated.findViewById(R.id.checkout_review_address_edit);
			mAddressCompany = (TextView) inflated.findViewById(R.id.company);
			mAddressName = (TextView) inflated.findViewById(R.id.name);
			mAddress1and2 = (TextView) inflated.findViewById(R.id.address1);
			mAddressCityStateZip = (TextView) inflated.findViewById(R.id.city_state_zip);
			mSpinnerBox = (CardView) inflated.findViewById(R.id.checkout_spinner_box);
			mBillingBox = (CardView) inflated.findViewById(R.id.checkout_review_billing_box);
			mBillingCardType = (ImageView) inflated.findViewById(R.id.card_type);
			mBillingCardNumber = (TextView) inflated.findViewById(R.id.credit_card_number);
			mSubstitutionSpinner = (Spinner) inflated.findViewById(R.id.checkout_review_substitution_spinner);
			mRecyclerView = (RecyclerView) inflated.findViewById(R.id.card_checkout_store_order_list);
			mFormPromoCodeEntry = (BorderedFormLayout) inflated.findViewById(R.id.promo_valid_entry_form);
			mTextPromoCodeEntry = (ClearableAutoCompleteTextView) inflated.findViewById(R.id.promo_valid_entry_text);
			// Clearing the field shows the submit button again and asks the host to drop the
			// promo. Emptying the text also runs the promo watcher, which sets the change flag
			// back to false.
			mTextPromoCodeEntry.setOnClearListener(new ClearableAutoCompleteTextView.OnClearListener() {
				@Override
				public void onClear() {
					mSubmitPromoCode.setVisibility(View.VISIBLE);
					clearPromoCode();
					mTextPromoCodeEntry.setText("");
				}
			});
			mOrderNotes = (TextView) inflated.findViewById(R.id.checkout_review_order_notes);
			mDeliverySummary = (CardView) inflated.findViewById(R.id.order_summary_card);
			mDeliveryTipLabel = (TextView) inflated.findViewById(R.id.checkout_deliveries_tip_label);
			mDeliveryTipValue = (TextView) inflated.findViewById(R.id.checkout_deliveries_tip_value);
			mCartTotal = (TextView) inflated.findViewById(R.id.order_total);
			mTipLayout = (LinearLayout) inflated.findViewById(R.id.checkout_tip_layout);

			//Tip values
			mTipButtonLayout = (LinearLayout) inflated.findViewById(R.id.checkout_deliveries_tip_buttons);
			mTipCustomLayout = (LinearLayout) inflated.findViewById(R.id.tip_custom_layout);
			mTipCashButton = (Button) inflated.findViewById(R.id.tip_cash);
			mTip10PercentButton = (Button) inflated.findViewById(R.id.tip_10_percent);
			mTip15PercentButton = (Button) inflated.findViewById(R.id.tip_15_percent);
			mTip20PercentButton = (Button) inflated.findViewById(R.id.tip_20_percent);
			mTipCustomButton = (Button) inflated.findViewById(R.id.tip_custom);
			mTipCustomText = (EditText) inflated.findViewById(R.id.tip_custom_textbox);
			mEditDeliveryNote = (TextView) inflated.findViewById(R.id.edit_delivery_message);
			mEditGiftMessage = (TextView) inflated.findViewById(R.id.edit_gift_message);
			mDisplayGiftMessage = (TextView) inflated.findViewById(R.id.checkout_gift_message_display);
			mGiftMessageLayout = inflated.findViewById(R.id.checkout_gift_message_layout);
			mSubmitPromoCode = (TextView) inflated.findViewById(R.id.submit_promo_code);
			// Hides the keyboard first, then submits whatever text is in the field. Empty text
			// ends up in clearPromoCode, through promoCodeEntered.
			mSubmitPromoCode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					UITools.hideKeyboard(getActivity());
					promoCodeEntered(mTextPromoCodeEntry.getText().toString());
				}
			});
			mMultiStoreDeliveryFee = (RecyclerView) inflated.findViewById(R.id.multi_store_delivery_fees);
			// The per-store fee list starts empty. updateSummaryInfo fills it only when the cart
			// has more than one delivery.
			mDeliveryFeesAdapter = new V4_MultiStoreDeliveryFees(new ArrayList<V4_StoreDeliveryFeesModel>());
			mMultiStoreDeliveryFee.setAdapter(mDeliveryFeesAdapter);
			mMultiStoreDeliveryFee.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

			//Pricing
			mOrderTotalLabel = (TextView) inflated.findViewById(R.id.order_total_label);
			mSubtotal = (TextView) inflated.findViewById(R.id.product_subtotal_value);
			mFeeLabel = (TextView) inflated.findViewById(R.id.store_delivery_fee_label);
			mDeliveryFee = (TextView) inflated.findViewById(R.id.store_delivery_fee_value);
			mTax = (TextView) inflated.findViewById(R.id.tax_value);
			mTaxLabel = (TextView) inflated.findViewById(R.id.tax_label);
			mPromoLabel = (TextView) inflated.findViewById(R.id.promo_label);
			mPromoValue = (TextView) inflated.findViewById(R.id.promo_value);

			// tipSelect compares views with equals, so the buttons added here must be the same
			// instances that the click listeners receive.
			mTipButtons.add(mTipCashButton);
			mTipButtons.add(mTip10PercentButton);
			mTipButtons.add(mTip15PercentButton);
			mTipButtons.add(mTip20PercentButton);
			mTipButtons.add(mTipCustomButton);

			// Hides the promo discount row until updatePromoField decides, from the review model,
			// whether to show it.
			showPromoInSummary(false);

			//set gift message
			//user has edited memo before and cart knows if it is a gift already
			if (App.get().getCart().isAGift()) {
				mGiftMessageLayout.setVisibility(View.VISIBLE);
				// Shows the saved gift message with an Edit label, or hides it and shows an Add
				// label when the message is empty.
				if (!App.get().getCart().getGiftingModel().getGiftMessage().isEmpty()) {
					mDisplayGiftMessage.setVisibility(View.VISIBLE);
					mDisplayGiftMessage.setText(App.get().getCart().getGiftingModel().getGiftMessage());
					mEditGiftMessage.setText(getString(R.string.v4_edit_memo_label));
				} else {
					mEditGiftMessage.setText(getString(R.string.v4_add_memo_label));
					mDisplayGiftMessage.setVisibility(View.GONE);
				}
			} else {
				mGiftMessageLayout.setVisibility(View.GONE);
			}

			//set delivery note
			String deliveryNotes = App.get().getCart().getDeliveryNotes();
			//TODO check spacing and conditional will break if note is all spaces
			if (deliveryNotes == null || deliveryNotes.isEmpty()) {
				// When the note is null or empty, the note view is hidden and the link offers Add
				// instead of Edit.
				mOrderNotes.setVisibility(View.GONE);
				mEditDeliveryNote.setText(getString(R.string.v4_add_memo_label));
			} else {
				mOrderNotes.setVisibility(View.VISIBLE);
				mOrderNotes.setText(deliveryNotes);
				mEditDeliveryNote.setText(getString(R.string.v4_edit_memo_label));
			}

			// Passing true also builds the substitution spinner, which must happen only once for
			// each view.
			updateAddressBillingField(true);

			// For our RecyclerView
			mLayoutManager = new LinearLayoutManager(getActivity());
			mRecyclerView.setLayoutManager(mLayoutManager);
			// Builds the store card list in the order deliveries, pickups, shipments, the same
			// order that updateData uses.
			ArrayList<Delivery> deliveries = new ArrayList<Delivery>();

			deliveries.addAll(mDeliveries);
			deliveries.addAll(mPickups);
			deliveries.addAll(mShipments);

			mAdapter = new CheckoutReviewStoreAdapter(getContext(), deliveries);
			mRecyclerView.setAdapter(mAdapter);

			Cart cart = App.get().getCart();
			// The review model must be read before updatePromoField, because that method branches
			// on it.
			mCartReviewModel = cart.getCartDataForReview();

			// Promo, tips and summary are refreshed in the same order that updateData uses.
			updatePromoField();
			updateTipsAndTotal();
			updateSummaryInfo();

			// Shows the cart's total as the cart formats it.
			mCartTotal.setText(cart.getLineItems("total"));

			Address address = App.get().getAddressForStoreResolution();
			// The minimum age is filled into the warning only when an address resolves; otherwise
			// the layout's own text stays.
			if (address != null) {
				mAdultWarning.setText(getString(R.string.v4_adult_warning, address.getMinimumAgeRequirement()));
			}
			
			// Marks the address, card, gift message and note views as sensitive through ApHelper.
			ApHelper.INSTANCE.markViewAsSensitive(mAddressFieldsLayout, mBillingCardNumber, mBillingCardType,
					mDisplayGiftMessage, mEditGiftMessage, mEditDeliveryNote, mOrderNotes);
		}
		return inflated;
	}

	/**
	 * Sets the link label from the note and always writes the text, so an empty note also clears
	 * the old text. The note must be non-null.
	 */
	public void updateOrderNotes(String notes) {
		if (notes.isEmpty()) {
			mOrderNotes.setVisibility(View.GONE);
			mEditDeliveryNote.setText(getString(R.string.v4_add_memo_label));
		} else {
			mOrderNotes.setVisibility(View.VISIBLE);
			mEditDeliveryNote.setText(getString(R.string.v4_edit_memo_label));
		}
		mOrderNotes.setText(notes);
	}

	/**
	 * Same pattern as updateOrderNotes, applied to the gift message. An empty message hides the
	 * display and offers Add.
	 */
	public void updateGiftMessage(String message) {
		if (message.isEmpty()) {
			mDisplayGiftMessage.setVisibility(View.GONE);
			mEditGiftMessage.setText(getString(R.string.v4_add_memo_label));
		} else {
			mDisplayGiftMessage.setVisibility(View.VISIBLE);
			mEditGiftMessage.setText(getString(R.string.v4_edit_memo_label));
		}
		mDisplayGiftMessage.setText(message);
	}

	/**
	 * Fills the fee rows from the cart's deliveries. With more than one delivery, each store gets
	 * a row in the fee list: types 4 and 16 show "$" plus the formatted fee, type 8 shows the
	 * pickup text, and any other type adds no row. For example, a delivery of type 4 with a fee of
	 * 5 and a type 8 pickup give two rows, "$5.00" (assuming priceFormat gives two decimals) and
	 * the pickup text. With one delivery, the single label and value are set instead.
	 */
	public void updateSummaryInfo() {
		Cart cart = App.get().getCart();

		List<Delivery> deliveries = cart.getDeliveries();
		if (deliveries != null) {
			if (deliveries.size() > 1) {
				mMultiStoreDeliveryFee.setVisibility(View.VISIBLE);
				// Blanks the single fee value because the per-store list now shows each fee. The
				// fee label is left as it was.
				mDeliveryFee.setText("");

				ArrayList<V4_StoreDeliveryFeesModel> dataList = new ArrayList<>();
				for (Delivery delivery : deliveries) {
					int type = OrderTools.getSelectedDeliveryType(delivery.delivery_type);
					// 4 and 16 carry a delivery fee, 8 is a store pickup
					switch (type) {
						case 4:
						case 16:
							// Each row reads the fee for that delivery's own type and formats it
							// with OrderTools.priceFormat.
							dataList.add(new V4_StoreDeliveryFeesModel(delivery.store.name, "$" + OrderTools.priceFormat.format(delivery.getFee(delivery.delivery_type))));
							break;
						case 8:
							dataList.add(new V4_StoreDeliveryFeesModel(delivery.store.name, getString(R.string.v4_store_pickup_fee_value)));
							break;
					}
				}
				mDeliveryFeesAdapter.update(dataList);
			} else {
				mMultiStoreDeliveryFee.setVisibility(View.GONE);
				// With no deliveries, the single fee label and value keep whatever they showed
				// before.
				if (deliveries.size() > 0) {
					int type = OrderTools.getSelectedDeliveryType(deliveries.get(0).delivery_type);
					switch (type) {
						case 4:
							mFeeLabel.setText(R.string.v4_store_delivery_fee_label);
							mDeliveryFee.setText(getString(R.string.v4_delivery_fee_value, cart.getLineItems("delivery_fee")));
							break;
						case 16:
							mFeeLabel.setText(R.string.v4_store_delivery_fee_label);
							mDeliveryFee.setText(getString(R.string.v4_delivery_fee_value, cart.getLineItems("delivery_fee")));
							break;
						case 8:
							mFeeLabel.setText(R.string.v4_store_pickup_fee_label);
							mDeliveryFee.setText(getString(R.string.v4_store_pickup_fee_value));
							break;
					}
				}
			}
		}


		// Visibility depends on the formatted tax string, but the value shown comes from the
		// "sales_tax" line item.
		if (cart.getTaxAsFormattedString().isEmpty()) {
			mTax.setVisibility(View.GONE);
			mTaxLabel.setVisibility(View.GONE);
		} else {
			mTax.setText(getString(R.string.v4_tax_value, cart.getLineItems("sales_tax")));
			mTax.setVisibility(View.VISIBLE);
			mTaxLabel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Called by the host after the cart reloads. The three lists must be non-null, because addAll
	 * throws on null. It replaces the stored lists and review model first, because the refresh
	 * calls below read them, then redraws everything except the spinner.
	 */
	public void updateData(ArrayList<Delivery> deliveries, ArrayList<Delivery> pickups, ArrayList<Delivery> shipments, CartReviewModel cartReviewModel) {
		// Add non-nulls in order we desire
		ArrayList<Delivery> ds = new ArrayList<Delivery>();
		ds.addAll(deliveries);
		ds.addAll(pickups);
		ds.addAll(shipments);

		// Update our adapter
		mAdapter.update(ds);

		// Persist for later
		this.mDeliveries = deliveries;
		this.mPickups = pickups;
		this.mShipments = shipments;
		this.mCartReviewModel = cartReviewModel;

		mCartTotal.setText(App.get().getCart().getLineItems("total"));

		updateAddressBillingField(false);
		updatePromoField();
		updateTipsAndTotal();
		updateSummaryInfo();

	}

	/**
	 * Fills the address and billing cards from app state. The address card is hidden when there
	 * are no deliveries and no shipments, which is the pickup-only case. The edit link is hidden
	 * for gifts. When initial is true, it also builds the substitution spinner and restores the
	 * saved choice.
	 */
	public void updateAddressBillingField(boolean initial) {

		Address a = App.get().getAddressForStoreResolution();

		// ADDRESS
		if (mDeliveries.size() == 0 && mShipments.size() == 0) {
			mAddressBox.setVisibility(View.GONE);
		} else {
			mAddressBox.setVisibility(View.VISIBLE);
			if (App.get().getCart().isAGift()) {
				mAddressEdit.setVisibility(View.GONE);
			} else {
				mAddressEdit.setVisibility(View.VISIBLE);
			}

			if (a == null) {
				// No address currently on cart
				mAddressCompany.setVisibility(View.VISIBLE);
				mAddressCompany.setText(R.string.checkout_no_address);
				mAddressName.setVisibility(View.GONE);
				mAddress1and2.setVisibility(View.GONE);
				mAddressCityStateZip.setVisibility(View.GONE);
			} else {
				// Fill in the blanks if we have an address selected and on the cart
				mAddressName.setVisibility(View.VISIBLE);
				mAddress1and2.setVisibility(View.VISIBLE);
				mAddressCityStateZip.setVisibility(View.VISIBLE);

				mAddressName.setText(a.getFirstAndLastName());
				mAddress1and2.setText(a.getAddress1and2());
				mAddressCityStateZip.setText(a.getCityStateZip());

				// The Company field is an edge case
				if (a.getCompany() != null && !a.getCompany().equals("")) {
					mAddressCompany.setVisibility(View.VISIBLE);
					mAddressCompany.setText(a.getCompany());
				} else {
					mAddressCompany.setVisibility(View.GONE);
				}
			}
		}

		// Billing always shows the default saved card, or the no-billing text when there is none.
		CreditCard cc = App.get().getDefaultSavedCreditCard();
		if (cc == null) {
			// No Credit Card stored on cart nor as default
			mBillingCardType.setVisibility(View.GONE);
			mBillingCardNumber.setText(R.string.checkout_no_billing);

			/** TODO: Add button that prompts payment entry view on press **/
		} else {
			// Display on credit card if we have one
			// Billing Card
			mBillingCardType.setVisibility(View.VISIBLE);

			// Presume no CC type
			if (cc.card_type == null) {
				mBillingCardType.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_credit_card_generic));
			} else {
				// Assign the main CC icon
				if (cc.card_type.equalsIgnoreCase("visa")) {
					mBillingCardType.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_credit_card_visa));
				} else if (cc.card_type.equalsIgnoreCase("mastercard")) {
					mBillingCardType.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_credit_card_mastercard));
				} else if (cc.card_type.equalsIgnoreCase("american express")) {
					mBillingCardType.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_credit_card_amex));
				} else if (cc.card_type.equalsIgnoreCase("discover")) {
					mBillingCardType.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_credit_card_discover));
				} else {
					mBillingCardType.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_credit_card_generic));
				}
			}

			// Fills the preview string with the card's last four digits.
			mBillingCardNumber.setText(getString(R.string.billing_card_preview, cc.last_4_digits));
		}

		// These should only be done on initial load
		if (initial) {
			// SPINNER
			mSubPref = App.get().getUser_2().getSubstitutionPreference();

			// The order of these options defines the mapping: position 0, 1, 2 means preference 1,
			// 2, 3 in the listener, in getSelectedSpinnerOption and in selectSpinnerOption.
			mSubOptions = new ArrayList<String>();
			mSubOptions.add(getString(R.string.delivery_substitution_spinner_call));
			mSubOptions.add(getString(R.string.delivery_substitution_spinner_store_rec));
			mSubOptions.add(getString(R.string.delivery_substitution_spinner_remove));

			mSpinnerAdapter = new ArrayAdapter<>(getContext(), R.layout.v4_substitution_spinner_item_layout, R.id.substitution_option, mSubOptions);
			mSpinnerAdapter.setDropDownViewResource(R.layout.v4_spinner_substitution_dropdown_layout);
			// Apply the adapter to the spinner
			mSubstitutionSpinner.setAdapter(mSpinnerAdapter);
			// The listener is removed before the saved preference is applied and set again
			// afterwards, so this selection is made while no listener is attached.
			mSubstitutionSpinner.setOnItemSelectedListener(null);
			if (mSubPref != null) {
				// Converts the 1-based preference to a position, so a saved 2 selects position 1.
				mSubstitutionSpinner.setSelection(mSubPref - 1);
			}
			mSubstitutionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
					User user = App.get().getUser_2();

					if (user != null) {
						switch (position + 1) {
							case 1:
								gaTrackSubstitutionPreference(getString(R.string.delivery_substitution_spinner_call));
								user.substitution_preference = 1;
								break;
							case 2:
								gaTrackSubstitutionPreference(getString(R.string.delivery_substitution_spinner_store_rec));
								user.substitution_preference = 2;
								break;
							case 3:
								gaTrackSubstitutionPreference(getString(R.string.delivery_substitution_spinner_remove));
								user.substitution_preference = 3;
								break;
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {
				}
			});

			// For non-gift carts, the selection is applied again from the user's saved value, and
			// any value other than 1 to 3 falls back to position 0. For gifts, the spinner keeps
			// the selection from above, and getSelectedSpinnerOption returns 1 anyway.
			if (!App.get().getCart().isAGift()) {
				// Some logic to ensure proper spinner label gets displayed when we load up view
				User user = App.get().getUser_2();
				if (user != null) {
					if (user.getSubstitutionPreference() != null) {
						switch (user.getSubstitutionPreference()) {
							// 1 subtract 1, 2 subtract 1, 3 subtract 1
							case 1:
								mSubstitutionSpinner.setSelection(0);
								break;
							case 2:
								mSubstitutionSpinner.setSelection(1);
								break;
							case 3:
								mSubstitutionSpinner.setSelection(2);
								break;
							default:
								mSubstitutionSpinner.setSelection(0);
								break;
						}
					} else {
						// No saved preference: fall back to the first option
						mSubstitutionSpinner.setSelection(0);
					}
				}
			}
		}
	}

	/**
	 * Sends the chosen option's display text to AnalyticsHelper and ForterHelper.
	 */
	private void gaTrackSubstitutionPreference(String substitution) {
		AnalyticsHelper.INSTANCE.gaFinalizeViewSubstitutionPreference(getActivity(), substitution);
		ForterHelper.sendSubstitutionDataToForter(substitution);

	}

	/**
	 * Each of the three scroll helpers does nothing, or returns false, when the view was never
	 * bound.
	 */
	public void scrollToTop() {
		if (mScrollView != null)
			mScrollView.smoothScrollTo(0, 0);
	}

	public boolean canScrollVertically(int direction) {
		return mScrollView != null && mScrollView.canScrollVertically(direction);
	}

	public void fullScroll(int direction) {
		if (mScrollView != null) {
			mScrollView.fullScroll(direction);
		}
	}

	/**
	 * Used as an extension of the ScrollView to allow fragments higher up the chain to anchor this fragment
	 * to a specific component.
	 */
	public void scrollTo(ScrollToComponent component) {
		// requestChildFocus makes the NestedScrollView scroll the given card into view. Unlike the
		// helpers above, this method does not check mScrollView, so the views must be bound.
		switch (component) {
			case ADDRESS:
				mScrollView.requestChildFocus(mAddressBox, mAddressBox);
				break;
			case BILLING:
				mScrollView.requestChildFocus(mBillingBox, mBillingBox);
				break;
			case SPINNER:
				mScrollView.requestChildFocus(mSpinnerBox, mSpinnerBox);
				break;
		}
	}

	/**
	 * Returns the preference numbered 1 to 3. For a non-gift cart it returns null when the spinner
	 * was never bound, or when the selected position is outside 0 to 2, such as -1 with nothing
	 * selected.
	 */
	public Integer getSelectedSpinnerOption() {
		// Gift orders always use the first option
		if (App.get().getCart().isAGift()) {
			return 1;
		} else {
			if (mSubstitutionSpinner == null)
				return null;
			else {
				// Spinner position 0, 1, 2 maps to preference 1, 2, 3
				switch (mSubstitutionSpinner.getSelectedItemPosition()) {
					case 0:
						return 1;
					case 1:
						return 2;
					case 2:
						return 3;
					default:
						return null;
				}
			}
		}
	}


	/**
	 * The index is a preference numbered 1 to 3, so index 3 selects position 2. The card is
	 * scrolled into view before the selection changes.
	 */
	public void selectSpinnerOption(int index) {
		if (mSubstitutionSpinner == null)
			return;
		// Set focus
		scrollTo(ScrollToComponent.SPINNER);
		// Selection
		mSubstitutionSpinner.setSelection(index - 1);
	}

	/**
	 * Applies the saved tip choice again and sets up the tip controls. Tip choices are stored in
	 * static Cart state, so they outlast this fragment's views. The click listeners are set again
	 * on every call; each setOnClickListener replaces the previous one. The tip section appears
	 * only if some delivery, shipment or pickup allows tips.
	 */
	public void updateTipsAndTotal() {
		//TODO add gift option here
		mDeliverySummary.setVisibility(View.VISIBLE);
		// Shows the driver tip exactly as the cart formats it.
		mDeliveryTipValue.setText(App.get().getCart().getLineItems("driver_tip"));

		// A missing choice is written back as 10%, so the default also stays in Cart's static
		// state for later calls.
		if (Cart.getSelectedTip() == Cart.Tip.NULL){
			Cart.setSelectedTip(Cart.Tip.PER10);
		}

		switch (Cart.getSelectedTip()) {
			case CASH:
				tipSelect(mTipCashButton);
				break;
			case PER10:
				tipSelect(mTip10PercentButton);
				break;
			case PER15:
				tipSelect(mTip15PercentButton);
				break;
			case PER20:
				tipSelect(mTip20PercentButton);
				break;
			case CUSTOM:
				tipSelect(mTipCustomButton);
				break;
		}

		// Cash asks the host for a zero tip amount, stores the CASH choice and resets the custom
		// amount to zero.
		mTipCashButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AnalyticsHelper.INSTANCE.gaFinalizeViewTipChanged(getActivity(), "Cash");
				ApHelper.INSTANCE.event(ApHelper.INSTANCE.getEventOrderTipChange(), ApHelper.INSTANCE.getPropertyTipOption(), "Cash");
				tipAmount(new BigDecimal("0"));
				tipSelect((Button) view);
				Cart.setSelectedTip(Cart.Tip.CASH);
				Cart.setSelectedCustomTip(BigDecimal.ZERO);
			}
		});

		// Percent buttons pass a fraction, 0.1 for 10%, as the percent argument. The host receives
		// a null amount.
		mTip10PercentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AnalyticsHelper.INSTANCE.gaFinalizeViewTipChanged(getActivity(), "10%");
				ApHelper.INSTANCE.event(ApHelper.INSTANCE.getEventOrderTipChange(), ApHelper.INSTANCE.getPropertyTipOption(), "10%");
				tipPercent(new BigDecimal("0.1"));
				tipSelect((Button) view);
				Cart.setSelectedTip(Cart.Tip.PER10);
				Cart.setSelectedCustomTip(BigDecimal.ZERO);
			}
		});

		mTip15PercentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AnalyticsHelper.INSTANCE.gaFinalizeViewTipChanged(getActivity(), "15%");
				ApHelper.INSTANCE.event(ApHelper.INSTANCE.getEventOrderTipChange(), ApHelper.INSTANCE.getPropertyTipOption(), "15%");
				tipPercent(new BigDecimal("0.15"));
				tipSelect((Button) view);
				Cart.setSelectedTip(Cart.Tip.PER15);
				Cart.setSelectedCustomTip(BigDecimal.ZERO);
			}
		});

		mTip20PercentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AnalyticsHelper.INSTANCE.gaFinalizeViewTipChanged(getActivity(), "20%");
				ApHelper.INSTANCE.event(ApHelper.INSTANCE.getEventOrderTipChange(), ApHelper.INSTANCE.getPropertyTipOption(), "20%");
				tipPercent(new BigDecimal("0.2"));
				tipSelect((Button) view);
				Cart.setSelectedTip(Cart.Tip.PER20);
				Cart.setSelectedCustomTip(BigDecimal.ZERO);
			}
		});

		// Tapping the custom button only opens or closes the input. Nothing is sent until Done is
		// pressed in the field.
		mTipCustomButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				tipCustomSwitch((Button) view);
			}
		});

		mTipCustomText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Only the Done action is handled; other editor actions fall through to the return
				// below.
				if (actionId == EditorInfo.IME_ACTION_DONE) {

					// Manually parse input
					String customTip = mTipCustomText.getText().toString();
					// The pattern only requires the text to contain at least one digit somewhere.
					// The whole string is then parsed as a BigDecimal, so "12.50" becomes an
					// amount of 12.50, which is stored as CUSTOM and sent as a fixed amount.
					if (!customTip.isEmpty() && customTip.matches("(.)*(\\d)(.)*")) {
						BigDecimal amount = new BigDecimal(customTip);
						AnalyticsHelper.INSTANCE.gaFinalizeViewTipChangedCustom(getActivity(), customTip);
						tipSelect(mTipCustomButton);
						Cart.setSelectedTip(Cart.Tip.CUSTOM);
						Cart.setSelectedCustomTip(amount);
						tipAmount(amount);
					}
					// Finally reset the view
					tipCustomSwitch(mTipCustomButton);
				}

				// Have virtual keyboard remain displayed
				return false;
			}
		});

		// Hidden by default. The loops run in the order deliveries, shipments, pickups, and each
		// match overwrites the label, so a cart where both a delivery and a pickup allow tips ends
		// with the alternate title.
		mTipLayout.setVisibility(View.GONE);
		for (Delivery d : mDeliveries) {
			if (d.allows_tips) {
				mDeliveryTipLabel.setText(R.string.checkout_tip_title);
				mTipLayout.setVisibility(View.VISIBLE);
				break;
			}
		}

		for (Delivery s : mShipments) {
			if (s.allows_tips) {
				mDeliveryTipLabel.setText(R.string.checkout_tip_title_alt);
				mTipLayout.setVisibility(View.VISIBLE);
				break;
			}
		}

		for (Delivery p : mPickups) {
			if (p.allows_tips) {
				mDeliveryTipLabel.setText(R.string.checkout_tip_title_alt);
				mTipLayout.setVisibility(View.VISIBLE);
				break;
			}
		}

		// The subtotal is refreshed here rather than in updateSummaryInfo.
		Cart cart = App.get().getCart();
		mSubtotal.setText(cart.getLineItems("item_subtotal"));
	}

	/**
	 * When the index is not -1, it is compared against store.id, and only the first matching
	 * delivery's card is updated. If no store matches, no card changes. Tips and subtotal are
	 * refreshed in every case.
	 */
	public void updateStoreCards(ArrayList<Delivery> deliveries, int index) {
		// A non-negative index is a store id: only that store's card is refreshed
		if (index != -1) {
			for (int delivery = 0; delivery < deliveries.size(); delivery++) {
				if (deliveries.get(delivery).store.id == index) {
					mAdapter.updateStoreCard(deliveries.get(delivery), index);
					break;
				}
			}
		} else {
			mAdapter.update(deliveries);
		}
		updateTipsAndTotal();
	}

	/**
	 * The host must be a CheckoutFinalizeActivity. A fixed amount is sent with a null percent;
	 * tipPercent sends the reverse.
	 */
	private void tipAmount(BigDecimal amount) {
		((CheckoutFinalizeActivity) getContext()).requestCartDataWithTipUpdate(amount, null);
	}

	private void tipPercent(BigDecimal percent) {
		((CheckoutFinalizeActivity) getContext()).requestCartDataWithTipUpdate(null, percent);
	}

	/**
	 * The open or closed state is read from the button's text: the custom label means the field is
	 * closed, so it opens, and any other text closes it. Opening shows the field with the keyboard
	 * and clears the button's selected style. The tip-change event is logged on both opening and
	 * closing.
	 */
	private void tipCustomSwitch(Button view) {

		ApHelper.INSTANCE.event(ApHelper.INSTANCE.getEventOrderTipChange(), ApHelper.INSTANCE.getPropertyTipOption(), "Custom");
		// Display/remove custom field and buttons layout
		if (!view.getText().toString().equals(getContext().getString(R.string.tip_custom))) {
			view.setText(getContext().getString(R.string.tip_custom));
			mTipButtonLayout.setVisibility(View.VISIBLE);
			mTipCustomLayout.setVisibility(View.GONE);
			mTipCustomText.setText("");
			mTipCustomText.clearFocus();
			UITools.hideKeyboard(getActivity());
		} else {
			view.setText(getContext().getString(R.string.tip_cancel));
			mTipButtonLayout.setVisibility(View.GONE);
			mTipCustomLayout.setVisibility(View.VISIBLE);
			mTipCustomText.requestFocus();
			UITools.showKeyboard(getActivity(), mTipCustomText);
			tipStyle(view, false);
		}
	}

	/**
	 * Exactly one button in mTipButtons gets the selected style; every other button gets the plain
	 * style.
	 */
	private void tipSelect(Button view) {
		for (Button button : mTipButtons) {
			if (button.equals(view)) {
				tipStyle(button, true);
			} else {
				tipStyle(button, false);
			}
		}
	}

	/**
	 * The selected style uses the filled border and white text; the plain style uses the outline
	 * border and black text.
	 */
	private void tipStyle(Button view, boolean select) {
		if (select) {
			view.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.tip_button_border_selected));
			view.setTextColor(ContextCompat.getColor(getContext(), R.color.zennetra_white));
		} else {
			view.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.tip_button_border));
			view.setTextColor(ContextCompat.getColor(getContext(), R.color.zennetra_black));
		}
	}

	/**
	 * Returns the text currently shown, which comes from the cart's notes or from the last
	 * updateOrderNotes call.
	 */
	public String getOrderNotes() {
		return mOrderNotes.getText().toString();
	}

	/**
	 * Reports the removal with the last attempted code, then resets that code and clears the
	 * error. Finally it asks the host to remove the promo from the cart.
	 */
	public void clearPromoCode() {
		AnalyticsHelper.INSTANCE.gaFinalizeViewRemovePromo(getActivity(), mLastAttemptedPromoCode);
		mLastAttemptedPromoCode = "";
		mFormPromoCodeEntry.setError("");
		((CheckoutFinalizeActivity) getActivity()).clearPromoCode();
	}

	//Flag for promo code change
	public void setPromoCodeChangeFlag(boolean change) {
		this.mHasPromoCodeChanged = change;
	}


	/**
	 * A null or empty code clears the promo instead. Otherwise the code is stored for tracking,
	 * because updatePromoField reports it when the backend returns no code.
	 */
	public void promoCodeEntered(String code) {
		if (code == null || code.isEmpty()) {
			clearPromoCode();
			return;
		}
		mLastAttemptedPromoCode = code;
		// An edited code reloads the whole cart, otherwise only the promo code is updated
		if (mHasPromoCodeChanged) {
			((CheckoutFinalizeActivity) getActivity()).reloadCartWithNewPromoCode(code);
		} else {
			((CheckoutFinalizeActivity) getActivity()).updatePromoCodeOnCart(code);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Redraws every store card after schedule data changes, without swapping the list.
	 */
	public void updateScheduleData() {
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Handles three cases. No model hides the row. A model with no attempt and no failure resets
	 * the entry and its listeners. An attempted promo shows the backend result and any message. A
	 * model that failed without an attempt matches neither branch and leaves the promo views as
	 * they were.
	 */
	private void updatePromoField() {
		if (mCartReviewModel == null) {
			Log.e(TAG, "Null cart review model");
			showPromoInSummary(false);
			return;
		}
		// We have yet to attempt a promo code sent through the backend
		if (!mCartReviewModel.promoAttempted && !mCartReviewModel.promoFailed) {
			showPromoInSummary(false);

			// The old watcher is still attached when the text is cleared, so it sees an empty
			// string and sets the change flag to false.
			mTextPromoCodeEntry.setText("");
			if (mPromoTextWatcher != null) {
				mTextPromoCodeEntry.removeTextChangedListener(mPromoTextWatcher);
			}
			mPromoTextWatcher = new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Any non-empty text sets the flag, even the same code typed again. The submit
					// button reappears only when the text differs from the last attempted code.
					if (s.toString().isEmpty()) {
						setPromoCodeChangeFlag(false);
					} else {
						if (!mLastAttemptedPromoCode.equals(s.toString())) {
							mSubmitPromoCode.setVisibility(View.VISIBLE);
						}
						setPromoCodeChangeFlag(true);
					}
				}
			};
			mTextPromoCodeEntry.addTextChangedListener(mPromoTextWatcher);
			mTextPromoCodeEntry.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// A key-down for Enter or Back with text present submits the code. Returning
					// false lets the key's normal handling run as well.
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_BACK)
								&& !mTextPromoCodeEntry.getText().toString().isEmpty()) {
							promoCodeEntered(((EditText) v).getText().toString());
							// Once we submit we can just clear the focus, and let stuff happen behind scenes
							mTextPromoCodeEntry.clearFocus();
							UITools.hideKeyboard(getActivity());
						}
					}
					return false;
				}
			});

			mTextPromoCodeEntry.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					if (!hasFocus) {
						UITools.hideKeyboard(getActivity());
					}
				}
			});

		} else if (mCartReviewModel.promoAttempted) {
			// Attempted, and if blank we assume failed
			if (mCartReviewModel.promoCode != null && !mCartReviewModel.promoCode.isEmpty()) {
				AnalyticsHelper.INSTANCE.gaCheckoutPromoCode(getContext(), mCartReviewModel.promoCode, !mCartReviewModel.promoFailed, mCartReviewModel.message, mCartReviewModel.promoDiscount);
				// 'Submit' button is now pointless if we are displaying a promo in the summary
				mSubmitPromoCode.setVisibility(View.GONE);
				// A code the backend returned can still carry a zero discount; in that case the
				// summary row stays hidden.
				if (mCartReviewModel.promoDiscount == 0) {
					showPromoInSummary(false);
				} else {
					showPromoInSummary(true);
				}

			} else {
				showPromoInSummary(false);
				// Track the user's last attempted promo code if the backend returns none
				AnalyticsHelper.INSTANCE.gaCheckoutPromoCode(getContext(), mLastAttemptedPromoCode, !mCartReviewModel.promoFailed, mCartReviewModel.message, mCartReviewModel.promoDiscount);
			}
			if (mCartReviewModel.promoCode != null && !mCartReviewModel.promoCode.isEmpty()) {
				mTextPromoCodeEntry.setText(mCartReviewModel.promoCode);
			}
			// The backend message is shown as the form error, so an empty message clears any old
			// error.
			mFormPromoCodeEntry.setError(mCartReviewModel.message); // Assigned response to error box
			// Display what is our last attempted promo code, should an error be present
			String promoCode = App.get().getCart().getInvalidPromoCode();
			if (!mCartReviewModel.message.isEmpty() && !promoCode.isEmpty()) {
				mTextPromoCodeEntry.setText(promoCode);
			}
		}
	}

	/**
	 * When shown, the discount text comes from the cart's "promo_code_discount" line item. When
	 * hidden, both the label and the value are removed from the layout.
	 */
	private void showPromoInSummary(boolean visible) {
		if (visible) {
			mPromoValue.setVisibility(View.VISIBLE);
			String discount = App.get().getCart().getLineItems("promo_code_discount");
			mPromoValue.setText(discount);
			mPromoLabel.setVisibility(View.VISIBLE);
		} else {
			mPromoValue.setVisibility(View.GONE);
			mPromoLabel.setVisibility(View.GONE);

		}
	}

}
