/*
 * Hosts the shop tab as a three-page pager of categories, collections and deals, with a tab strip
 * linked to it. onCreateView finds the views and onActivityCreated fills the pager, so it must run
 * after them because it uses mViewPager and mTabLayout. Each tab selection is reported to
 * analytics together with the tab the user just left. The goTo methods switch pages, and the
 * scroll methods forward to whichever page the pager currently shows.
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
import com.zennetra.Zennetra.analytics.AnalyticsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * This tab has other tabs within the parent.
 */

public class RootShopFragment extends BaseFragment {

	/**
	 * These page fragments are kept so the scroll calls can reach the visible page. setupViewPager
	 * sets them from restored pages or from new instances.
	 */
	private CategoriesFragment mCategoriesFragment;
	private CollectionsFragment mCollectionsFragment;
	private DealsFragment mDealsFragment;

	/**
	 * These page positions match the order of the addFragment calls in setupViewPager. They are
	 * used both to select pages and to name them for analytics.
	 */
	public final int TAB_CATEGORIES = 0; // top-level categories
	public final int TAB_COLLECTIONS = 1; // collections screen
	public final int TAB_DEALS = 2; // deals screen

	private ViewPagerAdapter mViewPagerAdapter;
	private ViewPager mViewPager;
	private TabLayout mTabLayout;

	private boolean mHasShownTip = false;

	public static RootShopFragment newInstance() {
		return new RootShopFragment();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.v4_root_fragment_shop, container, false);

		shouldHideServiceAlert(true);

		mTabLayout = root.findViewById(R.id.v4_shop_tabs);
		mViewPager = root.findViewById(R.id.v4_shop_pager);

		return root;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter must be set before setupWithViewPager so the tab strip can build one tab per
		// page from the adapter's titles.
		setupViewPager(mViewPager);

		mTabLayout.setupWithViewPager(mViewPager);

		mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// GA gaCategoriesTabSelected, gaCollectionsTabSelected, gaDealsTabSelected
				switch (tab.getPosition()) {
					case TAB_CATEGORIES:
						AnalyticsHelper.INSTANCE.gaCategoriesTabSelected(getContext(), getTabName(fromCategory));
						break;
					case TAB_COLLECTIONS:
						AnalyticsHelper.INSTANCE.gaCollectionsTabSelected(getContext(), getTabName(fromCategory));
						break;
					case TAB_DEALS:
						AnalyticsHelper.INSTANCE.gaDealsTabSelected(getContext(), getTabName(fromCategory));
						break;
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				// This records the tab being left. TabLayout dispatches the unselect of the old
				// tab before the select of the new one, so onTabSelected reads the previous
				// position from here.
				fromCategory = tab.getPosition();
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}

			// It starts at -1, so the first selection reports "NA" as the tab it came from.
			private int fromCategory = -1;

			// Maps a page position to the tab name sent to analytics. Any other value, such as the
			// initial -1, gives "NA".
			private String getTabName(int position) {
				switch (position) {
					case TAB_CATEGORIES:
						return "Categories";
					case TAB_COLLECTIONS:
						return "Discover";
					case TAB_DEALS:
						return "Deals";
				}
				return "NA";
			}
		});

		mTabLayout.getTabAt(TAB_CATEGORIES).select(); // initially focus on categories

	}

	private void setupViewPager(ViewPager viewPager) {
		// After a rotation or a process restore the pager shows the pages it restored, so those are
		// the ones kept.
		if (mCategoriesFragment == null) mCategoriesFragment = (CategoriesFragment) restoredPage(TAB_CATEGORIES);
		if (mCollectionsFragment == null) mCollectionsFragment = (CollectionsFragment) restoredPage(TAB_COLLECTIONS);
		if (mDealsFragment == null) mDealsFragment = (DealsFragment) restoredPage(TAB_DEALS);
		// Any page that was not restored gets a new instance, so all three fields are non-null
		// once this method returns.
		if (mCategoriesFragment == null) mCategoriesFragment = new CategoriesFragment();
		if (mCollectionsFragment == null) mCollectionsFragment = new CollectionsFragment();
		if (mDealsFragment == null) mDealsFragment = new DealsFragment();

		// The child fragment manager makes the pages children of this fragment, which is also
		// where restoredPage looks for them.
		mViewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());

		mViewPagerAdapter.addFragment(mCategoriesFragment, getString(R.string.v4_shop_categories_title));
		mViewPagerAdapter.addFragment(mCollectionsFragment, getString(R.string.v4_shop_collections_title));
		mViewPagerAdapter.addFragment(mDealsFragment, getString(R.string.v4_shop_deals_title));

		// A limit of 2 with three pages keeps every page attached whichever one is shown. For
		// example, from page 0, pages 1 and 2 both lie within two steps.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setAdapter(mViewPagerAdapter);
	}

	/** The page the pager's adapter restored under its tag at {@code position}, or null. */
	private Fragment restoredPage(int position) {
		return getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.v4_shop_pager + ":" + position);
	}

	public void goToCategories() {
		goToTab(TAB_CATEGORIES);
	}

	public void goToCollections() {
		goToTab(TAB_COLLECTIONS);
	}

	public void goToDeals() {
		goToTab(TAB_DEALS);
	}

	/**
	 * The page switch is handed to delayed rather than done at once. The runnable checks
	 * mViewPager when it runs, and ViewPager clamps a position outside 0..2 to the nearest page.
	 */
	public void goToTab(final int tab) {
		delayed(new Runnable() {
			@Override
			public void run() {
				if (mViewPager != null)
					mViewPager.setCurrentItem(tab);
			}
		});
	}

	@Override
	public boolean isScrolledToTop() {
		// Asks the visible page for its state. With no pager yet, or a position outside the three
		// cases, the answer is true.
		if (mViewPager != null) {
			switch (mViewPager.getCurrentItem()) {
				case TAB_CATEGORIES:
					return mCategoriesFragment.isScrolledToTop();
				case TAB_COLLECTIONS:
					return mCollectionsFragment.isScrolledToTop();
				case TAB_DEALS:
					return mDealsFragment.isScrolledToTop();
			}
		} else {
			return true;
		}
		return true;
	}

	@Override
	public void scrollToTop(boolean animate) {
		// Forwards only to the visible page. Without a pager, nothing happens.
		if (mViewPager != null) {
			switch (mViewPager.getCurrentItem()) {
				case TAB_CATEGORIES:
					mCategoriesFragment.scrollToTop(animate);
					break;
				case TAB_COLLECTIONS:
					mCollectionsFragment.scrollToTop(animate);
					break;
				case TAB_DEALS:
					mDealsFragment.scrollToTop(animate);
					break;
			}
		} else return;
	}

	@Override
	public String getScreenName() {
		return "Shop";
	}

	/**
	 * Pages and their titles live in two parallel lists that addFragment fills together, so index
	 * i of each describes the same page. getItem returns the kept instances rather than creating
	 * new ones.
	 */
	private class ViewPagerAdapter extends FragmentPagerAdapter {
		List<Fragment> fragmentList = new ArrayList<>();
		List<String> fragmentTitles = new ArrayList<>();

		private ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return fragmentTitles.get(position);
		}

		private void addFragment(Fragment fragment, String title) {
			fragmentList.add(fragment);
			fragmentTitles.add(title);
		}
	}
}
