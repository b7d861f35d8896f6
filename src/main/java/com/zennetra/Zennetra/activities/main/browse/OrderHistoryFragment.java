/*
 * Shows the user's orders as a paged vertical list, with a spinner to filter them by status. The
 * first filter comes from the fragment arguments, and onResume starts loading when the list is
 * empty. Each loadOrders call asks the activity for the next page, and the results come back
 * through onOrdersLoaded. Those two methods keep the order list, the page counter and the adapter
 * in step. The spinner listener reacts only after a touch, so selections made in code do not
 * trigger reloads.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.activities.main.MainActivity;
import com.zennetra.Zennetra.activities.main.OrderHistoryRecycler;
import com.zennetra.Zennetra.adapters.OrderHistoryAdapter;
import com.zennetra.Zennetra.analytics.AnalyticsTracker;
import com.zennetra.Zennetra.model.Order;
import com.zennetra.Zennetra.util.OrderTools;
import com.zennetra.Zennetra.util.Tools;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;

public class OrderHistoryFragment extends BaseFragment {

    private final static String CLASS_NAME = OrderHistoryFragment.class.getName();

    /**
     * Bundle key for the int array of order statuses passed to newInstance.
     */
    public static final String EXTRA_ORDER_STATUSES = CLASS_NAME + ".extra_order_statuses";

    private OrderHistoryAdapter orderAdapter;
    private ArrayAdapter<String> filterAdapter;

    protected OrderHistoryRecycler recyclerView;
    private RelativeLayout emptyView;
    private AppBarLayout appBar;
    private Spinner filterSpinner;

    private LinearLayoutManager layoutManager;

    /**
     * Spinner positions; they must match the order in which setupViews adds the labels to
     * filterOptions.
     */
    private final int FILTER_ALL = 0;
    private final int FILTER_ACTIVE = 1;
    private final int FILTER_COMPLETED = 2;
    private final int FILTER_VOIDED = 3;

    private List<String> filterOptions = new ArrayList<>();

    private List<Order> orders = new ArrayList<>();
    /**
     * Number of the next page to request; loadOrders sends the current value and then increments
     * it.
     */
    private int page = 1;
    /**
     * Matched by reference (==) in setupViews, so a spinner position is chosen only when this
     * holds one of the OrderTools array instances.
     */
    private int[] statusFilter = OrderTools.ORDER_STATUSES_ALL;

    private void setAdapterLoading(boolean isLoading) {
        if (orderAdapter != null) {
            orderAdapter.setLoading(isLoading);
        }
    }

    private void setupViews() {
        // The recycler is given the empty view so that updateEmptyViewVisibility can toggle it.
        recyclerView.setFragment(this);
        recyclerView.setEmptyView(emptyView);

        orderAdapter = new OrderHistoryAdapter(activity, this, orders, recyclerView);
        // Reaching the end of the list asks for the next page without resetting.
        orderAdapter.setLoadMoreListener(new OrderHistoryAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadOrders(false);
            }
        });

        layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        layoutManager.B1(false);

        recyclerView.setAdapter(orderAdapter);
        recyclerView.setLayoutManager(layoutManager);

        filterOptions = new ArrayList<>();
        filterOptions.add(getString(R.string.account_order_history_spinner_filter_all));
        filterOptions.add(getString(R.string.account_order_history_spinner_filter_active));
        filterOptions.add(getString(R.string.account_order_history_spinner_filter_completed));
        filterOptions.add(getString(R.string.account_order_history_spinner_filter_voided));

        filterAdapter = new FilterAdapter(activity, R.layout.spinner_base, filterOptions);

        filterSpinner.setAdapter(filterAdapter);
        // Listeners are removed while the spinner is set to match statusFilter; a fresh listener
        // is attached once the selection is in place.
        filterSpinner.setOnItemSelectedListener(null);
        filterSpinner.setOnTouchListener(null);

        // For example, ORDER_STATUSES_COMPLETED selects position 2 and ORDER_STATUSES_VOIDED
        // position 3.
        if (statusFilter == OrderTools.ORDER_STATUSES_ALL) {
            filterSpinner.setSelection(FILTER_ALL);
        } else if (statusFilter == OrderTools.ORDER_STATUSES_INCOMPLETE) {
            filterSpinner.setSelection(FILTER_ACTIVE);
        } else if (statusFilter == OrderTools.ORDER_STATUSES_COMPLETED) {
            filterSpinner.setSelection(FILTER_COMPLETED);
        } else if (statusFilter == OrderTools.ORDER_STATUSES_VOIDED) {
            filterSpinner.setSelection(FILTER_VOIDED);
        }

        FilterSelectionListener filterSelectionListener = new FilterSelectionListener();
        filterSpinner.setOnItemSelectedListener(filterSelectionListener);
        filterSpinner.setOnTouchListener(filterSelectionListener);
    }

    public static OrderHistoryFragment newInstance(int[] extraOrderStatuses) {
        OrderHistoryFragment orderHistoryFragment = new OrderHistoryFragment();
        Bundle bundle = new Bundle();
        // Arguments are restored when the fragment is recreated, so onCreate can read the filter
        // back from them.
        bundle.putIntArray(EXTRA_ORDER_STATUSES, extraOrderStatuses);
        orderHistoryFragment.setArguments(bundle);
        return orderHistoryFragment;
    }

    // Appends a loaded page of orders, or replaces the list when on the first page.
    public void onOrdersLoaded(List<Order> newOrders) {
        // The first-load indicator turned on by setLoading is hidden as soon as any response
        // arrives.
        if (isLoading()) {
            setLoading(false);
        }

        if (newOrders != null && newOrders.size() > 0) {
            // Trace: loadOrders(true) sets page to 1, requests page 1 and leaves page at 2, so the
            // results take this branch and fill the freshly emptied list. The other branch runs
            // only when page is 0 or 1 or orders is null; it replaces the list and clears the
            // adapter before the append below.
            if (orders != null && page != 0 && page != 1) {
                orders.addAll(newOrders);
            } else {
                orders = new ArrayList<>(newOrders);
                scrollToTop(false);
                orderAdapter.clearOrders();
            }
            orderAdapter.appendOrders(newOrders);
        } else {
            // A null or empty page only turns off the adapter's loading row; the list stays as it
            // was.
            setAdapterLoading(false);
        }

        // Runs for both outcomes so the empty view matches the current list.
        recyclerView.updateEmptyViewVisibility();
    }

    @Override
    public void onCreate(Bundle savedinstanceState) {
        super.onCreate(savedinstanceState);
        Bundle args = getArguments();
        // Without arguments, every status is shown.
        if (args != null) {
            statusFilter = args.getIntArray(EXTRA_ORDER_STATUSES);
        } else {
            statusFilter = OrderTools.ORDER_STATUSES_ALL;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_order_history, container, false);
        recyclerView = (OrderHistoryRecycler) view.findViewById(R.id.order_history_recycler);
        emptyView = (RelativeLayout) view.findViewById(R.id.order_history_empty_view);
        appBar = (AppBarLayout) view.findViewById(R.id.order_history_appbar);
        filterSpinner = (Spinner) view.findViewById(R.id.order_history_filter_spinner);

        // The title section is set before onResume pushes toolbarMode to the activity, and
        // activity must already be attached at this point.
        toolbarMode = MainActivity.Section.TITLE;
        activity.setToolbarTitle(getString(R.string.account_order_history_title));
        setupViews();

        return view;
    }

    @Override
    public void onPause() { super.onPause(); }

    @Override
    public void onResume() {
        super.onResume();
        // Does nothing while a load is visibly in progress. An empty list expands the app bar and
        // loads from page 1; otherwise only the empty view is refreshed.
        if (!isLoading()) {
            if (!Tools.notEmpty(orders)) {
                setLoading(true);
                appBar.setExpanded(true);
                loadOrders(true);
            } else {
                recyclerView.updateEmptyViewVisibility();
            }
        }
    }

    @Override
    public void onStart() { super.onStart(); }

    @Override
    public boolean isEmpty2() {
        return !Tools.notEmpty(orders);
    }

    @Override
    public boolean isAtTop() {
        // canScrollVertically(-1) is false when nothing lies above the first row, which means the
        // list is at the top; with no recycler the answer is false.
        return recyclerView != null && !recyclerView.canScrollVertically(-1);
    }

    @Override
    public void scrollToTop(boolean animated) {
        // Does nothing without a recycler or when the user is signed out. The animated flag picks
        // which recycler call is made and is passed as the second argument to the app bar call.
        if (recyclerView != null && App.getInstance().isLoggedIn()) {
            if (animated) {
                recyclerView.t1(0);
                appBar.l(true, true);
            } else {
                recyclerView.l1(0);
                appBar.l(true, false);
            }
        }
    }

    /**
     * An unknown index keeps the current filter but still triggers a full reload from page 1.
     */
    public void setStatusFilter(int filterIndex) {
        switch (filterIndex) {
            case FILTER_ALL:
                statusFilter = OrderTools.ORDER_STATUSES_ALL;
                break;
            case FILTER_ACTIVE:
                statusFilter = OrderTools.ORDER_STATUSES_INCOMPLETE;
                break;
            case FILTER_COMPLETED:
                statusFilter = OrderTools.ORDER_STATUSES_COMPLETED;
                break;
            case FILTER_VOIDED:
                statusFilter = OrderTools.ORDER_STATUSES_VOIDED;
                break;
        }
        loadOrders(true);
    }

    public void loadOrders(boolean reset) {
        // A reset or an empty list restarts at page 1 with the loading indicator shown and the
        // adapter cleared. For example, after two pages page is 3, and loadOrders(false) requests
        // page 3 and leaves page at 4.
        if (reset || !Tools.notEmpty(orders)) {
            page = 1;
            setLoading(true);
            orders = new ArrayList<>();

            if (orderAdapter != null) {
                orderAdapter.clearOrders();
            }
        }
        // The adapter's loading row is shown for every request, whether it is the first page or a
        // later one.
        setAdapterLoading(true);
        activity.requestOrders(this, statusFilter, page++);
    }

    @Override
    public String screenName() {
        return "Order History";
    }

    /**
     * Keeps its own copy of the labels. The closed spinner shows a fixed filter title above the
     * selected label, while each dropdown row shows only a label.
     */
    private class FilterAdapter extends ArrayAdapter<String> {
        List<String> filterLabels;

        private FilterAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            filterLabels = new ArrayList<>(objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_dropdown, parent, false);
            TextView text = (TextView) view.findViewById(R.id.spinner_text);
            String label = filterLabels.get(position);
            text.setText(label);
            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_base_borderless, parent, false);
            TextView title = (TextView) view.findViewById(R.id.spinner_title);
            TextView text = (TextView) view.findViewById(R.id.spinner_text);
            title.setText(getString(R.string.spinner_title_filter));
            String label = filterLabels.get(position);
            text.setText(label);
            return view;
        }
    }

    // Reacts only to selections that follow a touch on the spinner, not to programmatic ones.
    public class FilterSelectionListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener {
        /**
         * Set by onTouch and cleared by the next selection, so each touch lets one selection
         * change the filter.
         */
        boolean spinnerTouched = false;

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
            if (spinnerTouched) {
                setStatusFilter(position);
                // The analytics event records the position index, not the label text.
                AnalyticsTracker.instance.trackOrderHistoryFilter(activity, position);
                spinnerTouched = false;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Returning false lets the spinner handle the touch and open as usual.
            view.performClick();
            spinnerTouched = true;
            return false;
        }
    }

}
