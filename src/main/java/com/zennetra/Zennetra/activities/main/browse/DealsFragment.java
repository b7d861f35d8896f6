/*
 * Shows deal groups as a vertical list of horizontal product shelves and reloads them when the
 * delivery coordinates or the active catalog facets change. Loads are requested through the host
 * activity's loadDeals, which is given this fragment. showDeals is the public method that takes
 * groups, keeps a copy, passes them to the adapter and switches the empty view. On each resume the
 * stored coordinates and facet snapshot are compared with the app's current ones to choose between
 * redrawing the kept groups and a full reset. Each shelf's item callbacks send indexed analytics
 * events, and one of them also remembers the item index for that group.
 */
package com.zennetra.Zennetra.activities.main.browse;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.adapters.CatalogShelfAdapter;
import com.zennetra.Zennetra.analytics.AnalyticsTracker;
import com.zennetra.Zennetra.analytics.ImpressionTracker;
import com.zennetra.Zennetra.analytics.Impressionable;
import com.zennetra.Zennetra.model.CatalogItem;
import com.zennetra.Zennetra.model.CatalogResponse;
import com.zennetra.Zennetra.model.DealGroup;
import com.zennetra.Zennetra.util.GravitySnapHelper;
import com.zennetra.Zennetra.util.Tools;
import com.zennetra.Zennetra.util.UITools;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DealsFragment extends BaseFragment {
    private RecyclerView recycler;
    private RelativeLayout emptyView;
    /**
     * Created along with the fragment, so it outlives view recreation; it is attached to the
     * recycler only in setMenuVisibility.
     */
    private DealsAdapter adapter = new DealsAdapter();
    /**
     * Facet snapshot. onResume treats the boolean returned by importFacets as a facet change.
     */
    private CatalogResponse catalogResponse = new CatalogResponse();
    /**
     * Kept groups, used for redraws on resume and for view-all clicks by position.
     */
    private List<DealGroup> deals = new ArrayList<>();
    /**
     * Set by showDeals and by the first onResume, and cleared by resetAndReload. Until results
     * arrive after a reset, each resume requests another load.
     */
    private boolean loaded = false;
    /**
     * Coordinates used for the current groups; they are read again in onCreate and resetAndReload.
     */
    private LatLng coords = App.getInstance().getDeliveryAddress().getCoords();
    RecyclerView.SmoothScroller scroller = null;

    /**
     * Content type passed to each shelf adapter and used to build the analytics product list name.
     */
    private UITools.Content content = UITools.Content.SHOP_DEALS;

    /**
     * Expects onCreateView to have run, because it touches emptyView and recycler directly. Null
     * or empty groups show the empty view and leave the kept deals unchanged.
     */
    public void showDeals(List<DealGroup> groups) {
        loaded = true;
        if (Tools.notEmpty(groups)) {
            emptyView.setVisibility(View.GONE);
            recycler.setVisibility(View.VISIBLE);
            if (adapter != null) {
                this.deals = new ArrayList<>(groups);
                adapter.setGroups(groups);
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recycler.setVisibility(View.GONE);
        }
        setLoading(false);
    }

    /**
     * Takes a new facet snapshot before requesting deals, so later resumes compare against the
     * facets used for this load.
     */
    private void refreshCatalog() {
        setLoading(true);
        catalogResponse = new CatalogResponse();
        catalogResponse.importFacets(App.getInstance().getFacetsCopy(), true);
        if (activity != null) {
            activity.loadDeals(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clears recorded impressions so this screen starts its own count.
        ImpressionTracker.clearImpressions();

        // Seeds the snapshot so the first comparison in onResume starts from the current facets.
        catalogResponse.importFacets(App.getInstance().getFacetsCopy(), true);

        scroller = new LinearSmoothScroller(activity) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
        coords = App.getInstance().getDeliveryAddress().getCoords();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_deals, container, false);
        recycler = v.findViewById(R.id.deals_recycler);
        emptyView = v.findViewById(R.id.deals_empty_view);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        ImpressionTracker.clearImpressions();
        LatLng newCoords = App.getInstance().getDeliveryAddress().getCoords();
        // Latitude and longitude are compared exactly, so any move, however small, counts as a
        // change.
        boolean addressChanged = (newCoords.latitude != coords.latitude || newCoords.longitude != coords.longitude);

        boolean facetsChanged = catalogResponse.importFacets(App.getInstance().getFacetsCopy(), true);
        // A facet change counts only while the snapshot holds at least one facet, so clearing
        // every facet does not trigger a reload by itself.
        boolean filtersChanged = (catalogResponse != null && catalogResponse.getFacets() != null && catalogResponse.getFacets().size() > 0 && facetsChanged);

        // After a load, a change in facets or address, or having no kept groups, forces a reset;
        // otherwise the kept groups are redrawn. Before any load, one is requested.
        if (loaded) {
            if (filtersChanged || addressChanged || !Tools.notEmpty(deals)) {
                resetAndReload();
            } else if (deals.size() > 0) {
                showDeals(deals);
            }
        } else {
            refreshCatalog();
            loaded = true;
        }
    }

    @Override
    public boolean isAtTop() {
        return recycler != null && !recycler.canScrollVertically(-1);
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        // The adapter is attached only when the fragment becomes visible and has a view, so
        // shelves are not bound to the recycler while hidden.
        if(recycler != null && visible) {
            recycler.setAdapter(adapter);
        }
    }

    @Override
    public void scrollToTop(boolean animate) {
        // Does nothing without a view. An animated call uses the snapping scroller targeted at
        // position 0; the other branches pass 0 to the recycler or its layout manager.
        if (recycler != null) {
            if (animate) {
                if (scroller != null) {
                    scroller.setTargetPosition(0);
                    recycler.getLayoutManager().startSmoothScroll(scroller);
                } else {
                    recycler.t1(0);
                }
            } else {
                recycler.getLayoutManager().x1(0);
            }
        }
    }

    /**
     * Drops the shown groups and refreshes the coordinates and the facet snapshot before
     * requesting a new load; refreshCatalog then replaces the snapshot once more.
     */
    public void resetAndReload() {
        loaded = false;
        catalogResponse = new CatalogResponse();
        catalogResponse.importFacets(App.getInstance().getFacetsCopy(), true);
        coords = App.getInstance().getDeliveryAddress().getCoords();
        deals = new ArrayList<>();
        adapter.setGroups(deals);
        refreshCatalog();
    }

    private class ShelfHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View shelfCard;
        public TextView titleView;
        public RecyclerView itemsRecycler;
        public TextView viewAllButton;
        public ShelfHolder(View view) {
            super(view);
            shelfCard = view.findViewById(R.id.shelves_scroller_card);
            titleView = (TextView) view.findViewById(R.id.shelves_scroller_title);
            itemsRecycler = (RecyclerView) view.findViewById(R.id.shelves_scroller_recycler);
            viewAllButton = (TextView) view.findViewById(R.id.shelves_scroller_button);
            viewAllButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Looks up the group in the fragment's deals list at the binding position. It opens
            // the link only with a non-empty click url and title and an attached activity.
            DealGroup group = deals.get(getBindingAdapterPosition());
            if (group != null && group.click_url != null && !group.click_url.isEmpty() && !group.title.isEmpty() && activity != null) {
                AnalyticsTracker.instance.trackDealsBrowse(activity, group.title);
                openLink(group.click_url);
            }
        }
    }

    @Override
    public String screenName() {
        return "Deals";
    }

    class DealsAdapter extends RecyclerView.Adapter<ShelfHolder> {
        private List<DealGroup> groups = new ArrayList<>();
        /**
         * Item index per group key, set when an item in that shelf is clicked.
         */
        private HashMap<Integer, Integer> scrollPositions = new HashMap<>();

        private DealsAdapter() {}

        @Override
        public int getItemCount() {
            return groups.size();
        }

        @Override
        public ShelfHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.shelves_scroller, viewGroup, false);
            return new ShelfHolder(v);
        }

        @Override
        public void onBindViewHolder(ShelfHolder holder, int position) {
            // A group with no catalog items hides its card instead of showing an empty shelf.
            DealGroup group = groups.get(position);

            if (Tools.notEmpty(group.catalog_items)) {
                holder.titleView.setText(group.title);
                holder.viewAllButton.setText(App.getInstance().getString(R.string.view_all));
                try {
                    // A new snap helper is attached on every bind; a failure is logged and binding
                    // continues.
                    new GravitySnapHelper(Gravity.START, false).attachToRecyclerView(holder.itemsRecycler);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
                // The new CatalogShelfAdapter receives the shelf recycler and both item callbacks;
                // this method keeps no reference to it.
                if (group.catalog_items.size() > 0 && activity != null) {
                    String productListName = UITools.getProductListName(content);
                    new CatalogShelfAdapter(activity, DealsFragment.this, holder.itemsRecycler, productListName, content,
                            (ArrayList<CatalogItem>) group.catalog_items,
                            (index, item) -> onShelfItemClick(group, position, productListName, (Integer) index, (Impressionable) item),
                            (index, item) -> onSearchItemClick(productListName, position, (Integer) index, (Impressionable) item));
                }
                // Passes the remembered index to the layout manager once and then stores 0, so
                // later binds of the same group pass 0.
                if (scrollPositions.containsKey(group.key) && holder.itemsRecycler.getLayoutManager() != null) {
                    holder.itemsRecycler.getLayoutManager().x1(scrollPositions.get(group.key));
                    scrollPositions.put(group.key, 0);
                }
                holder.shelfCard.setVisibility(View.VISIBLE);
            } else {
                holder.shelfCard.setVisibility(View.GONE);
            }
        }

        /**
         * Stores the given list itself rather than a copy, so the caller and the adapter share it,
         * and then runs the layout animation.
         */
        public void setGroups(List<DealGroup> groups) {
            List<CatalogItem> catalogItems = new ArrayList<>();
            if (Tools.notEmpty(groups)) {
                for (DealGroup group : groups) {
                    catalogItems.addAll(group.catalog_items);
                }
            }

            this.groups = groups;
            UITools.runLayoutAnimation(recycler);

        }

        public kotlin.r  onShelfItemClick( DealGroup group, int adapterPosition, String productListName, Integer parityKey, Impressionable impressionable) {

            trackShelfClick(group, adapterPosition, productListName, parityKey, impressionable);
            return null;
        }

        /**
         * Remembers the clicked index for the group. For catalog items it also sends an indexed
         * impression with one-based positions: item index 2 in the shelf at position 2 is sent as
         * 3 and 3.
         */
        private kotlin.r trackShelfClick(DealGroup group, int adapterPosition, String productListName, Integer parityKey, Impressionable impressionable) {
            scrollPositions.put(group.key, parityKey);
            if (impressionable instanceof CatalogItem) {
                AnalyticsTracker.instance.trackShelfImpressionIndexed(screenName(), productListName, AnalyticsTracker.ViewType.SHELF, (CatalogItem) impressionable, parityKey + 1, adapterPosition + 1);
            }
            return null;
        }
        public kotlin.r onSearchItemClick( String productListName, int adapterPosition, Integer parityKey, Impressionable impressionable) {
            trackSearchClick(productListName, adapterPosition, parityKey, impressionable);
            return null;
        }

        /**
         * Builds the deals search url from the item's top category and sends an indexed shelf
         * click with one-based positions. For example, top category 12 gives
         * /search?so=deals&cid=12.
         */
        private kotlin.r trackSearchClick( String productListName, int adapterPosition, Integer parityKey, Impressionable impressionable) {
            if (impressionable instanceof CatalogItem) {
                CatalogItem item = (CatalogItem) impressionable;
                String url = "/search?so=deals&cid=" + item.getTopCategory();
                AnalyticsTracker.instance.trackShelfClickIndexed(screenName(), productListName, AnalyticsTracker.ViewType.SHELF, item, parityKey + 1, adapterPosition + 1, url);
            }
            return null;
        }
    }


}
