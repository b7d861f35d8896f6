/*
 * Lets the user pick one occasion from a toggle-button group and keeps that choice in a view model
 * scoped to whatever getViewModelOwner returns. A checked button is turned into its Occasion
 * ordinal and sent to the view model. The fragment also collects the view model's variantsState.
 * Each value it emits turns the details fragment's Next button on or off, and the first valid
 * value checks the matching button when nothing is checked yet. The back button is disabled on
 * every resume.
 */
package com.zennetra.Zennetra.activities.bottomsheets.giftingguide.details.tab

import com.zennetra.Zennetra.analytics.Analytics
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.fragment.app.viewModels
import com.zennetra.Zennetra.activities.bottomsheets.giftingguide.GiftingGuideBaseFragment
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.util.focus
import com.zennetra.Zennetra.util.launchAndCollectLatestFlow
import databinding.FragmentGiftingGuideOccasionBinding
import kotlinx.coroutines.Dispatchers
import viewmodel.GiftingGuideSubcategoryViewModel

class GiftingGuideOccasionFragment : GiftingGuideBaseFragment() {
    /**
     * Non-null only between onCreateView and onDestroyView, so every binding!! access must happen
     * inside that window.
     */
    private var binding: FragmentGiftingGuideOccasionBinding? = null

    // region view model
    private val viewModel: GiftingGuideSubcategoryViewModel by viewModels(
        ownerProducer = { getViewModelOwner() }
    )
    // endregion view model

    // region choose an occasion
    private var selectedIndex = -1
    /**
     * The ordinal is the index exchanged with the view model, so constant order defines the
     * mapping, for example BIRTHDAY is 2.
     */
    enum class Occasion(val viewId: Int) {
        HOLIDAY(R.id.occasion_holiday_btn),
        WEDDING(R.id.occasion_wedding_btn),
        BIRTHDAY(R.id.occasion_birthday_btn),
        ANNIVERSARY(R.id.occasion_anniversary_btn),
        BACHELORETTE(R.id.occasion_bachelor_btn),
        HOUSEWARMING(R.id.occasion_housewarming_btn),
        ENGAGEMENT(R.id.occasion_engagement_btn),
        JOB_PROMOTION(R.id.occasion_job_promotion_btn),
        JUST_BECAUSE(R.id.occasion_just_because_btn)
    }

    private fun indexForButtonId(@IdRes toggleId: Int): Int {
        // first throws NoSuchElementException if the id matches no constant.
        return Occasion.values().first { it.viewId == toggleId }.ordinal
    }

    private fun buttonIdForIndex(index: Int): Int {
        // An index outside 0..8 throws ArrayIndexOutOfBoundsException.
        return Occasion.values()[index].viewId
    }
    // endregion choose an occasion

    // region lifecycle
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentGiftingGuideOccasionBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        val giftingGuideDetailsActivity = getDetailsFragment()
        // Runs on every resume, so returning to this step disables the back button again.
        giftingGuideDetailsActivity?.setBackButtonEnabled(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analytics.trackGiftingGuideStep(Analytics.GiftingGuideStep.OCCASION)
        // region choose an occasion
        binding!!.occasionGroup.addOnButtonCheckedListener { group, checkedId, isBtnChecked ->
            if (isBtnChecked) {
                // move focus to the checked button
                val button = group.findViewById<View>(checkedId)
                button.focus()
                // remember the checked button
                selectedIndex = checkedId
                // For example, checking the birthday button stores index 2.
                viewModel.setSelectedIndex(indexForButtonId(checkedId))
            }
        }
        // Collected on Main because the block touches views.
        launchAndCollectLatestFlow(viewModel.variantsState, Dispatchers.Main) { selected -> // observer
            val giftingGuideDetailsActivity = getDetailsFragment()

            giftingGuideDetailsActivity?.let { activity ->
                if (selected > -1) { // new selected occasion
                    // If the state emits 2 while nothing is checked, the birthday button is
                    // checked and the listener above sets selectedIndex and sends 2 again. Later
                    // values never re-check buttons.
                    if (selectedIndex == -1) { // this is the initial selection
                        // check the button for an in-coming state change
                        val buttonIdForIndex = buttonIdForIndex(selected)
                        binding!!.occasionGroup.check(buttonIdForIndex)
                    }
                    // Next stays enabled only while the view model reports a selection. If
                    // getDetailsFragment returns null, neither button state changes.
                    activity.setNextButtonEnabled(true)
                } else { // no variant selected
                    activity.setNextButtonEnabled(false)
                }
            }
        }
        // endregion choose an occasion
    }
    // endregion lifecycle

    companion object
}
