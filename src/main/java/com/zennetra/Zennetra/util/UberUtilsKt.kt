/*
 * Activity, Resources, token and binding helpers for the Uber link modal.
 * createAndShowUberOneModal shows an empty bottom sheet and returns its binding. The caller then
 * fills it with updateUberLinkStatus, using a status from getUberLinkStatus. The callbacks can
 * link the account or send the user to the store through downloadUber.
 */
package com.zennetra.Zennetra.util

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import com.uber.sdk.core.auth.AccessToken
import com.zennetra.Zennetra.R
import com.zennetra.Zennetra.model.UberAccountToken
import com.zennetra.Zennetra.util.UberOneModalUi.ACCOUNT_LINKED_NO_UBER_ONE
import com.zennetra.Zennetra.util.UberOneModalUi.ACCOUNT_LINKED_UBER_ONE
import com.zennetra.Zennetra.util.UberOneModalUi.ACCOUNT_UNLINKED
import com.zennetra.Zennetra.util.UberOneModalUi.UBER_NOT_INSTALLED
import com.google.android.material.bottomsheet.BottomSheetDialog
import databinding.UberModalBinding
import com.zennetra.Zennetra.analytics.Analytics

fun Activity.createAndShowUberOneModal(): Pair<BottomSheetDialog, UberModalBinding> {
    val dialog = BottomSheetDialog(this, R.style.BottomSheetDialogStyle)
    val binding = UberModalBinding.inflate(LayoutInflater.from(this))
    dialog.setContentView(binding.root)
    // The dialog is shown before any content is set, so callers must fill in the returned binding
    // afterwards.
    dialog.show()

    return dialog to binding
}

fun Activity.downloadUber() {
    Analytics.trackUberDownload()

    Intent(Intent.ACTION_VIEW).apply {
        data = Uri.parse("https://play.google.com/store/apps/details?id=com.ubercab")
        // Restricts the intent to the Play Store app; if that app is missing, startActivity throws
        // ActivityNotFoundException.
        `package` = "com.android.vending"
    }.also { startActivity(it) }
}

fun Activity.isUberInstalled(): Boolean {
    return try {
        // getPackageInfo throws when the package is absent, and every exception here is read as
        // "not installed".
        packageManager.getPackageInfo(UberUtils.UBER_PACKAGE, 0)
        true
    } catch (e: Exception) {
        false
    }
}

fun Resources.isUberOneAvailable(showUberOneInCanada: Boolean): Boolean {
    // Only the first configured locale decides the country.
    val isCanada = configuration.locales[0].isO3Country == UberUtils.CANADA_IS03

    // Outside Canada this is always true; in Canada it follows showUberOneInCanada.
    return !isCanada || (isCanada && showUberOneInCanada)
}

fun AccessToken.toUberAccountToken(): UberAccountToken {
    val token = token
    // A missing or empty refresh token is stored as null, and so is a zero expiresIn.
    val refreshToken = refreshToken.orEmpty().ifEmpty { null }
    val expirationTimestamp = expiresIn.takeIf { it != 0L }

    return UberAccountToken(
        accessToken = token,
        refreshToken = refreshToken,
        expiresIn = expirationTimestamp
    )
}

fun UberModalBinding.updateUberLinkStatus(
    uberStatus: UberOneModalUi,
    onUberNotInstalled: (() -> Unit)? = null,
    onAccountUnlinked: (() -> Unit)? = null,
    onAccountLinked: (() -> Unit)? = null
) {
    // The header and body are always set. The button is shown and wired only when the status has
    // button text, and hidden otherwise.
    header.setText(uberStatus.headerTextRes)
    body.setText(uberStatus.bodyTextRes)

    uberStatus.buttonTextRes?.let {
        button.setText(it)
        button.visibility = View.VISIBLE
        button.setOnClickListener {
            when (uberStatus) {
                UBER_NOT_INSTALLED -> onUberNotInstalled?.invoke()
                ACCOUNT_UNLINKED -> onAccountUnlinked?.invoke()
                // Both linked states share onAccountLinked.
                ACCOUNT_LINKED_NO_UBER_ONE -> onAccountLinked?.invoke()
                ACCOUNT_LINKED_UBER_ONE -> onAccountLinked?.invoke()
                else -> {}
            }
        }
    } ?: run {
        button.visibility = View.GONE
    }
}
