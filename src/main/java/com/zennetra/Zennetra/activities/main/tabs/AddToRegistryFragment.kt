/*
 * Shows registry shelves in a paged grid and loads more pages when the adapter asks for them.
 * onViewCreated requests the first page, then collects the view model's uiState and passes the
 * shelf list and done-loading flag to showShelves. showShelves picks the loading, empty or content
 * state and rebuilds the adapter's item list. The binding is created in onCreateView and cleared
 * in onDestroyView, and it is only read between those two calls.
 */
package com.zennetra.Zennetra.activities.main.tabs

import databinding.AddToRegistryBinding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.zennetra.Zennetra.R
import adapters.CatalogGridAdapter
import com.zennetra.Zennetra.model.ShelvesResponse
import com.zennetra.Zennetra.util.CatalogDisplayItem
import com.zennetra.Zennetra.util.toDisplayUi
import com.zennetra.Zennetra.viewmodels.AddToRegistryViewModel

import kotlinx.coroutines.launch

import com.zennetra.Zennetra.analytics.Analytics
import com.zennetra.Zennetra.analytics.ImpressionTracker

class AddToRegistryFragment : ReviewedListFragment() {

    private var _binding: AddToRegistryBinding? = null
    private val binding get() = _binding!!

    private val viewModel: AddToRegistryViewModel by viewModels()

    override fun screenName() = "Add to Registry"

    override fun onTabSelected(isFirstSelect: Boolean) {
        // The safe calls make a tab selection that arrives while there is no view do nothing.
        _binding?.registryShelvesRecycler?.scrollToPosition(0)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = AddToRegistryBinding.inflate(inflater, container, false)
        // The adapter's callback asks the view model for the next shelf page, so paging is driven
        // from the grid.
        binding.registryShelvesRecycler.adapter =
            CatalogGridAdapter {
                viewModel.getNextRegistryShelfPage()
            }.apply {
                attachTo(binding.registryShelvesRecycler)
            }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Recorded impressions are cleared on every resume.
        ImpressionTracker.clearImpressions()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.getNextRegistryShelfPage()

        // repeatOnLifecycle stops collecting below STARTED and restarts at STARTED, so the binding
        // is not updated while the view is stopped.
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { uiState ->
                    with(binding) {
                        showShelves(uiState.registryShelves, uiState.doneLoading)
                    }
                }
            }
        }
    }

    private fun showShelves(shelves: List<ShelvesResponse.Shelf>?, isDoneLoading: Boolean) {
        when {
            // A null list means no shelves yet, so only the spinner is shown.
            shelves == null -> {
                binding.content.visibility = View.GONE
                binding.emptyState.visibility = View.GONE
                binding.loading.visibility = View.VISIBLE
            }
            shelves.isEmpty() -> {
                binding.content.visibility = View.GONE
                binding.emptyState.visibility = View.VISIBLE
                binding.loading.visibility = View.GONE

                binding.emptyText.text = getString(R.string.add_to_registry_empty_state)

            }
            else -> {
                binding.content.visibility = View.VISIBLE
                binding.emptyState.visibility = View.GONE
                binding.loading.visibility = View.GONE

                val displayItems = mutableListOf<CatalogDisplayItem>()
                // The header item always comes first, built with an empty string.
                displayItems.add(CatalogDisplayItem.RegistryHeaderUi(""))
                // Each shelf becomes a ShelfUi: a null name becomes "", a null isSponsored becomes
                // false and null catalogItems give no items. Product clicks open the product page
                // with the second string passed as null. Favorite taps are tracked, and registry
                // removal is tracked only when the flag is false.
                displayItems.addAll(shelves.map { shelf ->
                    CatalogDisplayItem.ShelfUi(
                        shelf.name ?: "", shelf.isSponsored ?: false,
                        shelf.catalogItems?.toDisplayUi(requireContext(), screenName(),
                            screenName(),
                            { i, s1, s2, s3, s4 ->
                                mainActivity?.openProductPage(i, s1, null, s3, s4)
                            },
                            { screen, b, s1, s2 ->
                                Analytics.trackFavorite(screen, s2, b)
                            },
                            { screen, b, s1, s2 ->
                                if (!b) Analytics.trackRemoveFromRegistry(s2, false)
                            }) ?: emptyList()
                    )
                })

                // While more pages remain, a loading row is added at the end. For example, two
                // shelves that are not done loading give four items: header, two shelves, loader.
                if (!isDoneLoading) {
                    displayItems.add(CatalogDisplayItem.LoadingProgressUi)
                }

                (binding.registryShelvesRecycler.adapter as CatalogGridAdapter).updateItems(
                    screenName(),
                    displayItems
                )
            }
        }
    }

    companion object {
    }
}
