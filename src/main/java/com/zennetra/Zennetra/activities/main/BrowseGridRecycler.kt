/*
 * A RecyclerView that hides itself and shows an empty-state layout when it has nothing to show.
 * setEmptyView finds two child panels inside the given view, and setFragment supplies the fragment
 * the empty check depends on. updateEmptyViewVisibility reads count and tab state from the adapter
 * and picks the plain empty panel, a search-results message or a top-category message. Both
 * message panels call the fragment's onPageSelected, and the top-category message can be tapped to
 * refresh the fragment. Nothing here listens for adapter changes, so callers must run
 * updateEmptyViewVisibility themselves.
 */
package com.zennetra.Zennetra.activities.main

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.activities.main.tabs.BaseFragment
import com.zennetra.Zennetra.adapters.BrowseGridAdapter

class BrowseGridRecycler @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = R.attr.recyclerViewStyle) : RecyclerView(context, attrs, defStyle) {
    private var fragment: BaseFragment? = null
    private var emptyView: View? = null
    private var normalEmptyView: View? = null
    private var emptyWithProductsView: View? = null
    private var emptyWithProductsText: TextView? = null

    /*
     * Convenience method to abstract null check, remove double ?s from
     * call-sites
     */
    private fun setViewVisibility(v: View?, vis: Int) {
        if (v != null) {
            v.visibility = vis
        }
    }

    /**
     * Wired only by showEmptyTopCategory; showEmptySearchResults removes it again.
     */
    private fun onEmptyViewClicked(v: View) {
        if (fragment != null) {
            fragment!!.refresh()
        }
    }

    /*
     * Queries the adapter directly for its item count, tab state and
     * position to pick the matching empty view.
     */
    fun updateEmptyViewVisibility() {
        // Does nothing until both an empty view and an adapter are set.
        if (emptyView != null && adapter != null) {

            val show2: Int
            val searchTabActive: Boolean
            val top_category_id: Int
            // BrowseGridAdapter supplies its catalog count, tab state and tab position. Other
            // adapters use itemCount with no active tab and position -1, which leads to the normal
            // empty view.
            if (adapter is BrowseGridAdapter) {
                show2 = (adapter as BrowseGridAdapter).countCatalogItems()
                searchTabActive = (adapter as BrowseGridAdapter).isTabActive
                top_category_id = (adapter as BrowseGridAdapter).tabPosition
            } else {
                show2 = if (adapter == null) 0 else adapter!!.itemCount
                searchTabActive = false
                top_category_id = -1
            }

            // Both zero items and the fragment's isAdapterEmpty are required. Without a fragment, the
            // list always stays visible.
            if (show2 == 0 && fragment != null && fragment!!.isAdapterEmpty()) {
                visibility = View.INVISIBLE
                setViewVisibility(emptyView, View.VISIBLE)
                if (searchTabActive) {
                    showEmptySearchResults()
                } else if (2 <= top_category_id && top_category_id <= 5) {
                    showEmptyTopCategory(top_category_id)
                } else {
                    showNormalEmptyView()
                }
            } else {
                // Hides both inner panels as well as their container, so a later empty state
                // starts from a known state.
                visibility = View.VISIBLE
                setViewVisibility(emptyView, View.INVISIBLE)
                setViewVisibility(normalEmptyView, View.INVISIBLE)
                setViewVisibility(emptyWithProductsView, View.INVISIBLE)
            }
        }
    }

    val isEmptyViewVisible: Boolean
        get() = emptyView != null && emptyView!!.visibility == View.VISIBLE

    fun showNormalEmptyView() {
        setViewVisibility(normalEmptyView, View.VISIBLE)
        setViewVisibility(emptyWithProductsView, View.INVISIBLE)
    }

    fun showEmptySearchResults() {
        setViewVisibility(normalEmptyView, View.INVISIBLE)
        setViewVisibility(emptyWithProductsView, View.VISIBLE)

        // A non-empty emptySearchString from the toggles replaces the default empty-search
        // resource text.
        val emptySearchObfuscation = App.get().toggles.emptySearchString
        if (emptySearchObfuscation != null && emptySearchObfuscation.isNotEmpty()) {
            emptyWithProductsText?.text = emptySearchObfuscation
        } else {
            emptyWithProductsText?.text = App.get().getString(R.string.browse_empty_search_results)
        }

        // The same TextView is shared with the top-category message, so its refresh click listener
        // is removed here.
        emptyWithProductsText?.setOnClickListener(null as View.OnClickListener?)

        if (fragment != null) {
            fragment!!.onPageSelected()
        }
    }

    fun showEmptyTopCategory(top_category_id: Int) {
        setViewVisibility(normalEmptyView, View.INVISIBLE)
        setViewVisibility(emptyWithProductsView, View.VISIBLE)

        var katname: String
        when (top_category_id) {
            2 -> katname = "beer"
            3 -> katname = "wine"
            4 -> katname = "liquor"
            5 -> katname = "extras"
            else -> katname = "uhh"
        }

        // Formats the category name into the resource string and renders its HTML markup.
        emptyWithProductsText?.text = Html.fromHtml(App.get().getString(R.string.browse_empty_topcat_results, katname))
        emptyWithProductsText?.setOnClickListener { v -> onEmptyViewClicked(v) }

        if (fragment != null) {
            fragment!!.onPageSelected()
        }
    }

    /**
     * Set the view to show if the internal `Adapter` is empty.
     */
    fun setEmptyView(v: View?) {
        // With a null view every panel reference becomes null, and updateEmptyViewVisibility then
        // does nothing.
        emptyView = v
        normalEmptyView = v?.findViewById(R.id.browse_normal_empty_view)
        emptyWithProductsView = emptyView?.findViewById(R.id.browse_empty_with_products)

        val emptySearchObfuscation = App.get().toggles.emptySearchString
        emptyWithProductsText = emptyView?.findViewById(R.id.browse_empty_with_products_text)

        // Sets the toggle text as soon as the panel is attached; showEmptySearchResults applies it
        // again when shown.
        if (emptySearchObfuscation != null && emptySearchObfuscation.isNotEmpty()) {
            emptyWithProductsText?.text = emptySearchObfuscation
        }
    }

    /**
     * While this is null, updateEmptyViewVisibility never hides the list.
     */
    fun setFragment(f: BaseFragment?) {
        fragment = f
    }

    companion object {
        private val TAG = BrowseGridRecycler::class.java.name
    }


}
