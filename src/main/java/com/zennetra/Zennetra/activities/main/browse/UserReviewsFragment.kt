/*
 * Shows the current user's reviewed catalog items as a list that the API fills ten at a time, with
 * an empty state when nothing is held or returned. The first load starts on attach, and another
 * runs on each resume. The shared callback switches to the UI thread, clears the list when page 1
 * arrives, and passes the rows to renderReviews, which either shows the empty state or appends the
 * rows, then clears the loading flag. A scroll listener asks for the next page near the end of the
 * list, working out the page number from how many reviews are held. Tapping a row opens the review
 * editor and empties the local list.
 */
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
import com.zennetra.Zennetra.browse.ItemViewHolder
import com.zennetra.Zennetra.browse.LoaderHolder
import com.zennetra.Zennetra.util.ReviewTools
import com.zennetra.Zennetra.util.UITools

import kotlin.math.ceil

class UserReviewsFragment : BaseFragment() {

    /**
     * Stops requests from overlapping: loadPage sets it and only renderReviews clears it, and both
     * the success and failure paths of the callback reach renderReviews.
     */
    private var loading: Boolean = false

    private var adapter: ReviewAdapter? = null

    /**
     * Set when a non-empty render gets fewer than pageSize rows; while it is true, the scroll
     * listener stops asking for more pages.
     */
    private var lastPage: Boolean = false

    private var recyclerView: RecyclerView? = null

    private var imageView: ImageView? = null

    private var titleView: TextView? = null

    private var subtitleView: TextView? = null

    private var actionButton: Button? = null

    /**
     * Backs the adapter; it is replaced when page 1 arrives and by setReviews, and appended to for
     * later pages.
     */
    private var reviews: ArrayList<ReviewTools.UserReview> = ArrayList()

    private val api = ZennetraAPI()

    private val pageSize: Int = 10

    /**
     * A successful response with a null body is treated like an empty page, so it goes down the
     * same path as a failure.
     */
    private val callback: ZennetraAPI.RequestCallback<ReviewTools.UserReviewsPage> = ZennetraAPI.RequestCallback(
        {
            this.mActivity?.runOnUiThread {
                // The first page replaces whatever was shown before
                if ((it != null) && it.page == 1) {
                    this.reviews = arrayListOf()
                    this.adapter?.notifyDataSetChanged()
                }
                renderReviews(it?.reviews ?: listOf())
            }
        },
        {
            this.mActivity?.runOnUiThread{
                // With nothing held this shows the empty state; with rows already held it sets
                // lastPage, because 0 is less than pageSize, and further paging stops.
                renderReviews(listOf())
            }
        }
    )

    private val scrollListener: ScrollListener = ScrollListener()

    /**
     * The adapter is created only once and kept when the view is recreated, so held reviews
     * survive view teardown; the listener is attached to each new RecyclerView.
     */
    private fun setupRecyclerView() {
        if (this.adapter == null) {
            this.adapter = ReviewAdapter()
        }
        this.recyclerView?.adapter = this.adapter
        this.recyclerView?.addOnScrollListener(scrollListener)
    }

    private fun renderReviews(newReviews: List<ReviewTools.UserReview>) {
        // The empty state needs both conditions, so an empty later page leaves the rows already
        // shown in place.
        if (this.reviews.isEmpty() && newReviews.isEmpty()) {
            this.recyclerView?.visibility = View.GONE
            this.imageView?.visibility = View.VISIBLE
            this.titleView?.visibility = View.VISIBLE
            this.subtitleView?.visibility = View.VISIBLE
            this.actionButton?.visibility = View.VISIBLE
            // When no user is signed in, user is null and the "reviewed" empty text with the
            // review-tab action is shown.
            val user = App.getInstance().currentUser
            // Users without completed orders are sent shopping instead of to the review tab
            if (user != null && user.numCompletedOrders == 0) {
                this.imageView?.setImageResource(R.drawable.ic_bottle_unhappy)
                this.titleView?.text = App.getInstance().getString(R.string.reviews_unreviewed_empty_title)
                this.subtitleView?.text = App.getInstance().getString(R.string.reviews_unreviewed_empty_subtitle)
                this.actionButton?.text = App.getInstance().getString(R.string.reviews_shop_cta)
                this.actionButton?.setOnClickListener {
                    onShopClick(this, it)
                }
            } else {
                this.imageView?.setImageResource(R.drawable.ic_bottle_unhappy)
                this.titleView?.text = App.getInstance().getString(R.string.reviews_reviewed_empty_title)
                this.subtitleView?.text = App.getInstance().getString(R.string.reviews_reviewed_empty_subtitle)
                this.actionButton?.text = App.getInstance().getString(R.string.reviews_cta)
                this.actionButton?.setOnClickListener {
                    postReviewTabEvent(it)
                }
            }
        } else {
            // For example, a page of 7 rows sets lastPage to true. A full page of 10 leaves it
            // false, so one more request follows, and if that request returns zero rows, the else
            // branch sets lastPage.
            this.lastPage = newReviews.size < this.pageSize
            this.recyclerView?.visibility = View.VISIBLE
            this.imageView?.visibility = View.GONE
            this.titleView?.visibility = View.GONE
            this.subtitleView?.visibility = View.GONE
            this.actionButton?.visibility = View.GONE
            val initialSize = this.reviews.size
            // A first batch going into an empty list is shown with the layout animation rather
            // than a range insert.
            if (initialSize == 0) {
                this.reviews.addAll(newReviews)
                UITools.runLayoutAnimation(this.recyclerView)
            } else {
                this.reviews.addAll(newReviews)
                // The inserted range starts at the old size: with 10 rows held and 10 new ones,
                // positions 10 to 19 are inserted.
                this.adapter?.notifyItemRangeInserted(initialSize, newReviews.size)
            }
        }
        // Every render ends here, which hides the spinner and lets loadPage send its next request.
        this.showLoading(false)
        this.loading = false
    }

    /**
     * Calls made while a request is in flight are dropped, not queued; the full-screen spinner
     * appears only for page 1.
     */
    private fun loadPage(pageNum: Int = 1) {
        if (!this.loading) {
            this.loading = true
            if (pageNum == 1) {
                this.showLoading(true)
            }
            this.api.getReviewedCatalogItems(pageNum, pageSize, callback)
        }
    }

    fun getPageCount(): Int {
        // Counts the held rows in pages, rounding up: 20 rows give 2 and 15 rows give 2, so the
        // scroll listener asks for page 3.
        return ceil(reviews.size.toDouble() / pageSize).toInt()
    }

    fun getReviews(): ArrayList<ReviewTools.UserReview> {
        return this.reviews
    }

    override fun isLoading(): Boolean {
        return loading
    }

    fun setReviews(reviews: ArrayList<ReviewTools.UserReview>) {
        this.reviews = reviews
    }

    fun getAdapter(): ReviewAdapter? {
        return this.adapter
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // This starts before onCreateView, so a quick response only fills the list; the view
        // references are still null and the null-safe calls skip them.
        this.loadPage()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val view: View = inflater.inflate(R.layout.fragment_reviews_tab, container, false)

        this.recyclerView = view.findViewById(ResourceIds.reviews_recycler_view)
        this.imageView = view.findViewById(ResourceIds.empty_state_image)
        this.titleView = view.findViewById(ResourceIds.empty_state_title)
        this.subtitleView = view.findViewById(ResourceIds.empty_state_subtitle)
        this.actionButton = view.findViewById(ResourceIds.empty_state_button)
        this.setupRecyclerView()

        return view
    }

    override fun onResume() {
        super.onResume()

        if (this.mActivity != null) {
            // Each resume asks for page 1 again, unless a request is already in flight, and the
            // response replaces the current list in the callback.
            loadPage()
        }
    }

    override fun isScrolledToTop(): Boolean {
        // Also counts as at the top when there is no RecyclerView, because null falls back to
        // false and is then negated.
        return !(this.recyclerView?.canScrollVertically(-1) ?: false)
    }

    override fun scrollToTop(smooth: Boolean) {
        if (smooth) {
            this.recyclerView?.smoothScrollToPosition(0)
        } else {
            this.recyclerView?.scrollToPosition(0)
        }
    }

    enum class ViewType {
        REVIEW, LOADING
    }

    inner class ReviewViewHolder(parent: ViewGroup) : ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.card_user_review, parent, false)), View.OnClickListener {

        val image: ImageView = itemView.findViewById(ResourceIds.review_image)

        val nameView: TextView = itemView.findViewById(ResourceIds.review_name)

        val starsLayout: View = itemView.findViewById(ResourceIds.review_stars_layout)

        val bodyView: TextView = itemView.findViewById(ResourceIds.review_body)

        init {
            itemView.setOnClickListener(this)
        }

        override fun bind(position: Int) {
            // getOrNull leaves the holder unchanged for a position beyond the held list, for
            // example right after the list was cleared.
            val review = reviews.getOrNull(position)
            if (review != null) {
                val reviewable = review.reviewable
                if (reviewable != null) {
                    this.nameView.text = reviewable.name
                    UITools.load(
                        this@UserReviewsFragment.context,
                        "https://" + reviewable.imageUrl,
                        this.image,
                        UITools.ImgixLocation.PRODUCT,
                        UITools.ImgixSize.MEDIUM
                    )
                }
                ReviewTools.updateStarRatingView(this.starsLayout, review.rating.toDouble(), false)
                this.starsLayout.visibility = View.VISIBLE
                this.bodyView.visibility = View.VISIBLE
                this.bodyView.text = review.body
            }
        }

        override fun onClick(view: View) {
            // bindingAdapterPosition can be NO_POSITION, which is -1; getOrNull then returns null
            // and the click is ignored.
            val review = reviews.getOrNull(bindingAdapterPosition)
            if (review != null) {
                AnalyticsTracker.INSTANCE.trackEditProductReview(this@UserReviewsFragment.mActivity!!, this@UserReviewsFragment.getScreenName(), review?.reviewable?.catalogItemId.toString())
                this@UserReviewsFragment.mActivity?.openEditReview(review)
                // Empties the list after opening the editor, so the next resume starts again from
                // page 1 instead of showing the old rows.
                this@UserReviewsFragment.setReviews(arrayListOf())
                this@UserReviewsFragment.getAdapter()?.notifyDataSetChanged()
            }
        }
    }

    inner class ReviewAdapter : RecyclerView.Adapter<ItemViewHolder>() {
        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            holder.bind(position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            return if (viewType == ViewType.REVIEW.ordinal) ReviewViewHolder(parent) else LoaderHolder(parent)
        }

        override fun getItemCount(): Int {
            // Reads whatever list the fragment holds at the time, so replacing the list with
            // setReviews only shows up after a notify call.
            return getReviews().size
        }

        override fun getItemViewType(position: Int): Int {
            return ViewType.REVIEW.ordinal
        }
    }

    inner class ScrollListener : RecyclerView.OnScrollListener() {

        private val threshold = 10

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            // Stops a fling once the bottom edge is reached.
            if (!recyclerView.canScrollVertically(1)) {
                recyclerView.stopScroll()
            }

            val layoutManager = recyclerView.layoutManager as LinearLayoutManager?

            val lastItemIndex = layoutManager?.findLastVisibleItemPosition() ?: 0
            val totalCount = layoutManager?.itemCount ?: 0

            // Request the next page once the end of the list comes within the threshold
            if (!isLoading() && !this@UserReviewsFragment.lastPage) {
                // For example, 20 items with item 12 the last visible: 20 <= 12 + 10, so page
                // 20/10 + 1 = 3 is requested.
                if (lastItemIndex != RecyclerView.NO_POSITION && totalCount <= lastItemIndex + threshold) {
                    val nextPage = getPageCount() + 1
                    this@UserReviewsFragment.loadPage(nextPage)
                }
            }
        }
    }

    companion object {

        private fun postReviewTabEvent(it: View) {
            // The action goes out through the app event bus instead of calling the activity, as
            // onShopClick does.
            App.getInstance().eventBus.post(ReviewTools.ReviewTabEvent(0))
        }

        private  fun onShopClick(instance: UserReviewsFragment, view: View) {
            instance.mActivity?.openShop()
        }
    }
}
