/*
 * Shows the delivery days as a horizontal picker with one highlighted day. The
 * DeliveryWindowBuckets list is copied into the adapter, and selected starts at 0, so the first
 * day begins highlighted. A tap stores that row in selected, posts a ScheduleDayBucketChangeEvent
 * on the Otto bus, and redraws all rows so the highlight moves. The adapter registers on the bus
 * when it is built and unregisters when detached.
 */
package com.zennetra.Zennetra.activities.ordersummary;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.events.ScheduleDayBucketChangeEvent;
import com.zennetra.Zennetra.injection.DaggerBusComponent;
import com.zennetra.Zennetra.model.DeliveryWindowBuckets;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.List;

public class DeliveryTimeAdapter extends RecyclerView.Adapter<DeliveryTimeAdapter.DeliveryTimeViewHolder> {
    private ArrayList<DeliveryWindowBuckets> mData;
    private Context mContext;
    /**
     * Position of the highlighted day; defaults to the first entry.
     */
    private int selected = 0;

    protected Bus mBus;

    public DeliveryTimeAdapter(List<DeliveryWindowBuckets> data, Context context) {
        // Copying means later changes to the caller's list do not change the rows.
        mData = new ArrayList<DeliveryWindowBuckets>(data);
        mContext = context;
        mBus = DaggerBusComponent.create().provideBus();
        mBus.register(this);
    }

    @NonNull
    @Override
    public DeliveryTimeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View addressSelectableRowView = inflater.inflate(R.layout.reschedule_delivery_time, parent, false);
        DeliveryTimeViewHolder viewHolder = new DeliveryTimeViewHolder(addressSelectableRowView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull DeliveryTimeViewHolder holder, int position) {
        DeliveryWindowBuckets day = mData.get(position);
        holder.position = position;

        holder.dateText.setText(day.getDateLabel());
        holder.dayOfWeekText.setText(day.getDayOfWeekLabel());

        // Four backgrounds: selected or not, each with its own variant for the first entry. Text
        // is white on a selected day and outer space otherwise.
        if (position == selected) {
            if (position == 0) {
                holder.dayLayout.setBackground(mContext.getResources().getDrawable(R.drawable.cancel_date_time_selected_first_entry));
            } else {
                holder.dayLayout.setBackground(mContext.getResources().getDrawable(R.drawable.cancel_date_time_selected));
            }
            holder.dateText.setTextColor(mContext.getResources().getColor(R.color.v4_white));
            holder.dayOfWeekText.setTextColor(mContext.getResources().getColor(R.color.v4_white));
        } else {
            if (position == 0) {
                holder.dayLayout.setBackground(mContext.getResources().getDrawable(R.drawable.cancel_date_time_cardview_border_first_entry));
            } else {
                holder.dayLayout.setBackground(mContext.getResources().getDrawable(R.drawable.cancel_date_time_cardview_border));
            }
            holder.dateText.setTextColor(mContext.getResources().getColor(R.color.v4_outer_space));
            holder.dayOfWeekText.setTextColor(mContext.getResources().getColor(R.color.v4_outer_space));
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class DeliveryTimeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView dayOfWeekText, dateText;
        public int position;
        public View dayLayout;

        public DeliveryTimeViewHolder(View itemView) {
            super(itemView);

            dayOfWeekText = itemView.findViewById(R.id.day_of_week);
            dateText = itemView.findViewById(R.id.date);
            dayLayout = itemView.findViewById(R.id.day_layout);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Uses the position saved in the last bind; the full refresh below repaints both the
            // old and the new selection.
            selected = position;
            mBus.post(new ScheduleDayBucketChangeEvent(position));
            notifyDataSetChanged();
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mBus.unregister(this);
    }
}
