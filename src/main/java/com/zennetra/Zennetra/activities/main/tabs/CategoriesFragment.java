/*
 * Shows category sections as a vertical list, each section a titled grid of tile cards laid out
 * two per row. On the first resume, or after reloadEverything, it asks the host activity for
 * sections, capped by limits from the toggles. setCategorySections may reorder them for an A/B
 * variation, caches a copy and hands them to the adapter. Later resumes redisplay the cached copy
 * instead of sending a new request. Tapping a tile or a section's view-all link logs an analytics
 * event and opens browse at that URL path, and the scroll helpers move the list back to the top.
 */
package com.zennetra.Zennetra.activities.main.tabs;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.analytics.AnalyticsHelper;
import com.zennetra.Zennetra.model.CategorySection;
import com.zennetra.Zennetra.model.CategoryTile;
import com.zennetra.Zennetra.model.FacetIntent;
import com.zennetra.Zennetra.model.TogglesModel;
import com.zennetra.Zennetra.util.CatalogTools;
import com.zennetra.Zennetra.util.Tools;
import com.zennetra.Zennetra.util.UITools;

import java.util.ArrayList;
import java.util.List;

public class CategoriesFragment extends BaseFragment
{
    private static final String TAG = CategoriesFragment.class.getName();

    public static CategoriesFragment newInstance()
    {
        CategoriesFragment categoriesFragment = new CategoriesFragment();
        return categoriesFragment;
    }

    /**
     * The adapter and the recycler are created in onCreateView, so both are null until the view
     * exists; setCategorySections and the scroll helpers check for that.
     */
    private CategorySectionAdapter mCategorySectionAdapter;
    private RecyclerView mCategoriesRecycler;
    /**
     * Built once in onCreate and reused by scrollToTop, which resets its target to 0 before each
     * start.
     */
    RecyclerView.SmoothScroller mSmoothScroller = null;

    /**
     * Cached copy of the last sections shown, after any reordering; onResume redisplays it and the
     * view-all click looks sections up in it.
     */
    private List<CategorySection> mCategorySections = new ArrayList<>();
    /**
     * False until the first onResume sends a request; reloadEverything resets it so that the next
     * resume fetches again.
     */
    private boolean mAlreadyInitialized = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Create a smooth scroller to scroll to the top of the RecyclerView
        mSmoothScroller = new LinearSmoothScroller(getContext()) {
            // SNAP_TO_START lines the target item's top up with the list's top, rather than
            // scrolling only far enough to bring it into view.
            @Override protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.v4_fragment_categories, container, false);

        shouldHideServiceAlert(true);
        mCategorySectionAdapter = new CategorySectionAdapter(getContext());
        mCategoriesRecycler = (RecyclerView) v.findViewById(R.id.v4_categories_recycler);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setItemPrefetchEnabled(false);
        mCategoriesRecycler.setLayoutManager(layoutManager);
        mCategoriesRecycler.setAdapter(mCategorySectionAdapter);

        return v;
    }

    public void setCategorySections(List<CategorySection> categorySections)
    {
        // Before onCreateView runs there is no adapter, so the sections are neither cached nor
        // shown, but the loading indicator is still turned off.
        if(mCategorySectionAdapter != null)
        {
            // reorder category sections if needed
            TogglesModel toggles = App.get().getTogglesModel();
            // The reorder test value is examined only when it is non-empty, and only "variation"
            // changes anything; any other value keeps the incoming order.
            if(toggles != null && toggles.getAbTests() != null && Tools.notEmpty(toggles.getAbTests().getTestCategoryReorderV2()))
            {
                switch(toggles.getAbTests().getTestCategoryReorderV2())
                {
                    case "variation":
                        // Keys are display slots. ArrayMap keeps its keys sorted by hash, and an
                        // Integer's hash is its own value, so values() comes out in slot order 1
                        // to 4. For input ids 2, 3, 4 and 5 the result is 4, 2, 3, 5.
                        ArrayMap<Integer, CategorySection> orderedSections = new ArrayMap<>();

                        for(CategorySection cs : categorySections)
                        {
                            // A section with any other id is dropped, and when an id repeats only
                            // the last section with that id is kept.
                            switch(cs.getCategoryId())
                            {
                                case "3":
                                    orderedSections.put(3, cs);
                                    break;

                                case "5":
                                    orderedSections.put(4, cs);
                                    break;

                                case "4":
                                    orderedSections.put(1, cs);
                                    break;

                                case "2":
                                    orderedSections.put(2, cs);
                                    break;
                            }
                        }

                        // If no section matched one of the four ids, the original list is kept
                        // instead of being replaced by an empty one.
                        if(!orderedSections.isEmpty())
                        {
                            categorySections = new ArrayList<>(orderedSections.values());
                        }
                        break;
                }
            }

            // A new list is stored, so later changes to the caller's list do not alter the cache.
            mCategorySections = new ArrayList<>(categorySections);
            mCategorySectionAdapter.updateCategorySections(categorySections);
        }

        showLoading(false);
    }

    /**
     * Clears the cache and the flag, then requests at once; because the flag stays false, the next
     * onResume sends another request as well.
     */
    public void reloadEverything()
    {
        mAlreadyInitialized = false;
        mCategorySections = new ArrayList<>();
        requestCategorySections();
    }

    private void requestCategorySections()
    {
        showLoading(true);

        TogglesModel toggles = App.get().getTogglesModel();
        // Without toggles the limits fall back to 4 sections and 8 tiles per section.
        int sectionLimit = toggles != null ? toggles.getCategorySectionsLimit() : 4;
        int tilesLimit = toggles != null ? toggles.getCategoryTilesLimit() : 8;

        mActivity.categorySections(this, sectionLimit, tilesLimit);
    }

    private class CategorySectionAdapter extends RecyclerView.Adapter<CategorySectionViewHolder>
    {
        /**
         * The adapter's own list, kept apart from the fragment's cache; updateCategorySections
         * replaces its contents in place.
         */
        private List<CategorySection> mCategorySections = new ArrayList<>();

        public CategorySectionAdapter(Context context)
        {
        }

        public void updateCategorySections(final List<CategorySection> categorySections)
        {
            // True only when both lists exist and their sizes differ, for example 0 to 4 on the
            // first load; an update of the same size skips the layout animation.
            boolean different = mCategorySections != null && categorySections != null &&
                    mCategorySections.size() != categorySections.size();

            mCategorySections.clear();
            mCategorySections.addAll(categorySections);
            notifyDataSetChanged();

            if (different)
            {
                UITools.runLayoutAnimation(mCategoriesRecycler);
            }
        }

        @Override
        public CategorySectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            View catsectionView = inflater.inflate(R.layout.v4_category_grid, parent, false);

            CategorySectionViewHolder viewHolder = new CategorySectionViewHolder(catsectionView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(CategorySectionViewHolder holder, int position)
        {
            CategorySection cs = mCategorySections.get(position);
            // A section with null tiles returns before its title and tile container are set, so
            // the holder's views are left as they were.
            if(cs.category_tiles == null)
            {
                // no tiles to show for this section
                return;
            }

            holder.title.setText(cs.title);
            // Clearing first keeps tile rows from piling up when a recycled holder is bound again.
            holder.tiles.removeAllViews();

            // Tiles are read in pairs. For example, 6 tiles give 3 rows; with an odd count the
            // last row has no right tile.
            for(int i = 0; i < cs.category_tiles.size(); i += 2)
            {
                LinearLayout cardRow = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.v4_category_card_row, holder.tiles, false);
                final CategoryTile leftTile = cs.category_tiles.get(i);
                final CategoryTile rightTile = i + 1 < cs.category_tiles.size() ? cs.category_tiles.get(i+1) : null;
                final CardView cardLeft = (CardView) cardRow.findViewById(R.id.v4_category_card_left);
                final CardView cardRight = (CardView) cardRow.findViewById(R.id.v4_category_card_right);

                // The smallest numeric cid facet in the section's path picks the placeholder
                // image, for example cid 12 and cid 7 give 7. It stays Integer.MAX_VALUE when the
                // path has no cid facet, and Integer.valueOf throws NumberFormatException on a
                // non-numeric value. It depends only on the section, so every row gets the same
                // value.
                int lowestCid = Integer.MAX_VALUE;
                for(FacetIntent facetIntent : CatalogTools.Companion.facetsFromPath(cs.url_path))
                {
                    if(facetIntent.getKey().equals("cid"))
                    {
                        int cid = Integer.valueOf(facetIntent.getValue());
                        if(cid < lowestCid)
                        {
                            lowestCid = cid;
                        }
                    }
                }

                bindTileToCard(leftTile, cardLeft, lowestCid);
                // INVISIBLE, unlike GONE, keeps the empty right slot's space in the row.
                if (rightTile != null) bindTileToCard(rightTile, cardRight, lowestCid); else cardRight.setVisibility(View.INVISIBLE);

                holder.tiles.addView(cardRow);
            }
        }

        @Override
        public int getItemCount()
        {
            return mCategorySections.size();
        }
    }

    /**
     * Holds one section's views. Only the view-all link gets a click listener, and its handler
     * finds the section by adapter position.
     */
    private class  CategorySectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public CardView card;
        public TextView title;
        public LinearLayout tiles;
        public TextView viewAll;

        private CategorySectionViewHolder(View v)
        {
            super(v);
            card = (CardView) v.findViewById(R.id.v4_category_grid);
            title = (TextView) v.findViewById(R.id.v4_category_grid_title);
            tiles = (LinearLayout) v.findViewById(R.id.v4_category_grid_tiles);
            viewAll = (TextView) v.findViewById(R.id.v4_category_grid_view_all);

            viewAll.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            // This reads the fragment's cache, which setCategorySections fills with the same list
            // the adapter shows; nothing happens when the section's path is null or empty.
            CategorySection cs = mCategorySections.get(getAdapterPosition());
            if(cs != null && cs.url_path != null && !cs.url_path.isEmpty())
            {
                AnalyticsHelper.INSTANCE.gaCategoriesBrowseSelected(CategoriesFragment.this.getContext(), cs.title);
                mActivity.goToBrowse(cs.url_path, UITools.Content.BROWSE);
            }
        }
    }

    /**
     * Fills one card with a tile's title and image and wires its click. The cid picks the
     * top-category placeholder, which shows while the image loads and is used on its own when the
     * tile has no image URL.
     */
    private void bindTileToCard(final CategoryTile tile, CardView card, int cid)
    {
        ImageView image = (ImageView) card.findViewById(R.id.v4_category_image);
        TextView title = (TextView) card.findViewById(R.id.v4_category_title);

        title.setText(tile.getTitle());
        card.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // A tile with a null or empty click URL ignores taps and logs no analytics event.
                if(tile.getClickUrl() != null && !tile.getClickUrl().isEmpty())
                {
                    AnalyticsHelper.INSTANCE.gaCategoriesBrowseSelected(CategoriesFragment.this.getContext(), tile.getTitle());
                    mActivity.goToBrowse(tile.getClickUrl(), UITools.Content.BROWSE);
                }
            }
        });

        int placeholderId = UITools.getTopCatPlaceholderRes(cid);

        if(tile.getImageUrl() != null)
        {
            UITools.load(mActivity, tile.getImageUrl(), image, UITools.ImgixLocation.SCRIVITO, UITools.ImgixSize.MEDIUM, placeholderId);
        }
        else
        {
            // load top cat placeholder
            image.setImageResource(placeholderId);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The cache is reused only after a first request and only when it is non-empty; an empty
        // cache, for example after a load that returned nothing, sends a new request on each
        // resume.
        if(mAlreadyInitialized && Tools.notEmpty(mCategorySections))
        {
            setCategorySections(mCategorySections);
        }
        else
        {
            requestCategorySections();
            // Set when the request is sent, not when data arrives; until data is cached, the empty
            // check above still requests on every resume.
            mAlreadyInitialized = true;
        }
    }

    @Override
    public String getScreenName()
    {
        return "Categories";
    }

    @Override
    public boolean isScrolledToTop()
    {
        // canScrollVertically(-1) is false once the list cannot move any further up.
        return mCategoriesRecycler != null && !mCategoriesRecycler.canScrollVertically(-1);
    }

    @Override
    public void scrollToTop(boolean smooth)
    {
        // Does nothing before onCreateView has created the list.
        if(mCategoriesRecycler != null)
        {
            if(smooth)
            {
                // The prebuilt scroller snaps item 0 to the top; the fallback uses the layout
                // manager's default smooth scroll.
                if(mSmoothScroller != null)
                {
                    mSmoothScroller.setTargetPosition(0);
                    mCategoriesRecycler.getLayoutManager().startSmoothScroll(mSmoothScroller);
                }
                else
                {
                    mCategoriesRecycler.smoothScrollToPosition(0);
                }
            }
            else
            {
                mCategoriesRecycler.scrollToPosition(0);
            }
        }
    }
}
