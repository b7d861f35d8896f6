/*
 * Turns a list of Delivery records into cart cards, one card per store order. Each bind sets the
 * store name and a fulfillment label, and decides whether to show an ETA. It also builds a nested
 * message list from the delivery's errors and messages, and nests a V4_CartItemsViewAdapter for
 * its cart items. A gift checkbox shows only for a single delivery that is not a pickup and whose
 * store allows gifting. The adapter registers itself on a bus when built and unregisters when
 * detached, and checkbox changes go out on that bus as GiftCheckboxEvent posts.
 */
package com.zennetra.Zennetra.activities.cart;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.analytics.AnalyticsHelper;
import com.zennetra.Zennetra.analytics.ApHelper;
import com.zennetra.Zennetra.events.GiftCheckboxEvent;
import com.zennetra.Zennetra.injection.DaggerBusComponent;
import com.zennetra.Zennetra.model.CodedMessage;
import com.zennetra.Zennetra.model.Delivery;
import com.zennetra.Zennetra.model.Error;
import com.zennetra.Zennetra.model.EtaModel;
import com.zennetra.Zennetra.model.Store;
import com.zennetra.Zennetra.model.CartItem;
import com.zennetra.Zennetra.ui.StandardDivider;
import com.zennetra.Zennetra.util.OrderTools;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class V4_CartDeliveriesViewAdapter extends RecyclerView.Adapter<V4_CartDeliveriesViewAdapter.DeliveryOrderViewHolder> {

    private Context mContext;
    /**
     * Held by reference, not copied, and replaced wholesale by updateDeliveries. Its size drives
     * getItemCount and also the gift-option rule in onBindViewHolder.
     */
    private List<Delivery> mDeliveries;
    private Bus mBus;

    @Inject
    public V4_CartDeliveriesViewAdapter(Context context, List<Delivery> orders) {
        mContext = context;
        mDeliveries = orders;
        // Each construction creates a new component, takes a bus from it and registers this
        // adapter on that bus.
        mBus = DaggerBusComponent.create().provideBus();
        mBus.register(this);
    }

    @Override
    public DeliveryOrderViewHolder onCreateViewHolder(final ViewGroup parent, int viewTpye) {
        return new DeliveryOrderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.v4_cart_order_view, parent, false));
    }

    @Override
    public void onBindViewHolder (final DeliveryOrderViewHolder viewHolder, int position){
        Delivery delivery = mDeliveries.get(position);

        viewHolder.storeName.setText(delivery.store.name);
        // Starts true, so only the delivery case can reach the ETA check; the pickup and shipping
        // cases clear it. A type that matches no case leaves it true and keeps the descriptor text
        // from the holder's previous binding.
        boolean hasEta = true;

        // get the type of fulfillment for this delivery
        String deliveryType = OrderTools.getDeliveryType(delivery.delivery_type);
        switch (deliveryType) {
            case "Delivery":
                viewHolder.fulfillmentDescriptor.setText(mContext.getText(R.string.v4_delivery_by_label));
                break;
            case "In Store Pickup":
                hasEta = false;
                viewHolder.fulfillmentDescriptor.setText(mContext.getText(R.string.v4_pickup_at_label));
                break;
            case "Shipping":
                hasEta = false;
                viewHolder.fulfillmentDescriptor.setText(mContext.getText(R.string.v4_shipping_from_label));
                break;
        }

        // Display ETA only if quick delivery is an option
        if (hasEta && App.get().hasEtas() && !delivery.must_schedule
                && OrderTools.containsOnDemand(delivery.delivery_type)) {
            // Reached only for delivery rows when the app has ETAs, the delivery need not be
            // scheduled and its type includes on-demand. The store id is turned into a string key,
            // so store 42 is looked up as "42". A missing entry still shows the row, with the
            // default ETA text.
            EtaModel eta = App.get().getEta(delivery.store.store_id + "");
            viewHolder.eta.setVisibility(View.VISIBLE);
            if (eta != null) {
                viewHolder.eta.setText(Html.fromHtml(mContext.getString(R.string.v4_store_eta_cart, eta.getDisplay())));
            } else {
                viewHolder.eta.setText(Html.fromHtml(mContext.getString(R.string.v4_store_eta_default)));
            }
        } else {
            viewHolder.eta.setVisibility(View.GONE);
        }

        // load messages and errors
        List<Error> errors = delivery.errors;
        List<String> messages= delivery.messages;
        // Errors are added before messages, so they list first. Example: one error with code 1
        // plus two messages gives three rows, one store-minimum report and two message-displayed
        // reports.
        ArrayList<V4_CartMessage> deliveryMsgs = new ArrayList<>();
        // Set by any error with code 1, so the store-minimum analytics fire at most once per bind,
        // however many such errors there are.
        boolean errorMinOrder = false;
        if(errors != null) {
            for (Error error : errors) {
                V4_CartMessage message = new V4_CartMessage(true, error.error);
                deliveryMsgs.add(message);
                if (error.code == 1) {
                    errorMinOrder = true;
                }
            }
        }
        // Binding repeats when rows are recycled or rebound, and each repeat sends these reports
        // again.
        if (errorMinOrder) {
            AnalyticsHelper.INSTANCE.gaCartStoreMinimumError(mContext, delivery.store.store_id, delivery.store.store_minimum, delivery.getRawSubtotal());
            ApHelper.INSTANCE.event(ApHelper.INSTANCE.getEventModalCartOrderMin());
        }
        if (messages != null) {
            for (String msg : messages) {
                V4_CartMessage message = new V4_CartMessage(true, msg);
                deliveryMsgs.add(message);
                AnalyticsHelper.INSTANCE.gaCartStoreMessageDisplayed(mContext, msg);
            }
        }

        if(!deliveryMsgs.isEmpty()) {
            viewHolder.deliveryMessages.setVisibility(View.VISIBLE);
            // A new nested adapter and layout manager are made on every bind, so a recycled holder
            // never shows the previous delivery's messages.
            viewHolder.messagesAdapter = new V4_CartMessagesViewAdapter(deliveryMsgs);
            viewHolder.deliveryMessages.setAdapter(viewHolder.messagesAdapter);
            viewHolder.deliveryMessages.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        } else {
            viewHolder.deliveryMessages.setVisibility(View.GONE);
        }

        // load the cart items
        List<CartItem> cartItems = delivery.cart_items;
        if(cartItems != null && !cartItems.isEmpty()) {
            // A null coded_messages list is swapped for an empty one because the items adapter
            // iterates it on every bind.
            List<CodedMessage> codedMessages = (delivery.coded_messages == null) ? new ArrayList<CodedMessage>() : delivery.coded_messages;
            viewHolder.cartItemsViewAdapter = new V4_CartItemsViewAdapter(mContext, cartItems, codedMessages);
            viewHolder.deliveryItems.setAdapter(viewHolder.cartItemsViewAdapter);
            viewHolder.deliveryItems.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        } else {
            // Clearing the adapter stops a recycled holder from showing a previous delivery's
            // items under a store that has none.
            viewHolder.cartItemsViewAdapter = null;
            viewHolder.deliveryItems.setAdapter(null);
        }

        // get allows_gifting from the app's known store
        Store cartStore = App.get().getStoreWithId(delivery.store.store_id);
        // A store the app does not know about counts as not allowing gifting.
        boolean storeAllowsGifting = cartStore != null ? cartStore.allows_gifting : false;

        // if we're showing multiple orders --OR-- this order is an in-store pickup --OR-- this store doesn't allow gifting, don't show the checkbox.
        if (getItemCount() > 1 || deliveryType.equalsIgnoreCase("In Store Pickup") || !storeAllowsGifting) {
            // Example: with two deliveries in the cart, both cards hide the gift row even if each
            // store allows gifting.
            viewHolder.giftOptionLayout.setVisibility(View.GONE);
        } else {
            viewHolder.giftOptionLayout.setVisibility(View.VISIBLE);
            // The checkbox mirrors the cart's stored gift flag. The listener is detached while
            // setting it, so binding does not post a GiftCheckboxEvent.
            boolean isAGift = App.get().getCart().isAGift();
            viewHolder.sendAsGiftCheckbox.setOnCheckedChangeListener(null);
            viewHolder.sendAsGiftCheckbox.setChecked(isAGift);
            viewHolder.sendAsGiftCheckbox.setOnCheckedChangeListener(viewHolder);
        }
    }

    @Override
    public int getItemCount() {
        return mDeliveries.size();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView view) {
        super.onDetachedFromRecyclerView(view);
        mBus.unregister(this);
    }

    /**
     * Swaps the list by reference and rebinds every row. This also re-evaluates the gift option,
     * which depends on the row count.
     */
    public void updateDeliveries(List<Delivery> updatedOrders){

        mDeliveries = updatedOrders;

        notifyDataSetChanged();

    }

    /**
     * Holds one card's views and listens to both gift controls. The nested adapters are kept as
     * fields so each bind can replace them.
     */
    public class DeliveryOrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
        private V4_CartItemsViewAdapter cartItemsViewAdapter;
        private V4_CartMessagesViewAdapter messagesAdapter;

        private TextView storeName;
        private TextView fulfillmentDescriptor;
        private TextView eta;
        private RecyclerView deliveryMessages;
        private RecyclerView deliveryItems;

        private RelativeLayout giftOptionLayout;
        private CheckBox sendAsGiftCheckbox;
        private View sendAsGiftClickable;

        private DeliveryOrderViewHolder(View itemView) {
            super(itemView);
            storeName = (TextView)itemView.findViewById(R.id.store_name);
            fulfillmentDescriptor = (TextView)itemView.findViewById(R.id.fulfillment_descriptor);
            eta = (TextView)itemView.findViewById(R.id.store_eta);
            deliveryMessages = (RecyclerView)itemView.findViewById(R.id.delivery_messages);
            deliveryItems = (RecyclerView)itemView.findViewById(R.id.delivery_items);
            // The divider is added once per holder here; adding it in onBindViewHolder would stack
            // a decoration on every bind.
            deliveryItems.addItemDecoration(new StandardDivider(mContext));

            giftOptionLayout = (RelativeLayout)itemView.findViewById(R.id.gift_option_layout);
            sendAsGiftCheckbox = (CheckBox)itemView.findViewById(R.id.send_as_gift_checkbox);
            sendAsGiftClickable = itemView.findViewById(R.id.send_as_gift_clickable_view);
            sendAsGiftClickable.setOnClickListener(this);
            sendAsGiftCheckbox.setOnCheckedChangeListener(this);
        }

        @Override
        public void onClick(View v) {
            // toggle() flips the state and triggers onCheckedChanged, so a tap on the clickable
            // area logs and posts just like a tap on the box.
            sendAsGiftCheckbox.toggle();
        }

        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // Does not write the cart's gift flag; it only logs the new state and posts it.
            AnalyticsHelper.INSTANCE.gaCartGiftOptionToggled(mContext, isChecked);
            mBus.post(new GiftCheckboxEvent(isChecked));
        }
    }
}
