/*
 * Lists candidate addresses as radio rows with a single selection, and reports each selection on
 * an Otto Bus. The adapter keeps the chosen index in selectedPosition. A radio click stores the
 * holder's position there and rebinds every row so that only the matching row stays checked, then
 * posts a VoidMarker. getSelectedAddress turns the index back into an Address. The adapter
 * registers on the bus in its constructor and unregisters when it is detached from its
 * RecyclerView.
 */
package com.zennetra.Zennetra.activities.login;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.events.VoidMarker;
import com.zennetra.Zennetra.model.Address;

import java.util.List;

import com.squareup.otto.Bus;

public class AddressMatchAdapter extends RecyclerView.Adapter<AddressMatchAdapter.AddressViewHolder> {

    public class AddressViewHolder extends RecyclerView.ViewHolder {
        /**
         * The adapter position of the bound address. It is refreshed on each bind, so a recycled
         * holder's click reports its current row.
         */
        public int        position;
        public         TextView    fullNameView, addressView, cityStateZipView, phoneView;
        public         RadioButton selectToggle;

        public AddressViewHolder(View v) {
            super(v);
            fullNameView = v.findViewById(R.id.full_name);
            addressView = v.findViewById(R.id.address);
            cityStateZipView = v.findViewById(R.id.city_state_zip);
            phoneView = v.findViewById(R.id.phone);
            selectToggle = v.findViewById(R.id.select_toggle);
            selectToggle.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(final View v) {
                                                    // The selection is kept in the adapter, not in the
                                                    // holder, so it survives view recycling.
                                                    getAddressMatchAdapter().selectedPosition = position;
                                                    // Rebinding every row unchecks the radio that was
                                                    // checked before; without this, two rows could show
                                                    // as checked.
                                                    notifyDataSetChanged();
                                                    selectionListener.post(new VoidMarker()); // enables the Use Selected Address button
                                                }
                                            }
            );
        }

        final AddressMatchAdapter getAddressMatchAdapter() {
            return AddressMatchAdapter.this;
        }
    }

    private final Bus selectionListener;
    private final List<Address> addresses;
    /**
     * NO_POSITION (-1) until the user taps a row; getSelectedAddress returns null in that state.
     */
    private       int           selectedPosition = RecyclerView.NO_POSITION;

    public AddressMatchAdapter(List<Address> myDataset, Bus listener) {
        addresses = myDataset;
        selectionListener = listener;
        // Paired with unregister(this) in onDetachedFromRecyclerView.
        selectionListener.register(this);
    }

    public Address getSelectedAddress() {
        // Example: with three addresses and the second one tapped, selectedPosition is 1 and
        // addresses.get(1) is returned.
        return (selectedPosition != RecyclerView.NO_POSITION) ? addresses.get(selectedPosition) : null;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(AddressViewHolder holder, final int position) {
        // - get element from your dataset at this position
        final Address address = addresses.get(position);
        // - replace the contents of the view with that element
        holder.position = position;
        holder.fullNameView.setText(address.getFirstAndLastName());
        holder.addressView.setText(address.getAddress1and2());
        holder.cityStateZipView.setText(address.getCityStateZip());
        holder.phoneView.setText(address.getPhoneFormatted());
        // The checked state is set on every bind because a recycled holder keeps its previous
        // row's state. With selectedPosition 1, row 1 is checked and rows 0 and 2 are cleared.
        if (selectedPosition != RecyclerView.NO_POSITION && selectedPosition == position) holder.selectToggle.setChecked(true);
        else holder.selectToggle.setChecked(false);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public AddressMatchAdapter.AddressViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // - create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.address_match_cell, parent, false);
        return new AddressViewHolder(v);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return addresses.size();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        selectionListener.unregister(this);
    }
}
