/*
 * Shows product variants as selectable cards, keeps one selected, and posts each selection on the
 * bus as PDPVariantChangeEvent. Selection is tracked twice: mSelectedPosition is the index callers
 * read, and mSelectedViewHolder is the card currently highlighted. A card click updates both
 * directly and posts, while setSelectedPosition sets the index, posts and rebinds the list.
 * Binding picks labels by container quantity, highlights the selected card, and shows a deal badge
 * when a deal's master item id matches the variant id and the product is not a closeout.
 */
package com.zennetra.Zennetra.activities.productdetail;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.events.PDPVariantChangeEvent;
import com.zennetra.Zennetra.holders.ZennetraBaseRecyclerViewHolder;
import com.zennetra.Zennetra.injection.DaggerBusComponent;
import com.zennetra.Zennetra.model.Deal;
import com.zennetra.Zennetra.model.Variant;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class VariantAdapter extends RecyclerView.Adapter<VariantAdapter.VariantsViewHolder> {
    private Context mContext;
    private List<Variant> mVariants;
    private Bus mBus;
    /**
     * Defaults to 0, so the first variant counts as selected before any interaction; with an empty
     * list getSelectedVariant throws IndexOutOfBoundsException.
     */
    private int mSelectedPosition;
    private VariantsViewHolder mSelectedViewHolder; //so we can easily maintain only a single variant selected
    /**
     * Starts empty, so no deal badges show until updateVariants supplies deals.
     */
    private List<Deal> mDeals = new ArrayList<>();
    private boolean mCloseOut = false;

    @Inject
    public VariantAdapter(Context context, List<Variant> variants) {
        mContext = context;
        mVariants = variants;
        // This adapter only posts to the bus and never registers to receive events.
        mBus = DaggerBusComponent.create().provideBus();
    }

    /*
     * to be called by parent to update store data available
     * e.g variants, deals
     * */
    public void updateVariants(List<Variant> variants, List<Deal> deals, boolean isCloseout) {
        // mSelectedPosition keeps its old value, so it must still fall inside the new list for
        // getSelectedVariant to succeed.
        mVariants = variants;
        mDeals = deals;
        mCloseOut = isCloseout;
        notifyDataSetChanged();
    }

    public Variant getSelectedVariant() {
        return mVariants.get(mSelectedPosition);
    }

    public String getSelectedVariantId() {
        // The numeric variant id is converted to a String.
        return String.valueOf(mVariants.get(mSelectedPosition).getVariantId());
    }

    public void setSelectedPosition(int position, boolean userSelected) {
        mSelectedPosition = position;
        // Posts before the rebind, and passes userSelected through so listeners can tell
        // programmatic changes from taps.
        postVariantChangeEvent(mSelectedPosition, userSelected);

        notifyDataSetChanged();
    }

    public int getSelectedPosition(){
        return mSelectedPosition;
    }

    /**
     * The second argument becomes the event's second value; the click path always passes true.
     */
    private void postVariantChangeEvent(int position, boolean word) {
        mBus.post(new PDPVariantChangeEvent(position, word));
    }

    @Override
    public VariantsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v4_variants_card, parent, false);
        return new VariantsViewHolder(v);

    }

    @Override
    public void onBindViewHolder(VariantsViewHolder holder, int position) {
        Variant variant = mVariants.get(position);

        //show the formatted volume and container type ONLY if it's multiple bottles
        //if a single bottle just show the volume (no container)
        if (variant.getContainerQuantity() > 1) {
            holder.volumeAndTypeLabel.setText(variant.getFormattedVolumeAndContainerType());
            holder.quanitytLabel.setText(variant.getFormattedContainerQuantity());
        } else {
            holder.volumeAndTypeLabel.setText(variant.getContainerType());
            holder.quanitytLabel.setText(variant.getFormattedVolume());
        }


        //set as selected if necessary
        if (mSelectedPosition == position) {
            holder.variantCardView.setBackground(mContext.getResources().getDrawable(R.drawable.v4_variant_selected));
            // Recording the rebound selected holder lets the next click unhighlight the card that
            // is actually on screen.
            mSelectedViewHolder = holder; //select default variant
        } else {
            holder.variantCardView.setBackground(mContext.getResources().getDrawable(R.drawable.v4_variant_unselected));
        }

        if (mSelectedViewHolder == null && mSelectedPosition == position && mSelectedPosition == 0) {
            //special case for auto selecting the FIRST ITEM if no user interaction
            holder.variantCardView.callOnClick();
        }

        //if the variant has a deal update it
        holder.dealImage.setVisibility(View.INVISIBLE);
        // The badge is reset to invisible first because holders are recycled; it becomes visible
        // if any deal's master item id equals this variant's id, and a closeout hides all badges.
        if (!mDeals.isEmpty() && !mCloseOut) {
            for (Deal deal : mDeals) {
                // The loop does not stop at a match, but several matching deals give the same
                // visible badge.
                if (deal.getMasterItemId() == variant.getVariantId()) {
                    holder.dealImage.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        // The item count follows the current variant list, which updateVariants can replace.
        return mVariants.size();
    }

    class VariantsViewHolder extends ZennetraBaseRecyclerViewHolder implements View.OnClickListener {
        private View variantCardView;
        private ImageView dealImage;
        private TextView quanitytLabel;
        private TextView volumeAndTypeLabel;


        private VariantsViewHolder(View v) {
            super(v);
            variantCardView = v;
            dealImage = v.findViewById(R.id.deal_image);
            quanitytLabel = v.findViewById(R.id.quantity_label);
            volumeAndTypeLabel = v.findViewById(R.id.volume_and_type_label);
            // The whole card is the click target, so a tap anywhere on it selects the variant.
            variantCardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            //deselect the current variant and select the new one
            if (mSelectedViewHolder == null) {
                // With no card recorded yet, the tapped card is highlighted with nothing to clear.
                mSelectedViewHolder = this;
                variantCardView.setBackground(mContext.getResources().getDrawable(R.drawable.v4_variant_selected));
            } else {
                // Clearing the old card before highlighting this one means tapping the already
                // selected card leaves it highlighted.
                mSelectedViewHolder.variantCardView.setBackground(mContext.getResources().getDrawable(R.drawable.v4_variant_unselected));
                this.variantCardView.setBackground(mContext.getResources().getDrawable(R.drawable.v4_variant_selected));
                mSelectedViewHolder = this;
            }

            //this is the tracker the outside world knows
            //storing state inside the adapter (this makes the 'button' behavior stick)
            mSelectedPosition = this.getAdapterPosition();

            //notify listeners of the variant change
            postVariantChangeEvent(mSelectedPosition, true);
        }
    }

}
