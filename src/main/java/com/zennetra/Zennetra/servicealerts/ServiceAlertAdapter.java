/*
 * Shows service alert models as a RecyclerView list, one inflated message cell per item holding
 * the alert message and the affected stores. The adapter keeps the caller's own list, and
 * updateData refills that same list in place before telling the view to redraw.
 */
package com.zennetra.Zennetra.servicealerts;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.model.ServiceAlertDisplayModel;

import java.util.ArrayList;

public class ServiceAlertAdapter extends RecyclerView.Adapter<ServiceAlertAdapter.ServiceAlertViewHolder> {

    /**
     * Holds the list reference passed to the constructor, so the caller's later changes show on
     * the next bind and updateData changes the caller's list.
     */
    private ArrayList<ServiceAlertDisplayModel> mData;

    public ServiceAlertAdapter(ArrayList<ServiceAlertDisplayModel> data) {
        mData = data;
    }

    @Override
    public ServiceAlertAdapter.ServiceAlertViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the cell itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.service_alert_message_cell, parent, false);

        ServiceAlertViewHolder vh = new ServiceAlertViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(ServiceAlertViewHolder holder, int position) {
        ServiceAlertDisplayModel model = mData.get(position);
        holder.messageTextView.setText(model.getAlertMessage());
        holder.storesTextView.setText(model.getStoresAffected());
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Clears, then appends, so the list object stays the same. notifyDataSetChanged rebinds every
     * row because no finer change events are sent.
     */
    public void updateData(ArrayList<ServiceAlertDisplayModel> newData) {
        if (mData != null) {
            mData.clear();
        }
        mData.addAll(newData);
        notifyDataSetChanged();
    }

    public static class ServiceAlertViewHolder extends RecyclerView.ViewHolder {
        public TextView messageTextView;
        public TextView storesTextView;

        public ServiceAlertViewHolder(View v) {
            super(v);
            // Both text views are looked up once per holder, so binding only sets text.
            messageTextView = (TextView) v.findViewById(R.id.message_text);
            storesTextView = (TextView) v.findViewById(R.id.store_text);
        }
    }
}
