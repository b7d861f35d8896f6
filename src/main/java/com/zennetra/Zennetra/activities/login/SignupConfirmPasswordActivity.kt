/*
 * Links a Facebook login to an existing account by asking for that account's password, then
 * carries the signed-in user on to store lookup, the cart or the main screen. onCreate reads the
 * Facebook user, email, address, stores, checkout flag and any attempted favorite from the intent
 * extras, and bindViews locks the email field and focuses the password field. Submitting goes
 * through IterableTools.handleUserLogin, then password validation, then
 * locationPresenter.authenticateSocial. Results arrive as events on the @Subscribe handlers
 * (UserAuthEvent, then AddressResponse, then OkResponse), each starting the next request or
 * navigating. isLoading is set before the auth request and cleared on each failure path.
 */
package com.zennetra.Zennetra.activities.login

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.ResourceIds
import com.zennetra.Zennetra.activities.BaseActivity
import com.zennetra.Zennetra.activities.listeners.CheckoutNavigator
import com.zennetra.Zennetra.activities.main.MainActivity
import com.zennetra.Zennetra.analytics.AnalyticsTracker
import com.zennetra.Zennetra.customviews.BorderedFormLayout
import com.zennetra.Zennetra.events.AddressResponse
import com.zennetra.Zennetra.events.EmptyHolder
import com.zennetra.Zennetra.events.OkResponse
import com.zennetra.Zennetra.events.UserAuthEvent
import com.zennetra.Zennetra.model.Address
import com.zennetra.Zennetra.model.CatalogItem
import com.zennetra.Zennetra.model.ZennetraUserError
import com.zennetra.Zennetra.model.FbUser
import com.zennetra.Zennetra.model.Oauth
import com.zennetra.Zennetra.model.SocialAuth
import com.zennetra.Zennetra.model.Store
import com.zennetra.Zennetra.model.User
import com.zennetra.Zennetra.push.ZennetraMessagingService
import com.zennetra.Zennetra.util.IterableTools
import com.zennetra.Zennetra.util.NavTools
import com.zennetra.Zennetra.util.OrderTools
import com.zennetra.Zennetra.util.SignupConfig
import com.zennetra.Zennetra.util.Tools
import com.zennetra.Zennetra.util.UITools
import com.google.android.material.textfield.TextInputEditText

import com.squareup.otto.Subscribe

class SignupConfirmPasswordActivity : BaseActivity()  {

    /**
     * Holds the first empty field found by validateField; refocusPendingField focuses it and
     * resets it to null.
     */
    private var pendingFocusView: View? = null
    /**
     * Chooses the branch taken after a successful auth and after a successful address update.
     */
    private var inCheckoutFlow: Boolean = false
    private var facebookUser: FbUser? = null
    private var userEmail: String? = null
    private var address: Address? = null
    /**
     * Passed in through the intent and used only in onUserAddressEvent, for App.updateStores and
     * OrderTools.canOnlyShip.
     */
    private var resolvedStores: ArrayList<Store>? = null

    /**
     * When set, it is forwarded to MainActivity and the task is not cleared.
     */
    private var attemptedFavorite: CatalogItem? = null
    private var attemptedContentType: UITools.Content? = null

    /**
     * Reading this property sets or clears the form error and moves focus every time, so it is not
     * a plain check.
     */
    private val isPasswordValid: Boolean
        get() {
            // Starting from true, the result is just whether the password text is non-empty.
            val isValid = validateField(true, findViewById(ResourceIds.passwordForm), findViewById<TextInputEditText>(ResourceIds.passwordText))
            refocusPendingField()
            return isValid
        }

    override fun getScreenName(): String {
        return "Facebook Signup Account Merge Password Confirmation"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup_confirm_password)

        val toolbar = findViewById<Toolbar>(ResourceIds.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        facebookUser = intent?.extras?.getParcelable(NavTools.EXTRA_USER_FB)
        userEmail = intent?.extras?.getString(NavTools.EXTRA_USER_EMAIL)

        address = intent?.extras?.getParcelable(NavTools.EXTRA_ADDRESS)
        resolvedStores = intent?.extras?.getParcelableArrayList(NavTools.EXTRA_RESOLVED_STORES)
        // getBoolean returns false for a missing key, and the elvis covers a null intent or null
        // extras.
        inCheckoutFlow = intent?.extras?.getBoolean(NavTools.EXTRA_IN_CHECKOUT_FLOW) ?: false

        attemptedFavorite = intent?.extras?.getParcelable(NavTools.EXTRA_ATTEMPTED_FAVORITE)
        // Cast to a nullable type, so a missing extra gives null.
        attemptedContentType = intent?.extras?.getSerializable(NavTools.EXTRA_ATTEMPTED_FAVORITE_CONTENT_TYPE) as UITools.Content?

        bindViews()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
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

    private fun finishWithOk() {
        setResult(RESULT_OK)
        finish()
    }

    override fun onBackPressed() {
        // RESULT_CANCELED lets the caller tell a back press from a finished link, which
        // finishWithOk reports as RESULT_OK.
        setResult(RESULT_CANCELED)
        super.onBackPressed()
    }

    private fun openMainActivity() {
        val mainActivityIntent = Intent(this@SignupConfirmPasswordActivity, MainActivity::class.java)

        // Without a pending favorite, NEW_TASK with CLEAR_TASK empties the back stack; with one,
        // the item and its content type go to MainActivity and the stack is kept.
        when (attemptedFavorite) {

            null -> {

                mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }

            else -> {

                mainActivityIntent.putExtra(NavTools.EXTRA_ATTEMPTED_FAVORITE, attemptedFavorite)
                mainActivityIntent.putExtra(NavTools.EXTRA_ATTEMPTED_FAVORITE_CONTENT_TYPE, attemptedContentType)
            }
        }

        startActivity(mainActivityIntent)

        // Finishing keeps this screen out of the back stack in both cases.
        finish()
    }

    private fun focusView(v: View?) {
        focusAndSelect(v, -1)
    }

    // A position of -1 selects the whole text instead of placing the cursor
    private fun focusAndSelect(v: View?, position: Int) {

        if (v == null) return

        v.requestFocus()

        if (v is EditText) {

            if (position == -1) {
                v.selectAll()
            } else {
                v.setSelection(position)
            }

            // Only EditText views get text selection and the keyboard, which is shown 100 ms after
            // the focus request.
            Tools.delayed({ UITools.showKeyboard(this, v) }, 100)
        }
    }

    private fun bindViews() {

        // The email comes from the intent and is shown read-only, so linkFacebookAccount always
        // sends that value.
        findViewById<TextInputEditText>(ResourceIds.emailText)?.setText(userEmail)

        findViewById<TextInputEditText>(ResourceIds.emailText)?.isEnabled = false
        findViewById<BorderedFormLayout>(ResourceIds.emailForm)?.isEnabled = false

        focusView(findViewById<TextInputEditText>(ResourceIds.passwordText))

        findViewById<Button>(ResourceIds.submitButton)?.setOnClickListener { loginWithPassword() }

        findViewById<TextView>(ResourceIds.forgotPasswordButton)?.setOnClickListener {

            // activityContext is force-unwrapped here, so a null context throws.
            AnalyticsTracker.instance.trackFacebookMergePasswordReset(activityContext!!, screenName)

            val resetPasswordIntent = Intent(activityContext, ResetPasswordActivity::class.java)
            resetPasswordIntent.putExtra(NavTools.EXTRA_USER_EMAIL, userEmail)
            startActivity(resetPasswordIntent)
        }
    }

    /**
     * The isValid argument is carried through and only ever turned false. A field holding only
     * spaces counts as filled.
     */
    private fun validateField(isValid: Boolean, field: BorderedFormLayout, input: EditText): Boolean {

        var isValid = isValid

        val text = input.text.toString()
        if (text.isEmpty()) {
            field.setError(getString(R.string.signup_error_required))
            // Only the first failing field is kept for refocusing.
            if (pendingFocusView == null) pendingFocusView = input
            isValid = false
        } else {
            field.setError("")
        }

        return isValid
    }

    fun submitIfValid() {

        // Reading isPasswordValid runs validation and refocus before deciding.
        if (isPasswordValid) {

            linkFacebookAccount()
        }
    }

    fun linkFacebookAccount() {

        // Without Facebook data the screen shows a toast and finishes without calling setResult.
        if (facebookUser != null) {

            // Cleared again in the failure branches of onUserEvent and onUserAddressEvent.
            isLoading = true
            // Sends the typed email and password plus an Oauth of provider "facebook", the
            // Facebook id and the token. The safe call sends nothing when locationPresenter is
            // null.
            locationPresenter?.authenticateSocial(User.SocialType.FACEBOOK, SocialAuth(
                    findViewById<TextInputEditText>(ResourceIds.emailText)?.text.toString(),
                    findViewById<TextInputEditText>(ResourceIds.passwordText)?.text.toString(),
                    oauth = Oauth("facebook", facebookUser!!.id, facebookUser!!.token)
            ))

        } else {

            UITools.shortToast("Unable to connect Facebook account")
            finish()
        }
    }

    fun refocusPendingField() {
        focusView(pendingFocusView)
        pendingFocusView = null
    }

    fun loginWithPassword() {
        // An empty string is passed when the email view is missing. submitIfValid runs only when
        // IterableTools invokes the callback.
        IterableTools.handleUserLogin(
                findViewById<TextInputEditText>(ResourceIds.emailText)?.text?.toString() ?: "",
                { submitIfValid() }
        )
    }

    @Subscribe
    fun onUserEvent(event: UserAuthEvent) {

        // Auth events for other social types are ignored.
        if (event.socialType == User.SocialType.FACEBOOK) {

            if (event.isSuccessful) {

                // A successful event with no currentUser falls to the run block, which clears
                // loading and shows a generic error.
                App.instance.currentUser?.let { user ->

                    AnalyticsTracker.instance.trackRegistrationComplete(this, "Signup")
                    AnalyticsTracker.instance.trackUserIdDimension(this, user)
                    AnalyticsTracker.instance.syncZendeskIdentity(user)

                    AnalyticsTracker.instance.trackFacebookMergeResult(activityContext!!, screenName, true, user.userId)

                    val signupLocation = when (inCheckoutFlow) {
                        true -> SignupConfig.Location.CHECKOUT
                        false -> SignupConfig.Location.ONBOARD
                    }

                    AnalyticsTracker.instance.trackSignupCompleted(
                            activityContext!!,
                            screenName,
                            SignupConfig.SignupType.FACEBOOK_ALL,
                            signupLocation,
                            user.userId,
                            user.isCorporate
                    )

                    // In checkout the address from the intent is added; otherwise a store is
                    // resolved from one of the user's saved addresses.
                    if (inCheckoutFlow) {

                        locationPresenter?.addNewAddress(address)

                    } else {

                        // Prefer the default delivery address, else the first saved one
                        val addr = when {

                            // Example: no default and saved addresses [A, B] gives A; no default
                            // and no saved addresses gives null, and no store lookup is made.
                            user.defaultDeliveryAddress != null -> user.defaultDeliveryAddress
                            else -> when (Tools.notEmpty(user.allSavedAddresses)) {
                                true -> user.allSavedAddresses?.get(0)
                                false -> null
                            }
                        }

                        addr?.let { locationPresenter?.resolveStore(it.latitude, it.longitude, false) }
                    }

                } ?: run {

                    isLoading = false
                    UITools.shortToast(getString(R.string.error_message_generic))
                }

            } else {

                // A user id of -1 is recorded for a failed merge.
                AnalyticsTracker.instance.trackFacebookMergeResult(activityContext!!, screenName, false, -1)
                isLoading = false

                // Only PASSWORD errors are shown, on the password form. With several of them, the
                // last message set stays visible.
                if (event.error != null && event.error!!.errors != null) {

                    for (error in event.error!!.errors!!) {

                        if (error == ZennetraUserError.Error.PASSWORD) {
                            findViewById<BorderedFormLayout>(ResourceIds.passwordForm)?.setError(event.error!!.getFirstErrorMessage(error))
                            continue
                        }

                    }
                }
            }
        }
    }

    @Subscribe
    fun onUserAddressEvent(event: AddressResponse) {
        // On success the returned address becomes App.overrideAddress and the stores passed
        // through the intent are applied.
        if (event.isSuccessful) {
            App.instance.overrideAddress = event.address
            App.instance.updateStores(resolvedStores, false)

            // When the stores can only ship, App.isSearchInProgress is set.
            if (OrderTools.canOnlyShip(resolvedStores)) {
                App.instance.isSearchInProgress = true
            }

            locationPresenter?.let { ZennetraMessagingService.registerDevice(it) }

            // Checkout continues in onCartEvent after the cart update; otherwise RESULT_OK is set
            // before MainActivity opens.
            if (inCheckoutFlow) {
                locationPresenter?.updateCart(App.instance.cart)
            } else {
                setResult(RESULT_OK)
                openMainActivity()
            }

        } else {
            isLoading = false
            // The server's error message is shown in a dialog.
            UITools.zennetraDialog(this, getString(R.string.alert_dialog), event.errorMessage)
        }
    }

    @Subscribe
    fun onCartEvent(event: OkResponse) {

        // A successful cart update opens checkout from the ADDRESS state and leaves this screen
        // open; a failed one finishes with RESULT_OK.
        if (event.isSuccessful) {

            val checkoutIntent = CheckoutNavigator.buildCheckoutIntent(this, CheckoutNavigator.FromState.ADDRESS)
            startActivity(checkoutIntent)

        } else {

            finishWithOk()
        }
    }

    @Subscribe
    fun onSubstitutionEvent(event: EmptyHolder) {
        // Any EmptyHolder event finishes the screen with RESULT_OK.
        finishWithOk()
    }
}
