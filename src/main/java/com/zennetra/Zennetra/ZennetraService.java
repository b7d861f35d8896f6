/*
 * Talks to the app's REST backend and, for home and category content, to a GraphQL endpoint at the
 * same base URL. Most public methods build a path with url(), send it through request() on one
 * shared, lazily created Volley queue, and in the Ok or Fail callback parse the JSON with read()
 * and the small helpers, update App's shared state, and post the answer event on the bus from
 * getBus(). User-scoped paths take the signed-in user's id from userId(), which is 0 for a guest.
 * The main-screen methods instead hand results to the asking fragment's setter through onUi(), on
 * that fragment's UI thread. Several public methods forward to another one or repeat its request
 * with a different event type, so a change to one endpoint may need the same change in its twin.
 */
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
import com.zennetra.Zennetra.model.PromoCodeRedemption;
import com.zennetra.Zennetra.model.ZennetraCheckoutError;
import com.zennetra.Zennetra.model.ClickStreamRollUpModel;
import com.zennetra.Zennetra.model.BraintreeCard;
import com.zennetra.Zennetra.model.CreditCard;
import com.zennetra.Zennetra.model.CreditCardError;
import com.zennetra.Zennetra.model.FAQSection;
import com.zennetra.Zennetra.model.GiftingModel;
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

import app.pelretro.CategorySectionsQuery;
import com.apollographql.apollo.ApolloCall;
import com.apollographql.apollo.ApolloClient;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;
import com.voysis.model.response.StreamResponse;
import com.zennetra.Zennetra.activities.main.tabs.BaseFragment;
import com.zennetra.Zennetra.activities.main.tabs.BrowseFragment;
import com.zennetra.Zennetra.activities.main.tabs.CategoriesFragment;
import com.zennetra.Zennetra.activities.main.tabs.CollectionsFragment;
import com.zennetra.Zennetra.activities.main.tabs.ContentPageFragment;
import com.zennetra.Zennetra.events.CatalogEvent;
import com.zennetra.Zennetra.events.ContentScrollerUpdateEvent;
import com.zennetra.Zennetra.events.RecsEvent;
import com.zennetra.Zennetra.model.UserRecs;
import com.zennetra.content.CategoryPageQuery;
import com.zennetra.content.GiftingPageQuery;
import com.zennetra.Zennetra.activities.main.tabs.DealsFragment;
import com.zennetra.Zennetra.activities.main.tabs.OrderHistoryFragment;
import com.zennetra.Zennetra.activities.main.tabs.PastPurchasesFragment;
import com.zennetra.Zennetra.activities.main.tabs.RootHomeFragment;
import com.zennetra.Zennetra.activities.main.tabs.SavedItemsFragment;
import com.zennetra.Zennetra.events.CatalogUpdateEvent;
import com.zennetra.Zennetra.events.EmptyResultsCatalogEvent;
import com.zennetra.Zennetra.events.HomeComponentEvent;
import com.zennetra.Zennetra.events.SearchResultsEvent;
import com.zennetra.Zennetra.events.ServiceAlertEvent;
import com.zennetra.Zennetra.model.CatalogModel;
import com.zennetra.Zennetra.model.CategorySection;
import com.zennetra.Zennetra.model.CategoryTile;
import com.zennetra.Zennetra.model.Collection;
import com.zennetra.Zennetra.model.DealGroup;
import com.zennetra.Zennetra.model.Facet;
import com.zennetra.Zennetra.model.SearchResultsModel;
import com.zennetra.Zennetra.model.ServiceAlert;
import com.zennetra.Zennetra.model.TogglesModel;
import com.zennetra.Zennetra.util.CatalogTools;
import com.zennetra.Zennetra.util.OrderTools;
import com.zennetra.Zennetra.util.VoysisTools;
import elderio.HomeCollectionsQuery;
import elderio.HomeGiftingQuery;
import elderio.HomeHeaderQuery;
import okhttp3.OkHttpClient;

import java.net.URLEncoder;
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

    /**
     * TAG prefixes every log line of this class, including the SUCCESS and FAILED lines that
     * request writes with the calling method's name.
     */
    public static final String TAG = ZennetraService.class.getSimpleName();

    /**
     * One Gson instance is shared by all requests and all instances; it serializes request bodies
     * and maps response fields onto the model classes, and it holds no per-request state.
     */
    private static final Gson gson = new Gson();
    /**
     * Static, so every ZennetraService instance queues its requests in the same Volley queue once
     * queue() has created it.
     */
    private static RequestQueue queue;

    public ZennetraService() {
    }

    /**
     * Each call asks a newly created bus component for its bus; post() goes through here, so every
     * event reaches whatever bus provideBus returns.
     */
    public Bus getBus() {
        return DaggerBusComponent.create().provideBus();
    }

    private void post(Object event) {
        getBus().post(event);
    }

    // ----------------------------------------------------------------------------------------
    // Plumbing

    interface Ok {
        /**
         * Ok receives the response body already parsed by request and never null; Fail receives
         * the Volley error plus the raw error body as text, "" when the server sent none.
         */
        void on(JsonObject json);
    }

    /**
     * The error body is kept as text so that message(), status() and the Gson error models
     * (ZennetraUserError, CheckoutCvvError, ZennetraCheckoutError, CreditCardError) can each read
     * it their own way.
     */
    interface Fail {
        void on(VolleyError error, String body);
    }

    /**
     * Created on first use with App.get() as the context, then reused for the life of the process.
     */
    private static RequestQueue queue() {
        if (queue == null) {
            queue = Volley.newRequestQueue(App.get());
        }
        return queue;
    }

    /**
     * Query arguments come in pairs, key then value. A null value drops its pair, and an odd
     * trailing key is ignored because the loop needs i + 1. The separator is '?' unless the path
     * already holds one, then '&': url("user/7/orders?status%5B%5D=1", "page", 2, "per_page",
     * null) gives the base URL plus "user/7/orders?status%5B%5D=1&page=2". Values are appended
     * with their toString, so text parameters must be passed through encode() by the caller.
     */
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
        // Frame 1 of a new stack trace is the method that called request, such as "login",
        // "saveAddress" or "loadCards", so the success and failure logs name that caller; it is
        // read once, before the request is queued.
        final String methodName = new Throwable().getStackTrace()[1].getMethodName();
        TokenStringRequest request = new TokenStringRequest(method, url, response -> {
            Log.i(TAG, "SUCCESS: " + methodName);
            // Starting from an empty object means ok always gets a non-null JsonObject: an empty
            // or blank body, or one whose top level is an array or a primitive, reaches ok as {}
            // and the readers then fall back to their defaults.
            JsonObject json = new JsonObject();
            if (response != null && !response.trim().isEmpty()) {
                JsonElement element = JsonParser.parseString(response);
                if (element.isJsonObject()) json = element.getAsJsonObject();
            }
            ok.on(json);
        }, error -> {
            Log.i(TAG, "FAILED: " + methodName);
            // With no network response (timeout, no connection) or no data, the error body is "",
            // which some fail handlers test, for example to skip building a ZennetraUserError.
            String errorBody = error.networkResponse != null && error.networkResponse.data != null
                    ? new String(error.networkResponse.data, StandardCharsets.UTF_8) : "";
            fail.on(error, errorBody);
        }) {
            @Override
            public byte[] getBody() {
                // A null body returns null, so GET and DELETE requests go without a body; any
                // other object, a Map, a JsonObject or a model, is serialized by Gson when Volley
                // asks for the bytes.
                return body == null ? null : gson.toJson(body).getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // Volley's default delivery runs the response and error listeners on the main thread, so
        // App updates and bus posts in the Ok and Fail handlers happen there.
        queue().add(request);
    }

    /**
     * A missing key and an explicit JSON null both give null, which callers replace with a default
     * (list() turns it into an empty list); type is either a model class or one of the TypeToken
     * list types below.
     */
    private static <T> T read(JsonObject json, String key, Type type) {
        JsonElement element = json.get(key);
        return element == null || element.isJsonNull() ? null : gson.fromJson(element, type);
    }

    /**
     * The error body is tried as a JSON object with "error", then "message"; an empty or non-JSON
     * body, or one with neither key, falls through to Volley's own message and finally "Network
     * error". Example: a body of {"message":"Too short"} gives "Too short".
     */
    private static String message(VolleyError error, String body) {
        try {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            if (json.has("error")) return json.get("error").getAsString();
            if (json.has("message")) return json.get("message").getAsString();
        } catch (Exception ignored) {
        }
        return error.getMessage() != null ? error.getMessage() : "Network error";
    }

    /**
     * 0 stands for "no HTTP answer at all", which faq() turns into errorType 1 and login() sends
     * to its default branch.
     */
    private static int status(VolleyError error) {
        return error.networkResponse != null ? error.networkResponse.statusCode : 0;
    }

    /**
     * Gives 0 when no one is signed in; user-scoped paths then read "user/0/...", while
     * updatePushToken, homeRequest and favorites test for 0 before building their paths.
     */
    private static int userId() {
        User user = App.get().getCurrentUser();
        return user != null ? user.getUserId() : 0;
    }

    /**
     * Gson needs these TypeToken types to keep each list's element class; with a raw ArrayList
     * class the elements would come back as generic maps instead of Store, Address and so on.
     */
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
        // The token is stored only when the key is present and not JSON null, so an answer without
        // a token keeps the one already stored; the event's success follows only from whether
        // "user" was parsed.
        String token = json.has("token") && !json.get("token").isJsonNull() ? json.get("token").getAsString() : null;
        if (token != null) StorageTools.putToken(token);
        User user = read(json, "user", User.class);
        UserAuthEvent event = new UserAuthEvent(user != null);
        event.setUser(user);
        event.setSocialType(socialType);
        if (user != null) {
            event.setEmail(user.getEmail());
            // App takes the user only when one was parsed, so a successful HTTP answer without
            // "user" posts an unsuccessful event and leaves App's current user as it was.
            App.get().setUserAndSync(user);
        }
        post(event);
    }

    /**
     * A failed email sign-in marks the flag its screen reads: 401 wrong password, 404 unknown
     * email, 422 password too short, 403 bad credentials, 429 rate limit, else unknown error.
     */
    public void login(String email, String password) {
        // A HashMap body serializes to {"email":…,"password":…}.
        Map<String, String> body = new HashMap<>();
        body.put("email", email);
        body.put("password", password);
        request(Request.Method.POST, url("auth/login"), body, json -> signedIn(json, null), (error, errorBody) -> {
            UserAuthEvent event = new UserAuthEvent(false);
            event.setEmail(email);
            // Each case sets exactly one flag on the failed event; status 0 (no answer) and any
            // code not listed land in the default branch, e.g. a 500 sets guest.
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
        // No body is sent; success goes through signedIn, so a valid answer without "token" keeps
        // the stored token and still signs the user in.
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
                    // A ZennetraUserError is built only when the server sent an error body; the
                    // social type and the e-mail from auth are put on the failed event in both
                    // cases.
                    UserAuthEvent event = errorBody.isEmpty() ? new UserAuthEvent(false)
                            : new UserAuthEvent(false, new ZennetraUserError(errorBody));
                    event.setSocialType(socialType);
                    event.setEmail(auth.getEmail());
                    event.setErrorMessage(message(error, errorBody));
                    post(event);
                });
    }

    public void signUp(SignupInfo signupInfo, double latitude, double longitude) {
        // SignupInfo is turned into a JSON tree so that the position can be added as two more
        // properties of the same object before sending.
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
        // Success posts OptionFlags with its default field values; failure sets allowed to false
        // and pending to true only for a 404, so a network failure gives pending false.
        request(Request.Method.POST, url("user/password_reset"), body, json -> post(new OptionFlags()), (error, errorBody) -> {
            OptionFlags flags = new OptionFlags();
            flags.allowed = false;
            flags.pending = status(error) == 404;
            post(flags);
        });
    }

    public void changePassword(String oldPassword, String newPassword) {
        Map<String, String> body = new HashMap<>();
        body.put("current_password", oldPassword);
        body.put("password", newPassword);
        // The path uses the signed-in user's id; on success the event's message falls back to ""
        // when the answer has none.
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
        // A missing "stores" key becomes an empty list, so success on either event means at least
        // one store delivers there. Only the non-check mode replaces App's stores, and only with a
        // non-empty list, so asking about an unserved point never clears the stores the app
        // already has.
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
            // Each failure posts the event type of the requested mode with an empty store list, so
            // subscribers always get a list and can read the message.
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
        // Same request and rules as resolveStore; only the posted event types differ, so a change
        // to one method's endpoint or rules belongs in both.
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
        // The override address is set only when an address came back and useAsLocation is true; a
        // failed request posts a SingleAddressResponse holding null.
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
        // Without an address nothing is sent and no event is posted.
        if (address == null) return;
        request(Request.Method.GET, url("stores/eta", "latitude", address.getLatitude(), "longitude", address.getLongitude()), null, json -> {
            List<Store> stores = read(json, "stores", STORES);
            if (stores != null && !stores.isEmpty()) App.get().updateStores(stores, false);
            // The event goes out after every successful answer, even one with no stores, in which
            // case App's stores keep their earlier values; a failure is only logged and posts
            // nothing.
            post(new EtaReturnedEvent(App.get()));
        }, (error, errorBody) -> Log.i(TAG, "ETA request failed: " + message(error, errorBody)));
    }

    public void eta(Address address) {
        // Same as requestEta, including the silent return for a null address.
        requestEta(address);
    }

    public void createProspect(String email, String zip, LatLng latLng) {
        // An Object-valued map lets strings and doubles share one body; latitude and longitude are
        // sent only when a position is given.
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
        // Success replaces App's addresses, with an empty list when "addresses" is missing;
        // failure posts an unsuccessful event with an empty list and leaves App's addresses
        // untouched.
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
        // The arguments arrive longitude first but are sent under their own names; unlike
        // requestAddresses, App is not updated and a missing list arrives in the event as null.
        request(Request.Method.GET, url("user/" + userId + "/addresses/match", "latitude", latitude, "longitude", longitude), null,
                json -> post(new AddressListCopyResponse(true, read(json, "addresses", ADDRESSES))),
                (error, errorBody) -> post(new AddressListCopyResponse(false, null)));
    }

    /**
     * Before checkout: matches the user's saved addresses against the delivery point.
     */
    public void checkout(int userId, double longitude, double latitude) {
        // Passes longitude and latitude through in the same order requestMatchAddresses expects.
        requestMatchAddresses(userId, longitude, latitude);
    }

    private void saveAddress(int method, String path, Address address, boolean oldEvent) {
        // POST creates and PUT updates, the path choosing the address. App is updated only when
        // the answer holds an address; a success without one still posts a successful event
        // carrying null. oldEvent picks UserAddressEvent alone, otherwise AddressResponse followed
        // by TokenMarker.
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
        // Posts AddressResponse and TokenMarker; newAddress sends the same request but posts
        // UserAddressEvent.
        saveAddress(Request.Method.POST, "user/" + userId() + "/addresses", address, false);
    }

    public void newAddress(Address address) {
        // Same POST as addNewAddress, answered with UserAddressEvent instead.
        saveAddress(Request.Method.POST, "user/" + userId() + "/addresses", address, true);
    }

    public void updateAddress(Address address) {
        // A null address sends nothing and posts nothing.
        if (address == null) return;
        saveAddress(Request.Method.PUT, "user/" + userId() + "/addresses/" + address.getAddressId(), address, false);
    }

    /**
     * Makes the address the user's default delivery address.
     */
    public void updateUserAddress(Address address) {
        if (address == null) return;
        // The flag is set on the caller's own Address object before sending, so it stays true on
        // that object even if the request then fails.
        address.setDefaultDelivery(true);
        saveAddress(Request.Method.PUT, "user/" + userId() + "/addresses/" + address.getAddressId(), address, false);
    }

    public void deleteAddress(int addressId) {
        // TokenMarker is posted after success and failure alike, but App drops the address only on
        // success, so subscribers should read App's addresses again rather than assume a deletion.
        request(Request.Method.DELETE, url("user/" + userId() + "/addresses/" + addressId), null, json -> {
            App.get().removeAddress(addressId);
            post(new TokenMarker());
        }, (error, errorBody) -> post(new TokenMarker()));
    }

    // ----------------------------------------------------------------------------------------
    // Payment methods

    private void loadCards(int userId, Runnable done) {
        // done runs after success and failure, so each caller posts exactly one TagMarker. A
        // missing list stores an empty one, while a failure leaves App's saved cards as they were.
        request(Request.Method.GET, url("user/" + userId + "/payment_methods"), null, json -> {
            ArrayList<CreditCard> cards = read(json, "saved_credit_cards", CARDS);
            App.get().setSavedCreditCards(cards != null ? cards : new ArrayList<>());
            done.run();
        }, (error, errorBody) -> done.run());
    }

    public void requestAllCards(int userId) {
        // The three public card loaders do the same thing; each ends in one TagMarker.
        loadCards(userId, () -> post(new TagMarker()));
    }

    public void fetchPaymentMethods(int userId) {
        loadCards(userId, () -> post(new TagMarker()));
    }

    public void refreshPaymentMethods(int userId) {
        loadCards(userId, () -> post(new TagMarker()));
    }

    public void deleteCreditCard(int savedCreditCardId) {
        // After a successful delete the cards are reloaded before TagMarker goes out, so
        // subscribers find App's list without the deleted card; a failed delete posts TagMarker at
        // once without reloading.
        request(Request.Method.DELETE, url("user/" + userId() + "/payment_methods/" + savedCreditCardId), null,
                json -> loadCards(userId(), () -> post(new TagMarker())),
                (error, errorBody) -> post(new TagMarker()));
    }

    /**
     * Verifies the card's CVV (Braintree nonce) before an order is placed.
     */
    public void verifyCard(int savedCreditCardId, int addressId, String nonce) {
        // Success posts an event with a null error; failure parses the whole error body as
        // CheckoutCvvError, leaving it null when that parse throws.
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

    /**
     * Saves the card a Braintree nonce stands for, with the pending card's billing fields and its
     * first six and last four digits, keeps the saved cards the answer lists and posts
     * CreditCardErrorHolder: valid, or the server's field errors (detail set) or decline.
     */
    public void saveCreditCard(String nonce) {
        Map<String, Object> body = new HashMap<>();
        body.put("nonce", nonce);
        BraintreeCard card = App.get().getPendingBraintreeCard();
        if (card != null) {
            // Non-digits are stripped first: "1234 5678 9012 3456" gives 16 digits, bin "123456"
            // and last_4_digits "3456". With fewer than 10 digits neither field is sent, so the
            // first six and last four never overlap. Without a pending card only the nonce is
            // sent.
            String number = card.getCardNumber() != null ? card.getCardNumber().replaceAll("\\D", "") : "";
            body.put("cardholder_name", card.getCardHolderName());
            body.put("expiration_month", card.getExpirationMonth());
            body.put("expiration_year", card.getExpirationYear());
            body.put("billing_zip", card.getZip());
            if (number.length() >= 10) {
                body.put("bin", number.substring(0, 6));
                body.put("last_4_digits", number.substring(number.length() - 4));
            }
        }
        request(Request.Method.POST, url("user/" + userId() + "/payment_methods"), body, json -> {
            ArrayList<CreditCard> cards = read(json, "saved_credit_cards", CARDS);
            // A missing list leaves App's saved cards unchanged, but the holder is still marked
            // valid.
            if (cards != null) App.get().setSavedCreditCards(cards);
            post(new CreditCardErrorHolder(true));
        }, (error, errorBody) -> {
            CreditCardErrorHolder holder = new CreditCardErrorHolder(false);
            try {
                // Field errors come from the "details" object of the error body; without it, or
                // when parsing throws, the holder stays invalid with no creditCardError and no
                // detail.
                JsonObject details = JsonParser.parseString(errorBody).getAsJsonObject().getAsJsonObject("details");
                if (details != null) {
                    holder.creditCardError = gson.fromJson(details, CreditCardError.class);
                    holder.creditCardError.errorMessage = message(error, errorBody);
                    holder.detail = holder.creditCardError.errorMessage;
                }
            } catch (Exception ignored) {
            }
            post(holder);
        });
    }

    // ----------------------------------------------------------------------------------------
    // Cart and checkout

    private static Map<String, Object> cartBody(Cart cart) {
        // Each cart item becomes one line of item_id, store_id and quantity, so an empty cart
        // sends "items": []. The promo code is left out when the cart says to ignore it, and
        // address_id only goes when App has a delivery address.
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
        // The whole answer is mapped onto CartResponse and handed to the cart together with App
        // before any event goes out, so subscribers read the priced cart. Both OkResponse and
        // CartResponseEvent are posted, so listeners of either event see the result.
        request(Request.Method.PUT, url("cart"), body, json -> {
            CartResponse response = gson.fromJson(json, CartResponse.class);
            cart.setCartResponse(App.get(), response);
            post(new OkResponse());
            post(new CartResponseEvent());
        }, (error, errorBody) -> {
            // Volley reports any status outside 200–299 as an error, so a 300 arrives here;
            // substitutions are read from the error body, and a missing or unreadable list still
            // reaches the cart as an empty one.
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
                // The failed pair carries the same message, taken once from the error body.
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
        // A null cart sends nothing and posts nothing.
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
        // toPlainString keeps the decimal form, e.g. a BigDecimal of 1E+1 is sent as "10"; when
        // both tips are given, both fields go in the body.
        if (customTip != null) body.put("tip", customTip.toPlainString());
        if (percentTip != null) body.put("tip_percent", percentTip.toPlainString());
        priceCart(cart, body);
    }

    /**
     * Places the order for the cart with the selected tip (as sendCartUpdate sends it), the chosen
     * delivery windows and, for a gift, the gift's details.
     */
    public void checkout(String deliveryNotes, Integer substitutionOption) {
        // The cart comes from App, not from the caller, and cartBody adds its items, promo code
        // and delivery address id.
        Cart cart = App.get().getCart();
        Map<String, Object> body = cartBody(cart);
        body.put("delivery_notes", deliveryNotes);
        body.put("substitution_option", substitutionOption);
        // CUSTOM sends the chosen amount, CASH sends a tip of "0", the three percentages go as
        // fractions (PER15 as "0.15"), and any other selection sends no tip field.
        switch (Cart.getSelectedTip()) {
            case CUSTOM: body.put("tip", Cart.getSelectedCustomTip().toPlainString()); break;
            case CASH: body.put("tip", "0"); break;
            case PER10: body.put("tip_percent", "0.1"); break;
            case PER15: body.put("tip_percent", "0.15"); break;
            case PER20: body.put("tip_percent", "0.2"); break;
            default: break;
        }
        body.put("delivery_times", cart.delivery_times);
        body.put("is_gift", cart.isAGift());
        if (cart.isAGift()) {
            GiftingModel gift = cart.getGiftingModel();
            body.put("gift_message", gift.getGiftMessage());
            body.put("gift_from", gift.getFrom());
            body.put("gift_sender_phone", gift.getSenderPhone());
            body.put("gift_recipient_email", gift.getEmail());
            body.put("gift_recipient_phone", gift.getPhone());
            body.put("gift_type", gift.getGiftType());
            body.put("gift_ecard_title", gift.getEcardTitle());
            body.put("gift_ecard_image_url", gift.getEcardImageUrl());
        }
        // Success requires an "order" in the answer; a 2xx answer without one posts an
        // unsuccessful response with a null order.
        request(Request.Method.POST, url("checkout"), body, json -> {
            Order order = read(json, "order", Order.class);
            CheckoutResponse response = new CheckoutResponse(order);
            response.setSuccess(order != null);
            post(response);
        }, (error, errorBody) -> {
            CheckoutResponse response = new CheckoutResponse(null);
            response.setSuccess(false);
            response.setErrorMessage(message(error, errorBody));
            // The error body carries the card codes (details.code 19, 21-23) the screen acts on.
            try {
                // An error body that does not parse leaves the checkout error unset while the
                // message is still filled in.
                response.setCheckoutError(gson.fromJson(errorBody, ZennetraCheckoutError.class));
            } catch (Exception ignored) {
            }
            post(response);
        });
    }

    // ----------------------------------------------------------------------------------------
    // Orders

    public void loadOrder(int orderId) {
        // Both a failed request and an answer without "order" post an OrderResponse holding null.
        request(Request.Method.GET, url("user/" + userId() + "/orders/" + orderId), null,
                json -> post(new OrderResponse(read(json, "order", Order.class))),
                (error, errorBody) -> post(new OrderResponse(null)));
    }

    public void loadCancelRescheduleModel(int storeOrderId) {
        // The whole answer is the model; a failure posts a response holding null.
        request(Request.Method.GET, url("store_orders/" + storeOrderId + "/options"), null,
                json -> post(new CancelRescheduleResponse(gson.fromJson(json, CancelRescheduleModel.class))),
                (error, errorBody) -> post(new CancelRescheduleResponse(null)));
    }

    public void voidOrder(int storeOrderId, int reasonId, String comment) {
        Map<String, Object> body = new HashMap<>();
        body.put("reason_id", reasonId);
        body.put("comment", comment);
        // A failure posts a StoreOrderResponse holding null; rescheduleOrder below follows the
        // same shape with StoreOrderSaveResponse.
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
        // Shared success handler of both push-notification requests: the answer's "user" replaces
        // App's user, and the event is successful only when one was parsed.
        User user = read(json, "user", User.class);
        if (user != null) App.get().setUserAndSync(user);
        UserAuthEvent event = new UserAuthEvent(user != null);
        event.setUser(user);
        post(event);
    }

    public void fetchPushNotifications() {
        // A failure posts a bare unsuccessful UserAuthEvent with no message.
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
        // Same request and events as updatePushNotifications.
        updatePushNotifications(pushNotifications);
    }

    /**
     * Registers the device's push token for the signed-in user, or for the device alone.
     */
    public void updatePushToken(String token) {
        // The device platform is always sent as "android"; results are only logged and no event is
        // posted.
        Map<String, Object> body = new HashMap<>();
        body.put("token", token);
        body.put("platform", "android");
        int userId = userId();
        // A signed-in user 42 registers at "user/42/push_token", a guest at "push_token".
        request(Request.Method.PUT, url(userId != 0 ? "user/" + userId + "/push_token" : "push_token"), body,
                json -> Log.i(TAG, "push token registered"),
                (error, errorBody) -> Log.i(TAG, "push token not registered: " + message(error, errorBody)));
    }

    public void requestInviteCode() {
        // The code sits in a nested object: {"invite_promo_code":{"code":"ABC"}} gives "ABC". A
        // missing or non-object value gives "" and an unsuccessful response.
        request(Request.Method.GET, url("user/" + userId() + "/invite_promo_code"), null, json -> {
            StringResponse response = new StringResponse();
            JsonObject code = json.has("invite_promo_code") && json.get("invite_promo_code").isJsonObject()
                    ? json.getAsJsonObject("invite_promo_code") : null;
            response.message = code != null && code.has("code") ? code.get("code").getAsString() : "";
            response.setSuccess(!response.message.isEmpty());
            // ReferralActivity reads the code from App.
            if (response.isSuccessful()) App.get().setPromoCodeRedemption(new PromoCodeRedemption(response.message, null));
            post(response);
        }, (error, errorBody) -> {
            StringResponse response = new StringResponse();
            response.setSuccess(false);
            response.setErrorMessage(message(error, errorBody));
            post(response);
        });
    }

    public void requestFavorites(Integer page) {
        // A null page is dropped from the query by url(). Each returned item is added to App's
        // favorites, and favorites absent from this page are kept; a failure is only logged and
        // posts no event.
        request(Request.Method.GET, url("user/" + userId() + "/favorites", "page", page), null, json -> {
            List<CatalogItem> favorites = read(json, "catalog_items", CATALOG_ITEMS);
            if (favorites != null) {
                for (CatalogItem item : favorites) App.get().addFavorite(item);
            }
            post(new FavoritesUpdatedEvent());
        }, (error, errorBody) -> Log.i(TAG, "favorites not loaded: " + message(error, errorBody)));
    }

    /** Saves (favorite) or drops a favourite at the backend, at the address UserRepository.addFavorite/removeFavorite use. */
    public void saveFavorite(int catalogItemId, boolean favorite) {
        // POST adds and DELETE removes at the same path; success does nothing else and failure is
        // logged, so App's favorites are not changed here.
        request(favorite ? Request.Method.POST : Request.Method.DELETE, url("user/" + userId() + "/favorites/" + catalogItemId), null,
                json -> { }, (error, errorBody) -> Log.i(TAG, "favorite not saved: " + message(error, errorBody)));
    }

    public void faq() {
        request(Request.Method.GET, url("faq"), null, json -> {
            // setFAQs receives null when the answer has no "sections".
            App.get().setFAQs(read(json, "sections", FAQ_SECTIONS));
            post(new FAQEvent());
        }, (error, errorBody) -> {
            FAQEvent event = new FAQEvent();
            event.setSuccess(false);
            // errorType 1 means no HTTP answer (status 0), 2 means the server answered with an
            // error status.
            event.setErrorType(status(error) == 0 ? 1 : 2);
            event.setErrorMessage(message(error, errorBody));
            post(event);
        });
    }

    public void reportClickStreamEvents(ClickStreamRollUpModel rollUpModel) {
        // The target is a full URL from the toggles, not a path under API_BASE_URL; without one
        // nothing is sent, and both results are only logged at debug level.
        String clickStreamUrl = App.get().getToggles().getClickStreamURL();
        if (clickStreamUrl == null) return;
        request(Request.Method.POST, clickStreamUrl, rollUpModel,
                json -> Log.d(TAG, "click stream sent"),
                (error, errorBody) -> Log.d(TAG, "click stream not sent: " + message(error, errorBody)));
    }

    // ----------------------------------------------------------------------------------------
    // Catalog

    public void requestCatalogItem(String catalogItemId) {
        // The id goes into the path as text; an answer without "catalog_item" posts a successful
        // response holding null.
        request(Request.Method.GET, url("catalog_items/" + catalogItemId), null, json -> {
                    CatalogItem item = read(json, "catalog_item", CatalogItem.class);
                    // As ZennetraAPI's CatalogItemSuccessListener: build the attribute lists from the attribute classes.
                    if (item != null) item.initialize();
                    post(new CatalogItemResponse(item));
                }, (error, errorBody) -> {
                    CatalogItemResponse response = new CatalogItemResponse(null);
                    response.setSuccess(false);
                    response.setErrorMessage(message(error, errorBody));
                    post(response);
                });
    }

    public void loadCatalogItem(int catalogItemId) {
        // The int id is turned into text and sent through requestCatalogItem.
        requestCatalogItem(String.valueOf(catalogItemId));
    }

    public void loadAlsoViewed(String catalogItemId) {
        // Success may carry null when the answer has no "catalog_items"; a failure carries an
        // empty list and is marked unsuccessful.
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
            // A missing collection_id gives -1 and a missing filter gives false; a failure is only
            // logged, so no ValueWithFlag is posted for it.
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
            // The list type is built inline; an empty or missing list leaves App's override ids as
            // they were, and no event is posted either way.
            List<Integer> ids = read(json, "override_ids", new TypeToken<ArrayList<Integer>>() {}.getType());
            if (ids != null && !ids.isEmpty()) App.get().setOverrideCategoryIds(ids);
        }, (error, errorBody) -> Log.i(TAG, "override ids not loaded: " + message(error, errorBody)));
    }

    public void requestAllCategories() {
        request(Request.Method.GET, url("categories"), null, json -> {
            // setAvailableCategories receives null when the answer has no "categories".
            App.get().setAvailableCategories(read(json, "categories", CATEGORY_COUNTS));
            post(new AvailableCategoryUpdateEvent());
        }, (error, errorBody) -> {
            AvailableCategoryUpdateEvent event = new AvailableCategoryUpdateEvent();
            event.setSuccess(false);
            post(event);
        });
    }

    private static String string(JsonObject json, String key) {
        // These three readers give "", 0 and an empty list for a missing or null key, so the
        // events below never receive null fields.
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
        // A null display mode is dropped from the query; a failure posts an unsuccessful event
        // with "", 0 and an empty list.
        request(Request.Method.GET, url("categories/" + categoryId + "/subcategories", "display", displayMode), null,
                json -> post(new CategoryListEvent(string(json, "name"), integer(json, "total"), list(json, "subcategories", CATEGORY_COUNTS))),
                (error, errorBody) -> {
                    CategoryListEvent event = new CategoryListEvent("", 0, new ArrayList<>());
                    event.setSuccess(false);
                    post(event);
                });
    }

    public void subcategories(int categoryId, Object displayFormat) {
        // Same request as requestSubcategories, but the event carries the requested categoryId
        // where that one carries "total".
        request(Request.Method.GET, url("categories/" + categoryId + "/subcategories", "display", displayFormat), null,
                json -> post(new SubcategoriesEvent(string(json, "name"), categoryId, list(json, "subcategories", CATEGORY_COUNTS))),
                (error, errorBody) -> {
                    SubcategoriesEvent event = new SubcategoriesEvent("", categoryId, new ArrayList<>());
                    event.setSuccess(false);
                    post(event);
                });
    }

    public void requestPopularCategories(Object fragment, int categoryId) {
        // A failure posts an unsuccessful event with a total of 0 and an empty list.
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
        // requestSubregions and subregions send the same request and differ only in the event
        // type.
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
        // A failure posts an unsuccessful event with 0 and an empty list.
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

    // ----------------------------------------------------------------------------------------
    // Main screen: the tab fragments' data. Each answer goes to the fragment that asked (its
    // setter, on the UI thread) or, for the home feed, on the bus as a HomeComponentEvent.

    private static final Type ORDERS = new TypeToken<ArrayList<Order>>() {}.getType();
    /**
     * More list types for Gson, as above, used by the tab fragments' requests.
     */
    private static final Type DEAL_GROUPS = new TypeToken<ArrayList<DealGroup>>() {}.getType();
    private static final Type SEARCH_RESULTS = new TypeToken<ArrayList<SearchResultsModel>>() {}.getType();
    private static final Type SERVICE_ALERTS = new TypeToken<ArrayList<ServiceAlert>>() {}.getType();

    /** GraphQL client of the content service, with the signed-in user's token. */
    private static ApolloClient apollo() {
        // A new OkHttpClient and ApolloClient are built per call. The token is read at build time
        // and sent on each GraphQL request as "Token token=<token>", with "" when none is stored;
        // the endpoint is API_BASE_URL + "graphql".
        String token = StorageTools.getActiveToken() != null ? StorageTools.getActiveToken() : "";
        OkHttpClient okHttp = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(
                chain.request().newBuilder().header("Authorization", "Token token=" + token).build())).build();
        return ApolloClient.builder().serverUrl(AppUrls.API_BASE_URL + "graphql").okHttpClient(okHttp).build();
    }

    /** Runs on the fragment's activity's UI thread, unless the fragment has left it. */
    private static void onUi(BaseFragment fragment, Runnable runnable) {
        // When the fragment has no activity, the runnable is dropped, so neither the setter nor a
        // bus post happens for a fragment that is gone.
        if (fragment.mActivity != null) fragment.mActivity.runOnUiThread(runnable);
    }

    private static String encode(String value) {
        try {
            // Form encoding: "red wine & cheese" becomes "red+wine+%26+cheese"; if encoding
            // throws, the text is returned unchanged.
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    /** "status[]=1&status[]=2…" for the orders endpoints. */
    private static String statusQuery(int[] statuses) {
        StringBuilder sb = new StringBuilder();
        // {1, 2} gives "status%5B%5D=1&status%5B%5D=2", %5B%5D being the encoded "[]"; only
        // entries after the first get a leading '&'.
        for (int status : statuses) sb.append(sb.length() == 0 ? "" : "&").append("status%5B%5D=").append(status);
        return sb.toString();
    }

    /**
     * One row of the home feed. Header, gifting banner and collections come from the content
     * service (GraphQL); orders, past purchases and the product grids from REST; saved items from
     * the App's favorites. The category tiles, voice card and refer-a-friend rows hold no data.
     */
    public void homeRequest(BaseFragment fragment, RootHomeFragment.Component component) {
        // The fixed name, this and the fragment are handed to each content-service callback below.
        final String methodName = "homeRequest";
        switch (component) {
            case HEADER_IMAGE:
                // Header, gifting and collection rows are GraphQL queries enqueued on a fresh
                // Apollo client.
                apollo().query(new HomeHeaderQuery()).enqueue(new ZennetraService$16(this, methodName, fragment));
                break;
            case GIFTING:
                apollo().query(new HomeGiftingQuery()).enqueue(new ZennetraService$17(this, methodName, fragment));
                break;
            case COLLECTION:
                apollo().query(new HomeCollectionsQuery()).enqueue(new ZennetraService$12(this, methodName, fragment));
                break;
            case ACTIVE_ORDERS:
                // A guest gets no active-orders row: no request is sent and no event is posted.
                if (userId() == 0) break;
                // The statuses sit in the path and no pairs follow, so url() adds nothing.
                request(Request.Method.GET, url("user/" + userId() + "/orders?" + statusQuery(OrderTools.ORDER_STATUSES_INCOMPLETE)), null,
                        json -> homeComponent(fragment, component, list(json, "orders", ORDERS)),
                        (error, errorBody) -> Log.i(TAG, "active orders not loaded: " + message(error, errorBody)));
                break;
            case PAST_PURCHASES:
                if (userId() == 0) break;
                // The home row shows the first page of 10 purchased items.
                request(Request.Method.GET, url("user/" + userId() + "/purchased_items", "page", 1, "per_page", 10), null,
                        json -> homeComponent(fragment, component, list(json, "catalog_items", CATALOG_ITEMS)),
                        (error, errorBody) -> Log.i(TAG, "past purchases not loaded: " + message(error, errorBody)));
                break;
            case SAVED_ITEMS:
                // No request: the row is filled from App's favorites at once, though still posted
                // through the fragment's UI thread.
                homeComponent(fragment, component, new ArrayList<>(App.get().getFavoriteItems()));
                break;
            case RECOMMENDED:
            case TOP_PICKS:
            case LOCAL:
            case DEALS:
                // The path is the component's name lowercased, e.g. TOP_PICKS calls
                // "home/top_picks"; failures are only logged.
                request(Request.Method.GET, url("home/" + component.name().toLowerCase(Locale.US)), null,
                        json -> homeComponent(fragment, component, list(json, "catalog_items", CATALOG_ITEMS)),
                        (error, errorBody) -> Log.i(TAG, component + " not loaded: " + message(error, errorBody)));
                break;
            default:
                break;
        }
    }

    private void homeComponent(BaseFragment fragment, RootHomeFragment.Component component, List<?> contents) {
        // The contents are copied so the event does not share a list with its source, such as
        // App's favorites; posting through onUi means nothing is posted for a detached fragment.
        onUi(fragment, () -> post(new HomeComponentEvent(component, new ArrayList<>(contents))));
    }

    /** All category sections, each with its tiles (content service). */
    private void loadCategorySections(int sectionLimit, int tilesLimit, ApolloCall.Callback<CategorySectionsQuery.Data> callback) {
        // The two limits go to the query as its variables.
        apollo().query(new CategorySectionsQuery(sectionLimit, tilesLimit)).enqueue(callback);
    }

    private static List<CategorySection> sectionsOf(Response<CategorySectionsQuery.Data> response) {
        List<CategorySection> sections = new ArrayList<>();
        // A response without data gives an empty list. Each tile is built with the source constant
        // CategoryTile supplies and 0 for its last two values.
        if (response.data() == null) return sections;
        for (CategorySectionsQuery.Category_section s : response.data().getCategory_sections()) {
            CategorySection section = new CategorySection();
            section.title = s.getTitle();
            section.url_path = s.getUrl_path();
            section.category_tiles = new ArrayList<>();
            for (CategorySectionsQuery.Category_tile t : s.getCategory_tiles()) {
                section.category_tiles.add(new CategoryTile(CategoryTile.Companion.getSourceScrivito(), t.getTitle(), t.getUrl_path(), t.getImage_url(), 0, 0));
            }
            sections.add(section);
        }
        return sections;
    }

    public void categorySections(BaseFragment fragment, int sectionLimit, int tilesLimit) {
        loadCategorySections(sectionLimit, tilesLimit, new ApolloCall.Callback<CategorySectionsQuery.Data>() {
            @Override
            public void onResponse(Response<CategorySectionsQuery.Data> response) {
                List<CategorySection> sections = sectionsOf(response);
                // fragment must be a CategoriesFragment; the cast happens inside the UI runnable.
                onUi(fragment, () -> ((CategoriesFragment) fragment).setCategorySections(sections));
            }

            @Override
            public void onFailure(ApolloException e) {
                Log.i(TAG, "FAILED: categorySections");
                onUi(fragment, () -> ((CategoriesFragment) fragment).setCategorySections(new ArrayList<>()));
            }
        });
    }

    /** The tiles of the category section that belongs to categoryId (none when it has no section). */
    public void categoryTiles(BaseFragment fragment, int categoryId) {
        TogglesModel toggles = App.get().getTogglesModel();
        // Without toggles the query asks for up to 4 sections of up to 8 tiles.
        int sectionLimit = toggles != null ? toggles.getCategorySectionsLimit() : 4;
        int tilesLimit = toggles != null ? toggles.getCategoryTilesLimit() : 8;
        loadCategorySections(sectionLimit, tilesLimit, new ApolloCall.Callback<CategorySectionsQuery.Data>() {
            @Override
            public void onResponse(Response<CategorySectionsQuery.Data> response) {
                List<CategoryTile> tiles = new ArrayList<>();
                for (CategorySection section : sectionsOf(response)) {
                    // The id is compared as text with each section's category id; when several
                    // sections match, the last one wins, and with no match the fragment gets an
                    // empty list.
                    if (String.valueOf(categoryId).equals(section.getCategoryId())) tiles = section.category_tiles;
                }
                // Copied into an effectively final local so the UI runnable can capture it.
                List<CategoryTile> found = tiles;
                onUi(fragment, () -> ((BrowseFragment) fragment).setCategoryTiles(found));
            }

            @Override
            public void onFailure(ApolloException e) {
                Log.i(TAG, "FAILED: categoryTiles");
                onUi(fragment, () -> ((BrowseFragment) fragment).setCategoryTiles(new ArrayList<>()));
            }
        });
    }

    public void collections(BaseFragment fragment) {
        apollo().query(new HomeCollectionsQuery()).enqueue(new ApolloCall.Callback<HomeCollectionsQuery.Data>() {
            @Override
            public void onResponse(Response<HomeCollectionsQuery.Data> response) {
                List<Collection> collections = new ArrayList<>();
                // A response without data or without collections gives an empty list.
                if (response.data() != null && response.data().home_page().collections() != null) {
                    for (HomeCollectionsQuery.Collection c : response.data().home_page().collections()) {
                        collections.add(new Collection(c.image_url(), c.title(), c.url_path()));
                    }
                }
                onUi(fragment, () -> {
                    // App is updated before the fragment, both on the UI thread; a failure only
                    // empties the fragment and leaves App's collections alone.
                    App.get().updateCollections(fragment, collections);
                    ((CollectionsFragment) fragment).setCollections(collections);
                });
            }

            @Override
            public void onFailure(ApolloException e) {
                Log.i(TAG, "FAILED: collections");
                onUi(fragment, () -> ((CollectionsFragment) fragment).setCollections(new ArrayList<>()));
            }
        });
    }

    public void dealGroups(BaseFragment fragment) {
        request(Request.Method.GET, url("deal_groups"), null,
                json -> onUi(fragment, () -> ((DealsFragment) fragment).setDealGroups(list(json, "deal_groups", DEAL_GROUPS))),
                (error, errorBody) -> onUi(fragment, () -> ((DealsFragment) fragment).setDealGroups(new ArrayList<>())));
    }

    /** The signed-in user's favorites, kept in App; a guest sees the App's (local) favorites. */
    public void favorites(BaseFragment fragment) {
        // For a guest no request is sent and the setter is called directly on the caller's thread.
        if (userId() == 0) {
            ((SavedItemsFragment) fragment).setSavedItems(App.get().getFavoriteItems());
            return;
        }
        request(Request.Method.GET, url("user/" + userId() + "/favorites"), null, json -> {
            // Each returned favorite is added to App; the explicit type argument lets the for-each
            // see CatalogItem elements.
            for (CatalogItem item : ZennetraService.<CatalogItem>list(json, "catalog_items", CATALOG_ITEMS)) App.get().addFavorite(item);
            // The fragment gets App's whole favorites list, not just this answer, and gets it on
            // failure too.
            onUi(fragment, () -> ((SavedItemsFragment) fragment).setSavedItems(App.get().getFavoriteItems()));
        }, (error, errorBody) -> onUi(fragment, () -> ((SavedItemsFragment) fragment).setSavedItems(App.get().getFavoriteItems())));
    }

    /** One page of the items the user bought before; page 0 restarts App's cached list. */
    public void pastPurchases(BaseFragment fragment, int page) {
        // Pages here hold 20 items, unlike the 10 of the home row. Clearing on page 0 and
        // appending both run in the UI runnable, in order; a failure hands the fragment null.
        request(Request.Method.GET, url("user/" + userId() + "/purchased_items", "page", page, "per_page", 20), null, json -> {
            List<CatalogItem> items = list(json, "catalog_items", CATALOG_ITEMS);
            onUi(fragment, () -> {
                if (page == 0) App.get().getCachedPastPurchases().clear();
                App.get().getCachedPastPurchases().addAll(items);
                ((PastPurchasesFragment) fragment).setPastPurchases(items);
            });
        }, (error, errorBody) -> onUi(fragment, () -> ((PastPurchasesFragment) fragment).setPastPurchases(null)));
    }

    /** One page of the user's orders with the given statuses. */
    public void loadOrders(BaseFragment fragment, int[] orderStatuses, int perPage, int page) {
        // Statuses {1}, page 2 and perPage 20 give
        // "user/<id>/orders?status%5B%5D=1&page=2&per_page=20", url() adding the pairs with '&'
        // after the statuses.
        request(Request.Method.GET, url("user/" + userId() + "/orders?" + statusQuery(orderStatuses), "page", page, "per_page", perPage), null,
                json -> onUi(fragment, () -> ((OrderHistoryFragment) fragment).setOrders(list(json, "orders", ORDERS))),
                (error, errorBody) -> onUi(fragment, () -> ((OrderHistoryFragment) fragment).setOrders(new ArrayList<>())));
    }

    /**
     * One page of the catalog for the model's facets. The page goes to the fragment that asked
     * (BrowseFragment.updateData), or with no fragment on the bus as a CatalogUpdateEvent.
     */
    public void requestCatalog(CatalogModel model, int page, boolean isChainedSearch, BaseFragment fragment) {
        // CatalogTools turns the model's facets into name/value pairs, which are appended as they
        // are, followed by the sort value when one is selected.
        ArrayList<kotlin.Pair<String, String>> params = new ArrayList<>();
        CatalogTools.writeFacetsToParams(params, model.facets);
        StringBuilder query = new StringBuilder("catalog?page=" + page);
        for (kotlin.Pair<String, String> param : params) query.append('&').append(param.getFirst()).append('=').append(param.getSecond());
        if (model.getSelectedSortOption() != null) query.append("&sort=").append(model.getSelectedSortOption().getValue());
        request(Request.Method.GET, url(query.toString()), null, json -> {
            // The whole answer is mapped onto a new CatalogModel, so the caller's model is not
            // updated on success; on failure only its loading flag is cleared.
            CatalogModel result = gson.fromJson(json, CatalogModel.class);
            result.setLoading(false);
            if (fragment == null) {
                post(new CatalogUpdateEvent(0, result));
            } else {
                onUi(fragment, () -> ((BrowseFragment) fragment).updateData(result));
            }
        }, (error, errorBody) -> {
            model.setLoading(false);
            if (fragment == null) {
                CatalogUpdateEvent event = new CatalogUpdateEvent(0, null);
                event.setSuccess(false);
                post(event);
            } else {
                onUi(fragment, () -> {
                    ((BrowseFragment) fragment).setCatalogLoading(false);
                    ((BrowseFragment) fragment).flashError();
                });
            }
        });
    }

    /** "catalog?page=…[&per_page=…]&facet=value…" for the model's facets. */
    private static String catalogPath(CatalogModel model, int page, Integer perPage) {
        // Unlike requestCatalog, per_page comes before the facets and no sort is added.
        ArrayList<kotlin.Pair<String, String>> params = new ArrayList<>();
        CatalogTools.writeFacetsToParams(params, model.facets);
        StringBuilder query = new StringBuilder("catalog?page=" + page);
        if (perPage != null) query.append("&per_page=").append(perPage);
        for (kotlin.Pair<String, String> param : params) query.append('&').append(param.getFirst()).append('=').append(param.getSecond());
        return query.toString();
    }

    /** A category's content page (content service), handed to the page; null when it fails. */
    public void requestContentPage(ContentPageFragment fragment, int contentId) {
        apollo().query(new CategoryPageQuery(contentId)).enqueue(new ApolloCall.Callback<CategoryPageQuery.Data>() {
            @Override
            public void onResponse(Response<CategoryPageQuery.Data> response) {
                CategoryPageQuery.Data data = response.data();
                // A response without data hands the page null, as a failure does.
                onUi(fragment, () -> fragment.setContent(data != null ? data.category_page() : null));
            }

            @Override
            public void onFailure(ApolloException e) {
                Log.i(TAG, "FAILED: requestContentPage");
                onUi(fragment, () -> fragment.setContent(null));
            }
        });
    }

    /** The gifting content page (content service), handed to the page; null when it fails. */
    public void requestGiftingPage(ContentPageFragment fragment) {
        apollo().query(new GiftingPageQuery()).enqueue(new ApolloCall.Callback<GiftingPageQuery.Data>() {
            @Override
            public void onResponse(Response<GiftingPageQuery.Data> response) {
                GiftingPageQuery.Data data = response.data();
                onUi(fragment, () -> fragment.setContent(data != null ? data.gifting_page() : null));
            }

            @Override
            public void onFailure(ApolloException e) {
                Log.i(TAG, "FAILED: requestGiftingPage");
                onUi(fragment, () -> fragment.setContent(null));
            }
        });
    }

    /** One page of a content page's catalog, appended by the page (null when it fails). */
    public void loadCatalog(ContentPageFragment fragment, CatalogModel model, int page) {
        request(Request.Method.GET, url(catalogPath(model, page, null)), null, json -> {
            // The page is parsed on the delivery thread and then handed to the fragment on its UI
            // thread.
            CatalogModel result = gson.fromJson(json, CatalogModel.class);
            onUi(fragment, () -> fragment.appendCatalog(result));
        }, (error, errorBody) -> onUi(fragment, () -> fragment.appendCatalog(null)));
    }

    /** The first limit items of a content-page scroller's catalog, posted under its identifier. */
    public void requestSectionCatalog(CatalogModel model, int page, int limit, String identifier) {
        // limit is sent as per_page, so the scroller gets at most limit items; a failure posts an
        // empty list under the same identifier.
        request(Request.Method.GET, url(catalogPath(model, page, limit)), null,
                json -> post(new ContentScrollerUpdateEvent(identifier, new ArrayList<>(ZennetraService.<CatalogItem>list(json, "catalog_items", CATALOG_ITEMS)))),
                (error, errorBody) -> post(new ContentScrollerUpdateEvent(identifier, new ArrayList<>())));
    }

    /** limit of the user's recommendations from index on, in a category unless it is -1. */
    private void recommendations(String query, int limit, int index, int categoryId, Ok ok) {
        // User 42, query "red wine", limit 10, index 0 and categoryId -1 give
        // "user/42/recommendations?q=red+wine&limit=10&index=0". A failure is only logged, so
        // neither caller posts an event then.
        request(Request.Method.GET, url("user/" + userId() + "/recommendations", "q", query == null || query.isEmpty() ? null : encode(query),
                "category_id", categoryId == -1 ? null : categoryId, "limit", limit, "index", index), null, ok,
                (error, errorBody) -> Log.i(TAG, "recommendations not loaded: " + message(error, errorBody)));
    }

    /** Recommendations for a content-page scroller, posted under its identifier as a CatalogEvent. */
    public void requestRecommendations(String identifier, int limit, int index, int categoryId) {
        recommendations(null, limit, index, categoryId, json -> {
            // A missing or null "source" falls back to "recommendations".
            JsonElement source = json.get("source");
            post(new CatalogEvent(identifier, gson.fromJson(json, UserRecs.class),
                    source != null && !source.isJsonNull() ? source.getAsString() : "recommendations"));
        });
    }

    /** One page of the user's recommendations for the recommendations screen, posted as a RecsEvent. */
    public void loadItems(String query, int limit, int index, int categoryId) {
        // Unlike requestRecommendations, this one passes the query through, and the event carries
        // no identifier or source.
        recommendations(query, limit, index, categoryId, json -> post(new RecsEvent(gson.fromJson(json, UserRecs.class))));
    }

    /** A voice search: the catalog for the text the user said. */
    public void catalog(BaseFragment fragment, StreamResponse streamResponse) {
        // The spoken text from VoysisTools becomes the "q" facet, sticky facets are added after
        // it, and page 1 is requested for the fragment.
        CatalogModel model = new CatalogModel();
        model.addVarFacets(new Facet("q", VoysisTools.Companion.extractUserRequest(streamResponse)));
        model.importStickyFacets();
        requestCatalog(model, 1, false, fragment);
    }

    /** Products suggested when a search finds nothing, kept in App, announced on the bus. */
    public void emptyCatalog() {
        request(Request.Method.GET, url("catalog", "page", 1, "per_page", 10), null, json -> {
            // App's suggestion list is cleared and refilled in place; a failure leaves the old
            // suggestions and posts an unsuccessful event.
            List<CatalogItem> suggestions = App.get().getEmptyResultsProductSuggestions();
            suggestions.clear();
            suggestions.addAll(list(json, "catalog_items", CATALOG_ITEMS));
            post(new EmptyResultsCatalogEvent());
        }, (error, errorBody) -> {
            EmptyResultsCatalogEvent event = new EmptyResultsCatalogEvent();
            event.setSuccess(false);
            post(event);
        });
    }

    /** Search-as-you-type suggestions for the query. */
    public void requestSuggestions(String query) {
        // A null query sends nothing; the query is put on the event, also on failure with an empty
        // list, so subscribers can match answers to queries.
        if (query == null) return;
        request(Request.Method.GET, url("search/autocomplete", "q", encode(query)), null,
                json -> post(new SearchResultsEvent(list(json, "results", SEARCH_RESULTS), query)),
                (error, errorBody) -> post(new SearchResultsEvent(new ArrayList<>(), query)));
    }

    /** Service alerts for the current address and stores, kept in App. */
    public void fetchServiceAlerts() {
        Address address = App.get().getAddressForStoreResolution();
        // Location comes from App's address for store resolution, and each store id is appended:
        // stores 3 and 8 add "&store_id%5B%5D=3&store_id%5B%5D=8". The query is part of the path,
        // so url() adds nothing, and a failure is only logged.
        StringBuilder query = new StringBuilder("service_alerts?latitude=" + address.getLatitude() + "&longitude=" + address.getLongitude());
        if (App.get().getStores() != null) {
            for (Store store : App.get().getStores()) query.append("&store_id%5B%5D=").append(store.getStoreId());
        }
        request(Request.Method.GET, url(query.toString()), null, json -> {
            App.get().setServiceAlerts(list(json, "service_alerts", SERVICE_ALERTS));
            post(new ServiceAlertEvent());
        }, (error, errorBody) -> Log.i(TAG, "service alerts not loaded: " + message(error, errorBody)));
    }
}
