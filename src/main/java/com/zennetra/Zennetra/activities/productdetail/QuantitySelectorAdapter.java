/*
 * Lists quantity choices in a bottom sheet, one tappable row per string, and turns a tap into a
 * quantity update posted on the event bus. The constructor gets a bus and registers this adapter
 * on it, and detaching from the RecyclerView unregisters it. Binding highlights the row at the
 * default position. Each row's click handler dismisses the bottom sheet, then posts an
 * UpdateQuantityEvent with the tab mapped from the return delivery type, the item id and the
 * tapped quantity parsed as an integer.
 */
package com.zennetra.Zennetra.activities.productdetail;

import android.content.Context;
import androidx.annotation.NonNull;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.events.OpenQuantitySelectorEvent;
import com.zennetra.Zennetra.events.UpdateQuantityEvent;
import com.zennetra.Zennetra.holders.ZennetraBaseRecyclerViewHolder;
import com.zennetra.Zennetra.injection.DaggerBusComponent;
import com.squareup.otto.Bus;

import java.util.List;

import javax.inject.Inject;

public class QuantitySelectorAdapter extends RecyclerView.Adapter<QuantitySelectorAdapter.V4_QuantitySelectorHolder> {

    /**
     * Bus from a newly created bus component; it posts the quantity updates and stays registered
     * from construction until the adapter is detached.
     */
    protected Bus mBus;
    private Context mContext;
    /**
     * Position of the row to highlight; -1 means no row is highlighted.
     */
    private int mDefaultPosition = -1;
    /**
     * Each entry is parsed with Integer.valueOf when tapped, so an entry that is not a decimal
     * integer makes the click throw NumberFormatException.
     */
    private List<String> mAvailableQuantities;
    private BottomSheetDialog mBottomSheet;
    /**
     * Picks the tab of the posted event: NOW maps to Tab.NOW, LATER to Tab.LATER and SHIP to
     * Tab.SHIPPING.
     */
    private OpenQuantitySelectorEvent.ReturnDeliveryType mReturnDeliveryType;
    private int mItemId;

    @Inject
    public QuantitySelectorAdapter(Context context, BottomSheetDialog mBottomSheet, List<String> availableQuantity, int defaultPosition, int itemId, OpenQuantitySelectorEvent.ReturnDeliveryType returnDeliveryType) {
        mContext = context;
        this.mBottomSheet = mBottomSheet;
        mAvailableQuantities = availableQuantity;
        mDefaultPosition = defaultPosition;
        mItemId = itemId;
        mReturnDeliveryType = returnDeliveryType;
        mBus = DaggerBusComponent.create().provideBus();
        // Registration here is paired with the unregister call in onDetachedFromRecyclerView.
        mBus.register(this);

    }

    @NonNull
    @Override
    public V4_QuantitySelectorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because the RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottomsheet_quantity_row, parent, false);
        return new V4_QuantitySelectorHolder(view);
    }

    class V4_QuantitySelectorHolder extends ZennetraBaseRecyclerViewHolder {
        TextView quantityLabel;

        V4_QuantitySelectorHolder(View v) {
            super(v);
            quantityLabel = (TextView) v.findViewById(R.id.quantity_value_label);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Undoes the constructor's registration, so the bus stops holding this adapter once its
        // list is gone.
        mBus.unregister(this);
    }

    @Override
    public void onBindViewHolder(@NonNull V4_QuantitySelectorHolder holder, int position) {
        final String s = mAvailableQuantities.get(position);
        holder.quantityLabel.setText(s);

        //highlight the 'selected' quantity
        if (mDefaultPosition != -1 && mDefaultPosition == position) {
            // Example: with defaultPosition 2, only the third row gets the highlight drawable.
            holder.quantityLabel.setBackground(mContext.getResources().getDrawable(R.drawable.selected_quantity_highlight));
        } else {
            // Holders are recycled, so a holder that showed the highlight at position 2 would keep
            // it at another position unless the background is cleared here.
            holder.quantityLabel.setBackground(null);
        }

        //when user tries to select a quantity notify pdp parent activity and close the quantity selector
        holder.quantityLabel.setOnClickListener(v -> {

            //close the bottom sheet
            if (mBottomSheet != null && mBottomSheet.isShowing()) {
                // Dismisses only a sheet that is present and showing, so a tap after the sheet has
                // closed still posts the update.
                mBottomSheet.dismiss();
            }

            //tell parent to update quantity change to accurate fragment
            switch (mReturnDeliveryType) {
                case NOW:
                    mBus.post(new UpdateQuantityEvent(UpdateQuantityEvent.Tab.NOW, mItemId, Integer.valueOf(s)));
                    break;
                case LATER:
                    mBus.post(new UpdateQuantityEvent(UpdateQuantityEvent.Tab.LATER, mItemId, Integer.valueOf(s)));
                    break;
                case SHIP:
                    mBus.post(new UpdateQuantityEvent(UpdateQuantityEvent.Tab.SHIPPING, mItemId, Integer.valueOf(s)));
                    break;
                // Any other delivery type closes the sheet but posts nothing.
                default:
                    break;
            }

        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the list size, so an empty list shows an empty sheet.
        return mAvailableQuantities.size();
    }

}
