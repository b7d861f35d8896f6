/*
 * Shows a two-column grid of catalog products for a browse or search screen, with an optional row
 * of category tiles above it and a list of suggested products when there are no results. onCreate
 * reads the factory arguments (facets, a catalog model, a content type, or a serialized voice
 * StreamResponse) and starts the first-page request. The hosting activity sends results back
 * through updateData and setCategoryTiles. mCatalogModel holds the accumulated pages and drives
 * the header, tiles and paging. Bus events are handled only while the fragment is registered, from
 * onResume to onPause.
 */
package com.zennetra.Zennetra.activities.main.tabs;

import android.os.Bundle;
import androidx.annotation.Nullable;
import com.google.android.material.appbar.AppBarLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.activities.main.GridProductRecycler;
import com.zennetra.Zennetra.adapters.CatalogGridProductAdapter;
import com.zennetra.Zennetra.adapters.CategoryTileAdapter;
import com.zennetra.Zennetra.adapters.StaticProductAdapter;
import com.zennetra.Zennetra.analytics.AnalyticsHelper;
import com.zennetra.Zennetra.events.AvailableCategoryUpdateEvent;
import com.zennetra.Zennetra.events.EmptyResultsCatalogEvent;
import com.zennetra.Zennetra.model.CatalogItem;
import com.zennetra.Zennetra.model.CatalogModel;
import com.zennetra.Zennetra.model.CategoryTile;
import com.zennetra.Zennetra.model.Facet;
import com.zennetra.Zennetra.model.SimpleCategory;
import com.zennetra.Zennetra.util.CatalogTools;
import com.zennetra.Zennetra.util.GravitySnapHelper;
import com.zennetra.Zennetra.util.Tools;
import com.zennetra.Zennetra.util.UITools;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.voysis.model.response.StreamResponse;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BrowseFragment extends BaseFragment {

    /**
     * Every argument key below starts with this full class name, so each key stays distinct from
     * other keys in the same Bundle.
     */
    public final static String TAG = "com.zennetra.Zennetra.activities.main.tabs.BrowseFragment";
    public final static String ARG_FACETS = TAG + ".arg_facets";
    public final static String ARG_CATALOG = TAG+".arg_catalog";
    public final static String ARG_CONTENT_TYPE = TAG+".arg_content_type";
    public static final String ARG_VOYSIS_ID = TAG + ".voysis_id";
    public final static String ARG_VOYSIS_ORIGIN = TAG + ".voysis_origin";
    public final static String ARG_VOYSIS_RESPONSE = TAG + ".voysis_stream_response";
    /**
     * Replaced whole by onCreate, reset and clear, but changed in place by setBaseFacets, so a
     * list returned earlier by getBaseFacets sees only the in-place change.
     */
    private List<Facet> mBaseFacets = new ArrayList<>();
    /**
     * Null until the first request is built. A first-page load replaces it with a new model; later
     * pages are merged into it by updateData through addNextPage.
     */
    private CatalogModel mCatalogModel = null;
    /**
     * The tiles shown in the category row. They come from setCategoryTiles, or from the catalog's
     * filtered related_categories when no tiles were received.
     */
    private List<CategoryTile> mRelatedCategories = new ArrayList<>();
    private String mVoysisId = null;
    private String mVoysisOrigin = null;
    /**
     * Non-null marks voice-driven results: the catalog is requested from this response instead of
     * from facets, the first-run callout is skipped, and flashError and flashSuccess only act when
     * it is set.
     */
    private StreamResponse mVoysisStreamResponse = null;
    private List<CatalogItem> mEmptyViewItems = new ArrayList<>();

    private UITools.Content mContentType = UITools.Content.BROWSE;
    /**
     * Chosen in onCreate from mContentType: BROWSE gives BROWSE_EMPTY and SEARCH gives
     * SEARCH_EMPTY; any other content type keeps this BROWSE_EMPTY default.
     */
    private UITools.Content mEmptyContentType = UITools.Content.BROWSE_EMPTY;

    private GridLayoutManager mLayoutManager;
    private GridProductRecycler mProductRecycler;
    private TextView mBrowseTitle;
    private TextView mBrowseResults;
    private CatalogGridProductAdapter mProductAdapter;
    private CategoryTileAdapter mCategoryTileAdapter;
    private RecyclerView mCategoryTileRecycler;
    private View mCategoryTileViewAllLink;
    private View mCategoryTileRecyclerHolder;

    private View mProductEmptyView;
    private RecyclerView mSuggestedProductsRecycler;
    private StaticProductAdapter mSuggestedProductsAdapter;
    private TextView mBtnResetFacets;
    private ImageView mBtnRefine;
    private AppBarLayout mAppBarLayout;

    /**
     * Set once the tile answer for the current category is known, or once there is no single
     * category to ask about. It is combined with the next flag to decide whether to use the
     * fallback tiles.
     */
    private boolean mCheckedScrivitoCategoryTiles = false;
    /**
     * True only after setCategoryTiles received a non-empty list; a checked-but-not-received state
     * makes setupCategoryTiles use the catalog's related categories.
     */
    private boolean mReceivedScrivitoCategoryTiles = false;

    public BrowseFragment(){

    }

    /**
     * Wraps the single facet in a one-element list and delegates to the list factory.
     */
    public static BrowseFragment newInstance(UITools.Content contentType, Facet baseFacet, @Nullable CatalogModel catalogModel){
        List<Facet> facets = new ArrayList<>();
        facets.add(baseFacet);
        return newInstance(contentType, new ArrayList<>(facets), catalogModel);
    }

    public static BrowseFragment newInstance(UITools.Content contentType, ArrayList<Facet> baseFacets, @Nullable CatalogModel catalogModel){
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_FACETS, baseFacets);
        args.putParcelable(ARG_CATALOG, catalogModel);
        args.putSerializable(ARG_CONTENT_TYPE, contentType);
        BrowseFragment fragment = new BrowseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The voice factory stores empty facets and a null catalog, and serializes the response to a
     * JSON string with Gson. onCreate parses it back.
     */
    public static BrowseFragment newInstance(UITools.Content contentType, String voysisId, String voysisOrigin, @Nullable StreamResponse streamResponse){
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_FACETS, new ArrayList<>());
        args.putParcelable(ARG_CATALOG, null);
        args.putSerializable(ARG_CONTENT_TYPE, contentType);
        args.putString(ARG_VOYSIS_ID, voysisId);
        args.putString(ARG_VOYSIS_ORIGIN, voysisOrigin);
        args.putString(ARG_VOYSIS_RESPONSE, new Gson().toJson(streamResponse));
        BrowseFragment fragment = new BrowseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if(args != null){
            mBaseFacets = args.getParcelableArrayList(ARG_FACETS);
            mCatalogModel = args.getParcelable(ARG_CATALOG);
            mContentType = (UITools.Content)args.getSerializable(ARG_CONTENT_TYPE);

            // Arguments without a content type fall back to BROWSE before the empty-state type is
            // chosen.
            if(mContentType == null) mContentType = UITools.Content.BROWSE;

            switch(mContentType){
                case BROWSE:
                    mEmptyContentType = UITools.Content.BROWSE_EMPTY;
                    break;
                case SEARCH:
                    mEmptyContentType = UITools.Content.SEARCH_EMPTY;
                    break;
            }

            // Only the voice factory stores these keys, so other instances keep null.
            // Bundle.getString with a default returns "" when the stored value is null, so a voice
            // instance created with a null id ends up with "" here.
            if(args.containsKey(ARG_VOYSIS_ID)){
                mVoysisId = args.getString(ARG_VOYSIS_ID, "");
            }
            if(args.containsKey(ARG_VOYSIS_ORIGIN)){
                mVoysisOrigin = args.getString(ARG_VOYSIS_ORIGIN, "");
            }
            if(args.containsKey(ARG_VOYSIS_RESPONSE)){
                // A parse failure is logged and leaves mVoysisStreamResponse null, which sends
                // loadNextPage down the facet request path instead.
                try {
                    mVoysisStreamResponse = new Gson().fromJson(args.getString(ARG_VOYSIS_RESPONSE), StreamResponse.class);
                }catch(Exception e){
                    Log.e(TAG, e.toString());
                }
            }
        }
        // Runs before onCreateView has built the adapter, so loadNextPage checks mProductAdapter
        // for null before clearing it.
        loadNextPage(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_browse, container, false);
        shouldHideServiceAlert(false);

        mBrowseTitle = (TextView) view.findViewById(R.id.browse_title);
        mBrowseResults = (TextView) view.findViewById(R.id.browse_results);
        mAppBarLayout = (AppBarLayout) view.findViewById(R.id.browse_appbar);
        mProductRecycler = (GridProductRecycler) view.findViewById(R.id.browse_product_recycler);
        mProductEmptyView = view.findViewById(R.id.browse_empty_view);
        mBtnRefine = (ImageView) view.findViewById(R.id.browse_refine);
        mBtnResetFacets = (TextView) view.findViewById(R.id.browse_empty_view_reset);

        mCategoryTileRecycler = (RecyclerView) view.findViewById(R.id.browse_category_tile_recycler);
        mCategoryTileViewAllLink = view.findViewById(R.id.category_tile_view_all_card);
        mCategoryTileRecyclerHolder = view.findViewById(R.id.category_tile_recycler_wrapper);
        mSuggestedProductsRecycler = (RecyclerView) view.findViewById(R.id.browse_search_empty_view_recycler);

        // Needs every view looked up above to be assigned first.
        initializeDisplay();
        return view;
    }

    private void initializeDisplay(){

        // With two spans, products sit two to a row. Any other view type returns 2 and fills a
        // whole row.
        final int spanSize = 2;
        mLayoutManager = new GridLayoutManager(getActivity(), spanSize);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // product items take one column, everything else spans the full row
                return mProductAdapter.getItemViewType(position) == 0 ? 1 : spanSize;
            }
        });

        mProductRecycler.setFragment(this);
        mProductRecycler.setEmptyView(mProductEmptyView);

        mProductAdapter = new CatalogGridProductAdapter(mActivity, this, mCatalogModel, mProductRecycler, mContentType);
        // Paging is triggered only when the model reports a next_page; loadNextPage(false) then
        // also requires that page to be greater than 1.
        mProductAdapter.setOnLoadMoreListener(() -> {
            if(mCatalogModel != null && mCatalogModel.next_page != null) {
                loadNextPage(false);
            }
        });

        mProductRecycler.setAdapter(mProductAdapter);
        mProductRecycler.setLayoutManager(mLayoutManager);
        // The app bar elevation is recomputed on every scroll step, because it depends on the
        // first fully visible position.
        mProductRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateAppBarElevation();
            }
        });

        mCategoryTileAdapter = new CategoryTileAdapter(mActivity, mContentType);
        mCategoryTileRecycler.setAdapter(mCategoryTileAdapter);

        // When the empty view is showing, a tap resets the facets instead of opening the facet
        // drawer for the current model.
        mBtnRefine.setOnClickListener(view -> {
            if(mProductRecycler.isEmptyViewShowing()){
                resetFacetDrawer();
            }else {
                mActivity.showFacetDrawer(mCatalogModel);
            }
        });
        // A long press replays the tap-target tip for this button.
        mBtnRefine.setOnLongClickListener(view -> {
            introFeatureCallout();
            return true;
        });
        mBtnResetFacets.setOnClickListener(view -> {
            resetFacetDrawer();
        });

        // Snaps the horizontal suggested-products list so an item aligns to its start edge.
        new GravitySnapHelper(Gravity.START, false).attachToRecyclerView(mSuggestedProductsRecycler);
        // The adapter starts with the current list. onEmptyResultsCatalogEvent later replaces the
        // field with a new list and passes that list to updateData.
        mSuggestedProductsAdapter = new StaticProductAdapter(mActivity, mEmptyContentType, mEmptyViewItems);
        mSuggestedProductsRecycler.setAdapter(mSuggestedProductsAdapter);

        updateAppBarElevation();
    }

    /**
     * The elevation is flat only when the first fully visible position is 0 or less (-1 when
     * nothing is fully visible) and the tile row is not visible; otherwise it is medium. An
     * IllegalStateException is logged and leaves the elevation unchanged.
     */
    private void updateAppBarElevation(){
        int firstVisibleItem = mLayoutManager.findFirstCompletelyVisibleItemPosition();
        try {
            if (firstVisibleItem <= 0 && mCategoryTileRecyclerHolder.getVisibility() != View.VISIBLE){
                mAppBarLayout.setElevation(mActivity.getResources().getDimension(R.dimen.v4_elevation_flat));
            }else{
                mAppBarLayout.setElevation(mActivity.getResources().getDimension(R.dimen.v4_elevation_medium));
            }
        }catch(IllegalStateException e){
            Log.e(TAG, e.toString());
        }
    }

    private void introFeatureCallout(){
        // The tip's highlight radius is 40 dp around the refine button.
        int radiusDP = 40;
        UITools.showTapTarget(
                mActivity,
                mBtnRefine,
                getString(R.string.v4_tip_facet_fab_title),
                getString(R.string.v4_tip_facet_fab_body),
                radiusDP
        );
    }

    /**
     * Needs a non-null mCatalogModel. When the base facets hold a query, the title is that query
     * in quotes, e.g. shoes becomes "shoes". Otherwise the model's header text is used.
     */
    public void updateHeader(){
        if(CatalogTools.Companion.hasQuery(mBaseFacets)){
            mBrowseTitle.setText("\""+ CatalogTools.Companion.getQuery(mBaseFacets) +"\"");
        }else{
            mBrowseTitle.setText(mCatalogModel.getHeaderText());
        }
        // The count uses US grouping, so 1234 hits shows as 1,234, while the plural form is chosen
        // from the raw hit count.
        NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
        mBrowseResults.setText(mActivity.getResources().getQuantityString(R.plurals.v4_browse_results_plurals, mCatalogModel.hits, numberFormat.format(mCatalogModel.hits)));
    }

    /**
     * Called with each page result. Pages 0 and 1, or a missing model, count as fresh: the model
     * is replaced, the grid scrolls to the top and the adapter is cleared. Any later page is
     * merged into the existing model. The adapter receives only the incoming page.
     */
    public void updateData(CatalogModel catalogModel){

        showLoading(false);

        boolean isFresh = false;
        if(mCatalogModel == null
                || catalogModel.page == 0
                || catalogModel.page == 1){
            isFresh = true;
            mCatalogModel = catalogModel;
            scrollToTop(false);
            mProductAdapter.clearData();

            if(Tools.notEmpty(mCatalogModel.categories)) {
                AnalyticsHelper.INSTANCE.emCategoryPageView(mActivity, mCatalogModel.categories);
            }

            // The voice path of loadNextPage does not request tiles, so they are requested here
            // once the results name a single category. Without a single category, the flags mark
            // the fallback tiles as the ones to use.
            if(mVoysisStreamResponse != null) {
                SimpleCategory singleCategory = mCatalogModel.getSingleCategory();
                if(singleCategory != null) {
                    mActivity.categoryTiles(this, singleCategory.getId());
                }else{
                    mCheckedScrivitoCategoryTiles = true;
                    mReceivedScrivitoCategoryTiles = false;
                }
            }
        }else{
            mCatalogModel.addNextPage(catalogModel);
        }
        mProductAdapter.updateData(catalogModel, mVoysisStreamResponse != null);

        // Only a fresh result animates the grid, rebuilds the tile row and asks the activity to
        // load facets for the whole model.
        if(isFresh) {
            UITools.runLayoutAnimation(mProductRecycler);
            setupCategoryTiles(catalogModel);
            mActivity.loadFacets(0, mCatalogModel);
        }

        updateHeader();
        mActivity.updateToolbarLabels();

        mProductRecycler.updateEmptyState();

        // The refine tip appears after the first non-empty, non-voice result whose empty view is
        // hidden. The stored callout flag then stops it from repeating.
        if(mProductAdapter.getItemCount() > 0
                && mVoysisStreamResponse == null
                && !App.get().getHasShownCallout(Tools.Callout.BROWSE)
                && !mProductRecycler.isEmptyViewShowing()){
            introFeatureCallout();
            App.get().setHasShownCallout(Tools.Callout.BROWSE, true);
        }
        updateAppBarElevation();
    }

    /**
     * The row is shown only for a single category, with no query and a non-empty tile list. A
     * missing model, or a call made before the adapter exists, hides the row and the view-all
     * card.
     */
    private void setupCategoryTiles(@Nullable CatalogModel catalogModel){
        if(catalogModel != null && mCategoryTileAdapter != null) {
            SimpleCategory singleCategory = catalogModel.getSingleCategory();
            // fall back to the catalog's related categories when no tiles were received
            if(mCheckedScrivitoCategoryTiles && !mReceivedScrivitoCategoryTiles){
                mRelatedCategories = CatalogTools.Companion.filterUnavailableCategories(CategoryTile.Companion.getSourceApi(), catalogModel.related_categories);
            }
            if(singleCategory != null && !hasQuery() && Tools.notEmpty(mRelatedCategories)) {
                mCategoryTileRecyclerHolder.setVisibility(View.VISIBLE);
                mCategoryTileAdapter.updateData(singleCategory, mRelatedCategories);
                updateAppBarElevation();
                UITools.runLayoutAnimation(mCategoryTileRecycler);

                // The view-all card appears only when the category id is a known content page id.
                // A tap opens a FacetFragment for that cid and logs the path, e.g. id 42 logs
                // "view-all/c42".
                if(App.get().getContentPageIds().contains(singleCategory.getId())) {
                    mCategoryTileViewAllLink.setVisibility(View.VISIBLE);
                    ((TextView) mCategoryTileViewAllLink.findViewById(R.id.category_tile_view_all_title)).setText(mActivity.getString(R.string.browse_categories_view_all, singleCategory.getName()));
                    mCategoryTileViewAllLink.setOnClickListener(view -> {
                        mActivity.pushFragment(FacetFragment.newInstance("", "cid", singleCategory.getId(), singleCategory.getId(), -1, new ArrayList<>()));

                        AnalyticsHelper.INSTANCE.gaCategoryLinkViewAllClick(mActivity, UITools.getScreenName(mContentType), singleCategory.getId(), "view-all/c" + singleCategory.getId());
                    });
                }else{
                    mCategoryTileViewAllLink.setVisibility(View.GONE);
                    mCategoryTileViewAllLink.setOnClickListener(null);
                }
            }else{
                mCategoryTileRecyclerHolder.setVisibility(View.GONE);
                mCategoryTileViewAllLink.setVisibility(View.GONE);
            }
            // The visible branch already refreshed the elevation; a hidden row needs the refresh
            // here too.
            if(mCategoryTileRecyclerHolder.getVisibility() == View.GONE) {
                updateAppBarElevation();
            }
        }else{
            mCategoryTileRecyclerHolder.setVisibility(View.GONE);
            mCategoryTileViewAllLink.setVisibility(View.GONE);
        }
    }

    /**
     * Callback with the tile answer; it needs a non-null mCatalogModel. Non-empty tiles are copied
     * and rendered only if products are already loaded; otherwise the next fresh updateData
     * renders them.
     */
    public void setCategoryTiles(List<CategoryTile> categoryTiles){
        mCheckedScrivitoCategoryTiles = true;
        boolean hasCatalogResults = Tools.notEmpty(mCatalogModel.catalog_items);
        if(Tools.notEmpty(categoryTiles)){
            mRelatedCategories = new ArrayList<>(categoryTiles);
            mReceivedScrivitoCategoryTiles = true;
            if(hasCatalogResults) setupCategoryTiles(mCatalogModel);
        }else{
            mReceivedScrivitoCategoryTiles = false;
            // With no tiles but loaded products, the loading indicator is hidden, and the fallback
            // row is built only when first_page is at least 1.
            if(hasCatalogResults) {
                showLoading(false);
                if(mCatalogModel.first_page >= 1) {
                    setupCategoryTiles(mCatalogModel);
                }
            }
        }
    }

    /**
     * Does nothing while no model exists.
     */
    public void setCatalogLoading(boolean catalogLoading){
        if(mCatalogModel != null){
            mCatalogModel.setLoading(catalogLoading);
        }
    }

    /**
     * A first-page call, or any call without a model, clears the grid, shows loading and starts
     * over. Voice results are fetched from the stored response. Otherwise a new model is built
     * from the base facets, the previous top-level category and the sticky facets, page 1 is
     * requested, and the tiles for the facets' single category are requested.
     */
    public void loadNextPage(boolean isFirstPage){
        if(isFirstPage || mCatalogModel == null) {
            if(mProductAdapter != null){
                mProductAdapter.clearData();
            }
            showLoading(true);
            setAdapterLoading(true);

            if(mVoysisStreamResponse != null) {
                mActivity.catalog(this, mVoysisStreamResponse);
            }else{
                // Taken from the old model before it is replaced, so the new request keeps the
                // same top-level category as a cid facet.
                SimpleCategory topLevelCategory = null;
                if (mCatalogModel != null) {
                    topLevelCategory = mCatalogModel.getTopLevelCategory();
                }

                mCatalogModel = new CatalogModel();
                if(Tools.notEmpty(mBaseFacets)){
                    mCatalogModel.addFacets(mBaseFacets);
                }
                if(topLevelCategory != null) {
                    mCatalogModel.setFacet("cid", "" + topLevelCategory.getId());
                }
                mCatalogModel.importStickyFacets();
                mActivity.requestCatalog(this, mCatalogModel, 1, false);

                SimpleCategory singleCategory = CatalogTools.Companion.getSingleCategory(mBaseFacets);
                if(singleCategory != null) {
                    mActivity.categoryTiles(this, singleCategory.getId());
                }else{
                    mCheckedScrivitoCategoryTiles = true;
                    mReceivedScrivitoCategoryTiles = false;
                }
            }
        }else if(mCatalogModel.next_page != null && mCatalogModel.next_page > 1){
            setAdapterLoading(true);
            mActivity.requestCatalog(this, mCatalogModel, mCatalogModel.next_page, false);
        }
    }

    public List<Facet> getBaseFacets(){
        return mBaseFacets;
    }

    public void setBaseFacets(List<Facet> facets){
        mBaseFacets.clear();
        mBaseFacets.addAll(facets);
    }

    /**
     * Keeps only the search query, as facet "q": for example, [q=shoes, cid=5] becomes [q=shoes].
     * It also drops the voice state but does not reload anything.
     */
    public void reset(){
        clearVoysis();
        if(CatalogTools.Companion.hasQuery(mBaseFacets)){
            String query = CatalogTools.Companion.getQuery(mBaseFacets);
            mBaseFacets = new ArrayList<>();
            mBaseFacets.add(new Facet("q", query));
        }else{
            mBaseFacets = new ArrayList<>();
        }
    }

    /**
     * After this, loadNextPage uses facets instead of the voice response, and the flash methods do
     * nothing.
     */
    public void clearVoysis(){
        mVoysisId = null;
        mVoysisOrigin = null;
        mVoysisStreamResponse = null;
    }

    public void resetFacetDrawer(){
        mActivity.resetFacets();
    }

    private void setAdapterLoading(boolean isLoading){
        if(mProductAdapter != null){
            mProductAdapter.setLoading(isLoading);
        }
    }

    public boolean hasQuery(){
        return CatalogTools.Companion.hasQuery(mBaseFacets);
    }

    public int getTopCat(){
        return CatalogTools.Companion.getTopCat(mBaseFacets);
    }

    public String getVoysisResponseId(){
        return mVoysisId;
    }

    public String getVoysisOrigin(){
        return mVoysisOrigin;
    }

    /**
     * Only voice results have a response to report, so both flash methods do nothing without one.
     */
    public void flashError(){
        if(mActivity != null && mVoysisStreamResponse != null) {
            mActivity.errorMessage(null, mVoysisStreamResponse);
        }
    }

    public void flashSuccess(){
        if(mActivity != null && mVoysisStreamResponse != null) {
            mActivity.successMessage(mVoysisStreamResponse);
        }
    }

    @Subscribe
    public void onEmptyResultsCatalogEvent(EmptyResultsCatalogEvent event){
        // The suggestions are copied into a new list before the adapter is updated. This handler
        // also turns off the loading indicator that requestEmptyCatalogItems turned on.
        mEmptyViewItems = new ArrayList<>(App.get().getEmptyResultsProductSuggestions());
        mSuggestedProductsAdapter.updateData(mEmptyViewItems);
        showLoading(false);
    }

    @Subscribe
    public void onAvailableCategoryUpdateEvent(AvailableCategoryUpdateEvent event){
        // Rebuilds the row so the fallback tiles are filtered again against the updated
        // availability.
        setupCategoryTiles(mCatalogModel);
    }

    @Override
    public void clear(){
        // Drops the facets and the model so the first-page reload starts from an empty facet list
        // with no carried-over top-level category.
        mBaseFacets = new ArrayList<>();
        mCatalogModel = null;
        loadNextPage(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so the subscribed handlers run only while
        // the fragment is resumed.
        registerBus();
        mProductAdapter.rebindData();

        if(mCatalogModel != null) {
            // Any difference in either coordinate from the model's stored location, however small,
            // drops the "sid" store facet and forces a reload.
            LatLng currentLatLng = App.get().getAddressForStoreResolution().getCoords();
            boolean addressHasChanged = false;
            // a different delivery location invalidates the store facet
            if(currentLatLng.latitude != mCatalogModel.latitude || currentLatLng.longitude != mCatalogModel.longitude) {
                mCatalogModel.removeFacetByKey("sid");
                addressHasChanged = true;
            }

            // Both importStickyFacets and the location check run, and either result means page 1
            // must be fetched again.
            boolean needsInitialCatalogCall = mCatalogModel.importStickyFacets() || addressHasChanged;

            // Without a needed reload, or while a load is already running, requests are repeated
            // only when the app reports missed calls. Pages -1, 0 and 1 restart the first page;
            // later pages fetch the next one.
            if (!needsInitialCatalogCall || isLoading()) {
                if (App.get().getMissedCalls(this)) {
                    switch (mCatalogModel.page) {
                        case -1:
                        case 0:
                        case 1:
                            loadNextPage(true);
                            break;
                        default:
                            loadNextPage(false);
                            break;
                    }
                }
            } else {
                // Unlike loadNextPage(true), this keeps the existing model, re-adds the base
                // facets to it and requests page 1, together with the available categories.
                showLoading(true);
                mCatalogModel.addFacets(mBaseFacets);
                mActivity.requestCatalog(this, mCatalogModel, 1, false);
                mActivity.availableCategories();
            }
        }

        // When nothing is loading, the empty state, header and tile row are refreshed from the
        // current model.
        if(!isLoading()){
            if(mCatalogModel.catalog_items.size() == 0){
                mProductRecycler.updateEmptyState();
            }
            updateHeader();
            setupCategoryTiles(mCatalogModel);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        unregisterBus();
    }

    /**
     * True when the grid cannot scroll further up; false when the recycler has not been created.
     */
    @Override
    public boolean isScrolledToTop() {
        return mProductRecycler != null && mProductRecycler.canScrollVertically(-1) == false;
    }

    /**
     * An animated call smooth-scrolls only when the last visible position is below 100. From, say,
     * position 250 it jumps to the top and expands the app bar without animation.
     */
    @Override
    public void scrollToTop(boolean animate) {
        if(mProductRecycler != null){
            if(animate) {
                GridLayoutManager layoutManager = (GridLayoutManager)mProductRecycler.getLayoutManager();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if(lastVisibleItem < 100) {
                    mProductRecycler.smoothScrollToPosition(0);
                    mAppBarLayout.setExpanded(true, true);
                }else{
                    mProductRecycler.scrollToPosition(0);
                    mAppBarLayout.setExpanded(true, false);
                }
            }else {
                mProductRecycler.scrollToPosition(0);
                mAppBarLayout.setExpanded(true, false);
            }
        }
    }

    /**
     * A missing model counts as loading, so callers treat the screen as busy before the first
     * request is built.
     */
    @Override
    public boolean isLoadingItems() {
        return mCatalogModel == null || mCatalogModel.isLoading();
    }

    /**
     * Shows the loading indicator while the activity fetches suggestions for the empty view.
     */
    @Override
    public void requestEmptyCatalogItems(){
        showLoading(true);
        mActivity.emptyCatalog();
    }

    @Override
    public boolean canShowStatusAlert(){
        return true;
    }

    @Override
    public String getScreenName() {
        return "Catalog";
    }

}
