/*
 * Renders paged order history as nested lists: each order card holds a list of store orders, and
 * each store order holds a list of items. A scroll listener asks the OnLoadMoreListener for the
 * next page when the last visible row comes within loadMoreThreshold of the end. The loading flag
 * blocks repeat requests until appendOrders, clearOrders or setLoading(false) resets it. Orders
 * passed in or appended are reported to analytics as one product list, and taps go to the
 * MainActivity for reorder, order summary or product pages.
 */
package com.zennetra.Zennetra.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.activities.main.MainActivity;
import com.zennetra.Zennetra.activities.main.tabs.OrderHistoryFragment;
import com.zennetra.Zennetra.analytics.AnalyticsTracker;
import com.zennetra.Zennetra.model.Address;
import com.zennetra.Zennetra.model.Order;
import com.zennetra.Zennetra.model.OrderItem;
import com.zennetra.Zennetra.model.StoreOrder;
import com.zennetra.Zennetra.util.OrderTools;
import com.zennetra.Zennetra.util.Tools;
import com.zennetra.Zennetra.util.UITools;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

public class OrderHistoryAdapter extends RecyclerView.Adapter<OrderHistoryAdapter.OrderHistoryHolder> {

    private static final String LOG_TAG = "com.zennetra.Zennetra.adapters.n";

    private MainActivity activity;
    private OrderHistoryFragment orderActions;

    private List<Order> orders;
    /**
     * How close to the end, in rows, the last visible row may come before the next page is
     * requested.
     */
    private int loadMoreThreshold = 3;
    /**
     * Set in the scroll listener: firstVisiblePosition holds the last visible item index and
     * lastVisiblePosition the layout's item count.
     */
    private int firstVisiblePosition;
    private int lastVisiblePosition;
    /**
     * True from the moment a page is requested until the caller appends, clears or resets it, so
     * each scroll event doesn't send another request.
     */
    private boolean loading = false;
    private UITools.Content content = UITools.Content.ORDER_HISTORY;

    private OnLoadMoreListener loadMoreListener;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public OrderHistoryAdapter(MainActivity activity, OrderHistoryFragment actions, List<Order> orders, RecyclerView recyclerView) {
        this.activity = activity;
        this.orderActions = actions;
        this.orders = orders;

        trackOrders(orders);

        // Paging is wired only for a LinearLayoutManager, since the listener needs
        // findLastVisibleItemPosition; other managers get no listener.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager){
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // At the bottom edge the fling is stopped, so scrolling halts at the current
                    // end of the list.
                    if (!recyclerView.canScrollVertically(1)) {
                        recyclerView.stopScroll();
                    }

                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    lastVisiblePosition = layoutManager.getItemCount();
                    firstVisiblePosition = layoutManager.findLastVisibleItemPosition();

                    // request the next page once the end of the list comes near
                    if (!loading && lastVisiblePosition <= (firstVisiblePosition + loadMoreThreshold)) {
                        // Example: 20 items, last visible index 17: 20 <= 17+3, so a page is
                        // requested; at index 16, 20 > 19 and nothing happens. Index -1 (no
                        // visible row) sends no request, yet loading is still set, so a reset is
                        // needed before another attempt.
                        if (loadMoreListener != null && firstVisiblePosition != -1) {
                            loadMoreListener.onLoadMore();
                        }
                        loading = true;
                    }
                }
            });
        }
    }

    /**
     * Flattens the items of all given orders into one list and sends it to analytics with "Order
     * History" as list and screen name; null or empty input sends nothing.
     */
    private void trackOrders(List<Order> orders) {

        List<OrderItem> orderItems = new ArrayList<>();
        if(Tools.notEmpty(orders)) {
            for (Order order : orders) {
                orderItems.addAll(order.getOrderItems());
            }
        }

        if (Tools.notEmpty(orderItems)) {
            AnalyticsTracker.instance.trackOrderProductList(activity, orderItems, "Order History", "Order History");
        }
    }

    @Override
    public int getItemCount() {
        return orders == null ? 0 : orders.size();
    }

    public void clearOrders(){
        // Swaps in a new empty list instead of clearing the caller's list, and resets loading so
        // the next scroll can request a page.
        orders = new ArrayList<Order>();
        this.notifyDataSetChanged();
        loading = false;
    }

    @Override
    public void onBindViewHolder(OrderHistoryHolder holder, int position) {
        Order order = orders.get(position);
        holder.numberText.setText(activity.getString(R.string.account_order_history_order_number, order.getOrderId()));
        // Each bind creates a fresh StoreOrderAdapter for the card's order, so a recycled card
        // never shows another order's stores.
        holder.storeAdapter = new StoreOrderAdapter(order);
        holder.storesRecycler.setAdapter(holder.storeAdapter);

        // The address block is hidden when the order has no store orders or none has a delivery
        // type; one store order with a type is enough to show it.
        boolean shouldHideAddress = order.getStoreOrders() == null
                || order.getStoreOrders().stream()
                    .noneMatch(storeOrder -> {
                        return storeOrder != null && storeOrder.getDeliveryType() != null;
                    });
        if (shouldHideAddress) {
            holder.addressLayout.setVisibility(View.GONE);
        } else {
            holder.addressLayout.setVisibility(View.VISIBLE);
        }
        // The item count picks the plural form and also fills the first format argument, followed
        // by the current order total.
        String orderTotal = activity.getResources().getQuantityString(
                R.plurals.account_order_history_total, 
                order.getNumItems(),
                order.getNumItems(),
                order.getCurrentOrderTotal()
        );
        holder.storeSummaryText.setText(orderTotal);

        // The delivery address is read even when its block is hidden, so every order must have
        // one.
        Address address = order.getDeliveryAddress();
        holder.addressNameText.setText(address.getFirstAndLastName());
        holder.addressText.setText(address.getAddress1and2());
        holder.cityStateZipText.setText(address.getCityStateZip());
        holder.phoneText.setText(address.getPhone());
    }

    @Override
    public OrderHistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.order_history_card, parent, false);

        return new OrderHistoryHolder(itemView);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    /**
     * Appends after the existing orders and notifies only the inserted range: with 10 orders and 5
     * new ones, rows 10 to 14 are inserted. A null or empty current list is replaced by a new one
     * and insertion starts at 0. Only the new page goes to analytics, and loading is cleared.
     */
    public void appendOrders(List<Order> orders) {
        int start = 0;
        if(Tools.notEmpty(this.orders)){
            start = this.orders.size();
        }else{
            this.orders = new ArrayList<Order>();
        }

        this.orders.addAll(orders);
        notifyItemRangeInserted(start, orders.size());

        trackOrders(orders);
        loading = false;
    }

    /**
     * Inner class, so click handling reads the adapter's current orders and activity.
     */
    public class OrderHistoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView numberText;
        private RecyclerView storesRecycler;
        private TextView storeSummaryText;
        private LinearLayout addressLayout;
        private TextView addressNameText;
        private TextView addressText;
        private TextView cityStateZipText;
        private TextView phoneText;
        private Button reorderButton;
        private TextView viewOrderText;

        private StoreOrderAdapter storeAdapter;

        private OrderHistoryHolder(View itemView) {
            super(itemView);
            numberText = (TextView) itemView.findViewById(R.id.account_order_history_card_number);
            storesRecycler = (RecyclerView) itemView.findViewById(R.id.account_order_history_stores_recycler);
            storeSummaryText = (TextView) itemView.findViewById(R.id.account_order_history_card_store_summary);
            addressLayout = (LinearLayout) itemView.findViewById(R.id.account_order_history_card_address_layout);
            addressNameText = (TextView) itemView.findViewById(R.id.account_order_history_card_address_name);
            addressText = (TextView) itemView.findViewById(R.id.account_order_history_card_address);
            cityStateZipText = (TextView) itemView.findViewById(R.id.account_order_history_card_address_city_state_zip);
            phoneText = (TextView) itemView.findViewById(R.id.account_order_history_card_address_phone);
            reorderButton = (Button) itemView.findViewById(R.id.account_order_history_reorder);
            viewOrderText = (TextView) itemView.findViewById(R.id.account_order_history_view_order);

            reorderButton.setOnClickListener(this);
            viewOrderText.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A tap during a layout change can have no position, and it is ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Order order = orders.get(position);
            switch(v.getId()){
                case R.id.account_order_history_reorder:
                    activity.reorder(order);
                    break;
                case R.id.account_order_history_view_order:
                    activity.openOrderSummary(order);
                    break;
            }
        }
    }

    /**
     * Per-order adapter listing that order's store orders, each with its own nested item list.
     */
    private class StoreOrderAdapter extends RecyclerView.Adapter<StoreOrderAdapter.StoreOrderHolder> {

        private Order order;

        private StoreOrderAdapter(Order order) {
            this.order = order;
        }

        @Override
        public StoreOrderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.order_history_card_store_row, parent, false);

            return new StoreOrderHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final StoreOrderHolder holder, int position) {
            StoreOrder storeOrder = order.getStoreOrders().get(position);
            String summaryText = "";

            // With more than one store order, the row shows type, store, item count and total
            // through a plural resource; a single store order shows only type and store, since the
            // card summary already carries the order's count and total.
            try {
                summaryText = (order.getStoreOrders().size() > 1) ? activity.getResources().getQuantityString(
                        R.plurals.account_order_history_store_order_total,
                        storeOrder.getNumItems(),
                        OrderTools.getDeliveryType(storeOrder.getDeliveryType()),
                        storeOrder.getStore().getName(),
                        storeOrder.getNumItems(),
                        storeOrder.getCurrentOrderTotal()) :
                        activity.getString(
                                R.string.account_order_history_store_order_title,
                                OrderTools.getDeliveryType(storeOrder.getDeliveryType()),
                                storeOrder.getStore().getName());
            } catch (NullPointerException e) { // missing store order fields leave the summary empty
                Log.e(LOG_TAG, e.toString());
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            holder.summaryText.setText(summaryText);

            // status
            StringBuilder status = new StringBuilder();

            // Five status values get fixed text: a placed time, a completed delivery time, a
            // scheduled label, or one of two string resources. Every other value falls back to the
            // store order's own status label.
            switch (storeOrder.getStatus()) {
                case 1:
                    status.append("Placed ");
                    status.append(order.getTimePlacedLocalFormatted());
                    break;
                case 6:
                    status.append("Completed ");
                    status.append(storeOrder.getFormattedDeliveryTime());
                    break;
                case 7:
                    status.append(activity.getString(R.string.order_summary_list_void_status));
                    break;
                case 50:
                    status.append("Scheduled for ");
                    status.append(storeOrder.getDeliverAtLabel());
                    break;
                case 72:
                    status.append(activity.getString(R.string.order_status_on_hold));
                    break;
                default:
                    status.append(storeOrder.getStatusLabel());
                    break;
            }

            // Double spaces are collapsed: "Placed " followed by " 3:00" becomes "Placed 3:00".
            holder.statusText.setText(activity.getString(R.string.account_order_history_order_status_text, status.toString().replaceAll("  ", " ")));
            // A new item adapter on each bind keeps a recycled store row from showing another
            // store order's items.
            holder.itemsAdapter = new OrderItemAdapter(storeOrder.getOrderItems());
            holder.itemsRecycler.setAdapter(holder.itemsAdapter);
        }

        @Override
        public int getItemCount() {

            return order.getStoreOrders() == null ? 0 : order.getStoreOrders().size();
        }

        private class OrderItemAdapter extends RecyclerView.Adapter<OrderItemAdapter.ProductHolder> {

            private List<OrderItem> items = new ArrayList<OrderItem>();

            private OrderItemAdapter(List<OrderItem> items) {

                this.items = items;
            }

            @Override
            public ProductHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.product_card_order_history, parent, false);

                return new ProductHolder(itemView);
            }

            @Override
            public void onBindViewHolder(final ProductHolder holder, int position) {
                OrderItem item = items.get(position);
                int placeholder = UITools.getTopCatPlaceholderRes(Tools.getTopCat(item.getCategoryPath()));
                if (item.getImageUrl() != null) {
                    String imagePath = item.getImageUrl().replaceFirst("//", "https://");
                    UITools.load(activity, imagePath, holder.productImage, UITools.ImgixLocation.PRODUCT, UITools.ImgixSize.LARGE, placeholder);
                } else {
                    holder.productImage.setImageResource(placeholder);
                }
                holder.productTitle.setText(item.getProductName());
                // One string resource formats the unit price and then the quantity.
                holder.productQuantity.setText(activity.getString(R.string.account_order_history_item_price_quantity, item.getUnitPrice(), item.getQuantity()));
                holder.productSize.setText(item.getShortDescription());
            }

            @Override
            public int getItemCount() {
                return items == null ? 0 : items.size();
            }

            public class ProductHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

                private CardView productCard;
                private ImageView productImage;
                private TextView productTitle;
                private TextView productQuantity;
                private TextView productSize;

                private ProductHolder(View itemView) {
                    super(itemView);
                    productCard = (CardView) itemView.findViewById(R.id.order_history_product_card);
                    productImage = (ImageView) itemView.findViewById(R.id.product_card_image);
                    productTitle = (TextView) itemView.findViewById(R.id.order_history_product_title);
                    productQuantity = (TextView) itemView.findViewById(R.id.order_history_product_quantity);
                    productSize = (TextView) itemView.findViewById(R.id.order_history_product_size);

                    productCard.setOnClickListener(this);
                }

                @Override
                public void onClick(View v) {
                    // Opens the product page with the tapped item's catalog id, name and variant,
                    // then logs the click with the screen and list names derived from the
                    // ORDER_HISTORY content.
                    OrderItem item = items.get(getAdapterPosition());
                    switch(v.getId()){
                        case R.id.order_history_product_card:
                            activity.openProductPage(item.getCatalogItemId(), item.getName(), null, item.getVariantId());
                            AnalyticsTracker.trackOrderItemClick(activity, UITools.getScreenName(content), UITools.getProductListName(content), item);
                            break;
                    }
                }
            }
        }

        public class StoreOrderHolder extends RecyclerView.ViewHolder {

            private TextView summaryText;
            private TextView statusText;
            private RecyclerView itemsRecycler;

            private OrderItemAdapter itemsAdapter;

            private StoreOrderHolder(View itemView) {
                super(itemView);
                summaryText = (TextView) itemView.findViewById(R.id.account_order_history_card_store_summary);
                statusText = (TextView) itemView.findViewById(R.id.account_order_history_card_store_status);
                itemsRecycler = (RecyclerView) itemView.findViewById(R.id.account_order_history_store_items_recycler);
            }
        }
    }
}
