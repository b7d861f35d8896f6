/*
 * Lists the reviews of one catalog item, with a sort choice and a link to write a review. The
 * arguments carry the item, any reviews loaded earlier and the starting sort. onCreate turns on
 * loading and requests reviews; onCreateView shows the earlier reviews at once if all three values
 * are present. Each response goes through reviewsCallback to showReviews, which refreshes the
 * adapter and ends loading. A sort choice from the adapter updates the stored sort and repeats the
 * request, so the next response is shown with the new sort.
 */
package com.zennetra.Zennetra.activities.product

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.activities.main.MainActivity
import com.zennetra.Zennetra.adapters.ProductReviewsAdapter
import com.zennetra.Zennetra.analytics.AnalyticsTracker
import com.zennetra.Zennetra.api.ZennetraAPI
import com.zennetra.Zennetra.model.CatalogItem
import com.zennetra.Zennetra.model.ProductReviews
import com.zennetra.Zennetra.util.NavTools
import com.zennetra.Zennetra.util.ReviewTools
import com.zennetra.Zennetra.util.UITools
import javax.inject.Inject

class ProductReviewsFragment : HiltFragmentBaseAlt(), ProductReviewsAdapter.SortSelectionListener, ProductReviewsAdapter.WriteReviewListener {

    /**
     * Must be injected before onCreate runs, because loadReviews is called from there.
     */
    @Inject
    lateinit var zennetraApi: ZennetraAPI

    private var catalogItem: CatalogItem? = null
    lateinit var recycler: RecyclerView
    lateinit var adapter: ProductReviewsAdapter
    /**
     * Null until reviews arrive or are passed in, and set back to null when a request fails.
     */
    private var productReviews: ProductReviews? = null
    /**
     * Set by onSortSelected before a reload, so showReviews gives the adapter the sort that
     * produced its data.
     */
    private var sort: ReviewTools.Sort? = null

    companion object {

        @JvmStatic
        fun newInstance(catalogItem: CatalogItem, productReviews: ProductReviews?, sort: ReviewTools.Sort) : ProductReviewsFragment {
            val fragment = ProductReviewsFragment()
            val args = Bundle()

            args.putParcelable(NavTools.EXTRA_CATALOG_ITEM, catalogItem)
            args.putParcelable(NavTools.EXTRA_PRODUCT_REVIEWS, productReviews)
            args.putSerializable(NavTools.EXTRA_PRODUCT_REVIEW_SORT, sort)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * showReviews touches views, so both outcomes are posted to the UI thread, and nothing runs
     * while mActivity is null. An error is passed on as null reviews so loading still ends.
     */
    private val reviewsCallback: ZennetraAPI.RequestCallback<ProductReviews> = ZennetraAPI.RequestCallback<ProductReviews>(
        object : ZennetraAPI.RequestCallback.SuccessListener<ProductReviews> {
            override fun onSuccess(reviews: ProductReviews?) {

                mActivity?.runOnUiThread(Runnable { showReviews(reviews) })
            }
        },
        object : ZennetraAPI.RequestCallback.ErrorListener {
            override fun onError(e: ZennetraAPI.ZennetraError?) {

                mActivity?.runOnUiThread { showReviews(null) }
            }
        }
    )

    private fun loadReviews(catalogItemId: Int, sort: ReviewTools.Sort) {
        // Always requests page 1 with 150 as the next argument. sort.type picks the order, and the
        // result replaces the reviews shown rather than adding to them.
        zennetraApi.getProductReviews(catalogItemId, 1, 150, sort.type, reviewsCallback)
    }

    /**
     * Runs for both success and failure, so loading ends either way. Null reviews reach the
     * adapter as-is.
     */
    fun showReviews(reviews: ProductReviews?) {
        productReviews = reviews
        adapter.updateItems(catalogItem, productReviews, sort)
        UITools.runLayoutAnimation(recycler)
        showLoading(false)
    }

    override fun getScreenName(): String {
        return "ProductReviews:${catalogItem?.catalogItemId}"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Loading is turned on before the request starts, and showReviews turns it off.
        showLoading(true)

        catalogItem = arguments?.getParcelable(NavTools.EXTRA_CATALOG_ITEM)
        productReviews = arguments?.getParcelable(NavTools.EXTRA_PRODUCT_REVIEWS)
        // The cast is to a nullable type, so a missing sort gives null rather than an exception.
        sort = arguments?.getSerializable(NavTools.EXTRA_PRODUCT_REVIEW_SORT) as ReviewTools.Sort?

        mToolbarMode = MainActivity.ToolbarMode.TITLE
        mActivity?.setToolbarTitle(catalogItem?.name ?: "")

        // The request is sent only when both the item and the sort are present.
        catalogItem?.let { catalog -> sort?.let { sort -> loadReviews(catalog.catalogItemId, sort) } }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val layout = inflater.inflate(R.layout.layout_product_reviews, container, false)
        val noticeView = layout.findViewById<TextView>(R.id.productReviewsLabel)

        noticeView?.visibility = View.GONE
        recycler = layout.findViewById<RecyclerView>(R.id.productReviewsRecycler)
        // This fragment is passed twice: once to get sort choices and once to get write-review
        // requests.
        adapter = ProductReviewsAdapter(mActivity!!, true, this, this)
        // Earlier reviews are shown at once. The request from onCreate replaces them when its
        // response arrives.
        if (catalogItem != null && productReviews != null && sort != null) {
            adapter.updateItems(catalogItem, productReviews, sort)
        }
        recycler.adapter = adapter

        return layout
    }

    override fun onSortSelected(sort: ReviewTools.Sort) {
        this.sort = sort
        if (catalogItem != null) {
            // The sort is tracked under this screen's name, for example "ProductReviews:42",
            // before the reload.
            mActivity?.let { AnalyticsTracker.trackReviewSort(it, getScreenName(), catalogItem!!.catalogItemId.toString(), sort) }
            loadReviews(catalogItem!!.catalogItemId, sort)
        }
    }

    override fun onWriteReviewRequested(catalogItem: CatalogItem) {
        if (catalogItem != null) {
            // Both the tracking and the review screen need an attached activity. When mActivity is
            // null, nothing happens.
            mActivity?.let { AnalyticsTracker.trackWriteReviewClick(it, getScreenName(), catalogItem.catalogItemId.toString()) }
            mActivity?.openReviewForItem(catalogItem)
        }
    }

    override fun isScrolledToTop(): Boolean {
        return !recycler.canScrollVertically(-1)
    }

    /**
     * Always scrolls smoothly to the first row, whatever toTop is.
     */
    override fun scrollToTop(toTop: Boolean) {
        recycler.smoothScrollToPosition(0)
    }

}
