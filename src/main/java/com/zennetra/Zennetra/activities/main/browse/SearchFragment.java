/*
 * Builds all three sections each time the view is created. Afterwards it keeps recent searches
 * current through the event bus, which it joins in onResume and leaves in onPause. A tap on a
 * recent search is routed by its type: queries become a q facet, and link entries are parsed into
 * a facet or a product path and opened through MainActivity. Suggested pills come from the
 * experiment when it is available and fall back to a fixed set. The browsing-history shelf appears
 * only when its experiment is on and stored items exist. Shelf clicks and impressions go to
 * AnalyticsTracker with one-based positions.
 */
package com.zennetra.Zennetra.activities.main.browse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.activities.main.MainActivity;
import com.zennetra.Zennetra.activities.main.tabs.BaseFragment;
import com.zennetra.Zennetra.adapters.CatalogShelfAdapter;
import com.zennetra.Zennetra.adapters.PillAdapter;
import com.zennetra.Zennetra.analytics.AnalyticsTracker;
import com.zennetra.Zennetra.analytics.ImpressionTracker;
import com.zennetra.Zennetra.analytics.Impressionable;
import com.zennetra.Zennetra.events.ReservedHolder;
import com.zennetra.Zennetra.model.CatalogItem;
import com.zennetra.Zennetra.model.Facet;
import com.zennetra.Zennetra.model.FacetIntent;
import com.zennetra.Zennetra.model.Pill;
import com.zennetra.Zennetra.model.RecentSearch;
import com.zennetra.Zennetra.model.TogglesModel;
import com.zennetra.Zennetra.util.CatalogTools;
import com.zennetra.Zennetra.util.ZennetraLabs;
import com.zennetra.Zennetra.util.StorageTools;
import com.zennetra.Zennetra.util.Tools;
import com.zennetra.Zennetra.util.UITools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

import com.squareup.otto.Subscribe;

/**
 * Search landing screen with three sections: recent searches, suggested or top search pills, and a
 * browsing-history shelf, each filled from StorageTools or ZennetraLabs when the view is created.
 */
public class SearchFragment extends BaseFragment {
	private NestedScrollView scrollView;
	private RecentSearchesAdapter recentSearchesAdapter;
	private PillAdapter suggestedSearchesAdapter;
	private CatalogShelfAdapter browsingHistoryAdapter;
	private RecyclerView recentSearchesRecycler;
	private RecyclerView topSearchesRecycler;
	private RecyclerView shelvesRecycler;
	private CardView recentSearchesCard;
	private ImageButton recentSearchesClearButton;
	private TextView topSearchesTitle;
	private CardView browsingHistoryCard;
	private TextView shelvesTitle;
	private TextView shelvesButton;
	/**
	 * Holds the list handed to the adapter at setup; later refreshes replace the adapter's own
	 * list, not this field.
	 */
	private List<RecentSearch> recentSearches = new ArrayList<>();
	private List<Pill> suggestedSearches = new ArrayList<>();

	@Override
	public String getScreenName() {
		return "Search";
	}

	/**
	 * One row of the recent-searches list; only the title view listens for clicks.
	 */
	private class RecentSearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public TextView recentSearchTitle;

		private RecentSearchViewHolder(View view) {
			super(view);
			recentSearchTitle = view.findViewById(R.id.recent_search_title);
			recentSearchTitle.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// A row that is being removed or not yet laid out has no adapter position, so the
			// click is dropped.
			if (getAdapterPosition() == RecyclerView.NO_POSITION) {
				return;
			}
			RecentSearch recentSearch = recentSearchesAdapter.searches.get(getAdapterPosition());

			if (mActivity == null) {
				return;
			}
			// Only QUERY and LINK are handled; any other type does nothing and leaves the search
			// query as it is.
			switch (recentSearch.getType()) {
				case QUERY:
					// A plain query is browsed as a facet with key q and the stored query text.
					mActivity.browseByFacet(new Facet("q", recentSearch.getQuery()), UITools.Content.SEARCH);

					AnalyticsTracker.instance
						.trackRecentSearchSelected(mActivity, getAdapterPosition() + 1, recentSearch.getClickUrl());
					mActivity.clearSearchQuery();
					break;
				case LINK:
					CatalogTools.Companion companion = CatalogTools.Companion;
					// A LINK entry stores a path in its click URL, which is parsed into a key and
					// value.
					FacetIntent facetIntent = companion.getFacetIntentFromPath(recentSearch.getClickUrl());

					if (facetIntent != null) {
						// cid and bid are browsed as facets. p opens a product page and records
						// both a selection and a click. Other keys do nothing.
						switch (facetIntent.getKey()) {
							case "cid":
							case "bid":
								mActivity.browseByFacet(new Facet(facetIntent.getKey(), facetIntent.getValue()), UITools.Content.SEARCH);
								AnalyticsTracker.instance.trackRecentSearchSelected(
									mActivity,
									getAdapterPosition() + 1,
									recentSearch.getClickUrl()
								);
								break;
							case "p":
								mActivity.openProductFromPath(recentSearch.getClickUrl(), recentSearch.getQuery(), null, 0);
								AnalyticsTracker.instance.trackRecentSearchSelected(
									mActivity,
									getAdapterPosition() + 1,
									recentSearch.getClickUrl()
								);
								AnalyticsTracker.instance.trackRecentSearchClick(
									mActivity,
									recentSearch
								);
								break;
							default:
								// no-op
						}
					} else { UITools.shortToast("Unable to parse shortcut"); }
					// Runs for every LINK entry, including one whose path could not be parsed.
					mActivity.clearSearchQuery();
					break;
				default:
					// no-op
			}
		}
	}

	/**
	 * Besides supplying rows, the adapter shows or hides recentSearchesCard to match whether it
	 * has entries.
	 */
	private class RecentSearchesAdapter extends RecyclerView.Adapter<RecentSearchViewHolder> {
		private List<RecentSearch> searches = new ArrayList<>();

		private RecentSearchesAdapter(List<RecentSearch> searches) {
			// Keeps the caller's list rather than a copy.
			this.searches = searches;
			if (searches.isEmpty()) {
				recentSearchesCard.setVisibility(View.GONE);
			} else {
				recentSearchesCard.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public RecentSearchViewHolder onCreateViewHolder(
			ViewGroup parent,
			int viewType
		) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_recent_row, parent, false);
			return new RecentSearchViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RecentSearchViewHolder holder, int position) {
			RecentSearch search = searches.get(position);

			holder.recentSearchTitle.setText(search.getQuery());
		}

		@Override
		public int getItemCount() {
			return searches.size();
		}

		/**
		 * If the new list fails Tools.notEmpty, the card is hidden and the list is left as it was.
		 */
		private void updateRecentSearches(List<RecentSearch> newSearches) {
			if (!Tools.notEmpty(newSearches)) {
				recentSearchesCard.setVisibility(View.GONE);
				return;
			}

			// Old rows are reported removed and new ones inserted, each as one block. Example: 3
			// old and 5 new give a removal of positions 0 to 2, then an insertion of 0 to 4.
			int oldLength = searches.size();

			searches = new ArrayList<>();
			notifyItemRangeRemoved(0, oldLength);

			searches.addAll(newSearches);
			notifyItemRangeInserted(0, newSearches.size());

			if (searches.isEmpty()) {
				recentSearchesCard.setVisibility(View.GONE);
			} else {
				recentSearchesCard.setVisibility(View.VISIBLE);
			}
		}
	}

	private void setUpRecentSearches() {
		recentSearches = StorageTools.getRecentSearches();
		recentSearchesAdapter = new RecentSearchesAdapter(recentSearches);

		recentSearchesRecycler.setAdapter(recentSearchesAdapter);

		recentSearchesClearButton.setOnClickListener(this::onRecentSearchesClear);
	}

	/**
	 * Tracks the dismissal using the stored list read before clearing, then clears storage. This
	 * method does not touch the adapter.
	 */
	private void onRecentSearchesClear(View v) {
		List<RecentSearch> recentSearches = StorageTools.getRecentSearches();

		AnalyticsTracker.instance.trackRecentSearchesDismissed(mActivity, recentSearches);

		StorageTools.clearRecentSearches();
	}

	private void updateSuggestedSearches() {
		// A new PillAdapter is attached on every call, so calling again replaces the pills instead
		// of adding to them.
		suggestedSearchesAdapter = new PillAdapter(mActivity, this, UITools.Content.SEARCH);
		topSearchesRecycler.setAdapter(suggestedSearchesAdapter);

		Pill[] experimentPills = StorageTools.getSuggestedSearches();

		TogglesModel toggles = App.getInstance().getToggles();

		// Experiment pills are used only when the activity and toggles exist, the
		// suggested_searches experiment is available and storage returned at least one pill.
		// Otherwise five fixed pills are shown under the top-searches title.
		if (mActivity != null && toggles != null && ZennetraLabs.isExperimentAvailable("suggested_searches") && experimentPills != null && experimentPills.length > 0) {
			suggestedSearches = new ArrayList<>(Arrays.asList(experimentPills));

			topSearchesTitle.setText(R.string.search_title_suggested_searches);
		} else {
			List<Pill> defaultPills = new ArrayList<>();

			defaultPills.add(new Pill("Ale", "", "/search?cid=196812", "", 0));
			defaultPills.add(new Pill("Cider", "", "/search?cid=14", "", 0));
			defaultPills.add(new Pill("Vodka", "", "/search?cid=89", "", 0));
			defaultPills.add(new Pill("Champagne", "", "/search?cid=196479", "", 0));
			defaultPills.add(new Pill("Tequila", "", "/search?cid=88", "", 0));

			suggestedSearches = defaultPills;

			topSearchesTitle.setText(R.string.search_title_top_searches);
		}

		// Caps the list at 10: 14 experiment pills show the first 10, while the 5 defaults show
		// all 5. subList is a view of the list before it, not a copy.
		suggestedSearches = suggestedSearches.subList(0, Math.min(suggestedSearches.size(), 10));
		suggestedSearchesAdapter.setPills(suggestedSearches);

		UITools.runLayoutAnimation(topSearchesRecycler);
	}

	private void updateBrowsingHistory() {
		CatalogItem[] experimentPills = StorageTools.getBrowsingHistoryItems();

		boolean hasItems = experimentPills != null && experimentPills.length > 0;

		// The shelf shows only when there is an activity, the browsing_history experiment is
		// available and at least one item is stored; otherwise the whole card is hidden.
		if (mActivity != null && ZennetraLabs.isExperimentAvailable("browsing_history") && hasItems) {

			shelvesTitle.setText(ZennetraLabs.getBrowsingHistoryTitle());

			// The header button becomes an icon-only control that clears the history.
			shelvesButton.setText("");
			shelvesButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_x, 0);
			shelvesButton.setOnClickListener(this::onClearBrowsingHistory);

			ArrayList<CatalogItem> items = new ArrayList<>(Arrays.asList(experimentPills));

			// ShelfItemCallback passes this shelf name on as the parent name in click tracking.
			browsingHistoryAdapter = new CatalogShelfAdapter(
				mActivity,
				this,
				shelvesRecycler,
				"Browsing History",
				UITools.Content.SEARCH_BROWSING_HISTORY,
				items,
				new ShelfItemCallback(this, "Browsing History"),
				new ShelfItemCallback2(this, "Browsing History")
			);

			browsingHistoryCard.setVisibility(View.VISIBLE);
		} else {
			browsingHistoryCard.setVisibility(View.GONE);
		}
	}

	public static SearchFragment newInstance() {
		return new SearchFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImpressionTracker.clearImpressions();
		mToolbarMode = MainActivity.ToolbarMode.SEARCH;
	}

	@Override
	public View onCreateView(
		LayoutInflater inflater,
		ViewGroup container,
		Bundle savedInstanceState
	) {
		// Every view is looked up before the setup calls, because RecentSearchesAdapter's
		// constructor and the update methods write to these views directly.
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.root_fragment_search, container, false);

		scrollView = view.findViewById(R.id.search_scroll_view);

		recentSearchesCard = view.findViewById(R.id.search_recent_searches_layout);
		recentSearchesClearButton = view.findViewById(R.id.search_recent_searches_clear);
		recentSearchesRecycler = view.findViewById(R.id.search_recent_searches_recycler);


		topSearchesRecycler = view.findViewById(R.id.top_searches_recycler);
		topSearchesTitle = view.findViewById(R.id.top_searches_title);

		browsingHistoryCard = view.findViewById(R.id.shelves_scroller_card);
		shelvesRecycler = view.findViewById(R.id.shelves_scroller_recycler);
		shelvesTitle = view.findViewById(R.id.shelves_scroller_title);
		shelvesButton = view.findViewById(R.id.shelves_scroller_button);

		setUpRecentSearches();
		updateSuggestedSearches();
		updateBrowsingHistory();

		return view;
	}

	@Override
	public void onPause() {
		// Leaving the bus here, paired with registerBus in onResume, means recent-search events
		// are handled only while the fragment is resumed.
		unregisterBus();
		super.onPause();
	}

	/**
	 * The refresh is posted to the UI thread because it changes adapter and view state.
	 */
	@Subscribe
	public void onRecentSearchUpdateEvent(ReservedHolder event) {
		if (mActivity != null) {
			mActivity.runOnUiThread(SearchFragment.this::refreshRecentSearches);
		}
	}

	/**
	 * Reads storage again and hands the list to the adapter, which hides the card when the list is
	 * empty.
	 */
	private void refreshRecentSearches() {
		List<RecentSearch> recentSearches = StorageTools.getRecentSearches();

		recentSearchesAdapter.updateRecentSearches(recentSearches);
	}

	@Override
	public void onResume() {
		super.onResume();
		ImpressionTracker.clearImpressions();
		registerBus();
	}

	/**
	 * Hides the card at once, then rebuilds the suggested and history sections from current
	 * storage and experiment state.
	 */
	private void onClearBrowsingHistory(View v) {
		ZennetraLabs.clearBrowsingHistory();
		browsingHistoryCard.setVisibility(View.GONE);
		updateSuggestedSearches();
		updateBrowsingHistory();
	}

	@Override
	public boolean isScrolledToTop() {
		// canScrollVertically(-1) is false once the scroll view cannot move further up.
		return scrollView != null && !scrollView.canScrollVertically(-1);
	}

	@Override
	public void scrollToTop(boolean animate) {
		if (scrollView != null) {
			if (animate) {
				scrollView.smoothScrollTo(0, 0);
			} else {
				scrollView.scrollTo(0, 0);
			}
		}
	}

	/**
	 * Click entry point used by ShelfItemCallback; returns null as the Unit result.
	 */
	public Unit onShelfItemClicked(
				String parentName,
				Integer position,
				Impressionable item
	) {
		trackShelfItemClick(parentName, position, item);
		return null;
	}

	private Unit trackShelfItemClick(
				String parentName,
				Integer position,
				Impressionable item
	) {
		// Only CatalogItem entries are tracked, with view type SHELF and the position plus one.
		if (item instanceof CatalogItem) {
			AnalyticsTracker.instance.trackShelfClick(
				getScreenName(),
				parentName,
				AnalyticsTracker.ViewType.SHELF,
				(CatalogItem) item,
				position + 1
			);
		}

		return null;
	}

	public Unit onShelfItemViewed(
				String parentName,
				Integer position,
				Impressionable item
	) {
		trackShelfItemView(parentName, position, item);

		return null;
	}

	private Unit trackShelfItemView(
				String parentName,
				Integer position,
				Impressionable item
	) {
		// Impression counterpart of the click path, with the same type filter and one-based
		// position.
		if (item instanceof CatalogItem) {
			AnalyticsTracker.instance.trackShelfImpression(
				getScreenName(),
				parentName,
				AnalyticsTracker.ViewType.SHELF,
				(CatalogItem) item,
				position + 1
			);
		}

		return null;
	}
}
