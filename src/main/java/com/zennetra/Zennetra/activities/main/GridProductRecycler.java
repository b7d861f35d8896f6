/*
 * Keeps a product grid in step with a separate empty-state layout, swapping between them.
 * updateEmptyState reads the item count and any search or top-category state from the adapter,
 * asks the owning fragment for its loading state, and then shows either the grid or one of two
 * empty panels. setEmptyView and setFragment must be called before the show methods, because these
 * use emptyText and fragment without null checks. The empty-with-products panel also asks the
 * fragment for fallback catalog items.
 */
package com.zennetra.Zennetra.activities.main;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.activities.main.tabs.BaseFragment;
import com.zennetra.Zennetra.activities.main.tabs.BrowseFragment;
import com.zennetra.Zennetra.adapters.CatalogGridProductAdapter;
import com.zennetra.Zennetra.model.TogglesModel;

public class GridProductRecycler extends RecyclerView {

    /**
     * Kept so the show methods can resolve string resources.
     */
    private Context context;
    private BaseFragment fragment;
    /**
     * emptyView is the container; normalEmptyView and emptyWithProductsView are its two children,
     * and only one of them is shown at a time.
     */
    private View emptyView, normalEmptyView, emptyWithProductsView;
    private TextView emptyText;


    public GridProductRecycler(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Null-tolerant because findViewById returns null when the empty layout lacks one of the
     * expected ids.
     */
    private void setViewVisibility(View v, int visibility) {
        if (v != null) {
            v.setVisibility(visibility);
        }
    }

    /**
     * Only VISIBLE counts, so INVISIBLE, GONE or an unset empty view all give false.
     */
    public boolean isEmptyViewShowing(){
        return emptyView != null && emptyView.getVisibility() == View.VISIBLE;
    }

    public void showNormalEmpty() {
        setViewVisibility(normalEmptyView, View.VISIBLE);
        // INVISIBLE rather than GONE, so both panels keep their layout space while hidden.
        setViewVisibility(emptyWithProductsView, View.INVISIBLE);
    }

    public void showEmptySearch() {
        setViewVisibility(normalEmptyView, View.INVISIBLE);
        setViewVisibility(emptyWithProductsView, View.VISIBLE);

        TogglesModel toggles = App.getInstance().getToggles();
        // A non-null, non-empty toggle string overrides the bundled resource text.
        if(toggles.getEmptySearchString() != null && !toggles.getEmptySearchString().isEmpty()) {
            emptyText.setText(toggles.getEmptySearchString());
        } else {
            emptyText.setText(context.getString(R.string.browse_empty_search_results));
        }

        // Clears any clear-filter handler left by showTopCategoryEmpty, so search-empty text is
        // not clickable.
        emptyText.setOnClickListener(null);

        fragment.requestEmptyCatalogItems();
    }

    public void showTopCategoryEmpty(int topCategory) {
        setViewVisibility(normalEmptyView, View.INVISIBLE);
        setViewVisibility(emptyWithProductsView, View.VISIBLE);

        String catStack;
        switch(topCategory) {
            case 2: {
                catStack = "beer";
                break;
            }
            case 3: {
                catStack = "wine";
                break;
            }
            case 4: {
                catStack = "liquor";
                break;
            }
            case 5: {
                catStack = "extras";
                break;
            }
            default: {
                catStack = "uhh";
            }
        }
        // The category word is formatted into the resource string, and the result is parsed as
        // HTML so markup in the resource renders as styled text.
        emptyText.setText(Html.fromHtml(context.getString(R.string.browse_empty_topcat_results, catStack)));
        // Tapping the message lets the fragment clear the current filter.
        emptyText.setOnClickListener((view) -> fragment.clear());

        fragment.requestEmptyCatalogItems();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        normalEmptyView = emptyView.findViewById(R.id.browse_normal_empty_view);
        emptyWithProductsView = emptyView.findViewById(R.id.browse_empty_with_products);

        TogglesModel toggles = App.getInstance().getToggles();
        emptyText = emptyView.findViewById(R.id.browse_empty_with_products_text);
        // Applies the same toggle override up front, so the text is set before any show method
        // runs.
        if(toggles.getEmptySearchString() != null && !toggles.getEmptySearchString().isEmpty())
            emptyText.setText(toggles.getEmptySearchString());
    }

    public void setFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * For example, a CatalogGridProductAdapter with 0 catalog items and an active query, under a
     * BrowseFragment that is not loading, hides the grid and shows the search-empty panel. With a
     * product count above zero, or while still loading, the grid is shown and every empty panel is
     * hidden. Nothing happens until both an empty view and an adapter are set.
     */
    public void updateEmptyState() {
        if (emptyView != null && getAdapter() != null) {
            boolean isSearching = false;
            int topCategory = -1;
            int productCount;
            // Only a CatalogGridProductAdapter reports a product count apart from its item count, plus
            // search and top-category state. Other adapters use getItemCount and fall through to
            // the normal empty view.
            if(getAdapter() instanceof CatalogGridProductAdapter) {
                productCount = ((CatalogGridProductAdapter) getAdapter()).getCatalogItemCount();
                isSearching = ((CatalogGridProductAdapter) getAdapter()).hasQuery();
                topCategory = ((CatalogGridProductAdapter) getAdapter()).getTopCat();
            } else {
                productCount = getAdapter().getItemCount();
            }
            // BrowseFragment tells whether its catalog is still loading; the saved items and past
            // purchases pages tell whether their list is empty.
            boolean settledEmpty = fragment instanceof BrowseFragment ? !fragment.isLoadingItems() : fragment != null && fragment.isLoadingItems();
            if (productCount == 0 && settledEmpty) {
                // The grid is hidden along with its empty adapter before the matching panel is
                // chosen.
                setVisibility(INVISIBLE);
                setViewVisibility(emptyView, View.VISIBLE);
                if (isSearching) {
                    showEmptySearch();
                } else if (topCategory >= 2 && topCategory <= 5) {
                    // top categories 2..5 have their own empty message
                    showTopCategoryEmpty(topCategory);
                } else {
                    showNormalEmpty();
                }
            } else {
                setVisibility(VISIBLE);
                setViewVisibility(emptyView, View.INVISIBLE);
                setViewVisibility(normalEmptyView, View.INVISIBLE);
                setViewVisibility(emptyWithProductsView, View.INVISIBLE);
            }
        }
    }
}
