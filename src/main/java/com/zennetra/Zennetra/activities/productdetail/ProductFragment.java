/*
 * Shows one catalog product. Once the image view is laid out, it requests the item and then fills
 * in the name, image, badge or deal icon, attributes, description, ratings, recommendations and a
 * variant strip. Three store-list child fragments sit in one container and are switched by the
 * now, later and ship tabs. Data arrives as Otto bus events. A retrieved item drives updateView. A
 * variant change splits that variant's availabilities by fulfillment mode, posts them to the child
 * fragments and picks a default tab. The child attach events rebuild the view from cached values
 * after a pause. Adding to cart may first ask about a split order, then adds the item, runs a
 * chained popup and cart-icon animation and logs analytics. Impression flags, cached item data and
 * the selected variant position are shared across these handlers and reset in onPause.
 */
package com.zennetra.Zennetra.activities.productdetail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.text.Layout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.activities.login.LoginActivity;
import com.zennetra.Zennetra.activities.main.MainActivity;
import com.zennetra.Zennetra.activities.main.tabs.BaseFragment;
import com.zennetra.Zennetra.adapters.StaticProductAdapter;
import com.zennetra.Zennetra.analytics.AnalyticsHelper;
import com.zennetra.Zennetra.analytics.ApHelper;
import com.zennetra.Zennetra.analytics.ForterHelper;
import com.zennetra.Zennetra.analytics.PdpImpression;
import com.zennetra.Zennetra.events.AddToCartEvent;
import com.zennetra.Zennetra.events.CatalogItemRetrievedEvent;
import com.zennetra.Zennetra.events.ChangeAvailableNowStoresEvent;
import com.zennetra.Zennetra.events.ChangeAvailableScheduledStoresEvent;
import com.zennetra.Zennetra.events.ChangeAvailableShippingStoresEvent;
import com.zennetra.Zennetra.events.EtaReturnedEvent;
import com.zennetra.Zennetra.events.GaQuantityChangePostEvent;
import com.zennetra.Zennetra.events.ItemDataLoadedEvent;
import com.zennetra.Zennetra.events.LaterFragmentAttachedEvent;
import com.zennetra.Zennetra.events.NowFragmentAttachedEvent;
import com.zennetra.Zennetra.events.OpenQuantitySelectorEvent;
import com.zennetra.Zennetra.events.PDPVariantChangeEvent;
import com.zennetra.Zennetra.events.PostAvailableStoreUpdateForTracking;
import com.zennetra.Zennetra.events.ReceivedAlsoViewedEvent;
import com.zennetra.Zennetra.events.ShipFragmentAttachedEvent;
import com.zennetra.Zennetra.events.YotpoRatingEvent;
import com.zennetra.Zennetra.model.Cart;
import com.zennetra.Zennetra.model.CatalogItem;
import com.zennetra.Zennetra.model.Facet;
import com.zennetra.Zennetra.model.FacetIntent;
import com.zennetra.Zennetra.model.ProductAttribute;
import com.zennetra.Zennetra.model.Store;
import com.zennetra.Zennetra.model.Availability;
import com.zennetra.Zennetra.model.Badge;
import com.zennetra.Zennetra.model.Brand;
import com.zennetra.Zennetra.model.CartItem;
import com.zennetra.Zennetra.model.Variant;
import com.zennetra.Zennetra.ui.StandardDivider;
import com.zennetra.Zennetra.util.CatalogTools;
import com.zennetra.Zennetra.util.OrderTools;
import com.zennetra.Zennetra.util.Tools;
import com.zennetra.Zennetra.util.UITools;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProductFragment extends BaseFragment {

    public static final String TAG = ProductFragment.class.getName();
    private ImageView mImageView;

    /**
     * Argument keys written by newInstance and read back in onCreate; onCreate treats each of them
     * as optional.
     */
    private static final String CATALOG_ITEM_ID = "product_id";
    private static final String PRODUCT_NAME = "product_name";
    private static final String BADGE_LABEL = "badge_label";
    /**
     * Upper bound on the rows the quantity selector offers, however large the quantity on hand is.
     */
    private static final int MAX_QUANTITY_FOR_SELECTOR = 50;

    private String mDefaultCatalogItemImageUrl;
    private String mCatalogItemId;
    private String mName;
    private String mBadgeLabel;
    /**
     * Code given to the badge built from mBadgeLabel when adding to cart; it starts at 0 and this
     * class assigns it nowhere else.
     */
    private int mBadgeCode = 0;
    private boolean isFavorite;
    /**
     * Set in onPause; while it is true, allChildrenFragmentLoaded waits for all three store
     * fragments to attach again and then rebuilds the view from the cached values below.
     */
    private boolean mFragmentWasPaused = false;
    /**
     * Last rating shown by updateRatings, replayed after a pause; an empty percentage string means
     * no rating was received, and -1 marks the star values as unset.
     */
    private String mCachePercentageDisplay = "";
    private int mCacheNumberStars = -1;
    private double mCacheHalfStars = -1;
    private boolean mCachedFavorite = false;
    /**
     * Item after unavailable variants were removed, as last passed through updateView; mItem keeps
     * the item exactly as retrieved, and several click handlers and analytics calls read mItem
     * instead.
     */
    private CatalogItem mCachedCatalogItem;
    private CatalogItem mItem;
    /**
     * Variant list that onPDPVariantChangeEvent indexes into. itemRetrieved sets it from the
     * merged variants, and updateView then replaces it with the filtered item's variants.
     */
    private List<Variant> mVariants;
    private View mAddedToCartPopupView;
    private View mTransLayout;

    private RecyclerView mVariantsRecyclerView;
    private RecyclerView mAttributesRecycler;
    private RecyclerView mAlsoViewedRecycler;

    private LatLng mCurrentLocation;

    private VariantAdapter mVariantAdapter;
    private StaticProductAdapter mAlsoViewedAdapter;

    private List<CatalogItem> mCachedAlsoViewed;
    /**
     * Each flag is set when the matching store fragment posts its attached event and is cleared in
     * onPause; the post-pause rebuild runs only once all three are true.
     */
    private boolean mNowAttachedAfterResume = false;
    private boolean mLaterAttachedAfterResume = false;
    private boolean mShipAttachedAfterResume = false;
    /**
     * True once a store impression was logged for the current variant.
     * onAvailableStoreUpdateForTracking logs only while it is false, and onPause and tracked
     * variant changes clear it.
     */
    private boolean mImpressionWasSent = false;

    private LinearLayout mContentView;
    private ImageView mFavoritesSelector;
    private TabLayout mDeliveryOptionsTabLayout;
    private ImageView mStar1;
    private ImageView mStar2;
    private ImageView mStar3;
    private ImageView mStar4;
    private ImageView mStar5;
    private TextView mRatingPercentage;
    private View mRootView;
    private boolean mIsUnavailable;
    /**
     * Variant position to reselect, with -1 meaning none chosen yet. onPause copies the adapter's
     * position here so the rebuild after resume selects the same variant.
     */
    private int mSelectedVariantPosition = -1;
    /**
     * True until the first updateView call that has variants; that call starts on the first deal
     * variant instead of the saved position.
     */
    private boolean mDefaultInitiallyToDeal = true;
    /**
     * Makes the first PDPVariantChangeEvent skip the image reload and the variant-selected
     * analytics.
     */
    private boolean mSkipDefaultLoad = true;
    /**
     * updateView previews at most this many attributes inline; longer lists are reached through
     * the show-all link.
     */
    private int mMaxPreviewAttributes = 7;
    private LinearLayout mVariantAndStoresLayout;
    private TextView mViewByBrand;
    private TextView mUnavailableTextView;
    private CardView mUnavailableLayout;
    private LinearLayout mProductDetailsLayout;
    private TextView mProductAttributesShowAll;
    private LinearLayout mProductAttributesLayout;
    private TextView mProductDescriptionTitle;
    private TextView mProductDescriptionText;
    private TextView mProductDescriptionViewFull;
    /**
     * Kept so that updateView and onPDPVariantChangeEvent can detach the exact listener instance
     * they attached earlier.
     */
    private TabLayout.OnTabSelectedListener mTabSelectedListener;
    private DeliverNowStoresFragment mDeliverNowStoreFragment;
    private DeliveryLaterStoresFragment mDeliveryLaterStoresFragment;
    private ShipStoresFragment mShipStoresFragment;


    /**
     * Packs the id, name and badge label as arguments. Retaining the instance keeps these fields,
     * including the cached item and the flags, across activity recreation while the view itself is
     * rebuilt.
     */
    public static ProductFragment newInstance(String catalogItemId, String catalogItemName, String badgeLabel) {
        ProductFragment frag = new ProductFragment();
        Bundle args = new Bundle();
        args.putString(CATALOG_ITEM_ID, catalogItemId);
        args.putString(PRODUCT_NAME, catalogItemName);
        args.putString(BADGE_LABEL, badgeLabel);
        frag.setArguments(args);
        frag.setRetainInstance(true);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing key leaves its field null. mCatalogItemId must still parse as an int later in
        // onCreateView.
        if (getArguments() != null) {
            if (getArguments().containsKey(CATALOG_ITEM_ID)) {
                mCatalogItemId = getArguments().getString(CATALOG_ITEM_ID);
            }
            if (getArguments().containsKey(PRODUCT_NAME)) {
                mName = getArguments().getString(PRODUCT_NAME);
            }
            if (getArguments().containsKey(BADGE_LABEL)) {
                mBadgeLabel = getArguments().getString(BADGE_LABEL);
            }
        }
        mToolbarMode = MainActivity.ToolbarMode.TITLE;

        // Location at creation time. onResume compares it with the current location to decide
        // whether the product must be reloaded.
        mCurrentLocation = App.get().getAddressForStoreResolution().getCoords();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_product, container, false);
        shouldHideServiceAlert(true);

        mContentView = mRootView.findViewById(R.id.product_content_view);
        mAddedToCartPopupView = mRootView.findViewById(R.id.added_to_cart_popup);
        mTransLayout = mRootView.findViewById(R.id.trans_layout);
        mUnavailableLayout = mRootView.findViewById(R.id.unavailable_message_layout);
        mVariantAndStoresLayout = mRootView.findViewById(R.id.product_variants_and_stores_layout);
        mViewByBrand = mRootView.findViewById(R.id.view_by_brand_link);
        mUnavailableTextView = mRootView.findViewById(R.id.unavailable_message);
        mProductDetailsLayout = mRootView.findViewById(R.id.product_details_layout);
        mAttributesRecycler = mRootView.findViewById(R.id.product_detail_attributes_recycler);

        mImageView = mRootView.findViewById(R.id.productImage);

        // The product is requested only after the image view's first layout. The listener removes
        // itself before requesting, so the request is made once per created view. Integer.valueOf
        // throws if the id is null or not a decimal number.
        mImageView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        mImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // Request the product once the image view has been laid out.
                        mActivity.product(ProductFragment.this, Integer.valueOf(mCatalogItemId));

                    }
                }
        );

        // The stars row stays hidden until updateRatings receives a non-zero rating.
        mRootView.findViewById(R.id.product_stars_layout).setVisibility(View.GONE);
        
        mStar1 = mRootView.findViewById(R.id.filled_star_1);
        mStar2 = mRootView.findViewById(R.id.filled_star_2);
        mStar3 = mRootView.findViewById(R.id.filled_star_3);
        mStar4 = mRootView.findViewById(R.id.filled_star_4);
        mStar5 = mRootView.findViewById(R.id.filled_star_5);
        mRatingPercentage = mRootView.findViewById(R.id.rating_text);
        mFavoritesSelector = mRootView.findViewById(R.id.favoriteImage);
        // The child store fragments are created in initialize, so updateView and the variant
        // handler depend on this call having run.
        initialize();
        return mRootView;
    }

    private void initialize() {
        // Content stays hidden behind the loading indicator until updateView finishes and posts
        // showLoading(false).
        mContentView.setVisibility(View.GONE);
        showLoading(true);

        mAddedToCartPopupView.setVisibility(View.GONE);
        mTransLayout.setVisibility(View.GONE);

        // Opens browse filtered by the item's brand.
        mViewByBrand.setOnClickListener(view -> {
            // Reads mItem at click time, so the link works only after itemRetrieved has stored the
            // item; updateView shows the link only when mItem has a brand.
            Brand brand = mItem.getBrand();
            if (brand != null) {
                mActivity.goToBrowse(new Facet("bid", brand.getBrandId() + ""), UITools.Content.BROWSE);
            }
        });

        // New child fragments are created on every view creation and added to the activity's
        // fragment manager under storeListFragment, in place of the ones an earlier view added or
        // the activity restored.
        mDeliverNowStoreFragment = DeliverNowStoresFragment.newInstance();
        mDeliveryLaterStoresFragment = DeliveryLaterStoresFragment.newInstance();
        mShipStoresFragment = ShipStoresFragment.newInstance();

        // Add all store fragments, leaving only the "now" one visible.
        try {
            // The removal is committed before the adds. Pending commits run in the order they are
            // made, so the container ends up holding only the three fragments created above.
            FragmentTransaction stale = getActivity().getSupportFragmentManager().beginTransaction();
            for (Fragment f : getActivity().getSupportFragmentManager().getFragments()) {
                if (f.getId() == R.id.storeListFragment) stale.remove(f);
            }
            stale.commit();
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.storeListFragment, mDeliverNowStoreFragment)
                    .commit();
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.storeListFragment, mDeliveryLaterStoresFragment)
                    .commit();

            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.storeListFragment, mShipStoresFragment)
                    .commit();

            // The hides are committed after the adds; until they run, all three fragments share
            // the container and show at once.
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .hide(mDeliveryLaterStoresFragment)
                    .commit();

            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .hide(mShipStoresFragment)
                    .commit();
        } catch (Exception e) {
            // A null host activity or a failed transaction is only logged, and the view carries on
            // without store lists.
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Rebuilds the whole product view from the item. It runs on first retrieval, after ETAs return
     * and in the post-pause rebuild. enableTracking is captured by the tab listener and passed on
     * to variant selection, so rebuilds called with false do not resend analytics.
     */
    public void updateView(final CatalogItem origitem, boolean isFavorite, boolean isUnavailable, final boolean enableTracking) {

        // Only the filtered item is shown and cached from here on; origitem is not read again.
        final CatalogItem item = CatalogTools.Companion.removeUnavailableVariants(origitem);

        mIsUnavailable = isUnavailable;
        mCachedCatalogItem = item;
        mCachedFavorite = isFavorite;
        // Views are looked up on every call because updateView can run against a root view created
        // again after a pause.
        mVariantsRecyclerView = mRootView.findViewById(R.id.variants_view);
        mDeliveryOptionsTabLayout = mRootView.findViewById(R.id.delivery_options_tab);
        TextView name = mRootView.findViewById(R.id.product_name);
        TextView badge = mRootView.findViewById(R.id.product_badge);
        ImageView dealIcon = mRootView.findViewById(R.id.product_image_deal_icon);

        mProductAttributesShowAll = mRootView.findViewById(R.id.product_attribute_show_all);
        mProductAttributesLayout = mRootView.findViewById(R.id.product_attributes_layout);
        mProductDescriptionTitle = mRootView.findViewById(R.id.product_description_label);
        mProductDescriptionText = mRootView.findViewById(R.id.product_description);
        mProductDescriptionViewFull = mRootView.findViewById(R.id.product_description_full);

        if (Tools.notEmpty(mCachedCatalogItem.getDetailsAttributes())) {

            mProductAttributesLayout.setVisibility(View.VISIBLE);
            // Example: with 5 attributes, all of them are listed and there is no show-all link;
            // with 12, the first 7 are listed and the link opens a screen holding all 12.
            if (mCachedCatalogItem.getDetailsAttributes().size() <= mMaxPreviewAttributes) {
                mProductAttributesShowAll.setVisibility(View.GONE);
                mAttributesRecycler.setAdapter(new ProductAttributeAdapter(mActivity, mCachedCatalogItem.getAttributeClassId(), mCachedCatalogItem.getDetailsAttributes(), false));
            }
            else {
                mProductAttributesShowAll.setVisibility(View.VISIBLE);
                mProductAttributesShowAll.setOnClickListener(v -> {
                    AnalyticsHelper.INSTANCE.gaPDPProductAttributeShowAll(mActivity, getScreenName(), mCatalogItemId);
                    mActivity.pushFragment(ProductAttributeFragment.newInstance(mCachedCatalogItem.getAttributeClassId(), mCachedCatalogItem.getCatalogItemId(), mCachedCatalogItem.getName(), mCachedCatalogItem.getImageUrl(), new ArrayList<>(mCachedCatalogItem.getDetailsAttributes())));
                });
                // All this pattern does is preview the first few.
                mAttributesRecycler.setAdapter(new ProductAttributeAdapter(mActivity, mCachedCatalogItem.getAttributeClassId(), mCachedCatalogItem.getDetailsAttributes().subList(0, mMaxPreviewAttributes), true));
            }
            // The recycler keeps its decorations across repeated updateView calls, so the divider
            // is added only when none is present.
            if (mAttributesRecycler.getItemDecorationCount() == 0) {
                mAttributesRecycler.addItemDecoration(new StandardDivider(mActivity));
            }
        }
        else {
            mProductAttributesLayout.setVisibility(View.GONE);
        }
        // The full-description screen receives a one-element list that holds only the description
        // attribute.
        mProductDescriptionViewFull.setOnClickListener(v -> {
            AnalyticsHelper.INSTANCE.gaPDPProductDescriptionReadFull(mActivity, getScreenName(), mCatalogItemId);
            mActivity.pushFragment(ProductAttributeFragment.newInstance(mCachedCatalogItem.getAttributeClassId(), mCachedCatalogItem.getCatalogItemId(), mCachedCatalogItem.getName(), mCachedCatalogItem.getImageUrl(), new ArrayList<>(Arrays.asList(mCachedCatalogItem.getDescriptionAttributes()))));
        });

        mProductDetailsLayout.setVisibility(View.VISIBLE);
        String catPath;
        final String catLink;
        // With no category path, the unavailable message uses a default label and the click
        // handler gets an empty link.
        if (Tools.notEmpty(item.getCategoryPath())) {
            catPath = item.getFormattedVarietal();
            catLink = item.getFormattedVarietalLink();
        } else {
            catPath = getString(R.string.v4_pdp_default_category_path);
            catLink = "";
        }

        if (!isUnavailable) {
            // Starts from a fresh empty adapter; variants are filled in further down, only when
            // the item has variants and is available.
            mVariantAdapter = new VariantAdapter(mActivity, new ArrayList<>());
            mVariantsRecyclerView.setAdapter(mVariantAdapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            mVariantsRecyclerView.setLayoutManager(layoutManager);

            boolean isPickup = (App.get().getSelectedFulfillmentType() == Tools.FulfillmentType.PICKUP);

            // Rebuild the now, later and shipping tabs.
            mDeliveryOptionsTabLayout.removeAllTabs();
            TabLayout.Tab tab1 = mDeliveryOptionsTabLayout.newTab().setText(R.string.v4_now_tab_label);
            TabLayout.Tab tab2 = mDeliveryOptionsTabLayout.newTab().setText(R.string.v4_later_tab_label);
            TabLayout.Tab tab3 = mDeliveryOptionsTabLayout.newTab().setText(R.string.v4_ship_tab_label);

            // The previous listener is detached before tabs are added. TabLayout selects the first
            // tab added to an empty layout, and that selection would otherwise switch stores and
            // log analytics.
            if (mTabSelectedListener != null) {
                mDeliveryOptionsTabLayout.removeOnTabSelectedListener(mTabSelectedListener);
            }

            mDeliveryOptionsTabLayout.addTab(tab1);
            mDeliveryOptionsTabLayout.addTab(tab2);

            boolean isDelivery = !isPickup;
            // The ship tab exists only outside pickup mode, so in pickup there is no position 2
            // and a request to select it changes nothing.
            if (isDelivery) {
                mDeliveryOptionsTabLayout.addTab(tab3);
            }

            // Tapping a tab switches the visible store list and, when tracking is on, logs an
            // impression from that fragment.
            mTabSelectedListener = new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    switchStoreFragment(tab.getPosition(), enableTracking, true);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            };
            mDeliveryOptionsTabLayout.addOnTabSelectedListener(mTabSelectedListener);

            // Toggles the field isFavorite, not the method parameter, and passes the new value to
            // favoritesTapped.
            mFavoritesSelector.setOnClickListener(view -> {
                mFavoritesSelector.setVisibility(View.VISIBLE);

                if (this.isFavorite) {
                    this.isFavorite = false;
                    mFavoritesSelector.setSelected(false);
                    favoritesTapped(this.isFavorite);
                } else {
                    this.isFavorite = true;
                    mFavoritesSelector.setSelected(true);
                    favoritesTapped(this.isFavorite);
                }
            });

            // All three store lists receive the item's deal stats, whichever tab is visible.
            mDeliverNowStoreFragment.updateDeals(item.getDealStats());
            mDeliveryLaterStoresFragment.updateDeals(item.getDealStats());
            mShipStoresFragment.updateDeals(item.getDealStats());
        }

        mName = item.getName();
        name.setText(mName);
        mActivity.setToolbarTitle(mName);

        // Without a signed-in user, the favorite icon keeps its layout state and the field keeps
        // its previous value.
        if (App.get().getCurrentUser() != null) {
            this.isFavorite = isFavorite;
            mFavoritesSelector.setVisibility(View.VISIBLE);

            if (this.isFavorite) {
                mFavoritesSelector.setSelected(true);
            } else {
                mFavoritesSelector.setSelected(false);
            }
        }

        mDefaultCatalogItemImageUrl = item.getImageUrl();
        loadProductImage(mDefaultCatalogItemImageUrl);

        // A deal takes precedence over badges. INVISIBLE keeps the badge's space in the layout,
        // while GONE removes the deal icon entirely.
        if (!item.getDealStats().isEmpty()) {
            dealIcon.setVisibility(View.VISIBLE);
            badge.setVisibility(View.INVISIBLE);
        } else {
            dealIcon.setVisibility(View.GONE);

            // Without a deal, show the first badge if there is one
            if (item.getBadges().size() > 0) {
                Badge badgeRef = item.getBadges().get(0);
                badge.setVisibility(View.VISIBLE);
                badge.setText(badgeRef.getLabel());
                badge.setBackgroundColor(badgeRef.getColor(mActivity));

            } else {
                badge.setVisibility(View.INVISIBLE);
            }
        }

        ProductAttribute descriptionAttr = item.getDescriptionAttributes();
        if (descriptionAttr == null || !Tools.notEmpty(descriptionAttr.getValue())) {
            mProductDescriptionTitle.setVisibility(View.GONE);
            mProductDescriptionText.setVisibility(View.GONE);
        }
        else {
            mProductDescriptionTitle.setVisibility(View.VISIBLE);
            mProductDescriptionText.setVisibility(View.VISIBLE);
            mProductDescriptionText.setText(descriptionAttr.getValue());

            // Whether the text was cut off is known only after layout. A one-shot layout listener
            // therefore checks the last line for ellipsized characters and shows the read-full
            // link only then.
            mProductDescriptionText.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            Layout layout = mProductDescriptionText.getLayout();
                            // Check if the string is ellipsized
                            if (layout != null && layout.getLineCount() > 0
                                    && layout.getEllipsisCount(layout.getLineCount() - 1) > 0) {
                                mProductDescriptionViewFull.setVisibility(View.VISIBLE);
                            } else {
                                mProductDescriptionViewFull.setVisibility(View.GONE);
                            }
                            // Remove the listener afterwards
                            mProductDescriptionText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
            );
        }

        // Uses mItem rather than the filtered item, so the brand link depends on itemRetrieved
        // having run.
        if (mItem != null && mItem.getBrand() != null) {
            mViewByBrand.setText(getString(R.string.v4_view_products_by_brand, mItem.getBrandName()));
            mViewByBrand.setVisibility(View.VISIBLE);
        }
        else {
            mViewByBrand.setVisibility(View.GONE);
        }

        // The item counts as available here only when it still has variants after filtering and
        // the caller did not flag it unavailable.
        if (Tools.notEmpty(item.getVariants()) && !isUnavailable) {
            mVariantAndStoresLayout.setVisibility(View.VISIBLE);
            mUnavailableLayout.setVisibility(View.GONE);

            mVariants = item.getVariants();

            List<Badge> badges = item.getBadges();
            // Closeout is decided by the first badge alone having code 1002. Every store list and
            // the variant strip receive the same flag.
            boolean isCloseOut = Tools.notEmpty(badges) && badges.get(0).getCode() == 1002;
            mShipStoresFragment.setAsCloseout(isCloseOut);
            mDeliveryLaterStoresFragment.setAsCloseout(isCloseOut);
            mDeliverNowStoreFragment.setAsCloseout(isCloseOut);

            mVariantAdapter.updateVariants(mVariants, item.getDealStats(), isCloseOut);
            mVariantsRecyclerView.setFocusable(false);

            // Only the first call with variants starts on the first deal variant; later calls
            // reuse the saved position, which onPause keeps current.
            if (mDefaultInitiallyToDeal) {
                mDefaultInitiallyToDeal = false;
                mSelectedVariantPosition = item.getIndexOfFirstDeal();
            }

            // If no deal, default to first variant.
            mVariantAdapter.setSelectedPosition(mSelectedVariantPosition == -1 ? 0 : mSelectedVariantPosition, enableTracking);

            updateLayout();
        }
        else {
            mVariantAndStoresLayout.setVisibility(View.GONE);
            mUnavailableLayout.setVisibility(View.VISIBLE);
            // The message is parsed as HTML, with the category label inserted into it.
            mUnavailableTextView.setText(Html.fromHtml(getString(R.string.v4_pdp_message_unavailable, catPath)));

            // Only a category facet with key cid leads to browse. Any other key, or a null facet,
            // goes home and then back.
            mUnavailableLayout.setOnClickListener(v -> {
                FacetIntent facetIntent = CatalogTools.Companion.getFacetIntentFromPath(catLink);
                if (facetIntent != null) {
                    switch (facetIntent.key) {
                        case "cid":
                            mActivity.goToBrowse(new Facet(facetIntent.key, facetIntent.value), UITools.Content.BROWSE);
                            break;
                        default:
                            // Only category facets can be browsed.
                            mActivity.goToHome();
                            mActivity.onBackPressed();
                    }
                }
                else {
                    // No url. Abort.
                    mActivity.goToHome();
                    mActivity.onBackPressed();
                }
            });

            updateLayout();
        }

        mContentView.setVisibility(View.VISIBLE);
        // The parent is asked to lay out again because the content has just changed from GONE to
        // VISIBLE.
        mContentView.getParent().requestLayout();
        // Posting hides the loader after the content's next layout pass, not before the content is
        // drawn.
        mContentView.post(() -> showLoading(false));
    }

    /**
     * Shows one of the three store fragments with a fade and hides the other two. The ApHelper
     * timing event fires on every call. Analytics calls run only when enableTracking is set, and
     * the impression only when sendImpressionFromFragment is set as well. Tab taps set that flag;
     * setDefaultStoreSelectionTab does not. Positions other than 0, 1 and 2 do nothing.
     */
    private void switchStoreFragment(int tabPosition, boolean enableTracking, boolean sendImpressionFromFragment) {
        // Switching between "Now", "Later", and "Shipping" view
        switch (tabPosition) {
            case 1:
                ApHelper.INSTANCE.event(ApHelper.INSTANCE.getEventPdpTimingSelected(), ApHelper.INSTANCE.getPropertyPdpTiming(), "Scheduled");

                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.v4_anim_fast_fade_in, R.anim.v4_anim_fast_fade_out)
                        .hide(mDeliverNowStoreFragment)
                        .show(mDeliveryLaterStoresFragment)
                        .hide(mShipStoresFragment)
                        .commit();

                if (enableTracking) {
                    if (sendImpressionFromFragment) {
                        logGaImpression(1, null);
                    }

                    // An IndexOutOfBoundsException from this call is logged and skips only this
                    // event; the switch itself has already been committed.
                    try {
                        AnalyticsHelper.INSTANCE.gaPDPTimingSelected(getContext(), String.valueOf(mItem.getCatalogItemId()), mVariantAdapter.getSelectedVariantId(), "scheduled", getScreenName());
                    } catch (IndexOutOfBoundsException e) {
                        Log.e(TAG, e.toString());
                    }
                }
                break;
            case 2:
                ApHelper.INSTANCE.event(ApHelper.INSTANCE.getEventPdpTimingSelected(), ApHelper.INSTANCE.getPropertyPdpTiming(), "Shipping");

                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.v4_anim_fast_fade_in, R.anim.v4_anim_fast_fade_out)
                        .hide(mDeliverNowStoreFragment)
                        .hide(mDeliveryLaterStoresFragment)
                        .show(mShipStoresFragment)
                        .commit();

                if (enableTracking) {
                    if (sendImpressionFromFragment) {
                        logGaImpression(2, null);
                    }

                    try {
                        AnalyticsHelper.INSTANCE.gaPDPTimingSelected(getContext(), String.valueOf(mItem.getCatalogItemId()), mVariantAdapter.getSelectedVariantId(), "shipping", getScreenName());
                    } catch (IndexOutOfBoundsException e) {
                        Log.e(TAG, e.toString());
                    }
                }
                break;
            case 0:
                ApHelper.INSTANCE.event(ApHelper.INSTANCE.getEventPdpTimingSelected(), ApHelper.INSTANCE.getPropertyPdpTiming(), "ASAP");

                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.v4_anim_fast_fade_in, R.anim.v4_anim_fast_fade_out)
                        .show(mDeliverNowStoreFragment)
                        .hide(mDeliveryLaterStoresFragment)
                        .hide(mShipStoresFragment)
                        .commit();

                if (enableTracking) {
                    if (sendImpressionFromFragment) {
                        logGaImpression(0, null);
                    }

                    // ETA impressions are logged only when the now tab is chosen.
                    logEtaImpression();

                    try {
                        AnalyticsHelper.INSTANCE.gaPDPTimingSelected(getContext(), String.valueOf(mItem.getCatalogItemId()), mVariantAdapter.getSelectedVariantId(), "asap", getScreenName());
                    } catch (IndexOutOfBoundsException e) {
                        Log.e(TAG, e.toString());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Loads the url into the product image, with a placeholder chosen from mItem's top category,
     * so mItem must already be set. Returns the url's encoded path for analytics, or an empty
     * string when the url is empty.
     */
    private String loadProductImage(String url) {
        String imgPath = "";
        if (Tools.notEmpty(url)) {
            // A protocol-relative url that starts with // becomes an https url here.
            if (!url.contains("https://")) {
                url = "https:" + url;
            }
            int placeholderResId = UITools.getTopCatPlaceholderRes(Tools.getTopCat(mItem.getCategoryPath()));
            UITools.load(mActivity, url, mImageView, UITools.ImgixLocation.PRODUCT, UITools.ImgixSize.LARGE, placeholderResId);

            // Return the encoded path of the loaded image for tracking
            Uri uri = Uri.parse(url);
            if (uri != null) {
                if (uri.getEncodedPath() != null) {
                    imgPath = uri.getEncodedPath();
                }
            }
        }

        return imgPath;
    }

    /**
     * Marks the root view for layout. When there is no view, getView() returns null and the
     * NullPointerException is only logged.
     */
    public void updateLayout() {
        try {
            getView().forceLayout();
        } catch (NullPointerException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Shows the rating text and the filled stars; the star after the last full one is cropped
     * to the fractional part of the rating.
     * @param rating number of full stars
     * @param nominalFract fractional part of the rating
     */
    public void updateRatings(String percentageRating, int rating, double nominalFract) {

        // The stars row is hidden only for a rating of exactly zero with no fraction; any other
        // value shows it.
        if (rating == 0 && nominalFract == 0.0) {
            mRootView.findViewById(R.id.product_stars_layout).setVisibility(View.GONE);
        }
        else {
            mRootView.findViewById(R.id.product_stars_layout).setVisibility(View.VISIBLE);
        }

        // Cached so that allChildrenFragmentLoaded can replay the rating after a pause.
        mCachePercentageDisplay = percentageRating;
        mCacheNumberStars = rating;
        mCacheHalfStars = nominalFract;

        mRatingPercentage.setText(percentageRating);

        // This method only makes stars visible and never hides one. After the loop, i equals
        // rating + 1, the first star that is not full, and the switch below crops that star.
        // Example: rating 3 with fraction 0.5 shows stars 1 to 3 whole and star 4 at half width.
        // Rating 5 leaves i at 6, so no star is cropped.
        int i = 0;
        for (i = 1; i <= rating; i++) {
            switch(i) {
                case 1:
                    mStar1.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    mStar2.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    mStar3.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    mStar4.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    mStar5.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }
        }

        switch(i) {
            case 1:
                if (nominalFract > 0) {
                    calculateFractionalWidthForStar(mStar1, nominalFract);
                }
                break;
            case 2:
                if (nominalFract > 0) {
                    calculateFractionalWidthForStar(mStar2, nominalFract);
                }
                break;
            case 3:
                if (nominalFract > 0) {
                    calculateFractionalWidthForStar(mStar3, nominalFract);
                }
                break;
            case 4:
                if (nominalFract > 0) {
                    calculateFractionalWidthForStar(mStar4, nominalFract);
                }
                break;
            case 5:
                if (nominalFract > 0) {
                    calculateFractionalWidthForStar(mStar5, nominalFract);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Fewer than three recommendations hide the section. The bottom padding view is then
     * INVISIBLE, keeping its space, and it is GONE while the list is shown. The list is cached for
     * the post-pause rebuild and passed to analytics with a flag saying whether it was shown.
     */
    public void updateAlsoMore(List<CatalogItem> items) {
        mAlsoViewedRecycler= mRootView.findViewById(R.id.also_viewed_products_list);
        TextView alsoViewedText = mRootView.findViewById(R.id.also_viewed_label);
        View dynamicBottomPadding = mRootView.findViewById(R.id.dynamic_bottom_padding);

        mCachedAlsoViewed = items;

        boolean sendTrack = false;
        if (Tools.notEmpty(items) && items.size() >= 3) {
            alsoViewedText.setVisibility(View.VISIBLE);
            mAlsoViewedRecycler.setVisibility(View.VISIBLE);
            mRootView.requestLayout();
            dynamicBottomPadding.setVisibility(View.GONE);

            sendTrack = true;
        } else {
            alsoViewedText.setVisibility(View.GONE);
            mAlsoViewedRecycler.setVisibility(View.GONE);
            mRootView.requestLayout();
            dynamicBottomPadding.setVisibility(View.INVISIBLE);
        }
        AnalyticsHelper.INSTANCE.gaPDPTrackRecommendations(mActivity, sendTrack, mCatalogItemId, getScreenName(), items);

        // A new adapter and layout manager are set on every call, even when the section is hidden.
        mAlsoViewedAdapter = new StaticProductAdapter(getActivity(), UITools.Content.PDP_SUGGESTED, items, mCatalogItemId);
        mAlsoViewedRecycler.setAdapter(mAlsoViewedAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mAlsoViewedRecycler.setLayoutManager(layoutManager);

        mAlsoViewedRecycler.setOnFlingListener(null);
    }

    /**
     * Selects the tab and switches stores directly, without an impression from the fragment,
     * because callers log the impression themselves. A position with no tab, such as 2 in pickup
     * mode, changes nothing.
     */
    public void setDefaultStoreSelectionTab(int tabNumber, boolean enableTracking) {

        TabLayout.Tab tab = mDeliveryOptionsTabLayout.getTabAt(tabNumber);
        if (tab != null) {
            tab.select();
            switchStoreFragment(tabNumber, enableTracking, false);
        }
    }

    public void scrollVariantToPosition(int position) {
        mVariantsRecyclerView.smoothScrollToPosition(position);
    }

    // Crops the filled star to the given fraction of its width, keeping the left part
    private void calculateFractionalWidthForStar(ImageView view, double fraction) {

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        int originalWidth = layoutParams.width;

        // The filled star is decoded from resources and cropped to the leftmost fraction of its
        // width. Math.max keeps the crop at least one pixel wide, since createBitmap rejects a
        // zero width. Example: a 48-pixel bitmap at 0.5 keeps 24 pixels.
        Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.ic_star_filled);
        int imageHeight = image.getHeight();

        Bitmap resizedBitmap =
                Bitmap.createBitmap(
                        image,
                        0,
                        0,
                        Math.max(1, (int)((((double)image.getWidth()) * fraction))),
                        imageHeight
                );

        // Right padding covers the unfilled part of the view, and CENTER_INSIDE fits the cropped
        // bitmap into the rest. Example: a 60-pixel view at 0.5 gets 30 filled pixels and 30
        // pixels of padding.
        int filledPercentageWidth = (int)((double)originalWidth * fraction);
        int paddingRight = originalWidth - filledPercentageWidth;

        // Set padding for the ImageView to be on the right of the icon
        view.setPadding(0,0, paddingRight, 0);
        view.setLayoutParams(layoutParams);
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        view.setImageBitmap(resizedBitmap);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Signed-in users have the favorite added or removed at once; anyone else is sent to login
     * with the item attached as extras. In both cases, the cached flag and the analytics event use
     * the new value, and mItem must be set.
     */
    public void favoritesTapped(boolean value) {
        mCachedFavorite = value;
        if (App.get().userLoggedIn()) {
            if (value) {
                App.get().addFavorite(mActivity, mItem, UITools.Content.PDP);
            } else {
                App.get().removeFavorite(mActivity, mItem.getCatalogItemId(), UITools.Content.PDP);
            }
        } else {
            Intent intent = new Intent(mActivity, LoginActivity.class);
            intent.putExtra("in_checkout_flow", false);
            intent.putExtra("attempted_favorite", mItem);
            intent.putExtra("attempted_favorite_content_type", UITools.Content.PDP);
            startActivity(intent);
        }

        AnalyticsHelper.INSTANCE.gaPDPFavoritesToggled(getContext(), value, String.valueOf(mItem.getCatalogItemId()), getScreenName());
    }

    /**
     * Builds a cart item from the loaded product, the chosen variant and the store availability. A
     * null variant or availability shows an error toast and adds nothing.
     */
    public void addToCart(int qty, Variant variant, Availability availability) {

        if (variant != null && availability != null) {
            final CartItem cartItem = new CartItem();
            cartItem.setItemId(availability.getItemId());
            cartItem.setCatalogItemId(mItem.getCatalogItemId());
            cartItem.setVariantId(variant.getVariantId());
            cartItem.setName(mItem.getName());
            cartItem.setProductName(mItem.getName());
            cartItem.setUnitPrice(availability.getPrice());
            cartItem.setImageUrl(mItem.getImageUrl());
            cartItem.setStoreId(availability.getStoreId());
            cartItem.setStoreName(availability.getStoreName());
            cartItem.setAvailable(true);
            cartItem.setVolume(variant.getShortDescription());
            cartItem.setQuantity(qty);
            cartItem.setBrandName(mItem.getBrandName());
            cartItem.setCategoryPath(mItem.getCategoryPath());
            cartItem.setUnitPriceRaw(availability.getPriceRaw());

            // The badge label passed as a fragment argument is copied onto the cart item, using
            // code mBadgeCode.
            if (mBadgeLabel != null && !mBadgeLabel.isEmpty()) {
                ArrayList<Badge> badges = new ArrayList<>();
                badges.add(new Badge(mBadgeLabel, "", mBadgeCode));
                cartItem.setBadges(badges);
            }

            // Store ids already in the cart, read before the new item is added, for the split-cart
            // analytics.
            Cart cart = App.get().getCart();
            List<Integer> uniqueStores = cart.getUniqueStores();
            List<String> tracking = new ArrayList<>();
            for (Integer storeId : uniqueStores) {
                tracking.add(String.valueOf(storeId));
            }

            // When the new item's store would split the order, a modal asks first. The item is
            // added and animated only on accept; declining only logs. A gift cart gets the gift
            // form of the modal, and accepting it clears the gift flag.
            if (cart.checkForSplitDelivery(cartItem.getStoreId())) {
                AnalyticsHelper.INSTANCE.gaPDPSplitCartDisplayed(getContext(), String.valueOf(cartItem.getCatalogItemId()), String.valueOf(availability.getStoreId()), tracking, getScreenName());
                ApHelper.INSTANCE.event(ApHelper.INSTANCE.getEventModalSplitCart());

                if (cart.isAGift()) {
                    UITools.orderModalSplit(mActivity, cart.getUniqueStores(), true,
                            new Runnable() {
                                @Override
                                public void run() {
                                    AnalyticsHelper.INSTANCE.gaPDPSplitCartAccepted(getContext(), String.valueOf(cartItem.getCatalogItemId()), String.valueOf(availability.getStoreId()), tracking, getScreenName());
                                    cart.setIsGift(false);
                                    animateAddToCartPopupExpand();
                                    processItem(cartItem, variant, availability, qty);
                                }
                            },
                            new Runnable() {
                                @Override
                                public void run() {
                                    AnalyticsHelper.INSTANCE.gaPDPSplitCartDeclined(getContext(), String.valueOf(cartItem.getCatalogItemId()), String.valueOf(availability.getStoreId()), tracking, getScreenName());
                                }
                            }
                    );
                } else {
                    UITools.orderModalSplit(mActivity, cart.getUniqueStores(), false,
                            new Runnable() {
                                @Override
                                public void run() {
                                    ForterHelper.trackTapAction("SPLIT_ORDER");
                                    AnalyticsHelper.INSTANCE.gaPDPSplitCartAccepted(getContext(), String.valueOf(cartItem.getCatalogItemId()), String.valueOf(availability.getStoreId()), tracking, getScreenName());
                                    animateAddToCartPopupExpand();
                                    processItem(cartItem, variant, availability, qty);
                                }
                            },
                            new Runnable() {
                                @Override
                                public void run() {
                                    ForterHelper.trackTapAction("NOT_SPLIT_ORDER");
                                    AnalyticsHelper.INSTANCE.gaPDPSplitCartDeclined(getContext(), String.valueOf(cartItem.getCatalogItemId()), String.valueOf(availability.getStoreId()), tracking, getScreenName());
                                }
                            }
                    );
                }

            } else {
                // No split: the popup animation starts and the item is added at once.
                animateAddToCartPopupExpand();
                processItem(cartItem, variant, availability, qty);
            }
        } else {
            UITools.shortToast(getContext(), getString(R.string.pdp_error_add_to_cart));
        }
    }

    /**
     * First step of a chain. The overlay fades in while the popup scales from 0 to 1.1 over 500
     * ms. When that ends, the popup settles to 1.0 while the cart counter grows. The counter then
     * shrinks back, and finally the popup collapses. fillAfter keeps each view at its end scale
     * between steps.
     */
    private void animateAddToCartPopupExpand() {
        mTransLayout.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(500);
        mTransLayout.startAnimation(alphaAnimation);

        // Popup layout
        mAddedToCartPopupView.setVisibility(View.VISIBLE);
        // The pivot at the centre makes the popup grow outward from its middle.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.1f, 0.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animateAddToCartSlightRetract();
                animateCartIconExpand();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mAddedToCartPopupView.startAnimation(setupAnimation(scaleAnimation, 500));
    }

    /**
     * Refreshes the toolbar cart counter and scales it up to 1.5. The pivot sits at the right edge
     * and one view height above the top, so the counter grows leftward and downward. Nothing
     * happens when the host activity is gone.
     */
    private void animateCartIconExpand() {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.updateCheckoutCounter();

            TextView cartCounterItem = mainActivity.getCartCheckoutCounter();
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, -1f);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(final Animation animation) {
                    animateCartIconContract(cartCounterItem);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            cartCounterItem.startAnimation(setupAnimation(scaleAnimation, getResources().getInteger(R.integer.v4_anim_duration)));
        }
    }

    private void animateCartIconContract(TextView cartCounterItem) {
        // Reverses the expansion around the same pivot; when it ends, it starts the popup
        // collapse.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, -1f);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animateAddToCartPopupCollapse();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // 300 ms is used if reading the duration resource throws IllegalStateException.
        int duration = 300;
        try {
            duration = mActivity.getResources().getInteger(R.integer.v4_anim_duration);
        } catch (IllegalStateException e) {
            Log.e(TAG, e.toString());
        }

        cartCounterItem.startAnimation(setupAnimation(scaleAnimation, duration));
    }

    /**
     * Both views are set GONE before the fade-out and shrink start, and they are hidden again if
     * anything throws.
     */
    private void animateAddToCartPopupCollapse() {
        try {
            mAddedToCartPopupView.setVisibility(View.GONE);
            mTransLayout.setVisibility(View.GONE);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(getResources().getInteger(R.integer.v4_anim_duration));
            alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            mTransLayout.startAnimation(alphaAnimation);

            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            mAddedToCartPopupView.startAnimation(setupAnimation(scaleAnimation, 200));
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            mAddedToCartPopupView.setVisibility(View.GONE);
            mTransLayout.setVisibility(View.GONE);
        }
    }

    private void animateAddToCartSlightRetract() {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mAddedToCartPopupView.startAnimation(setupAnimation(scaleAnimation, 200));
    }

    /**
     * Shared setup: duration, keep the end state, ease in and out. Returns the same animation so
     * calls can be chained.
     */
    private Animation setupAnimation(Animation animation, int duration) {
        animation.setDuration(duration);
        animation.setFillAfter(true);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        return animation;
    }

    /**
     * Adds the item to the app cart, then derives the timing and fulfillment labels sent with the
     * add-to-cart analytics.
     */
    private void processItem(CartItem item, Variant variant, Availability availability, int qty) {
        // add item to cart
        App.get().getCart().addToCart(getContext(), item, qty, false);

        ArrayList<Badge> badges = new ArrayList<>();
        if (mBadgeLabel != null && !mBadgeLabel.isEmpty()) {
            badges.add(new Badge(mBadgeLabel, "", mBadgeCode));
        }

        String timing;
        // Timing comes from the selected tab: 0 is asap, 1 and 2 are both scheduled, and no
        // selection, which TabLayout reports as -1, is unknown.
        switch (mDeliveryOptionsTabLayout.getSelectedTabPosition()) {
            case 1:
                timing = "scheduled";
                break;
            case 2:
                timing = "scheduled";
                break;
            case 0:
                timing = "asap";
                break;
            default:
                timing = "unknown";
                break;
        }

        String fulfillmentMethod;
        Store store = App.get().getSelectedStore();
        // In delivery mode, the method is shipping when the selected store can ship or
        // OrderTools.canOnlyShip accepts the store list; otherwise it is delivery.
        switch (App.get().getSelectedFulfillmentType()) {
            case DELIVERY:
                List<Store> stores = App.get().getStores();
                if ((store != null && store.can_ship) || (stores != null && OrderTools.canOnlyShip(stores))) {
                    fulfillmentMethod = "shipping";
                } else {
                    fulfillmentMethod = "delivery";
                }
                break;
            case PICKUP:
                fulfillmentMethod = "pickup";
                break;
            default:
                fulfillmentMethod = "unknown";
        }

        // log to analytics
        AnalyticsHelper.INSTANCE.gaPDPAddToCart(mActivity, mItem, variant, availability, fulfillmentMethod, timing, qty, getScreenName());
        AnalyticsHelper.INSTANCE.afAddToCart(mActivity, item.getCatalogItemId(), item.getItemId(), qty, availability.getPrice(), App.get().getCurrentlySelectedCountryCode(), getScreenName());
        ApHelper.INSTANCE.event(ApHelper.INSTANCE.getEventPdpAtc());
    }

    /**
     * Logs an ETA impression for the now fragment's store ids. It does so only outside pickup,
     * with the tab layout and now fragment present, the now tab selected and ETAs available; an
     * empty id list logs nothing.
     */
    private void logEtaImpression() {
        // no etas in pickup mode
        if (App.get().getSelectedFulfillmentType().equals(Tools.FulfillmentType.PICKUP)) {
            return;
        }

        if (mDeliveryOptionsTabLayout == null || mDeliverNowStoreFragment == null) {
            return;
        }

        if (mDeliveryOptionsTabLayout.getSelectedTabPosition() == 0) {
            List<String> tracking = new ArrayList<>();
            if (App.get().hasEtas()) {
                List<Availability> availablilities = mDeliverNowStoreFragment.getAvailableStores();
                for (Availability availability : availablilities) {
                    tracking.add(""+availability.getStoreId());
                }
            }
            if (Tools.notEmpty(tracking)) {
                AnalyticsHelper.INSTANCE.gaEtaImpression(getContext(), "PDP", tracking);
            }
        }
    }

    /**
     * @param tabPosition Set to -1 to calculate store impressions from current visible store fragment. 0 for now, 1 for scheduled, 2 for ship.
     * @param enforceTrackingList manually force list of stores
     * @return whether an impression has been fired
     */
    private boolean logGaImpression(int tabPosition, @Nullable List<Availability> enforceTrackingList) {
        try {
            // With an explicit list, each availability is matched to a known store with a non-zero
            // total_score and turned into digit-only strings; other availabilities are skipped.
            // Example: price $12.99 becomes 1299 and total_score 0.5 becomes 50. The store minimum
            // and delivery fee are formatted with priceFormat and stripped the same way.
            if (enforceTrackingList != null) {
                List<PdpImpression> storesToTrack = new ArrayList<>();
                for (Availability a : enforceTrackingList) {
                    Store s = App.get().getStoreWithId(a.getStoreId());
                    if (s != null && s.total_score != 0.0) {
                        String priceStr = "";
                        String distStr = "";
                        if (a.getPrice() != null) {
                            priceStr = a.getPrice().replaceAll("[^0-9]", "");
                        }
                        distStr = "" + (int) (s.total_score * 100);
                        String aovCutOff = OrderTools.priceFormat.format(s.store_minimum).replaceAll("[^0-9]", "");
                        String deliveryFee = OrderTools.priceFormat.format(s.delivery_fee).replaceAll("[^0-9]", "");
                        storesToTrack.add(new PdpImpression("" + a.getStoreId(), distStr, priceStr, aovCutOff, deliveryFee));
                    }
                }

                if (storesToTrack.size() > 0) {
                    AnalyticsHelper.INSTANCE.gaPDPDetailImpression(getContext(), mCatalogItemId, String.valueOf(mVariantAdapter.getSelectedVariant().getVariantId()), getTiming(), storesToTrack, getScreenName());
                    return true;
                }
            } else {
                // Without a list, the stores come from the fragment for tabPosition, where -1
                // means whichever fragment is visible.
                List<PdpImpression> storesToTrack = getStoresDisplayed(tabPosition);
                if (storesToTrack.size() > 0) {
                    AnalyticsHelper.INSTANCE.gaPDPDetailImpression(getContext(), mCatalogItemId, String.valueOf(mVariantAdapter.getSelectedVariant().getVariantId()), getTiming(), storesToTrack, getScreenName());
                    return true;
                }
            }
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, e.toString());
        }

        return false;
    }

    ////////// Event Receiving //////////

    private void allChildrenFragmentLoaded() {
        // only rebuild after a pause, once all store fragments are attached again
        if (!mFragmentWasPaused || mCachedCatalogItem == null) {
            return;
        }
        // The flags are cleared before rebuilding, so a later attach event cannot start a second
        // rebuild. The rebuild passes tracking off so no analytics are resent, and it replays
        // recommendations and ratings only when they were cached.
        if (mNowAttachedAfterResume && mLaterAttachedAfterResume && mShipAttachedAfterResume) {
            mFragmentWasPaused = false;
            mNowAttachedAfterResume = false;
            mLaterAttachedAfterResume = false;
            mShipAttachedAfterResume = false;

            updateView(mCachedCatalogItem, mCachedFavorite, mIsUnavailable, false);
            if (mCachedAlsoViewed != null && !mCachedAlsoViewed.isEmpty()) {
                updateAlsoMore(mCachedAlsoViewed);
            }
            if (!mCachePercentageDisplay.isEmpty()) {
                updateRatings(mCachePercentageDisplay, mCacheNumberStars, mCacheHalfStars);
            }

            updateLayout();
        }
    }

    /**
     * One-letter code of the selected tab for impressions; when no tab is selected, the result is
     * an empty string.
     */
    private String getTiming() {
        String timings = "";
        switch (mDeliveryOptionsTabLayout.getSelectedTabPosition()) {
            case 0:
                timings = "A";
                break;
            case 1:
                timings = "L";
                break;
            case 2:
                timings = "S";
                break;
        }

        return timings;
    }

    /**
     * -1 resolves to the first visible fragment in now, later, ship order. If none is visible, it
     * stays -1 and an empty list is returned.
     */
    private List<PdpImpression> getStoresDisplayed(int tabPosition) {
        if (tabPosition == -1) {
            if (mDeliverNowStoreFragment.isVisible()) {
                tabPosition = 0;
            }
            else if (mDeliveryLaterStoresFragment.isVisible()) {
                tabPosition = 1;
            }
            else if (mShipStoresFragment.isVisible()) {
                tabPosition = 2;
            }
        }

        switch (tabPosition) {
            case 1:
                return mDeliveryLaterStoresFragment.getStoresForTracking();
            case 2:
                return mShipStoresFragment.getStoresForTracking();
            case 0:
                return mDeliverNowStoreFragment.getStoresForTracking();
            default:
                return new ArrayList<>();
        }
    }

    // If variant ids are duplicated, their availabilities are merged under a single variant.
    private List<Variant> combineDuplicateVariants(List<Variant> variants) {
        // An empty input gives a new empty list, which itemRetrieved treats as an unavailable
        // item.
        if (!Tools.notEmpty(variants)) {
            return new ArrayList<>();
        }

        // A duplicate is merged into the first variant with its id only when both have
        // availabilities; otherwise it stays in the list. The input list and the first variant's
        // availability list change in place, and the same list is returned. Example: ids 5, 7, 5
        // with stores A and B on the two 5s become ids 5, 7, with the first 5 holding A and B.
        Map<Integer, Variant> map = new HashMap<>();

        Iterator<Variant> it = variants.iterator();
        while (it.hasNext()) {
            Variant v = it.next();
            int variantId = v.getVariantId();
            if (map.containsKey(variantId)) {
                Variant first = map.get(variantId);
                if (first != null && v != null && Tools.notEmpty(first.getAvailabilities()) && Tools.notEmpty(v.getAvailabilities())) {
                    // Take availabilities forward
                    first.getAvailabilities().addAll(v.getAvailabilities());
                    // Remove the duplicate from the list
                    it.remove();
                    map.put(variantId, first);
                }
            }
            else {
                map.put(variantId, v);
            }
        }

        return variants;
    }

    /**
     * Shows the quantity options in a bottom sheet; tapping its label dismisses it. The adapter
     * receives the dialog, the preselected index, the item id and the delivery type to report back
     * with.
     */
    private void showQuantitySelectorDialog(List<String> quantities, int index, int itemId, OpenQuantitySelectorEvent.ReturnDeliveryType returnDeliveryType) {
        BottomSheetDialog dialog = new BottomSheetDialog(mActivity);
        View bottomSheet = getLayoutInflater().inflate(R.layout.bottomsheet_quantity, null);

        bottomSheet.findViewById(R.id.quantity_selector_label).setOnClickListener(v -> dialog.dismiss());

        RecyclerView recycler = bottomSheet.findViewById(R.id.quantity_options_recycler);
        recycler.addItemDecoration(new StandardDivider(mActivity));
        QuantitySelectorAdapter adapter = new QuantitySelectorAdapter(mActivity, dialog, quantities, index, itemId, returnDeliveryType);

        recycler.setAdapter(adapter);

        dialog.setContentView(bottomSheet);
        dialog.show();
    }

    /**
     * ETAs change what the store lists show, so the view is rebuilt from the retrieved item with
     * tracking off. Before the item arrives, the event is ignored.
     */
    @Subscribe
    public void onEtaReturnedEvent(EtaReturnedEvent event) {
        if (mItem != null) {
            updateView(mItem, mCachedFavorite, mIsUnavailable, false);
        }
    }

    /**
     * Each store fragment's attach event sets its own flag and then tries the post-pause rebuild.
     */
    @Subscribe
    public void onNowFragmentAttachedEvent(NowFragmentAttachedEvent event) {
        mNowAttachedAfterResume = true;
        allChildrenFragmentLoaded();
    }

    @Subscribe
    public void onLaterFragmentAttachedEvent(LaterFragmentAttachedEvent event) {
        mLaterAttachedAfterResume = true;
        allChildrenFragmentLoaded();
    }

    @Subscribe
    public void onShipFragmentAttachedEvent(ShipFragmentAttachedEvent event) {
        mShipAttachedAfterResume = true;
        allChildrenFragmentLoaded();
    }

    /**
     * Logs a store impression from the visible fragment while none has been logged for this
     * variant; a false result lets later updates try again.
     */
    @Subscribe
    public void onAvailableStoreUpdateForTracking(PostAvailableStoreUpdateForTracking event) {
        if (!mImpressionWasSent) {
            mImpressionWasSent = logGaImpression(-1, null);
        }
    }

    /**
     * The child fragment supplies the quantity and store availability; the variant is whichever
     * one is selected in the strip.
     */
    @Subscribe
    public void onV4_AddToCartEvent(final AddToCartEvent event) {
        addToCart(event.getQuantity(), mVariantAdapter.getSelectedVariant(), event.getAvailablity());
    }


    /** Handles both successful and unsuccessful data retrieval **/
    @Subscribe
    @SuppressWarnings("unused")
    public void itemRetrieved(CatalogItemRetrievedEvent event) {
        if (event.isSuccessful()) {
            Log.d(TAG, "product detail retrieved");

            mItem = event.getCatalogItem();
            mVariants = combineDuplicateVariants(event.getCatalogItem().getVariants());
            boolean isFavorite = App.get().getCurrentUser() != null && App.get().isFavorite(mItem.getCatalogItemId());
            updateView(event.getCatalogItem(), isFavorite, !Tools.notEmpty(mVariants), !mImpressionWasSent);

            AnalyticsHelper.INSTANCE.emPdpPageView(mActivity, mItem.getCatalogItemId());
            mBus.post(new ItemDataLoadedEvent(mItem.getCatalogItemId()));
        } else {
            Log.w(TAG, "problem retrieving data for pdp");
            UITools.shortToast(getContext(), event.getErrorMessage());
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onPDPVariantChangeEvent(PDPVariantChangeEvent event) {
        // The event's index must be valid in mVariants; the same index is scrolled to at the end.
        Variant currentVariant = mVariants.get(event.getVariantIndexNumber());

        // The tab listener is detached so that selecting the default tab below does not fire
        // it. It is attached again once the default tab is chosen.
        mDeliveryOptionsTabLayout.removeOnTabSelectedListener(mTabSelectedListener);

        // Skip the first load.
        if (mSkipDefaultLoad) {
            mSkipDefaultLoad = false;
        } else {
            // Show the variant image if it has one, otherwise the product image.
            boolean wasVariant = false;
            String imgUrl;
            if (Tools.notEmpty(currentVariant.getImageUrl())) {
                imgUrl = loadProductImage(currentVariant.getImageUrl());
                wasVariant = true;
            }
            else {
                imgUrl = loadProductImage(mDefaultCatalogItemImageUrl);
            }

            AnalyticsHelper.INSTANCE.gaPDPVariantSelected(getContext(), mCatalogItemId, String.valueOf(currentVariant.getVariantId()), getScreenName(), imgUrl, wasVariant);
            ApHelper.INSTANCE.event(ApHelper.INSTANCE.getEventPdpVariantSelected());
        }

        List<Availability> availabilities = currentVariant.getAvailabilities();
        List<Availability> nowAvailabilities = new ArrayList<>();
        List<Availability> scheduledAvailabilities = new ArrayList<>();
        List<Availability> shippingAvailabilities = new ArrayList<>();

        // Splits the variant's availabilities into three lists. In delivery mode, only
        // availabilities whose types contain code 4 or 16 are considered. The now list needs a
        // store whose delivery is available now, an on-demand type and no shipping type. The
        // scheduled and shipping lists take any availability with that type, so one availability
        // can appear in several lists.
        switch (App.get().getSelectedFulfillmentType()) {
            case DELIVERY:
                for (Availability a : availabilities) {
                    if (OrderTools.contains(a.getAvailableDeliveryTypes(), 4) ||
                            OrderTools.contains(a.getAvailableDeliveryTypes(), 16)) {
                        Store s = App.get().getStoreWithId(a.getStoreId());
                        boolean canShowNow = s != null && s.delivery_type_info != null && s.delivery_type_info.getDelivery() != null && s.delivery_type_info.getDelivery().getAvailableNow();
                        if (canShowNow && OrderTools.containsOnDemand(a.getAvailableDeliveryTypes()) && !OrderTools.containsShipping(a.getAvailableDeliveryTypes())) {
                            nowAvailabilities.add(a);
                        }

                        if (OrderTools.containsScheduled(a.getAvailableDeliveryTypes())) {
                            scheduledAvailabilities.add(a);
                        }

                        if (OrderTools.containsShipping(a.getAvailableDeliveryTypes())) {
                            shippingAvailabilities.add(a);
                        }
                    }
                }
                break;
            case PICKUP:
                // In pickup mode the shipping list stays empty. A pickup availability goes to now
                // under the same rules, using the store's pickup info. It goes to scheduled when
                // it has a scheduled type or when its store cannot show now. Other modes leave all
                // three lists empty.
                for (Availability a : availabilities) {
                    if (OrderTools.containsPickup(a.getAvailableDeliveryTypes())) {
                        Store s = App.get().getStoreWithId(a.getStoreId());
                        boolean canShowNow = s != null && s.delivery_type_info != null && s.delivery_type_info.getPickup() != null && s.delivery_type_info.getPickup().getAvailableNow();
                        if (canShowNow && OrderTools.containsOnDemand(a.getAvailableDeliveryTypes()) && !OrderTools.containsShipping(a.getAvailableDeliveryTypes())) {
                            nowAvailabilities.add(a);
                        }

                        if (!canShowNow || OrderTools.containsScheduled(a.getAvailableDeliveryTypes()) ) {
                            scheduledAvailabilities.add(a);
                        }
                    }
                }
                break;
            default:
                break;
        }

        // Now variant is chosen, need to let the children know.
        ChangeAvailableNowStoresEvent now = new ChangeAvailableNowStoresEvent(nowAvailabilities, currentVariant.getVariantId());
        ChangeAvailableScheduledStoresEvent scheduled = new ChangeAvailableScheduledStoresEvent(scheduledAvailabilities, currentVariant.getVariantId());
        ChangeAvailableShippingStoresEvent shipping = new ChangeAvailableShippingStoresEvent(shippingAvailabilities, currentVariant.getVariantId());

        // Cleared before posting, so onAvailableStoreUpdateForTracking may log again for the new
        // variant.
        if (event.trackingEnabled) {
            mImpressionWasSent = false;
        }
        mBus.post(now);
        mBus.post(scheduled);
        mBus.post(shipping);

        boolean hasNowAvailabilities = !nowAvailabilities.isEmpty();
        boolean hasScheduledAvailabilities = !scheduledAvailabilities.isEmpty();
        boolean hasShippingAvailabilities = !shippingAvailabilities.isEmpty();

        // The default tab prefers now, then scheduled, then shipping; with no availabilities at
        // all, the tab stays as it was. When tracking, the impression is logged from the list just
        // computed rather than from the fragment.
        if (hasNowAvailabilities) {
            setDefaultStoreSelectionTab(0, event.trackingEnabled);
            if (event.trackingEnabled) {
                mImpressionWasSent = logGaImpression(0, nowAvailabilities);
            }
        } else if (hasScheduledAvailabilities) {
            setDefaultStoreSelectionTab(1, event.trackingEnabled);
            if (event.trackingEnabled) {
                mImpressionWasSent = logGaImpression(1, scheduledAvailabilities);
            }
        } else if (hasShippingAvailabilities) {
            setDefaultStoreSelectionTab(2, event.trackingEnabled);
            if (event.trackingEnabled) {
                mImpressionWasSent = logGaImpression(2, shippingAvailabilities);
            }
        }

        // The listener is attached again only after the default tab was selected, so that
        // selection does not run switchStoreFragment a second time.
        mDeliveryOptionsTabLayout.addOnTabSelectedListener(mTabSelectedListener);

        // A separate ETA impression for on-demand stores that need not be scheduled. It is sent
        // regardless of trackingEnabled, only outside pickup and with the now tab selected, even
        // when the id list is empty.
        if (App.get().hasEtas() && mDeliveryOptionsTabLayout.getSelectedTabPosition() == 0) {
            List<String> tracking = new ArrayList<>();
            for (Availability a : nowAvailabilities) {
                if (!a.getMustSchedule() && OrderTools.containsOnDemand(a.getAvailableDeliveryTypes())) {
                    tracking.add("" + a.getStoreId());
                }
            }
            if (!App.get().getSelectedFulfillmentType().equals(Tools.FulfillmentType.PICKUP)) {
                AnalyticsHelper.INSTANCE.gaEtaImpression(mActivity, "PDP", tracking);
            }
        }
        scrollVariantToPosition(event.getVariantIndexNumber());
    }

    /**
     * Offers quantities from 1 up to the quantity on hand, capped at 50. Example: 120 on hand
     * gives 1 to 50, 3 gives 1 to 3, and 0 gives an empty list. The current quantity becomes a
     * zero-based index, so a current quantity of 3 preselects row 2.
     */
    @Subscribe
    public void onQuantitySelectionEvent(OpenQuantitySelectorEvent event) {
        int quantity = event.getQuantityOnHand();
        quantity = quantity > MAX_QUANTITY_FOR_SELECTOR ? MAX_QUANTITY_FOR_SELECTOR : quantity;

        ArrayList<String> quantities = new ArrayList<>();
        for (int i = 0; i < quantity; i++) {
            quantities.add(String.valueOf(i+1));
        }

        showQuantitySelectorDialog(quantities, event.getCurrentQuantity() - 1 /* 0 indexed list */, event.getItemId(), event.getReturnDeliveryType());
    }

    /**
     * The display shows the rating rounded to one decimal, or 0 when it is not positive, followed
     * by the pluralized review count. Example: 4.3 gives four full stars and star five cropped to
     * the fraction near 0.3. On failure, an alert dialog shows the error.
     */
    @Subscribe
    @SuppressWarnings("unused")
    public void yotpoEvent(YotpoRatingEvent event) {
        if (event.isSuccessful()) {
            double rating = event.getRating();

            String ratingDisplay = rating > 0 ? getString(R.string.ratings_percentage_display, String.valueOf(Tools.roundPrecision(rating, 1))) : getString(R.string.ratings_percentage_display, "0");
            ratingDisplay += " " + getResources().getQuantityString(R.plurals.v4_total_reviews, event.getNumberOfReviews(), event.getNumberOfReviews());

            int fullStarNumber = (int) rating;
            double extraStar = rating-fullStarNumber;
            updateRatings(ratingDisplay, fullStarNumber, extraStar);
        } else {
            Log.d(TAG, "YOTPO event error: " + event.getErrorMessage());
            UITools.zennetraDialog(getContext(), getString(R.string.alert_dialog), event.getErrorMessage());
        }
    }

    /**
     * On success, the list goes to updateAlsoMore; on failure, the error is shown as a toast.
     */
    @Subscribe
    @SuppressWarnings("unused")
    public void receivedAlsoViewedEvent(ReceivedAlsoViewedEvent event) {
        if (event.isSuccessful()) {
            updateAlsoMore(event.getAlsoViewedList());
        } else {
            Log.d(TAG, "Error retrieving more detail for PDP ");
            UITools.shortToast(getContext(), event.getErrorMessage());
        }
    }

    /**
     * Logs the quantity change together with the product, the selected variant and the store.
     */
    @Subscribe
    public void onGaQuantityChangePostEvent(GaQuantityChangePostEvent event) {
        AnalyticsHelper.INSTANCE.gaPDPQuantitySelected(mActivity, mCatalogItemId, mVariantAdapter.getSelectedVariantId(), event.getStoreId(), event.getPriorQuantity(), event.getNewQuantity(), getScreenName());
    }

    ///////////////////////////////// LIFECYCLE ////////////////////////////////

    @Override
    public void onResume() {
        super.onResume();
        registerBus();

        if (Tools.notEmpty(mName)) {
            mActivity.setToolbarTitle(mName);
        }

        // Update the product if we have a new location while the PDP was left open
        LatLng newLatLng = App.get().getAddressForStoreResolution().getCoords();
        // A change in either coordinate reloads the product through the activity; mCurrentLocation
        // itself is not updated here.
        if (mCurrentLocation.latitude != newLatLng.latitude || mCurrentLocation.longitude != newLatLng.longitude) {
            mActivity.reloadPDP(mItem);
        }

        // ETAs are requested outside pickup; when they return, onEtaReturnedEvent rebuilds the
        // view.
        if (!App.get().getSelectedFulfillmentType().equals(Tools.FulfillmentType.PICKUP)) {
            mActivity.requestEtas();
        }
    }

    /**
     * Resets the impression flag and the attach flags and marks the pause, so the view is rebuilt
     * from cache once all three store fragments attach again. The selected variant position is
     * saved for that rebuild.
     */
    @Override
    public void onPause() {
        super.onPause();
        unregisterBus();
        mImpressionWasSent = false;
        mFragmentWasPaused = true;
        mNowAttachedAfterResume = false;
        mLaterAttachedAfterResume = false;
        mShipAttachedAfterResume = false;
        if (mVariantAdapter != null) {
            mSelectedVariantPosition = mVariantAdapter.getSelectedPosition();
        }
    }

    /**
     * Example: item id 123 gives CatalogItem:123. Every analytics call in this class passes this
     * name.
     */
    @Override
    public String getScreenName() {
        return "CatalogItem:" + mCatalogItemId;
    }
}
