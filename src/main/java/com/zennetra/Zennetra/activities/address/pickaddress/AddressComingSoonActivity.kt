/*
 * Collects an email from a user whose address has no delivery service and submits it as a
 * prospect, together with the zip and coordinates received in the launching intent. setupContent
 * reads those extras and adds AddressComingSoonFragment, prefilled when an email was passed. The
 * fragment calls submitEmail, which turns loading on and asks locationPresenter to create the
 * prospect. The result comes back through onProspectEvent, which turns loading off and either
 * confirms and closes the screen or shows the failure.
 */
package com.zennetra.Zennetra.activities.address.pickaddress

import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.zennetra.Zennetra.FeatureFlags
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.activities.BaseActivity
import com.zennetra.Zennetra.events.ProspectEvent
import com.zennetra.Zennetra.util.NavTools
import com.zennetra.Zennetra.util.Tools
import com.zennetra.Zennetra.util.UITools
import com.google.android.gms.maps.model.LatLng
import com.squareup.otto.Subscribe

/**
 * Activity shown when users attempt to onboard with an address
 * without delivery service.
 */
class AddressComingSoonActivity : BaseActivity() {

    private var zip: String? = null
    private var email: String? = null
    private var latLng: LatLng? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When logoutUnlessSplash returns true, no layout or fragment is created, so the extras
        // are never read.
        if (!logoutUnlessSplash()) {
            setupContent(savedInstanceState)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        UITools.setupMenu(this, menu, R.menu.menu_coming_soon, 16)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            // Opens the delivery maps page in an external browser rather than inside the app.
            R.id.action_maps -> {
                val url = getString(R.string.zennetra_delivery_maps_url)
                NavTools.openWebPage(this, url, inApp = false, advanced = false)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        attachNavigator()
    }

    override fun onPause() {
        detachNavigator()
        super.onPause()
    }

    /**
     * Both outcomes first turn off the loading state that submitEmail turned on. On success the
     * screen stays open only while FeatureFlags.keepComingSoonOpen is set. On failure the message
     * goes inline onto the email field if the fragment sits in the R.id.fragment container, and
     * otherwise falls back to a long toast.
     */
    @Subscribe
    fun onProspectEvent(event: ProspectEvent) {
        setLoading(false)
        if (event.isSuccessful) {
            val successString = getString(R.string.no_service_prospect_success)
            UITools.longToast(successString)
            if (!FeatureFlags.keepComingSoonOpen) {
                finish()
            }
        } else {
            val fragment = supportFragmentManager.findFragmentById(R.id.fragment) as AddressComingSoonFragment?
            if (fragment != null) {
                // Fragment has been set up, display the error
                val failureString = getString(R.string.no_service_prospect_failure)
                fragment.flagEmailAsError(failureString)
            } else {
                val failureString = getString(R.string.no_service_prospect_failure)
                UITools.longToast(failureString)
            }
        }
    }

    /**
     * zip and latLng come from the extras read in setupContent and are null if the caller did not
     * supply them.
     */
    fun submitEmail(email: String) {
        setLoading(true)
        Log.d(TAG, "submit email: $email")
        locationPresenter?.createProspect(email, zip, latLng)
    }

    // Helpers
    private fun setupContent(savedInstanceState: Bundle?) {
        // setupContent requires the launching intent to carry extras, because they are read with a
        // non-null assertion that throws when there are none.
        setContentView(R.layout.activity_coming_soon)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.apply {
            title = ""
            setDisplayHomeAsUpEnabled(true)
        }

        // Populate bundle data
        val bundle = intent.extras!!
        zip = bundle.getString(NavTools.EXTRA_ADDRESS_ZIP)
        email = bundle.getString(NavTools.EXTRA_USER_EMAIL)
        latLng = bundle.getParcelable(NavTools.EXTRA_ADDRESS_LATLNG)

        // OnboardActivity.openComingSoon passes only zip and coordinates, so email is null on that
        // path and the fragment starts empty.
        if (Tools.notEmpty(email)) {
            // User already has email saved
            val fragment = AddressComingSoonFragment.newInstance(email)
            supportFragmentManager.beginTransaction().add(R.id.fragment, fragment, FRAGMENT_TAG).commit()
        } else {
            val fragment = AddressComingSoonFragment.newInstance()
            supportFragmentManager.beginTransaction().add(R.id.fragment, fragment, FRAGMENT_TAG).commit()
        }
    }

    override fun getScreenName() = "Coming Soon"

    companion object {
        private val TAG = AddressComingSoonActivity::class.java.canonicalName

        private const val FRAGMENT_TAG = "coming_soon_frag"
    }
}
