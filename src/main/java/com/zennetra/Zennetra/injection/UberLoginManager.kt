package com.zennetra.Zennetra.injection

import android.content.Context
import com.uber.sdk.android.core.auth.LoginCallback
import com.uber.sdk.android.core.auth.LoginManager
import com.uber.sdk.android.core.auth.AccessTokenManager

/**
 * appContext goes through AccessTokenManager before LoginManager receives it with the callback.
 */
class UberLoginManager(appContext: Context, loginCallback: LoginCallback) :
    LoginManager(AccessTokenManager(appContext), loginCallback)
