package com.zennetra.Zennetra.activities.main.browse

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.activities.main.tabs.BaseFragment
import com.zennetra.Zennetra.ResourceIds
import com.zennetra.Zennetra.analytics.AnalyticsTracker
import com.zennetra.Zennetra.api.ZennetraAPI
import com.zennetra.Zennetra.browse.LoaderHolder
import com.zennetra.Zennetra.browse.ItemViewHolder
import com.zennetra.Zennetra.model.CatalogItem
import com.zennetra.Zennetra.util.ReviewTools
import com.zennetra.Zennetra.util.UITools

class UnreviewedItemsFragment : BaseFragment() {

    enum class ItemViewType {
        REVIEW,
        LOADING
    }

    private val api = ZennetraAPI()
    private val pageSize = 10

    // Its own JVM name keeps it from overriding BaseFragment.isLoading(), which reports the loader view.
    @get:JvmName("isLoadingPage")
    var isLoading = false
        private set
    var items = arrayListOf<CatalogItem>()
    private var recyclerView: RecyclerView? = null
    var adapter: ItemAdapter? = null
        private set
    private var emptyImage: ImageView? = null
    private var emptyTitle: TextView? = null
    private var emptySubtitle: TextView? = null
    private var emptyButton: Button? = null

    // Set once a page comes back with fewer than pageSize items; stops further paging
    private var hasMore = false

    val pageCount: Int
        get() = Math.ceil(items.size.toDouble() / pageSize.toDouble()).toInt()

    private val requestCallback = ZennetraAPI.RequestCallback<ReviewTools.UserReviewsPage>(
        object: ZennetraAPI.RequestCallback.SuccessListener<ReviewTools.UserReviewsPage> {
            override fun onSuccess(data: ReviewTools.UserReviewsPage?) {
                mActivity?.runOnUiThread {
                    if (data?.page == 1) {
                        items = arrayListOf()
                        adapter?.notifyDataSetChanged()
                    }
                    showItems(data?.catalogItems ?: listOf())
                }
            }
        },
        object : ZennetraAPI.RequestCallback.ErrorListener {
            override fun onError(e: ZennetraAPI.ZennetraError?) {
                mActivity?.runOnUiThread(Runnable { showItems(listOf()) })
            }
        })

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        private val prefetchDistance = 10
        override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(rv, dx, dy)
            if (!rv.canScrollVertically(1)) rv.stopScroll()
            val gm = rv.layoutManager as LinearLayoutManager?
            val lastVisibleItem = gm?.findLastVisibleItemPosition() ?: 0
            val totalItemCount = gm?.itemCount ?: 0
            if (!isLoading && !hasMore && lastVisibleItem != RecyclerView.NO_POSITION && totalItemCount <= lastVisibleItem + prefetchDistance) {
                val page = pageCount + 1
                loadPage(page)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        loadPage()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val v = inflater.inflate(R.layout.fragment_reviews_tab, container, false)

        recyclerView = v.findViewById<View>(ResourceIds.reviews_recycler) as RecyclerView?
        emptyImage = v.findViewById<View>(ResourceIds.empty_image) as ImageView?
        emptyTitle = v.findViewById<View>(ResourceIds.empty_title) as TextView?
        emptySubtitle = v.findViewById<View>(ResourceIds.empty_subtitle) as TextView?
        emptyButton = v.findViewById<View>(ResourceIds.empty_button) as Button?

        setupRecyclerView()

        return v
    }

    override fun onResume() {
        super.onResume()
        loadPage()
    }

    private fun setupRecyclerView() {
        if (adapter == null) {
            adapter = ItemAdapter()
        }

        recyclerView?.adapter = adapter
        recyclerView?.addOnScrollListener(scrollListener)
    }

    private fun showItems(itemPage: List<CatalogItem>) {
        if (items.isEmpty() && itemPage.isEmpty()) {
            recyclerView?.setVisibility(View.GONE)
            emptyImage?.visibility = View.VISIBLE
            emptyTitle?.visibility = View.VISIBLE
            emptySubtitle?.visibility = View.VISIBLE
            emptyButton?.visibility = View.VISIBLE
            emptyButton?.setOnClickListener { onEmptyButtonClick(it) }
            val user = App.getInstance().currentUser
            if (user != null && user.numCompletedOrders == 0) {
                emptyImage?.setImageResource(R.drawable.ic_bottle_unhappy)
                emptyTitle?.text = App.getInstance().getString(R.string.reviews_unreviewed_empty_title)
                emptySubtitle?.text = App.getInstance().getString(R.string.reviews_unreviewed_empty_subtitle)
                emptyButton?.text = App.getInstance().getString(R.string.reviews_shop_cta)
            }
            else {
                emptyImage?.setImageResource(R.drawable.ic_bottle_happy)
                emptyTitle?.text = App.getInstance().getString(R.string.reviews_unreviewed_done_title)
                emptySubtitle?.text = App.getInstance().getString(R.string.reviews_unreviewed_done_subtitle)
                emptyButton?.text = App.getInstance().getString(R.string.reviews_shop_cta)
            }
        } else {
            hasMore = itemPage.size < pageSize
            recyclerView?.setVisibility(View.VISIBLE)
            emptyImage?.visibility = View.GONE
            emptyTitle?.visibility = View.GONE
            emptySubtitle?.visibility = View.GONE
            emptyButton?.visibility = View.GONE
            val startIndex = items.size
            if (startIndex == 0) {
                items.addAll(itemPage)
                UITools.runLayoutAnimation(recyclerView)
            } else {
                items.addAll(itemPage)
                adapter?.notifyItemRangeInserted(startIndex, itemPage.size)
            }
        }

        showLoading(false)
        isLoading = false
    }

    private fun onEmptyButtonClick(v : View?) {
        mActivity?.openShop()
    }

    private fun loadPage(page: Int = 1) {
        if (!isLoading) {
            isLoading = true
            if (page == 1) {
                showLoading(true)
            }

            api.getUnreviewedCatalogItems(page, pageSize, requestCallback)
        }
    }

    inner class ItemAdapter : RecyclerView.Adapter<ItemViewHolder>() {

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            holder.bind(position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            return when (viewType) {
                ItemViewType.REVIEW.ordinal -> ReviewCardHolder(parent)
                else -> LoaderHolder(parent)
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun getItemViewType(position: Int): Int {
            return ItemViewType.REVIEW.ordinal
        }
    }

    inner class ReviewCardHolder(parent: ViewGroup) : ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.card_user_review, parent, false)), View.OnClickListener {
        val image: ImageView = itemView.findViewById<View>(ResourceIds.review_image) as ImageView
        val nameView: TextView = itemView.findViewById<View>(ResourceIds.review_name) as TextView
        val starsLayout: View = itemView.findViewById(ResourceIds.review_stars_layout)
        val bodyView: TextView = itemView.findViewById<View>(ResourceIds.review_body) as TextView

        init {
            itemView.setOnClickListener(this@ReviewCardHolder)
        }

        override fun bind(position: Int) {
            items.getOrNull(position)?.let {
                nameView.text = it.name
                UITools.load(this@UnreviewedItemsFragment.getContext(), "https://${it.imageUrl}", image, UITools.ImgixLocation.PRODUCT, UITools.ImgixSize.MEDIUM)
                ReviewTools.updateStarRatingView(starsLayout, 0.0, false)
                starsLayout.visibility = View.VISIBLE
                bodyView.visibility = View.GONE
            }
        }

        override fun onClick(v: View?) {
            items.getOrNull(this.bindingAdapterPosition)?.let {
                AnalyticsTracker.instance.trackStartNewProductReview(
                    this@UnreviewedItemsFragment.mActivity!!,
                    this@UnreviewedItemsFragment.getScreenName(),
                    it.catalogItemId.toString()
                )
                this@UnreviewedItemsFragment.mActivity?.openReviewForItem(it)
                this@UnreviewedItemsFragment.items = arrayListOf()
                this@UnreviewedItemsFragment.adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun isScrolledToTop(): Boolean {
        return !(recyclerView?.canScrollVertically(-1) ?: false)
    }

    override fun scrollToTop(animated: Boolean) {
        if (animated) {
            recyclerView?.smoothScrollToPosition(0)
        }
        else {
            recyclerView?.scrollToPosition(0)
        }
    }
}
