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
import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.Card;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.CardBuilder;
import com.google.gson.Gson;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.squareup.otto.Bus;
import com.squareup.otto.DeadEvent;
import com.squareup.otto.Subscribe;
import com.zennetra.Zennetra.activities.upsell.UpsellTracker;
import com.zennetra.Zennetra.api.ZennetraAPI;
import com.zennetra.Zennetra.analytics.AnalyticsHelper;
import com.zennetra.Zennetra.events.BraintreeErrorEvent;
import com.zennetra.Zennetra.events.BraintreeNonceEvent;
import com.zennetra.Zennetra.events.MarkerHolder;
import com.zennetra.Zennetra.events.UserLocationChangeEvent;
import com.zennetra.Zennetra.model.BraintreeCard;
import com.zennetra.Zennetra.model.Address;
import com.zennetra.Zennetra.model.AvailableShelves;
import com.zennetra.Zennetra.model.Cart;
import com.zennetra.Zennetra.model.CartSubstitution;
import com.zennetra.Zennetra.model.CatalogItem;
import com.zennetra.Zennetra.model.CategoryCount;
import com.zennetra.Zennetra.model.ClickStreamEventModel;
import com.zennetra.Zennetra.model.Collection;
import com.zennetra.Zennetra.model.CorporateOptions;
import com.zennetra.Zennetra.model.CreditCard;
import com.zennetra.Zennetra.model.EtaModel;
import com.zennetra.Zennetra.model.EventStreamEvent;
import com.zennetra.Zennetra.model.EventStreamRollUpModel;
import com.zennetra.Zennetra.model.FAQSection;
import com.zennetra.Zennetra.model.HomeGiftingImage;
import com.zennetra.Zennetra.model.Facet;
import com.zennetra.Zennetra.model.ProductAttributeClass;
import com.zennetra.Zennetra.model.PromoCodeRedemption;
import com.zennetra.Zennetra.model.ServiceAlert;
import com.zennetra.Zennetra.prefs.SharedPrefManager;
import com.zennetra.Zennetra.model.SimpleCategory;
import com.zennetra.Zennetra.model.Store;
import com.zennetra.Zennetra.model.TogglesModel;
import com.zennetra.Zennetra.model.User;
import com.zennetra.Zennetra.util.AnalyticsTools;
import com.zennetra.Zennetra.util.StorageTools;
import com.zennetra.Zennetra.util.Tools;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManager;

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
public class App extends Application implements GeneratedComponentManager<Object> {

    private static final String TAG = "App";
    private static final String STORE_FACET_KEY = "sid";

    public static App instance;
    public static App INSTANCE;

    // Filled by the DI graph (AppFieldInjector, helper "di"); non-private and non-final on purpose.
    Bus bus;
    ZennetraAPI api;
    ZennetraApiClient apiClient;

    private AppEntryPoint appComponent;

    private AppState appState;
    private RequestQueue requestQueue;

    // User and login
    private User user;
    private CreditCard defaultCreditCard;
    private BraintreeCard pendingBraintreeCard;

    // Cart, upsell and promo
    private Cart cart = new Cart();
    private boolean cartSynced;
    private final UpsellTracker upsellCache = new UpsellTracker();
    private PromoCodeRedemption promoCodeRedemption;
    private final Map<Integer, String> campaigns = new HashMap<>();

    // Addresses
    private Address overrideAddress;
    private Address defaultAddressFallback;
    private Address currentlySelectedAddress;
    private Address giftingAddress;
    private Address pickedAddress;
    private ArrayList<Address> savedAddresses = new ArrayList<>();

    // Stores, ETAs and service alerts
    private ArrayList<Store> stores = new ArrayList<>();
    private Store selectedStore;
    private HashMap<String, EtaModel> etas = new HashMap<>();
    private ArrayList<ServiceAlert> serviceAlerts = new ArrayList<>();

    // Toggles and content config
    // Made in onCreate: its defaults read the app's strings.
    private TogglesModel toggles;
    private boolean togglesFromServer;
    private AvailableShelves availableShelves;
    private List<ProductAttributeClass> productAttributeClasses = new ArrayList<>();
    private List<Integer> shelfPageIds = new ArrayList<>();
    private List<Collection> collections = new ArrayList<>();
    private ArrayList<FAQSection> faqs = new ArrayList<>();
    private List<CategoryCount> availableCategories = new ArrayList<>();
    private CorporateOptions corporateOptions;
    private HomeGiftingImage giftingGuide;

    // Facets
    private ArrayList<Facet> stickyFacets = new ArrayList<>();
    private Tools.FulfillmentType selectedFulfillmentType = Tools.FulfillmentType.DELIVERY;

    // Search state
    private String searchQuery = "";
    private boolean searchClear;
    private boolean searchInProgress;
    private int searchPage;
    private List<CatalogItem> searchResultItems = new ArrayList<>();
    private List<CatalogItem> emptyResultsProductSuggestions = new ArrayList<>();
    private List<CatalogItem> cachedPastPurchases = new ArrayList<>();
    private int cachedPastPurchasePageCount;

    // Favourites, registry, recently viewed categories
    private final ArrayList<CatalogItem> favoriteItems = new ArrayList<>();
    private final Set<Integer> registryItemIds = new HashSet<>();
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
    private ClickStream clickStream;
    private final ArrayList<EventStreamEvent> eventStreamCache = new ArrayList<>();
    private long lastEventStreamFlush = System.currentTimeMillis();
    private final String sessionTimeStamp = String.valueOf(System.currentTimeMillis());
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
        toggles = new TogglesModel();
        appState = new AppState(this);
        appWasNotKilled = true;
        try {
            buildInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.toString());
            buildInfo = new PackageInfo();
        }

        appComponent = DaggerAppComponent.builder()
                .applicationContextModule(new ApplicationContextModule(this))
                .build();
        appComponent.inject(this);
        bus.register(this);
        io.branch.referral.Branch.getAutoInstance(this);
        // No Iterable key is set here; the handler turns "bottom_modal" in-app messages into bus events.
        com.iterable.iterableapi.IterableApi.initialize(this, "", new com.iterable.iterableapi.IterableConfig.Builder()
                .setInAppHandler(new com.zennetra.Zennetra.util.IterableTools.InAppHandler()).build());

        if (StorageTools.hasCart()) {
            cart.cart_items = StorageTools.getCart();
        }
        registerActivityLifecycleCallbacks(new ForegroundTracker());
    }

    @Override
    public Object generatedComponent() {
        return appComponent;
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

    public boolean isDeveloperMode() {
        return isDebugAllowed() && StorageTools.getDebugShown();
    }

    /** "production", or "staging N" in debug builds. */
    public String getEnvironmentName() {
        if (!BuildConfig.DEBUG) return "production";
        String staging = StorageTools.getStagingId();
        return "staging " + (staging.isEmpty() ? StagingConfig.defaultStaging : staging);
    }

    /** True while this process has been running since launch (state held in memory is valid). */
    public boolean checkIfAppWasNotKilled() {
        return appWasNotKilled && (user != null || !stores.isEmpty());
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

    /** Adds a Volley request to the app's queue under the given tag. */
    public <T> void addRequest(Request<T> request, String tag) {
        request.setTag(tag);
        addRequest(request);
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

    public boolean isForterEnabled() {
        return !Boolean.TRUE.equals(toggles.getForterTurnOffAll());
    }

    public void initForter(String accountId, String deviceId) {
        if (isForterEnabled()) {
            com.zennetra.Zennetra.analytics.ForterHelper.setAccountUUID(accountId);
        }
    }

    public boolean usesSurvicate() {
        return Boolean.TRUE.equals(toggles.getUsesSurvicate());
    }

    public boolean isCancelAllowed() {
        return !Boolean.TRUE.equals(toggles.getDisableCancel());
    }

    public boolean isCancelEnabled() {
        return isCancelAllowed();
    }

    /** Voice search shows where the toggles give a page interval for its card in the grids. */
    public boolean isVoysisEnabled() {
        return toggles.getVoysisCardBrowsePage() > 0;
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

    public boolean isEmarsysPredictEnabled() {
        return FeatureFlags.emarsysPredictEnabled;
    }

    /** Logs each GA hit in a readable block; only with the developer settings shown. */
    public boolean getShowFormattedGALogging() {
        return isDeveloperMode();
    }

    public boolean getGuestNotificationEnabled() {
        return StorageTools.getGuestNotifications();
    }

    /** True when this build is older than the oldest build the toggles still support. */
    public boolean isOldSupportedVersion() {
        Integer oldest = toggles.getOldestSupportedVersion();
        return oldest != null && buildInfo != null && buildInfo.versionCode < oldest;
    }

    /** True once there is an address to shop at and stores serving it. */
    public boolean isReadyForShopping() {
        return getDeliveryAddress() != null && !stores.isEmpty();
    }

    // ---------------------------------------------------------------- toggles / config

    public TogglesModel getToggles() {
        return toggles;
    }

    public TogglesModel getTogglesModel() {
        return toggles;
    }

    public TogglesModel togglesModel() {
        return toggles;
    }

    public TogglesModel getAppConfig() {
        return toggles;
    }

    public TogglesModel getConfig() {
        return toggles;
    }

    public TogglesModel getSettings() {
        return toggles;
    }

    public void setToggles(TogglesModel toggles) {
        if (toggles != null) this.toggles = toggles;
    }

    /** Sets the toggles; fromServer marks them as the server's rather than the built-in defaults. */
    public void applyToggles(TogglesModel toggles, boolean fromServer) {
        setToggles(toggles);
        togglesFromServer = togglesFromServer || fromServer;
    }

    public String getAddOnTestBucket() {
        return toggles.getAbTests() != null ? toggles.getAbTests().getAddOnTest() : null;
    }

    public AvailableShelves getAvailableShelves() {
        return availableShelves;
    }

    /** The available shelf pages: their category ids are the pages routed to a shelf page. */
    public void setAvailableShelves(AvailableShelves availableShelves) {
        this.availableShelves = availableShelves;
        shelfPageIds = availableShelves != null && availableShelves.getCategoryIds() != null ? availableShelves.getCategoryIds() : new ArrayList<>();
    }

    public boolean hasHomeShelf() {
        return availableShelves != null && availableShelves.getAvailableKeys() != null
                && availableShelves.getAvailableKeys().contains("home_page");
    }

    /** True when the category (or a subcategory at any depth) is among the available category counts. */
    public boolean isCategoryInCounts(int categoryId) {
        return isCategoryInCounts(categoryId, availableCategories);
    }

    private static boolean isCategoryInCounts(int categoryId, List<CategoryCount> counts) {
        if (counts == null) return false;
        for (CategoryCount count : counts) {
            if (count.getId() == categoryId || isCategoryInCounts(categoryId, count.getSubcategories())) return true;
        }
        return false;
    }

    public void setAvailableCategories(List<CategoryCount> categories) {
        availableCategories = categories != null ? categories : new ArrayList<>();
    }

    /** Keeps the ids of the categories whose pages the server overrides with content pages. */
    public void setOverrideCategoryIds(List<Integer> ids) {
        new SharedPrefManager(this).saveOverrideIds(ids);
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

    public ArrayList<FAQSection> getFAQs() {
        return faqs;
    }

    public void setFAQs(List<FAQSection> sections) {
        faqs = sections != null ? new ArrayList<>(sections) : new ArrayList<>();
    }

    public CorporateOptions getCorporateOptions() {
        return corporateOptions;
    }

    /** The gifting banner of the home page, when the content API sent one (the gifting guide's entry). */
    public HomeGiftingImage getGiftingGuide() {
        return giftingGuide;
    }

    public void setGiftingGuide(HomeGiftingImage giftingGuide) {
        this.giftingGuide = giftingGuide;
    }

    // ---------------------------------------------------------------- user

    // Not getUser(): ContextWrapper already has a getUser() of another type in the framework jar.
    @Nullable
    public User getCurrentUser() {
        return user;
    }

    @Nullable
    public User getUser_2() {
        return getCurrentUser();
    }

    @Nullable
    public User currentUser() {
        return getCurrentUser();
    }

    public int getUserId() {
        return user != null ? user.getUserId() : 0;
    }

    public boolean isLoggedIn() {
        return user != null && StorageTools.getToken() != null;
    }

    public boolean userLoggedIn() {
        return isLoggedIn();
    }

    /** Takes a freshly fetched user and brings the saved addresses and default card in line. */
    public void setUserAndSync(User user) {
        this.user = user;
        if (user == null) return;
        if (user.getAllSavedAddresses() != null) {
            savedAddresses = new ArrayList<>(user.getAllSavedAddresses());
        }
        defaultCreditCard = user.getDefaultSavedCreditCard();
    }

    public void logout() {
        StorageTools.clearToken();
        clearUserData();
    }

    /** Forgets everything tied to the signed-in user and the current session. */
    public void clearUserData() {
        user = null;
        defaultCreditCard = null;
        pendingBraintreeCard = null;
        overrideAddress = null;
        currentlySelectedAddress = null;
        giftingAddress = null;
        pickedAddress = null;
        savedAddresses = new ArrayList<>();
        favoriteItems.clear();
        registryItemIds.clear();
        favoriteCategoryIds.clear();
        clearCart();
        upsellCache.clear();
        promoCodeRedemption = null;
        stickyFacets = new ArrayList<>();
    }

    // ---------------------------------------------------------------- payment

    public CreditCard getDefaultCreditCard() {
        if (defaultCreditCard == null && user != null) {
            defaultCreditCard = user.getDefaultSavedCreditCard();
        }
        return defaultCreditCard;
    }

    public CreditCard getDefaultSavedCreditCard() {
        return getDefaultCreditCard();
    }

    public void setDefaultCreditCardById(int savedCreditCardId) {
        if (user == null || user.getAllSavedCreditCards() == null) return;
        for (CreditCard card : user.getAllSavedCreditCards()) {
            card.setDefault(card.getSavedCreditCardId() == savedCreditCardId);
            if (card.getSavedCreditCardId() == savedCreditCardId) {
                defaultCreditCard = card;
                user.setDefaultSavedCreditCard(card);
            }
        }
    }

    public void removeSavedCreditCard(int savedCreditCardId) {
        if (user != null && user.getAllSavedCreditCards() != null) {
            ArrayList<CreditCard> cards = user.getAllSavedCreditCards();
            for (int i = cards.size() - 1; i >= 0; i--) {
                if (cards.get(i).getSavedCreditCardId() == savedCreditCardId) cards.remove(i);
            }
        }
        if (defaultCreditCard != null && defaultCreditCard.getSavedCreditCardId() == savedCreditCardId) {
            defaultCreditCard = null;
            if (user != null) user.setDefaultSavedCreditCard(null);
        }
    }

    /** Takes the user's saved cards as fetched; the default is the one the server marks default. */
    public void setSavedCreditCards(List<CreditCard> cards) {
        ArrayList<CreditCard> saved = cards != null ? new ArrayList<>(cards) : new ArrayList<>();
        defaultCreditCard = null;
        for (CreditCard card : saved) {
            if (card.isDefault()) defaultCreditCard = card;
        }
        if (user != null) {
            user.setAllSavedCreditCards(saved);
            user.setDefaultSavedCreditCard(defaultCreditCard);
        }
    }

    /**
     * Tokenizes a card the user entered with Braintree, then posts a BraintreeNonceEvent: successful
     * with the nonce, or failed with the error's message (and a BraintreeErrorEvent).
     */
    public void setPendingBraintreeCard(Activity activity, BraintreeCard card) {
        pendingBraintreeCard = card;
        // No Braintree client token is fetched in this tree; the stand-in needs none.
        BraintreeFragment braintreeFragment = BraintreeFragment.newInstance(activity, null);
        braintreeFragment.addListener((PaymentMethodNonceCreatedListener) nonce ->
                bus.post(new BraintreeNonceEvent(nonce.getNonce())));
        braintreeFragment.addListener((BraintreeErrorListener) error -> {
            bus.post(BraintreeNonceEvent.failed(error.getMessage()));
            bus.post(new BraintreeErrorEvent(error.getMessage()));
        });
        Card.tokenize(braintreeFragment, new CardBuilder()
                .cardholderName(card.getCardHolderName())
                .cardNumber(card.getCardNumber())
                .expirationMonth(card.getExpirationMonth())
                .expirationYear(card.getExpirationYear())
                .cvv(card.getCvv())
                .postalCode(card.getZip()));
    }

    public BraintreeCard getPendingBraintreeCard() {
        return pendingBraintreeCard;
    }

    // ---------------------------------------------------------------- cart, upsell, promo

    public Cart getCart() {
        return cart;
    }

    /** Starts an empty cart: its lines, priced reply, gift and delivery times are gone. */
    public void clearCart() {
        cart = new Cart();
        saveCart();
    }

    /** Persists the cart lines so they survive a restart. */
    public void saveCart() {
        StorageTools.putCart(cart.cart_items);
    }

    public boolean isCartSynced() {
        return cartSynced;
    }

    public void setCartSynced(boolean synced) {
        cartSynced = synced;
    }

    public void setCartSubstitutions(List<CartSubstitution> substitutions) {
        cart.substitution = substitutions != null ? new ArrayList<>(substitutions) : new ArrayList<>();
    }

    public boolean isItemInCart(int catalogItemId) {
        return isFavorite(catalogItemId);
    }

    public UpsellTracker getUpsellCache() {
        return upsellCache;
    }

    public UpsellTracker getAnalyticsSession() {
        return getUpsellCache();
    }

    public UpsellTracker analyticsSession() {
        return getUpsellCache();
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

    public List<CatalogItem> getFavoriteItems() {
        return favoriteItems;
    }

    public List<CatalogItem> getCatalogItems() {
        return getFavoriteItems();
    }

    public boolean isFavorite(int catalogItemId) {
        for (CatalogItem item : favoriteItems) {
            if (item.getCatalogItemId() == catalogItemId) return true;
        }
        return false;
    }

    public void addFavorite(CatalogItem item) {
        if (item == null || isFavorite(item.getCatalogItemId())) return;
        favoriteItems.add(0, item);
    }

    public void addFavorite(Activity activity, CatalogItem item, Object content) {
        addFavorite(item);
        if (item != null && isLoggedIn()) apiClient.saveFavorite(item.getCatalogItemId(), true);
    }

    public void removeFavorite(Activity activity, int catalogItemId, Object content) {
        for (int i = favoriteItems.size() - 1; i >= 0; i--) {
            if (favoriteItems.get(i).getCatalogItemId() == catalogItemId) favoriteItems.remove(i);
        }
        if (isLoggedIn()) apiClient.saveFavorite(catalogItemId, false);
    }

    public void addCatalogItem(Activity activity, CatalogItem item, Object content) {
        addFavorite(activity, item, content);
    }

    public void removeCatalogItem(Activity activity, int catalogItemId, Object content) {
        removeFavorite(activity, catalogItemId, content);
    }

    public boolean isInRegistry(int catalogItemId) {
        return registryItemIds.contains(catalogItemId);
    }

    public Set<Integer> getFavoriteCategoryIds() {
        return favoriteCategoryIds;
    }

    public void addRecentCategoryId(int categoryId) {
        favoriteCategoryIds.add(categoryId);
    }

    /** The id of the deepest category of a path, -1 for an empty path. */
    public int getCategoryIdForPath(List<SimpleCategory> categoryPath) {
        if (categoryPath == null || categoryPath.isEmpty()) return -1;
        return categoryPath.get(categoryPath.size() - 1).getId();
    }

    // ---------------------------------------------------------------- addresses

    /** The address chosen for this session, over the user's default. */
    public Address getOverrideAddress() {
        return overrideAddress;
    }

    public void setOverrideAddress(Address address) {
        overrideAddress = address;
    }

    /** Sets the override address and, when post is set, tells the screens the location changed. */
    public void setOverrideAddressAndPost(Address address, boolean post) {
        setOverrideAddress(address);
        if (post && bus != null) {
            bus.post(new UserLocationChangeEvent(address));
        }
    }

    /** Where to deliver: the override address, else the user's default delivery address. */
    @Nullable
    public Address getDeliveryAddress() {
        if (overrideAddress != null) return overrideAddress;
        if (user != null && user.getDefaultDeliveryAddress() != null) return user.getDefaultDeliveryAddress();
        return defaultAddressFallback;
    }

    public Address getAddress() {
        return getDeliveryAddress();
    }

    public void setAddress(Address address) {
        setOverrideAddress(address);
    }

    public Address getActiveAddress() {
        return getDeliveryAddress();
    }

    public Address getCurrentAddress() {
        return getDeliveryAddress();
    }

    public Address getSelectedAddress() {
        return getDeliveryAddress();
    }

    public Address getLocation() {
        return getDeliveryAddress();
    }

    public Address getUserLocation() {
        return getDeliveryAddress();
    }

    public Address getSavedAddress() {
        return getDeliveryAddress();
    }

    /** The address stores are resolved for: the delivery address, else an empty one. */
    @NonNull
    public Address getAddressForStoreResolution() {
        Address address = getDeliveryAddress();
        return address != null ? address : new Address();
    }

    /** The address a signed-out user entered (e.g. a zip code) before any is saved. */
    public Address getDefaultAddressFallback() {
        return defaultAddressFallback;
    }

    public void setDefaultAddressFallback(Address address) {
        defaultAddressFallback = address;
    }

    public void setDefaultAddress(Address address) {
        if (user != null) user.setDefaultDeliveryAddress(address);
        setOverrideAddress(address);
    }

    public Address getUserDefaultAddress() {
        return user != null ? user.getDefaultDeliveryAddress() : null;
    }

    public void setDefaultDeliveryAddressById(int addressId) {
        for (Address address : savedAddresses) {
            address.setDefaultDelivery(address.getAddressId() == addressId);
            if (address.getAddressId() == addressId) {
                if (user != null) user.setDefaultDeliveryAddress(address);
                overrideAddress = address;
            }
        }
    }

    /** The address picked on the address editor, for this edit only. */
    public Address getSelectedSavedAddress() {
        return currentlySelectedAddress != null ? currentlySelectedAddress : getUserDefaultAddress();
    }

    public Address getCurrentlySelectedAddress() {
        return currentlySelectedAddress;
    }

    public void setCurrentlySelectedAddress(Address address) {
        currentlySelectedAddress = address;
    }

    public ArrayList<Address> getSavedAddresses() {
        return savedAddresses;
    }

    public void setAddresses(ArrayList<Address> addresses) {
        savedAddresses = addresses != null ? addresses : new ArrayList<>();
        if (user != null) user.setAllSavedAddresses(new ArrayList<>(savedAddresses));
    }

    public void addAddress(Address address) {
        savedAddresses.add(address);
        if (user != null) user.setAllSavedAddresses(new ArrayList<>(savedAddresses));
    }

    public void updateAddress(Address address) {
        for (int i = 0; i < savedAddresses.size(); i++) {
            if (savedAddresses.get(i).getAddressId() == address.getAddressId()) savedAddresses.set(i, address);
        }
        if (overrideAddress != null && overrideAddress.getAddressId() == address.getAddressId()) overrideAddress = address;
        if (user != null) {
            user.setAllSavedAddresses(new ArrayList<>(savedAddresses));
            if (address.isDefaultDelivery()) user.setDefaultDeliveryAddress(address);
        }
    }

    public void removeAddress(int addressId) {
        for (int i = savedAddresses.size() - 1; i >= 0; i--) {
            if (savedAddresses.get(i).getAddressId() == addressId) savedAddresses.remove(i);
        }
        if (overrideAddress != null && overrideAddress.getAddressId() == addressId) overrideAddress = null;
        if (user != null) user.setAllSavedAddresses(new ArrayList<>(savedAddresses));
    }

    public void removeSavedAddress(int addressId) {
        removeAddress(addressId);
    }

    public Address getGiftingAddress() {
        return giftingAddress;
    }

    public void setGiftingAddress(Address address) {
        giftingAddress = address;
    }

    public void setGiftAddress(Address address) {
        setGiftingAddress(address);
    }

    /** The address chosen in the address list for the gift form. */
    public Address getPickedAddress() {
        return pickedAddress;
    }

    public void setPickedAddress(Address address) {
        pickedAddress = address;
    }

    /** The two-letter country of the delivery address, US when there is none. */
    public String getCountryCode() {
        Address address = getDeliveryAddress();
        return Tools.getCountryCode(address != null ? address.getCountryCode() : null);
    }

    public String getCurrentlySelectedCountryCode() {
        return getCountryCode();
    }

    // ---------------------------------------------------------------- stores

    public List<Store> getStores() {
        return stores;
    }

    public List<Store> getAllStores() {
        return stores;
    }

    public List<Store> getNearbyStores() {
        return stores;
    }

    public List<Store> getActiveStores() {
        return stores;
    }

    public void setStores(List<Store> stores) {
        this.stores = stores != null ? new ArrayList<>(stores) : new ArrayList<>();
        if (selectedStore != null && findStoreById(selectedStore.getStoreId()) == null) selectedStore = null;
    }

    /** Takes the stores resolved for the address; keepSelection keeps the chosen store if it still serves. */
    public void updateStores(List<Store> stores, boolean keepSelection) {
        if (!keepSelection) selectedStore = null;
        setStores(stores);
    }

    public void cacheStores(List<Store> stores) {
        setStores(stores);
    }

    public void setAvailableStores(List<Store> stores) {
        setStores(stores);
    }

    /** The stores picked as the "sid" sticky facet; empty when none is picked. */
    public List<Store> getSelectedStores() {
        List<Store> selected = new ArrayList<>();
        for (Facet.Option option : getFacetOptions(STORE_FACET_KEY, true)) {
            Store store = findStoreById(option.getValueInt());
            if (store != null) selected.add(store);
        }
        return selected;
    }

    public Store getSelectedStore() {
        if (selectedStore != null) return selectedStore;
        return stores.isEmpty() ? null : stores.get(0);
    }

    public Store getStore() {
        return getSelectedStore();
    }

    public void selectStore(Store store) {
        selectedStore = store;
    }

    @Nullable
    public Store findStoreById(int storeId) {
        for (Store store : stores) {
            if (store.getStoreId() == storeId) return store;
        }
        return null;
    }

    public Store getStoreWithId(int storeId) {
        return findStoreById(storeId);
    }

    public Store getStore(int storeId) {
        return findStoreById(storeId);
    }

    /** The store, while this process still holds the stores it resolved (it was not restarted). */
    public Store getStoreIfAppActive(int storeId) {
        return appWasNotKilled ? findStoreById(storeId) : null;
    }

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

    public void searchWithEmptyQuery() {
        searchQuery = "";
        searchClear = false;
        searchPage = 0;
        searchResultItems = new ArrayList<>();
        // SplashActivity waits for MarkerHolder (the advertiser id is ready) before it loads the toggles.
        if (bus != null) bus.post(new MarkerHolder());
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

    public List<CatalogItem> getSearchResultItems() {
        return searchResultItems;
    }

    public List<CatalogItem> getEmptyResultsProductSuggestions() {
        return emptyResultsProductSuggestions;
    }

    public List<CatalogItem> getCachedPastPurchases() {
        return cachedPastPurchases;
    }

    public int getCachedPastPurchasePageCount() {
        return cachedPastPurchasePageCount;
    }

    public boolean getHasShownCallout(Tools.Callout callout) {
        return StorageTools.getShownCallout(callout);
    }

    public void setHasShownCallout(Tools.Callout callout, boolean shown) {
        StorageTools.putShownCallout(callout, shown);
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

    /** Buffers a click-stream event; the buffer sends its batch once the toggles' interval has passed. */
    public void pushToClickStream(ClickStreamEventModel event) {
        if (clickStream == null) {
            Integer interval = toggles.getClickStreamInterval();
            clickStream = new ClickStream((interval != null ? interval : 30) * 1000, String.valueOf(System.currentTimeMillis()));
        }
        clickStream.pushEvent(event);
    }

    /**
     * Buffers an event-stream event; the batch is posted to the click-stream URL once the toggles'
     * interval has passed since the last batch.
     */
    public void sendEventStreamEvent(EventStreamEvent event) {
        ArrayList<EventStreamEvent> batch;
        synchronized (eventStreamCache) {
            eventStreamCache.add(event);
            Integer interval = toggles.getClickStreamInterval();
            if (System.currentTimeMillis() - lastEventStreamFlush <= (interval != null ? interval : 30) * 1000L) return;
            lastEventStreamFlush = System.currentTimeMillis();
            batch = new ArrayList<>(eventStreamCache);
            eventStreamCache.clear();
        }
        String url = toggles.getClickStreamURL();
        if (url == null) return;
        final byte[] body = new Gson().toJson(new EventStreamRollUpModel(
                AnalyticsTools.createEventStreamMetaDataModel(sessionTimeStamp), batch)).getBytes(StandardCharsets.UTF_8);
        addRequest(new TokenStringRequest(Request.Method.POST, url,
                response -> Log.d(TAG, "event stream sent"),
                error -> Log.d(TAG, "event stream not sent: " + error)) {
            @Override
            public byte[] getBody() {
                return body;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        });
    }

    /** Sends the analytics hits queued so far now (after an order is placed). */
    public void dispatchAnalytics() {
        AnalyticsHelper.INSTANCE.manualDispatch(this);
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
