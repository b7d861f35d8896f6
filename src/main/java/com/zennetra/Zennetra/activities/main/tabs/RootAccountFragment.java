/*
 * Builds the account tab. It inflates the layout and keeps its views, then switches between a
 * signed-in set of views and a guest set based on whether the app reports a logged-in user. Every
 * row wired in initialize uses this fragment as its click listener, and onClick routes each tap by
 * view id, usually logging an analytics event before navigating. Most navigation is wrapped in
 * delayed(...), which opens settings screens, web pages or the help center. Account details is
 * started for a result, so a successful return refreshes the header from the current user.
 */
package com.zennetra.Zennetra.activities.main.tabs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.Constants;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.activities.profile.settings.AccountDetailsActivity;
import com.zennetra.Zennetra.activities.profile.settings.AddressListActivity;
import com.zennetra.Zennetra.activities.profile.settings.NotificationsActivity;
import com.zennetra.Zennetra.activities.profile.settings.PaymentMethodListActivity;
import com.zennetra.Zennetra.activities.profile.AcknowledgmentActivity;
import com.zennetra.Zennetra.analytics.AnalyticsHelper;
import com.zennetra.Zennetra.analytics.ApHelper;
import com.zennetra.Zennetra.model.Address;
import com.zennetra.Zennetra.model.User;
import com.zennetra.Zennetra.util.NavTools;
import com.zennetra.Zennetra.util.OrderTools;
import com.zennetra.Zennetra.util.UITools;

import java.util.Arrays;

import zendesk.support.CustomField;
import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.request.RequestActivity;
import zendesk.support.request.RequestUiConfig;

/**
 * Implements View.OnClickListener itself so that one onClick handles every control registered in
 * initialize; a new row needs both a listener there and a case in onClick.
 */
public class RootAccountFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request code passed when opening account details; onActivityResult matches it together with
     * RESULT_OK to decide whether the header text is stale.
     */
    public static final int REQUEST_ACCOUNT_DETAILS = 42;
    private static final String TAG = RootAccountFragment.class.getName();

    //region Variables
    private ScrollView mScroller;

    private Button mBtnLogIn;
    private Button mBtnLogOut;

    /**
     * Shown only while logged in; its three text views are filled by updateUserHeader.
     */
    private LinearLayout mHeaderUser;
    private TextView mHeaderUserHi;
    private TextView mHeaderUserEmail;
    private TextView mHeaderUserRewards;
    /**
     * Guest header, always in the opposite visibility state to mHeaderUser.
     */
    private LinearLayout mHeaderGuest;

    private LinearLayout mSubheaderUser;
    /**
     * These cards and help rows are only touched in initialize to attach the shared click
     * listener.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private CardView mUserMyOrders;
    @SuppressWarnings("FieldCanBeLocal")
    private CardView mUserReferrals;

    @SuppressWarnings("FieldCanBeLocal")
    private TextView mAccountAcknowledgments;
    @SuppressWarnings("FieldCanBeLocal")
    private TextView mAccountPrivacy;
    @SuppressWarnings("FieldCanBeLocal")
    private TextView mAccountTerms;
    @SuppressWarnings("FieldCanBeLocal")
    private TextView mAccountHelpCenter;
    @SuppressWarnings("FieldCanBeLocal")
    private TextView mAccountNotifications;
    /**
     * Each divider is toggled together with its row in setVisibility, so hiding a row for guests
     * leaves no stray separator.
     */
    private View mAccountBillingDiv;
    private TextView mAccountBilling;
    private View mAccountAddressesDiv;
    private TextView mAccountAddresses;
    private View mAccountDetailsDiv;
    private TextView mAccountDetails;
    //endregion

    public static RootAccountFragment newInstance() {
        return new RootAccountFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.v4_root_fragment_account, container, false);

        shouldHideServiceAlert(true);

        mScroller = (ScrollView) view.findViewById(R.id.v4_account_scroller);

        mBtnLogIn = (Button) view.findViewById(R.id.v4_account_log_in);
        mBtnLogOut = (Button) view.findViewById(R.id.v4_account_log_out);

        mHeaderUser = (LinearLayout) view.findViewById(R.id.v4_account_header_user);
        mHeaderUserHi = (TextView) view.findViewById(R.id.v4_account_header_user_hi);
        mHeaderUserEmail = (TextView) view.findViewById(R.id.v4_account_header_user_email);
        mHeaderUserRewards = (TextView) view.findViewById(R.id.v4_account_header_user_rewards);

        mHeaderGuest = (LinearLayout) view.findViewById(R.id.v4_account_header_guest);

        mSubheaderUser = (LinearLayout) view.findViewById(R.id.v4_account_subheader_user);
        mUserMyOrders = (CardView) view.findViewById(R.id.v4_account_my_orders);
        mUserReferrals = (CardView) view.findViewById(R.id.v4_account_referrals);

        mAccountDetails = (TextView) view.findViewById(R.id.v4_account_details);
        mAccountDetailsDiv = view.findViewById(R.id.v4_account_details_divider);
        mAccountAddresses = (TextView) view.findViewById(R.id.v4_account_addresses);
        mAccountAddressesDiv = view.findViewById(R.id.v4_account_addresses_divider);
        mAccountBilling = (TextView) view.findViewById(R.id.v4_account_billing);
        mAccountBillingDiv = view.findViewById(R.id.v4_account_billing_divider);
        mAccountNotifications = (TextView) view.findViewById(R.id.v4_account_notifications);

        mAccountHelpCenter = (TextView) view.findViewById(R.id.v4_account_help_center);
        mAccountTerms = (TextView) view.findViewById(R.id.v4_account_help_terms);
        mAccountPrivacy = (TextView) view.findViewById(R.id.v4_account_help_privacy);
        mAccountAcknowledgments = (TextView) view.findViewById(R.id.v4_account_help_acknowledgments);


        //Marks account summary view as sensitive
        ApHelper.INSTANCE.markViewAsSensitive(mHeaderUserHi, mHeaderUserEmail);

        // Must run after every lookup above, since initialize and setVisibility dereference these
        // fields directly and would throw on any that is still null.
        initialize();

        return view;
    }

    //Setup widgets and data
    private void initialize() {

        //Sets visibility based on current user state
        setVisibility(App.get().userLoggedIn());

        //Sets up click listeners
        mBtnLogIn.setOnClickListener(this);
        mBtnLogOut.setOnClickListener(this);

        mUserMyOrders.setOnClickListener(this);
        mUserReferrals.setOnClickListener(this);

        mAccountDetails.setOnClickListener(this);
        mAccountAddresses.setOnClickListener(this);
        mAccountBilling.setOnClickListener(this);
        mAccountNotifications.setOnClickListener(this);

        mAccountHelpCenter.setOnClickListener(this);
        mAccountTerms.setOnClickListener(this);
        mAccountPrivacy.setOnClickListener(this);
        mAccountAcknowledgments.setOnClickListener(this);

        //Updates user specific content
        updateUserHeader();
    }

    //Fills in user specific account data
    private void updateUserHeader() {
        // When getUser_2 returns null the header text views keep whatever the layout inflated.
        User user = App.get().getUser_2();
        if (user != null) {
            // Each string resource takes one format argument, filled from the first name, email
            // and remaining rewards respectively.
            mHeaderUserHi.setText(getString(R.string.v4_account_user_hi, user.getFirstName()));
            mHeaderUserEmail.setText(getString(R.string.v4_account_user_email, user.getEmail()));
            mHeaderUserRewards.setText(getString(R.string.v4_account_user_rewards, user.getRemainingRewards()));
        }
    }

    //Sets basic visibility options
    private void setVisibility(boolean loggedIn) {
        // Signed-in and guest states are exact opposites: the user header, subheader, details,
        // addresses and billing rows with their dividers, and the log-out button show only when
        // loggedIn, and the guest header only when not. The log-in button, notifications and help
        // rows are not changed here.
        mHeaderUser.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        mHeaderGuest.setVisibility(loggedIn ? View.GONE : View.VISIBLE);

        mSubheaderUser.setVisibility(loggedIn ? View.VISIBLE : View.GONE);

        mAccountDetails.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        mAccountDetailsDiv.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        mAccountAddresses.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        mAccountAddressesDiv.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        mAccountBilling.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        mAccountBillingDiv.setVisibility(loggedIn ? View.VISIBLE : View.GONE);

        mBtnLogOut.setVisibility(loggedIn ? View.VISIBLE : View.GONE);

    }
    //Show a confirmation dialog before account is logged out
    private void logOutDialog() {
        // Without a current user no dialog is shown, so tapping log out then has no effect.
        User user = App.get().getUser_2();
        if (user != null) {
            // Only the confirm button is given a callback, which runs goToLogOut; the dialog body
            // names the user by first name.
            UITools.zennetraDialogTwo(mActivity,
                    getString(R.string.v4_account_logout_warning_title),
                    getString(R.string.v4_account_logout_warning_body, user.getFirstName()),
                    getString(R.string.v4_account_logout_warning_confirm), new Runnable() {
                        @Override
                        public void run() {
                            goToLogOut();
                        }
                    }, getString(R.string.v4_account_logout_warning_cancel),
                    null, null);
        }
    }

    //Navigates to the Log In screen
    public void goToLogIn() {
        mActivity.openLogin();
    }

    public void goToLogOut() {
        // Logging out and restarting are left to the host activity; this fragment keeps no session
        // state of its own.
        mActivity.logOutAndRestart();
    }

    public void goToDetails() {
        // Started for a result with REQUEST_ACCOUNT_DETAILS so that onActivityResult can refresh
        // the header once the details screen reports success.
        delayed(() -> startActivityForResult(new Intent(mActivity, AccountDetailsActivity.class), REQUEST_ACCOUNT_DETAILS));
    }

    public void goToAddresses() {
        delayed(() -> {
            Intent i = new Intent(mActivity, AddressListActivity.class);
            i.putExtra(NavTools.EXTRA_CONTENT_SOURCE, "Account");
            startActivity(i);
        });
    }

    public void goToBilling() {
        delayed(() -> startActivity(new Intent(mActivity, PaymentMethodListActivity.class)));
    }

    public void goToNotifications() {
        delayed(() -> startActivity(new Intent(mActivity, NotificationsActivity.class)));
    }

    public void goToHelpCenter() {
        delayed (() -> {
            // User and address are read when the delayed task runs rather than at tap time, so
            // they reflect the state at launch.
            User user = App.get().getUser_2();
            Address deliveryAddress = App.get().getAddressForStoreResolution();
            //Provide location custom field for UI routing and info
            CustomField addressField = new CustomField(360005404612l, deliveryAddress != null ? deliveryAddress.getFormattedFullAddress() : "Unknown Address");
            RequestUiConfig.Builder requestBuilder;
            //Creates custom config by including a subject and a new custom field for the user id if the user exists
            if (user != null) {
                // The user id becomes a string through concatenation. With a user, the request
                // gets both custom fields and a subject naming the id; for example, user 57 gives
                // "Help with User #57".
                CustomField userIdField = new CustomField(24724663l, (user.getUserId() + ""));
                requestBuilder = RequestActivity.builder()
                        .withRequestSubject("Help with User #" + user.getUserId())
                        .withCustomFields(Arrays.asList(userIdField, addressField));
            }
            //Creates a default config without user specific information if the user could not be found
            else {
                // Guest path: a generic subject and only the address field.
                requestBuilder = RequestActivity.builder()
                        .withRequestSubject("General Support")
                        .withCustomFields(Arrays.asList(addressField));
            }

            if ("production".equals("staging")) {
                requestBuilder.withTags("staging-test");
            }
            // Opens the help center filtered to the "android" label, with categories collapsed,
            // and hands it the request config built above.
            HelpCenterActivity.builder()
                    .withLabelNames("android")
                    .withCategoriesCollapsed(true)
                    .show(mActivity, requestBuilder.config());
        });
    }

    /**
     * Terms and privacy open URLs taken from Constants through NavTools, with the same two flags;
     * acknowledgments opens its own activity.
     */
    public void goToTerms() { delayed(() -> NavTools.openWebPage(mActivity, Constants.WEB_TERMS(), true, false)); }
    public void goToPrivacy() { delayed(() -> NavTools.openWebPage(mActivity, Constants.WEB_PRIVACY(), true, false)); }
    public void goToAcknowledgments() { delayed(() -> startActivity(new Intent(mActivity, AcknowledgmentActivity.class))); }

    @Override
    public void onStart() {
        super.onStart();
    }

    //If the user has edited Account Details, updates the Account Summary Header UI
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both checks must pass. Other request codes, or a details screen closed without
        // RESULT_OK, leave the header unchanged.
        if (requestCode == REQUEST_ACCOUNT_DETAILS && resultCode == Activity.RESULT_OK) {
            updateUserHeader();
        }
        // The super call runs for every result, matched or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getScreenName() { return "Account"; }

    @Override
    public boolean isScrolledToTop() {
        // canScrollVertically(-1) is false only when the scroller cannot move further up, so this
        // returns true at the top; before the view exists mScroller is null and this returns
        // false.
        return (mScroller != null) && !mScroller.canScrollVertically(-1);
    }
    @Override
    public void scrollToTop(boolean animated) {
        // Does nothing before the view is created, as mScroller is null until onCreateView.
        if (mScroller != null) {
            if (animated) mScroller.smoothScrollTo(0, 0);
            else mScroller.scrollTo(0, 0);
        }
    }

    @Override
    public void onClick(View view) {
        // Each case logs an analytics event before navigating, except log out, which only opens
        // the confirmation dialog, and acknowledgments, which logs nothing.
        switch (view.getId()) {
            case R.id.v4_account_log_in:
                AnalyticsHelper.INSTANCE.gaAccountLogin(mActivity);
                goToLogIn();
                break;
            case R.id.v4_account_log_out:
                logOutDialog();
                break;

            case R.id.v4_account_my_orders:
                AnalyticsHelper.INSTANCE.gaAccountOrderHistory(mActivity);
                // Opens order history with all statuses, the same call the past purchases tab
                // makes from its orders button.
                mActivity.openOrderHistory(OrderTools.ORDER_STATUSES_ALL);
                break;

            case R.id.v4_account_referrals:
                AnalyticsHelper.INSTANCE.gaAccountRefer(mActivity);
                mActivity.openReferral();
                break;
            case R.id.v4_account_details:
                AnalyticsHelper.INSTANCE.gaAccountDetails(mActivity);
                goToDetails();
                break;
            case R.id.v4_account_addresses:
                AnalyticsHelper.INSTANCE.gaAccountAddressBook(mActivity);
                goToAddresses();
                break;
            case R.id.v4_account_billing:
                AnalyticsHelper.INSTANCE.gaAccountPaymentMethods(mActivity);
                goToBilling();
                break;
            case R.id.v4_account_notifications:
                AnalyticsHelper.INSTANCE.gaAccountNotification(mActivity);
                goToNotifications();
                break;

            case R.id.v4_account_help_center:
                AnalyticsHelper.INSTANCE.gaAccountHelpCenter(mActivity);
                goToHelpCenter();
                break;
            case R.id.v4_account_help_terms:
                AnalyticsHelper.INSTANCE.gaAccountTerms(mActivity);
                goToTerms();
                break;
            case R.id.v4_account_help_privacy:
                AnalyticsHelper.INSTANCE.gaAccountPrivacy(mActivity);
                goToPrivacy();
                break;
            case R.id.v4_account_help_acknowledgments:
                goToAcknowledgments();
                break;

        }
    }
}
