/*
 * Shows product variants in a spinner, with each row displaying the variant's short description.
 * The closed view and the dropdown both go through one method and use the same layout.
 */
package com.zennetra.Zennetra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.model.Variant;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailSpinnerAdapter extends ArrayAdapter<Variant> {

    /**
     * A copy of the list given at construction. Rows are read from ArrayAdapter's own list, so
     * later add or remove calls on the adapter reach them, but not this copy.
     */
    List<Variant> mData = new ArrayList<>();

    /**
     * Leaves mData as the empty list from its initializer, so getData returns nothing for adapters
     * built this way.
     */
    public ProductDetailSpinnerAdapter(Context context, int resource) {
        super(context, resource);
    }

    public ProductDetailSpinnerAdapter(Context context, int resource, List<Variant> list) {
        super(context, resource, list);
        mData = new ArrayList<Variant>(list);
    }

    /**
     * Hands out the field itself rather than a new list, so a caller's edits show up in later
     * getData calls.
     */
    public List<Variant> getData() {
        return mData;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent, true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent, false);
    }

    /**
     * A new row is inflated on every call and convertView is not reused. The dropdown flag does
     * not change the output. getItem(position) must not be null, or getShortDescription throws.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent, boolean dropdown) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View row = inflater.inflate(R.layout.variants_spinner_item, parent, false);
        TextView label = (TextView) row.findViewById(R.id.variant_name);
        label.setText(getItem(position).getShortDescription());

        return row;
    }

}
