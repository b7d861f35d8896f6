/*
 * Shows deal groups as a vertical list of cards, each with a title, up to four product cards and a
 * view-all link, and reloads them when the store-resolution coordinates or sticky facets change.
 * onResume chooses between a first request, a full reload and redisplaying the cached list.
 * Requests go to mActivity.dealGroups(this). setDealGroups takes a list to show, toggles the empty
 * view and hands the list to DealGroupAdapter. The fragment's mDealGroups, mCurrentCoords and
 * mAlreadyInitialized are the state onResume compares against. The adapter keeps its own copy of
 * the list, which binding and view-all clicks read.
 */
package com.zennetra.Zennetra.activities.main.tabs;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.analytics.AnalyticsHelper;
import com.zennetra.Zennetra.model.CatalogItem;
import com.zennetra.Zennetra.model.CatalogModel;
import com.zennetra.Zennetra.model.DealGroup;
import com.zennetra.Zennetra.util.Tools;
import com.zennetra.Zennetra.util.UITools;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DealsFragment extends BaseFragment {

  private RecyclerView mDealsRecycler;
  private RelativeLayout mEmptyView;
  private DealGroupAdapter mDealsAdapter;
  /**
   * Built in onCreate with SNAP_TO_START, so an animated scrollToTop lines the first group up with
   * the top of the list; while it is null, scrollToTop falls back to smoothScrollToPosition.
   */
  RecyclerView.SmoothScroller mSmoothScroller = null;

  /**
   * Last non-empty list accepted by setDealGroups; onResume redisplays it as is, or reloads when
   * it is empty.
   */
  private List<DealGroup> mDealGroups = new ArrayList<>();
  /**
   * Coordinates the current list was requested for; onResume compares latitude and longitude
   * separately against the app's current address to detect a move.
   */
  private LatLng mCurrentCoords = App.get().getAddressForStoreResolution().getCoords();
  private CatalogModel mCatalogModel = new CatalogModel(App.get().getStickyFacets());
  /**
   * Set once a request has gone out or a list has been delivered; while false, onResume sends a
   * first request instead of comparing state.
   */
  private boolean mAlreadyInitialized = false;

  private UITools.Content mContentType = UITools.Content.SHOP_DEALS;

  /**
   * Creates a new instance of the fragment
   *
   * @return DealsFragment
   */
  public static DealsFragment newInstance() {
    DealsFragment inst = new DealsFragment();
    return inst;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mSmoothScroller = new LinearSmoothScroller(getContext()) {
      @Override
      protected int getVerticalSnapPreference() {
        return LinearSmoothScroller.SNAP_TO_START;
      }
    };

    // Read again here so the baseline onResume compares against is the address at the time the
    // fragment is created, not when the field was initialized.
    mCurrentCoords = App.get().getAddressForStoreResolution().getCoords();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.v4_fragment_deals, container, false);
    shouldHideServiceAlert(true);

		/* Recycler and adapters */
    mDealsRecycler = (RecyclerView) v.findViewById(R.id.v4_deals_recycler);
    mEmptyView = (RelativeLayout) v.findViewById(R.id.v4_deals_empty_view);

    mDealsAdapter = new DealGroupAdapter();
    mDealsRecycler = (RecyclerView) v.findViewById(R.id.v4_deals_recycler);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    layoutManager.setItemPrefetchEnabled(false);
    mDealsRecycler.setLayoutManager(layoutManager);
    mDealsRecycler.setAdapter(mDealsAdapter);

    return v;
  }

  /**
   * Marks the fragment initialized even for an empty list, so the next onResume sees an empty
   * cache and reloads. A non-empty list is copied into mDealGroups and passed to the adapter. An
   * empty or null list shows the empty view and leaves mDealGroups unchanged. The loading
   * indicator is cleared in both cases.
   */
  public void setDealGroups(List<DealGroup> dealGroups) {
    mAlreadyInitialized = true;
    if (Tools.notEmpty(dealGroups)) {
      // Hide the empty text view
      mEmptyView.setVisibility(View.GONE);
      mDealsRecycler.setVisibility(View.VISIBLE);

      // Execute display and layout routines if the adapter is already initialized
      if (mDealsAdapter != null) {
        // Update our data source
        mDealGroups = new ArrayList<>(dealGroups);

        // Update the adapter
        mDealsAdapter.updateDealGroups(dealGroups);
      }
    } else {
      // Show the empty text view
      mEmptyView.setVisibility(View.VISIBLE);
      mDealsRecycler.setVisibility(View.GONE);
    }
    showLoading(false);
  }

  /**
   * Clears the flag and the cached list and re-reads facets and coordinates, so this request's
   * inputs become the baseline for the next onResume comparison.
   */
  public void reloadEverything() {
    // Reset our initialization flag
    mAlreadyInitialized = false;

    // Reset our internal data
    mCatalogModel = new CatalogModel(App.get().getStickyFacets());
    mCurrentCoords = App.get().getAddressForStoreResolution().getCoords();
    mDealGroups = new ArrayList<>();

    requestDealGroups();
  }

  /**
   * Shows the loading indicator before asking the activity for this fragment's deal groups; the
   * catalog model is rebuilt from the app's sticky facets on every request.
   */
  private void requestDealGroups() {
    showLoading(true);

    mCatalogModel = new CatalogModel(App.get().getStickyFacets());

    mActivity.dealGroups(this);
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onResume() {
    super.onResume();

    // Example: if the stored coordinates are (40.0, -74.0) and the address now resolves to (40.0,
    // -73.9), the longitudes differ, coordsChanged is true and an initialized fragment reloads.
    LatLng currentCoords = App.get().getAddressForStoreResolution().getCoords();
    boolean coordsChanged = currentCoords.latitude != mCurrentCoords.latitude
        || currentCoords.longitude != mCurrentCoords.longitude;
    boolean facetsChanged = false;
    // importStickyFacets is consulted only when the model already holds facets; with none, a facet
    // change alone never triggers a reload.
    if (mCatalogModel != null && mCatalogModel.facets != null
        && mCatalogModel.facets.size() > 0) {
      facetsChanged = mCatalogModel.importStickyFacets();
    }
    // Execute again if criteria has changed
    if (mAlreadyInitialized) {
      // An empty cache also forces a reload, so an empty result is requested again on every
      // resume.
      if (facetsChanged || coordsChanged || !Tools.notEmpty(mDealGroups)) {
        // Refill or reset the list of deal groups
        reloadEverything();
      } else {
        // Fill the product list
        setDealGroups(mDealGroups);
      }
    } else {
      // We're going to make an initial call for deals
      requestDealGroups();
      mAlreadyInitialized = true;
    }
  }

  @Override
  public boolean isScrolledToTop() {
    return mDealsRecycler != null && !mDealsRecycler.canScrollVertically(-1);
  }

  @Override
  public void scrollToTop(boolean animated) {
    if (mDealsRecycler == null) return;
    if (animated) {
      if (mSmoothScroller != null) {
        mSmoothScroller.setTargetPosition(0);
        mDealsRecycler.getLayoutManager().startSmoothScroll(mSmoothScroller);
      } else {
        mDealsRecycler.smoothScrollToPosition(0);
      }
    } else {
      mDealsRecycler.scrollToPosition(0);
    }
  }

  @Override
  public String getScreenName() {
    return "Deals";
  }

  /**
   * Recycler adapter and view holder for the deal groups.
   */

  private class DealGroupAdapter extends RecyclerView.Adapter<DealGroupViewHolder> {
    /**
     * Owned by the adapter and refilled in place with clear and addAll, so it is a separate list
     * from the one passed to updateDealGroups.
     */
    private List<DealGroup> mDealGroups = new ArrayList<>();

    public void updateDealGroups(List<DealGroup> newData) {
      // The layout animation and impression tracking run only when the group count changes. For
      // example, going from 0 to 3 groups triggers them, but replacing 3 groups with 3 others does
      // not.
      boolean animate = mDealGroups != null && newData != null && mDealGroups.size() != newData.size();
      mDealGroups.clear();
      mDealGroups.addAll(newData);
      notifyDataSetChanged();

      // Flattens the items of each new group into one list for the impression event.
      List<CatalogItem> catalogItems = new ArrayList<>();

      if (Tools.notEmpty(newData)) {
        for (DealGroup dealGroup : newData) {
          catalogItems.addAll(dealGroup.catalog_items);
        }
      }

      if (animate) {
        UITools.runLayoutAnimation(mDealsRecycler);

        AnalyticsHelper.INSTANCE.gaCatalogProductImpression(
                mActivity,
                catalogItems,
                UITools.getProductListName(UITools.Content.SHOP_DEALS),
                UITools.getScreenName(UITools.Content.SHOP_DEALS)
        );
      }
    }

    @Override
    public DealGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_product_grid, parent, false);
      return new DealGroupViewHolder(v);
    }

    @Override
    public void onBindViewHolder(DealGroupViewHolder holder, int position) {
      // Every slot is set to INVISIBLE first, because recycled holders keep the visibility from
      // the group they showed before. INVISIBLE keeps an unused slot's space in the grid.
      final DealGroup dealGroup = mDealGroups.get(position);
      // Bind the title
      holder.title.setText(dealGroup.title);

      // Bind the item cards; slots past the group's items stay hidden
      for (CardView card : holder.cardList) card.setVisibility(View.INVISIBLE);
      if (dealGroup.catalog_items != null && dealGroup.catalog_items.size() > 0) {
        for (int i = 0; i < dealGroup.catalog_items.size(); i++) {
          // Bind the product card
          final CatalogItem item = dealGroup.catalog_items.get(i);
          // Item i goes into slot i of the holder's list, in the order top-left, top-right,
          // bottom-left, bottom-right.
          CardView itemCard = holder.cardList.get(i);
          itemCard.setVisibility(View.VISIBLE);
          UITools.bindProductCard(mActivity, itemCard, item, true, true, false, UITools.Content.SHOP_DEALS);

          // Bind click listener
          itemCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // An item without a click URL does nothing on tap: no navigation and no analytics.
              if (item.getClickUrl() == null || item.getClickUrl().isEmpty()) return;

              // Only the first badge's label is passed to the product page; with no badges an
              // empty string is sent.
              String badgeLabel = item.getBadges() == null || item.getBadges().isEmpty() ? "" : item.getBadges().get(0).getLabel();
              mActivity.openProductPage(item.getCatalogItemId(), item.getName(), badgeLabel);
              AnalyticsHelper.INSTANCE.gaProductClick(
                      getContext(),
                      UITools.getScreenName(mContentType),
                      UITools.getProductListName(mContentType),
                      item.getCatalogItemId(),
                      null,
                      item
              );
            }
          });
        }
      }
    }

    @Override
    public int getItemCount() {
      return mDealGroups.size();
    }
  }

  /**
   * Holds the group title, the four product slots in grid order and the view-all link; the holder
   * itself is the click listener for view-all.
   */
  private class DealGroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView title;
    public List<CardView> cardList;
    public TextView viewAll;
    public CardView layout;

    public DealGroupViewHolder(View v) {
      super(v);
      layout = (CardView) v.findViewById(R.id.card_product_grid);
      title = (TextView) v.findViewById(R.id.card_product_grid_title);
      cardList = Arrays.asList(
              (CardView) v.findViewById(R.id.card_product_grid_top_left),
              (CardView) v.findViewById(R.id.card_product_grid_top_right),
              (CardView) v.findViewById(R.id.card_product_grid_bottom_left),
              (CardView) v.findViewById(R.id.card_product_grid_bottom_right)
      );
      viewAll = (TextView) v.findViewById(R.id.card_product_grid_view_all);
      viewAll.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      // This reads the adapter's list, the one the groups on screen come from.
      DealGroup dealGroup = mDealsAdapter.mDealGroups.get(getAdapterPosition());
      // Navigation needs a non-empty click URL; the analytics event additionally needs a non-empty
      // title.
      if (dealGroup != null && dealGroup.click_url != null && !dealGroup.click_url.isEmpty()) {
        if (!dealGroup.title.isEmpty()) {
          AnalyticsHelper.INSTANCE.gaDealsBrowseSelected(
                  getContext(),
                  dealGroup.title
          );
        }
        mActivity.goToBrowse(dealGroup.click_url, UITools.Content.BROWSE);
      }
    }
  }

}
