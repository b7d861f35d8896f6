/*
 * Shows the user's orders in a paged list, filtered by a status set chosen from a four-entry
 * spinner. loadNextPage asks the activity for one page at a time through mActivity.loadOrders and
 * increments mPage after each request. setOrders adds a delivered page to mOrders and to the
 * OrderHistoryAdapter. The adapter's load-more callback and the spinner's filter changes both go
 * through loadNextPage; a filter change passes reset. onResume starts the first load when no
 * orders are held and no load is running.
 */
package com.zennetra.Zennetra.activities.main.tabs;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.appbar.AppBarLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.zennetra.Zennetra.activities.main.MainActivity;
import com.zennetra.Zennetra.activities.main.OrderHistoryRecycler;
import com.zennetra.Zennetra.adapters.OrderHistoryAdapter;
import com.zennetra.Zennetra.analytics.AnalyticsHelper;
import com.zennetra.Zennetra.model.Order;
import com.zennetra.Zennetra.util.OrderTools;
import com.zennetra.Zennetra.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class OrderHistoryFragment extends BaseFragment {
  private static final String TAG = "com.zennetra.Zennetra.activities.main.tabs.OrderHistoryFragment";

  /**
   * Bundle key under which newInstance stores the status array that onCreate reads back.
   */
  public static final String EXTRA_ORDER_STATUSES = TAG + ".extra_order_statuses";

  protected OrderHistoryRecycler mOrderRecycler;
  private RelativeLayout mEmptyView;
  private OrderHistoryAdapter nOrderAdapter;
  private AppBarLayout mAppBarLayout;
  private Spinner mSpinner;
  private ArrayAdapter<String> mSpinnerAdapter;

  private LinearLayoutManager mLayoutManager;

  /**
   * Spinner positions; they match the order in which initializeDisplay adds the options and the
   * cases in filterOrders.
   */
  private final int FILTER_ALL = 0;
  private final int FILTER_ACTIVE = 1;
  private final int FILTER_COMPLETE = 2;
  private final int FILTER_VOIDED = 3;

  private List<String> mSpinnerOptions = new ArrayList<>();

  private List<Order> mOrders = new ArrayList<>();

  /**
   * Number of the next page to request; loadNextPage sends it and then increments it, so after the
   * first request it holds 2.
   */
  private int mPage = 1;
  /**
   * Compared by reference in initializeDisplay, so only the exact OrderTools arrays select a
   * spinner entry.
   */
  private int[] mOrderStatuses = OrderTools.ORDER_STATUSES_ALL;

  /**
   * Initializes a new instance of the fragment with arguments
   *
   * @return OrderHistoryFragment
   */
  public static OrderHistoryFragment newInstance(int[] orderStatuses) {
    OrderHistoryFragment inst = new OrderHistoryFragment();

    Bundle args = new Bundle();

    // Kept in the fragment arguments, which the framework restores when it re-creates the
    // fragment, so the filter survives that.
    args.putIntArray(EXTRA_ORDER_STATUSES, orderStatuses);

    inst.setArguments(args);

    return inst;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle bundle = getArguments();
    if (bundle != null) {
      // Arguments take precedence over the field default; with no arguments the full status set is
      // used.
      mOrderStatuses = bundle.getIntArray(EXTRA_ORDER_STATUSES);
    } else {
      mOrderStatuses = OrderTools.ORDER_STATUSES_ALL;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.v4_fragment_order_history, container, false);

    shouldHideServiceAlert(true);

		/* Recycler and adapters */
    mOrderRecycler = (OrderHistoryRecycler) v.findViewById(R.id.v4_order_history_recycler);
    mEmptyView = (RelativeLayout) v.findViewById(R.id.v4_order_history_empty_view);
    mAppBarLayout = (AppBarLayout) v.findViewById(R.id.v4_order_history_appbar);
    mSpinner = (Spinner) v.findViewById(R.id.v4_order_history_filter_spinner);

    mToolbarMode = MainActivity.ToolbarMode.TITLE;
    mActivity.setToolbarTitle(getString(R.string.v4_account_order_history_title));

    initializeDisplay();

    return v;
  }

  /**
   * Sets up the recycler, its adapter and the filter spinner.
   */
  private void initializeDisplay() {
    mOrderRecycler.setFragment(this);
    mOrderRecycler.setEmptyView(mEmptyView);

    // The adapter wires its paging scroll listener only when the recycler already has its LinearLayoutManager.
    mLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
    mLayoutManager.setItemPrefetchEnabled(false);
    mOrderRecycler.setLayoutManager(mLayoutManager);

    nOrderAdapter = new OrderHistoryAdapter(
            mActivity,
            this,
            mOrders,
            mOrderRecycler
    );
    nOrderAdapter.setLoadMoreListener(new OrderHistoryAdapter.OnLoadMoreListener() {
      @Override
      public void onLoadMore() {
        loadNextPage(false);
      }
    });

    mOrderRecycler.setAdapter(nOrderAdapter);

    mSpinnerOptions = new ArrayList<>();
    mSpinnerOptions.add(getString(R.string.v4_account_order_history_spinner_filter_all));
    mSpinnerOptions.add(getString(R.string.v4_account_order_history_spinner_filter_active));
    mSpinnerOptions.add(getString(R.string.v4_account_order_history_spinner_filter_completed));
    mSpinnerOptions.add(getString(R.string.v4_account_order_history_spinner_filter_voided));
    mSpinnerAdapter = new FilterSpinnerAdapter(mActivity, R.layout.v4_spinner_base, mSpinnerOptions);
    mSpinner.setAdapter(mSpinnerAdapter);
    // Detached while the saved filter is selected below, so the programmatic selection is not
    // handled by a listener.
    mSpinner.setOnItemSelectedListener(null);
    mSpinner.setOnTouchListener(null);
    // These are reference comparisons: an array with the same contents but a different identity
    // leaves the spinner at its default position.
    if (mOrderStatuses == OrderTools.ORDER_STATUSES_ALL) {
      mSpinner.setSelection(FILTER_ALL);
    } else if (mOrderStatuses == OrderTools.ORDER_STATUSES_INCOMPLETE) {
      mSpinner.setSelection(FILTER_ACTIVE);
    } else if (mOrderStatuses == OrderTools.ORDER_STATUSES_COMPLETED) {
      mSpinner.setSelection(FILTER_COMPLETE);
    } else if (mOrderStatuses == OrderTools.ORDER_STATUSES_VOIDED) {
      mSpinner.setSelection(FILTER_VOIDED);
    }

    // The spinner can still report the programmatic selection once it lays out; the touch flag in
    // SpinnerInteractionListener keeps that from reloading the orders.
    SpinnerInteractionListener listener = new SpinnerInteractionListener();
    mSpinner.setOnItemSelectedListener(listener);
    mSpinner.setOnTouchListener(listener);
  }

  /**
   * An unknown position keeps the current statuses but still reloads from page 1.
   */
  public void filterOrders(int position) {
    switch (position) {
      case FILTER_ALL:
        mOrderStatuses = OrderTools.ORDER_STATUSES_ALL;
        break;
      case FILTER_ACTIVE:
        mOrderStatuses = OrderTools.ORDER_STATUSES_INCOMPLETE;
        break;
      case FILTER_COMPLETE:
        mOrderStatuses = OrderTools.ORDER_STATUSES_COMPLETED;
        break;
      case FILTER_VOIDED:
        mOrderStatuses = OrderTools.ORDER_STATUSES_VOIDED;
        break;
    }

    loadNextPage(true);
  }

  /**
   * After loadNextPage, mPage is one past the page requested, for example 2 after page 1, so a
   * delivered page is normally added to mOrders; the replace branch runs only while mPage is 0 or
   * 1. A first page still starts from empty because a reset in loadNextPage has already cleared
   * mOrders and the adapter. A null or empty page only clears the adapter's loading flag.
   */
  public void setOrders(List<Order> orders) {
    if (isLoading()) {
      showLoading(false);
    }
    if (orders != null && orders.size() > 0) {
      if (mOrders != null && (mPage != 0 && mPage != 1)) {
        mOrders.addAll(orders);
      } else {
        mOrders = new ArrayList<Order>(orders);
        scrollToTop(false);
        nOrderAdapter.clearOrders();
      }
      nOrderAdapter.appendOrders(orders);
    } else {
      setAdapterLoading(false);
    }
    mOrderRecycler.updateEmptyState();
  }

  /**
   * Starts over at page 1 when reset is set or when no orders are held, clearing both lists. For
   * example, a reset followed by two load-more calls requests pages 1, 2 and 3 and leaves mPage at
   * 4.
   */
  public void loadNextPage(boolean reset) {
    if (reset || !Tools.notEmpty(mOrders)) {
      mPage = 1;
      showLoading(true);
      mOrders = new ArrayList<>();
      if (nOrderAdapter != null) {
        nOrderAdapter.clearOrders();
      }
    }
    setAdapterLoading(true);
    mActivity.loadOrders(this, mOrderStatuses, mPage++);
  }

  /**
   * The adapter exists only after onCreateView, so calls made earlier do nothing.
   */
  private void setAdapterLoading(boolean isLoading) {
    if (nOrderAdapter != null) {
      nOrderAdapter.setLoading(isLoading);
    }
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Skipped while a load is in progress, so coming back to the tab in the middle of a request
    // does not send a second one.
    if (!isLoading()) {
      // Fetch orders if we have none yet
      if (!Tools.notEmpty(mOrders)) {
        showLoading(true);
        // Expands the app bar so the filter spinner is visible when the list is reloaded.
        mAppBarLayout.setExpanded(true);
        loadNextPage(true);
      } else {
        mOrderRecycler.updateEmptyState();
      }
    }
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public boolean isScrolledToTop() {
    return mOrderRecycler != null && !mOrderRecycler.canScrollVertically(-1);
  }

  @Override
  public void scrollToTop(boolean animated) {
    // Does nothing while no user is logged in.
    if (mOrderRecycler != null && App.get().userLoggedIn()) {
      if (animated) {
        mOrderRecycler.smoothScrollToPosition(0);
        mAppBarLayout.setExpanded(true, true);
      } else {
        mOrderRecycler.scrollToPosition(0);
        mAppBarLayout.setExpanded(true, false);
      }
    }
  }

  @Override
  public boolean isLoadingItems() {
    // Reports loading whenever no orders are held, including after a load that returned none.
    return !Tools.notEmpty(mOrders);
  }

  @Override
  public String getScreenName() {
    return "Order History";
  }


  /**
   * onTouch only records that the user touched the spinner and returns false, so the spinner still
   * handles the event. The next selection then filters and logs analytics once and clears the
   * flag.
   */
  public class SpinnerInteractionListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener {

    boolean userSelect = false;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
      userSelect = true;
      return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
      if (userSelect) {
        filterOrders(pos);
        AnalyticsHelper.INSTANCE.gaOrderHistoryFilterSelected(mActivity, pos);
        userSelect = false;
      }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
  }


  /**
   * Keeps its own copy of the option labels. Both views are inflated fresh on each call without
   * reusing convertView, and the closed view shows a fixed filter title above the selected label.
   */
  private class FilterSpinnerAdapter extends ArrayAdapter<String> {
    List<String> mFilterOptions;

    private FilterSpinnerAdapter(Context context, int textViewResourceId, List<String> objects) {
      super(context, textViewResourceId, objects);
      this.mFilterOptions = new ArrayList<>(objects);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v4_spinner_dropdown, parent, false);
      TextView text = (TextView) view.findViewById(R.id.v4_spinner_text);
      text.setText(mFilterOptions.get(position));
      return view;
    }

    @Override
    public @NonNull
    View getView(int position, View convertView, @NonNull ViewGroup parent) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v4_spinner_base_borderless, parent, false);
      TextView title = (TextView) view.findViewById(R.id.v4_spinner_base_title);
      TextView text = (TextView) view.findViewById(R.id.v4_spinner_base_text);
      title.setText(getString(R.string.v4_spinner_title_filter));
      text.setText(mFilterOptions.get(position));
      return view;
    }
  }
}
