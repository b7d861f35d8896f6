/*
 * Shows whether the current user's Uber account is linked and lets them link it through the Uber
 * SDK login. onCreate builds a LoginManager from the injected factory and fetches the user
 * silently. The layout shows a status worked out from the user and from whether the Uber app is
 * installed. Its callbacks do one of three things: send the user to install Uber (setting
 * pendingRefresh so onResume fetches again), start the SDK login, or close the screen. A
 * successful login sends the token to linkUberAccountAuth, and a "success" result triggers a
 * non-silent refetch that also reports the outcome to analytics.
 */
package com.zennetra.Zennetra.activities.main.tabs

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.lifecycle.lifecycleScope
import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.activities.BaseActivity
import com.zennetra.Zennetra.injection.UberLoginManagerFactory
import com.zennetra.Zennetra.repository.UserRepository
import com.zennetra.Zennetra.util.Either
import com.zennetra.Zennetra.util.UITools
import com.zennetra.Zennetra.util.UberOneModalUi
import com.zennetra.Zennetra.util.UberUtils
import com.zennetra.Zennetra.util.downloadUber
import com.zennetra.Zennetra.util.isUberInstalled
import com.zennetra.Zennetra.util.toUberAccountToken
import com.zennetra.Zennetra.util.updateUberLinkStatus
import com.uber.sdk.android.core.auth.AuthenticationError
import com.uber.sdk.android.core.auth.LoginCallback
import com.uber.sdk.android.core.auth.LoginManager
import javax.inject.Inject
import kotlinx.coroutines.launch
import com.zennetra.Zennetra.analytics.Analytics
import com.uber.sdk.core.auth.AccessToken
import databinding.ActivityUberOneBinding

class UberOneActivity : BaseActivity(), LoginCallback {

    @Inject
    lateinit var userRepository: UserRepository

    @Inject
    lateinit var loginManagerFactory: UberLoginManagerFactory

    /**
     * Assigned in onCreate; startUberLogin and onActivityResult both dereference it, so neither
     * may run before onCreate has finished.
     */
    lateinit var loginManager: LoginManager
    private lateinit var binding: ActivityUberOneBinding

    // Set when the user leaves to install the Uber app, so the link status is reloaded on return.
    private var pendingRefresh = false

    // When silent is false, the resulting link status is also reported to analytics.
    private fun getUpdatedZennetraUser(silent: Boolean) {
        setLoading(true)
        lifecycleScope.launch {
            // A Right carries the fetched user; a Left is shown as a connection error, and nothing
            // retries it.
            when (val resp = userRepository.getUser()) {
                is Either.Right -> {
                    val user = resp.value
                    runOnUiThread { setLoading(false) }
                    val uberInstalled = isUberInstalled()
                    // Only the two linked statuses are sent to analytics below; any other status
                    // reports nothing, even when silent is false.
                    val status = UberUtils.getUberLinkStatus(user, uberInstalled)
                    if (!silent) {
                        when (status) {
                            UberOneModalUi.ACCOUNT_LINKED_UBER_ONE -> Analytics.trackUberLinkStatus(true, true)
                            UberOneModalUi.ACCOUNT_LINKED_NO_UBER_ONE -> Analytics.trackUberLinkStatus(true, false)
                            else -> {}
                        }
                    }
                    // The three callbacks are handed to the layout and run later, when the user
                    // acts on the shown status, not during this call.
                    binding.uberOneLayout.updateUberLinkStatus(status,
                        onUberNotInstalled = { pendingRefresh = true; downloadUber() },
                        onAccountUnlinked = { startUberLogin() },
                        onAccountLinked = { finish() }
                    )
                }
                is Either.Left -> {
                    runOnUiThread { setLoading(false) }
                    if (!silent) {
                        // A failed fetch is tracked with the same arguments as
                        // ACCOUNT_LINKED_NO_UBER_ONE.
                        Analytics.trackUberLinkStatus(true, false)
                    }
                    val status = UberOneModalUi.ACCOUNT_CONNECTION_ERROR
                    binding.uberOneLayout.updateUberLinkStatus(status)
                }
            }
        }
    }

    private fun startUberLogin() {
        Analytics.trackUberLinkClicked()
        // The login result comes back through onActivityResult, which passes it to loginManager
        // before any LoginCallback method here is reached.
        loginManager
            .setProductFlowPriority(UberUtils.APP_PRIORITY)
            .login(this)
    }

    override fun getScreenName(): String = "Uber One"

    override fun onLoginCancel() {
        UITools.shortToast("Uber login cancelled")
    }

    override fun onAuthorizationCodeReceived(authorizationCode: String) {}

    override fun onLoginError(error: AuthenticationError) {
        Analytics.trackUberLinkStatus(false, false)
        binding.uberOneLayout.updateUberLinkStatus(UberOneModalUi.ACCOUNT_CONNECTION_ERROR)
    }

    override fun onLoginSuccess(accessToken: AccessToken) {
        setLoading(true)
        // With no current user the id falls back to 0, and the link request is still sent with it.
        val userId = App.getInstance().currentUser?.userId ?: 0
        lifecycleScope.launch {
            when (val resp = userRepository.linkUberAccountAuth(userId, accessToken.toUberAccountToken())) {
                is Either.Right -> {
                    val result = resp.value
                    runOnUiThread { setLoading(false) }
                    // Only the exact string "success" counts; any other status is shown as a
                    // connection error.
                    if (result.status == "success") {
                        // The fetch is non-silent so that the new link status is both shown and
                        // reported to analytics.
                        getUpdatedZennetraUser(silent = false)
                    } else {
                        Analytics.trackUberLinkStatus(true, false)
                        binding.uberOneLayout.updateUberLinkStatus(UberOneModalUi.ACCOUNT_CONNECTION_ERROR)
                    }
                }
                is Either.Left -> {
                    runOnUiThread { setLoading(false) }
                    Analytics.trackUberLinkStatus(false, false)
                    binding.uberOneLayout.updateUberLinkStatus(UberOneModalUi.ACCOUNT_CONNECTION_ERROR)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without this forwarding, the login flow started in startUberLogin would never reach
        // onLoginSuccess, onLoginError or onLoginCancel.
        loginManager.onActivityResult(this, requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityUberOneBinding.inflate(layoutInflater)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setContentView(binding.root)
        // Must run before any path that uses loginManager, such as the unlinked-account callback
        // set up by the fetch below.
        loginManager = loginManagerFactory.create(this)
        getUpdatedZennetraUser(silent = true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) { onBackPressed(); return true }
        return false
    }

    override fun onResume() {
        super.onResume()
        if (pendingRefresh) {
            // The flag is cleared before the fetch, so later resumes do not fetch again unless the
            // install path sets it once more.
            pendingRefresh = false
            getUpdatedZennetraUser(silent = true)
        }
    }
}
