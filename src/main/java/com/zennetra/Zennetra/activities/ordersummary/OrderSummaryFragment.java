/*
 * Shows the summary screen for a placed order, built from an Order passed in through newInstance
 * arguments. onCreate reads the order and the map flag. onCreateView binds every view and then
 * calls populateView, which fills the address, notes, thank-you text and receipts, then the
 * cancellation header, the store order list and the feedback card, in that order. Inline edits of
 * address and notes are sent through the host OrderSummaryActivity's requestOrderInfoUpdate. The
 * host is cast to OrderSummaryActivity in several places, and updateOrder lets it push a refreshed
 * order once the view exists.
 */
package com.zennetra.Zennetra.activities.ordersummary;

import android.content.Context;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.activities.BaseActivity;
import com.zennetra.Zennetra.adapters.StoreOrderSummaryAdapter;
import com.zennetra.Zennetra.analytics.AnalyticsTracker;
import com.zennetra.Zennetra.api.ZennetraAPI;
import com.zennetra.Zennetra.customviews.BorderedFormLayout;
import com.zennetra.Zennetra.model.Address;
import com.zennetra.Zennetra.model.Order;
import com.zennetra.Zennetra.model.StoreOrder;
import com.zennetra.Zennetra.util.NavTools;
import com.zennetra.Zennetra.util.OrderSupportTools;
import com.zennetra.Zennetra.util.OrderTools;
import com.zennetra.Zennetra.util.Receipts;
import com.zennetra.Zennetra.util.StorageTools;
import com.zennetra.Zennetra.util.Tools;
import com.zennetra.Zennetra.util.UITools;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;

import com.squareup.otto.Bus;

public class OrderSummaryFragment extends OrderSummaryHiltFragment {
    public static final String TAG = OrderSummaryFragment.class.getName();

    /**
     * Only passed on to StoreOrderSummaryAdapter in setupStoreOrderList; nothing else here reads
     * it.
     */
    Bus eventBus;
    /**
     * Only handed to OrderSupportTools.contactSupport when the support flow starts.
     */
    ZennetraAPI api;

    /**
     * Set in onCreate from the "order" argument and replaced by updateOrder; most methods
     * dereference it without a null check, so they rely on onCreate having found an order.
     */
    private Order order;
    /**
     * Captured in onAttach and used as the context for analytics calls, dialogs and drawables;
     * methods that need OrderSummaryActivity cast getActivity() again instead.
     */
    public BaseActivity activity = null;

    private RecyclerView storeOrderList;
    private StoreOrderSummaryAdapter storeOrderAdapter;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Assigned in onCreate to the order's own store order list, so the adapter shows exactly the
     * order's store orders.
     */
    private ArrayList<StoreOrder> storeOrders = new ArrayList<>();
    /**
     * Filled in onCreate with the store orders whose selected delivery type is not 16.
     */
    private ArrayList<StoreOrder> regularStoreOrders = new ArrayList<>();
    /**
     * Filled in onCreate with the store orders whose selected delivery type is 16, the value the
     * code treats as shipping.
     */
    private ArrayList<StoreOrder> shippingStoreOrders = new ArrayList<>();
    private RecyclerView receiptRecycler;
    private Receipts.Adapter receiptsAdapter;
    private NestedScrollView orderSummaryScroller;
    private View mapLayout;
    /**
     * Read from the "hide_map" argument; when true the map is hidden even for orders that are not
     * shipped.
     */
    private boolean hideMap;

    private TextView deliveryAddressEditButton;
    private TextView deliveryAddressHeader;
    private TextView deliveryAddressName;
    private TextView deliveryAddressOneAndTwo;
    private TextView deliveryCityStateZip;
    private TextView deliveryPhone;
    private View editName;
    private View editAddress2;
    private View editPhone;
    private TextInputEditText firstNameField;
    private TextInputEditText lastNameField;
    private TextInputEditText phoneField;
    private TextInputEditText address2Field;
    private BorderedFormLayout phoneFormLayout;
    private View editNotes;
    private TextView characterCounter;
    private EditText messageInput;
    private TextView deliveryNotesEditButton;
    private TextView deliveryNotesBody;
    private LinearLayout deliveryGiftMessageLayout;
    private TextView deliveryGiftMessage;
    public LinearLayout deliveryNotice;
    private TextView deliveryTime;
    /**
     * Set in populateView for gift orders whose first store order has no deliver-at label; it is
     * never reset to false, and it decides whether the gift delivery time line is shown.
     */
    private boolean deliverAtLabelMissing = false;

    private CardView feedbackThumbsCard;
    private ConstraintLayout feedbackStep1Layout;
    private ConstraintLayout feedbackStep2PositiveLayout;
    private ConstraintLayout feedbackStep2NegativeLayout;
    private ImageButton feedbackNegativeOptionButton;
    private ImageButton feedbackPositiveOptionButton;
    private Button feedbackStep2NegativeYes;
    private Button feedbackStep2NegativeNo;
    private Button feedbackStep2PositiveYes;
    private Button feedbackStep2PositiveNo;
    private CardView inviteCard;
    private Button contactLink;

    private TextView thankyouMessage;
    private TextView thankyouHeader;

    /**
     * Runs when the contact support dialog is dismissed without a button, and records the same
     * analytics event as the No button.
     */
    private void onCsDialogDismiss() {
        AnalyticsTracker.instance.trackOrderEditModalDismissed(activity, order.getOrderId());
    }

    private void onContactSupportClicked(View v) {
        AnalyticsTracker.instance.trackOrderEditModalOpened(activity, order.getOrderId());
        UITools.zennetraDialogTwo(activity,
                getString(R.string.order_summary_cs_dialog_title),
                getString(R.string.order_summary_cs_dialog_body),
                getString(R.string.order_summary_cs_dialog_yes), () -> {
                    onCsDialogYes();
                }, getString(R.string.order_summary_cs_dialog_no), () -> {
                    onCsDialogNo();
                }, () -> {
                    onCsDialogDismiss();
                });
    }

    private void onEditAddressClicked(View v) {
        toggleAddressEdit();
    }

    private void onEditNotesClicked(View v) {
        toggleNotesEdit();
    }

    /**
     * Asks the host activity to start the referral flow; with no host attached it only logs.
     */
    private void onInviteClicked(View v) {
        if (getActivity() != null) {
            ((OrderSummaryActivity) getActivity()).referFriend();
        } else {
            Log.d(TAG, "Activity null");
        }
    }

    /**
     * Callback passed to the native support ticket listener in populateView.
     */
    private void logSupportTicket(int orderId) {
        AnalyticsTracker.instance.trackZendeskTicket(activity, orderId);
    }

    /**
     * No on the negative step-two panel returns the prompt to step one; false selects the
     * dissatisfaction analytics event.
     */
    private void onNegativeFeedbackNoClicked(View v) {
        resetFeedbackPrompt(false);
    }

    /**
     * Yes on the negative panel records the follow-up answer and opens support for this order.
     */
    private void onNegativeFeedbackYesClicked(View v) {
        AnalyticsTracker.instance.trackSecondaryDissatisfaction(activity, true, order.getOrderId());
        contactSupport();
    }

    /**
     * No on the positive panel returns to step one; true selects the satisfaction analytics event.
     */
    private void onPositiveFeedbackNoClicked(View v) {
        resetFeedbackPrompt(true);
    }

    private void onNegativeThumbClicked(View v) {
        onNegativeFeedback();
    }

    private void onPositiveThumbClicked(View v) {
        onPositiveFeedback();
    }

    /**
     * Builds the store order list with item prefetch. The service fee goes to the adapter only
     * when the order has exactly one store order; with two or more it passes null, so the fee is
     * not tied to a single store card. If the order or its id is null, no adapter is built, and
     * the list gets whatever storeOrderAdapter already held.
     */
    private void setupStoreOrderList() {

        layoutManager = new LinearLayoutManager(activity);
        ((LinearLayoutManager) layoutManager).setItemPrefetchEnabled(true);
        storeOrderList.setLayoutManager(layoutManager);

        if (order != null && order.getOrderId() != null) {
            if (order.getStoreOrders() != null && order.getStoreOrders().size() == 1) {
                storeOrderAdapter = new StoreOrderSummaryAdapter(activity, order.getOrderId(), storeOrders, order.getDeliveryAddress(), order.isGift(), order.getServiceFee(), eventBus);
            } else {
                storeOrderAdapter = new StoreOrderSummaryAdapter(activity, order.getOrderId(), storeOrders, order.getDeliveryAddress(), order.isGift(), null, eventBus);
            }
        }

        storeOrderList.setAdapter(storeOrderAdapter);
    }

    /**
     * The "order" and "hide_map" keys must match the ones onCreate reads back.
     */
    public static OrderSummaryFragment newInstance(Order order, boolean hideMap) {
        OrderSummaryFragment fragment = new OrderSummaryFragment();
        Bundle args = new Bundle();
        args.putParcelable("order", order);
        args.putBoolean("hide_map", hideMap);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called when notes leave edit mode. A null stored comment counts as an empty string, so
     * clearing a comment that never existed sends nothing: old null and new "" compare equal. When
     * the text differs, the notes body and the local order are updated before the request goes
     * out.
     */
    private void saveOrderComment() {
        OrderSummaryActivity activity = (OrderSummaryActivity) getActivity();
        if (order == null || order.getTrackingToken() == null || activity == null) {
            return;
        }
        String oldComment = order.getOrderComment() != null ? order.getOrderComment() : "";
        String newComment = messageInput.getText().toString();

        if (!oldComment.equals(newComment)) {
            if (newComment.isEmpty()) {
                deliveryNotesBody.setText(getString(R.string.summary_no_delivery_notes));
             } else {
                deliveryNotesBody.setText(newComment);
            }
            order.setOrderComment(newComment);
            // Only the comment slot is filled; the name, address2 and phone slots are passed as
            // null.
            activity.requestOrderInfoUpdate(order.getTrackingToken(), newComment, null, null, null, null);
        }
    }

    /**
     * Overrides the thank-you header and body when store orders are voided. A single store order
     * is judged by its own status; several are judged by getNumberOfVoidedOrders. With 3 store
     * orders, 1 voided gives the partial wording, 3 voided gives the all-canceled wording, and 0
     * voided leaves both texts untouched. An empty list sets neither flag.
     */
    private void updateCancellationHeader() {

        boolean allOrdersVoided = false;
        boolean atLeastOneOrderVoided = false;
        if (order.getStoreOrders().size() == 1) {
            if (OrderTools.isVoided(order.getStoreOrders().get(0).getStatus())) {
                allOrdersVoided = true;
            }
        } else if (order.getStoreOrders().size() > 1){
            int voidedCount = order.getNumberOfVoidedOrders();
            if (voidedCount > 0 && voidedCount < order.getStoreOrders().size()) {
                atLeastOneOrderVoided = true;
            } else if (voidedCount == order.getStoreOrders().size()) {
                allOrdersVoided = true;
            }
        }
        if (allOrdersVoided) {
            thankyouHeader.setText(activity.getString(R.string.order_summary_all_orders_canceled_header));
        }
        if (atLeastOneOrderVoided) {
            thankyouHeader.setText(activity.getString(R.string.order_summary_some_orders_canceled_header));
        }

        // The all-canceled body is picked from the first store order's delivery type, so a shipped
        // order gets the shipped wording.
        if (allOrdersVoided) {
            // delivery type 16 is shipping
            if (OrderTools.getSelectedDeliveryType(order.getStoreOrders().get(0).getDeliveryType())
                    != 16) {
                thankyouMessage.setText(Html.fromHtml(getString(R.string.order_summary_all_orders_canceled_body, order.getOrderId())));
            } else {
                thankyouMessage.setText(Html.fromHtml(getString(R.string.order_summary_all_shipped_orders_canceled_body, order.getOrderId())));
            }
        }
        if (atLeastOneOrderVoided) {
            thankyouMessage.setText(Html.fromHtml(getString(R.string.order_summary_some_orders_canceled_body, order.getOrderId())));
        }
    }

    /**
     * The step-two buttons are looked up inside their own layouts. Once
     * StorageTools.getAppFeedback reports feedback already given, the card is hidden and no
     * listeners are wired.
     */
    private void setupFeedbackViews(View view) {
        feedbackThumbsCard = (CardView) view.findViewById(R.id.feedback_thumbs_card);

        feedbackStep1Layout = (ConstraintLayout) view.findViewById(R.id.feedback_step1_layout);
        feedbackNegativeOptionButton = (ImageButton) view.findViewById(R.id.feedback_negative_option_button);
        feedbackPositiveOptionButton = (ImageButton) view.findViewById(R.id.feedback_positive_option_button);

        feedbackStep2NegativeLayout = (ConstraintLayout) view.findViewById(R.id.feedback_step2_negative_layout);
        feedbackStep2NegativeNo = (Button) feedbackStep2NegativeLayout.findViewById(R.id.feedback_step2_negative_no);
        feedbackStep2NegativeYes = (Button) feedbackStep2NegativeLayout.findViewById(R.id.feedback_step2_negative_yes);

        feedbackStep2PositiveLayout = (ConstraintLayout) view.findViewById(R.id.feedback_step2_positive_layout);
        feedbackStep2PositiveNo = (Button) feedbackStep2PositiveLayout.findViewById(R.id.feedback_step2_positive_no);
        feedbackStep2PositiveYes = (Button) feedbackStep2PositiveLayout.findViewById(R.id.feedback_step2_positive_yes);

        // app feedback/ratings
        boolean hasRated = StorageTools.getAppFeedback();
        if (hasRated) {
            feedbackThumbsCard.setVisibility(View.GONE);
        } else {
            feedbackThumbsCard.setVisibility(View.VISIBLE);

            feedbackStep1Layout.setVisibility(View.VISIBLE);
            feedbackNegativeOptionButton.setOnClickListener(v -> {
                onNegativeThumbClicked(v);
            });
            feedbackPositiveOptionButton.setOnClickListener(v -> {
                onPositiveThumbClicked(v);
            });

            feedbackStep2NegativeNo.setOnClickListener(v -> {
                onNegativeFeedbackNoClicked(v);
            });
            feedbackStep2NegativeYes.setOnClickListener(v -> {
                onNegativeFeedbackYesClicked(v);
            });

            feedbackStep2PositiveNo.setOnClickListener(v -> {
                onPositiveFeedbackNoClicked(v);
            });
            feedbackStep2PositiveYes.setOnClickListener(v -> {
                // Yes on the positive panel opens the Play Store from the button's context.
                NavTools.goToPlayStore(v.getContext());
            });
        }
     }

    private void onCsDialogYes() {
        AnalyticsTracker.instance.trackOrderEditSupportContacted(activity, order.getOrderId());
        contactSupport();
    }

    private void onCsDialogNo() {
        AnalyticsTracker.instance.trackOrderEditModalDismissed(activity, order.getOrderId());
    }

    /**
     * The mode is read from the visibility of the name line: visible means view mode, so a tap
     * opens the edit fields. If that line was hidden because the order has no delivery address,
     * the first tap takes the save branch instead.
     */
    private void toggleAddressEdit() {
        if (deliveryAddressName.getVisibility() == View.VISIBLE) { // if name is visible
            AnalyticsTracker.instance.trackOrderEditAddressOpened(activity, order.getOrderId());

            // view mode
            deliveryAddressName.setVisibility(View.GONE);
            deliveryPhone.setVisibility(View.GONE);

            deliveryAddressOneAndTwo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_info, 0);
            UITools.setViewClickable(deliveryAddressOneAndTwo, true);

            deliveryAddressEditButton.setText(R.string.summary_save_delivery_address);

            editName.setVisibility(View.VISIBLE);
            editAddress2.setVisibility(View.VISIBLE);
            editPhone.setVisibility(View.VISIBLE);
        } else {
            // edit mode
            if (validateAddressFields()) {

                deliveryAddressName.setVisibility(View.VISIBLE);
                deliveryPhone.setVisibility(View.VISIBLE);

                deliveryAddressOneAndTwo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                UITools.setViewClickable(deliveryAddressOneAndTwo, false);

                deliveryAddressEditButton.setText(R.string.summary_edit_delivery_address);

                editName.setVisibility(View.GONE);
                editAddress2.setVisibility(View.GONE);
                editPhone.setVisibility(View.GONE);

                saveDeliveryAddress();
            }
        }
    }

    /**
     * Sends only the fields that changed. Each request value stays null unless its field differs
     * from the stored address, and the comment is always null, so a save with no changes still
     * sends a request with only the tracking token set. The local address is updated field by
     * field before the request.
     */
    private void saveDeliveryAddress() {
        String requestComment = null;
        String requestFirstName = null;
        String requestLastName = null;
        String requestAddress2 = null;
        String requestPhone = null;

        Address oldAddress = order.getDeliveryAddress();
        OrderSummaryActivity activity = (OrderSummaryActivity) getActivity();

        if (oldAddress == null || activity == null) {
            return;
        }
        if (!firstNameField.getText().toString().equals(oldAddress.getFirstName())){
            requestFirstName = firstNameField.getText().toString();
            order.getDeliveryAddress().setFirstName(requestFirstName);
        }
        if (!lastNameField.getText().toString().equals(oldAddress.getLastName())){
            requestLastName = lastNameField.getText().toString();
            order.getDeliveryAddress().setLastName(requestLastName);
        }
        if (!address2Field.getText().toString().equals(oldAddress.getAddress2())) {
            requestAddress2 = address2Field.getText().toString();
            order.getDeliveryAddress().setAddress2(requestAddress2);
        }
        // The phone is compared after Tools.unformatPhoneString, while the formatted text from the
        // field is kept as phoneFormatted for display.
        String newPhone = Tools.unformatPhoneString(phoneField.getText().toString());
        if (!newPhone.equals(oldAddress.getPhone())) {
            requestPhone = newPhone;
            order.getDeliveryAddress().setPhone(newPhone);
            order.getDeliveryAddress().setPhoneFormatted(phoneField.getText().toString());
        }


        // Refreshes the read-only lines from the address after the setters above have run.
        deliveryAddressName.setText(oldAddress.getFirstAndLastName());
        deliveryAddressOneAndTwo.setText(Tools.getStringOrNA(oldAddress.getAddress1and2()));

        deliveryCityStateZip.setText(Tools.getStringOrNA(oldAddress.getCityStateZip()));
        deliveryPhone.setText(getActivity().getResources().getString(R.string.summary_delivery_address_phone, oldAddress.getPhoneFormatted()));

        activity.requestOrderInfoUpdate(order.getTrackingToken(), requestComment, requestFirstName, requestLastName, requestAddress2, requestPhone);
    }

    /**
     * Counts down from a 250-character budget: 245 characters leave 5 and turn the counter red,
     * while 240 leave 10 and keep it onyx. The limit is only shown here, not enforced.
     */
    private void updateCharacterCount(int numChars) {
        int charsLeft = 250 - numChars;
        characterCounter.setText(getString(R.string.character_count, charsLeft));
        if (charsLeft < 10) {
            characterCounter.setTextColor(getResources().getColor(R.color.zennetra_red));
        } else {
            characterCounter.setTextColor(getResources().getColor(R.color.onyx));
        }
    }

    /**
     * The visibility of the notes body decides the mode; leaving edit mode shows the body again
     * and then saves the comment.
     */
    private void toggleNotesEdit() {
        if (deliveryNotesBody.getVisibility() == View.VISIBLE) { // on to edit
            AnalyticsTracker.instance.trackOrderEditAddressEditing(activity, order.getOrderId());
            deliveryNotesBody.setVisibility(View.GONE);
            deliveryNotesEditButton.setText(R.string.summary_save_delivery_note);
            editNotes.setVisibility(View.VISIBLE);
        } else {
            deliveryNotesBody.setVisibility(View.VISIBLE);
            deliveryNotesEditButton.setText(R.string.summary_edit_delivery_note);
            editNotes.setVisibility(View.GONE);
            saveOrderComment();
        }
    }

    /**
     * Checks every field instead of stopping at the first failure, so all bad fields show errors
     * at once. The phone check counts the formatted text, so a value like (555) 555-0100, which is
     * 14 characters, passes, and anything shorter fails.
     */
    private boolean validateAddressFields() {
        boolean valid = true;

        if (phoneField.getText().length() < 14) {
            phoneField.setError(getString(R.string.summary_edit_phone_error));
            valid = false;
        }
        if (!Tools.notEmpty(firstNameField.getText().toString())) {
            firstNameField.setError(getString(R.string.summary_edit_first_name_error));
            valid = false;
        }
        if (!Tools.notEmpty(lastNameField.getText().toString())) {
            lastNameField.setError(getString(R.string.summary_edit_last_name_error));
            valid = false;
        }

        return valid;
    }

    /**
     * Stops when there is no host or the order id is null or 0. The address is optional and stays
     * null when the order has no delivery address.
     */
    private void contactSupport() {
        if (activity == null || order.getOrderId() == null || order.getOrderId() == 0) {
            Log.d(TAG, "Activity null or order id is zero");
            return;
        }
        // Track that button was clicked
        AnalyticsTracker.instance.trackZendeskTicket(activity, order.getOrderId());

        String address = null;
        if (order.getDeliveryAddress() != null) {
            address = order.getDeliveryAddress().getFormattedFullAddress();
        }
        // Call centralized zendesk management
        OrderSupportTools.contactSupport(activity, OrderSupportTools.OPT, order.getOrderId().toString(), address, api);
    }

    /**
     * Returns the card to the thumbs step after a No. The feedback flag was already stored when
     * step two appeared, so the card stays visible only for the rest of this view's life.
     */
    private void resetFeedbackPrompt(boolean typePositive) {
        // track clicked No
        if (typePositive) {
            AnalyticsTracker.instance.trackSecondarySatisfaction(activity, false, order.getOrderId());
        } else {
            AnalyticsTracker.instance.trackSecondaryDissatisfaction(activity, false, order.getOrderId());
        }
        feedbackStep2NegativeLayout.setVisibility(View.GONE);
        feedbackStep2PositiveLayout.setVisibility(View.GONE);
        feedbackStep1Layout.setVisibility(View.VISIBLE);
    }

    /**
     * Locks the positive thumb and fills the negative one, then waits for the animation duration
     * before swapping to the negative step-two panel, which enables the positive thumb again.
     */
    private void onNegativeFeedback() {
        // disable the other button, fill the chosen thumb
        feedbackPositiveOptionButton.setEnabled(false);
        feedbackPositiveOptionButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.thumb_up_outline));
        feedbackNegativeOptionButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.thumb_down));
        Tools.delayed(() -> {
           showNegativeFeedbackThanks();
        }, getResources().getInteger(R.integer.anim_duration));
    }

    /**
     * Mirror of onNegativeFeedback: locks the negative thumb, fills the positive one and shows the
     * positive panel after the animation delay.
     */
    private void onPositiveFeedback() {
        // disable the other button, fill the chosen thumb
        feedbackNegativeOptionButton.setEnabled(false);
        feedbackNegativeOptionButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.thumb_down_outline));
        feedbackPositiveOptionButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.thumb_up));
        Tools.delayed(() -> {
            showPositiveFeedbackThanks();
        }, getResources().getInteger(R.integer.anim_duration));
    }

    /**
     * Fills every section from the order. It must run after onCreateView binds the views. It ends
     * with updateCancellationHeader, whose voided wording replaces the thank-you texts set
     * earlier, followed by the store list and the feedback card. Orders with unhandled types skip
     * the whole address block.
     */
    private void populateView(View view) {

        Address address = order.getDeliveryAddress();

        boolean storeListOnly = order.hasUnhandledOrderTypes();
        boolean shippingAddress = false;
        if (order.isGift()) {
            deliveryAddressHeader.setText(getString(R.string.summary_recipient_info_header));
            if (Tools.notEmpty(order.getGiftMessage())) {
                deliveryGiftMessageLayout.setVisibility(View.VISIBLE);
                deliveryGiftMessage.setText(order.getGiftMessage());
            } else {
                deliveryGiftMessageLayout.setVisibility(View.GONE);
            }
        } else {
            deliveryAddressHeader.setText(getString(R.string.summary_delivery_address_header));
            deliveryGiftMessageLayout.setVisibility(View.GONE);

            // Shipping is decided from the first store order only; gift orders never take this
            // branch.
            if (Tools.notEmpty(order.getStoreOrders()) && OrderTools.getSelectedDeliveryType(order.getStoreOrders().get(0).getDeliveryType()) == 16) {
                shippingAddress = true;
                deliveryAddressHeader.setText(activity.getString(R.string.summary_shipping_address_header));
            }
        }

        // A shipped order, or the hide_map argument, hides the map; for example, a regular
        // delivery with hideMap false shows it.
        if (shippingAddress || hideMap) {
            mapLayout.setVisibility(View.GONE);
        } else {
            mapLayout.setVisibility(View.VISIBLE);
        }

        if (storeListOnly) {
            view.findViewById(R.id.delivery_address_store_layout).setVisibility(View.GONE);
        } else {
            if (order.getDeliveryAddress() != null) {
                deliveryAddressName.setVisibility(View.VISIBLE);
                Address deliveryAddress = order.getDeliveryAddress();
                deliveryAddressName.setText(deliveryAddress.getFirstAndLastName());
                firstNameField.setText(deliveryAddress.getFirstName());
                lastNameField.setText(deliveryAddress.getLastName());
            } else {
                deliveryAddressName.setVisibility(View.GONE);
            }
            deliveryAddressOneAndTwo.setText(Tools.getStringOrNA(address.getAddress1and2()));
            deliveryAddressOneAndTwo.setOnClickListener(v -> {
                onContactSupportClicked(v);
            });
            UITools.setViewClickable(deliveryAddressOneAndTwo, false);

            deliveryCityStateZip.setText(Tools.getStringOrNA(address.getCityStateZip()));
            deliveryPhone.setText(getActivity().getResources().getString(R.string.summary_delivery_address_phone, address.getPhoneFormatted()));
            address2Field.setText(address.getAddress2());
            // The formatting watcher is added before the text is set so the loaded phone is
            // formatted the same way as typed input, which is the text validateAddressFields
            // measures.
            phoneField.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
            phoneField.setText(address.getPhone());

            // Tie address editing to order cancelability
            if (!App.getInstance().isCancelAllowed() || !order.allOrdersCancelable()) {
                deliveryAddressEditButton.setVisibility(View.GONE);
                deliveryNotesEditButton.setVisibility(View.GONE);

                if (order.getOrderComment() != null && !order.getOrderComment().isEmpty()) {
                    deliveryNotesBody.setText(order.getOrderComment());
                } else {
                    view.findViewById(R.id.delivery_notes_layout).setVisibility(View.GONE);
                }
            } else {
                deliveryAddressEditButton.setOnClickListener(v -> {
                    onEditAddressClicked(v);
                });
                deliveryNotesEditButton.setOnClickListener(v -> {
                    onEditNotesClicked(v);
                });

                // messageInput and characterCounter are bound only in this branch;
                // saveOrderComment is reachable only through the notes button wired just above, so
                // it never sees them unbound.
                messageInput = (EditText) view.findViewById(R.id.message_input);
                messageInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}

                    @Override
                    public void afterTextChanged(Editable s) {
                        updateCharacterCount(s.length());
                    }
                });

                characterCounter = view.findViewById(R.id.character_counter);
                // Starts at the full 250 budget; setting an existing comment below fires the
                // watcher and lowers it.
                characterCounter.setText(getString(R.string.character_count, 250));

                if (order.getOrderComment() != null && !order.getOrderComment().isEmpty()) {
                    deliveryNotesBody.setText(order.getOrderComment());
                    messageInput.setText(order.getOrderComment());
                } else {
                    deliveryNotesBody.setText(R.string.summary_no_delivery_notes);
                }
            }
        }

        inviteCard.setOnClickListener(v -> {
            onInviteClicked(v);
        });

        // The id is unboxed into a local so the ticket callback below captures a plain value.
        int orderId = order.getOrderId();
        String address2 = order.getDeliveryAddress().getFormattedFullAddress();
        // A feature toggle chooses between the native ticket listener set up by OrderSupportTools
        // and the contactSupport flow.
        if (App.getInstance().getToggles().getUseNativeZendesk()) {
            OrderSupportTools.setupSupportTicketCheckListener(activity, contactLink, 1, orderId, address2, OrderSupportTools.hasCourier(order), () -> {
                logSupportTicket(orderId);
            });
        } else {
            contactLink.setOnClickListener(new View.OnClickListener() { // zendesk link
                @Override
                public void onClick(View v) {
                    contactSupport();
                }
            });
        }

        // Lets the store list scroll with the outer NestedScrollView instead of on its own.
        storeOrderList.setNestedScrollingEnabled(false);

        // The delivery notice, with its minimum-age line, appears only for a regular delivery
        // shown with its address block.
        if (order.isGift() || shippingAddress || storeListOnly) {
            deliveryNotice.setVisibility(View.GONE);
        } else {
            deliveryNotice.setVisibility(View.VISIBLE);
            TextView noticeThree = view.findViewById(R.id.notice_three);
            noticeThree.setText(getString(R.string.adult_warning, address.minimumAgeRequirement()));
        }

        // Only gift orders check the first store order's deliver-at label; a null pointer along
        // the way is logged and leaves the flag false.
        if (order.isGift()) {
            try {
                if (order.getStoreOrders().get(0).getDeliverAtLabel() == null ||
                    order.getStoreOrders().get(0).getDeliverAtLabel().isEmpty()) {
                    deliverAtLabelMissing = true;
                }
            } catch (NullPointerException e) {
                Log.e(TAG, e.toString());
            }
        }

        // The thank-you text is chosen by completion, gift and shipping: an open gift order shows
        // the gift wording plus the scheduled time when a label exists, other open orders show
        // generic or shipping wording, and completed orders never show a delivery time.
        if (!order.isCompleted()) {
            if (order.isGift()) {
                StoreOrder singleOrder = order.getStoreOrders().get(0);
                thankyouMessage.setText(Html.fromHtml(getString(R.string.summary_thankyou_message_gift, order.getOrderId())));

                if (!deliverAtLabelMissing) {
                    deliveryTime.setVisibility(View.VISIBLE);
                    deliveryTime.setText(getString(R.string.summary_gift_schedule_message, singleOrder.getDeliverAtLabel()));
                } else {
                    deliveryTime.setVisibility(View.GONE);
                }
            } else {
                deliveryTime.setVisibility(View.GONE);
                if (shippingAddress) {
                    thankyouMessage.setText(Html.fromHtml(getString(R.string.summary_thankyou_message_generic_shipping, order.getOrderId())));
                } else {
                    thankyouMessage.setText(Html.fromHtml(getString(R.string.summary_thankyou_message_generic, order.getOrderId())));
                }
            }
        } else { // completed orders don't show the delivery time
            deliveryTime.setVisibility(View.GONE);
            if (shippingAddress) {
                thankyouMessage.setText(Html.fromHtml(getString(R.string.summary_thankyou_message_shipping_complete, order.getOrderId())));
            } else {
                thankyouMessage.setText(Html.fromHtml(getString(R.string.summary_thankyou_message_generic_complete, order.getOrderId())));
            }
        }

        // Receipts get an adapter and a layout animation only when the order has any; otherwise
        // the recycler stays empty.
        if (Tools.notEmpty(order.getReceipt())) {
            ArrayList receipts = new ArrayList<>(order.getReceipt());
            receiptsAdapter = new Receipts.Adapter(getContext(), receipts, true, false);
            receiptRecycler.setAdapter(receiptsAdapter);
            UITools.runLayoutAnimation(receiptRecycler);
        }
        updateCancellationHeader();
        setupStoreOrderList();
        setupFeedbackViews(view);
    }

    /**
     * Stores the feedback flag as soon as a thumb is chosen, so later summary screens hide the
     * card whatever the step-two answer.
     */
    private void showNegativeFeedbackThanks() {
        feedbackStep1Layout.setVisibility(View.GONE);
        feedbackStep2NegativeLayout.setVisibility(View.VISIBLE);
        feedbackStep2PositiveLayout.setVisibility(View.GONE);
        feedbackPositiveOptionButton.setEnabled(true);
        StorageTools.putAppFeedback();
        AnalyticsTracker.instance.trackInitialSatisfaction(activity, false, order.getOrderId());
    }

    private void showPositiveFeedbackThanks() {
        feedbackStep1Layout.setVisibility(View.GONE);
        feedbackStep2NegativeLayout.setVisibility(View.GONE);
        feedbackStep2PositiveLayout.setVisibility(View.VISIBLE);
        feedbackNegativeOptionButton.setEnabled(true);
        StorageTools.putAppFeedback();
        AnalyticsTracker.instance.trackInitialSatisfaction(activity, true, order.getOrderId());
    }

    /**
     * Scrolls the outer scroller back to its top-left corner.
     */
    public void scrollToTop() {
        orderSummaryScroller.scrollTo(0, 0);
    }

    /**
     * Refreshes only the store list and the cancellation header; the address, notes and thank-you
     * texts keep the values from populateView. It needs the view and adapter to exist.
     */
    public void updateOrder(Order order) {
        this.order = order;
        storeOrderAdapter.updateOrders(order.getStoreOrders(), getView());
        updateCancellationHeader();
    }

    /**
     * Tells the host to show its map loading state once the activity exists.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((OrderSummaryActivity) getActivity()).showMapLoading();
    }

    /**
     * Stores the host as a BaseActivity; the context argument itself is not used.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BaseActivity) getActivity();
    }

    /**
     * Reads the order and map flag from the arguments. A failed parcel read is logged and leaves
     * order null, a failed flag read falls back to false, and a null order only shows a toast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            try {
                order = (Order) getArguments().getParcelable("order");
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            try {
                hideMap = getArguments().getBoolean("hide_map");
            } catch (Exception e) {
                hideMap = false;
            }

            if (order != null) {
                storeOrders = order.getStoreOrders();
                // Splits the store orders by selected delivery type, with 16 going to the shipping
                // list and all others to the regular list.
                for (StoreOrder so : storeOrders) {
                    if (OrderTools.getSelectedDeliveryType(so.getDeliveryType()) != 16) {
                        regularStoreOrders.add(so);
                    } else {
                        shippingStoreOrders.add(so);
                    }
                }
            } else {
                UITools.shortToast("Error loading order summary, please try again later");
            }
        }
    }

    /**
     * Binds every view field before populateView, which reads them all.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_order_summary, container, false);

        deliveryAddressEditButton = view.findViewById(R.id.delivery_address_edit_button);
        deliveryAddressHeader = view.findViewById(R.id.delivery_address_header);
        deliveryAddressName = view.findViewById(R.id.delivery_address_name);
        deliveryAddressOneAndTwo = view.findViewById(R.id.delivery_address_one_and_two);
        deliveryCityStateZip = view.findViewById(R.id.delivery_city_state_zip);
        deliveryPhone = view.findViewById(R.id.delivery_phone);

        editName = view.findViewById(R.id.edit_name);
        editAddress2 = view.findViewById(R.id.edit_address2);
        editPhone = view.findViewById(R.id.edit_phone);
        phoneFormLayout = view.findViewById(R.id.field_phone_form);
        firstNameField = view.findViewById(R.id.field_name_first_text);
        lastNameField = view.findViewById(R.id.field_name_last_text);
        phoneField = view.findViewById(R.id.field_phone_text);
        address2Field = view.findViewById(R.id.field_address2_text);

        deliveryNotesBody = view.findViewById(R.id.delivery_notes_body);
        editNotes = view.findViewById(R.id.edit_notes);
        deliveryNotesEditButton = view.findViewById(R.id.delivery_notes_edit_button);
        deliveryGiftMessageLayout = view.findViewById(R.id.delivery_gift_message_layout);
        deliveryGiftMessage = view.findViewById(R.id.delivery_gift_message);

        mapLayout = view.findViewById(R.id.map_layout);
        orderSummaryScroller = (NestedScrollView) view.findViewById(R.id.order_summary_scroller);
        deliveryNotice = (LinearLayout) view.findViewById(R.id.delivery_notice);
        inviteCard = (CardView) view.findViewById(R.id.invite_card);
        contactLink = (Button) view.findViewById(R.id.contact_link);
        thankyouMessage = (TextView) view.findViewById(R.id.thankyou_message);

        storeOrderList = (RecyclerView) view.findViewById(R.id.card_order_summary_store_list);
        deliveryTime = (TextView) view.findViewById(R.id.delivery_time);

        thankyouHeader = (TextView) view.findViewById(R.id.thankyou_header);
        receiptRecycler = (RecyclerView) view.findViewById(R.id.receipt_recycler);

        populateView(view);

        return view;
    }
}
