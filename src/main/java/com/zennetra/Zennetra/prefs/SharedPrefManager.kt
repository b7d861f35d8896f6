package com.zennetra.Zennetra.prefs

import android.content.Context
import android.content.SharedPreferences

/**
 * Values kept across launches in the app's own SharedPreferences file: the content override ids
 * and content page fetched at start-up, and the device's push (FCM) token.
 * Id lists are stored comma-separated.
 */
class SharedPrefManager(context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun saveOverrideIds(ids: List<Int>) = prefs.edit().putString(KEY_OVERRIDE_IDS, ids.joinToString(",")).apply()

    fun saveContentPageIds(ids: List<Int>?) = prefs.edit().putString(KEY_CONTENT_PAGE_IDS, ids?.joinToString(",")).apply()

    fun saveContentPageName(name: String?) = prefs.edit().putString(KEY_CONTENT_PAGE_NAME, name).apply()

    fun getOverrideIds(): List<Int> = readIds(KEY_OVERRIDE_IDS)

    fun getContentPageIds(): List<Int> = readIds(KEY_CONTENT_PAGE_IDS)

    private fun readIds(key: String): List<Int> =
        prefs.getString(key, null)?.split(",")?.mapNotNull { it.trim().toIntOrNull() } ?: emptyList()

    fun savePushToken(token: String?) = prefs.edit().putString(KEY_PUSH_TOKEN, token).apply()

    fun getPushToken(): String? = prefs.getString(KEY_PUSH_TOKEN, null)

    companion object {
        const val PREFS_NAME = "zennetra.pref.share"
        private const val KEY_OVERRIDE_IDS = "override_ids"
        private const val KEY_CONTENT_PAGE_IDS = "content_page_ids"
        private const val KEY_CONTENT_PAGE_NAME = "content_page_name"
        private const val KEY_PUSH_TOKEN = "push_token"
    }
}
