/*
 * Shows one checkout-review card per Delivery, with the store name, a fulfillment label, the
 * delivery-type text, a time note, up to five item thumbnails and the summed item quantity. The
 * adapter keeps its own copy of the delivery list, which update replaces in full and
 * updateStoreCard replaces one store at a time. It registers with an Otto Bus when constructed and
 * unregisters when detached from the RecyclerView. Taps on a card's view-more or edit controls
 * post ViewMoreEvent or ShowSchedulingOptions on that bus. Binding reads cart and fulfillment
 * state from App.get(), and for gift shipments it also writes the gift type back to the cart's
 * gifting model.
 */
package com.zennetra.Zennetra.adapters;

import android.content.Context;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.events.ShowSchedulingOptions;
import com.zennetra.Zennetra.events.ViewMoreEvent;
import com.zennetra.Zennetra.injection.DaggerBusComponent;
import com.zennetra.Zennetra.model.Delivery;
import com.zennetra.Zennetra.model.DeliveryOption;
import com.zennetra.Zennetra.model.GiftingModel;
import com.zennetra.Zennetra.model.CartItem;
import com.zennetra.Zennetra.util.OrderTools;
import com.zennetra.Zennetra.util.Tools;
import com.zennetra.Zennetra.util.UITools;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class CheckoutReviewStoreAdapter extends RecyclerView.Adapter<CheckoutReviewStoreAdapter.CheckoutStoreOrderHolder> {
    private static final String TAG = CheckoutReviewStoreAdapter.class.getName();
    /**
     * Only this adapter changes this list, through update and updateStoreCard; click handling in
     * the holder reads it by adapter position.
     */
    private List<Delivery> mData;
    private Context mContext;
    protected Bus mBus;

    @Inject
    public CheckoutReviewStoreAdapter( Context context, List<Delivery> data) {
        // The constructor copies the caller's elements into a new list, so later changes to the
        // caller's list do not reach the adapter until update is called.
        mData = new ArrayList<>();
        mContext = context;

        mData.clear();
        mData.addAll(data);

        // Registration lets the bus deliver events to this adapter; onDetachedFromRecyclerView
        // undoes it.
        mBus = DaggerBusComponent.create().provideBus();
        mBus.register(this);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mBus.unregister(this);
    }

    /**
     * Replaces every card and triggers a full rebind, unlike updateStoreCard, which refreshes a
     * single position.
     */
    public void update(ArrayList<Delivery> deliveries) {
        mData.clear();
        mData.addAll(deliveries);
        notifyDataSetChanged();
    }

    /**
     * Given an updated Delivery, replace in place and notify.
     */
    public void updateStoreCard(Delivery newDelivery, int storeId) {
        // Linear scan for the first Delivery whose store id matches; if none matches, nothing
        // changes. With store ids 3, 7, 7 and storeId 7, only index 1 is replaced and notified.
        for(int i = 0; i < mData.size(); i++) {
            if(mData.get(i).store.store_id == storeId) {
                mData.set(i, newDelivery);
                notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public CheckoutStoreOrderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_checkout_store, parent, false);
        return new CheckoutStoreOrderHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CheckoutStoreOrderHolder holder, int position) {
        Delivery delivery = mData.get(position);
        int totalItems = 0;

        holder.storeName.setText(delivery.store.name);

        // Starts empty so that any branch that never sets a time, including the default case, ends
        // up showing the "now" label below.
        String deliveryTime = "";

        boolean isAGift = App.get().getCart().isAGift();
        GiftingModel.GiftType giftType = App.get().getCart().getGiftingModel().getGiftType();
        // Sets the label from the app-wide fulfillment choice first; the shipping branch below
        // overrides it.
        if(App.get().getSelectedFulfillmentType() == Tools.FulfillmentType.DELIVERY) {
            holder.fulfillmentType.setText(R.string.v4_delivery_fulfillment_label);
        } else {
            holder.fulfillmentType.setText(R.string.v4_pickup_fulfillment_label);
        }

        // The codes 8, 4 and 16 are handled as pickup, delivery and shipping, as the branch
        // comments say; onClick uses the same code 8 test for pickup.
        int deliveryType = OrderTools.getSelectedDeliveryType(delivery.delivery_type);
        switch (deliveryType) {
            // Pickup enables the edit card. A gift that the recipient schedules shows the
            // recipient message instead of a formatted time.
            case 8:
                //Pickup
                holder.enableOnClickListener();
                holder.editLink.setVisibility(View.VISIBLE);
                holder.deliveryType.setText(R.string.v4_checkout_pickup);

                //Hide time estimate depending on GiftingOption
                if(isAGift && giftType.equals(GiftingModel.GiftType.GIFT_TYPE_SCHEDULED_BY_RECIPIENT)) {
                    deliveryTime = mContext.getResources().getString(R.string.cart_summary_recipient_will_schedule_text);
                } else {
                    deliveryTime = App.get().getCart().getFormattedDeliveryTimeForCheckout(mContext, delivery.store.store_id);
                }
                break;
            case 4:
                //Delivery
                holder.enableOnClickListener();
                holder.editLink.setVisibility(View.VISIBLE);

                // Delivery shows gift wording and, for recipient-scheduled gifts, the recipient
                // message; a non-gift delivery always shows the formatted time.
                if(isAGift) {
                    holder.deliveryType.setText(R.string.v4_gifting_delivery_header);   //Delivery, as Gift

                    //Hide time estimate depending on GiftingOption
                    if(giftType.equals(GiftingModel.GiftType.GIFT_TYPE_SCHEDULED_BY_RECIPIENT)) {
                        deliveryTime = mContext.getResources().getString(R.string.cart_summary_recipient_will_schedule_text);
                    } else {
                        deliveryTime = App.get().getCart().getFormattedDeliveryTimeForCheckout(mContext, delivery.store.store_id);
                    }
                } else {
                    holder.deliveryType.setText(R.string.v4_checkout_delivery);
                    deliveryTime = App.get().getCart().getFormattedDeliveryTimeForCheckout(mContext, delivery.store.store_id);
                }
                break;
            // Shipping takes its time from the first delivery option whose type contains shipping;
            // if none does, the time stays empty. For a gift, binding also sets the cart's gift
            // type to sender-scheduled.
            case 16:
                //Shipping
                holder.fulfillmentType.setText(R.string.v4_shipping_fulfillment_label);
                //Set Shipping delivery time
                for(DeliveryOption opt : delivery.delivery_options) {
                    if(OrderTools.containsShipping(opt.delivery_type)) {
                        deliveryTime = opt.time_estimate;
                        break;
                    }
                }

                //Set custom delivery type for UI; toggle edit off
                if(isAGift) {
                    //Save gift type to GiftingModel
                    App.get().getCart().getGiftingModel().setGiftType(GiftingModel.GiftType.GIFT_TYPE_SCHEDULED_BY_SENDER);
                }

                //Hide edit toggle
                holder.editLinkCard.setOnClickListener(null);
                // The holder may be recycled from a pickup or delivery card that enabled the edit
                // card, so the listener is cleared and the card disabled here.
                holder.editLinkCard.setEnabled(false);
                holder.editLink.setVisibility(View.GONE);
                holder.deliveryType.setText(mContext.getString(R.string.v4_checkout_shipping));
                break;
            // An unrecognized type leaves the text and edit controls as the recycled holder last
            // set them.
            default:
                //Pass
                break;
        }

        // Null leaves the note unchanged; an empty string shows the "now" label; any other value
        // is shown as given.
        if(deliveryTime != null) {
            if(deliveryTime.isEmpty()) {
                holder.note.setText(R.string.v4_delivery_now_label);
            } else {
                holder.note.setText(deliveryTime);
            }
        }


        //Show up to 5 images for the items in this Delivery
        ImageView img = null;
        // Counts the cart items. Items 1 to 5 fill image1 to image5, later items get a null
        // target, and every item's quantity is added to totalItems. For example, quantities 2, 1
        // and 3 give three images and a total of 6.
        int position_idx = 0;
        for(CartItem item : delivery.cart_items) {
            switch(position_idx++) {
                case 0:
                    img = holder.image1;
                    break;
                case 1:
                    img = holder.image2;
                    break;
                case 2:
                    img = holder.image3;
                    break;
                case 3:
                    img = holder.image4;
                    break;
                case 4:
                    img = holder.image5;
                    break;
                default:
                    img = null;
            }

            //Load the image
            int topCatPlaceholderId = UITools.getTopCatPlaceholderRes(Tools.getTopCat(item.getCategoryPath()));
            // Puts the http: scheme in front of the stored image URL before loading.
            String url = "http:" + item.getImageUrl();
            UITools.load(mContext, url, img, UITools.ImgixLocation.PRODUCT, UITools.ImgixSize.SMALL, topCatPlaceholderId);

            totalItems += item.getQuantity();
        }
        // Blanks the slots that no item filled, so images from a recycled card don't remain. When
        // there are five or more items, position_idx is at least 5 and nothing is cleared.
        ImageView[] slots = {holder.image1, holder.image2, holder.image3, holder.image4, holder.image5};
        for(int i = position_idx; i < slots.length; i++) {
            slots[i].setImageDrawable(null);
        }
        //Display the number of items for this Delivery
        holder.itemCount.setText(mContext.getResources().getQuantityString(R.plurals.v4_checkout_total_items_label, totalItems, totalItems));
    }

    /**
     * Non-static inner class, so onClick can read the adapter's mData and mBus directly.
     */
    public class CheckoutStoreOrderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView storeName;
        public TextView itemCount;
        public TextView viewMore;
        public CardView viewMoreCard;
        public ImageView image1;
        public ImageView image2;
        public ImageView image3;
        public ImageView image4;
        public ImageView image5;
        public TextView deliveryType;
        public TextView fulfillmentType;
        public TextView note;
        public TextView editLink;
        public CardView editLinkCard;

        public CheckoutStoreOrderHolder(View itemView) {
            super(itemView);

            deliveryType = (TextView) itemView.findViewById(R.id.card_store_delivery_type);
            storeName = (TextView) itemView.findViewById(R.id.card_store_name);
            viewMore = (TextView) itemView.findViewById(R.id.view_more_items);
            viewMoreCard = (CardView) itemView.findViewById(R.id.view_more_items_card);
            itemCount = (TextView) itemView.findViewById(R.id.item_count);
            image1 = (ImageView) itemView.findViewById(R.id.image1);
            image2 = (ImageView) itemView.findViewById(R.id.image2);
            image3 = (ImageView) itemView.findViewById(R.id.image3);
            image4 = (ImageView) itemView.findViewById(R.id.image4);
            image5 = (ImageView) itemView.findViewById(R.id.image5);
            fulfillmentType = (TextView) itemView.findViewById(R.id.fulfillment_type);
            note = (TextView) itemView.findViewById(R.id.note);
            editLink = (TextView) itemView.findViewById(R.id.edit_link);
            editLinkCard = (CardView) itemView.findViewById(R.id.fulfillment_type_card);

            //Disable card onClick until the deliveryType is known
            editLinkCard.setEnabled(false);

            // These three views always get the listener. The edit card gets it only through
            // enableOnClickListener, so shipping cards stay inert.
            viewMore.setOnClickListener(this);
            viewMoreCard.setOnClickListener(this);
            editLink.setOnClickListener(this);
        }

        /**
         * Called during binding for pickup and delivery cards; shipping binding undoes it.
         */
        public void enableOnClickListener() {
            editLinkCard.setOnClickListener(this);
            editLinkCard.setEnabled(true);
        }

        @Override
        public void onClick(View v) {
            // Looks the Delivery up by the holder's current adapter position, so a click sees data
            // replaced after binding.
            Delivery delivery = mData.get(getAdapterPosition());
            switch (v.getId()) {
                case R.id.view_more_items:
                case R.id.view_more_items_card:
                    mBus.post(new ViewMoreEvent(delivery.cart_items));
                    break;
                case R.id.fulfillment_type_card:
                case R.id.edit_link:
                    //Edit the fulfillment type for this Delivery
                    int deliveryType = OrderTools.getSelectedDeliveryType(delivery.delivery_type);
                    // Sends the store id and a pickup flag so the subscriber can show scheduling
                    // for that store.
                    boolean isPickup = (deliveryType == 8);
                    mBus.post(new ShowSchedulingOptions(delivery.store.store_id, isPickup));

                    break;
            }
        }
    }
}
