package com.zennetra.Zennetra;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Bus;
import com.zennetra.Zennetra.events.AddressListCopyResponse;
import com.zennetra.Zennetra.events.AddressListResponse;
import com.zennetra.Zennetra.events.AddressResponse;
import com.zennetra.Zennetra.events.AvailableCategoryUpdateEvent;
import com.zennetra.Zennetra.events.CancelRescheduleResponse;
import com.zennetra.Zennetra.events.CartResponseEvent;
import com.zennetra.Zennetra.events.CatalogItemListResponse;
import com.zennetra.Zennetra.events.CatalogItemResponse;
import com.zennetra.Zennetra.events.CategoryListEvent;
import com.zennetra.Zennetra.events.CheckStoreEvent;
import com.zennetra.Zennetra.events.CheckoutCvvEvent;
import com.zennetra.Zennetra.events.CheckoutResponse;
import com.zennetra.Zennetra.events.CreditCardErrorHolder;
import com.zennetra.Zennetra.events.EmptyHolder;
import com.zennetra.Zennetra.events.EtaReturnedEvent;
import com.zennetra.Zennetra.events.FAQEvent;
import com.zennetra.Zennetra.events.FavoritesUpdatedEvent;
import com.zennetra.Zennetra.events.MessageResponse;
import com.zennetra.Zennetra.events.NearbyStoresResponse;
import com.zennetra.Zennetra.events.OkResponse;
import com.zennetra.Zennetra.events.OptionFlags;
import com.zennetra.Zennetra.events.OrderResponse;
import com.zennetra.Zennetra.events.PopularCategoriesEvent;
import com.zennetra.Zennetra.events.PopularRegionsEvent;
import com.zennetra.Zennetra.events.ProspectEvent;
import com.zennetra.Zennetra.events.RegionCategoryEvent;
import com.zennetra.Zennetra.events.SingleAddressResponse;
import com.zennetra.Zennetra.events.StoreListResponse;
import com.zennetra.Zennetra.events.StoreOrderResponse;
import com.zennetra.Zennetra.events.StoreOrderSaveResponse;
import com.zennetra.Zennetra.events.StoresEvent;
import com.zennetra.Zennetra.events.StringResponse;
import com.zennetra.Zennetra.events.SubcategoriesEvent;
import com.zennetra.Zennetra.events.SubregionsEvent;
import com.zennetra.Zennetra.events.SubstitutionEvent;
import com.zennetra.Zennetra.events.TagMarker;
import com.zennetra.Zennetra.events.TokenMarker;
import com.zennetra.Zennetra.events.UserAddressEvent;
import com.zennetra.Zennetra.events.UserAuthEvent;
import com.zennetra.Zennetra.events.ValueWithFlag;
import com.zennetra.Zennetra.injection.DaggerBusComponent;
import com.zennetra.Zennetra.model.Address;
import com.zennetra.Zennetra.model.CancelRescheduleModel;
import com.zennetra.Zennetra.model.Cart;
import com.zennetra.Zennetra.model.CartItem;
import com.zennetra.Zennetra.model.CartResponse;
import com.zennetra.Zennetra.model.CartSubstitution;
import com.zennetra.Zennetra.model.CatalogItem;
import com.zennetra.Zennetra.model.CategoryCount;
import com.zennetra.Zennetra.model.CheckoutCvvError;
import com.zennetra.Zennetra.model.ClickStreamRollUpModel;
import com.zennetra.Zennetra.model.CreditCard;
import com.zennetra.Zennetra.model.FAQSection;
import com.zennetra.Zennetra.model.Order;
import com.zennetra.Zennetra.model.PushNotification;
import com.zennetra.Zennetra.model.RegionCount;
import com.zennetra.Zennetra.model.SignupInfo;
import com.zennetra.Zennetra.model.SocialAuth;
import com.zennetra.Zennetra.model.Store;
import com.zennetra.Zennetra.model.StoreOrder;
import com.zennetra.Zennetra.model.User;
import com.zennetra.Zennetra.model.ZennetraUserError;
import com.zennetra.Zennetra.util.StorageTools;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The app's REST client (Volley). Each request method answers by posting on the Otto bus the event
 * its screens subscribe to; failures post the same event marked unsuccessful. URLs are built on
 * AppUrls.API_BASE_URL. ZennetraApiClient and CatalogApi are the other names callers give it.
 */
public class ZennetraService {

    public static final String TAG = ZennetraService.class.getSimpleName();

    private static final Gson gson = new Gson();
    private static RequestQueue queue;

    public ZennetraService() {
    }

    public Bus getBus() {
        return DaggerBusComponent.create().provideBus();
    }

    private void post(Object event) {
        getBus().post(event);
    }

    // ----------------------------------------------------------------------------------------
    // Plumbing

    interface Ok {
        void on(JsonObject json);
    }

    interface Fail {
        void on(VolleyError error, String body);
    }

    private static RequestQueue queue() {
        if (queue == null) {
            queue = Volley.newRequestQueue(App.get());
        }
        return queue;
    }

    private static String url(String path, Object... query) {
        StringBuilder sb = new StringBuilder(AppUrls.API_BASE_URL).append(path);
        for (int i = 0; i + 1 < query.length; i += 2) {
            if (query[i + 1] == null) continue;
            sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(query[i]).append('=').append(query[i + 1]);
        }
        return sb.toString();
    }

    /**
     * Sends one request; body (any object, serialized with Gson) goes as JSON. The response body is
     * handed over as a JSON object, empty when the server sent none.
     */
    private void request(int method, final String url, final Object body, final Ok ok, final Fail fail) {
        final String methodName = new Throwable().getStackTrace()[1].getMethodName();
        TokenStringRequest request = new TokenStringRequest(method, url, response -> {
            Log.i(TAG, "SUCCESS: " + methodName);
            JsonObject json = new JsonObject();
            if (response != null && !response.trim().isEmpty()) {
                JsonElement element = JsonParser.parseString(response);
                if (element.isJsonObject()) json = element.getAsJsonObject();
            }
            ok.on(json);
        }, error -> {
            Log.i(TAG, "FAILED: " + methodName);
            String errorBody = error.networkResponse != null && error.networkResponse.data != null
                    ? new String(error.networkResponse.data, StandardCharsets.UTF_8) : "";
            fail.on(error, errorBody);
        }) {
            @Override
            public byte[] getBody() {
                return body == null ? null : gson.toJson(body).getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        queue().add(request);
    }

    private static <T> T read(JsonObject json, String key, Type type) {
        JsonElement element = json.get(key);
        return element == null || element.isJsonNull() ? null : gson.fromJson(element, type);
    }

    private static String message(VolleyError error, String body) {
        try {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            if (json.has("error")) return json.get("error").getAsString();
            if (json.has("message")) return json.get("message").getAsString();
        } catch (Exception ignored) {
        }
        return error.getMessage() != null ? error.getMessage() : "Network error";
    }

    private static int status(VolleyError error) {
        return error.networkResponse != null ? error.networkResponse.statusCode : 0;
    }

    private static int userId() {
        User user = App.get().getUser();
        return user != null ? user.getUserId() : 0;
    }

    private static final Type STORES = new TypeToken<ArrayList<Store>>() {}.getType();
    private static final Type ADDRESSES = new TypeToken<ArrayList<Address>>() {}.getType();
    private static final Type CARDS = new TypeToken<ArrayList<CreditCard>>() {}.getType();
    private static final Type CATALOG_ITEMS = new TypeToken<ArrayList<CatalogItem>>() {}.getType();
    private static final Type CATEGORY_COUNTS = new TypeToken<ArrayList<CategoryCount>>() {}.getType();
    private static final Type REGION_COUNTS = new TypeToken<ArrayList<RegionCount>>() {}.getType();
    private static final Type SUBSTITUTIONS = new TypeToken<ArrayList<CartSubstitution>>() {}.getType();
    private static final Type FAQ_SECTIONS = new TypeToken<ArrayList<FAQSection>>() {}.getType();

    // ----------------------------------------------------------------------------------------
    // Sign-in

    /**
     * Stores the token and user of a sign-in response and posts a successful UserAuthEvent.
     */
    private void signedIn(JsonObject json, User.SocialType socialType) {
        String token = json.has("token") && !json.get("token").isJsonNull() ? json.get("token").getAsString() : null;
        if (token != null) StorageTools.putToken(token);
        User user = read(json, "user", User.class);
        UserAuthEvent event = new UserAuthEvent(user != null);
        event.setUser(user);
        event.setSocialType(socialType);
        if (user != null) {
            event.setEmail(user.getEmail());
            App.get().setUserAndSync(user);
        }
        post(event);
    }

    /**
     * A failed email sign-in marks the flag its screen reads: 401 wrong password, 404 unknown
     * email, 422 password too short, 403 bad credentials, 429 rate limit, else unknown error.
     */
    public void login(String email, String password) {
        Map<String, String> body = new HashMap<>();
        body.put("email", email);
        body.put("password", password);
        request(Request.Method.POST, url("auth/login"), body, json -> signedIn(json, null), (error, errorBody) -> {
            UserAuthEvent event = new UserAuthEvent(false);
            event.setEmail(email);
            switch (status(error)) {
                case 401: event.setRegistered(true); break;
                case 404: event.setLoading(true); break;
                case 422: event.setVerified(true); break;
                case 403: event.setAccountLinked(true); break;
                case 429: event.setLoggedIn(true); break;
                default: event.setGuest(true); break;
            }
            event.setErrorMessage(message(error, errorBody));
            post(event);
        });
    }

    /**
     * Loads the user of the stored token; a refused token posts a failed event with newUser (token
     * error) set.
     */
    public void loginWithToken() {
        request(Request.Method.GET, url("user/me"), null, json -> signedIn(json, null), (error, errorBody) -> {
            UserAuthEvent event = new UserAuthEvent(false);
            event.setNewUser(true);
            event.setErrorMessage(message(error, errorBody));
            post(event);
        });
    }

    public void authenticateSocial(User.SocialType socialType, SocialAuth auth) {
        request(Request.Method.POST, url("auth/" + socialType.name().toLowerCase(Locale.US)), auth,
                json -> signedIn(json, socialType), (error, errorBody) -> {
                    UserAuthEvent event = errorBody.isEmpty() ? new UserAuthEvent(false)
                            : new UserAuthEvent(false, new ZennetraUserError(errorBody));
                    event.setSocialType(socialType);
                    event.setEmail(auth.getEmail());
                    event.setErrorMessage(message(error, errorBody));
                    post(event);
                });
    }

    public void signUp(SignupInfo signupInfo, double latitude, double longitude) {
        JsonObject body = gson.toJsonTree(signupInfo).getAsJsonObject();
        body.addProperty("latitude", latitude);
        body.addProperty("longitude", longitude);
        request(Request.Method.POST, url("user"), body, json -> signedIn(json, null), (error, errorBody) -> {
            UserAuthEvent event = errorBody.isEmpty() ? new UserAuthEvent(false)
                    : new UserAuthEvent(false, new ZennetraUserError(errorBody));
            event.setEmail(signupInfo.getEmail());
            event.setErrorMessage(message(error, errorBody));
            post(event);
        });
    }

    public void requestPasswordReset(String email) {
        Map<String, String> body = new HashMap<>();
        body.put("email", email);
        request(Request.Method.POST, url("user/password_reset"), body, json -> post(new OptionFlags()), (error, errorBody) -> {
            OptionFlags flags = new OptionFlags();
            flags.allowed = false;
            post(flags);
        });
    }

    public void changePassword(String oldPassword, String newPassword) {
        Map<String, String> body = new HashMap<>();
        body.put("current_password", oldPassword);
        body.put("password", newPassword);
        request(Request.Method.PUT, url("user/" + userId() + "/password"), body, json -> {
            MessageResponse response = new MessageResponse();
            response.message = json.has("message") ? json.get("message").getAsString() : "";
            post(response);
        }, (error, errorBody) -> {
            MessageResponse response = new MessageResponse();
            response.setSuccess(false);
            response.message = message(error, errorBody);
            response.setErrorMessage(response.message);
            post(response);
        });
    }

    // ----------------------------------------------------------------------------------------
    // Stores and location

    /**
     * Finds the stores delivering to a point. check only asks whether the point is served
     * (NearbyStoresResponse); otherwise the stores become the app's stores (StoreListResponse).
     * An empty list counts as no service.
     */
    public void resolveStore(double latitude, double longitude, boolean check) {
        request(Request.Method.GET, url("stores/resolve", "latitude", latitude, "longitude", longitude), null, json -> {
            List<Store> stores = read(json, "stores", STORES);
            if (stores == null) stores = new ArrayList<>();
            if (check) {
                NearbyStoresResponse response = new NearbyStoresResponse(stores);
                response.setSuccess(!stores.isEmpty());
                post(response);
            } else {
                if (!stores.isEmpty()) App.get().updateStores(stores, false);
                StoreListResponse response = new StoreListResponse(stores);
                response.setSuccess(!stores.isEmpty());
                post(response);
            }
        }, (error, errorBody) -> {
            if (check) {
                NearbyStoresResponse response = new NearbyStoresResponse(new ArrayList<>());
                response.setSuccess(false);
                response.setErrorMessage(message(error, errorBody));
                post(response);
            } else {
                StoreListResponse response = new StoreListResponse(new ArrayList<>());
                response.setSuccess(false);
                response.setErrorMessage(message(error, errorBody));
                post(response);
            }
        });
    }

    /**
     * Older name of resolveStore, answered with CheckStoreEvent (check) or StoresEvent.
     */
    public void storeResolve(double latitude, double longitude, boolean check) {
        request(Request.Method.GET, url("stores/resolve", "latitude", latitude, "longitude", longitude), null, json -> {
            List<Store> stores = read(json, "stores", STORES);
            if (stores == null) stores = new ArrayList<>();
            if (check) {
                CheckStoreEvent event = new CheckStoreEvent(stores);
                event.setSuccess(!stores.isEmpty());
                post(event);
            } else {
                if (!stores.isEmpty()) App.get().updateStores(stores, false);
                StoresEvent event = new StoresEvent(stores);
                event.setSuccess(!stores.isEmpty());
                post(event);
            }
        }, (error, errorBody) -> {
            if (check) {
                CheckStoreEvent event = new CheckStoreEvent(new ArrayList<>());
                event.setSuccess(false);
                event.setErrorMessage(message(error, errorBody));
                post(event);
            } else {
                StoresEvent event = new StoresEvent(new ArrayList<>());
                event.setSuccess(false);
                event.setErrorMessage(message(error, errorBody));
                post(event);
            }
        });
    }

    /**
     * Turns a point into an address; with useAsLocation the address becomes the app's override
     * address.
     */
    public void reverseGeocode(double latitude, double longitude, boolean useAsLocation) {
        request(Request.Method.GET, url("geocode/reverse", "latitude", latitude, "longitude", longitude), null, json -> {
            Address address = read(json, "address", Address.class);
            if (address != null && useAsLocation) App.get().setOverrideAddress(address);
            post(new SingleAddressResponse(address));
        }, (error, errorBody) -> post(new SingleAddressResponse(null)));
    }

    /**
     * Fetches delivery ETAs of the stores serving the address into the app's stores.
     */
    public void requestEta(Address address) {
        if (address == null) return;
        request(Request.Method.GET, url("stores/eta", "latitude", address.getLatitude(), "longitude", address.getLongitude()), null, json -> {
            List<Store> stores = read(json, "stores", STORES);
            if (stores != null && !stores.isEmpty()) App.get().updateStores(stores, false);
            post(new EtaReturnedEvent(App.get()));
        }, (error, errorBody) -> Log.i(TAG, "ETA request failed: " + message(error, errorBody)));
    }

    public void eta(Address address) {
        requestEta(address);
    }

    public void createProspect(String email, String zip, LatLng latLng) {
        Map<String, Object> body = new HashMap<>();
        body.put("email", email);
        body.put("zip", zip);
        if (latLng != null) {
            body.put("latitude", latLng.latitude);
            body.put("longitude", latLng.longitude);
        }
        request(Request.Method.POST, url("prospects"), body, json -> post(new ProspectEvent()), (error, errorBody) -> {
            ProspectEvent event = new ProspectEvent();
            event.setSuccess(false);
            event.setErrorMessage(message(error, errorBody));
            post(event);
        });
    }

    // ----------------------------------------------------------------------------------------
    // Addresses

    public void requestAddresses(int userId) {
        request(Request.Method.GET, url("user/" + userId + "/addresses"), null, json -> {
            ArrayList<Address> addresses = read(json, "addresses", ADDRESSES);
            if (addresses == null) addresses = new ArrayList<>();
            App.get().setAddresses(addresses);
            post(new AddressListResponse(true, addresses));
        }, (error, errorBody) -> post(new AddressListResponse(false, new ArrayList<>())));
    }

    /**
     * Saved addresses of the user that lie at the given point (note: longitude first).
     */
    public void requestMatchAddresses(int userId, double longitude, double latitude) {
        request(Request.Method.GET, url("user/" + userId + "/addresses/match", "latitude", latitude, "longitude", longitude), null,
                json -> post(new AddressListCopyResponse(true, read(json, "addresses", ADDRESSES))),
                (error, errorBody) -> post(new AddressListCopyResponse(false, null)));
    }

    /**
     * Before checkout: matches the user's saved addresses against the delivery point.
     */
    public void checkout(int userId, double longitude, double latitude) {
        requestMatchAddresses(userId, longitude, latitude);
    }

    private void saveAddress(int method, String path, Address address, boolean oldEvent) {
        request(method, url(path), address, json -> {
            Address saved = read(json, "address", Address.class);
            if (saved != null) App.get().updateAddress(saved);
            if (oldEvent) {
                post(new UserAddressEvent(saved, true));
            } else {
                post(new AddressResponse(saved, true));
                post(new TokenMarker());
            }
        }, (error, errorBody) -> {
            if (oldEvent) {
                UserAddressEvent event = new UserAddressEvent(null);
                event.setErrorMessage(message(error, errorBody));
                post(event);
            } else {
                AddressResponse response = new AddressResponse(null);
                response.setErrorMessage(message(error, errorBody));
                post(response);
            }
        });
    }

    public void addNewAddress(Address address) {
        saveAddress(Request.Method.POST, "user/" + userId() + "/addresses", address, false);
    }

    public void newAddress(Address address) {
        saveAddress(Request.Method.POST, "user/" + userId() + "/addresses", address, true);
    }

    public void updateAddress(Address address) {
        if (address == null) return;
        saveAddress(Request.Method.PUT, "user/" + userId() + "/addresses/" + address.getAddressId(), address, false);
    }

    /**
     * Makes the address the user's default delivery address.
     */
    public void updateUserAddress(Address address) {
        if (address == null) return;
        address.setDefaultDelivery(true);
        saveAddress(Request.Method.PUT, "user/" + userId() + "/addresses/" + address.getAddressId(), address, false);
    }

    public void deleteAddress(int addressId) {
        request(Request.Method.DELETE, url("user/" + userId() + "/addresses/" + addressId), null, json -> {
            App.get().removeAddress(addressId);
            post(new TokenMarker());
        }, (error, errorBody) -> post(new TokenMarker()));
    }

    // ----------------------------------------------------------------------------------------
    // Payment methods

    private void loadCards(int userId, Runnable done) {
        request(Request.Method.GET, url("user/" + userId + "/payment_methods"), null, json -> {
            ArrayList<CreditCard> cards = read(json, "saved_credit_cards", CARDS);
            App.get().setSavedCreditCards(cards != null ? cards : new ArrayList<>());
            done.run();
        }, (error, errorBody) -> done.run());
    }

    public void requestAllCards(int userId) {
        loadCards(userId, () -> post(new TagMarker()));
    }

    public void fetchPaymentMethods(int userId) {
        loadCards(userId, () -> post(new TagMarker()));
    }

    public void refreshPaymentMethods(int userId) {
        loadCards(userId, () -> post(new CreditCardErrorHolder(true)));
    }

    public void deleteCreditCard(int savedCreditCardId) {
        request(Request.Method.DELETE, url("user/" + userId() + "/payment_methods/" + savedCreditCardId), null,
                json -> loadCards(userId(), () -> post(new TagMarker())),
                (error, errorBody) -> post(new TagMarker()));
    }

    /**
     * Verifies the card's CVV (Braintree nonce) before an order is placed.
     */
    public void verifyCard(int savedCreditCardId, int addressId, String nonce) {
        Map<String, Object> body = new HashMap<>();
        body.put("address_id", addressId);
        body.put("nonce", nonce);
        request(Request.Method.POST, url("user/" + userId() + "/payment_methods/" + savedCreditCardId + "/verify"), body,
                json -> post(new CheckoutCvvEvent(null)), (error, errorBody) -> {
                    CheckoutCvvError cvvError = null;
                    try {
                        cvvError = gson.fromJson(errorBody, CheckoutCvvError.class);
                    } catch (Exception ignored) {
                    }
                    CheckoutCvvEvent event = new CheckoutCvvEvent(cvvError);
                    event.setSuccess(false);
                    event.setErrorMessage(message(error, errorBody));
                    post(event);
                });
    }

    // ----------------------------------------------------------------------------------------
    // Cart and checkout

    private static Map<String, Object> cartBody(Cart cart) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (CartItem item : cart.getCartItems()) {
            Map<String, Object> line = new HashMap<>();
            line.put("item_id", item.getItemId());
            line.put("store_id", item.getStoreId());
            line.put("quantity", item.getQuantity());
            items.add(line);
        }
        Map<String, Object> body = new HashMap<>();
        body.put("items", items);
        if (!cart.ignorePromoCode()) body.put("promo_code", cart.getPromoCodeToApply());
        Address address = App.get().getDeliveryAddress();
        if (address != null) body.put("address_id", address.getAddressId());
        return body;
    }

    /**
     * Prices the cart. HTTP 300 means substitutions are offered: they are put on the cart and
     * EmptyHolder (SubstitutionEvent) is posted; otherwise the priced cart is stored and OkResponse
     * (CartResponseEvent) is posted.
     */
    private void priceCart(Cart cart, Map<String, Object> body) {
        request(Request.Method.PUT, url("cart"), body, json -> {
            CartResponse response = gson.fromJson(json, CartResponse.class);
            cart.setCartResponse(App.get(), response);
            post(new OkResponse());
            post(new CartResponseEvent());
        }, (error, errorBody) -> {
            if (status(error) == 300) {
                List<CartSubstitution> substitutions = null;
                try {
                    substitutions = read(JsonParser.parseString(errorBody).getAsJsonObject(), "substitutions", SUBSTITUTIONS);
                } catch (Exception ignored) {
                }
                cart.handleSubstitutions(App.get(), substitutions != null ? substitutions : new ArrayList<>());
                post(new EmptyHolder());
                post(new SubstitutionEvent());
            } else {
                OkResponse response = new OkResponse();
                response.setSuccess(false);
                response.setErrorMessage(message(error, errorBody));
                post(response);
                CartResponseEvent event = new CartResponseEvent();
                event.setSuccess(false);
                event.setErrorMessage(response.getErrorMessage());
                post(event);
            }
        });
    }

    public void updateCart(Cart cart) {
        if (cart == null) return;
        priceCart(cart, cartBody(cart));
    }

    public void cart(Cart cart) {
        updateCart(cart);
    }

    /**
     * Prices the cart with a tip: a fixed amount, or a share (0.15 = 15 %) of the subtotal.
     */
    public void sendCartUpdate(Cart cart, BigDecimal customTip, BigDecimal percentTip) {
        if (cart == null) return;
        Map<String, Object> body = cartBody(cart);
        if (customTip != null) body.put("tip", customTip.toPlainString());
        if (percentTip != null) body.put("tip_percent", percentTip.toPlainString());
        priceCart(cart, body);
    }

    public void checkout(String deliveryNotes, Integer substitutionOption) {
        Map<String, Object> body = cartBody(App.get().getCart());
        body.put("delivery_notes", deliveryNotes);
        body.put("substitution_option", substitutionOption);
        request(Request.Method.POST, url("checkout"), body, json -> {
            Order order = read(json, "order", Order.class);
            CheckoutResponse response = new CheckoutResponse(order);
            response.setSuccess(order != null);
            post(response);
        }, (error, errorBody) -> {
            CheckoutResponse response = new CheckoutResponse(null);
            response.setSuccess(false);
            response.setErrorMessage(message(error, errorBody));
            post(response);
        });
    }

    // ----------------------------------------------------------------------------------------
    // Orders

    public void loadOrder(int orderId) {
        request(Request.Method.GET, url("user/" + userId() + "/orders/" + orderId), null,
                json -> post(new OrderResponse(read(json, "order", Order.class))),
                (error, errorBody) -> post(new OrderResponse(null)));
    }

    public void loadCancelRescheduleModel(int storeOrderId) {
        request(Request.Method.GET, url("store_orders/" + storeOrderId + "/options"), null,
                json -> post(new CancelRescheduleResponse(gson.fromJson(json, CancelRescheduleModel.class))),
                (error, errorBody) -> post(new CancelRescheduleResponse(null)));
    }

    public void voidOrder(int storeOrderId, int reasonId, String comment) {
        Map<String, Object> body = new HashMap<>();
        body.put("reason_id", reasonId);
        body.put("comment", comment);
        request(Request.Method.POST, url("store_orders/" + storeOrderId + "/void"), body,
                json -> post(new StoreOrderResponse(read(json, "store_order", StoreOrder.class))),
                (error, errorBody) -> post(new StoreOrderResponse(null)));
    }

    public void rescheduleOrder(int storeOrderId, String deliveryTime) {
        Map<String, Object> body = new HashMap<>();
        body.put("delivery_time", deliveryTime);
        request(Request.Method.POST, url("store_orders/" + storeOrderId + "/reschedule"), body,
                json -> post(new StoreOrderSaveResponse(read(json, "store_order", StoreOrder.class))),
                (error, errorBody) -> post(new StoreOrderSaveResponse(null)));
    }

    // ----------------------------------------------------------------------------------------
    // Account settings

    private void userUpdated(JsonObject json) {
        User user = read(json, "user", User.class);
        if (user != null) App.get().setUserAndSync(user);
        UserAuthEvent event = new UserAuthEvent(user != null);
        event.setUser(user);
        post(event);
    }

    public void fetchPushNotifications() {
        request(Request.Method.GET, url("user/" + userId() + "/push_notifications"), null, this::userUpdated,
                (error, errorBody) -> post(new UserAuthEvent(false)));
    }

    public void updatePushNotifications(List<PushNotification> pushNotifications) {
        Map<String, Object> body = new HashMap<>();
        body.put("push_notifications", pushNotifications);
        request(Request.Method.PUT, url("user/" + userId() + "/push_notifications"), body, this::userUpdated,
                (error, errorBody) -> post(new UserAuthEvent(false)));
    }

    public void setPushNotifications(List<PushNotification> pushNotifications) {
        updatePushNotifications(pushNotifications);
    }

    /**
     * Registers the device's push token for the signed-in user, or for the device alone.
     */
    public void updatePushToken(String token) {
        Map<String, Object> body = new HashMap<>();
        body.put("token", token);
        body.put("platform", "android");
        int userId = userId();
        request(Request.Method.PUT, url(userId != 0 ? "user/" + userId + "/push_token" : "push_token"), body,
                json -> Log.i(TAG, "push token registered"),
                (error, errorBody) -> Log.i(TAG, "push token not registered: " + message(error, errorBody)));
    }

    public void requestInviteCode() {
        request(Request.Method.GET, url("user/" + userId() + "/invite_promo_code"), null, json -> {
            StringResponse response = new StringResponse();
            JsonObject code = json.has("invite_promo_code") && json.get("invite_promo_code").isJsonObject()
                    ? json.getAsJsonObject("invite_promo_code") : null;
            response.message = code != null && code.has("code") ? code.get("code").getAsString() : "";
            response.setSuccess(!response.message.isEmpty());
            post(response);
        }, (error, errorBody) -> {
            StringResponse response = new StringResponse();
            response.setSuccess(false);
            response.setErrorMessage(message(error, errorBody));
            post(response);
        });
    }

    public void requestFavorites(Integer page) {
        request(Request.Method.GET, url("user/" + userId() + "/favorites", "page", page), null, json -> {
            List<CatalogItem> favorites = read(json, "catalog_items", CATALOG_ITEMS);
            if (favorites != null) {
                for (CatalogItem item : favorites) App.get().addFavorite(item);
            }
            post(new FavoritesUpdatedEvent());
        }, (error, errorBody) -> Log.i(TAG, "favorites not loaded: " + message(error, errorBody)));
    }

    public void faq() {
        request(Request.Method.GET, url("faq"), null, json -> {
            App.get().setFAQs(read(json, "sections", FAQ_SECTIONS));
            post(new FAQEvent());
        }, (error, errorBody) -> {
            FAQEvent event = new FAQEvent();
            event.setSuccess(false);
            event.setErrorType(status(error) == 0 ? 1 : 2);
            event.setErrorMessage(message(error, errorBody));
            post(event);
        });
    }

    public void reportClickStreamEvents(ClickStreamRollUpModel rollUpModel) {
        String clickStreamUrl = App.get().getToggles().getClickStreamURL();
        if (clickStreamUrl == null) return;
        request(Request.Method.POST, clickStreamUrl, rollUpModel,
                json -> Log.d(TAG, "click stream sent"),
                (error, errorBody) -> Log.d(TAG, "click stream not sent: " + message(error, errorBody)));
    }

    // ----------------------------------------------------------------------------------------
    // Catalog

    public void requestCatalogItem(String catalogItemId) {
        request(Request.Method.GET, url("catalog_items/" + catalogItemId), null,
                json -> post(new CatalogItemResponse(read(json, "catalog_item", CatalogItem.class))), (error, errorBody) -> {
                    CatalogItemResponse response = new CatalogItemResponse(null);
                    response.setSuccess(false);
                    response.setErrorMessage(message(error, errorBody));
                    post(response);
                });
    }

    public void loadCatalogItem(int catalogItemId) {
        requestCatalogItem(String.valueOf(catalogItemId));
    }

    public void loadAlsoViewed(String catalogItemId) {
        request(Request.Method.GET, url("catalog_items/" + catalogItemId + "/also_viewed"), null,
                json -> post(new CatalogItemListResponse(read(json, "catalog_items", CATALOG_ITEMS))), (error, errorBody) -> {
                    CatalogItemListResponse response = new CatalogItemListResponse(new ArrayList<>());
                    response.setSuccess(false);
                    post(response);
                });
    }

    /**
     * The add-on collection of a category, with whether the add-ons are filtered by store.
     */
    public void loadPelreTro(Object fragment, int categoryId) {
        request(Request.Method.GET, url("categories/" + categoryId + "/add_on_collection"), null, json -> {
            int collectionId = json.has("collection_id") ? json.get("collection_id").getAsInt() : -1;
            boolean filter = json.has("filter") && json.get("filter").getAsBoolean();
            post(new ValueWithFlag(collectionId, filter));
        }, (error, errorBody) -> Log.i(TAG, "no add-on collection for category " + categoryId));
    }

    /**
     * Category ids whose pages the server overrides with content pages.
     */
    public void requestOverrideCategoryIds() {
        request(Request.Method.GET, url("content/override_ids"), null, json -> {
            List<Integer> ids = read(json, "override_ids", new TypeToken<ArrayList<Integer>>() {}.getType());
            if (ids != null && !ids.isEmpty()) App.get().setOverrideCategoryIds(ids);
        }, (error, errorBody) -> Log.i(TAG, "override ids not loaded: " + message(error, errorBody)));
    }

    public void requestAllCategories() {
        request(Request.Method.GET, url("categories"), null, json -> {
            App.get().setAvailableCategories(read(json, "categories", CATEGORY_COUNTS));
            post(new AvailableCategoryUpdateEvent());
        }, (error, errorBody) -> {
            AvailableCategoryUpdateEvent event = new AvailableCategoryUpdateEvent();
            event.setSuccess(false);
            post(event);
        });
    }

    private static String string(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }

    private static int integer(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsInt() : 0;
    }

    private static <T> List<T> list(JsonObject json, String key, Type type) {
        List<T> list = read(json, key, type);
        return list != null ? list : new ArrayList<>();
    }

    public void requestSubcategories(int categoryId, Object displayMode) {
        request(Request.Method.GET, url("categories/" + categoryId + "/subcategories", "display", displayMode), null,
                json -> post(new CategoryListEvent(string(json, "name"), integer(json, "total"), list(json, "subcategories", CATEGORY_COUNTS))),
                (error, errorBody) -> {
                    CategoryListEvent event = new CategoryListEvent("", 0, new ArrayList<>());
                    event.setSuccess(false);
                    post(event);
                });
    }

    public void subcategories(int categoryId, Object displayFormat) {
        request(Request.Method.GET, url("categories/" + categoryId + "/subcategories", "display", displayFormat), null,
                json -> post(new SubcategoriesEvent(string(json, "name"), categoryId, list(json, "subcategories", CATEGORY_COUNTS))),
                (error, errorBody) -> {
                    SubcategoriesEvent event = new SubcategoriesEvent("", categoryId, new ArrayList<>());
                    event.setSuccess(false);
                    post(event);
                });
    }

    public void requestPopularCategories(Object fragment, int categoryId) {
        request(Request.Method.GET, url("categories/" + categoryId + "/popular_categories"), null,
                json -> post(new PopularCategoriesEvent(integer(json, "total"), list(json, "categories", CATEGORY_COUNTS))),
                (error, errorBody) -> {
                    PopularCategoriesEvent event = new PopularCategoriesEvent(0, new ArrayList<>());
                    event.setSuccess(false);
                    post(event);
                });
    }

    public void popularCategories(Object fragment, int categoryId) {
        requestPopularCategories(fragment, categoryId);
    }

    public void requestSubregions(int categoryId) {
        request(Request.Method.GET, url("categories/" + categoryId + "/regions"), null,
                json -> post(new RegionCategoryEvent(categoryId, string(json, "category_name"), list(json, "regions", REGION_COUNTS))),
                (error, errorBody) -> {
                    RegionCategoryEvent event = new RegionCategoryEvent(categoryId, "", new ArrayList<>());
                    event.setSuccess(false);
                    post(event);
                });
    }

    public void subregions(int categoryId) {
        request(Request.Method.GET, url("categories/" + categoryId + "/regions"), null,
                json -> post(new SubregionsEvent(categoryId, string(json, "category_name"), list(json, "regions", REGION_COUNTS))),
                (error, errorBody) -> {
                    SubregionsEvent event = new SubregionsEvent(categoryId, "", new ArrayList<>());
                    event.setSuccess(false);
                    post(event);
                });
    }

    public void requestPopularRegions(Object fragment, int categoryId) {
        request(Request.Method.GET, url("categories/" + categoryId + "/popular_regions"), null,
                json -> post(new PopularRegionsEvent(integer(json, "total"), list(json, "regions", REGION_COUNTS))),
                (error, errorBody) -> {
                    PopularRegionsEvent event = new PopularRegionsEvent(0, new ArrayList<>());
                    event.setSuccess(false);
                    post(event);
                });
    }

    public void popularRegions(Object fragment, int categoryId) {
        requestPopularRegions(fragment, categoryId);
    }
}
