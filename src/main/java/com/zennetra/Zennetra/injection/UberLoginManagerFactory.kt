/*
 * Builds an UberLoginManager bound to the LoginCallback the caller supplies.
 */
package com.zennetra.Zennetra.injection

import com.uber.sdk.android.core.auth.LoginCallback

interface UberLoginManagerFactory {
    fun create(loginCallback: LoginCallback): UberLoginManager
}
