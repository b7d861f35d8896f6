/*
 * Contract for parcelable items whose impressions and clicks can be tracked.
 */
package com.zennetra.Zennetra.analytics

import android.os.Parcelable

interface Impressionable : Parcelable {
    val tag: String
    val impressionEventUrl: String?
    val clickEventUrl: String?
    fun isValid(): Boolean
}
