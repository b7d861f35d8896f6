/*
 * Shows a shared registry's catalog items as a list on a tab page. The registry id is read from
 * the fragment arguments and handed to the activity-scoped view model, whose UI state is collected
 * while the view is at least started. Each state becomes one of three screens: a loading indicator
 * when the items are null, an empty message when the list is empty, or a header followed by one
 * product row per item. Tapping a row opens that product's page through the main activity. The
 * binding exists only between onCreateView and onDestroyView.
 */
package com.zennetra.Zennetra.activities.main.tabs

import adapters.RegistryAdapter
import adapters.RegistryListItem
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.model.CatalogItem
import com.zennetra.Zennetra.util.NavTools
import com.zennetra.Zennetra.util.Size
import com.zennetra.Zennetra.util.getImageUrl
import com.zennetra.Zennetra.viewmodels.RegistryViewModel
import databinding.ViewRegistryBinding
import kotlinx.coroutines.launch

class ViewRegistryFragment : ReviewedListFragment() {

    private var binding: ViewRegistryBinding? = null

    private val viewModelDelegate: RegistryViewModel by activityViewModels()

    /**
     * Stays empty when the arguments carry no id, and is then passed to openSharedRegistry
     * unchanged.
     */
    private var sharedRegistryId = ""

    override val screenTitle: String
        get() = "Shared Registry"

    override fun onPageSelected(isSelected: Boolean) {
        // Returns to the top on every selection change. The binding!! call throws if the page is
        // selected while no view exists.
        binding!!.recyclerView.scrollToPosition(0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        sharedRegistryId = arguments?.getString(NavTools.EXTRA_SHARED_REGISTRY_ID) ?: ""
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val fragmentBinding = ViewRegistryBinding.inflate(inflater, container, false)

        with(fragmentBinding.recyclerView) {
            adapter = RegistryAdapter()

            // The cast assumes the layout sets a LinearLayoutManager, and the divider follows its
            // orientation.
            val layoutManager = layoutManager as LinearLayoutManager
            addItemDecoration(DividerItemDecoration(context, layoutManager.orientation))
        }

        binding = fragmentBinding

        return fragmentBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Cleared so the fragment does not keep the destroyed view tree alive.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs on every view creation, so a view rebuilt from the back stack opens the registry
        // again.
        viewModelDelegate.openSharedRegistry(sharedRegistryId)

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and restarts on return,
            // re-rendering from the current state.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModelDelegate.sharedRegistryUiState.collect { state ->
                    renderRegistry(state.catalogItems, state.firstName)
                }
            }
        }
    }

    // A null list means the registry is still loading.
    private fun renderRegistry(catalogItems: List<CatalogItem>?, firstName: String) {
        if (catalogItems == null) {
            binding!!.listContainer.visibility = View.GONE
            binding!!.emptyState.visibility = View.GONE
            binding!!.loadingIndicator.visibility = View.VISIBLE
        } else if (catalogItems.isNotEmpty()) {
            binding!!.listContainer.visibility = View.VISIBLE
            binding!!.emptyState.visibility = View.GONE
            binding!!.loadingIndicator.visibility = View.GONE

            // Three items give the plural string with the count 3, and exactly one item gives the
            // singular string.
            val subtitle = if (catalogItems.size > 1) {
                getString(R.string.view_registry_item_count_multiple, catalogItems.size)
            } else {
                getString(R.string.view_registry_item_count_single)
            }

            // The header is always at position 0, and the products follow in catalog order.
            val items = listOf(RegistryListItem.Header(getString(R.string.view_registry_title, firstName), subtitle)) +
                    catalogItems.map { catalogItem ->
                        RegistryListItem.Product(
                            catalogItemId = catalogItem.catalogItemId,
                            imageUrl = catalogItem.imageUrl.getImageUrl(Size.THUMB),
                            name = catalogItem.name,
                            isSelected = false,
                            onClick = ::openCatalogItem
                        )
                    }

            (binding!!.recyclerView.adapter as? RegistryAdapter)?.submitList(items)
        } else {
            binding!!.listContainer.visibility = View.GONE
            binding!!.emptyState.visibility = View.VISIBLE
            binding!!.loadingIndicator.visibility = View.GONE
            binding!!.emptyStateText.text = getString(R.string.view_registry_empty_state)
        }
    }

    private fun openCatalogItem(catalogItemId: Int) {
        // When mainActivity is null, the tap does nothing.
        mainActivity?.openProductPage(catalogItemId, source = "registry")
    }
}
