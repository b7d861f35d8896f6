/*
 * RecyclerView adapter that shows product variants as selectable cards and posts each selection on
 * an Otto bus as a CountFlagHolder. The event holds the position and whether a user made the
 * choice. Binding, the click handler and the getters all share selectedPosition. selectedHolder
 * tracks the card currently drawn as selected, so a click can unmark it without rebinding. Deals
 * supplied through updateVariants put a badge on any card whose variant id matches a deal's master
 * item id, unless deals are hidden.
 */
package com.zennetra.Zennetra.activities.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.browse.ItemViewHolder;
import com.zennetra.Zennetra.events.CountFlagHolder;
import com.zennetra.Zennetra.model.Deal;
import com.zennetra.Zennetra.model.Variant;
import com.zennetra.Zennetra.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class VariantAdapter extends RecyclerView.Adapter<VariantAdapter.VariantViewHolder> {

    private List<Variant> variants;
    private Context context;
    /**
     * Set when a card is bound at selectedPosition or clicked; a non-null value is the card to
     * unmark on the next click.
     */
    private VariantViewHolder selectedHolder;
    private com.squareup.otto.Bus listener;
    /**
     * Starts at 0, so the first variant counts as selected before anything else is set.
     */
    private int selectedPosition;
    /**
     * Empty until updateVariants supplies deals, so no badge shows before then.
     */
    private List<Deal> deals = new ArrayList<>();
    /**
     * When true, badges stay hidden even where deals match.
     */
    private boolean dealsHidden = false;

    public VariantAdapter(Context context, List<Variant> variants, com.squareup.otto.Bus listener) {
        this.context = context;
        this.variants = variants;
        this.listener = listener;
    }

    @Override
    public VariantAdapter.VariantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.variants_card, parent, false);
        return new VariantAdapter.VariantViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(VariantAdapter.VariantViewHolder holder, int position) {
        Variant currentItem = variants.get(position);
        // Packs of more than one show volume with container type plus the pack count, and singles
        // show container type and volume. Example: a quantity of 6 takes the first branch and a
        // quantity of 1 the second.
        if(currentItem.getContainerQuantity() > 1) {
            holder.volumeLabel.setText(currentItem.getFormattedVolumeAndContainerType());
            holder.quantityLabel.setText(currentItem.getFormattedContainerQuantity());
        } else {
            holder.volumeLabel.setText(currentItem.getContainerType());
            holder.quantityLabel.setText(currentItem.getFormattedVolume());
        }

        // Every bind resets the background, since a recycled holder may still show another card's
        // state.
        if(selectedPosition == position) {
            holder.container.setBackground(context.getResources().getDrawable(R.drawable.variant_selected));
            selectedHolder = holder;
        } else {
            holder.container.setBackground(context.getResources().getDrawable(R.drawable.variant_unselected));
        }

        // Nothing selected yet: select the first variant
        if (selectedHolder == null && selectedPosition == position && selectedPosition == 0) {
                holder.container.callOnClick();
        }

        // Hidden first so a recycled holder never keeps another variant's badge; the loop below
        // can only turn it on.
        holder.dealImage.setVisibility(View.INVISIBLE);
        if(!deals.isEmpty() && !dealsHidden) {
            for (Deal deal: deals) {
                // One matching deal is enough; the loop keeps scanning but only ever sets VISIBLE.
                if(deal.getMasterItemId() == currentItem.getVariantId()) {
                    holder.dealImage.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return variants.size();
    }

    public int getSelectedPosition(){
        return selectedPosition;
    }

    public Variant getSelectedVariant() {
        try {
            return variants.get(selectedPosition);
        } catch (Exception ex) {
            if (Tools.notEmpty(variants)) {
                return variants.get(0);
            } else {
                return null;
            }
        }
    }

    public String getSelectedVariantId() {
        // Unlike getSelectedVariant there is no fallback here, so an out-of-range selectedPosition
        // throws IndexOutOfBoundsException.
        return String.valueOf(variants.get(selectedPosition).getVariantId());
    }

    public void setSelectedPosition(int selectedPosition, boolean userPerformed) {
        this.selectedPosition = selectedPosition;
        // The selection is posted first; notifyDataSetChanged then rebinds every card so the new
        // position is marked and the old one cleared.
        postSelection(selectedPosition, userPerformed);
        notifyDataSetChanged();
    }

    private void postSelection(int selectedPosition, boolean userPerformed) {
        listener.post(new CountFlagHolder(selectedPosition, userPerformed));
    }

    class VariantViewHolder extends ItemViewHolder implements View.OnClickListener {
        private View container;
        private ImageView dealImage;
        private TextView quantityLabel;
        private TextView volumeLabel;

        private VariantViewHolder(View itemView) {
            super(itemView);

            container = itemView;
            dealImage = itemView.findViewById(R.id.deal_image);
            quantityLabel = itemView.findViewById(R.id.quantity_label);
            volumeLabel = itemView.findViewById(R.id.volume_and_type_label);

            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The first click has no earlier card to unmark; later clicks unmark the recorded
            // holder before marking this one.
            if (selectedHolder == null) {
                selectedHolder = this;
                container.setBackground(context.getResources().getDrawable(R.drawable.variant_selected));
            } else {
                selectedHolder.container.setBackground(context.getResources().getDrawable(R.drawable.variant_unselected));
                container.setBackground(context.getResources().getDrawable(R.drawable.variant_selected));
                selectedHolder = this;
            }
            selectedPosition = getAdapterPosition();
            // Clicks always post with userPerformed set to true.
            postSelection(selectedPosition, true);
        }
    }

    public void updateVariants(List<Variant> variants, List<Deal> deals, boolean dealsHidden) {
        // Stores the given lists themselves, then rebinds all cards; selectedPosition is kept and
        // may point past the end of the new list, which getSelectedVariant tolerates.
        this.variants = variants;
        this.deals = deals;
        this.dealsHidden = dealsHidden;
        notifyDataSetChanged();
    }
}
