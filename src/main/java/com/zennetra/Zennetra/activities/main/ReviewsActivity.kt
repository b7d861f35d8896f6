/*
 * Runs a multi-step review flow in which each step is its own instance of this activity: store
 * orders are rated first, then catalog items, then an optional NPS question. onCreate reads the
 * lists and the previous step index from the intent. From these it works out which kind of step
 * this is and its 1-indexed position, and refreshViews draws that step by toggling views through a
 * ConstraintSet. Taps on the rating buttons go through selectRating or selectNpsScore, which store
 * the value in rating. The comment editor and the display-name editor share the reviewInput field
 * and rebind the close and submit buttons until refreshViews restores them. Submitting or skipping
 * calls sendReview, which posts the answer where needed and then starts the next instance or, on
 * the last step, shows the thank-you screen.
 */
package com.zennetra.Zennetra.activities.main

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.activities.BaseActivity
import com.zennetra.Zennetra.analytics.AnalyticsTracker
import com.zennetra.Zennetra.api.ZennetraAPI
import com.zennetra.Zennetra.model.CatalogItem
import com.zennetra.Zennetra.model.StoreOrder
import com.zennetra.Zennetra.util.NavTools
import com.zennetra.Zennetra.util.ReviewTools
import com.zennetra.Zennetra.util.TimestampTools
import com.zennetra.Zennetra.util.Tools
import com.zennetra.Zennetra.util.UITools
import com.google.android.material.textfield.TextInputEditText

/**
 * Handles clicks on the star and NPS buttons itself. All per-step state lives in the fields below
 * and ends with this instance, except what startReviewActivity puts into the next intent.
 */
class ReviewsActivity : BaseActivity(), View.OnClickListener {
    /**
     * Kind of step being shown. onCreate picks it from the step index and the list sizes, and
     * every branch that chooses views, texts or analytics events reads it.
     */
    enum class ReviewType {
        STORE_ORDER,
        CATALOG_ITEM,
        NPS_QUESTION
    }

    /**
     * Store orders reviewed in the first steps; stays null when the intent has none or the extra
     * can't be read as this list.
     */
    private var storeOrders: List<StoreOrder>? = null
    /**
     * Catalog items reviewed after the store orders; when an existing review is being edited, this
     * becomes a list holding only that review's item.
     */
    private var catalogItems: List<CatalogItem>? = null
    /**
     * Whether a final NPS step is counted; each instance reads it fresh from TimestampTools
     * instead of receiving it through the intent.
     */
    private var canShowNps = false
    /**
     * Set once in onCreate; current equal to total marks the last step, which labels submit as
     * done and ends the flow in showThankYou.
     */
    private var reviewStep: Pair<Int, Int>? = null // 1-indexed (current, total)
    /**
     * Id of an existing review being edited, passed to createProductReview; set only from the
     * edit-review extra or setReviewUuid and not forwarded to the next step.
     */
    private var reviewUuid: String? = null
    private var reviewType = ReviewType.CATALOG_ITEM
    /**
     * Shared by star ratings (1 to 5) and NPS scores (0 to 10). -1 means nothing has been chosen
     * yet, and 0 on the star path clears all stars.
     */
    private var rating = -1
    /**
     * Text of the written review or NPS comment; whether it is empty decides the write/edit label
     * and whether commentText is shown.
     */
    private var comment = ""
    /**
     * Name shown with a catalog-item review; together with email it must be non-empty before a
     * catalog review with a comment can be submitted.
     */
    private var displayName = ""
    private var email = ""

    /**
     * Read once when the activity object is constructed; init uses it to seed displayName and
     * email.
     */
    private val user = App.getInstance().currentUser

    /**
     * Store order for the current step, or null outside a store-order step; step n maps to list
     * index n - 1, so step 1 gives the first order.
     */
    private val currentStoreOrder: StoreOrder?
        get() {
            if (reviewStep == null || reviewType != ReviewType.STORE_ORDER) return null
            return storeOrders?.getOrNull(reviewStep!!.first - 1)
        }

    /**
     * Catalog item for the current step. The index skips the store-order steps, so with 2 store
     * orders step 3 gives 3 - 1 - 2 = 0, the first item. On the NPS step the index runs past the
     * list and getOrNull yields null.
     */
    private val currentCatalogItem: CatalogItem?
        get() {
            if (reviewStep == null || reviewType == ReviewType.STORE_ORDER) return null
            return catalogItems?.getOrNull(reviewStep!!.first - 1 - (storeOrders?.size ?: 0))
        }

    /**
     * Order id of the first store order, or -1 when there are none; only the completion event
     * sends it.
     */
    private val firstOrderId: Int
        get() = storeOrders?.firstOrNull()?.orderId ?: -1

    /**
     * Builds the analytics screen name from the step kind, the current order or item id, and
     * whether reviewInput is visible, which marks the composition screen. An open editor on
     * catalog item 42 gives ReviewCatalogItemComposition:42. Every analytics call reads screenName
     * at the moment of the event, so the name follows the current state.
     */
    override fun getScreenName(): String {
            val showEditComment =
                findViewById<TextInputEditText>(R.id.reviewInput)?.visibility == View.VISIBLE

            return when (reviewType) {
                ReviewType.STORE_ORDER -> {
                    val currentStore = currentStoreOrder
                    if (showEditComment) {
                        "ReviewStoreOrderComposition:${currentStore?.storeOrderId}"
                    } else {
                        "ReviewStoreOrder:${currentStore?.storeOrderId}"
                    }
                }
                ReviewType.CATALOG_ITEM -> {
                    val currentCatalog = currentCatalogItem

                    if (showEditComment) {
                        "ReviewCatalogItemComposition:${currentCatalog?.catalogItemId}"
                    } else {
                        "ReviewCatalogItem:${currentCatalog?.catalogItemId}"
                    }
                }
                ReviewType.NPS_QUESTION -> {
                    if (showEditComment) {
                        "ReviewNpsQuestionComposition"
                    } else {
                        "ReviewNpsQuestion"
                    }
                }
            }
        }

    /**
     * displayName falls back to firstName when displayName is null. Both fields fall back to empty
     * when there is no current user.
     */
    init {
        displayName = user?.displayName ?: user?.firstName ?: ""
        email = user?.email ?: ""
    }

    /**
     * Returns the step kind chosen in onCreate; before onCreate runs it is still the default
     * CATALOG_ITEM.
     */
    fun getReviewType() = reviewType

    /**
     * Launches the next step. The current 1-indexed step goes into the intent, and the new
     * instance's onCreate adds 1, so passing step 2 opens step 3; a null step leaves the extra out
     * and the new instance starts at step 1. Both lists are passed on as Parcelable arrays. This
     * instance then finishes with a slide animation.
     */
    fun startReviewActivity(
        newReviewStep: Pair<Int, Int>?,
        newStoreOrders: List<StoreOrder>?,
        newCatalogItems: List<CatalogItem>?,
    ) {
        val activity = Intent(this, ReviewsActivity::class.java)
        newReviewStep?.let { activity.putExtra(NavTools.EXTRA_REVIEW_STEP_CURRENT, it.first) }
        newStoreOrders?.let {
            activity.putExtra(NavTools.EXTRA_STORE_ORDER, newStoreOrders.toTypedArray<Parcelable>())
        }
        newCatalogItems?.let {
            activity.putExtra(
                NavTools.EXTRA_CATALOG_ITEMS,
                newCatalogItems.toTypedArray<Parcelable>()
            )
        }
        startActivity(activity)
        finish()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    /**
     * Moves on once a step has been answered or skipped: either launches the next instance or, on
     * the last step, shows the thank-you screen in place.
     */
    private fun advanceReview(lastReview: Boolean) {
        if (!lastReview) startReviewActivity(reviewStep, storeOrders, catalogItems) else showThankYou()
    }

    /**
     * Ends the flow. It records completion against the first order and hides every review control
     * and the footer. It then shows the thank-you image and text and, after the delay given to
     * Tools.delayed, goes back. Because reviewInput is hidden at that point, going back finishes
     * the activity.
     */
    private fun showThankYou() {
        AnalyticsTracker.trackOrderProductReviewCompleted(
            this, screenName, firstOrderId
        )

        setLoading(false)

        // Every layout change clones the current constraints, edits only visibility and applies
        // the result back, so the positions from the layout are kept.
        val sceneConstraintSet = ConstraintSet();
        val parent = findViewById<ConstraintLayout>(R.id.reviewsLayout);
        sceneConstraintSet.clone(parent)

        // Each of these views must exist in activity_reviewable, because a null lookup makes the
        // !! throw.
        sceneConstraintSet.setVisibility(findViewById<ImageButton>(R.id.closeButton)?.id!!, View.GONE)
        sceneConstraintSet.setVisibility(findViewById<TextView>(R.id.skipButton)?.id!!, View.GONE)
        sceneConstraintSet.setVisibility(findViewById<ImageView>(R.id.productImage)?.id!!, View.GONE)
        sceneConstraintSet.setVisibility(findViewById<TextView>(R.id.titleText)?.id!!, View.GONE)
        sceneConstraintSet.setVisibility(findViewById<TextView>(R.id.subtitleText)?.id!!, View.GONE)
        sceneConstraintSet.setVisibility(findViewById<View>(R.id.starRatingContainer)?.id!!, View.GONE)
        sceneConstraintSet.setVisibility(findViewById<View>(R.id.npsScoreContainer)?.id!!, View.GONE)
        sceneConstraintSet.setVisibility(findViewById<TextView>(R.id.commentText)?.id!!, View.GONE)
        sceneConstraintSet.setVisibility(findViewById<TextInputEditText>(R.id.reviewInput)?.id!!, View.GONE)
        sceneConstraintSet.setVisibility(findViewById<TextView>(R.id.writeReviewButton)?.id!!, View.GONE)
        sceneConstraintSet.setVisibility(findViewById<LinearLayout>(R.id.displayNameContainer)?.id!!, View.GONE)
        sceneConstraintSet.setVisibility(findViewById<ProgressBar>(R.id.reviewProgress)?.id!!, View.GONE)

        sceneConstraintSet.setVisibility(findViewById<RelativeLayout>(R.id.footerLayout)?.id!!, View.GONE)
        sceneConstraintSet.setVisibility(findViewById<ImageView>(R.id.thankYouImage)?.id!!, View.VISIBLE)
        sceneConstraintSet.setVisibility(findViewById<TextView>(R.id.thankYouText)?.id!!, View.VISIBLE)

        sceneConstraintSet.applyTo(parent)

        Tools.delayed({ onBackPressed() }, 1000)
    }

    /**
     * Closes the comment editor. On save, the editor text is copied into comment; on cancel, the
     * previous comment is kept unchanged. Only the analytics event differs per step kind, and the
     * NPS step sends none.
     */
    private fun finishComment(cancel: Boolean) {
        UITools.hideKeyboard(this)

        if (!cancel) {
            comment =
                findViewById<TextInputEditText>(R.id.reviewInput)?.text.toString()

            when (reviewType) {
                ReviewType.STORE_ORDER -> {
                    val currentStore = currentStoreOrder

                    AnalyticsTracker.trackReviewCompositionSaved(
                        this,
                        screenName,
                        currentStore?.storeOrderId ?: -1,
                        rating,
                    )
                }

                ReviewType.CATALOG_ITEM -> {
                    val currentCatalog = currentCatalogItem

                    AnalyticsTracker.trackProductReviewSaved(
                        this, screenName, currentCatalog?.catalogItemId ?: -1, rating
                    )
                }

                ReviewType.NPS_QUESTION -> {}
            }
        } else {
            when (reviewType) {
                ReviewType.STORE_ORDER -> {
                    val currentStore = currentStoreOrder

                    AnalyticsTracker.trackReviewCompositionCanceled(
                        this,
                        screenName,
                        currentStore?.storeOrderId ?: -1,
                        rating,
                    )
                }

                ReviewType.CATALOG_ITEM -> {
                    val currentCatalog = currentCatalogItem

                    AnalyticsTracker.trackProductReviewCompositionCanceled(
                        this, screenName, currentCatalog?.catalogItemId ?: -1, rating
                    )
                }

                ReviewType.NPS_QUESTION -> {}
            }
        }

        // Runs after comment is updated so the write/edit label and commentText show the saved
        // text. It also hides the editor and restores the normal close and submit listeners.
        refreshViews()
    }

    /**
     * Closes the display-name editor. On save, the name is read from reviewInput and sent with
     * updateUserDisplayName. The success and failure callbacks both just stop loading and redraw,
     * so the local displayName keeps the new value either way. Cancel only redraws.
     */
    private fun saveDisplayName(cancel: Boolean) {
        UITools.hideKeyboard(this)

        if (!cancel) {
            setLoading(true)

            displayName =
                findViewById<TextInputEditText>(R.id.reviewInput)?.text.toString()

            if (reviewType == ReviewType.CATALOG_ITEM) {
                val currentCatalog = currentCatalogItem

                AnalyticsTracker.trackProductReviewNameSaved(
                    this, screenName, currentCatalog?.catalogItemId ?: -1, rating
                )
            }

            zennetraApi?.updateUserDisplayName(
                displayName,
                ZennetraAPI.RequestCallback(
                    {
                        // View changes are posted with runOnUiThread, so they run on the UI thread
                        // whichever thread delivers the callback.
                        runOnUiThread {
                            setLoading(false)
                            refreshViews()
                        }
                    },
                    {
                        runOnUiThread {
                            setLoading(false)
                            refreshViews()
                        }
                    }
                ))
        } else {
            refreshViews()
        }
    }

    /**
     * Answers or skips the current step. currentStore and currentCatalog are the values
     * refreshViews captured when it bound the buttons. lastReview is worked out before any request
     * starts. Both callbacks advance, so step 4 of 4 ends in showThankYou whether the request
     * succeeds or fails.
     */
    private fun sendReview(
        currentStore: StoreOrder?,
        currentCatalog: CatalogItem?,
        cancel: Boolean,
    ) {
        // Without a step index the step can't be placed in the flow, so nothing happens.
        if (reviewStep == null) return

        val lastReview = reviewStep!!.first == reviewStep!!.second

        if (!cancel) {
            // A store-order or catalog step whose current entry is null matches no branch, so
            // submitting on it does nothing.
            if (reviewType == ReviewType.STORE_ORDER && currentStore != null) {
                setLoading(true)

                AnalyticsTracker.trackStoreOrderReviewCompleted(
                    this,
                    screenName,
                    currentStoreOrder?.storeOrderId ?: -1,
                    rating,
                    comment.isNotEmpty()
                )

                // Missing order or store ids are sent as 0.
                zennetraApi?.createStoreOrderReview(
                    currentStore.orderId ?: 0,
                    currentStore.store?.storeId ?: 0,
                    rating,
                    comment,
                    ZennetraAPI.RequestCallback({
                        runOnUiThread {
                            advanceReview(lastReview)
                        }
                    }, {
                        runOnUiThread {
                            advanceReview(lastReview)
                        }
                    })
                )
            } else if (reviewType == ReviewType.CATALOG_ITEM && currentCatalog != null)
            {
                setLoading(true)

                AnalyticsTracker.trackProductReviewCompleted(
                    this, screenName, currentCatalogItem?.catalogItemId ?: -1, rating, comment.isNotEmpty()
                )

                zennetraApi?.createProductReview(
                    reviewUuid,
                    currentCatalog,
                    displayName,
                    email,
                    comment,
                    rating,
                    ZennetraAPI.RequestCallback({
                        runOnUiThread {
                            advanceReview(lastReview)
                        }
                    }, {
                        runOnUiThread {
                            advanceReview(lastReview)
                        }
                    })
                )
            } else if (reviewType == ReviewType.NPS_QUESTION) {
                AnalyticsTracker.trackNpsResponse(screenName, rating, comment)

                TimestampTools.answeredNpsQuestion()
                advanceReview(lastReview)
            }
        } else {
            // Skipping records a skip event for the step kind; the NPS step also marks the
            // question as answered when skipped.
            when (reviewType) {
                ReviewType.STORE_ORDER -> {
                    AnalyticsTracker.trackStoreOrderReviewSkipped(
                        this,
                        screenName,
                        currentStoreOrder?.storeOrderId ?: -1
                    )
                }

                ReviewType.CATALOG_ITEM -> {
                    AnalyticsTracker.trackProductReviewSkipped(
                        this,
                        screenName,
                        currentCatalogItem?.catalogItemId ?: -1,
                    )
                }

                ReviewType.NPS_QUESTION -> {
                    AnalyticsTracker.trackNpsRatingSkipped(screenName)
                    TimestampTools.answeredNpsQuestion()
                }
            }

            advanceReview(lastReview)
        }
    }

    /**
     * Back while reviewInput is visible cancels the editor instead of leaving. The display-name
     * editor shares that field, so it takes this path too. Otherwise the activity finishes with a
     * fade-in and slide-down animation.
     */
    override fun onBackPressed() {
        if (findViewById<TextInputEditText>(R.id.reviewInput)?.visibility == View.VISIBLE) {
            finishComment(true)
        } else {
            super.onBackPressed()
            overridePendingTransition(R.anim.anim_fast_fade_in, R.anim.slide_out_down)
        }
    }

    /**
     * Maps a tapped view to its value: the five stars give 1 to 5 and the eleven NPS buttons give
     * 0 to 10, all tracked. The ids are compared in order, and any other view matches no branch
     * and is ignored.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            findViewById<ImageButton>(R.id.starOne)?.id!! -> selectRating(1, true)
            findViewById<ImageButton>(R.id.starTwo)?.id!! -> selectRating(2, true)
            findViewById<ImageButton>(R.id.starThree)?.id!! -> selectRating(3, true)
            findViewById<ImageButton>(R.id.starFour)?.id!! -> selectRating(4, true)
            findViewById<ImageButton>(R.id.starFive)?.id!! -> selectRating(5, true)

            findViewById<Button>(R.id.npsScore0)?.id!! -> selectNpsScore(0, true)
            findViewById<Button>(R.id.npsScore1)?.id!! -> selectNpsScore(1, true)
            findViewById<Button>(R.id.npsScore2)?.id!! -> selectNpsScore(2, true)
            findViewById<Button>(R.id.npsScore3)?.id!! -> selectNpsScore(3, true)
            findViewById<Button>(R.id.npsScore4)?.id!! -> selectNpsScore(4, true)
            findViewById<Button>(R.id.npsScore5)?.id!! -> selectNpsScore(5, true)
            findViewById<Button>(R.id.npsScore6)?.id!! -> selectNpsScore(6, true)
            findViewById<Button>(R.id.npsScore7)?.id!! -> selectNpsScore(7, true)
            findViewById<Button>(R.id.npsScore8)?.id!! -> selectNpsScore(8, true)
            findViewById<Button>(R.id.npsScore9)?.id!! -> selectNpsScore(9, true)
            findViewById<Button>(R.id.npsScore10)?.id!! -> selectNpsScore(10, true)
        }
    }

    /**
     * Reads the step's inputs from the intent, works out the step index and kind, wires the rating
     * buttons to onClick and draws the step.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Content transitions are requested before setContentView, because Window.requestFeature
        // can't be called after content has been added.
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)

        setContentView(R.layout.activity_reviewable)

        // If the extra can't be cast to the expected list, the exception is swallowed and the
        // field keeps its null value.
        try {
            storeOrders =
                intent.extras?.getParcelableArray(NavTools.EXTRA_STORE_ORDER)?.toList() as? List<StoreOrder>?
        } catch (e: ClassCastException) {
        }

        try {
            catalogItems =
                intent.extras?.getParcelableArray(NavTools.EXTRA_CATALOG_ITEMS)
                    ?.toList() as? List<CatalogItem>?
        } catch (e: ClassCastException) {
        }

        canShowNps = TimestampTools.canShowNpsQuestion()

        // Editing an existing review replaces the catalog list with that single reviewable and
        // preloads its uuid, body and rating. selectRating runs untracked here, before reviewType
        // is chosen, while reviewType is still the default CATALOG_ITEM.
        intent.extras?.let {
            it.getParcelable<ReviewTools.UserReview>(NavTools.EXTRA_EDIT_REVIEW)?.let { userReview ->
                userReview.reviewable?.let { reviewable ->
                    reviewUuid = userReview.uuid
                    catalogItems = listOf(reviewable)
                    comment = userReview.body ?: ""
                    selectRating(userReview.rating, false)
                }
            }
        }

        val storeOrdersSize = storeOrders?.size ?: 0
        val catalogItemsSize = catalogItems?.size ?: 0
        // For example, 2 store orders, 3 catalog items and an allowed NPS question give 2 + 3 + 1
        // = 6 steps. With nothing at all to review, total is 0.
        val totalSteps =
            storeOrdersSize + catalogItemsSize + (if (canShowNps) 1 else 0)
        // The extra holds the previous instance's step, so adding 1 gives this instance's step; on
        // the first launch the extra is absent and getInt returns 0, giving step 1.
        val currentStep = (intent.extras?.getInt(NavTools.EXTRA_REVIEW_STEP_CURRENT, 0) ?: 0) + 1
        reviewStep = Pair(currentStep, totalSteps)

        // Store orders come first, then catalog items, then the NPS question
        reviewType = when {
            // With 2 orders and 3 items, steps 1-2 are STORE_ORDER, 3-5 CATALOG_ITEM and 6
            // NPS_QUESTION. With no catalog items, every step after the orders is NPS_QUESTION,
            // and with no lists at all the single screen shown is the NPS step.
            storeOrdersSize > 0 && reviewStep!!.first <= storeOrdersSize -> ReviewType.STORE_ORDER
            catalogItemsSize > 0 -> if (reviewStep!!.first <= storeOrdersSize + catalogItemsSize)
                ReviewType.CATALOG_ITEM
            else ReviewType.NPS_QUESTION
            else -> ReviewType.NPS_QUESTION
        }

        // Only the rating buttons go through onClick. Close, skip, submit and the write-review
        // link are bound in refreshViews and in the editors, because their actions change with the
        // state.
        listOf<View>(
            findViewById<ImageButton>(R.id.starOne),
            findViewById<ImageButton>(R.id.starTwo),
            findViewById<ImageButton>(R.id.starThree),
            findViewById<ImageButton>(R.id.starFour),
            findViewById<ImageButton>(R.id.starFive),
            findViewById<Button>(R.id.npsScore0),
            findViewById<Button>(R.id.npsScore1),
            findViewById<Button>(R.id.npsScore2),
            findViewById<Button>(R.id.npsScore3),
            findViewById<Button>(R.id.npsScore4),
            findViewById<Button>(R.id.npsScore5),
            findViewById<Button>(R.id.npsScore6),
            findViewById<Button>(R.id.npsScore7),
            findViewById<Button>(R.id.npsScore8),
            findViewById<Button>(R.id.npsScore9),
            findViewById<Button>(R.id.npsScore10),
        ).forEach { it.setOnClickListener(this) }

        refreshViews()
    }

    /**
     * Redraws the current step from the fields and rebinds close, skip and submit, undoing
     * whatever an editor changed. It runs after onCreate and after each editor closes. Lines later
     * in this method override what selectRating or selectNpsScore set on the submit button, so the
     * order of calls matters.
     */
    private fun refreshViews() {
        // The listeners below capture these values, so a button acts on the entry that was shown
        // when it was bound.
        val currentStore = currentStoreOrder
        val currentCatalog = currentCatalogItem

        findViewById<ImageButton>(R.id.closeButton)?.setOnClickListener {
            when (reviewType) {
                ReviewType.STORE_ORDER -> {
                    AnalyticsTracker.trackStoreOrderReviewExited(
                        this,
                        screenName,
                        currentStore?.storeOrderId ?: -1,
                    )
                }
                ReviewType.CATALOG_ITEM -> {
                    AnalyticsTracker.trackProductReviewExited(
                        this,
                        screenName,
                        currentCatalog?.catalogItemId ?: -1,
                    )
                }
                else -> {}
            }

            onBackPressed()
        }

        findViewById<TextView>(R.id.skipButton)?.setOnClickListener {
            sendReview(currentStore, currentCatalog, true)
        }

        findViewById<Button>(R.id.submitButton)?.setOnClickListener {
            sendReview(currentStore, currentCatalog, false)
        }

        val sceneConstraintSet = ConstraintSet();
        val parent = findViewById<ConstraintLayout>(R.id.reviewsLayout);
        sceneConstraintSet.clone(parent)

        // Every redraw hides the editor and shows the title, subtitle and write-review link; each
        // branch then sets the rest for its step kind.
        sceneConstraintSet.setVisibility(findViewById<TextInputEditText>(R.id.reviewInput)?.id!!, View.GONE)
        sceneConstraintSet.setVisibility(findViewById<TextView>(R.id.titleText)?.id!!, View.VISIBLE)
        sceneConstraintSet.setVisibility(findViewById<TextView>(R.id.subtitleText)?.id!!, View.VISIBLE)
        sceneConstraintSet.setVisibility(findViewById<TextView>(R.id.writeReviewButton)?.id!!, View.VISIBLE)

        when (reviewType) {
            ReviewType.STORE_ORDER -> {
                // Re-applies the star images for the stored rating without tracking; with -1 the
                // images are left as they are.
                selectRating(rating, false)

                sceneConstraintSet.setVisibility(
                    findViewById<ImageView>(R.id.productImage)?.id!!,
                    View.GONE
                )
                sceneConstraintSet.setVisibility(
                    findViewById<TextView>(R.id.skipButton)?.id!!,
                    View.VISIBLE
                )
                sceneConstraintSet.setVisibility(
                    findViewById<LinearLayout>(R.id.displayNameContainer)?.id!!,
                    View.GONE
                )
                sceneConstraintSet.setVisibility(
                    findViewById<View>(R.id.starRatingContainer)?.id!!,
                    View.VISIBLE
                )
                sceneConstraintSet.setVisibility(
                    findViewById<View>(R.id.npsScoreContainer)?.id!!,
                    View.GONE
                )

                val storeName = currentStore?.store?.name
                findViewById<TextView>(R.id.titleText)?.text =
                    getString(R.string.reviews_prompt_store_title, storeName)
                findViewById<TextView>(R.id.subtitleText)?.text =
                    getString(R.string.reviews_dialog_subtitle)

                // Submit needs some rating. setSubmitEnabled controls the write-review link
                // instead, which opens once a star is chosen or a comment exists.
                findViewById<Button>(R.id.submitButton)?.isEnabled = rating != -1
                setSubmitEnabled(rating in 1..5 || comment.isNotEmpty())

                if (comment.isNotEmpty()) {
                    findViewById<TextView>(R.id.writeReviewButton)?.text =
                        getString(R.string.reviews_prompt_store_edit_comment)
                    findViewById<TextView>(R.id.commentText)?.text = comment
                    sceneConstraintSet.setVisibility(findViewById<TextView>(R.id.commentText)?.id!!, View.VISIBLE)
                } else {
                    findViewById<TextView>(R.id.writeReviewButton)?.text =
                        getString(R.string.reviews_prompt_write_review)
                    findViewById<TextView>(R.id.commentText)?.text = ""
                    sceneConstraintSet.setVisibility(findViewById<TextView>(R.id.commentText)?.id!!, View.GONE)
                }

                if (reviewStep != null) {
                    sceneConstraintSet.setVisibility(
                        findViewById<ProgressBar>(R.id.reviewProgress)?.id!!,
                        View.VISIBLE
                    )
                    // Progress is the step's share of the total as a percent, truncated: step 2 of
                    // 3 gives 2.0 / 3 * 100 = 66.67, shown as 66.
                    findViewById<ProgressBar>(R.id.reviewProgress)?.progress = (reviewStep!!.first.toDouble() / reviewStep!!.second * 100).toInt()

                    // The last step labels the button done; earlier steps label it next.
                    if (reviewStep!!.first == reviewStep!!.second) {
                        findViewById<Button>(R.id.submitButton)?.text =
                            getString(R.string.reviews_prompt_done)
                    } else {
                        findViewById<Button>(R.id.submitButton)?.text =
                            getString(R.string.reviews_prompt_next)
                    }
                } else {
                    sceneConstraintSet.setVisibility(findViewById<ProgressBar>(R.id.reviewProgress)?.id!!, View.GONE)
                }
            }

            ReviewType.CATALOG_ITEM -> {
                selectRating(rating, false)

                if (currentCatalog != null) {
                    // Skip is hidden only when there is exactly one catalog item and no NPS step
                    // after it.
                    sceneConstraintSet.setVisibility(findViewById<TextView>(R.id.skipButton)?.id!!, if (canShowNps || catalogItems?.size != 1) View.VISIBLE else View.GONE)
                    sceneConstraintSet.setVisibility(findViewById<ImageView>(R.id.productImage)?.id!!, View.VISIBLE)

                    val placeholderRes =
                        UITools.getTopCatPlaceholderRes(Tools.getTopCat(currentCatalog.categoryPath))

                    UITools.load(
                        this,
                        "https://" + currentCatalog.imageUrl,
                        findViewById<ImageView>(R.id.productImage),
                        UITools.ImgixLocation.PRODUCT,
                        UITools.ImgixSize.LARGE,
                        placeholderRes
                    )

                    findViewById<TextView>(R.id.titleText)?.text =
                        getString(R.string.reviews_prompt_item_title, currentCatalog.name)
                    findViewById<TextView>(R.id.subtitleText)?.text =
                        getString(R.string.reviews_prompt_item_subtitle)

                    findViewById<Button>(R.id.submitButton)?.isEnabled = rating != -1
                    setSubmitEnabled(rating in 1..5 || comment.isNotEmpty())

                    // With a comment, a catalog review also needs a display name and email. If
                    // either is missing, the name reads ... and submit stays disabled until both
                    // are added through showEditDisplayName. That editor is reachable only while a
                    // comment exists.
                    if (comment.isNotEmpty()) {
                        findViewById<TextView>(R.id.writeReviewButton)?.text =
                            getString(R.string.reviews_prompt_item_edit_review)
                        findViewById<TextView>(R.id.commentText)?.text = comment
                        findViewById<TextView>(R.id.editDisplayNameButton)?.setOnClickListener {
                            showEditDisplayName()
                        }
                        if (displayName.isNotEmpty() && email.isNotEmpty()) {
                            findViewById<TextView>(R.id.displayNameText)?.text =
                                getString(R.string.reviews_prompt_display_name, displayName)
                            findViewById<TextView>(R.id.editDisplayNameButton)?.text =
                                getString(R.string.reviews_prompt_edit_display_name)
                            findViewById<Button>(R.id.submitButton)?.isEnabled = true
                        } else {
                            findViewById<TextView>(R.id.displayNameText)?.text =
                                getString(R.string.reviews_prompt_display_name, "...")
                            findViewById<TextView>(R.id.editDisplayNameButton)?.text =
                                getString(R.string.reviews_prompt_add_info)
                            findViewById<Button>(R.id.submitButton)?.isEnabled = false
                        }
                        sceneConstraintSet.setVisibility(findViewById<TextView>(R.id.commentText)?.id!!, View.VISIBLE)
                        sceneConstraintSet.setVisibility(findViewById<LinearLayout>(R.id.displayNameContainer)?.id!!, View.VISIBLE)
                    } else {
                        findViewById<TextView>(R.id.writeReviewButton)?.text =
                            getString(R.string.reviews_prompt_write_review)
                        findViewById<TextView>(R.id.commentText)?.text = ""
                        sceneConstraintSet.setVisibility(findViewById<TextView>(R.id.commentText)?.id!!, View.GONE)
                        sceneConstraintSet.setVisibility(findViewById<LinearLayout>(R.id.displayNameContainer)?.id!!, View.GONE)
                    }
                } else {
                    sceneConstraintSet.setVisibility(findViewById<ImageView>(R.id.productImage)?.id!!, View.GONE)
                }

                sceneConstraintSet.setVisibility(findViewById<View>(R.id.starRatingContainer)?.id!!, View.VISIBLE)
                sceneConstraintSet.setVisibility(findViewById<View>(R.id.npsScoreContainer)?.id!!, View.GONE)

                if (reviewStep!!.first == reviewStep!!.second) {
                    findViewById<Button>(R.id.submitButton)?.text = getString(R.string.reviews_prompt_done)
                } else {
                    findViewById<Button>(R.id.submitButton)?.text = getString(R.string.reviews_prompt_next)
                }

                // Unlike the store-order branch, progress is hidden when the whole flow has a
                // single step.
                if (reviewStep != null && reviewStep!!.second > 1) {
                    sceneConstraintSet.setVisibility(findViewById<ProgressBar>(R.id.reviewProgress)?.id!!, View.VISIBLE)
                    findViewById<ProgressBar>(R.id.reviewProgress)?.progress =
                        (reviewStep!!.first.toDouble() / reviewStep!!.second * 100).toInt()
                } else {
                    sceneConstraintSet.setVisibility(findViewById<ProgressBar>(R.id.reviewProgress)?.id!!, View.GONE)
                }
            }

            ReviewType.NPS_QUESTION -> {
                // Re-highlights the NPS button for the stored score; -1 leaves every button
                // unselected.
                selectNpsScore(rating, false)

                sceneConstraintSet.setVisibility(findViewById<ImageView>(R.id.productImage)?.id!!,
                    View.GONE
                )
                sceneConstraintSet.setVisibility(findViewById<TextView>(R.id.skipButton)?.id!!, View.VISIBLE)
                sceneConstraintSet.setVisibility(findViewById<View>(R.id.starRatingContainer)?.id!!, View.GONE)
                sceneConstraintSet.setVisibility(findViewById<View>(R.id.npsScoreContainer)?.id!!, View.VISIBLE)
                // editDisplayNameButton is hidden on the NPS step, although displayNameContainer
                // still appears when a comment exists.
                sceneConstraintSet.setVisibility(findViewById<TextView>(R.id.editDisplayNameButton)?.id!!, View.GONE)

                findViewById<TextView>(R.id.titleText)?.text =
                    getString(R.string.reviews_nps_title)
                findViewById<TextView>(R.id.subtitleText)?.text =
                    getString(R.string.reviews_nps_subtitle)

                findViewById<Button>(R.id.submitButton)?.isEnabled = rating != -1
                // Any chosen score, including 0, enables submit; the write-review link also opens
                // with only a comment.
                setSubmitEnabled(rating != -1 || comment.isNotEmpty())

                if (comment.isNotEmpty()) {
                    findViewById<TextView>(R.id.writeReviewButton)?.text =
                        getString(R.string.reviews_prompt_store_edit_comment)
                    findViewById<TextView>(R.id.commentText)?.text = comment
                    sceneConstraintSet.setVisibility(findViewById<TextView>(R.id.commentText)?.id!!, View.VISIBLE)
                    sceneConstraintSet.setVisibility(findViewById<LinearLayout>(R.id.displayNameContainer)?.id!!, View.VISIBLE)
                } else {
                    findViewById<TextView>(R.id.writeReviewButton)?.text =
                        getString(R.string.reviews_prompt_write_comment)
                    findViewById<TextView>(R.id.commentText)?.text = ""
                    sceneConstraintSet.setVisibility(findViewById<TextView>(R.id.commentText)?.id!!, View.GONE)
                    sceneConstraintSet.setVisibility(findViewById<LinearLayout>(R.id.displayNameContainer)?.id!!, View.GONE)
                }

                if (reviewStep!!.first == reviewStep!!.second) {
                    findViewById<Button>(R.id.submitButton)?.text = getString(R.string.reviews_prompt_done)
                } else {
                    findViewById<Button>(R.id.submitButton)?.text = getString(R.string.reviews_prompt_next)
                }

                if (reviewStep != null && reviewStep!!.second > 1) {
                    sceneConstraintSet.setVisibility(findViewById<ProgressBar>(R.id.reviewProgress)?.id!!, View.VISIBLE)
                    findViewById<ProgressBar>(R.id.reviewProgress)?.progress =
                        (reviewStep!!.first.toDouble() / reviewStep!!.second * 100).toInt()
                } else {
                    sceneConstraintSet.setVisibility(findViewById<ProgressBar>(R.id.reviewProgress)?.id!!, View.GONE)
                }
            }
        }

        // All the visibility edits collected above take effect together here.
        sceneConstraintSet.applyTo(parent);
    }

    /**
     * Turns the screen into the display-name editor. reviewInput is prefilled with displayName,
     * and most review controls are hidden. Close cancels and submit saves, both through
     * saveDisplayName. Focus and the keyboard are requested 100 ms later through the input's
     * message queue.
     */
    private fun showEditDisplayName() {
        findViewById<ImageButton>(R.id.closeButton)?.setOnClickListener { saveDisplayName(true) }

        findViewById<Button>(R.id.submitButton)?.isEnabled = true
        findViewById<Button>(R.id.submitButton)?.text = getString(R.string.reviews_prompt_done)
        findViewById<Button>(R.id.submitButton)?.setOnClickListener { saveDisplayName(false) }

        findViewById<TextInputEditText>(R.id.reviewInput)?.hint =
            getString(R.string.reviews_prompt_edit_display_name_hint)
        findViewById<TextInputEditText>(R.id.reviewInput)?.setText(displayName)

        val sceneConstraintSet = ConstraintSet();
        val parent = findViewById<ConstraintLayout>(R.id.reviewsLayout);
        sceneConstraintSet.clone(parent)
        sceneConstraintSet.setVisibility(findViewById<ImageButton>(R.id.closeButton)?.id!!, View.VISIBLE)
        sceneConstraintSet.setVisibility(findViewById<TextView>(R.id.skipButton)?.id!!, View.GONE)
        sceneConstraintSet.setVisibility(findViewById<ImageView>(R.id.productImage)?.id!!, View.GONE)
        sceneConstraintSet.setVisibility(findViewById<TextView>(R.id.titleText)?.id!!, View.GONE)
        sceneConstraintSet.setVisibility(findViewById<TextView>(R.id.subtitleText)?.id!!, View.GONE)
        sceneConstraintSet.setVisibility(findViewById<View>(R.id.starRatingContainer)?.id!!, View.GONE)
        sceneConstraintSet.setVisibility(findViewById<TextView>(R.id.commentText)?.id!!, View.GONE)
        sceneConstraintSet.setVisibility(findViewById<TextInputEditText>(R.id.reviewInput)?.id!!, View.VISIBLE)
        sceneConstraintSet.setVisibility(findViewById<TextView>(R.id.writeReviewButton)?.id!!, View.GONE)
        sceneConstraintSet.setVisibility(findViewById<LinearLayout>(R.id.displayNameContainer)?.id!!, View.GONE)
        sceneConstraintSet.setVisibility(findViewById<ProgressBar>(R.id.reviewProgress)?.id!!, View.GONE)

        sceneConstraintSet.applyTo(parent);

        if (reviewType == ReviewType.CATALOG_ITEM) {
            val currentCatalog = currentCatalogItem

            AnalyticsTracker.trackProductReviewDisplayNameRevisited(
                this, screenName, currentCatalog?.catalogItemId ?: -1, rating
            )
        }

        findViewById<TextInputEditText>(R.id.reviewInput)?.postDelayed({
            findViewById<TextInputEditText>(R.id.reviewInput)?.requestFocus()
            UITools.showKeyboard(this, findViewById<TextInputEditText>(R.id.reviewInput))
        }, 100)
    }

    /**
     * Turns the screen into the comment editor, prefilled with the current comment. Close cancels
     * and submit saves, both through finishComment. Whether a comment already exists decides if
     * the started or the revisited event is sent.
     */
    private fun showWriteReview() {
        findViewById<ImageButton>(R.id.closeButton)?.setOnClickListener { finishComment(true) }

        findViewById<Button>(R.id.submitButton)?.isEnabled = true
        findViewById<Button>(R.id.submitButton)?.text = getString(R.string.reviews_prompt_done)
        findViewById<Button>(R.id.submitButton)?.setOnClickListener { finishComment(false) }

        findViewById<TextInputEditText>(R.id.reviewInput)?.hint =
            getString(R.string.reviews_prompt_write_review_hint)
        findViewById<TextInputEditText>(R.id.reviewInput)?.setText(comment)

        val sceneConstraintSet = ConstraintSet();
        val parent = findViewById<ConstraintLayout>(R.id.reviewsLayout);
        sceneConstraintSet.clone(parent)
        sceneConstraintSet.setVisibility(findViewById<ImageButton>(R.id.closeButton)?.id!!, View.VISIBLE)
        sceneConstraintSet.setVisibility(findViewById<TextView>(R.id.skipButton)?.id!!, View.GONE)
        sceneConstraintSet.setVisibility(findViewById<ImageView>(R.id.productImage)?.id!!, View.GONE)
        sceneConstraintSet.setVisibility(findViewById<TextView>(R.id.titleText)?.id!!, View.GONE)
        sceneConstraintSet.setVisibility(findViewById<TextView>(R.id.subtitleText)?.id!!, View.GONE)
        sceneConstraintSet.setVisibility(findViewById<View>(R.id.starRatingContainer)?.id!!, View.GONE)
        sceneConstraintSet.setVisibility(findViewById<View>(R.id.npsScoreContainer)?.id!!, View.GONE)
        sceneConstraintSet.setVisibility(findViewById<TextView>(R.id.commentText)?.id!!, View.GONE)
        sceneConstraintSet.setVisibility(findViewById<TextInputEditText>(R.id.reviewInput)?.id!!, View.VISIBLE)
        sceneConstraintSet.setVisibility(findViewById<TextView>(R.id.writeReviewButton)?.id!!, View.GONE)
        sceneConstraintSet.setVisibility(findViewById<LinearLayout>(R.id.displayNameContainer)?.id!!, View.GONE)
        sceneConstraintSet.setVisibility(findViewById<ProgressBar>(R.id.reviewProgress)?.id!!, View.GONE)

        sceneConstraintSet.applyTo(parent);

        when (reviewType) {
            ReviewType.STORE_ORDER -> {
                val currentStore = currentStoreOrder

                if (comment.isEmpty()) {
                    AnalyticsTracker.trackStoreOrderReviewStarted(
                        this,
                        screenName,
                        currentStore?.storeOrderId ?: -1,
                        rating,
                    )
                } else {
                    AnalyticsTracker.trackReviewCompositionRevisited(
                        this,
                        screenName,
                        currentStore?.storeOrderId ?: -1,
                        rating,
                    )
                }
            }

            ReviewType.CATALOG_ITEM -> {
                val currentCatalog = currentCatalogItem

                if (comment.isEmpty()) {
                    AnalyticsTracker.trackProductReviewStarted(
                        this, screenName, currentCatalog?.catalogItemId ?: -1, rating
                    )
                } else {
                    AnalyticsTracker.trackProductReviewRevisited(
                        this, screenName, currentCatalog?.catalogItemId ?: -1, rating
                    )
                }
            }

            else -> {}
        }

        findViewById<TextInputEditText>(R.id.reviewInput)?.postDelayed({
            findViewById<TextInputEditText>(R.id.reviewInput)?.requestFocus()
            UITools.showKeyboard(this, findViewById<TextInputEditText>(R.id.reviewInput))
        }, 100)
    }

    /**
     * Toggles the write-review link rather than submitButton. When enabled, the link uses the
     * zennetra_red colour and opens showWriteReview. When disabled, it uses the manatee colour and
     * its listener is removed.
     */
    private fun setSubmitEnabled(enabled: Boolean) {
        findViewById<TextView>(R.id.writeReviewButton)?.isEnabled = enabled

        if (enabled) {
            findViewById<TextView>(R.id.writeReviewButton)?.setTextColor(ContextCompat.getColor(this, R.color.zennetra_red))
            findViewById<TextView>(R.id.writeReviewButton)?.setOnClickListener { showWriteReview() }
        } else {
            findViewById<TextView>(R.id.writeReviewButton)?.setTextColor(ContextCompat.getColor(this, R.color.manatee))
            findViewById<TextView>(R.id.writeReviewButton)?.setOnClickListener(null)
        }
    }

    /**
     * Stores a star rating and redraws the stars. 0 empties them and disables both the link and
     * submit. A rating from 1 to 5 fills that many stars; rating 3 fills indexes 0, 1 and 2. Any
     * other value, such as -1, only changes rating. Tracking fires only for tapped ratings 1 to 5
     * on store-order or catalog steps.
     */
    private fun selectRating(newRating: Int, track: Boolean) {
        rating = newRating

        val ratingButtons = listOf<ImageButton?>(
            findViewById(R.id.starOne),
            findViewById(R.id.starTwo),
            findViewById(R.id.starThree),
            findViewById(R.id.starFour),
            findViewById(R.id.starFive)
        )

        val hasDisplayName = displayName.isNotEmpty() && email.isNotEmpty()

        when (newRating) {
            0 -> {
                for (button in ratingButtons) {
                    button?.setImageResource(R.drawable.star_empty)
                }
                setSubmitEnabled(false)
                findViewById<Button>(R.id.submitButton)?.isEnabled = false
            }
            in 1..5 -> {
                for ((index, button) in ratingButtons.withIndex()) {
                    button?.setImageResource(if (index < newRating) R.drawable.star_filled else R.drawable.star_empty)
                }
                setSubmitEnabled(true)
                // With a rating, submit opens only when display name and email are both set.
                // refreshViews overrides this after calling selectRating, so the value lasts only
                // after a tap.
                findViewById<Button>(R.id.submitButton)?.isEnabled = hasDisplayName
            }
            else -> {}
        }

        if (track && newRating in 1..5) {
            when (reviewType) {
                ReviewType.STORE_ORDER -> {
                    val currentStore = currentStoreOrder

                    AnalyticsTracker.trackStoreOrderReviewRatingSelected(
                        this,
                        screenName,
                        currentStore?.storeOrderId ?: -1,
                        newRating,
                    )
                }

                ReviewType.CATALOG_ITEM -> {
                    val currentCatalog = currentCatalogItem

                    AnalyticsTracker.trackProductReviewRatingSelected(
                        this, screenName, currentCatalog?.catalogItemId ?: -1, newRating
                    )
                }

                else -> {}
            }
        }
    }

    /**
     * Stores an NPS score and marks the button whose position equals it. The list order, npsScore0
     * to npsScore10, is what ties a position to its score, so -1 or a value above 10 selects no
     * button. The write-review link is always enabled afterwards.
     */
    private fun selectNpsScore(newRating: Int, track: Boolean) {
        rating = newRating

        listOf(
            findViewById<Button>(R.id.npsScore0),
            findViewById<Button>(R.id.npsScore1),
            findViewById<Button>(R.id.npsScore2),
            findViewById<Button>(R.id.npsScore3),
            findViewById<Button>(R.id.npsScore4),
            findViewById<Button>(R.id.npsScore5),
            findViewById<Button>(R.id.npsScore6),
            findViewById<Button>(R.id.npsScore7),
            findViewById<Button>(R.id.npsScore8),
            findViewById<Button>(R.id.npsScore9),
            findViewById<Button>(R.id.npsScore10)
        ).forEachIndexed { index, button ->
            if (index == newRating) {
                button.isSelected = true
                button.setTextColor(ColorStateList.valueOf(getColor(R.color.white)))
            } else {
                button.isSelected = false
                button.setTextColor(ColorStateList.valueOf(getColor(R.color.onyx)))
            }
        }

        findViewById<Button>(R.id.submitButton)?.isEnabled = rating != -1
        setSubmitEnabled(true)

        // Only taps on the NPS step with a score from 0 to 10 are tracked.
        if (track && reviewType == ReviewType.NPS_QUESTION && newRating in 0..10) {
            AnalyticsTracker.trackNpsRatingSelected(screenName, newRating)
        }
    }

    /**
     * Replaces the catalog list without redrawing. currentCatalogItem reads the new list on its
     * next use, but the step count and reviewType set in onCreate stay as they were.
     */
    fun setCatalogItems(newCatalogItems: List<CatalogItem>?) {
        catalogItems = newCatalogItems
    }

    /**
     * Sets the comment without redrawing; the next refreshViews shows it and sendReview sends it.
     */
    fun setComment(newComment: String) {
        comment = newComment
    }

    /**
     * Sets the review id sent with createProductReview; startReviewActivity does not carry it into
     * the next step's instance.
     */
    fun setReviewUuid(newReviewUuid: String?) {
        reviewUuid = newReviewUuid
    }
}
