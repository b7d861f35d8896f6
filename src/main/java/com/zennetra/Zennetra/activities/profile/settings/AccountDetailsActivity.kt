/*
 * Lets the signed-in user edit their name, phone, email and birthday, and submits the changes to
 * the API. populateForm wires the buttons and the phone formatter, then fills the fields from
 * App.instance.currentUser and caches the birthday parts as strings. showBirthdayPicker updates
 * those cached parts and the birthday text. submitChanges validates the text fields, then sends
 * the cached birthday as year-month-day together with the field values. saveCallback handles the
 * reply on the UI thread: success finishes with RESULT_OK, and failure maps server field errors
 * onto the matching form fields.
 */
package com.zennetra.Zennetra.activities.profile.settings

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.telephony.PhoneNumberFormattingTextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.DatePicker
import android.widget.TextView
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.activities.BaseActivity
import com.zennetra.Zennetra.analytics.AnalyticsTracker
import com.zennetra.Zennetra.analytics.ForterTracker
import com.zennetra.Zennetra.api.ZennetraAPI
import com.zennetra.Zennetra.customviews.BorderedFormLayout
import com.zennetra.Zennetra.model.ZennetraUserError
import com.zennetra.Zennetra.model.User
import com.zennetra.Zennetra.util.Tools
import com.zennetra.Zennetra.util.UITools
import com.google.android.material.textfield.TextInputEditText
import java.text.DecimalFormat
import java.util.Calendar

/**
 * Edit profile
 */
class AccountDetailsActivity : BaseActivity() {
    /**
     * These three are assigned only in populateForm, and only when App.instance.currentUser is non-null.
     * Reading them before that throws UninitializedPropertyAccessException.
     */
    private lateinit var cachedMonth: String
    private lateinit var cachedDay: String
    private lateinit var cachedYear: String

    private val className = AccountDetailsActivity::class.java.name

    /**
     * Both branches switch to the UI thread because they touch views. Each one calls
     * setLoading(false) first, so loading ends whatever the outcome.
     */
    private val saveCallback: ZennetraAPI.RequestCallback<User> = ZennetraAPI.RequestCallback(
        { result ->
            runOnUiThread {
                setLoading(false)
                val message = getString(R.string.account_details_saved_changes)
                UITools.shortToast(message)
                // Finishing with RESULT_OK lets the caller tell a saved edit from a cancel.
                setResultOkAndFinish()
            }
        },
        { error ->
            runOnUiThread {
                setLoading(false)
                // Each field error is shown on its matching form field, and error kinds without a
                // field are ignored. When there is no zennetraUserError at all, a generic toast is
                // shown.
                error?.zennetraUserError?.also { userError ->
                    for (fieldError in userError.errors) {
                        when (fieldError) {
                            ZennetraUserError.Error.FIRST_NAME -> {
                                findViewById<BorderedFormLayout>(R.id.text_field_first_name)
                                    ?.error = userError.getFirstErrorMessage(fieldError)
                            }
                            ZennetraUserError.Error.LAST_NAME -> {
                                findViewById<BorderedFormLayout>(R.id.text_field_last_name)
                                    ?.error = userError.getFirstErrorMessage(fieldError)
                            }
                            ZennetraUserError.Error.BIRTHDAY -> {
                                findViewById<BorderedFormLayout>(R.id.text_field_birthday)
                                    ?.error = userError.getFirstErrorMessage(fieldError)
                            }
                            ZennetraUserError.Error.EMAIL -> {
                                findViewById<BorderedFormLayout>(R.id.text_field_email)
                                    ?.error = userError.getFirstErrorMessage(fieldError)
                            }
                            else -> {
                            }
                        }
                    }
                }
                    ?: run {
                        val message = getString(R.string.account_details_error_unknown)
                        UITools.shortToast(message)
                    }
            }
        }
    )

    override fun onBackPressed() {
        // The cancel is recorded after super.onBackPressed. This path also runs from the toolbar's
        // home button, through cancelAndExit.
        super.onBackPressed()
        AnalyticsTracker.trackAccountDetailsCancel(this)
        UITools.hideKeyboard(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_details)

        populateForm()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        UITools.setupMenu(
            this, menu, R.menu.menu_account_details,
            16
        )
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Falls through to super after submitting; only the home item returns true directly.
            R.id.menu_account_details_apply -> submitChanges()
            android.R.id.home -> {
                cancelAndExit()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun getScreenName() = "Account Details"

    private fun submitChanges() {
        // Logged on every apply tap, before validation, so failed attempts are counted too.
        AnalyticsTracker.trackAccountDetailsUpdate(activityContext)

        // Every check runs even after one fails, so all invalid fields show their errors at once
        // before valid decides whether to submit.
        var valid = true
        // Old messages are cleared first, so fields fixed since the last attempt lose their
        // errors.
        clearFieldErrors()

        val firstName = findViewById<TextInputEditText>(R.id.input_edit_first_name)?.text.toString()
        val lastName = findViewById<TextInputEditText>(R.id.input_edit_last_name)?.text.toString()
        val phone = findViewById<TextInputEditText>(R.id.input_edit_phone)?.text.toString()
        val email = findViewById<TextInputEditText>(R.id.input_edit_email)?.text.toString()

        if (firstName.isEmpty()) {
            findViewById<BorderedFormLayout>(R.id.text_field_first_name)?.error = getString(R.string.field_error_required)
            valid = false
        }
        if (lastName.isEmpty()) {
            findViewById<BorderedFormLayout>(R.id.text_field_last_name).error = getString(R.string.field_error_required)
            valid = false
        }

        if (!Tools.notEmpty(phone)) {
            findViewById<BorderedFormLayout>(R.id.text_field_phone).error = getString(R.string.field_error_required)
            valid = false
        } else if (Tools.countDigits(phone) < 10) {
            findViewById<BorderedFormLayout>(R.id.text_field_phone).error = getString(R.string.field_error_phone_length)
            valid = false
        }

        if (email.isEmpty()) {
            findViewById<BorderedFormLayout>(R.id.text_field_email)?.error = getString(R.string.account_details_empty_email)
            valid = false
        }
        if (!Tools.notEmpty(email)) {
            findViewById<BorderedFormLayout>(R.id.text_field_email).error = getString(R.string.field_error_required)
            valid = false
        } else if (!email.contains("@") || !email.contains(".")) {
            findViewById<BorderedFormLayout>(R.id.text_field_email).error = getString(R.string.field_error_email_missing)
            valid = false
        }

        if (valid) {
            // Only a fully valid form reaches the request, and either branch of saveCallback turns
            // loading off again.
            setLoading(true)
            ForterTracker.trackTap("EDIT_ACCOUNT_INFO")
            zennetraApi?.apply {
                // Joins the cached parts as year-month-day; after picking 5 March 1990 this gives
                // "1990-03-05".
                val birthday = "$cachedYear-$cachedMonth-$cachedDay"
                updateUserInfo(birthday, email, firstName, lastName, phone, callback = this@AccountDetailsActivity.saveCallback)
            }
        }
    }

    private fun cancelAndExit() {
        // The canceled result is set before onBackPressed, which logs the cancel and hides the
        // keyboard.
        setResult(Activity.RESULT_CANCELED)
        onBackPressed()
    }

    private fun openChangePassword() {
        // Started without waiting for a result, so this form is not refilled when the password
        // screen returns.
        AnalyticsTracker.trackChangePassword(this)
        val changePasswordIntent = Intent(this, ChangePasswordActivity::class.java)
        startActivity(changePasswordIntent)
    }

    private fun clearFieldErrors() {
        // Each field is reset to an empty message, including birthday, which submitChanges itself
        // never sets.
        findViewById<BorderedFormLayout>(R.id.text_field_first_name)?.error = ""
        findViewById<BorderedFormLayout>(R.id.text_field_last_name)?.error = ""
        findViewById<BorderedFormLayout>(R.id.text_field_phone)?.error = ""
        findViewById<BorderedFormLayout>(R.id.text_field_email)?.error = ""
        findViewById<BorderedFormLayout>(R.id.text_field_birthday)?.error = ""
    }

    private fun setResultOkAndFinish() {
        // Used only by the success branch of saveCallback; the cancel paths set RESULT_CANCELED
        // instead.
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun populateForm() {
        setSupportActionBar(findViewById(R.id.toolbar))

        findViewById<TextView>(R.id.button_change_password)?.setOnClickListener { v -> onChangePasswordClick(v) }
        // Formats the phone number as the user types.
        findViewById<TextInputEditText>(R.id.input_edit_phone)?.addTextChangedListener(PhoneNumberFormattingTextWatcher())
        findViewById<View>(R.id.button_birthday)?.setOnClickListener { v -> showBirthdayPicker(v) }

        App.instance.currentUser?.apply {
            findViewById<TextInputEditText>(R.id.input_edit_first_name)?.setText(firstName)
            findViewById<TextInputEditText>(R.id.input_edit_last_name)?.setText(lastName)
            findViewById<TextInputEditText>(R.id.input_edit_phone)?.setText(phone)
            findViewById<TextInputEditText>(R.id.input_edit_email)?.setText(email)

            // Read once here; showBirthdayPicker seeds the dialog from these values and
            // submitChanges sends them.
            cachedMonth = getBirthdayMonth()
            cachedDay = getBirthdayDay()
            cachedYear = getBirthdayYear()

            // Displayed as month/day/year, while submitChanges sends the same parts as
            // year-month-day.
            var birthdayStr: String = cachedMonth + "/" + cachedDay + "/" + cachedYear
            findViewById<TextInputEditText>(R.id.input_edit_birthday)?.setText(birthdayStr)

        }
    }

    private fun onChangePasswordClick(v: View) {
        openChangePassword()
    }

    private fun showBirthdayPicker(view: View) {
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)

        // The picker's month is zero-based, so a cached "03" becomes 2. When Tools.notEmpty
        // rejects a part, the picker falls back to January, day 1 or the current year.
        val month = if (Tools.notEmpty(cachedMonth)) cachedMonth.toInt() - 1 else 0
        var day = if (Tools.notEmpty(cachedDay)) cachedDay.toInt() else 1
        var selectedYear = if (Tools.notEmpty(cachedYear)) cachedYear.toInt() else year

        val picker = DatePickerDialog(
            activityContext, R.style.CalendarDialogTheme, { datePicker: DatePicker, y: Int, m: Int, d: Int ->
                cachedMonth = DecimalFormat("00").format(m + 1)
                cachedDay = DecimalFormat("00").format(d)
                cachedYear = DecimalFormat("0000").format(y)
                var birthdayStr: String = cachedMonth + "/" + cachedDay + "/" + cachedYear
                findViewById<TextInputEditText>(R.id.input_edit_birthday)?.setText(birthdayStr)
            },
            selectedYear,
            month,
            day
        )
        (picker.datePicker.touchables[0] as View).performClick()
        picker.show()
    }
}
