/*
 * Gift details screen in checkout. On create it takes the store from the first delivery order, or
 * from the first shipping order when there are no delivery orders. It then adds a
 * MoreGiftingInfoFragment for that store, unless one was already restored under its tag. On start
 * it prefills the sender name. The checkout button validates the fragment, copies its values into
 * the cart's GiftingModel and opens checkout. The screen can also open ScheduleDeliveryActivity
 * for a result and resets the fragment's spinner when that is cancelled.
 */
package com.zennetra.Zennetra.activities.gifting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.activities.BaseActivity;
import com.zennetra.Zennetra.activities.checkout.schedule.ScheduleDeliveryActivity;
import com.zennetra.Zennetra.activities.listeners.CheckoutNavigator;
import com.zennetra.Zennetra.analytics.AnalyticsTracker;
import com.zennetra.Zennetra.model.Delivery;
import com.zennetra.Zennetra.model.GiftingModel;
import com.zennetra.Zennetra.model.User;
import com.zennetra.Zennetra.util.NavTools;
import com.zennetra.Zennetra.util.UITools;

public class MoreGiftingInfoActivity extends BaseActivity {
    private String tag = MoreGiftingInfoActivity.class.getName();
    private MoreGiftingInfoFragment giftingFragment;
    private String fragmentTag = "gifting_info_fragment";
    private boolean usingShippingOrders = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When logoutUnlessSplash returns true, setup is skipped and giftingFragment stays null;
        // onStart and startCheckoutProcess check for that.
        if (logoutUnlessSplash()) return;
        setUpContent(savedInstanceState);
    }

    private void setUpContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_more_gifting_info);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.gift_info_title);
        }
        try {
            int storeId = 0;
            // Delivery orders come first; shipping orders are used only when there are none, and
            // the flag tells the fragment which kind is in use.
            if (App.getInstance().getCart().getAllDeliveryOrders().isEmpty()) {
                usingShippingOrders = true;
                //TODO we are currently not handling multiple shipping orders. This will just use the first one
                storeId = ((Delivery) App.getInstance().getCart().getAllShippingOrders().get(0)).getStore().getStoreId();
            } else {
                usingShippingOrders = false;
                storeId = ((Delivery) App.getInstance().getCart().getAllDeliveryOrders().get(0)).getStore().getStoreId();
            }
            // On recreation the fragment manager restores the fragment under this tag, so a new
            // one is added only on first creation and is never duplicated.
            giftingFragment = (MoreGiftingInfoFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
            if (giftingFragment == null) {
                giftingFragment = MoreGiftingInfoFragment.newInstance(false, storeId, usingShippingOrders);
                getSupportFragmentManager().beginTransaction().add(R.id.fragment, giftingFragment, fragmentTag).commit();
            }
        } catch (Exception e) {
            // If an order list is empty, get(0) throws before the fragment lookup, so no fragment
            // is added and only the log entry and the toast remain.
            Log.e(tag, e.toString());
            UITools.shortToast("Something went wrong...");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Tracked on every back press, including the Up button, which routes here.
        AnalyticsTracker.INSTANCE.trackGiftingCheckoutAddress(this);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) { // Respond to the action bar's Up/Home button
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        User user = App.getInstance().getCurrentUser();
        // Runs on every start, but the From field is set to the user's full name only while it is
        // empty. It is skipped when setup failed or was skipped.
        if (user != null && giftingFragment != null && TextUtils.isEmpty(giftingFragment.getFromText())) {
            giftingFragment.setFromDefaultText(user.getFirstAndLastName());
        }
    }

    private void copyGiftingDataToModel() {
        GiftingModel giftingModel = App.getInstance().getCart().getGiftingModel();
        giftingModel.setFrom(giftingFragment.getFromText());
        giftingModel.setSenderPhone(giftingFragment.getSenderPhone());
        String message = giftingFragment.getGiftMessage();
        if (message.isEmpty()) {
            giftingModel.setGiftMessage("");
        } else {
            giftingModel.setGiftMessage(message);
        }
        giftingModel.setGiftType(giftingFragment.getGiftType());
    }

    public void startCheckoutProcess(View view) {
        if (giftingFragment == null) return;
        // Old errors are cleared on every tap; validateData shows the current ones.
        giftingFragment.clearErrors();
        if (giftingFragment.validateData()) {
            copyGiftingDataToModel();
            Log.i(tag, "got all gifting data moving to checkout process");
            // The GIFTING origin tells the checkout flow that it was started from this screen.
            startActivity(CheckoutNavigator.buildCheckoutIntent(this, CheckoutNavigator.FromState.GIFTING));
        } else {
            Log.i(tag, "Missing valid gifting data");
        }
    }

    public void openScheduleDelivery(int storeId) {
        Intent scheduleIntent = new Intent(MoreGiftingInfoActivity.this, ScheduleDeliveryActivity.class);

        scheduleIntent.putExtra(NavTools.EXTRA_STORE_ID, storeId);
        scheduleIntent.putExtra(NavTools.EXTRA_PRIOR_ACTIVITY, NavTools.EXTRA_FROM_GIFTING);
        // Whether scheduling is required is taken from the cart's stored response.
        scheduleIntent.putExtra(NavTools.EXTRA_MUST_SCHEDULE, App.getInstance().getCart().cart_response.getMustSchedule());
        scheduleIntent.putExtra(NavTools.EXTRA_IS_GIFT, true);
        // Request code 666 is the one matched in onActivityResult.
        startActivityForResult(scheduleIntent, 666);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 666:
                switch (resultCode) {
                    case RESULT_CANCELED:
                        // Only a cancelled result is handled, by resetting the spinner; other
                        // results change nothing here.
                        giftingFragment.resetSpinner();
                        break;
                }
        }
    }

    @Override
    public String getScreenName() {
        return "Gifting Checkout";
    }
}
