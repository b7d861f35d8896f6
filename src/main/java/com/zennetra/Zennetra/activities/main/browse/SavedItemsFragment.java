/*
 * Shows the saved catalog items in a two-column grid, with a spinner that switches between stored
 * order and name order. onCreateView looks up the views and calls setUpAdapters. That method reads
 * the items from App, keeps an unsorted copy in allItems and hands the sorted list to a
 * CatalogShelfAdapter. Later changes come through setSavedItems, a user sort choice or a return
 * from navigation. Each of these re-derives items from sortMode and ends in refreshGrid. Grid
 * clicks and impressions go to AnalyticsTracker with one-based positions.
 */
package com.zennetra.Zennetra.activities.main.browse;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.activities.main.BrowseGridRecycler;
import com.zennetra.Zennetra.adapters.CatalogShelfAdapter;
import com.zennetra.Zennetra.analytics.AnalyticsTracker;
import com.zennetra.Zennetra.analytics.ImpressionTracker;
import com.zennetra.Zennetra.analytics.Impressionable;
import com.zennetra.Zennetra.model.CatalogItem;
import com.zennetra.Zennetra.util.Tools;
import com.zennetra.Zennetra.util.UITools;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

public class SavedItemsFragment extends BaseFragment {
	public static final String TAG = SavedItemsFragment.class.getName();

	private CatalogShelfAdapter productAdapter;
	private BrowseGridRecycler productRecycler;
	private RelativeLayout emptyView;
	private AppBarLayout appBar;
	private GridLayoutManager gridLayoutManager;
	private Spinner sortSpinner;
	private ArrayAdapter<String> sortAdapter;
	private List<String> sortOptions = new ArrayList<>();
	/**
	 * items is the list the grid shows in the current sort; allItems keeps the order the items
	 * arrived in and is the source for the default sort.
	 */
	private List<CatalogItem> items = new ArrayList<>();
	private List<CatalogItem> allItems = new ArrayList<>();
	/**
	 * Spinner position of the active sort: 0 keeps the stored order and 1 sorts by name. Because
	 * it is a field, it survives view rebuilds, and setUpAdapters reselects it.
	 */
	private int sortMode = 0;

	/**
	 * Must run after the views are looked up, because every step uses productRecycler, emptyView
	 * or sortSpinner.
	 */
	private void setUpAdapters() {
		items = App.getInstance().getCatalogItems();
		// Copied before sorting so the default sort can restore the arrival order later.
		allItems = new ArrayList<>(items);
		// getSortedItems reads items, so items is assigned first; with an empty catalog the result
		// is allItems itself.
		items = getSortedItems(sortMode);

		UITools.Content tabContent = UITools.Content.SAVED_ITEMS;
		String productsList = UITools.getProductListName(tabContent);

		productAdapter = new CatalogShelfAdapter(
			activity,
			this,
			productRecycler,
			productsList,
			tabContent,
			(ArrayList) items,
			new ShelfOpenCallback(this, productsList),
			new ShelfSelectionCallback(this, productsList)
		);

		productRecycler.setFragment(this);
		productRecycler.setEmptyView(emptyView);

		gridLayoutManager = new GridLayoutManager(activity, 2);
		productRecycler.setLayoutManager(gridLayoutManager);

		sortOptions = new ArrayList<>();
		sortOptions.add(getString(R.string.saved_items_spinner_sort_default));
		sortOptions.add(getString(R.string.saved_items_spinner_sort_name));
		sortAdapter = new SortSpinnerAdapter(activity, R.layout.spinner_base, sortOptions);

		// detach the listeners while the stored selection is restored
		sortSpinner.setOnItemSelectedListener(null);
		sortSpinner.setOnTouchListener(null);

		sortSpinner.setAdapter(sortAdapter);
		sortSpinner.setSelection(sortMode);

		// One object serves as both listeners because onItemSelected checks the flag that onTouch
		// sets.
		SortSelectionListener ssl = new SortSelectionListener();

		sortSpinner.setOnItemSelectedListener(ssl);
		sortSpinner.setOnTouchListener(ssl);
	}

	public class SortSelectionListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener {
		// set by a touch so that only selections made by the user re-sort the grid
		boolean userSelecting = false;

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// A selection with no touch before it, such as the spinner's own first layout, is
			// ignored. Example: touching and picking position 1 sets sortMode to 1, name-sorts the
			// list, refreshes the grid, tracks position 1 and clears the flag.
			if (userSelecting) {
				sortMode = position;
				items = getSortedItems(sortMode);
				refreshGrid();
				AnalyticsTracker.instance.trackFavoritesSortApplied(activity, position);
				userSelecting = false;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			v.performClick();
			userSelecting = true;
			// Returning false lets the spinner still handle the touch and open its dropdown.
			return false;
		}
	}

	/**
	 * Draws the closed spinner as a sort title plus the chosen label, and each dropdown row as the
	 * label alone, reading text from its own copy of the options.
	 */
	private class SortSpinnerAdapter extends ArrayAdapter<String> {
		List<String> options;

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup prnt) {
			LayoutInflater inflater = LayoutInflater.from(prnt.getContext());
			convertView = inflater.inflate(R.layout.spinner_dropdown, prnt, false);
			TextView textView = convertView.findViewById(R.id.spinner_text);
			textView.setText(options.get(position));
			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup prnt) {
			LayoutInflater inflater = LayoutInflater.from(prnt.getContext());
			convertView = inflater.inflate(R.layout.spinner_base_borderless, prnt, false);
			TextView titleView = convertView.findViewById(R.id.spinner_title);
			TextView textView = convertView.findViewById(R.id.spinner_text);
			titleView.setText(getString(R.string.spinner_title_sort));
			textView.setText(options.get(position));
			return convertView;
		}

		private SortSpinnerAdapter(Context context, int textViewResourceId, List<String> objects) {
			super(context, textViewResourceId, objects);
			this.options = new ArrayList<>(objects);
		}
	}

	/**
	 * Builds the list for sortSetting. Setting 1 sorts a copy of items by name, and any other
	 * value returns a copy of allItems. When Tools.notEmpty(items) fails, allItems itself is
	 * returned rather than a copy, so the caller then shares that list.
	 */
	public List<CatalogItem> getSortedItems(int sortSetting) {
		if (Tools.notEmpty(items)) {
			List<CatalogItem> sortedItems = new ArrayList<>(items);
			switch (sortSetting) {
				case 1:
					Collections.sort(sortedItems, CatalogItem.Companion.getItemNameComparator());
					break;
				default:
					sortedItems = new ArrayList<>(allItems);
					break;
			}

			return sortedItems;
		}
		return allItems;
	}

	/**
	 * Replaces the saved items from outside while keeping the current sortMode. Before the view
	 * exists, refreshGrid does nothing, and setUpAdapters later reloads from App.
	 */
	public void setSavedItems(List<CatalogItem> items) {
		allItems = new ArrayList<>(items);
		this.items = new ArrayList<>(items);
		// items is filled first because getSortedItems skips sorting when items is empty.
		this.items = getSortedItems(sortMode);
		refreshGrid();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImpressionTracker.clearImpressions();
	}

	@Override
	public View onCreateView(
		LayoutInflater inflater,
		ViewGroup container,
		Bundle savedInstanceState
	) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_saved_items, container, false);

		productRecycler = view.findViewById(R.id.saved_items_product_recycler);
		emptyView = view.findViewById(R.id.saved_items_empty_view);
		appBar = view.findViewById(R.id.saved_items_appbar);
		sortSpinner = view.findViewById(R.id.saved_items_filter_spinner);

		setUpAdapters();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// When navigatedAway is set, the list is re-sorted and redrawn instead of running the
		// sign-in check.
		if (!navigatedAway) {
			ImpressionTracker.clearImpressions();

			// A logged-out user with nothing saved gets the app bar expanded and the sign-in
			// prompt; otherwise only the empty view is updated.
			if (!App.getInstance().isLoggedIn() && !Tools.notEmpty(items)) {
				appBar.setExpanded(true);
				promptForSignIn();
			} else {
				productRecycler.updateEmptyViewVisibility();
			}
		} else {
			items = getSortedItems(sortMode);
			refreshGrid();
		}
	}

	@Override
	public boolean isEmpty2() {
		return items == null || items.isEmpty();
	}

	private void promptForSignIn() {
		activity.showSignInPrompt(SavedItemsFragment.this);
	}

	/**
	 * Pushes items into the adapter and toggles the empty view; the null checks make it a no-op
	 * before onCreateView has run.
	 */
	private void refreshGrid() {
		if (productAdapter != null && productRecycler != null) {
			int oldCount = productAdapter.getItemCount();
			productAdapter.replaceItems(items);
			// Animates only when the count changes. Re-sorting 5 items keeps 5, so nothing
			// animates, while going from 5 items to 4 runs the animation.
			if (productAdapter.getItemCount() != oldCount) {
				UITools.runLayoutAnimation(productRecycler);
			}
			productRecycler.updateEmptyViewVisibility();
		}
	}

	@Override
	public boolean isAtTop() {
		// canScrollVertically(-1) is false once the list cannot move further up, which means it is
		// at the top.
		return productRecycler != null && !productRecycler.canScrollVertically(-1);
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// Reattaches the adapter each time the fragment becomes the visible page, then updates the
		// empty view for the current items.
		if (productRecycler != null && menuVisible) {
			productRecycler.setAdapter(productAdapter);
			productRecycler.updateEmptyViewVisibility();
		}
	}

	@Override
	public void scrollToTop(boolean animate) {
		if (productRecycler != null) {
			if (animate) {
				productRecycler.smoothScrollToPosition(0);
				// The app bar is expanded too, so the header shows along with the first row.
				appBar.setExpanded(true, true);
			} else {
				productRecycler.scrollToPosition(0);
				appBar.setExpanded(true, false);
			}
		}
	}

	@Override
	public String screenName() {
		return "Saved Items";
	}

	/**
	 * Kotlin-typed grid click entry point; it tracks the click and returns null as the Unit
	 * result.
	 */
	public Unit onGridItemClick(
				String parentName,
				Integer position,
				Impressionable item
	) {
		trackGridItemClick(parentName, position, item);
		return null;
	}

	private Unit trackGridItemClick(
				String parentName,
				Integer position,
				Impressionable item
	) {
		// Only CatalogItem entries are tracked. The zero-based position is sent plus one, so the
		// first cell reports 1.
		if (item instanceof CatalogItem) {
			AnalyticsTracker.instance.trackShelfClick(
				screenName(),
				parentName,
				AnalyticsTracker.ViewType.GRID,
				(CatalogItem) item,
				position + 1
			);
		}

		return null;
	}

	public Unit onGridItemView(
				String parentName,
				Integer position,
				Impressionable item
	) {
		trackGridItemView(parentName, position, item);

		return null;
	}

	private Unit trackGridItemView(
				String parentName,
				Integer position,
				Impressionable item
	) {
		// Impression counterpart of the click path, with the same type filter and one-based
		// position.
		if (item instanceof CatalogItem) {
			AnalyticsTracker.instance.trackShelfImpression(
				screenName(),
				parentName,
				AnalyticsTracker.ViewType.GRID,
				(CatalogItem) item,
				position + 1
			);
		}

		return null;
	}
}
