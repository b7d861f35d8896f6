/*
 * Shows each store's part of an order as a card in a RecyclerView. Each card has a four-step
 * progress tracker, store contact details, a scheduling note, a tracking link, a cancel button and
 * up to four item thumbnails. The adapter keeps its own copy of the StoreOrder list, and update()
 * replaces that copy and rebinds every card. Clicks inside a card post events on a Bus that the
 * constructor obtains and registers; cancel calls straight into the hosting OrderSummaryActivity
 * instead. Each holder remembers its last tracker step, so a rebind animates from that step to the
 * one the new status maps to.
 */
package com.zennetra.Zennetra.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.activities.ordersummary.AnimateDeliveryStateChanges;
import com.zennetra.Zennetra.activities.ordersummary.OrderSummaryActivity;
import com.zennetra.Zennetra.analytics.ApHelper;
import com.zennetra.Zennetra.events.CallStoreEvent;
import com.zennetra.Zennetra.events.DirectionsRequestEvent;
import com.zennetra.Zennetra.events.TrackingViewEvent;
import com.zennetra.Zennetra.events.ViewOrderSummaryDetailsEvent;
import com.zennetra.Zennetra.injection.DaggerBusComponent;
import com.zennetra.Zennetra.model.Address;
import com.zennetra.Zennetra.model.Shipment;
import com.zennetra.Zennetra.model.StoreOrder;
import com.zennetra.Zennetra.model.OrderItem;
import com.zennetra.Zennetra.util.OrderTools;
import com.zennetra.Zennetra.util.Tools;
import com.zennetra.Zennetra.util.UITools;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

public class OrderSummaryStoreAdapter extends RecyclerView.Adapter<OrderSummaryStoreAdapter.StoreOrderHolder> {
    private static final String TAG = OrderSummaryStoreAdapter.class.getName();
    /**
     * Every holder's click listeners post through this instance, so only subscribers registered on
     * this same Bus receive the tracking, directions, call and details events.
     */
    public Bus mBus;
    /**
     * The adapter's own list, filled by copying element references from the caller's list. Later
     * changes to the caller's list are not shown until one of the update methods replaces these
     * contents.
     */
    private List<StoreOrder> mData = new ArrayList<>();
    private Context mContext;
    private int mOrderId;
    /**
     * Must be non-null whenever a card is bound, because onBindViewHolder reads its minimum age
     * requirement for the shipping notice on every card.
     */
    private Address mDeliveryAddress;
    /**
     * Read only in the default (neither pickup nor shipping) delivery branch of onBindViewHolder.
     */
    private boolean mIsGift;

    @Inject
    public OrderSummaryStoreAdapter(Context c, int orderId, List<StoreOrder> storeOrders, Address deliveryAddress, boolean isGift) {
        mContext = c;
        mOrderId = orderId;
        this.mData.clear();
        this.mData.addAll(storeOrders);
        this.mDeliveryAddress = deliveryAddress;
        mIsGift = isGift;

        // Registration happens only here and is undone in onDetachedFromRecyclerView. Because of
        // that, reattaching this same adapter instance does not register it again.
        mBus = DaggerBusComponent.create().provideBus();
        mBus.register(this);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // After this the adapter no longer receives bus events. Holders still post to mBus, since
        // they use the field and not the registration.
        mBus.unregister(this);
    }

    /**
     * Replaces all rows and rebinds every visible card. Holders keep their mCurrentStatus, so a
     * card that is rebound animates from its previous tracker step. Passing null makes
     * ArrayList.addAll throw.
     */
    public void update(ArrayList<StoreOrder> storeOrders) {
        this.mData.clear();
        this.mData.addAll(storeOrders);
        notifyDataSetChanged();
    }

    /**
     * Before replacing the rows, pairs each new store order with the old one that has the same
     * store_id and notes a "store name: status label" line when the two statuses differ. For
     * example, if store 5 moved from status 2 to status 3, one line is collected for store 5.
     * Stores that are new to the list or whose status is unchanged add nothing.
     */
    public void update(ArrayList<StoreOrder> storeOrders, View view) {
        ArrayList<String> changedStatusForDialog = new ArrayList<>();
        for (StoreOrder newStoreOrder : storeOrders) {
            int val = newStoreOrder.getStore().store_id;
            for (StoreOrder oldStoreOrder : mData) {
                if (val == oldStoreOrder.getStore().store_id) {
                    if (newStoreOrder.getStatus() != oldStoreOrder.getStatus()) {
                        changedStatusForDialog.add(newStoreOrder.getStore().name + ": " + newStoreOrder.getStatusLabel());
                    }
                    // Stops at the first old order with a matching store_id, so a duplicate
                    // store_id in the old list is never compared.
                    break;
                }
            }
        }

        this.mData.clear();
        this.mData.addAll(storeOrders);

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public StoreOrderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each card is inflated without being attached to its parent; RecyclerView adds it itself.
        StoreOrderHolder holder = new StoreOrderHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.v4_card_order_summary_store, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(StoreOrderHolder holder, int position) {
        StoreOrder storeOrder = mData.get(position);

        // Cards are numbered only when there is more than one store order. The 1-based number is
        // kept in holder.position for the cancel label, and -1 marks the single-order case that
        // handleCancel leaves unnumbered.
        if (mData.size() > 1) {
            holder.position = position + 1;
            holder.orderStatusHeader.setText(mContext.getResources().getString(R.string.v4_summary_multiple_order_status_header, (position + 1)));
        } else {
            holder.position = -1;
        }

        holder.storeOrder = storeOrder;
        // A delivery counts as scheduled only when the deliver-at label is both non-null and
        // non-empty.
        boolean isScheduled = storeOrder.getDeliverAtLabel() != null && !storeOrder.getDeliverAtLabel().isEmpty();
        // Container Info
        holder.storeName.setText(storeOrder.getStore().name);

        // Store Info
        holder.storeName.setText(Tools.getStringOrNA(storeOrder.getStore().name));
        // The displayed number is formatted for the device's default country. The unformatted
        // value is stored separately in storePhoneString and is what the call event carries.
        holder.storePhone.setText(PhoneNumberUtils.formatNumber(Tools.getStringOrNA(storeOrder.getStore().phone), Locale.getDefault().getCountry()));
        holder.storePhoneString = storeOrder.getStore().phone;

        holder.total.setText(storeOrder.getOrderTotal());
        // The minimum age is formatted into the shipping notice on every card, whatever its
        // delivery type.
        holder.shippingNoticeText.setText(mContext.getString(R.string.v4_summary_notice_shipping, mDeliveryAddress.getMinimumAgeRequirement()));

        // delivery type 16 is shipping, 8 is pickup
        boolean isShipping = OrderTools.getSelectedDeliveryType(storeOrder.getDeliveryType()) == 16;
        // The delivery type selected from the order's value decides the tracker mapping, the card
        // layout and the cancel label. canceled suppresses the tracker mapping entirely.
        boolean isPickup = OrderTools.getSelectedDeliveryType(storeOrder.getDeliveryType()) == 8;
        boolean canceled = OrderTools.isVoided(storeOrder.getStatus());

        // A new animator is built on each bind around this holder's views. Its final flags tell it
        // whether the order is pickup or shipping and whether it is voided.
        AnimateDeliveryStateChanges animateDeliveryStateChanges = new AnimateDeliveryStateChanges(
                holder.mPlacedCircle, holder.mPackageCircle, holder.mEnRouteCircle, holder.mDeliveredCircle, mContext,
                holder.grayStatusBar, holder.placedImage, holder.packedImage, holder.enrouteImage, holder.deliveredImage,
                holder.placedText, holder.packedText, holder.enrouteText, holder.deliveredText, isPickup || isShipping, canceled
        );
        Log.i(TAG, "CALLED ADAPTER!");

        // animation steps: 0 placed, 1 packed, 2 en route, 3 delivered
        if (isPickup && !canceled) {
            switch (storeOrder.getStatus()) {
                case 6:
                    animateDeliveryStateChanges.performUpdateAnimation(holder.mCurrentStatus, 3);
                    // Recording the step after the animation is what lets the next bind of this
                    // holder animate from here rather than from the start.
                    holder.mCurrentStatus = 3;
                    break;
                case 60:
                    animateDeliveryStateChanges.performUpdateAnimation(holder.mCurrentStatus, 1);
                    holder.mCurrentStatus = 1;
                    break;
                default:
                    // In every default case the placed circle is painted as a new solid black oval
                    // before the animation to step 0.
                    holder.mPlacedCircle.setBackground(drawBlackCircle());
                    animateDeliveryStateChanges.performUpdateAnimation(holder.mCurrentStatus, 0);
                    holder.mCurrentStatus = 0;
                    break;
            }
        } else if (isShipping && !canceled) {
            // For shipping, status 2 moves to step 1 and 6 or 70 move to step 3. Step 2 is never
            // reached because the en-route row is hidden for this type.
            switch (storeOrder.getStatus()) {
                // move to packaging
                case 2:
                    animateDeliveryStateChanges.performUpdateAnimation(holder.mCurrentStatus, 1);
                    holder.mCurrentStatus = 1;
                    break;
                case 6:
                case 70:
                    animateDeliveryStateChanges.performUpdateAnimation(holder.mCurrentStatus, 3);
                    holder.mCurrentStatus = 3;
                    break;
                default:
                    holder.mPlacedCircle.setBackground(drawBlackCircle());
                    animateDeliveryStateChanges.performUpdateAnimation(holder.mCurrentStatus, 0);
                    holder.mCurrentStatus = 0;
                    break;
            }
        } else if (!canceled) {
            // For ordinary delivery, the only type that uses all four steps, 2 maps to step 1, 3
            // or 4 to step 2, and 6 or 70 to step 3. When an order is canceled, none of the three
            // switches runs, so mCurrentStatus keeps its previous value.
            switch (storeOrder.getStatus()) {
                // move to packaging
                case 2:
                    animateDeliveryStateChanges.performUpdateAnimation(holder.mCurrentStatus, 1);
                    holder.mCurrentStatus = 1;
                    break;
                case 3:
                case 4:
                    animateDeliveryStateChanges.performUpdateAnimation(holder.mCurrentStatus, 2);
                    holder.mCurrentStatus = 2;
                    break;
                case 6:
                case 70:
                    animateDeliveryStateChanges.performUpdateAnimation(holder.mCurrentStatus, 3);
                    holder.mCurrentStatus = 3;
                    break;
                default:
                    holder.mPlacedCircle.setBackground(drawBlackCircle());
                    animateDeliveryStateChanges.performUpdateAnimation(holder.mCurrentStatus, 0);
                    holder.mCurrentStatus = 0;
                    break;
            }
        }

        // Holders are recycled, so the schedule views are hidden first and only the pickup and
        // delivery branches show them again.
        holder.scheduledDeliveryCard.setVisibility(View.GONE);
        holder.scheduledDeliveryLabel.setVisibility(View.GONE);
        switch (OrderTools.getSelectedDeliveryType(storeOrder.getDeliveryType())) {
            // Pickup hides the en-route row, leaving three steps. It relabels the packed and
            // delivered steps for pickup and shows the directions link.
            case 8: // pickup
                holder.orderStatusLayout.setVisibility(View.VISIBLE);
                holder.directionsLink.setVisibility(View.VISIBLE);
                if (isScheduled) {
                    holder.scheduledDeliveryCard.setVisibility(View.VISIBLE);
                    holder.scheduledDeliveryLabel.setVisibility(View.VISIBLE);
                    holder.scheduledDeliveryLabel.setText(Html.fromHtml(mContext.getString(R.string.v4_summary_generic_schedule_message, storeOrder.getDeliverAtLabel())));
                }

                holder.enrouteLayout.setVisibility(View.GONE);
                holder.shippingDeliveryNotice.setVisibility(View.GONE);
                holder.packedImage.setImageResource(R.drawable.ready_for_pickup_image);
                holder.packedText.setText(mContext.getString(R.string.v4_summary_ready_for_pickup_status));
                holder.deliveredText.setText(mContext.getString(R.string.v4_summary_pickup_completed));
                holder.storeInfoHeader.setText(mContext.getString(R.string.summary_pickup_address_header));
                holder.cancelOrder.setText(mContext.getString(R.string.summary_cancel_split_pickup_button_text));

                // forceShow is false here, so the tracking card and its divider are always hidden
                // for pickup.
                showTrackingView(storeOrder.getShipments(), holder, false);
                break;
            // Shipping sets the notice to hidden and then visible a few lines later, so the notice
            // ends up shown. Only this branch passes forceShow true, which lets the tracking card
            // appear.
            case 16: // shipping
                holder.orderStatusLayout.setVisibility(View.VISIBLE);
                holder.directionsLink.setVisibility(View.GONE);
                holder.enrouteLayout.setVisibility(View.GONE);
                holder.shippingDeliveryNotice.setVisibility(View.GONE);
                holder.packedImage.setImageResource(R.drawable.packing_status);
                holder.packedText.setText(mContext.getString(R.string.shipping_order_packed_status));
                holder.storeInfoHeader.setText(mContext.getString(R.string.v4_summary_shipping_store_header));
                holder.deliveredImage.setImageResource(R.drawable.delivered_shipping_status);
                holder.deliveredText.setText(mContext.getString(R.string.shipped_status));
                holder.shippingDeliveryNotice.setVisibility(View.VISIBLE);
                holder.cancelOrder.setText(mContext.getString(R.string.summary_cancel_split_shipping_button_text));

                // Whether the tracking card actually shows still depends on the shipments list;
                // see showTrackingView.
                showTrackingView(storeOrder.getShipments(), holder, true);
                break;
            default:
                // normal delivery
                showTrackingView(storeOrder.getShipments(), holder, false);
                holder.orderStatusLayout.setVisibility(View.VISIBLE);
                holder.directionsLink.setVisibility(View.GONE);
                holder.enrouteLayout.setVisibility(View.VISIBLE);
                if (isScheduled) {
                    holder.scheduledDeliveryCard.setVisibility(View.VISIBLE);
                    holder.scheduledDeliveryLabel.setVisibility(View.VISIBLE);
                    holder.scheduledDeliveryLabel.setText(Html.fromHtml(mContext.getString(R.string.v4_summary_generic_schedule_message, storeOrder.getDeliverAtLabel())));
                }
                holder.shippingDeliveryNotice.setVisibility(View.GONE);
                if (mIsGift) {
                    holder.shippingDeliveryNotice.setVisibility(View.GONE);
                }
                holder.cancelOrder.setText(mContext.getString(R.string.summary_cancel_split_delivery_button_text));
        }

        // Check if status is void and handle accordingly
        if (canceled) {
            // This runs after the delivery-type branch so its changes win. The packed step becomes
            // a red "canceled" entry, the en-route row is hidden, and the schedule views are
            // hidden even if a branch above showed them.
            holder.packedImage.setImageResource(R.drawable.order_status_cancel_icon);
            holder.packedText.setText(mContext.getString(R.string.summary_canceled_status));
            holder.packedText.setTextColor(mContext.getResources().getColor(R.color.v4_zennetra_red));
            holder.enrouteLayout.setVisibility(View.GONE);
            animateDeliveryStateChanges.showCanceledStatus();
            holder.scheduledDeliveryCard.setVisibility(View.GONE);
            holder.scheduledDeliveryLabel.setVisibility(View.GONE);
        }

        // Hide cancel button when feature is disabled
        if (App.get().isCancelEnabled() && storeOrder.isUserAdjustable()) {
            // The cancel button and its divider appear only when the app-wide flag is on and the
            // order says it can be adjusted by the user.
            holder.cancelButtonDivider.setVisibility(View.VISIBLE);
            holder.cancelOrder.setVisibility(View.VISIBLE);
        } else {
            holder.cancelButtonDivider.setVisibility(View.GONE);
            holder.cancelOrder.setVisibility(View.GONE);
        }

        // Bind order item previews
        final int mNumItemsToShow = 4;
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setAutoMeasureEnabled(true);

        // All thumbnails and the overflow count are hidden first, then one slot is shown for each
        // available item, up to four. For example, 6 items show four thumbnails and an overflow
        // count of 6 - 4 = 2, appended to "" so it reaches the string resource as text.
        List<OrderItem> items = storeOrder.getOrderItems();
        int numItems = items.size();
        holder.item1.setVisibility(View.GONE);
        holder.item2.setVisibility(View.GONE);
        holder.item3.setVisibility(View.GONE);
        holder.item4.setVisibility(View.GONE);
        holder.itemsNotShowCount.setVisibility(View.GONE);

        if (numItems >= 1) {
            holder.item1.setVisibility(View.VISIBLE);
            // The placeholder comes from the top category of the item's category path. The image
            // is requested at the small product size.
            String topCat = Tools.getTopCat(items.get(0).getCategoryPath());
            int placeholderRes = UITools.getTopCatPlaceholderRes(topCat);
            UITools.load(mContext, "http:" + items.get(0).getImageUrl(), holder.item1, UITools.ImgixLocation.PRODUCT, UITools.ImgixSize.SMALL, placeholderRes);
        }

        if (numItems >= 2) {
            holder.item2.setVisibility(View.VISIBLE);
            String topCat = Tools.getTopCat(items.get(1).getCategoryPath());
            int placeholderRes = UITools.getTopCatPlaceholderRes(topCat);
            UITools.load(mContext, "http:" + items.get(1).getImageUrl(), holder.item2, UITools.ImgixLocation.PRODUCT, UITools.ImgixSize.SMALL, placeholderRes);
        }

        if (numItems >= 3) {
            holder.item3.setVisibility(View.VISIBLE);
            String topCat = Tools.getTopCat(items.get(2).getCategoryPath());
            int placeholderRes = UITools.getTopCatPlaceholderRes(topCat);
            UITools.load(mContext, "http:" + items.get(2).getImageUrl(), holder.item3, UITools.ImgixLocation.PRODUCT, UITools.ImgixSize.SMALL, placeholderRes);
        }

        if (numItems >= 4) {
            holder.item4.setVisibility(View.VISIBLE);
            String topCat = Tools.getTopCat(items.get(3).getCategoryPath());
            int placeholderRes = UITools.getTopCatPlaceholderRes(topCat);
            UITools.load(mContext, "http:" + items.get(3).getImageUrl(), holder.item4, UITools.ImgixLocation.PRODUCT, UITools.ImgixSize.SMALL, placeholderRes);
        }

        // The overflow label appears only for five or more items, so its count is always at least
        // 1.
        if (numItems >= 5) {
            holder.itemsNotShowCount.setVisibility(View.VISIBLE);
            holder.itemsNotShowCount.setText(mContext.getResources()
                    .getString(R.string.summary_total_items_not_shown, numItems - mNumItemsToShow + ""));
        }

        // Marks the address and store area as sensitive on every bind, in addition to the same
        // call in the holder constructor.
        ApHelper.INSTANCE.markViewAsSensitive(holder.deliveryAddressStoreLayout);
    }

    /**
     * The tracking card and its divider show only when forceShow is true and the shipment list
     * passes all three checks. The list must be accepted by Tools.notEmpty, must not be empty, and
     * must not be a single shipment whose tracking URL fails Tools.notEmpty. For example, one
     * shipment without a URL hides the card, while two shipments show it whatever their URLs.
     */
    private void showTrackingView(List<Shipment> shipments, StoreOrderHolder holder, boolean forceShow) {
        boolean isVisible = forceShow;
        if (isVisible && (!Tools.notEmpty(shipments) || (shipments.size() == 0) || (shipments.size() == 1 && !Tools.notEmpty(shipments.get(0).getTrackingUrl())))) {
            isVisible = false;
        }
        holder.trackingLinkDivider.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        holder.viewOrderTrackingCard.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds a fresh solid black oval with a 1-pixel black stroke on each call, so no drawable is
     * shared between cards.
     */
    private GradientDrawable drawBlackCircle() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(mContext.getResources().getColor(R.color.black));
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setStroke(1, mContext.getResources().getColor(R.color.black));
        return drawable;
    }

    /**
     * The class is non-static so its listeners can reach the adapter's mBus and mContext.
     * storeOrder, storePhoneString and position are overwritten on each bind, and the click
     * handlers read them at click time, so a click always acts on the order last bound to this
     * card. mCurrentStatus starts at -1 before the first bind.
     */
    public class StoreOrderHolder extends RecyclerView.ViewHolder {
        public View mPlacedCircle;
        public View mPackageCircle;
        public View mEnRouteCircle;
        public View mDeliveredCircle;
        public CardView scheduledDeliveryCard;
        public TextView scheduledDeliveryLabel;
        public TextView shippingDeliveryNotice;

        public View trackingLinkDivider;
        public TextView orderStatusHeader;
        public TextView storeInfoHeader;
        public TextView itemsNotShowCount;

        public LinearLayout orderStatusLayout;

        public StoreOrder storeOrder;

        // Layouts
        public LinearLayout mapRelativeLayout;
        public LinearLayout deliveryAddressStoreLayout;
        public CardView viewMoreItemsCard;
        public CardView viewOrderTrackingCard;
        public LinearLayout enrouteLayout;

        // Animations
        public int mCurrentStatus = -1;
        public ProgressBar grayStatusBar;

        // Image Views
        public ImageView placedImage;
        public ImageView packedImage;
        public ImageView enrouteImage;
        public ImageView deliveredImage;
        public ImageView item1;
        public ImageView item2;
        public ImageView item3;
        public ImageView item4;

        // Text Views
        public TextView placedText;
        public TextView packedText;
        public TextView enrouteText;
        public TextView deliveredText;
        public TextView storeName;
        public TextView storePhone;
        public TextView shippingNoticeText;
        public String storePhoneString;
        public TextView total;
        public TextView directionsLink;
        // Buttons
        public Button cancelOrder;
        public View cancelButtonDivider;
        /**
         * -1 means the card is unnumbered; otherwise it holds the 1-based card number that
         * onBindViewHolder sets.
         */
        public int position = -1;

        /**
         * Looks up every child view once per inflated card and attaches listeners that stay in
         * place as the holder is recycled.
         */
        public StoreOrderHolder(View itemView) {
            super(itemView);
            enrouteLayout = (LinearLayout)itemView.findViewById(R.id.enroute_layout);
            orderStatusLayout = (LinearLayout)itemView.findViewById(R.id.order_status_layout);
            grayStatusBar = (ProgressBar)itemView.findViewById(R.id.gray_status_line);

            scheduledDeliveryCard = (CardView)itemView.findViewById(R.id.scheduled_delivery_card);
            scheduledDeliveryLabel = (TextView)itemView.findViewById(R.id.scheduled_delivery_label);
            orderStatusHeader = (TextView)itemView.findViewById(R.id.order_status_message);
            shippingDeliveryNotice = (TextView)itemView.findViewById(R.id.shipping_notice_text);
            mPackageCircle = (View)itemView.findViewById(R.id.packaged_circle);
            mPlacedCircle = (View)itemView.findViewById(R.id.placed_circle);
            mEnRouteCircle = (View)itemView.findViewById(R.id.enroute_circle);
            mDeliveredCircle = (View)itemView.findViewById(R.id.delivered_circle);
            item1 = (ImageView)itemView.findViewById(R.id.image1);
            item2 = (ImageView)itemView.findViewById(R.id.image2);
            item3 = (ImageView)itemView.findViewById(R.id.image3);
            item4 = (ImageView)itemView.findViewById(R.id.image4);
            itemsNotShowCount = (TextView)itemView.findViewById(R.id.items_not_shown);

            trackingLinkDivider = itemView.findViewById(R.id.tracking_link_divider);
            viewMoreItemsCard = (CardView)itemView.findViewById(R.id.view_more_items_card);
            viewOrderTrackingCard = (CardView)itemView.findViewById(R.id.tracking_card);
            // Posts the shipments of whichever order is bound when the card is tapped.
            viewOrderTrackingCard.setOnClickListener(v -> mBus.post(new TrackingViewEvent(storeOrder.getShipments())));
            shippingNoticeText = (TextView)itemView.findViewById(R.id.shipping_notice_text);
            total = (TextView)itemView.findViewById(R.id.total);
            directionsLink = (TextView)itemView.findViewById(R.id.directions_link);
            directionsLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBus.post(new DirectionsRequestEvent());
                }
            });
            // Hidden until a pickup order is bound; onBindViewHolder shows it only in the pickup
            // branch.
            directionsLink.setVisibility(View.GONE);

            packedImage = (ImageView)itemView.findViewById(R.id.packaging_image);
            placedImage = (ImageView)itemView.findViewById(R.id.placed_image);
            enrouteImage = (ImageView)itemView.findViewById(R.id.enroute_image);
            deliveredImage = (ImageView)itemView.findViewById(R.id.delivered_image);

            placedText = (TextView)itemView.findViewById(R.id.placed_text);
            packedText = (TextView)itemView.findViewById(R.id.packaging_text);
            enrouteText = (TextView)itemView.findViewById(R.id.enroute_text);
            deliveredText = (TextView)itemView.findViewById(R.id.delivered_text);

            storeInfoHeader = (TextView)itemView.findViewById(R.id.store_header);
            storeName = (TextView)itemView.findViewById(R.id.store_name);
            storePhone = (TextView)itemView.findViewById(R.id.store_phone_link);
            deliveryAddressStoreLayout = (LinearLayout)itemView.findViewById(R.id.delivery_address_store_layout);

            cancelOrder = (Button)itemView.findViewById(R.id.cancel_button);
            cancelOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleCancel();
                }
            });
            cancelButtonDivider = itemView.findViewById(R.id.cancel_button_divider);

            // markViewAsSensitive() should only be called for views that must be
            // obscured in recordings for privacy protection.
            ApHelper.INSTANCE.markViewAsSensitive(mapRelativeLayout, deliveryAddressStoreLayout);

            storePhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The call event is posted only when the raw phone string passes
                    // Tools.notEmpty. It carries that raw string and the store order id, not the
                    // formatted text on screen.
                    if (Tools.notEmpty(storePhoneString)) {
                        mBus.post(new CallStoreEvent(storePhoneString, storeOrder.getStoreOrderId()));
                    }
                }
            });

            viewMoreItemsCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event carries the whole bound StoreOrder.
                    mBus.post(new ViewOrderSummaryDetailsEvent(storeOrder));
                }
            });

            // grey order bar needs to be aligned with the placed circle;
            // its margins are calculated once the layout is done.
            orderStatusLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on its first callback, so the bar's margins are
                    // computed only once per holder, from the first layout.
                    orderStatusLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // The cast requires the status bar's parent to be a RelativeLayout.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)grayStatusBar.getLayoutParams();
                    int[] pLoc = new int[2];
                    // Gets the on-screen x position of the placed circle, which is index 0 of the
                    // location array.
                    mPlacedCircle.getLocationOnScreen(pLoc);
                    // only adjust when the circle is far enough from the screen edge
                    if (pLoc[0] >= 10) {
                        // Both margins are set to the same value so the bar stays symmetric. For
                        // example, a circle at x = 60 gives start and end margins of 60 - 20 = 40.
                        params.setMarginStart(pLoc[0] - 20);
                        params.setMarginEnd(pLoc[0] - 20);
                        grayStatusBar.setLayoutParams(params);
                    }
                }
            });
        }

        /**
         * Builds the label passed to modifyOrder from the delivery type, adding the card number
         * when there are several store orders. For example, the second of three shipping cards
         * produces the shipping text followed by the order-number string for 2.
         */
        private void handleCancel() {
            String cancelType;
            switch (OrderTools.getSelectedDeliveryType(storeOrder.getDeliveryType())) {
                case 16: // shipping
                    cancelType = mContext.getResources().getString(R.string.order_summary_shipping_text);
                    break;
                case 8: // pickup
                    cancelType = mContext.getResources().getString(R.string.order_summary_pickup_text);
                    break;
                default:
                    cancelType = mContext.getResources().getString(R.string.order_summary_delivery_text);
            }
            if (position != -1) {
                cancelType = cancelType + " " + mContext.getResources().getString(R.string.order_summary_order_number, position);
            }

            ((OrderSummaryActivity)mContext).modifyOrder(cancelType, storeOrder.getStoreOrderId());
        }
    }
}
