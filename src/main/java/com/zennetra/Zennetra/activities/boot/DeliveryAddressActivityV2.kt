/*
 * Collects a guest's delivery address during onboarding and then either enters the main app or
 * shows a coming-soon screen. Tapping the address field opens the Places autocomplete screen. The
 * result becomes an Address held in the `address` field, which every later step reads. Continue
 * may post the email as a prospect user, merges the second address line, validates, and requests
 * stores near the coordinates. A non-empty store list saves stores and address on App and starts
 * MainActivity in a fresh task. An empty list or a failed request opens the coming-soon screen
 * instead.
 */
package com.zennetra.Zennetra.activities.boot

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.activities.BaseActivity
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.activities.address.pickaddress.AddressComingSoonActivity
import com.zennetra.Zennetra.activities.main.MainActivity
import com.zennetra.Zennetra.model.Address
import com.zennetra.Zennetra.model.Store
import com.zennetra.Zennetra.repository.AvailabilityRepository
import com.zennetra.Zennetra.repository.UserRepository
import com.zennetra.Zennetra.util.Either
import com.zennetra.Zennetra.util.IterableTools
import com.zennetra.Zennetra.util.NavTools
import com.zennetra.Zennetra.util.PlaceTools
import com.zennetra.Zennetra.util.Tools
import com.zennetra.Zennetra.util.UITools
import com.zennetra.Zennetra.util.toggleVisibility
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.TypeFilter
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import javax.inject.Inject
import kotlinx.coroutines.launch
import com.zennetra.Zennetra.analytics.Analytics
import databinding.DeliveryAddressBinding

class DeliveryAddressActivityV2 : BaseActivity() {
    private lateinit var binding: DeliveryAddressBinding

    @Inject
    lateinit var userRepository: UserRepository

    @Inject
    lateinit var availabilityRepository: AvailabilityRepository

    /**
     * The one selected address shared by picking, validation, the store fetch and navigation. It
     * is null until a saved address exists or a place is picked, and its address2 is overwritten
     * from the second-line input both on pick and on continue.
     */
    private var address: Address? = null

    override fun getScreenName(): String = "Delivery Activity V2"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DeliveryAddressBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The result launcher has to be registered during onCreate for its callback to be
        // delivered. It is handed to the click listener rather than kept in a field.
        val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onAddressPicked(it)
        }
        // Pre-fills from App's saved address so a returning guest can continue without searching.
        // With no saved address the field stays empty, and validateAddress reports it as required.
        address = App.get().getSavedAddress()
        binding.addressInput.setText(address?.formattedFullAddress)
        binding.addressInput.setOnClickListener { launchAddressSearch(launcher, it) }

        val abTests = App.get().getConfig().abTests
        // When abTests is null the checkbox is neither bound nor hidden, so it keeps its layout
        // default. Any disableGifting value other than "control" hides it.
        if (abTests != null) {
            // If control, show the checkbox
            if (abTests.disableGifting == "control") {
                binding.giftCheckBox.isChecked = App.get().getCart().isAGift()
                binding.giftCheckBox.setOnCheckedChangeListener(::onGiftToggled)
            } else binding.giftCheckBox.toggleVisibility(false)
        }

        binding.backButton.setOnClickListener(::onBackClicked)
        binding.continueButton.setOnClickListener(::onContinueClicked)
    }

    private fun onAddressPicked(result: ActivityResult) {
        // Canceled searches fall through, leaving the previous address and field text unchanged.
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data ?: return
            val place = Autocomplete.getPlaceFromIntent(data)
            val addr = PlaceTools.placeToAddress(place)
            if (addr.isAddressNull.not()) {
                binding.addressInput.setText(addr.formattedFullAddress, TextView.BufferType.EDITABLE)
                // The copy carries over whatever is already typed into the second-line field, so
                // picking a new place does not discard it.
                address = addr.copy(address2 = binding.addressLine2Input.text.toString())
                binding.addressLine2Layout.requestFocus()
                binding.addressLayout.error = null
            } else {
                // A place that converts with isAddressNull true clears the field, so a later
                // continue reports the address as required. The `address` field keeps its previous
                // value.
                binding.addressInput.setText("", TextView.BufferType.EDITABLE)
                binding.addressLayout.error = getString(R.string.field_error_address_missing)
                binding.addressLayout.requestFocus()
            }
        }
    }

    private fun launchAddressSearch(launcher: ActivityResultLauncher<Intent>, v: View) {
        // Places is initialized on every search, right before the autocomplete intent is built
        // from it.
        Places.initialize(applicationContext, getString(R.string.places_api_key))
        val intent = Autocomplete.IntentBuilder(
            AutocompleteActivityMode.FULLSCREEN,
            PlaceTools.PLACE_FIELDS
        ).apply {
            setInitialQuery(address?.formattedFullAddress)
            // The ADDRESS type filter limits suggestions to addresses. The initial query reuses
            // the current address text so the user can refine it.
            setTypeFilter(TypeFilter.ADDRESS)
        }.build(this)
        launcher.launch(intent)
    }

    private fun onGiftToggled(v: CompoundButton, checked: Boolean) {
        // The cart's gift flag is what browseAsGuest later reads to decide whether to route into
        // the shop, so the checkbox only mirrors and updates it.
        App.get().getCart().setIsGift(checked)
        if (checked) {
            Analytics.trackGiftChecked(getScreenName(), "Guest Address Capture")
        } else {
            Analytics.trackGiftUnchecked(getScreenName(), "Guest Address Capture")
        }
    }

    private fun onBackClicked(v: View) = onBackPressed()

    private fun onContinueClicked(v: View) {
        // Hide the keyboard
        UITools.hideKeyboard(this)

        // The prospect post runs only with a non-blank email and opt-in checked. It is
        // fire-and-forget: both outcomes are only logged, and validation and navigation below
        // proceed without waiting for it.
        if (binding.emailInput.text.isNullOrBlank().not() && binding.emailOptInCheckBox.isChecked ) {
            // Record the entered email as a prospect user
            lifecycleScope.launch {
                val userResponse = userRepository.postProspectUser(
                    binding.emailInput.text.toString(),
                    "AndroidOnboarding",
                    address?.longitude,
                    address?.latitude,
                    address?.zip
                )

                when (userResponse) {
                    is Either.Right -> {
                        val user = userResponse.value
                        Tools.dlog(getScreenName(), "Success, we got this prospect user: ${user.email} from ${user.source}")
                    }

                    is Either.Left -> {
                        val err = userResponse.error
                        Tools.dlog(getScreenName(), "Failure, we got this: ${err.localizedMessage}")
                    }
                }
            }
        }


        // Copy the address line 2
        address = address?.copy(address2 = binding.addressLine2Input.text.toString())


        // Validate the address and keep going
        if (validateAddress()) proceedWithAddress(address)
    }

    /**
     * Checks run in order: blank text reports the required error, then non-blank text with a null
     * address or isAddressNull true reports the invalid-address error. Only when both pass does it
     * return true. Errors are shown on addressLayout.
     */
    private fun validateAddress(): Boolean {
        return when {
            // Missing
            binding.addressInput.text.isNullOrBlank() -> {
                binding.addressLayout.error = getString(R.string.signup_error_required)
                false
            }

            // Invalid
            address == null || address!!.isAddressNull -> {
                binding.addressLayout.error = getString(R.string.address_alert_valid_title)
                false
            }

            // Valid
            else -> true
        }
    }

    private fun proceedWithAddress(addr: Address?) {
        // An address that passed validation is still stopped here unless hasValidLatLng is true.
        // In that case a generic toast is shown and loading is never turned on.
        if (addr != null && addr.hasValidLatLng()) {
            // Make availability req, navigate to browse
            fetchStoresForLocation(addr.latitude, addr.longitude)
            // Loading is turned off only on the coming-soon path, because the guest path finishes
            // this activity instead.
            setLoading(true)
        } else {
            val msg = getString(R.string.error_message_generic)
            UITools.shortToast(msg)
        }
    }

    private fun fetchStoresForLocation(lat: Double, lng: Double) {
        lifecycleScope.launch {
            // A null or empty store list and any Left result both lead to coming soon. A request
            // failure therefore looks to the user the same as an unserved area.
            when (val availability = availabilityRepository.getStoresForLocation(lat, lng)) {
                is Either.Right -> {
                    availability.value.stores.let { stores ->
                        if (stores.isNullOrEmpty()) navigateToComingSoon()
                        else browseAsGuest(stores)
                    }
                }

                is Either.Left -> {
                    navigateToComingSoon()
                }
            }
        }
    }

    private fun navigateToComingSoon() {
        // With no zip an empty string is sent, and with no coordinates LatLng(0.0, 0.0) is sent,
        // so both extras are always put on the coming-soon intent.
        val zip = address?.zip ?: ""
        val latLng = address?.coords ?: LatLng(0.0, 0.0)

        setLoading(false)

        Analytics.trackAddressComingSoon(getScreenName())
        openComingSoonScreen(zip, latLng)
    }

    private fun browseAsGuest(stores: List<Store>) {
        // Stores and address are stored on App before MainActivity is started and this task is
        // cleared.
        App.get().setStores(stores)
        App.get().setAddress(address)

        lifecycleScope.launch {
            // When there is no current user, 0 is sent as the user id.
            val userId = App.get().getCurrentUser()?.userId ?: 0
            val advertiserId = App.get().advertiserId
            userRepository.updatePushToken(userId, advertiserId)
        }

        Analytics.trackGuestBrowse()
        Analytics.trackAddressSelected(address, true)
        val addrText = address?.formattedFullAddress.orEmpty()
        if (addrText.isNotEmpty()) {
            // Inside this branch addrText is already non-empty. So addrAndRegSkipped reduces to
            // whether the email field has text, and isGifting reduces to the checkbox state. For
            // example, an address with an empty email and a checked box gives false and true.
            val addrAndRegSkipped = addrText.isNotEmpty() && binding.emailInput.text.toString().isNotEmpty()
            val isGifting = addrText.isNotEmpty() && binding.giftCheckBox.isChecked
            Analytics.trackGuestOnboarding(true, addrText, addrAndRegSkipped, isGifting)
        }

        // Handle this for Iterable, too.
        IterableTools.handleGuestBrowse()

        // Start main activity clearing any previous activities on the stack
        val intent = Intent(this, MainActivity::class.java).apply {
            // NEW_TASK plus CLEAR_TASK makes MainActivity the root of a new task. finishAffinity
            // below also closes the onboarding activities in this one.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        // For gifts, the same intent also gets action "view" and the SHOP destination, and is
        // stored on App as the pending intent marked ready. Non-gift launches carry no destination
        // extra.
        if (App.get().getCart().isAGift()) {
            intent.apply {
                action = "view"
                putExtra(
                    NavTools.EXTRA_INTENT_DESTINATION,
                    NavTools.DeepIntent.SHOP
                )
            }
            App.get().setPendingIntent(intent)
            App.get().setPendingIntentReady(true)
        }
        startActivity(intent)
        finishAffinity()
    }

    private fun openComingSoonScreen(zip: String, lng: LatLng) {
        val intent = Intent(this, AddressComingSoonActivity::class.java).apply {
            putExtra(NavTools.EXTRA_ADDRESS_ZIP, zip)
            putExtra(NavTools.EXTRA_ADDRESS_LATLNG, lng)
        }
        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
        // openSession and closeSession are paired with onResume and onPause, so a session is open
        // only while this screen is in the foreground.
        SessionTracker.openSession(this)
    }

    override fun onPause() {
        super.onPause()
        SessionTracker.closeSession(this)
    }
}
