/*
 * Shows the cart substitutions passed to newInstance, sorting each one into one of three sections:
 * store changes, price changes or unavailable items. The list travels as a parcelable fragment
 * argument and is read back in onCreate. onCreateView first hides all three sections and their
 * dividers, then reveals a section only when at least one substitution lands in it. Each
 * substitution gets its own inflated info cell that names the old item and fills a detail line
 * chosen by the substitution's code.
 */
package com.zennetra.Zennetra.activities.substitution;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.model.CartSubstitution;

import java.util.ArrayList;

public class SubstitutionNotificationActivityFragment extends Fragment {
    /**
     * Key under which newInstance stores the list and onCreate reads it back.
     */
    private static final String SUBSTITUTIONS = "substitutions";
    private ArrayList<CartSubstitution> mSubstitutions;


    private LinearLayout mStoreChangesLayout, mPriceChangesLayout, mUnavailableLayout;
    private View mStoreChangesDivider, mPriceChangesDivider, mUnavailableDivider;

    public SubstitutionNotificationActivityFragment() {
    }

    /**
     * The list goes into the argument bundle rather than a field, so it is still there when the
     * framework recreates the fragment through the empty constructor.
     */
    public static SubstitutionNotificationActivityFragment newInstance(ArrayList<CartSubstitution> substitutions) {
        SubstitutionNotificationActivityFragment fragment = new SubstitutionNotificationActivityFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(SUBSTITUTIONS, substitutions);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // onCreateView calls mSubstitutions.size() unconditionally, so the fragment must be
            // built through newInstance so that this list gets set.
            mSubstitutions = getArguments().getParcelableArrayList(SUBSTITUTIONS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_substitution_notification, container, false);
        mStoreChangesLayout = ((LinearLayout) view.findViewById(R.id.store_changes));
        mStoreChangesDivider = view.findViewById(R.id.store_change_divider);
        mPriceChangesLayout = ((LinearLayout) view.findViewById(R.id.price_changes));
        mPriceChangesDivider = view.findViewById(R.id.price_change_divider);
        mUnavailableLayout = ((LinearLayout) view.findViewById(R.id.unavailable_list));
        mUnavailableDivider = view.findViewById(R.id.unavailable_divider);

        // Everything starts hidden so that an empty category never shows a header or divider; the
        // loop below turns on only the sections it fills.
        mStoreChangesLayout.setVisibility(View.GONE);
        mStoreChangesDivider.setVisibility(View.GONE);
        mPriceChangesLayout.setVisibility(View.GONE);
        mPriceChangesDivider.setVisibility(View.GONE);
        mUnavailableLayout.setVisibility(View.GONE);
        mUnavailableDivider.setVisibility(View.GONE);

        if (mSubstitutions.size() > 0) {
            // A code outside 1–3 matches no case, so its cell is inflated but never added and that
            // item does not appear.
            for (CartSubstitution substitution: mSubstitutions) {
                // The cell takes layout params from container but is not attached (false); the
                // matching case attaches it with addView.
                View substitution_info_cell = inflater.inflate(R.layout.substitute_product_info_cell, container, false);
                TextView item_name = (TextView) substitution_info_cell.findViewById(R.id.item_name);
                TextView item_detail = (TextView) substitution_info_cell.findViewById(R.id.item_detail);
                // The name always comes from the old item, whatever the code.
                item_name.setText(substitution.old_cart_item.getName());
                // 1: store change, 2: price change, 3: item unavailable
                switch (substitution.code) {
                    case 1:
                        mStoreChangesLayout.setVisibility(View.VISIBLE);
                        mStoreChangesDivider.setVisibility(View.VISIBLE);
                        // For a store change the detail line shows the new item's store name,
                        // inserted into the format string.
                        item_detail.setText(getString(R.string.v4_substitutions_store_change_format, substitution.new_cart_item.getStoreName()));
                        mStoreChangesLayout.addView(substitution_info_cell);
                        break;
                    case 2:
                        mPriceChangesLayout.setVisibility(View.VISIBLE);
                        mPriceChangesDivider.setVisibility(View.VISIBLE);
                        // Arguments are passed old price first, then new price, matching the order
                        // the price-change format expects.
                        item_detail.setText(getString(R.string.v4_substitutions_price_change_format, substitution.old_cart_item.getUnitPrice(), substitution.new_cart_item.getUnitPrice()));
                        mPriceChangesLayout.addView(substitution_info_cell);
                        break;
                    case 3:
                        mUnavailableLayout.setVisibility(View.VISIBLE);
                        mUnavailableDivider.setVisibility(View.VISIBLE);
                        // Unavailable items have no replacement to describe, so only the name line
                        // stays visible.
                        item_detail.setVisibility(View.GONE);
                        mUnavailableLayout.addView(substitution_info_cell);
                        break;
                }
            }
        }

        return view;
    }
}
