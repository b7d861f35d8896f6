/*
 * Runs the login screen, which offers email/password login, Facebook login and links to signup and
 * password reset, and then sends the signed-in user to the next screen. Email login goes through
 * locationPresenter.login. Facebook login runs the hidden LoginButton, loads the profile through
 * MeResponseHandler, which calls back onUserLoaded, and then calls authenticateSocial. Results
 * arrive as Otto @Subscribe events: onUserEvent either hands a user to handleLoginSuccess or opens
 * a signup screen with the cached fbUser. handleLoginSuccess then fires presenter requests whose
 * response events choose the final screen. inCheckoutFlow and the attempted-favorite fields are
 * read once in onCreate and passed on to the signup screens and, when set, to the main screen.
 */
package com.zennetra.Zennetra.activities.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.activities.BaseActivity
import com.zennetra.Zennetra.activities.address.pickaddress.AddressComingSoonActivity
import com.zennetra.Zennetra.activities.listeners.CheckoutNavigator
import com.zennetra.Zennetra.activities.main.MainActivity
import com.zennetra.Zennetra.analytics.AnalyticsTracker
import com.zennetra.Zennetra.customviews.BorderedFormLayout
import com.zennetra.Zennetra.events.AddressListCopyResponse
import com.zennetra.Zennetra.events.AddressResponse
import com.zennetra.Zennetra.events.NearbyStoresResponse
import com.zennetra.Zennetra.events.StoreListResponse
import com.zennetra.Zennetra.events.UserAuthEvent
import com.zennetra.Zennetra.model.CatalogItem
import com.zennetra.Zennetra.model.ZennetraUserError
import com.zennetra.Zennetra.model.FbUser
import com.zennetra.Zennetra.model.Oauth
import com.zennetra.Zennetra.model.SocialAuth
import com.zennetra.Zennetra.model.User
import com.zennetra.Zennetra.push.ZennetraMessagingService
import com.zennetra.Zennetra.social.FbMeRequest
import com.zennetra.Zennetra.social.MeResponseHandler
import com.zennetra.Zennetra.social.MeResponseHandler.UserCallback
import com.zennetra.Zennetra.util.IterableTools
import com.zennetra.Zennetra.util.NavTools
import com.zennetra.Zennetra.util.OrderTools
import com.zennetra.Zennetra.util.SignupConfig
import com.zennetra.Zennetra.util.StorageTools
import com.zennetra.Zennetra.util.Tools
import com.zennetra.Zennetra.util.UITools
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginResult
import com.facebook.login.LoginManager
import com.facebook.login.widget.LoginButton
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.textfield.TextInputEditText
import com.squareup.otto.Subscribe

class LoginActivity : BaseActivity(), UserCallback {

    /**
     * Passed as the screen label to the trackSignupOptions and trackLoginCompleted analytics
     * calls.
     */
    override fun getScreenName(): String = "Login / Signup Options"

    /**
     * Non-null only when the caller passed a CatalogItem extra; its presence changes how
     * startMainActivity launches MainActivity.
     */
    private var attemptedFavorite: CatalogItem? = null
    private var attemptedContentType: UITools.Content? = null
    /**
     * Chooses CHECKOUT or ONBOARD as the signup location, and after login chooses address matching
     * instead of store resolution.
     */
    private var inCheckoutFlow = false

    val tag = LoginActivity::class.java.simpleName

    /**
     * Created in setUpViews, which runs from onCreate; onActivityResult reads it with no check.
     */
    private lateinit var callbackManager: CallbackManager
    /**
     * Set in onUserLoaded and forwarded to the signup screens from onUserEvent; it stays null if
     * no Facebook profile was loaded.
     */
    private var fbUser: FbUser? = null

    /**
     * Used when the nearby-store check fails, carrying the fallback address's zip and coordinates.
     */
    private fun startAddressComingSoon(zip: String, latLng: LatLng) {
        val intent = Intent(this, AddressComingSoonActivity::class.java)
        intent.putExtra(NavTools.EXTRA_ADDRESS_ZIP, zip)
        intent.putExtra(NavTools.EXTRA_ADDRESS_LATLNG, latLng)
        startActivity(intent)
    }

    private fun startMainActivity() {
        val i = Intent(this, MainActivity::class.java)

        // With no favorite, NEW_TASK plus CLEAR_TASK makes MainActivity the only activity in the
        // task. With a favorite, the task is kept and the favorite and its content type go along
        // as extras.
        if (attemptedFavorite == null) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        } else {
            i.putExtra(NavTools.EXTRA_ATTEMPTED_FAVORITE, attemptedFavorite)
            i.putExtra(NavTools.EXTRA_ATTEMPTED_FAVORITE_CONTENT_TYPE, attemptedContentType)
        }

        startActivity(i)
        finish()
    }

    /**
     * Request codes follow the signup type: EMAIL 0, FACEBOOK_ALL 1, FACEBOOK_PARTIAL 2.
     * onActivityResult handles 1 and 2 together.
     */
    private fun startSignup(email: String?, user: FbUser?, fullInfo: Boolean) {
        val i = Intent(this, SignupActivity::class.java)
        val location = if (inCheckoutFlow) SignupConfig.Location.CHECKOUT else SignupConfig.Location.ONBOARD

        // A null user always gives EMAIL whatever fullInfo is. For example, startSignup(null,
        // null, true) from the signup button opens email signup with request code 0.
        val type = when {
            user != null && !fullInfo -> SignupConfig.SignupType.FACEBOOK_PARTIAL
            user != null && fullInfo -> SignupConfig.SignupType.FACEBOOK_ALL
            else -> SignupConfig.SignupType.EMAIL
        }

        // Email and Facebook user extras are added only for the Facebook types. The favorite and
        // SignupConfig extras are added for every type.
        if (user != null) {
            i.putExtra(NavTools.EXTRA_USER_EMAIL, email)
            i.putExtra(NavTools.EXTRA_USER_FB, user)
        }

        i.putExtra(NavTools.EXTRA_ATTEMPTED_FAVORITE, attemptedFavorite)
        i.putExtra(NavTools.EXTRA_ATTEMPTED_FAVORITE_CONTENT_TYPE, attemptedContentType)
        i.putExtra(NavTools.EXTRA_SIGNUP_CONFIG, SignupConfig(location, type))

        when(type) {
            SignupConfig.SignupType.EMAIL -> startActivityForResult(i, 0)
            SignupConfig.SignupType.FACEBOOK_PARTIAL -> startActivityForResult(i, 2)
            SignupConfig.SignupType.FACEBOOK_ALL -> startActivityForResult(i, 1)
        }
    }

    /**
     * Uses request code 3 and passes the checkout flag as a boolean extra rather than inside a
     * SignupConfig.
     */
    private fun startSignupConfirmPassword(email: String?, user: FbUser?) {
        val intent = Intent(this, SignupConfirmPasswordActivity::class.java)
        intent.putExtra(NavTools.EXTRA_USER_EMAIL, email)
        intent.putExtra(NavTools.EXTRA_USER_FB, user)
        intent.putExtra(NavTools.EXTRA_IN_CHECKOUT_FLOW, inCheckoutFlow)
        intent.putExtra(NavTools.EXTRA_ATTEMPTED_FAVORITE, attemptedFavorite)
        intent.putExtra(NavTools.EXTRA_ATTEMPTED_FAVORITE_CONTENT_TYPE, attemptedContentType)
        startActivityForResult(intent, 3)
    }

    /**
     * Removes the stored token and Facebook user. It also logs out of the Facebook SDK only when
     * the SDK is initialized, since LoginManager needs an initialized SDK. Called on screen setup,
     * before each Facebook attempt and when a Facebook signup is canceled.
     */
    private fun clearLoginState() {
        StorageTools.clearToken()
        StorageTools.clearFbUser()

        if (FacebookSdk.isInitialized()) {
            LoginManager.getInstance().logOut()
        }
    }

    private fun submitLoginForm() {
        val email = findViewById<TextInputEditText>(R.id.login_email_text)?.text.toString()
        val password = findViewById<TextInputEditText>(R.id.login_password_text)?.text.toString()

        // The request is sent only when both fields are non-empty. The email format check runs
        // only on the failure path: "abc" with password "x" is submitted as typed, while "abc"
        // with a blank password shows the format error.
        when {
            email.isNotEmpty() && password.isNotEmpty() -> {
                showEmailError("")
                showPasswordError("")
                UITools.hideKeyboard(this)
                loginWithEmail(email, password)
            }

            else -> {
                when {
                    email.isEmpty() -> showEmailError(getString(R.string.blank_email_warning))
                    !email.contains("@") || !email.contains(".") -> showEmailError(getString(R.string.login_email_error))
                    else -> showEmailError("")
                }

                when {
                    password.isEmpty() -> showPasswordError(getString(R.string.blank_password_warning))
                    else -> showPasswordError("")
                }

                // Focus goes to the password field only when the email is filled and the password
                // is blank. In every other failing case it goes to the email field.
                if (email.isNotEmpty() && password.isEmpty()) {
                    focusAndShowKeyboard(
                            findViewById<TextInputEditText>(R.id.login_password_text), 0)
                } else {
                    focusAndShowKeyboard(
                            findViewById<TextInputEditText>(R.id.login_email_text), 0)
                }
            }
        }
    }

    /**
     * A null user does nothing here, so the loading state is left as the caller set it.
     */
    private fun handleLoginSuccess(user: User?) {
        if (user != null) {
            applyUserDefaults(user)
            AnalyticsTracker.trackUserIdDimension(this, user)
            AnalyticsTracker.syncZendeskIdentity(user)
            IterableTools.handleUserLogin(user.email ?: "")

            // In checkout the fallback address is passed to requestMatchAddresses as longitude
            // then latitude; onMatchAddressEvent picks the next screen.
            if (inCheckoutFlow) {
                val addr = App.getInstance().defaultAddressFallback
                locationPresenter?.requestMatchAddresses(user.userId, addr.longitude, addr.latitude)
            } else {
                setLoading(true)
                AnalyticsTracker.trackLoginOnboardingOpened(this)

                val deliveryAddress = App.getInstance().deliveryAddress

                // With a delivery address, four presenter requests are fired, and the subscribed
                // store response handlers below open the next screen and clear loading.
                if (deliveryAddress != null) {
                    locationPresenter?.requestFavorites(null)
                    locationPresenter?.requestAddresses(user.userId)
                    locationPresenter?.requestAllCards(user.userId)

                    locationPresenter?.resolveStore(
                            deliveryAddress.latitude,
                            deliveryAddress.longitude,
                            false
                    )
                } else {
                    UITools.shortToast("Congrats! You found a bug!")
                    startMainActivity()
                }
            }
        }
    }

    /**
     * Makes the user's default delivery address the override address, then registers the device
     * for push only when locationPresenter is non-null.
     */
    private fun applyUserDefaults(user: User?) {
        user?.let {
            App.getInstance().setOverrideAddress(it.defaultDeliveryAddress)
            locationPresenter?.let {
                ZennetraMessagingService.registerDevice(it)
            }
        }
    }

    /**
     * A selectionPos of -1 selects all text; any other value places the cursor there, and every
     * caller here passes 0.
     */
    private fun focusAndShowKeyboard(input: EditText, selectionPos: Int) {
        val context = input.context
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (selectionPos == -1) {
            input.selectAll()
        } else {
            input.setSelection(selectionPos)
        }

        input.requestFocus()

        if (imm != null) {
            imm.showSoftInput(input, 0)
            // If the input method still isn't accepting text after showSoftInput, the keyboard is
            // toggled from the field's window token.
            if (!imm.isAcceptingText) {
                imm.toggleSoftInputFromWindow(input.windowToken, 0, 0)
            }
        }
    }

    /**
     * Passing an empty string clears the error; the form code calls it that way to reset a field.
     */
    fun showEmailError(error: String) {
        findViewById<BorderedFormLayout>(R.id.login_email_layout).setError(error)
    }

    fun showPasswordError(error: String) {
        findViewById<BorderedFormLayout>(R.id.login_password_layout).setError(error)
    }

    fun loginWithEmail(email: String, password: String) {
        // Loading is switched on before the request; onUserEvent switches it off on failure.
        setLoading(true)
        locationPresenter?.login(email, password)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // Falls back to false when the intent has no extras.
        inCheckoutFlow = intent?.extras?.getBoolean(NavTools.EXTRA_IN_CHECKOUT_FLOW) ?: false
        attemptedFavorite = intent?.extras?.getParcelable<CatalogItem>(NavTools.EXTRA_ATTEMPTED_FAVORITE)
        attemptedContentType = intent?.extras?.getSerializable(NavTools.EXTRA_ATTEMPTED_FAVORITE_CONTENT_TYPE) as UITools.Content?
        setUpViews()
    }

    fun setUpViews() {
        setSupportActionBar(findViewById<Toolbar>(R.id.tab_layout))
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Runs on every setup, so no token or Facebook user from an earlier session survives onto
        // this screen.
        clearLoginState()

        callbackManager = CallbackManager.Factory.create()
        // The hidden LoginButton holds the Facebook permissions, behavior and callback; the
        // visible Facebook button only triggers it through performClick.
        findViewById<LoginButton>(R.id.login_button_hidden)?.permissions = FbUser.REQUESTED_PERMISSIONS
        findViewById<LoginButton>(R.id.login_button_hidden)?.loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK
        findViewById<LoginButton>(R.id.login_button_hidden)?.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            // Loading stays on while the Graph profile is requested; MeResponseHandler reports the
            // result to onUserLoaded.
            override fun onSuccess(result: LoginResult) {
                setLoading(true)
                Log.d(tag, "FACEBOOK LOGIN SUCCESS: $result")
                FbMeRequest.requestCurrentUser(MeResponseHandler(this@LoginActivity).graphCallback)
            }

            override fun onCancel() {
                setLoading(false)
                Log.d(tag, "FACEBOOK LOGIN CANCEL")
            }

            override fun onError(exception: FacebookException) {
                setLoading(false)
                Log.d(tag, "FACEBOOK LOGIN ERROR: ${exception.message}")
            }
        })

        // Auto-init is turned on and the old login state is cleared before the hidden button is
        // clicked, so each attempt starts with no stored token or Facebook user.
        findViewById<Button>(R.id.login_facebook_button)?.setOnClickListener { _ ->
            FacebookSdk.setAutoInitEnabled(true)
            setLoading(true)
            clearLoginState()
            AnalyticsTracker.trackSignupOptions(this, screenName, true)
            findViewById<LoginButton>(R.id.login_button_hidden)?.performClick()
        }

        findViewById<Button>(R.id.login_signup_button)?.setOnClickListener { _ ->
            AnalyticsTracker.trackSignupOptions(this, screenName, false)
            startSignup(null, null, true)
        }

        findViewById<Button>(R.id.login_button)?.setOnClickListener { _ ->
            submitLoginForm()
        }

        // Only the Done action submits; returning true consumes it, and false lets other actions
        // go through.
        findViewById<TextInputEditText>(R.id.login_password_text).setOnEditorActionListener { _, ime, _ ->
            if (ime == EditorInfo.IME_ACTION_DONE) {
                submitLoginForm()
                true
            } else false
        }

        findViewById<TextView>(R.id.forgot_password_text)?.setOnClickListener { _ ->
            AnalyticsTracker.trackLoginPasswordResetClick(activityContext!!)
            val i = Intent(activityContext, ResetPasswordActivity::class.java)
            // The reset screen gets the typed email only when the field is non-empty.
            if (Tools.notEmpty(findViewById<AppCompatEditText>(R.id.login_email_text)?.text?.toString()
                    ?: "")) {
                i.putExtra(NavTools.EXTRA_USER_EMAIL, findViewById<AppCompatEditText>(R.id.login_email_text)?.text.toString())
            }
            startActivity(i)
        }
    }

    /**
     * Both finish helpers end this activity and then clear loading; onActivityResult posts them
     * with runOnUiThread.
     */
    private fun finishAfterFacebookResult(activity: LoginActivity) {
        activity.finish()
        activity.setLoading(false)
    }

    private fun finishAfterEmailResult(activity: LoginActivity) {
        activity.finish()
        activity.setLoading(false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result is first passed to the Facebook callback manager so that the SDK's own
        // login result reaches the hidden button's callback.
        callbackManager.onActivityResult(requestCode, resultCode, data)

        // 0: email signup, 1 and 2: Facebook signup
        when (requestCode) {
            // Result codes other than OK and CANCELED are ignored. Request code 3 from the
            // password-confirm screen has no branch of its own here.
            0 -> when (resultCode) {
                RESULT_OK -> {
                    runOnUiThread { finishAfterEmailResult(this) }
                }

                RESULT_CANCELED -> {
                    setLoading(false)
                }
            }

            1, 2 -> when (resultCode) {
                RESULT_OK -> {
                    runOnUiThread { finishAfterFacebookResult(this) }
                }

                // A canceled Facebook signup also clears the stored token and Facebook session, so
                // the next attempt starts from no login.
                RESULT_CANCELED -> {
                    clearLoginState()
                    setLoading(false)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow behaves like the back button.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        detachNavigator()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        attachNavigator()
    }

    @Subscribe
    fun onUserAddressEvent(event: AddressResponse) {
        // On success the returned address becomes the override address before
        // updateLocationFromAddress runs. On failure the server's error message is shown in a
        // dialog.
        if (event.isSuccessful) {
            App.getInstance().setOverrideAddress(event.address)
            updateLocationFromAddress()
        } else {
            UITools.zennetraDialog(this, getString(R.string.alert_dialog), event.errorMessage)
        }
    }

    @Subscribe
    fun onUserEvent(event: UserAuthEvent) {
        if (event.socialType == User.SocialType.FACEBOOK) {
            if (event.isSuccessful) {
                val user = App.getInstance().currentUser
                // A Facebook user counts as fully set up when they have any saved address or a
                // default delivery address. Otherwise full signup starts with the email taken from
                // the event, then the event's user, then "".
                if (Tools.notEmpty(user?.allSavedAddresses) || user?.defaultDeliveryAddress != null) {
                    // A null user is reported with user id -1.
                    AnalyticsTracker.trackLoginCompleted(this, screenName, SignupConfig.SignupType.FACEBOOK_ALL, user?.userId ?: -1)
                    handleLoginSuccess(user)
                } else {
                    setLoading(false)
                    val email: String = event.email ?: event.user?.email ?: ""
                    startSignup(email, fbUser, true)
                }
            } else {
                // The error's post-auth destination picks the signup route. Any other destination,
                // including null, does nothing and leaves loading on.
                when (event.error?.postFBAuthDestination) {
                    ZennetraUserError.PostAuthDestination.FB_ALL_INFO -> {
                        setLoading(false)
                        startSignup(event.email, fbUser, true)
                    }

                    ZennetraUserError.PostAuthDestination.FB_PARTIAL_INFO -> {
                        setLoading(false)
                        startSignup(event.email, fbUser, false)
                    }

                    ZennetraUserError.PostAuthDestination.FB_PASSWORD_CONFIRM -> {
                        setLoading(false)
                        startSignupConfirmPassword(event.email, fbUser)
                    }

                    else -> {}
                }
            }
        } else {
            if (event.isSuccessful) {
                setLoading(true)
                val user = App.getInstance().currentUser
                AnalyticsTracker.trackLoginCompleted(this, screenName, SignupConfig.SignupType.EMAIL, user?.userId ?: -1)
                handleLoginSuccess(user)
            } else {
                setLoading(false)

                // Only the first true flag in this order is acted on. If none is true, only the
                // loading state is cleared.
                when {
                    event.registered -> {
                        showEmailError("")
                        showPasswordError(getString(R.string.login_error_invalid_password))
                    }

                    event.loading -> {
                        showEmailError(getString(R.string.login_error_unknown_user))
                        showPasswordError("")
                    }

                    event.guest -> {
                        UITools.longToast(getString(R.string.login_unknown_error))
                        showEmailError("")
                        showPasswordError("")
                    }

                    event.verified -> {
                        showEmailError("")
                        showPasswordError(getString(R.string.new_account_password_length_error))
                    }

                    // This case also deletes the stored token, so the next attempt starts without
                    // one.
                    event.newUser -> {
                        UITools.longToast("Token error, please try again")
                        StorageTools.clearToken()
                        showEmailError("")
                        showPasswordError("")
                    }

                    event.accountLinked -> {
                        UITools.longToast(getString(R.string.login_generic_credentials_error))
                        showEmailError("")
                        showPasswordError("")
                    }

                    event.loggedIn -> {
                        UITools.longToast(getString(R.string.login_rate_limit_hit))
                        showEmailError("")
                        showPasswordError("")
                    }
                }
            }
        }
    }

    @Subscribe
    fun storeSet(storeSet: StoreListResponse) {
        // Success opens the main screen; failure clears loading and shows the no-service dialog.
        if (storeSet.isSuccessful) {
            startMainActivity()
            finish()
        } else {
            setLoading(false)
            UITools.zennetraDialog(this, getString(R.string.no_service_title), getString(R.string.no_service_message))
        }
    }

    @Subscribe
    fun onCheckStoreEvent(event: NearbyStoresResponse) {
        if (event.isSuccessful) {
            // When the stores can only ship, a search-in-progress flag is set before MainActivity
            // opens.
            if (OrderTools.canOnlyShip(event.stores)) App.getInstance().setSearchInProgress(true)
            startMainActivity()
            setLoading(false)
        } else {
            val addr = App.getInstance().defaultAddressFallback
            // A null zip on the fallback address is passed as "".
            startAddressComingSoon(addr.zip ?: "", LatLng(addr.latitude, addr.longitude))
            setLoading(false)
        }
    }

    @Subscribe
    fun onMatchAddressEvent(event: AddressListCopyResponse) {
        // Matched addresses go to MatchedAddressActivity under the key "matched_addresses"; a
        // failure or an empty list goes to checkout from the LOGIN state. Both paths finish this
        // screen.
        if (event.isSuccessful && event.addresses.isNotEmpty()) {
            setLoading(false)
            val i = Intent(this@LoginActivity, MatchedAddressActivity::class.java)
            i.putParcelableArrayListExtra("matched_addresses", ArrayList(event.addresses))
            startActivity(i)
            finish()
        } else {
            setLoading(false)
            val i = CheckoutNavigator.buildCheckoutIntent(this, CheckoutNavigator.FromState.LOGIN, true)
            startActivity(i)
            finish()
        }
    }

    /**
     * A null profile turns off the loading state set in onSuccess. fbUser is stored
     * before authenticateSocial so that the signup routes in onUserEvent can forward it.
     */
    override fun onUserLoaded(fbUser: FbUser?) {
        if (fbUser != null) {
            setLoading(true)
            this.fbUser = fbUser

            // The SocialAuth carries only the email and an Oauth built from the provider name
            // "facebook", the Facebook id and the token; every other slot is null.
            locationPresenter?.authenticateSocial(
                    User.SocialType.FACEBOOK,
                    SocialAuth(
                            fbUser.email,
                            null,
                            null,
                            null,
                            Oauth("facebook", fbUser.id, fbUser.token),
                            null,
                            null
                    )
            )
        } else {
            setLoading(false)
        }
    }
}
