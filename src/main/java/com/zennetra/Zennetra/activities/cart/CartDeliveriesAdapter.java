/*
 * Renders one card per delivery in the cart, showing its store, subtotal, fee, optional ETA,
 * messages, nested item list, gift option and last-call banner. setCart swaps the data and rebinds
 * every card, while binding reads store, ETA and gift state from the App singleton. The adapter
 * registers on the event bus when built and unregisters when detached from its RecyclerView. While
 * registered, last-call ticks refresh cards whose store still has time left, and one analytics
 * event is sent. Gift checkbox changes are posted to the same bus as a BooleanHolder.
 */
package com.zennetra.Zennetra.activities.cart;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.analytics.AnalyticsTracker;
import com.zennetra.Zennetra.events.BooleanHolder;
import com.zennetra.Zennetra.model.Cart;
import com.zennetra.Zennetra.model.CartItem;
import com.zennetra.Zennetra.model.Delivery;
import com.zennetra.Zennetra.model.Error;
import com.zennetra.Zennetra.model.EtaModel;
import com.zennetra.Zennetra.model.Store;
import com.zennetra.Zennetra.storeui.LastCall;
import com.zennetra.Zennetra.ui.StandardDivider;
import com.zennetra.Zennetra.util.OrderTools;
import com.zennetra.Zennetra.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

public class CartDeliveriesAdapter extends RecyclerView.Adapter<CartDeliveriesAdapter.DeliveryViewHolder> {

    private final Bus bus;
    private final Context context;
    private final CartActivity activity;
    /**
     * Starts as a new Cart so getItemCount has data to read before setCart is called.
     */
    private Cart cart = new Cart();
    /**
     * On API 27 and up, ticks refresh single rows with notifyItemChanged; below that, the whole
     * list is rebound.
     */
    private final boolean useItemChanges = Tools.isApiOrGreater(27);
    /**
     * Set once the last-call analytics event has gone out and never reset, so the event is sent at
     * most once per adapter.
     */
    private boolean countdownSent = false;

    public class DeliveryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        private final TextView
                storeName,
                orderTotal,
                deliveryFeeLabel,
                deliveryFeeValue,
                lastCallText,
                etaText;
        private final RecyclerView messagesView, itemsView;

        private CartMessagesAdapter messagesAdapter;
        private CartAdapter itemsAdapter;

        private final RelativeLayout giftLayout;
        private final CheckBox giftCheckbox;
        private final View giftClickableView;

        private DeliveryViewHolder(final View view) {

            super(view);

            storeName = (TextView) view.findViewById(R.id.store_name);
            orderTotal = (TextView) view.findViewById(R.id.store_order_total);
            deliveryFeeLabel = (TextView) view.findViewById(R.id.store_delivery_fee_label);
            deliveryFeeValue = (TextView) view.findViewById(R.id.store_delivery_fee_value);
            etaText = (TextView) view.findViewById(R.id.store_eta);
            messagesView = (RecyclerView) view.findViewById(R.id.delivery_messages);
            itemsView = (RecyclerView) view.findViewById(R.id.delivery_items);
            // Added here, once per holder, rather than on bind, so recycled rows don't stack
            // dividers.
            itemsView.addItemDecoration(new StandardDivider(context));

            giftLayout = (RelativeLayout) view.findViewById(R.id.gift_option_layout);
            giftCheckbox = (CheckBox) view.findViewById(R.id.send_as_gift_checkbox);
            giftClickableView = view.findViewById(R.id.send_as_gift_clickable_view);
            lastCallText = (TextView) view.findViewById(R.id.last_call);

            // A tap on the wider clickable area toggles the checkbox, which then runs
            // onCheckedChanged.
            giftClickableView.setOnClickListener(this);
            giftCheckbox.setOnCheckedChangeListener(this);
        }

        @Override
        public void onClick(View view) {
            giftCheckbox.toggle();
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Each change is both tracked and posted to the bus, whether it came from the checkbox
            // or the clickable area.
            AnalyticsTracker.instance.trackGiftingToggled(context, isChecked);
            bus.post(new BooleanHolder(isChecked));
        }
    }

    public CartDeliveriesAdapter(final Context context, final CartActivity activity, final Bus bus) {
        this.context = context;
        this.activity = activity;
        this.bus = bus;
        // Pairs with the unregister in onDetachedFromRecyclerView; it also lets last-call ticks arrive.
        bus.register(this);
    }

    @Override
    public void onBindViewHolder(final DeliveryViewHolder holder, final int position) {
        final Delivery delivery = (Delivery) cart.getDeliveries().get(position);
        String deliveryType;
        boolean willBeOnDemandDelivery = false;

        holder.storeName.setText(delivery.getStore().getName());

        // set order total
        if (Tools.notEmpty(delivery.getLineItems())) {
            holder.orderTotal.setText(delivery.getLineItems("item_subtotal"));
        }

        // set delivery fee label and value
        deliveryType = OrderTools.getDeliveryType(delivery.getDeliveryType());
        // Delivery sets the "delivery by" label, and Shipping sets the shipping label. Shipping is
        // the only type that rules out an ETA. Any other type leaves the label untouched but still
        // counts as on-demand.
        switch (deliveryType) {
            case "Delivery":
                holder.deliveryFeeLabel.setText(context.getText(R.string.delivery_by_label));
                willBeOnDemandDelivery = true;
                break;
            case "Shipping":
                holder.deliveryFeeLabel.setText(context.getText(R.string.shipping_from_label));
                break;
            default:
                willBeOnDemandDelivery = true;
                break;
        }
        // The fee is looked up by the delivery's own type and shown with a dollar sign prefix.
        holder.deliveryFeeValue.setText("$" + OrderTools.formatDoubleToPrice(delivery.getFee(delivery.getDeliveryType())));

        // The ETA row shows only when all four conditions hold: the type is not Shipping, the app
        // has ETAs, the delivery need not be scheduled, and its type contains on-demand. The store
        // id is turned into a string key, and a store with no entry gets the default text.
        if (willBeOnDemandDelivery && App.getInstance().hasEtas() && !delivery.getMustSchedule() && OrderTools.containsOnDemand(delivery.getDeliveryType())) {

            EtaModel etaModel = App.getInstance().getEtaForStore("" + delivery.getStore().getStoreId());

            holder.etaText.setVisibility(View.VISIBLE);

            if (etaModel != null) {
                holder.etaText.setText(Html.fromHtml(context.getString(R.string.store_eta_cart, etaModel.getDisplay())));
            } else {
                holder.etaText.setText(Html.fromHtml(context.getString(R.string.store_eta_default)));
            }

        } else {
            holder.etaText.setVisibility(View.GONE);
        }

        // handle messages and errors
        final List<Error> errors = delivery.getErrors();
        final List<String> messages = delivery.getMessages();
        // Errors are added first, then plain messages, each wrapped as a CartMessage.
        List<CartMessage> cartMessages = new ArrayList<>();

        if (errors != null) {
            for (Error error : errors) {
                cartMessages.add(new CartMessage(true, error.getError()));
            }
        }

        if (messages != null) {
            for (String message : messages) {
                cartMessages.add(new CartMessage(true, message));
            }
        }

        if (!cartMessages.isEmpty()) {
            holder.messagesView.setVisibility(View.VISIBLE);
            // A new messages adapter is built on each bind and carries the store, so a tap on a
            // message can open that store's search.
            holder.messagesAdapter = new CartMessagesAdapter(activity, delivery.getStore(), cartMessages);
            holder.messagesView.setAdapter(holder.messagesAdapter);
            holder.messagesView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        } else {
            holder.messagesView.setVisibility(View.GONE);
        }

        // handle cart items
        final List<CartItem> cartItems = delivery.getCartItems();

        if (cartItems != null && !cartItems.isEmpty()) {

            // A null coded-message list is replaced with an empty one before it reaches
            // CartAdapter.
            List codedMessageList = delivery.getCodedMessages();

            if (codedMessageList == null) {
                codedMessageList = new ArrayList<>();
            }

            // True only for a cart with one delivery and at most two items. For example, one
            // delivery with 2 items gives true, and with 3 items gives false.
            boolean allFewItems = cart.getDeliveries().size() <= 1 && cartItems.size() <= 2;

            holder.itemsAdapter = new CartAdapter(activity, cartItems, codedMessageList, allFewItems, bus);
            holder.itemsView.setAdapter(holder.itemsAdapter);
            holder.itemsView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        } else {
            // Clearing the adapter keeps a recycled holder from showing another delivery's items.
            holder.itemsAdapter = null;
            holder.itemsView.setAdapter(null);
        }

        // Gifting is allowed only if the store is found in the App's store list; an unknown id
        // leaves it off.
        Store store = App.getInstance().findStoreById(delivery.getStore().getStoreId());
        boolean allowsGifting = false;
        if (store != null) {
            allowsGifting = store.getAllowsGifting();
        }
        // The gift option appears only when the cart has at most one delivery.
        if (getItemCount() <= 1 && allowsGifting) {
            holder.giftLayout.setVisibility(View.VISIBLE);
            boolean isAGift = App.getInstance().getCart().isAGift();
            // The listener is removed while the saved gift state is applied, then restored. This
            // stops binding from being tracked and posted as a user toggle.
            holder.giftCheckbox.setOnCheckedChangeListener(null);
            holder.giftCheckbox.setChecked(isAGift);
            holder.giftCheckbox.setOnCheckedChangeListener(holder);

            if (isAGift) {
                // The description states what a tap will do: deselect when already a gift, select
                // otherwise.
                holder.giftClickableView.setContentDescription(activity.getString(R.string.accessibility_deselect_as_gift));
            } else {
                holder.giftClickableView.setContentDescription(activity.getString(R.string.accessibility_select_as_gift));
            }
        } else {
            holder.giftLayout.setVisibility(View.GONE);
        }

        // last call banner
        holder.lastCallText.setOnClickListener(null);
        holder.lastCallText.setVisibility(View.GONE);
        LastCall.bindLastCall(context, holder.lastCallText, delivery.getStore().getStoreId(), "-1", LastCall.Screen.CART);


    }

    @Override
    public DeliveryViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_order_view, parent, false);
        return new DeliveryViewHolder(itemView);
    }

    public void setCart(final Cart cart) {
        this.cart = cart;
        // Rebinds every card, because no diffing is done.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return cart.getDeliveries().size();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Stops tick events from reaching this adapter once it leaves the RecyclerView.
        bus.unregister(this);
    }

    @Subscribe
    public void onStoreCountDownEvent(LastCall.LastCallTickEvent event) {
        // Close times are collected only until the analytics event has been sent.
        final HashMap<Delivery, Long> deliveries = new HashMap<>();
        for (int i = 0; i < cart.getDeliveries().size(); i++) {
            final Delivery delivery = (Delivery) cart.getDeliveries().get(i);
            if (delivery.getStore() != null) {
                int storeId = delivery.getStore().getStoreId();
                // Only deliveries whose store reports zero or more milliseconds until close are
                // refreshed or recorded; a negative value skips that delivery.
                if (LastCall.millisUntilClose(storeId) >= 0) {
                    if (!countdownSent) {
                        deliveries.put(delivery, LastCall.millisUntilClose(storeId));
                    }
                    if (useItemChanges) {
                        notifyItemChanged(i);
                    } else {
                        // On older APIs each qualifying delivery triggers a full rebind, so two
                        // such stores rebind the whole list twice per tick.
                        notifyDataSetChanged();
                    }
                }
            }
        }
        // Sent only when at least one store qualified. A tick with none leaves countdownSent
        // false, so a later tick can still send the event.
        if(!countdownSent && deliveries.size() > 0) {
            countdownSent = true;
            AnalyticsTracker.trackCartLastCall(context, App.getInstance().getCart().cart_items, deliveries);
        }
    }
}
