/*
 * Drives the onboarding slide pager and then the choice of a delivery address. The flow ends
 * either in MainActivity or, when no store serves the address, in AddressComingSoonActivity. The
 * Skip and Next buttons, the back key and onPageSelected move between slides and keep the dots and
 * the seen-onboarding flag in step. Picking an address goes through selectAddress, which asks
 * locationPresenter to resolve stores; the answer arrives in onCheckStoreEvent, which feeds
 * continueOnboarding. The fields address, storesFound, addressConfirmed and stores carry state
 * between these calls, and finishOnboarding hands the address and stores to App before clearing
 * the task.
 */
package com.zennetra.Zennetra.activities.boot

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.activities.address.pickaddress.AddressComingSoonActivity
import com.zennetra.Zennetra.activities.login.LoginActivity
import com.zennetra.Zennetra.activities.main.MainActivity
import com.zennetra.Zennetra.analytics.AnalyticsTracker
import com.zennetra.Zennetra.events.NearbyStoresResponse
import com.zennetra.Zennetra.model.Address
import com.zennetra.Zennetra.model.Store
import com.zennetra.Zennetra.push.ZennetraMessagingService
import com.zennetra.Zennetra.ui.OnboardViewPager
import com.zennetra.Zennetra.util.IterableTools
import com.zennetra.Zennetra.util.NavTools
import com.zennetra.Zennetra.util.StorageTools
import com.zennetra.Zennetra.util.UITools
import com.google.android.gms.maps.model.LatLng
import com.squareup.otto.Subscribe

class OnboardActivity : BaseOnboardActivity(), ViewPager.OnPageChangeListener {
    var address: Address? = null
        private set
    /**
     * Set to true only by a successful store lookup and cleared by clearAddress and selectAddress.
     * While it is false, continueOnboarding starts a lookup instead of finishing.
     */
    private var storesFound = false
    /**
     * True just after selectAddress. The next continueOnboarding call with stores found clears it
     * and stops loading instead of finishing, so a second call is needed to reach
     * finishOnboarding.
     */
    private var addressConfirmed = false
    private var stores: List<Store?> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboard)
        findViewById<OnboardViewPager>(R.id.onboardPager)?.adapter =
            Slides.SlidePagerAdapter(supportFragmentManager)
        findViewById<OnboardViewPager>(R.id.onboardPager)
            ?.setPageTransformer(false, Slides.SlidePageTransformer())
        findViewById<OnboardViewPager>(R.id.onboardPager)?.addOnPageChangeListener(this@OnboardActivity)
        // Skip reports the slide it was pressed on, then jumps straight to the last slide.
        findViewById<TextView>(R.id.onboardSkip)?.setOnClickListener(View.OnClickListener { v: View? ->
            AnalyticsTracker.trackOnboardingSkipToEnd(
                this@OnboardActivity,
                findViewById<OnboardViewPager>(R.id.onboardPager)?.currentItem ?: 0
            )
            goToPage(Slides.slideCount() - 1)
        })
        // Passing null means advance one slide, wrapping from the last slide back to the first.
        findViewById<LinearLayout>(R.id.onboardNext)?.setOnClickListener(View.OnClickListener { v: View? -> goToPage(null) })

        // Use an address that was set prior to onboarding, if any
        address = App.instance.defaultAddressFallback
        // Runs before the seen-onboarding check, so a pending login request opens LoginActivity
        // over the last slide even on a first launch.
        handleLoginRequest()

        // Automatically skip to last screen if user has completed onboarding already
        if (StorageTools.hasSeenOnboarding()) {
            goToPage(Slides.slideCount() - 1)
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
     * The flag is written on every page change, so it is true only while the last slide is
     * selected. Paging back off that slide stores false again, and onCreate then no longer skips
     * ahead.
     */
    override fun onPageSelected(i: Int) {
        updateSlideIndicators(i)
        AnalyticsTracker.trackScreenView(this, "Onboarding Screen " + (i + 1))
        StorageTools.putSeenOnboarding(i == Slides.slideCount() - 1)
    }

    override fun onPageScrolled(i: Int, v: Float, i1: Int) {
        // NA
    }

    override fun onPageScrollStateChanged(i: Int) {
        // NA
    }

    private fun goToPage(page: Int?) {
        if (page != null) {
            findViewById<OnboardViewPager>(R.id.onboardPager)?.currentItem = page
        } else {
            val pager: OnboardViewPager? = findViewById(R.id.onboardPager)
            // If slideCount() is 4, Next from index 3 goes to 0, and Next from index 1 goes to 2.
            if (pager != null && pager.currentItem == Slides.slideCount() - 1) {
                // Skip back to first slide
                pager.currentItem = 0
            } else {
                // Load next slide
                pager!!.currentItem = pager.currentItem + 1
            }
        }
    }

    /**
     * App is updated with the stores and address before MainActivity starts. The new-task and
     * clear-task flags remove this activity and everything under it, so back does not return to
     * onboarding.
     */
    private fun finishOnboarding() {
        // Set cached items in App
        App.instance.updateStores(stores, false)
        App.instance.setOverrideAddress(address)
        App.instance.setOverrideAddressAndPost(address, true)

        locationPresenter?.let { ZennetraMessagingService.updateFirebaseToken(it) }

        AnalyticsTracker.resetZendeskIdentity()

        AnalyticsTracker.trackNewAddressEntry(this, address, true)
        IterableTools.handleGuestBrowse()

        // Continue to proper branch of the app
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
    }

    private fun handleLoginRequest() {
        val intent = App.instance.pendingIntent
        if (intent != null && intent.hasExtra(NavTools.EXTRA_REQUEST_LOGIN)) {
            goToPage(Slides.slideCount() - 1)
            goToLogin()
        }
    }

    private fun openComingSoon(zip: String, latLng: LatLng) {
        val intent = Intent(this, AddressComingSoonActivity::class.java)
        intent.putExtra(NavTools.EXTRA_ADDRESS_ZIP, zip)
        intent.putExtra(NavTools.EXTRA_ADDRESS_LATLNG, latLng)
        startActivity(intent)
    }

    fun clearAddress() {
        address = null
        storesFound = false
    }

    private fun loadStores(address: Address?) {
        // Without valid coordinates no lookup is made and only a generic error toast appears, so
        // storesFound stays false and loading is never turned on.
        if (address != null && address.hasValidLatLng()) {
            setLoading(true)
            locationPresenter?.resolveStore(address.latitude, address.longitude, true)
        } else {
            val errorString = getString(R.string.error_message_generic)
            UITools.shortToast(errorString)
        }
    }

    private fun goToPreviousPage() {
        val pager: OnboardViewPager? = findViewById(R.id.onboardPager)
        // On the first slide, back leaves through the superclass's back handling, since
        // onBackPressed here is overridden to call this method.
        if (pager != null && pager.currentItem == 0) {
            // Call back from first slide
            super.onBackPressed()
        } else {
            // Go back 1 slide
            pager!!.currentItem = pager.currentItem - 1
        }
    }

    private fun updateSlideIndicators(position: Int) {
        // Skip and Next are hidden only on the last slide. Each of the four dots is selected when
        // its slide type's ordinal equals the position.
        if (position != Slides.SlideType.SLIDE_LAST.ordinal) {
            // Show the action buttons on every slide but the last one
            findViewById<TextView>(R.id.onboardSkip)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.onboardNext)?.visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.onboardSkip)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.onboardNext)?.visibility = View.GONE
        }
        Slides.setDotSelected(findViewById<ImageView>(R.id.onboardDot1), position == Slides.SlideType.SLIDE_1.ordinal)
        Slides.setDotSelected(findViewById<ImageView>(R.id.onboardDot2), position == Slides.SlideType.SLIDE_2.ordinal)
        Slides.setDotSelected(findViewById<ImageView>(R.id.onboardDot3), position == Slides.SlideType.SLIDE_3.ordinal)
        Slides.setDotSelected(findViewById<ImageView>(R.id.onboardDot4), position == Slides.SlideType.SLIDE_LAST.ordinal)
    }

    /**
     * Trace after selectAddress: the lookup succeeds, and onCheckStoreEvent calls here with
     * storesFound and addressConfirmed both true. The third branch then clears addressConfirmed
     * and stops loading. A later call finds the stores already loaded and finishes onboarding
     * without a new lookup.
     */
    fun continueOnboarding() {
        if (!storesFound) {
            loadStores(address)
        } else if (!addressConfirmed) {
            finishOnboarding()
        } else {
            addressConfirmed = false
            setLoading(false)
        }
    }

    fun goToLogin() {
        AnalyticsTracker.trackLoginOnboardingOpened(this)
        startActivity(
            Intent(
                this,
                LoginActivity::class.java
            )
        )
    }

    @Subscribe
    fun onCheckStoreEvent(event: NearbyStoresResponse) {
        if (event.isSuccessful) {
            storesFound = true
            stores = event.stores
            continueOnboarding()
        } else {
            // On failure, a missing zip becomes an empty string and missing coordinates become
            // 0,0, because openComingSoon needs non-null values for both extras.
            val zip = if (address?.zip != null) address!!.zip!! else ""
            val latLng = if (address?.coords != null) address!!.coords else LatLng(0.0, 0.0)
            setLoading(false)
            AnalyticsTracker.trackSignupAddressUnserviceable(activityContext!!, getScreenName())
            openComingSoon(zip, latLng)
        }
    }

    fun selectAddress(address: Address?) {
        this.address = address
        App.instance.defaultAddressFallback = address
        // The stores found for an earlier pick are not this address's.
        storesFound = false
        addressConfirmed = true
        loadStores(address)
    }

    override fun onBackPressed() {
        goToPreviousPage()
    }

    override fun getScreenName(): String {
        return "Onboarding"
    }
}
