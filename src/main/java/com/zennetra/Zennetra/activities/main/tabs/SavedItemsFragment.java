/*
 * Shows the user's favorite catalog items in a two-column grid, with a spinner that sorts them by
 * default order or by name. Two lists are kept: mDefaultSavedItems holds the order as received,
 * and mSavedItems holds what the adapter shows, rebuilt by sortSavedItems from mFavSort. Items
 * come from App in initialize or later through setSavedItems, and updateListView pushes
 * mSavedItems into the adapter. On the first resume, a logged-in user with no items triggers a
 * request through the activity; later resumes only re-sort and refresh.
 */
package com.zennetra.Zennetra.activities.main.tabs;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.appbar.AppBarLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.activities.main.GridProductRecycler;
import com.zennetra.Zennetra.adapters.StaticProductAdapter;
import com.zennetra.Zennetra.analytics.AnalyticsHelper;
import com.zennetra.Zennetra.model.CatalogItem;
import com.zennetra.Zennetra.util.Tools;
import com.zennetra.Zennetra.util.UITools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// This fragment holds items that are "favorited", with a spinner to sort them.

public class SavedItemsFragment extends BaseFragment {

	public static final String TAG = "com.zennetra.Zennetra.activities.main.tabs.SavedItemsFragment";

	private GridProductRecycler mProductRecycler;
	private StaticProductAdapter mProductAdapter;
	private GridLayoutManager mLayoutManager;
	private AppBarLayout mAppBarLayout;
	private RelativeLayout mEmptyView;
	private ArrayAdapter<String> mSpinnerAdapter;
	private Spinner mSpinner;

	private List<String> mSpinnerOptions = new ArrayList<>();
	private List<CatalogItem> mSavedItems = new ArrayList<>();
	/**
	 * Holds items in the order they were received. The default sort returns a copy of this list,
	 * and the name sort never changes it.
	 */
	private List<CatalogItem> mDefaultSavedItems = new ArrayList<>();
	/**
	 * Set by the first onResume, so the favorites request branch runs at most once for this
	 * instance.
	 */
	private boolean mAlreadyInitialized = false;

	/**
	 * This is both an index into mSpinnerOptions and a sort code. Option 0 is the default sort and
	 * option 1 the name sort, matching SORT_DEFAULT and SORT_NAME.
	 */
	private int mFavSort = 0; // default sort order
	public static final int SORT_DEFAULT = 0;
	public static final int SORT_NAME = 1;

	public static SavedItemsFragment newInstance() {
		return new SavedItemsFragment();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.v4_fragment_saved_items, container, false);

		shouldHideServiceAlert(true);

		mProductRecycler = root.findViewById(R.id.v4_saved_items_product_recycler);
		mEmptyView = root.findViewById(R.id.v4_saved_items_empty_view);
		mAppBarLayout = root.findViewById(R.id.v4_saved_items_appbar);
		mSpinner = root.findViewById(R.id.v4_saved_items_filter_spinner);

		initialize();

		return root;
	}

	private void initialize() {
		mSavedItems = App.get().getFavoriteItems();

		// keep the unsorted order for the default sort
		mDefaultSavedItems = new ArrayList<>(mSavedItems);
		// When favorites exist and mFavSort is 0, this yields a fresh copy of mDefaultSavedItems,
		// so the adapter does not share the default list.
		mSavedItems = sortSavedItems(mFavSort);

		mProductAdapter = new StaticProductAdapter(getContext(), UITools.Content.SAVED_ITEMS, mSavedItems);
		mProductRecycler.setFragment(this);
		mProductRecycler.setEmptyView(mEmptyView);
		mLayoutManager = new GridLayoutManager(mActivity, 2);
		mProductRecycler.setAdapter(mProductAdapter);
		mProductRecycler.setLayoutManager(mLayoutManager);

		mSpinnerOptions = new ArrayList<>();
		mSpinnerOptions.add(getString(R.string.v4_saved_items_spinner_sort_default));
		mSpinnerOptions.add(getString(R.string.v4_saved_items_spinner_sort_name));
		mSpinnerAdapter = new FilterSpinnerAdapter(mActivity, R.layout.v4_spinner_base, mSpinnerOptions);
		mSpinner.setAdapter(mSpinnerAdapter);

		// Listeners are removed before setSelection and attached after it, and the new listener
		// starts with userSelect false. So the selection set here, or one the spinner reports
		// during layout, neither re-sorts nor logs.
		mSpinner.setOnItemSelectedListener(null);
		mSpinner.setOnTouchListener(null);

		mSpinner.setSelection(mFavSort);

		SpinnerInteractionListener listener = new SpinnerInteractionListener();

		mSpinner.setOnItemSelectedListener(listener);
		mSpinner.setOnTouchListener(listener);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Builds both the closed spinner and the dropdown rows from its own copy of the options list,
	 * inflating a new row on each call.
	 */
	private class FilterSpinnerAdapter extends ArrayAdapter<String> {
		List<String> mFilterOptions;

		private FilterSpinnerAdapter(Context context, int resource, List<String> objects) {
			super(context, resource, objects);
			mFilterOptions = new ArrayList<>(objects);
		}

		@Override
		public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v4_spinner_dropdown, parent, false);
			TextView text = v.findViewById(R.id.v4_spinner_text);

			text.setText(mFilterOptions.get(position));
			return v;
		}

		/**
		 * The closed spinner shows the sort title above the text of the chosen option.
		 */
		@NonNull
		@Override
		public View getView(int position, View convertView, @NonNull ViewGroup parent) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v4_spinner_base_borderless, parent, false);
			TextView title = v.findViewById(R.id.v4_spinner_base_title);
			TextView text = v.findViewById(R.id.v4_spinner_base_text);

			title.setText(getString(R.string.v4_spinner_title_sort));
			text.setText(mFilterOptions.get(position));

			return v;
		}

	}

	// only user-initiated selections change the sort order
	public class SpinnerInteractionListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener {
		boolean userSelect = false;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Marks the next selection as the user's. Returning false leaves the touch to the
			// spinner, so it still opens its dropdown.
			userSelect = true;
			return false;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
			if (userSelect) {
				mFavSort = position;

				mSavedItems = sortSavedItems(mFavSort);

				updateListView();
				AnalyticsHelper.INSTANCE.gaSavedItemsSortSelected(mActivity, position);

				// Cleared so that a later selection not preceded by a touch is ignored.
				userSelect = false;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {}

	}

	/**
	 * With items present, SORT_NAME returns a copy of mSavedItems sorted by the item-name
	 * comparator, and any other code returns a copy of mDefaultSavedItems. For example, received
	 * order [C, A, B] gives [A, B, C] for code 1 and [C, A, B] for code 0. When Tools.notEmpty
	 * rejects mSavedItems, the default list itself is returned rather than a copy.
	 */
	public List<CatalogItem> sortSavedItems(int sortOrder) {
		if (Tools.notEmpty(mSavedItems)) {
			List<CatalogItem> newList = new ArrayList<>(mSavedItems);
			switch (sortOrder) {
				case SORT_NAME:
					Collections.sort(newList, CatalogItem.Companion.getItemNameComparator());
					return newList;
				default:
					return new ArrayList<>(mDefaultSavedItems);
			}
		}

		return mDefaultSavedItems;
	}

	public void setSavedItems(List<CatalogItem> savedItems) {
		// Both lists become copies of the argument, so later changes to the caller's list do not
		// reach them. mSavedItems is set before sorting because sortSavedItems both checks and
		// sorts it.
		mDefaultSavedItems = new ArrayList<>(savedItems);
		mSavedItems = new ArrayList<>(savedItems);

		mSavedItems = sortSavedItems(mFavSort);

		updateListView();
	}

	private void updateListView() {
		if (mProductAdapter != null && mProductRecycler != null) {
			// The layout animation runs only when the item count changes, so re-sorting the same
			// items just rebinds them.
			int before = mProductAdapter.getItemCount();
			mProductAdapter.updateData(mSavedItems);
			if (mProductAdapter.getItemCount() != before) {
				UITools.runLayoutAnimation(mProductRecycler);
			}
			mProductRecycler.updateEmptyState();
		}
	}

	private void requestSavedItems() {
		mActivity.favorites(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (!mAlreadyInitialized) {

			// Favorites are requested only for a logged-in user with no items yet, and the app bar
			// is expanded first. Otherwise the recycler only updates its empty view.
			if (App.get().userLoggedIn() && !Tools.notEmpty(mSavedItems)) {
				mAppBarLayout.setExpanded(true);
				requestSavedItems();
			} else {
				mProductRecycler.updateEmptyState();
			}

			mAlreadyInitialized = true;
		} else {
			// Later resumes re-sort with the current order and refresh the grid.
			mSavedItems = sortSavedItems(mFavSort);
			updateListView();
		}
	}

	@Override
	public boolean isScrolledToTop() {
		// canScrollVertically(-1) is false when the list cannot move further up, which means it is
		// at the top.
		return mProductRecycler != null && !mProductRecycler.canScrollVertically(-1);
	}

	@Override
	public void scrollToTop(boolean animate) {
		if (mProductRecycler != null) {
			if (animate) mProductRecycler.smoothScrollToPosition(0);
			else mProductRecycler.scrollToPosition(0);

			// The app bar is expanded as well, so the header shows again along with the first row.
			mAppBarLayout.setExpanded(true, animate);
		}
	}

	@Override
	public boolean isLoadingItems() {
		// Reports loading whenever the shown list is null or has no items.
		return mSavedItems == null || mSavedItems.isEmpty();
	}

	@Override
	public String getScreenName() {
		return "Saved Items";
	}
}
