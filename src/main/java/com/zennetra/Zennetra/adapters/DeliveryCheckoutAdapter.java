/*
 * Shows one checkout card per store delivery, with the store name, the fulfillment type with its
 * time or estimate, up to five item thumbnails and a total item count. The adapter keeps its own
 * copy of the deliveries, which updateDeliveries refills, and reads cart and gifting state from
 * the App singleton while binding. Taps on a card become Otto bus events: the store id for editing
 * fulfillment, or the delivery's cart and line items for viewing more. Navigation is left to
 * whatever bus subscriber handles them.
 */
package com.zennetra.Zennetra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.events.CartReceipt;
import com.zennetra.Zennetra.events.IntValueHolder;
import com.zennetra.Zennetra.model.CartItem;
import com.zennetra.Zennetra.model.Delivery;
import com.zennetra.Zennetra.model.DeliveryOption;
import com.zennetra.Zennetra.model.GiftingModel;
import com.zennetra.Zennetra.util.OrderTools;
import com.zennetra.Zennetra.util.Tools;
import com.zennetra.Zennetra.util.UITools;

import java.util.ArrayList;
import java.util.List;

import com.squareup.otto.Bus;

public class DeliveryCheckoutAdapter extends RecyclerView.Adapter<DeliveryCheckoutAdapter.CheckoutStoreHolder> {

    private Context context;
    private List<Delivery> deliveries = new ArrayList<>();
    protected Bus eventBus;

    /**
     * The deliveries are copied, so later changes to the caller's list don't reach the adapter.
     * eventBus.register here pairs with eventBus.unregister in onDetachedFromRecyclerView.
     */
    public DeliveryCheckoutAdapter(Context context, List<Delivery> deliveries, Bus eventBus) {
        this.context = context;
        this.deliveries.clear();
        this.deliveries.addAll(deliveries);
        this.eventBus = eventBus;
        this.eventBus.register(this);
    }


    @Override
    public CheckoutStoreHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_checkout_store, parent, false);
        return new CheckoutStoreHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final CheckoutStoreHolder holder, int position) {
        final Delivery delivery = deliveries.get(position);

        // store name
        holder.storeNameText.setText(delivery.getStore().getName());

        // delivery type
        String status = "";
        // Gifting state comes from the App's cart, not from the delivery, so every card in one
        // pass sees the same gift flag and type.
        boolean isGifting = App.getInstance().getCart().isAGift();
        GiftingModel.GiftType giftType = App.getInstance().getCart().getGiftingModel().getGiftType();
        // Each bind first resets the label and disables the fulfillment card, because holders are
        // recycled; only the delivery case turns editing back on.
        holder.fulfillmentTypeText.setText(R.string.delivery_fulfillment_label);
        holder.fulfillmentTypeCard.setOnClickListener(null);
        holder.fulfillmentTypeCard.setEnabled(false);
        // Only the results 4 and 16 have branches; any other value keeps the generic label and an
        // empty status, which shows the delivery-now label below.
        switch (OrderTools.getSelectedDeliveryType(delivery.getDeliveryType())) {
            case 4: // delivery
                holder.enableFulfillmentEdit();
                holder.editLinkText.setVisibility(View.VISIBLE);
                if (isGifting) {
                    holder.deliveryTypeText.setText(R.string.gifting_delivery_header);
                    // A recipient-scheduled gift shows a fixed message instead of the cart's
                    // formatted delivery time for this store.
                    if(giftType.equals(GiftingModel.GiftType.GIFT_TYPE_SCHEDULED_BY_RECIPIENT)) {
                        status = context.getResources().getString(R.string.cart_summary_recipient_will_schedule_text);
                    } else {
                        status = App.getInstance().getCart().getFormattedDeliveryTimeForCheckout(context, delivery.getStore().getStoreId());
                    }
                } else {
                    holder.deliveryTypeText.setText(R.string.checkout_delivery);
                    status = App.getInstance().getCart().getFormattedDeliveryTimeForCheckout(context, delivery.getStore().getStoreId());
                }
                break;
            case 16: // shipping
                holder.fulfillmentTypeText.setText(R.string.shipping_fulfillment_label);
                // The first option whose type contains shipping supplies the estimate; if none
                // matches, status stays empty.
                for(DeliveryOption deliveryOption : delivery.getDeliveryOptions()){
                    if(OrderTools.containsShipping(deliveryOption.getDeliveryType())){
                        status = deliveryOption.getTimeEstimate();
                        break;
                    }
                }
                // Binding a shipping card while gifting rewrites the shared cart's gift type to
                // sender-scheduled, which later binds and other screens then read.
                if(isGifting){
                    App.getInstance().getCart().getGiftingModel().setGiftType(GiftingModel.GiftType.GIFT_TYPE_SCHEDULED_BY_SENDER);
                }
                holder.editLinkText.setVisibility(View.GONE);
                holder.deliveryTypeText.setText(context.getString(R.string.checkout_shipping));
                break;
        }
        // A null status leaves the note text from the recycled holder in place; an empty one shows
        // the delivery-now label.
        if (status != null) {
            if (status.isEmpty()) {
                holder.noteText.setText(R.string.delivery_now_label);
            } else {
                holder.noteText.setText(status);
            }
        }

        // cart items
        int itemIndex = 0;
        int totalItems = 0;
        // All five thumbnails are cleared first, so a recycled holder doesn't keep images from a
        // delivery with more items.
        holder.firstItemImage.setImageDrawable(null);
        holder.secondItemImage.setImageDrawable(null);
        holder.thirdItemImage.setImageDrawable(null);
        holder.fourthItemImage.setImageDrawable(null);
        holder.fifthItemImage.setImageDrawable(null);
        for(CartItem item : delivery.getCartItems()){
            ImageView imageView = null;
            // Items map to thumbnails in order; from the sixth item on, imageView stays null, but
            // the item still adds to the quantity total.
            switch(itemIndex++){
                case 0:
                    imageView = holder.firstItemImage;
                    break;
                case 1:
                    imageView = holder.secondItemImage;
                    break;
                case 2:
                    imageView = holder.thirdItemImage;
                    break;
                case 3:
                    imageView = holder.fourthItemImage;
                    break;
                case 4:
                    imageView = holder.fifthItemImage;
                    break;
                default:
                    break;
            }
            // The placeholder depends on the item's top category, taken from its category path.
            int placeholder = UITools.getTopCatPlaceholderRes(Tools.getTopCat(item.getCategoryPath()));
            UITools.load(context, "http:" + item.getImageUrl(), imageView, UITools.ImgixLocation.PRODUCT, UITools.ImgixSize.SMALL, placeholder);
            // The count sums quantities, not lines: two lines of 3 and 1 give 4, which picks the
            // plural form and fills the label.
            totalItems += item.getQuantity();
        }

        // item count
        holder.itemCountText.setText(context.getResources().getQuantityString(R.plurals.checkout_total_items_label, totalItems, totalItems));
    }

    /**
     * Replaces the whole copy and redraws every card; the caller's list is not kept.
     */
    public void updateDeliveries(ArrayList<Delivery> deliveries){
        this.deliveries.clear();
        this.deliveries.addAll(deliveries);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return deliveries.size();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        eventBus.unregister(this);
    }

    /**
     * Inner (non-static) holder, so its click handler can read the adapter's deliveries and bus.
     */
    public class CheckoutStoreHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView storeNameText;
        public TextView deliveryTypeText;
        public TextView itemCountText;
        public TextView fulfillmentTypeText;
        public TextView noteText;
        public CardView fulfillmentTypeCard;
        public TextView editLinkText;
        public TextView viewMoreItemsText;
        public CardView viewMoreItemsCard;
        public ImageView firstItemImage;
        public ImageView secondItemImage;
        public ImageView thirdItemImage;
        public ImageView fourthItemImage;
        public ImageView fifthItemImage;

        public CheckoutStoreHolder(View itemView) {
            super(itemView);
            deliveryTypeText = (TextView) itemView.findViewById(R.id.card_store_delivery_type);
            storeNameText = (TextView) itemView.findViewById(R.id.card_store_name);
            viewMoreItemsText = (TextView) itemView.findViewById(R.id.view_more_items);
            viewMoreItemsCard = (CardView) itemView.findViewById(R.id.view_more_items_card);
            itemCountText = (TextView) itemView.findViewById(R.id.item_count);
            firstItemImage = (ImageView) itemView.findViewById(R.id.image1);
            secondItemImage = (ImageView) itemView.findViewById(R.id.image2);
            thirdItemImage = (ImageView) itemView.findViewById(R.id.image3);
            fourthItemImage = (ImageView) itemView.findViewById(R.id.image4);
            fifthItemImage = (ImageView) itemView.findViewById(R.id.image5);
            fulfillmentTypeText = (TextView) itemView.findViewById(R.id.fulfillment_type);
            noteText = (TextView) itemView.findViewById(R.id.note);
            editLinkText = (TextView) itemView.findViewById(R.id.edit_link);
            fulfillmentTypeCard = (CardView) itemView.findViewById(R.id.fulfillment_type_card);
            // The card starts disabled and without a listener; enableFulfillmentEdit turns both on
            // for the delivery case only.
            fulfillmentTypeCard.setEnabled(false);
            viewMoreItemsText.setOnClickListener(this);
            viewMoreItemsCard.setOnClickListener(this);
            editLinkText.setOnClickListener(this);
        }

        public void enableFulfillmentEdit() {
            fulfillmentTypeCard.setOnClickListener(this);
            fulfillmentTypeCard.setEnabled(true);
        }

        @Override
        public void onClick(View v) {
            // The delivery is looked up by the holder's adapter position at tap time, so it
            // matches the card even after updateDeliveries.
            Delivery delivery = deliveries.get(getAdapterPosition());
            switch(v.getId()){
                case R.id.edit_link:
                case R.id.fulfillment_type_card:
                    // The edit link and the fulfillment card both post the store id wrapped in an
                    // IntValueHolder for whichever bus subscriber handles it.
                    eventBus.post(new IntValueHolder(delivery.getStore().getStoreId()));
                    break;
                case R.id.view_more_items:
                case R.id.view_more_items_card:
                    // Both view-more views post the delivery's cart items and line items together
                    // as a CartReceipt.
                    eventBus.post(new CartReceipt(delivery.getCartItems(), delivery.getLineItems()));
                    break;
            }
        }
    }
}
