/*
 * Shows a product's reviews with a rating summary and a sort spinner, using the activity-scoped
 * ProductDetailViewModel. The item name and starting sort come from the fragment arguments, and
 * loading begins in onViewCreated. One collector renders each reviewsState value into the header,
 * star summary, rating breakdown and review list. A second collector opens a chosen catalog item
 * through MainActivity after a 500 ms debounce. On each resume the saved sort is selected on the
 * spinner before its listener is attached, and later picks go through applySort, which stores the
 * sort and reloads.
 */
package com.zennetra.Zennetra.activities.productdetail

import analytics.Analytics
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.activities.main.MainActivity
import com.zennetra.Zennetra.model.CatalogItem
import com.zennetra.Zennetra.model.ProductReviews
import com.zennetra.Zennetra.util.NavTools
import com.zennetra.Zennetra.util.ReviewTools
import com.zennetra.Zennetra.util.State
import com.zennetra.Zennetra.util.UITools
import com.squareup.picasso.Picasso
import databinding.ProductReviewsBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import reviews.RatingsAdapter
import reviews.ReviewItem
import reviews.ReviewsPage

class ProductReviewsFragment : BaseScreenFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView, and the binding getter below throws
     * outside that window.
     */
    private var _binding: ProductReviewsBinding? = null
    private lateinit var recycler: RecyclerView
    private lateinit var adapter: ReviewsAdapter

    /**
     * Null when the arguments carry no sort; requestProductReviews then falls back to NEWEST, and
     * onResume selects spinner position 0.
     */
    private var sort: ReviewTools.Sort? = null

    override fun scrollToTop(hideList: Boolean) {
        recycler.scrollToPosition(0)
    }

    /**
     * Read once on first use; a missing argument gives an empty string, so trackingName becomes
     * "ProductReviews:".
     */
    private val itemName: String by lazy {
        arguments?.getString(NavTools.EXTRA_CATALOG_ITEM_NAME) ?: ""
    }

    override val trackingName: String
        get() = "ProductReviews:$itemName"

    private val binding get() = _binding!!

    /**
     * Scoped to the host activity, so the loaded state outlives this fragment's view and is shared
     * with other fragments of that activity.
     */
    private val viewModel: ProductDetailViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sort = arguments?.getSerializable(NavTools.EXTRA_PRODUCT_REVIEW_SORT) as ReviewTools.Sort?
        screenTitle = MainActivity.Section.TITLE
        // Runs only when mainActivity is non-null.
        mainActivity?.setToolbarTitle(itemName)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = ProductReviewsBinding.inflate(inflater, container, false)

        recycler = binding.productReviewsLayout.productReviewsRecycler
        adapter = ReviewsAdapter()
        recycler.adapter = adapter

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Entries follow Sort.values() order, while the listener in onResume maps positions 0 to 2
        // by hand, so both must keep the same order.
        binding.productReviewsLayout.productReviewsSortSpinner.adapter = ArrayAdapter(
            requireContext(),
            R.layout.spinner_base_borderless,
            R.id.spinner_text,
            ReviewTools.Sort.values().map { it.displayName }
        ).also { it.setDropDownViewResource(R.layout.spinner_dropdown) }

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and starts again on return, and
            // the flow's current value is then rendered again.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.reviewsState.collect {
                    when (it) {
                        is State.Error -> {
                            // On error only the loading indicator is hidden, and whatever was
                            // bound before stays on screen.
                            showLoading(false)
                        }
                        is State.Loading -> {
                            showLoading(true)
                        }
                        is State.Success -> {
                            val response = it.value

                            bindHeader(response.imageUrl)
                            bindRatingSummary(response.page.rating, response.page.ratingBreakdown)
                            submitReviewPage(response.page)

                            showLoading(false)
                        }
                        else -> Unit
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Only the last emission within 500 ms passes; two selections 200 ms apart open
                // just the second item.
                viewModel.catalogItemFlow.debounce(500).collect {
                    if (it.isSuccess) {
                        (it.valueOrNull as CatalogItem?)?.let { catalogItem ->
                            Analytics.logReviewsItemSelected(trackingName, "${catalogItem.catalogItemId}")
                            mainActivity?.openCatalogItem(catalogItem)
                        }
                    }
                }
            }
        }

        binding.productReviewsLayout.productReviewsRefreshButton.apply {
            // The manual refresh button is shown only in developer mode.
            visibility = if (App.getInstance().isDeveloperMode()) {
                View.VISIBLE
            } else {
                View.GONE
            }

            setOnClickListener {
                viewModel.refresh()
            }
        }

        // The first load uses the sort from the arguments, or NEWEST when it is null.
        requestProductReviews(sort)
    }

    override fun onPause() {
        super.onPause()
        // Paired with onPause so the view model is told when the screen leaves the foreground.
        viewModel.pause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped so the fragment holds no views after its view is destroyed.
        _binding = null
    }

    override fun onResume() {
        super.onResume()

        binding.productReviewsLayout.productReviewsSortSpinner.apply {
            // Remove listener first so we don't forcibly re-request reviews
            onItemSelectedListener = null
            // The stored sort's ordinal is used as the spinner position, for example
            // HIGHEST_RATING gives 1 and null gives 0, and it is applied with no animation while
            // no listener is attached.
            setSelection(sort?.ordinal ?: 0, false)
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Any position past 2 throws, so adding a Sort entry also needs a branch here.
                    val selectedSort = when (position) {
                        0 -> ReviewTools.Sort.NEWEST
                        1 -> ReviewTools.Sort.HIGHEST_RATING
                        2 -> ReviewTools.Sort.LOWEST_RATING
                        else -> throw IllegalArgumentException("Could not find selected sort")
                    }

                    applySort(selectedSort)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }
    }

    private fun bindHeader(imageUrl: String?) {
        binding.itemNameText.text = itemName

        // A null or blank URL shows the placeholder directly; otherwise Picasso shows the same
        // placeholder until the image arrives.
        if (imageUrl.isNullOrBlank()) {
            binding.itemImage.setImageResource(R.drawable.ic_placeholder_beer)
        } else {
            Picasso
                .get()
                .load(imageUrl)
                .placeholder(R.drawable.ic_placeholder_beer)
                .into(binding.itemImage)
        }
    }

    private fun submitReviewPage(page: ReviewsPage) {
        adapter.submitList(page.items)
        // Animates the layout after the new list is handed to the adapter.
        UITools.runLayoutAnimation(recycler)
    }

    private fun bindRatingSummary(rating: ProductReviews.Rating, items: List<ReviewItem>) {
        binding.productReviewsLayout.productReviewsStarLayout.let {
            ReviewTools.updateStarRatingView(it, rating.average)
        }

        binding.productReviewsLayout.productReviewsTotalText.let {
            ReviewTools.updateReviewTotalView(it, rating, true)
        }

        // Each successful load builds a new adapter and replaces the previous one on the breakdown
        // list.
        val ratingsAdapter = RatingsAdapter()
        binding.productReviewsLayout.productReviewsRatingRecycler.adapter = ratingsAdapter

        binding.productReviewsLayout.productReviewsStarLayout.root.isVisible = true
        binding.productReviewsLayout.productReviewsRatingRecycler.isVisible = true

        ratingsAdapter.submitList(items)
        UITools.runLayoutAnimation(binding.productReviewsLayout.productReviewsRatingRecycler)
    }

    private fun applySort(sort: ReviewTools.Sort?) {
        this.sort = sort

        // When the id argument is missing, the template logs the text "null".
        val catalogItemId = arguments?.getString(NavTools.EXTRA_CATALOG_ITEM_ID)
        Analytics.logReviewsSortChanged(trackingName, "$catalogItemId", sort)

        requestProductReviews(sort)
    }

    private fun requestProductReviews(sort: ReviewTools.Sort?) {
        // Runs on the IO dispatcher in the view's lifecycle scope, so the request is cancelled
        // when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            viewModel.loadReviews(sort ?: ReviewTools.Sort.NEWEST)
        }
    }
}
