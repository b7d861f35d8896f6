/*
 * Lets the user pick one of the matched addresses passed in the intent, keep the address they
 * entered, or start a new one, then moves on to checkout. The entered address, taken from App's
 * default address fallback, is shown above a list built by AddressMatchAdapter. The Use Selected
 * button stays disabled until a VoidMarker arrives. useSelectedAddress then saves the choice as
 * the default delivery address through locationPresenter, and onUserAddressEvent opens checkout
 * once that save succeeds.
 */
package com.zennetra.Zennetra.activities.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.activities.listeners.CheckoutNavigator;
import com.zennetra.Zennetra.events.AddressResponse;
import com.zennetra.Zennetra.events.VoidMarker;
import com.zennetra.Zennetra.model.Address;

import java.util.ArrayList;

import com.squareup.otto.Subscribe;

public class MatchedAddressActivity extends MatchedAddressBaseActivity {

    private RecyclerView               addressList;
    private TextView                   addressLine, cityStateZipView;
    private Button                     useCurrentButton, useSelectedButton;
    private ArrayList<Address>         matchedAddresses;
    private Toolbar                    toolbar;
    private AddressMatchAdapter        addressAdapter;

    @Override
    public String getScreenName() {
        return "Matched Address";
    }

    public void createNewAddress(View view) {
        // Checkout opens with FromState.LOGIN here, unlike the ADDRESS state used after a matched
        // address is chosen.
        startActivity(CheckoutNavigator.buildCheckoutIntent(this, CheckoutNavigator.FromState.LOGIN, true));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.matched_address_layout);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setTitle(R.string.verify_address_popup_label);
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            // If there are no extras or no such entry, the list stays null and no adapter is set.
            matchedAddresses = extras.getParcelableArrayList("matched_addresses");
        }
        addressLine = findViewById(R.id.address);
        cityStateZipView = findViewById(R.id.city_state_zip);
        useCurrentButton = findViewById(R.id.use_current_address_button);
        useSelectedButton = findViewById(R.id.use_selected_address_button);
        // The button stays disabled until onEnableUseSelectedAddressButtonEvent runs after a row
        // is picked.
        useSelectedButton.setEnabled(false);
        Address defaultEnteredUserAddress = App.getInstance().getDefaultAddressFallback();
        addressLine.setText(defaultEnteredUserAddress.getAddress1());
        cityStateZipView.setText(defaultEnteredUserAddress.getCityStateZip());
        addressList = findViewById(R.id.matched_addresses);

        if(matchedAddresses != null) {
            // The adapter is given navigatorHolder as its bus, so its selection markers are posted
            // on the bus this activity uses.
            addressAdapter = new AddressMatchAdapter(matchedAddresses, navigatorHolder);
            addressList.setAdapter(addressAdapter);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            addressList.setLayoutManager(linearLayoutManager);
        }
    }

    @Subscribe
    public void onEnableUseSelectedAddressButtonEvent(VoidMarker voidMarker) {
        useSelectedButton.setEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        detachNavigator();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is paired with detachNavigator in onPause.
        attachNavigator();
    }

    // Back navigation is disabled on this screen.
    @Override
    public void onBackPressed() {
    }

    @Subscribe
    public void onUserAddressEvent(AddressResponse addressResponse) {
        if (addressResponse.isSuccessful()) {
            // On success the override is replaced with the current user's default delivery
            // address, taking the place of the selection stored in useSelectedAddress.
            App.getInstance().setOverrideAddress(App.getInstance().getCurrentUser().getDefaultDeliveryAddress());
            setLoading(false);
            startActivity(CheckoutNavigator.buildCheckoutIntent(this, CheckoutNavigator.FromState.ADDRESS, true));
            finish();
        } else {
            // On failure the user stays on this screen with loading cleared and can choose again.
            setLoading(false);
        }
    }

    public void useSelectedAddress(View view) {
        Address address = addressAdapter.getSelectedAddress();
        // The override is set before the null check, so null is passed when nothing is selected.
        App.getInstance().setOverrideAddress(address);
        if (address != null) {
            setLoading(true);
            // The address is flagged as default delivery before it is sent, and the reply is
            // handled in onUserAddressEvent.
            address.setDefaultDelivery(true);
            locationPresenter.updateUserAddress(address);
        } else {
            // With no selection, checkout opens straight away without a save.
            setLoading(false);
            startActivity(CheckoutNavigator.buildCheckoutIntent(this, CheckoutNavigator.FromState.ADDRESS, true));
            finish();
        }
    }
}
