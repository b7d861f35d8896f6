/*
 * Shows a full-screen startup error with two buttons, choosing their text and actions from the
 * ErrorType and the captured link passed in the intent. REBOOT_REQUIRED leads to
 * showForcedUpgrade, whose action button opens the Play Store. Any other value, including a
 * missing one, leads to showDefaultError, whose button restarts the app. Both paths then call
 * setupPrimaryButton for the link button and make the title, body and both buttons visible.
 */
package com.zennetra.Zennetra.activities.boot

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.activities.BaseActivity
import com.zennetra.Zennetra.model.TogglesModel
import com.zennetra.Zennetra.util.NavTools

class SplashErrorActivity : BaseActivity() {
    var capturedLink: String? = null
        private set
    private var errorType: ErrorType? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.error_splash)
        // A missing extra leaves errorType null, which onCreate handles the same way as DEFAULT.
        errorType = intent?.getSerializableExtra(NavTools.EXTRA_SPLASH_ERROR) as ErrorType?
        capturedLink = intent?.getStringExtra(NavTools.EXTRA_CAPTURED_LINK)
        if (errorType == ErrorType.REBOOT_REQUIRED) {
            showForcedUpgrade()
        } else {
            showDefaultError()
        }
    }

    // Helpers
    private fun setupPrimaryButton() {
        // The captured link is reopened in the app only when isStorefrontLink accepts it; any
        // other link, or no link, is replaced by the storefront site. Both choices finish this
        // activity after opening the page.
        if (capturedLink != null && isStorefrontLink(capturedLink!!)) {
            findViewById<Button>(R.id.errorSplashLinkButton)?.text = getString(R.string.error_splash_captured_link_button)
            findViewById<Button>(R.id.errorSplashLinkButton)?.setOnClickListener {
                NavTools.openWebPage(this, capturedLink!!, inApp = true, advanced = false)
                finish()
            }
        } else {
            findViewById<Button>(R.id.errorSplashLinkButton)?.text = getString(R.string.error_splash_website_button)
            findViewById<Button>(R.id.errorSplashLinkButton)?.setOnClickListener {
                NavTools.openWebPage(this, "storefront.example", inApp = true, advanced = false)
                finish()
            }
        }
    }

    private fun isStorefrontLink(link: String): Boolean {
        if (link.contains('\\')) return false
        val uri = Uri.parse(if (link.contains("://")) link else "https://$link")
        val scheme = uri.scheme ?: return false
        if (!scheme.equals("http", true) && !scheme.equals("https", true)) return false
        val host = uri.host ?: return false
        return host.equals("storefront.example", true) || host.endsWith(".storefront.example", true)
    }

    private fun showForcedUpgrade() {
        // Generate data for the upgrade view
        val model: TogglesModel? = App.instance.getToggles()
        // Only the upgrade copy is checked. When it is non-empty, both title and copy come from
        // the toggles model; otherwise both come from string resources, including when no toggles
        // model exists.
        val hasUpgradeCopy = model?.forcedUpgradeCopy?.isNotEmpty() == true
        val title = if (hasUpgradeCopy) model!!.forcedUpgradeTitle else getString(R.string.error_splash_title)
        val copy = if (hasUpgradeCopy) model!!.forcedUpgradeCopy else getString(R.string.error_splash_reboot_body)

        findViewById<TextView>(R.id.errorSplashTitle)?.text = title
        findViewById<TextView>(R.id.errorSplashBody)?.text = copy

        // Setup the action button
        findViewById<Button>(R.id.errorSplashActionButton)?.text = getString(R.string.error_splash_upgrade)
        findViewById<Button>(R.id.errorSplashActionButton)?.setOnClickListener {
            NavTools.goToPlayStore(it.context)
            finish()
        }

        setupPrimaryButton()

        // Show views
        findViewById<TextView>(R.id.errorSplashTitle)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.errorSplashBody)?.visibility = View.VISIBLE
        findViewById<Button>(R.id.errorSplashActionButton)?.visibility = View.VISIBLE
        findViewById<Button>(R.id.errorSplashLinkButton)?.visibility = View.VISIBLE
    }

    private fun showDefaultError() {
        // Generate data for the error views
        val title = getString(R.string.error_splash_title)
        val copy = getString(R.string.error_splash_body)

        // Transfer data to views
        findViewById<TextView>(R.id.errorSplashTitle)?.text = title
        findViewById<TextView>(R.id.errorSplashBody)?.text = copy

        // Setup the action button
        findViewById<Button>(R.id.errorSplashActionButton)?.text = getString(R.string.error_splash_reboot_button)
        // Unlike the upgrade button, this button does not call finish after acting.
        findViewById<Button>(R.id.errorSplashActionButton)?.setOnClickListener {
            NavTools.rebootApp(it.context)
        }

        setupPrimaryButton()

        // Show views
        findViewById<TextView>(R.id.errorSplashTitle)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.errorSplashBody)?.visibility = View.VISIBLE
        findViewById<Button>(R.id.errorSplashActionButton)?.visibility = View.VISIBLE
        findViewById<Button>(R.id.errorSplashLinkButton)?.visibility = View.VISIBLE
    }

    enum class ErrorType {
        DEFAULT, REBOOT_REQUIRED
    }
}
