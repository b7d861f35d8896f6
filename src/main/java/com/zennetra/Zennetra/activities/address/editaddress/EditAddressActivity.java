/*
 * Hosts the address form: it reads the launch extras to choose between editing an existing address
 * and creating one, adds the matching fragment into R.id.fragment, and sets the toolbar title. The
 * fragment calls back into saveAddress or updateAddress, which turn on the loading state and hand
 * the address to zennetraService. Results come back as Otto bus events, and these reach the
 * activity only between onStart and onStop. A successful UserAddressEvent either moves straight to
 * the next checkout step or first calls reloadZennetraStore when the address changed.
 * CheckStoreEvent, StoresEvent and SubstitutionEvent handlers report store availability to the
 * fragment, resend the cart or open the substitution screen.
 */
package com.zennetra.Zennetra.activities.address.editaddress;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.zennetra.Zennetra.App;
import com.zennetra.Zennetra.R;
import com.zennetra.Zennetra.activities.ZennetraBaseActivity;
import com.zennetra.Zennetra.activities.checkout.CheckoutFlowState;
import com.zennetra.Zennetra.activities.substitution.SubstitutionNotificationActivity;
import com.zennetra.Zennetra.analytics.AnalyticsHelper;
import com.zennetra.Zennetra.analytics.ApHelper;
import com.zennetra.Zennetra.events.CheckStoreEvent;
import com.zennetra.Zennetra.events.StoreReloadedEvent;
import com.zennetra.Zennetra.events.StoresEvent;
import com.zennetra.Zennetra.events.SubstitutionEvent;
import com.zennetra.Zennetra.events.UserAddressEvent;
import com.zennetra.Zennetra.model.Address;
import com.zennetra.Zennetra.model.Cart;
import com.zennetra.Zennetra.util.UITools;
import com.squareup.otto.Subscribe;

public class EditAddressActivity extends ZennetraBaseActivity {
    public static final String TAG = EditAddressActivity.class.getName();
    public final static String ADDRESS_EXTRA = "address_extra";
    public final static String EDITING_EXTRA = "editing_extra";
    public static final String HIDE_COUNTRY = "hiding_country";
    /**
     * Extra keys for the screen that launched this activity; initialize reads the first three as
     * booleans that default to false.
     */
    public static final String FROM_CHECKOUT = ".from_checkout";
    public static final String FROM_PROFILE = ".from_profile";
    public static final String FROM_CART = ".from_cart";
    public static final String FROM_GOOGLE_QUERY = ".from_google_query";
    public static final String NEW_ADDRESS_RETURNED = "new_address_returned";
    public static final int ENTER_NEW_ADDRESS_REQUEST = 1;
    public static final int EDIT_ADDRESS_REQUEST = 2;
    public static final String EDIT_ADDRESS_FRAG = "edit_address_fragment";
    public static final String CREATE_NEW_ADDRESS_FRAG = "create_new_address_fragment";

    /**
     * Set to true on both creation paths in initialize; saveAddress uses it to choose between
     * creating a new address and updating an existing one.
     */
    public boolean mIsCreatingNewAddress = false;

    //if we are changing an existing address
    private boolean mEditingAddress;

    /**
     * Address from the last successful UserAddressEvent; it becomes the current selection only
     * when it is the default delivery address.
     */
    private Address mNewAddress;
    private BaseEditAddressFragment mFragment;

    private boolean mFromCheckout;
    private boolean mFromProfile;
    private boolean mFromCart;

    //flag to hide country field for when using US only
    private boolean mHideCountry = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this reports true, initialize is skipped, so no layout, fragment or toolbar is set
        // up.
        if (checkIfAppWasKilled())
            return;
        initialize(savedInstanceState);
    }

    /**
     * Chooses the fragment from the extras: no address gives a blank CreateNewAddressFragment, an
     * address with EDITING_EXTRA true gives EditAddressFragment, and an address without it gives a
     * prefilled CreateNewAddressFragment.
     */
    private void initialize(Bundle savedInstanceState) {
        // initialize state
        UITools.setTransition(this);

        mEditingAddress = false;
        Address addressToEdit = null;

        // With no extras, every flag stays false and addressToEdit stays null, so the create path
        // is taken.
        Bundle args = getIntent().getExtras();
        if(args != null){
            // getting data from the supplied bundle
            addressToEdit = args.getParcelable(ADDRESS_EXTRA);
            mEditingAddress = args.getBoolean(EDITING_EXTRA, false);

            mFromCheckout = args.getBoolean(FROM_CHECKOUT, false);
            mFromProfile = args.getBoolean(FROM_PROFILE, false);
            mFromCart = args.getBoolean(FROM_CART, false);
            mHideCountry = args.getBoolean(HIDE_COUNTRY, false);
        }

        // The cart's gift flag decides both the toolbar title and the gift layout passed to the
        // fragments.
        boolean isGift = App.get().getCart().isAGift();

        if (addressToEdit != null){//we are editing an existing address
            setContentView(R.layout.activity_edit_address);
        }
        else{//creating a new address
            // Both branches inflate the same layout, so the R.id.fragment container exists before
            // any fragment transaction targets it.
            setContentView(R.layout.activity_edit_address);
            //add a fragment with a new address and the information needed to render it properly
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment, CreateNewAddressFragment.newInstance(new Address(), false, false, true, isGift, mFromCheckout), CREATE_NEW_ADDRESS_FRAG).commit();
        }

        //we handle menu events ourself
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar must become the support action bar before determineToolbarTitle or setTitle
        // call getSupportActionBar.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        //save that we are editing a new address, as oppossed to another situation
        if (addressToEdit != null){

            if(mEditingAddress){
                determineToolbarTitle(getString(R.string.update_address_title),isGift);

                if(mFromCheckout) {
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.fragment, EditAddressFragment.newInstance(addressToEdit, false, isGift, false), EDIT_ADDRESS_FRAG).commit();
                } else {
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.fragment, EditAddressFragment.newInstance(addressToEdit, false, isGift, false), EDIT_ADDRESS_FRAG).commit();
                }
            }else{
                // The supplied address only prefills the form, so saving creates a new address
                // rather than updating this one.
                mIsCreatingNewAddress = true;
                determineToolbarTitle(getString(R.string.create_new_address_title),isGift);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment,CreateNewAddressFragment.newInstance(addressToEdit, false, true, true, isGift, mFromCheckout),CREATE_NEW_ADDRESS_FRAG).commit();
            }
        }else {
            //new address creation mode
            mIsCreatingNewAddress = true;
            if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(R.string.create_new_address_title);
        }
    }

    /**
     * In gift context the gifting header replaces the given text, so callers pass the title for
     * the ordinary case.
     */
    private void determineToolbarTitle(String toolbarText, boolean isGifting) {
        if(isGifting){
            getSupportActionBar().setTitle(R.string.v4_gifting_header_text);
        }else {
            getSupportActionBar().setTitle(toolbarText);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Back navigation records analytics and finishes with RESULT_CANCELED.
            onBackPressed();
            return true;
        }
        else if (id == R.id.action_save){
            // Nothing is sent unless the fragment now in the container passes verifyFields; either
            // way the item falls through to super.
            BaseEditAddressFragment editfrag = (BaseEditAddressFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
            if (editfrag != null){
                if(editfrag.verifyFields()) {
                    editfrag.onSaveButtonClick();
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        //check where we are coming from
        String source = "";
            // Source is "Cart" only when opened from checkout; otherwise it stays empty.
            source = (mFromCheckout) ? "Cart" : "";

        AnalyticsHelper.INSTANCE.gaAddressViewBack(this,source,"Checkout Address");

        UITools.hideKeyboard(this);
        setResult(RESULT_CANCELED);
        finish();
    }

    @Subscribe
    public void storeSet(StoresEvent storesEvent){
        Log.d(TAG, "Store set");
        mBus.post(new StoreReloadedEvent());
        returnOk();
    }

    /**
     * Hides the keyboard, starts the screen CheckoutFlowState gives for the step after ADDRESS,
     * and closes this one.
     */
    public void returnOk(){
        UITools.hideKeyboard(this);
        startActivity(CheckoutFlowState.getNextState(this, CheckoutFlowState.FromState.ADDRESS));
        finish();
    }

    @Subscribe
    public void onUserAddressEvent(UserAddressEvent event){
        Log.d(TAG, "captured user address event");
        //stop loading
          showLoading(false);

        if(event.isSuccessful()){
            //event logging, either new address created or existing address edited
            if (mEditingAddress) {
                ApHelper.INSTANCE.event(ApHelper.INSTANCE.getEventAddressEdited(), ApHelper.INSTANCE.getPropertyScreenName(),"Checkout Address");
            } else {
                ApHelper.INSTANCE.event(ApHelper.INSTANCE.getEventAddressNew(), ApHelper.INSTANCE.getPropertyScreenName(),"Checkout Address");
            }

            mNewAddress = event.returnedAddress;
            //Got here means we got new address returned, ignore it unless it is a default!
            if(mNewAddress.is_default_delivery) {
                App.get().setCurrentlySelectedAddress(mNewAddress);
            }
            // A changed address first reloads the store; an unchanged one goes straight to the
            // next step.
            if(event.wasChanged) {
                reloadZennetraStore();
            }
            else{
                returnOk();
            }
        }
        else{
            //we can do some more detailed error messaging from here
            Log.d(TAG,"Something went wrong with collecting the address " + event.getErrorMessage());

            // Failures keep the user on the form and show the server's error message.
            UITools.zennetraDialog(this,getString(R.string.alert_dialog),event.getErrorMessage());
        }
    }


    @Subscribe
    public void onCheckStoreEvent(CheckStoreEvent uae){
        showLoading(false);

        if(uae.isSuccessful()){
            // A successful store check tells the fragment in the container that the address change
            // is valid.
            BaseEditAddressFragment editfrag = (BaseEditAddressFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
            editfrag.addressChangeValidated(true);
        }
        else{
            Log.d(TAG,"No partners at this location ");
            UITools.zennetraDialog(this,getString(R.string.v4_no_stores_for_address_header),getString(R.string.v4_no_stores_for_address_body));
        }
    }

    @Subscribe
    public void onStoreEvent(StoresEvent se){
        // When the cart has items it is resent and loading stays on; an empty cart ends loading
        // here.
        if(App.get().getCart().hasItemsInCart()) {
            Cart cart = App.get().getCart();
            zennetraService.cart(cart);
        }
        else
            showLoading(false);
    }

    @Subscribe
    public void substitutionEvent(SubstitutionEvent se){
        Log.d(TAG,"SubstitutionEvent received");
        showLoading(false); //execution's done
        // The substitution screen opens only when the cart reports substitutions; take_to_cart
        // carries mFromCheckout.
        if(App.get().getCart().doesCartHaveSubstitutions()) {
            Intent intent = new Intent(this, SubstitutionNotificationActivity.class);
            intent.putExtra("take_to_cart", mFromCheckout);
            startActivity(intent);
            finish();
        }
    }

    //called by EditAddressFragment when the Save Address button is hit
    public void saveAddress(Address newAddress, boolean default_address){
        // Entry point for the fragments; mIsCreatingNewAddress, set in initialize, picks creation
        // or update.
        Log.d(TAG,"Saving delivery address");
        //show some loading on the screen
        showLoading(true);
        // An address being edited is updated; only a new one is created.
        if (mIsCreatingNewAddress) saveNewAddress(newAddress); else updateAddress(newAddress);
    }

    /**
     * The analytics event is sent only when opened from checkout; the request always goes to
     * zennetraService.
     */
    private void saveNewAddress(Address newAddress){
        if(mFromCheckout){
            AnalyticsHelper.INSTANCE.gaAddressViewContinue(this,"Billing","Checkout Address");
        }

        zennetraService.newAddress(newAddress);
    }

    //called by editaddressfragments when the update button is clicked
    public void updateAddress(Address editAddress){
        Log.d(TAG,"Updating delivery address");
        //show some loading on the screen
        showLoading(true);
        //launch call here
        zennetraService.updateAddress(editAddress);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits event delivery to the time the
        // activity is started.
        registerBus();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterBus();
    }

    @Override
    public String getScreenName() {
        return "Edit Address";
    }
}
