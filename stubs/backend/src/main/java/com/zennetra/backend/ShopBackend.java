package com.zennetra.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import static com.zennetra.backend.ShopData.d;
import static com.zennetra.backend.ShopData.i;
import static com.zennetra.backend.ShopData.o;
import static com.zennetra.backend.ShopData.s;
import static com.zennetra.backend.ShopState.Reply;
import static com.zennetra.backend.ShopState.error;
import static com.zennetra.backend.ShopState.ok;

/**
 * Stands in for the shop's backend (REST under AppUrls.API_BASE_URL and the GraphQL endpoints
 * "graphql" and "reviews/graphql"): a stand-in written from the app's callers (ZennetraService,
 * ZennetraAPI, repository.api.ZennetraApiService and the Apollo operations). It serves on
 * 127.0.0.1 only the endpoints those clients call, over the data in shop-data.json.
 *
 * <pre>
 *   ShopBackend backend = ShopBackend.start(0);
 *   System.setProperty("zennetra.api.url", backend.baseUrl());   // or AppUrls.API_BASE_URL = ...
 *   ...
 *   backend.received("event_stream");
 *   backend.stop();
 * </pre>
 *
 * Requests are handled one at a time on a single thread. This class is the router.
 */
public final class ShopBackend {

    private static volatile boolean paymentsApproved = false;

    /** Billing answer for checkout and card checks: declined unless a test approves payments. */
    public static void setPaymentsApproved(boolean approved) {
        paymentsApproved = approved;
    }

    /** Fixes the stores' clock (opening hours, must_schedule, windows); null: the system clock. */
    public static void setClock(java.time.Clock clock) {
        ShopData.clock = clock == null ? java.time.Clock.systemUTC() : clock;
    }

    public static boolean paymentsApproved() {
        return paymentsApproved;
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final ShopData data = new ShopData();
    private final ShopState state = new ShopState(data);
    private final Gson gson = new Gson();
    private final Gson gsonWithNulls = new GsonBuilder().serializeNulls().create();
    private final AtomicInteger open = new AtomicInteger();
    private volatile long lastDone = System.nanoTime();

    private ShopBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "shop-backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", exchange -> {
            open.incrementAndGet();
            try {
                handle(exchange);
            } finally {
                lastDone = System.nanoTime();
                open.decrementAndGet();
            }
        });
        server.start();
    }

    /** Starts on 127.0.0.1 at the port (0: any free port). */
    public static ShopBackend start(int port) {
        try {
            return new ShopBackend(port);
        } catch (IOException e) {
            throw new IllegalStateException("backend did not start on port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/", the value for AppUrls.API_BASE_URL / zennetra.api.url. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** Whether no request is being answered and the last one was answered at least {@code millis} ago. */
    public boolean quietFor(long millis) {
        return open.get() == 0 && System.nanoTime() - lastDone >= millis * 1_000_000L;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * What the app posted to a list: "event_stream", "click_stream", "realtime/add_to_cart",
     * "realtime/pdp_view", "push_token", "prospects", "password_reset". Copies, oldest first.
     */
    public List<JsonObject> received(String list) {
        return state.received(list);
    }

    /** Moves every open store order of the order one status step on (placed, preparing, on the way, outside, delivered). */
    public void advanceOrder(int orderId) {
        state.advanceOrder(orderId);
    }

    // ---------------------------------------------------------------------------------------
    // HTTP plumbing

    private static final class Req {
        final String method;
        final String[] segments;
        final Map<String, List<String>> query = new LinkedHashMap<>();
        JsonObject body = new JsonObject();
        JsonElement rawBody = JsonNull.INSTANCE;
        boolean form;
        String token;
        Integer userId;
        String[] args;

        Req(String method, String path) {
            this.method = method;
            String trimmed = path.replaceAll("^/+|/+$", "");
            this.segments = trimmed.isEmpty() ? new String[0] : trimmed.split("/");
        }

        /** Matches method and path; "*" segments are captured into args. */
        boolean is(String method, String pattern) {
            if (!this.method.equals(method)) return false;
            String[] parts = pattern.split("/");
            if (parts.length != segments.length) return false;
            List<String> captured = new ArrayList<>();
            for (int k = 0; k < parts.length; k++) {
                if (parts[k].equals("*")) captured.add(segments[k]);
                else if (!parts[k].equals(segments[k])) return false;
            }
            args = captured.toArray(new String[0]);
            return true;
        }

        int arg(int k) {
            return Integer.parseInt(args[k]);
        }

        /** A parameter from the body, else the query string. */
        String p(String name) {
            JsonElement v = body.get(name);
            if (v != null && !v.isJsonNull()) return v.isJsonPrimitive() ? v.getAsString() : v.toString();
            List<String> values = query.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        Double dbl(String name) {
            String v = p(name);
            try {
                return v == null || v.isEmpty() ? null : Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return null;
            }
        }

        int integer(String name, int fallback) {
            Double v = dbl(name);
            return v == null ? fallback : v.intValue();
        }

        /** Every value of name and name[] in the query (and in the body when it is a list). */
        List<String> all(String name) {
            List<String> values = new ArrayList<>();
            for (String key : new String[]{name, name + "[]"}) {
                values.addAll(query.getOrDefault(key, List.of()));
                JsonElement v = body.get(key);
                if (v != null && v.isJsonArray()) for (JsonElement e : v.getAsJsonArray()) values.add(e.getAsString());
                else if (v != null && v.isJsonPrimitive()) values.add(v.getAsString());
            }
            return values;
        }

        List<Integer> ints(String name) {
            List<Integer> values = new ArrayList<>();
            for (String v : all(name)) {
                for (String part : v.split(",")) {
                    try {
                        values.add((int) Double.parseDouble(part.trim()));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
            return values;
        }
    }

    private static void parseForm(String text, Map<String, List<String>> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Req req = new Req(exchange.getRequestMethod(), exchange.getRequestURI().getRawPath());
            parseForm(exchange.getRequestURI().getRawQuery(), req.query);
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (type.contains("x-www-form-urlencoded")) {
                Map<String, List<String>> form = new LinkedHashMap<>();
                parseForm(text, form);
                for (Map.Entry<String, List<String>> e : form.entrySet()) {
                    req.body.addProperty(e.getKey(), e.getValue().get(e.getValue().size() - 1));
                }
                req.rawBody = req.body;
                req.form = true;
            } else if (!text.isBlank()) {
                req.rawBody = JsonParser.parseString(text);
                if (req.rawBody.isJsonObject()) req.body = req.rawBody.getAsJsonObject();
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth != null) {
                req.token = auth.replaceFirst("^ZennetraUserToken\\s+", "").replaceFirst("^Token\\s+token=", "").trim();
                req.userId = state.userOf(req.token);
            }
            reply = route(req);
        } catch (Exception e) {
            reply = error(400, "Bad request: " + e);
        }
        byte[] bytes = reply.body == null ? new byte[0]
                : (reply.withNulls ? gsonWithNulls : gson).toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Routes

    private static final Reply NOT_SIGNED_IN = error(401, "Please sign in");

    private Reply route(Req r) {
        String first = r.segments.length > 0 ? r.segments[0] : "";
        if (first.equals("graphql") || (first.equals("reviews") && r.segments.length == 2 && r.segments[1].equals("graphql"))) {
            return graphql(r);
        }
        // Sign-in and accounts
        if (r.is("POST", "auth/login")) return state.login(r.p("email"), r.p("password"));
        if (r.is("POST", "auth/*")) return state.social(r.args[0], r.body);
        if (r.is("GET", "user/me")) return state.me(r.userId);
        if (r.is("POST", "user")) return state.signUp(r.body);
        if (r.is("POST", "user/password_reset")) return state.passwordReset(r.p("email"));
        if (r.is("POST", "authorize")) return ok(o("token", o("token", state.tempToken())));
        if (r.segments.length >= 2 && first.equals("user")) return userRoute(r);
        if (r.is("PUT", "push_token")) {
            state.keep("push_token", o("user_id", r.userId, "token", r.p("token"), "platform", r.p("platform"),
                    "advertiser_id", r.p("advertiser_id")));
            return ok(new JsonObject());
        }
        // Configuration and content
        if (r.is("GET", "toggles")) {
            JsonObject toggles = data.root.getAsJsonObject("toggles").deepCopy();
            toggles.addProperty("click_stream_url", baseUrl() + "click_stream");
            return ok(toggles);
        }
        if (r.is("GET", "faq")) return ok(o("sections", data.list("faq").deepCopy()));
        if (r.is("GET", "service_alerts")) {
            List<Integer> ids = r.ints("store_id");
            JsonArray alerts = new JsonArray();
            for (JsonElement a : data.list("service_alerts")) {
                for (JsonElement sid : a.getAsJsonObject().getAsJsonArray("store_ids")) {
                    if (ids.contains(sid.getAsInt()) && !alerts.contains(a)) alerts.add(a);
                }
            }
            return ok(o("service_alerts", alerts));
        }
        if (r.is("GET", "content/override_ids")) return ok(o("override_ids", data.content().get("override_ids")));
        if (r.is("GET", "redemption_codes/verify")) {
            String code = r.p("redemption_code");
            for (JsonElement p : data.list("promo_codes")) {
                if (s(p, "code").equalsIgnoreCase(String.valueOf(code))) {
                    return ok(o("redemption_code", s(p, "code"), "redemption_code_copy", s(p, "description")));
                }
            }
            return error(404, "Promo code " + code + " is not valid");
        }
        // Stores and location
        if (r.is("GET", "stores/resolve")) return resolveStores(r);
        if (r.is("GET", "stores/eta")) return etas(r);
        if (r.is("POST", "stores/sort")) return sortStores(r);
        if (r.is("GET", "geocode/reverse")) return reverseGeocode(r);
        if (r.is("POST", "prospects")) return state.prospect(r.body);
        if (r.is("GET", "registries/*")) return state.sharedRegistry(r.args[0]);
        // Catalog
        if (first.equals("catalog") || first.equals("catalog_items") || first.equals("categories") || first.equals("brands")
                || first.equals("available_shelves") || first.equals("search")) {
            synchronized (state) {
                return catalogRoute(r);
            }
        }
        if (r.is("GET", "home/*")) return state.home(r.userId, r.args[0], Math.max(1, r.integer("limit", 10)));
        if (r.is("GET", "deal_groups")) return state.dealGroups();
        // Cart, checkout, orders
        if (r.is("PUT", "cart")) return state.priceCart(r.userId, cartRequest(r));
        if (r.is("PUT", "cart/smart")) return state.smartCart(cartRequest(r));
        if (r.is("POST", "checkout")) {
            if (r.userId == null) return NOT_SIGNED_IN;
            return state.checkout(r.userId, cartRequest(r), r.p("delivery_notes"), r.body);
        }
        if (first.equals("store_orders") && r.segments.length == 3) {
            int storeOrderId;
            try {
                storeOrderId = Integer.parseInt(r.segments[1]);
            } catch (NumberFormatException e) {
                return error(404, "Not found");
            }
            if (r.userId == null) return NOT_SIGNED_IN;
            Integer owner = state.ownerOfStoreOrder(storeOrderId);
            if (owner == null || !owner.equals(r.userId)) return error(404, "Order not found");
            if (r.is("GET", "store_orders/*/options")) return state.options(storeOrderId);
            if (r.is("POST", "store_orders/*/void")) {
                // Retrofit sends the comment already URL-encoded (encoded = true); Volley sends it as is.
                String comment = r.p("comment");
                if (comment != null && r.form) comment = URLDecoder.decode(comment, StandardCharsets.UTF_8);
                return state.voidOrder(storeOrderId, r.integer("reason_id", 0), comment);
            }
            if (r.is("POST", "store_orders/*/reschedule")) return state.reschedule(storeOrderId, r.p("delivery_time"));
            if (r.is("GET", "store_orders/*/driver_location")) return state.driverLocation(storeOrderId);
        }
        // Analytics
        if (r.is("POST", "click_stream")) {
            state.keep("click_stream", r.body);
            return ok(new JsonObject());
        }
        if (r.is("POST", "event_stream")) {
            state.keep("event_stream", r.body);
            return ok(new com.google.gson.JsonPrimitive(true));
        }
        if (r.is("POST", "realtime/add_to_cart") || r.is("POST", "realtime/pdp_view")) {
            state.keep(String.join("/", r.segments), r.body);
            return ok(new JsonObject());
        }
        return error(404, "No route for " + r.method + " /" + String.join("/", r.segments));
    }

    private Reply userRoute(Req r) {
        int userId;
        try {
            userId = Integer.parseInt(r.segments[1]);
        } catch (NumberFormatException e) {
            return error(404, "Not found");
        }
        if (r.userId == null) return NOT_SIGNED_IN;
        if (r.userId != userId || !state.userExists(userId)) return error(403, "Not your account");
        if (r.is("GET", "user/*")) return state.user(userId);
        if (r.is("PUT", "user/*")) return state.updateUser(userId, r.body);
        if (r.is("DELETE", "user/*")) return state.deleteUser(userId);
        if (r.is("PUT", "user/*/password")) return state.changePassword(userId, r.p("current_password"), r.p("password"));
        if (r.is("GET", "user/*/temp_token")) return state.userTempToken(userId);
        if (r.is("GET", "user/*/addresses")) return state.addresses(userId);
        if (r.is("POST", "user/*/addresses")) return state.saveAddress(userId, null, r.body);
        if (r.is("PUT", "user/*/addresses/*")) return state.saveAddress(userId, r.arg(1), r.body);
        if (r.is("DELETE", "user/*/addresses/*")) return state.deleteAddress(userId, r.arg(1));
        if (r.is("GET", "user/*/addresses/match")) {
            Double lat = r.dbl("latitude"), lng = r.dbl("longitude");
            if (lat == null || lng == null) return error(422, "latitude and longitude are required");
            return state.matchAddresses(userId, lat, lng);
        }
        if (r.is("GET", "user/*/payment_methods")) return state.cards(userId);
        if (r.is("POST", "user/*/payment_methods")) return state.saveCard(userId, r.body);
        if (r.is("DELETE", "user/*/payment_methods/*")) return state.deleteCard(userId, r.arg(1));
        if (r.is("POST", "user/*/payment_methods/*/verify")) return state.verifyCard(userId, r.arg(1), r.p("nonce"));
        if (r.is("GET", "user/*/orders")) {
            return state.userOrders(userId, r.ints("status"), Math.max(1, r.integer("page", 1)), Math.max(1, r.integer("per_page", 20)));
        }
        if (r.segments.length >= 4 && r.segments[2].equals("orders")) {
            int orderId;
            try {
                orderId = Integer.parseInt(r.segments[3]);
            } catch (NumberFormatException e) {
                // The app's order edit (PUT) names the order by its tracking token.
                Integer byToken = state.orderIdByToken(r.segments[3]);
                if (byToken == null) return error(404, "Order not found");
                orderId = byToken;
            }
            if (!state.ownsOrder(userId, orderId)) return error(404, "Order not found");
            if (r.is("GET", "user/*/orders/*")) return state.loadOrder(orderId);
            if (r.is("PUT", "user/*/orders/*")) return state.updateOrder(orderId, r.body);
            if (r.is("POST", "user/*/orders/*/stores/*/review")) {
                return state.reviewStoreOrder(orderId, r.arg(2), r.integer("rating", 0), r.p("comment"));
            }
        }
        if (r.is("GET", "user/*/purchased_items")) {
            return state.purchasedItems(userId, Math.max(1, r.integer("page", 1)), Math.max(1, r.integer("per_page", 20)));
        }
        if (r.is("GET", "user/*/reviews/catalog_items")) {
            return state.userReviews(userId, "true".equals(r.p("reviewed")), Math.max(1, r.integer("page", 1)),
                    Math.max(1, r.integer("per_page", 20)));
        }
        if (r.is("GET", "user/*/reviews/latest")) return state.latestUnreviewed(userId);
        if (r.is("GET", "user/*/recommendations")) {
            return state.recommendations(userId, r.p("q"), r.integer("category_id", -1), Math.max(1, r.integer("limit", 20)),
                    Math.max(0, r.integer("index", 0)));
        }
        if (r.is("GET", "user/*/favorites")) {
            Reply all = state.favorites(userId, null, null);
            if (r.p("page") == null) return all;
            JsonArray items = all.body.getAsJsonObject().getAsJsonArray("catalog_items");
            int page = Math.max(1, r.integer("page", 1)), perPage = Math.max(1, r.integer("per_page", 20));
            JsonArray slice = new JsonArray();
            for (int k = (page - 1) * perPage; k < items.size() && k < page * perPage; k++) slice.add(items.get(k));
            all.body.getAsJsonObject().add("catalog_items", slice);
            return all;
        }
        if (r.is("POST", "user/*/favorites/*")) return state.favorites(userId, r.arg(1), null);
        if (r.is("DELETE", "user/*/favorites/*")) return state.favorites(userId, null, r.arg(1));
        if (r.is("GET", "user/*/registry")) return state.registry(userId, null, null);
        if (r.is("GET", "user/*/registry/share_url")) return ok(o("share_url", baseUrl() + "registries/" + ShopState.registryId(userId)));
        if (r.is("POST", "user/*/registry/*")) return state.registry(userId, r.arg(1), null);
        if (r.is("DELETE", "user/*/registry/*")) return state.registry(userId, null, r.arg(1));
        if (r.is("GET", "user/*/push_notifications")) return state.pushNotifications(userId, null);
        if (r.is("PUT", "user/*/push_notifications")) {
            JsonElement list = r.body.get("push_notifications");
            return state.pushNotifications(userId, list != null && list.isJsonArray() ? list.getAsJsonArray() : null);
        }
        if (r.is("PUT", "user/*/push_token")) {
            state.keep("push_token", o("user_id", userId, "token", r.p("token"), "platform", r.p("platform"),
                    "advertiser_id", r.p("advertiser_id")));
            return ok(new JsonObject());
        }
        if (r.is("GET", "user/*/invite_promo_code")) {
            String code = "INVITE-" + userId;
            return ok(o("invite_promo_code", o("code", code, "redemption_code", code,
                    "description", "Give friends $10 off their first order", "promo_code_type_id", 2)));
        }
        if (r.is("POST", "user/*/uber/link")) return state.linkUber(userId, r.p("access_token"));
        return error(404, "No route for " + r.method + " /" + String.join("/", r.segments));
    }

    /** The cart of either client: JSON items [{item_id, quantity}] or form items[id]=qty. */
    private ShopState.CartRequest cartRequest(Req r) {
        ShopState.CartRequest cart = new ShopState.CartRequest();
        JsonElement items = r.body.get("items");
        if (items != null && items.isJsonArray()) {
            for (JsonElement line : items.getAsJsonArray()) cart.lines.merge(i(line, "item_id"), i(line, "quantity"), Integer::sum);
        }
        for (Map.Entry<String, JsonElement> e : r.body.entrySet()) {
            if (e.getKey().startsWith("items[") && e.getKey().endsWith("]")) {
                cart.lines.merge(Integer.parseInt(e.getKey().substring(6, e.getKey().length() - 1)),
                        (int) Double.parseDouble(e.getValue().getAsString()), Integer::sum);
            }
        }
        cart.promoCode = r.p("promo_code");
        cart.tipPercent = r.dbl("tip_percent");
        cart.tipAmount = r.dbl("tip_amount") != null ? r.dbl("tip_amount") : r.dbl("tip");
        cart.latitude = r.dbl("latitude");
        cart.longitude = r.dbl("longitude");
        Double addressId = r.dbl("address_id");
        cart.addressId = addressId == null ? null : addressId.intValue();
        return cart;
    }

    // ---------------------------------------------------------------------------------------
    // Stores and location

    private Reply resolveStores(Req r) {
        Double lat = r.dbl("latitude"), lng = r.dbl("longitude");
        if (lat == null || lng == null) return error(422, "latitude and longitude are required");
        JsonArray stores = new JsonArray();
        for (JsonObject store : data.storesDelivering(lat, lng)) stores.add(data.storeJson(store, lat, lng));
        return ok(o("stores", stores));
    }

    /**
     * ETAs. Retrofit's getEtas (it sends state/city/zip) reads a map store id to {low, high}
     * minutes; ZennetraService.requestEta reads {"stores": [...]}.
     */
    private Reply etas(Req r) {
        Double lat = r.dbl("latitude"), lng = r.dbl("longitude");
        if (lat == null || lng == null) return error(422, "latitude and longitude are required");
        List<Integer> only = r.ints("store_id");
        boolean asMap = r.query.containsKey("state") || r.query.containsKey("city") || r.query.containsKey("zip");
        JsonObject map = new JsonObject();
        JsonArray stores = new JsonArray();
        for (JsonObject store : data.storesDelivering(lat, lng)) {
            if (!only.isEmpty() && !only.contains(i(store, "store_id"))) continue;
            map.add(String.valueOf(i(store, "store_id")), state.eta(store, lat, lng));
            stores.add(data.storeJson(store, lat, lng));
        }
        return ok(asMap ? map : o("stores", stores));
    }

    /** StoreSortRequest: each variant's stores by price plus delivery fee, then ETA. */
    private Reply sortStores(Req r) {
        JsonArray variants = new JsonArray();
        JsonElement requested = r.body.get("variants_available");
        if (requested == null || !requested.isJsonArray()) return error(422, "variants_available is required");
        for (JsonElement v : requested.getAsJsonArray()) {
            List<JsonObject> options = new ArrayList<>();
            for (JsonElement a : v.getAsJsonObject().getAsJsonArray("availability")) options.add(a.getAsJsonObject());
            options.sort(Comparator.comparingDouble((JsonObject a) -> d(a, "price") + d(a, "delivery_fee")).thenComparingDouble(a -> d(a, "eta")));
            JsonArray stores = new JsonArray();
            for (JsonObject a : options) stores.add(o("store_id", i(a, "store_id")));
            variants.add(o("variant_id", i(v, "variant_id"), "stores", stores));
        }
        return ok(o("variants_available", variants));
    }

    /**
     * The nearest known address within half a mile, else a plain one at the point. The address
     * fields sit at the top level (Retrofit reads an Address) and under "address" (ZennetraService).
     */
    private Reply reverseGeocode(Req r) {
        Double lat = r.dbl("latitude"), lng = r.dbl("longitude");
        if (lat == null || lng == null) return error(422, "latitude and longitude are required");
        JsonObject best = null;
        double bestMiles = 0.5;
        for (JsonElement known : data.list("known_addresses")) {
            double miles = ShopData.miles(lat, lng, d(known, "latitude"), d(known, "longitude"));
            if (miles <= bestMiles) {
                best = known.getAsJsonObject();
                bestMiles = miles;
            }
        }
        JsonObject address = best != null ? best.deepCopy()
                : o("address1", String.format(Locale.US, "%.5f, %.5f", lat, lng), "city", null, "state", null, "zip", null,
                "country_code", "US", "latitude", lat, "longitude", lng);
        address.addProperty("address_id", 0);
        JsonObject body = address.deepCopy();
        body.add("address", address);
        return ok(body);
    }

    // ---------------------------------------------------------------------------------------
    // Catalog

    /** The stores a catalog request is about: store_id[]/sid[], else those delivering to latitude/longitude. */
    private Set<Integer> storesOf(Req r) {
        List<Integer> ids = r.ints("store_id");
        ids.addAll(r.ints("sid"));
        if (!ids.isEmpty()) return new LinkedHashSet<>(ids);
        Double lat = r.dbl("latitude"), lng = r.dbl("longitude");
        if (lat == null || lng == null) return null;
        Set<Integer> stores = new LinkedHashSet<>();
        for (JsonObject store : data.storesDelivering(lat, lng)) stores.add(i(store, "store_id"));
        return stores;
    }

    private ShopData.Query query(Req r) {
        ShopData.Query q = new ShopData.Query();
        q.q = r.p("q");
        q.upc = r.p("upc");
        q.sort = r.p("sort");
        q.cids = r.ints("cid");
        q.bids = r.ints("bid");
        q.rids = r.ints("r");
        q.min = r.dbl("p[min]");
        q.max = r.dbl("p[max]");
        q.stores = storesOf(r);
        q.addOnsOnly = "true".equals(r.p("add_on_filter")) || !r.ints("tid").isEmpty();
        return q;
    }

    private JsonArray itemsJson(List<JsonObject> items, Set<Integer> stores) {
        JsonArray out = new JsonArray();
        for (JsonObject item : items) out.add(state.itemJson(item, stores));
        return out;
    }

    private JsonObject catalogPage(Req r, ShopData.Query q, boolean withItems, boolean withFacets) {
        List<JsonObject> found = data.search(q);
        int perPage = Math.max(1, r.integer("per_page", 20));
        int page = Math.max(1, r.integer("page", 1));
        int lastPage = Math.max(1, (found.size() + perPage - 1) / perPage);
        List<JsonObject> slice = withItems ? found.subList(Math.min(found.size(), (page - 1) * perPage), Math.min(found.size(), page * perPage))
                : List.of();
        JsonArray categories = new JsonArray();
        for (JsonElement c : data.categoryCounts(0, found)) {
            categories.add(o("category_id", i(c, "id"), "name", s(c, "name"), "click_url", "/c" + i(c, "id"),
                    "category_path", data.categoryPath(i(c, "id"))));
        }
        return o("catalog_request_id", Long.toHexString(System.nanoTime()), "hits", found.size(), "page", page, "per_page", perPage,
                "first_page", 1, "last_page", lastPage, "prev_page", page > 1 ? page - 1 : null, "next_page", page < lastPage ? page + 1 : null,
                "catalog_items", itemsJson(slice, q.stores), "facets", withFacets ? data.facets(q) : null, "sorts", data.sorts(q.sort),
                "categories", categories, "related_categories", new JsonArray(), "pills", new JsonArray(), "banners", new JsonArray(),
                "search_query", q.q, "latitude", r.dbl("latitude"), "longitude", r.dbl("longitude"));
    }

    private Reply catalogRoute(Req r) {
        if (r.is("GET", "catalog")) return ok(catalogPage(r, query(r), true, !"true".equals(r.p("skip_facets"))));
        if (r.is("GET", "catalog/facets")) return ok(catalogPage(r, query(r), false, true));
        if (r.is("GET", "catalog/add_ons")) {
            ShopData.Query q = query(r);
            q.addOnsOnly = true;
            return ok(catalogPage(r, q, true, false));
        }
        if (r.is("GET", "catalog/shelves")) return shelves(r);
        if (r.is("GET", "available_shelves")) {
            // The categories with a shelf page: those the shelves are kept for.
            Set<Integer> categoryIds = new LinkedHashSet<>();
            for (JsonElement shelf : data.list("shelves")) if (i(shelf, "category_id") > 0) categoryIds.add(i(shelf, "category_id"));
            return ok(o("available_category_ids", categoryIds, "available_seo_locale_ids", new JsonArray(),
                    "available_store_profile_ids", data.stores.keySet(), "available_keys", List.of("home", "category"),
                    "timestamp", java.time.Instant.now().toString()));
        }
        if (r.is("GET", "brands/home")) {
            JsonArray featured = new JsonArray();
            for (JsonObject b : data.brands.values()) {
                if (b.get("is_featured").getAsBoolean()) {
                    JsonObject brand = b.deepCopy();
                    brand.addProperty("click_url", "/b/" + i(b, "brand_id"));
                    featured.add(brand);
                }
            }
            return ok(o("brands", featured));
        }
        if (r.is("GET", "search/autocomplete")) return autocomplete(r);
        if (r.is("GET", "categories")) return ok(o("categories", data.categoryCounts(0, data.items.values())));
        if (r.is("GET", "catalog_items/*") || r.is("GET", "catalog_items/*/also_viewed")) {
            JsonObject item = data.items.get(r.arg(0));
            if (item == null) return error(404, "Product not found");
            Set<Integer> stores = storesOf(r);
            if (r.args.length == 1 && r.segments.length == 2) return ok(o("catalog_item", state.itemJson(item, stores)));
            List<JsonObject> also = new ArrayList<>();
            for (JsonObject other : data.items.values()) {
                if (other != item && data.topCategory(other) == data.topCategory(item) && data.lowestPrice(other, stores) >= 0) also.add(other);
            }
            int perPage = Math.max(1, r.integer("per_page", 10));
            return ok(o("catalog_items", itemsJson(also.subList(0, Math.min(perPage, also.size())), stores),
                    "first_name", "", "primary_shelf_name", "Customers also viewed"));
        }
        if (r.segments.length == 3 && r.segments[0].equals("categories")) {
            int categoryId;
            try {
                categoryId = Integer.parseInt(r.segments[1]);
            } catch (NumberFormatException e) {
                return error(404, "Category not found");
            }
            JsonObject category = data.categories.get(categoryId);
            if (category == null) return error(404, "Category not found");
            List<JsonObject> inCategory = new ArrayList<>();
            for (JsonObject item : data.items.values()) if (data.inCategory(item, categoryId)) inCategory.add(item);
            if (r.is("GET", "categories/*/subcategories")) {
                return ok(o("name", s(category, "name"), "total", inCategory.size(), "subcategories", data.categoryCounts(categoryId, inCategory)));
            }
            if (r.is("GET", "categories/*/regions")) {
                return ok(o("category_name", s(category, "name"), "regions", data.regionCounts(0, inCategory)));
            }
            if (r.is("GET", "categories/*/popular_categories")) {
                JsonArray subs = data.categoryCounts(categoryId, inCategory, "popular");
                return ok(o("total", subs.size(), "categories", byCount(subs)));
            }
            if (r.is("GET", "categories/*/popular_regions")) {
                JsonArray flat = new JsonArray();
                flatten(data.regionCounts(0, inCategory), flat);
                return ok(o("total", flat.size(), "regions", byCount(flat)));
            }
            if (r.is("GET", "categories/*/add_on_collection")) {
                // A category takes the collection of its nearest ancestor that has one.
                JsonArray path = data.categoryPath(categoryId);
                for (int k = path.size() - 1; k >= 0; k--) {
                    for (JsonElement c : data.content().getAsJsonArray("add_on_collections")) {
                        if (i(c, "category_id") == i(path.get(k), "id")) return ok(o("collection_id", i(c, "collection_id"), "filter", c.getAsJsonObject().get("filter")));
                    }
                }
                return error(404, "No add-on collection for " + s(category, "name"));
            }
        }
        return error(404, "No route for " + r.method + " /" + String.join("/", r.segments));
    }

    private static JsonArray byCount(JsonArray counts) {
        List<JsonElement> list = new ArrayList<>();
        counts.forEach(list::add);
        list.sort(Comparator.comparingInt((JsonElement c) -> -i(c, "item_count")));
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    private static void flatten(JsonArray regions, JsonArray into) {
        for (JsonElement r : regions) {
            into.add(r);
            flatten(r.getAsJsonObject().getAsJsonArray("subregions"), into);
        }
    }

    private Reply shelves(Req r) {
        int categoryId = r.integer("category_id", 0);
        int lastShelfId = r.integer("last_shelf_id", -1);
        int perPage = Math.max(1, r.integer("shelves_per_page", 3));
        int itemsPerShelf = Math.max(1, r.integer("catalog_items_per_shelf", 10));
        Set<Integer> stores = storesOf(r);
        JsonArray shelves = new JsonArray();
        boolean past = lastShelfId <= 0;
        for (JsonElement shelf : data.list("shelves")) {
            int shelfId = i(shelf, "shelf_id");
            if (!past) {
                past = shelfId == lastShelfId;
                continue;
            }
            if (categoryId > 0 && i(shelf, "category_id") != categoryId) {
                JsonObject shelfCategory = data.categories.get(i(shelf, "category_id"));
                if (shelfCategory == null || i(shelfCategory, "parent_id") != categoryId) continue;
            }
            List<JsonObject> items = new ArrayList<>();
            for (JsonElement id : shelf.getAsJsonObject().getAsJsonArray("catalog_item_ids")) {
                JsonObject item = data.items.get(id.getAsInt());
                if (item != null && data.lowestPrice(item, stores) >= 0 && items.size() < itemsPerShelf) items.add(item);
            }
            if (items.isEmpty()) continue;
            shelves.add(o("shelf_id", shelfId, "name", s(shelf, "name"), "is_sponsored", false, "catalog_items", itemsJson(items, stores),
                    "link", o("text", "See all", "href", "/c" + i(shelf, "category_id"))));
            if (shelves.size() >= perPage) break;
        }
        JsonArray categories = new JsonArray();
        for (JsonObject c : data.categories.values()) {
            if (i(c, "parent_id") == categoryId) {
                categories.add(o("category_id", i(c, "id"), "name", s(c, "name"), "click_url", "/c" + i(c, "id"),
                        "category_path", data.categoryPath(i(c, "id"))));
            }
        }
        JsonObject category = data.categories.get(categoryId);
        return ok(o("page_title", category != null ? s(category, "name") : "Home", "categories", categories,
                "related_categories", new JsonArray(), "shelves", shelves, "pills", new JsonArray(), "banners", new JsonArray()));
    }

    private Reply autocomplete(Req r) {
        String q = r.p("q");
        if (q == null || q.isBlank()) return ok(o("results", new JsonArray()));
        String needle = q.trim().toLowerCase(Locale.US);
        JsonArray results = new JsonArray();
        for (JsonObject c : data.categories.values()) {
            if (s(c, "name").toLowerCase(Locale.US).contains(needle)) {
                results.add(o("object_id", i(c, "id"), "name", s(c, "name"), "type", "category", "click_url", "/c" + i(c, "id"),
                        "highlight", o("name", s(c, "name")), "category_path", data.categoryPath(i(c, "id")), "available_now", true,
                        "is_sponsored", false));
            }
        }
        for (JsonObject b : data.brands.values()) {
            if (s(b, "name").toLowerCase(Locale.US).contains(needle)) {
                results.add(o("object_id", i(b, "brand_id"), "name", s(b, "name"), "type", "brand", "click_url", "/b/" + i(b, "brand_id"),
                        "image_url", s(b, "logo_url"), "highlight", o("name", s(b, "name")), "available_now", true, "is_sponsored", false));
            }
        }
        ShopData.Query query = new ShopData.Query();
        query.q = q;
        query.stores = storesOf(r);
        for (JsonObject item : data.search(query)) {
            JsonObject view = state.itemJson(item, query.stores);
            results.add(o("object_id", i(item, "catalog_item_id"), "name", s(item, "name"), "type", "catalog_item",
                    "image_url", s(item, "image_url"), "price_range", view.get("price_range"), "brand_name", view.get("brand_name"),
                    "click_url", "/p/" + i(item, "catalog_item_id"), "highlight", o("name", s(item, "name")),
                    "available_now", view.get("available_now"), "is_sponsored", false, "category_path", view.get("category_path")));
        }
        return ok(o("results", results));
    }

    // ---------------------------------------------------------------------------------------
    // GraphQL

    private Reply graphql(Req r) {
        if (!r.method.equals("POST") && !r.method.equals("GET")) return error(405, "POST a GraphQL operation");
        String document = r.p("query");
        if (document == null) return error(400, "query is required");
        JsonElement variables = r.body.get("variables");
        if (variables == null && r.query.containsKey("variables")) variables = JsonParser.parseString(r.query.get("variables").get(0));
        JsonObject vars = variables != null && variables.isJsonObject() ? variables.getAsJsonObject() : new JsonObject();
        Integer userId = r.userId;
        synchronized (state) {
            return new Reply(200, GraphQl.execute(document, r.p("operationName"), vars,
                    (parent, field, args) -> resolve(parent, field, args, userId)), true);
        }
    }

    private static String str(Map<String, JsonElement> args, String key) {
        JsonElement v = args.get(key);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    private JsonElement resolve(JsonObject parent, String field, Map<String, JsonElement> args, Integer userId) {
        JsonObject content = data.content();
        if (parent != null) {
            JsonElement value = parent.get(field);
            if (field.equals("reviews") && value != null && value.isJsonArray()) return reviewPage(value.getAsJsonArray(), args);
            JsonElement limit = args.get("limit");
            if (value != null && value.isJsonArray() && limit != null && !limit.isJsonNull()) {
                JsonArray cut = new JsonArray();
                for (JsonElement e : value.getAsJsonArray()) if (cut.size() < limit.getAsInt()) cut.add(e);
                return cut;
            }
            return value;
        }
        switch (field) {
            case "home_page": return content.get("home_page");
            case "attribute_classes": return content.get("attribute_classes");
            case "checkout_ecards": return content.get("checkout_ecards");
            case "enhanced_brand_page_ids": return content.get("enhanced_brand_page_ids");
            case "add_on_items_ids_with_buckets": return content.get("add_on_items_ids_with_buckets");
            case "overrideIds": return content.get("override_ids");
            case "contentPage": return content.get("content_page");
            case "category_page": return find(content.getAsJsonArray("category_pages"), "id", str(args, "id"));
            case "gifting_page": return content.get("gifting_page");
            case "enhanced_brand_page":
                return find(content.getAsJsonArray("brand_pages"), "brand_id", str(args, "brand_id"));
            case "browse_page":
                return find(content.getAsJsonArray("browse_pages"), "category_id", str(args, "category_id"));
            case "category_sections": {
                JsonArray sections = content.getAsJsonArray("category_sections");
                JsonElement limit = args.get("limit");
                JsonArray cut = new JsonArray();
                for (JsonElement e : sections) if (limit == null || limit.isJsonNull() || cut.size() < limit.getAsInt()) cut.add(e);
                return cut;
            }
            case "add_on_multiple_items_full_obj": {
                JsonArray out = new JsonArray();
                JsonElement ids = args.get("ids");
                for (JsonElement c : content.getAsJsonArray("add_on_collections")) {
                    if (ids == null || !ids.isJsonArray()) continue;
                    for (JsonElement id : ids.getAsJsonArray()) if (id.getAsString().equals(String.valueOf(i(c, "category_id")))) out.add(c);
                }
                return out;
            }
            case "popular_categories": {
                int categoryId = Integer.parseInt(str(args, "category_id"));
                List<JsonObject> inCategory = new ArrayList<>();
                for (JsonObject item : data.items.values()) if (data.inCategory(item, categoryId)) inCategory.add(item);
                JsonArray out = new JsonArray();
                for (JsonElement c : byCount(data.categoryCounts(categoryId, inCategory))) {
                    out.add(o("__typename", "PopularCategory", "category_id", i(c, "id"), "title", s(c, "name")));
                }
                return out;
            }
            case "popular_regions": {
                int categoryId = Integer.parseInt(str(args, "category_id"));
                List<JsonObject> inCategory = new ArrayList<>();
                for (JsonObject item : data.items.values()) if (data.inCategory(item, categoryId)) inCategory.add(item);
                JsonArray flat = new JsonArray();
                flatten(data.regionCounts(0, inCategory), flat);
                JsonArray out = new JsonArray();
                for (JsonElement reg : byCount(flat)) {
                    out.add(o("__typename", "PopularRegion", "region_id", i(reg, "id"), "title", s(reg, "name"), "level", s(reg, "level")));
                }
                return out;
            }
            case "review_collection": {
                String id = str(args, "reviewable_id");
                try {
                    return state.reviewCollection(Integer.parseInt(id));
                } catch (NumberFormatException e) {
                    return JsonNull.INSTANCE;
                }
            }
            case "createOrUpdateReview": {
                JsonElement review = args.get("review");
                return review != null && review.isJsonObject() ? state.createReview(userId, review.getAsJsonObject()) : JsonNull.INSTANCE;
            }
            default:
                // A root field missing from this switch answers null with no error, whereas a
                // GraphQL server either resolves a field its schema defines or rejects an unknown
                // one with a validation error.
                return JsonNull.INSTANCE;
        }
    }

    private static JsonElement find(JsonArray list, String key, String value) {
        for (JsonElement e : list) if (String.valueOf(s(e, key)).equals(value)) return e;
        return JsonNull.INSTANCE;
    }

    /** reviews(page, per_page, sort): rating_desc, rating_asc or date (newest first, the default). */
    private static JsonArray reviewPage(JsonArray all, Map<String, JsonElement> args) {
        List<JsonElement> list = new ArrayList<>();
        all.forEach(list::add);
        String sort = str(args, "sort");
        Comparator<JsonElement> newest = Comparator.comparing((JsonElement e) -> s(e, "createdAt")).reversed();
        if ("rating_desc".equals(sort)) list.sort(Comparator.comparingInt((JsonElement e) -> -i(e, "rating")).thenComparing(newest));
        else if ("rating_asc".equals(sort)) list.sort(Comparator.comparingInt((JsonElement e) -> i(e, "rating")).thenComparing(newest));
        else list.sort(newest);
        int perPage = args.get("per_page") == null || args.get("per_page").isJsonNull() ? 10 : args.get("per_page").getAsInt();
        int page = args.get("page") == null || args.get("page").isJsonNull() ? 1 : args.get("page").getAsInt();
        JsonArray out = new JsonArray();
        for (int k = (page - 1) * perPage; k >= 0 && k < list.size() && k < page * perPage; k++) out.add(list.get(k));
        return out;
    }
}
