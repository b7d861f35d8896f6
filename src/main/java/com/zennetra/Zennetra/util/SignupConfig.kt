package com.zennetra.Zennetra.util

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * How a sign-up was started, handed to the sign-up screen in NavTools.EXTRA_SIGNUP_CONFIG: where
 * it started (onboarding or checkout) and with which data (email only, or Facebook with some or
 * all of the fields the form needs).
 */
@Parcelize
data class SignupConfig(val location: Location, val type: SignupType) : Parcelable {

    enum class Location { ONBOARD, CHECKOUT }

    enum class SignupType { EMAIL, FACEBOOK_PARTIAL, FACEBOOK_ALL }
}
