/*
 * Lists the selectable time strings for one day bucket and marks the chosen one. A tap stores the
 * row position and the adapter's current day bucket, posts a ScheduleTimeBucketChangeEvent on the
 * Otto bus, and redraws every row so the check mark follows the choice. update switches to another
 * day's times, and the mark shows again only when the adapter returns to the day that was picked.
 * The adapter registers on the bus when it is built and unregisters when detached from its
 * RecyclerView.
 */
package com.zennetra.Zennetra.activities.ordersummary;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.events.ScheduleTimeBucketChangeEvent;
import com.zennetra.Zennetra.injection.DaggerBusComponent;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.HashMap;

public class AvailableTimeAdapter extends RecyclerView.Adapter<AvailableTimeAdapter.AvailableTimeViewHolder> {

    public static final String DAY_BUCKET = "dayBucket";
    public static final String SELECTED_TIME = "selectedTime";

    private ArrayList<String> mTimes;
    private Context mContext;
    private int mDayBucket; //the 'Today' for example. Helps us keep track of the selected one even when view gets refreshed
    /**
     * -1 means no time has been picked yet; getSelection reports it as is.
     */
    private int mSelectedTime = -1;
    /**
     * Paired with mSelectedTime so a position only counts as selected for the day it was picked
     * on.
     */
    private int mSelectedDayBucket;
    protected Bus mBus;

    public AvailableTimeAdapter(Context context, ArrayList<String> times, int dayBucket) {
        mContext = context;
        mTimes = times;
        mDayBucket = dayBucket;
        mBus = DaggerBusComponent.create().provideBus();
        mBus.register(this);
    }

    @NonNull
    @Override
    public AvailableTimeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View addressSelectableRowView = inflater.inflate(R.layout.v4_time_bucket_cell, parent, false);
        AvailableTimeViewHolder viewHolder = new AvailableTimeViewHolder(addressSelectableRowView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull AvailableTimeViewHolder holder, final int position) {
        String time = mTimes.get(position);
        holder.position = position;
        // indexOf returns the first matching string, so for duplicate times this can differ from
        // position.
        holder.timeLabel = mTimes.indexOf(time);
        holder.timeBucket.setText(time);
        holder.timeBucket.setTextColor(mContext.getResources().getColor(R.color.v4_outer_space));
        // Resets the background on each bind because recycled holders may carry an earlier row's
        // state.
        holder.bucketCell.setBackgroundColor(mContext.getResources().getColor(R.color.clear));
        holder.timeBucket.setTextColor(mContext.getResources().getColor(R.color.v4_outer_space));
        // Requires both the day and the position to match; example: picking row 2 on day 0 and
        // then calling update with day 1 hides the mark until day 0 is shown again.
        if (mDayBucket == mSelectedDayBucket && mSelectedTime == position) {
            holder.selectedImage.setVisibility(View.VISIBLE);
        } else {
            holder.selectedImage.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mTimes.size();
    }

    public class AvailableTimeViewHolder extends RecyclerView.ViewHolder {
        public TextView timeBucket;
        public View bucketCell;
        public int position;
        public int timeLabel;
        public ImageView selectedImage;


        public AvailableTimeViewHolder(View itemView) {
            super(itemView);
            timeBucket = itemView.findViewById(R.id.time_label);
            bucketCell = itemView.findViewById(R.id.bucket_cell);
            selectedImage = itemView.findViewById(R.id.selectedImage);
            bucketCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's position field, which onBindViewHolder updates each bind,
                    // so a recycled holder reports the row it currently shows.
                    mSelectedTime = position;
                    mSelectedDayBucket = mDayBucket;
                    mBus.post(new ScheduleTimeBucketChangeEvent(mSelectedTime, mSelectedDayBucket));
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * mTimes is the list given to the constructor, so this changes the caller's list as well. The
     * list is cleared before it is refilled, so passing that same list in leaves it empty.
     */
    public void update(ArrayList<String> times, int dayBucket) {
        mTimes.clear();
        mTimes.addAll(times);
        mDayBucket = dayBucket;
        notifyDataSetChanged();
    }

    /**
     * Builds a new map on each call, keyed by DAY_BUCKET and SELECTED_TIME.
     */
    public HashMap<String, Integer> getSelection() {
        HashMap<String, Integer> timeSelection = new HashMap<String, Integer>();
        timeSelection.put(DAY_BUCKET, mSelectedDayBucket);
        timeSelection.put(SELECTED_TIME, mSelectedTime);
        return timeSelection;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mBus.unregister(this);
    }
}
