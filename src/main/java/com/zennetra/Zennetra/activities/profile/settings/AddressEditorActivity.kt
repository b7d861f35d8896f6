/*
 * Edits or creates a delivery address, including a gift recipient's address, and saves it once a
 * store check for its location succeeds. Saving starts from the menu: submit runs validateForm,
 * then validateAddress, which may ask the user to confirm a street with no digit or with a dash,
 * then moveMapToAddress asks locationPresenter to resolve a store. Results come back as Otto bus
 * events handled by the @Subscribe methods, which either save through the presenter, open the
 * coming-soon screen, or finish via finishWithResult. The shared state is the working `address`,
 * which populateFields replaces and the store-check handler fills from the form, plus the label,
 * gift, new-address and checkout flags read in onCreate. The navigator is attached in onResume and
 * detached in onPause.
 */
package com.zennetra.Zennetra.activities.profile.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.Editable
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.ResourceIds
import com.zennetra.Zennetra.activities.address.pickaddress.AddressComingSoonActivity
import com.zennetra.Zennetra.activities.listeners.CheckoutNavigator
import com.zennetra.Zennetra.activities.substitution.SubstitutionNotificationActivity
import com.zennetra.Zennetra.analytics.AnalyticsTracker
import com.zennetra.Zennetra.browse.FieldHolder
import com.zennetra.Zennetra.customviews.BorderedFormLayout
import com.zennetra.Zennetra.events.AddressResponse
import com.zennetra.Zennetra.events.EmptyHolder
import com.zennetra.Zennetra.events.NearbyStoresResponse
import com.zennetra.Zennetra.events.OkResponse
import com.zennetra.Zennetra.events.StoreListResponse
import com.zennetra.Zennetra.events.TokenMarker
import com.zennetra.Zennetra.model.Address
import com.zennetra.Zennetra.model.User
import com.zennetra.Zennetra.util.ClearableTextView
import com.zennetra.Zennetra.util.NavTools
import com.zennetra.Zennetra.util.OrderTools
import com.zennetra.Zennetra.util.PlaceTools
import com.zennetra.Zennetra.util.Tools
import com.zennetra.Zennetra.util.UITools
import com.google.android.gms.common.api.Status
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.textfield.TextInputEditText

import com.squareup.otto.Subscribe

class AddressEditorActivity : AddressEditorBase(), ClearableTextView.Interactions, Address.LabelHandler {
    /**
     * Tag for the debug log written in substitutionEvent.
     */
    private val TAG = AddressEditorActivity::class.java.name

    /**
     * Working copy of the address. populateFields replaces it with a copy that keeps this
     * address's id, user, name, phone, notes and label. onTextClear blanks its location parts, and
     * onCheckStoreEvent copies the form values into it before saving.
     */
    private var address: Address? = null
    /**
     * Stays true when the intent has no EXTRA_ADDRESS. When EXTRA_ADDRESS is present, onCreate
     * sets it from EXTRA_ADDRESS_NEW, or to false if that extra is absent.
     */
    private var isNewAddress = true
    /**
     * When true, finishWithResult updates the cart instead of finishing, and onCartResponseEvent
     * moves on to checkout.
     */
    private var inCheckoutFlow = false
    private var isGift = false
    /**
     * Default used when the intent has no EXTRA_CONTENT_SOURCE.
     */
    private var contentSource: String? = "Address Editor"

    /**
     * Current label text. It is set from the address in onCreate, by setLabelText, and by the
     * custom label watcher in LabelInputListener.
     */
    private var label: String? = ""

    /**
     * Returns the first LabelType whose text equals label. Null, or any typed text that matches no
     * type, gives CUSTOM, and CUSTOM makes validateForm require the custom label field.
     */
    private val labelType: Address.LabelType
        get() {
            val types = Address.LabelType.values()
            return types.firstOrNull { it.text == label } ?: Address.LabelType.CUSTOM
        }

    /**
     * Assigned in setupViews before populateFields runs, because populateFields and setLabelText
     * pass it to updateView.
     */
    private lateinit var labelHolder: FieldHolder.LabelsHolder

    /**
     * Validates the address on completing the form. If there's an issue with the address, prompts
     * the user with a question or explanation, and allows them to proceed or edit. Otherwise
     * proceeds to move map and check for stores and coming soon.
     */
    private fun submit() {
        // The address checks and the loading state start only when every required field is filled
        // and valid.
        if (validateForm()) {
            setLoading(true)
            validateAddress()
        }
    }

    private fun cancelEdit() {
        // Sets the cancelled result before onBackPressed, which also records the cancel in
        // analytics.
        setResult(Activity.RESULT_CANCELED)
        UITools.hideKeyboard(this)
        onBackPressed()
    }

    /**
     * Check the street address for common issues:
     * - no street number (digit)
     * - street number followed by a dash
     * In either case prompt the use to either confirm the address as entered, or to edit
     * and correct. The address will not be sent to the API until the user proceeds.
     */
    private fun validateAddress() {
        val a = address
        // A missing or empty address shows an error on the address field and focuses it, with no
        // dialog.
        if (a == null || (a.isAddressNull)) {
            setLoading(false)
            val layout = findViewById<BorderedFormLayout>(ResourceIds.field_address_form)
            layout?.setError(getString(R.string.address_alert_valid_title))
            focusView(findViewById<ClearableTextView>(ResourceIds.field_address_text))
            return
        } else if (!Tools.containsDigit(a.address1 ?: "")) {
            setLoading(false)
            UITools.zennetraDialogTwo(this,
                    getString(R.string.alert_dialog),
                    getString(R.string.address_no_numbers, a.address1 ?: ""),
                    getString(R.string.address_alert_confirm),
                    { setLoading(true); moveMapToAddress(address) },
                    getString(R.string.address_alert_edit),
                    { focusView(findViewById<ClearableTextView>(ResourceIds.field_address_text)) },
                    null)
        } else if (a.address1?.contains("-") ?: false) {
            setLoading(false)
            // Index of the first dash. For "12-14 Main St" this is 2, so Edit puts the cursor at
            // 3, just after the dash. The 0 fallback is never used here, because a null address1
            // fails the contains check above.
            val dashIndex = a.address1?.indexOf("-") ?: 0
            UITools.zennetraDialogTwo(this,
                    getString(R.string.alert_dialog),
                    getString(R.string.address_dash_found, a.address1 ?: ""),
                    getString(R.string.address_alert_confirm),
                    { setLoading(true); moveMapToAddress(address) },
                    getString(R.string.address_alert_edit),
                    { focusViewAt(findViewById<ClearableTextView>(ResourceIds.field_address_text), dashIndex + 1) },
                    null)
        } else {
            // Both checks passed, so the store lookup starts with no prompt.
            setLoading(true)
            moveMapToAddress(address)
        }
    }

    /**
     * First field that failed in validateForm. validateField records a field only while this is
     * null, so the earliest failure wins. clearErrorFocus focuses that field and resets this to
     * null.
     */
    private var errorView: View? = null

    /* Focuses the view where an error was discovered during form validation
		and resets it.
	 */
    private fun clearErrorFocus() {
        // With no recorded error the view is null, and focusViewAt does nothing.
        focusView(errorView)
        errorView = null
    }

    /* Validate all fields except notes and address2, which are not required.
	 */
    private fun validateForm(): Boolean {
        var validForm: Boolean

        // validateField returns false for an empty field and otherwise passes the earlier result
        // through. Once false, validForm stays false, yet every field still gets its error set or
        // cleared, so all errors show at once.
        validForm = validateField(true, findViewById<BorderedFormLayout>(ResourceIds.field_name_form), findViewById<TextInputEditText>(ResourceIds.field_name_text))
        validForm = validateField(validForm, findViewById<BorderedFormLayout>(ResourceIds.field_address_form), findViewById<ClearableTextView>(ResourceIds.field_address_text))

        if (this.isGift) {
            validForm = validateField(validForm, findViewById<BorderedFormLayout>(ResourceIds.field_email_form), findViewById<TextInputEditText>(ResourceIds.field_email_text))
            // The email format is checked only when name, address and email are all filled.
            if (validForm) {
                val email = findViewById<TextInputEditText>(ResourceIds.field_email_text).text!!
                if (Regex("[a-zA-Z0-9._-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z]+").matches(email)) {
                    findViewById<BorderedFormLayout>(ResourceIds.field_email_form).setError("")
                } else {
                    // Records the email field only if no earlier field failed. The early return
                    // below skips the phone and label checks on this pass.
                    errorView ?: let { errorView = findViewById<TextInputEditText>(ResourceIds.field_email_text) }
                    findViewById<BorderedFormLayout>(ResourceIds.field_email_form).setError(getString(R.string.field_error_email_invalid))
                    return false
                }
            }
        }

        /*
		Phone field must contain at least 10 digits.
		If empty, show error "This Field is Required."
		If shorter, show proper phone error message.
		*/

        val phoneCheck = findViewById<TextInputEditText>(ResourceIds.field_phone_text)

        // An empty phone gets the required-field error; otherwise an unformatted string shorter
        // than 10 characters gets the phone error. Neither branch records errorView.
        if (phoneCheck?.text.toString().isEmpty()) {
            findViewById<BorderedFormLayout>(ResourceIds.field_phone_form)?.setError(getString(R.string.signup_error_required))
            validForm = false
        } else if (Tools.getUnFormattedPhoneString(findViewById<TextInputEditText>(ResourceIds.field_phone_text)).length < 10) {
            findViewById<BorderedFormLayout>(ResourceIds.field_phone_form)?.setError(getString(R.string.phone_error_message))
            validForm = false
        } else {
            clearError(findViewById<BorderedFormLayout>(ResourceIds.field_phone_form))
            // Same as keeping validForm unchanged.
            validForm = validForm && true
        }

        // The custom label text is required only when the label matches none of the predefined
        // types.
        if (this.labelType == Address.LabelType.CUSTOM) {
            validForm = validateField(validForm, findViewById<BorderedFormLayout>(ResourceIds.field_label_custom_form), findViewById<TextInputEditText>(ResourceIds.field_label_custom_text))
        } else {
            clearError(findViewById<BorderedFormLayout>(ResourceIds.field_label_custom_form))
        }

        // Runs last so that focus lands on the first failing field, after every error has been
        // shown.
        clearErrorFocus()
        return validForm
    }

    /**
     * Sends the zip and coordinates to the coming-soon screen. LatLng is Parcelable, so it can
     * travel as an extra.
     */
    private fun openComingSoon(zip: String?, center: LatLng) {
        val intent = Intent(this@AddressEditorActivity, AddressComingSoonActivity::class.java)
        intent.putExtra(NavTools.EXTRA_ADDRESS_ZIP, zip)
        intent.putExtra(NavTools.EXTRA_ADDRESS_LATLNG, center)
        startActivity(intent)
    }

    /**
     * Sets the result and hides the keyboard. In the checkout flow the activity stays open and
     * asks for a cart update, and onCartResponseEvent finishes it. Otherwise it finishes right
     * away.
     */
    private fun finishWithResult(result: Int) {
        setResult(result)
        UITools.hideKeyboard(this)
        // Email and phone are copied to the gifting model only for a gift address.
        if (isGift) {
            App.instance.cart.giftingModel.email = findViewById<TextInputEditText>(ResourceIds.field_email_text).text.toString()
            App.instance.cart.giftingModel.phone = findViewById<TextInputEditText>(ResourceIds.field_phone_text).text.toString()
        }
        if (inCheckoutFlow) {
            // update address for current cart
            locationPresenter?.updateCart(App.instance.cart)
        } else {
            finish()
        }
    }

    /**
     * Place cursor on the field and open the keyboard.
     * Used for correcting the address checks.
     */
    private fun focusView(view: View?) {
        // -1 tells focusViewAt to select the whole text instead of placing the cursor.
        focusViewAt(view, currentCursorPos = -1)
    }

    /**
     * Place cursor on a given position in a field and open the keyboard.
     * Used for correcting the address checks.
     */
    private fun focusViewAt(view: View?, currentCursorPos: Int) {
        // A null view is ignored. Views that are not EditText only get focus, with no selection
        // and no keyboard.
        if (view == null) return
        view.requestFocus()
        if (view is EditText) {
            if (currentCursorPos == -1) {
                view.selectAll()
            } else {
                view.setSelection(currentCursorPos)
            }
            UITools.showKeyboard(this, view)
        }
    }

    /**
     * Clear a form field of the previous error when the field is filled in.
     */
    private fun clearError(errorField: BorderedFormLayout) {
        // Clears the text and also turns the error display off, whereas validateField only sets
        // the error to an empty string.
        errorField.error = ""
        errorField.isErrorEnabled = false
    }

    /**
     * The presenter is asked to resolve a store only when the address has valid coordinates.
     * Otherwise loading is turned off so the spinner does not stay up, and no error is shown.
     */
    private fun moveMapToAddress(address: Address?) {
        address?.takeIf { it.hasValidLatLng() }?.run {
            locationPresenter?.resolveStore(latitude, longitude, true)
        }
        if (address?.hasValidLatLng() != true) setLoading(false)
    }

    private fun setAddressText(address: String?) {
        // Closing the drop-down keeps the text set here from leaving autocomplete suggestions
        // open.
        findViewById<ClearableTextView>(ResourceIds.field_address_text)?.apply {
            setText(address)
            dismissDropDown()
        }

    }

    /**
     * Prepare the views for the various scenarios.
     * If it's a gift, additional fields with placeholder hints are shown, including email.
     *
     * If it's a new address, the name and phone fields are populated from the user.
     *
     * If it's an address edit, show the delete option.
     */
    private fun setupViews() {
        // Set toolbar
        setSupportActionBar(findViewById<Toolbar>(ResourceIds.toolbar));
        // Must run before populateFields below, which uses labelHolder.
        labelHolder = LabelInputListener(findViewById<View>(ResourceIds.field_label_layout))
        findViewById<TextInputEditText>(ResourceIds.field_phone_text)?.apply {
            // Formats the phone number as it is typed.
            addTextChangedListener(PhoneNumberFormattingTextWatcher())
        }

        // Fills an empty name or phone on the address from the logged-in user, so that
        // populateFields shows them. For phone, both the raw and formatted values take the user's
        // phone.
        if (!Tools.notEmpty(address?.firstName)) address?.firstName = App.instance.currentUser?.firstName ?: ""
        if (!Tools.notEmpty(address?.lastName)) address?.lastName = App.instance.currentUser?.lastName ?: ""
        if (!Tools.notEmpty(address?.phoneFormatted)) {
            address?.phone = App.instance.currentUser?.phone
            address?.phoneFormatted = App.instance.currentUser?.phone
        }
        populateFields(address)

        // Gift mode shows the email and gift fields, changes the hints and title, and hides the
        // label buttons.
        if (this.isGift) {
            findViewById<BorderedFormLayout>(ResourceIds.field_name_form).hint = getString(R.string.field_full_name_gifting)
            findViewById<BorderedFormLayout>(ResourceIds.field_email_form).visibility = View.VISIBLE
            findViewById<BorderedFormLayout>(ResourceIds.field_email_form).hint = getString(R.string.field_email_guest)
            findViewById<BorderedFormLayout>(ResourceIds.field_phone_form).hint = getString(R.string.field_phone_guest)
            findViewById<TextInputEditText>(ResourceIds.field_email_text).setText(App.instance.cart.giftingModel.email)
            findViewById<Toolbar>(ResourceIds.toolbar)?.setTitle(R.string.account_address_edit_title_gift)
            findViewById<LinearLayout>(ResourceIds.gift_fields_layout).visibility = View.VISIBLE
            findViewById<LinearLayout>(ResourceIds.field_label_layout).visibility = View.GONE
        } else {
            if (isNewAddress) {
                findViewById<Toolbar>(ResourceIds.toolbar)?.setTitle(R.string.account_address_new_title)
            } else {
                findViewById<Toolbar>(ResourceIds.toolbar)?.setTitle(R.string.account_address_edit_title)
            }
        }

        // For a new address, prefill empty name and phone fields from the logged-in user
        if (isNewAddress) {
            // A second prefill that fills only fields still empty after populateFields, such as
            // when populateFields skipped a null or empty address.
            App.instance.currentUser?.also {
                findViewById<TextInputEditText>(ResourceIds.field_name_text)?.run {
                    if (!Tools.notEmpty(text.toString())) {
                        setText(it.getFirstAndLastName())
                    }
                }
                findViewById<TextInputEditText>(ResourceIds.field_phone_text)?.run {
                    if (!Tools.notEmpty(text.toString())) {
                        setText(it.phone)
                    }
                }
            }
            findViewById<TextView>(ResourceIds.delete_address)?.visibility = View.GONE
        } else {
            // Delete is offered only for an existing address. A null id is passed as 0.
            findViewById<TextView>(ResourceIds.delete_address)?.let {
                it.setOnClickListener { confirmDelete(address?.addressId ?: 0) }
                it.visibility = View.VISIBLE
            }
        }

        // While the notes field has text, each touch except ACTION_UP asks the parent not to
        // intercept, so the field keeps the gesture; ACTION_UP releases this. Masking with
        // ACTION_MASK drops the pointer index. Returning false lets the EditText handle the event
        // as usual.
        findViewById<TextInputEditText>(ResourceIds.field_notes_text).setOnTouchListener { view, motionEvent ->
            view.performClick()
            when (view) {
                is EditText -> if (Tools.notEmpty(view.text.toString())) {
                    (motionEvent != null
                            && motionEvent.action and MotionEvent.ACTION_MASK
                            == MotionEvent.ACTION_UP).not().run {
                        view.parent.requestDisallowInterceptTouchEvent(this)
                    }
                }
            }
            false
        }

        // Clear, touch and keyboard events from the address field come back to this activity
        // through ClearableTextView.Interactions.
        findViewById<ClearableTextView>(ResourceIds.field_address_text).interactions = this
        findViewById<BorderedFormLayout>(ResourceIds.field_address2_form).visibility = View.VISIBLE
    }

    /**
     * Do not allow deleting the last address (sets a rule that user must always have at least one).
     * Do not allow the user to delete the selected address; they must select another address first.
     * Otherwise, confirm the deletion with the user.
     */
    private fun confirmDelete(addressId: Int) {
        // Deletion needs more than one saved address, and the address must not be the user's
        // default. If there is no default, any address may be deleted.
        val addresses = App.instance.savedAddresses
        val selectedAddressId = App.instance.userDefaultAddress?.addressId
        if (addresses.size > 1) {
            if (selectedAddressId == null || addressId != selectedAddressId) {
                UITools.zennetraDialogTwo(this,
                        getString(R.string.address_delete_confirmation_title),
                        getString(R.string.address_delete_confirmation_message),
                        getString(R.string.address_delete_ok),
                        {
                            // On confirm, the delete request is sent and the address is removed
                            // from App at once. Loading stays on until onUpdateUserAddressesEvent
                            // finishes the screen.
                            setLoading(true)
                            locationPresenter?.deleteAddress(addressId)
                            App.instance.removeSavedAddress(addressId)
                        },
                        getString(R.string.address_delete_cancel), {}, null)
            } else {
                UITools.zennetraDialog(this,
                        getString(R.string.alert_dialog),
                        getString(R.string.delete_current_address_error))
            }
        } else {
            UITools.zennetraDialog(this,
                    getString(R.string.alert_dialog),
                    getString(R.string.delete_last_address_error))
        }
    }

    /**
     * Keeps the address on App as the override address and checks stores for its location,
     * without saving it to the user's addresses.
     */
    private fun saveToApp() {
        // Runs only for a non-empty address. It becomes both the fallback and the override
        // address, then a store lookup starts with false as the flag, the opposite of
        // moveMapToAddress.
        address?.takeIf { !it.isAddressNull }?.run {
            App.instance.defaultAddressFallback = this
            App.instance.overrideAddress = this
            App.instance.setOverrideAddressAndPost(this, true)
            locationPresenter?.resolveStore(latitude, longitude, false)
        }

    }

    /**
     * Returns false for empty text, records the field in errorView if none is recorded yet, and
     * shows the required error. Otherwise it clears the error and returns the incoming `valid`, so
     * results chain across fields.
     */
    private fun validateField(valid: Boolean, errorField: BorderedFormLayout, field: EditText): Boolean {
        return if (field.text.toString().isEmpty()) {
            errorField.error = getString(R.string.signup_error_required)
            errorView = errorView ?: field
            false
        } else {
            errorField.error = ""
            valid
        }
    }

    /**
     * This override and the two after setLabelText only pass through to the base class.
     */
    override fun clickLabel(prevLabel: String?, labelType: Address.LabelType) {
        super.clickLabel(prevLabel, labelType)
    }

    override fun setLabelText(newLabel: String?) {
        // Stores the new label before refreshing the label buttons, so labelType and the save use
        // it.
        label = newLabel
        updateView(this, labelHolder, newLabel)
    }

    override fun updateView(activity: Activity, holder: FieldHolder.LabelsHolder, label: String?) {
        super.updateView(activity, holder, label)
    }

    override fun setLabelStyle(context: Context, button: Button, selected: Boolean) {
        super.setLabelStyle(context, button, selected)
    }

    /**
     * Set the recipient name, delivery instructions, phone number and address fields.
     * The selected address takes over the id, user, name, phone, notes and label
     * of the address being edited.
     */
    fun populateFields(selectedAddress: Address?) {

        // Null or empty selections go to the else branch. Otherwise the selected place supplies
        // the location, and the current address supplies identity and contact data, defaulting to
        // -1 or "" when there is no current address. This keeps an edited address's id, so
        // updateAddress changes the same record.
        if (selectedAddress != null && !selectedAddress.isAddressNull) {
            val addressId = address?.addressId ?: -1
            val userId = address?.userId ?: -1
            val firstName = address?.firstName ?: ""
            val lastName = address?.lastName ?: ""
            val phone = address?.phone ?: ""
            val notes = address?.notes ?: ""
            val label = address?.label ?: ""
            address = selectedAddress.copy(addressId = addressId,
                    userId = userId,
                    firstName = firstName,
                    lastName = lastName,
                    notes = notes,
                    phone = phone,
                    label = label)

            // The name field is set when either name part is non-empty. When both are empty it is
            // left as it is, so setupViews can prefill it.
            if (!Tools.notEmpty(address?.firstName)) {
                if (Tools.notEmpty(address?.lastName)) {
                    val name = address?.firstAndLastName
                    findViewById<TextInputEditText>(ResourceIds.field_name_text).setText(name)
                }
            } else {
                val name = address?.firstAndLastName
                findViewById<TextInputEditText>(ResourceIds.field_name_text).setText(name)
            }

            if (Tools.notEmpty(address?.notes)) {
                findViewById<TextInputEditText>(ResourceIds.field_notes_text).setText(address?.notes)
            }
            if (Tools.notEmpty(address?.phoneFormatted)) findViewById<TextInputEditText>(ResourceIds.field_phone_text).setText(address?.phoneFormatted)

            setAddressText(address?.formattedFullAddress)
            findViewById<BorderedFormLayout>(ResourceIds.field_address_form)?.error = ""
            findViewById<TextInputEditText>(ResourceIds.field_address2_text)?.setText(address?.address2)
            // Highlights the label button that matches the kept label.
            updateView(this, labelHolder, address?.label ?: "")
        } else {
            // Clears the address fields and location, then shows the missing-address error.
            onTextClear()
            findViewById<BorderedFormLayout>(ResourceIds.field_address_form)?.error = getString(R.string.field_error_address_missing)
        }
    }

    fun listSavedAddresses(view: View) {
        // The result is handled in onActivityResult, matched by ADDRESS_LIST_REQUEST_CODE.
        startActivityForResult(Intent(this, AddressListActivity::class.java), ADDRESS_LIST_REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Place autocomplete results are passed to PlaceTools for every request. The saved-list
        // result then reads App's selected saved address, whatever the result code.
        PlaceTools.onActivityResult(this, requestCode, resultCode, data)
        if (requestCode == ADDRESS_LIST_REQUEST_CODE) {
            populateFields(App.instance.selectedSavedAddress)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Records a cancel (false) after the back navigation. Successful saves are recorded in
        // onUserAddressEvent.
        AnalyticsTracker.trackAddressSaveOrCancel(this, isNewAddress, false)
        UITools.hideKeyboard(this)
    }

    /**
     * Empties both address fields and blanks the location parts of the working address, including
     * coordinates set to 0.0. Id, names, phone, notes and label are kept.
     */
    override fun onTextClear() {
        setAddressText("")
        findViewById<TextInputEditText>(ResourceIds.field_address2_text)?.setText("")
        address?.let {
            it.latitude = 0.0
            it.longitude = 0.0
            it.address1 = ""
            it.address2 = ""
            it.city = ""
            it.state = ""
            it.zip = ""
            it.countryCode = ""
        }
    }

    override fun getScreenName(): String = "Edit Address"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_editor)
        // Extras are read before setupViews, which depends on address, isGift and isNewAddress.
        if (intent.hasExtra(NavTools.EXTRA_ADDRESS)) {
            isNewAddress = if (intent.hasExtra(NavTools.EXTRA_ADDRESS_NEW)) {
                intent.getBooleanExtra(NavTools.EXTRA_ADDRESS_NEW, false)
            } else false
            address = intent.getParcelableExtra(NavTools.EXTRA_ADDRESS)
        } else {
            address = App.instance.defaultAddressFallback
        }
        inCheckoutFlow = intent.getBooleanExtra(NavTools.EXTRA_IN_CHECKOUT_FLOW, false)
        isGift = intent.getBooleanExtra(NavTools.EXTRA_IS_GIFT, false)

        // The label must be known before setupViews shows the label buttons.
        label = address?.label

        contentSource = intent?.extras?.getString(NavTools.EXTRA_CONTENT_SOURCE) ?: contentSource
        setupViews()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        UITools.setupMenu(this, menu, R.menu.menu_account_address, 16)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onFieldTouch() {
        // Opens place autocomplete seeded with the current full address. Results arrive in
        // onPlaceOk, onPlaceCancel or onPlaceError.
        PlaceTools.startPlaceAutocomplete(this, this, address?.formattedFullAddress)
    }

    override fun onKeyboardDismissed() {
        super.onKeyboardDismissed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                cancelEdit()
                return true
            }
            // Save starts the submit flow, then falls through to the base handler's return value.
            R.id.menu_address_save -> submit()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // Paired with attachNavigator in onResume, so the navigator is attached only while the
        // screen is resumed.
        detachNavigator()
    }

    override fun onPlaceCancel() {
        UITools.hideKeyboard(this)
    }

    override fun onPlaceError(status: Status) {
        UITools.hideKeyboard(this)
    }

    /**
     * A null place falls into populateFields' clearing branch.
     */
    override fun onPlaceOk(address: Address?) {
        populateFields(address)
    }

    override fun onResume() {
        super.onResume()
        attachNavigator()
    }

    @Subscribe
    fun onCartResponseEvent(event: OkResponse) {
        // On success, opens checkout from the address step and closes this screen. On failure,
        // shows the server message.
        if (event.isSuccessful) {
            startActivity(CheckoutNavigator.buildCheckoutIntent(this, CheckoutNavigator.FromState.ADDRESS))
            finish()
        } else {
            UITools.zennetraDialog(this@AddressEditorActivity, getString(R.string.alert_dialog), event.errorMessage)
        }
    }

    @Subscribe
    fun onCheckStoreEvent(event: NearbyStoresResponse) {
        if (event.isSuccessful) {
            // When the nearby stores can only ship, App is marked as having a search in progress.
            if (OrderTools.canOnlyShip(event.stores)) {
                App.instance.setSearchInProgress(true)
            }
            val user = App.instance.currentUser
            if (user != null) {
                val name = findViewById<TextInputEditText>(ResourceIds.field_name_text)?.text?.toString()
                // Missing name parts fall back to "" through the catch blocks. For example, an
                // entry that parses to a single part leaves lastName as "".
                val fullName = User.parseFullName(name)
                address?.firstName = try {
                    fullName[0]
                } catch (e: Exception) {
                    ""
                }
                address?.lastName = try {
                    fullName[1]
                } catch (e: Exception) {
                    ""
                }
                address?.userId = user.userId
                address?.address2 = findViewById<TextInputEditText>(ResourceIds.field_address2_text)?.text?.toString()
                address?.notes = findViewById<TextInputEditText>(ResourceIds.field_notes_text)?.text?.toString()
                // The phone is stored in its unformatted form, the same form that validateForm
                // measured.
                address?.phone = Tools.getUnFormattedPhoneString(findViewById<TextInputEditText>(ResourceIds.field_phone_text))
                address?.label = label

                // A new address is marked as the default delivery address before it is added. An
                // existing one is updated in place.
                if (isNewAddress) {
                    address?.isDefaultDelivery = true
                    // set as selected then post
                    locationPresenter?.addNewAddress(address)
                } else {
                    locationPresenter?.updateAddress(address)
                }
            } else {
                // No logged-in user: keep the address on App only
                saveToApp()
            }

        } else {
            // No stores were found, so the coming-soon screen opens. It uses the fallback address
            // when `address` is null, and "" when the zip is null.
            setLoading(false)
            val zipAddress = address ?: App.instance.defaultAddressFallback
            AnalyticsTracker.trackNewAddressEntry(this, false, zipAddress)
            openComingSoon(zipAddress.zip ?: "", LatLng(zipAddress.latitude, zipAddress.longitude))
        }
    }

    @Subscribe
    fun onStoresEvent(event: StoreListResponse) {
        // Stops loading, records the address entry, and finishes with RESULT_OK through
        // finishWithResult.
        setLoading(false)
        if (OrderTools.canOnlyShip(event.stores)) {
            App.instance.setSearchInProgress(true)
        }
        AnalyticsTracker.trackNewAddressEntry(this, true, address)
        finishWithResult(Activity.RESULT_OK)
    }

    /**
     * The deleted address has been removed from App, so finish as returning not-OK
     */
    @Subscribe
    fun onUpdateUserAddressesEvent(event: TokenMarker) {
        // killed saved address
        AnalyticsTracker.trackEditAddressDelete(activityContext)
        AnalyticsTracker.trackSavedAddressDeleted(activityContext)
        // Finishes with RESULT_CANCELED after the delete has been recorded in analytics.
        finishWithResult(Activity.RESULT_CANCELED)
    }

    @Subscribe
    fun onUserAddressEvent(event: AddressResponse) {
        // On success, the server's address becomes the override address. Analytics records either
        // a new-address entry or an edit, and the screen finishes with RESULT_OK. On failure, the
        // server message is shown.
        setLoading(false)
        if (event.isSuccessful) {
            // set the saved address as override address
            App.instance.overrideAddress = event.address
            AnalyticsTracker.trackAddressSaveOrCancel(this, isNewAddress, true)
            if (isNewAddress) {
                // New address has been selected by user
                AnalyticsTracker.trackNewAddressEntry(this, true, address)
            } else
            // Existing address has been altered/selected by user
                AnalyticsTracker.trackAddressEdited(this)
            finishWithResult(Activity.RESULT_OK)

        } else {
            UITools.zennetraDialog(this,
                    getString(R.string.alert_dialog),
                    event.errorMessage)
        }
    }

    /**
     * Wraps the label row. Typing in the custom label field updates label directly, and each of
     * the three buttons calls clickLabel with the current label and its own type.
     */
    public inner class LabelInputListener constructor(view: View) : FieldHolder.LabelsHolder(view as LinearLayout) {

        override fun afterTextChanged(s: Editable?) {
            label = findViewById<TextInputEditText>(ResourceIds.field_label_custom_text)?.text.toString()
        }

        override fun onClick(view: View?) {
            val id = view?.id
            when {
                id == findViewById<Button>(ResourceIds.field_label_home).id -> clickLabel(label, Address.LabelType.HOME)
                id == findViewById<Button>(ResourceIds.field_label_work).id -> clickLabel(label, Address.LabelType.WORK)
                id == findViewById<Button>(ResourceIds.field_label_custom).id -> clickLabel(label, Address.LabelType.CUSTOM)
            }
        }
    }

    @Subscribe
    fun substitutionEvent(event: EmptyHolder) {
        Log.d(TAG, "SubstitutionEvent received")
        // Loading stops either way. The screen leaves for the substitution notice only when the
        // cart has substitutions.
        setLoading(false)
        // In case the cart has substitutions, show the substitution notification
        if (App.instance.cart.doesCartHaveSubstitutions()) {
            val substitutionIntent = Intent(this, SubstitutionNotificationActivity::class.java)
            // Passes true as "take_to_cart" to the substitution screen.
            substitutionIntent.putExtra("take_to_cart", true)
            startActivity(substitutionIntent)
            finish()
        }
    }

    companion object {
        /**
         * Request code that marks results from the saved address list in onActivityResult.
         */
        private const val ADDRESS_LIST_REQUEST_CODE = 12349
    }

}
