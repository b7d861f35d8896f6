/*
 * Reads and writes simple values in one private SharedPreferences file, each under its own fixed
 * key. List-shaped values (browsing history, suggested pills and the cart) are stored as Gson JSON
 * strings, and recent searches use SearchTools' string form. Each write goes through
 * prefs.edit()...apply(), so the value is visible in memory at once and saved to disk in the
 * background. Getters fall back to a default when a key is absent: null for tokens and for the
 * Labs lists, false for most flags, true for guest notifications, 0 for the NPS timestamp, and an
 * empty list for the cart and recent searches.
 */
package com.zennetra.Zennetra.util

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.model.CartItem
import com.zennetra.Zennetra.model.CatalogItem
import com.zennetra.Zennetra.model.Pill
import com.zennetra.Zennetra.model.RecentSearch

/**
 * Values kept across launches in the app's SharedPreferences: auth tokens, recent searches,
 * seen/shown flags, debug settings, the Iterable placeholder email and Labs lists.
 */
object StorageTools {

    /**
     * Public, so code elsewhere can open the same file. Renaming it leaves every value saved on
     * existing installs behind under the old name.
     */
    const val PREFERENCES = "zennetra.pref.share"

    /**
     * Each key names one stored value, and renaming a key makes its saved value unreachable.
     * Callout.storageKey values are stored in the same file, so none of these strings may equal
     * one of those keys, or the two values would overwrite each other.
     */
    private const val KEY_TOKEN = "token"
    private const val KEY_TEMP_TOKEN = "temp_token"
    private const val KEY_PLACEHOLDER_EMAIL = "placeholder_email"
    private const val KEY_NPS_QUESTION_TIMESTAMP = "nps_question_timestamp"
    private const val KEY_BROWSING_HISTORY_ITEMS = "browsing_history_items"
    private const val KEY_SUGGESTED_SEARCHES = "suggested_searches"
    private const val KEY_RECENT_SEARCHES = "recent_searches"
    private const val KEY_GA_FORMATTING = "ga_formatting"
    private const val KEY_STAGING_ID = "staging_id"
    private const val KEY_APP_FEEDBACK = "app_feedback"
    private const val KEY_SEEN_ONBOARDING = "seen_onboarding"
    private const val KEY_GUEST_NOTIFICATIONS = "guest_notifications"
    private const val KEY_DEBUG_SHOWN = "debug_shown"
    private const val KEY_CART = "cart"
    private const val KEY_SHOWN_ORDER_STATUS_NOTIFICATION_DIALOG = "shown_order_status_notification_dialog"
    private const val KEY_FB_USER = "fb_user"

    /** Used when the toggles give no recent-search limit. */
    private const val DEFAULT_RECENT_SEARCH_LIMIT = 5

    /**
     * One Gson instance is reused for every JSON conversion here. Gson maps fields by reflection,
     * so renaming a field of CatalogItem, Pill or CartItem changes the stored JSON, and older
     * stored entries read back with that field at its default.
     */
    private val gson = Gson()

    /**
     * Looked up on each access instead of held in a field, so loading this object does not touch
     * App.instance. Android caches SharedPreferences by name, so each call gets the same instance.
     */
    private val prefs: SharedPreferences
        get() = App.instance.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /**
     * Passing a null value to Editor.putString removes the key, so a getter then reads it as
     * absent.
     */
    private fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()
    private fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
    private fun remove(key: String) = prefs.edit().remove(key).apply()

    // Tokens: the signed-in user's token, else the temporary (guest) token from authorize.

    @JvmStatic
    fun getToken(): String? = prefs.getString(KEY_TOKEN, null)

    @JvmStatic
    fun putToken(token: String?) = putString(KEY_TOKEN, token)

    /**
     * Only the user token is removed. The temporary token stays, so getActiveToken falls back to
     * it.
     */
    @JvmStatic
    fun clearToken() = remove(KEY_TOKEN)

    @JvmStatic
    fun getTempToken(): String? = prefs.getString(KEY_TEMP_TOKEN, null)

    /**
     * Kept apart from the user token. getActiveToken treats an empty string as absent, so with a
     * user token of "" and a temp token of "abc", requests are sent with "abc".
     */
    @JvmStatic
    fun putTempToken(token: String?) = putString(KEY_TEMP_TOKEN, token)

    /** The token requests are sent with: the user's token, else the temporary one, else null. */
    @JvmStatic
    fun getActiveToken(): String? = getToken()?.takeIf { it.isNotEmpty() } ?: getTempToken()?.takeIf { it.isNotEmpty() }

    // Iterable guest identity

    @JvmStatic
    val placeholderEmail: String
        get() = prefs.getString(KEY_PLACEHOLDER_EMAIL, null) ?: ""

    /**
     * After clearPlaceholderEmail, placeholderEmail reads as an empty string, not null.
     */
    @JvmStatic
    fun putPlaceholderEmail(email: String) = putString(KEY_PLACEHOLDER_EMAIL, email)

    @JvmStatic
    fun clearPlaceholderEmail() = remove(KEY_PLACEHOLDER_EMAIL)

    /**
     * Returns 0 until putNpsQuestionTimestamp stores a value. The number comes back exactly as it
     * was stored.
     */
    @JvmStatic
    fun getNpsQuestionTimestamp(): Long = prefs.getLong(KEY_NPS_QUESTION_TIMESTAMP, 0L)

    @JvmStatic
    fun putNpsQuestionTimestamp(timestamp: Long) = prefs.edit().putLong(KEY_NPS_QUESTION_TIMESTAMP, timestamp).apply()

    // Labs: recently viewed products and suggested search pills

    @JvmStatic
    val browsingHistoryItems: Array<CatalogItem>?
        get() = prefs.getString(KEY_BROWSING_HISTORY_ITEMS, null)?.let { gson.fromJson(it, Array<CatalogItem>::class.java) }

    /**
     * The list is saved as one JSON array and read back as Array<CatalogItem>. An empty list is
     * saved as "[]", which reads back as an empty array, not null.
     */
    @JvmStatic
    fun putBrowsingHistoryItems(items: List<CatalogItem>) = putString(KEY_BROWSING_HISTORY_ITEMS, gson.toJson(items))

    @JvmStatic
    fun clearBrowsingHistoryItems() = remove(KEY_BROWSING_HISTORY_ITEMS)

    /**
     * Null until putSuggestedSearches stores a list, and null again after clearSuggestedSearches.
     */
    @JvmStatic
    val suggestedSearches: Array<Pill>?
        get() = prefs.getString(KEY_SUGGESTED_SEARCHES, null)?.let { gson.fromJson(it, Array<Pill>::class.java) }

    @JvmStatic
    fun putSuggestedSearches(pills: List<Pill>) = putString(KEY_SUGGESTED_SEARCHES, gson.toJson(pills))

    @JvmStatic
    fun clearSuggestedSearches() = remove(KEY_SUGGESTED_SEARCHES)

    // Callouts

    @JvmStatic
    fun getShownCallout(callout: Callout): Boolean = prefs.getBoolean(callout.storageKey, false)

    /**
     * Each Tools.Callout overload unwraps to the Callout it wraps, so both enums read and write
     * the same flag. For example, Tools.Callout.BROWSE and Callout.BROWSE share one key.
     */
    @JvmStatic
    fun getShownCallout(callout: Tools.Callout): Boolean = getShownCallout(callout.callout)

    @JvmStatic
    fun hasShownCallout(callout: Callout): Boolean = getShownCallout(callout)

    @JvmStatic
    fun hasShownCallout(callout: Tools.Callout): Boolean = getShownCallout(callout.callout)

    @JvmStatic
    fun putShownCallout(callout: Callout, shown: Boolean) = putBoolean(callout.storageKey, shown)

    @JvmStatic
    fun putShownCallout(callout: Tools.Callout, shown: Boolean) = putShownCallout(callout.callout, shown)

    // Recent searches, newest first

    @JvmStatic
    fun getRecentSearches(): MutableList<RecentSearch> {
        // A key that is absent, empty or unparsable always gives a new mutable list, which
        // putRecentSearch then edits in place.
        val json = prefs.getString(KEY_RECENT_SEARCHES, null)
        if (json.isNullOrEmpty()) return ArrayList()
        // Any exception from SearchTools' parsing is treated as no history. The next
        // putRecentSearch then overwrites the unreadable string with a list holding only the new
        // search.
        return try {
            SearchTools.stringToRecentSearches(json)
        } catch (e: Exception) {
            ArrayList()
        }
    }

    /** Puts [search] first, drops an older entry for the same query, and keeps the toggles' limit. */
    @JvmStatic
    fun putRecentSearch(search: RecentSearch) {
        // The limit is read on every call, so a lower toggle trims the stored list on the next
        // put. A limit of 0 stores an empty list, and a negative limit makes take() throw.
        val limit = App.instance.toggles.recentSearchLimit ?: DEFAULT_RECENT_SEARCH_LIMIT
        val searches = getRecentSearches()
        // Removing matches case-insensitively keeps one entry per query. With stored [shoes, Hats]
        // and a new "hats", the result is [hats, shoes], and the new search's casing wins.
        searches.removeAll { it.query.equals(search.query, ignoreCase = true) }
        searches.add(0, search)
        // Only the first limit entries are saved. With limit 5 and six entries after the insert,
        // the oldest entry is dropped.
        putString(KEY_RECENT_SEARCHES, SearchTools.recentSearchesToString(searches.take(limit)))
    }

    @JvmStatic
    fun clearRecentSearches() = remove(KEY_RECENT_SEARCHES)

    // Debug settings

    @JvmStatic
    fun getGaFormatting(): Boolean = prefs.getBoolean(KEY_GA_FORMATTING, false)

    @JvmStatic
    fun putGaFormatting(enabled: Boolean) = putBoolean(KEY_GA_FORMATTING, enabled)

    /** The chosen staging server number as a string; "" when none was chosen. */
    @JvmStatic
    fun getStagingId(): String = prefs.getString(KEY_STAGING_ID, null) ?: ""

    @JvmStatic
    fun putStagingId(stagingId: String) = putString(KEY_STAGING_ID, stagingId)

    @JvmStatic
    fun getDebugShown(): Boolean = prefs.getBoolean(KEY_DEBUG_SHOWN, false)

    @JvmStatic
    fun putDebugShown(shown: Boolean) = putBoolean(KEY_DEBUG_SHOWN, shown)

    // Seen / shown flags

    /** True once the user has answered the app-feedback prompt. */
    @JvmStatic
    fun getAppFeedback(): Boolean = prefs.getBoolean(KEY_APP_FEEDBACK, false)

    /**
     * Only ever sets the flag to true. No method here resets it.
     */
    @JvmStatic
    fun putAppFeedback() = putBoolean(KEY_APP_FEEDBACK, true)

    @JvmStatic
    fun hasSeenOnboarding(): Boolean = prefs.getBoolean(KEY_SEEN_ONBOARDING, false)

    @JvmStatic
    fun putSeenOnboarding(seen: Boolean) = putBoolean(KEY_SEEN_ONBOARDING, seen)

    /** A guest's "all notifications" choice; on until the guest turns it off. */
    @JvmStatic
    fun getGuestNotifications(): Boolean = prefs.getBoolean(KEY_GUEST_NOTIFICATIONS, true)

    @JvmStatic
    fun putGuestNotifications(enabled: Boolean) = putBoolean(KEY_GUEST_NOTIFICATIONS, enabled)

    @JvmStatic
    fun getShownOrderStatusNotificationDialog(): Boolean =
        prefs.getBoolean(KEY_SHOWN_ORDER_STATUS_NOTIFICATION_DIALOG, false)

    /**
     * Sets the flag to true. clearShownOrderStatusNotificationDialog removes the key, which reads
     * back as false.
     */
    @JvmStatic
    fun putShownOrderStatusNotificationDialog() = putBoolean(KEY_SHOWN_ORDER_STATUS_NOTIFICATION_DIALOG, true)

    @JvmStatic
    fun clearShownOrderStatusNotificationDialog() = remove(KEY_SHOWN_ORDER_STATUS_NOTIFICATION_DIALOG)

    // The cart lines, kept so a restarted app shows the same cart

    @JvmStatic
    fun hasCart(): Boolean = !prefs.getString(KEY_CART, null).isNullOrEmpty()

    /**
     * Returns a new ArrayList. Changing it does not touch storage until the list is passed to
     * putCart.
     */
    @JvmStatic
    fun getCart(): ArrayList<CartItem> {
        val json = prefs.getString(KEY_CART, null) ?: return ArrayList()
        return try {
            // Gson returns null for empty or blank JSON, so that case falls back to emptyList().
            // Any parse exception also gives an empty cart.
            ArrayList(gson.fromJson(json, Array<CartItem>::class.java)?.toList() ?: emptyList())
        } catch (e: Exception) {
            ArrayList()
        }
    }

    @JvmStatic
    fun putCart(items: List<CartItem>?) {
        // An emptied cart removes the key instead of storing "[]", so hasCart reads false once the
        // cart has been saved empty.
        if (items.isNullOrEmpty()) remove(KEY_CART) else putString(KEY_CART, gson.toJson(items))
    }

    /** Forgets the stored Facebook user. */
    @JvmStatic
    fun clearFbUser() = remove(KEY_FB_USER)
}
