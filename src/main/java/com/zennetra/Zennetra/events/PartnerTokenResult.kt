/*
 * Holds a partner token and an activity reference; assigning the token also sets the base success
 * flag, and one constructor sets that flag directly.
 */
package com.zennetra.Zennetra.events

import androidx.appcompat.app.AppCompatActivity

class PartnerTokenResult : ApiResponse {
    var dialog: AppCompatActivity? = null

    var partnerToken: String? = null
        set(partnerToken) {
            field = partnerToken
            // Only the empty string gives failure; null is not equal to "" and so gives success.
            if (partnerToken != "")
                setSuccess(true)
            else
                setSuccess(false)
        }

    constructor() : super()

    constructor(success: Boolean) : super() {
        setSuccess(success)
    }
}
