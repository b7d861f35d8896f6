/*
 * Displays the cart screen: per-store deliveries, server errors and messages, product subtotal,
 * fees, tax and total, all read from the cart held by App. onCreateView binds the views, and
 * initialize attaches three adapters that start with empty lists. The host later calls
 * updateCartData, which refills those adapters and texts from the current cart and finishes with
 * updateGiftingHeader. That last step can change the shared cart itself, and updateCartData may
 * also send an ETA impression through AnalyticsHelper.
 */
package com.zennetra.Zennetra.activities.cart;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.analytics.AnalyticsHelper;
import com.zennetra.Zennetra.model.Cart;
import com.zennetra.Zennetra.model.Delivery;
import com.zennetra.Zennetra.ui.StandardDivider;
import com.zennetra.Zennetra.util.OrderTools;
import com.zennetra.Zennetra.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class CartActivityFragment extends Fragment {
    public static final int USER_ADDRESS_UPDATE_REQUEST = 22;
    public static final int GUEST_ADDRESS_LOC_REQUEST = 11;
    private static final String TAG = CartActivityFragment.class.getCanonicalName();
    private TextView mCartSubtotalHeader;
    private TextView mCartSubtotal;
    private TextView mFeeLabel;
    private TextView mDeliveryFee;
    private TextView mNoGiftAvailableLabel;
    private TextView mProductSubtotal;
    private RecyclerView mMessagesRecyclerView;
    private RecyclerView mDeliveriesRecyclerView;
    private RecyclerView mMultiStoreDeliveryFee;
    private V4_MultiStoreDeliveryFees mDeliveryFeesAdapter;
    private V4_CartDeliveriesViewAdapter mDeliveriesViewAdapter;
    private V4_CartMessagesViewAdapter mMessagesAdapter;
    private CardView mSummaryCard;
    private TextView mTax;
    private TextView mTaxLabel;

    public CartActivityFragment() {
        // required no-argument constructor
    }

    public static CartActivityFragment newInstance() {
        CartActivityFragment fragment = new CartActivityFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cart, container, false);
        // Tags the root view with the class name so it can be located with that tag.
        view.setTag(TAG);

        mMessagesRecyclerView = (RecyclerView) view.findViewById(R.id.cart_messages_display);
        mDeliveriesRecyclerView = (RecyclerView) view.findViewById(R.id.cart_deliveries_recycler);
        mMultiStoreDeliveryFee = view.findViewById(R.id.multi_store_delivery_fees);

        mNoGiftAvailableLabel = (TextView) view.findViewById(R.id.no_gift_available_label);

        mCartSubtotalHeader = (TextView) view.findViewById(R.id.order_total_label);
        mProductSubtotal = (TextView) view.findViewById(R.id.product_subtotal_value);
        mFeeLabel = (TextView) view.findViewById(R.id.store_delivery_fee_label);
        mDeliveryFee = (TextView) view.findViewById(R.id.store_delivery_fee_value);
        mTax = view.findViewById(R.id.tax_value);
        mTaxLabel = view.findViewById(R.id.tax_label);
        mCartSubtotal = view.findViewById(R.id.total_value);
        mSummaryCard = view.findViewById(R.id.order_summary_card);
        // Runs only after every view is bound, because initialize attaches adapters to the
        // recycler views found above.
        initialize();

        return view;
    }

    private void initialize() {

        // Each adapter starts empty and is filled later by updateCartData, so the lists show
        // nothing before that call.
        mMessagesAdapter = new V4_CartMessagesViewAdapter(new ArrayList<V4_CartMessage>());
        mMessagesRecyclerView.setAdapter(mMessagesAdapter);
        mMessagesRecyclerView.addItemDecoration(new StandardDivider(getContext()));

        mDeliveriesViewAdapter = new V4_CartDeliveriesViewAdapter(
                getContext(),
                new ArrayList<Delivery>()
        );
        mDeliveriesRecyclerView.setAdapter(mDeliveriesViewAdapter);

        mDeliveryFeesAdapter = new V4_MultiStoreDeliveryFees(new ArrayList<>());
        mMultiStoreDeliveryFee.setAdapter(mDeliveryFeesAdapter);

    }

    public boolean findAndFlagCardErrors() {
        return false;
    }

    /**
     * With items from two or more distinct stores, this shows the no-gift label and also clears
     * the cart's gift flag. The change therefore persists in the shared cart, not only on screen.
     */
    public void updateGiftingHeader() {
        Cart cart = App.get().getCart();
        if(cart.getUniqueStores().size() > 1){
            mNoGiftAvailableLabel.setVisibility(View.VISIBLE);
            cart.setIsGift(false);
        }
        else{
            mNoGiftAvailableLabel.setVisibility(View.GONE);
        }
    }


    /**
     * Must be called after onCreateView, because it writes to the views and adapters bound there.
     */
    public void updateCartData() {
        Log.d(TAG, "UpdateCartData");

        mSummaryCard.setVisibility(View.VISIBLE);

        Cart cart = App.get().getCart();

        if (cart == null) {
            return;
        }

        List<Delivery> deliveries = cart.getDeliveries();

        // Update Deliveries
        mDeliveriesViewAdapter.updateDeliveries(deliveries);
        mDeliveriesRecyclerView.setVisibility(View.VISIBLE);

        // ETA data is gathered only when App reports ETAs. A store id is collected for each
        // delivery that is not must_schedule and includes on-demand, and nonShippingInCart turns
        // true if any delivery lacks shipping.
        List<String> onDemandStores = new ArrayList<>();
        boolean nonShippingInCart = false;
        if(App.get().hasEtas()){
            for (Delivery delivery : deliveries) {
                if (!delivery.must_schedule && OrderTools.containsOnDemand(delivery.delivery_type)) {
                    // Appending "" converts store_id to a String for the impression list.
                    onDemandStores.add(delivery.store.store_id+"");
                }
                if (!OrderTools.containsShipping(delivery.delivery_type)) {
                    nonShippingInCart = true;
                }
            }
        }

        // The impression is sent only when there is a non-shipping delivery, the fulfillment type
        // is not PICKUP and at least one store was collected. With hasEtas false nothing is
        // collected, so no event fires.
        if (nonShippingInCart && !App.get().getSelectedFulfillmentType().equals(
                Tools.FulfillmentType.PICKUP)) {
            if (Tools.notEmpty(onDemandStores)) {
                AnalyticsHelper.INSTANCE.gaEtaImpression(getContext(), "Cart", onDemandStores);
            }
        }

        // Error and Message Display
        ArrayList<V4_CartMessage> finalList = new ArrayList<>();

        if (cart.cart_response != null) {
            List<com.zennetra.Zennetra.model.Error> errors = cart.cart_response.errors;
            List<String> messages = cart.cart_response.messages;

            ArrayList<V4_CartMessage> combined = new ArrayList<>();

            if (errors != null) {
                for (com.zennetra.Zennetra.model.Error error : errors) {
                    // Errors and messages both become V4_CartMessage items built with true, so the
                    // adapter receives them in the same form.
                    combined.add(new V4_CartMessage(true, error.error));
                }
            }
            if (messages != null) {
                for (String message : messages) {
                    // The promo filter is case-sensitive on two spellings: "Promo code" and
                    // "promo" are dropped, but "PROMO" is kept.
                    if (!message.contains("Promo") && !message.contains("promo")) {
                        combined.add(new V4_CartMessage(true, message));
                    }
                }
            }

            // A second pass drops entries whose text is null or empty, so an error with no text
            // never appears as a blank row.
            for (V4_CartMessage message : combined) {
                if (message.getMessage() != null && !message.getMessage().isEmpty()) {
                    finalList.add(message);
                }
            }
        }

        if (Tools.notEmpty(finalList)) {
            mMessagesRecyclerView.setVisibility(View.VISIBLE);
            mMessagesAdapter.updateMessages(finalList);
        } else {
            mMessagesRecyclerView.setVisibility(View.GONE);
            mMessagesAdapter.updateMessages(new ArrayList<V4_CartMessage>());
        }

        // Subtotal sum
        mProductSubtotal.setText(cart.getLineItems("item_subtotal"));
        String productDeliveryTaxSubtotal = cart
                .getLineItems("item_subtotal", "delivery_fee", "sales_tax");
        mCartSubtotalHeader
                .setText(getString(R.string.cart_header_total_price_label, productDeliveryTaxSubtotal));
        mCartSubtotal.setText(productDeliveryTaxSubtotal);

        if(deliveries != null){
            // With more than one delivery, fees go into the per-store list and the single fee text
            // is blanked. Types 4 and 16 show the delivery's own fee after a dollar sign, type 8
            // shows the pickup fee string, and any other type leaves that store out of the list.
            if(deliveries.size() > 1){
                mMultiStoreDeliveryFee.setVisibility(View.VISIBLE);
                mDeliveryFee.setText("");
                ArrayList<V4_StoreDeliveryFeesModel> deliveryFeesModels = new ArrayList<>();

                for(Delivery delivery: deliveries){
                    switch(OrderTools.getSelectedDeliveryType(delivery.delivery_type)){
                        case 4:
                            deliveryFeesModels.add(new V4_StoreDeliveryFeesModel(delivery.store.name, "$" + OrderTools.priceFormat.format(delivery.getFee(delivery.delivery_type))));
                            break;
                        case 16:
                            deliveryFeesModels.add(new V4_StoreDeliveryFeesModel(delivery.store.name, "$" + OrderTools.priceFormat.format(delivery.getFee(delivery.delivery_type))));
                            break;
                        case 8:
                            deliveryFeesModels.add(new V4_StoreDeliveryFeesModel(delivery.store.name, getString(R.string.v4_store_pickup_fee_value)));
                            break;
                        default:
                            break;
                    }
                }

                mDeliveryFeesAdapter.update(deliveryFeesModels);
            }
            else{
                // A single delivery uses the fixed fee row. Types 4 and 16 show the cart's
                // delivery_fee line item with the delivery label, and type 8 shows the pickup
                // label and value. An unmatched type leaves the label and fee text unchanged, and
                // an empty list only hides the per-store list.
                mMultiStoreDeliveryFee.setVisibility(View.GONE);
                if(deliveries.size() > 0){
                    switch (OrderTools.getSelectedDeliveryType(deliveries.get(0).delivery_type)) {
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
                        default:
                            break;
                    }
                }
            }
        }

        // Tax calculation
        String tax = cart.getTaxAsFormattedString();
        // Visibility depends only on whether the formatted tax string is empty, while the shown
        // value comes from the sales_tax line item.
        if (tax.isEmpty()) {
            mTax.setVisibility(View.GONE);
            mTaxLabel.setVisibility(View.GONE);
        } else {
            mTax.setText(getString(R.string.v4_tax_value, cart.getLineItems("sales_tax")));
            mTax.setVisibility(View.VISIBLE);
            mTaxLabel.setVisibility(View.VISIBLE);
        }

        // Runs last so the gift label reflects the cart just displayed; it may clear that cart's
        // gift flag.
        updateGiftingHeader();
    }
}
