/*
 * Shows the items of one store order by adding a MoreItemsFragment built from the intent's order
 * list and receipt lines, under a toolbar whose up arrow acts as back. The store order id and
 * order id read from the intent name the screen and go with the back analytics event.
 */
package com.zennetra.Zennetra.activities.ordersummary;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.activities.BaseActivity;
import com.zennetra.Zennetra.activities.checkout.finalize.MoreItemsFragment;
import com.zennetra.Zennetra.analytics.AnalyticsTracker;
import com.zennetra.Zennetra.model.ProductListFragmentModel;
import com.zennetra.Zennetra.model.ReceiptLine;
import com.zennetra.Zennetra.util.NavTools;

import java.util.ArrayList;
import java.util.List;

public class OrderSummaryItemListActivity extends BaseActivity {

    private List<ReceiptLine> orderDetails;
    private ArrayList<ProductListFragmentModel> orders;

    /**
     * Stays -1 when the intent has no extras, and that -1 is then what the screen name and the
     * back event report.
     */
    private int storeOrderId = -1;
    private int orderId = -1;

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Runs after super.onBackPressed and sends both ids as strings: for example, orderId 7 and
        // storeOrderId 12 become "7" and "12".
        AnalyticsTracker.instance.trackStoreOrderDetailsBack(this, String.valueOf(orderId), String.valueOf(storeOrderId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_summary_item_list);

        Intent data = getIntent();
        if (data != null && data.getExtras() != null) {
            orders = new ArrayList<>(data.getExtras().getParcelableArrayList(NavTools.EXTRA_ORDERS_LIST));
            orderDetails = data.getExtras().getParcelableArrayList(NavTools.EXTRA_ORDER_DETAILS);
            storeOrderId = data.getIntExtra(NavTools.EXTRA_STORE_ORDER_ID, -1);
            orderId = data.getIntExtra(NavTools.EXTRA_ORDER_ID, -1);
        } else {
            // Without extras the fragment still receives two empty lists, because the null details
            // are replaced when the fragment is built.
            orders = new ArrayList<>();
            orderDetails = null;
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        getSupportFragmentManager().beginTransaction().setCustomAnimations(
                R.anim.anim_fast_fade_in,
                R.anim.anim_fast_fade_out
                )
            .add(R.id.order_item_list, MoreItemsFragment.newInstance(orders, orderDetails != null ? orderDetails : new ArrayList<>()), "order_summary_items").commit();
    }

    @Override
    public String getScreenName() {
        // For example, storeOrderId 12 gives "StoreOrderDetails:12", and no extras gives
        // "StoreOrderDetails:-1".
        return "StoreOrderDetails:" + storeOrderId;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Routing the up arrow through onBackPressed makes it fire the same analytics
                // event as the back button.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
