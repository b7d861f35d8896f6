/*
 * Screen for switching the delivery address and the store. Each resume attaches to the event bus
 * and loads addresses: from the API for a signed-in user, or from the app's stored delivery
 * address otherwise. The address response fills the list and starts store resolution for the
 * selected address, and the StoreListResponse event fills the store list and ends loading. Picking
 * an address makes it the default, sends it through the location client, requests categories, and
 * flags a pending change, so that a later store list that can only ship opens the shipping dialog.
 * onPause detaches from the bus, so events are handled only while the screen is resumed.
 */
package com.zennetra.Zennetra.activities.address;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.activities.BaseActivity;
import com.zennetra.Zennetra.activities.profile.settings.AddressEditorActivity;
import com.zennetra.Zennetra.adapters.AddressSwitcherAdapter;
import com.zennetra.Zennetra.adapters.AddressSwitcherAdapter2;
import com.zennetra.Zennetra.analytics.AnalyticsTracker;
import com.zennetra.Zennetra.events.AddressListResponse;
import com.zennetra.Zennetra.events.StoreListResponse;
import com.zennetra.Zennetra.model.Address;
import com.zennetra.Zennetra.model.Store;
import com.zennetra.Zennetra.model.User;
import com.zennetra.Zennetra.ui.StandardDivider;
import com.zennetra.Zennetra.util.NavTools;
import com.zennetra.Zennetra.util.OrderTools;
import com.zennetra.Zennetra.util.UITools;

import java.util.ArrayList;
import java.util.List;

import com.squareup.otto.Subscribe;

public class AddressSwitcherActivity extends BaseActivity {
    public static final String TAG2 = AddressSwitcherActivity.class.getName();

    private Toolbar toolbar;
    private View newAddressLayout;
    private RecyclerView addressRecycler;
    private RecyclerView storeRecycler;
    /**
     * Passed to the address adapter's constructor in onCreate.
     */
    private int visibleAddressCount = 3;
    private AddressSwitcherAdapter addressAdapter;
    private AddressSwitcherAdapter2 storeAdapter;
    private NestedScrollView scrollView;
    private RelativeLayout expandLayout;
    private TextView expandText;

    /**
     * Set to this in onCreate; used for the editor intent and the shipping dialog.
     */
    private Context activityContext;

    /**
     * Set by selectAddress and cleared only when a ship-only store list opens the shipping dialog.
     * A store list that does not meet that condition leaves it set for the next response.
     */
    private boolean addressChangePending = false;

    private void navigateBack() {
        onBackPressed();
    }

    private void openAddressEditor(View view) {
        AnalyticsTracker.instance.trackNewAddressSelected(getActivityContext());
        Intent i = new Intent(activityContext, AddressEditorActivity.class);
        // Tags the editor launch with the place it came from.
        i.putExtra(NavTools.EXTRA_CONTENT_SOURCE, "Address Dropdown");
        startActivity(i);
    }

    private void scrollToTop() {
        scrollView.smoothScrollTo(0,0);
        scrollView.fullScroll(View.FOCUS_UP);
    }

    private void toggleAddressExpansion(View view) {

        String newText;
        // expand holds the state before the toggle. If the list is already expanded, it collapses,
        // the label reverts to the expand text, the view scrolls to the top, and the selected
        // address is promoted.
        boolean expand = addressAdapter.isExpanded();
        if (expand) {
            newText = getString(R.string.address_switcher_address_expand);
            // scroll to top
            scrollView.post(() -> {
                scrollToTop();
            });
            addressAdapter.promoteSelectedAddress();
        } else {
            newText = getString(R.string.address_switcher_address_contract);
        }
        addressAdapter.setExpanded(!expand);
        UITools.runLayoutAnimation(addressRecycler);

        expandText.setText(newText);
    }

    private void loadAddresses() {
        User user = App.getInstance().getCurrentUser();

        // Both branches show the loading overlay. The guest branch wraps the stored delivery
        // address in a one-item successful response and handles it at once, without the bus.
        if (user != null) {
            setLoading(true);
            locationPresenter.requestAddresses(user.getUserId());
        } else {

            setLoading(true);
            Address deliveryAddress = App.getInstance().getDeliveryAddress();

            ArrayList<Address> addresses = new ArrayList<>();
            addresses.add(deliveryAddress);

            onFetchAddressesEvent(new AddressListResponse(true, addresses));
        }

    }

    // resolves the store for the selected address, falling back to the delivery address
    private void updateLocationFromSelectedAddress() {
        Address address = addressAdapter.getSelectedAddress();

        // For a guest, the adapter's selection is ignored even if present; the delivery address is
        // used and marked as default instead.
        if (address == null || App.getInstance().getCurrentUser() == null) {
            address = App.getInstance().getDeliveryAddress();
            if (address != null) {
                address.setDefaultDelivery(true);
            }
        }

        // A zero latitude or longitude counts as no location. For example, an address at (0, 12.5)
        // skips resolveStore, stops loading and shows the error toast.
        if (address != null && address.getLatitude() != 0 && address.getLongitude() != 0) {
            locationPresenter.resolveStore(address.getLatitude(), address.getLongitude(), false);
        } else {
            setLoading(false);
            UITools.shortToast("We're sorry, it looks like something went wrong");
        }
    }

    public Store getSelectedStore() {
        return App.getInstance().getSelectedStore();
    }

    public void reloadLocation() {

        setLoading(true);
        updateLocationFromSelectedAddress();
    }

    public void selectAddress(Address address) {

        // Marks that the next store list should be checked for ship-only stores.
        addressChangePending = true;
        // The chosen address is made default first, so getUserDefaultAddress returns it for
        // updateAddress.
        App.getInstance().setDefaultDeliveryAddressById(address.getAddressId());
        locationPresenter.updateAddress(App.getInstance().getUserDefaultAddress());
        locationPresenter.requestAllCategories();
    }

    public void selectStore(Store store) {
        // Stores the selection in the app, then refreshes the categories for it.
        App.getInstance().selectStore(store);
        locationPresenter.requestAllCategories();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 11 with RESULT_OK passes success on to this screen's caller and closes this
        // screen.
        if (requestCode == 11 && resultCode == RESULT_OK) {

            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller sees
        // RESULT_CANCELED; the dropdown action is then tracked with false.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
        AnalyticsTracker.instance.trackAddressDropdownAction(this, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_address_switcher);
        activityContext = this;

        toolbar = (Toolbar) findViewById(R.id.address_switcher_toolbar);
        scrollView = (NestedScrollView) findViewById(R.id.address_switcher_scrollview);
        newAddressLayout = findViewById(R.id.address_switcher_address_new_layout_tappable);
        expandLayout = (RelativeLayout)findViewById(R.id.address_switcher_address_expand_layout);
        expandText = (TextView)findViewById(R.id.address_switcher_address_expand_text);
        addressRecycler = (RecyclerView) findViewById(R.id.address_switcher_address_recycler);
        storeRecycler = (RecyclerView) findViewById(R.id.address_switcher_store_recycler);

        addressAdapter = new AddressSwitcherAdapter(this, visibleAddressCount);
        addressRecycler.setAdapter(addressAdapter);
        addressRecycler.addItemDecoration(new StandardDivider(this));
        ((SimpleItemAnimator) addressRecycler.getItemAnimator()).setSupportsChangeAnimations(true);

        storeAdapter = new AddressSwitcherAdapter2(this);
        storeRecycler.setAdapter(storeAdapter);
        storeRecycler.addItemDecoration(new StandardDivider(this));
        ((SimpleItemAnimator) storeRecycler.getItemAnimator()).setSupportsChangeAnimations(true);

        setSupportActionBar(toolbar);

        // Method references fit the click listener's View parameter.
        newAddressLayout.setOnClickListener(this::openAddressEditor);
        expandText.setOnClickListener(this::toggleAddressExpansion);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Subscribe
    public void onFetchAddressesEvent(AddressListResponse addressListResponse) {

        // On success the address list is replaced and the expand control shows only when some
        // addresses are hidden. Store resolution then starts for the selected address, and loading
        // stays on until onStoresEvent or the missing-location branch turns it off.
        if (addressListResponse.isSuccessful()) {

            addressAdapter.setAddresses(addressListResponse.addresses);
            UITools.runLayoutAnimation(addressRecycler);

            if (addressAdapter.hasHiddenAddresses()) {
                expandLayout.setVisibility(View.VISIBLE);
            } else {
                expandLayout.setVisibility(View.GONE);
            }

            updateLocationFromSelectedAddress();

        } else {

            setLoading(false);
            UITools.shortToast("No addresses returned");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch(id) {
            // The toolbar's home button acts like back, so it also sets RESULT_CANCELED and tracks
            // the action.
            case android.R.id.home:
                navigateBack();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }

    }

    @Override
    protected void onPause() {
        // Unregisters before super.onPause, so bus events stop reaching this screen once it
        // pauses.
        detachNavigator();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Attaches first, so this screen's @Subscribe methods are registered when address and
        // store events arrive.
        attachNavigator();
        // Runs on every resume, so returning from the address editor fetches the list again.
        loadAddresses();
    }

    @Subscribe
    public void onStoresEvent(StoreListResponse storesResponse) {

        if (storesResponse.isSuccessful()) {

            List<Store> stores = storesResponse.stores;
            // A null or empty store list is handled like a failed response.
            if (stores != null && stores.size() > 0) {

                storeAdapter.setStores(storesResponse.stores);
                UITools.runLayoutAnimation(storeRecycler);

                // The shipping check runs only after an address change made by the user;
                // resume-time reloads leave the flag false and never open the dialog.
                if (addressChangePending && OrderTools.canOnlyShip(storesResponse.stores)) {
                    addressChangePending = false;
                    App.getInstance().setSearchInProgress(true);
                    UITools.checkForShippingDialog(activityContext, addressAdapter.getSelectedAddress());
                }

                setLoading(false);

            } else {

                setLoading(false);
                UITools.shortToast("No stores returned");
            }

        } else {

            setLoading(false);
            UITools.shortToast("No stores returned");
        }
    }

    @Override
    public String getScreenName() {

        // BaseActivity.onResume reports this name for screen-view analytics.
        return "Address Dropdown";
    }

}
