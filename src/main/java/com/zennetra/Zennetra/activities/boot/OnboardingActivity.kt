/*
 * Runs the onboarding screen: a pager of pages with tabs, plus login and sign-up buttons that open
 * their flows through one shared result launcher. When either flow returns RESULT_OK, onboarding
 * finishes. Each time the screen is created it may show a one-time farewell dialog, driven by
 * remote toggles and a stored shown flag. Page swipes and button taps are sent to Analytics with
 * page numbers shifted to start at 1.
 */
package com.zennetra.Zennetra.activities.boot

import databinding.ActivityOnboardingBinding
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.viewpager2.widget.ViewPager2
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.activities.BaseActivity
import com.zennetra.Zennetra.activities.login.LoginActivity
import com.zennetra.Zennetra.util.NavTools
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import dialogs.FarewellDialog
import com.zennetra.Zennetra.analytics.Analytics

class OnboardingActivity : BaseActivity() {
    private lateinit var binding: ActivityOnboardingBinding

    override fun getScreenName(): String = "Onboarding"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.binding = ActivityOnboardingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val activity = this
        // The launcher is registered here during creation. Both buttons use it, so a RESULT_OK
        // from either the login or the sign-up flow closes onboarding.
        val pendingActivityResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onActivityResult(activity, result)
        }

        binding.run {
            // Setup viewpager
            viewPager.offscreenPageLimit = 2
            // The tracker is registered before the adapter is set, so it sees the first page
            // selection.
            viewPager.registerOnPageChangeCallback(OnPageChangeTracker())
            viewPager.adapter = OnboardingPagerAdapter(supportFragmentManager, lifecycle)

            // Setup tabs
            TabLayoutMediator(tabLayout, viewPager) { tab, position ->
                configureTab(tab, position)
            }.attach()

            // Setup buttons
            loginButton.setOnClickListener { onLoginClicked(activity, pendingActivityResult, it) }
            signUpButton.setOnClickListener { onSignUpClicked(activity, pendingActivityResult, it) }
        }

        // This runs only after the views and listeners are set up, so the dialog opens over a
        // screen that is already complete.
        showFarewellModal()
    }

    private fun showFarewellModal() {
        val remoteConfigModel = App.getInstance().getToggles()
        // Checking the stored flag first means the dialog is shown at most once across launches.
        if(!App.getInstance().isOnboardingFarewellShown()) {
            // Only the exact value "variation" enables the dialog. A null abTests or any other
            // value skips it.
            if(remoteConfigModel.abTests?.enableShutdownOnboardingModal == "variation") {
                val header = remoteConfigModel.onboardingFarewellHeader
                val body = remoteConfigModel.onboardingFarewellBody
                val ctaText = remoteConfigModel.onboardingFarewellCtaText
                val ctaUrl = remoteConfigModel.onboardingFarewellCtaUrl

                // All four texts must be non-blank. If any is missing, the flag stays unset and
                // the check runs again on the next creation.
                if(!header.isNullOrBlank() && !body.isNullOrBlank() && !ctaText.isNullOrBlank() && !ctaUrl.isNullOrBlank()) {
                    // The flag is set before showing, so dismissing the dialog without tapping the
                    // button still counts as shown.
                    App.getInstance().setOnboardingFarewellShown(true)
                    val dialog = FarewellDialog(
                        header = header,
                        body = body,
                        buttonText = ctaText,
                        onButtonClickCallback = {
                            NavTools.openWebPage(activityContext, ctaUrl, false, false)
                        }
                    )
                    dialog.show(supportFragmentManager, FarewellDialog.TAG)
                }
            }
        }
    }

    private fun onActivityResult(activity: OnboardingActivity, result: ActivityResult) {
        // Any other code, such as a cancelled flow, leaves onboarding open.
        if (result.resultCode == Activity.RESULT_OK) {
            activity.finish()
        }
    }

    /**
     * Tabs get no text or icon. The mediator only keeps their selection in step with the pager.
     */
    private fun configureTab(tab: TabLayout.Tab, position: Int) {
        // no-op
    }

    private fun onLoginClicked(
        activity: OnboardingActivity,
        pendingActivityResult: ActivityResultLauncher<Intent>,
        view: View
    ) {
        // currentItem starts at 0, so the first page is reported as step 1.
        Analytics.trackLoginStep(binding.viewPager.currentItem + 1)
        pendingActivityResult.launch(Intent(activity, LoginActivity::class.java))
    }

    private fun onSignUpClicked(
        activity: OnboardingActivity,
        pendingActivityResult: ActivityResultLauncher<Intent>,
        view: View
    ) {
        Analytics.trackSignUpStep(binding.viewPager.currentItem + 1)
        pendingActivityResult.launch(Intent(activity, DeliveryAddressActivityV2::class.java))
    }

    private class OnPageChangeTracker : ViewPager2.OnPageChangeCallback() {
        /**
         * This starts at 1 to match the 1-based numbers. If page 0 is reported as selected first,
         * the event is tracked as 1 to 1.
         */
        private var previousPosition: Int = 1

        override fun onPageSelected(position: Int) {
            val newPosition = position + 1
            Analytics.trackPageChange(previousPosition, newPosition)
            super.onPageSelected(position)
            // This is updated after tracking, so the next swipe reports this page as the one it
            // left.
            previousPosition = newPosition
        }
    }
}
