package com.zennetra.Zennetra.activities.bottomsheets.giftingguide

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import base.BaseBottomSheetFragment
import com.zennetra.Zennetra.activities.bottomsheets.giftingguide.details.GiftingGuideDetailsFragment

/**
 * Base of the gifting guide's pages, which run inside [GiftingGuideBotSheetFragment]. All pages
 * share one GiftingGuideSubcategoryViewModel, owned by the navigation host right inside the sheet
 * ([getViewModelOwner]); the wizard steps reach their [GiftingGuideDetailsFragment] through
 * [getDetailsFragment].
 */
abstract class GiftingGuideBaseFragment : Fragment() {

    private val ancestors: Sequence<Fragment>
        get() = generateSequence(parentFragment) { it.parentFragment }

    /** The fragment right inside the guide's bottom sheet (the topmost one outside a sheet). */
    fun getViewModelOwner(): Fragment =
        generateSequence<Fragment>(this) { it.parentFragment }
            .first { it.parentFragment == null || it.parentFragment is GiftingGuideBotSheetFragment }

    fun getDetailsFragment(): GiftingGuideDetailsFragment? =
        ancestors.filterIsInstance<GiftingGuideDetailsFragment>().firstOrNull()

    val bottomSheetHost: BaseBottomSheetFragment?
        get() = ancestors.filterIsInstance<BaseBottomSheetFragment>().firstOrNull()

    /** The deep-link query of a shared gift list the guide was opened with, or null. */
    fun getGiftee(): String? = bottomSheetHost?.query

    fun dismissGuide() {
        bottomSheetHost?.dismiss()
    }

    /** Goes back one page; on the first page it closes the guide. */
    fun popBack() {
        if (!findNavController().popBackStack()) dismissGuide()
    }
}
