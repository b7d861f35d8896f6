/*
 * Drives the account screens under Robolectric against TestShop's backend. Each screen is built
 * from the intent the previous screen started, not opened directly, except where no screen starts
 * it. Every controller made through build is recorded, so tearDown can walk it down its lifecycle
 * before TestShop stops. The helpers chain: onboardAsGuest reaches the main screen, guestLogin
 * goes on to the login screen, openFromAccount reaches a settings screen, and next drains started
 * intents until one of the wanted type appears. Results are read back over HTTP with TestShop.call
 * or a raw HttpURLConnection, so they come from the backend and not only from what the app holds.
 */
package com.zennetra.Zennetra

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.location.Geocoder
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.braintreepayments.api.Card
import com.google.android.libraries.places.api.model.Place
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.zennetra.Zennetra.activities.about.faq.FAQActivity
import com.zennetra.Zennetra.activities.address.AddressSwitcherActivity
import com.zennetra.Zennetra.activities.boot.OnboardActivity
import com.zennetra.Zennetra.activities.cart.CartActivity
import com.zennetra.Zennetra.activities.checkout.finalize.CheckoutFinalizeActivity
import com.zennetra.Zennetra.activities.login.MatchedAddressActivity
import com.zennetra.Zennetra.activities.boot.SplashActivity
import com.zennetra.Zennetra.activities.invite.ReferralActivity
import com.zennetra.Zennetra.activities.login.LoginActivity
import com.zennetra.Zennetra.activities.login.ResetPasswordActivity
import com.zennetra.Zennetra.activities.login.SignupActivity
import com.zennetra.Zennetra.activities.main.MainActivity
import com.zennetra.Zennetra.activities.profile.AcknowledgmentActivity
import com.zennetra.Zennetra.activities.profile.settings.AccountDetailsActivity
import com.zennetra.Zennetra.activities.profile.settings.AddressEditorActivity
import com.zennetra.Zennetra.activities.profile.settings.AddressListActivity
import com.zennetra.Zennetra.activities.profile.settings.ChangePasswordActivity
import com.zennetra.Zennetra.activities.profile.settings.DeleteAccountActivity
import com.zennetra.Zennetra.activities.profile.settings.NewPaymentMethodActivity
import com.zennetra.Zennetra.activities.profile.settings.NotificationsActivity
import com.zennetra.Zennetra.activities.profile.settings.PaymentMethodListActivity
import com.zennetra.Zennetra.util.NavTools
import com.zennetra.backend.ShopBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

/**
 * The account screens against the backend stand-in, entered where the program enters them: the
 * main screen's account tab and address bar, the login screen it opens, the start chain after a
 * log-out. One test a job.
 */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * A getter, so App.getInstance() runs on every use instead of once when the test object is
     * made.
     */
    private val app get() = App.getInstance()

    @Before
    fun setUp() {
        TestShop.start()
    }

    @After
    fun tearDown() {
        // Every recorded screen is closed first and TestShop is stopped last, so each screen's
        // teardown runs while TestShop still runs.
        opened.forEach { done(it) }
        TestShop.stop()
    }

    /** The device's geocoder, which the sign-up form asks for the typed address: 100 Broadway. */
    @Implements(Geocoder::class)
    class BroadwayGeocoder {
        @Implementation
        fun getFromLocationName(locationName: String, maxResults: Int): List<android.location.Address> =
            listOf(android.location.Address(Locale.US).apply { latitude = 40.7081; longitude = -74.011; countryCode = "US" })
    }

    // ------------------------------------------------------------------ helpers

    /** Every screen a test opened; the bus is one for the process, so each is closed after the test. */
    private val opened = ArrayList<ActivityController<*>>()

    /**
     * setup() takes the activity through create, start, resume and visible, so the returned
     * controller holds a resumed screen. Adding it to opened lets tearDown close it even when the
     * test fails partway.
     */
    private fun <T : Activity> build(type: Class<T>, intent: Intent): ActivityController<T> =
        Robolectric.buildActivity(type, intent).setup().also { opened.add(it) }

    /**
     * Runs all work queued on the paused main looper, so a click that posts work has taken effect
     * before the next step looks.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Leaves a screen as a device does once another covers it or it finished. */
    private fun done(controller: ActivityController<*>) {
        // The checks run in lifecycle order, so a screen the test already paused, stopped or
        // destroyed is only moved the steps it still lacks. A second done on the same controller
        // finds it destroyed and does nothing. The cast requires every screen to be a
        // ComponentActivity.
        val lifecycle = (controller.get() as androidx.activity.ComponentActivity).lifecycle
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) controller.pause()
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) controller.stop()
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) controller.destroy()
    }

    /** Waits; on a timeout, tells what the screen showed. */
    private fun waitOn(activity: Activity, what: String, check: () -> Boolean) {
        // Only an AssertionError from waitFor is caught. It is rethrown with the screen's shown
        // texts, the latest toast and whether the latest dialog is showing, so a timeout tells
        // what a user would have seen.
        try {
            TestShop.waitFor(what, check)
        } catch (e: AssertionError) {
            throw AssertionError("$what; the screen showed ${TestShop.shownTexts(activity)}, the last toast: " +
                "${ShadowToast.getTextOfLatestToast()}, a dialog: ${ShadowDialog.getLatestDialog()?.isShowing}")
        }
    }

    /** The next started activity of the type (others started meanwhile are passed over). */
    private fun next(type: String): Intent {
        // Each poll drains nextStartedActivity until an intent whose component class name contains
        // type turns up, or the queue runs out. Intents of other types drained on the way are
        // gone, so a later next for them cannot find them. The match is a substring test.
        var found: Intent? = null
        TestShop.waitFor("$type to start") {
            var i = shadowOf(app).nextStartedActivity
            while (i != null && i.component?.className?.contains(type) != true) i = shadowOf(app).nextStartedActivity
            found = i
            i != null
        }
        // found is set in the same check that makes waitFor's condition true.
        return found!!
    }

    /**
     * Passes the fully qualified class name, so the substring match above is against the whole
     * name.
     */
    private fun next(type: Class<out Activity>) = next(type.name)

    /**
     * Starts from TestShop.bootOpened, not from an intent another screen started, for tests that
     * begin already signed in on the main screen.
     */
    private fun mainScreen(): ActivityController<MainActivity> =
        build(MainActivity::class.java, TestShop.bootOpened)

    /** Taps the account tab, then one of its entries, scrolled to. */
    private fun tapAccountEntry(main: MainActivity, id: Int) {
        // Idling after the tab tap lets the tab switch finish before the entry is looked up,
        // scrolled into view and tapped.
        TestShop.tap(main.findViewById<View>(R.id.navigation_account))
        idle()
        TestShop.scrollTo(main.findViewById(id))
        TestShop.tap(main.findViewById<View>(id))
    }

    /** On the main screen, the account tab's entry [id] tapped: the [type] screen it opens, built, the main screen left. */
    private fun <T : Activity> openFromAccount(id: Int, type: Class<T>): ActivityController<T> {
        // The target is built from the intent the tap started, and only then is the main screen
        // walked down with done. The caller gets back just the new screen's controller and never
        // has to close the main screen.
        val mainCtl = mainScreen()
        tapAccountEntry(mainCtl.get(), id)
        return build(type, next(type)).also { done(mainCtl) }
    }

    /** The new-card form filled with a valid card, as a user types it. */
    private fun fillCard(form: Activity) {
        // Together these fields make one valid card. A test that needs another expiry overwrites
        // that field after this call, as cardIsAddedAndDeleted does.
        text(form, R.id.account_new_payment_method_name_text, "Dana Demo")
        text(form, R.id.account_new_payment_method_card_number_text, "4111111111111111")
        text(form, R.id.account_new_payment_method_exp_date_text, "12/30")
        text(form, R.id.account_new_payment_method_cvv_text, "123")
        text(form, R.id.account_new_payment_method_zip_text, "10005")
    }

    /** Taps a toolbar action of [activity]. */
    private fun tapAction(activity: Activity, id: Int) = TestShop.tap(activity.findViewById<View>(id))

    /**
     * A new user's first start from the launcher: onboarding's Skip, the address field answered with 100 [route],
     * Broadway unless told, Start shopping; returns the main screen it opens. One who has seen onboarding ([boot]
     * after a log-out) lands on its last slide, which still holds the address entered before: Start shopping.
     */
    private fun onboardAsGuest(boot: Intent = TestShop.launch(), seen: Boolean = false, route: String = "Broadway"): ActivityController<MainActivity> {
        // boot defaults to the launcher intent. After a log-out it is the splash screen's intent,
        // which TestShop.splash turns into onboarding.
        val onboardCtl = build(OnboardActivity::class.java, boot)
        val onboard = onboardCtl.get()
        // A returning user's last slide keeps the earlier address, so an address is entered only
        // on a first start. In both cases the assertion below needs it shown before the continue
        // tap.
        if (!seen) {
            TestShop.enterAddress(onboard, TestShop.place("100", route, "New York", "NY", "10005", 40.7081, -74.011))
            TestShop.settle()
        }
        // This is a prefix check, so the route "Broadway-Rear" gives "100 Broadway-Rear", which
        // still passes.
        assertTrue(TestShop.shownTexts(onboard).any { it.startsWith("100 Broadway") })
        TestShop.tap(onboard.findViewById<View>(R.id.boot_slide_continue))
        // Onboarding is closed only after the main screen has been built from the intent
        // onboarding started.
        val main = build(MainActivity::class.java, next(MainActivity::class.java))
        done(onboardCtl)
        return main
    }

    /** A guest at 100 Broadway, as onboarding leaves one, on the login screen the account tab opens. */
    private fun guestLogin(boot: Intent = TestShop.launch(), seen: Boolean = false, route: String = "Broadway"): ActivityController<LoginActivity> {
        val main = onboardAsGuest(boot, seen, route)
        // A guest's account tab offers the log-in entry; the login screen it starts becomes the
        // returned controller, and the main screen is closed.
        tapAccountEntry(main.get(), R.id.v4_account_log_in)
        val login = build(LoginActivity::class.java, next(LoginActivity::class.java))
        done(main)
        return login
    }

    private fun confirmDialog() {
        // Expects the latest dialog to be an AlertDialog, as the log-out and delete confirmations
        // that call this are. The idle lets the click's posted work run.
        TestShop.tap((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        idle()
    }

    /** Nia's details typed into the sign-up form, and its button tapped. */
    private fun fillAndSendSignup(signup: Activity) {
        // No address is typed here; the form keeps its own address field, which one test sets
        // before calling this.
        text(signup, R.id.v4_signup_first_name_text, "Nia")
        text(signup, R.id.v4_signup_last_name_text, "New")
        text(signup, R.id.v4_signup_phone_text, "2125550123")
        text(signup, R.id.v4_signup_birthday_month_text, "04")
        text(signup, R.id.v4_signup_birthday_day_text, "12")
        text(signup, R.id.v4_signup_birthday_year_text, "1990")
        text(signup, R.id.v4_signup_email_text, "nia@shop.example")
        text(signup, R.id.v4_signup_password_text, "longpass1")
        // The scroller is moved down by the button's bottom offset, so the button lies within the
        // visible part of the form when it is tapped.
        val form = signup.findViewById<android.widget.ScrollView>(R.id.v4_signup_scroller)
        form.scrollTo(0, signup.findViewById<View>(R.id.v4_signup_button).bottom)
        TestShop.tap(signup.findViewById<View>(R.id.v4_signup_button))
    }

    /**
     * setText replaces the whole content in one change. The expiry test appends characters one by
     * one instead, where behaviour per keystroke matters.
     */
    private fun text(activity: Activity, id: Int, value: String) = activity.findViewById<EditText>(id).setText(value)

    /**
     * Walks depth first, parent before children, and collects the text of every TextView, which
     * includes EditText and Button. out is shared down the recursion, so only the top call makes a
     * new list.
     */
    private fun textsOf(v: View, out: MutableList<String> = ArrayList()): List<String> {
        if (v is TextView) out.add(v.text.toString())
        if (v is ViewGroup) for (k in 0 until v.childCount) textsOf(v.getChildAt(k), out)
        return out
    }

    /** The row of a list that shows the text, scrolled to. */
    private fun row(list: RecyclerView, text: String): View =
        TestShop.scrollToRow(list, "a row showing $text") { l -> (0 until l.childCount).map { l.getChildAt(it) }.firstOrNull { r -> textsOf(r).any { it.contains(text) } } }

    /**
     * Uses its own connection rather than TestShop.call, so the status is returned as a number.
     * responseCode hands back 401 or 404 without throwing, and the login checks compare those
     * codes.
     */
    private fun status(method: String, path: String, body: String): Int {
        val c = URL(TestShop.backend.baseUrl() + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        // doOutput lets the request carry a body. Writing the body sends the request, and
        // responseCode then waits for the reply.
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write(body.toByteArray()) }
        return c.responseCode
    }

    /**
     * The tests expect 200 with a new password after a change, 401 with the old one, and 404 once
     * the account is deleted.
     */
    private fun login(email: String, password: String) =
        status("POST", "auth/login", """{"email":"$email","password":"$password"}""")

    private fun user(): JsonObject = TestShop.call("GET", "user/me").getAsJsonObject("user")

    private fun addresses(): List<JsonObject> = TestShop.call("GET", "user/1/addresses").getAsJsonArray("addresses").map { it.asJsonObject }

    private fun cards(): JsonArray = TestShop.call("GET", "user/1/payment_methods").getAsJsonArray("saved_credit_cards")

    private fun place(number: String, route: String, zip: String, lat: Double, lng: Double) =
        TestShop.place(number, route, "New York", "NY", zip, lat, lng)

    /** Touches the editor's address field and answers the place search with the place. */
    private fun pickPlace(editor: AddressEditorActivity, picked: Place) {
        TestShop.shownTexts(editor)
        TestShop.pickPlace(editor, editor.findViewById(R.id.field_address_text), picked)
    }

    // ------------------------------------------------------------------ jobs

    @Test
    @Config(shadows = [BroadwayGeocoder::class])
    fun userSignsUpLogsOutAndLogsInAgain() {
        // Covers sign-up from the login screen a guest reaches, log-out from the account tab, then
        // log-in again from the restarted start chain, first with a wrong password.
        val loginCtl = guestLogin()
        TestShop.tap(loginCtl.get().findViewById<View>(R.id.login_signup_button))
        val signupCtl = build(SignupActivity::class.java, next(SignupActivity::class.java))
        // The login screen is only paused while sign-up covers it, and it is closed after sign-up
        // has finished.
        loginCtl.pause()
        val signup = signupCtl.get()
        fillAndSendSignup(signup)
        // The main screen's intent is waited for before the checks, so sign-up has completed and
        // set the current user when they run.
        val toMain = next(MainActivity::class.java)
        assertEquals(Activity.RESULT_OK, shadowOf(signup).resultCode)
        assertEquals("nia@shop.example", app.currentUser?.email)
        done(signupCtl)
        done(loginCtl)

        val mainCtl = build(MainActivity::class.java, toMain)
        tapAccountEntry(mainCtl.get(), R.id.v4_account_log_out)
        confirmDialog()
        // Log-out clears the current user and starts the splash screen. That intent seeds the
        // second start chain below, with seen = true because onboarding was already passed.
        val toSplash = next(SplashActivity::class.java)
        assertNull(app.currentUser)
        done(mainCtl)

        // The log-out restarts the start chain at the splash screen: onboarding, then the account tab's log in.
        val again = guestLogin(TestShop.splash(toSplash), seen = true).get()
        // The wrong password must leave the user signed out and put the error on the password
        // field. The right one then starts the main screen and signs in the same email.
        text(again, R.id.login_email_text, "nia@shop.example")
        text(again, R.id.login_password_text, "wrongpass1")
        TestShop.tap(again.findViewById<View>(R.id.login_button))
        val passwordField = again.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.login_password_layout)
        // Polled, because the error appears only after the login request returns.
        TestShop.waitFor("the wrong-password error") {
            passwordField.error?.toString() == again.getString(R.string.login_error_invalid_password)
        }
        assertNull(app.currentUser)
        text(again, R.id.login_password_text, "longpass1")
        TestShop.tap(again.findViewById<View>(R.id.login_button))
        next(MainActivity::class.java)
        assertEquals("nia@shop.example", app.currentUser?.email)
    }

    @Test
    @Config(shadows = [BroadwayGeocoder::class])
    fun signupAtAStreetWithADashOffersToEditItEvenWhenTheTypedStreetIsShorter() {
        // Onboarding holds a street with a dash in its route, while the sign-up street field below
        // is set to the shorter street without the dash. Sending the form must still raise the
        // dash dialog.
        val loginCtl = guestLogin(route = "Broadway-Rear")
        TestShop.tap(loginCtl.get().findViewById<View>(R.id.login_signup_button))
        val signup = build(SignupActivity::class.java, next(SignupActivity::class.java)).get()
        // The user types the street without its suffix; the held address still has the dash after it.
        val street = signup.findViewById<EditText>(R.id.v4_signup_address_text)
        street.setText("100 Broadway")
        fillAndSendSignup(signup)
        TestShop.waitFor("the dash's dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        // The negative button chooses to edit the street. Afterwards the street field has focus,
        // and selectionStart equal to length puts the cursor at the end of the text.
        TestShop.tap((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE))
        idle()
        assertTrue(street.hasFocus())
        assertEquals(street.length(), street.selectionStart)
    }

    @Test
    fun signupOnACanadianDeviceStartsWithCanadaAndItsPromoOptIn() {
        val loginCtl = guestLogin()
        // Locale.setDefault is process-wide, so the previous default is restored in finally and
        // cannot leak into later tests. Only the sign-up screen is built under the Canadian
        // locale; the login screen was built before.
        val deviceLocale = Locale.getDefault()
        Locale.setDefault(Locale.CANADA)
        try {
            TestShop.tap(loginCtl.get().findViewById<View>(R.id.login_signup_button))
            val signup = build(SignupActivity::class.java, next(SignupActivity::class.java)).get()
            // Item position 1 is the country entry the form selects on a Canadian device.
            assertEquals(1, signup.findViewById<android.widget.Spinner>(R.id.v4_signup_country_spinner).selectedItemPosition)
            // Canada's promo opt-in is offered unticked; the US form keeps it hidden and ticked.
            val optIn = signup.findViewById<CompoundButton>(R.id.v4_signup_promo_opt_in_check)
            assertTrue(optIn.isShown)
            assertFalse(optIn.isChecked)
        } finally {
            Locale.setDefault(deviceLocale)
        }
    }

    @Test
    fun passwordResetIsRequested() {
        val loginScreen = guestLogin().get()
        // The email typed on the login screen is carried into the reset screen's field, which is
        // checked below.
        text(loginScreen, R.id.login_email_text, "demo@shop.example")
        TestShop.tap(loginScreen.findViewById<View>(R.id.forgot_password_text))
        val reset = build(ResetPasswordActivity::class.java, next(ResetPasswordActivity::class.java)).get()
        assertEquals("demo@shop.example", reset.findViewById<EditText>(R.id.resetPasswordEmailInput).text.toString())
        TestShop.tap(reset.findViewById<View>(R.id.resetPasswordSubmitButton))
        // The backend records each reset request. The first request's email field must be the
        // email that was carried over.
        TestShop.waitFor("the reset request") { TestShop.backend.received("password_reset").isNotEmpty() }
        assertEquals("demo@shop.example", TestShop.backend.received("password_reset")[0]["email"].asString)
        TestShop.waitFor("the confirmation") { ShadowToast.getTextOfLatestToast() == reset.getString(R.string.password_reset_success) }
    }

    @Test
    fun guestLogsInDuringCheckoutAndMatchesTheAddressEnteredAtOnboarding() {
        // At an earlier visit the demo user saved a second address, a few doors from the one entered below.
        TestShop.call("POST", "user/1/addresses", """{"first_name":"Dana","last_name":"Demo","address1":"110 Broadway","city":"New York",
            "state":"NY","zip":"10005","latitude":40.7085,"longitude":-74.0105}""", TestShop.demoToken())
        // The second address is saved under the demo token before the guest onboards, so it is
        // already on the account when the log-in offers matching addresses.
        val main = onboardAsGuest().get()
        // The bourbon from its card on the home feed, added from a store's row, then the toolbar's cart.
        TestShop.addToCartFromHome(main, "Old Barrel Kentucky Bourbon", "Downtown Wine & Spirits")
        // single() fails unless the cart holds exactly one line.
        assertEquals(1007, app.cart.cart_items.single().catalogItemId)
        TestShop.tap(main.findViewById<View>(R.id.action_cart))
        val cart = build(CartActivity::class.java, next(CartActivity::class.java)).get()
        // Checkout is tapped only once the cart holds a priced response.
        TestShop.waitFor("priced cart") { app.cart.cart_response != null }
        TestShop.tap(cart.findViewById<View>(R.id.checkout_button))
        // A guest's checkout starts the login screen, not checkout; the log-in below then leads to
        // the address match.
        val login = build(LoginActivity::class.java, next(LoginActivity::class.java)).get()
        text(login, R.id.login_email_text, "demo@shop.example")
        text(login, R.id.login_password_text, "secret123")
        TestShop.tap(login.findViewById<View>(R.id.login_button))
        // The saved addresses near the one entered at onboarding, offered beside it.
        val matched = build(MatchedAddressActivity::class.java, next(MatchedAddressActivity::class.java)).get()
        val entered = matched.findViewById<TextView>(R.id.address)
        assertTrue(TestShop.shows(entered))
        assertEquals("100 Broadway", entered.text.toString())
        val choices = matched.findViewById<RecyclerView>(R.id.matched_addresses)
        // Choosing the saved address over the entered one and confirming makes it the delivery
        // address, and then starts checkout.
        TestShop.tap(row(choices, "110 Broadway").findViewById<View>(R.id.select_toggle))
        TestShop.tap(matched.findViewById<View>(R.id.use_selected_address_button))
        // The picked address becomes the default delivery address, and checkout opens to deliver there.
        val checkout = build(CheckoutFinalizeActivity::class.java, next(CheckoutFinalizeActivity::class.java)).get()
        // The app's delivery address changes before checkout shows it, and the screen is polled
        // until the same street appears.
        assertEquals("110 Broadway", app.deliveryAddress?.address1)
        TestShop.waitFor("the picked address on checkout") { TestShop.shownTexts(checkout).any { it.contains("110 Broadway") } }
    }

    @Test
    fun addressIsAddedEditedChosenFromTheAddressBarAndDeleted() {
        TestShop.signIn()
        val mainCtl = mainScreen()
        // Each covering screen pauses the one below, and resume brings it back later, so the
        // screens get the pause and resume a device gives them.
        tapAccountEntry(mainCtl.get(), R.id.v4_account_addresses)
        val listCtl = build(AddressListActivity::class.java, next(AddressListActivity::class.java))
        mainCtl.pause()
        val list = listCtl.get()
        val rows = list.findViewById<RecyclerView>(R.id.addressList)
        // Exactly one saved address before any is added.
        TestShop.waitFor("the saved address") { rows.adapter!!.itemCount == 1 }

        // added
        TestShop.tap(list.findViewById<View>(R.id.newAddressButton))
        val newCtl = build(AddressEditorActivity::class.java, next(AddressEditorActivity::class.java))
        listCtl.pause()
        // pickPlace answers the editor's place search with a place, instead of a typed address.
        pickPlace(newCtl.get(), place("350", "5th Ave", "10118", 40.7484, -73.9857))
        TestShop.tap(newCtl.get().findViewById<View>(R.id.field_label_work))
        tapAction(newCtl.get(), R.id.menu_address_save)
        // waitOn instead of waitFor, so a timeout reports what the editor shows, such as a field
        // error.
        waitOn(newCtl.get(), "the new address at the stand-in") { addresses().size == 2 }
        TestShop.waitFor("the editor to close") { newCtl.get().isFinishing }
        done(newCtl)
        // The new address's address_id is kept for the deletion check at the end.
        val added = addresses().first { it["address1"].asString == "350 5th Ave" }

        // edited
        listCtl.resume()
        TestShop.waitFor("the list to show both") { rows.adapter!!.itemCount == 2 }
        TestShop.tap(row(rows, "350 5th Ave").findViewById<View>(R.id.address_card_edit))
        val editCtl = build(AddressEditorActivity::class.java, next(AddressEditorActivity::class.java))
        listCtl.pause()
        text(editCtl.get(), R.id.field_address2_text, "Floor 3")
        tapAction(editCtl.get(), R.id.menu_address_save)
        TestShop.waitFor("the edit at the stand-in") { addresses().any { it["address2"].asString == "Floor 3" } }
        // The count is still 2 after saving, so the edit changed the existing row.
        assertEquals("an edit, not a copy", 2, addresses().size)
        TestShop.waitFor("the editor to close") { editCtl.get().isFinishing }
        done(editCtl)

        // chosen from the main screen's address bar
        mainCtl.resume()
        TestShop.tap(mainCtl.get().findViewById<View>(R.id.toolbar_address_bar))
        val switcherCtl = build(AddressSwitcherActivity::class.java, next(AddressSwitcherActivity::class.java))
        mainCtl.pause()
        val switcher = switcherCtl.get()
        val choices = switcher.findViewById<RecyclerView>(R.id.address_switcher_address_recycler)
        TestShop.waitFor("the switcher's addresses") { choices.adapter!!.itemCount == 2 }
        // Picking a row's radio makes that address the default on the backend and in the app,
        // where addressId 1 is the first saved address's id.
        TestShop.tap(row(choices, "100 Broadway").findViewById<View>(R.id.address_switcher_address_row_radio))
        TestShop.waitFor("100 Broadway as the default at the stand-in") {
            addresses().first { it["address_id"].asInt == 1 }["is_default_delivery"].asBoolean
        }
        assertEquals(1, app.deliveryAddress?.addressId)
        TestShop.settle()  // the stores of the chosen address, which an editor open later would take as its own
        done(switcherCtl)

        // deleted
        listCtl.resume()
        TestShop.waitFor("the list") { rows.adapter!!.itemCount == 2 }
        TestShop.tap(row(rows, "350 5th Ave").findViewById<View>(R.id.address_card_edit))
        val deleteCtl = build(AddressEditorActivity::class.java, next(AddressEditorActivity::class.java))
        listCtl.pause()
        TestShop.tap(deleteCtl.get().findViewById<View>(R.id.delete_address))
        confirmDialog()
        // Matched by the id kept when the address was added, then the count must be back to one.
        TestShop.waitFor("the deletion at the stand-in") { addresses().none { it["address_id"].asInt == added["address_id"].asInt } }
        assertEquals(1, addresses().size)
    }

    @Test
    fun detailsAndPasswordAreChanged() {
        TestShop.signIn()
        val detailsCtl = openFromAccount(R.id.v4_account_details, AccountDetailsActivity::class.java)
        val details = detailsCtl.get()

        // The password change is done from the details screen, which stays paused under it and is
        // resumed afterwards for the details edit.
        TestShop.tap(details.findViewById<View>(R.id.button_change_password))
        val passwordCtl = build(ChangePasswordActivity::class.java, next(ChangePasswordActivity::class.java))
        detailsCtl.pause()
        val password = passwordCtl.get()
        // The new password is typed twice. Once the screen closes, raw logins confirm the new
        // password gets 200 and the old one 401.
        text(password, R.id.account_change_password_old_password_text, "secret123")
        text(password, R.id.account_change_password_new_password_text, "newsecret9")
        text(password, R.id.account_dchange_password_new_password2_text, "newsecret9")
        tapAction(password, R.id.menu_change_password_apply)
        TestShop.waitFor("the password screen to close") { password.isFinishing }
        assertEquals(200, login("demo@shop.example", "newsecret9"))
        assertEquals(401, login("demo@shop.example", "secret123"))
        done(passwordCtl)

        detailsCtl.resume()
        text(details, R.id.input_edit_first_name, "Dina")
        text(details, R.id.input_edit_phone, "2125550123")
        tapAction(details, R.id.menu_account_details_apply)
        TestShop.waitFor("the details screen to close") { details.isFinishing }
        // The details screen reports RESULT_OK on success, and the backend's user record shows the
        // new first name.
        assertEquals(Activity.RESULT_OK, shadowOf(details).resultCode)
        assertEquals("Dina", user()["first_name"].asString)
        // Only digits are compared, so a phone stored with formatting still matches 2125550123.
        assertEquals("2125550123", user()["phone"].asString.filter { it.isDigit() })
    }

    @Test
    fun cardIsAddedAndDeleted() {
        TestShop.signIn()
        // Payments are approved and the next card nonce is set before the form opens.
        // cardIsDeclinedWithoutTheBillingApproval leaves both out and expects a dialog instead.
        ShopBackend.setPaymentsApproved(true)
        Card.approveNextForTests("fake-valid-nonce")
        val listCtl = openFromAccount(R.id.v4_account_billing, PaymentMethodListActivity::class.java)
        val list = listCtl.get()
        val rows = list.findViewById<RecyclerView>(R.id.account_payment_recycler)
        TestShop.waitFor("the saved card") { rows.adapter!!.itemCount == 1 }

        TestShop.tap(list.findViewById<View>(R.id.account_payment_add_new))
        val formCtl = build(NewPaymentMethodActivity::class.java, next(NewPaymentMethodActivity::class.java))
        listCtl.pause()
        val form = formCtl.get()
        fillCard(form)
        // A one-digit month typed key by key: the field puts in no second slash.
        form.findViewById<EditText>(R.id.account_new_payment_method_exp_date_text).apply { setText(""); "1/30".forEach { append(it.toString()) } }
        tapAction(form, R.id.menu_account_new_payment_method_save)
        // Two cards at the backend means the earlier card plus the new one.
        waitOn(form, "the card at the stand-in") { cards().size() == 2 }
        assertEquals("01/30", cards()[1].asJsonObject["expiration_date"].asString)
        TestShop.waitFor("the form to close") { form.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)
        done(formCtl)
        listCtl.resume()
        TestShop.waitFor("both cards") { rows.adapter!!.itemCount == 2 }
        // The new card's row is found by its last four digits, 1111.
        TestShop.tap(row(rows, "1111").findViewById<View>(R.id.account_billing_delete))
        confirmDialog()
        TestShop.waitFor("the deletion at the stand-in") { cards().size() == 1 }
        TestShop.waitFor("the list to follow") { rows.adapter!!.itemCount == 1 }
    }

    @Test
    fun notificationSettingsAreSaved() {
        TestShop.signIn()
        val screen = openFromAccount(R.id.v4_account_notifications, NotificationsActivity::class.java).get()
        val rows = screen.findViewById<RecyclerView>(R.id.account_notifications_other_recycler)
        // Three preference rows. The order-updates switch starts on, and one tap must store false
        // under the key order_updates.
        TestShop.waitFor("the preferences") { rows.adapter!!.itemCount == 3 }
        val toggle = row(rows, "Order updates").findViewById<CompoundButton>(R.id.account_notification_row_switch)
        assertTrue(toggle.isChecked)
        TestShop.tap(toggle)
        TestShop.waitFor("the choice at the stand-in") {
            !user().getAsJsonArray("push_notifications").map { it.asJsonObject }.first { it["key"].asString == "order_updates" }["value"].asBoolean
        }
    }

    @Test
    fun accountIsDeleted() {
        TestShop.signIn()
        // Nothing in the program opens this screen yet (see the report): it is started as a launcher would.
        val screen = build(DeleteAccountActivity::class.java, Intent(app, DeleteAccountActivity::class.java)).get()
        TestShop.tap(screen.findViewById<View>(R.id.delete_account_button))
        idle()
        // This confirmation is a plain Dialog with its own confirm button, not an AlertDialog, so
        // confirmDialog does not apply.
        TestShop.tap((ShadowDialog.getLatestDialog() as Dialog).findViewById<View>(R.id.confirm_button))
        // Deletion starts the splash screen and clears the user. A raw login for the same email
        // then gets 404.
        next(SplashActivity::class.java)
        assertNull(app.currentUser)
        assertEquals(404, login("demo@shop.example", "secret123"))
    }

    @Test
    fun aboutFaqAndReferralShowTheirContent() {
        TestShop.signIn()
        val mainCtl = mainScreen()
        tapAccountEntry(mainCtl.get(), R.id.v4_account_help_acknowledgments)
        val about = build(AcknowledgmentActivity::class.java, next(AcknowledgmentActivity::class.java)).get()
        // The shown version must equal versionName from the package manager for this package.
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionName
        assertEquals(version, about.findViewById<TextView>(R.id.acknowledgments_version_value).text.toString())

        // The referrals entry is tapped on the same account tab, which is still open because the
        // main screen has not been closed.
        TestShop.tap(mainCtl.get().findViewById<View>(R.id.v4_account_referrals))
        val referral = build(ReferralActivity::class.java, next(ReferralActivity::class.java)).get()
        TestShop.waitFor("the invite code") {
            referral.findViewById<TextView>(R.id.invite_share_code).text.toString() == "INVITE-1"
        }
        done(mainCtl)

        // Nothing in the program opens the FAQ yet (see the report).
        val faq = build(FAQActivity::class.java, Intent(app, FAQActivity::class.java)).get()
        TestShop.waitFor("the questions") {
            TestShop.shownTexts(faq).containsAll(listOf("Ordering", "How do I place an order?"))
        }
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    fun loginFormFlagsAnEmailWithoutADomainDot() {
        val screen = guestLogin().get()
        // The address has no dot after the @.
        text(screen, R.id.login_email_text, "dana@shop")
        TestShop.tap(screen.findViewById<View>(R.id.login_button))
        val emailField = screen.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.login_email_layout)
        // Read right after the tap with no wait, so the error must be set by the form's own check
        // as soon as the tap runs.
        assertEquals(screen.getString(R.string.login_email_error), emailField.error?.toString())
    }

    @Test
    fun passwordResetForAnUnknownEmailSaysItIsNotFound() {
        val loginScreen = guestLogin().get()
        TestShop.tap(loginScreen.findViewById<View>(R.id.forgot_password_text))
        val reset = build(ResetPasswordActivity::class.java, next(ResetPasswordActivity::class.java)).get()
        // An email the backend does not know must put the not-found error on the email field, not
        // show the success toast.
        text(reset, R.id.resetPasswordEmailInput, "nobody@shop.example")
        TestShop.tap(reset.findViewById<View>(R.id.resetPasswordSubmitButton))
        val emailField = reset.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.resetPasswordEmailLayout)
        TestShop.waitFor("the not-found message") {
            emailField.error?.toString() == reset.getString(R.string.password_reset_email_not_found)
        }
    }

    @Test
    fun cardIsDeclinedWithoutTheBillingApproval() {
        TestShop.signIn()
        val list = openFromAccount(R.id.v4_account_billing, PaymentMethodListActivity::class.java).get()
        TestShop.tap(list.findViewById<View>(R.id.account_payment_add_new))
        val form = build(NewPaymentMethodActivity::class.java, next(NewPaymentMethodActivity::class.java)).get()
        fillCard(form)
        tapAction(form, R.id.menu_account_new_payment_method_save)
        // Without approval, saving shows a dialog, the form stays open and the account keeps its
        // single card.
        idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(!form.isFinishing)
        assertEquals(1, cards().size())
    }

    @Test
    fun unservedNewAddressOpensComingSoonWithItsZip() {
        TestShop.signIn()
        val list = openFromAccount(R.id.v4_account_addresses, AddressListActivity::class.java).get()
        TestShop.tap(list.findViewById<View>(R.id.newAddressButton))
        val editor = build(AddressEditorActivity::class.java, next(AddressEditorActivity::class.java)).get()
        // A place with zip 02108 is outside the served area. Saving starts the coming-soon screen
        // with that zip in NavTools.EXTRA_ADDRESS_ZIP and adds no address.
        pickPlace(editor, place("1", "Beacon St", "02108", 42.3588, -71.0621))
        TestShop.tap(editor.findViewById<View>(R.id.field_label_home))
        tapAction(editor, R.id.menu_address_save)
        val soon = next(com.zennetra.Zennetra.activities.address.pickaddress.AddressComingSoonActivity::class.java)
        assertEquals("02108", soon.getStringExtra(NavTools.EXTRA_ADDRESS_ZIP))
        assertEquals(1, addresses().size)
    }
}
