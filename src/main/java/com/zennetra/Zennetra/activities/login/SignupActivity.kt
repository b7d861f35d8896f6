/*
 * Keeps the sign-up state and answers the sign-up's Otto bus events in a fixed chain: a served
 * address in onCheckStoreEvent lets the form send the sign-up, and onUserEvent then branches on
 * signupConfig. The screen finishes with RESULT_OK either in onCartEvent, after
 * onUserAddressEvent, or in a successful storeSet. Field values are held here in fieldValues and
 * pushed into SignupFragment, found by tag, through refreshField. Every branch that ends the chain
 * turns the loading state off.
 */
package com.zennetra.Zennetra.activities.login

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.ZennetraApiClient
import com.zennetra.Zennetra.activities.listeners.CheckoutNavigator
import com.zennetra.Zennetra.activities.main.MainActivity
import com.zennetra.Zennetra.analytics.AnalyticsTracker
import com.zennetra.Zennetra.browse.FieldHolder
import com.zennetra.Zennetra.browse.FieldHolder.FieldType
import com.zennetra.Zennetra.events.AddressResponse
import com.zennetra.Zennetra.events.CheckStoreEvent
import com.zennetra.Zennetra.events.OkResponse
import com.zennetra.Zennetra.events.StoreListResponse
import com.zennetra.Zennetra.events.UserAuthEvent
import com.zennetra.Zennetra.model.CatalogItem
import com.zennetra.Zennetra.model.FbUser
import com.zennetra.Zennetra.model.ZennetraUserError
import com.zennetra.Zennetra.push.ZennetraMessagingService
import com.zennetra.Zennetra.util.IterableTools
import com.zennetra.Zennetra.util.NavTools
import com.zennetra.Zennetra.util.SignupConfig
import com.zennetra.Zennetra.util.UITools
import com.squareup.otto.Subscribe

/**
 * Sign-up screen. LoginActivity starts it for email (request 0) and Facebook sign-up (1 and 2)
 * with a SignupConfig. It hosts SignupFragment, the form: the form checks the address with
 * storeResolve (CheckStoreEvent) and then sends signUp; this screen answers both. After sign-up,
 * checkout saves the address and the cart and goes on to checkout; onboarding resolves the store
 * and opens MainActivity. RESULT_OK tells LoginActivity to finish too.
 */
class SignupActivity : SignupBaseActivity() {

    /**
     * Null when started without the extra; isInCheckoutFlow is then false, and onUserEvent tracks
     * the sign-up as an onboarding email one.
     */
    private var signupConfig: SignupConfig? = null
    /**
     * When set, storeSet keeps the back stack and passes this favorite and its content type on to
     * MainActivity.
     */
    private var attemptedFavorite: CatalogItem? = null
    private var attemptedContentType: UITools.Content? = null

    /** Field values by type; a slot is a part of the field (NAME: first, last; BIRTHDAY: month, day, year). */
    private val fieldValues = HashMap<FieldType, Array<FieldHolder.Data?>>()

    val zennetraService: ZennetraApiClient
        get() = locationPresenter

    /**
     * Looked up by tag on every access; events that arrive while it is null are dropped by the ?.
     * calls.
     */
    private val signupFragment: SignupFragment?
        get() = supportFragmentManager.findFragmentByTag(SignupFragment.TAG) as SignupFragment?

    override fun getScreenName(): String = "Signup"

    fun isInCheckoutFlow(): Boolean = signupConfig?.location == SignupConfig.Location.CHECKOUT

    /** The corporate pickers need the corporate options; until App holds them they stay off. */
    fun isLoadingCorpoOptions(): Boolean = App.getInstance().corporateOptions == null

    fun showLoading(show: Boolean) = setLoading(show)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Read from the intent, which survives recreation, so these need no saved state of their
        // own.
        signupConfig = intent?.extras?.getParcelable(NavTools.EXTRA_SIGNUP_CONFIG)
        attemptedFavorite = intent?.extras?.getParcelable(NavTools.EXTRA_ATTEMPTED_FAVORITE)
        attemptedContentType = intent?.extras?.getSerializable(NavTools.EXTRA_ATTEMPTED_FAVORITE_CONTENT_TYPE) as UITools.Content?

        if (savedInstanceState == null) {
            // commitNow adds the form at once, so signupFragment finds it when refreshField runs
            // below; a plain commit would leave the lookup null and the Facebook values unshown.
            supportFragmentManager.beginTransaction()
                    .add(R.id.fragment, SignupFragment.newInstance(), SignupFragment.TAG)
                    .commitNow()
        }

        // A Facebook sign-up starts with what Facebook returned about the user.
        val fbUser: FbUser? = intent?.extras?.getParcelable(NavTools.EXTRA_USER_FB)
        if (fbUser != null) {
            setFieldValue(FieldType.NAME, 0, fbUser.firstName, "")
            setFieldValue(FieldType.NAME, 1, fbUser.lastName, "")
            // An email passed in the intent wins over the one Facebook returned.
            setFieldValue(FieldType.EMAIL, 0, intent?.extras?.getString(NavTools.EXTRA_USER_EMAIL) ?: fbUser.email, "")
            // Facebook gives the birthday as MM/DD/YYYY.
            fbUser.birthday?.split("/")?.takeIf { it.size == 3 }?.forEachIndexed { i, part ->
                setFieldValue(FieldType.BIRTHDAY, i, part, "")
            }
            // Types with no held values are skipped by refreshField.
            FieldType.values().forEach { refreshField(it) }
        }
    }

    fun setFieldValue(type: FieldType, index: Int, text: String?, error: String) {
        // Each type gets three slots on its first write, NAME too though it uses two; an index
        // above 2 throws.
        val slots = fieldValues.getOrPut(type) { arrayOfNulls(3) }
        slots[index] = FieldHolder.Data(text, error)
    }

    /** Shows the held values of one field type in the form. */
    fun refreshField(type: FieldType) {
        fieldValues[type]?.let { signupFragment?.fillField(type, it) }
    }

    override fun onResume() {
        super.onResume()
        attachNavigator()
    }

    override fun onPause() {
        detachNavigator()
        super.onPause()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun showNoService() {
        setLoading(false)
        UITools.zennetraDialog(this, getString(R.string.no_service_title), getString(R.string.no_service_message))
    }

    @Subscribe
    fun onCheckStoreEvent(event: CheckStoreEvent) {
        // The address the form checked is served: the sign-up goes out.
        if (event.isSuccessful) signupFragment?.attemptSignup() else showNoService()
    }

    @Subscribe
    fun onUserEvent(event: UserAuthEvent) {
        // Without the form, the event is ignored and loading is left as it is.
        val fragment = signupFragment ?: return
        val user = App.getInstance().currentUser
        // A successful event with no current user in App falls to the error branch, which then
        // shows errorMessage or the unknown-error text.
        if (event.isSuccessful && user != null) {
            // Fallback used only to label the analytics event.
            val config = signupConfig ?: SignupConfig(SignupConfig.Location.ONBOARD, SignupConfig.SignupType.EMAIL)
            AnalyticsTracker.trackSignupCompleted(this, screenName, config.type, config.location, user.userId, user.isCorporate)
            AnalyticsTracker.trackUserIdDimension(this, user)
            IterableTools.handleUserLogin(user.email ?: "")
            locationPresenter?.let { ZennetraMessagingService.registerDevice(it) }

            val address = fragment.addressInfo
            // In checkout, the address is saved to the account; otherwise it becomes the override
            // address, and the store is resolved from its latitude and longitude.
            if (isInCheckoutFlow()) {
                // Its answer arrives in onUserAddressEvent.
                locationPresenter?.addNewAddress(address)
            } else {
                App.getInstance().setOverrideAddress(address)
                locationPresenter?.resolveStore(address.latitude, address.longitude, false)
            }
        } else {
            setLoading(false)
            val errors = event.error?.errors ?: emptyList()
            for (error in errors) {
                when (error) {
                    // errors is only non-empty when event.error is set, so the !! calls here hold.
                    ZennetraUserError.Error.EMAIL -> fragment.emailError(event.error!!.getFirstErrorMessage(error))
                    ZennetraUserError.Error.PASSWORD -> fragment.passwordError(event.error!!.getFirstErrorMessage(error))
                    else -> UITools.longToast(event.error!!.getFirstErrorMessage(error))
                }
            }
            // The generic message shows only when no per-field errors came back.
            if (errors.isEmpty()) UITools.longToast(event.errorMessage ?: getString(R.string.login_unknown_error))
            fragment.checkFirstError()
        }
    }

    @Subscribe
    fun onUserAddressEvent(event: AddressResponse) {
        if (event.isSuccessful) {
            // The address the server returned, not the typed one, becomes the override.
            App.getInstance().setOverrideAddress(event.address)
            // The cart goes out again for the new address; onCartEvent goes on to checkout.
            locationPresenter?.updateCart(App.getInstance().cart)
        } else {
            setLoading(false)
            UITools.zennetraDialog(this, getString(R.string.alert_dialog), event.errorMessage)
        }
    }

    @Subscribe
    fun onCartEvent(event: OkResponse) {
        setLoading(false)
        if (event.isSuccessful) {
            // buildCheckoutIntent may return null; then no checkout opens, yet the screen still
            // finishes.
            CheckoutNavigator.buildCheckoutIntent(this, CheckoutNavigator.FromState.SIGNUP)?.let { startActivity(it) }
        } else {
            UITools.longToast(event.errorMessage ?: getString(R.string.error_message_generic))
        }
        // Reached on failure too, so a failed cart update still ends sign-up, with only the toast
        // shown.
        setResult(RESULT_OK)
        finish()
    }

    @Subscribe
    fun storeSet(event: StoreListResponse) {
        if (!event.isSuccessful) {
            showNoService()
            return
        }
        val i = Intent(this, MainActivity::class.java)
        // Without a favorite, MainActivity starts a new task and clears the old one, so no earlier
        // screen remains behind it.
        if (attemptedFavorite == null) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        } else {
            i.putExtra(NavTools.EXTRA_ATTEMPTED_FAVORITE, attemptedFavorite)
            i.putExtra(NavTools.EXTRA_ATTEMPTED_FAVORITE_CONTENT_TYPE, attemptedContentType)
        }
        setLoading(false)
        startActivity(i)
        setResult(RESULT_OK)
        finish()
    }
}
