/*
 * Shows a checkout's items in a divided RecyclerView and, when an order-details model is supplied,
 * a summary of subtotal, fees, promo, tax, tip and total. newInstance packs the items, the
 * optional model and a flag recording whether the model exists into the arguments; onCreate
 * unpacks them, and onCreateView builds the list and fills or hides each summary row.
 */
package com.zennetra.Zennetra.activities.checkout.finalize;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.model.ProductListFragmentModel;
import com.zennetra.Zennetra.model.ProductListFragmentOrderDetailsModel;
import com.zennetra.Zennetra.ui.StandardDivider;
import com.zennetra.Zennetra.util.Tools;

import java.util.ArrayList;

public class ProductListFragment extends Fragment {
    /**
     * Argument keys; HAS_DETAILS tells onCreate whether DETAIL_MODEL was stored at all.
     */
    public static final String ITEM_LIST = "item_list";
    public static final String DETAIL_MODEL = "detail_model";
    public static final String HAS_DETAILS = "has_details";
    private ArrayList<ProductListFragmentModel> mItems;
    private ProductListFragmentOrderDetailsModel mDetailModel;
    private boolean mHasDetails;
    private v4_ProductListAdapter mProductListAdapter;
    private RecyclerView mProductList;

    /**
     * The item list is stored as given; a null detailModel sets HAS_DETAILS false and leaves
     * DETAIL_MODEL out of the Bundle.
     */
    public static ProductListFragment newInstance (ArrayList<ProductListFragmentModel> items, @Nullable ProductListFragmentOrderDetailsModel detailModel){
        ProductListFragment fragment = new ProductListFragment();
        Bundle args = new Bundle();
        boolean hasDetails = (detailModel != null);
        args.putBoolean(HAS_DETAILS, hasDetails);
        if (hasDetails)args.putParcelable(DETAIL_MODEL, detailModel); // if details are present, store them, else keep them NULL
        args.putParcelableArrayList(ITEM_LIST, items);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null){
            mItems = getArguments().getParcelableArrayList(ITEM_LIST); // List of items.
            mHasDetails = getArguments().getBoolean(HAS_DETAILS, false); //Checks if details were stored, this may not have been sent.
            // Without the flag mDetailModel stays null, and onCreateView never reads it because it
            // checks mHasDetails first.
            if (mHasDetails) mDetailModel = getArguments().getParcelable(DETAIL_MODEL); // Saves the details passed in.
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v4_product_listing, container, false);
        mProductList = (RecyclerView) view.findViewById(R.id.product_list);
        // mItems comes straight from the arguments and stays null if none were set.
        mProductListAdapter = new v4_ProductListAdapter(getContext(), mItems); // Creates adapter for List of items.
        mProductList.setAdapter(mProductListAdapter);
        mProductList.addItemDecoration(new StandardDivider(getContext()));//Adds divider in between items of the list.
        // Subtotal and total are always filled when details exist; the fee, promo, tax and tip
        // rows are each hidden when the value fails Tools.notEmpty or equals "$0.00", compared
        // ignoring case except for tip. Example: promo "$5.00" is shown as "-$5.00", while a fee
        // of "$0.00" hides the fee row.
        if (mHasDetails) { // If details available, set details using the model, hide layouts otherwise.
            ((TextView) view.findViewById(R.id.subtotal)).setText(mDetailModel.subtotal);
            if (Tools.notEmpty(mDetailModel.deliveryFee) && !mDetailModel.deliveryFee.equalsIgnoreCase("$0.00"))
                ((TextView) view.findViewById(R.id.delivery_fee)).setText(mDetailModel.deliveryFee);
            else
                view.findViewById(R.id.delivery_fee_layout).setVisibility(View.GONE);
            if (Tools.notEmpty(mDetailModel.promo) && !mDetailModel.promo.equalsIgnoreCase("$0.00"))
                ((TextView) view.findViewById(R.id.promo)).setText("-"+mDetailModel.promo);
            else
                view.findViewById(R.id.promo_layout).setVisibility(View.GONE);
            if (Tools.notEmpty(mDetailModel.tax) && !mDetailModel.tax.equalsIgnoreCase("$0.00"))
                ((TextView) view.findViewById(R.id.tax)).setText(mDetailModel.tax);
            else
                view.findViewById(R.id.tax_layout).setVisibility(View.GONE);
            if (Tools.notEmpty(mDetailModel.tip) && !mDetailModel.tip.equals("$0.00"))
                ((TextView) view.findViewById(R.id.driver_tip)).setText(mDetailModel.tip);
            else
                view.findViewById(R.id.tip_layout).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.total)).setText(mDetailModel.total);
        } else { // No orderDetailsModel was passed, assume need to hide all views
            view.findViewById(R.id.subtotal_layout).setVisibility(View.GONE);
            view.findViewById(R.id.delivery_fee_layout).setVisibility(View.GONE);
            view.findViewById(R.id.promo_layout).setVisibility(View.GONE);
            view.findViewById(R.id.tax_layout).setVisibility(View.GONE);
            view.findViewById(R.id.tip_layout).setVisibility(View.GONE);
            view.findViewById(R.id.total_layout).setVisibility(View.GONE);
        }
        return  view;
    }
}
