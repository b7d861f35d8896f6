/*
 * RecyclerView adapter that lists candidate addresses, each with a radio button, and tracks one
 * selected row. Each holder's click listener writes its bound position into mSelectedPosition,
 * rebinds all rows so only that row stays checked, and posts EnableUseSelectedAddressButtonEvent
 * on the Otto bus. getSelectedAddress returns the chosen Address, or null until a row is tapped.
 * The adapter registers itself on the bus in its constructor and unregisters when detached from
 * its RecyclerView.
 */
package com.zennetra.Zennetra.activities.login;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.analytics.ApHelper;
import com.zennetra.Zennetra.events.EnableUseSelectedAddressButtonEvent;
import com.zennetra.Zennetra.injection.DaggerBusComponent;
import com.zennetra.Zennetra.model.Address;
import com.squareup.otto.Bus;

import java.util.List;

import javax.inject.Inject;

public class MatchedAddressAdapter extends RecyclerView.Adapter<MatchedAddressAdapter.MatchedAddressHolder> {


    private List<Address> mData;
    private Context mContext;
    /**
     * -1 means no row is selected; any other value is an index into mData.
     */
    private int mSelectedPosition = -1;
    private Bus mBus;

    @Inject
    public MatchedAddressAdapter(Context mContext, List<Address> mData) {
        this.mData = mData;
        this.mContext = mContext;


        // Registration here is paired with the unregister call in onDetachedFromRecyclerView.
        mBus = DaggerBusComponent.create().provideBus();
        mBus.register(this);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mBus.unregister(this);
    }

    public Address getSelectedAddress() {
        if (mSelectedPosition != -1) {
            return mData.get(mSelectedPosition);
        }

        return null;
    }



    @Override
    public MatchedAddressHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new MatchedAddressHolder(inflater.inflate(R.layout.v4_address_match_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(final MatchedAddressHolder holder, final int position) {
        Address address = mData.get(position);

        // The holder's click listener is created once in its constructor, so it reads this field
        // to report the row currently bound rather than the row the holder was first made for.
        holder.position = position;

        holder.fullName.setText(address.getFirstAndLastName());
        holder.address.setText(address.getAddress1and2());
        holder.cityStatePostal.setText(address.getCityStateZip());
        holder.phone.setText(address.phone_formatted);

        // Both branches set the radio state because a recycled holder keeps the checked state of
        // the row it showed before.
        if (mSelectedPosition != -1 && mSelectedPosition == position) {
            holder.selectedButton.setChecked(true);
        }
        else {
            holder.selectedButton.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    public class MatchedAddressHolder extends RecyclerView.ViewHolder {

        public TextView fullName;
        public TextView address;
        public TextView cityStatePostal;
        public TextView phone;
        public RadioButton selectedButton;

        public int position;


        public MatchedAddressHolder(View v) {
            super(v);

            fullName = (TextView) v.findViewById(R.id.full_name);
            address = (TextView) v.findViewById(R.id.address);
            cityStatePostal = (TextView) v.findViewById(R.id.city_state_zip);
            phone = (TextView) v.findViewById(R.id.phone);
            selectedButton = (RadioButton) v.findViewById(R.id.select_toggle);

            selectedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectedPosition = position;
                    // Rebinding every row unchecks the previous choice. Example: tapping row 2 and
                    // then row 0 sets mSelectedPosition to 0, and row 2 rebinds unchecked.
                    notifyDataSetChanged();
                    mBus.post(new EnableUseSelectedAddressButtonEvent());
                }
            });

            ApHelper.INSTANCE.markViewAsSensitive(fullName, address, cityStatePostal, phone);
        }
    }

}
