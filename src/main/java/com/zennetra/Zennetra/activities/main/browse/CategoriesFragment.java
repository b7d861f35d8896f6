/*
 * Shows catalog category sections as a vertical list, where each section is a titled card with its
 * tiles laid out two per row. On the first resume, loadCategories asks the host activity's loader
 * for sections and passes this fragment, with limits taken from the app toggles. showSections is
 * the public method that takes a section list: it reorders known category ids, keeps one copy in
 * the fragment and gives another copy to the adapter. Later resumes redraw from the kept copy
 * unless it is empty. Tile taps and "view all" taps log a category-browse event and open the
 * tile's or the section's link.
 */
package com.zennetra.Zennetra.activities.main.browse;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.analytics.AnalyticsTracker;
import com.zennetra.Zennetra.model.CategorySection;
import com.zennetra.Zennetra.model.CategoryTile;
import com.zennetra.Zennetra.model.FacetIntent;
import com.zennetra.Zennetra.model.TogglesModel;
import com.zennetra.Zennetra.util.CatalogTools;
import com.zennetra.Zennetra.util.Tools;
import com.zennetra.Zennetra.util.UITools;

import java.util.ArrayList;
import java.util.List;

public class CategoriesFragment extends BaseFragment {
    /**
     * Log tag used when a tile fails to bind.
     */
    private static final String TAG8 = CategoriesFragment.class.getName();
    private CategoriesAdapter adapter;
    private RecyclerView categoriesRecycler;
    /**
     * Created in onCreate and null before then; scrollToTop uses it for animated scrolls.
     */
    RecyclerView.SmoothScroller scroller = null;
    /**
     * Fragment-side copy of the shown sections. The view-all click handler reads positions from
     * this list, so showSections must keep it in step with the adapter's own list.
     */
    private List<CategorySection> sections = new ArrayList<>();
    /**
     * Set once the first load has been requested; onResume checks it together with sections to
     * choose between a redraw and a reload.
     */
    private boolean sectionsLoaded = false;

    private class CategoriesAdapter extends RecyclerView.Adapter<CategoryGridHolder> {
        /**
         * Adapter-owned list; setSections refills it in place instead of replacing the reference.
         */
        private List<CategorySection> sections = new ArrayList<>();

        public CategoriesAdapter(Context context) {
            super();
        }

        /**
         * Refills the list and redraws every row. The layout animation runs only when the section
         * count changes: going from 0 to 4 sections on the first load animates, but 4 to 4 on a
         * resume does not.
         */
        public void setSections(List<CategorySection> newSections) {
            boolean runAnimation = (sections != null && newSections != null && sections.size() != newSections.size());
            sections.clear();
            sections.addAll(newSections);
            notifyDataSetChanged();
            if (runAnimation) {
                UITools.runLayoutAnimation(categoriesRecycler);
            }
        }

        @Override
        public CategoryGridHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.category_grid, parent, false);
            return new CategoryGridHolder(view);
        }

        @Override
        public void onBindViewHolder(CategoryGridHolder holder, int position) {
            // A section with no tile list returns before the holder is touched, so a recycled
            // holder keeps its title and tiles from the previous section.
            CategorySection section = sections.get(position);
            if (section.category_tiles == null) {
                return;
            }
            holder.titleView.setText(section.title);

            // Rows are rebuilt on every bind because holders are recycled across sections.
            holder.tilesContainer.removeAllViews();
            // Steps by two because each inflated row holds a left card and a right card; 5 tiles
            // give rows at i = 0, 2 and 4.
            for (int i = 0; i < section.category_tiles.size(); i += 2) {
                LinearLayout view = (LinearLayout) LayoutInflater.from(getContext()).
                        inflate(R.layout.category_card_row, holder.tilesContainer, false);
                CardView left = view.findViewById(R.id.category_card_left);
                CardView right = view.findViewById(R.id.category_card_right);

                // The placeholder is chosen from the smallest cid facet value in the section's url
                // path. For example, cid facets 12 and 7 give 7. With no cid facet the value stays
                // Integer.MAX_VALUE.
                List<FacetIntent> facets = CatalogTools.Companion.facetsFromPath(section.url_path);
                int lowestCategoryInCatalog = Integer.MAX_VALUE;
                for (FacetIntent facet : facets) {
                    if (facet.getKey().equals("cid") ) {
                        int c = Integer.valueOf(facet.getValue());
                        if (c < lowestCategoryInCatalog) {
                            lowestCategoryInCatalog = c;
                        }
                    }
                }
                // Each card is bound separately so one failure does not stop the row; a card that
                // fails has its foreground cleared.
                try {
                    bindTile(section.category_tiles.get(i), left, lowestCategoryInCatalog);
                } catch (Exception e) {
                    Tools.dlog(TAG8, e.toString());
                    left.setForeground(null);
                }

                // With an odd tile count, get(i + 1) throws IndexOutOfBoundsException on the last
                // row. The exception is caught here, and the right card only has its foreground
                // cleared.
                try {
                    bindTile(section.category_tiles.get(i + 1), right, lowestCategoryInCatalog);
                } catch (Exception e) {
                    Tools.dlog(TAG8, e.toString());
                    right.setForeground(null);
                }
                holder.tilesContainer.addView(view);
            }
        }

        @Override
        public int getItemCount() {
            return sections.size();
        }
    }

    /**
     * Holder for one section card; the holder itself handles clicks on the view-all button.
     */
    private class CategoryGridHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CardView gridCard;
        public TextView titleView;
        public LinearLayout tilesContainer;
        public TextView viewAllButton;

        private CategoryGridHolder(View view) {
            super(view);
            gridCard = (CardView) view.findViewById(R.id.category_grid);
            titleView = view.findViewById(R.id.category_grid_title);
            tilesContainer = view.findViewById(R.id.category_grid_tiles);
            viewAllButton = view.findViewById(R.id.category_grid_view_all);
            viewAllButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reads the fragment's sections list rather than the adapter's list, and opens the
            // link only when the section's url path is non-empty.
            CategorySection section = sections.get(getAdapterPosition());
            if (section != null && section.url_path != null && !section.url_path.isEmpty()) {
                AnalyticsTracker.instance.trackCategoryBrowsed(activity, section.title);
                openLink(section.url_path);
            }
        }
    }

    /**
     * Sets the title and the click handler, then loads the image url with the category
     * placeholder. When the tile has no image url, the placeholder is shown directly.
     */
    private void bindTile(CategoryTile categoryTile, CardView cardView, int lowestCategoryInCatalog) {
        ImageView imageView = cardView.findViewById(R.id.category_image);
        TextView textView = cardView.findViewById(R.id.category_title);
        textView.setText(categoryTile.getTitle());
        cardView.setOnClickListener((v) -> onTileClick(categoryTile, v));

        int placeholderId = UITools.getTopCatPlaceholderRes(lowestCategoryInCatalog);
        if (categoryTile.getImageUrl() != null) {
            UITools.load(activity, categoryTile.getImageUrl(), imageView, UITools.ImgixLocation.SCRIVITO, UITools.ImgixSize.MEDIUM, placeholderId);
        } else {
            imageView.setImageResource(placeholderId);
        }
    }

    /**
     * A null or empty click url does nothing; otherwise the browse event is tracked before the
     * link opens.
     */
    private void onTileClick(CategoryTile categoryTile, View v) {
        String url = categoryTile.getClickUrl();
        if (url != null && !url.isEmpty()) {
            AnalyticsTracker.instance.trackCategoryBrowsed(getContext(), categoryTile.getTitle());
            openLink(url);
        }
    }

    /**
     * Turns on the loading state, which showSections turns off. Without toggles the limits default
     * to 4 sections and 8 tiles.
     */
    private void loadCategories() {
        setLoading(true);
        TogglesModel toggles = App.getInstance().getToggles();
        int numSections = toggles != null ? toggles.getCategorySectionsLimit() : 4;
        int numTiles = toggles != null ? toggles.getCategoryTilesLimit() : 8;
        activity.loadCategorySections(this, numSections, numTiles);
    }

    /**
     * Before onCreateView has created the adapter, the list is neither stored nor shown, but the
     * loading state is still turned off.
     */
    public void showSections(List<CategorySection> newSections) {
        if (adapter != null) {
            // Known category ids are put into a fixed display order.
            q.e.a<Integer, CategorySection> sectionMap = new q.e.a<>();
            // Ids map to keys as follows: "4" to 1, "2" to 2, "3" to 3 and "5" to 4. Ids outside
            // these four are never put into the map.
            for (CategorySection section : newSections) {
                switch (section.getCategoryId()) {
                    case "2":
                        sectionMap.put(2, section);
                        break;
                    case "3":
                        sectionMap.put(3, section);
                        break;
                    case "4":
                        sectionMap.put(1, section);
                        break;
                    case "5":
                        sectionMap.put(4, section);
                        break;
                }
            }
            // If the map reports that it is empty, the incoming list is kept as given.
            if (!sectionMap.isEmpty()) {
                newSections = new ArrayList<>(sectionMap.values());
            }

            // The fragment keeps its own copy here, and setSections copies the list into the
            // adapter's list.
            sections = new ArrayList<>(newSections);
            adapter.setSections(newSections);
        }
        setLoading(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Snaps the target item to the top edge, so an animated scrollToTop ends with the first
        // section aligned at the top.
        scroller = new LinearSmoothScroller(getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_categories, container, false);
        // A new adapter is made each time the view is created, so earlier sections reach it only
        // through the redraw in onResume.
        adapter = new CategoriesAdapter(getContext());

        categoriesRecycler = v.findViewById(R.id.categories_recycler);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.B1(false);
        categoriesRecycler.setLayoutManager(layoutManager);
        categoriesRecycler.setAdapter(adapter);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty result leaves sections empty, so every later resume loads again instead of
        // redrawing.
        if (sectionsLoaded && Tools.notEmpty(sections)) {
            showSections(sections);
        } else {
            loadCategories();
            sectionsLoaded = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public boolean isAtTop() {
        // False while no view exists; otherwise true when the list cannot scroll further up.
        return categoriesRecycler != null && !categoriesRecycler.canScrollVertically(-1);
    }

    @Override
    public void scrollToTop(boolean animate) {
        // Does nothing before the view exists. An animated call uses the snapping scroller
        // targeted at position 0 when that scroller exists; the other branches pass 0 to the
        // recycler.
        if(categoriesRecycler != null){
            if (animate) {
                if (scroller != null) {
                    scroller.setTargetPosition(0);
                    categoriesRecycler.getLayoutManager().startSmoothScroll(scroller);
                } else {
                    categoriesRecycler.t1(0);
                }
            } else {
                categoriesRecycler.l1(0);
            }
        }
    }

    @Override
    public String screenName() {
        return "Categories";
    }
}
