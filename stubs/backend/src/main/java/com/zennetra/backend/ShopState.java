/*
 * Keeps a shop's users, sign-in tokens, addresses, saved cards, favourites, registries, orders,
 * store orders and reviews in memory, seeded from ShopData's users and reviews lists, and answers
 * each request as a Reply holding an HTTP status and a JSON body. Sign-up, login and social
 * sign-in all end in signedIn, which issues a random "usr_" token that userOf later maps back to a
 * user id. price groups cart lines by store and answers 300 with substitutions when a line is
 * unsold, out of stock or from a store that does not deliver to the point; otherwise it builds
 * per-store and overall subtotal, fee, tax, tip, promo and total lines. checkout reuses price,
 * takes the stock and records an order whose store orders advanceOrder steps from SCHEDULED
 * through PLACED, LOADING, ENROUTE and OUTSIDE to COMPLETE, while voidOrder puts the stock back.
 * The instance methods the package calls, except userJson and eta, are synchronized, so they share
 * these maps and id counters under one lock.
 */
package com.zennetra.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.zennetra.backend.ShopData.d;
import static com.zennetra.backend.ShopData.i;
import static com.zennetra.backend.ShopData.money;
import static com.zennetra.backend.ShopData.o;
import static com.zennetra.backend.ShopData.round;
import static com.zennetra.backend.ShopData.s;

/**
 * Stands in for the state of the shop's backend (a stand-in written from the app's callers):
 * users and their tokens, addresses, cards, favourites, registry, carts priced from the catalog,
 * orders and their store orders, reviews, prospects, push tokens and the analytics posts tests
 * read back. Every method answers a Reply: the HTTP status and the JSON body the app's clients
 * parse. All methods run under the object's lock.
 */
final class ShopState {

    static final class Reply {
        final int status;
        final JsonElement body;
        /** GraphQL answers keep their null fields; REST answers leave them out. */
        final boolean withNulls;

        Reply(int status, JsonElement body) {
            this(status, body, false);
        }

        Reply(int status, JsonElement body, boolean withNulls) {
            this.status = status;
            this.body = body;
            this.withNulls = withNulls;
        }
    }

    static Reply ok(JsonElement body) {
        return new Reply(200, body);
    }

    /** An error body as the app reads it: error (message), code, details {field: [messages]}. */
    static Reply error(int status, String message) {
        return new Reply(status, o("code", status, "error", message, "message", message));
    }

    static final int PLACED = 1, LOADING = 2, ENROUTE = 3, OUTSIDE = 4, COMPLETE = 6, VOIDED = 7, SCHEDULED = 50;

    /** A cart as the two clients send it: item_id to quantity, promo code, tip and location. */
    static final class CartRequest {
        final Map<Integer, Integer> lines = new LinkedHashMap<>();
        String promoCode;
        Double tipAmount, tipPercent, latitude, longitude;
        Integer addressId;
    }

    final ShopData data;
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    private final Map<Integer, String> passwords = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Set<String> tempTokens = new LinkedHashSet<>();
    private final Map<String, Integer> socialLinks = new HashMap<>();
    private final Map<String, Integer> failedLogins = new HashMap<>();
    private final Map<Integer, List<JsonObject>> addresses = new HashMap<>();
    private final Map<Integer, List<JsonObject>> cards = new HashMap<>();
    private final Map<Integer, Set<Integer>> favorites = new HashMap<>();
    private final Map<Integer, Set<Integer>> registries = new HashMap<>();
    private final Map<Integer, JsonObject> orders = new LinkedHashMap<>();
    private final Map<Integer, Integer> orderOwners = new HashMap<>();
    private final Map<Integer, JsonObject> storeOrders = new LinkedHashMap<>();
    private final Set<Integer> reviewedStoreOrders = new LinkedHashSet<>();
    private final List<JsonObject> reviews = new ArrayList<>();
    private final Map<String, List<JsonObject>> received = new HashMap<>();
    private int nextUserId = 1, nextAddressId = 1, nextOrderId = 5001, nextStoreOrderId = 9001, nextProspectId = 1, nextReviewId = 1;

    ShopState(ShopData data) {
        this.data = data;
        for (JsonElement e : data.list("reviews")) reviews.add(e.getAsJsonObject().deepCopy());
        for (JsonElement e : data.list("users")) {
            JsonObject seed = e.getAsJsonObject();
            int id = i(seed, "user_id");
            JsonObject user = o("user_id", id, "email", s(seed, "email"), "first_name", s(seed, "first_name"),
                    "last_name", s(seed, "last_name"), "birth_date", s(seed, "birth_date"), "phone", s(seed, "phone"));
            users.put(id, user);
            passwords.put(id, s(seed, "password"));
            List<JsonObject> own = new ArrayList<>();
            for (JsonElement a : seed.getAsJsonArray("addresses")) {
                JsonObject address = a.getAsJsonObject().deepCopy();
                address.addProperty("user_id", id);
                formatPhone(address);
                own.add(address);
                nextAddressId = Math.max(nextAddressId, i(address, "address_id") + 1);
            }
            addresses.put(id, own);
            List<JsonObject> ownCards = new ArrayList<>();
            for (JsonElement c : seed.getAsJsonArray("cards")) ownCards.add(c.getAsJsonObject().deepCopy());
            cards.put(id, ownCards);
            Set<Integer> favs = new LinkedHashSet<>();
            for (JsonElement f : seed.getAsJsonArray("favorites")) favs.add(f.getAsInt());
            favorites.put(id, favs);
            nextUserId = Math.max(nextUserId, id + 1);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Received posts (analytics, push tokens, prospects...)

    synchronized void keep(String list, JsonObject entry) {
        received.computeIfAbsent(list, k -> new ArrayList<>()).add(entry);
    }

    synchronized List<JsonObject> received(String list) {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject entry : received.getOrDefault(list, List.of())) copy.add(entry.deepCopy());
        return copy;
    }

    // ---------------------------------------------------------------------------------------
    // Tokens and sign-in

    private String newToken(String prefix) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder(prefix);
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    synchronized Integer userOf(String token) {
        return token == null ? null : tokens.get(token);
    }

    synchronized boolean knownToken(String token) {
        return token != null && (tokens.containsKey(token) || tempTokens.contains(token));
    }

    synchronized String tempToken() {
        String token = newToken("tmp_");
        tempTokens.add(token);
        return token;
    }

    private Reply signedIn(int userId) {
        String token = newToken("usr_");
        tokens.put(token, userId);
        return ok(o("token", token, "user", userJson(userId)));
    }

    private Integer userByEmail(String email) {
        if (email == null) return null;
        for (JsonObject user : users.values()) {
            if (email.trim().equalsIgnoreCase(s(user, "email"))) return i(user, "user_id");
        }
        return null;
    }

    /** 422 too short, 404 unknown email, 403 social-only account, 429 too many failures, 401 wrong password. */
    synchronized Reply login(String email, String password) {
        if (password == null || password.length() < 6) return error(422, "Password must be at least 6 characters");
        Integer userId = userByEmail(email);
        if (userId == null) return error(404, "No account found for " + email);
        if (passwords.get(userId) == null) return error(403, "This account signs in with a social login");
        String key = email.trim().toLowerCase(Locale.US);
        if (failedLogins.getOrDefault(key, 0) >= 10) return error(429, "Too many attempts, try again later");
        if (!password.equals(passwords.get(userId))) {
            failedLogins.merge(key, 1, Integer::sum);
            return error(401, "Incorrect password");
        }
        failedLogins.remove(key);
        return signedIn(userId);
    }

    synchronized Reply me(Integer userId) {
        return userId == null || !users.containsKey(userId) ? error(401, "Invalid token") : ok(o("user", userJson(userId)));
    }

    private static Map<String, List<String>> fieldErrors() {
        return new LinkedHashMap<>();
    }

    private static Reply invalid(int code, String message, Map<String, List<String>> details) {
        JsonObject d = new JsonObject();
        for (Map.Entry<String, List<String>> e : details.entrySet()) d.add(e.getKey(), ShopData.json(e.getValue()));
        return new Reply(422, o("code", code, "error", message, "message", message, "details", d));
    }

    private static String first(JsonObject body, String... keys) {
        for (String key : keys) {
            String value = body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : null;
            if (value != null && !value.isEmpty()) return value;
        }
        return null;
    }

    /** birth_date from "yyyy-m-d" (or year/month/day fields); null when unreadable. */
    private static LocalDate birthDate(JsonObject body) {
        try {
            String date = first(body, "birth_date", "birthday");
            if (date == null && first(body, "year") != null) date = first(body, "year") + "-" + first(body, "month") + "-" + first(body, "day");
            if (date == null) return null;
            String[] p = date.split("-");
            return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
        } catch (Exception e) {
            return null;
        }
    }

    /** Sign-up from SignupInfo (camelCase) or snake_case fields: email unique, password >= 6, age >= 21. */
    synchronized Reply signUp(JsonObject body) {
        String email = first(body, "email");
        String password = first(body, "password");
        String firstName = first(body, "firstName", "first_name");
        String lastName = first(body, "lastName", "last_name");
        LocalDate birth = birthDate(body);
        Map<String, List<String>> errors = fieldErrors();
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) errors.put("email", List.of("is invalid"));
        else if (userByEmail(email) != null) errors.put("email", List.of("has already been taken"));
        if (password == null || password.length() < 6) errors.put("password", List.of("is too short (minimum is 6 characters)"));
        if (firstName == null) errors.put("first_name", List.of("can't be blank"));
        if (birth == null) errors.put("birth_date", List.of("is required"));
        else if (Period.between(birth, LocalDate.now()).getYears() < 21) {
            errors.put("birth_date", List.of("You must be 21 or older"));
            return invalid(15, "You must be 21 or older", errors);
        }
        if (!errors.isEmpty()) return invalid(422, "Please check your details", errors);
        int id = createUser(email, firstName, lastName, birth, first(body, "phone"));
        passwords.put(id, password);
        return signedIn(id);
    }

    private int createUser(String email, String firstName, String lastName, LocalDate birth, String phone) {
        int id = nextUserId++;
        users.put(id, o("user_id", id, "email", email.trim(), "first_name", firstName, "last_name", lastName,
                "birth_date", birth != null ? birth.toString() : null, "phone", phone));
        addresses.put(id, new ArrayList<>());
        cards.put(id, new ArrayList<>());
        favorites.put(id, new LinkedHashSet<>());
        return id;
    }

    /**
     * Social sign-in (SocialAuth): a linked oauth uid signs in; an existing email links with its
     * password (code 14 when missing/wrong); a new account needs the email and a birth date.
     */
    synchronized Reply social(String type, JsonObject body) {
        JsonObject oauth = body.has("oauth") && body.get("oauth").isJsonObject() ? body.getAsJsonObject("oauth") : new JsonObject();
        String uid = first(oauth, "uid");
        if (uid == null || first(oauth, "token") == null) return error(401, "The " + type + " sign-in was not accepted");
        String link = type + ":" + uid;
        if (socialLinks.containsKey(link)) return signedIn(socialLinks.get(link));
        String email = first(body, "email");
        Map<String, List<String>> errors = fieldErrors();
        Integer existing = userByEmail(email);
        if (existing != null) {
            String password = first(body, "password");
            if (password == null || !password.equals(passwords.get(existing))) {
                errors.put("password", List.of("is required to link your account"));
                return invalid(14, "Password required", errors);
            }
            socialLinks.put(link, existing);
            return signedIn(existing);
        }
        if (email == null) errors.put("email", List.of("is required"));
        LocalDate birth = birthDate(body);
        if (birth == null) errors.put("birth_date", List.of("is required"));
        else if (Period.between(birth, LocalDate.now()).getYears() < 21) {
            errors.put("birth_date", List.of("You must be 21 or older"));
            return invalid(15, "You must be 21 or older", errors);
        }
        if (!errors.isEmpty()) return invalid(422, "More details needed", errors);
        int id = createUser(email, null, null, birth, first(body, "phone"));
        socialLinks.put(link, id);
        return signedIn(id);
    }

    synchronized Reply passwordReset(String email) {
        Integer userId = userByEmail(email);
        if (userId == null) return error(404, "No account found for " + email);
        keep("password_reset", o("email", s(users.get(userId), "email"), "reset_token", newToken("rst_")));
        return ok(o("message", "Password reset instructions were sent to " + email));
    }

    synchronized Reply changePassword(int userId, String current, String password) {
        if (passwords.get(userId) != null && (current == null || !current.equals(passwords.get(userId)))) {
            return error(401, "Current password is incorrect");
        }
        if (password == null || password.length() < 6) {
            Map<String, List<String>> errors = fieldErrors();
            errors.put("password", List.of("is too short (minimum is 6 characters)"));
            return invalid(422, "Password is too short", errors);
        }
        passwords.put(userId, password);
        return ok(o("message", "Your password has been updated"));
    }

    // ---------------------------------------------------------------------------------------
    // Users

    synchronized boolean userExists(int userId) {
        return users.containsKey(userId);
    }

    JsonObject userJson(int userId) {
        JsonObject user = users.get(userId).deepCopy();
        String first = s(user, "first_name"), last = s(user, "last_name");
        if (!user.has("display_name") || user.get("display_name").isJsonNull()) {
            user.addProperty("display_name", first == null ? null : first + (last != null && !last.isEmpty() ? " " + last.charAt(0) + "." : ""));
        }
        int completed = 0;
        for (Map.Entry<Integer, JsonObject> e : orders.entrySet()) {
            if (orderOwners.get(e.getKey()) != userId) continue;
            boolean done = true;
            for (JsonElement so : e.getValue().getAsJsonArray("store_orders")) done &= i(so, "status") == COMPLETE;
            if (done) completed++;
        }
        user.addProperty("num_completed_orders", completed);
        user.addProperty("remaining_rewards", 0);
        JsonArray all = new JsonArray();
        JsonObject defaultAddress = null;
        for (JsonObject a : addresses.get(userId)) {
            all.add(a.deepCopy());
            if (a.get("is_default_delivery").getAsBoolean()) defaultAddress = a;
        }
        user.add("all_saved_addresses", all);
        user.add("default_delivery_address", defaultAddress);
        JsonArray allCards = new JsonArray();
        JsonObject defaultCard = null;
        for (JsonObject c : cards.get(userId)) {
            allCards.add(c.deepCopy());
            if (c.get("is_default").getAsBoolean()) defaultCard = c;
        }
        user.add("all_saved_credit_cards", allCards);
        user.add("default_saved_credit_card", defaultCard);
        if (!user.has("push_notifications")) user.add("push_notifications", data.list("push_notifications").deepCopy());
        if (!user.has("is_uber_account_linked")) user.addProperty("is_uber_account_linked", false);
        user.addProperty("is_corporate", false);
        user.addProperty("is_uber_one_member", false);
        return user;
    }

    synchronized Reply user(int userId) {
        return ok(o("user", userJson(userId)));
    }

    /** PUT user/{id}: birthday, email, first/last name, phone, display name (only fields sent). */
    synchronized Reply updateUser(int userId, JsonObject body) {
        JsonObject user = users.get(userId);
        String email = first(body, "email");
        if (email != null) {
            Integer other = userByEmail(email);
            if (other != null && other != userId) {
                Map<String, List<String>> errors = fieldErrors();
                errors.put("email", List.of("has already been taken"));
                return invalid(422, "Email has already been taken", errors);
            }
            user.addProperty("email", email);
        }
        String[][] fields = {{"first_name", "first_name"}, {"last_name", "last_name"}, {"phone", "phone"},
                {"birthday", "birth_date"}, {"birth_date", "birth_date"}, {"display_name", "display_name"}};
        for (String[] f : fields) {
            String value = first(body, f[0]);
            if (value != null) user.addProperty(f[1], value);
        }
        return user(userId);
    }

    synchronized Reply deleteUser(int userId) {
        users.remove(userId);
        passwords.remove(userId);
        tokens.values().removeIf(id -> id == userId);
        socialLinks.values().removeIf(id -> id == userId);
        return ok(o("success", true));
    }

    synchronized Reply pushNotifications(int userId, JsonArray updates) {
        JsonObject user = users.get(userId);
        JsonArray current = user.has("push_notifications") ? user.getAsJsonArray("push_notifications")
                : data.list("push_notifications").deepCopy();
        if (updates != null) {
            for (JsonElement u : updates) {
                for (JsonElement c : current) {
                    if (s(c, "key").equals(s(u, "key"))) c.getAsJsonObject().add("value", u.getAsJsonObject().get("value"));
                }
            }
        }
        user.add("push_notifications", current);
        return user(userId);
    }

    synchronized Reply linkUber(int userId, String accessToken) {
        if (accessToken == null || accessToken.isEmpty()) return error(422, "access_token is required");
        users.get(userId).addProperty("is_uber_account_linked", true);
        return ok(o("status", "success"));
    }

    synchronized Reply userTempToken(int userId) {
        String token = newToken("tmp_");
        tokens.put(token, userId);
        return ok(o("temp_token", token));
    }

    // ---------------------------------------------------------------------------------------
    // Addresses and cards

    private static final String[] ADDRESS_FIELDS = {"first_name", "last_name", "address1", "address2", "city", "state",
            "zip", "country_code", "phone", "notes", "label"};

    /** Writes the phone as the app shows it, "(212) 555-0101", beside its digits (phone_formatted). */
    private static void formatPhone(JsonObject address) {
        String digits = digits(s(address, "phone"));
        address.addProperty("phone_formatted", digits.length() == 10
                ? "(" + digits.substring(0, 3) + ") " + digits.substring(3, 6) + "-" + digits.substring(6) : digits);
    }

    private Reply addressesReply(int userId, JsonObject address) {
        JsonArray all = new JsonArray();
        for (JsonObject a : addresses.get(userId)) all.add(a.deepCopy());
        return ok(o("address", address != null ? address.deepCopy() : null, "addresses", all));
    }

    synchronized Reply addresses(int userId) {
        return addressesReply(userId, null);
    }

    /** Saves a new address (POST) or the fields sent over an existing one (PUT, addressId set). */
    synchronized Reply saveAddress(int userId, Integer addressId, JsonObject body) {
        List<JsonObject> own = addresses.get(userId);
        JsonObject address = null;
        if (addressId != null) {
            for (JsonObject a : own) if (i(a, "address_id") == addressId) address = a;
            if (address == null) return error(404, "Address not found");
        } else {
            address = o("address_id", 0, "user_id", userId, "is_default_delivery", false, "latitude", 0.0, "longitude", 0.0,
                    "country_code", "US", "minimum_age_requirement", 21);
        }
        JsonObject merged = address.deepCopy();
        for (String field : ADDRESS_FIELDS) {
            if (body.has(field) && !body.get(field).isJsonNull()) merged.addProperty(field, body.get(field).getAsString());
        }
        formatPhone(merged);
        for (String field : new String[]{"latitude", "longitude"}) {
            if (body.has(field) && !body.get(field).isJsonNull() && body.get(field).getAsDouble() != 0) {
                merged.addProperty(field, body.get(field).getAsDouble());
            }
        }
        String a1 = s(merged, "address1"), city = s(merged, "city"), zip = s(merged, "zip");
        if (a1 == null || a1.isBlank()) return error(422, "Street address can't be blank");
        if (city == null || city.isBlank()) return error(422, "City can't be blank");
        if (zip == null || !zip.matches("\\d{5}(-\\d{4})?")) return error(422, "Zip code is invalid");
        if (d(merged, "latitude") == 0 && d(merged, "longitude") == 0) {
            for (JsonElement known : data.list("known_addresses")) {
                if (zip.equals(s(known, "zip"))) {
                    merged.addProperty("latitude", d(known, "latitude"));
                    merged.addProperty("longitude", d(known, "longitude"));
                }
            }
        }
        if (addressId == null) {
            merged.addProperty("address_id", nextAddressId++);
            own.add(merged);
        } else {
            own.set(own.indexOf(address), merged);
        }
        boolean makeDefault = own.size() == 1 || (body.has("is_default_delivery") && body.get("is_default_delivery").getAsBoolean());
        if (makeDefault) for (JsonObject a : own) a.addProperty("is_default_delivery", a == merged);
        return addressesReply(userId, merged);
    }

    synchronized Reply deleteAddress(int userId, int addressId) {
        List<JsonObject> own = addresses.get(userId);
        boolean wasDefault = false;
        boolean removed = false;
        for (JsonObject a : new ArrayList<>(own)) {
            if (i(a, "address_id") == addressId) {
                wasDefault = a.get("is_default_delivery").getAsBoolean();
                removed = own.remove(a);
            }
        }
        if (!removed) return error(404, "Address not found");
        if (wasDefault && !own.isEmpty()) own.get(0).addProperty("is_default_delivery", true);
        return addressesReply(userId, null);
    }

    /** The user's addresses within 0.1 mile of the point. */
    synchronized Reply matchAddresses(int userId, double lat, double lng) {
        JsonArray found = new JsonArray();
        for (JsonObject a : addresses.get(userId)) {
            if (ShopData.miles(lat, lng, d(a, "latitude"), d(a, "longitude")) <= 0.1) found.add(a.deepCopy());
        }
        return ok(o("addresses", found));
    }

    private JsonObject address(int userId, Integer addressId) {
        JsonObject fallback = null;
        for (JsonObject a : addresses.getOrDefault(userId, List.of())) {
            if (addressId != null && i(a, "address_id") == addressId) return a;
            if (a.get("is_default_delivery").getAsBoolean()) fallback = a;
        }
        return fallback;
    }

    synchronized Reply cards(int userId) {
        JsonArray all = new JsonArray();
        for (JsonObject c : cards.get(userId)) all.add(c.deepCopy());
        return ok(o("saved_credit_cards", all));
    }

    synchronized Reply deleteCard(int userId, int cardId) {
        List<JsonObject> own = cards.get(userId);
        boolean wasDefault = false;
        boolean removed = false;
        for (JsonObject c : new ArrayList<>(own)) {
            if (i(c, "saved_credit_card_id") == cardId) {
                wasDefault = c.get("is_default").getAsBoolean();
                removed = own.remove(c);
            }
        }
        if (!removed) return error(404, "Card not found");
        if (wasDefault && !own.isEmpty()) own.get(0).addProperty("is_default", true);
        return cards(userId);
    }

    private static Reply cvvError(int status, int code, String message) {
        return new Reply(status, o("error", message, "details", o("code", code, "message", message)));
    }

    /** CVV check of a saved card (CheckoutCvvError codes: 21 invalid, 22 card deleted, 23 bad params). */
    synchronized Reply verifyCard(int userId, int cardId, String nonce) {
        JsonObject card = null;
        for (JsonObject c : cards.get(userId)) if (i(c, "saved_credit_card_id") == cardId) card = c;
        if (card == null) return cvvError(404, 22, "This card is no longer on file");
        if (nonce == null || nonce.isEmpty()) return cvvError(422, 23, "Card details are missing");
        if (!ShopBackend.paymentsApproved()) return cvvError(402, 21, "The security code was not accepted");
        card.addProperty("verified", true);
        return ok(o("success", true));
    }

    private static String digits(String value) {
        return value == null ? "" : value.replaceAll("\\D", "");
    }

    /** The card brand from its first digits (BIN), else from a Braintree test nonce's name. */
    private static String brand(String bin, String nonce) {
        String b = digits(bin);
        int two = b.length() >= 2 ? Integer.parseInt(b.substring(0, 2)) : -1;
        int four = b.length() >= 4 ? Integer.parseInt(b.substring(0, 4)) : -1;
        if (b.startsWith("4")) return "Visa";
        if (two == 34 || two == 37) return "American Express";
        if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) return "MasterCard";
        if (b.startsWith("6011") || b.startsWith("65") || (four >= 6440 && four <= 6499)) return "Discover";
        String n = nonce.toLowerCase(Locale.US);
        if (n.contains("visa")) return "Visa";
        if (n.contains("amex")) return "American Express";
        if (n.contains("mastercard")) return "MasterCard";
        if (n.contains("discover")) return "Discover";
        return "Card";
    }

    /**
     * POST user/{u}/payment_methods: saves the card a Braintree nonce stands for, from the billing
     * fields sent (holder, expiry, zip) and the card's BIN and last four. The first card becomes
     * the default. Declined (402) unless a test approves payments.
     */
    synchronized Reply saveCard(int userId, JsonObject body) {
        String nonce = first(body, "nonce", "payment_method_nonce");
        if (nonce == null) return error(422, "Card details are missing");
        String name = first(body, "cardholder_name"), zip = first(body, "billing_zip", "postal_code");
        String last4 = digits(first(body, "last_4_digits", "last_four"));
        String month = digits(first(body, "expiration_month")), year = digits(first(body, "expiration_year"));
        Map<String, List<String>> errors = fieldErrors();
        if (name == null || name.isBlank()) errors.put("cardholder_name", List.of("can't be blank"));
        if (last4.length() != 4) errors.put("number", List.of("is invalid"));
        int m = month.isEmpty() ? 0 : Integer.parseInt(month);
        int y = year.isEmpty() ? 0 : Integer.parseInt(year) + (year.length() <= 2 ? 2000 : 0);
        if (m < 1 || m > 12) errors.put("expiration_month", List.of("is invalid"));
        else if (LocalDate.of(y, m, 1).plusMonths(1).isBefore(LocalDate.now().plusDays(1))) errors.put("expiration_year", List.of("Card has expired"));
        if (zip == null || !zip.matches("\\d{5}(-\\d{4})?")) errors.put("billing_zip", List.of("is invalid"));
        if (!errors.isEmpty()) return invalid(422, "Please check your card details", errors);
        if (!ShopBackend.paymentsApproved()) return error(402, "The card was declined");
        List<JsonObject> own = cards.get(userId);
        int id = 1;
        for (List<JsonObject> list : cards.values()) for (JsonObject c : list) id = Math.max(id, i(c, "saved_credit_card_id") + 1);
        JsonObject card = o("saved_credit_card_id", id, "card_type", brand(first(body, "bin"), nonce), "cardholder_name", name.trim(),
                "last_4_digits", last4, "expiration_date", String.format(Locale.US, "%02d/%02d", m, y % 100), "billing_zip", zip,
                "is_default", own.isEmpty());
        own.add(card);
        Reply all = cards(userId);
        all.body.getAsJsonObject().add("saved_credit_card", card.deepCopy());
        return all;
    }

    // ---------------------------------------------------------------------------------------
    // Favourites and registry

    private Reply itemList(Set<Integer> ids, String shelfName, Integer userId) {
        JsonArray list = new JsonArray();
        for (int id : ids) {
            JsonObject item = data.items.get(id);
            if (item != null) list.add(data.itemJson(item, null, reviews));
        }
        String firstName = userId != null && users.containsKey(userId) ? s(users.get(userId), "first_name") : null;
        return ok(o("catalog_items", list, "first_name", firstName != null ? firstName : "", "primary_shelf_name", shelfName));
    }

    synchronized Reply favorites(int userId, Integer add, Integer remove) {
        Set<Integer> own = favorites.computeIfAbsent(userId, k -> new LinkedHashSet<>());
        if (add != null) {
            if (!data.items.containsKey(add)) return error(404, "Item not found");
            own.add(add);
        }
        if (remove != null) own.remove(remove);
        return itemList(own, "Saved items", userId);
    }

    synchronized Reply registry(int userId, Integer add, Integer remove) {
        Set<Integer> own = registries.computeIfAbsent(userId, k -> new LinkedHashSet<>());
        if (add != null) {
            if (!data.items.containsKey(add)) return error(404, "Item not found");
            own.add(add);
        }
        if (remove != null) own.remove(remove);
        return itemList(own, "Registry", userId);
    }

    static String registryId(int userId) {
        return "list-" + Integer.toString(userId * 7919 + 104729, 36);
    }

    synchronized Reply sharedRegistry(String listId) {
        for (int userId : registries.keySet()) {
            if (registryId(userId).equals(listId)) return itemList(registries.get(userId), "Registry", userId);
        }
        return error(404, "Registry not found");
    }

    // ---------------------------------------------------------------------------------------
    // Home rows, deals and recommendations

    private boolean inStock(JsonObject item) {
        return data.lowestPrice(item, null) >= 0;
    }

    private static boolean isDeal(JsonObject item) {
        if (!item.has("deals")) return false;
        for (JsonElement deal : item.getAsJsonArray("deals")) if (deal.getAsJsonObject().get("is_deal").getAsBoolean()) return true;
        return false;
    }

    private double averageRating(int catalogItemId) {
        JsonArray own = data.reviewsOf(reviews, catalogItemId);
        double sum = 0;
        for (JsonElement r : own) sum += i(r, "rating");
        return own.size() == 0 ? 0 : sum / own.size();
    }

    /**
     * The user's recommendations: items of the top categories they bought or saved, then the
     * popular ones; never an item they already bought or saved. A guest gets the popular items.
     */
    private List<JsonObject> recommended(Integer userId) {
        Set<Integer> known = new LinkedHashSet<>();
        if (userId != null && users.containsKey(userId)) {
            known.addAll(purchased(userId));
            known.addAll(favorites.getOrDefault(userId, Set.of()));
        }
        Set<Integer> liked = new LinkedHashSet<>();
        for (int id : known) if (data.items.containsKey(id)) liked.add(data.topCategory(data.items.get(id)));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject item : data.items.values()) {
            boolean popular = item.get("popular").getAsBoolean();
            if (!known.contains(i(item, "catalog_item_id")) && inStock(item) && (popular || liked.contains(data.topCategory(item)))) out.add(item);
        }
        out.sort(Comparator.comparingInt((JsonObject item) -> liked.contains(data.topCategory(item)) ? 0 : 1)
                .thenComparingInt(item -> item.get("popular").getAsBoolean() ? 0 : 1));
        return out;
    }

    /** GET home/{recommended|top_picks|local|deals}: the first limit items of the home row. */
    synchronized Reply home(Integer userId, String row, int limit) {
        List<JsonObject> items = new ArrayList<>();
        switch (row) {
            case "recommended":
                items = recommended(userId);
                break;
            case "top_picks":   // popular items, best rated first
                for (JsonObject item : data.items.values()) if (item.get("popular").getAsBoolean() && inStock(item)) items.add(item);
                items.sort(Comparator.comparingDouble((JsonObject item) -> -averageRating(i(item, "catalog_item_id"))));
                break;
            case "local": {     // made in the state of the user's delivery address, else of a store's state
                Set<String> states = new LinkedHashSet<>();
                JsonObject address = userId != null ? address(userId, null) : null;
                if (address != null && s(address, "state") != null) states.add(s(address, "state"));
                else for (JsonObject store : data.stores.values()) states.add(s(store, "state"));
                for (JsonObject item : data.items.values()) {
                    boolean local = false;
                    for (JsonObject r = data.regions.get(i(item, "region_id")); r != null; r = data.regions.get(i(r, "parent_id"))) {
                        local |= states.contains(s(r, "code"));
                    }
                    if (local && inStock(item)) items.add(item);
                }
                break;
            }
            case "deals":
                for (JsonObject item : data.items.values()) if (isDeal(item) && inStock(item)) items.add(item);
                break;
            default:
                return error(404, "No home row " + row);
        }
        JsonArray list = new JsonArray();
        for (JsonObject item : items.subList(0, Math.min(limit, items.size()))) list.add(itemJson(item, null));
        return ok(o("catalog_items", list));
    }

    /** GET deal_groups: the items on deal by top category, at most four a group (the cards a row holds). */
    synchronized Reply dealGroups() {
        JsonArray groups = new JsonArray();
        for (JsonObject category : data.categories.values()) {
            if (i(category, "parent_id") != 0) continue;
            JsonArray items = new JsonArray();
            for (JsonObject item : data.items.values()) {
                if (items.size() < 4 && isDeal(item) && inStock(item) && data.topCategory(item) == i(category, "id")) items.add(itemJson(item, null));
            }
            if (items.size() > 0) {
                groups.add(o("title", s(category, "name") + " deals", "key", i(category, "id"), "click_url", "/c" + i(category, "id"),
                        "catalog_items", items));
            }
        }
        return ok(o("deal_groups", groups));
    }

    /** GET user/{u}/recommendations: limit items from index on (UserRecs), in a category unless -1, matching q. */
    synchronized Reply recommendations(int userId, String q, int categoryId, int limit, int index) {
        List<JsonObject> found = new ArrayList<>();
        String needle = q == null ? "" : q.trim().toLowerCase(Locale.US);
        for (JsonObject item : recommended(userId)) {
            if (categoryId != -1 && !data.inCategory(item, categoryId)) continue;
            if (!needle.isEmpty() && !s(item, "name").toLowerCase(Locale.US).contains(needle)) continue;
            found.add(item);
        }
        JsonArray list = new JsonArray();
        for (int k = index; k < found.size() && k < index + limit; k++) list.add(itemJson(found.get(k), null));
        return ok(o("catalog_items", list, "next_index", index + list.size(), "source", "recommendations"));
    }

    // ---------------------------------------------------------------------------------------
    // Prospects

    synchronized Reply prospect(JsonObject body) {
        String email = first(body, "email");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return error(422, "Please enter a valid email");
        JsonObject prospect = o("id", nextProspectId++, "email", email, "zip", first(body, "zip") != null ? first(body, "zip") : "",
                "latitude", body.has("latitude") && !body.get("latitude").isJsonNull() ? body.get("latitude").getAsDouble() : 0.0,
                "longitude", body.has("longitude") && !body.get("longitude").isJsonNull() ? body.get("longitude").getAsDouble() : 0.0,
                "source", first(body, "source") != null ? first(body, "source") : "android");
        keep("prospects", prospect);
        return ok(o("prospect", prospect));
    }

    // ---------------------------------------------------------------------------------------
    // Cart

    private static JsonObject line(String key, String name, double amount) {
        return o("key", key, "display_name", name, "label", name, "display_value", money(amount), "value", money(amount),
                "raw_value", round(amount), "line_items", new JsonArray());
    }

    /** A priced cart: the CartResponse body, or 300 with substitutions. */
    static final class Priced {
        Reply reply;
        final List<JsonObject> deliveries = new ArrayList<>();
        final Map<Integer, Integer> quantities = new LinkedHashMap<>();
        double subtotal, fees, taxes, tips, discount, total;
        JsonObject promo;
        final List<String> errors = new ArrayList<>();
    }

    synchronized Reply priceCart(Integer userId, CartRequest request) {
        return price(userId, request).reply;
    }

    private Priced price(Integer userId, CartRequest request) {
        Priced priced = new Priced();
        Double lat = request.latitude, lng = request.longitude;
        if ((lat == null || lng == null) && userId != null) {
            JsonObject address = address(userId, request.addressId);
            if (address != null) {
                lat = d(address, "latitude");
                lng = d(address, "longitude");
            }
        }
        Set<Integer> serving = null;
        if (lat != null && lng != null) {
            serving = new LinkedHashSet<>();
            for (JsonObject st : data.storesDelivering(lat, lng)) serving.add(i(st, "store_id"));
        }
        // Substitutions: lines out of stock or from a store that does not deliver here.
        JsonArray substitutions = new JsonArray();
        JsonArray coded = new JsonArray();
        Map<Integer, List<ShopData.Offer>> byStore = new LinkedHashMap<>();
        for (Map.Entry<Integer, Integer> l : request.lines.entrySet()) {
            int qty = l.getValue();
            if (qty <= 0) continue;
            ShopData.Offer offer = data.offers.get(l.getKey());
            if (offer == null) {
                substitutions.add(o("code", 3, "message", "An item in your cart is no longer sold",
                        "old_cart_item", o("item_id", l.getKey(), "quantity", qty), "new_cart_item", null));
                continue;
            }
            boolean served = serving == null || serving.contains(offer.storeId());
            if (offer.stock() <= 0 || !served) {
                ShopData.Offer best = null;
                for (ShopData.Offer other : data.offers.values()) {
                    if (other.variant != offer.variant || other.stock() <= 0 || other == offer) continue;
                    if (serving != null && !serving.contains(other.storeId())) continue;
                    if (best == null || other.price() < best.price()) best = other;
                }
                String name = s(offer.item, "name");
                String storeName = s(data.stores.get(offer.storeId()), "name");
                if (best != null) {
                    substitutions.add(o("code", 1, "message", name + " is not available from " + storeName
                                    + "; " + s(data.stores.get(best.storeId()), "name") + " has it",
                            "old_cart_item", data.cartItemJson(offer, qty), "new_cart_item", data.cartItemJson(best, qty)));
                } else {
                    substitutions.add(o("code", 3, "message", name + " is no longer available",
                            "old_cart_item", data.cartItemJson(offer, qty), "new_cart_item", null));
                }
                continue;
            }
            if (qty > offer.stock()) {
                coded.add(o("code", 210, "message", "Only " + offer.stock() + " of " + s(offer.item, "name") + " left; quantity adjusted",
                        "details", o("adjustments", List.of(o("item_id", offer.itemId(), "previous", qty, "current", offer.stock())),
                                "promo_code", null)));
                qty = offer.stock();
            }
            priced.quantities.put(offer.itemId(), qty);
            byStore.computeIfAbsent(offer.storeId(), k -> new ArrayList<>()).add(offer);
        }
        if (substitutions.size() > 0) {
            priced.reply = new Reply(300, o("substitutions", substitutions));
            return priced;
        }
        if (priced.quantities.isEmpty()) {
            priced.errors.add("Your cart is empty");
        }
        // Promo code
        String code = request.promoCode != null && !request.promoCode.isBlank() ? request.promoCode.trim() : null;
        JsonObject promo = null;
        if (code != null) {
            for (JsonElement p : data.list("promo_codes")) if (code.equalsIgnoreCase(s(p, "code"))) promo = p.getAsJsonObject();
        }
        int n = byStore.size();
        int k = 0;
        JsonArray deliveries = new JsonArray();
        JsonArray errors = new JsonArray();
        boolean mustScheduleAny = false;
        for (Map.Entry<Integer, List<ShopData.Offer>> e : byStore.entrySet()) {
            JsonObject store = data.stores.get(e.getKey());
            JsonArray items = new JsonArray();
            double subtotal = 0;
            for (ShopData.Offer offer : e.getValue()) {
                int qty = priced.quantities.get(offer.itemId());
                items.add(data.cartItemJson(offer, qty));
                subtotal += offer.price() * qty;
            }
            subtotal = round(subtotal);
            double fee = d(store, "delivery_fee");
            double tax = round(subtotal * d(store, "tax"));
            double tip = 0;
            if (request.tipPercent != null) {
                double share = request.tipPercent > 1 ? request.tipPercent / 100 : request.tipPercent;
                tip = round(subtotal * share);
            } else if (request.tipAmount != null) {
                double each = Math.floor(request.tipAmount * 100 / n) / 100;
                tip = k == n - 1 ? round(request.tipAmount - each * (n - 1)) : each;
            }
            k++;
            double total = round(subtotal + fee + tax + tip);
            JsonArray lines = new JsonArray();
            lines.add(line("item_subtotal", "Subtotal", subtotal));
            lines.add(line("delivery_fee", "Delivery fee", fee));
            lines.add(line("sales_tax", "Tax", tax));
            lines.add(line("driver_tip", "Driver tip", tip));
            lines.add(line("total", "Total", total));
            JsonArray deliveryErrors = new JsonArray();
            double minimum = d(store, "store_minimum");
            if (subtotal < minimum) {
                String message = s(store, "name") + " has a " + money(minimum) + " minimum. Add "
                        + money(minimum - subtotal) + " more to check out.";
                deliveryErrors.add(o("error", message, "code", 1));
                errors.add(o("error", message, "code", 1));
                priced.errors.add(message);
            }
            boolean mustSchedule = !data.isOpen(store, data.now(store));
            mustScheduleAny |= mustSchedule;
            int type = i(store, "delivery_type");
            JsonArray options = new JsonArray();
            options.add(o("delivery_type", 1, "minimum", minimum, "fee", fee, "allows_tips", !store.get("hide_tips").getAsBoolean(),
                    "time_estimate", "30-60 min"));
            options.add(o("delivery_type", 2, "minimum", minimum, "fee", fee, "allows_tips", !store.get("hide_tips").getAsBoolean(),
                    "time_estimate", "Scheduled"));
            JsonArray messages = new JsonArray();
            for (JsonElement alert : data.list("service_alerts")) {
                for (JsonElement sid : alert.getAsJsonObject().getAsJsonArray("store_ids")) {
                    if (sid.getAsInt() == e.getKey()) messages.add(s(alert, "message"));
                }
            }
            JsonObject delivery = o("name", s(store, "name"), "store", data.storeJson(store, lat, lng), "cart_items", items,
                    "display_line_items", lines, "errors", deliveryErrors, "messages", messages, "coded_messages", new JsonArray(),
                    "must_schedule", mustSchedule, "allows_tips", !store.get("hide_tips").getAsBoolean(),
                    "available_delivery_windows", data.deliveryWindows(store), "available_delivery_type", type,
                    "delivery_type", type, "delivery_options", options, "selected_delivery", mustSchedule ? "scheduled" : "on_demand");
            deliveries.add(delivery);
            priced.deliveries.add(delivery);
            priced.subtotal += subtotal;
            priced.fees += fee;
            priced.taxes += tax;
            priced.tips += tip;
        }
        priced.subtotal = round(priced.subtotal);
        JsonArray messages = new JsonArray();
        if (code != null) {
            String failure = null;
            if (promo == null) failure = "Promo code " + code + " is not valid";
            else if (priced.subtotal < d(promo, "minimum_subtotal")) {
                failure = "Promo code " + s(promo, "code") + " needs a subtotal of at least " + money(d(promo, "minimum_subtotal"));
            }
            if (failure != null) {
                messages.add(failure);
                coded.add(o("code", 400, "message", failure, "details", o("adjustments", new JsonArray(), "promo_code", code)));
            } else {
                String kind = s(promo, "kind");
                double discount = kind.equals("percent") ? priced.subtotal * d(promo, "value") / 100
                        : kind.equals("delivery") ? priced.fees : Math.min(d(promo, "value"), priced.subtotal);
                priced.discount = round(discount);
                priced.promo = o("promo_code_id", i(promo, "promo_code_id"), "redemption_code", s(promo, "code"),
                        "promo_code_discount", money(priced.discount));
                messages.add("Promo code " + s(promo, "code") + " applied: " + money(priced.discount) + " off");
            }
        }
        priced.total = round(priced.subtotal + priced.fees + priced.taxes + priced.tips - priced.discount);
        JsonArray lines = new JsonArray();
        lines.add(line("item_subtotal", "Subtotal", priced.subtotal));
        lines.add(line("delivery_fee", "Delivery fee", priced.fees));
        lines.add(line("sales_tax", "Tax", priced.taxes));
        lines.add(line("driver_tip", "Driver tip", priced.tips));
        if (priced.promo != null) lines.add(line("promo_code_discount", "Promo " + s(priced.promo, "redemption_code"), -priced.discount));
        lines.add(line("total", "Total", priced.total));
        priced.reply = ok(o("deliveries", deliveries, "display_line_items", lines, "receipt_summary", lines.deepCopy(),
                "must_schedule", mustScheduleAny, "errors", errors, "messages", messages, "coded_messages", coded,
                "available_delivery_windows", priced.deliveries.isEmpty() ? new JsonArray()
                        : priced.deliveries.get(0).get("available_delivery_windows"),
                "can_proceed", priced.errors.isEmpty(), "promo_code", priced.promo, "substitutions", new JsonArray()));
        return priced;
    }

    /** Smart cart: the one store nearby that carries every variant of the cart, cheapest in total. */
    synchronized Reply smartCart(CartRequest request) {
        Set<Integer> serving = null;
        if (request.latitude != null && request.longitude != null) {
            serving = new LinkedHashSet<>();
            for (JsonObject st : data.storesDelivering(request.latitude, request.longitude)) serving.add(i(st, "store_id"));
        }
        JsonObject best = null;
        double bestTotal = 0, original = 0;
        for (Map.Entry<Integer, Integer> l : request.lines.entrySet()) {
            ShopData.Offer offer = data.offers.get(l.getKey());
            if (offer != null) original += offer.price() * l.getValue();
        }
        for (JsonObject store : data.stores.values()) {
            int sid = i(store, "store_id");
            if (serving != null && !serving.contains(sid)) continue;
            JsonArray items = new JsonArray();
            double total = 0;
            boolean all = true;
            for (Map.Entry<Integer, Integer> l : request.lines.entrySet()) {
                ShopData.Offer offer = data.offers.get(l.getKey());
                ShopData.Offer here = null;
                if (offer != null) {
                    for (ShopData.Offer other : data.offers.values()) {
                        if (other.variant == offer.variant && other.storeId() == sid && other.stock() >= l.getValue()) here = other;
                    }
                }
                if (here == null) {
                    all = false;
                    break;
                }
                items.add(data.cartItemJson(here, l.getValue()));
                total += here.price() * l.getValue();
            }
            if (!all || request.lines.isEmpty()) continue;
            total = round(total + d(store, "delivery_fee"));
            if (best == null || total < bestTotal) {
                JsonArray windows = data.deliveryWindows(store);
                best = o("total_price", total, "target_price", round(original), "total_savings", round(Math.max(0, original - total)),
                        "store", data.storeJson(store, request.latitude, request.longitude), "delivery_type", i(store, "delivery_type"),
                        "store_rating", o("store_id", sid, "total_score", d(store, "total_score")),
                        "etas", eta(store, request.latitude, request.longitude),
                        "earliest_delivery_window", windows.size() > 0 ? windows.get(0) : null, "cart_items", items);
                bestTotal = total;
            }
        }
        return best == null ? error(404, "No single store nearby carries your whole cart") : ok(best);
    }

    /** Minutes to delivery from the store: 20 plus 3 a mile, 15 minutes wide; closed stores add the wait. */
    JsonObject eta(JsonObject store, Double lat, Double lng) {
        double miles = lat == null || lng == null ? 1 : ShopData.miles(lat, lng, d(store, "latitude"), d(store, "longitude"));
        int low = 20 + (int) Math.round(miles * 3);
        if (!data.isOpen(store, data.now(store))) {
            ZonedDateTime t = data.now(store);
            int wait = 0;
            while (!data.isOpen(store, t.plusMinutes(wait)) && wait < 7 * 24 * 60) wait += 15;
            low += wait;
        }
        return o("low_adjusted", low, "high_adjusted", low + 15);
    }

    // ---------------------------------------------------------------------------------------
    // Checkout and orders

    private static String label(int status) {
        switch (status) {
            case PLACED: return "Order placed";
            case LOADING: return "Preparing your order";
            case ENROUTE: return "On the way";
            case OUTSIDE: return "Driver is outside";
            case COMPLETE: return "Delivered";
            case VOIDED: return "Cancelled";
            case SCHEDULED: return "Scheduled";
            default: return "Processing";
        }
    }

    private static void setStatus(JsonObject storeOrder, int status) {
        storeOrder.addProperty("status", status);
        storeOrder.addProperty("status_label", label(status));
        storeOrder.addProperty("is_user_adjustable", status == PLACED || status == SCHEDULED);
    }

    private static Reply checkoutError(int status, String message) {
        return new Reply(status, o("code", 999, "error", message, "message", message, "details", o("code", 999, "message", message)));
    }

    /** Places the cart as sent: its tip, the window chosen for each store (delivery_times), and a gift's is_gift and gift_ fields. */
    synchronized Reply checkout(int userId, CartRequest request, String notes, JsonObject sent) {
        JsonObject address = address(userId, request.addressId);
        if (address == null) return checkoutError(422, "Please add a delivery address");
        if (request.latitude == null || request.longitude == null) {
            request.latitude = d(address, "latitude");
            request.longitude = d(address, "longitude");
        }
        Priced priced = price(userId, request);
        if (priced.reply.status != 200) return priced.reply;
        if (!priced.errors.isEmpty()) return checkoutError(422, priced.errors.get(0));
        JsonObject card = null;
        for (JsonObject c : cards.get(userId)) if (c.get("is_default").getAsBoolean()) card = c;
        if (card == null && !cards.get(userId).isEmpty()) card = cards.get(userId).get(0);
        if (card == null) return checkoutError(422, "Please add a payment method");
        if (!ShopBackend.paymentsApproved()) {
            return checkoutError(402, "Your card ending in " + s(card, "last_4_digits") + " was declined. Please use another card.");
        }
        // Charged: take the stock and write the order.
        for (Map.Entry<Integer, Integer> q : priced.quantities.entrySet()) {
            JsonObject availability = data.offers.get(q.getKey()).availability;
            availability.addProperty("quantity_on_hand", i(availability, "quantity_on_hand") - q.getValue());
        }
        int orderId = nextOrderId++;
        boolean gift = sent.has("is_gift") && sent.get("is_gift").getAsBoolean();
        ZonedDateTime now = ZonedDateTime.now();
        JsonArray storeOrderList = new JsonArray();
        JsonArray allItems = new JsonArray();
        for (JsonObject delivery : priced.deliveries) {
            JsonObject store = delivery.getAsJsonObject("store");
            JsonObject storeData = data.stores.get(i(store, "store_id"));
            JsonArray orderItems = new JsonArray();
            for (JsonElement ci : delivery.getAsJsonArray("cart_items")) {
                JsonObject item = ci.getAsJsonObject().deepCopy();
                ShopData.Offer offer = data.offers.get(i(item, "item_id"));
                item.addProperty("brand_id", i(offer.item, "brand_id"));
                item.addProperty("short_description", s(offer.variant, "short_description"));
                orderItems.add(item);
                allItems.add(item.deepCopy());
            }
            Map<String, Double> raw = new LinkedHashMap<>();
            JsonObject lineItems = new JsonObject();
            for (JsonElement l : delivery.getAsJsonArray("display_line_items")) {
                raw.put(s(l, "key"), d(l, "raw_value"));
                lineItems.add(s(l, "key"), l);
            }
            int storeOrderId = nextStoreOrderId++;
            JsonArray windows = delivery.getAsJsonArray("available_delivery_windows");
            JsonObject window = null;
            JsonElement times = sent.get("delivery_times");
            for (JsonElement t : times != null && times.isJsonArray() ? times.getAsJsonArray() : new JsonArray()) {
                for (JsonElement w : windows) {
                    if (i(t, "store_id") == i(store, "store_id") && s(w, "value").equals(s(t, "deliver_at"))) window = w.getAsJsonObject();
                }
            }
            boolean scheduled = delivery.get("must_schedule").getAsBoolean() || window != null;
            if (window == null && windows.size() > 0) window = windows.get(0).getAsJsonObject();
            JsonObject storeOrder = o("order_id", orderId, "store_order_id", storeOrderId, "success", true, "store", store,
                    "receipt_summary", delivery.get("display_line_items"), "order_total", money(raw.get("total")),
                    "order_total_raw", raw.get("total"), "order_item_adjustments", new JsonArray(),
                    "tip", money(raw.get("driver_tip")), "tip_raw", raw.get("driver_tip"),
                    "billing_tax", money(raw.get("sales_tax")), "billing_tax_raw", raw.get("sales_tax"),
                    "delivery_fee_raw", raw.get("delivery_fee"), "item_subtotal", money(raw.get("item_subtotal")),
                    "item_subtotal_raw", raw.get("item_subtotal"), "promo_code_discount", money(0), "promo_code_discount_raw", 0.0,
                    "latitude", d(address, "latitude"), "longitude", d(address, "longitude"), "order_items", orderItems,
                    "deliver_at", scheduled && window != null ? s(window, "value") : null,
                    "deliver_at_label", scheduled && window != null ? s(window, "label") : null,
                    "delivery_type", scheduled ? 2 : 1,
                    "formatted_delivery_time", scheduled && window != null ? s(window, "label") : "ASAP",
                    "delivery_minutes", scheduled ? null : String.valueOf(i(eta(storeData, d(address, "latitude"), d(address, "longitude")), "low_adjusted")),
                    "currency_code", "USD", "shipments", new JsonArray(), "is_gift", gift, "line_items", lineItems,
                    "has_courier_delivery", false, "map_image_url", null);
            setStatus(storeOrder, scheduled ? SCHEDULED : PLACED);
            storeOrders.put(storeOrderId, storeOrder);
            storeOrderList.add(storeOrder);
        }
        JsonObject user = users.get(userId);
        JsonArray receipt = priced.reply.body.getAsJsonObject().get("display_line_items").deepCopy().getAsJsonArray();
        DateTimeFormatter local = DateTimeFormatter.ofPattern("MMM d, yyyy h:mm a", Locale.US);
        JsonObject order = o("order_id", orderId, "receipt_summary", receipt,
                "time_placed_utc", now.withZoneSameInstant(java.time.ZoneOffset.UTC).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME),
                "time_placed_local", now.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME), "time_placed_local_formatted", now.format(local),
                "time_placed_ago_label", "Just now", "order_total", money(priced.total), "adjusted_order_total", money(priced.total),
                "order_items", allItems, "delivery_address", address.deepCopy(), "store_orders", storeOrderList,
                "tracking_url", "/orders/" + orderId + "/track", "tracking_token", newToken("trk_"), "share_url", "/orders/" + orderId,
                "buyer", o("first_name", s(user, "first_name"), "last_name", s(user, "last_name"), "referral_code", "INVITE-" + userId,
                        "num_completed_orders", 0),
                "currency_code", "USD", "credit_card_type", s(card, "card_type"), "credit_card_last_four_digits", s(card, "last_4_digits"),
                "order_comment", notes, "tip", money(priced.tips), "tax", money(priced.taxes), "service_fee", money(0),
                "delivery_fee", money(priced.fees), "item_subtotal", money(priced.subtotal), "promo_code_discount", money(priced.discount),
                "promo_code_id", priced.promo != null ? i(priced.promo, "promo_code_id") : null, "promo_code", priced.promo, "is_gift", gift);
        for (Map.Entry<String, JsonElement> e : sent.entrySet()) if (e.getKey().startsWith("gift_")) order.add(e.getKey(), e.getValue());
        orders.put(orderId, order);
        orderOwners.put(orderId, userId);
        return ok(o("order", order.deepCopy()));
    }

    private static int nextStatus(int status) {
        switch (status) {
            case SCHEDULED: return PLACED;
            case PLACED: return LOADING;
            case LOADING: return ENROUTE;
            case ENROUTE: return OUTSIDE;
            case OUTSIDE: return COMPLETE;
            default: return status;
        }
    }

    synchronized boolean ownsOrder(int userId, int orderId) {
        return orders.containsKey(orderId) && orderOwners.get(orderId) == userId;
    }

    synchronized Integer ownerOfStoreOrder(int storeOrderId) {
        JsonObject storeOrder = storeOrders.get(storeOrderId);
        return storeOrder == null ? null : orderOwners.get(i(storeOrder, "order_id"));
    }

    /** Moves every open store order of the order one status step on, as its store and driver would. */
    synchronized void advanceOrder(int orderId) {
        for (JsonElement so : orders.get(orderId).getAsJsonArray("store_orders")) setStatus(so.getAsJsonObject(), nextStatus(i(so, "status")));
    }

    /** The order as it stands (advanceOrder moves it on). */
    synchronized Reply loadOrder(int orderId) {
        JsonObject order = orders.get(orderId);
        JsonArray coordinates = new JsonArray();
        for (JsonElement so : order.getAsJsonArray("store_orders")) coordinates.addAll(driverCoordinates(so.getAsJsonObject()));
        return ok(o("order", order.deepCopy(), "coordinates", coordinates));
    }

    synchronized Reply userOrders(int userId, List<Integer> statuses, int page, int perPage) {
        List<JsonObject> found = new ArrayList<>();
        for (Map.Entry<Integer, JsonObject> e : orders.entrySet()) {
            if (orderOwners.get(e.getKey()) != userId) continue;
            boolean match = statuses.isEmpty();
            for (JsonElement so : e.getValue().getAsJsonArray("store_orders")) match |= statuses.contains(i(so, "status"));
            if (match) found.add(0, e.getValue());
        }
        JsonArray list = new JsonArray();
        for (int k = (page - 1) * perPage; k < found.size() && k < page * perPage; k++) list.add(found.get(k).deepCopy());
        return ok(o("orders", list));
    }

    /** PUT user/{u}/orders/{o}: delivery notes (order_comment) and the delivery address's name, address2 and phone; "" clears. */
    synchronized Reply updateOrder(int orderId, JsonObject body) {
        JsonObject order = orders.get(orderId);
        if (body.has("order_comment")) order.addProperty("order_comment", body.get("order_comment").getAsString());
        for (String key : new String[] {"first_name", "last_name", "address2", "phone"}) {
            if (body.has(key)) order.getAsJsonObject("delivery_address").addProperty(key, body.get(key).getAsString());
        }
        formatPhone(order.getAsJsonObject("delivery_address"));
        return ok(o("order", order.deepCopy()));
    }

    /** The id of the order with this tracking token, or null. */
    synchronized Integer orderIdByToken(String trackingToken) {
        for (Map.Entry<Integer, JsonObject> e : orders.entrySet()) {
            if (trackingToken.equals(s(e.getValue(), "tracking_token"))) return e.getKey();
        }
        return null;
    }

    synchronized Reply options(int storeOrderId) {
        JsonObject storeOrder = storeOrders.get(storeOrderId);
        JsonObject store = data.stores.get(i(storeOrder.getAsJsonObject("store"), "store_id"));
        return ok(o("order_void_reasons", data.list("void_reasons").deepCopy(), "delivery_windows", data.deliveryWindows(store)));
    }

    synchronized Reply voidOrder(int storeOrderId, int reasonId, String comment) {
        JsonObject storeOrder = storeOrders.get(storeOrderId);
        int status = i(storeOrder, "status");
        if (status != PLACED && status != SCHEDULED) return error(422, "This order can no longer be cancelled");
        boolean known = false;
        for (JsonElement r : data.list("void_reasons")) known |= i(r, "reason_id") == reasonId;
        if (!known) return error(422, "Please choose a reason");
        setStatus(storeOrder, VOIDED);
        storeOrder.addProperty("void_reason_id", reasonId);
        storeOrder.addProperty("void_comment", comment);
        for (JsonElement item : storeOrder.getAsJsonArray("order_items")) {
            JsonObject availability = data.offers.get(i(item, "item_id")).availability;
            availability.addProperty("quantity_on_hand", i(availability, "quantity_on_hand") + i(item, "quantity"));
        }
        return ok(o("store_order", storeOrder.deepCopy()));
    }

    synchronized Reply reschedule(int storeOrderId, String deliveryTime) {
        JsonObject storeOrder = storeOrders.get(storeOrderId);
        int status = i(storeOrder, "status");
        if (status != PLACED && status != SCHEDULED) return error(422, "This order can no longer be rescheduled");
        JsonObject store = data.stores.get(i(storeOrder.getAsJsonObject("store"), "store_id"));
        for (JsonElement w : data.deliveryWindows(store)) {
            if (s(w, "value").equals(deliveryTime)) {
                storeOrder.addProperty("deliver_at", deliveryTime);
                storeOrder.addProperty("deliver_at_label", s(w, "label"));
                storeOrder.addProperty("formatted_delivery_time", s(w, "label"));
                storeOrder.addProperty("delivery_type", 2);
                setStatus(storeOrder, SCHEDULED);
                return ok(o("store_order", storeOrder.deepCopy()));
            }
        }
        return error(422, "That delivery time is not available");
    }

    private JsonArray driverCoordinates(JsonObject storeOrder) {
        int status = i(storeOrder, "status");
        JsonArray out = new JsonArray();
        if (status != ENROUTE && status != OUTSIDE) return out;
        JsonObject store = storeOrder.getAsJsonObject("store");
        double f = status == ENROUTE ? 0.5 : 1.0;
        double lat = d(store, "latitude") + (d(storeOrder, "latitude") - d(store, "latitude")) * f;
        double lng = d(store, "longitude") + (d(storeOrder, "longitude") - d(store, "longitude")) * f;
        out.add(o("sampled_at", System.currentTimeMillis(), "latitude", lat, "longitude", lng));
        return out;
    }

    synchronized Reply driverLocation(int storeOrderId) {
        return ok(o("coordinates", driverCoordinates(storeOrders.get(storeOrderId))));
    }

    synchronized Reply reviewStoreOrder(int orderId, int storeId, int rating, String comment) {
        if (rating < 1 || rating > 5) return error(422, "Rating must be between 1 and 5");
        for (JsonElement so : orders.get(orderId).getAsJsonArray("store_orders")) {
            if (i(so.getAsJsonObject().getAsJsonObject("store"), "store_id") == storeId) {
                so.getAsJsonObject().add("store_review", o("rating", rating, "comment", comment));
                reviewedStoreOrders.add(i(so, "store_order_id"));
                return ok(so.deepCopy());
            }
        }
        return error(404, "No store order for that store");
    }

    /** Catalog item ids the user has bought (newest order first). */
    private Set<Integer> purchased(int userId) {
        Set<Integer> ids = new LinkedHashSet<>();
        List<Integer> own = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : orderOwners.entrySet()) if (e.getValue() == userId) own.add(0, e.getKey());
        for (int orderId : own) {
            for (JsonElement so : orders.get(orderId).getAsJsonArray("store_orders")) {
                if (i(so, "status") == VOIDED) continue;
                for (JsonElement item : so.getAsJsonObject().getAsJsonArray("order_items")) ids.add(i(item, "catalog_item_id"));
            }
        }
        return ids;
    }

    synchronized Reply purchasedItems(int userId, int page, int perPage) {
        List<Integer> ids = new ArrayList<>(purchased(userId));
        Set<Integer> pageIds = new LinkedHashSet<>();
        for (int k = (page - 1) * perPage; k < ids.size() && k < page * perPage; k++) pageIds.add(ids.get(k));
        return itemList(pageIds, "Buy it again", userId);
    }

    // ---------------------------------------------------------------------------------------
    // Reviews

    private boolean isUsersReview(JsonObject review, int userId) {
        return (review.has("user_id") && i(review, "user_id") == userId)
                || (users.containsKey(userId) && s(users.get(userId), "email").equalsIgnoreCase(String.valueOf(s(review, "email"))));
    }

    /** review_collection of the Reviews query: rating summary and every review of the item. */
    synchronized JsonObject reviewCollection(int catalogItemId) {
        JsonArray own = data.reviewsOf(reviews, catalogItemId);
        int[] dist = new int[6];
        double sum = 0;
        JsonArray list = new JsonArray();
        for (JsonElement r : own) {
            int rating = i(r, "rating");
            dist[Math.max(1, Math.min(5, rating))]++;
            sum += rating;
            list.add(o("__typename", "Review", "id", s(r, "id"), "title", s(r, "title"), "body", s(r, "body"),
                    "displayName", s(r, "display_name"), "rating", rating, "createdAt", s(r, "created_at"),
                    "verifiedBuyer", r.getAsJsonObject().get("verified_buyer").getAsBoolean(), "source", s(r, "source")));
        }
        return o("__typename", "ReviewCollection",
                "rating", o("__typename", "Rating", "count", own.size(), "average", own.size() == 0 ? 0.0 : round(sum / own.size()),
                        "distribution", o("__typename", "RatingDistribution", "point_1", dist[1], "point_2", dist[2],
                                "point_3", dist[3], "point_4", dist[4], "point_5", dist[5])),
                "reviews", list);
    }

    /** createOrUpdateReview: rating 1-5 and a known item; an existing uuid updates that review. */
    synchronized JsonObject createReview(Integer userId, JsonObject input) {
        JsonArray fieldErrors = new JsonArray();
        int itemId = input.has("reviewableId") ? input.get("reviewableId").getAsInt() : 0;
        Integer rating = input.has("rating") && !input.get("rating").isJsonNull() ? input.get("rating").getAsInt() : null;
        if (!data.items.containsKey(itemId)) fieldErrors.add(o("__typename", "FieldError", "field", List.of("reviewableId"), "message", List.of("is not a known product")));
        if (rating == null || rating < 1 || rating > 5) fieldErrors.add(o("__typename", "FieldError", "field", List.of("rating"), "message", List.of("must be between 1 and 5")));
        if (fieldErrors.size() > 0) return o("__typename", "ReviewPayload", "review", null, "fieldErrors", fieldErrors);
        String uuid = first(input, "uuid");
        JsonObject review = null;
        for (JsonObject r : reviews) if (uuid != null && uuid.equals(s(r, "id"))) review = r;
        if (review == null) {
            review = o("id", uuid != null ? uuid : "rv-" + nextReviewId++, "catalog_item_id", itemId,
                    "created_at", ZonedDateTime.now(java.time.ZoneOffset.UTC).format(DateTimeFormatter.ISO_INSTANT), "source", "android");
            reviews.add(review);
        }
        String email = first(input, "userEmail");
        if (email == null && userId != null && users.containsKey(userId)) email = s(users.get(userId), "email");
        review.addProperty("rating", rating);
        review.addProperty("title", first(input, "title"));
        review.addProperty("body", first(input, "body"));
        review.addProperty("display_name", first(input, "displayName"));
        review.addProperty("email", email);
        if (userId != null) review.addProperty("user_id", userId);
        review.addProperty("verified_buyer", userId != null && purchased(userId).contains(itemId));
        return o("__typename", "ReviewPayload", "review", o("__typename", "Review", "uuid", s(review, "id")), "fieldErrors", new JsonArray());
    }

    /** UserReviewsPage: the user's reviews (reviewed) or the bought items not reviewed yet. */
    synchronized Reply userReviews(int userId, boolean reviewed, int page, int perPage) {
        JsonArray items = new JsonArray();
        JsonArray list = new JsonArray();
        int total;
        if (reviewed) {
            List<JsonObject> own = new ArrayList<>();
            for (JsonObject r : reviews) if (isUsersReview(r, userId)) own.add(0, r);
            total = own.size();
            for (int k = (page - 1) * perPage; k < own.size() && k < page * perPage; k++) {
                JsonObject r = own.get(k);
                JsonObject item = data.itemJson(data.items.get(i(r, "catalog_item_id")), null, reviews);
                items.add(item);
                list.add(o("uuid", s(r, "id"), "status", "approved", "reviewable_type", "CatalogItem",
                        "reviewable_id", i(r, "catalog_item_id"), "title", s(r, "title"), "rating", i(r, "rating"),
                        "rating_type", "five_stars", "body", s(r, "body"), "created_at", s(r, "created_at"),
                        "verified_buyer", r.get("verified_buyer").getAsBoolean(), "reviewable", item));
            }
        } else {
            List<Integer> open = unreviewed(userId);
            total = open.size();
            for (int k = (page - 1) * perPage; k < open.size() && k < page * perPage; k++) {
                items.add(data.itemJson(data.items.get(open.get(k)), null, reviews));
            }
        }
        return ok(o("catalog_items", items, "reviews", list, "page", page, "per_page", perPage, "total", total));
    }

    private List<Integer> unreviewed(int userId) {
        List<Integer> open = new ArrayList<>();
        for (int id : purchased(userId)) {
            boolean done = false;
            for (JsonObject r : reviews) done |= i(r, "catalog_item_id") == id && isUsersReview(r, userId);
            if (!done) open.add(id);
        }
        return open;
    }

    synchronized Reply latestUnreviewed(int userId) {
        JsonArray storeOrderList = new JsonArray();
        for (Map.Entry<Integer, Integer> e : orderOwners.entrySet()) {
            if (e.getValue() != userId) continue;
            for (JsonElement so : orders.get(e.getKey()).getAsJsonArray("store_orders")) {
                if (i(so, "status") == COMPLETE && !reviewedStoreOrders.contains(i(so, "store_order_id"))) storeOrderList.add(so.deepCopy());
            }
        }
        JsonArray items = new JsonArray();
        for (int id : unreviewed(userId)) items.add(data.itemJson(data.items.get(id), null, reviews));
        return ok(o("store_orders", storeOrderList, "catalog_items", items));
    }

    synchronized JsonObject itemJson(JsonObject item, Set<Integer> stores) {
        return data.itemJson(item, stores, reviews);
    }
}
