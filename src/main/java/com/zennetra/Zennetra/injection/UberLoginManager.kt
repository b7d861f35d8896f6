package com.zennetra.Zennetra.injection

import android.content.Context
import com.uber.sdk.android.core.auth.LoginCallback
import com.uber.sdk.android.core.auth.LoginManager
import com.uber.sdk.android.core.auth.a_2

/**
 * appContext goes through a_2 before LoginManager receives it with the callback.
 */
class UberLoginManager(appContext: Context, loginCallback: LoginCallback) :
    LoginManager(a_2(appContext), loginCallback)
