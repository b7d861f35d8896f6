/*
 * Builds the account tab: it inflates a layout, keeps its views in nullable fields, and then
 * setupViews shows or hides sections based on login state and the App-wide toggles. Row clicks go
 * through one onClick, apart from the privacy-rights row, which gets its own lambda. The
 * privacy-rights row is recomputed on every resume from the current delivery address and the
 * toggles' list of privacy states. Most navigation is deferred through Tools.delayed, and each
 * deferred target checks mActivity again when it runs. Account details is launched for a result so
 * the header can be refreshed when that screen returns RESULT_OK.
 */
package com.zennetra.Zennetra.activities.main.browse

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.AppUrls
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.activities.AccessibilityInfoActivity
import com.zennetra.Zennetra.activities.main.MainActivity
import com.zennetra.Zennetra.activities.main.tabs.BaseFragment
import com.zennetra.Zennetra.activities.profile.AcknowledgmentActivity
import com.zennetra.Zennetra.activities.profile.settings.AccountDetailsActivity
import com.zennetra.Zennetra.activities.profile.settings.AddressListActivity
import com.zennetra.Zennetra.activities.profile.settings.NotificationsActivity
import com.zennetra.Zennetra.activities.profile.settings.PaymentMethodListActivity
import com.zennetra.Zennetra.analytics.AnalyticsTracker
import com.zennetra.Zennetra.api.ZennetraAPI
import com.zennetra.Zennetra.model.PrivacyInfo
import com.zennetra.Zennetra.util.NavTools
import com.zennetra.Zennetra.util.OrderSupportTools
import com.zennetra.Zennetra.util.OrderTools
import com.zennetra.Zennetra.util.StorageTools
import com.zennetra.Zennetra.util.Tools
import com.zennetra.Zennetra.util.UITools
import com.github.florent37.viewtooltip.ViewTooltip
import java.util.Arrays

/**
 * Acts as the click listener for every row registered in setupViews, so one onClick has to tell
 * them apart by view id.
 */
class AccountFragment : BaseFragment(), View.OnClickListener {
    private var scroller: ScrollView? = null
    private var logInButton: Button? = null
    private var logOutButton: Button? = null

    /**
     * userHeader and guestHeader are mutually exclusive; updateLoggedInState always sets one
     * VISIBLE and the other GONE.
     */
    private var userHeader: LinearLayout? = null
    private var userHiText: TextView? = null
    private var userEmailText: TextView? = null
    private var userRewardsText: TextView? = null
    private var guestHeader: LinearLayout? = null

    private var userSubheader: LinearLayout? = null
    private var myOrdersCard: CardView? = null
    private var referralsCard: CardView? = null
    private var healthSafetyResourcesText: TextView? = null

    private var accountDetailsText: TextView? = null
    private var detailsDivider: View? = null
    private var reviewsText: TextView? = null
    private var reviewsDivider: View? = null
    private var addressesText: TextView? = null
    private var addressesDivider: View? = null
    private var billingText: TextView? = null
    private var billingDivider: View? = null
    private var notificationsText: TextView? = null
    private var helpCenterText: TextView? = null
    private var contactCsText: TextView? = null
    private var helpTermsText: TextView? = null
    private var privacyPolicyText: TextView? = null
    private var acknowledgmentsText: TextView? = null
    private var accessibilityText: TextView? = null
    private var adsText: TextView? = null
    private var doNotSellText: TextView? = null

    /**
     * Dividers are hidden and shown together with the row they separate, so no lone separator
     * stays behind when a row is removed.
     */
    private var contactDivider: View? = null
    private var healthSafetyDivider: View? = null
    private var privacyDivider: View? = null
    private var privacyRightsText: TextView? = null

    /**
     * Holds the my-reviews callout only when setupViews created one; it stays null otherwise, so
     * the close calls below are skipped.
     */
    private var toolTip: ViewTooltip.TooltipView? = null

    /**
     * One shared instance, so the exact reference added to the scroller's observer can later be
     * removed in onDestroyView.
     */
    private val scrollChangedListener = ViewTreeObserver.OnScrollChangedListener { dismissToolTip() }

    /**
     * Created with the fragment and handed to OrderSupportTools.contactSupport whenever support is
     * contacted.
     */
    private val zennetraApi = ZennetraAPI()

    ///////////////////////////////////////////////////////////////
    //region -- BaseFragment

    override fun getScreenName() = "Account"

    //endregion

    ///////////////////////////////////////////////////////////////
    //region -- BaseFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set in onCreate, before any view exists, to mark which toolbar mode this fragment uses.
        mToolbarMode = MainActivity.ToolbarMode.ACCOUNT
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.root_fragment_account, container, false)

        // Each lookup can return null when the id is missing from the layout, which is why every
        // field is nullable and later reached with ?.
        scroller = view.findViewById(R.id.account_scroller)
        logInButton = view.findViewById(R.id.account_log_in)
        logOutButton = view.findViewById(R.id.account_log_out)
        userHeader = view.findViewById(R.id.account_header_user)
        userHiText = view.findViewById(R.id.account_header_user_hi)
        userEmailText = view.findViewById(R.id.account_header_user_email)
        userRewardsText = view.findViewById(R.id.account_header_user_rewards)
        guestHeader = view.findViewById(R.id.account_header_guest)
        userSubheader = view.findViewById(R.id.account_subheader_user)
        myOrdersCard = view.findViewById(R.id.account_my_orders)
        referralsCard = view.findViewById(R.id.account_referrals)
        healthSafetyResourcesText = view.findViewById(R.id.account_health_safety_resources)
        accountDetailsText = view.findViewById(R.id.account_details)
        reviewsText = view.findViewById(R.id.account_reviews)
        detailsDivider = view.findViewById(R.id.account_details_divider)
        addressesText = view.findViewById(R.id.account_addresses)
        addressesDivider = view.findViewById(R.id.account_addresses_divider)
        billingText = view.findViewById(R.id.account_billing)
        billingDivider = view.findViewById(R.id.account_billing_divider)
        notificationsText = view.findViewById(R.id.account_notifications)
        helpCenterText = view.findViewById(R.id.account_help_center)
        contactCsText = view.findViewById(R.id.account_contact_cs)
        helpTermsText = view.findViewById(R.id.account_help_terms)
        privacyPolicyText = view.findViewById(R.id.account_help_privacy_policy)
        acknowledgmentsText = view.findViewById(R.id.account_help_acknowledgments)
        accessibilityText = view.findViewById(R.id.account_help_accessibility)
        adsText = view.findViewById(R.id.account_help_ads)
        doNotSellText = view.findViewById(R.id.account_help_do_not_sell)
        privacyDivider = view.findViewById(R.id.account_help_privacy_divider)
        privacyRightsText = view.findViewById(R.id.account_help_privacy_rights)

        contactDivider = view.findViewById(R.id.contact_divider)
        healthSafetyDivider = view.findViewById(R.id.health_safety_divider)

        // Called only after every field is bound, because setupViews and the visibility helpers it
        // calls read those fields.
        setupViews()

        return view
    }

    override fun onPause() {
        // Closed before super.onPause so the callout does not stay on screen while the fragment is
        // not in the foreground.
        toolTip?.close()

        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Re-evaluated on each resume so that a delivery address changed on another screen shows
        // the matching privacy-rights row.
        updatePrivacyRights()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onDestroyView() {
        // isAlive is checked first because calling remove on a ViewTreeObserver that is no longer
        // alive throws IllegalStateException.
        scroller?.viewTreeObserver?.let { if (it.isAlive) it.removeOnScrollChangedListener(scrollChangedListener) }
        // Also removes the listener from the window decor view's observer, with the same aliveness
        // guard.
        activity?.window?.decorView?.viewTreeObserver?.let { if (it.isAlive) it.removeOnScrollChangedListener(scrollChangedListener) }
        super.onDestroyView()
    }

    //endregion

    ///////////////////////////////////////////////////////////////
    //region -- BaseFragment

    override fun isScrolledToTop(): Boolean {
        // canScrollVertically(-1) is true while there is content above, so false means the list is
        // at its top; with no scroller bound it reports false.
        return if (scroller != null) !scroller!!.canScrollVertically(-1) else false
    }

    /**
     * Does nothing when the scroller was not found; otherwise it jumps to, or animates to, offset
     * 0,0.
     */
    override fun scrollToTop(animated: Boolean) {
        if (scroller != null) {
            if (animated) {
                scroller!!.smoothScrollTo(0, 0)
            } else {
                scroller!!.scrollTo(0, 0)
            }
        }
    }

    //endregion

    ///////////////////////////////////////////////////////////////
    //region -- Helper Methods

    private fun setupViews() {
        // Toggles may be null, and every check below treats null as the feature being off: health
        // resources hidden, FAQ label shown, contact row visible.
        val toggles = App.getInstance().toggles

        // Hides or shows the member-only rows and then refreshes the privacy-rights row as part of
        // the same call.
        updateLoggedInState(App.getInstance().isLoggedIn)

        // Any scroll of the list closes the callout, through scrollChangedListener.
        scroller?.viewTreeObserver?.addOnScrollChangedListener(scrollChangedListener)

        logInButton?.setOnClickListener(this)
        logOutButton?.setOnClickListener(this)
        myOrdersCard?.setOnClickListener(this)
        referralsCard?.setOnClickListener(this)

        accountDetailsText?.setOnClickListener(this)
        reviewsText?.setOnClickListener(this)
        addressesText?.setOnClickListener(this)
        billingText?.setOnClickListener(this)
        notificationsText?.setOnClickListener(this)
        helpCenterText?.setOnClickListener(this)
        contactCsText?.setOnClickListener(this)
        helpTermsText?.setOnClickListener(this)
        privacyPolicyText?.setOnClickListener(this)
        acknowledgmentsText?.setOnClickListener(this)
        accessibilityText?.setOnClickListener(this)
        adsText?.setOnClickListener(this)
        doNotSellText?.setOnClickListener(this)

        // Fills the header texts only when a current user exists; for a guest they are left as the
        // layout defines them.
        updateUserInfo()

        // The listener is attached only when a URL is present, and onClick checks the URL again
        // before opening it.
        if (toggles != null && Tools.notEmpty(toggles.healthSafetyArticleUrl)) {
            healthSafetyResourcesText?.setOnClickListener(this)
            healthSafetyResourcesText?.setVisibility(View.VISIBLE)
            healthSafetyDivider?.setVisibility(View.VISIBLE)
        } else {
            healthSafetyResourcesText?.setVisibility(View.GONE)
            healthSafetyDivider?.setVisibility(View.GONE)
        }

        // With native help, the contact row is always hidden; otherwise hideContactUsAccountMenu
        // decides. For example, null toggles give the FAQ label and a visible contact row.
        if (toggles != null && toggles.useNativeZendesk) {
            helpCenterText?.setText(R.string.account_help_center)
            contactCsText?.setVisibility(View.GONE)
            contactDivider?.setVisibility(View.GONE)
        } else {
            helpCenterText?.setText(R.string.account_help_center_faq)

            if (toggles != null && toggles.hideContactUsAccountMenu) {
                contactCsText?.setVisibility(View.GONE)
                contactDivider?.setVisibility(View.GONE)
            } else {
                contactCsText?.setVisibility(View.VISIBLE)
                contactDivider?.setVisibility(View.VISIBLE)
            }
        }

        // Show the "my reviews" tip once to users with completed orders
        mActivity?.let {
            val user = App.getInstance().currentUser
            // A null user counts as zero completed orders, so guests and users with no completed
            // orders never get the tip.
            if ((user?.numCompletedOrders ?: 0) > 0) {
                val callout = Tools.Callout.ACCOUNT_MY_REVIEWS
                if (!StorageTools.hasShownCallout(callout)) {
                    toolTip = UITools.createToolTip(it, reviewsText, ViewTooltip.ALIGN.CENTER, ViewTooltip.Position.BOTTOM, getString(R.string.tip_my_reviews))

                    // The callout is marked as shown as soon as it is created, so it appears at
                    // most once even if it is dismissed without being read.
                    StorageTools.putShownCallout(callout, true)
                }
            }
        }
    }

    private fun dismissToolTip() {
        toolTip?.close()
    }

    /**
     * Runs during setup and again when account details returns RESULT_OK; with no current user it
     * changes nothing.
     */
    private fun updateUserInfo() {
        val user = App.getInstance().currentUser
        if (user != null) {
            userHiText?.text = getString(R.string.account_user_hi, user.firstName)
            userEmailText?.text = getString(R.string.account_user_email, user.email)
            userRewardsText?.text = getString(R.string.account_user_rewards, user.remainingRewards)
        }
    }

    private fun showLogoutDialog() {
        // Shows no dialog without a current user, because the dialog body is built from the user's
        // first name.
        val user = App.getInstance().currentUser ?: return
        mActivity?.let {
            UITools.zennetraDialogTwo(
                it,
                getString(R.string.account_logout_warning_title),
                getString(R.string.account_logout_warning_body, user.firstName),
                getString(R.string.account_logout_warning_confirm),
                {
                    // Only the confirm action logs out; the cancel button is given no action.
                    logOut()
                },
                getString(R.string.account_logout_warning_cancel),
                null,
                null
            )
        }
    }

    /**
     * A single flag drives every member-only row: true shows them and hides the guest header, and
     * false does the reverse.
     */
    private fun updateLoggedInState(loggedIn: Boolean) {
        guestHeader?.visibility = if (loggedIn) View.GONE else View.VISIBLE
        userHeader?.visibility = if (loggedIn) View.VISIBLE else View.GONE
        userSubheader?.visibility = if (loggedIn) View.VISIBLE else View.GONE
        accountDetailsText?.visibility = if (loggedIn) View.VISIBLE else View.GONE
        detailsDivider?.visibility = if (loggedIn) View.VISIBLE else View.GONE
        reviewsText?.visibility = if (loggedIn) View.VISIBLE else View.GONE
        reviewsDivider?.visibility = if (loggedIn) View.VISIBLE else View.GONE
        addressesText?.visibility = if (loggedIn) View.VISIBLE else View.GONE
        addressesDivider?.visibility = if (loggedIn) View.VISIBLE else View.GONE
        billingText?.visibility = if (loggedIn) View.VISIBLE else View.GONE
        billingDivider?.visibility = if (loggedIn) View.VISIBLE else View.GONE
        logOutButton?.visibility = if (loggedIn) View.VISIBLE else View.GONE
        // The privacy row depends on the delivery address, not on login, but it is refreshed here
        // so every visibility pass includes it.
        updatePrivacyRights()
    }

    private fun updatePrivacyRights() {
        val toggles = App.getInstance().toggles

        if (toggles != null) {
            // The spread operator passes the toggles' array elements to Arrays.asList, turning
            // them into the List the lookup expects.
            val states = Arrays.asList(*toggles.privacyStatesInfo)
            val info = findPrivacyInfoForState(states)

            if (info != null) {
                showPrivacyRights(info)
            } else {
                hidePrivacyRights()
            }
        } else {
            hidePrivacyRights()
        }
    }

    private fun findPrivacyInfoForState(states: List<PrivacyInfo>): PrivacyInfo? {
        // With no delivery address there is no state to match, so the caller hides the row.
        val address = App.getInstance().deliveryAddress ?: return null
        val addressState = address.state

        if (addressState != null) {
            // Returns the first entry whose state equals the address state. For example, address
            // state B with entries [A, B, B] returns the second entry; no match, or a null address
            // state, returns null.
            for (info in states) {
                if (addressState == info.state) {
                    return info
                }
            }
        }

        return null
    }

    private fun showPrivacyRights(info: PrivacyInfo) {
        privacyRightsText?.text = info.text
        // The lambda captures this info, so each later call replaces the listener with the entry
        // for the current state.
        privacyRightsText?.setOnClickListener { view -> openPrivacyRights(info, view) }

        privacyDivider?.visibility = View.VISIBLE
        privacyRightsText?.visibility = View.VISIBLE
    }

    private fun hidePrivacyRights() {
        privacyDivider?.visibility = View.GONE
        privacyRightsText?.visibility = View.GONE

        // Clears both text and listener so a hidden row keeps no link left over from a previous
        // state.
        privacyRightsText?.text = ""
        privacyRightsText?.setOnClickListener(null)
    }

    //endregion

    //region -- Navigation Logic

    private fun scheduleHelpCenter() {
        // Deferred through Tools.delayed; openHelpCenter checks mActivity when it runs, since the
        // fragment may have been detached by then.
        Tools.delayed({
                          openHelpCenter()
                      })
    }

    private fun openHelpCenter() {
        mActivity?.let {
            OrderSupportTools.goToHelpCenter(it)
        }
    }

    /**
     * A public entry point that defers the launch in the same way as the private schedule methods.
     */
    fun openAccountDetails() {
        Tools.delayed({
                          openAccountDetailsNow()
                      })
    }

    private fun openAccountDetailsNow() {
        val intent = Intent(mActivity, AccountDetailsActivity::class.java)
        // Request code 42 is the one onActivityResult matches in order to refresh the header.
        startActivityForResult(intent, 42)
    }

    private fun scheduleContactSupport() {
        Tools.delayed({
                          contactSupport()
                      })
    }

    private fun contactSupport() {
        // Stays null when no delivery address is set, in which case the support call receives a
        // null address.
        var address: String? = null

        val deliveryAddress = App.getInstance().deliveryAddress
        if (deliveryAddress != null) {
            address = deliveryAddress.formattedFullAddress
        }

        mActivity?.let {
            OrderSupportTools.contactSupport(it, null, null, address, zennetraAPI = zennetraApi)
        }
    }

    fun scheduleAddresses() {
        Tools.delayed({
                          openAddresses()
                      })
    }

    private fun openAddresses() {
        val intent = Intent(mActivity, AddressListActivity::class.java)
        // Marks the address list as opened from the Account screen.
        intent.putExtra(NavTools.EXTRA_CONTENT_SOURCE, "Account")
        startActivity(intent)
    }

    /**
     * A public entry point; the launch runs later through Tools.delayed.
     */
    fun scheduleLaunchPaymentMethods() {
        Tools.delayed({
                          launchPaymentMethods()
                      })
    }

    private fun launchPaymentMethods() {
        // Starts the activity without checking mActivity first, unlike most other targets in this
        // region.
        startActivity(Intent(mActivity, PaymentMethodListActivity::class.java))
    }

    /**
     * Pushes a fragment onto the main activity instead of starting a new Activity; it does nothing
     * when the fragment is detached.
     */
    fun openProfile() {
        mActivity?.pushFragment(MyReviewsFragment.newInstance())
    }

    //endregion

    ///////////////////////////////////////////////////////////////
    //region -- UI Logic

    override fun onClick(v: View) {
        // The activity is read once, so every branch sees the same reference even if the fragment
        // detaches during the click.
        val id = v.id
        val activity = mActivity

        // Each branch compares the clicked id with a field's id. A field whose view was not found
        // yields null and never matches. Branches other than those wrapped in `if (activity !=
        // null)` send no analytics, and their open methods check mActivity themselves.
        if (logInButton?.id == id) {
            if (activity != null) {
                AnalyticsTracker.trackAccountLogin(activity)
                activity.openLogin()
            }
        } else if (logOutButton?.id == id) {
            showLogoutDialog()
        } else if (myOrdersCard?.id == id) {
            if (activity != null) {
                AnalyticsTracker.trackOrderHistoryOpened(activity)
                activity.openOrderHistory(OrderTools.ORDER_STATUSES_ALL)
            }
        } else if (referralsCard?.id == id) {
            if (activity != null) {
                AnalyticsTracker.trackReferFriendOpened(activity)
                activity.openReferral()
            }
        } else if (healthSafetyResourcesText?.id == id) {
            if (activity != null) {
                // Analytics is sent even when the URL check below fails and nothing opens.
                AnalyticsTracker.trackAccountAlcoholSupport(activity)

                val toggles = App.getInstance().toggles
                if (toggles != null && Tools.notEmpty(toggles.healthSafetyArticleUrl)) {
                    // The !! relies on the notEmpty check just above it.
                    NavTools.openWebPage(activity, toggles.healthSafetyArticleUrl!!, inApp = false, advanced = false)
                }
            }
        } else if (accountDetailsText?.id == id) {
            if (activity != null) {
                AnalyticsTracker.trackAccountDetails(activity)
                openAccountDetails()
            }
        } else if (reviewsText?.id == id) {
            if (activity != null) {
                AnalyticsTracker.trackMyReviewsOpened(activity)
                openProfile()
            }
        } else if (addressesText?.id == id) {
            if (activity != null) {
                AnalyticsTracker.trackAddressBook(activity)
                scheduleAddresses()
            }
        } else if (billingText?.id == id) {
            if (activity != null) {
                AnalyticsTracker.trackPaymentMethodsOpened(activity)
                scheduleLaunchPaymentMethods()
            }
        } else if (notificationsText?.id == id) {
            if (activity != null) {
                AnalyticsTracker.trackAccountNotificationsOpened(activity)
                Tools.delayed({ openNotifications() })
            }
        } else if (helpCenterText?.id == id) {
            if (activity != null) {
                AnalyticsTracker.trackAccountHelpCenter(activity)
                scheduleHelpCenter()
            }
        } else if (contactCsText?.id == id) {
            if (activity != null) {
                AnalyticsTracker.trackContactCs(activity)
                scheduleContactSupport()
            }
        } else if (helpTermsText?.id == id) {
            if (activity != null) {
                AnalyticsTracker.trackTermsOpened(activity)
                Tools.delayed({ openTerms() })
            }
        } else if (privacyPolicyText?.id == id) {
            if (activity != null) {
                AnalyticsTracker.trackPrivacyPolicyOpened(activity)
                Tools.delayed({ openPrivacyPolicy() })
            }
        } else if (acknowledgmentsText?.id == id) {
            Tools.delayed({ openAcknowledgments() })
        } else if (accessibilityText?.id == id) {
            Tools.delayed({ openAccessibilityInfo() })
        } else if (adsText?.id == id) {
            Tools.delayed({ openInterestBasedAds() })
        } else if (doNotSellText?.id == id) {
            Tools.delayed({ openDoNotSellForm() })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only an OK result from the details screen refreshes the header; a cancelled result or
        // any other request code leaves it unchanged.
        if (requestCode == 42 && resultCode == Activity.RESULT_OK) {
            updateUserInfo()
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun logOut() {
        // Leaves both logging out and restarting to the activity; nothing happens when the
        // fragment is detached.
        val activity = mActivity ?: return
        activity.logOutAndRestart()
    }

    private fun openTerms() {
        val activity = mActivity ?: return
        // Opens with inApp = true, unlike the health article and the do-not-sell form, which pass
        // inApp = false.
        NavTools.openWebPage(activity, AppUrls.WEB_TERMS(), inApp = true, advanced = false)
    }

    private fun openPrivacyPolicy() {
        mActivity?.let {
            NavTools.openWebPage(
                it,
                AppUrls.WEB_PRIVACY(), inApp = true, advanced = false
            )
        }
    }

    private fun openAcknowledgments() {
        // Checked up front so no Intent is built with a null context.
        if (mActivity == null) {
            return
        }
        val intent = Intent(mActivity, AcknowledgmentActivity::class.java)
        startActivity(intent)
    }

    private fun openAccessibilityInfo() {
        if (mActivity == null) {
            return
        }
        val intent = Intent(mActivity, AccessibilityInfoActivity::class.java)
        startActivity(intent)
    }

    private fun openInterestBasedAds() {
        mActivity?.let {
            NavTools.openWebPage(it, NavTools.URL_INTEREST_BASED_ADS, inApp = true, advanced = false)
        }
    }

    private fun openDoNotSellForm() {
        val url = "https://privacyportal.onetrust.com/webform/ONETRUST_TENANT_ID/ONETRUST_WEBFORM_ID"
        mActivity?.let {
            // Passes inApp = false, like the health-safety article.
            NavTools.openWebPage(it, url, inApp = false, advanced = false)
        }
    }

    private fun openNotifications() {
        // Same guard as the other Intent-based launches: nothing happens while detached.
        if (mActivity == null) return
        val intent = Intent(mActivity, NotificationsActivity::class.java)
        startActivity(intent)
    }

    private fun openPrivacyRights(info: PrivacyInfo, view: View) {
        if (mActivity != null && info.url != null) {
            // Appends a label query to the configured URL; for example, a url of base/rights opens
            // base/rights?label=android, and a null url makes the click do nothing.
            NavTools.openWebPage(mActivity!!, "${info.url}?label=android", inApp = true, advanced = false)
        }
    }

    //endregion

    ///////////////////////////////////////////////////////////////
    //region -- companion object

    companion object {
        private val TAG = AccountFragment::class.java.name

        /**
         * A factory that takes no arguments; the fragment reads nothing from an arguments Bundle.
         */
        fun newInstance(): AccountFragment {
            return AccountFragment()
        }
    }

    //endregion
}
