/*
 * Reads shop-data.json from the classpath once, in the constructor, and indexes stores,
 * categories, regions, brands and catalog items by id in insertion-ordered maps, with one Offer
 * per variant availability keyed by its item_id. The other methods read these maps and render
 * stores, catalog items, cart lines, category and region counts, facets and sort options as Gson
 * objects. Search keeps the items that pass matches and then sorts them. Facets recount the items
 * with the category or brand filter dropped. Opening hours and delivery windows come from the
 * shared static clock, read in each store's own time zone.
 */
package com.zennetra.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the shop's backend catalog (a stand-in written from the app's callers): loads
 * shop-data.json (stores, categories, regions, brands, catalog, reviews, promo codes, FAQ, toggles,
 * content) and renders it in the JSON shapes of the app's model classes (Store, CatalogItem,
 * CartItem, CategoryCount, Facet...). Stock levels live here too and change with orders.
 */
final class ShopData {

    final JsonObject root;
    final Map<Integer, JsonObject> stores = new LinkedHashMap<>();
    final Map<Integer, JsonObject> categories = new LinkedHashMap<>();
    final Map<Integer, JsonObject> regions = new LinkedHashMap<>();
    final Map<Integer, JsonObject> brands = new LinkedHashMap<>();
    final Map<Integer, JsonObject> items = new LinkedHashMap<>();
    /** item_id (one variant at one store) to its availability, variant and catalog item. */
    final Map<Integer, Offer> offers = new LinkedHashMap<>();

    static final class Offer {
        final JsonObject item, variant, availability;

        Offer(JsonObject item, JsonObject variant, JsonObject availability) {
            this.item = item;
            this.variant = variant;
            this.availability = availability;
        }

        int itemId() { return availability.get("item_id").getAsInt(); }
        int storeId() { return availability.get("store_id").getAsInt(); }
        double price() { return availability.get("price").getAsDouble(); }
        int stock() { return availability.get("quantity_on_hand").getAsInt(); }
    }

    ShopData() {
        try (Reader reader = new InputStreamReader(ShopData.class.getResourceAsStream("shop-data.json"), StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("shop-data.json not readable", e);
        }
        for (JsonElement e : root.getAsJsonArray("stores")) stores.put(i(e, "store_id"), e.getAsJsonObject());
        for (JsonElement e : root.getAsJsonArray("categories")) categories.put(i(e, "id"), e.getAsJsonObject());
        for (JsonElement e : root.getAsJsonArray("regions")) regions.put(i(e, "id"), e.getAsJsonObject());
        for (JsonElement e : root.getAsJsonArray("brands")) brands.put(i(e, "brand_id"), e.getAsJsonObject());
        for (JsonElement e : root.getAsJsonArray("catalog_items")) {
            JsonObject item = e.getAsJsonObject();
            items.put(i(item, "catalog_item_id"), item);
            for (JsonElement v : item.getAsJsonArray("variants")) {
                for (JsonElement a : v.getAsJsonObject().getAsJsonArray("availability")) {
                    Offer offer = new Offer(item, v.getAsJsonObject(), a.getAsJsonObject());
                    offers.put(offer.itemId(), offer);
                }
            }
        }
    }

    JsonArray list(String key) {
        return root.getAsJsonArray(key);
    }

    JsonObject content() {
        return root.getAsJsonObject("content");
    }

    // ---------------------------------------------------------------------------------------
    // JSON helpers

    static int i(JsonElement e, String key) {
        JsonElement v = e.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? 0 : v.getAsInt();
    }

    static double d(JsonElement e, String key) {
        JsonElement v = e.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? 0 : v.getAsDouble();
    }

    static String s(JsonElement e, String key) {
        JsonElement v = e.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    /** A JSON object from key/value pairs; values may be JsonElements, numbers, strings, booleans or null. */
    static JsonObject o(Object... kv) {
        JsonObject object = new JsonObject();
        for (int k = 0; k + 1 < kv.length; k += 2) object.add((String) kv[k], json(kv[k + 1]));
        return object;
    }

    static JsonElement json(Object value) {
        if (value == null) return JsonNull.INSTANCE;
        if (value instanceof JsonElement) return (JsonElement) value;
        if (value instanceof Number) return new com.google.gson.JsonPrimitive((Number) value);
        if (value instanceof Boolean) return new com.google.gson.JsonPrimitive((Boolean) value);
        if (value instanceof Collection) {
            JsonArray array = new JsonArray();
            for (Object item : (Collection<?>) value) array.add(json(item));
            return array;
        }
        return new com.google.gson.JsonPrimitive(value.toString());
    }

    static double round(double amount) {
        return BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    static String money(double amount) {
        double r = round(amount);
        return (r < 0 ? "-$" : "$") + String.format(Locale.US, "%.2f", Math.abs(r));
    }

    // ---------------------------------------------------------------------------------------
    // Stores

    static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The stores whose delivery radius holds the point, nearest first. */
    List<JsonObject> storesDelivering(double lat, double lng) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject store : stores.values()) {
            if (miles(lat, lng, d(store, "latitude"), d(store, "longitude")) <= d(store, "delivery_radius_miles")) found.add(store);
        }
        found.sort(Comparator.comparingDouble(st -> miles(lat, lng, d(st, "latitude"), d(st, "longitude"))));
        return found;
    }

    /** The stores' clock; a test may fix it (ShopBackend.setClock) so opening hours don't depend on the hour it runs. */
    static volatile java.time.Clock clock = java.time.Clock.systemUTC();

    ZonedDateTime now(JsonObject store) {
        return ZonedDateTime.now(clock.withZone(ZoneId.of(s(store, "time_zone"))));
    }

    /** Opening hours of the store on the day of t, as [open, close] minutes of the day, or null. */
    private int[] hours(JsonObject store, ZonedDateTime t) {
        String day = t.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US);
        for (JsonElement h : store.getAsJsonArray("store_hours")) {
            if (day.equalsIgnoreCase(s(h, "day"))) return new int[]{minutes(s(h, "open_time")), minutes(s(h, "close_time"))};
        }
        return null;
    }

    private static int minutes(String hhmm) {
        String[] parts = hhmm.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    boolean isOpen(JsonObject store, ZonedDateTime t) {
        int[] h = hours(store, t);
        int m = t.getHour() * 60 + t.getMinute();
        return h != null && m >= h[0] && m < h[1];
    }

    /** Two-hour delivery windows while the store is open, from two hours ahead, for three days. */
    JsonArray deliveryWindows(JsonObject store) {
        DateTimeFormatter value = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        DateTimeFormatter time = DateTimeFormatter.ofPattern("h:mm a", Locale.US);
        DateTimeFormatter date = DateTimeFormatter.ofPattern("MMM dd", Locale.US);
        ZonedDateTime now = now(store);
        ZonedDateTime start = now.plusHours(2).withMinute(0).withSecond(0).withNano(0).plusHours(1);
        JsonArray windows = new JsonArray();
        for (ZonedDateTime t = start; t.isBefore(now.plusDays(3)) && windows.size() < 12; t = t.plusHours(2)) {
            int[] h = hours(store, t);
            int m = t.getHour() * 60;
            if (h == null || m < h[0] || m + 120 > h[1]) continue;
            long days = java.time.temporal.ChronoUnit.DAYS.between(now.toLocalDate(), t.toLocalDate());
            String range = t.format(time) + " - " + t.plusHours(2).format(time);
            String label = days == 0 ? "Today, " + range : days == 1 ? "Tomorrow, " + range
                    : t.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US) + ", " + t.format(date) + ", " + range;
            windows.add(o("label", label, "value", t.format(value), "status", true));
        }
        return windows;
    }

    /** A store as the app's Store model reads it, with distance from the point when given. */
    JsonObject storeJson(JsonObject store, Double lat, Double lng) {
        JsonObject out = store.deepCopy();
        int id = i(store, "store_id");
        out.addProperty("id", id);
        out.addProperty("inventory_type", "store");
        out.addProperty("deliverable", true);
        out.addProperty("can_deliver", true);
        out.addProperty("can_ship", false);
        int count = 0;
        for (Offer offer : offers.values()) if (offer.storeId() == id && offer.stock() > 0) count++;
        out.addProperty("item_count", count);
        JsonArray hours = new JsonArray();
        DateTimeFormatter hm = DateTimeFormatter.ofPattern("h:mm a", Locale.US);
        for (JsonElement h : store.getAsJsonArray("store_hours")) {
            String open = s(h, "open_time"), close = s(h, "close_time");
            String day = s(h, "day");
            hours.add(o("day", day, "open_time", open, "close_time", close,
                    "formatted_day", day.substring(0, 3),
                    "formatted_time", LocalTime.MIN.plusMinutes(minutes(open)).format(hm) + " - "
                            + LocalTime.MIN.plusMinutes(minutes(close) % 1440).format(hm)));
        }
        out.add("store_hours", hours);
        ZonedDateTime now = now(store);
        int[] today = hours(store, now);
        if (today != null) {
            out.addProperty("localized_store_closing_time", now.toLocalDate().atStartOfDay(now.getZone()).plusMinutes(today[1])
                    .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US)));
        }
        JsonArray windows = deliveryWindows(store);
        boolean open = isOpen(store, now);
        JsonObject delivery = o("delivery_fee_raw", d(store, "delivery_fee"), "available_now", open,
                "first_window", windows.size() > 0 ? windows.get(0) : null);
        out.add("delivery_type_info", o("delivery", delivery, "on_demand_now", delivery.deepCopy()));
        if (lat != null && lng != null) {
            double miles = round(miles(lat, lng, d(store, "latitude"), d(store, "longitude")));
            out.add("distance", o("value", miles, "units", "mi", "label", String.format(Locale.US, "%.1f mi", miles)));
        }
        for (JsonElement alert : list("service_alerts")) {
            for (JsonElement sid : alert.getAsJsonObject().getAsJsonArray("store_ids")) {
                if (sid.getAsInt() == id) out.add("service_alert", alert);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------------------------------
    // Catalog

    /** Root-first path of the category: [{id, name, click_url}]. */
    JsonArray categoryPath(int categoryId) {
        List<JsonObject> path = new ArrayList<>();
        for (JsonObject c = categories.get(categoryId); c != null; c = categories.get(i(c, "parent_id"))) path.add(0, c);
        JsonArray out = new JsonArray();
        for (JsonObject c : path) out.add(o("id", i(c, "id"), "name", s(c, "name"), "click_url", "/c" + i(c, "id")));
        return out;
    }

    boolean inCategory(JsonObject item, int categoryId) {
        for (JsonObject c = categories.get(i(item, "category_id")); c != null; c = categories.get(i(c, "parent_id"))) {
            if (i(c, "id") == categoryId) return true;
        }
        return false;
    }

    boolean inRegion(JsonObject item, int regionId) {
        for (JsonObject r = regions.get(i(item, "region_id")); r != null; r = regions.get(i(r, "parent_id"))) {
            if (i(r, "id") == regionId) return true;
        }
        return false;
    }

    int topCategory(JsonObject item) {
        JsonArray path = categoryPath(i(item, "category_id"));
        return path.size() > 0 ? i(path.get(0), "id") : 0;
    }

    JsonArray reviewsOf(Collection<JsonObject> reviews, int catalogItemId) {
        JsonArray out = new JsonArray();
        for (JsonObject r : reviews) if (i(r, "catalog_item_id") == catalogItemId) out.add(r);
        return out;
    }

    /**
     * A catalog item as the CatalogItem model reads it. stores limits the availabilities shown
     * (null: all); reviews feed product_rating.
     */
    JsonObject itemJson(JsonObject item, Set<Integer> stores, Collection<JsonObject> reviews) {
        int id = i(item, "catalog_item_id");
        JsonObject brand = brands.get(i(item, "brand_id"));
        JsonArray variants = new JsonArray();
        double min = Double.MAX_VALUE, max = 0;
        boolean availableNow = false;
        JsonObject cheapest = null;
        for (JsonElement ve : item.getAsJsonArray("variants")) {
            JsonObject v = ve.getAsJsonObject();
            JsonArray availability = new JsonArray();
            double vMin = Double.MAX_VALUE;
            for (JsonElement ae : v.getAsJsonArray("availability")) {
                JsonObject a = ae.getAsJsonObject();
                int storeId = i(a, "store_id");
                if (stores != null && !stores.contains(storeId)) continue;
                JsonObject store = this.stores.get(storeId);
                double price = d(a, "price");
                boolean inStock = i(a, "quantity_on_hand") > 0;
                if (inStock) {
                    min = Math.min(min, price);
                    max = Math.max(max, price);
                    vMin = Math.min(vMin, price);
                    if (isOpen(store, now(store))) availableNow = true;
                }
                availability.add(o("item_id", i(a, "item_id"), "store_id", storeId, "store_name", s(store, "name"),
                        "quantity_on_hand", i(a, "quantity_on_hand"), "price", money(price), "price_raw", price,
                        "show_in_catalog", inStock, "must_schedule", !isOpen(store, now(store)),
                        // Delivering stores also take scheduled windows; shipping stores ship only.
                        "available_delivery_type", i(store, "delivery_type") | ((i(store, "delivery_type") & 16) == 0 ? 2 : 0),
                        "delivery_type_info", o("on_demand_now", o("delivery_fee_raw", d(store, "delivery_fee"), "available_now", isOpen(store, now(store)))),
                        "delivery_minimum", d(store, "store_minimum"),
                        "store_rating", o("store_id", storeId, "total_score", d(store, "total_score")),
                        "is_uber_one_eligible", false));
            }
            JsonObject variant = o("variant_id", i(v, "variant_id"), "display_name", s(v, "display_name"),
                    "display_price", vMin == Double.MAX_VALUE ? null : money(vMin), "availability", availability,
                    "container_qty", i(v, "container_qty"), "container_type", s(v, "container_type"),
                    "volume", d(v, "volume"), "volume_units", s(v, "volume_units"),
                    "short_description", s(v, "short_description"), "is_on_sale", false, "image_url", s(v, "image_url"));
            variants.add(variant);
            if (vMin != Double.MAX_VALUE && (cheapest == null || vMin < d(cheapest, "price_raw"))) {
                cheapest = o("price", money(vMin), "price_raw", vMin, "variant_id", i(v, "variant_id"),
                        "variant_description", s(v, "short_description"), "image_url", s(v, "image_url"));
            }
        }
        JsonArray own = reviewsOf(reviews, id);
        int[] dist = new int[6];
        double sum = 0;
        for (JsonElement r : own) {
            int rating = i(r, "rating");
            dist[Math.max(1, Math.min(5, rating))]++;
            sum += rating;
        }
        JsonObject out = o("catalog_item_id", id, "name", s(item, "name"), "brand_name", brand != null ? s(brand, "name") : null,
                "brand", brand, "description", s(item, "description"), "image_url", s(item, "image_url"),
                "category_path", categoryPath(i(item, "category_id")), "region_path", regionPath(i(item, "region_id")),
                "available_now", availableNow, "variants", variants, "sizes", variants.size(),
                "price_range", min == Double.MAX_VALUE ? null : min == max ? money(min) : money(min) + " - " + money(max),
                "price_raw", min == Double.MAX_VALUE ? null : o("min", min, "max", max),
                "click_url", "/p/" + id, "badges", new JsonArray(),
                "deal_stats", item.has("deals") ? item.get("deals") : new JsonArray(),
                "is_on_sale", item.has("deals"), "popular", item.get("popular"),
                "attributes", item.get("attributes"), "attribute_class_id", i(item, "attribute_class_id"),
                "product_rating", o("rating", own.size() == 0 ? null : round(sum / own.size()), "rating_count", own.size(),
                        "rating_dist", o("1", dist[1], "2", dist[2], "3", dist[3], "4", dist[4], "5", dist[5])),
                "is_sponsored", false);
        if (cheapest != null) {
            cheapest.addProperty("deal_value", 0.0);
            out.add("product_pricing", cheapest);
        }
        return out;
    }

    JsonArray regionPath(int regionId) {
        List<JsonObject> path = new ArrayList<>();
        for (JsonObject r = regions.get(regionId); r != null; r = regions.get(i(r, "parent_id"))) path.add(0, r);
        JsonArray out = new JsonArray();
        for (JsonObject r : path) {
            out.add(o("region_id", i(r, "id"), "name", s(r, "name"), "is_important", false,
                    "is_country", "country".equals(s(r, "level")), "is_state", "state".equals(s(r, "level"))));
        }
        return out;
    }

    /** One cart line as the CartItem model reads it. */
    JsonObject cartItemJson(Offer offer, int quantity) {
        JsonObject brand = brands.get(i(offer.item, "brand_id"));
        JsonObject store = stores.get(offer.storeId());
        return o("item_id", offer.itemId(), "variant_id", i(offer.variant, "variant_id"),
                "catalog_item_id", i(offer.item, "catalog_item_id"), "store_id", offer.storeId(), "store_name", s(store, "name"),
                "name", s(offer.item, "name"), "product_name", s(offer.item, "name"), "volume", s(offer.variant, "short_description"),
                "unit_price", money(offer.price()), "unit_price_raw", offer.price(), "quantity", quantity,
                "item_total", money(offer.price() * quantity), "image_url", s(offer.variant, "image_url"),
                "brand_name", brand != null ? s(brand, "name") : null, "category_path", categoryPath(i(offer.item, "category_id")),
                "available", offer.stock() > 0, "badges", new JsonArray());
    }

    /** Category counts (CategoryCount) of the given items: the children of parentId, with their own children. */
    JsonArray categoryCounts(int parentId, Collection<JsonObject> of) {
        return categoryCounts(parentId, of, "all");
    }

    /** The same, of the given type: "popular" for a category's popular kinds, "all" for the others. */
    JsonArray categoryCounts(int parentId, Collection<JsonObject> of, String type) {
        JsonArray out = new JsonArray();
        for (JsonObject c : categories.values()) {
            if (i(c, "parent_id") != parentId) continue;
            int count = 0;
            for (JsonObject item : of) if (inCategory(item, i(c, "id"))) count++;
            if (count == 0) continue;
            out.add(o("id", i(c, "id"), "name", s(c, "name"), "item_count", count, "type", type,
                    "subcategories", categoryCounts(i(c, "id"), of, type)));
        }
        return out;
    }

    /** Region counts (RegionCount) of the given items under parentId. */
    JsonArray regionCounts(int parentId, Collection<JsonObject> of) {
        JsonArray out = new JsonArray();
        for (JsonObject r : regions.values()) {
            if (i(r, "parent_id") != parentId) continue;
            int count = 0;
            for (JsonObject item : of) if (inRegion(item, i(r, "id"))) count++;
            if (count == 0) continue;
            out.add(o("id", i(r, "id"), "name", s(r, "name"), "parent_id", parentId, "level", s(r, "level"),
                    "item_count", count, "type", "region", "subregions", regionCounts(i(r, "id"), of)));
        }
        return out;
    }

    // ---------------------------------------------------------------------------------------
    // Search

    /** Filters of a catalog search, read from the query (q, cid[], bid[], r[], p[min], p[max], sort, stores). */
    static final class Query {
        String q, upc, sort;
        List<Integer> cids = new ArrayList<>(), bids = new ArrayList<>(), rids = new ArrayList<>();
        Double min, max;
        Set<Integer> stores;        // null: any store
        boolean addOnsOnly;
    }

    boolean matches(JsonObject item, Query query, boolean ignorePrice) {
        if (query.addOnsOnly && !item.get("add_on").getAsBoolean()) return false;
        if (!query.cids.isEmpty() && query.cids.stream().noneMatch(c -> inCategory(item, c))) return false;
        if (!query.bids.isEmpty() && !query.bids.contains(i(item, "brand_id"))) return false;
        if (!query.rids.isEmpty() && query.rids.stream().noneMatch(r -> inRegion(item, r))) return false;
        if (query.q != null && !query.q.isBlank()) {
            JsonObject brand = brands.get(i(item, "brand_id"));
            StringBuilder text = new StringBuilder(s(item, "name")).append(' ').append(s(item, "description"));
            if (brand != null) text.append(' ').append(s(brand, "name"));
            for (JsonElement c : categoryPath(i(item, "category_id"))) text.append(' ').append(s(c, "name"));
            String haystack = text.toString().toLowerCase(Locale.US);
            for (String word : query.q.toLowerCase(Locale.US).split("\\s+")) {
                if (!word.isEmpty() && !haystack.contains(word)) return false;
            }
        }
        if (query.upc != null) {
            boolean found = false;
            for (JsonElement v : item.getAsJsonArray("variants")) found |= query.upc.equals(s(v, "upc"));
            if (!found) return false;
        }
        double price = lowestPrice(item, query.stores);
        if (price < 0) return false;
        if (!ignorePrice && query.min != null && price < query.min) return false;
        if (!ignorePrice && query.max != null && price > query.max) return false;
        return true;
    }

    /** Lowest in-stock price of the item at the stores, or -1 when none has it. */
    double lowestPrice(JsonObject item, Set<Integer> stores) {
        double min = -1;
        for (JsonElement v : item.getAsJsonArray("variants")) {
            for (JsonElement a : v.getAsJsonObject().getAsJsonArray("availability")) {
                if (stores != null && !stores.contains(i(a, "store_id"))) continue;
                if (i(a, "quantity_on_hand") <= 0) continue;
                if (min < 0 || d(a, "price") < min) min = d(a, "price");
            }
        }
        return min;
    }

    List<JsonObject> search(Query query) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : items.values()) if (matches(item, query, false)) found.add(item);
        Comparator<JsonObject> order;
        if ("price_asc".equals(query.sort)) order = Comparator.comparingDouble(it -> lowestPrice(it, query.stores));
        else if ("price_desc".equals(query.sort)) order = Comparator.<JsonObject>comparingDouble(it -> lowestPrice(it, query.stores)).reversed();
        else if ("alpha_asc".equals(query.sort)) order = Comparator.comparing(it -> s(it, "name"));
        else if ("alpha_desc".equals(query.sort)) order = Comparator.<JsonObject, String>comparing(it -> s(it, "name")).reversed();
        else order = Comparator.comparing((JsonObject it) -> !it.get("popular").getAsBoolean()).thenComparing(it -> i(it, "catalog_item_id"));
        found.sort(order);
        return found;
    }

    /** Facets (Facet) for the query: category, brand and price, with counts and the selected options. */
    JsonArray facets(Query query) {
        List<JsonObject> base = new ArrayList<>();
        for (JsonObject item : items.values()) if (matches(item, query, true)) base.add(item);
        JsonArray facets = new JsonArray();
        JsonArray cidOptions = new JsonArray();
        for (JsonObject c : categories.values()) {
            int count = 0;
            for (JsonObject item : items.values()) {
                Query q = copyWithout(query, "cid");
                if (matches(item, q, false) && inCategory(item, i(c, "id"))) count++;
            }
            if (count > 0) cidOptions.add(o("label", s(c, "name"), "value", String.valueOf(i(c, "id")),
                    "selected", query.cids.contains(i(c, "id")), "count", count));
        }
        facets.add(o("label", "Category", "key", "cid", "type", "multiselect", "sticky", false, "options", cidOptions));
        JsonArray bidOptions = new JsonArray();
        for (JsonObject b : brands.values()) {
            int count = 0;
            for (JsonObject item : items.values()) {
                if (matches(item, copyWithout(query, "bid"), false) && i(item, "brand_id") == i(b, "brand_id")) count++;
            }
            if (count > 0) bidOptions.add(o("label", s(b, "name"), "value", String.valueOf(i(b, "brand_id")),
                    "selected", query.bids.contains(i(b, "brand_id")), "count", count));
        }
        facets.add(o("label", "Brand", "key", "bid", "type", "multiselect", "sticky", false, "options", bidOptions));
        JsonArray priceOptions = new JsonArray();
        double[][] bands = {{0, 10}, {10, 25}, {25, 50}, {50, 1000}};
        for (double[] band : bands) {
            int count = 0;
            for (JsonObject item : base) {
                double price = lowestPrice(item, query.stores);
                if (price >= band[0] && price < band[1]) count++;
            }
            boolean selected = query.min != null && query.max != null && query.min == band[0] && query.max == band[1];
            String label = band[1] >= 1000 ? money(band[0]) + "+" : money(band[0]) + " - " + money(band[1]);
            priceOptions.add(o("label", label, "value", (int) band[0] + "-" + (int) band[1], "selected", selected,
                    "min", band[0], "max", band[1], "count", count));
        }
        facets.add(o("label", "Price", "key", "p", "type", "range", "sticky", false, "options", priceOptions));
        return facets;
    }

    private static Query copyWithout(Query query, String key) {
        Query copy = new Query();
        copy.q = query.q;
        copy.upc = query.upc;
        copy.sort = query.sort;
        copy.cids = key.equals("cid") ? new ArrayList<>() : query.cids;
        copy.bids = key.equals("bid") ? new ArrayList<>() : query.bids;
        copy.rids = query.rids;
        copy.min = query.min;
        copy.max = query.max;
        copy.stores = query.stores;
        copy.addOnsOnly = query.addOnsOnly;
        return copy;
    }

    JsonArray sorts(String selected) {
        JsonArray options = new JsonArray();
        String[][] all = {{"Relevance", "relevance"}, {"Price: Low to High", "price_asc"}, {"Price: High to Low", "price_desc"},
                {"Name: A to Z", "alpha_asc"}, {"Name: Z to A", "alpha_desc"}};
        for (String[] option : all) {
            options.add(o("label", option[0], "value", option[1],
                    "selected", option[1].equals(selected) || (selected == null && option[1].equals("relevance"))));
        }
        JsonArray sorts = new JsonArray();
        sorts.add(o("label", "Sort by", "key", "sort", "sticky", false, "options", options));
        return sorts;
    }
}
