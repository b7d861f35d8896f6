package com.zennetra.Zennetra;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.squareup.otto.Bus;
import com.squareup.otto.DeadEvent;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;
import com.zennetra.Zennetra.model.AvailableShelves;
import com.zennetra.Zennetra.model.ClickStreamEventModel;
import com.zennetra.Zennetra.model.Collection;
import com.zennetra.Zennetra.model.CorporateOptions;
import com.zennetra.Zennetra.model.EtaModel;
import com.zennetra.Zennetra.model.FAQSection;
import com.zennetra.Zennetra.model.Facet;
import com.zennetra.Zennetra.model.ProductAttributeClass;
import com.zennetra.Zennetra.model.PromoCodeRedemption;
import com.zennetra.Zennetra.model.ServiceAlert;
import com.zennetra.Zennetra.prefs.SharedPrefManager;
import com.zennetra.Zennetra.util.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The Application: one instance per process, reached as App.get(), App.getInstance() or
 * App.instance. It holds the state the screens share: the user and login state, the cart, the
 * addresses (override, gifting, the one for store resolution), stores and their ETAs, the
 * toggles, sticky facets, search state, favourites, promo and upsell state, the analytics
 * counters, the advertiser id and a pending deep-link intent.
 *
 * Written in Java so that Kotlin callers reach each getter both as a property and as a call,
 * and see the nullable values as platform types, as they were written to.
 */
public class App extends Application {

    private static final String TAG = "App";
    private static final String STORE_FACET_KEY = "sid";

    public static App instance;
    public static App INSTANCE;

    // Filled by the DI graph (AppFieldInjector, helper "di"); non-private and non-final on purpose.
    Bus bus;

    private AppState appState;
    private RequestQueue requestQueue;

    private Object pendingBraintreeCard;

    // Cart, upsell and promo
    private boolean cartSynced;
    private PromoCodeRedemption promoCodeRedemption;
    private final Map<Integer, String> campaigns = new HashMap<>();

    // ETAs and service alerts
    private HashMap<String, EtaModel> etas = new HashMap<>();
    private ArrayList<ServiceAlert> serviceAlerts = new ArrayList<>();

    // Content config
    private AvailableShelves availableShelves;
    private List<ProductAttributeClass> productAttributeClasses = new ArrayList<>();
    private List<Integer> shelfPageIds = new ArrayList<>();
    private List<Collection> collections = new ArrayList<>();
    private ArrayList<FAQSection> faqs = new ArrayList<>();
    private CorporateOptions corporateOptions;

    // Facets
    private ArrayList<Facet> stickyFacets = new ArrayList<>();
    private Tools.FulfillmentType selectedFulfillmentType = Tools.FulfillmentType.DELIVERY;

    // Search state
    private String searchQuery = "";
    private boolean searchClear;
    private boolean searchInProgress;
    private int searchPage;
    private int cachedPastPurchasePageCount;

    // Recently viewed categories (add-ons shown)
    private final Set<Integer> favoriteCategoryIds = new HashSet<>();

    // Session flags
    private String advertiserId;
    private boolean setAAID;
    private Intent pendingIntent;
    private boolean pendingIntentReady;
    private boolean launchActivityStarted;
    private boolean appInForeground;
    private boolean appWasNotKilled;
    private boolean onboardingFarewellShown;
    private boolean giftSheetShown;
    private boolean missedCalls;
    private final AtomicInteger gaEventCounter = new AtomicInteger();
    private PackageInfo buildInfo;

    public static App get() {
        return instance;
    }

    public static App getInstance() {
        return instance;
    }

    public static App instance() {
        return instance;
    }

    public static AppState getAppState() {
        return instance.appState;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        INSTANCE = this;
        appState = new AppState(this);
        appWasNotKilled = true;
        try {
            buildInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.toString());
            buildInfo = new PackageInfo();
        }

        // DI (helper "di"): build the app graph here and inject this App (bus, api, apiClient),
        // e.g. ((AppInjector) graph).inject(this).

        if (bus == null) {
            bus = new Bus(ThreadEnforcer.ANY);
        }
        bus.register(this);
        registerActivityLifecycleCallbacks(new ForegroundTracker());
    }

    // ---------------------------------------------------------------- app, resources, build

    public Bus getEventBus() {
        return bus;
    }

    public String getStringById(int resId) {
        return getString(resId);
    }

    /** The installed package's info (versionName, versionCode). */
    public PackageInfo getBuildInfo() {
        return buildInfo;
    }

    public PackageInfo getPackageInfo2() {
        return getBuildInfo();
    }

    public boolean isDebugAllowed() {
        return BuildConfig.DEBUG || FeatureFlags.debugFeaturesEnabled;
    }

    public void setAppInForeground(boolean inForeground) {
        appInForeground = inForeground;
    }

    public boolean isAppInForeground() {
        return appInForeground;
    }

    public void setLaunchActivityStarted(boolean started) {
        launchActivityStarted = started;
    }

    public boolean isOnboardingFarewellShown() {
        return onboardingFarewellShown;
    }

    public void setOnboardingFarewellShown(boolean shown) {
        onboardingFarewellShown = shown;
    }

    public boolean isGiftSheetShown() {
        return giftSheetShown;
    }

    public void setGiftSheetShown(boolean shown) {
        giftSheetShown = shown;
    }

    /** Adds a Volley request to the app's queue. */
    public <T> void addRequest(Request<T> request) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(request);
    }

    /**
     * True once, after a bus event was posted with nobody registered (a screen paused between
     * onPause and onResume missed it); the caller then reloads.
     */
    public boolean getMissedCalls(Object subscriber) {
        boolean missed = missedCalls;
        missedCalls = false;
        return missed;
    }

    @Subscribe
    public void onDeadEvent(DeadEvent event) {
        missedCalls = true;
    }

    // ---------------------------------------------------------------- feature switches



    public boolean isVoysisEnabled() {
        return FeatureFlags.voysisEnabled;
    }

    public boolean isAppseeEnabled() {
        return FeatureFlags.appseeEnabled;
    }

    public boolean isAppsFlyerEnabled() {
        return FeatureFlags.appsFlyerEnabled;
    }

    public boolean isEmarsysEngageEnabled() {
        return FeatureFlags.emarsysEngageEnabled;
    }

    // ---------------------------------------------------------------- toggles / config

    public AvailableShelves getAvailableShelves() {
        return availableShelves;
    }

    public void setAvailableShelves(AvailableShelves availableShelves) {
        this.availableShelves = availableShelves;
    }

    public boolean hasHomeShelf() {
        return availableShelves != null && availableShelves.getAvailableKeys() != null
                && availableShelves.getAvailableKeys().contains("home_page");
    }

    public boolean isCategoryInCounts(int categoryId) {
        return availableShelves != null && availableShelves.getCategoryIds() != null
                && availableShelves.getCategoryIds().contains(categoryId);
    }

    public List<ProductAttributeClass> getProductAttributeClasses() {
        return productAttributeClasses;
    }

    public void setProductAttributeClasses(List<ProductAttributeClass> classes) {
        productAttributeClasses = classes != null ? classes : new ArrayList<>();
    }

    /** The ids of the pages shown as content pages, as fetched at start-up. */
    public List<Integer> getContentPageIds() {
        return new SharedPrefManager(this).getContentPageIds();
    }

    public boolean isContentPage(Integer id) {
        return id != null && getContentPageIds().contains(id);
    }

    /** True for the categories shown as enhanced brand pages (the override ids fetched at start-up). */
    public boolean isBrandPage(Integer id) {
        return id != null && new SharedPrefManager(this).getOverrideIds().contains(id);
    }

    public boolean isShelfPage(Integer id) {
        return id != null && shelfPageIds.contains(id);
    }

    public void updateCollections(Object fragment, List<Collection> collections) {
        this.collections = collections != null ? new ArrayList<>(collections) : new ArrayList<>();
    }

    public List<Collection> getCollections() {
        return collections;
    }

    public CorporateOptions getCorporateOptions() {
        return corporateOptions;
    }

    public ArrayList<FAQSection> getFAQs() {
        return faqs;
    }

    // ---------------------------------------------------------------- user


    // ---------------------------------------------------------------- payment

    public Object getPendingBraintreeCard() {
        return pendingBraintreeCard;
    }

    // ---------------------------------------------------------------- cart, upsell, promo

    public boolean isCartSynced() {
        return cartSynced;
    }

    public void setCartSynced(boolean synced) {
        cartSynced = synced;
    }



    public void resetAddOns() {
        favoriteCategoryIds.clear();
    }

    public PromoCodeRedemption getPromoCodeRedemption() {
        return promoCodeRedemption;
    }

    public void setPromoCodeRedemption(PromoCodeRedemption redemption) {
        promoCodeRedemption = redemption;
    }

    /** Remembers the campaign a product was opened from. */
    public void addCampaign(int catalogItemId, String campaign) {
        campaigns.put(catalogItemId, campaign);
    }

    public String getCampaign(int catalogItemId) {
        return campaigns.get(catalogItemId);
    }

    // ---------------------------------------------------------------- favourites / registry


    public Set<Integer> getFavoriteCategoryIds() {
        return favoriteCategoryIds;
    }

    public void addRecentCategoryId(int categoryId) {
        favoriteCategoryIds.add(categoryId);
    }

    // ---------------------------------------------------------------- addresses


    // ---------------------------------------------------------------- stores

    // ---------------------------------------------------------------- ETAs and service alerts

    public void setEtas(Map<String, EtaModel> etas) {
        this.etas = etas != null ? new HashMap<>(etas) : new HashMap<>();
    }

    public HashMap<String, EtaModel> getEtas() {
        return etas;
    }

    public boolean hasEtas() {
        return !etas.isEmpty();
    }

    public void clearEtas() {
        etas.clear();
    }

    /** The ETA of a store, by its id as a string. */
    @Nullable
    public EtaModel getEta(String storeId) {
        return etas.get(storeId);
    }

    public EtaModel etaFor(String storeId) {
        return getEta(storeId);
    }

    public EtaModel getEtaForStore(String storeId) {
        return getEta(storeId);
    }

    public EtaModel getEtaModel(String storeId) {
        return getEta(storeId);
    }

    public EtaModel getStoreEta(String storeId) {
        return getEta(storeId);
    }

    public void setServiceAlerts(List<ServiceAlert> alerts) {
        serviceAlerts = alerts != null ? new ArrayList<>(alerts) : new ArrayList<>();
    }

    public List<ServiceAlert> getServiceAlerts() {
        return serviceAlerts;
    }

    /** The messages of the service alerts that cover a store, one a line; "" when none does. */
    public String getServiceAlertMessages(int storeId) {
        StringBuilder messages = new StringBuilder();
        for (ServiceAlert alert : serviceAlerts) {
            if (alert.contains(storeId) && alert.getMessage() != null) {
                if (messages.length() > 0) messages.append('\n');
                messages.append(alert.getMessage());
            }
        }
        return messages.toString();
    }

    public String doesStoreHaveAnyAlerts(int storeId) {
        return getServiceAlertMessages(storeId);
    }

    // ---------------------------------------------------------------- facets

    // ---------------------------------------------------------------- facets

    public List<Facet> getStickyFacets() {
        return stickyFacets;
    }

    public void setStickyFacets(List<Facet> facets) {
        stickyFacets = facets != null ? new ArrayList<>(facets) : new ArrayList<>();
    }

    public void setFacets(List<Facet> facets) {
        setStickyFacets(facets);
    }

    /** Copies of the sticky facets, options included, that callers may change. */
    public List<Facet> getFacetsCopy() {
        List<Facet> copy = new ArrayList<>();
        for (Facet facet : stickyFacets) copy.add(new Facet(facet));
        return copy;
    }

    /** The options of the sticky facet with this key; only the selected ones when onlySelected. */
    public List<Facet.Option> getFacetOptions(String key, boolean onlySelected) {
        for (Facet facet : stickyFacets) {
            if (key.equals(facet.getKey())) {
                if (onlySelected) return facet.getSelectedFacetOptions();
                return facet.getOptions() != null ? facet.getOptions() : Collections.emptyList();
            }
        }
        return Collections.emptyList();
    }

    public List<Facet.Option> getFacetOptionsFiltered(String key, boolean onlySelected) {
        return getFacetOptions(key, onlySelected);
    }

    public List<Facet.Option> getSelectedFacetOptions(String key, boolean onlySelected) {
        return getFacetOptions(key, onlySelected);
    }

    public List<Facet.Option> getSelectedStores(String key, boolean onlySelected) {
        return getFacetOptions(key, onlySelected);
    }

    public List<Facet.Option> getStickyFacetsByKey(String key, boolean onlySelected) {
        return getFacetOptions(key, onlySelected);
    }

    /** Selects or clears an option of a sticky facet, adding the facet and the option if missing. */
    public void setFacetOption(String key, String value, String label, boolean selected) {
        Facet facet = null;
        for (Facet f : stickyFacets) {
            if (key.equals(f.getKey())) facet = f;
        }
        if (facet == null) {
            facet = new Facet(label, key, null, true, new ArrayList<>());
            stickyFacets.add(facet);
        }
        if (facet.getOptions() == null) facet.setOptions(new ArrayList<>());
        for (Facet.Option option : facet.getOptions()) {
            if (value.equals(option.getValue())) {
                option.setSelected(selected);
                return;
            }
        }
        facet.getOptions().add(new Facet.Option(label, value, selected));
    }

    public void deselectFacetOption(String key, String value) {
        for (Facet facet : stickyFacets) {
            if (key.equals(facet.getKey()) && facet.getOptions() != null) {
                for (Facet.Option option : facet.getOptions()) {
                    if (value.equals(option.getValue())) option.setSelected(false);
                }
            }
        }
    }

    /** Clears every selected option of the sticky facet with this key. */
    public void removeFacetByKey(String key) {
        for (Facet facet : stickyFacets) {
            if (key.equals(facet.getKey()) && facet.getOptions() != null) {
                for (Facet.Option option : facet.getOptions()) option.setSelected(false);
            }
        }
    }

    public Tools.FulfillmentType getSelectedFulfillmentType() {
        return selectedFulfillmentType;
    }

    public void setSelectedFulfillmentType(Tools.FulfillmentType type) {
        selectedFulfillmentType = type;
    }

    // ---------------------------------------------------------------- search

    public String getSearchQuery() {
        return searchQuery;
    }


    public boolean isSearchClear() {
        return searchClear;
    }

    public void setSearchClear(boolean clear) {
        searchClear = clear;
    }

    public void setSearchFlagOn() {
        searchClear = true;
    }

    public boolean isSearchInProgress() {
        return searchInProgress;
    }

    public void setSearchInProgress(boolean inProgress) {
        searchInProgress = inProgress;
    }

    public int getSearchPage() {
        return searchPage;
    }

    public int getCachedPastPurchasePageCount() {
        return cachedPastPurchasePageCount;
    }

    // ---------------------------------------------------------------- analytics session

    public String getAdvertiserId() {
        return advertiserId;
    }

    public void setAdvertiserId(String advertiserId) {
        this.advertiserId = advertiserId;
    }

    /** The advertiser id, as the content API calls it. */
    public String getUuid() {
        return getAdvertiserId();
    }

    public boolean getSetAAID() {
        return setAAID;
    }

    /** Records that the advertiser id has been handed to analytics. */
    public void hasSetAAID() {
        setAAID = true;
    }

    public int incrementAndGetGAEventCounter() {
        return gaEventCounter.incrementAndGet();
    }

    // ---------------------------------------------------------------- deep links

    public Intent getPendingIntent() {
        return pendingIntent;
    }

    public void setPendingIntent(Intent intent) {
        pendingIntent = intent;
    }

    public Intent getPersistedIntent() {
        return pendingIntentReady ? pendingIntent : null;
    }

    public void setPersistedIntent(Intent intent) {
        pendingIntent = intent;
        pendingIntentReady = intent != null;
    }

    public void setPendingIntentReady(boolean ready) {
        pendingIntentReady = ready;
    }

    /** Tells whether any activity of the app is started. */
    private class ForegroundTracker implements ActivityLifecycleCallbacks {
        private int started;

        @Override public void onActivityStarted(@NonNull Activity activity) { appInForeground = ++started > 0; }
        @Override public void onActivityStopped(@NonNull Activity activity) { appInForeground = --started > 0; }
        @Override public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle state) { }
        @Override public void onActivityResumed(@NonNull Activity activity) { }
        @Override public void onActivityPaused(@NonNull Activity activity) { }
        @Override public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) { }
        @Override public void onActivityDestroyed(@NonNull Activity activity) { }
    }
}
