package com.zennetra.Zennetra.activities.main.tabs;

import android.os.Bundle;
import androidx.annotation.Nullable;
import com.google.android.material.appbar.AppBarLayout;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.activities.main.GridProductRecycler;
import com.zennetra.Zennetra.adapters.CatalogGridProductAdapter;
import com.zennetra.Zennetra.model.CatalogItem;
import com.zennetra.Zennetra.util.OrderTools;
import com.zennetra.Zennetra.util.UITools;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PastPurchasesFragment extends BaseFragment {

    public static final String TAG = PastPurchasesFragment.class.getName();

    private AppBarLayout mAppBarLayout;
    private CardView mBtnMyOrders;

    private GridProductRecycler mProductRecycler;
    private CatalogGridProductAdapter mProductAdapter;
    private GridLayoutManager mLayoutManager;
    private View mProductEmptyView;

    private List<CatalogItem> mPastPurchases = new ArrayList<>();

    private int mPage = 0;

    /**
     * Captured when the fragment is constructed. onResume compares the current store-resolution
     * coordinates against this to decide whether to reload.
     */
    private LatLng mLocation = App.get().getAddressForStoreResolution().getCoords();
    /*
    * Factory to create this fragment
    * */
    public static PastPurchasesFragment newInstance() { return new PastPurchasesFragment(); }

    /*
    * L : Overrides life cycle methods
    * */
    //region Life Cycle
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.v4_fragment_past_purchases, container, false);

        shouldHideServiceAlert(true);

        //Obtains associated views
        mProductRecycler = (GridProductRecycler) view.findViewById(R.id.v4_past_purchases_product_recycler);
        mProductEmptyView = view.findViewById(R.id.v4_past_purchases_empty_view);
        mAppBarLayout = (AppBarLayout) view.findViewById(R.id.v4_past_purchases_appbar);
        mBtnMyOrders = (CardView) view.findViewById(R.id.v4_past_purchases_my_orders);

        //Restores cache
        mPastPurchases = App.get().getCachedPastPurchases();
        mPage = App.get().getCachedPastPurchasePageCount() + 1;

        //Initializes display components
        initializeDisplay();

        //Updates display or initiates loading
        loadNextPage(true);

        return view;
    }
    //endregion

    /*
    * M : Member methods
    * */
    //region Member Methods

    //Initialize
    //region Initialization

    //Initialized the display content
    private void initializeDisplay() {

        //Creates adapters and layout managers
        mProductRecycler.setFragment(this);
        mProductRecycler.setEmptyView(mProductEmptyView);

        mProductAdapter = new CatalogGridProductAdapter(
                getContext(),
                this,
                mPastPurchases,
                mProductRecycler,
                UITools.Content.PAST_PURCHASES
        );
        // Scrolling to the end asks for the next page without a reset, so the new rows are
        // appended to the current list.
        mProductAdapter.setOnLoadMoreListener(() -> loadNextPage(false));
        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        mLayoutManager.setItemPrefetchEnabled(false);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 0 takes one of the two columns. Every other view type spans the full
                // width of the grid.
                return mProductAdapter.getItemViewType(position) == 0 ? 1 : 2;
            }
        });
        mProductRecycler.setAdapter(mProductAdapter);
        mProductRecycler.setLayoutManager(mLayoutManager);

        //Applies user and behavior based content
        if (App.get().userLoggedIn()) {
            mBtnMyOrders.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mActivity.openOrderHistory(OrderTools.ORDER_STATUSES_ALL);
                }
            });
        }
        else {
            mAppBarLayout.setExpanded(false);
            mAppBarLayout.setVisibility(View.GONE);
            mBtnMyOrders.setVisibility(View.GONE);
        }
    }

    //endregion

    //Update
    //region Update

    //Adds a page of past purchases to the list
    public void setPastPurchases(List<CatalogItem> purchases) {

        //Toggles loading after pagination is complete
        if (isLoading()) {
            showLoading(false);
        }

        // A null or empty page ends paging: the loader row is removed and nothing is added. The
        // notify position is the item count after removal, i.e. the slot just past the remaining
        // rows.
        if (purchases == null || purchases.size() <= 0) {
            if (mProductAdapter.removeLoader() > 0) mProductAdapter.notifyItemRemoved(mProductAdapter.getItemCount());
            return;
        }
        // loadNextPage advances mPage right after requesting, so its responses arrive with mPage
        // at 1 or more and are appended. mPage is 0 here only after the location reload in
        // onResume, which requests page 0 without advancing. That response replaces the list,
        // moves mPage on to 1, scrolls to the top and clears the adapter.
        if (mPastPurchases != null && mPage != 0) {
            mPastPurchases.addAll(purchases);
        } else {
            mPastPurchases = new ArrayList<>(purchases);
            mPage = 1;
            scrollToTop(false);
            mProductAdapter.clearData();
        }
        mProductAdapter.updateData(purchases);
        mProductRecycler.updateEmptyState();
    }

    //Requests next page of past purchases
    public void loadNextPage(boolean reset) {
        // A reset, or an empty or null list, restarts from page 0 with a fresh list. In that case
        // the request below asks for page 0.
        if (reset || mPastPurchases == null || mPastPurchases.isEmpty()) {  //Starts from first page
            mPage = 0;
            mPastPurchases = new ArrayList<>();
            if (mProductAdapter != null) mProductAdapter.clearData();
        }
        setAdapterLoading(true);
        mActivity.pastPurchases(this, mPage++);     //Makes a request with the next page and increments for next
    }

    //Toggle display for loading the page
    private void setAdapterLoading(boolean loading) {
        if (mProductAdapter != null) {
            mProductAdapter.setLoading(loading);
        }
    }
    //endregion

    //Check Integrity
    //region Integrity

    //General status check for this fragment
    @Override
    public void onResume() {
        super.onResume();

        // Re-checks the empty view only when no load is pending. Otherwise the empty state could
        // flash before the first page arrives.
        if (!isLoading() && mPastPurchases.size() == 0) {
            mProductRecycler.updateEmptyState();
        }
        //Updates data dependent components
        mProductAdapter.rebindData();

        //Triggers a data refresh due to a change in user location
        LatLng coords = App.get().getAddressForStoreResolution().getCoords();
        // A change counts only when both coordinates are known. Latitude and longitude are
        // compared as exact doubles, so any difference triggers a reload.
        boolean locationChanged = coords != null && mLocation != null && (coords.latitude != mLocation.latitude || coords.longitude != mLocation.longitude);

        //Requests a new loading of content if the user's location has changed
        if (!isLoading() && locationChanged) {
            showLoading(true);
            mLocation = coords;
            mPage = 0;
            mActivity.pastPurchases(this, mPage);
        }
    }
    //endregion

    //Navigations
    //region Navigation
    @Override
    public boolean isScrolledToTop() {
        return mProductRecycler != null && !mProductRecycler.canScrollVertically(-1);
    }

    @Override
    public void scrollToTop(boolean animated) {
        if (mProductRecycler != null && App.get().userLoggedIn()) {
            if (animated) {
                mProductRecycler.smoothScrollToPosition(0);
                mAppBarLayout.setExpanded(true, true);
            }
            else {
                mProductRecycler.scrollToPosition(0);
                mAppBarLayout.setExpanded(true, false);
            }
        }
    }
    //endregion

    //Utilities
    //region Utility
    @Override
    public boolean isLoadingItems() {
        // True whenever the list is empty or null, including when the last response had no
        // purchases at all.
        return mPastPurchases == null || mPastPurchases.isEmpty();
    }

    @Override
    public String getScreenName() { return "Past Purchases"; }
    //endregion

    //endregion

}
