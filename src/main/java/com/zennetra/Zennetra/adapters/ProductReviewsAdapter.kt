/*
 * Builds one RecyclerView list for a product's reviews from a mixed items list, where the runtime
 * class of each entry picks the row kind: a CatalogItem becomes the product header, a Rating the
 * summary, a Sort the sort spinner and anything else a review card. updateItems rebuilds items in
 * that order but does not notify the adapter, so the caller must do that after calling it. The
 * rating summary row nests the five-row StarBarAdapter. The sort row uses SortSpinnerAdapter plus
 * a touch-gated listener that writes the chosen Sort back into items and passes it to
 * sortListener. Write-review clicks go to writeReviewListener with the last non-null catalog item
 * given to updateItems.
 */
package com.zennetra.Zennetra.adapters

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.ResourceIds
import com.zennetra.Zennetra.model.CatalogItem
import com.zennetra.Zennetra.model.ProductReviews
import com.zennetra.Zennetra.model.ProductReviews.Review
import com.zennetra.Zennetra.model.StarDistribution
import com.zennetra.Zennetra.util.ReviewTools
import com.zennetra.Zennetra.util.ReviewTools.Sort
import com.zennetra.Zennetra.util.UITools
import java.text.SimpleDateFormat
import java.util.Locale

class ProductReviewsAdapter(
    val context: Context,
    val isShowingHeader: Boolean,
    private val sortListener: SortSelectionListener?,
    val writeReviewListener: WriteReviewListener?
) : RecyclerView.Adapter<ProductReviewsAdapter.BaseViewHolder>() {

    /**
     * Set only when updateItems receives a non-null item, and kept across later calls that pass
     * null; reading it before the first such call throws UninitializedPropertyAccessException.
     */
    lateinit var catalogItem: CatalogItem
    /**
     * Rows in display order; the class of each element decides its view type, so anything added
     * here must be one of the four row kinds or a Review.
     */
    val items = ArrayList<Any>()
    /**
     * When true, updateItems adds only the header and a zeroed Rating, and bindRatingSummary shows
     * the error message instead of stars.
     */
    private var unavailable: Boolean = false

    /**
     * The parser reads the text of review.date in the pattern above, with no zone or fraction
     * part; the formatter prints the same instant as month/day/year.
     */
    private val dateParser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
    private val dateFormatter = SimpleDateFormat("MM/dd/yyyy", Locale.US)

    /**
     * The ordinals serve as view type ints; getItemViewType and onCreateViewHolder both use them,
     * so the two always agree even if the constants are reordered.
     */
    enum class ContentType {
        CONTENT_PRODUCT_HEADER,
        CONTENT_RATING_SUMMARY,
        CONTENT_SORT_SPINNER,
        CONTENT_PRODUCT_REVIEW
    }

    interface SortSelectionListener {
        fun onSortSelected(selectedSort: Sort)
    }

    interface WriteReviewListener {
        fun onWriteReviewRequested(catalogItem: CatalogItem)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * For items [CatalogItem, Rating, Sort, Review, Review] this returns 0, 1, 2, 3, 3; any other
     * class also maps to 3 and is then cast to Review when bound.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return when (item) {
            is CatalogItem -> ContentType.CONTENT_PRODUCT_HEADER.ordinal
            is ProductReviews.Rating -> ContentType.CONTENT_RATING_SUMMARY.ordinal
            is Sort -> ContentType.CONTENT_SORT_SPINNER.ordinal
            else -> ContentType.CONTENT_PRODUCT_REVIEW.ordinal
        }
    }

    /**
     * Example: with the header shown, a rating count of 12, a non-null sort and 3 reviews, items
     * becomes header, rating, sort, then 3 reviews, for 6 rows; with a count of 0 the sort row is
     * left out.
     */
    fun updateItems(
        catalogItem: CatalogItem?,
        productReviews: ProductReviews?,
        currentSort: Sort?,
        ratingUnavailable: Boolean = false
    ) {
        // Stored before the list is built so that bindRatingSummary, which runs later, sees the
        // same flag.
        unavailable = ratingUnavailable

        catalogItem?.run {
            this@ProductReviewsAdapter.catalogItem = this
        }

        items.clear()

        catalogItem?.let { item ->
            if (isShowingHeader) {
                items.add(item)
            }
        }

        if (!unavailable) {
            productReviews?.let { pr ->
                items.add(pr.rating)
            }

            // A null productReviews or rating counts as 0, so the sort row needs both a sort and
            // at least one rating.
            if (currentSort != null && (productReviews?.rating?.count ?: 0) > 0) {
                items.add(currentSort)
            }

            productReviews?.reviews?.let { reviews ->
                for (review in reviews) {
                    items.add(review)
                }
            }
        } else {
            // Placeholder with count 0 and an empty distribution, so the summary row still exists
            // to show the unavailable message; productReviews and currentSort are ignored on this
            // path.
            items.add(
                ProductReviews.Rating(
                    0, 0.0, StarDistribution(0,
                        0,
                        0,
                        0,
                        0)
                )
            )
        }
    }

    /**
     * The view type is worked out again from items, so each cast matches the holder that
     * onCreateViewHolder built for that same type.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        when (getItemViewType(position)) {
            ContentType.CONTENT_PRODUCT_HEADER.ordinal ->
                bindProductHeader(holder as ProductHeaderViewHolder, position)
            ContentType.CONTENT_RATING_SUMMARY.ordinal ->
                bindRatingSummary(holder as RatingSummaryViewHolder, position)
            ContentType.CONTENT_SORT_SPINNER.ordinal ->
                bindSortSpinner(holder as SortSpinnerViewHolder, position)
            else ->
                bindReviewCard(holder as ReviewViewHolder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            ContentType.CONTENT_PRODUCT_HEADER.ordinal ->
                ProductHeaderViewHolder(parent)
            ContentType.CONTENT_RATING_SUMMARY.ordinal ->
                RatingSummaryViewHolder(parent)
            ContentType.CONTENT_SORT_SPINNER.ordinal ->
                SortSpinnerViewHolder(parent)
            else ->
                ReviewViewHolder(parent)
        }
    }

    private fun bindProductHeader(holder: ProductHeaderViewHolder, position: Int) {
        val catalogItem = items[position] as CatalogItem

        holder.title.text = catalogItem.name

        // Only the scheme and colon are prepended to imageUrl before it is loaded.
        UITools.load(context, "https:" + catalogItem.imageUrl, holder.image,
        UITools.ImgixLocation.PRODUCT, UITools.ImgixSize.MEDIUM)
    }

    /**
     * If localReviews is passed, the review is taken from it at the same position; otherwise items
     * must hold a Review there.
     */
    private fun bindReviewCard(
        holder: ReviewViewHolder,
        position: Int,
        localReviews: List<Review>? = null
    ) {
        val review: Review = localReviews?.get(position) ?: (items[position] as Review)

        holder.nameView.text = review.name
        // verified_buyer is nullable, and null counts as not verified.
        holder.verifiedBadge.visibility = if (review.verified_buyer == true) View.VISIBLE else View.GONE

        // The source label needs both a source and a verified buyer, while the attribution line
        // needs only a source.
        if (review.source != null) {
            holder.sourceLabel.visibility = if (review.verified_buyer == true) View.VISIBLE else View.GONE
            holder.attributionView.visibility = View.VISIBLE
            // The source goes into the string resource first, and the result is then parsed as
            // HTML, so markup in the resource is rendered.
            holder.attributionView.text = Html.fromHtml(
                App.getInstance().getString(R.string.product_reviews_attribution,
                    review.source)
            )
        } else {
            holder.attributionView.visibility = View.GONE
            holder.sourceLabel.visibility = View.GONE
        }

        val reviewDate = dateParser.parse(review.date.toString())

        // If parse returns null, the date view keeps whatever text it already had.
        reviewDate?.let {
            holder.dateView.text = dateFormatter.format(it)
        }

        // A missing score draws as 0 stars.
        ReviewTools.updateStarRatingView(holder.stars, review.score?.toDouble() ?: 0.0)

        // Converting the parsed HTML back to a String drops its spans, so the review shows as
        // plain text.
        holder.contentView.text = Html.fromHtml(review.content).toString()

        // Posting queues the relayout on the view's message queue, so it runs after this bind
        // returns, with the new text in place.
        holder.itemView.post {
            requestReviewRelayout(holder)
        }
    }

    private fun requestReviewRelayout(holder: ReviewViewHolder) {
        holder.itemView.requestLayout()
    }

    /**
     * Example: a count of 7 shows stars, total and bars; a count of 3 hides both the bars and the
     * no-reviews block; a count of 0 shows the no-reviews block.
     */
    private fun bindRatingSummary(holder: RatingSummaryViewHolder, position: Int) {
        val rating = items[position] as ProductReviews.Rating

        if (!unavailable) {
            // Restores the text and visibility captured when the holder was inflated, since a
            // recycled holder may have shown the unavailable state before.
            holder.errorText.text = holder.defaultErrorText
            holder.summaryLabel.visibility = holder.defaultSummaryLabelVisibility
            if (rating.count >= 5) {
                ReviewTools.updateStarRatingView(holder.stars, rating.average)
                ReviewTools.updateReviewTotalView(holder.totalReviews, rating, true)

                holder.starRecycler.adapter = StarBarAdapter(rating)
                holder.ratingBarContainer.visibility = View.VISIBLE
                holder.starRecycler.visibility = View.VISIBLE
                holder.noReviewsContainer.visibility = View.GONE

                UITools.runLayoutAnimation(holder.starRecycler)
            } else {
                holder.ratingBarContainer.visibility = View.GONE
                holder.starRecycler.visibility = View.GONE

                if (rating.count == 0) {
                    holder.noReviewsContainer.visibility = View.VISIBLE
                } else {
                    holder.noReviewsContainer.visibility = View.GONE
                }
            }

            // The write-review button appears only when a user is signed in, and its click
            // listener is set again on every bind.
            if (App.getInstance().getCurrentUser() != null) {
                holder.noReviewsContainer.findViewById<TextView>(ResourceIds.ratingSummaryLabel)?.apply {
                    if (visibility == View.VISIBLE) {
                    }
                }

                holder.writeReviewButton.visibility = View.VISIBLE
                holder.writeReviewButton.setOnClickListener { onWriteReviewClick(it) }
            } else {
                holder.noReviewsContainer.findViewById<TextView>(ResourceIds.ratingSummaryLabel)?.apply {
                    if (visibility == View.VISIBLE) {
                    }
                }

                holder.writeReviewButton.visibility = View.GONE
            }
        } else {
            // Unavailable state: every rating view is hidden and the no-reviews block is reused to
            // show the error string.
            holder.writeReviewButton.visibility = View.GONE
            holder.ratingBarContainer.visibility = View.GONE
            holder.starRecycler.visibility = View.GONE
            holder.noReviewsContainer.visibility = View.VISIBLE
            holder.errorText.text = App.getInstance().getStringById(R.string.error_unavailable)
            holder.summaryLabel.visibility = View.GONE
        }
    }

    /**
     * Relies on catalogItem having been set by updateItems.
     */
    private fun onWriteReviewClick(view: View) {
        writeReviewListener?.onWriteReviewRequested(catalogItem)
    }

    /**
     * A new spinner adapter is built on every bind, listing every Sort value in declaration order.
     */
    private fun bindSortSpinner(holder: SortSpinnerViewHolder, position: Int) {
        val currentSort = items[position] as Sort

        holder.sortSpinner.adapter = SortSpinnerAdapter(
            context, R.layout.spinner_base,
            Sort.values().asList()
        )

        // The old listeners are removed before setSelection, so a recycled holder cannot report
        // this programmatic selection to a listener from an earlier bind.
        holder.sortSpinner.onItemSelectedListener = null
        holder.sortSpinner.setOnTouchListener(null)

        // The selection index is the ordinal, which matches the Sort.values() order used by the
        // adapter.
        holder.sortSpinner.setSelection(currentSort.ordinal)

        // With no sortListener, user changes are neither reported nor written back into items.
        sortListener?.let {
            val listener = SortTouchSelectionListener(position, it)
            holder.sortSpinner.onItemSelectedListener = listener
            holder.sortSpinner.setOnTouchListener(listener)
        }
    }

    /**
     * The right-hand text shows the raw review count for that star level, and the bar shows the
     * value ReviewTools computed for it.
     */
    private fun bindStarRow(holder: StarBarViewHolder, starCount: Int, reviewCount: Int, progress: Int) {
        holder.countView.text = starCount.toString()
        holder.percentView.text = reviewCount.toString()
        holder.progressBar.progress = progress
    }

    /**
     * Common supertype, so the outer adapter can return any of its row holders.
     */
    open class BaseViewHolder(v: View) : RecyclerView.ViewHolder(v)

    inner class ProductHeaderViewHolder(parent: ViewGroup) :
        BaseViewHolder(
            LayoutInflater.from(context).inflate(R.layout.product_header, parent, false)
        ) {

        val image: ImageView = itemView.findViewById(ResourceIds.productHeaderImage)
        val title: TextView = itemView.findViewById(ResourceIds.productHeaderTitle)
    }

    inner class StarBarViewHolder(parent: ViewGroup) :
        BaseViewHolder(
            LayoutInflater.from(context).inflate(R.layout.row_star_bar, parent, false)
        ) {

        val countView: TextView = itemView.findViewById(ResourceIds.starBarStarCount)
        val progressBar: ProgressBar = itemView.findViewById(ResourceIds.starBarProgress)
        val percentView: TextView = itemView.findViewById(ResourceIds.starBarReviewCount)
    }

    inner class RatingSummaryViewHolder(parent: ViewGroup) :
        BaseViewHolder(
            LayoutInflater.from(context).inflate(R.layout.product_reviews_rating_summary, parent, false)
        ) {

        val stars: View = itemView.findViewById(ResourceIds.ratingSummaryStars)

        val ratingBarContainer: LinearLayout = itemView.findViewById(ResourceIds.ratingSummaryContainer)
        val totalReviews: TextView = itemView.findViewById(ResourceIds.ratingSummaryTotalReviews)
        val starRecycler: RecyclerView = itemView.findViewById(ResourceIds.ratingSummaryStarBars)

        val noReviewsContainer: LinearLayout = itemView.findViewById(ResourceIds.ratingSummaryNoReviews)
        val errorText: TextView = itemView.findViewById(ResourceIds.ratingSummaryMessage)

        val summaryLabel: TextView = itemView.findViewById(ResourceIds.ratingSummaryLabel)
        /**
         * Captured right after inflation, before any bind changes them, so bindRatingSummary can
         * restore the layout defaults.
         */
        val defaultErrorText: CharSequence? = errorText.text
        val defaultSummaryLabelVisibility: Int = summaryLabel.visibility
        val writeReviewButton: Button = itemView.findViewById(ResourceIds.ratingSummaryWriteReview)
    }

    inner class SortSpinnerViewHolder(parent: ViewGroup) :
        BaseViewHolder(
            LayoutInflater.from(context).inflate(R.layout.product_reviews_sort_spinner, parent, false)
        ) {

        val sortSpinner: Spinner = itemView.findViewById(ResourceIds.reviewsSortSpinner)
    }

    inner class ReviewViewHolder(parent: ViewGroup) :
        BaseViewHolder(
            LayoutInflater.from(context).inflate(R.layout.card_product_review, parent, false)
        ) {

        val nameView: TextView = itemView.findViewById(ResourceIds.reviewName)
        val verifiedBadge: TextView = itemView.findViewById(ResourceIds.reviewVerifiedBuyer)
        val sourceLabel: TextView = itemView.findViewById(ResourceIds.reviewSourceLabel)
        val attributionView: TextView = itemView.findViewById(ResourceIds.reviewAttribution)
        val dateView: TextView = itemView.findViewById(ResourceIds.reviewDate)
        val stars: LinearLayout = itemView.findViewById(ResourceIds.reviewStars)
        val contentView: TextView = itemView.findViewById(ResourceIds.reviewContent)
    }

    /**
     * position is the index in items of the sort row at bind time; the chosen Sort is stored there
     * so a later rebind shows it.
     */
    inner class SortTouchSelectionListener(
        private val position: Int,
        private val selectionListener: SortSelectionListener
    ) : AdapterView.OnItemSelectedListener, View.OnTouchListener {

        // Only selections that follow a touch are reported, not programmatic ones
        private var userTouched = false

        /**
         * The position parameter is the spinner index, which is a Sort ordinal, while
         * this.position is the row in items.
         */
        override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
            if (userTouched) {
                // Cleared at once, so the next selection counts only if a new touch comes first.
                userTouched = false
                val selectedSort: Sort = Sort.values()[position]
                items[this.position] = selectedSort
                selectionListener.onSortSelected(selectedSort)
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>) {
            // everything's fine if nothing happens
        }

        /**
         * Returning false lets the spinner handle the touch as usual and open its dropdown;
         * performClick keeps click handling consistent for accessibility.
         */
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            v.performClick()
            userTouched = true
            return false
        }
    }

    /**
     * Rows 0 to 4 show five stars down to one star, each with its count from the distribution.
     */
    inner class StarBarAdapter(private val rating: ProductReviews.Rating) : RecyclerView.Adapter<StarBarViewHolder>() {

        /**
         * Computed once per adapter and read with the same row index, so entry 0 belongs to five
         * stars.
         */
        private val starPercentages = ReviewTools.getStarPercentages(rating)

        override fun onBindViewHolder(holder: StarBarViewHolder, position: Int) {
            when (position) {
                0 -> bindStarRow(holder, 5, rating.distribution.fives, starPercentages[position])
                1 -> bindStarRow(holder, 4, rating.distribution.fours, starPercentages[position])
                2 -> bindStarRow(holder, 3, rating.distribution.threes, starPercentages[position])
                3 -> bindStarRow(holder, 2, rating.distribution.twos, starPercentages[position])
                4 -> bindStarRow(holder, 1, rating.distribution.ones, starPercentages[position])
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StarBarViewHolder {
            return StarBarViewHolder(parent)
        }

        override fun getItemCount(): Int {
            // Fixed at five rows, one per star level, whatever the counts are.
            return 5
        }
    }

    /**
     * Each call inflates a fresh view and ignores convertView; the closed spinner shows the sort
     * title above the current name, while dropdown rows show only the name.
     */
    inner class SortSpinnerAdapter(
        context: Context,
        resource: Int,
        private val sortOptions: List<Sort>
    ) : ArrayAdapter<Sort>(context, resource, sortOptions) {

        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            val dropDownView = LayoutInflater.from(parent.context)
                .inflate(R.layout.spinner_dropdown, parent, false)

            val dropDownText =
                dropDownView.findViewById<TextView>(R.id.spinner_text)

            dropDownText.text = sortOptions[position].displayName

            return dropDownView
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val currentSortView = LayoutInflater.from(parent.context)
                .inflate(R.layout.spinner_base_borderless, parent, false)

            val selectedTitle =
                currentSortView.findViewById<TextView>(R.id.spinner_title)
            val selectedText =
                currentSortView.findViewById<TextView>(R.id.spinner_text)

            selectedTitle.text = App.getInstance().getString(R.string.spinner_title_sort)
            selectedText.text = sortOptions[position].displayName

            return currentSortView
        }
    }
}
