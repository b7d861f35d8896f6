/*
 * Wraps one prospect under a "prospect" key, adding an outer JSON object.
 */
package com.zennetra.Zennetra.model

import com.google.gson.annotations.SerializedName

data class ProspectUserWrapper(
        @SerializedName("prospect")
        val prospectUser: ProspectUser
)
