/*
 * Hosts two tabs, saved items and past purchases, in a ViewPager bound to a TabLayout.
 * onCreateView finds both widgets, and onActivityCreated later fills the pager with the two child
 * fragments and binds the tabs, so the views must exist before that step. One of the three tab
 * listener callbacks clears recorded impressions; the other two do nothing. At-top queries and
 * scroll requests are forwarded to the child fragment at the pager's current index.
 */
package com.zennetra.Zennetra.activities.main.browse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.n;
import androidx.fragment.app.s;
import androidx.viewpager.widget.ViewPager;

import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.analytics.ImpressionTracker;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class FavoritesFragment extends BaseFragment {

    /**
     * Child fragments are created once and kept across setupPager calls, so a new adapter reuses
     * the same instances.
     */
    private SavedItemsFragment savedItemsFragment;
    private PastPurchasesFragment pastPurchasesFragment;
    private FavoritesPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * These indices match the order in which setupPager adds the fragments: saved items first,
     * past purchases second.
     */
    public final int SAVED_ITEMS_TAB = 0;
    public final int PAST_PURCHASES_TAB = 1;

    public static FavoritesFragment newInstance() {
        FavoritesFragment fragment = new FavoritesFragment();
        return fragment;
    }

    /**
     * Builds a fresh adapter on the child fragment manager each time, adding saved items at
     * position 0 and past purchases at position 1, then attaches it to the given pager.
     */
    private void setupPager(ViewPager pager) {
        if (savedItemsFragment == null) {
            savedItemsFragment = new SavedItemsFragment();
        }
        if (pastPurchasesFragment == null) {
            pastPurchasesFragment = new PastPurchasesFragment();
        }
        pagerAdapter = new FavoritesPagerAdapter(getChildFragmentManager());
        pagerAdapter.addFragment(savedItemsFragment, getString(R.string.favorites_saved_items_title));
        pagerAdapter.addFragment(pastPurchasesFragment, getString(R.string.past_purchases_title));
        pager.setAdapter(pagerAdapter);
    }

    public FavoritesFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on viewPager and tabLayout having been set in onCreateView; the tabs take their
        // labels from the adapter titles.
        setupPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.b(new TabLayout.d() {
            @Override
            public void a(TabLayout.g tab) {
                // ignore
            }

            @Override
            public void b(TabLayout.g tab) {
                // Impressions recorded so far are cleared whenever this callback fires.
                ImpressionTracker.clearImpressions();
            }

            @Override
            public void c(TabLayout.g tab) {
                // ignore
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching to the container, because the fragment system adds the
        // returned view itself.
        View view = inflater.inflate(R.layout.root_fragment_favorites, container, false);
        tabLayout = (TabLayout) view.findViewById(R.id.favorites_tabs);
        viewPager = (ViewPager) view.findViewById(R.id.favorites_pager);
        return view;
    }

    @Override
    public boolean isAtTop() {
        // Delegates to the child at the current page; any other index, or no pager yet, counts as
        // being at the top.
        if (viewPager != null) {
            switch (viewPager.getCurrentItem()) {
                case SAVED_ITEMS_TAB:
                    return savedItemsFragment.isAtTop();
                case PAST_PURCHASES_TAB:
                    return pastPurchasesFragment.isAtTop();
            }
            return true;
        }
        return true;
    }

    @Override
    public void scrollToTop(boolean animated) {
        if (viewPager != null) {
            switch (viewPager.getCurrentItem()) {
                case SAVED_ITEMS_TAB:
                    savedItemsFragment.scrollToTop(true);
                case PAST_PURCHASES_TAB:
                    pastPurchasesFragment.scrollToTop(true);
            }
        }
    }

    @Override
    public String screenName() { return "Favorites"; }

    /**
     * Fragments and titles are kept in two parallel lists, so index i of each belongs to the same
     * page; c returns the count, e the title and p the fragment for that index.
     */
    private class FavoritesPagerAdapter extends s {

        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();

        private FavoritesPagerAdapter(n fm) {
            super(fm);
        }

        private void addFragment(Fragment f, String title) {
            fragments.add(f);
            titles.add(title);
        }

        @Override
        public int c() {
            return fragments.size();
        }

        @Override
        public CharSequence e(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment p(int position) {
            return fragments.get(position);
        }
    }
}
