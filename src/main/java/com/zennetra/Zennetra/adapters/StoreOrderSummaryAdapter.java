/*
 * Shows one card per store order on the order summary screen. Binding a card fills in the store's
 * name, phone and total, any courier details, and a four-step progress indicator driven by
 * DeliveryProgressAnimator. The step depends on the order status and on whether the order ships,
 * which is delivery type 16. Cancelled orders get cancel styling, and each card shows up to four
 * item thumbnails. Taps post events on the Otto bus or ask OrderSummaryActivity to cancel or
 * reschedule. The adapter registers on the bus in its constructor and unregisters when detached
 * from its RecyclerView.
 */
package com.zennetra.Zennetra.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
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

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.activities.ordersummary.DeliveryProgressAnimator;
import com.zennetra.Zennetra.activities.ordersummary.OrderSummaryActivity;
import com.zennetra.Zennetra.events.CallStoreEvent;
import com.zennetra.Zennetra.events.ShipmentsEvent;
import com.zennetra.Zennetra.events.ShowThirdPartyDetailEvent;
import com.zennetra.Zennetra.events.StoreOrderHolder;
import com.zennetra.Zennetra.model.Address;
import com.zennetra.Zennetra.model.OrderItem;
import com.zennetra.Zennetra.model.Shipment;
import com.zennetra.Zennetra.model.StoreOrder;
import com.zennetra.Zennetra.util.OrderTools;
import com.zennetra.Zennetra.util.Tools;
import com.zennetra.Zennetra.util.UITools;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.squareup.otto.Bus;

public class StoreOrderSummaryAdapter extends RecyclerView.Adapter<StoreOrderSummaryAdapter.StoreOrderViewHolder> {
    private static final String TAG = "com.zennetra.Zennetra.adapters.o";

    /**
     * Holds a card's views plus per-card state. The binder sets phoneNumber, courierName and
     * statusStep, and onClick and the next bind read them back.
     */
    public class StoreOrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public LinearLayout statusLayout;
        public LinearLayout enrouteLayout;
        public TextView statusMessage;
        private CharSequence defaultStatusMessage;
        public View packagedCircle;
        public View placedCircle;
        public View enrouteCircle;
        public View deliveredCircle;
        public ImageView itemImage1;
        public ImageView itemImage2;
        public ImageView itemImage3;
        public ImageView itemImage4;
        public TextView itemsNotShown;
        public TextView trackOrderText;
        public TextView storeTotal;
        public ImageView packagingImage;
        public ImageView placedImage;
        public ImageView enrouteImage;
        public ImageView deliveredImage;
        public TextView placedText;
        public TextView packagingText;
        public TextView enrouteText;
        public TextView deliveredText;
        public TextView storeHeader;
        public TextView storeName;
        public TextView storePhoneLink;
        public LinearLayout deliveryAddressLayout;
        public Button cancelButton;
        public View cancelButtonDivider;
        public String phoneNumber;
        /**
         * The step the progress indicator last showed on this card. It is -1 until the first bind.
         * Each bind passes it to setStepProgress as the starting step and then stores the new
         * step.
         */
        public int statusStep = -1;
        public ProgressBar grayStatusLine;
        public CardView viewMoreItemsCard;
        public CardView scheduledDeliveryCard;
        public TextView scheduledDeliveryLabel;
        public TextView shippingNoticeText;
        public View trackingLinkDivider;
        /**
         * Set only when a bound order has an active courier delivery. Otherwise the third-party
         * layout holding the link is hidden.
         */
        private String courierName = "";
        private LinearLayout thirdPartyLayout;
        private TextView thirdPartyDescription;
        private TextView thirdPartyLink;
        private ImageView thirdPartyImage;

        public StoreOrderViewHolder(View itemView) {
            super(itemView);

            thirdPartyLayout = itemView.findViewById(R.id.third_party_delivery_layout);
            thirdPartyDescription = itemView.findViewById(R.id.third_party_description_label);
            thirdPartyLink = itemView.findViewById(R.id.third_party_detail_link);
            thirdPartyImage = itemView.findViewById(R.id.third_party_image_view);
            this.enrouteLayout = itemView.findViewById(R.id.enroute_layout);
            this.statusLayout = itemView.findViewById(R.id.order_status_layout);
            this.grayStatusLine = itemView.findViewById(R.id.gray_status_line);
            this.scheduledDeliveryCard = itemView.findViewById(R.id.scheduled_delivery_card);
            this.scheduledDeliveryLabel = itemView.findViewById(R.id.scheduled_delivery_label);
            this.statusMessage = itemView.findViewById(R.id.order_status_message);
            // Keeps the layout's initial header text so a single-order list can restore it on a
            // recycled card that earlier showed a numbered header.
            this.defaultStatusMessage = this.statusMessage.getText();
            this.shippingNoticeText = itemView.findViewById(R.id.shipping_notice_text);
            this.packagedCircle = itemView.findViewById(R.id.packaged_circle);
            this.placedCircle = itemView.findViewById(R.id.placed_circle);
            this.enrouteCircle = itemView.findViewById(R.id.enroute_circle);
            this.deliveredCircle = itemView.findViewById(R.id.delivered_circle);
            this.itemImage1 = itemView.findViewById(R.id.image1);
            this.itemImage2 = itemView.findViewById(R.id.image2);
            this.itemImage3 = itemView.findViewById(R.id.image3);
            this.itemImage4 = itemView.findViewById(R.id.image4);
            this.itemsNotShown = itemView.findViewById(R.id.items_not_shown);
            this.trackingLinkDivider = itemView.findViewById(R.id.tracking_link_divider);
            this.viewMoreItemsCard = itemView.findViewById(R.id.view_more_items_card);
            this.trackOrderText = itemView.findViewById(R.id.track_order);
            this.storeTotal = itemView.findViewById(R.id.store_total_value);
            this.packagingImage = itemView.findViewById(R.id.packaging_image);
            this.placedImage = itemView.findViewById(R.id.placed_image);
            this.enrouteImage = itemView.findViewById(R.id.enroute_image);
            this.deliveredImage = itemView.findViewById(R.id.delivered_image);
            this.placedText = itemView.findViewById(R.id.placed_text);
            this.packagingText = itemView.findViewById(R.id.packaging_text);
            this.enrouteText = itemView.findViewById(R.id.enroute_text);
            this.deliveredText = itemView.findViewById(R.id.delivered_text);
            this.storeHeader = itemView.findViewById(R.id.store_header);
            this.storeName = itemView.findViewById(R.id.store_name);
            this.storePhoneLink = itemView.findViewById(R.id.store_phone_link);
            this.deliveryAddressLayout = itemView.findViewById(R.id.delivery_address_store_layout);
            this.cancelButton = itemView.findViewById(R.id.cancel_button);
            this.cancelButtonDivider = itemView.findViewById(R.id.cancel_button_divider);

            // The listener removes itself on its first call, so the line is aligned once per
            // holder after layout rather than on every layout pass. Example: if the placed circle
            // is 60 px from the screen's left edge, the gray line gets start and end margins of 40
            // px. Below 10 px nothing changes.
            this.statusLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Align the gray status line with the first status circle once laid out
                    StoreOrderViewHolder.this.statusLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) StoreOrderViewHolder.this.grayStatusLine.getLayoutParams();
                    int[] i = new int[2];
                    StoreOrderViewHolder.this.placedCircle.getLocationOnScreen(i);
                    if (i[0] >= 10) {
                        layoutParams.setMarginStart(i[0] - 20);
                        layoutParams.setMarginEnd(i[0] - 20);
                        StoreOrderViewHolder.this.grayStatusLine.setLayoutParams(layoutParams);
                    }
                }
            });


            trackOrderText.setOnClickListener(StoreOrderViewHolder.this);
            thirdPartyLink.setOnClickListener(StoreOrderViewHolder.this);
            viewMoreItemsCard.setOnClickListener(StoreOrderViewHolder.this);
            storePhoneLink.setOnClickListener(StoreOrderViewHolder.this);
            cancelButton.setOnClickListener(StoreOrderViewHolder.this);

            // context here is the adapter's field, set in its constructor before any holder is
            // created. These descriptions serve accessibility and are also read back in onClick as
            // a crash-report key.
            trackOrderText.setContentDescription(context.getResources().getString(R.string.order_summary_cd_view_order_tracking));
            thirdPartyLink.setContentDescription(context.getResources().getString(R.string.order_summary_cd_third_party));
            viewMoreItemsCard.setContentDescription(context.getResources().getString(R.string.order_summary_cd_view_items));
            storePhoneLink.setContentDescription(context.getResources().getString(R.string.order_summary_cd_call_store));
            cancelButton.setContentDescription(context.getResources().getString(R.string.order_summary_cd_cancel));
        }

        /**
         * Builds the label for the cancel/reschedule request. Delivery type 16 uses the shipping
         * text and every other type uses the delivery text. The order number, the adapter position
         * counted from 1, is added unless the position is -1. The context must be an
         * OrderSummaryActivity, or the cast throws.
         */
        private void openOrderSummary(int position, StoreOrder order) {
            String cancelFlow;

            if (OrderTools.getSelectedDeliveryType(order.getDeliveryType()) != 16) {
                cancelFlow = context.getResources().getString(R.string.order_summary_delivery_text);
            } else {
                cancelFlow = context.getResources().getString(R.string.order_summary_shipping_text);
            }

            if (position != -1) {
                cancelFlow = cancelFlow + " " + context.getResources().getString(R.string.order_summary_order_number, position + 1);
            }

            ((OrderSummaryActivity) context).requestCancelReschedule(cancelFlow, order.getStoreOrderId());
        }

        @Override
        public void onClick(View v) {
            // The crash-report keys below are set before the position check, so they are recorded
            // even for a tap that is then dropped.
            int position = getAdapterPosition();
            String description = v.getContentDescription() != null
                    ? v.getContentDescription().toString()
                    : null;

            if (description != null) {
                FirebaseCrashlytics.getInstance().setCustomKey("order_summary_view_clicked", description);
            }

            // Logs the list size, or "was null" if there is no list, next to the tapped position.
            if (storeOrders != null) {
                FirebaseCrashlytics.getInstance().setCustomKey("order_summary_adapter_store_count", storeOrders.size());
            } else {
                FirebaseCrashlytics.getInstance().setCustomKey("order_summary_adapter_store_count", "was null");
            }
            FirebaseCrashlytics.getInstance().setCustomKey("order_summary_adapter_pos", position);

            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            StoreOrder storeOrder = storeOrders.get(position);


            // Each tap is matched to a clickable view by id. Tracking posts only when shipments
            // exist, and calling posts only when the stored phone number is non-empty.
            switch (v.getId()) {
                case R.id.track_order:
                    if (storeOrder.getShipments() != null) {
                        eventBus.post(new ShipmentsEvent(storeOrder.getShipments()));
                    }
                    break;
                case R.id.third_party_detail_link:
                    eventBus.post(new ShowThirdPartyDetailEvent(courierName));
                    break;
                case R.id.view_more_items_card:
                    eventBus.post(new StoreOrderHolder(storeOrder));
                    break;
                case R.id.store_phone_link:
                    // This is the raw phone number from the store, not the formatted text shown in
                    // the link.
                    if (Tools.notEmpty(phoneNumber)) {
                        eventBus.post(new CallStoreEvent(phoneNumber, storeOrder.getStoreOrderId()));
                    }
                    break;
                case R.id.cancel_button:
                    openOrderSummary(position, storeOrder);
                    break;
            }
        }
    }

    /**
     * The adapter's own list. The constructor and updateOrders copy entries into it, so later
     * changes to the caller's list are not seen until updateOrders runs.
     */
    private List<StoreOrder> storeOrders = new ArrayList<>();
    private Context context;
    private Address address;
    public Bus eventBus;
    private String creditAmount;
    private int displayMode;
    private boolean hideShippingNotice;


    public StoreOrderSummaryAdapter(Context context, int displayMode, List<StoreOrder> storeOrders,
                                    Address address, boolean hideShippingNotice,
                                    String creditAmount, Bus eventBus) {
        this.context = context;
        this.displayMode = displayMode;
        this.storeOrders.clear();
        this.storeOrders.addAll(storeOrders);
        this.address = address;
        this.hideShippingNotice = hideShippingNotice;
        this.creditAmount = creditAmount;
        this.eventBus = eventBus;
        // Registered when the adapter is built and unregistered in onDetachedFromRecyclerView.
        // eventBus must be non-null or this call throws.
        this.eventBus.register(StoreOrderSummaryAdapter.this);
    }

    /**
     * Returns a new drawable on each call, so each card's placed circle gets its own oval with an
     * onyx fill and a 1 px onyx outline.
     */
    private GradientDrawable createStatusBackground(){
        GradientDrawable circleBackground = new GradientDrawable();
        circleBackground.setColor(context.getResources().getColor(R.color.onyx));
        circleBackground.setShape(GradientDrawable.OVAL);
        circleBackground.setStroke(1, context.getResources().getColor(R.color.onyx));

        return circleBackground;
    }

    /**
     * Shows or hides the tracking link and its divider together. If visible is false, or there are
     * no shipments, both are hidden. With exactly one shipment they show only if it has a tracking
     * URL. With two or more they show whatever the URLs are.
     */
    private void updateShippingVisibility(List<Shipment> shipments, StoreOrderViewHolder viewHolder, boolean visible) {
        boolean hasUrl = false;
        if (visible) {
            if (Tools.notEmpty(shipments) && shipments.size() > 0) {
                if (shipments.size() != 1 || Tools.notEmpty(shipments.get(0).getTrackingUrl())) {
                    hasUrl = true;
                }
            }
        }

        viewHolder.trackingLinkDivider.setVisibility(hasUrl ? View.VISIBLE : View.GONE);
        viewHolder.trackOrderText.setVisibility(hasUrl ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBindViewHolder(StoreOrderViewHolder holder, int position) {
        StoreOrder storeOrder = storeOrders.get(position);

        // With several orders each header is numbered from 1, so the second card reads as order 2.
        // A single order gets the default text back, which resets recycled cards.
        if (storeOrders.size() > 1) {
            holder.statusMessage.setText(context.getResources().getString(R.string.summary_multiple_order_status_header, position + 1));
        } else {
            holder.statusMessage.setText(holder.defaultStatusMessage);
        }


        // True only for a non-null, non-empty deliver-at label. It decides the scheduled-delivery
        // card for non-shipping orders.
        boolean deliveredByTime = storeOrder.getDeliverAtLabel() != null && !storeOrder.getDeliverAtLabel().isEmpty();

        holder.storeName.setText(storeOrder.getStore().getName());



        holder.storeName.setText(Tools.getStringOrNA(storeOrder.getStore().getName()));
        // The phone is formatted using the country of the device's default locale. The unformatted
        // number is stored separately for the call event.
        holder.storePhoneLink.setText(PhoneNumberUtils.formatNumber(Tools.getStringOrNA(storeOrder.getStore().getPhone()), Locale.getDefault().getCountry()));
        holder.phoneNumber = storeOrder.getStore().getPhone();

        // The credit is combined into the total only when it is non-empty and is not "$0.00",
        // compared without case. Otherwise the order's own current total is shown.
        if (Tools.notEmpty(creditAmount) && !creditAmount.equalsIgnoreCase("$0.00")) {
            String combinedTotal = OrderTools.combinePriceStrings(storeOrder.getCurrentOrderTotal(), creditAmount);
            holder.storeTotal.setText(combinedTotal);
        } else {
            holder.storeTotal.setText(storeOrder.getCurrentOrderTotal());
        }

        // address must be non-null here, since its minimum age fills the notice text.
        holder.shippingNoticeText.setText(context.getString(R.string.summary_notice_shipping, address.minimumAgeRequirement()));

        // delivery type 16 is shipping
        int selectedDeliveryType = OrderTools.getSelectedDeliveryType(storeOrder.getDeliveryType());
        boolean isShipping = selectedDeliveryType == 16;
        boolean orderCancelled = OrderTools.isVoided(storeOrder.getStatus());

        // A new animator is built on every bind and bound to this holder's views. It also gets the
        // shipping and cancelled flags.
        DeliveryProgressAnimator animator = new DeliveryProgressAnimator(holder.placedCircle, holder.packagedCircle,
                holder.enrouteCircle, holder.deliveredCircle, context,
                holder.grayStatusLine, holder.placedImage, holder.packagingImage,
                holder.enrouteImage, holder.deliveredImage, holder.placedText,
                holder.packagingText, holder.enrouteText, holder.deliveredText,
                isShipping, orderCancelled);

        // A courier delivery shows the third-party block with the provider's name and saves the
        // name for the detail link. Provider id 2 shows a logo image. Id 1 and every other id hide
        // the image.
        if (storeOrder.getActiveCourierDelivery() != null) {
            holder.thirdPartyLayout.setVisibility(View.VISIBLE);
            holder.thirdPartyDescription.setText(context.getString(R.string.summary_delivery_by_description, storeOrder.getActiveCourierDelivery().getCourierProviderName()));
            holder.thirdPartyLink.setText(context.getString(R.string.summary_delivery_by_link, storeOrder.getActiveCourierDelivery().getCourierProviderName()));
            holder.courierName = storeOrder.getActiveCourierDelivery().getCourierProviderName();

            switch (storeOrder.getActiveCourierDelivery().getCourierProviderId()) {
                case 1:
                    holder.thirdPartyImage.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.thirdPartyImage.setVisibility(View.VISIBLE);
                    holder.thirdPartyImage.setImageDrawable(context.getDrawable(R.drawable.ic_doordash_logo));
                    break;
                default:
                    holder.thirdPartyImage.setVisibility(View.GONE);
                    break;
            }
        } else {
            holder.thirdPartyLayout.setVisibility(View.GONE);
        }

        Log.i(TAG, "CALLED ADAPTER!");
        // Advance the progress indicator to the step matching the order status
        if (isShipping && !orderCancelled) {
            switch (storeOrder.getStatus()) {
                case 2:
                    animator.setStepProgress(holder.statusStep, 1);
                    holder.statusStep = 1;
                    break;
                case 6:
                case 70:
                    animator.setStepProgress(holder.statusStep, 3);
                    holder.statusStep = 3;
                    break;
                default:
                    // Only the step-0 case sets the placed circle's background here, before the
                    // animator runs.
                    holder.placedCircle.setBackground(createStatusBackground());
                    animator.setStepProgress(holder.statusStep, 0);
                    holder.statusStep = 0;
                    break;
            }
        } else if (!orderCancelled) {
            switch (storeOrder.getStatus()) {
                case 2:
                    animator.setStepProgress(holder.statusStep, 1);
                    holder.statusStep = 1;
                    break;
                case 3:
                case 4:
                    animator.setStepProgress(holder.statusStep, 2);
                    holder.statusStep = 2;
                    break;
                case 6:
                case 70:
                    animator.setStepProgress(holder.statusStep, 3);
                    holder.statusStep = 3;
                    break;
                default:
                    holder.placedCircle.setBackground(createStatusBackground());
                    animator.setStepProgress(holder.statusStep, 0);
                    holder.statusStep = 0;
                    break;
            }
        }

        // The scheduled-delivery views are hidden first because recycled cards may still show
        // them. Only the non-shipping branch turns them back on.
        holder.scheduledDeliveryCard.setVisibility(View.GONE);
        holder.scheduledDeliveryLabel.setVisibility(View.GONE);
        // Non-shipping orders never show the tracking link, always show the en-route step, and
        // show the scheduled card only when deliveredByTime is true.
        if (OrderTools.getSelectedDeliveryType(storeOrder.getDeliveryType()) != 16) {
            updateShippingVisibility(storeOrder.getShipments(), holder, false);
            holder.statusLayout.setVisibility(View.VISIBLE);
            holder.enrouteLayout.setVisibility(View.VISIBLE);
            if (deliveredByTime) {
                holder.scheduledDeliveryCard.setVisibility(View.VISIBLE);
                holder.scheduledDeliveryLabel.setVisibility(View.VISIBLE);
                holder.scheduledDeliveryLabel.setText(Html.fromHtml(context.getString(R.string.summary_generic_schedule_message, storeOrder.getDeliverAtLabel())));
            }
            holder.shippingNoticeText.setVisibility(View.GONE);
            if (hideShippingNotice) {
                holder.shippingNoticeText.setVisibility(View.GONE);
            }
            // The cancel button text depends on the branch, delivery here and shipping below.
            holder.cancelButton.setText(context.getString(R.string.summary_cancel_split_delivery_button_text));
        } else {
            //shipping
            holder.statusLayout.setVisibility(View.VISIBLE);
            // Shipping orders hide the en-route step and relabel the packaging and delivered steps
            // with the shipping images and text. They also show the notice and let
            // updateShippingVisibility decide the tracking link.
            holder.enrouteLayout.setVisibility(View.GONE);
            holder.shippingNoticeText.setVisibility(View.GONE);
            holder.packagingImage.setImageResource(R.drawable.packing_status);
            holder.packagingText.setText(context.getString(R.string.shipping_order_packed_status));
            holder.storeHeader.setText(context.getString(R.string.summary_shipping_store_header));
            holder.deliveredImage.setImageResource(R.drawable.delivered_shipping_status);
            holder.deliveredText.setText(context.getString(R.string.shipped_status));
            holder.shippingNoticeText.setVisibility(View.VISIBLE);
            holder.cancelButton.setText(context.getString(R.string.summary_cancel_split_shipping_button_text));
            updateShippingVisibility(storeOrder.getShipments(), holder, true);
        }


        // This runs after both branches, so cancel styling replaces whatever they set on the
        // packaging step, the en-route layout and the scheduled card.
        if (orderCancelled) {
            holder.packagingImage.setImageResource(R.drawable.order_status_cancel_icon);
            holder.packagingText.setText(context.getString(R.string.summary_canceled_status));
            holder.packagingText.setTextColor(context.getResources().getColor(R.color.zennetra_red));
            holder.enrouteLayout.setVisibility(View.GONE);
            animator.activateSecondStepView();
            holder.scheduledDeliveryCard.setVisibility(View.GONE);
            holder.scheduledDeliveryLabel.setVisibility(View.GONE);
        }

        // The cancel button and its divider show only when the app allows cancelling and this
        // order can be adjusted by the user.
        if (App.getInstance().isCancelAllowed() && storeOrder.isUserAdjustable()) {
            holder.cancelButtonDivider.setVisibility(View.VISIBLE);
            holder.cancelButton.setVisibility(View.VISIBLE);
        } else {
            holder.cancelButtonDivider.setVisibility(View.GONE);
            holder.cancelButton.setVisibility(View.GONE);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setAutoMeasureEnabled(true);

        // Shows the first four items. Prefixing "http:" only forms a full URL when getImageUrl
        // returns a scheme-relative address beginning with //. Unused thumbnails and the "+N" label
        // are hidden, so a recycled card keeps nothing from its previous order.
        List<OrderItem> list = storeOrder.getOrderItems();
        int count = list.size();
        int sampleSize = 4;
        holder.itemImage1.setVisibility(View.GONE);
        holder.itemImage2.setVisibility(View.GONE);
        holder.itemImage3.setVisibility(View.GONE);
        holder.itemImage4.setVisibility(View.GONE);
        holder.itemsNotShown.setVisibility(View.GONE);
        if (count >= 1) {
            holder.itemImage1.setVisibility(View.VISIBLE);
            OrderItem orderItem = list.get(0);
            int placeholderRes = UITools.getTopCatPlaceholderRes(Tools.getTopCat(orderItem.getCategoryPath()));
            UITools.load(context, "http:" + orderItem.getImageUrl(), holder.itemImage1, UITools.ImgixLocation.PRODUCT, UITools.ImgixSize.SMALL, placeholderRes);

        }

        if (count >= 2) {
            holder.itemImage2.setVisibility(View.VISIBLE);
            OrderItem orderItem = list.get(1);
            int placeholderRes = UITools.getTopCatPlaceholderRes(Tools.getTopCat(orderItem.getCategoryPath()));
            UITools.load(context, "http:" + orderItem.getImageUrl(), holder.itemImage2, UITools.ImgixLocation.PRODUCT, UITools.ImgixSize.SMALL, placeholderRes);

        }

        if (count >= 3) {
            holder.itemImage3.setVisibility(View.VISIBLE);
            OrderItem orderItem = list.get(2);
            int placeholderRes = UITools.getTopCatPlaceholderRes(Tools.getTopCat(orderItem.getCategoryPath()));
            UITools.load(context, "http:" + orderItem.getImageUrl(), holder.itemImage3, UITools.ImgixLocation.PRODUCT, UITools.ImgixSize.SMALL, placeholderRes);

        }

        if (count >= 4) {
            holder.itemImage4.setVisibility(View.VISIBLE);
            OrderItem orderItem = list.get(3);
            int placeholderRes = UITools.getTopCatPlaceholderRes(Tools.getTopCat(orderItem.getCategoryPath()));
            UITools.load(context, "http:" + orderItem.getImageUrl(), holder.itemImage4, UITools.ImgixLocation.PRODUCT, UITools.ImgixSize.SMALL, placeholderRes);

        }

        // Orders with five or more items get a count of the ones not shown. Example: 7 items show
        // 4 thumbnails and pass "3" to the label.
        if (count >= 5) {
            holder.itemsNotShown.setVisibility(View.VISIBLE);
            Resources resources = context.getResources();
            String shownText = resources.getString(R.string.summary_total_items_not_shown, "" + (count-sampleSize));
            holder.itemsNotShown.setText(shownText);
        }


    }

    @Override
    public StoreOrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_order_summary_store, parent, false);
        return new StoreOrderViewHolder(itemView);
    }


    /**
     * Replaces every order with the new list and rebinds all cards. Each card's stored statusStep
     * is passed to the animator as the starting step on the next bind.
     */
    public void updateOrders(ArrayList<StoreOrder> newOrders, View parentView) {
        ArrayList<String> statusChanges = new ArrayList<>();

        for (StoreOrder newStoreOrder : newOrders) {
            int storeId = newStoreOrder.getStore().getStoreId();

            for (StoreOrder oldStoreOrder : storeOrders) {
                if (storeId == oldStoreOrder.getStore().getStoreId()) {
                    if (newStoreOrder.getStatus() != oldStoreOrder.getStatus()) {
                        String statusLabel = newStoreOrder.getStatusLabel();

                        if (newStoreOrder.getStatus() == 72) {
                            statusLabel = context.getString(R.string.order_status_on_hold);
                        }
                        statusChanges.add(newStoreOrder.getStore().getName() + ": " + statusLabel);
                    }
                    break;
                }
            }
        }

        // The old orders are replaced only after the loop above, which reads them.
        storeOrders.clear();
        storeOrders.addAll(newOrders);

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return storeOrders.size();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        eventBus.unregister(this);
    }
}
