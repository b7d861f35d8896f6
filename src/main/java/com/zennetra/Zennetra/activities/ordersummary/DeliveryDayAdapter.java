/*
 * Shows delivery-day buckets as cards in a RecyclerView, highlights the card at selectedIndex and
 * reports taps to an OnDaySelectedListener. The adapter keeps its own copy of the bucket list and
 * the selected position. A tap updates that position, rebinds every card and then notifies the
 * listener. The adapter registers itself on the event bus when it is built and unregisters when it
 * is detached from its RecyclerView.
 */
package com.zennetra.Zennetra.activities.ordersummary;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.model.DeliveryWindowBucket;

import java.util.ArrayList;
import java.util.List;

import com.squareup.otto.Bus;

public class DeliveryDayAdapter extends RecyclerView.Adapter<DeliveryDayAdapter.DayViewHolder> {

    public interface OnDaySelectedListener {
        void onDaySelected(int selectedIndex);
    }

    private final OnDaySelectedListener listener;
    private final ArrayList<DeliveryWindowBucket> buckets;
    private int selectedIndex;
    protected Bus eventBus;

    public DeliveryDayAdapter(OnDaySelectedListener listener, List<DeliveryWindowBucket> buckets, int selectedIndex, Bus eventBus) {
        this.listener = listener;
        // Copying the list means later changes to the caller's list don't change what the adapter
        // shows or its item count.
        this.buckets = new ArrayList<>(buckets);
        // There is no range check. A value such as -1, or one past the last bucket, simply leaves
        // every card unhighlighted.
        this.selectedIndex = selectedIndex;
        this.eventBus = eventBus;
        // Registering in the constructor means eventBus must be non-null. The matching unregister
        // happens in onDetachedFromRecyclerView.
        eventBus.register(this);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void onBindViewHolder(DayViewHolder holder, int position) {
        DeliveryWindowBucket bucket = buckets.get(position);

        holder.dateLabel.setText(bucket.getDateLabel());
        holder.dayOfWeekLabel.setText(bucket.getDayOfWeekLabel());

        // Both branches set all three colors because holders are recycled. A card that showed the
        // selected colors must get the plain ones back when it is reused for another day.
        if (position == selectedIndex) {
            holder.dayLayout.setCardBackgroundColor(ContextCompat.getColor(App.getInstance(), R.color.zennetra_red));
            holder.dateLabel.setTextColor(ContextCompat.getColor(App.getInstance(), R.color.content_color));
            holder.dayOfWeekLabel.setTextColor(ContextCompat.getColor(App.getInstance(), R.color.content_color));
        } else {
            holder.dayLayout.setCardBackgroundColor(ContextCompat.getColor(App.getInstance(), R.color.content_color));
            holder.dateLabel.setTextColor(ContextCompat.getColor(App.getInstance(), R.color.text_color));
            holder.dayOfWeekLabel.setTextColor(ContextCompat.getColor(App.getInstance(), R.color.text_color));
        }
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself. The parent is
        // still passed so that the layout params come from it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.scheduled_delivery_day, parent, false);
        return new DayViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return buckets.size();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        eventBus.unregister(this);
    }

    public class DayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView dayOfWeekLabel;
        public TextView dateLabel;
        public CardView dayLayout;

        public DayViewHolder(View v) {
            super(v);
            dayOfWeekLabel = (TextView) v.findViewById(R.id.day_of_week_label);
            dateLabel = (TextView) v.findViewById(R.id.date_label);
            dayLayout = (CardView) v.findViewById(R.id.day_layout);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A full rebind is needed so the previously selected card loses its highlight.
            // The layout position is the card the user saw and tapped, even before that rebind.
            selectedIndex = getLayoutPosition();
            notifyDataSetChanged();
            listener.onDaySelected(selectedIndex);
        }
    }
}
