/*
 * Backs a product grid whose list mixes catalog items, loading-spinner placeholders and
 * voice-search cards, with each entry's class choosing its view type. Pages arrive through
 * updateData, which strips any loader, appends the new entries and sometimes a trailing loader,
 * and then reports the change through LoaderRows. On grid layouts, a scroll listener calls
 * OnLoadMoreListener when the last visible position comes within visibleThreshold of the end. The
 * loading flag then blocks further calls until updateData, clearData or setLoading resets it.
 * Batches passed to the constructors or to updateData are reported to AnalyticsHelper as
 * impressions, and tapping a product opens its product page.
 */
package com.zennetra.Zennetra.adapters;

import android.content.Context;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.activities.main.MainActivity;
import com.zennetra.Zennetra.activities.main.tabs.BaseFragment;
import com.zennetra.Zennetra.activities.main.tabs.BrowseFragment;
import com.zennetra.Zennetra.analytics.AnalyticsHelper;
import com.zennetra.Zennetra.holders.ZennetraBaseRecyclerViewHolder;
import com.zennetra.Zennetra.holders.LoadingProgressViewHolder;
import com.zennetra.Zennetra.holders.ProductCardViewHolder;
import com.zennetra.Zennetra.model.CatalogItem;
import com.zennetra.Zennetra.model.CatalogModel;
import com.zennetra.Zennetra.model.LoadingProgressView;
import com.zennetra.Zennetra.model.TogglesModel;
import com.zennetra.Zennetra.model.AdapterFriendly;
import com.zennetra.Zennetra.util.UITools;
import com.zennetra.Zennetra.util.VoysisTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CatalogGridProductAdapter extends BaseCatalogAdapter {
    public static final String TAG = CatalogGridProductAdapter.class.getCanonicalName();

    private BaseFragment mFragment;
    private MainActivity mActivity;

    /**
     * Replaced when the model constructor gets a non-null model; clearData resets it to a fresh
     * CatalogModel.
     */
    private CatalogModel mCatalogModel = new CatalogModel();
    /**
     * Typed as Object because the entries mix CatalogItem, LoadingProgressView and
     * VoiceSearchCard; getItemViewType maps these to 0, 1 and 2.
     */
    private ArrayList<Object> mCatalogItems;

    /**
     * Refreshed on every scroll event and read only inside the scroll listener.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * Example: with 40 items and last visible position 30, 40 <= 30 + 10 holds, so the next page
     * is requested.
     */
    private int visibleThreshold = 10;
    /**
     * Set true once a load-more check passes, so that later scroll events cannot request the same
     * page again.
     */
    private boolean loading = false;
    private OnLoadMoreListener onLoadMoreListener;


    /**
     * constructor() must run first because it creates mCatalogItems, which addAll then fills. A
     * null model leaves the list empty and sends no impressions.
     */
    public CatalogGridProductAdapter(Context context, @Nullable BaseFragment fragment, CatalogModel model, RecyclerView recyclerView, UITools.Content contentType){
        constructor(context, fragment, recyclerView, contentType);

        if (model != null) {
            mCatalogModel = model;
            mCatalogItems.addAll(mCatalogModel.catalog_items);

            AnalyticsHelper.INSTANCE.gaCatalogProductImpression(mActivity, mCatalogModel.catalog_items, UITools.getProductListName(contentType), UITools.getScreenName(contentType));
        } else {
            mCatalogModel = new CatalogModel();
        }
    }

    /**
     * Relies on constructor() for the list as well. Null items leave the adapter empty and send no
     * impressions.
     */
    public CatalogGridProductAdapter(Context context, @Nullable BaseFragment fragment, List<CatalogItem> items, RecyclerView recyclerView, UITools.Content contentType){
        constructor(context, fragment, recyclerView, contentType);

        if (items != null) {
            mCatalogItems.addAll(items);
            AnalyticsHelper.INSTANCE.gaCatalogProductImpression(mActivity, items, UITools.getProductListName(contentType), UITools.getScreenName(contentType));
        } else {
            mCatalogItems = new ArrayList<>();
        }
    }

    private void constructor(Context context, @Nullable BaseFragment fragment, RecyclerView recyclerView, UITools.Content contentType) {
        // The context must be a MainActivity, otherwise the cast throws ClassCastException; click
        // and the analytics calls use it later.
        mActivity = (MainActivity) context;
        if (fragment == null) {
            mFragment = null;
        } else {
            mFragment = fragment;
        }
        mCatalogItems = new ArrayList<>();
        mContentType = contentType;

        // Only grid layouts get the pagination listener, so with any other layout manager
        // onLoadMore is never called from here.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NotNull RecyclerView view, int dx, int dy) {
                    super.onScrolled(view, dx, dy);
                    // canScrollVertically(1) returning false means the bottom has been reached,
                    // and stopScroll ends any fling at that point.
                    if (!view.canScrollVertically(1)) {
                        // stop that scrolliness
                        view.stopScroll();
                    }

                    GridLayoutManager layoutManager = (GridLayoutManager) view.getLayoutManager();
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    // loading becomes true even when no listener is set or nothing is visible
                    // (-1), so the check stays off until something resets the flag.
                    if (!loading && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
                        if (onLoadMoreListener != null && lastVisibleItem != -1) {
                            onLoadMoreListener.onLoadMore();
                        }
                        loading = true;
                    }
                }
            });
        }
    }


    /* region "BaseCatalogAdapter" */


    public int getCatalogItemCount() {
        // Counts only real products, skipping loaders and voice cards, whereas getItemCount counts
        // every row.
        int cnt = 0;
        for (Object item : mCatalogItems) {
            if (item instanceof CatalogItem) {
                cnt++;
            }
        }
        return cnt;
    }

    /**
     * Asks the fragment only when it is a BrowseFragment; any other or a null fragment gives
     * false.
     */
    public boolean hasQuery(){
        if (mFragment instanceof BrowseFragment) {
            return ((BrowseFragment)mFragment).hasQuery();
        } else {
            return false;
        }
    }

    /**
     * Returns -1 when the fragment is not a BrowseFragment.
     */
    public int getTopCat(){
        if (mFragment instanceof BrowseFragment) {
            return ((BrowseFragment)mFragment).getTopCat();
        } else {
            return -1;
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Removes every LoadingProgressView wherever it sits and returns how many went, so callers can
     * pass that count on in their change notification.
     */
    public int removeLoader() {
        int count = 0;
        // Removed progressbar if any present
        if (mCatalogItems.size() > 0) {
            for (Iterator<Object> iterator = mCatalogItems.iterator(); iterator.hasNext(); ) {
                if (iterator.next() instanceof LoadingProgressView) {
                    iterator.remove();
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * For pagination
     */
    public void updateData(List<CatalogItem> items) {
        // The loader is removed before old_size is taken, so old_size counts only the rows that
        // are kept.
        int removedProgressBar = removeLoader();

        AnalyticsHelper.INSTANCE.gaCatalogProductImpression(mActivity, items, UITools.getProductListName(mContentType), UITools.getScreenName(mContentType));

        int old_size = mCatalogItems.size();

        // Stick the new data in the adapter
        mCatalogItems.addAll(items);

        // A trailing loader is added only for a non-empty page; an empty page ends with no
        // spinner.
        if (items.size() != 0) {
            mCatalogItems.add(new LoadingProgressView());
        }
        int new_size = mCatalogItems.size();

        // Example: 20 products plus a loader, then 10 new items. removeLoader gives 1, old_size is
        // 20, and new_size is 31, so LoaderRows receives (20, 1, 11).
        if (old_size != new_size || removedProgressBar != 0) {
            LoaderRows.notifyLoaderRowsReplaced(this, old_size, removedProgressBar, new_size - old_size);
        }
        // Lets the scroll listener trigger the next load again.
        loading = false;
    }


    /**
     * Treated as a continuation page, not a new search.
     */
    public void updateData(CatalogModel model) {
        updateData(model, false);
    }

    /**
     * newSearch only changes where the voice-search card is placed; loader and notification
     * handling match the list overload.
     */
    public void updateData(CatalogModel model, boolean newSearch) {
        // remove loader
        int removedProgressBar = removeLoader();

        AnalyticsHelper.INSTANCE.gaCatalogProductImpression(mActivity, model.catalog_items, UITools.getProductListName(mContentType), UITools.getScreenName(mContentType));

        int old_size = mCatalogItems.size();

        // check for Voysis card
        if (App.get().isVoysisEnabled() && model.page != null) {
            TogglesModel togglesModel = App.get().getTogglesModel();
            if (togglesModel != null) {
                int cardAfter = togglesModel.getVoysisCardBrowsePage();
                if (!newSearch) {
                    // On continuation pages, a card goes before the page's items when the page is
                    // above 1 and a multiple of cardAfter. For example, with cardAfter 3 that is
                    // pages 3, 6 and 9.
                    if (model.page > 1 && (model.page % cardAfter) == 0) {
                        mCatalogItems.add(new VoysisTools.Companion.VoiceSearchCard());
                    }
                } else {
                    // A new search always shows the card before page 1 and otherwise uses the same
                    // multiple rule.
                    if (model.page == 1) { // first page of a new search
                        mCatalogItems.add(new VoysisTools.Companion.VoiceSearchCard());
                    } else if ((model.page % cardAfter) == 0) {
                        mCatalogItems.add(new VoysisTools.Companion.VoiceSearchCard());
                    }
                }
            }
        }

        // Stick the new catalog data in the adapter
        mCatalogItems.addAll(model.catalog_items);

        if (mCatalogModel != null) {
            // Stick the loader at the end if there's more data comin'.
            if (model.next_page != null && model.next_page > 0) {
                mCatalogItems.add(new LoadingProgressView());
            }
        } else { // No catalog model: tell the browse fragment loading is done.
            if (mFragment != null && mFragment instanceof BrowseFragment) {
                ((BrowseFragment)mFragment).setCatalogLoading(false);
            }
        }
        int new_size = mCatalogItems.size();

        // Same notification rule as the list overload: skipped only when nothing was added and no
        // loader was removed.
        if (old_size != new_size || removedProgressBar != 0) {
            LoaderRows.notifyLoaderRowsReplaced(this, old_size, removedProgressBar, new_size - old_size);
        }
        loading = false;
    }

    /**
     * The size is captured before clear() so the removal notice covers every old row. The model
     * and the loading flag are also reset for a fresh start.
     */
    public void clearData() {
        int size = mCatalogItems.size();
        mCatalogItems.clear();
        mCatalogModel = new CatalogModel();
        notifyItemRangeRemoved(0, size);

        loading = false;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void rebindData() {
        // Rebinds every row in place; positions and row count stay unchanged.
        notifyItemRangeChanged(0, getItemCount());
    }

    /**
     * Appends with no RecyclerView notification and no impression, so the caller must notify. An
     * entry that is none of the three known classes renders as a loader, type 1.
     */
    public void add(AdapterFriendly item) {
        mCatalogItems.add(item);
    }

    @Override
    public void click(int pos) {
        // Only product rows respond. A tap on a loader or a voice card does nothing, and a product
        // tap opens its page before logging the click.
        if (mCatalogItems.get(pos) instanceof CatalogItem) {
            CatalogItem catalogItem = (CatalogItem) mCatalogItems.get(pos);
            mActivity.openProductPage(catalogItem.getCatalogItemId(), catalogItem.getName(), null);
            AnalyticsHelper.INSTANCE.gaProductClick(mActivity, UITools.getScreenName(mContentType), UITools.getProductListName(mContentType), catalogItem.getCatalogItemId(), null, catalogItem);
        }
    }


    /* endregion "BaseCatalogAdapter" */

    // view types: 0 product, 1 loader, 2 voice search card
    @Override
    public ZennetraBaseRecyclerViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        ZennetraBaseRecyclerViewHolder holder;
        View view;
        // viewType comes from getItemViewType, and any value other than 0 or 2 falls through to a
        // loader holder.
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.product_card, parent, false);
                holder = new ProductCardViewHolder(view, this);
                break;
            case 2:
                // VoiceSearch (Voysis) card
                holder = VoysisTools.Companion.voiceSearchViewHolder(mFragment);
                break;
            case 1:
            default:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.product_list_loader, parent, false);
                holder = new LoadingProgressViewHolder(view);
                break;
        } 
        return holder;
    }


    @Override
    public void onBindViewHolder(ZennetraBaseRecyclerViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                // Type 0 is returned only for CatalogItem entries, so this cast matches the entry.
                UITools.bindProductCard(mActivity, holder.itemView, (CatalogItem) mCatalogItems.get(position), true, false, false, mContentType);
                break;
            case 2:
                bindVoiceSearch(holder, position);
                break;
            // A loader has no known progress, so its spinner runs in indeterminate mode.
            case 1:
            default:
                ((LoadingProgressViewHolder) holder).getLoadingSpinner().setIndeterminate(true);
                break;
        }

    }

    /**
     * Whether Voysis is enabled is checked at bind time. When disabled, the card is set to GONE
     * but its row stays in the list.
     */
    public void bindVoiceSearch(ZennetraBaseRecyclerViewHolder holder, int position) {
        VoysisTools.Companion.vhVoiceSearch viewHolder = ((VoysisTools.Companion.vhVoiceSearch)holder);
        if (App.get().isVoysisEnabled()) {
            viewHolder.getCard().setVisibility(View.VISIBLE);
            // margin from resource dimensions
            int margin = ((int) mActivity.getResources().getDimension(R.dimen.spacing_xxxsmall));
            // Fresh margin params replace the holder's params on every bind, giving a uniform
            // small inset on all four sides.
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(margin, margin, margin, margin);
            viewHolder.getCard().setLayoutParams(layoutParams);

            // The hint text wraps a suggestion that VoysisTools generates with argument 0.
            viewHolder.getText().setText(mActivity.getString(R.string.voysis_hints_try, VoysisTools.Companion.generateRequestSuggestion(mActivity, 0)));
        } else {
            viewHolder.getCard().setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int i) {
        // A position out of range is logged and treated as a loader (type 1) instead of throwing.
        try {
            Object mObj = mCatalogItems.get(i);
            if (mObj instanceof CatalogItem) {
                return 0;
            } else if (mObj instanceof LoadingProgressView) {
                return 1;
            } else if (mObj instanceof VoysisTools.Companion.VoiceSearchCard) {
                return 2;
            } else {
                return 1;
            }
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "getItemViewType: " + i + " out of bounds");
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        return mCatalogItems.size();
    }

    /**
     * The listener should fetch the next page; updateData then clears the loading flag that the
     * scroll listener set.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

}
