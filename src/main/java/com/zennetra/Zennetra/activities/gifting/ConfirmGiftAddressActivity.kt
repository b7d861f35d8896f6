/*
 * Lets the user confirm or change the delivery address for a gift, using Places autocomplete, a
 * pick from the saved address list, or a clear button, all of which edit the working `address`
 * field. On confirm it asks `AvailabilityRepository` for stores at that address's coordinates. If
 * stores come back, it caches them, makes the address the default delivery address, turns gift
 * mode on and finishes, handing back the gift bundle it was started with. An empty store list or a
 * failed call turns gift mode off and opens `AddressComingSoonActivity` while this screen stays
 * open. "Not Now" turns gift mode off and finishes with the bundle all the same.
 */
package com.zennetra.Zennetra.activities.gifting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.activities.BaseActivity
import com.zennetra.Zennetra.activities.address.pickaddress.AddressComingSoonActivity
import com.zennetra.Zennetra.activities.profile.settings.AddressListActivity
import com.zennetra.Zennetra.analytics.Analytics
import com.zennetra.Zennetra.model.Address
import com.zennetra.Zennetra.repository.AvailabilityRepository
import com.zennetra.Zennetra.util.ClearableTextView
import com.zennetra.Zennetra.util.Either
import com.zennetra.Zennetra.util.NavTools
import com.zennetra.Zennetra.util.PlaceTools
import com.zennetra.Zennetra.util.UITools
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.TypeFilter
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import dagger.hilt.android.AndroidEntryPoint
import databinding.ConfirmGiftAddressBinding
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class ConfirmGiftAddressActivity : BaseActivity(), ClearableTextView.Interactions {

    override fun getScreenName() = "Confirm Gift Address"

    private lateinit var binding: ConfirmGiftAddressBinding
    /**
     * Registered in onCreate; its results go to handlePlaceResult.
     */
    private lateinit var addressActivityStartForResult: ActivityResultLauncher<Intent>

    @Inject
    lateinit var availabilityRepository: AvailabilityRepository

    /**
     * The working address that the field shows, the clear button blanks in place and confirm sends
     * to the store lookup.
     */
    private var address: Address? = null
    /**
     * Null when the caller passed no gift extra; finishWithGift then returns a bare RESULT_OK.
     */
    private var giftBundle: Bundle? = null
    private var isNewAddress = true

    //region Activity Lifecycle Methods
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //  Get the Gift arguments to be used later when finishing this Activity
        giftBundle =
            intent.getBundleExtra(NavTools.EXTRA_GIFTING_GUIDE_GIFT_SELECTED)

        binding = ConfirmGiftAddressBinding.inflate(layoutInflater).apply {
            setSupportActionBar(toolbar)
            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                setDisplayShowHomeEnabled(true)
            }
        }

        setContentView(binding.root)

        //Initialize the Places SDK
        Places.initialize(applicationContext, getString(R.string.places_api_key))

        //  Set the address object from the intent or from the selected address
        if (intent.hasExtra(NavTools.EXTRA_ADDRESS))
            // An address passed by the caller wins; otherwise a copy of the app's selected address
            // is used, so clearing fields here leaves the shared object as it was.
            address = intent.getParcelableExtra(NavTools.EXTRA_ADDRESS)
        else address = App.getInstance().selectedAddress?.run { copy() }

        //  Determine if address is a new one or an existing one
        isNewAddress = App.getInstance().currentUser?.allSavedAddresses?.find { it.addressId == address?.addressId } == null

        //Places Auto-complete Activity Result Handler
        addressActivityStartForResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handlePlaceResult(this, result)
        }

        // Setting interactions routes field touches to onFieldTouch and clears to onTextClear.
        binding.let {
            it.fieldAddressLayout.apply {
                fieldAddressText.interactions = this@ConfirmGiftAddressActivity
                button.visibility = View.VISIBLE
            }
            // Both helpers register or use activity-result launchers, which must be registered
            // before the activity is started, so they belong in onCreate.
            setupAddressListButton()
            bindFieldListeners()
        }
    }

    /**
     * Opens full-screen autocomplete limited to addresses and seeded with the current address
     * text, or an empty query when there is none.
     */
    override fun onFieldTouch() {
        //Intent that initializes the Places Auto-complete
        val placeIntent = Autocomplete.IntentBuilder(
            AutocompleteActivityMode.FULLSCREEN,
            PlaceTools.PLACE_FIELDS
        ).run {
            setInitialQuery(address?.formattedFullAddress ?: "")
            setTypeFilter(TypeFilter.ADDRESS)
            build(activityContext)
        }

        //Starts the places activity
        addressActivityStartForResult.launch(placeIntent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                //  Don't give back a gift when cancelling through the back button
                setResult(Activity.RESULT_CANCELED)
                UITools.hideKeyboard(this)
                onBackPressed()
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }
    //endregion

    override fun onTextClear() {
        // Blanks the location fields of the existing address object but keeps its id, name, phone
        // and label. A confirm right after this hits the empty-text check and never sends the
        // zeroed coordinates.
        binding.fieldAddressLayout.run {
            fieldAddressText.setText("")
            fieldAddressText.dismissDropDown()
            extra1.setText("")
            address?.apply {
                latitude = 0.0
                longitude = 0.0
                address1 = ""
                address2 = ""
                city = ""
                state = ""
                zip = ""
                countryCode = ""
            }
        }
    }

    //****************************
    //Helper Methods
    //****************************

    private fun handlePlaceResult(activity: ConfirmGiftAddressActivity, result: ActivityResult) {
        // Cancelled or failed autocomplete results, and results with no data, leave the field
        // unchanged.
        if (result.resultCode == RESULT_OK) {
            val intent = result.data
            intent?.run {
                activity.applyPlaceFromIntent(this)
            }
        }
    }

    /**
     * The local `address` shadows the field, so the field is written through the qualified name. A
     * place that yields no usable address clears the text and shows an error but keeps the
     * previous working address. A usable one replaces the working address outright, dropping the
     * id and contact fields that fillAddress would keep.
     */
    private fun applyPlaceFromIntent(intent: Intent) {
        val thisApply = binding
        Autocomplete.getPlaceFromIntent(intent).run{
            val place = this

            val address = PlaceTools.placeToAddress(place)
            if(address.isAddressNull){
                thisApply.fieldAddressLayout.run {
                    fieldAddressText.setText("", TextView.BufferType.EDITABLE)
                    layout.error = getString(R.string.field_error_address_missing)
                    layout.requestFocus()
                }
            } else{
                this@ConfirmGiftAddressActivity.address = address
                thisApply.fieldAddressLayout.run {
                    fieldAddressText.setText(address.formattedFullAddress, TextView.BufferType.EDITABLE)
                    extra1.setText(address.address2)
                    layout.error = null
                }
            }
        }
    }

    /**
     * Runs in lifecycleScope, so the call is cancelled if the activity is destroyed. Both branches
     * clear the loading state before moving on.
     */
    private fun fetchStoresForLocation(latitude: Double, longitude: Double) {
        setLoading(true)
        lifecycleScope.launch {
            when (val result = availabilityRepository.getStoresForLocation(latitude, longitude)) {
                //  On API call success
                is Either.Right -> {
                    setLoading(false)

                    // A null or empty store list is treated like a failed call: the address counts
                    // as unserved and the gift flow stops.
                    if (result.value.stores.isNullOrEmpty()) {
                        goToNextStep()

                    } else {
                        // Stores are cached before the address is saved, so later screens can read
                        // them from the app.
                        App.getInstance().cacheStores(result.value.stores)
                        saveDefaultAddress()
                    }
                }
                //  On API call failure
                is Either.Left -> {
                    setLoading(false)
                    goToNextStep()
                }
            }
        }
    }

    /**
     * Starts the coming-soon screen without finishing this one, so the user can come back and pick
     * another address.
     */
    private fun openComingSoonScreen(zip: String, latLng: LatLng) {
        Intent(activityContext, AddressComingSoonActivity::class.java)
            .apply {
                putExtra(NavTools.EXTRA_ADDRESS_ZIP, zip)
                putExtra(NavTools.EXTRA_ADDRESS_LATLNG, latLng)
                startActivity(this)
            }
    }

    /**
     * Turns gift mode off and records an unsuccessful confirmation.
     */
    private fun goToNextStep() {
        setGiftMode(false)
        Analytics.trackAddressConfirm(
            screenName,
            false,
            address?.formattedFullAddress ?: "",
            "Cart"
        )
        // apply returns the address, so the toast shows only when there is no working address at
        // all.
        address?.apply {
            openComingSoonScreen(safeZip, coords)
        } ?: UITools.shortToast(getString(R.string.no_service_message))
    }

    /**
     * The default-delivery flag is set on the working address before it is handed to the app, so
     * the stored default carries it.
     */
    private fun saveDefaultAddress() {
        address?.isDefaultDelivery = true
        App.getInstance().setDefaultAddress(address)
        setGiftMode(true)

        Analytics.trackAddressConfirm(
            screenName,
            true,
            address?.formattedFullAddress ?: "",
            "Cart"
        )
        finishWithGift()
    }

    /**
     * Keeps the cart's gift flag and the analytics gift state in step. Each call also logs an
     * enabled or disabled event for this screen.
     */
    private fun setGiftMode(isGift: Boolean) {
        App.getInstance().cart.setIsGift(isGift)

        //  Adjust Analytics.
        with(Analytics) {
            setGiftFlag(isGift)
            setGiftTracking(screenName, isGift)
            if (isGift) {
                trackGiftModeEnabled(screenName, "Cart")
            } else {
                trackGiftModeDisabled(screenName, "Cart")
            }
        }
    }

    /**
     * The gift bundle goes back under the same extra key it arrived with, so the caller reads it
     * the same way it sent it.
     */
    private fun finishWithGift() {
        //  Inflate the Intent if bundle is not null
        //  and set the Gift Guide Gift object.
        giftBundle?.let { bundle ->
            setResult(
                RESULT_OK,
                Intent().putExtra(NavTools.EXTRA_GIFTING_GUIDE_GIFT_SELECTED, bundle)
            )
        } ?: setResult(Activity.RESULT_OK)

        UITools.hideKeyboard(this)
        finish()
    }

    private fun bindFieldListeners(){
        val thisApply = binding

        //Set the edit texts from the address chosen in onCreate
        address?.apply {
            // The field is prefilled only when the address has usable location data.
            if (!isAddressNull) {
                thisApply.fieldAddressLayout.fieldAddressText.setText(formattedFullAddress)
                thisApply.fieldAddressLayout.extra1.setText(address2)
            }
        }

        //  On confirm button click
        with(thisApply) {
            confirmBtn.setOnClickListener { view ->
                with(fieldAddressLayout) {
                    // The check looks at the field text, not at the address. With text present but
                    // a null address, the click does nothing, with no error and no lookup.
                    if (fieldAddressText.text.isNotEmpty()) {
                        layout.error = null

                        address?.apply {
                            // Whatever the user typed in the second line is copied into address2
                            // before the lookup, so it is kept if the address is saved.
                            address2 = extra1.text.toString()
                            fetchStoresForLocation(latitude, longitude)
                        }

                    } else layout.error = getString(R.string.field_error_required)
                }
            }

            //  On Not Now button click
            notNowBtn.setOnClickListener { view ->
                this@ConfirmGiftAddressActivity.setGiftMode(false)
                finishWithGift()
            }
        }
    }

    /**
     * A second launcher, kept separate from the autocomplete one, so each kind of result goes to
     * its own handler.
     */
    private fun setupAddressListButton() {
        val thisApply = this
        val addressListActivityStartForResult =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                onAddressListResult(thisApply, result)
            }

        binding.addressListBtn.setOnClickListener { _ ->
            onAddressListButtonClick(
                thisApply,
                addressListActivityStartForResult
            )
        }
    }

    /**
     * The picked address is read from the app's pickedAddress, not from the result intent; any
     * code other than RESULT_OK changes nothing.
     */
    private fun onAddressListResult(activity: ConfirmGiftAddressActivity, result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            //Fill the address entry with the information from the selected address
            activity.fillAddress(App.getInstance().pickedAddress)
        }
    }

    private fun onAddressListButtonClick(
        activity: ConfirmGiftAddressActivity,
        addressListActivityStartForResult: ActivityResultLauncher<Intent>
    ) {
        //  Go to Address List
        addressListActivityStartForResult.launch(
            Intent(activity.activityContext, AddressListActivity::class.java)
        )
    }

    /**
     * Takes the location fields from the picked address but keeps the identity and contact fields
     * of the current working address, defaulting to -1 for ids and empty strings for text when
     * there is none. For example, with current addressId 42 and a picked address whose id is 7,
     * the result has id 42 with the picked street, city and coordinates.
     */
    private fun fillAddress(address: Address?) {
        if (address != null && !address.isAddressNull) {
            //Copy the important fields from the existing address
            this@ConfirmGiftAddressActivity.address = address.copy(
                addressId = this@ConfirmGiftAddressActivity.address?.addressId ?: -1,
                userId = this@ConfirmGiftAddressActivity.address?.userId ?: -1,
                firstName = this@ConfirmGiftAddressActivity.address?.firstName ?: "",
                lastName = this@ConfirmGiftAddressActivity.address?.lastName ?: "",
                phone = this@ConfirmGiftAddressActivity.address?.phone ?: "",
                notes = this@ConfirmGiftAddressActivity.address?.notes ?: "",
                label = this@ConfirmGiftAddressActivity.address?.label ?: "",
            )

            binding.fieldAddressLayout.apply {
                fieldAddressText.setText(this@ConfirmGiftAddressActivity.address?.formattedFullAddress)
                fieldAddressText.dismissDropDown()
                layout.error = ""
                extra1.setText(this@ConfirmGiftAddressActivity.address?.address2)
            }

        } else {
            // A null or unusable pick clears the field the same way the clear button does, then
            // shows the missing-address error.
            onTextClear()
            binding.fieldAddressLayout.layout.error =
                getString(R.string.field_error_address_missing)
        }
    }
}
