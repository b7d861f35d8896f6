/*
 * Runs a multi-step gifting guide inside a bottom sheet, where a tab strip tracks the current step
 * and a nested navigation host shows that step's screen. The next and back buttons only move the
 * tab selection. The tab listener then navigates or pops the nested graph, logs an analytics step
 * and rewrites the title and subtitle. It relies on the tab being left being stored in currentTab
 * before the new tab is reported. Pressing next on the last step moves the outer sheet graph to
 * the loading screen.
 */
package com.zennetra.Zennetra.activities.bottomsheets.giftingguide.details

import com.zennetra.Zennetra.analytics.Analytics
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.fragment.app.viewModels
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.activities.bottomsheets.giftingguide.GiftingGuideBaseFragment
import com.zennetra.Zennetra.activities.bottomsheets.giftingguide.details.tab.GiftingGuideCategoryFragment
import com.zennetra.Zennetra.util.isOnFirstTab
import com.zennetra.Zennetra.util.isOnLastTab
import com.zennetra.Zennetra.util.selectLastTab
import com.zennetra.Zennetra.util.selectNextTab
import com.zennetra.Zennetra.util.selectPreviousTab
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayout.OnTabSelectedListener
import databinding.FragmentGiftingGuideDetailsBinding
import viewmodel.GiftingGuideSubcategoryViewModel

class GiftingGuideDetailsFragment : GiftingGuideBaseFragment() {
    /**
     * Scoped to getViewModelOwner() so every step fragment under the same host reads and writes one
     * shared state.
     */
    private val viewModel by viewModels<GiftingGuideSubcategoryViewModel>(ownerProducer = { getViewModelOwner() })

    /**
     * Outer graph of the bottom sheet, used only to leave the guide for the loading screen.
     */
    private lateinit var botSheetNavCtrl: NavController
    /**
     * Graph of the nested host. Each forward tab change pushes one destination and each backward
     * change pops one, so its back stack follows the tab position.
     */
    private lateinit var navCtrl: NavController
    /**
     * Position of the tab last unselected, or INVALID_POSITION before any change. The selection
     * listener reads it to pick the direction.
     */
    var currentTab: Int = TabLayout.Tab.INVALID_POSITION
        private set
    private var binding: FragmentGiftingGuideDetailsBinding? = null
    /**
     * Throws before onCreateView and after onDestroyView, when binding is null.
     */
    private val requireBinding get() = binding!!

    /**
     * Returns the resulting enabled state so calls can be chained, as refreshButtons does.
     */
    fun setNextButtonEnabled(enable: Boolean) = requireBinding.nextButton.run {
        isEnabled = enable
        isEnabled
    }
    fun setBackButtonEnabled(enable: Boolean) = requireBinding.backButton.run {
        isEnabled = enable
        isEnabled
    }
    /**
     * On the first tab back is disabled and the returned false turns next on. Elsewhere next is
     * enabled and its true enables back, so next ends up enabled in every case.
     */
    private fun refreshButtons() {
        if (requireBinding.detailsTab.isOnFirstTab()) {
            setNextButtonEnabled(!setBackButtonEnabled(false))
        } else {
            setBackButtonEnabled(setNextButtonEnabled(true))
        }
    }

    fun clickNext() {
        requireBinding.nextButton.performClick()
    }
    fun clickBack() {
        requireBinding.backButton.performClick()
    }

    /**
     * Position 0 and any position outside 1 to 4 map to the address step.
     */
    @IdRes
    private fun tabIdForPosition(tabPosition: Int): Int {
        return when (tabPosition) {
            1 -> R.id.giftingGuideCategoryFragment
            2 -> R.id.giftingGuideSubcategoryFragment
            3 -> R.id.giftingGuideOccasionFragment
            4 -> R.id.giftingGuideBudgetFragment
            else -> R.id.giftingGuideAddressFragment
        }
    }

    /**
     * Returns the title and subtitle strings for a step. The subcategory step reuses the category
     * subtitle, and the address step has an empty subtitle.
     */
    private fun buildTabHeader(@IdRes tabId: Int): Pair<String?, String?> {
        with (resources) {
            @Suppress("RemoveExplicitTypeArguments")
            return when (tabId) {
                R.id.giftingGuideCategoryFragment -> Pair<String?, String?>(
                    getString(R.string.gifting_guide_category_title_txt),
                    getString(R.string.gifting_guide_category_subtitle_txt),
                )
                R.id.giftingGuideSubcategoryFragment -> Pair<String?, String?>(
                    getString(R.string.gifting_guide_subcategory_title_txt),
                    getString(R.string.gifting_guide_category_subtitle_txt),
                )
                R.id.giftingGuideOccasionFragment -> Pair<String?, String?>(
                    getString(R.string.gifting_guide_occasion_title_txt),
                    getString(R.string.gifting_guide_occasion_subtitle_txt),
                )
                R.id.giftingGuideBudgetFragment -> Pair<String?, String?>(
                    getString(R.string.gifting_guide_budget_title_txt),
                    getString(R.string.gifting_guide_budget_subtitle_txt),
                )
                else -> Pair<String?, String?>(
                    getString(R.string.gifting_guide_address_title_txt),
                    "",
                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentGiftingGuideDetailsBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.botSheetNavCtrl = findNavController()
        this.navCtrl = childFragmentManager
            .findFragmentById(R.id.gifting_guide_details_frag_nav_host)
            .run { this as NavHostFragment }
            .navController

        requireBinding.run {
            // When the nested host is already on the budget step, as after the view is recreated,
            // the tab strip is moved to its last tab to match.
            val lastBackStackEntryId = this@GiftingGuideDetailsFragment.navCtrl.currentDestination?.id
            @IdRes val categoryId = R.id.giftingGuideBudgetFragment
            when (lastBackStackEntryId) {
                categoryId -> detailsTab.selectLastTab()
            }
            // Disabling the tab views stops users picking a tab directly, so steps change only
            // through the next and back buttons.
            detailsTab.touchables.forEach { it.isEnabled = false }
            nextButton.setOnClickListener { onNextClicked(this@run, this@GiftingGuideDetailsFragment, it) }
            backButton.setOnClickListener { onBackClicked(this@run, it) }
        }
        refreshButtons()

        requireBinding.detailsTab.addOnTabSelectedListener(object : OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {}

            // Remember the tab being left so the next selection knows its direction.
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                currentTab = tab?.position ?: return
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    val nextTab = tab.position
                    val state = viewModel.selectedCategories
                    val notSureMode = state.contains(GiftingGuideCategoryFragment.Category.NOT_SURE.getCategoryId())
                    // Index into the step enum, taken from the tab being left. Leaving tab 0 logs
                    // values()[1], and with currentTab still at -1 it would log values()[0].
                    val pricePoint = currentTab + 1
                    val dir = if (currentTab > nextTab) "Back" else "Next"
                    // Moving to a lower position pops one entry; any other change navigates to the
                    // step for the new position.
                    if (currentTab > nextTab) {
                        navCtrl.popBackStack()
                    } else {
                        navCtrl.navigate(tabIdForPosition(nextTab))
                    }
                    // Leaving tab 2 in not-sure mode logs nothing; every other change is logged.
                    if (currentTab != 2 || !notSureMode) {
                        Analytics.track(step = Analytics.GiftingGuideStep.values()[pricePoint], direction = dir)
                    }

                    requireBinding.apply {
                        var (title, subtitle) = buildTabHeader(tabIdForPosition(nextTab))
                        // In not-sure mode the subcategory step keeps the header of the step just
                        // left. Going from tab 1 to tab 2 shows the category title and subtitle,
                        // and coming back from tab 3 shows the occasion header.
                        if (notSureMode && nextTab == 2) {
                            with(buildTabHeader(tabIdForPosition(currentTab))) {
                                title = first
                                subtitle = second
                            }
                        }
                        titleText.text = title
                        subtitleText.text = subtitle
                    }
                }
                // Runs even when the listener gets a null tab, so the buttons are always
                // re-evaluated.
                refreshButtons()
            }
        })

        requireBinding.closeButton.setOnClickListener { onCloseClicked(this, it) }
    }

    private fun onNextClicked(detailsBinding: FragmentGiftingGuideDetailsBinding, fragment: GiftingGuideDetailsFragment, view: View) {
        // On the last tab, next logs the price range step and moves the outer graph to the loading
        // screen instead of changing tabs.
        if (!detailsBinding.detailsTab.isOnLastTab()) {
            detailsBinding.detailsTab.selectNextTab()
        } else {
            Analytics.track(step = Analytics.GiftingGuideStep.PRICE_RANGE)
            fragment.botSheetNavCtrl.navigate(R.id.action_giftingGuideDetailsFragment_to_giftingGuideLoadingFragment)
        }
    }

    private fun onBackClicked(detailsBinding: FragmentGiftingGuideDetailsBinding, view: View) {
        // Only moves the selection; the tab listener then pops the nested graph.
        detailsBinding.detailsTab.selectPreviousTab()
    }

    private fun onCloseClicked(fragment: GiftingGuideDetailsFragment, view: View) {
        fragment.dismissGuide()
    }
}
