package com.zennetra.Zennetra.activities.main.tabs

import com.zennetra.Zennetra.activities.main.MainActivity

/**
 * Base of the list pages of the newer tabs (my lists, registry). The screen is named through
 * screenName(), screenTitle or title, in that order of preference, and that name is also the one
 * BaseFragment tracks. The host calls onTabSelected when the page's tab is chosen and
 * onPageSelected when its pager page changes selection.
 */
abstract class ReviewedListFragment : BaseFragment() {

    val mainActivity: MainActivity?
        get() = mActivity

    open val title: String
        get() = ""

    open val screenTitle: String
        get() = title

    open fun screenName(): String = screenTitle

    override fun getScreenName(): String = screenName()

    open fun onTabSelected(isFirstSelect: Boolean) {}

    open fun onPageSelected(isSelected: Boolean) {}
}
