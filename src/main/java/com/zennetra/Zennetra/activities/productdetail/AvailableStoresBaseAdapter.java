/*
 * Renders one row per store availability for a product in a RecyclerView and talks to the rest of
 * the screen through an Otto bus. onBindViewHolder fills each row from its Availability and from
 * app-wide state: the fulfillment type, ETAs, stores and alerts. It also uses the deals list and
 * the closeout flag. Taps post AddToCartEvent or OpenQuantitySelectorEvent. Chosen quantities come
 * back through updateAddToCartCount, which stores them and rebinds, and new store lists arrive
 * through updateAvailableStoreData. Subclasses set their tab by overriding getReturnDeliveryType,
 * showEarliestDeliveryMessage and the empty @Subscribe handlers, and the base class also branches
 * on the subclass with instanceof.
 */
package com.zennetra.Zennetra.activities.productdetail;

import android.content.Context;
import android.graphics.Paint;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.customviews.StoreRatingView;
import com.zennetra.Zennetra.events.AddToCartEvent;
import com.zennetra.Zennetra.events.ChangeAvailableNowStoresEvent;
import com.zennetra.Zennetra.events.ChangeAvailableScheduledStoresEvent;
import com.zennetra.Zennetra.events.ChangeAvailableShippingStoresEvent;
import com.zennetra.Zennetra.events.GaQuantityChangePostEvent;
import com.zennetra.Zennetra.events.OpenQuantitySelectorEvent;
import com.zennetra.Zennetra.events.PostAvailableStoreUpdateForTracking;
import com.zennetra.Zennetra.events.UpdateQuantityEvent;
import com.zennetra.Zennetra.holders.ZennetraBaseRecyclerViewHolder;
import com.zennetra.Zennetra.injection.DaggerBusComponent;
import com.zennetra.Zennetra.model.EtaModel;
import com.zennetra.Zennetra.model.Store;
import com.zennetra.Zennetra.model.Availability;
import com.zennetra.Zennetra.model.Deal;
import com.zennetra.Zennetra.model.DeliveryTypeInfo;
import com.zennetra.Zennetra.util.OrderTools;
import com.zennetra.Zennetra.util.Tools;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

public class AvailableStoresBaseAdapter extends RecyclerView.Adapter<AvailableStoresBaseAdapter.AvailableStoresViewHolder> {
    private Context mContext;
    /**
     * Replaced wholesale by updateAvailableStoreData; getAvailableStores hands out this same list
     * object, not a copy.
     */
    private List<Availability> mAvailableStores;
    /**
     * Set by setAsACloseOut; a non-empty list price is shown with a strike-through only when this
     * is true.
     */
    private boolean mIsCloseout;

    /**
     * Codes sent in PostAvailableStoreUpdateForTracking to say which subclass updated its stores;
     * -1 is sent when the adapter is none of the three.
     */
    public static final int ASAP_FULFILLMENT = 0;
    public static final int SCHEDULE_FULFILLMENT = 1;
    public static final int SHIP_FULFILLMENT = 2;

    /**
     * Variant that deals are matched against; it stays -1 until updateAvailableStoreData supplies
     * one.
     */
    private int mReferenceVariantId = -1;
    /**
     * Replaced by updateDeals without a notify call, so new deals appear only when rows are next
     * bound.
     */
    private List<Deal> mDeals = new ArrayList<>();

    protected RecyclerView mRecycler;

    protected Bus mBus;

    /**
     * Last quantity the user selected for each available store, so the selector
     * starts from that value instead of "1".
     *
     * KEY: ItemId of the AvailableStore
     * VALUE: Quantity Number
     */
    private HashMap<Integer, Integer> mCountOverride = new HashMap<>();

    /**
     * Registers on the bus during construction, so the instance gets events at once;
     * onDetachedFromRecyclerView does the matching unregister. The list must be non-null, since
     * its size is read right away.
     */
    @Inject
    public AvailableStoresBaseAdapter(Context context, List<Availability> availableStores) {
        mContext = context;
        this.mAvailableStores = availableStores;
        notifyItemRangeInserted(0, mAvailableStores.size());
        mBus = DaggerBusComponent.create().provideBus();
        mBus.register(this);
    }

    @Override
    public AvailableStoresViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v4_store_selector_cell, parent, false);
        return new AvailableStoresViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AvailableStoresViewHolder holder, int position) {
        Availability availability = mAvailableStores.get(position);

        // Rows show 1 unless the selector has stored a quantity for this item id.
        int currentQuantity = 1;

        if (mCountOverride.containsKey(availability.getItemId())) {
            currentQuantity = mCountOverride.get(availability.getItemId());
        }

        // A non-empty alert message shows the label; otherwise it is hidden, which also clears a
        // label left visible on a recycled row.
        String serviceAlertMessage = App.get().doesStoreHaveAnyAlerts(availability.getStoreId());

        if (Tools.notEmpty(serviceAlertMessage)) {
            holder.serviceAlertLabel.setVisibility(View.VISIBLE);
            holder.serviceAlertLabel.setText(serviceAlertMessage);
        } else {
            holder.serviceAlertLabel.setVisibility(View.GONE);
        }

        holder.priceLabel.setText(availability.getPrice());
        String sold = mContext.getString(R.string.v4_sold_by_label, availability.getStoreName());
        holder.soldByLabel.setText(Html.fromHtml(sold));
        holder.quantityToAdd.setText(String.valueOf(currentQuantity));

        // Delivery messaging applies only when the chosen fulfillment is not pickup; for pickup
        // the label is hidden.
        if (!App.get().getSelectedFulfillmentType().equals(Tools.FulfillmentType.PICKUP)) {
            holder.deliveryMinimumLabel.setVisibility(View.VISIBLE);

            String deliveryFeeMessaging = "";

            //If it is NOW then it should show the eta, if not we show the schedule now only/later label
            if (availability.getMustSchedule() && showEarliestDeliveryMessage()) {
                deliveryFeeMessaging = mContext.getString(R.string.v4_pdp_schedule_only_label) + " ";
            } else if (App.get().hasEtas() && this instanceof NowStoresAdapter) {
                EtaModel etaModel = App.get().getEta(availability.getStoreId() + "");
                if (etaModel != null) {
                    deliveryFeeMessaging = mContext.getString(R.string.v4_store_eta_pdp, etaModel.getDisplay()) + " ";
                } else {
                    // ETAs are loaded but none exists for this store, so a default ETA text plus a
                    // " | " separator is used.
                    deliveryFeeMessaging = mContext.getString(R.string.v4_store_eta_default) + " | ";
                }
            }

            DeliveryTypeInfo deliveryTypeInfo = availability.getDeliveryTypeInfo();

            // Shipping stores overwrite any prefix built above with the time estimate and the
            // shipping-rates text, set without HTML parsing. Delivery stores append their fee text
            // to the prefix, and the result is parsed as HTML.
            if (OrderTools.containsShipping(availability.getAvailableDeliveryTypes())) {

                // An empty estimate is used when the type info or its shipping entry is missing,
                // which leaves the message starting with a space.
                final String timeEstimateShipping = (deliveryTypeInfo != null && deliveryTypeInfo.getShipping() != null) ? deliveryTypeInfo.getShipping().getTimeEstimate() : "";
                String shippingMessage = mContext.getString(R.string.v4_standard_shipping_rates_label);

                deliveryFeeMessaging = timeEstimateShipping + " " + shippingMessage;
                holder.deliveryMinimumLabel.setText(deliveryFeeMessaging);

            } else {
                String deliveryFee = null;

                // The fee comes from the store App knows for this id; it stays null when no store
                // is found.
                Store store = App.get().getStoreWithId(availability.getStoreId());
                if (store != null) {
                    deliveryFee = store.getDeliveryFeeAsString();
                }

                // Two decimals are always shown, e.g. 10 becomes "10.00" and 7.5 becomes "7.50".
                String minimumPurchase = new DecimalFormat("0.00").format(availability.getDeliveryMinimum());

                // Three cases: a null fee gives the error label, an empty fee string gives the
                // free-delivery label, and any other fee gives the label with both the minimum and
                // the fee.
                if (deliveryFee == null) {
                    deliveryFeeMessaging += mContext.getString(R.string.v4_delivery_fee_error_label, minimumPurchase);
                } else if (deliveryFee.isEmpty()) {
                    deliveryFeeMessaging += mContext.getString(R.string.v4_store_minimum_purchase_free_delivery_label, minimumPurchase);
                } else {
                    deliveryFeeMessaging += mContext.getString(R.string.v4_store_minimum_purchase_label, minimumPurchase, deliveryFee);
                }

                holder.deliveryMinimumLabel.setText(Html.fromHtml(deliveryFeeMessaging));
            }
        } else {
            holder.deliveryMinimumLabel.setVisibility(View.GONE);
        }

        // A missing total score is shown as 0.0, so a recycled row never keeps an old rating.
        Double totalScore = availability.getStoreRating().getTotalScore();
        if(totalScore != null) {
            holder.storeRatingView.setTotalScore(totalScore);
        } else {
            holder.storeRatingView.setTotalScore(0.0);
        }

        // The quantity is read from the displayed text at tap time, so it matches what the row
        // shows: the override or 1.
        holder.addToCartLabel.setOnClickListener(view -> {
            String quantityToAdd = holder.quantityToAdd.getText().toString();
            AddToCartEvent addToCartEvent = new AddToCartEvent(Integer.parseInt(quantityToAdd), availability);
            mBus.post(addToCartEvent);
        });

        holder.hiddenQuantityClickTarget.setOnClickListener(view -> {
            String quantityToAdd = holder.quantityToAdd.getText().toString();
            // The selector opens with stock on hand as its limit, the shown quantity as its start
            // value, and this row's item id.
            showQuantitySelector(availability.getQuantityOnHand(), Integer.parseInt(quantityToAdd), availability.getItemId());
        });

        // Populate the Save Percent Label if the SubItem has "deals".
        holder.savePercentLabel.setVisibility(View.GONE);
        // The badge is hidden first so recycled rows drop an old one. Every deal for this store
        // and the reference variant overwrites the text, so the last match wins.
        for(Deal d : mDeals){
            if(availability.getStoreId() == d.getStoreId() &&
                    d.getMasterItemId() == mReferenceVariantId){
                holder.savePercentLabel.setVisibility(View.VISIBLE);
                // A variance of -0.15 times -100 gives 15; the int cast truncates, so -0.155 also
                // shows 15.
                Integer percentOffNumber = (int)(d.getVariance()*-100);
                String percentOffNumberString = String.valueOf(percentOffNumber);
                holder.savePercentLabel.setText(mContext.getResources().getString(R.string.v4_save_percent_label,percentOffNumberString));
            }
        }

        // If this is CO add the strikethrough.
        if (availability.getListPrice() != null && !availability.getListPrice().isEmpty() && mIsCloseout) {
            // The strike-through is added here and cleared in the else branch because rows are
            // recycled and the paint flag would otherwise persist.
            holder.listPriceLabel.setText((availability.getListPrice()));
            holder.listPriceLabel.setPaintFlags(holder.listPriceLabel.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.listPriceLabel.setText("");
            holder.listPriceLabel.setPaintFlags(holder.listPriceLabel.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }

    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Balances the registration made in the constructor.
        mBus.unregister(this);
    }

    /**
     * Replaces the list and the variant id, then rebinds every row; the variant id drives the deal
     * matching during bind.
     */
    public void updateAvailableStoreData(List<Availability> availableStores, int referenceVariantId) {
        mAvailableStores = availableStores;
        mReferenceVariantId = referenceVariantId;
        notifyDataSetChanged();

        int fulfillmentType = -1;
        if (this instanceof NowStoresAdapter) {
            fulfillmentType = ASAP_FULFILLMENT;
        } else if (this instanceof ScheduleStoresAdapter) {
            fulfillmentType = SCHEDULE_FULFILLMENT;
        } else if (this instanceof ShipStoresAdapter) {
            fulfillmentType = SHIP_FULFILLMENT;
        }
        // send out info about the other availablestores for tracking
        mBus.post(new PostAvailableStoreUpdateForTracking(fulfillmentType));
    }

    public void updateAddToCartCount(int itemId, int quantity) {

        // The old value defaults to "1", the quantity a row shows without an override.
        String oldQuantity = "1";

        if (mCountOverride.containsKey(itemId)) {
            oldQuantity = String.valueOf(mCountOverride.get(itemId));
        }
        String storeIdOut = "";

        // Finds the store for this item. If several entries share the item id, the last one wins;
        // with no match the store id stays empty.
        for(Availability availableStore : mAvailableStores) {
            if (itemId == availableStore.getItemId()) {
                storeIdOut = String.valueOf(availableStore.getStoreId());
            }
        }

        // A repeated call for the same item overwrites the earlier value. Example: item 42 with no
        // override set to 3 posts old "1", new "3" and that item's store id, and the full rebind
        // below then shows 3.
        mCountOverride.put(itemId, quantity);

        String newQuantity = String.valueOf(quantity);
        mBus.post(new GaQuantityChangePostEvent(oldQuantity, newQuantity, storeIdOut));

        notifyDataSetChanged();
    }

    public void updateDeals(List<Deal> deals) {
        mDeals = deals;
    }

    public void setAsACloseOut(boolean isCloseOutValue) {
        mIsCloseout = isCloseOutValue;
    }

    /**
     * Tags the event with the subclass's delivery type, which is null in this base class.
     */
    private void showQuantitySelector(int quantityOnHand, int defaultValue, int itemId) {
        OpenQuantitySelectorEvent quantityEvent = new OpenQuantitySelectorEvent(quantityOnHand, defaultValue,
                getReturnDeliveryType(), itemId);
        mBus.post(quantityEvent);
    }

    @Override
    public int getItemCount() {
        return mAvailableStores.size();
    }

    public List<Availability> getAvailableStores() {
        return mAvailableStores;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecycler = recyclerView;
    }

    /**
     * Subclasses override this to supply their delivery type.
     */
    public OpenQuantitySelectorEvent.ReturnDeliveryType getReturnDeliveryType() {
        return null;
    }

    class AvailableStoresViewHolder extends ZennetraBaseRecyclerViewHolder {
        public TextView priceLabel;
        public TextView soldByLabel;
        public TextView serviceAlertLabel;
        public TextView addToCartLabel;
        public TextView quantityToAdd;
        public ImageView selectQuantityImage;
        public LinearLayout hiddenQuantityClickTarget;
        public TextView savePercentLabel;
        public TextView listPriceLabel;
        public AppCompatTextView deliveryMinimumLabel;
        public StoreRatingView storeRatingView;

        public AvailableStoresViewHolder(View itemView) {
            super(itemView);
            priceLabel = itemView.findViewById(R.id.price_label);
            soldByLabel = itemView.findViewById(R.id.sold_by_label);
            serviceAlertLabel = itemView.findViewById(R.id.service_alert_label);
            addToCartLabel = itemView.findViewById(R.id.add_to_cart_label);
            quantityToAdd = itemView.findViewById(R.id.quantity_to_add);
            selectQuantityImage = itemView.findViewById(R.id.select_quantity_image);
            hiddenQuantityClickTarget = itemView.findViewById(R.id.hidden_quantity_click_target);
            savePercentLabel = itemView.findViewById(R.id.save_percent_label);
            listPriceLabel = itemView.findViewById(R.id.list_price_label);
            deliveryMinimumLabel = itemView.findViewById(R.id.delivery_fee_messaging);
            storeRatingView = itemView.findViewById(R.id.store_rating_layout);
        }
    }

    /**
     * Empty handlers; subclasses override the ones they need with their own @Subscribe.
     */
    @Subscribe
    public void onChangeAvailableNowStoresEvent(ChangeAvailableNowStoresEvent event) {
    }

    @Subscribe
    public void onV4_ChangeAvailableScheduledStoresEvent(ChangeAvailableScheduledStoresEvent event) {
    }

    @Subscribe
    public void onV4_ChangeAvailableShippingStoresEvent(ChangeAvailableShippingStoresEvent event) {
    }

    @Subscribe
    public void onUpdateQuantityEvent(UpdateQuantityEvent event) {
    }

    /**
     * Whether the schedule-only label is shown for stores that must schedule.
     */
    public boolean showEarliestDeliveryMessage() { return true; }

}
