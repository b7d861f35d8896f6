/*
 * Hosts two swipeable pages, saved items and past purchases, in a tab strip. The views are found
 * in onCreateView, but the pager is only filled in onActivityCreated, where setupViewPager builds
 * the adapter. The tab strip is then bound to the pager, so tab labels come from the adapter's
 * titles. The navigation methods and the scroll helpers all go through the pager's current item.
 * The TAB_ constants are used as page indexes, so they only line up if the pages are added in that
 * same order.
 */
package com.zennetra.Zennetra.activities.main.tabs;

import android.os.Bundle;
import androidx.annotation.Nullable;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennetra.Zennetra.R;

import java.util.ArrayList;
import java.util.List;

public class RootFavoritesFragment extends BaseFragment {
  private TabLayout mTabLayout;
  private ViewPager mViewPager;

  private ViewPagerAdapter mViewPagerAdapter;

  private SavedItemsFragment mSavedItemsFragment;
  private PastPurchasesFragment mPastPurchasesFragment;

  /**
   * These values are used directly as pager positions, so they must match the order of the
   * addFragment calls in setupViewPager (saved items first, at index 0).
   */
  public final int TAB_SAVED_ITEMS = 0;
  public final int TAB_PAST_PURCHASES = 1;





  //==========================================================================
  //==== Initialization & Lifecycle ==========================================
  //==========================================================================
  public static RootFavoritesFragment newInstance() {
    return new RootFavoritesFragment();
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.v4_root_fragment_favorites, container, false);
    shouldHideServiceAlert(true);

    mTabLayout = view.findViewById(R.id.v4_favorites_tabs);
    mViewPager = view.findViewById(R.id.v4_favorites_pager);

    return view;
  }

  @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The adapter must be set before setupWithViewPager, because the tab strip builds its tabs
    // from the adapter's count and page titles at that moment.
    setupViewPager(mViewPager);
    mTabLayout.setupWithViewPager(mViewPager);
    mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override public void onTabSelected(TabLayout.Tab tab) { }
      @Override public void onTabUnselected(TabLayout.Tab tab) { }
      @Override public void onTabReselected(TabLayout.Tab tab) { }
    });
  }





  //==========================================================================
  //==== View Pager ==========================================================
  //==========================================================================
  private void setupViewPager(ViewPager viewPager) {
    // The child fragments are created only once per fragment instance. If onActivityCreated runs
    // again after the view is rebuilt, the same instances are reused and the fields stay the ones
    // isScrolledToTop and scrollToTop talk to.
    if (mSavedItemsFragment == null) mSavedItemsFragment = new SavedItemsFragment();
    if (mPastPurchasesFragment == null) mPastPurchasesFragment = new PastPurchasesFragment();

    // The child fragment manager makes the pages nested under this fragment rather than under the
    // activity.
    mViewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
    mViewPagerAdapter.addFragment(mSavedItemsFragment, getString(R.string.v4_favorites_saved_items_title));
    mViewPagerAdapter.addFragment(mPastPurchasesFragment, getString(R.string.v4_past_purchases_title));
    viewPager.setAdapter(mViewPagerAdapter);
  }

  /**
   * The fragment and title lists are kept in parallel, so index i of each describes pager page i;
   * getItem and getPageTitle read the same position from each.
   */
  private class ViewPagerAdapter extends FragmentPagerAdapter {
    List<Fragment> fragmentList = new ArrayList<>();
    List<String> fragmentTitles = new ArrayList<>();

    private ViewPagerAdapter(FragmentManager supportFragmentManager) {
      super(supportFragmentManager);
    }

    @Override public Fragment getItem(int position) {
      return fragmentList.get(position);
    }

    @Override public int getCount() {
      return fragmentList.size();
    }

    @Nullable @Override public CharSequence getPageTitle(int position) {
      return fragmentTitles.get(position);
    }

    /**
     * Appending to both lists together keeps them the same length, which getCount relies on by
     * reading only fragmentList.
     */
    private void addFragment(Fragment fragment, String title) {
      fragmentList.add(fragment);
      fragmentTitles.add(title);
    }
  }





  //==========================================================================
  //==== Navigation ==========================================================
  //==========================================================================
  public void goToSavedItems() {
    goToTab(TAB_SAVED_ITEMS);
  }

  public void goToPastPurchases() {
    goToTab(TAB_PAST_PURCHASES);
  }

  public void goToTab(final int tab) {
    // The null check runs when the Runnable runs, not when goToTab is called, so a pager with no
    // view at that point is skipped instead of failing.
    delayed(new Runnable() {
      @Override public void run() {
        if (mViewPager != null) mViewPager.setCurrentItem(tab);
      }
    });
  }





  //==========================================================================
  //==== Helpers =============================================================
  //==========================================================================
  @Override public void onStart() {
    super.onStart();
  }

  @Override public boolean isScrolledToTop() {
    if (mViewPager != null) {
      // Delegates to the page being shown. A position other than the two known tabs, or a missing
      // pager, counts as already at the top.
      switch (mViewPager.getCurrentItem()) {
        case TAB_SAVED_ITEMS:
          return mSavedItemsFragment.isScrolledToTop();
        case TAB_PAST_PURCHASES:
          return mPastPurchasesFragment.isScrolledToTop();
        default:
          return true;
      }
    }
    return true;
  }

  @Override public void scrollToTop(boolean smoothScroll) {
    if (mViewPager != null) {
      // Only the visible page is scrolled; any other position does nothing.
      switch (mViewPager.getCurrentItem()) {
        case TAB_SAVED_ITEMS:
          mSavedItemsFragment.scrollToTop(true);
          break;
        case TAB_PAST_PURCHASES:
          mPastPurchasesFragment.scrollToTop(true);
          break;
      }
    }
  }





  //==========================================================================
  //==== Implemented Parent Methods/Properties ===============================
  //==========================================================================
  @Override public String getScreenName() { return "Favorites"; }
}
