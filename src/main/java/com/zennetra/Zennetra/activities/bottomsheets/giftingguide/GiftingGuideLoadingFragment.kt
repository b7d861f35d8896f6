/*
 * Shows a loading bottom sheet that turns the gifting guide's earlier choices into a faceted
 * catalog query and routes on the outcome. Once the view exists, a coroutine tied to the view
 * lifecycle builds facets from the shared view model's category ids and price bounds, requests a
 * page size of 50 on the IO dispatcher, and then handles the result on the main thread. A
 * non-empty item list is stored back in the shared view model before navigating to the share
 * screen. An empty or null list, or a Left result, shows a toast and pops the back stack. The
 * repository must be injected in onAttach before onViewCreated uses it.
 */
package com.zennetra.Zennetra.activities.bottomsheets.giftingguide

import dagger.hilt.android.internal.managers.FragmentComponentManager
import android.content.Context
import com.zennetra.Zennetra.analytics.Analytics
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import base.BaseBottomSheetFragment
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.model.CatalogResponse
import com.zennetra.Zennetra.model.Facet
import com.zennetra.Zennetra.repository.ProductRepository
import com.zennetra.Zennetra.util.Either
import com.zennetra.Zennetra.util.UITools
import databinding.GiftingGuideLoadingBinding
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import viewmodel.GiftingGuideSubcategoryViewModel

class GiftingGuideLoadingFragment : BaseBottomSheetFragment() {

    /**
     * Non-null only between onCreateView and onDestroy; reading getBinding outside that window
     * makes checkNotNull throw IllegalStateException.
     */
    private var binding: GiftingGuideLoadingBinding? = null
    private val getBinding: GiftingGuideLoadingBinding
        get() = checkNotNull(binding)

    // Shared with the parent fragment so the selections made earlier in the guide are visible here
    private val viewModel: GiftingGuideSubcategoryViewModel by viewModels({ requireParentFragment() })

    /**
     * Set by inject during onAttach, so reading it before attach throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var productRepository: ProductRepository

    /** The fragment component's inject step for this class (FragmentEntryPoint implements it). */
    interface Injector {
        fun inject(fragment: GiftingGuideLoadingFragment)
    }

    /**
     * Injection runs right after super.onAttach, so the repository is ready before any view
     * callback; the cast throws ClassCastException if the generated component does not implement
     * Injector.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (FragmentComponentManager(this).generatedComponent() as Injector).inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        binding = GiftingGuideLoadingBinding.inflate(inflater, container, false)
        return getBinding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analytics.trackGiftingGuideScreen(Analytics.GiftingGuideScreen.LOADING)

        val navController = findNavController()

        getBinding.closeButton.setOnClickListener { onCloseClick(it) }

        // Scoped to the view lifecycle, so the request is cancelled if the view is destroyed
        // first, and no toast or navigation follows.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            val result = withContext(Dispatchers.IO) {
                // One facet per selected id; for example, ids 3 and 7 give Facet("cid","3") and
                // Facet("cid","7"), and no selection gives none.
                val categoryFacets = viewModel.selectedCategoryIds().map {
                    Facet("cid", it.toString())
                }
                val postalCodeFacet = listOf(
                    Facet(
                        "p",
                        viewModel.minPrice(),
                        viewModel.maxPrice()
                    )
                )
                // Category facets come first, then the single price facet, so two selected ids
                // give a list of three facets.
                val facets = categoryFacets + postalCodeFacet
                // Latitude and longitude are passed as null when the app has no current address.
                val catalogResponse = CatalogResponse(facets = ArrayList(facets), latitude = App.get().currentAddress?.latitude, longitude = App.get().currentAddress?.longitude)
                val pageSize = 50
                productRepository.getFacetedCatalog(
                    catalog = catalogResponse,
                    perPage = pageSize,
                    uuid = App.get().advertiserId
                )
            }

            // Every branch leaves this screen, either forward to share or back off the stack, so
            // the loader never stays shown after the request returns.
            when (result) {
                is Either.Right -> {
                    val response = result.value
                    val catalogItems = response.catalogItems
                    // When catalogItems is null, the no-match toast is shown and the sheet
                    // leaves this loading screen.
                    if (catalogItems != null) {
                        if (catalogItems.isNotEmpty()) {
                            // Result isn't null, and isn't empty. Seems like a good result.
                            viewModel.updateCatalogItems(catalogItems)
                            // The items are stored in the shared view model first, so they are
                            // already in place when the share screen is created.
                            navController.navigate(R.id.action_giftingGuideLoadingFragment_to_giftingGuideShareFragment)
                        } else {
                            // Result is empty :(
                            UITools.longToast(getString(R.string.gifting_guide_no_match_txt))
                            navController.popBackStack()
                        }
                    } else {
                        UITools.longToast(getString(R.string.gifting_guide_no_match_txt))
                        navController.popBackStack()
                    }
                }
                is Either.Left -> {
                    // Something went wrong :(
                    UITools.longToast(getString(R.string.error_something_is_wrong))
                    navController.popBackStack()
                }
            }
        }
    }

    /**
     * Closes the whole sheet; the view lifecycle scope then cancels any request that is still
     * running.
     */
    private fun onCloseClick(view: View) {
        dismiss()
    }
}
