/*
 * Turns availability strings into localized product card labels and checks whether a string names
 * an availability. Both functions lowercase their input and compare it with the Availabilities
 * values, so the enum is the single list of accepted keywords.
 */
@file:JvmName("AvailabilitiesKt")

package com.zennetra.Zennetra.util

import android.content.res.Resources
import com.zennetra.Zennetra.R
import java.util.Locale

/**
 * Lowercasing with Locale.ROOT lets "NOW" match "now" whatever the device locale is, and any
 * unknown value yields an empty string instead of a label.
 */
fun String.getAvailabilityResource(resources: Resources): String = when (this.lowercase(Locale.ROOT)) {
    Availabilities.TODAY.value -> resources.getString(R.string.product_card_availability_today)
    Availabilities.NOW.value -> resources.getString(R.string.product_card_availability_now)
    Availabilities.SHIPPING.value -> resources.getString(R.string.product_card_availability_shipping)
    Availabilities.LATER.value -> resources.getString(R.string.product_card_availability_later)
    Availabilities.MULTIPLE_OPTIONS.value -> resources.getString(R.string.product_card_availability_multiple_options)
    else -> ""
}

/**
 * Checks the input against each Availabilities constant, so "Shipping" returns true and "pickup"
 * returns false.
 */
fun String.isAnAvailability(): Boolean {
    for (availability in Availabilities.values()) {
        if (this.lowercase(Locale.ROOT) == availability.value) {
            return true
        }
    }
    return false
}
