/*
 * Holds the FAQ RecyclerView and a no-data text view. The list starts empty and the hosting
 * activity fills it through updateFAQ. The view shows or hides the no-data text to match the list.
 * setRecyclerViewLayoutManager can switch between a linear list and a two-column grid while
 * keeping the scroll position, though onCreateView always picks linear.
 */
package com.zennetra.Zennetra.activities.about.faq;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.model.AdapterFriendly;

import java.util.ArrayList;

public class FAQFragment extends Fragment {
    /**
     * Set as the tag of the root view.
     */
    private static final String TAG = "FAQFragmentTag";
    private RecyclerView mRecyclerView;
    private TextView mNoDataTextView;
    private FAQAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Records which layout manager is installed; setRecyclerViewLayoutManager keeps it in step
     * with mLayoutManager.
     */
    private LayoutManagerType mCurrentLayoutManagerType;
    private ArrayList<AdapterFriendly> mFAQs;

    /**
     * Number of columns when the grid layout manager is chosen.
     */
    private static final int SPAN_COUNT = 2;
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER,
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment FAQFragment.
     */
    public static FAQFragment newInstance() {
        // The bundle is empty because newInstance takes no parameters.
        FAQFragment fragment = new FAQFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public FAQFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.v4_fragment_faq, container, false);
        v.setTag(TAG);

        mNoDataTextView = (TextView) v.findViewById(R.id.no_data);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);

        // The RecyclerView has no layout manager yet at this point, so
        // setRecyclerViewLayoutManager below starts at scroll position 0 and replaces this manager
        // with a new one.
        mLayoutManager = new LinearLayoutManager(getActivity());
        mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        // This list is handed to the adapter, which fills it in place when updateFAQ runs.
        mFAQs = new ArrayList<>();

        mAdapter = new FAQAdapter(getContext(), mFAQs);

        // mFAQs was created just above, so the no-data text always starts visible.
        if (mFAQs.isEmpty()) {
            mNoDataTextView.setVisibility(View.VISIBLE);
        } else {
            mNoDataTextView.setVisibility(View.GONE);
        }

        mRecyclerView.setAdapter(mAdapter);

        return v;
    }

    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;
        // If a layout manager has already been set, get current scroll position.
        if (mRecyclerView.getLayoutManager() != null) {
            // The cast also holds for GridLayoutManager, which extends LinearLayoutManager, so the
            // position is kept when switching either way.
            scrollPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }
        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                mLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
                mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            // Both enum constants have their own case, so this only guards against a new type and
            // falls back to linear.
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        mRecyclerView.setLayoutManager(mLayoutManager);
        // Puts the first completely visible item of the old manager back at the top.
        mRecyclerView.scrollToPosition(scrollPosition);
    }

    /**
     * Must run after onCreateView, since mAdapter and mNoDataTextView are set there; an empty list
     * brings the no-data text back.
     */
    public void updateFAQ(ArrayList<AdapterFriendly> list) {
        mAdapter.updateData(list);
        mNoDataTextView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
