/*
 * Builds its view in code: a list of ordered items above a list of receipt lines, both read from
 * the arguments newInstance stores. The two lists are stacked in one column inside a
 * NestedScrollView, so the page scrolls as one unit.
 */
package com.zennetra.Zennetra.activities.checkout.finalize;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.Zennetra.model.ProductListFragmentModel;
import com.zennetra.Zennetra.model.ReceiptLine;
import com.zennetra.Zennetra.ui.StandardDivider;
import com.zennetra.Zennetra.util.Receipts;

import java.util.ArrayList;
import java.util.List;

/**
 * The "more items" view of checkout: the items of one store order, with the cart's receipt lines
 * below them.
 */
public class MoreItemsFragment extends Fragment {
    /**
     * Argument keys shared by newInstance and onCreateView.
     */
    private static final String ITEM_LIST = "item_list";
    private static final String RECEIPT_LINES = "receipt_lines";

    public static MoreItemsFragment newInstance(ArrayList<ProductListFragmentModel> items, List<ReceiptLine> receiptLines) {
        MoreItemsFragment fragment = new MoreItemsFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ITEM_LIST, items);
        // Copied because putParcelableArrayList takes an ArrayList; a null receiptLines throws
        // here, while a null items is stored as null.
        args.putParcelableArrayList(RECEIPT_LINES, new ArrayList<>(receiptLines));
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Missing arguments or lists fall back to empty lists below, so the adapters never get
        // null.
        List<ProductListFragmentModel> items = getArguments() != null ? getArguments().getParcelableArrayList(ITEM_LIST) : null;
        List<ReceiptLine> receiptLines = getArguments() != null ? getArguments().getParcelableArrayList(RECEIPT_LINES) : null;

        LinearLayout column = new LinearLayout(requireContext());
        column.setOrientation(LinearLayout.VERTICAL);

        RecyclerView itemList = new RecyclerView(requireContext());
        itemList.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Nested scrolling is off on both lists, so drags and flings move the outer
        // NestedScrollView instead.
        itemList.setNestedScrollingEnabled(false);
        // Only the item list gets dividers; the receipt lines below have none.
        itemList.addItemDecoration(new StandardDivider(requireContext()));
        itemList.setAdapter(new OrderSummaryAdapter(requireContext(), items != null ? items : new ArrayList<>()));
        column.addView(itemList);

        RecyclerView receiptList = new RecyclerView(requireContext());
        receiptList.setLayoutManager(new LinearLayoutManager(requireContext()));
        receiptList.setNestedScrollingEnabled(false);
        receiptList.setAdapter(new Receipts.Adapter(requireContext(), receiptLines != null ? receiptLines : new ArrayList<>(), true, false));
        column.addView(receiptList);

        NestedScrollView scroller = new NestedScrollView(requireContext());
        // The column is the single child, since a NestedScrollView holds one direct child.
        scroller.addView(column);
        return scroller;
    }
}
