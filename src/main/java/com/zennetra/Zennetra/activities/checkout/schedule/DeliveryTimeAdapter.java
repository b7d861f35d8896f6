/*
 * RecyclerView adapter for one day's delivery time slots, each a label paired with whether it can
 * be delivered. Tapping a deliverable slot stores its position, rebinds every row and reports the
 * position to the listener. updateTimeSlots swaps in another day's slots and clears the selection.
 * Binding draws three states: the selected slot in red with white text and no click, other
 * deliverable slots clickable in normal colors, and undeliverable slots unclickable with platinum
 * text.
 */
package com.zennetra.Zennetra.activities.checkout.schedule;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.util.UITools;

import java.util.ArrayList;
import java.util.List;

public class DeliveryTimeAdapter extends RecyclerView.Adapter<DeliveryTimeAdapter.TimeSlotViewHolder> {
    private List<android.util.Pair<String, Boolean>> timeSlots;
    private OnTimeSlotSelectedListener listener;
    /**
     * -1 means no slot is selected; otherwise it is the index in timeSlots of the chosen slot.
     */
    private int selectedPosition = -1;
    /**
     * The day the current slots belong to; callers read it back with getDayIndex along with
     * getSelectedPosition.
     */
    private int dayIndex = -1;

    public interface OnTimeSlotSelectedListener {
        public void onTimeSlotSelected(int position);
    }

    /**
     * position restores an earlier choice; for example, 2 highlights the third slot on the first
     * bind, and -1 selects none.
     */
    public DeliveryTimeAdapter(OnTimeSlotSelectedListener listener, List<android.util.Pair<String, Boolean>> timeSlots, int dayIndex, int position) {
        this.timeSlots = timeSlots;
        this.listener = listener;
        this.dayIndex = dayIndex;
        this.selectedPosition = position;
    }

    public int getDayIndex() {
        return dayIndex;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public TimeSlotViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        final View tempView = layoutInflater.inflate(R.layout.delivery_time_row, viewGroup, false);
        return new TimeSlotViewHolder(tempView);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(TimeSlotViewHolder timeSlotViewHolder, int i) {
        final Pair<String, Boolean> timeSlot = timeSlots.get(i);
        // The ASAP entry, matched in any letter case, shows the localized now label instead of its
        // raw text.
        if (timeSlot.first.equalsIgnoreCase("ASAP")) {
            timeSlotViewHolder.labelView.setText(App.getInstance().getString(R.string.now_option));
        } else {
            timeSlotViewHolder.labelView.setText(timeSlot.first);
        }
        if (timeSlot.second) { //deliverable
            if (selectedPosition == i) { //SELECTED
                //disable onclick
                timeSlotViewHolder.layoutView.setOnClickListener(null);
                // Both the listener and clickability are removed, so tapping the slot that is
                // already selected does nothing.
                UITools.setViewClickable(timeSlotViewHolder.layoutView, false);

                timeSlotViewHolder.layoutView.setBackgroundColor(ContextCompat.getColor(App.getInstance(), R.color.zennetra_red));
                timeSlotViewHolder.labelView.setTextColor(ContextCompat.getColor(App.getInstance(), R.color.white));
            } else { //DELIVERABLE
                UITools.setViewClickable(timeSlotViewHolder.layoutView, true);
                // A recycled holder may have lost its listener while showing a selected or
                // undeliverable slot, so the listener is set again here.
                timeSlotViewHolder.layoutView.setOnClickListener(timeSlotViewHolder);
                timeSlotViewHolder.layoutView.setBackgroundColor(ContextCompat.getColor(App.getInstance(), R.color.content_color));
                timeSlotViewHolder.labelView.setTextColor(ContextCompat.getColor(App.getInstance(), R.color.text_color));
            }

        } else { //UNDELIVERABLE
            //disable onclick
            timeSlotViewHolder.layoutView.setOnClickListener(null);
            UITools.setViewClickable(timeSlotViewHolder.layoutView, false);

            timeSlotViewHolder.layoutView.setBackgroundColor(ContextCompat.getColor(App.getInstance(), R.color.content_color));
            timeSlotViewHolder.labelView.setTextColor(ContextCompat.getColor(App.getInstance(), R.color.platinum));
        }

    }

    public void updateTimeSlots(int dayIndex, List<android.util.Pair<String, Boolean>> timeSlots) {
        this.dayIndex = dayIndex;
        // Cleared because a position from the previous day does not apply to the new list.
        this.selectedPosition = -1;
        // Copied, so later changes to the caller's list do not reach the adapter.
        this.timeSlots = new ArrayList<>(timeSlots);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return timeSlots.size();
    }

    // Provide a reference to the views for each data item
    public class TimeSlotViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View layoutView;
        public TextView labelView;

        public TimeSlotViewHolder(View itemView) {
            super(itemView);
            labelView = (TextView) itemView.findViewById(R.id.delivery_time_label);
            layoutView = itemView.findViewById(R.id.delivery_time_layout);
            layoutView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The row the user saw and tapped, even before the last rebind is laid out.
            final int adapterPosition = getLayoutPosition();
            selectedPosition = adapterPosition;
            // Every row is rebound, so the row selected before goes back to normal colors and the
            // tapped row turns red.
            notifyDataSetChanged();
            // The listener is called after the adapter state is updated, so it can read
            // getSelectedPosition and getDayIndex.
            listener.onTimeSlotSelected(adapterPosition);
        }

    }
}
