/*
 * Hosts a two-page tab pager in this fragment's child fragment manager, with categories at
 * position 0 and deals at position 1. onCreateView finds the tab strip and the pager.
 * onActivityCreated then builds the page adapter, links the tabs to the pager and attaches a tab
 * listener that clears impressions and sends analytics naming the previously recorded page. The
 * page fragments are kept in fields, so the top check, scroll-to-top and delayed page selection
 * can reach whichever page the pager shows.
 */
package com.zennetra.Zennetra.activities.main.browse

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.n
import androidx.fragment.app.s
import androidx.viewpager.widget.ViewPager

import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.analytics.AnalyticsTracker
import com.zennetra.Zennetra.analytics.ImpressionTracker
import com.zennetra.Zennetra.util.Tools
import com.google.android.material.tabs.TabLayout

class ShopFragment : BaseFragment() {

    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager? = null

    private var pagerAdapter: ShopPagerAdapter? = null
    private var categoriesFragment: CategoriesFragment? = null
    private var dealsFragment: DealsFragment? = null

    /**
     * Both position values serve as pager indexes and are compared with tab values. They must
     * match the order in which setupPages calls addPage.
     */
    var categoriesPosition = 0
        private set
    val dealsPosition = 1

    /**
     * Changes the page through Tools.delayed instead of at once. The pager field is read when the
     * block runs, so a null pager at that moment makes it do nothing.
     */
    private fun selectPageDelayed(position: Int) {
        Tools.delayed {
            viewPager?.setCurrentItem(position)
        }
    }

    private fun setupPages() {
        // Existing page fragments are reused, so a second setup keeps the same instances. After a
        // rotation or a process restore the pager shows the pages it restored, so those are kept.
        if (categoriesFragment == null) {
            // The cast is nullable, so when nothing is found under the tag a new page is created.
            categoriesFragment = restoredPage(categoriesPosition) as CategoriesFragment? ?: CategoriesFragment()
        }

        if (dealsFragment == null) {
            dealsFragment = restoredPage(dealsPosition) as DealsFragment? ?: DealsFragment()
        }

        val fragmentManager: n = getChildFragmentManager()
        // A new adapter is built on each setup and filled with categories first, then deals, so
        // its indexes match the position fields.
        pagerAdapter = ShopPagerAdapter(fragmentManager)

        pagerAdapter?.run {
            addPage(categoriesFragment!!, getString(R.string.shop_categories_title))
            addPage(dealsFragment!!, getString(R.string.shop_deals_title))
        }

        // Keeps one page on each side alive, so with two pages both stay created.
        viewPager?.offscreenPageLimit = 1
        viewPager?.adapter = pagerAdapter
    }

    /** The page the pager's adapter restored under its tag at [position], or null. */
    private fun restoredPage(position: Int): Fragment? =
        getChildFragmentManager().k0("android:switcher:${R.id.shop_pager}:$position")

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setupPages()
        tabLayout?.setupWithViewPager(viewPager)
        tabLayout?.b(object : TabLayout.d {
            // Starts at -1, which pageName maps to "NA", so events sent before any c call name no
            // previous page.
            private var lastSelectedPosition = -1;

            private fun pageName(position: Int) : String {
                return when(position) {
                    categoriesPosition -> "Categories"
                    dealsPosition -> "Deals"
                    else -> "NA"
                }
            }

            override fun a(tab: TabLayout.g) {
            }

            // For the categories or deals value, clears impressions and reports the page named by
            // lastSelectedPosition; any other value does nothing. mainActivity must be non-null
            // here.
            override fun b(tab: TabLayout.g) {
                when (tab.e()) {
                    categoriesPosition -> {
                        ImpressionTracker.clearImpressions()
                        AnalyticsTracker.trackCategoryLabelSelected(mainActivity!!, pageName(lastSelectedPosition))
                    }
                    dealsPosition -> {
                        ImpressionTracker.clearImpressions()
                        AnalyticsTracker.trackDealsLabel(mainActivity!!, pageName(lastSelectedPosition))
                    }
                }
            }

            // Records tab.e(), so the next b call reports it as the previous page.
            override fun c(tab: TabLayout.g) {
                lastSelectedPosition = tab.e()
            }
        })

        tabLayout?.v(0)?.i()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        val view : View = inflater.inflate(R.layout.root_fragment_shop, container, false)
        tabLayout = view.findViewById(R.id.shop_tabs)
        viewPager = view.findViewById(R.id.shop_pager)

        return view
    }

    override fun isAtTop(): Boolean {
        return when (viewPager?.currentItem) {
            // A page that doesn't exist counts as at top, and so does any other index.
            categoriesPosition -> categoriesFragment?.isAtTop() ?: true
            dealsPosition -> dealsFragment?.isAtTop() ?: true
            else -> true
        }
    }

    override fun scrollToTop(animate: Boolean) {
        // When categories is current, deals is scrolled to the top as well; from deals, only deals
        // is.
        when (viewPager?.currentItem) {
            categoriesPosition -> {
                categoriesFragment?.scrollToTop(animate)
                dealsFragment?.scrollToTop(animate)
            }
            dealsPosition -> dealsFragment?.scrollToTop(animate)
        }
    }

    fun selectCategories() {
        selectPageDelayed(categoriesPosition)
    }

    fun selectDeals() {
        selectPageDelayed(dealsPosition)
    }

    override fun screenName(): String {
        return "Shop"
    }

    /**
     * Keeps pages and titles in parallel lists in addPage order. c returns the page count, p
     * returns the page at a position and e returns its title, and an index past the end throws
     * IndexOutOfBoundsException.
     */
    private inner class ShopPagerAdapter(fragmentManager: n) : s(fragmentManager) {
        private val fragments = ArrayList<Fragment>()
        private val titles = ArrayList<String>()

        override fun c(): Int {
            return fragments.size
        }

        override fun p(position: Int): Fragment {
            return fragments[position]
        }

        fun addPage(fragment: Fragment, name: String) {
            fragments.add(fragment)
            titles.add(name)
        }

        override fun e(position: Int): String? {
            return titles[position]
        }
    }

    companion object {
        fun newInstance(): ShopFragment {
            return ShopFragment()
        }
    }
}
