/*
 * Lists per-store delivery fees, one row per V4_StoreDeliveryFeesModel. Each row shows the store
 * name and the fee text exactly as supplied, with no formatting or totalling here. The list is
 * held by reference; update replaces it and calls notifyDataSetChanged so every row is rebound.
 */
package com.zennetra.Zennetra.activities.cart;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennetra.Zennetra.R;

import java.util.List;

public class V4_MultiStoreDeliveryFees extends RecyclerView.Adapter<V4_MultiStoreDeliveryFees.MultiStoreDeliveryFeesViewHolder> {

    private List<V4_StoreDeliveryFeesModel> mDeliveryFees;


    public V4_MultiStoreDeliveryFees(List<V4_StoreDeliveryFeesModel> deliveryFees){

        mDeliveryFees = deliveryFees;
    }


    @Override
    public MultiStoreDeliveryFeesViewHolder onCreateViewHolder(final ViewGroup parent, int viewTpye) {
        // One cell layout serves every row, so the view type is ignored.
        return new MultiStoreDeliveryFeesViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.v4_store_delivery_fee_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(MultiStoreDeliveryFeesViewHolder viewHolder, int position){
        V4_StoreDeliveryFeesModel fee = mDeliveryFees.get(position);

        viewHolder.storeNameLabel.setText(fee.getStoreName());
        // The fee is set as a plain string, so any currency formatting has to be in the model
        // already.
        viewHolder.deliveryFeeLabel.setText(fee.getDeliveryFee());
    }

    @Override
    public int getItemCount() {
        return mDeliveryFees.size();
    }

    public void update(List<V4_StoreDeliveryFeesModel> deliveryFees){
        mDeliveryFees = deliveryFees;

        this.notifyDataSetChanged();
    }

    /**
     * Finds the two labels once per holder, so binding only sets their text.
     */
    public class MultiStoreDeliveryFeesViewHolder extends RecyclerView.ViewHolder {

        public TextView storeNameLabel;

        public TextView deliveryFeeLabel;

        public MultiStoreDeliveryFeesViewHolder(View itemView) {
            super(itemView);

            storeNameLabel = (TextView)itemView.findViewById(R.id.store_name_label);
            deliveryFeeLabel = (TextView)itemView.findViewById(R.id.delivery_fee_label);
        }
    }
}
