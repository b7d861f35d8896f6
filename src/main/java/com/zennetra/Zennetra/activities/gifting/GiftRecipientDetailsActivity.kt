/*
 * Collects a gift recipient's name, phone and email, checks them, and saves them into both the
 * cart's gifting model and the gifting address held by App. On create, the inputs are filled from
 * the cart's gifting model. Pressing save validates the fields, copies them into the gifting
 * model, then writes them onto App's gifting address and sends that address to the repository as
 * an update or a create. A successful result replaces App's gifting address and moves on to the
 * gift note screen. A failure shows a short toast and keeps the user here.
 */
package com.zennetra.Zennetra.activities.gifting

import android.content.Intent
import android.os.Bundle
import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.Html
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import databinding.GiftRecipientDetailsBinding
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import androidx.lifecycle.ViewModelProvider.Factory as ViewModelFactory
import com.zennetra.Zennetra.activities.BaseActivity
import com.zennetra.Zennetra.model.Address
import com.zennetra.Zennetra.model.GiftingModel
import com.zennetra.Zennetra.repository.AddressRepository
import com.zennetra.Zennetra.util.Either
import com.zennetra.Zennetra.util.UITools
import com.zennetra.Zennetra.util.isPhoneNumberOverLimit
import com.zennetra.Zennetra.util.isPhoneNumberUnderLimit
import com.zennetra.Zennetra.util.removePhoneNumberFormat
import com.zennetra.Zennetra.analytics.Analytics
import javax.inject.Inject

class GiftRecipientDetailsActivity : BaseActivity() {

    private lateinit var binding: GiftRecipientDetailsBinding

    @Inject
    lateinit var addressRepository: AddressRepository

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = GiftRecipientDetailsBinding.inflate(layoutInflater)
        setSupportActionBar(binding.toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowHomeEnabled(true)
        setContentView(binding.root)
        Analytics.instance.trackScreen(getScreenName())
        // The gifting model is read on each create, so values stored earlier by updateGiftingModel
        // reappear in the inputs.
        val giftingModel = App.get().cart.giftingModel
        showGiftingModel(giftingModel)
    }

    override fun getScreenName(): String {
        return "Gift Recipient Details"
    }

    fun showGiftingModel(giftingModel: GiftingModel) {

        // The header resource is parsed as HTML, so any markup in it is rendered rather than shown
        // as text.
        binding.headerText.text = Html.fromHtml(
            getString(R.string.gifting_recipient_details_header),
            Html.FROM_HTML_MODE_LEGACY
        )

        binding.firstNameInput.setText(giftingModel.recipientFirstName ?: "")
        binding.lastNameInput.setText(giftingModel.recipientLastName ?: "")
        binding.phoneInput.setText(giftingModel.phone ?: "")
        // The watcher is attached after setText, so it leaves the initial phone value as it was
        // and formats only later edits.
        binding.phoneInput.addTextChangedListener(PhoneNumberFormattingTextWatcher())
        binding.emailInput.setText(giftingModel.email ?: "")
        binding.saveButton.setOnClickListener { onSaveClicked(it) }
    }

    private fun onSaveClicked(view: View) {
        // Nothing is saved while any field fails validation.
        if (validateFields()) {
            // The cart's gifting model is updated before the address request, so it keeps the
            // entered values even if that request fails.
            updateGiftingModel()
            saveAddress()
        }
    }

    fun saveAddress() {
        // App's gifting address object is changed in place, so these edits are visible there
        // before the repository answers.
        val address = App.get().giftingAddress
        address.firstName = binding.firstNameInput.text.toString()
        address.lastName = binding.lastNameInput.text.toString()
        // The phone is stored twice: without formatting in phone, and as typed, formatting
        // included, in phoneFormatted.
        address.phone = binding.phoneInput.text.toString().removePhoneNumberFormat()
        address.phoneFormatted = binding.phoneInput.text.toString()
        val user = App.get().currentUser
        // An address the user already has saved is updated, any other one is created
        user?.allSavedAddresses?.find { it.addressId == address.addressId }?.let {
            updateAddress(address)
        } ?: run {
            newAddress(address)
        }
    }

    private fun newAddress(address: Address) {
        // With no current user, the userId falls back to 0 and the request is still sent.
        val userId = App.get().currentUser?.userId ?: 0
        // The coroutine is tied to the activity's lifecycle, so it is cancelled if the activity is
        // destroyed before the repository returns.
        lifecycleScope.launch(Dispatchers.Main) {
            // Left is treated as failure and Right as the saved address, and both go through
            // onAddressResult.
            when (val result = addressRepository.createNewAddress(userId, address)) {
                is Either.Left -> onAddressResult(null)
                is Either.Right -> onAddressResult(result.value)
            }
        }
    }

    private fun updateAddress(address: Address) {
        val userId = App.get().currentUser?.userId ?: 0
        lifecycleScope.launch(Dispatchers.Main) {
            when (val result = addressRepository.updateExistingAddress(userId, address)) {
                is Either.Left -> onAddressResult(null)
                is Either.Right -> onAddressResult(result.value)
            }
        }
    }

    private fun onAddressResult(address: Address?) {
        if (address != null) {
            // The returned address replaces App's gifting address, so later screens and saves work
            // with that object.
            App.get().giftingAddress = address
            startActivity(Intent(activityContext, GiftNoteActivity::class.java))
            // Finishing removes this screen from the back stack, so going back from the gift note
            // screen skips it.
            finish()
        } else {
            UITools.shortToast(getString(R.string.error_something_is_wrong))
        }
    }

    fun updateGiftingModel() {
        val giftingModel = App.get().cart.giftingModel
        giftingModel.recipientFirstName = binding.firstNameInput.text.toString()
        giftingModel.recipientLastName = binding.lastNameInput.text.toString()
        // Unlike address.phone, the gifting model keeps the phone with its formatting.
        giftingModel.phone = binding.phoneInput.text.toString()
        giftingModel.email = binding.emailInput.text.toString()
    }

    fun validateFields(): Boolean {

        // first name
        var isValid = if (binding.firstNameInput.text.toString().isEmpty()) {
            binding.firstNameLayout.error = getString(R.string.account_required)
            false
        } else {
            binding.firstNameLayout.error = ""
            true
        }

        // last name
        if (binding.lastNameInput.text.toString().isEmpty()) {
            binding.lastNameLayout.error = getString(R.string.account_required)
            isValid = false
        } else {
            binding.lastNameLayout.error = ""
        }

        // phone number
        val phone = binding.phoneInput.text.toString()
        // The phone is checked as typed, formatting included, against the util length limits; no
        // other phone rule is applied here.
        if (phone.isPhoneNumberUnderLimit() || phone.isPhoneNumberOverLimit()) {
            binding.phoneLayout.error = getString(R.string.field_error_phone_length)
            isValid = false
        } else {
            binding.phoneLayout.error = ""
        }

        // email
        val email = binding.emailInput.text.toString()
        // Email is optional: an empty one passes, and otherwise it needs both '@' and '.'
        // anywhere. For example, "a.b@c" passes but "a@b" fails.
        if (email.isNotEmpty() && (!email.contains("@") || !email.contains("."))) {
            binding.emailLayout.error = getString(R.string.field_error_email_missing)
            isValid = false
        } else {
            binding.emailLayout.error = ""
        }

        return isValid
    }

    override fun onPause() {
        // The navigator is detached before super.onPause and attached after super.onResume, so it
        // is attached only while the screen is resumed.
        detachNavigator()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        attachNavigator()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The caller gets RESULT_CANCELED when the user leaves through the up arrow.
            setResult(RESULT_CANCELED)
            UITools.hideKeyboard(this)
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
