/*
 * Keeps the experimental "labs" features: a remote LabsConfig says which experiments the current
 * user may see, and a private SharedPreferences file holds the user's own on/off choice under each
 * experiment key. isExperimentEnabled checks the config side and get/set handle the stored side;
 * isExperimentAvailable requires both, and addToBrowsingHistory uses it to decide whether to
 * record history and suggestion pills. initializeToggles opens the preferences through initStorage
 * and fills a settings view's switches; before that, get returns its default and set does nothing.
 * When a switch changes, updateExperiment stores the choice, cascades it to dependent experiments
 * and may refresh the view through initializeToggles, while enableExperiment only shows or greys
 * out a row.
 */
package com.zennetra.Zennetra.util

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.FeatureFlags
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.model.CatalogItem
import com.zennetra.Zennetra.model.Pill
import com.google.gson.annotations.SerializedName

/**
 * All state and behaviour sit in the companion object, so callers use the class statically and
 * never need an instance.
 */
class ZennetraLabs {

    data class LabsConfig(
        @SerializedName("enabled")
        var enabled: Boolean = true,
        @SerializedName("override_user_ids")
        var overrideUserIds: List<Int> = emptyList(),
        @SerializedName("main_toggle_title")
        var mainToggleTitle: String = "Acme Labs",
        @SerializedName("main_toggle_body")
        var mainToggleBody: String = "Enable experimental app features",
        @SerializedName("explorable_product_details_enabled")
        var epdEnabled: Boolean = true,
        @SerializedName("explorable_product_details_title")
        var epdTitle: String = "Explorable product details",
        @SerializedName("explorable_product_details_body")
        var epdBody: String = "Convert some product details into tappable links",
        @SerializedName("browsing_history_enabled")
        var bhEnabled: Boolean = true,
        @SerializedName("browsing_history_title")
        var bhTitle: String = "Browsing history",
        @SerializedName("browsing_history_body")
        var bhBody: String = "Display recently viewed products in Search",
        @SerializedName("browsing_history_limit")
        var bhLimit: Int = 10,
        @SerializedName("suggested_searches_enabled")
        var ssEnabled: Boolean = true,
        @SerializedName("suggested_searches_title")
        var ssTitle: String = "Suggested searches",
        @SerializedName("suggested_searches_body")
        var ssBody: String = "Use browsing history to recommend searches",
        @SerializedName("suggested_searches_single_line")
        var ssSingleLine: Boolean = false,
        @SerializedName("suggested_searches_max_suggestions")
        var ssMaxSuggestions: Int = 10,
        @SerializedName("order_history_analyzer_enabled")
        var ohaEnabled: Boolean = false,
        @SerializedName("order_history_analyzer_title")
        var ohaTitle: String = "Order history analyzer",
        @SerializedName("order_history_analyzer_body")
        var ohaBody: String = "Gain insights about your Acme purchases",
        @SerializedName("order_history_analyzer_limit")
        var ohaLimit: Int = 12,
        @SerializedName("order_history_analyzer_unfavorited_purchases_enabled")
        var ohaUnfavoritedPurchasesEnabled: Boolean = true
    )

    companion object {
        // Set once by initStorage; get, set and format check ::db.isInitialized first, so they do
        // nothing harmful if it was never opened.
        lateinit var db: SharedPreferences

        private const val ZENNETRA_LABS_PREFERENCES = "zennetra.pref.share.labs"

        // These constants act both as experiment ids for isExperimentEnabled and as the preference
        // keys, so ANY's stored value under "enabled" is the master switch.
        const val ANY = "enabled"
        const val EPD = "explorable_product_details"
        const val BH = "browsing_history"
        const val SS = "suggested_searches"
        const val OHA = "order_history_analyzer"

        // Puts the item at the head of the stored history and, if suggested searches are
        // available, turns its detail attributes into ranked search pills. Example with bhLimit 3
        // and history [A, B, C]: adding B gives [B, A, C], and adding D gives [D, A, B, C],
        // trimmed to [D, A, B].
        @JvmStatic
        fun addToBrowsingHistory(item: CatalogItem) {
            if (!ZennetraLabs.isExperimentAvailable(ZennetraLabs.BH)) {
                return
            }
            val toggles = App.instance.toggles
            // A null stored history is handled the same as an empty one.
            val maintainedCurrentSet = StorageTools.browsingHistoryItems ?: arrayOf()
            val newCurrentSet = mutableListOf<CatalogItem>()

            // Copy all history items to new list except for the one with the new
            // catalog item ID
            for (historyItem in maintainedCurrentSet) {
                // Dropping the earlier entry with the same catalogItemId keeps each product in the
                // list only once, and the new copy goes to the front.
                if (historyItem.catalogItemId != item.catalogItemId) {
                    newCurrentSet.add(historyItem)
                }
            }

            // update current set
            val currentSet = newCurrentSet
            val finalSet = mutableListOf<CatalogItem>()
            finalSet.add(item)
            finalSet.addAll(currentSet)

            // Enforce limit
            while (finalSet.size > toggles.zennetraLabsConfig.bhLimit) {
                finalSet.removeAt(finalSet.size - 1)
            }

            StorageTools.putBrowsingHistoryItems(finalSet)
            if (ZennetraLabs.isExperimentAvailable(ZennetraLabs.SS)) {
                // A null stored pill array is handled the same as an empty one.
                val maintainedCurrentPills = StorageTools.suggestedSearches ?: arrayOf()
                val newCurrentPills = mutableListOf<Pill>()
                val detailsAttributes = ArrayList(item.detailsAttributes)
                for (attribute in detailsAttributes) {
                    var didFind = false
                    // A pill that already has this attribute's click URL is not duplicated; its
                    // priority goes up by one in place, and that same object is saved again below.
                    for (pill in maintainedCurrentPills) {
                        if (pill.clickUrl == attribute.getClickUrl()) {
                            pill.priority = pill.priority + 1
                            didFind = true
                            break
                        }
                    }
                    // Only attributes with a non-null, non-empty click URL become new pills, each
                    // starting at priority 1.
                    if (!didFind && attribute.getClickUrl()!= null && !attribute.getClickUrl()!!.isEmpty()) {
                        newCurrentPills.add(Pill(attribute.value, "", attribute.getClickUrl(), "", 1))
                    }
                }
                newCurrentPills.addAll(maintainedCurrentPills)
                // Shuffling before a stable descending sort keeps pills ordered by priority but
                // mixes pills of equal priority; for priorities 3, 1, 1 the 3 always leads and the
                // two 1s come in random order.
                newCurrentPills.shuffle()
                if (newCurrentPills.size > 1) {
                    newCurrentPills.sortByDescending { it.priority }
                }

                StorageTools.putSuggestedSearches(newCurrentPills)
            }
        }

        // Only changes how a row looks: when enabled, the title uses the normal text colour and
        // the switch is visible; when disabled, the title stays visible in the disabled colour and
        // the switch is hidden. It never writes preferences itself.
        private fun enableExperiment(
            view: View?,
            experiment: String,
            enable: Boolean
        ) {
            // If the config does not allow the experiment, any enable request and any ANY call
            // stop here, so only a non-ANY row can still be greyed out.
            if (!ZennetraLabs.isExperimentEnabled(experiment) && (enable || experiment == ZennetraLabs.ANY)) {
                return
            }
            when (experiment) {
                // The master entry reaches only EPD, BH and OHA; suggested searches are greyed out
                // through BH's disable branch, but enabling ANY does not enable them.
                ZennetraLabs.ANY -> {
                    ZennetraLabs.enableExperiment(view, ZennetraLabs.EPD, enable)
                    ZennetraLabs.enableExperiment(view, ZennetraLabs.BH, enable)
                    ZennetraLabs.enableExperiment(view, ZennetraLabs.OHA, enable)
                }
                ZennetraLabs.EPD -> {
                    val subtitle = view?.findViewById<TextView>(R.id.labs_explorable_product_details_title_textview)
                    val switch = view?.findViewById<SwitchCompat>(R.id.labs_explorable_product_details_switch)
                    if (enable) {
                        subtitle?.visibility = View.VISIBLE
                        subtitle?.setTextColor(ContextCompat.getColor(App.instance, R.color.text_color))
                        switch?.visibility = View.VISIBLE
                    } else {
                        subtitle?.visibility = View.VISIBLE
                        subtitle?.setTextColor(ContextCompat.getColor(App.instance, R.color.text_disabled_color))
                        switch?.visibility = View.GONE
                    }
                }
                ZennetraLabs.BH -> {
                    val subtitle = view?.findViewById<TextView>(R.id.labs_browsing_history_title_textview)
                    val switch = view?.findViewById<SwitchCompat>(R.id.labs_browsing_history_switch)
                    if (enable) {
                        subtitle?.visibility = View.VISIBLE
                        subtitle?.setTextColor(ContextCompat.getColor(App.instance, R.color.text_color))
                        switch?.visibility = View.VISIBLE
                    } else {
                        subtitle?.visibility = View.VISIBLE
                        subtitle?.setTextColor(ContextCompat.getColor(App.instance, R.color.text_disabled_color))
                        switch?.visibility = View.GONE
                        // Suggested searches cannot be enabled if Browsing History is disabled
                        ZennetraLabs.updateExperiment(view, ZennetraLabs.SS, false)
                        ZennetraLabs.enableExperiment(view, ZennetraLabs.SS, false)
                    }
                }
                ZennetraLabs.SS -> {
                    val subtitle = view?.findViewById<TextView>(R.id.labs_suggested_searches_title_textview)
                    val switch = view?.findViewById<SwitchCompat>(R.id.labs_suggested_searches_switch)
                    if (enable) {
                        subtitle?.visibility = View.VISIBLE
                        subtitle?.setTextColor(ContextCompat.getColor(App.instance, R.color.text_color))
                        switch?.visibility = View.VISIBLE
                    } else {
                        subtitle?.visibility = View.VISIBLE
                        subtitle?.setTextColor(ContextCompat.getColor(App.instance, R.color.text_disabled_color))
                        switch?.visibility = View.GONE
                    }
                }
                OHA -> {
                    val subtitle = view?.findViewById<TextView>(R.id.labs_order_history_analyzer_title_textview)
                    val switch = view?.findViewById<SwitchCompat>(R.id.labs_order_history_analyzer_switch)
                    if (enable) {
                        subtitle?.visibility = View.VISIBLE
                        subtitle?.setTextColor(ContextCompat.getColor(App.instance, R.color.text_color))
                        switch?.visibility = View.VISIBLE
                    } else {
                        subtitle?.visibility = View.VISIBLE
                        subtitle?.setTextColor(ContextCompat.getColor(App.instance, R.color.text_disabled_color))
                        switch?.visibility = View.GONE
                    }
                }
            }
        }

        // Stored user choice for a key; without opened storage it returns the default, false
        // unless given, so every experiment counts as off.
        private fun get(key: String, default: Boolean = false): Boolean {
            return if (::db.isInitialized) {
                ZennetraLabs.db.getBoolean(key, default)
            } else {
                default
            }
        }

        // Read from the current config on each access, so it follows config updates without
        // caching.
        @JvmStatic
        val browsingHistoryTitle: String
            get() = App.instance.toggles.zennetraLabsConfig.bhTitle

        // Opens the labs preference file only once; later calls, even with another Context, keep
        // the first instance.
        private fun initStorage(context: Context) {
            if (!::db.isInitialized) {
                ZennetraLabs.db = context.getSharedPreferences(ZENNETRA_LABS_PREFERENCES, Context.MODE_PRIVATE)
            }
        }

        // apply() writes in the background; the call is silently ignored when storage has not been
        // opened.
        private fun set(key: String, value: Boolean) {
            if (::db.isInitialized) {
                ZennetraLabs.db.edit().putBoolean(key, value).apply()
            }
        }

        // Clears suggestions together with history because pills are built from viewed products.
        @JvmStatic
        fun clearBrowsingHistory() {
            StorageTools.clearBrowsingHistoryItems()
            StorageTools.clearSuggestedSearches()
        }

        // Removes every stored choice, so get returns false for all keys and no experiment is
        // available until the user switches it on again.
        @JvmStatic
        fun format() {
            if (::db.isInitialized) {
                ZennetraLabs.db.edit().clear().apply()
            }
        }

        // Fills the labs view from config and stored choices. shouldDisableIfNeeded is false when
        // updateExperiment calls in for a refresh, so that pass skips the enableExperiment calls
        // and rewrites only texts, checked states and stored values.
        @JvmStatic
        fun initializeToggles(
            view: View?,
            shouldDisableIfNeeded: Boolean = true
        ) {
            // With no user, storage is not opened and the view is left untouched.
            if (App.instance.currentUser == null) {
                // no user logged in, return
                return
            }

            val toggles = App.instance.toggles

            ZennetraLabs.initStorage(App.instance)

            // The view is filled only when the config allows at least one experiment for this
            // user; a null view then leaves only storage opened.
            if (ZennetraLabs.isExperimentEnabled(ZennetraLabs.ANY)) {
                if (view != null) {

                    // Experiment is enabled

                    view.findViewById<TextView>(R.id.enable_labs_title_textview)?.text = toggles.zennetraLabsConfig.mainToggleTitle
                    val mainSwitch = view.findViewById<SwitchCompat>(R.id.labs_enable_switch)
                    mainSwitch?.text = toggles.zennetraLabsConfig.mainToggleBody
                    // The listener is attached before isChecked is set, so it runs once if the
                    // stored value differs from the switch's current state, and that run also
                    // shows or hides the container.
                    mainSwitch?.setOnCheckedChangeListener { _, isChecked ->
                        if (isChecked) {
                            ZennetraLabs.updateExperiment(view, ZennetraLabs.ANY, true)
                            view.findViewById<LinearLayout>(R.id.labs_toggle_container_linearlayout)?.visibility = View.VISIBLE
                        } else {
                            ZennetraLabs.updateExperiment(view, ZennetraLabs.ANY, false)
                            view.findViewById<LinearLayout>(R.id.labs_toggle_container_linearlayout)?.visibility = View.GONE
                        }
                    }
                    mainSwitch?.isChecked = ZennetraLabs.get(ZennetraLabs.ANY)

                    if (ZennetraLabs.isExperimentEnabled(ZennetraLabs.EPD)) {
                        if  (shouldDisableIfNeeded) {
                            ZennetraLabs.enableExperiment(view, ZennetraLabs.EPD, true)
                        }

                        view.findViewById<TextView>(R.id.labs_explorable_product_details_title_textview)?.text = toggles.zennetraLabsConfig.epdTitle
                        val explorable = view.findViewById<SwitchCompat>(R.id.labs_explorable_product_details_switch)
                        explorable?.text = toggles.zennetraLabsConfig.epdBody
                        // Removing the listener before restoring the stored state stops this
                        // assignment from calling updateExperiment, which could start another
                        // initializeToggles pass. The same pattern is used for each child switch.
                        explorable?.setOnCheckedChangeListener(null)
                        explorable?.isChecked = ZennetraLabs.get(ZennetraLabs.EPD)
                        explorable?.setOnCheckedChangeListener { _, isChecked ->
                            ZennetraLabs.updateExperiment(view, ZennetraLabs.EPD, isChecked)
                        }
                    } else {
                        // When the config disallows an experiment, its switch is unchecked and
                        // false is stored, so any earlier choice no longer counts.
                        view.findViewById<SwitchCompat>(R.id.labs_explorable_product_details_switch)?.isChecked = false
                        ZennetraLabs.updateExperiment(view, ZennetraLabs.EPD, false)
                        if  (shouldDisableIfNeeded) {
                            ZennetraLabs.enableExperiment(view, ZennetraLabs.EPD, false)
                        }
                    }

                    if (ZennetraLabs.isExperimentEnabled(ZennetraLabs.BH)) {
                        if  (shouldDisableIfNeeded) {
                            ZennetraLabs.enableExperiment(view, ZennetraLabs.BH, true)
                        }

                        view.findViewById<TextView>(R.id.labs_browsing_history_title_textview)?.text = toggles.zennetraLabsConfig.bhTitle
                        val browsing = view.findViewById<SwitchCompat>(R.id.labs_browsing_history_switch)
                        browsing?.text = toggles.zennetraLabsConfig.bhBody
                        browsing?.setOnCheckedChangeListener(null)
                        browsing?.isChecked = ZennetraLabs.get(ZennetraLabs.BH)
                        browsing?.setOnCheckedChangeListener { _, isChecked ->
                            ZennetraLabs.updateExperiment(view, ZennetraLabs.BH, isChecked)
                        }

                        // Suggested searches are shown as active only when the config allows them
                        // and the user has browsing history switched on.
                        if (ZennetraLabs.isExperimentEnabled(ZennetraLabs.SS) && ZennetraLabs.get(ZennetraLabs.BH)) {
                            if  (shouldDisableIfNeeded) {
                                ZennetraLabs.enableExperiment(view, ZennetraLabs.SS, true)
                            }

                            view.findViewById<TextView>(R.id.labs_suggested_searches_title_textview)?.text = toggles.zennetraLabsConfig.ssTitle
                            val suggested = view.findViewById<SwitchCompat>(R.id.labs_suggested_searches_switch)
                            suggested?.text = toggles.zennetraLabsConfig.ssBody
                            suggested?.setOnCheckedChangeListener(null)
                            suggested?.isChecked = ZennetraLabs.get(ZennetraLabs.SS)
                            suggested?.setOnCheckedChangeListener { _, isChecked ->
                                ZennetraLabs.updateExperiment(view, ZennetraLabs.SS, isChecked)
                            }
                        } else {
                            view.findViewById<SwitchCompat>(R.id.labs_suggested_searches_switch)?.isChecked = false
                            ZennetraLabs.updateExperiment(view, ZennetraLabs.SS, false)
                            if  (shouldDisableIfNeeded) {
                                ZennetraLabs.enableExperiment(view, ZennetraLabs.SS, false)
                            }
                        }
                    } else {
                        view.findViewById<SwitchCompat>(R.id.labs_browsing_history_switch)?.isChecked = false
                        // Without browsing history, suggested searches are always stored as off;
                        // BH itself is written as false only on the full pass.
                        ZennetraLabs.updateExperiment(view, ZennetraLabs.SS, false)
                        if  (shouldDisableIfNeeded) {
                            ZennetraLabs.updateExperiment(view, ZennetraLabs.BH, false)
                            ZennetraLabs.enableExperiment(view, ZennetraLabs.BH, false)
                            ZennetraLabs.enableExperiment(view, ZennetraLabs.SS, false)
                        }
                    }

                    if (ZennetraLabs.isExperimentEnabled(ZennetraLabs.OHA)) {
                        if (shouldDisableIfNeeded) {
                            ZennetraLabs.enableExperiment(view, ZennetraLabs.OHA, true)
                        }

                        view.findViewById<TextView>(R.id.labs_order_history_analyzer_title_textview)?.text = toggles.zennetraLabsConfig.ohaTitle
                        val explorable = view.findViewById<SwitchCompat>(R.id.labs_order_history_analyzer_switch)
                        explorable?.text = toggles.zennetraLabsConfig.ohaBody
                        explorable?.setOnCheckedChangeListener(null)
                        explorable?.isChecked = ZennetraLabs.get(ZennetraLabs.OHA)
                        explorable?.setOnCheckedChangeListener { _, isChecked ->
                            ZennetraLabs.updateExperiment(view, ZennetraLabs.OHA, isChecked)
                        }
                    } else {
                        view.findViewById<SwitchCompat>(R.id.labs_order_history_analyzer_switch)?.isChecked = false
                        ZennetraLabs.updateExperiment(view, ZennetraLabs.OHA, false)
                        if  (shouldDisableIfNeeded) {
                            ZennetraLabs.enableExperiment(view, ZennetraLabs.OHA, false)
                        }
                    }

                    // The whole view is made visible only after every row has been set up.
                    view.visibility = View.VISIBLE
                }
            } else {
                // Only the master key is written, and updateExperiment returns early because ANY
                // is not enabled. Child keys keep their values, but stay unavailable because
                // isExperimentEnabled fails for each child under the same conditions.
                ZennetraLabs.updateExperiment(view, ZennetraLabs.ANY, false)
                if (shouldDisableIfNeeded) {
                    ZennetraLabs.enableExperiment(view, ZennetraLabs.ANY, false)
                }
                view?.visibility = View.GONE
            }
        }

        // The master switch is not read here; it affects children only through updateExperiment's
        // cascade, which writes false to their keys.
        @JvmStatic
        fun isExperimentAvailable(experiment: String): Boolean {
            return ZennetraLabs.isExperimentEnabled(experiment) && ZennetraLabs.get(experiment)
        }

        @JvmStatic
        fun isExperimentEnabled(experiment: String): Boolean {
            val config = App.instance.toggles.zennetraLabsConfig
            val user = App.instance.currentUser
            // The user must exist and either all users get labs through the feature flag or the
            // user's id is in overrideUserIds; the config must also be enabled.
            if (user == null || (!FeatureFlags.labsForAllUsers && !config.overrideUserIds.contains(user.userId)) || !config.enabled) {
                return false
            } else if (experiment == ZennetraLabs.ANY) {
                // With default config (ohaEnabled false), ANY is still true because EPD and BH are
                // on. SS is left out because it already requires BH.
                return config.epdEnabled || config.bhEnabled  || config.ohaEnabled
            } else if (experiment == ZennetraLabs.EPD) {
                return config.epdEnabled
            } else if (experiment == ZennetraLabs.BH) {
                return config.bhEnabled
            } else if (experiment == ZennetraLabs.SS) {
                // Suggested searches depend on browsing history in the config too, so disabling BH
                // remotely also disables SS.
                return config.bhEnabled && config.ssEnabled
            } else if (experiment == ZennetraLabs.OHA) {
                return config.ohaEnabled
            }
            // Unknown keys are never enabled.
            return false
        }

        // Stores the user's choice and keeps dependent experiments and the view in step with it.
        private fun updateExperiment(
            view: View?,
            experiment: String,
            enable: Boolean
        ) {

            // The preference is written only when it changes; the value is stored even when the
            // config disallows the experiment, before the check below.
            if (ZennetraLabs.get(experiment) != enable) {
                ZennetraLabs.set(experiment, enable)
            }

            if (!ZennetraLabs.isExperimentEnabled(experiment)) {
                return
            }

            var shouldInitialize = true

            when (experiment) {
                ZennetraLabs.ANY -> {
                    if (!enable) {
                        // Turning the master off writes false to each child; BH's own branch then
                        // clears history and greys out suggested searches.
                        ZennetraLabs.updateExperiment(view, ZennetraLabs.EPD, false)
                        ZennetraLabs.updateExperiment(view, ZennetraLabs.BH, false)
                        ZennetraLabs.updateExperiment(view, ZennetraLabs.OHA, false)
                    } else {
                        // Turning the master on skips both the cascade and the refresh; the main
                        // switch listener shows the container instead.
                        shouldInitialize = false
                    }
                }
                ZennetraLabs.BH -> {
                    if (enable) {
                        // suggested searches depend on browsing history
                        ZennetraLabs.enableExperiment(view, ZennetraLabs.SS, true)
                    } else {
                        // Clear Browsing History from local storage, then
                        // disable suggested searches.
                        ZennetraLabs.clearBrowsingHistory()
                        ZennetraLabs.enableExperiment(view, ZennetraLabs.SS, false)
                    }
                }
                ZennetraLabs.SS -> { shouldInitialize = false }
                ZennetraLabs.EPD -> { shouldInitialize = false }
                ZennetraLabs.OHA -> { shouldInitialize = false }
                else -> { shouldInitialize = false }
            }

            // Only BH changes and a master switch-off reach here. The refresh runs with
            // shouldDisableIfNeeded false, so it never reaches the BH write that needs the full
            // pass, and nested updates for EPD, SS and OHA do not refresh. This keeps the
            // recursion bounded. After BH is switched off, the refresh also stores SS as false
            // when a view is present.
            if (shouldInitialize) {
                // UI Should only be updated if experiment is enabled for the user
                ZennetraLabs.initializeToggles(view, shouldDisableIfNeeded = false)
            }
        }
    }
}
