/*
 * Lets the user request a password reset email for an address, optionally prefilled from the
 * launching intent. Submit checks that the field is not empty, turns on the loading state and asks
 * locationPresenter to send the request. The outcome comes back later as an OptionFlags event to
 * the Otto @Subscribe method, which turns loading off and shows either a success toast or an error
 * under the input. showError is the single path for both setting and clearing that error.
 */
package com.zennetra.Zennetra.activities.login

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.ResourceIds
import com.zennetra.Zennetra.activities.BaseActivity
import com.zennetra.Zennetra.analytics.AnalyticsTracker
import com.zennetra.Zennetra.analytics.ForterTracker
import com.zennetra.Zennetra.customviews.BorderedFormLayout
import com.zennetra.Zennetra.events.OptionFlags
import com.zennetra.Zennetra.util.NavTools
import com.zennetra.Zennetra.util.Tools
import com.zennetra.Zennetra.util.UITools
import com.squareup.otto.Subscribe

class ResetPasswordActivity : BaseActivity() {
    /**
     * Only set from the intent extra; the submit path reads the text field instead, so whatever
     * the user typed is what gets sent.
     */
    private var email: String? = null

    override fun getScreenName(): String {
        return "Reset Password"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)

        val toolbar = findViewById<Toolbar>(ResourceIds.resetPasswordToolbar)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar.apply {
                this?.setTitle(R.string.password_reset_title)
                this?.setDisplayHomeAsUpEnabled(true)
            }
        }

        intent?.extras?.apply {
            // Prefill the email field when an email was passed in
            email = getString(NavTools.EXTRA_USER_EMAIL)

            if (Tools.notEmpty(email)) {
                findViewById<EditText>(ResourceIds.resetPasswordEmailInput)?.setText(email)
            }
        }

        findViewById<Button>(ResourceIds.resetPasswordSubmitButton).setOnClickListener(::onSubmitClicked)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        AnalyticsTracker.instance.trackPasswordResetBack(this)
    }

    override fun onPause() {
        // The navigator is detached before the base pause and attached after the base resume, so
        // it is only attached while this activity is in the foreground.
        detachNavigator()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        attachNavigator()
    }

    private fun onSubmitClicked(view: View) {
        val emailField = findViewById<AppCompatEditText>(ResourceIds.resetPasswordEmailInput)
        // Only an empty string is rejected; whitespace-only input is sent as typed.
        if (emailField.text.toString().isEmpty()) {
            showError(getString(R.string.reset_password_email_empty))
        } else {
            showError("")
            requestPasswordReset(emailField.text.toString())
        }
    }

    fun requestPasswordReset(emailAddress: String) {
        // Loading stays on until onPasswordResetEvent turns it off.
        setLoading(true)
        ForterTracker.trackTap("CHANGE_PASSWORD")
        locationPresenter?.requestPasswordReset(emailAddress)
    }

    private fun showError(errorMessage: String) {
        val inputWrapper = findViewById<BorderedFormLayout>(ResourceIds.resetPasswordEmailLayout)
        // Passing "" clears the error; focus still moves to the input either way.
        inputWrapper.setError(errorMessage)
        val input = findViewById<AppCompatEditText>(ResourceIds.resetPasswordEmailInput)
        input.requestFocus()
    }

    @Subscribe
    fun onPasswordResetEvent(event: OptionFlags) {
        setLoading(false)
        // Flags are checked in order, so allowed wins over pending when both are set; hidden and
        // the fallback show the same unknown-error message.
        when {
            event.allowed   -> {
                showError("")

                UITools.longToast(getString(R.string.password_reset_success))
                AnalyticsTracker.instance.trackPasswordResetSubmitted(this@ResetPasswordActivity)
            }
            event.pending   -> {
                showError(getString(R.string.password_reset_email_not_found))
            }
            event.hidden    -> {
                showError(getString(R.string.password_reset_unknown_error))
            }
            else            -> {
                showError(getString(R.string.password_reset_unknown_error))
            }
        }
    }
}
