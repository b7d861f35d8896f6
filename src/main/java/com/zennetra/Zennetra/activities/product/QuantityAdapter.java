/*
 * RecyclerView adapter for a bottom-sheet list of quantity choices, with each row showing one
 * string from items and the row at selectedPosition highlighted. Tapping a row dismisses the
 * sheet, then posts a DeliveryLimit on the Otto bus. The event carries the delivery type, itemId
 * and the tapped value parsed as an integer. The adapter registers itself on the bus in its
 * constructor and unregisters in onDetachedFromRecyclerView.
 */
package com.zennetra.Zennetra.activities.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.events.DeliveryLimit;
import com.zennetra.Zennetra.model.DeliveryType;
import com.zennetra.Zennetra.browse.ItemViewHolder;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;

public class QuantityAdapter extends RecyclerView.Adapter<QuantityAdapter.QuantityViewHolder> {


    private final List<String> items;
    private final Context context;
    private final BottomSheetDialog dialog;
    /**
     * -1 means no row is highlighted; any other value is a position in items.
     */
    private int selectedPosition = -1;
    private final int itemId;
    private final DeliveryType deliveryType;
    protected com.squareup.otto.Bus eventBus;

    public QuantityAdapter(Context context,
                           BottomSheetDialog dialog,
                           List<String> items,
                           int selectedPosition,
                           int itemId,
                           DeliveryType deliveryType,
                           com.squareup.otto.Bus eventbus) {
        this.context = context;
        this.dialog = dialog;
        this.items = items;
        this.selectedPosition = selectedPosition;
        this.itemId = itemId;
        this.deliveryType = deliveryType;
        this.eventBus = eventbus;
        // eventbus must be non-null, or construction throws NullPointerException here.
        eventbus.register(this);
    }

    @Override
    public QuantityAdapter.QuantityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bottomsheet_quantity_row, parent, false);
        return new QuantityAdapter.QuantityViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(QuantityAdapter.QuantityViewHolder holder, int position) {
        final String item = items.get(position);
        holder.quantityLabel.setText(item);

        // Example: selectedPosition 2 highlights only the third row; with -1 every row takes the
        // else branch.
        if (selectedPosition != -1 && selectedPosition == position) {
            holder.quantityLabel.setBackground(context.getResources().getDrawable(R.drawable.selected_quantity_highlight));
        } else {
            // Clearing matters because a recycled holder may still carry the highlight from an
            // earlier position.
            holder.quantityLabel.setBackground(null);
        }

        holder.quantityLabel.setOnClickListener(view -> onQuantityClicked(item, view));
    }


    private void onQuantityClicked(String item, View view) {
        // Only a sheet that is still showing is dismissed, and this happens before the selection
        // is posted.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // deliveryType must be non-null, since switching on a null enum throws
        // NullPointerException, and values other than NOW, LATER and SHIP post nothing. Example:
        // LATER with itemId 42 and tapped row "3" posts DeliveryLimit(LATER, 42, 3).
        switch (deliveryType) {
            case NOW:
                // Integer.valueOf throws NumberFormatException unless the tapped string is a plain
                // integer, so items must hold numeric text only.
                eventBus.post(new DeliveryLimit(
                        DeliveryType.NOW,
                        this.itemId,
                        Integer.valueOf(item)
                ));
                break;
            case LATER:
                eventBus.post(new DeliveryLimit(
                        DeliveryType.LATER,
                        this.itemId,
                        Integer.valueOf(item)
                ));
                break;
            case SHIP:
                eventBus.post(new DeliveryLimit(
                        DeliveryType.SHIP,
                        this.itemId,
                        Integer.valueOf(item)
                ));
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Undoes the register call made in the constructor.
        eventBus.unregister(this);
    }

    class QuantityViewHolder extends ItemViewHolder {
        TextView quantityLabel;

        QuantityViewHolder(View itemView) {
            super(itemView);

            // The label is looked up once per holder, so binding only sets its text, background
            // and listener.
            quantityLabel = itemView.findViewById(R.id.quantity_value_label);
        }

    }
}
