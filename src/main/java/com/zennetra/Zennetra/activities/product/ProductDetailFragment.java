/*
 * Shows one catalog item: it loads the item and binds its image, badge, attributes, description,
 * variants and per-delivery-type store lists, then handles reviews, favoriting, add-to-cart and
 * add-on suggestions. Loading starts in onStart through setupContent and loadItem. The item,
 * variant changes, store-list attachment and add-to-cart taps come back as event-bus posts to the
 * @Subscribe methods, so the bus is registered in onStart before any request goes out. Three
 * AvailableStoresFragment children share one container, and the delivery tabs show or hide them.
 * Flags such as needsLoad, the three tab-loaded flags and lastDealIndex carry state across pause
 * and resume.
 */
package com.zennetra.Zennetra.activities.product;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Layout;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.ZennetraApiClient;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.activities.login.LoginActivity;
import com.zennetra.Zennetra.activities.main.MainActivity;
import com.zennetra.Zennetra.adapters.CatalogShelfAdapter;
import com.zennetra.Zennetra.adapters.ProductReviewsAdapter;
import com.zennetra.Zennetra.analytics.AnalyticsTracker;
import com.zennetra.Zennetra.analytics.ForterTracker;
import com.zennetra.Zennetra.analytics.ImpressionTracker;
import com.zennetra.Zennetra.analytics.Impressionable;
import com.zennetra.Zennetra.analytics.StoreSummary;
import com.zennetra.Zennetra.api.ZennetraAPI;
import com.zennetra.Zennetra.events.AvailabilityEvent;
import com.zennetra.Zennetra.events.AvailabilityFilterEvent;
import com.zennetra.Zennetra.events.ShowAddOnsEvent;
import com.zennetra.Zennetra.events.CatalogItemListResponse;
import com.zennetra.Zennetra.events.CatalogItemResponse;
import com.zennetra.Zennetra.events.CountFlagHolder;
import com.zennetra.Zennetra.events.DeliveryOption2;
import com.zennetra.Zennetra.events.DeliveryTypeWrapper;
import com.zennetra.Zennetra.events.GaQuantityChangePostEvent;
import com.zennetra.Zennetra.events.IntHolder;
import com.zennetra.Zennetra.events.OpenQuantitySelectorEvent;
import com.zennetra.Zennetra.events.ValueWithFlag;
import com.zennetra.Zennetra.model.Availability;
import com.zennetra.Zennetra.model.Badge;
import com.zennetra.Zennetra.model.Brand;
import com.zennetra.Zennetra.model.Cart;
import com.zennetra.Zennetra.model.CartItem;
import com.zennetra.Zennetra.model.CatalogItem;
import com.zennetra.Zennetra.model.CatalogResponse;
import com.zennetra.Zennetra.model.DeliveryType;
import com.zennetra.Zennetra.model.EtaModel;
import com.zennetra.Zennetra.model.Facet;
import com.zennetra.Zennetra.model.FacetIntent;
import com.zennetra.Zennetra.model.ProductAttribute;
import com.zennetra.Zennetra.model.ProductReviews;
import com.zennetra.Zennetra.model.Store;
import com.zennetra.Zennetra.model.Variant;
import com.zennetra.Zennetra.storeui.LastCall;
import com.zennetra.Zennetra.ui.StandardDivider;
import com.zennetra.Zennetra.util.CatalogTools;
import com.zennetra.Zennetra.util.ZennetraLabs;
import com.zennetra.Zennetra.util.NavTools;
import com.zennetra.Zennetra.util.OrderTools;
import com.zennetra.Zennetra.util.ReviewTools;
import com.zennetra.Zennetra.util.StorageTools;
import com.zennetra.Zennetra.util.Tools;
import com.zennetra.Zennetra.util.UITools;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.github.florent37.viewtooltip.ViewTooltip;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

/**
 * Implements the review adapter's sort and write-review callbacks. onCreate reads the A/B toggle
 * once, and it fixes whether reviews sit behind a tab pair or in an on-screen card. That choice
 * decides which recycler and which show-all button every later review binding uses.
 */
public class ProductDetailFragment extends HiltFragmentBaseInternal
        implements ProductReviewsAdapter.SortSelectionListener, ProductReviewsAdapter.WriteReviewListener {

    /**
     * Log tag used by every Log call in this class; it holds the fully qualified class name.
     */
    public static final String TAG4 = ProductDetailFragment.class.getName();

    /**
     * Holds the noVariants flag last given to bindProduct, so showIfReady can replay the same bind
     * after the store-list children reattach.
     */
    private boolean variantPreselected;
    ZennetraApiClient productLoader;
    /**
     * API client for attribute classes, product reviews and the add-on catalog query; unlike
     * productLoader, these calls take RequestCallback objects.
     */
    ZennetraAPI zennetraApi;
    /**
     * Event bus shared with the child store lists and the variant and quantity adapters;
     * registered in onStart and unregistered in onPause.
     */
    Bus eventBus;

    private String productName;
    private String displayPrice;
    private String badgeLabel;
    /**
     * Variant to preselect, taken from the arguments. Only values above 0 are looked up; -1 means
     * none was requested.
     */
    private int variantItemId = -1;
    /**
     * Add-on collection id, set by onPelreTroReturnedEvent. While it is -1, addToCart skips the
     * add-on prefetch, the added-to-cart popup skips its add-on step, and the popup uses the
     * shorter 500 ms animation.
     */
    private int addOnItemId = -1;
    private boolean addOnFilterEnabled = false;
    /**
     * Starts as the EXTRA_ADD_ON_ITEM_ID argument. itemRetrieved then replaces it with the id for
     * the item's category path, and the add-on step checks it against the favorite category ids.
     */
    private int categoryId = -1;
    private boolean favoriteSelected;

    /**
     * Guards against a second attribute-class request while one is still in flight.
     */
    private boolean attributeClassesLoading = false;
    /**
     * Set once a faceted add-on query has answered, so showAddedPopup can tell a short list apart
     * from no answer at all.
     */
    private boolean hasShelfItems = false;

    /**
     * One-shot flag. When the arguments set it, the first successful item load opens the full
     * reviews screen and then clears it.
     */
    private boolean openReviewsOnLoad = false;
    private boolean favoriteOnLoad = false;
    /**
     * Last item passed to bindProduct. showIfReady rebinds it, and the attribute and description
     * screens read their data from it.
     */
    private CatalogItem pendingItem;
    /**
     * These three flags record that each store-list child has announced itself with a
     * DeliveryTypeWrapper; showIfReady waits for all three.
     */
    private boolean nowTabLoaded = false;
    private boolean laterTabLoaded = false;
    private boolean shipTabLoaded = false;
    /**
     * True once store impressions have been tracked for the current load. resetLoadState clears
     * it, and so does any variant change whose holder is enabled.
     */
    private boolean hasAvailableStores = false;
    private ReviewTools.Sort reviewSort = ReviewTools.Sort.NEWEST;

    /**
     * Variant position to select when no specific variant was requested; -1 falls back to position
     * 0. It is set once from the first deal variant, saved from the adapter in onPause, and
     * cleared when the delivery address or the selected stores change.
     */
    private int lastDealIndex = -1;
    /**
     * Limits the first-deal lookup to the first bind that has variants, so later binds keep
     * whatever lastDealIndex holds.
     */
    private boolean firstVariantPending = true;
    /**
     * The first variant selection after creation skips the image reload and the variant-selected
     * analytics; every later selection does both.
     */
    private boolean skipFirstTabSelect = true;

    private NestedScrollView scrollView;
    private LinearLayout contentLayout;
    private TextView unavailableMessage;
    private CardView unavailableLayout;
    private LinearLayout availabilityLayout;
    private TextView viewByBrandLink;
    private RecyclerView attributeRecycler;
    private RecyclerView variantsRecycler;
    private VariantAdapter variantAdapter;
    private TabLayout deliveryTabs;
    private TabLayout reviewTabs;
    private CardView detailsLayout;
    private CardView reviewsCard;
    private TextView detailsLabel;
    private RecyclerView reviewsRecycler;
    private RecyclerView reviewsOnScreenRecycler;
    private TextView reviewsShowAllButton;
    private TextView reviewsOnScreenShowAllButton;
    private LinearLayout reviewsLayout;
    private TextView descriptionText;
    private TextView descriptionFull;
    private TextView descriptionLabel;
    private ImageView productImage;
    private String productImageUrl;
    private TextView productNameText;
    private View transLayout;
    private TextView badgeText;
    private CardView badgeLayout;
    private ImageButton favoriteButton;
    private View addedToCartPopup;
    private ViewTooltip.TooltipView tooltipView;
    private TextView prop65Warning;
    private TextView attributesShowAllButton;
    private LinearLayout attributesLayout;
    private AvailableStoresFragment nowStoreListFragment;
    private AvailableStoresFragment laterStoreListFragment;
    private AvailableStoresFragment shipStoreListFragment;
    /**
     * False on first creation, so the initial bind comes only from itemRetrieved. resetLoadState
     * sets it, which lets showIfReady rebind the held item once all three store lists reattach.
     */
    private boolean needsLoad = false;
    private String catalogItemId;
    private List<Variant> variants;
    /**
     * Position of the last applied variant; the variant strip scrolls back to it after its first
     * global layout.
     */
    private int selectedVariantIndex = -1;
    private List<Availability> nowAvailabilities;
    private List<Availability> laterAvailabilities;
    private List<Availability> shipAvailabilities;
    private CatalogItem catalogItem;
    /**
     * Items returned by the add-on faceted query. The list starts empty and is replaced in
     * onAlsoViewedLoaded; it is cast to ArrayList when posted in a ShowAddOnsEvent.
     */
    private List<CatalogItem> shelfItems = new ArrayList<>();
    /**
     * Last list given to showShelves, kept so showIfReady can redraw the shelf after a rebind.
     */
    private List<CatalogItem> alsoViewedItems;
    /**
     * Snapshot of the delivery address coordinates. onResume compares it exactly with the current
     * coordinates to decide whether to reload everything.
     */
    private LatLng storeCoords;
    /**
     * Store facet options taken at creation and on each reload. They correct the variant list and
     * sort the availabilities, and onResume checks them for changes.
     */
    private List<Facet.Option> storeFacetOptions;
    /**
     * Packs every value into the argument bundle under the NavTools keys that onCreate reads back.
     */
    public static ProductDetailFragment newInstance(String catalogItemId, String productName,
                                                    String badgeLabel, int variantItemId, int addOnItemId,
                                                    String displayPrice, Boolean showReviews) {
        ProductDetailFragment frag = new ProductDetailFragment();
        Bundle args = new Bundle();
        args.putString(NavTools.EXTRA_CATALOG_ITEM, catalogItemId);
        args.putString(NavTools.EXTRA_PRODUCT_NAME, productName);
        args.putString(NavTools.EXTRA_DISPLAY_PRICE, displayPrice);
        args.putString(NavTools.EXTRA_BADGE_LABEL, badgeLabel);
        args.putInt(NavTools.EXTRA_VARIANT_ITEM_ID, variantItemId);
        args.putInt(NavTools.EXTRA_ADD_ON_ITEM_ID, addOnItemId);
        args.putBoolean(NavTools.EXTRA_SHOW_PRODUCT_REVIEWS, showReviews);
        frag.setArguments(args);
        return frag;
    }

    private View contentView;
    private TextView reviewTotalText;
    private View starsLayout;
    private TabLayout.OnTabSelectedListener deliveryTabListener;
    private TabLayout.OnTabSelectedListener reviewTabListener;
    /**
     * True only when the product review section A/B value equals "control"; it stays false when no
     * A/B tests are loaded.
     */
    private boolean reviewSectionIsControl = false;
    private ProductReviews productReviews;
    private ProductReviewsAdapter reviewsAdapter;
    /**
     * Receives the answer to the add-on faceted query started in addToCart; a success goes through
     * onCatalogLoaded to fill shelfItems on the UI thread.
     */
    ZennetraAPI.RequestCallback<CatalogResponse> catalogCallback =
            new ZennetraAPI.RequestCallback<>(this::onCatalogLoaded, this::onCatalogFailed);

    /**
     * One callback shared by every review request, the first load and each re-sort, so the latest
     * response always replaces productReviews.
     */
    ZennetraAPI.RequestCallback<ProductReviews> reviewCallback =
            new ZennetraAPI.RequestCallback<>(this::onReviewsLoaded, this::onReviewsFailed);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears impressions and turns tracking off before the item loads. The loading state shown
        // here lasts until bindProduct's delayed resetScrollState.
        ImpressionTracker.clearImpressions();
        trackingDisabled = true;
        showLoading(true);
        // Each key is read only if it is present, so missing arguments leave the defaults above:
        // -1 ids, false flags and null strings.
        if (getArguments() != null){
            if (getArguments().containsKey(NavTools.EXTRA_CATALOG_ITEM)){
                this.catalogItemId = getArguments().getString(NavTools.EXTRA_CATALOG_ITEM);
            }
            if (getArguments().containsKey(NavTools.EXTRA_PRODUCT_NAME)) {
                this.productName = getArguments().getString(NavTools.EXTRA_PRODUCT_NAME);
            }
            if (getArguments().containsKey(NavTools.EXTRA_DISPLAY_PRICE)) {
                this.displayPrice = getArguments().getString(NavTools.EXTRA_DISPLAY_PRICE);
            }
            if (getArguments().containsKey(NavTools.EXTRA_BADGE_LABEL)) {
                this.badgeLabel = getArguments().getString(NavTools.EXTRA_BADGE_LABEL);
            }
            if (getArguments().containsKey(NavTools.EXTRA_VARIANT_ITEM_ID)) {
                this.variantItemId = getArguments().getInt(NavTools.EXTRA_VARIANT_ITEM_ID);
            }
            if (getArguments().containsKey(NavTools.EXTRA_ADD_ON_ITEM_ID)) {
                this.categoryId = getArguments().getInt(NavTools.EXTRA_ADD_ON_ITEM_ID);
            }
            if (getArguments().containsKey(NavTools.EXTRA_SHOW_PRODUCT_REVIEWS)) {
                this.openReviewsOnLoad = getArguments().getBoolean(NavTools.EXTRA_SHOW_PRODUCT_REVIEWS);
            }
        }
        this.mToolbarMode = MainActivity.ToolbarMode.TITLE;

        // These snapshots are the baseline that onResume compares against to detect a changed
        // address or store selection.
        this.storeCoords = App.getInstance().getDeliveryAddress().getCoords();
        this.storeFacetOptions = App.getInstance().getFacetOptionsFiltered("", true);

        if (App.getInstance().getToggles().getAbTests() != null) {
            this.reviewSectionIsControl = App.getInstance().getToggles().getAbTests().getProductReviewSection().equals("control");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only inflates the layout and looks up views. Listeners and content are set later in
        // setupContent and bindProduct, which run from onStart once the view exists.
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        contentView = inflater.inflate(R.layout.fragment_product, container, false);
        contentLayout = contentView.findViewById(R.id.product_content_view);
        addedToCartPopup = contentView.findViewById(R.id.added_to_cart_popup);
        transLayout = contentView.findViewById(R.id.trans_layout);
        unavailableLayout = contentView.findViewById(R.id.unavailable_message_layout);
        availabilityLayout = contentView.findViewById(R.id.product_availability_layout);
        viewByBrandLink = contentView.findViewById(R.id.view_by_brand_link);
        unavailableMessage = contentView.findViewById(R.id.unavailable_message);
        detailsLayout = contentView.findViewById(R.id.product_details_layout);
        reviewsCard = contentView.findViewById(R.id.product_reviews);
        detailsLabel = contentView.findViewById(R.id.product_details_label);
        attributeRecycler = contentView.findViewById(R.id.product_attribute_recycler);
        productImage = contentView.findViewById(R.id.product_image);
        prop65Warning = contentView.findViewById(R.id.prop_65_warning);
        variantsRecycler = contentView.findViewById(R.id.product_variants_recycler);
        deliveryTabs = contentView.findViewById(R.id.delivery_options_tab);
        reviewTabs = contentView.findViewById(R.id.product_attribute_reviews_tabs);
        productNameText = contentView.findViewById(R.id.product_name);
        badgeText = contentView.findViewById(R.id.product_badge_text);
        badgeLayout = contentView.findViewById(R.id.product_badge_layout);
        favoriteButton = contentView.findViewById(R.id.favorite_image);
        attributesShowAllButton = contentView.findViewById(R.id.product_attribute_show_all);
        attributesLayout = contentView.findViewById(R.id.product_attributes_layout);
        reviewsLayout = contentView.findViewById(R.id.product_reviews_layout);
        reviewsRecycler = contentView.findViewById(R.id.product_reviews_recycler);
        reviewsOnScreenRecycler = contentView.findViewById(R.id.reviews_on_screen_recycler);
        reviewsShowAllButton = contentView.findViewById(R.id.product_reviews_show_all);
        reviewsOnScreenShowAllButton = contentView.findViewById(R.id.reviews_on_screen_show_all_button);
        descriptionLabel = contentView.findViewById(R.id.product_description_label);
        descriptionText = contentView.findViewById(R.id.product_description);
        descriptionFull = contentView.findViewById(R.id.product_description_full);
        scrollView = contentView.findViewById(R.id.product_scroller);

        starsLayout = contentView.findViewById(R.id.product_stars_layout);
        // The stars header stays hidden until bindReviews finds at least one rating.
        starsLayout.setVisibility(View.GONE);
        starsLayout = contentView.findViewById(R.id.product_stars_layout);

        reviewTotalText = contentView.findViewById(R.id.header_product_reviews_total);
        return contentView;
    }

    /**
     * Starts the item load and puts the screen back into its loading state. It runs on every
     * onStart, and again from onResume when the address or selected stores change. Attribute
     * classes are fetched first only when the app holds none and no fetch is running. Both of that
     * fetch's callbacks call loadItem, so the item still loads if the fetch fails. In every other
     * case loadItem runs at once. After that, the store-list children are torn down and rebuilt
     * for the current catalog item.
     */
    private void setupContent() {
        if (mActivity != null) {
            if (App.getInstance().getProductAttributeClasses().isEmpty() && !attributeClassesLoading){
                attributeClassesLoading = true;
                zennetraApi.attributeClasses(new ZennetraAPI.RequestCallback<>(
                        list -> onAttributeClassesLoaded(list), error -> onAttributeClassesFailed(error)));
            } else {
                loadItem(catalogItemId);
            }
        }

        // Content stays hidden until bindProduct makes it visible again.
        contentLayout.setVisibility(View.GONE);
        showLoading(true);
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) this::onScrollChanged);

        addedToCartPopup.setVisibility(View.GONE);
        transLayout.setVisibility(View.GONE);
        viewByBrandLink.setOnClickListener(this::openBrand);
        starsLayout.setOnClickListener(this::onReviewsTabClicked);

        // A new adapter is made on each setup. In the control group it goes into the tabbed
        // recycler; otherwise it goes into the on-screen card recycler, and the other review
        // layout is hidden.
        reviewsAdapter = new ProductReviewsAdapter(mActivity,
                false, this, this);
        if (reviewSectionIsControl) {
            reviewTabs.setVisibility(View.VISIBLE);
            detailsLabel.setVisibility(View.GONE);
            reviewsCard.setVisibility(View.GONE);
            reviewsRecycler.setAdapter(reviewsAdapter);
        } else {
            reviewTabs.setVisibility(View.GONE);
            detailsLabel.setVisibility(View.VISIBLE);
            reviewsCard.setVisibility(View.VISIBLE);
            reviewsOnScreenRecycler.setAdapter(reviewsAdapter);
        }

        // Removes the previous children before new ones are added, so the shared container never
        // holds two lists for one delivery type. Failures, such as a missing activity, are only
        // logged.
        try {
            if (this.nowStoreListFragment!= null)
                getActivity()
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .remove(this.nowStoreListFragment)
                        .commit();
            if (this.laterStoreListFragment!= null)
                getActivity()
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .remove(this.laterStoreListFragment)
                        .commit();
            if (this.shipStoreListFragment!= null)
                getActivity()
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .remove(this.shipStoreListFragment)
                        .commit();
            // Lists that the activity restored after a rotation are not held above; they go too.
            androidx.fragment.app.FragmentTransaction restored = getActivity().getSupportFragmentManager().beginTransaction();
            for (androidx.fragment.app.Fragment f : getActivity().getSupportFragmentManager().getFragments()) {
                if (f instanceof AvailableStoresFragment) restored.remove(f);
            }
            restored.commit();
        } catch (Exception e){
            Log.e(TAG4, e.toString());
        }
        // New children are created on every setup, keyed by the current catalog item id.
        this.nowStoreListFragment = AvailableStoresFragment.newInstance(this.catalogItemId, DeliveryType.NOW);
        this.laterStoreListFragment = AvailableStoresFragment.newInstance(this.catalogItemId, DeliveryType.LATER);
        this.shipStoreListFragment = AvailableStoresFragment.newInstance(this.catalogItemId, DeliveryType.SHIP);

        // All three children go into the same container with LATER and SHIP hidden, so NOW stays
        // visible until a delivery tab is chosen. Each child then posts a DeliveryTypeWrapper,
        // which onFragmentAttachedEvent handles.
        try {
            getActivity()
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.store_list_fragment, this.nowStoreListFragment)
                    .add(R.id.store_list_fragment, this.laterStoreListFragment)
                    .add(R.id.store_list_fragment, this.shipStoreListFragment)
                    .hide(this.laterStoreListFragment)
                    .hide(this.shipStoreListFragment)
                    .commit();
        } catch (Exception e){
            Log.e(TAG4, e.toString());
        }
    }

    /**
     * Rebinds the held reviews. After a failed load productReviews is null, so bindReviews takes
     * its empty branch.
     */
    private void rebindReviews() {
        bindReviews(this.productReviews);
    }

    @Override
    public void onResume() {
        // Skipped when the fragment was left for another screen, so coming back from that screen
        // does not reload; super.onResume is still called at the end.
        if (!navigatedAway) {
            // Clear tracked impressions
            ImpressionTracker.clearImpressions();

            if (Tools.notEmpty(this.productName) && mActivity != null)
                mActivity.setToolbarTitle(this.productName);
            // Check for changed address latLng, or stores list
            LatLng addy = App.getInstance().getDeliveryAddress().getCoords();
            // Exact double comparison: any change in latitude or longitude, however small, counts
            // as a new address.
            boolean addyHasChanged = this.storeCoords.latitude != addy.latitude
                    || this.storeCoords.longitude != addy.longitude;
            boolean facetsHaveChanged = CatalogTools.haveSelectedStoresChanged(storeFacetOptions);

            // On a change, both snapshots are refreshed first, so the next resume compares against
            // the new values. lastDealIndex is also cleared; because firstVariantPending is
            // already false, the reload selects variant 0 unless a specific variant id was
            // requested.
            if (addyHasChanged || facetsHaveChanged) {
                this.storeFacetOptions = App.getInstance().getFacetOptionsFiltered("", true);
                this.storeCoords = new LatLng(addy.latitude, addy.longitude);
                resetLoadState(); // Reset any loading flags
                lastDealIndex = -1; // Reset variant selection
                // Reload the product content
                setupContent();
            }

            if (mActivity != null) {
                // The timer started here is stopped in onPause.
                LastCall.startTimer(mActivity, this.eventBus);
            }
        }
        super.onResume();
    }

    /**
     * Marks the screen as needing a rebind and clears the per-tab attach flags, so showIfReady
     * waits for all three fresh store lists before binding again.
     */
    private void resetLoadState() {
        hasAvailableStores = false;
        needsLoad = true;
        nowTabLoaded = false;
        laterTabLoaded = false;
        shipTabLoaded = false;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Done on every pause, so the next onStart, which rebuilds the store lists, ends in a
        // rebind through showIfReady.
        resetLoadState();
        if (this.tooltipView != null) {
            this.tooltipView.remove();
            this.tooltipView.setVisibility(View.GONE);
        }
        // Unregistering here stops bus events from reaching the fragment and its store lists while
        // paused; onStart registers the fragment again.
        unregisterBus();
        nowStoreListFragment.unregisterAll();
        laterStoreListFragment.unregisterAll();
        shipStoreListFragment.unregisterAll();
        LastCall.stopTimer();

        // Saves the chosen variant, so the next bind restores it through lastDealIndex.
        if (variantAdapter != null) {
            lastDealIndex = variantAdapter.getSelectedPosition();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The bus is registered before setupContent, because the item response and the children's
        // attach events arrive as bus posts.
        registerBus();
        setupContent();
    }

    private void onScrollChanged(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Any vertical scroll closes an open reviews tooltip; a change only in horizontal position
        // leaves it open.
        if (scrollY != oldScrollY && this.tooltipView != null) {
            this.tooltipView.close();
        }
    }

    // ON LOAD METHODS
    private void onAttributeClassesLoaded(List attributeGroupList) {
        // Success and failure both go on to loadItem; the loaded list itself is not read here.
        attributeClassesLoading = false;
        loadItem(catalogItemId);
    }

    private void onAttributeClassesFailed(ZennetraAPI.ZennetraError response){
        // Same path as success, so a failed attribute fetch does not hold up the item load.
        attributeClassesLoading = false;
        loadItem(catalogItemId);
    }

    private void onCatalogLoaded(CatalogResponse response) {
        if (mActivity != null) {
            // The result is applied on the UI thread through runOnUiThread; with no activity it is
            // dropped.
            mActivity.runOnUiThread(() -> onAlsoViewedLoaded(response));
        }
    }
    private void onReviewsLoaded(ProductReviews response) {
        // The response is stored before the UI hop, so showIfReady can still rebind it later even
        // when there is no activity now.
        this.productReviews = response;
        if (mActivity != null) {
            mActivity.runOnUiThread(this::refreshReviews);
        }
    }
    private void refreshReviews() {
        bindReviews(this.productReviews);
    }

    private void onCatalogFailed(ZennetraAPI.ZennetraError response) {
        if (mActivity != null) {
            mActivity.runOnUiThread(() -> { });
        }
    }

    private void onReviewsFailed(ZennetraAPI.ZennetraError response) {
        // Clearing the held reviews makes the rebind show the empty review state and hide both
        // show-all links.
        this.productReviews = null;
        if (mActivity != null) {
            mActivity.runOnUiThread(this::rebindReviews);
        }
    }

    /**
     * Flips the local favorite flag and the button's selected state, then passes the new state to
     * toggleFavorite. That method saves it, or sends a signed-out user to the login screen.
     */
    private void onFavoriteClicked(View v) {
        favoriteButton.setVisibility(View.VISIBLE);
        if (this.favoriteSelected){
            this.favoriteSelected = false;
            favoriteButton.setSelected(false);
        } else {
            this.favoriteSelected = true;
            favoriteButton.setSelected(true);
        }
        toggleFavorite(this.favoriteSelected);
    }

    @Override
    public String getScreenName() {
        // For item id 123 this returns "CatalogItem:123"; every analytics call in this class
        // passes this value.
        return "CatalogItem:" + catalogItemId;
    }

    // LISTENERS
    @Subscribe
    public void itemRetrieved(CatalogItemResponse response) {
        // Handles the bus post carrying the catalog item that loadItem requested. The variant list
        // is corrected against the store facets. The category id is looked up from the item's
        // path, and the add-on collection is requested for it; onPelreTroReturnedEvent receives
        // the answer. The favorite state is read only for a signed-in user. After binding, an
        // IntHolder with the item id is posted, and onItemDataLoadedEvent turns it into the review
        // and also-viewed requests.
        if (response.isSuccessful()) {
            Log.d(TAG4, "product detail retrieved");
            this.catalogItem = response.getCatalogItem();
            this.variants = response.getCatalogItem().getCorrectedVariants(this.storeFacetOptions);
            if (this.catalogItem != null && this.catalogItem.getCategoryPath() != null) {
                this.categoryId = App.getInstance().getCategoryIdForPath(this.catalogItem.getCategoryPath());
                this.productLoader.loadPelreTro(this, this.categoryId);
            }
            boolean isFavorite = App.getInstance().getCurrentUser() != null
                    ? App.getInstance().isFavorite(this.catalogItem.getCatalogItemId()) : false;
            ZennetraLabs.addToBrowsingHistory(this.catalogItem);
            // Opens the full reviews screen at most once: on the first successful load after
            // creation, when the reviews argument was set.
            if (mActivity != null && openReviewsOnLoad) {
                openReviewsOnLoad = false;
                mActivity.pushFragment(ProductReviewsFragment.newInstance(this.catalogItem, null, reviewSort));
            }
            // noVariants is true when the corrected variant list is empty. The last flag is true
            // while no store impressions have been tracked for this load.
            bindProduct(response.getCatalogItem(), isFavorite, !Tools.notEmpty(this.variants), !hasAvailableStores);
            this.eventBus.post(new IntHolder(this.catalogItem.getCatalogItemId()));
        } else {
            Log.w(TAG4, "problem retrieving data for pdp");
            // On failure nothing is bound. The loading state from setupContent stays, and the
            // error text is shown as a toast.
            UITools.shortToast(response.getErrorMessage());
        }
    }

    @Subscribe
    public void onAvailableStoreUpdateForTracking(DeliveryOption2 deliveryOption) {
        // Tracks a store list pushed by a child. Expedited updates always track; others track only
        // until impressions have been sent once for this load. The result, true only if something
        // was sent, becomes the new hasAvailableStores.
        if (deliveryOption.getExpedited() || !hasAvailableStores) {
            hasAvailableStores = trackAvailableStores(deliveryOption.getFulFillmentType(), null);
        }
    }

    @Subscribe
    public void onItemDataLoadedEvent(final IntHolder catalogItemId) {
        // Requests the first page of five reviews sorted newest first, plus the also-viewed list
        // using the id as text. The answers arrive at reviewCallback and at
        // receivedAlsoViewedEvent.
        if (this.productLoader != null) {
            loadProductReviews(catalogItemId.getValue(), 1, 5,
                    ReviewTools.Sort.NEWEST);
            this.productLoader.loadAlsoViewed("" + catalogItemId.getValue());
        }
    }

    private void loadProductReviews(int catalogItemId, int page, int pageSize, ReviewTools.Sort sort) {
        // Sends nothing when the activity or the API client is missing. The sort goes out as its
        // type value, and the response goes to the shared reviewCallback.
        if (mActivity != null && this.zennetraApi != null) {
            this.zennetraApi.getProductReviews(catalogItemId, page, pageSize, sort.getType(),
                    this.reviewCallback);
        }
    }

    /**
     * Requests the catalog item.
     */
    private void loadItem(String catalogId) {
        // Requests the item named by the catalogItemId field; itemRetrieved, the
        // CatalogItemResponse subscriber, handles the result.
        this.productLoader.requestCatalogItem(this.catalogItemId);
    }

    private void forceRelayout() {
        // Marks the fragment's root view for layout on the next pass. When the view is already
        // gone, getView returns null and the resulting NullPointerException is only logged.
        try {
            // Force an outstanding relayout if there is any before doing anything else
            getView().forceLayout();
        } catch (NullPointerException e) {
            Log.e(TAG4, e.toString());
        }
    }

    private void onAlsoViewedLoaded(CatalogResponse response) {
        // Fills the add-on list from the faceted query and sets hasShelfItems even when the list
        // is short, so showAddedPopup can tell a short list from no answer. A null response leaves
        // both unchanged.
        if (response != null) {
            this.shelfItems = response.getCatalogItems();
            this.hasShelfItems = true;
        }
    }


    /**
     * Binds an item to every section of the screen. It can run several times for one fragment:
     * from itemRetrieved, and again from showIfReady after the store lists are rebuilt. The item,
     * favorite and noVariants values are kept for that replay. With variants, it builds the
     * variant strip, recreates the three delivery tabs with a fresh listener and passes deal stats
     * to the store lists. Without variants, the unavailable card is shown instead.
     * preserveVariantSelection goes to the adapter's selection and, through the tab listener,
     * decides whether tab changes are tracked.
     */
    public void bindProduct(CatalogItem catalogItem, boolean isFavorite, boolean noVariants,
                            boolean preserveVariantSelection) {
        this.variantPreselected = noVariants;
        this.pendingItem = catalogItem;
        this.favoriteOnLoad = isFavorite;
        AnalyticsTracker.trackFacebookContentView(mActivity, catalogItem);
        AnalyticsTracker.trackScreen(mActivity, getScreenName(), App.getInstance().getCountryCode(), catalogItem);
        // Up to seven attributes are listed inline with no show-all button. With ten attributes,
        // only the first seven (subList 0 to 7) appear, and the button opens the full list.
        if (Tools.notEmpty((this.pendingItem.getDetailsAttributes()))) {
            if (this.pendingItem.getDetailsAttributes().size() <= 7) {
                attributesShowAllButton.setVisibility(View.GONE);
                attributeRecycler.setAdapter(new ProductAttributesAdapter(mActivity, this.pendingItem.getAttributeClassId(), this.pendingItem.getDetailsAttributes(), false));
            } else {
                attributesShowAllButton.setVisibility(View.VISIBLE);
                attributesShowAllButton.setOnClickListener(this::openAttributesScreen);
                attributeRecycler.setAdapter(new ProductAttributesAdapter(mActivity, this.pendingItem.getAttributeClassId(), this.pendingItem.getDetailsAttributes().subList(0, 7), true));
            }
            // The divider is added only once, because this method can run again on the same
            // recycler.
            if (attributeRecycler.getItemDecorationCount() == 0) {
                attributeRecycler.addItemDecoration(new StandardDivider(mActivity));
            }
        } else {
            // With no detail attributes, the whole attributes block is hidden.
            attributesLayout.setVisibility(View.GONE);
        }

        descriptionFull.setOnClickListener(this::openDescriptionAttributes);


        String varietal;
        String varietalResource = "";
        // The varietal text and its link path feed the unavailable message. With no category path,
        // a generic string is used and the link path stays empty.
        if (Tools.notEmpty(pendingItem.getCategoryPath())) {
            varietal = pendingItem.getFormattedVarietal();
            varietalResource = pendingItem.getFormattedVarietalLink();
        } else
            varietal = getString(R.string.pdp_default_category_path);
        // Depending on the payload data, set up the variants list and the delivery type tabs
        if (!noVariants) {
            // The new adapter starts empty; updateVariants fills it later in this method.
            this.variantAdapter = new VariantAdapter(mActivity, new ArrayList<>(), this.eventBus);
            variantsRecycler.setAdapter(this.variantAdapter);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
            variantsRecycler.setLayoutManager(layoutManager);

            // One-shot listener: after the strip's first layout it scrolls to the last applied
            // variant, if there is one, and then removes itself.
            variantsRecycler.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    variantsRecycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (selectedVariantIndex != -1)
                        scrollVariantsTo(selectedVariantIndex);
                }
            });

            // The tabs are rebuilt on every bind. The previous bind's listener is removed before
            // the new tabs are added, so its handler does not run for them.
            deliveryTabs.removeAllTabs();
            TabLayout.Tab tab1 = deliveryTabs.newTab().setText(R.string.now_tab_label);
            TabLayout.Tab tab2 = deliveryTabs.newTab().setText(R.string.later_tab_label);
            TabLayout.Tab tab3 = deliveryTabs.newTab().setText(R.string.ship_tab_label);

            if (this.deliveryTabListener != null)
                deliveryTabs.removeOnTabSelectedListener(this.deliveryTabListener);
            deliveryTabs.addTab(tab1);
            deliveryTabs.addTab(tab2);
            deliveryTabs.addTab(tab3);
            // Captures this bind's preserveVariantSelection. A tab tap shows the chosen store list
            // and, when that flag is true, tracks its stores.
            this.deliveryTabListener = new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    showStoreTabFragment(tab.getPosition(), preserveVariantSelection, true);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) { }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) { }
            };
            deliveryTabs.addOnTabSelectedListener(this.deliveryTabListener);

            // Every store list gets the same deal stats from the item.
            this.nowStoreListFragment.setDeals(catalogItem.getDealStats());
            this.laterStoreListFragment.setDeals(catalogItem.getDealStats());
            this.shipStoreListFragment.setDeals(catalogItem.getDealStats());
        }

        // Set up favorite button
        favoriteButton.setOnClickListener(this::onFavoriteClicked);

        // Set the rest of the brand new item data
        productName = catalogItem.getName();
        this.productNameText.setText(productName);
        mActivity.setToolbarTitle(productName);

        // The favorite button is shown and set only for a signed-in user; otherwise its visibility
        // is left unchanged.
        if (App.getInstance().getCurrentUser() != null) {
            favoriteSelected = isFavorite;
            favoriteButton.setVisibility(View.VISIBLE);
            favoriteButton.setSelected(favoriteSelected);
        }

        productImageUrl = catalogItem.getImageUrl();
        loadProductImage(productImageUrl);

        // Badge priority: first deal stats, then a non-zero deal value in the pricing, then the
        // item's first badge on an onyx background at alpha 200 of 255. If none of these apply,
        // the badge is hidden.
        if (Tools.notEmpty(catalogItem.getDealStats())) {
            badgeLayout.setVisibility(View.VISIBLE);
            badgeText.setText(mActivity.getString(R.string.product_card_deal));
            badgeLayout.setCardBackgroundColor(ContextCompat.getColor(mActivity, R.color.zennetra_red));
        } else if (catalogItem.getProductPricing() != null && catalogItem.getProductPricing().getDealValue() != 0) {
            badgeLayout.setVisibility(View.VISIBLE);
            badgeText.setText(mActivity.getString(R.string.product_card_deal));
            badgeLayout.setCardBackgroundColor(ContextCompat.getColor(mActivity,R.color.zennetra_red));
        } else if (catalogItem.getBadges() != null && catalogItem.getBadges().size() > 0) {
            badgeLayout.setVisibility(View.VISIBLE);
            Badge badge = catalogItem.getBadges().get(0);
            int badgeColor = ContextCompat.getColor(mActivity, R.color.onyx);
            badgeText.setText(badge.getLabel());
            badgeLayout.setCardBackgroundColor(ColorUtils.setAlphaComponent(badgeColor, 200));
        } else {
            badgeLayout.setVisibility(View.GONE);
        }

        ProductAttribute descriptionAttr = catalogItem.getDescriptionAttributes();
        if (descriptionAttr != null && Tools.notEmpty(descriptionAttr.getValue())) {
            detailsLayout.setVisibility(View.VISIBLE);
            descriptionLabel.setVisibility(View.VISIBLE);
            descriptionText.setVisibility(View.VISIBLE);
            descriptionText.setText(descriptionAttr.getValue());
            // The ellipsis can only be measured after layout, so the check waits for the first
            // global layout and then removes the listener.
            descriptionText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Show the "full item description" link only when the last line is ellipsized.
                    Layout layout = descriptionText.getLayout();
                    // A null layout or zero lines leaves the full-description link hidden.
                    if (layout != null && layout.getLineCount() > 0
                            && layout.getEllipsisCount(layout.getLineCount() - 1) > 0) {
                        descriptionFull.setVisibility(View.VISIBLE);
                    } else {
                        descriptionFull.setVisibility(View.GONE);
                    }
                    descriptionText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        } else {
            detailsLayout.setVisibility(View.GONE);
            descriptionLabel.setVisibility(View.GONE);
            descriptionText.setVisibility(View.GONE);
        }

        // If brand, load into link
        if (this.catalogItem != null && this.catalogItem.getBrand() != null) {
            // The link text embeds the brand name, and openBrand browses by the brand's id.
            String brandName = this.catalogItem.getBrandName();
            viewByBrandLink.setText(getString(R.string.view_products_by_brand, brandName));
            viewByBrandLink.setVisibility(View.VISIBLE);
        } else {
            viewByBrandLink.setVisibility(View.GONE);
        }

        //Set variant for selection
        if (Tools.notEmpty(catalogItem.getCorrectedVariants()) && !noVariants) {
            // Runs only when the item has corrected variants and noVariants is false. An empty
            // variants field falls back to the item's own corrected list.
            availabilityLayout.setVisibility(View.VISIBLE);
            unavailableLayout.setVisibility(View.GONE);
            if (!Tools.notEmpty(variants)) {
                variants = catalogItem.getCorrectedVariants();
            }
            List<Badge> catBadges = catalogItem.getBadges();
            // Only a first badge whose code is 1002 counts. The result goes to all three store
            // lists and to the variant adapter.
            boolean hasSpecialBadge = Tools.notEmpty(catBadges) && catBadges.get(0).getCode() == 1002;

            this.shipStoreListFragment.setHasSpecialBadge(hasSpecialBadge);
            this.laterStoreListFragment.setHasSpecialBadge(hasSpecialBadge);
            this.nowStoreListFragment.setHasSpecialBadge(hasSpecialBadge);

            variantsRecycler.setVisibility(View.VISIBLE);
            this.variantAdapter.updateVariants(this.variants, catalogItem.getDealStats(), hasSpecialBadge);
            // On the first bind only, lastDealIndex becomes the index of the first deal variant.
            if (firstVariantPending) {
                firstVariantPending = false;
                lastDealIndex = this.pendingItem.getIndexOfFirstDeal(variants);
            }

            // A requested variant id wins when it is found. Otherwise, and when no id was given,
            // lastDealIndex is used, with -1 mapped to 0; for example, lastDealIndex 2 selects the
            // third variant.
            if (variantItemId > 0) {
                int index = this.pendingItem.getIndexOfSpecificVariant(variantItemId);
                if (index != -1)
                    this.variantAdapter.setSelectedPosition(index, preserveVariantSelection);
                else
                    this.variantAdapter.setSelectedPosition(lastDealIndex == -1 ? 0 : lastDealIndex, preserveVariantSelection);
            } else {
                this.variantAdapter.setSelectedPosition(lastDealIndex == -1 ? 0 : lastDealIndex, preserveVariantSelection);
            }
        } else {
            // The unavailable message is HTML built from the varietal, and tapping the card opens
            // the varietal facet path.
            availabilityLayout.setVisibility(View.GONE);
            variantsRecycler.setVisibility(View.GONE);
            unavailableLayout.setVisibility(View.VISIBLE);
            unavailableMessage.setText(Html.fromHtml(getString(R.string.pdp_message_unavailable, varietal)));
            final String varietalResourceFinal = varietalResource;
            unavailableLayout.setOnClickListener((view -> openFacetPath(varietalResourceFinal, view)));
        }

        forceRelayout();

        // Every item whose top category is not 5 shows the prop 65 warning; tapping it opens a
        // dialog with a link.
        if (pendingItem.getTopCategory() != 5)
        {
            prop65Warning.setVisibility(View.VISIBLE);
            prop65Warning.setText(Html.fromHtml(getString(R.string.prop_65_warning)));
            prop65Warning.setOnClickListener(this::showProp65Dialog);
        } else {
            prop65Warning.setVisibility(View.GONE);
        }

        // In the control group, the review tab listener is replaced on every bind, so one listener
        // switches between attributes and reviews.
        if (reviewSectionIsControl) {
            if (reviewTabListener != null) {
                reviewTabs.removeOnTabSelectedListener(reviewTabListener);
            }
            reviewTabListener = new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    ProductDetailFragment.this.onTabSelected(tab.getPosition(), false);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) { }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) { }
            };
            reviewTabs.addOnTabSelectedListener(reviewTabListener);
        }

        // The content appears now, but the loading state ends only after anim_duration, in
        // resetScrollState.
        contentLayout.setVisibility(View.VISIBLE);
        contentLayout.getParent().requestLayout();
        contentLayout.postDelayed(this::resetScrollState, getResources().getInteger(R.integer.anim_duration));
    }

    private void resetScrollState() {
        showLoading(false);
    }

    /**
     * Position 0 shows the attributes block; position 1 shows the reviews block with its layout
     * animation. fromReview is true when the stars header was tapped. In that case the top-rating
     * analytics are sent instead of the tab-opened ones, and the tab is selected here, because the
     * tap did not come from the tab bar. Any other position changes nothing.
     */
    private void onTabSelected(int position, boolean fromReview) {
        switch (position) {
            case 0:
                attributesLayout.setVisibility(View.VISIBLE);
                UITools.runLayoutAnimation(attributeRecycler);
                reviewsLayout.setVisibility(View.GONE);
                break;
            case 1:
                if (fromReview) {
                    AnalyticsTracker.trackTopRatingClick(mActivity, getScreenName(), catalogItemId);
                } else {
                    AnalyticsTracker.trackReviewTabOpened(mActivity, getScreenName(), catalogItemId);
                }
                reviewsLayout.setVisibility(View.VISIBLE);
                UITools.runLayoutAnimation(reviewsRecycler);
                attributesLayout.setVisibility(View.GONE);
                break;
        }
        if (fromReview) {
            try {
                // getTabAt returns null for a missing tab; the resulting NullPointerException is
                // only logged.
                reviewTabs.getTabAt(position).select();
            } catch (NullPointerException e) {
                Log.e(TAG4, e.toString());
            }
        }
    }

    /**
     * Shows a reviews response, or the empty state for null. With reviews, the stars and total
     * header are filled and the adapter gets the current sort. The show-all link for the current
     * A/B layout appears only from five ratings up. At four or fewer, both links are hidden and
     * lose their listeners. The stars show only when there is at least one rating.
     */
    private void bindReviews(ProductReviews reviews) {
        if (reviews != null) {
            ReviewTools.updateStarRatingView(starsLayout, reviews.getRating().getAverage());
            ReviewTools.updateReviewTotalView(this.reviewTotalText, reviews.getRating(), false);

            this.reviewsAdapter.updateItems(catalogItem, reviews, this.reviewSort, false);
            this.reviewsAdapter.notifyDataSetChanged();
            UITools.runLayoutAnimation(reviewsRecycler);

            if (reviews.getRating().getCount() >= 5) {
                if (reviewSectionIsControl) {
                    reviewsShowAllButton.setVisibility(View.VISIBLE);
                    // Enable the link to show the entire list
                    reviewsShowAllButton.setOnClickListener((v) -> openAllReviews(reviews, v));
                } else {
                    reviewsOnScreenShowAllButton.setVisibility(View.VISIBLE);
                    reviewsOnScreenShowAllButton.setOnClickListener((v) -> openOnScreenReviews(reviews, v));
                }
            } else {
                // Too few reviews for a full list: hide both links and drop their click listeners.
                reviewsShowAllButton.setVisibility(View.GONE);
                reviewsShowAllButton.setOnClickListener(null);

                reviewsOnScreenShowAllButton.setVisibility(View.GONE);
                reviewsOnScreenShowAllButton.setOnClickListener(null);
            }

            if (reviews.getRating().getCount() > 0) {
                starsLayout.setVisibility(View.VISIBLE);

                // Once the header is laid out, attempt to show callout tooltip
                ViewTreeObserver.OnGlobalLayoutListener obs = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Runs once, after the header's next layout, because the tooltip anchors
                        // to the laid-out stars view.
                        starsLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // First check to see if this tooltip has been shown yet
                        if (!StorageTools.getShownCallout(Tools.Callout.PDP_PRODUCT_REVIEWS)) {
                            // The callout flag is stored before the tooltip is built, so the
                            // tooltip is not shown again once the flag is recorded.
                            StorageTools.putShownCallout(Tools.Callout.PDP_PRODUCT_REVIEWS, true);
                            // Create the tooltip
                            tooltipView = UITools.createToolTip(mActivity, starsLayout, ViewTooltip.ALIGN.CENTER,
                                    ViewTooltip.Position.BOTTOM,
                                    App.getInstance().getString(R.string.product_reviews_popup_text));
                        }
                    }
                };
                starsLayout.getViewTreeObserver().addOnGlobalLayoutListener(obs);
            } else {
                starsLayout.setVisibility(View.GONE);
            }
        } else {
            // With no reviews, the adapter is told to show its empty state (last argument true),
            // and both show-all links are removed.
            this.reviewsAdapter.updateItems(catalogItem, null, this.reviewSort, true);
            this.reviewsAdapter.notifyDataSetChanged();
            UITools.runLayoutAnimation(reviewsRecycler);
            reviewsShowAllButton.setVisibility(View.GONE);
            reviewsShowAllButton.setOnClickListener(null);

            reviewsOnScreenShowAllButton.setVisibility(View.GONE);
            reviewsOnScreenShowAllButton.setOnClickListener(null);
        }
    }

    /**
     * Scrolls the given scroll view so the view's top edge reaches the top. The offset is the
     * view's own top plus the top of each ancestor up to the direct child of the scroll view; a
     * card at top 40 inside a block at top 600 gives 640. The scroll is posted to a Handler on the
     * current thread, so it runs after the code now running.
     */
    private void scrollToView(NestedScrollView scrollViewParent, View view) {
        // Get deepChild Offset
        int delta = view.getTop();
        // Loop through ancestors
        boolean found = false;
        while (!found) {
            if (view.getParent() instanceof NestedScrollView) {
                found = true;
            } else if (view.getParent() instanceof View) {
                view = (View)view.getParent();
                delta += view.getTop();
            }
        }
        final int scrollY = delta;
        android.os.Handler h = new Handler();
        h.post(() -> {
            scrollViewParent.smoothScrollTo(0, scrollY);
        });
    }

    /**
     * Tapping the stars header jumps to the reviews. In the control group, the tab listener is
     * removed while onTabSelected selects the reviews tab itself, so only the top-rating analytics
     * fire and not the tab-opened ones as well. The listener is then added back, and the view
     * scrolls to the tab bar. Otherwise the view scrolls to the on-screen reviews card.
     */
    private void onReviewsTabClicked(View clickedView) {
        if (reviewSectionIsControl) {
            if (this.reviewTabListener != null) {
                reviewTabs.removeOnTabSelectedListener(this.reviewTabListener);
            }
            onTabSelected(1, true);
            reviewTabs.addOnTabSelectedListener(this.reviewTabListener);
            scrollToView(scrollView, reviewTabs);
        } else {
            scrollToView(scrollView, reviewsCard);
        }
    }

    /**
     * Smooth-scrolls the variant strip so the given position comes into view.
     */
    private void scrollVariantsTo(int index) {
        variantsRecycler.smoothScrollToPosition(index);
    }

    /**
     * Loads the image into the product image view.
     * @return the encoded path of the image URL, or an empty string.
     */
    private String loadProductImage(String imageUrl) {
        String encodedPath = "";
        if (Tools.notEmpty(imageUrl)) {
            if (!imageUrl.contains("https://")) {
                imageUrl = "" + imageUrl;
            }
            int imagePlaceholder = UITools.getTopCatPlaceholderRes(Tools.getTopCat(catalogItem.getCategoryPath()));
            UITools.load(mActivity, imageUrl, this.productImage, UITools.ImgixLocation.PRODUCT, UITools.ImgixSize.LARGE, imagePlaceholder);
            Uri uri = Uri.parse(imageUrl);
            if (uri != null && uri.getEncodedPath() != null) {
                encodedPath = uri.getEncodedPath();
            }
        }
        return encodedPath;
    }

    /**
     * Applies the variant at the holder's count. It can reload the image and track the choice,
     * then splits the variant's availabilities into the three delivery lists and posts each list
     * to its store list. Finally it sorts the lists and picks a default tab. Apart from the first
     * call, the delivery tab listener is removed before selectDefaultTab and added back
     * afterwards, so the programmatic tab selection does not run the tap handler.
     * countFlagHolder.enabled marks a selection whose stores should be tracked again.
     */
    private void applyVariantSelection(CountFlagHolder countFlagHolder) {
        Variant variant;
        try {
            variant = this.variants.get(countFlagHolder.getCount());
        } catch (IndexOutOfBoundsException e) {
            // An out-of-range count is clamped into the list and the exception is reported. With
            // five variants, 7 becomes 4 and -1 becomes 0.
            variant = this.variants.get(Math.max(0, Math.min(this.variants.size() - 1, countFlagHolder.getCount())));
            Log.e(TAG4, e.toString());
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        if (this.skipFirstTabSelect) {
            this.skipFirstTabSelect = false;
        } else {
            deliveryTabs.removeOnTabSelectedListener(this.deliveryTabListener);

            String productImageName;
            boolean hasImage;
            // The variant's own image is used when it has one; otherwise the product image is
            // restored.
            if (Tools.notEmpty(variant.getImageUrl())) {
                productImageName = loadProductImage(variant.getImageUrl());
                hasImage = true;
            } else {
                productImageName = loadProductImage(productImageUrl);
                hasImage = false;
            }

            AnalyticsTracker.INSTANCE.trackVariantSelected(requireContext(), catalogItemId, String.valueOf(variant.getVariantId()),
                    getScreenName(), productImageName, hasImage);
        }

        List<Availability> variantAvailabilities = variant.getAvailabilities();
        List<Availability> nowAvails = new ArrayList<>();
        List<Availability> laterAvails = new ArrayList<>();
        List<Availability> shipAvails = new ArrayList<>();
        // Only availabilities listing delivery type 4 or 16 are considered. One availability can
        // land in more than one of the lists below.
        for (Availability available : variantAvailabilities) {
            if (OrderTools.contains(available.getAvailableDeliveryTypes(), 4) ||
                    OrderTools.contains(available.getAvailableDeliveryTypes(), 16)) {

                Store storeForItem = null;
                boolean isDeliveryAvailable = false;
                // When scheduling is required, or the on-demand-now info is missing, the store's
                // own delivery availableNow flag decides; an unknown store or missing info counts
                // as unavailable. Otherwise delivery counts as available.
                if (available.getMustSchedule() || available.getDeliveryTypeInfo() == null ||
                        available.getDeliveryTypeInfo().getOnDemandNow() == null) {

                    storeForItem = App.getInstance().findStoreById(available.getStoreId());
                    if (storeForItem != null &&
                            storeForItem.getDeliveryTypeInfo() != null &&
                            storeForItem.getDeliveryTypeInfo().getDelivery() != null) {

                        isDeliveryAvailable = storeForItem.getDeliveryTypeInfo().getDelivery().getAvailableNow();
                    }
                } else {
                    isDeliveryAvailable = true;
                }

                // NOW takes available on-demand entries that are not also shipping. LATER takes
                // any scheduled entry, and SHIP takes any shipping entry.
                if (isDeliveryAvailable && OrderTools.containsOnDemand(available.getAvailableDeliveryTypes()) && !OrderTools.containsShipping(available.getAvailableDeliveryTypes())) {
                    nowAvails.add(available);
                }

                if (OrderTools.containsScheduled(available.getAvailableDeliveryTypes())) {
                    laterAvails.add(available);
                }

                if (OrderTools.containsShipping(available.getAvailableDeliveryTypes())) {
                    shipAvails.add(available);
                }
            }
        }

        // Each store list receives its filtered list together with the item and variant ids.
        this.eventBus.post(new AvailabilityFilterEvent(DeliveryType.NOW, nowAvails, catalogItemId, variant.getVariantId()));
        this.eventBus.post(new AvailabilityFilterEvent(DeliveryType.LATER, laterAvails, catalogItemId, variant.getVariantId()));
        this.eventBus.post(new AvailabilityFilterEvent(DeliveryType.SHIP, shipAvails, catalogItemId, variant.getVariantId()));

        // An enabled holder lets store impressions be tracked again for this variant.
        if (countFlagHolder.enabled) {
            hasAvailableStores = false;
        }

        // Each store list sorts its own list, using the store facets, before the default tab is
        // chosen from the results.
        nowAvailabilities = nowStoreListFragment.sortAvailabilities(nowAvails, this.storeFacetOptions, true);
        laterAvailabilities = laterStoreListFragment.sortAvailabilities(laterAvails, this.storeFacetOptions, true);
        shipAvailabilities = shipStoreListFragment.sortAvailabilities(shipAvails, this.storeFacetOptions, true);
        selectDefaultTab(displayPrice, this.nowAvailabilities, this.laterAvailabilities, this.shipAvailabilities, countFlagHolder.enabled);
        deliveryTabs.addOnTabSelectedListener(deliveryTabListener);

        if (App.getInstance().hasEtas() && deliveryTabs.getSelectedTabPosition() == 0) {
            List<String> storeIds = new ArrayList<>();
            for (Availability availability : nowAvailabilities) {
                if (!availability.getMustSchedule() && OrderTools.containsOnDemand(availability.getAvailableDeliveryTypes())) {
                    storeIds.add(availability.getStoreId() + "");
                }
            }
        }
        // Stored so the variant strip can scroll back to this variant after its first layout.
        selectedVariantIndex = countFlagHolder.getCount();
        scrollVariantsTo(countFlagHolder.getCount());
    }

    private void showProp65Dialog(View v) {
        String title = getString(R.string.prop_65_title);
        int message = R.string.prop_65_body;
        String buttonText = getString(R.string.prop_65_button);
        UITools.dialogUnbrandedLinkable(mActivity, title, message, buttonText, this::openProp65Link);
    }

    /**
     * Browses the facet parsed from the path. If no intent can be parsed, or its key is empty, it
     * closes the overlay and drawer and goes back instead.
     */
    private void openFacetPath(String facetPath, View v) {
        FacetIntent facetIntent = CatalogTools.Companion.getFacetIntentFromPath(facetPath);
        if (facetIntent != null) {
            String key = facetIntent.getKey();
            if (key.equals("")) {
                mActivity.hideOverlay(null);
                mActivity.closeDrawer();
                mActivity.onBackPressed();
            } else {
                mActivity.browseByFacet(new Facet(facetIntent.getKey(), facetIntent.getValue()), UITools.Content.BROWSE);
            }
        } else {
            mActivity.hideOverlay(null);
            mActivity.closeDrawer();
            mActivity.onBackPressed();
        }
    }

    /**
     * Browses by the "bid" facet, with the brand id as text; an item with no brand does nothing.
     */
    private void openBrand(View v) {
        Brand brand = this.catalogItem.getBrand();
        if (brand != null) {
            Facet facet = new Facet("bid", brand.getBrandId() + "");
            mActivity.browseByFacet(facet, UITools.Content.BROWSE);
        }
    }

    /**
     * Both show-all links push the same full reviews screen, with the loaded reviews and the
     * current sort.
     */
    private void openAllReviews(ProductReviews reviews, View v) {
        ProductReviewsFragment productReviewsFragment = ProductReviewsFragment.newInstance(catalogItem, reviews, reviewSort);
        mActivity.pushFragment(productReviewsFragment);
    }

    private void openOnScreenReviews(ProductReviews reviews, View v) {
        ProductReviewsFragment productReviewsFragment = ProductReviewsFragment.newInstance(catalogItem, reviews, reviewSort);
        mActivity.pushFragment(productReviewsFragment);
    }

    private void openProp65Link() {
        NavTools.openCustomTab(mActivity, getString(R.string.prop_65_link));
    }

    /**
     * Passes a copy of all detail attributes, including those past the seventh, to the attribute
     * screen.
     */
    private void openAttributesScreen(View v) {
        AnalyticsTracker.INSTANCE.trackAllAttributesView(mActivity, getScreenName(), this.catalogItemId);
        ProductAttributeFragment productAttributeFragment = ProductAttributeFragment.newInstance(pendingItem.getAttributeClassId(), pendingItem.getCatalogItemId(), pendingItem.getName(), pendingItem.getImageUrl(), new ArrayList<>(pendingItem.getDetailsAttributes()));
        mActivity.pushFragment(productAttributeFragment);
    }

    /**
     * The description attribute alone is wrapped in a list and passed to the same attribute
     * screen.
     */
    private void openDescriptionAttributes(View v) {
        AnalyticsTracker.INSTANCE.trackFullDescriptionRead(mActivity, getScreenName(), this.catalogItemId);
        ProductAttributeFragment productAttributeFragment = ProductAttributeFragment.newInstance(pendingItem.getAttributeClassId(), pendingItem.getCatalogItemId(), pendingItem.getName(), pendingItem.getImageUrl(), new ArrayList<>(Arrays.asList(pendingItem.getDescriptionAttributes())));
        mActivity.pushFragment(productAttributeFragment);
    }

    /**
     * Shows the also-viewed shelf only for three or more items; fewer items, or null, hide the
     * card. The list is kept in alsoViewedItems so showIfReady can replay it. The carousel
     * analytics are sent either way, with a flag saying whether the shelf was shown. The adapter
     * gets the list cast to ArrayList and two click handlers, one for suggestion clicks and one
     * for shelf clicks.
     */
    private void showShelves(List<CatalogItem> catalogItems) {
        int recyclerId = R.id.shelves_scroller_recycler;

        CardView recyclerCard = this.contentView.findViewById(R.id.shelves_scroller_card);
        RecyclerView recycler = recyclerCard.findViewById(recyclerId);
        TextView title = recyclerCard.findViewById(R.id.shelves_scroller_title);
        View button = recyclerCard.findViewById(R.id.shelves_scroller_button);
        button.setVisibility(View.GONE);

        boolean stringsNotEmpty = false;
        alsoViewedItems = catalogItems;
        if (Tools.notEmpty(alsoViewedItems) && alsoViewedItems.size() >= 3) {
            recyclerCard.setVisibility(View.VISIBLE);
            title.setText(R.string.also_viewed_label);
            // Removes any fling listener already set on the recycler before the adapter is
            // attached again.
            recycler.setOnFlingListener(null);
            stringsNotEmpty = true;
            this.contentView.requestLayout();
            UITools.Content content = UITools.Content.PDP_SUGGESTED;
            String category = UITools.getProductListName(content);
            new CatalogShelfAdapter(mActivity, this, recycler, category, content,
                    (ArrayList<CatalogItem>) catalogItems,
                    (index, item) -> onSuggestionItemClicked(category, index, item),
                    (index, item) -> onShelfItemClicked(category, index, item));
        } else {
            recyclerCard.setVisibility(View.GONE);
            this.contentView.requestLayout();
        }

        AnalyticsTracker.INSTANCE.trackRecommendationsCarousel(mActivity, stringsNotEmpty, this.catalogItemId, getScreenName(), alsoViewedItems);
    }

    @Subscribe
    public void onFragmentAttachedEvent(DeliveryTypeWrapper wrapper) {
        // Each store list announces its delivery type once attached. The matching flag is set, and
        // showIfReady checks whether all three are in.
        switch (wrapper.getDeliveryType()) {
            case NOW:
                this.nowTabLoaded = true;
                break;
            case LATER:
                this.laterTabLoaded = true;
                break;
            case SHIP:
                this.shipTabLoaded = true;
                break;
            default:
                break;
        }
        showIfReady();
    }

    private void showIfReady() {
        // Rebinds only after a reset (needsLoad is set), with an item held and all three lists
        // attached. The flags are cleared first, so a further attach does not bind twice. The
        // rebind passes false for preserveVariantSelection, then replays the shelf and reviews
        // that were loaded earlier.
        if (this.needsLoad && pendingItem != null && nowTabLoaded && laterTabLoaded && shipTabLoaded) {
            this.needsLoad = false;
            nowTabLoaded = false;
            laterTabLoaded = false;
            shipTabLoaded = false;
            bindProduct(pendingItem, this.favoriteOnLoad, variantPreselected, false);
            if (alsoViewedItems != null && !alsoViewedItems.isEmpty()) {
                showShelves(alsoViewedItems);
            }
            if (this.productReviews != null) {
                bindReviews(this.productReviews);
            }
            forceRelayout();
        }
    }

    private String currentDeliveryTabName() {
        // Chooses the tab value passed to impression tracking from the selected delivery tab
        // position. With no tab selected the position is -1, and the default branch is taken.
        switch (this.deliveryTabs.getSelectedTabPosition()) {
            case 0:
                return ""; /* now */
            case 1:
                return ""; /* later */
            case 2:
                return ""; /* ship */
            default:
                return "";
        }
    }

    /**
     * For a signed-in user, the item is added to or removed from favorites directly. Otherwise the
     * login screen opens, outside the checkout flow, carrying the item and the PDP content type as
     * the attempted favorite. favoriteOnLoad is updated first, so a later rebind shows the new
     * state. The favorite analytics are sent in either case.
     */
    private void toggleFavorite(boolean shouldFavorite) {
        favoriteOnLoad = shouldFavorite;
        if (App.getInstance().isLoggedIn()) {
            if (shouldFavorite) {
                App.getInstance().addCatalogItem(mActivity, this.catalogItem, UITools.Content.PDP);
            } else {
                App.getInstance().removeCatalogItem(mActivity, this.catalogItem.getCatalogItemId(), UITools.Content.PDP);
            }
        } else {
            Intent loginIntent = new Intent(mActivity, LoginActivity.class);
            loginIntent.putExtra(NavTools.EXTRA_IN_CHECKOUT_FLOW, false);
            loginIntent.putExtra(NavTools.EXTRA_ATTEMPTED_FAVORITE, this.catalogItem);
            loginIntent.putExtra(NavTools.EXTRA_ATTEMPTED_FAVORITE_CONTENT_TYPE, UITools.Content.PDP);
            startActivity(loginIntent);
        }

        AnalyticsTracker.INSTANCE.trackProductFavorite(requireContext(), shouldFavorite, String.valueOf(catalogItem.getCatalogItemId()), getScreenName());
    }

    /**
     * Track the store list impressions.
     * @param list availabilities to summarize; when null, the store list of the fragment for the
     *             delivery type is used.
     * @return Boolean indicating whether or not tracking was performed.
     */
    private boolean trackAvailableStores(DeliveryType deliveryType, List<Availability> list) {
        // Builds store summaries and sends product impressions. It returns true only when at least
        // one summary was sent and a context was present.
        try {
            List<StoreSummary> storeSummaries = new ArrayList<>();

            // Use provided list if present
            if (list != null) {
                // Only stores the app knows, with a non-zero score, are summarized. The score
                // becomes a whole percent, so 0.874 gives "87". Fees and minimums keep only their
                // digits, so "$4.99" gives "499".
                for (Availability availability : list) {
                    Store store = App.getInstance().findStoreById(availability.getStoreId());
                    if (store != null && store.getTotalScore() != 0) {
                        String storeRating = "" + (int) (store.getTotalScore() * 100);

                        String formattedDeliveryFee = (availability.getPrice() != null) ? availability.getPrice().replaceAll("[^0-9]", "") : "";

                        String formattedMinimumSpend = OrderTools.formatDoubleToPrice(store.getStoreMinimum())
                                .replaceAll("[^0-9]", "");

                        String formattedMinimumSpendForFreeDelivery = OrderTools.formatDoubleToPrice(
                                store.getDeliveryFee()).replaceAll("[^0-9]", "");

                        EtaModel eta = App.getInstance().getEta("" + store.getStoreId());

                        storeSummaries.add(new StoreSummary("" + availability.getStoreId(), storeRating, formattedDeliveryFee,
                                formattedMinimumSpend, formattedMinimumSpendForFreeDelivery, eta));
                    }
                }
                final Context context = getContext();
                if (context != null && storeSummaries.size() > 0) {
                    Variant variant = this.variantAdapter.getSelectedVariant();
                    String variantId = (variant != null) ? "" + variant.getVariantId() : "";
                    AnalyticsTracker.INSTANCE.trackProductImpressions(
                            context,
                            catalogItemId,
                            variantId,
                            currentDeliveryTabName(),
                            storeSummaries,
                            getScreenName()
                    );
                    return true;
                }
            } else { // Otherwise track store list from fragment
                // Without a list, the current rows built by the matching store list are used.
                storeSummaries = getStoresForType(deliveryType);
                final Context context = getContext();
                if (context != null && storeSummaries.size() > 0) {
                    Variant variant = this.variantAdapter.getSelectedVariant();
                    String variantId = (variant != null) ? "" + variant.getVariantId() : "";

                    AnalyticsTracker.INSTANCE.trackProductImpressions(
                            context,
                            catalogItemId,
                            variantId,
                            currentDeliveryTabName(),
                            storeSummaries,
                            getScreenName()
                    );
                    return true;
                }
            }
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG4, e.toString());
        }
        return false;
    }

    /**
     * Asks the child list for the given delivery type for its built rows; an unexpected type gives
     * an empty list.
     */
    private List<StoreSummary> getStoresForType(DeliveryType deliveryType) {
        switch (deliveryType) {
            case NOW:
                return nowStoreListFragment.buildStoreRows();
            case LATER:
                return laterStoreListFragment.buildStoreRows();
            case SHIP:
                return shipStoreListFragment.buildStoreRows();
            default:
                return new ArrayList<>();
        }
    }

    /**
     * Acts only while the NOW tab (position 0) is selected and the NOW list exists. With ETAs
     * loaded, it collects that list's store ids as strings.
     */
    private void trackNowTabStores() {
        // Make sure we're in NOW delivery tab
        if (deliveryTabs != null && nowStoreListFragment != null
                && deliveryTabs.getSelectedTabPosition() == 0) {
            List<String> storeIds = new ArrayList<>();
            if (App.getInstance().hasEtas()) {
                for (Availability availability : nowStoreListFragment.getAvailabilities()) {
                    storeIds.add(availability.getStoreId() + "");
                }
            }
        }
    }

    /**
     * Picks the delivery tab for a newly applied variant from the three availability lists,
     * checking NOW, then LATER, then SHIP. With a display price from the arguments, a tab
     * qualifies only if it holds an availability at that price; without one, any non-empty tab
     * qualifies. For example, with no price, an empty NOW list and two LATER entries, tab 1 is
     * chosen. If no tab qualifies, the current tab stays. When shouldTrack is set, the chosen
     * list's stores are tracked and hasAvailableStores takes the result.
     */
    private void selectDefaultTab(String displayPrice, List<Availability> nowAvailabilities,
                                  List<Availability> laterAvailabilities, List<Availability> shipAvailabilities,
                                  boolean shouldTrack) {
        if (Tools.notEmpty(this.displayPrice)) {
            boolean nowAvailExists = CatalogTools.getAvailabilityForPrice(this.nowAvailabilities, this.displayPrice) != null;
            boolean laterAvailExists = CatalogTools.getAvailabilityForPrice(this.laterAvailabilities, this.displayPrice) != null;
            boolean shipAvailExists = CatalogTools.getAvailabilityForPrice(this.shipAvailabilities, this.displayPrice) != null;

            if (nowAvailExists && !this.nowAvailabilities.isEmpty() && !nowAvailabilities.isEmpty()) {
                this.selectTab(0, shouldTrack);
                if (shouldTrack) {
                    this.hasAvailableStores = trackAvailableStores(DeliveryType.NOW, this.nowAvailabilities);
                }
            } else if (laterAvailExists && !this.laterAvailabilities.isEmpty() && !laterAvailabilities.isEmpty()) {
                this.selectTab(1, shouldTrack);
                if (shouldTrack) {
                    this.hasAvailableStores = trackAvailableStores(DeliveryType.LATER, this.laterAvailabilities);
                }
            } else if (shipAvailExists && !this.shipAvailabilities.isEmpty() && !shipAvailabilities.isEmpty()) {
                this.selectTab(2, shouldTrack);
                if (shouldTrack) {
                    this.hasAvailableStores = trackAvailableStores(DeliveryType.SHIP, this.shipAvailabilities);
                }
            }
        } else {
            // Default to NOW tab if available, then fall back to LATER if available,
            // then fall back to SHIP
            if (!this.nowAvailabilities.isEmpty() && !nowAvailabilities.isEmpty()) {
                this.selectTab(0, shouldTrack);
                if (shouldTrack) {
                    this.hasAvailableStores = trackAvailableStores(DeliveryType.NOW, this.nowAvailabilities);
                }
            } else if (!this.laterAvailabilities.isEmpty() && !laterAvailabilities.isEmpty()) {
                this.selectTab(1, shouldTrack);
                if (shouldTrack) {
                    this.hasAvailableStores = trackAvailableStores(DeliveryType.LATER, this.laterAvailabilities);
                }
            } else if (!this.shipAvailabilities.isEmpty() && !shipAvailabilities.isEmpty()) {
                this.selectTab(2, shouldTrack);
                if (shouldTrack) {
                    this.hasAvailableStores = trackAvailableStores(DeliveryType.SHIP, this.shipAvailabilities);
                }
            }
        }
    }

    /**
     * Selects the tab and shows its store list directly, with trackAvails false; a missing tab
     * index does nothing. userSelection decides whether the timing analytics are sent.
     */
    private void selectTab(int index, boolean userSelection) {
        TabLayout.Tab now = deliveryTabs.getTabAt(index);
        if (now != null) {
            now.select();
            showStoreTabFragment(index, userSelection, false);
        }
    }

    /**
     * Shows the store list for the tab position and hides the other two with a quick fade.
     * Analytics are sent only when isVariantSwitch is set. Store impressions come from the list's
     * own rows only when trackAvails is set, which only the tab tap listener passes. The timing
     * type sent is "asap", "scheduled" or "shipping". An IndexOutOfBoundsException from the
     * selected variant id is logged.
     */
    private void showStoreTabFragment(int index, boolean isVariantSwitch, boolean trackAvails) {
        switch (index) {
            case 0:
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.anim_fast_fade_in, R.anim.anim_fast_fade_out)
                        .show(nowStoreListFragment)
                        .hide(laterStoreListFragment)
                        .hide(shipStoreListFragment)
                        .commit();
                if (isVariantSwitch) {
                    if (trackAvails) {
                        trackAvailableStores(DeliveryType.NOW, null);
                    }
                    trackNowTabStores();
                    try {
                        AnalyticsTracker.INSTANCE.trackTimingSelected(requireContext(), String.valueOf(catalogItem.getCatalogItemId()),
                                variantAdapter.getSelectedVariantId(), "asap", getScreenName());
                    } catch (IndexOutOfBoundsException e) {
                        Log.e(TAG4, e.toString());
                    }
                }
                break;
            case 1:
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.anim_fast_fade_in, R.anim.anim_fast_fade_out)
                        .hide(nowStoreListFragment)
                        .show(laterStoreListFragment)
                        .hide(shipStoreListFragment)
                        .commit();
                if (isVariantSwitch) {
                    if (trackAvails) {
                        trackAvailableStores(DeliveryType.LATER, null);
                    }
                    try {
                        AnalyticsTracker.INSTANCE.trackTimingSelected(requireContext(), String.valueOf(catalogItem.getCatalogItemId()),
                                variantAdapter.getSelectedVariantId(), "scheduled", getScreenName());
                    } catch (IndexOutOfBoundsException e) {
                        Log.e(TAG4, e.toString());
                    }
                }
                break;
            case 2:
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.anim_fast_fade_in, R.anim.anim_fast_fade_out)
                        .hide(nowStoreListFragment)
                        .hide(laterStoreListFragment)
                        .show(shipStoreListFragment)
                        .commit();
                if (isVariantSwitch) {
                    if (trackAvails) {
                        trackAvailableStores(DeliveryType.SHIP, null);
                    }
                    try {
                        AnalyticsTracker.INSTANCE.trackTimingSelected(requireContext(), String.valueOf(catalogItem.getCatalogItemId()),
                                variantAdapter.getSelectedVariantId(), "shipping", getScreenName());
                    } catch (IndexOutOfBoundsException e) {
                        Log.e(TAG4, e.toString());
                    }
                }
                break;
        }
    }

    /**
     * Declining the split prompt on a gift cart only sends analytics; nothing is added.
     */
    private void trackGiftDeclined(CartItem catalogItem, Availability availability, List<String> uniqStores) {
        AnalyticsTracker.INSTANCE.trackSplitCartDeclined(
                requireContext(),
                String.valueOf(catalogItem.getCatalogItemId()),
                String.valueOf(availability.getStoreId()),
                uniqStores,
                getScreenName());
    }

    /**
     * Accepting the split prompt on a gift cart clears the cart's gift flag. The popup is then
     * shown and the item added, as in an ordinary add.
     */
    private void addGiftItemToCart(CartItem catalogItem, Availability availability, List<String> uniqStores,
                                   Cart cart, Variant variant, int storeId, DeliveryType deliveryType) {
        AnalyticsTracker.INSTANCE.trackSplitCartAccepted(requireContext(), String.valueOf(catalogItem.getCatalogItemId()),
                String.valueOf(availability.getStoreId()), uniqStores, getScreenName());
        cart.setIsGift(false);
        variant.setDisplayName(productName);
        showAddedPopup(variant, availability);
        addItemToCart(catalogItem, variant, availability, storeId, deliveryType);
    }

    /**
     * Accepting the split prompt on a regular cart records the tap, shows the popup and adds the
     * item.
     */
    private void proceedSplitOrder(CartItem catalogItem, Availability availability, List<String> uniqStores,
                                   Variant variant, int storeId, DeliveryType deliveryType) {
        ForterTracker.trackTap("SPLIT_ORDER");
        AnalyticsTracker.INSTANCE.trackSplitCartAccepted(requireContext(), String.valueOf(catalogItem.getCatalogItemId()),
                String.valueOf(availability.getStoreId()), uniqStores, getScreenName());
        variant.setDisplayName(productName);
        showAddedPopup(variant, availability);
        addItemToCart(catalogItem, variant, availability, storeId, deliveryType);
    }

    /**
     * Declining keeps the cart with its current stores: the tap and the decline are recorded, and
     * the item is not added.
     */
    private void proceedSingleStoreOrder(CartItem catalogItem, Availability availability, List<String> uniqStores) {
        ForterTracker.trackTap("NOT_SPLIT_ORDER");
        AnalyticsTracker.INSTANCE.trackSplitCartDeclined(requireContext(), String.valueOf(catalogItem.getCatalogItemId()),
                String.valueOf(availability.getStoreId()), uniqStores, getScreenName());
    }

    /**
     * Handles an add from a store list. For items in category 4 with A/B tests loaded, it records
     * an upsell candidate from the same store at the price-tier volume of the selected volume.
     * When an add-on id is known, it prefetches add-ons for the store into shelfItems. It then
     * builds the cart item. If the store would split delivery, a modal decides what happens;
     * otherwise the popup is shown and the item is added. A null variant or availability gives an
     * error toast.
     */
    private void addToCart(int quantity, Variant selectedVariant, Availability selectedAvailability,
                            int storeId, DeliveryType deliveryType) {
        if (App.getInstance().getToggles().getAbTests() != null && this.catalogItem.isItemInCategory(4)) {
            CartItem cartItem = findCartItemForVolume(App.getInstance().getAnalyticsSession().getPriceTier(selectedVariant.getVolume()),
                    selectedAvailability.getStoreId());
            if (mActivity != null && cartItem != null && selectedAvailability.getPriceRaw() != null) {
                App.getInstance().getAnalyticsSession().putUpsellItem(selectedAvailability.getItemId(), cartItem);
                // The difference is sent in cents: an upsell at 24.99 against a selected 19.99
                // gives 500.
                double costDiff = cartItem.getUnitPriceRaw() - selectedAvailability.getPriceRaw();
                AnalyticsTracker.INSTANCE.trackVariantUpsellEligible(mActivity, getScreenName(), selectedAvailability.getStoreId(),
                        selectedAvailability.getItemId(), cartItem.getItemId(),
                        Math.round(costDiff *100));
            }
        }

        // A tap to add an item prefetches the related add-ons in the background.
        if (mActivity != null && this.zennetraApi != null && this.addOnItemId != -1) {
            CatalogResponse response = new CatalogResponse();
            List<Facet> facets = new ArrayList<>();
            // The query filters on the "tid" facet with the add-on id, asks for page 1 with five
            // items, and is limited to the chosen store.
            facets.add(new Facet("tid", this.addOnItemId + ""));
            response.importFacets(facets, false);
            this.zennetraApi.facetedCatalog(response, 1, 5,
                    this.addOnFilterEnabled, selectedAvailability.getStoreId(), this.catalogCallback);
        }

        // Create Cart Item
        if (selectedVariant != null && selectedAvailability != null) {
            CartItem cartItem = new CartItem();
            cartItem.setItemId(selectedAvailability.getItemId());
            cartItem.setCatalogItemId(catalogItem.getCatalogItemId());
            cartItem.setVariantId(selectedVariant.getVariantId());
            cartItem.setName(catalogItem.getName());
            cartItem.setProductName(catalogItem.getName());
            cartItem.setUnitPrice(selectedAvailability.getPrice());
            cartItem.setImageUrl(catalogItem.getImageUrl());
            cartItem.setStoreId(selectedAvailability.getStoreId());
            cartItem.setStoreName(selectedAvailability.getStoreName());
            cartItem.setAvailable(true);
            cartItem.setVolume(selectedVariant.getShortDescription());
            cartItem.setQuantity(quantity);
            cartItem.setBrandName(catalogItem.getBrandName());
            cartItem.setCategoryPath(catalogItem.getCategoryPath());
            cartItem.setUnitPriceRaw(selectedAvailability.getPriceRaw());
            // A badge label from the arguments is copied onto the cart item as its only badge.
            if (badgeLabel != null && !badgeLabel.isEmpty()) {
                ArrayList<Badge> badges = new ArrayList<>();
                badges.add(new Badge(badgeLabel, "", 0));
                cartItem.setBadges(badges);
            }

            Cart cart = App.getInstance().getCart();
            // Each store pair is turned into text with String.valueOf for the split analytics.
            List<String> uniqStoresStrings = new ArrayList<>();
            for (Pair<Integer, String> store : cart.getUniqueStoresAsPairList()) {
                uniqStoresStrings.add(String.valueOf(store));
            }
            // The split-delivery prompt appears when checkForSplitDelivery is true for this store;
            // the cart's gift flag chooses which accept and decline actions it runs.
            if (cart.checkForSplitDelivery(cartItem.getStoreId())) {
                AnalyticsTracker.INSTANCE.trackSplitCartDisplayed(
                        requireContext(),
                        String.valueOf(cartItem.getCatalogItemId()),
                        String.valueOf(selectedAvailability.getStoreId()),
                        uniqStoresStrings,
                        getScreenName()
                );
                if (cart.isAGift()) {
                    UITools.orderModalSplit(mActivity,
                            cart.getUniqueStoresAsPairList(),
                            true,
                            () -> addGiftItemToCart(cartItem, selectedAvailability, uniqStoresStrings, cart, selectedVariant, storeId, deliveryType),
                            () -> trackGiftDeclined(cartItem, selectedAvailability, uniqStoresStrings));
                } else {
                    UITools.orderModalSplit(mActivity,
                            cart.getUniqueStoresAsPairList(),
                            false,
                            () -> proceedSplitOrder(cartItem, selectedAvailability, uniqStoresStrings, selectedVariant, storeId, deliveryType),
                            () -> proceedSingleStoreOrder(cartItem, selectedAvailability, uniqStoresStrings));
                }
            } else {
                // Render pop-up
                selectedVariant.setDisplayName(productName);
                showAddedPopup(selectedVariant, selectedAvailability);

                // Add to cart
                addItemToCart(cartItem, selectedVariant, selectedAvailability, storeId, deliveryType);
            }
        } else {
            UITools.shortToast(getString(R.string.pdp_error_add_to_cart));
        }
    }

    /**
     * Builds a one-unit cart item for a variant whose volume exactly equals the given value and
     * that is sold at the store. The break leaves only the availability loop, so a later variant
     * with the same volume replaces an earlier match. A null volume, or no match, gives null.
     */
    private CartItem findCartItemForVolume(Double volume, int storeId) {
        if (volume == null) {
            return null;
        }
        CartItem cartItem = null;
        for (Variant v : this.variants) {
            if (v.getVolume() == volume.doubleValue()) {
                for (Availability avail : v.getAvailabilities()) {
                    if (avail.getStoreId() == storeId) {
                        cartItem = new CartItem();
                        cartItem.setItemId(avail.getItemId());
                        cartItem.setQuantity(1);
                        cartItem.setUnitPriceRaw(avail.getPriceRaw());
                        cartItem.setVolume(v.getFormattedVolume());
                        cartItem.setStoreId(storeId);
                        break;
                    }
                }
            }
        }
        return cartItem;
    }

    /**
     * Adds the item with its own quantity, then reports the add with a timing string taken from
     * the selected tab. Position 0 gives "asap", 1 and 2 give "scheduled", and anything else, such
     * as -1 with no tab selected, gives "unknown".
     */
    private void addItemToCart(CartItem cartItem, Variant variant, Availability availability, int storeId, DeliveryType deliveryType) {
        App.getInstance().getCart().addToCart(getContext(), cartItem, cartItem.getQuantity(), false);

        String delivTypeString = "asap";
        switch (this.deliveryTabs.getSelectedTabPosition()) {
            case 0:
                delivTypeString = "asap";
                break;
            case 1: case 2:
                delivTypeString = "scheduled";
                break;
            default:
                delivTypeString = "unknown";
                break;
        }
        if (mActivity != null) {
            AnalyticsTracker.allAddToCart(
                    mActivity,
                    this.catalogItem,
                    cartItem,
                    variant,
                    availability,
                    cartItem.getQuantity(),
                    storeId,
                    delivTypeString,
                    deliveryType,
                    getScreenName(),
                    ""
            );
        }
    }

    /**
     * Fades in a dim overlay and pops the added-to-cart card from nothing to 110 percent, over 800
     * ms when an add-on id is known and 500 ms otherwise. When the pop ends, a chain starts: the
     * card settles to 100 percent, the cart badge pulses, and the end of the badge pulse hides the
     * popup.
     */
    private void showAddedPopup(Variant selectedVariant, Availability selectedAvailability) {

        transLayout.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation;
        alphaAnimation = new AlphaAnimation(0.0f, 1.0f); //FADE IN
        alphaAnimation.setDuration(addOnItemId > -1 ? 800 : 500);
        transLayout.startAnimation(alphaAnimation);

        addedToCartPopup.setVisibility(View.VISIBLE);
        /* The 0.5f's refer to the pivot position, small being left / top and bigger ones right / bottom */
        final ScaleAnimation scaleAnimation = new ScaleAnimation(
                0.0f, 1.1f, 0.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                settlePopupScale();
                pulseCartBadge();
                // Add-ons are considered only when an add-on id is known. If the add-on list has
                // answered and the category is not a favorite, two or more items are posted as a
                // ShowAddOnsEvent and the category is recorded as recent; fewer items are only
                // tracked as not shown. A favorite category shows nothing. If no answer has
                // arrived yet, a timeout is tracked.
                if (addOnItemId > -1) {
                    if (hasShelfItems) {
                        if (!(shelfItems.size() >= 2) &&
                                !App.getInstance().getFavoriteCategoryIds().contains(categoryId)) {
                            AnalyticsTracker.INSTANCE.trackAddOnsShown(requireContext(), getScreenName(), false,
                                    String.valueOf(catalogItem.getCatalogItemId()), shelfItems);
                        } else if (shelfItems.size() >= 2 &&
                                !App.getInstance().getFavoriteCategoryIds().contains(categoryId)) {
                            App.getInstance().addRecentCategoryId(categoryId);
                            eventBus.post(new ShowAddOnsEvent(
                                    (ArrayList<CatalogItem>) shelfItems,
                                    selectedVariant,
                                    Tools.getTopCat(catalogItem.getCategoryPath()),
                                    selectedAvailability,
                                    catalogItem)
                            );
                            AnalyticsTracker.INSTANCE.trackAddOnsShown(requireContext(), getScreenName(), true,
                                    String.valueOf(catalogItem.getCatalogItemId()), shelfItems);
                        }
                    } else {
                        AnalyticsTracker.INSTANCE.trackAddOnsTimeout(requireContext(), getScreenName(),
                                String.valueOf(catalogItem.getCatalogItemId()));
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        addedToCartPopup.startAnimation(applyAnimationSettings(scaleAnimation, addOnItemId > -1 ? 800 : 500));
    }

    /**
     * Shrinks the card from 110 to 100 percent about its center over 200 ms, finishing the pop.
     */
    private void settlePopupScale() {
        // The 0.5f's refer to the pivot position, small being left / top and bigger ones right / bottom
        final ScaleAnimation settleAnimation = new ScaleAnimation(
                1.1f, 1.0f, 1.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        addedToCartPopup.startAnimation(applyAnimationSettings(settleAnimation,200));
    }

    /**
     * Offers quantities from 1 up to the stock on hand, capped at 50: stock 80 lists "1" to "50",
     * and stock 0 lists none. The current quantity becomes a zero-based index, so a quantity of 3
     * selects the entry "3" at index 2.
     */
    @Subscribe
    public void onQuantitySelectionEvent(OpenQuantitySelectorEvent event) {
        final int MAX_QUANTITY = 50;
        int maxQuantity = event.getQuantityOnHand();
        if (maxQuantity > MAX_QUANTITY)
            maxQuantity = MAX_QUANTITY;

        List<String> quantityLabels = new ArrayList<>();
        for (int i = 0; i < maxQuantity; i++) {
            quantityLabels.add(String.valueOf(i + 1));
        }
        int selected = event.getCurrentQuantity() - 1;
        showQuantityPicker(quantityLabels, selected, event.getItemId(), DeliveryType.valueOf(event.getReturnDeliveryType().name()));
    }

    /**
     * Builds a bottom sheet in which tapping the header dismisses the dialog. The adapter receives
     * the dialog, the item id, the delivery type and the bus.
     */
    private void showQuantityPicker(List<String> quantityLabels, int selected,
                                    int itemId, DeliveryType deliveryType) {
        final BottomSheetDialog dialog = new BottomSheetDialog(mActivity);
        final View view = getLayoutInflater().inflate(R.layout.bottomsheet_quantity, null);

        View headerLabel = view.findViewById(R.id.quantity_selector_label);
        headerLabel.setOnClickListener(v -> dialog.dismiss());
        RecyclerView recyclerView = view.findViewById(R.id.quantity_options_recycler);
        QuantityAdapter adapter = new QuantityAdapter(mActivity, dialog, quantityLabels,
                selected, itemId, deliveryType, this.eventBus);
        recyclerView.setAdapter(adapter);

        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Refreshes the toolbar cart counter, then grows it to 150 percent about a pivot at its right
     * edge, one height above its top. pulseTextView then shrinks it back and hides the popup.
     * Without a MainActivity nothing happens, and without a badge view the chain stops here.
     */
    private void pulseCartBadge() {
        final MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity == null)
            return;
        mainActivity.updateCartCounter();
        final TextView badge = mainActivity.getCartCounterView();
        final ScaleAnimation scaleAnimation = new ScaleAnimation(
                1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, -1);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                pulseTextView(badge);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        if (badge != null)
            badge.startAnimation(applyAnimationSettings(scaleAnimation, getResources().getInteger(R.integer.anim_duration)));
    }

    /**
     * Reverses the badge pulse, from 150 back to 100 percent; when it ends, the added-to-cart
     * popup is hidden. The duration falls back to 300 ms if the resource lookup throws
     * IllegalStateException.
     */
    private void pulseTextView(final TextView textView) {
        final ScaleAnimation scaleAnimation = new ScaleAnimation(
                1.5f, 1.0f, 1.5f, 1.0f, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, -1);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                hideAddedPopup();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        int duration = 300;
        try {
            duration = mActivity.getResources().getInteger(R.integer.anim_duration);
        } catch (IllegalStateException e) {
            Log.e(TAG4, e.toString());
        }
        textView.startAnimation(applyAnimationSettings(scaleAnimation, duration));
    }

    /**
     * Sets both views to GONE, then runs a fade-out on the overlay and a shrink to zero on the
     * card. If anything throws, both views are still left GONE.
     */
    private void hideAddedPopup() {
        try {
            addedToCartPopup.setVisibility(View.GONE);
            transLayout.setVisibility(View.GONE);
            AlphaAnimation closeAnimation = new AlphaAnimation(1.0f, 0.0f); //FADE out
            closeAnimation.setDuration(getResources().getInteger(R.integer.anim_duration));
            closeAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            transLayout.startAnimation(closeAnimation);

            ScaleAnimation scaleAnimation = new ScaleAnimation(
                    1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            addedToCartPopup.startAnimation(applyAnimationSettings(scaleAnimation, 200));
        } catch (Exception e) {
            Log.e(TAG4, e.toString());
            addedToCartPopup.setVisibility(View.GONE);
            transLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the duration, an accelerate-decelerate curve and fillAfter, so the view keeps the last
     * frame (such as the 110 percent scale) until the next animation starts.
     */
    private Animation applyAnimationSettings(Animation animation, int duration) {
        animation.setDuration(duration);
        animation.setFillAfter(true);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        return animation;
    }

    @Subscribe
    public void onAddToCartEvent(AvailabilityEvent event) {
        // Adds only when the variant adapter has a selected variant. The quantity, availability,
        // store and delivery type all come from the event.
        Variant selectedVariant = this.variantAdapter.getSelectedVariant();
        if (selectedVariant != null) {
            addToCart(event.getQuantity(), selectedVariant, event.getAvailablity(), event.getStoreId(), event.getDeliveryType());
        }
    }

    @Subscribe
    public void onPDPVariantChangeEvent(CountFlagHolder countFlagHolder) {
        // Variant changes are applied on the UI thread, because they update views and run fragment
        // transactions; without an activity they are dropped.
        if (mActivity != null)
            mActivity.runOnUiThread(() -> onVariantChanged(countFlagHolder));
    }

    private void onVariantChanged(CountFlagHolder countFlagHolder) {
        applyVariantSelection(countFlagHolder);
    }

    // Add-On collection loaded
    @Subscribe
    public void onPelreTroReturnedEvent(ValueWithFlag valueWithFlag) {
        // Stores the add-on collection id and the filter flag passed to the add-on query. From
        // then on, addToCart prefetches add-ons and the popup runs its add-on step.
        this.addOnItemId = valueWithFlag.getValue();
        this.addOnFilterEnabled = valueWithFlag.getFlag();
    }

    @Subscribe
    public void onGaQuantityChangePostEvent(GaQuantityChangePostEvent changedEvent) {
        // Tracks a quantity change from a store list, with the selected variant id and the old and
        // new quantities.
        AnalyticsTracker.INSTANCE.trackQuantitySelected(
                this.mActivity,
                this.catalogItemId,
                this.variantAdapter.getSelectedVariantId(),
                changedEvent.getStoreId(),
                changedEvent.getPriorQuantity(),
                changedEvent.getNewQuantity(),
                getScreenName()
        );

    }

    @Override
    public boolean isScrolledToTop() {
        // At the top when the view cannot scroll any further up; a missing scroll view counts as
        // being at the top.
        return scrollView != null ? !scrollView.canScrollVertically(-1) : true;
    }

    @Subscribe
    public void receivedAlsoViewedEvent(CatalogItemListResponse response) {
        // The shelf is shown from whatever list the response holds; a failure is then only logged.
        showShelves(response.getCatalogItems());
        if (!response.isSuccessful()) {
            Log.d(TAG4, "Also Viewed Error: " + response.getErrorMessage());
        }
    }

    @Override
    public void scrollToTop(boolean animate) {
        if (scrollView != null) {
            if (animate) {
                scrollView.smoothScrollTo(0, 0);
            } else {
                scrollView.scrollTo(0, 0);
            }
        }
    }

    @Override
    public void onWriteReviewRequested(CatalogItem catalogItem) {
        // Needs both the item and an activity. It tracks the click, then opens the review screen
        // for the item.
        if (catalogItem != null && mActivity != null) {
            AnalyticsTracker.trackWriteReviewClick(mActivity, getScreenName(), "" + catalogItem.getCatalogItemId());
            mActivity.openReviewForItem(catalogItem);
        }
    }

    @Override
    public void onSortSelected(ReviewTools.Sort sort) {
        // Keeps the new sort and reloads the first page of five reviews with it. The answer
        // replaces the shown reviews through reviewCallback, and later show-all screens open with
        // this sort.
        AnalyticsTracker.trackReviewSort(mActivity, getScreenName(), this.catalogItemId, sort);
        this.reviewSort = sort;
        loadProductReviews(catalogItem.getCatalogItemId(), 1, 5, this.reviewSort);
    }

    /**
     * Returns null as Kotlin Unit, so the method can serve as the adapter's Kotlin function
     * callback.
     */
    public Unit onShelfItemClicked(String shelfName, Integer index, Impressionable item) {
        trackShelfItemClick(shelfName, index, item);
        return null;
    }

    /**
     * Only catalog items are tracked. The zero-based index becomes a one-based position (0 gives
     * 1), and a suggest path is built from the item id.
     */
    private Unit trackShelfItemClick(String shelfName, Integer index, Impressionable impressionable) {
        if (impressionable instanceof CatalogItem) {
            AnalyticsTracker.INSTANCE.trackShelfImpressionWithSearch(
                    getScreenName(),
                    shelfName,
                    AnalyticsTracker.ViewType.SHELF,
                    (CatalogItem) impressionable,
                    index + 1,
                    1,
                    "/suggest?id=" + ((CatalogItem) impressionable).getCatalogItemId());
        }
        return null;
    }

    public Unit onSuggestionItemClicked(String shelfName, Integer index, Impressionable impressionable) {
        trackSuggestionItemClick(shelfName, index, impressionable);
        return null;
    }

    /**
     * Same values as trackShelfItemClick, but sent as an indexed shelf click event.
     */
    private Unit trackSuggestionItemClick(String shelfName, Integer index, Impressionable impressionable) {
        if (impressionable instanceof CatalogItem) {
            AnalyticsTracker.INSTANCE.trackShelfClickIndexed(
                    getScreenName(),
                    shelfName,
                    AnalyticsTracker.ViewType.SHELF,
                    (CatalogItem) impressionable,
                    index + 1,
                    1,
                    "/suggest?id=" + ((CatalogItem) impressionable).getCatalogItemId());
        }
        return null;
    }
}
