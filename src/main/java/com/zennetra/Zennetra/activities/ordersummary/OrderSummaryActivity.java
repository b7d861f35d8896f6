/*
 * Shows one order's status screen. setUpViews reads the order id from the intent and asks
 * locationPresenter to load it. The result comes back as an OrderResponse event in
 * onOrderDetailsEvent, which derives status flags, adds or refreshes an OrderSummaryFragment
 * tagged "order_summary_fragment" plus the order id, and then calls updateMap. updateMap decides
 * whether to show a live map and whether to keep reloading the order every 10 seconds; the map
 * path runs getMapAsync, then onMapReady, then animateDriverMarkers. Polling is started in
 * onResume and cancelled in onPause and onStop, while other bus events open dialer, tracking,
 * item-list and cancel/reschedule screens.
 */
package com.zennetra.Zennetra.activities.ordersummary;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.activities.BaseActivity;
import com.zennetra.Zennetra.activities.cart.CartActivity;
import com.zennetra.Zennetra.activities.invite.ReferralActivity;
import com.zennetra.Zennetra.activities.main.MainActivity;
import com.zennetra.Zennetra.analytics.AnalyticsTracker;
import com.zennetra.Zennetra.api.ZennetraAPI;
import com.zennetra.Zennetra.events.CallStoreEvent;
import com.zennetra.Zennetra.events.CancelRescheduleResponse;
import com.zennetra.Zennetra.events.OrderResponse;
import com.zennetra.Zennetra.events.PlainMarker;
import com.zennetra.Zennetra.events.ShipmentsEvent;
import com.zennetra.Zennetra.events.ShowThirdPartyDetailEvent;
import com.zennetra.Zennetra.events.StoreOrderHolder;
import com.zennetra.Zennetra.events.UserAuthEvent;
import com.zennetra.Zennetra.model.CartItem;
import com.zennetra.Zennetra.model.Order;
import com.zennetra.Zennetra.model.OrderItem;
import com.zennetra.Zennetra.model.Shipment;
import com.zennetra.Zennetra.model.StoreOrder;
import com.zennetra.Zennetra.model.User;
import com.zennetra.Zennetra.util.AnalyticsTools;
import com.zennetra.Zennetra.util.LatLngInterpolator;
import com.zennetra.Zennetra.util.NavTools;
import com.zennetra.Zennetra.util.OrderSupportTools;
import com.zennetra.Zennetra.util.OrderTools;
import com.zennetra.Zennetra.util.StorageTools;
import com.zennetra.Zennetra.util.Tools;
import com.zennetra.Zennetra.util.UITools;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.IntentPickerSheetView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.survicate.surveys.Survicate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import com.squareup.otto.Subscribe;

@Instrumented
public class OrderSummaryActivity extends BaseActivity implements OnMapReadyCallback {
    /**
     * Log tag, the fully qualified class name.
     */
    public static final String TAG9 = OrderSummaryActivity.class.getName();

    /**
     * Number taken from the last CallStoreEvent; it is passed straight to the dialer.
     */
    private String phoneNumber;
    private SupportMapFragment mapFragment;
    private GoogleMap googleMap;
    /**
     * Store id to store marker, rebuilt on each onMapReady; animateDriverMarkers looks markers up
     * here to move them.
     */
    private HashMap<Integer, Marker> markersByStoreId;
    /**
     * Options of the last store marker built in onMapReady; updateMap swaps its icon to the home
     * icon when the first store order has no map image URL.
     */
    MarkerOptions storeMarkerOptions;
    /**
     * When non-null, onMapReady uses this as the store marker icon instead of drawing the bundled
     * drawable.
     */
    Bitmap storeMarkerBitmap;
    /**
     * Built in onMapReady; animateDriverMarkers reads its position, so onMapReady must have run
     * before any animation.
     */
    private MarkerOptions deliveryMarkerOptions;

    /**
     * Set true at the end of onMapReady; after that updateMap animates markers instead of
     * requesting the map again.
     */
    private boolean mapReady = false;

    /**
     * Read from the intent extras (0 if the extra is absent) and used in the fragment tag,
     * analytics and every reload.
     */
    private int orderId;
    /**
     * Last order received successfully; stays null until the first OrderResponse succeeds.
     */
    private Order order;

    /**
     * URL that last started a MapImageTask; updateMap compares against it so an unchanged URL is
     * not fetched again.
     */
    String mapImageUrl = "";
    /**
     * Task and timer for the 10-second reload loop; startRefreshTimer replaces both each time it
     * runs.
     */
    private TimerTask refreshTask;
    private Timer refreshTimer = new Timer();
    private LinearLayout mapLayout;
    /**
     * Status flags copied from the order in onOrderDetailsEvent; updateMap and onStart branch on
     * them.
     */
    private boolean isCompletedOrShipped = false;
    private boolean isAllVoided = false;
    private boolean isOutForDelivery = false;
    private boolean isGift = false;

    private BottomSheetLayout bottomSheetLayout;
    /**
     * Makes sure order surveys are triggered at most once per activity instance, whether from
     * savePermissions or from onOrderDetailsEvent.
     */
    private boolean notificationSent = false;

    /**
     * Record which fields the last requestOrderInfoUpdate call sent, so the success analytics can
     * report them.
     */
    private boolean updatedDeliveryAddress;
    private boolean updatedDeliveryTime;
    private boolean updatedTip;
    private boolean updatedPhone;
    private boolean updatedOtherInfo = false;
    
    /**
     * Saved by requestCancelReschedule and read when the CancelRescheduleResponse arrives, because
     * the response itself does not carry them.
     */
    private String modifier;
    private int storeOrderId;
    /**
     * Recomputed on each successful load: true only when no store order with a delivery type has a
     * selected type other than 16.
     */
    private boolean hideRescheduleOption=false;
    private boolean hasMultipleStoreOrders=false;
    /**
     * From the intent extra, default false; chooses the back destination and whether the
     * permissions dialog or surveys run after a load.
     */
    private boolean inCheckoutFlow;
    
    /**
     * Both handlers hop to the UI thread before touching views or showing toasts.
     */
    private ZennetraAPI.RequestCallback<ZennetraAPI.Wrappers.UserOrder> orderUpdateCallback = new ZennetraAPI.RequestCallback<>(
            order -> onOrderUpdateSuccess(order),
            e -> onOrderUpdateError(e)
    );

    /**
     * Runs one 5000 ms ValueAnimator from 0 to 1. On each frame, each store marker moves from its
     * current position toward the driver's position, or toward the store order's own coordinates
     * when there is no driver. Because the start point is re-read from the marker every frame,
     * each frame covers fraction v of the remaining distance. For example, a marker at 0 heading
     * to 10 reaches 5 at v 0.5, then 8 at v 0.6, and 10 at v 1. The camera is re-fitted every
     * frame. Loading is hidden as soon as the animation starts, not when it ends.
     */
    private void animateDriverMarkers(final LatLngInterpolator latLngInterpolator, Order order, Context context) {
        // The builder is shared by all frames, so the bounds only grow; including the delivery
        // point first means build() always has at least one point.
        LatLngBounds.Builder latLngBoundaryBuilder = new LatLngBounds.Builder();
        
        latLngBoundaryBuilder.include(deliveryMarkerOptions.getPosition());
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // With no order or store orders, the frame only re-fits the camera around the
                // points collected so far.
                if(order != null && order.getStoreOrders() != null) {
                    for (StoreOrder storeOrder : order.getStoreOrders()) {
                        // A store order without a store is skipped, because markers are keyed by
                        // store id.
                        if(storeOrder.getStore() == null) {
                            continue;
                        }
                        
                        Marker driverMarker = markersByStoreId.get(storeOrder.getStore().getStoreId());
                        
                        if(markersByStoreId != null && !markersByStoreId.isEmpty() && driverMarker != null) {
                            LatLng startPosition = driverMarker.getPosition();
                            double lat = 0, lng = 0;
                            if (storeOrder.getDriver() != null) {
                                lat = storeOrder.getDriver().getLatitude();
                                lng = storeOrder.getDriver().getLongitude();
                            } else {
                                lat = storeOrder.getLatitude();
                                lng = storeOrder.getLongitude();
                            }
                            
                            LatLng endPosition = new LatLng(lat, lng);
                            latLngBoundaryBuilder.include(endPosition);
                            float v = animation.getAnimatedFraction();
                            LatLng newPosition = latLngInterpolator.interpolate(v, startPosition, endPosition);
                            driverMarker.setPosition(newPosition);
                        }
                    }
                }
                
                // 45 dp of padding keeps the markers off the map edges when the bounds are fitted.
                int PADDING = (int) UITools.convertDpToPixels(context, 45);
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(latLngBoundaryBuilder.build(), PADDING);
                googleMap.animateCamera(cu);
            }
        });
        valueAnimator.setFloatValues(0, 1);
        valueAnimator.setDuration(5000); //duration in ms
        valueAnimator.start();
        setLoading(false);
    }

    /**
     * Flattens every store order into one CartItem per order item, in order, copying the item
     * fields and taking the store name from the parent store order; no store orders gives an empty
     * list.
     */
    private List<CartItem> toCartItems(List<StoreOrder> storeOrders) {
        List<CartItem> cartItems = new ArrayList<>();
        for (StoreOrder storeOrder : storeOrders) {
            for (OrderItem orderItem : storeOrder.getOrderItems()) {
                CartItem item = new CartItem();
                item.setName(orderItem.getName());
                item.setProductName(orderItem.getProductName());
                item.setItemId(orderItem.getItemId());
                item.setVariantId(orderItem.getVariantId());
                item.setCatalogItemId(orderItem.getCatalogItemId());
                item.setQuantity(orderItem.getQuantity());
                item.setImageUrl(orderItem.getImageUrl());
                item.setStoreId(orderItem.getStoreId());
                item.setStoreName(storeOrder.getStore().getName());
                item.setVolume(orderItem.getShortDescription());
                item.setBrandName(orderItem.getBrandName());
                item.setCategoryPath(orderItem.getCategoryPath());
                item.setUnitPriceRaw(orderItem.getUnitPriceRaw());
                cartItems.add(item);
            }
        }
        return cartItems;
    }

    /**
     * Draws the drawable at its intrinsic size into an ARGB_8888 bitmap, so the resource must have
     * a positive intrinsic width and height. Below API 21 it is wrapped and mutated first, so
     * drawing does not change the drawable state shared through the resources.
     */
    private static Bitmap createBitmapFromDrawable(final Context context, final int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
    
        if (Build.VERSION.SDK_INT < 21) {
            drawable = DrawableCompat.wrap(drawable).mutate();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Inflates the layout, sets up the toolbar with an up arrow, registers the navigator and reads
     * the order id and checkout flag. It then shows loading and requests the order; the reply
     * arrives in onOrderDetailsEvent, which hides loading again.
     */
    private void setUpViews(Intent intent) {
        setContentView(R.layout.activity_order_summary);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        bottomSheetLayout = (BottomSheetLayout) findViewById(R.id.bottomsheet);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.title_activity_order_summary));
        }

        // An IllegalArgumentException from register is ignored so that view setup continues.
        try {
            navigatorHolder.register(this);
        } catch (IllegalArgumentException e) {
            // swallow this exception
        }
        
        

        // onNewIntent passes its new intent, while onCreate passes null and the launching intent
        // is used instead. That launching intent must carry extras.
        if (intent != null && intent.getExtras() != null) {
            orderId = intent.getExtras().getInt(NavTools.EXTRA_ORDER_ID);
            inCheckoutFlow = intent.getExtras().getBoolean(NavTools.EXTRA_IN_CHECKOUT_FLOW, false);
        } else {
            orderId = getIntent().getExtras().getInt(NavTools.EXTRA_ORDER_ID);
            inCheckoutFlow = getIntent().getExtras().getBoolean(NavTools.EXTRA_IN_CHECKOUT_FLOW, false);
        }

        setLoading(true);
        locationPresenter.loadOrder(orderId);
        

    }

    /**
     * Reports the update flags recorded in requestOrderInfoUpdate and shows a toast. It runs on
     * the UI thread and needs order to be loaded.
     */
    private void onDeliveryInfoUpdated() {
        AnalyticsTracker.instance.trackOrderEditSuccess(
                OrderSummaryActivity.this,
                order.getOrderId(),
                updatedDeliveryTime,
                updatedTip,
                updatedPhone,
                updatedOtherInfo,
                updatedDeliveryAddress);
        UITools.shortToast(getString(R.string.summary_delivery_info_update_success));

    }

    /**
     * The response body is not used; the shown order changes only when the next loadOrder result
     * arrives.
     */
    private void onOrderUpdateSuccess(ZennetraAPI.Wrappers.UserOrder order2) {
        runOnUiThread(() -> onDeliveryInfoUpdated());
    }

    /**
     * Logs the server's error message with the order id and tells the user the edit failed; it
     * needs order to be loaded.
     */
    private void onOrderUpdateFailure(ZennetraAPI.ZennetraError error) {
        AnalyticsTracker.instance.trackOrderEditError(
                OrderSummaryActivity.this,
                order.getOrderId(),
                error.getMessage());
        
        UITools.shortToast(getString(R.string.summary_delivery_info_update_fail));
    }

    private void onOrderUpdateError(ZennetraAPI.ZennetraError error) {
        runOnUiThread(() -> onOrderUpdateFailure(error));
    }

    /**
     * Positive-button handler of the permissions dialog. It copies both switch states onto the
     * user, shows loading and sends the user's push settings through the presenter. The first save
     * also triggers the order surveys.
     */
    private void savePermissions(User user, Switch pushSwitch, Switch smsSwitch, DialogInterface dialog, int which) {
        user.setPushStatusPermission(pushSwitch.isChecked());
        user.setSmsStatusPermission(smsSwitch.isChecked());
        setLoading(true);
        updatePushNotifications();
        if (!notificationSent) {
            notificationSent = true;
            AnalyticsTracker.instance.triggerOrderSurveys(order);
        }
    }

    /**
     * Finds the fragment's map_layout; if the fragment or its view is not there yet, the
     * NullPointerException ends the call with no change. Three cases follow. Out for delivery,
     * with rescheduling allowed and not a gift, shows the map and keeps polling. An open order
     * whose rescheduling is hidden or that is a gift hides the map but keeps polling. Anything
     * else hides the map and stops polling only when the order is completed, shipped or all
     * voided. For example, an out-for-delivery gift that is not completed falls into the second
     * case.
     */
    private void updateMap() {
        try {
            mapLayout = (LinearLayout) getSupportFragmentManager().
                    findFragmentByTag("order_summary_fragment" + orderId).
                    getView().
                    findViewById(R.id.map_layout);
        } catch (NullPointerException e) {
            return;
        }

        // The map image comes only from the first store order; an empty or missing URL falls back
        // to the home icon for the store marker.
        if (order != null && order.getStoreOrders() != null && order.getStoreOrders().size() > 0) {
            String mapImageUrl = order.getStoreOrders().get(0).getMapImageUrl();
            if (mapImageUrl != null && !mapImageUrl.isEmpty()) {
                if (!mapImageUrl.equals(this.mapImageUrl)) {
                    this.mapImageUrl = mapImageUrl;
                    new MapImageTask(this).execute();
                }
            } else {
                if (storeMarkerOptions != null) {
                    storeMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_nav_home));
                }
            }
        }

        if (isOutForDelivery && (!hideRescheduleOption && !isGift)) {
            mapLayout = (LinearLayout) getSupportFragmentManager().
                    findFragmentByTag("order_summary_fragment" + orderId).
                    getView().
                    findViewById(R.id.map_layout);
            if (mapLayout != null) {
                mapFragment = (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentByTag("order_summary_fragment" + orderId).getChildFragmentManager()
                        .findFragmentById(R.id.map);
                mapFragment.getView().setClickable(false); // disable touch so that scrolling isn't interrupted when entering the fragment
                mapLayout.setVisibility(View.VISIBLE);
            }
            // The map is requested only until onMapReady has run; later calls animate the existing
            // markers to the freshly loaded positions.
            if (mapFragment != null && order != null && !mapReady) {
                mapFragment.getMapAsync(this);
            }
            if (mapReady && googleMap!=null) {
                animateDriverMarkers(new LatLngInterpolator.Spherical(), order,OrderSummaryActivity.this);
            }
            // Restarting the timer on every update means the next reload always comes 10 seconds
            // after the latest one.
            startRefreshTimer(orderId);
        } else {
            if (!isCompletedOrShipped && !isAllVoided && (hideRescheduleOption || isGift)) {
                startRefreshTimer(orderId);
                mapLayout =  (LinearLayout) getSupportFragmentManager().
                        findFragmentByTag("order_summary_fragment" + orderId).
                        getView().
                        findViewById(R.id.map_layout);
                if (mapLayout != null) {
                    mapLayout.setVisibility(View.GONE);
                }
            } else {
                mapLayout = (LinearLayout) getSupportFragmentManager().
                        findFragmentByTag("order_summary_fragment" + orderId).
                        getView().
                        findViewById(R.id.map_layout);
                if (mapLayout != null) {
                    mapLayout.setVisibility(View.GONE);
                }
                if (!(isCompletedOrShipped || isAllVoided)) {
                    startRefreshTimer(orderId);
                } else {
                    // Polling stops once the order is finished, but onResume starts it again.
                    refreshTimer.cancel();
                    refreshTask.cancel();
                }
            }
        }
    }

    /**
     * Works only when the order has at least one item. It bulk-adds every store order's items to
     * the app cart and opens the cart.
     */
    private void reorderItems(Order order) {
        if (order != null && order.getOrderItems().size() > 0) {
            App.getInstance().getCart().bulkAddToCart(this, toCartItems(order.getStoreOrders()));
            startActivity(new Intent(this, CartActivity.class));
        }
    }

    /**
     * Scales with filtering off, so pixels are sampled rather than smoothed.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {
        return Bitmap.createScaledBitmap(bitmap, wantedWidth, wantedHeight, false);
    }

    /**
     * Shows the push and SMS switches set from the current user, so a user must be signed in. Only
     * Save changes anything; dismissing the dialog leaves the user unchanged.
     */
    private void showStatusPermissionsDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.order_status_permissions, null);
        User user = App.getInstance().getCurrentUser();

        Switch pushSwitch = (Switch) v.findViewById(R.id.push_switch);
        Switch smsSwitch = (Switch) v.findViewById(R.id.sms_switch);

        pushSwitch.setChecked(user.getPushStatusPermission());
        smsSwitch.setChecked(user.getSmsStatusPermission());

        new AlertDialog.Builder(this).setView(v)
                .setPositiveButton("Save", (dialog, which) -> savePermissions(user, pushSwitch, smsSwitch, dialog, which)).show();
    }

    /**
     * Cancels any current task and timer and schedules a fresh pair, since a cancelled Timer
     * cannot take new tasks. The first reload comes after 10 seconds, then every 10 seconds. The
     * Handler is bound to the calling thread's looper, so loadOrder runs there and not on the
     * timer thread. Exceptions are swallowed so one failed reload does not stop the loop.
     */
    private void startRefreshTimer(final int orderId) {
        if (refreshTask != null) {
            refreshTask.cancel();
        }

        if (refreshTimer != null) {
            refreshTimer.cancel();
        }

        final Handler h = new Handler();
        refreshTask =
                new TimerTask() {
                    @Override
                    public void run() {
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    locationPresenter.loadOrder(orderId);
                                } catch (Exception e) {
                                    // swallow
                                }
                            }
                        });
                    }
                };
        refreshTimer = new Timer();
        refreshTimer.schedule(refreshTask, 10000, 10000);
    }

    /**
     * Updates the fragment registered under this order's tag, or adds a new one with the maps
     * toggle. commit() runs later, so right after the first load the fragment may not be findable
     * yet, and updateMap then returns early.
     */
    private void showOrderSummaryFragment() {
        Fragment fragment = getSupportFragmentManager().
                findFragmentByTag("order_summary_fragment" + orderId);

        if (fragment != null) {
            ((OrderSummaryFragment) fragment).updateOrder(order);
        } else {
            boolean disableGoogleMaps = App.getInstance().getToggles().getDisableGoogleMaps();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, OrderSummaryFragment.newInstance(order, disableGoogleMaps),
                    "order_summary_fragment" + orderId).commit();
        }
    }

    /**
     * Sends the current user's push settings through the presenter; does nothing when no user is
     * signed in.
     */
    private void updatePushNotifications() {
        User user = App.getInstance().getCurrentUser();

        if (user != null) {
            locationPresenter.setPushNotifications(user.getPushNotifications());
        }
    }

    /**
     * Keeps modifier and store order id for onCancelRescheduleEvent, then requests the options;
     * loading stays shown until that event arrives.
     */
    public void requestCancelReschedule(String modifier, int storeOrderId) {
        setLoading(true);
        this.modifier = modifier;
        this.storeOrderId = storeOrderId;
        locationPresenter.loadCancelRescheduleModel(storeOrderId);
    }

    public void showMapLoading() {
        setMapLoadingVisibility(true);
    }

    /**
     * Each social button logs the share channel with the order id and then opens the page in a
     * custom tab.
     */
    public void facebookTapped(View view) {
        AnalyticsTracker.instance.trackOrderShare(this, orderId, "Facebook");
        NavTools.openCustomTab(this, "https://www.facebook.com/ExampleShop");
    }

    /**
     * Logs the referral with the user id, or -1 when nobody is signed in, before opening the
     * referral screen.
     */
    public void referFriend() {
        User user = App.getInstance().getCurrentUser();
        AnalyticsTracker.instance.trackReferAFriend(this, orderId, user != null ? user.getUserId() : -1);
        startActivity(new Intent(this, ReferralActivity.class));
    }

    /**
     * Builds a plain-text send intent whose message contains the order's share URL and lists the
     * target apps in the bottom sheet. Picking one closes the sheet and launches that app. The
     * order must already be loaded.
     */
    public void shareOrder() {
        String url = order.getShareUrl();

        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.order_review_subject));
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.order_review_message, url));

        IntentPickerSheetView intentPickerSheet = new IntentPickerSheetView(this, shareIntent, "Share with...",
                activityInfo -> {
                    bottomSheetLayout.dismissSheet();
                    startActivity(activityInfo.getConcreteIntent(shareIntent));
                });

        bottomSheetLayout.showWithSheetView(intentPickerSheet);
    }

    public void instagramTapped(View view) {
        AnalyticsTracker.instance.trackOrderShare(this, orderId, "Instagram");
        NavTools.openCustomTab(this, "https://www.instagram.com/exampleshop/");
    }

    /**
     * Shows or hides the map spinner inside the order fragment; it does nothing when the fragment
     * or the spinner view is missing.
     */
    public void setMapLoadingVisibility(final boolean loading) {
        Log.d(TAG9, this.getLocalClassName() + ".showMapLoading: " + loading);
        Fragment fragment = getSupportFragmentManager().
                findFragmentByTag("order_summary_fragment" + orderId);

        if (fragment != null) {
            View loadingProgressMap = fragment.getView().findViewById(R.id.loadingProgressMap);

            if (loadingProgressMap != null) {
                if (loading) {
                    loadingProgressMap.setVisibility(View.VISIBLE);
                } else {
                    loadingProgressMap.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * A null argument means the field is left unchanged. Nothing is sent when all five are null or
     * no API client exists. The flags are recorded before the request, so the callbacks report
     * what was sent; for example, only a tip sets updatedTip alone.
     */
    public void requestOrderInfoUpdate(String orderId, String address, String deliveryTime, String tip, String phone, String otherInfo) {
        if (address != null || deliveryTime != null || tip != null || phone != null || otherInfo != null) {
            if (zennetraApi != null) {
                updatedDeliveryAddress = (address != null);
                updatedDeliveryTime = (deliveryTime != null);
                updatedTip = (tip != null);
                updatedPhone = (phone != null);
                updatedOtherInfo = (otherInfo != null);
                zennetraApi.updateOrderInfo(orderId, address, deliveryTime, tip, phone, otherInfo, orderUpdateCallback);
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // 8 is the request code used when opening CancelRescheduleActivity. Any result reloads the
        // order and scrolls the fragment back to the top.
        if(requestCode == 8) {
            setLoading(true);
            locationPresenter.loadOrder(orderId);
            OrderSummaryFragment fragment = (OrderSummaryFragment)getSupportFragmentManager().
                    findFragmentByTag("order_summary_fragment" + orderId);
            if(fragment!=null){
                fragment.scrollToTop();
            }
        }
        super.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onBackPressed() {
        // From checkout, back returns to MainActivity with CLEAR_TOP, so screens stacked above an
        // existing main screen are closed; otherwise this screen just finishes.
        if (inCheckoutFlow) {
            AnalyticsTracker.instance.trackOrderSummaryBack(this, "Main");
            Log.d(TAG9, "in checkout flow");
            Intent i = new Intent(this, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        } else {
            AnalyticsTracker.instance.trackOrderSummaryBack(this, "OrderSummaryList");
            Log.d(TAG9, "not in checkout flow");
            finish();
        }
        
    }
    
    @Subscribe
    @TargetApi(Build.VERSION_CODES.M)
    public void onCallStoreEvent(CallStoreEvent callStoreEvent) {
        // Opens the dialer with the store's number filled in; the user still has to place the
        // call.
        AnalyticsTracker.instance.trackOrderSummaryCall(OrderSummaryActivity.this, callStoreEvent.getStoreOrderId());
            phoneNumber = callStoreEvent.getPhoneNumber();

            //No need to check permissions for Android 6+
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null)));
    }

    /**
     * Always opens the cancel/reschedule screen, even when the options request failed, and flags
     * that failure through "showfail". The screen's result comes back to onActivityResult with
     * code 8. order must be loaded, since its delivery address and courier state are passed along.
     */
    @Subscribe
    public void onCancelRescheduleEvent(CancelRescheduleResponse cancelRescheduleResponse) {
        AnalyticsTracker.instance.trackCancelRescheduleNavigation(
                OrderSummaryActivity.this,
                orderId+"",
                storeOrderId+"");
        setLoading(false);
        boolean isSuccessful = cancelRescheduleResponse.isSuccessful();
        Intent intent = new Intent(OrderSummaryActivity.this,CancelRescheduleActivity.class);
        intent.putExtra("modifier",modifier);
        intent.putExtra("options",cancelRescheduleResponse.getCancelRescheduleModel());
        intent.putExtra("storeorderid",storeOrderId);
        intent.putExtra("showfail",!isSuccessful);
        intent.putExtra("orderid",orderId);
        intent.putExtra("address",order.getDeliveryAddress());
        intent.putExtra("hiderescheduleoption",hideRescheduleOption);
        intent.putExtra("activecourier",OrderSupportTools.hasCourier(order));

        
        startActivityForResult(intent, 8);
        
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG9, "onCreate");

        // Views are set up only when logoutUnlessSplash returns false.
        if (!logoutUnlessSplash())
        setUpViews(null);

        if (App.getInstance().usesSurvicate()) {
            boolean hasSurveySdk = true;

            try {
                Survicate.init(App.getInstance());
                Survicate.enterScreen(AnalyticsTools.SURVICATE_SCREEN_ORDER_CONFIRMATION);
            } catch (RuntimeException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                hasSurveySdk = false;
            }

            // After a failed first attempt the SDK init is retried once, with a crash-report key
            // marking the retry; a second failure is only logged and recorded.
            if (!hasSurveySdk) {
                try {
                    Survicate.init(App.getInstance());
                    FirebaseCrashlytics.getInstance().setCustomKey("Survicate SDK init", "OrderSummary try-catch");

                    Survicate.enterScreen(AnalyticsTools.SURVICATE_SCREEN_ORDER_CONFIRMATION);
                } catch (Exception e) {
                    Log.e(TAG9, e.toString());
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        UITools.setupMenu(this, menu, R.menu.menu_order_summary, 16);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Needs order and its delivery address to be loaded. It turns off map gestures, adds the
     * delivery marker, and adds a store marker for each store order whose selected delivery type
     * is 0 or 4. It then marks the map ready and starts the marker animation.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        MapsInitializer.initialize(this);
        setMapLoadingVisibility(true);
        googleMap.getUiSettings().setAllGesturesEnabled(false);

        double deliveryAddressLatitude = order.getDeliveryAddress().getLatitude();
        double deliveryAddressLongitude = order.getDeliveryAddress().getLongitude();

        deliveryMarkerOptions = new MarkerOptions()
                .position(new LatLng(deliveryAddressLatitude, deliveryAddressLongitude))
                .title(order.getDeliveryAddress().getFirstAndLastName())
                .snippet(order.getDeliveryAddress().getFormattedFullAddress());
        
        googleMap.addMarker(deliveryMarkerOptions);

        LatLngBounds.Builder latLngBoundaryBuilder = new LatLngBounds.Builder();

        latLngBoundaryBuilder.include(deliveryMarkerOptions.getPosition());

        //Map store ids to their store markers
        markersByStoreId = new HashMap<>();

        //add a store marker for each store order of delivery type 0 or 4
        for (StoreOrder storeOrder : order.getStoreOrders()) {
            Integer deliveryTypeOrig = storeOrder.getDeliveryType();
            // The raw delivery type is mapped through getSelectedDeliveryType before it is
            // compared, as in onOrderDetailsEvent.
            int deliveryType = OrderTools.getSelectedDeliveryType(deliveryTypeOrig); 
            
            
            if(deliveryType == 0 || deliveryType ==4 ) {
                storeMarkerOptions = new MarkerOptions()
                        .position(new LatLng(storeOrder.getLatitude(), storeOrder.getLongitude()));

                // Without a prepared bitmap, the bundled drawable is drawn and scaled to 40 by 40
                // dp.
                if (storeMarkerBitmap != null) {
                    storeMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(storeMarkerBitmap));
                } else {
                    Bitmap imageBitmap = createBitmapFromDrawable(this, R.drawable.drizlybear);
                    Bitmap scaledBitmap = scaleBitmap(imageBitmap, Tools.convertDpToPixels(40, this), Tools.convertDpToPixels(40, this));
                    storeMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(scaledBitmap));
                }

                storeMarkerOptions.title(storeOrder.getStore().getName());
                Marker previousMarker = googleMap.addMarker(storeMarkerOptions);
                latLngBoundaryBuilder.include(storeMarkerOptions.getPosition());
                // The key matches the lookup in animateDriverMarkers; two store orders from the
                // same store share one entry, and the later marker wins.
                markersByStoreId.put(storeOrder.getStore().getStoreId(), previousMarker);
            }
        }

        Log.d(TAG9, "About to animate: onMapReady");
        this.googleMap = googleMap;
        mapLayout.setVisibility(View.VISIBLE);
        mapReady = true;
        setMapLoadingVisibility(false);
        animateDriverMarkers(new LatLngInterpolator.Spherical(), order,OrderSummaryActivity.this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Setup reruns only when the new intent has extras and the user is not logged out.
        if (intent.getExtras() != null && !logoutUnlessSplash())
        setUpViews(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow behaves exactly like the back button, including the checkout-flow redirect.
        if (id == android.R.id.home) {
            onBackPressed();
        } else {
            switch (id) {
                // Reordering asks for confirmation first; only the confirm action touches the
                // cart.
                case R.id.action_reorder:
                    UITools.zennetraDialogTwo(
                            this,
                            getString(R.string.reorder_dialog_title),
                            getString(R.string.reorder_dialog_text),
                            getString(R.string.reorder_dialog_confirm),
                            new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG9, "RE-ADD TO CART");
                                    reorderItems(order);
                                }
                            },
                            getString(R.string.reorder_dialog_cancel),
                            new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG9, "CANCELLED RE-ADD TO CART");
                                }
                            },
                            null);
                    break;
                case R.id.action_share:
                    // Sharing is ignored while loading, because shareOrder needs a loaded order.
                    if (!isLoading()) {
                        shareOrder();
                    }
                    break;
                default:
                    break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides loading either way. On failure it stops polling and shows an error toast. On success
     * it stores the order, runs the checkout-flow prompts, recomputes the status flags, then
     * refreshes the fragment and the map in that order.
     */
    @Subscribe
    public void onOrderDetailsEvent(OrderResponse orderResponse) {
        Log.d(TAG9, "onOrderDetailsEvent");
        setLoading(false);
        if (!orderResponse.isSuccessful() || orderResponse.getOrder() == null) {
            if (refreshTimer != null) {
                refreshTimer.cancel();
            }

            if (refreshTask != null) {
                refreshTask.cancel();
            }

            UITools.shortToast(getString(R.string.order_history_error_getting_driver_updates));
            
        } else {
            order = orderResponse.getOrder();

            if (inCheckoutFlow) {
                // The dialog's shown flag is stored, so it appears once across launches. On the
                // next reload, about 10 seconds later, the else branch triggers the surveys if
                // Save has not already done so.
                if (!StorageTools.getShownOrderStatusNotificationDialog()) {
                    showStatusPermissionsDialog();
                    StorageTools.putShownOrderStatusNotificationDialog();
                } else if (!notificationSent) {
                    notificationSent = true;
                    AnalyticsTracker.instance.triggerOrderSurveys(order);
                }
            }



            hasMultipleStoreOrders = (order.getStoreOrders().size() > 1);
            // Starts true and is cleared by any store order whose selected type is not 16; null
            // store orders or types are skipped, and an empty list leaves it true.
            hideRescheduleOption = true;

            for (StoreOrder storeOrder : order.getStoreOrders()) {

                if (storeOrder == null || storeOrder.getDeliveryType() == null) {
                    continue;
                }

                int currentdeliveryType = OrderTools.getSelectedDeliveryType(storeOrder.getDeliveryType());
                if (currentdeliveryType != 16) {
                    hideRescheduleOption = false;
                }
            }

            isCompletedOrShipped = order.isCompletedOrShipped();
            isAllVoided = order.isAllVoided();
            isOutForDelivery = order.isOutForDelivery();
            isGift = order.isGift();
            showOrderSummaryFragment();
            updateMap();
        }
    }

    @Subscribe
    public void onOrderSummaryMapReadyEvent(PlainMarker plainMarker) {
        // Runs updateMap again with the current order and flags, which matters when the earlier
        // call found no fragment view.
        updateMap();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Polling stops while the screen is not in front; onResume restarts it.
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTimer.cancel();
        }
        detachNavigator();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts polling on every resume, even for finished orders; a loaded order's flags then
        // decide in updateMap whether it continues.
        startRefreshTimer(orderId);
        attachNavigator();
    }

    @Subscribe
    public void onShowThirdPartyDetailEvent(ShowThirdPartyDetailEvent event) {
        UITools.showDialogTextButton(this,
                getString(R.string.summary_third_party_delivery_popup_header, event.getThirdPartyName()),
                getString(R.string.summary_third_party_delivery_popup_message, event.getThirdPartyName()),
                getString(R.string.summary_third_party_delivery_popup_button_label), null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This looks up a map in the activity's own fragment manager, not in the summary
        // fragment's child manager used by updateMap. The map is requested only when an order is
        // already loaded.
        if (!isCompletedOrShipped && !isAllVoided) {
            mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            if (mapFragment != null && order != null) {
                mapFragment.getMapAsync(this);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTimer.cancel();
        }
    }

    @Subscribe
    public void onTrackingViewEvent(ShipmentsEvent trackingNumberEvent) {
        
        
        
        // Exactly one shipment opens its tracking URL directly, or shows a toast and logs "N/A"
        // when it has none. Zero or several shipments open the tracking list. storeOrderId is the
        // value saved by requestCancelReschedule, or 0 before that.
        List<Shipment> shipments = trackingNumberEvent.getShipments();
 

        // There is only one shipment
        if (shipments.size() == 1) {
            String url;

            if(Tools.notEmpty(shipments.get(0).getTrackingUrl())) {
                url = shipments.get(0).getTrackingUrl();
                NavTools.openCustomTab(this, url);
                
            } else {
                url ="N/A";
                UITools.shortToast(getString(R.string.no_tracking_url_message));
            }

            AnalyticsTracker.instance.trackStoreOrderShipping(OrderSummaryActivity.this, "Order Summary", url, String.valueOf(storeOrderId));
        } else { // There are multiple shipments
            
            AnalyticsTracker.instance.trackShippingTrackingNumbers(OrderSummaryActivity.this, String.valueOf(orderId), String.valueOf(storeOrderId));
            

            Intent intent = new Intent(this, TrackingListActivity.class);
            intent.putParcelableArrayListExtra("shipping_links", new ArrayList(shipments));
            intent.putExtra("store_order_id", String.valueOf(storeOrderId));
            startActivity(intent);
        }
    }

    @Subscribe
    public void onUserEvent(UserAuthEvent userAuthEvent) {
        // Any user auth event hides the loading spinner.
        setLoading(false);
    }

    @Subscribe
    public void onViewOrderSummaryDetailsEvent(StoreOrderHolder event) {
        // Opens the item list for the tapped store order; receipt lines are added only when there
        // are some, and a null store order is just logged.
        StoreOrder storeOrder = event.getStoreOrder();

        if (storeOrder != null) {
            AnalyticsTracker.instance.trackStoreOrderDetails(OrderSummaryActivity.this, String.valueOf(orderId), String.valueOf(storeOrder.getStoreOrderId()));

            Intent i = new Intent(this, OrderSummaryItemListActivity.class);
            i.putParcelableArrayListExtra(
                    NavTools.EXTRA_ORDERS_LIST,
                    OrderTools.convertOrderItemToListModel(storeOrder)
            );


            if (Tools.notEmpty(storeOrder.getReceipt())) {
                i.putParcelableArrayListExtra(
                        NavTools.EXTRA_ORDER_DETAILS,
                        new ArrayList<>(storeOrder.getReceipt())
                );
            }

            i.putExtra(NavTools.EXTRA_STORE_ORDER_ID,storeOrder.getStoreOrderId());
            i.putExtra(NavTools.EXTRA_ORDER_ID,orderId);

            startActivity(i);
        } else {
            Log.i(TAG9, "User tried to view the list of items from Order Summary but store Order was null");
        }
    }

    public void openShareOptions(View view) {
        shareOrder();
    }

    public void pinterestTapped(View view) {
        AnalyticsTracker.instance.trackOrderShare(this, orderId, "Pinterest");
        NavTools.openCustomTab(this, "https://www.pinterest.com/exampleshop/");
    }

    @Override
    public String getScreenName() {
        // Includes the order id, so each order is reported as its own screen.
        return "OrderSummary:" + orderId;
    }

    public void twitterTapped(View view) {
        AnalyticsTracker.instance.trackOrderShare(this, orderId, "Twitter");
        NavTools.openCustomTab(this, "https://twitter.com/ExampleShop");
    }

    /**
     * Overrides the base version to toggle this layout's spinner; it does nothing before the
     * layout with that view is set.
     */
    @Override
    public void setLoading(final boolean loading) {
        Log.d(TAG9, this.getLocalClassName() + ".showLoading: " + loading);
        View loadingProgress = findViewById(R.id.loading_progress);
        
        if(loadingProgress != null) {
            if (loading) {
                loadingProgress.setVisibility(View.VISIBLE);
            } else {
                loadingProgress.setVisibility(View.GONE);
            }
        }
    }
}
