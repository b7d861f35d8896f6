package com.zennetra.Zennetra.activities.main.browse

import dagger.hilt.android.internal.managers.FragmentComponentManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.activities.main.tabs.BaseFragment
import com.zennetra.Zennetra.analytics.AnalyticsTracker
import com.zennetra.Zennetra.repository.UserRepository
import com.zennetra.Zennetra.util.ReviewTools
import com.zennetra.Zennetra.util.Tools
import com.google.android.material.tabs.TabLayout
import javax.inject.Inject
import kotlinx.coroutines.launch
import com.squareup.otto.Subscribe

class MyReviewsFragment : BaseFragment() {
    @Inject lateinit var userRepository : UserRepository

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (FragmentComponentManager(this).generatedComponent() as ProductListListener).onProductsChanged(this)
    }

    companion object Factory {
        fun newInstance(): MyReviewsFragment = MyReviewsFragment()
    }

    enum class TabType(val title: String, val screenName: String) {
        UNREVIEWED("Not reviewed", "MyReviews-Unreviewed"),
        REVIEWED("Reviewed", "MyReviews-Reviewed")
    }

    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager? = null
    private var pagerAdapter: TabPagerAdapter? = null
    private var unreviewedFragment: UnreviewedItemsFragment? = null
    private var reviewedFragment: UserReviewsFragment? = null

    private var selectedTab: TabType = TabType.UNREVIEWED

    private fun selectTab(tabIndex: Int) {
        viewPager?.currentItem = tabIndex
    }

    private fun ensureReviewedFragment() {
        if (reviewedFragment == null) {
            reviewedFragment = UserReviewsFragment()
        }
    }

    private fun ensureUnreviewedFragment() {
        if (unreviewedFragment == null) {
            unreviewedFragment = UnreviewedItemsFragment()
        }
    }

    private fun setupTabs() {
        ensureUnreviewedFragment()
        ensureReviewedFragment()
        pagerAdapter = TabPagerAdapter(childFragmentManager)
        viewPager?.let {
            it.adapter = pagerAdapter
        }
        tabLayout?.let { tabs ->
            tabs.setupWithViewPager(viewPager)
            tabs.addOnTabSelectedListener(tabListener)
            tabs.getTabAt(selectedTab.ordinal)?.select()
        }
        showLoading(false)
    }

    private val tabListener = object: TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
            if (tab.position == TabType.UNREVIEWED.ordinal) {
                selectedTab = TabType.UNREVIEWED
                AnalyticsTracker.instance.trackScreenView(mActivity!!, TabType.UNREVIEWED.screenName)
            }
            else if (tab.position == TabType.REVIEWED.ordinal) {
                selectedTab = TabType.REVIEWED
                AnalyticsTracker.instance.trackScreenView(mActivity!!, TabType.REVIEWED.screenName)
            }
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {}

        override fun onTabReselected(tab: TabLayout.Tab) {}
    }

    private fun selectTabDelayed(tabIndex: Int) {
        Tools.delayed({ selectTab(tabIndex) })
    }

    fun showReviewedTab() {
        selectTabDelayed(TabType.REVIEWED.ordinal)
    }

    fun showUnreviewedTab() {
        selectTabDelayed(TabType.UNREVIEWED.ordinal)
    }

    override fun getScreenName() : String {
        return when(tabLayout?.selectedTabPosition) {
            TabType.UNREVIEWED.ordinal -> TabType.UNREVIEWED.screenName
            TabType.REVIEWED.ordinal -> TabType.REVIEWED.screenName
            else -> "MyReviews"
        }
    }

    private inner class TabPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount(): Int {
            return TabType.values().size
        }

        override fun getItem(position: Int): Fragment {
            return if (position == TabType.UNREVIEWED.ordinal) {
                ensureUnreviewedFragment()
                unreviewedFragment!!
            }
            else {
                ensureReviewedFragment()
                reviewedFragment!!
            }
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return TabType.values().getOrNull(position)?.title
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val v = inflater.inflate(R.layout.fragment_my_reviews, container, false)
        tabLayout = v.findViewById(R.id.my_reviews_tabs)
        viewPager = v.findViewById(R.id.my_reviews_pager)
        return v
    }

    override fun onPause() {
        unregisterBus()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        registerBus()
        setupTabs()
    }

    @Subscribe
    fun onReviewTabEvent(reviewTabEvent: ReviewTools.ReviewTabEvent) {
        when (reviewTabEvent.tab) {
            0 -> showUnreviewedTab()
            1 -> showReviewedTab()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showLoading(true)
        viewLifecycleOwner.lifecycleScope.launch {
            userRepository.getUser()
            mActivity?.runOnUiThread { setupTabs() }
        }
    }

    override fun isScrolledToTop(): Boolean {
        return when(viewPager?.currentItem) {
            TabType.UNREVIEWED.ordinal -> {
                unreviewedFragment?.isScrolledToTop() ?: true
            }
            TabType.REVIEWED.ordinal -> {
                reviewedFragment?.isScrolledToTop() ?: true
            }
            else -> {
                true
            }
        }
    }

    override fun scrollToTop(animated: Boolean) {
        when(viewPager?.currentItem) {
            TabType.UNREVIEWED.ordinal -> {
                unreviewedFragment?.scrollToTop(true)
            }
            TabType.REVIEWED.ordinal -> {
                reviewedFragment?.scrollToTop(true)
            }
        }
    }
}
