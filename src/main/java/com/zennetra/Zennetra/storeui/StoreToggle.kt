package com.zennetra.Zennetra.storeui

import android.content.Context
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.analytics.AnalyticsTracker
import com.zennetra.Zennetra.model.Address
import com.zennetra.Zennetra.model.Store
import com.zennetra.Zennetra.util.UITools

/**
 * Store Toggle helper.
 */
internal class StoreToggle {

    /**
     * Store toggle listener.
     */
    fun interface ToggleListener {

        /**
         * Action on toggle state change.
         */
        fun onToggled(enabled: Boolean)
    }

    /**
     * Store toggle static helpers.
     */
    companion object StoreToggleOps {

        /**
         * Don't show toggle if excluded.
         */
        private val excludedStates = listOf(
            Address.STATES.NEW_YORK.code
        )

        /**
         * True if toggle has been handled as pending.
         */
        var pendingToggle = false

        /**
         * The helpers themselves, for callers that read `StoreToggle.ops`.
         */
        val ops: StoreToggleOps get() = this

        /**
         * Analytics "your store" fields: eligible, active, the sticky IDs and more stores available.
         */
        val viewMode: Boolean get() = shouldShowToggle()
        val isStoreSelected: Boolean get() = cartMatchesSelection()
        val selectedStoreName: String get() = stickyStoreIds()
        val storeCount: Boolean get() = moreStoresAvailable

        /**
         * True while a store list shows its "show more" button (more stores than shown).
         */
        private var moreStoresAvailable = false

        fun onShowMoreVisibilityChanged(show: Boolean) {
            moreStoresAvailable = show
        }

        /**
         * Returns sticky store IDs, comma separated.
         */
        fun stickyStoreIds(): String {
            // Facets with a null value add an empty entry, so IDs 12, null and 34 give "12,,34".
            // No sticky facets give "".
            return App.get().getStickyFacetsByKey("sid", true).joinToString(",") {
                it.value ?: ""
            }
        }

        /**
         * True if selected state is not among excluded states.
         */
        @JvmStatic
        fun isStateExcluded(): Boolean {

            val state = App.get().deliveryAddress?.state

            // Returns false for a missing or empty state and for listed states, and true
            // otherwise. shouldShowToggle treats true as meaning the toggle may show.
            return when {
                state.isNullOrEmpty() -> false
                excludedStates.contains(state) -> false
                else -> true
            }
        }

        /**
         * True if user has more than one store saved.
         */
        fun hasMultipleSavedStores(): Boolean {
            return App.get().activeStores.size > 1
        }

        /**
         * True if the cart store list and the selected store list are the same.
         */
        fun cartMatchesSelection(): Boolean {

            val cartStores = App.get().cart.stores
            val selectedStores = App.get().selectedStores

            // Empty lists never match. The size check plus the membership loop below compare by
            // storeId only, so cart duplicates are not counted separately; for example, cart [1,
            // 1] against selection [1, 2] matches.
            if ((cartStores.isEmpty()) || (selectedStores.isEmpty()) || (cartStores.size != selectedStores.size)) {
                return false
            }

            for (store in cartStores) {
                if (!selectedStores.any { it.storeId == store.storeId }) {
                    return false
                }
            }

            return true
        }

        /**
         * Display toggle only when the user's state is not excluded and has more than one store saved.
         */
        fun shouldShowToggle(): Boolean {

            return isStateExcluded() && hasMultipleSavedStores()
        }

        /**
         * Removing "sid" first means the cart stores replace any saved store filter rather than
         * adding to it. Enabling with an empty cart clears the filter, the same as disabling.
         */
        @JvmStatic
        fun saveStoreSelection(enabled: Boolean, selectedStore: Store? = null) {

            val cartStores = App.get().cart.stores

            if (enabled && cartStores.isNotEmpty()) {

                // turn off saved filters
                App.get().removeFacetByKey("sid")

                if (selectedStore != null) {
                    // add only the given store
                    App.get().setFacetOption(
                        "sid",
                        selectedStore.storeId.toString(),
                        selectedStore.name,
                        true
                    )
                } else {
                    // multiple stores scenario
                    for (store in cartStores) {
                        // for each store in cart, turn on its filter
                        App.get().setFacetOption(
                            "sid",
                            store.storeId.toString(),
                            store.name,
                            true
                        )
                    }
                }
            } else {
                // otherwise clear the store filter
                App.get().removeFacetByKey("sid")
            }
        }

        /**
         * Toggle switched by the user on a screen: saves the cart stores as the filter, or clears it.
         */
        fun applyToggle(enabled: Boolean) = saveStoreSelection(enabled)

        /**
         * Selects one store (e.g. a cart message's store) as the filter.
         */
        @JvmStatic
        fun updateStoreSelection(enabled: Boolean, store: Store?) = saveStoreSelection(enabled, store)

        /**
         * Bind store toggle to UI components.
         *
         * @param context Context
         * @param screenName Screen name
         * @param handler Toggle change handler
         * @param toggle The store toggle
         */
        fun bindStoreToggle(
            context: Context,
            screenName: String,
            handler: ToggleListener,
            toggle: CardView?
        ) {

            // Screens without the toggle view pass null, and nothing is bound.
            if (toggle == null) {
                return
            }

            val title: TextView? = toggle.findViewById(R.id.store_toggle_title)
            val switch: SwitchCompat? = toggle.findViewById(R.id.store_toggle_switch)

            // get the cart stores
            val cartStores = App.get().cart.stores

            // create a list of cart store IDs (for analytics)
            val storeIds = ArrayList<String>()
            for (store in cartStores) {
                // The IDs are captured by the title and switch listeners, so they reflect the cart
                // at bind time, not at click time.
                storeIds.add("" + store.storeId)
            }

            // check the qualifications so we know whether to show the toggle
            if (!shouldShowToggle() || cartStores.isEmpty()) {

                // if any of the scopes are false, hide the component and all of its subcomponents
                toggle.visibility = View.GONE
                title?.visibility = View.GONE
                switch?.visibility = View.GONE
            } else {

                // True when every cart store is selected. It decides the checked state, while the
                // store count picks the single or multiple strings.
                val isMulti = cartMatchesSelection()
                val label: String
                val bodyText: String
                // Runs only when the dialog button is pressed and logs the tooltip as closed
                // (false). Opening it logs true in showStoreModal.
                val closeRunnable = { AnalyticsTracker.trackHelpTooltip(context, screenName, false, storeIds) }

                // clear the listener so setting the checked state doesn't trigger it
                switch?.setOnCheckedChangeListener(null)

                if (isMulti) {
                    switch?.isChecked = true
                    // cartStores is non-empty in this branch, so index 0 exists.
                    if (cartStores.size == 1) {
                        label = context.getString(R.string.your_store_single_toggle_on, cartStores[0].name)
                        bodyText = context.getString(R.string.your_store_single_modal_on_body)
                    } else {
                        label = context.getString(R.string.your_store_multiple_toggle_on)
                        bodyText = context.getString(R.string.your_store_multiple_modal_on_body)
                    }
                } else { // cart store doesn't match selected store
                    switch?.isChecked = false
                    if (cartStores.size == 1) {
                        label = context.getString(R.string.your_store_single_toggle_off, cartStores[0].name)
                        bodyText = context.getString(R.string.your_store_single_modal_off_body)
                    } else {
                        label = context.getString(R.string.your_store_multiple_toggle_off)
                        bodyText = context.getString(R.string.your_store_multiple_modal_off_body)
                    }
                }

                title?.text = label
                title?.setOnClickListener {
                    showStoreModal(context, screenName, storeIds, bodyText, closeRunnable, it)
                }

                // set up the switch to respond to user interaction when the switch value changes
                switch?.setOnCheckedChangeListener { button, checked ->
                    onStoreToggled(handler, context, screenName, storeIds, button, checked)
                }

                // make sure it's all shown
                toggle.visibility = View.VISIBLE
                title?.visibility = View.VISIBLE
                switch?.visibility = View.VISIBLE
            }
        }

        /**
         * Show store modal
         */
        private fun showStoreModal(context: Context, screenName: String, storeIds: ArrayList<String>, storeModalBodyText: String, closeRunnable: () -> Unit, extra: View) {

            AnalyticsTracker.trackHelpTooltip(context, screenName, true, storeIds)

            UITools.showDialogTextButton(
                context,
                context.getString(R.string.your_store_modal_title),
                storeModalBodyText,
                "OK"
            ) {
                closeRunnable()
            }
        }

        /**
         * Process toggle state change.
         */
        private fun onStoreToggled(handler: ToggleListener, context: Context, screenName: String, storeIds: ArrayList<String>, button: CompoundButton, checked: Boolean) {

            // only react to changes made by the user
            if (button.isPressed) {
                handler.onToggled(checked)
                AnalyticsTracker.trackStoreToggle(context, screenName, checked, storeIds)
            }
        }
    }
}
