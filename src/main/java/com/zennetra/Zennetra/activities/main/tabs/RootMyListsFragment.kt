/*
 * Shows the My Lists tabs as a ViewPager2 with a linked tab strip, one page per MyListsTab value.
 * onCreateView connects the adapter, the page listener and the tab mediator, and onDestroyView
 * removes them in reverse order so no view references remain. Each page selection records a screen
 * view named after that tab's label. The two select methods move the pager to a tab by its
 * ordinal.
 */
package com.zennetra.Zennetra.activities.main.tabs

import adapters.MyListsPagerAdapter
import adapters.MyListsTab
import com.zennetra.Zennetra.analytics.Analytics
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import com.zennetra.Zennetra.App
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import databinding.FragmentRootMyListsBinding

class RootMyListsFragment : ReviewedListFragment() {
  override val title: String
    get() = "My Lists"

  private var binding: FragmentRootMyListsBinding? = null
  private var tabMediator: TabLayoutMediator? = null
  /**
   * This throws if used before onCreateView or after onDestroyView, so the select methods work
   * only while the view exists.
   */
  private val b get() = binding!!

  private val pageChangeListener =
    object : ViewPager2.OnPageChangeCallback() {
      override fun onPageSelected(position: Int) {
        // getOrNull skips tracking when a position has no matching tab.
        MyListsTab.values().getOrNull(position)?.let {
          Analytics.trackScreen(
            requireContext(),
            getString(it.labelRes()),
            com.zennetra.Zennetra.App.instance().analyticsSession(),
          )
        }
        super.onPageSelected(position)
      }
    }

  fun selectFavoritesTab() {
    b.viewPager.currentItem = MyListsTab.FAVORITES.ordinal
  }

  fun selectMyRegistryTab() {
    b.viewPager.currentItem = MyListsTab.MY_REGISTRY.ordinal
  }

  private fun configureTab(tab: TabLayout.Tab, position: Int) {
    tab.setText(getString(MyListsTab.values()[position].labelRes()))
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    // With no signed-in user, the adapter gets -1.
    val userId = App.instance().currentUser()?.userId ?: -1
    binding = FragmentRootMyListsBinding.inflate(inflater, container, false)
    val viewPager = b.viewPager
    viewPager.offscreenPageLimit = 1
    viewPager.adapter = MyListsPagerAdapter(childFragmentManager, viewLifecycleOwner.lifecycle, userId)
    viewPager.registerOnPageChangeCallback(pageChangeListener)
    tabMediator = TabLayoutMediator(b.tabLayout, viewPager) { tab, position ->
      configureTab(tab, position)
    }.also { it.attach() }
    return b.root
  }

  override fun onDestroyView() {
    super.onDestroyView()
    try {
      b.viewPager.unregisterOnPageChangeCallback(pageChangeListener)
    } catch (e: Exception) {
      // Binding may already be gone; nothing to unregister then
    }
    tabMediator?.detach()
    tabMediator = null
    binding?.viewPager?.adapter = null
    binding = null
  }
}
