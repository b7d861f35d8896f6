/*
 * Lists saved addresses as radio rows, showing at most visibleLimit rows until expanded, and
 * tracks one selected position. setAddresses moves the app's current delivery address to the front
 * and selects row 0. selectAddress refreshes the old and new rows and tells the hosting
 * AddressSwitcherActivity, which the context must be, to switch address and reload location.
 * promoteSelectedAddress moves a selection that lies beyond the visible limit to the top, so it
 * stays visible while collapsed.
 */
package com.zennetra.Zennetra.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.activities.address.AddressSwitcherActivity;
import com.zennetra.Zennetra.analytics.AnalyticsTracker;
import com.zennetra.Zennetra.model.Address;
import com.zennetra.Zennetra.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class AddressSwitcherAdapter extends RecyclerView.Adapter<AddressRowViewHolder> {
    private Context context;
    /**
     * -1 means nothing is selected, and getSelectedAddress returns null for it.
     */
    private int selectedPosition = -1;
    /**
     * Number of rows shown while collapsed.
     */
    private int visibleLimit;
    private boolean expanded = false;
    private List<Address> addresses = new ArrayList<Address>();

    public AddressSwitcherAdapter(Context context, int visibleLimit){
        this.context = context;
        this.visibleLimit = visibleLimit;
    }

    @Override
    public AddressRowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.address_switcher_address_row, parent, false);
            return new AddressRowViewHolder(itemView, AddressSwitcherAdapter.this);
    }

    @Override
    public void onBindViewHolder(final AddressRowViewHolder holder, int position) {
        int type = getItemViewType(position);
        bindRow(holder, position);
    }

    private void bindRow(AddressRowViewHolder holder, int position){
        Address address = addresses.get(position);
        RadioButton radio = holder.getRadioButton();
        // A labelled address shows the label and first address line through an HTML string
        // resource; otherwise the first ", " of the full address becomes a line break, so "1 Main
        // St, Springfield" shows on two lines.
        if(Tools.notEmpty(address.getLabel())){
            radio.setText(Html.fromHtml(context.getString(R.string.address_row_with_label, address.getLabel(), address.getAddress1())));
        }else{
            radio.setText(address.getFormattedFullAddress().replaceFirst(", ", "\n"));
        }
        // Only the selected row is checked; selectAddress rebinds both the old and the new row, so
        // a single radio stays checked.
        radio.setChecked(position == selectedPosition);
        holder.attachCheckListener();
    }

    public void refresh(){
        notifyDataSetChanged();
    }

    public boolean isExpanded(){
        return this.expanded;
    }

    public Address getSelectedAddress(){
        // Returns null when nothing is selected or the list is empty, which also covers the
        // selectedPosition 0 that setAddresses sets on an empty list.
        if (selectedPosition == -1 || addresses == null || addresses.size() <= 0) {
            return null;
        }
        return addresses.get(selectedPosition);
    }

    public void promoteSelectedAddress() {
        Address selectedAddress = getSelectedAddress();

        // Example: visibleLimit 3, five addresses, selection at index 4: 4+1 > 3, so that address
        // moves to index 0 and becomes the selection; a selection at index 2 stays put because 2+1
        // is not above 3.
        if (selectedAddress != null 
          && addresses.size() > visibleLimit 
          && selectedPosition + 1 > visibleLimit) {
            addresses.remove(selectedPosition);
            addresses.add(0, selectedAddress);
            selectedPosition = 0;
            refresh();
        }
    }

    @Override
    public int getItemCount() {
        // Collapsed lists show the smaller of size and visibleLimit: with limit 3, two addresses
        // show 2 rows and five show 3; expanded shows all.
        return this.expanded || addresses.size() < visibleLimit ? addresses.size() : visibleLimit;
    }

    public void selectAddress(int pos){
        // Out-of-range positions and re-selecting the current row are ignored, so analytics and
        // the activity callbacks fire only on a real change.
        if(pos >= 0 && pos < addresses.size() && selectedPosition != pos){
            AnalyticsTracker.instance.trackSavedAddressSelected(context);

            // The old row is refreshed before the index moves, so its radio is cleared when it is
            // rebound.
            notifyItemChanged(selectedPosition);
            selectedPosition = pos;
            notifyItemChanged(selectedPosition);
            ((AddressSwitcherActivity) context).selectAddress(addresses.get(pos));
            ((AddressSwitcherActivity) context).reloadLocation();
        }
    }

    public void setAddresses(List<Address> addresses){
        // The caller's list is kept, not copied, and the reordering below changes it in place.
        this.addresses = addresses;

        if(addresses.size() > 1){
            for(int i = 0; i < this.addresses.size(); i++){
                Address address = this.addresses.get(i);
                // With two or more addresses, the address whose id equals the App's current
                // delivery address id moves to index 0; the App must then have a non-null delivery
                // address.
                Address currentAddress = App.getInstance().getDeliveryAddress();
                if(address.getAddressId() == currentAddress.getAddressId()){
                    this.addresses.remove(i);
                    this.addresses.add(0, address);
                }
            }
        }

        // Selection always resets to row 0, which holds the current delivery address when that
        // address was in the list.
        selectedPosition = 0;
        notifyDataSetChanged();
    }

    public void setExpanded(boolean expanded){
        this.expanded = expanded;
        notifyDataSetChanged();
    }

    public boolean hasHiddenAddresses(){
        // True only when more addresses exist than the collapsed view shows, e.g. 5 with a limit
        // of 3.
        if(this.addresses != null && this.addresses.size() > 0 && this.addresses.size() > this.visibleLimit){
            return true;
        }
        return false;
    }
}
