/*
 * String helpers for phone numbers, Base64 and query strings. The phone limit checks strip
 * formatting first, so they count digits only. The Base64 helpers use the platform default charset
 * in both directions, and any failure becomes null rather than an exception.
 */
package com.zennetra.Zennetra.util

import android.util.Base64
import java.nio.charset.Charset

private const val PARAM_KEY_NOT_FOUND = 0

fun String.extractPhoneNumberLastFourDigits(): String {
    // For "5551234" this gives "1234"; any string of three or fewer characters gives an empty
    // string.
    return if (this.length > 3) this.substring(this.length - 4) else ""
}

fun String.isPhoneNumberOverLimit(): Boolean {
    val phoneNumber = this.removePhoneNumberFormat()
    return phoneNumber.length > PhoneNumberLimit.MAX.value
}

fun String.isPhoneNumberUnderLimit(): Boolean {
    val phoneNumber = this.removePhoneNumberFormat()
    return phoneNumber.length < PhoneNumberLimit.MIN.value
}

fun String.removePhoneNumberFormat(): String {
    // Keeps digits only, so "(555) 123-4567" becomes "5551234567".
    return this.filter { it.isDigit() }.filterNot { it.isWhitespace() }
}

fun String.tryDecodingFromBase64(): String? {
    return try {
        // NO_WRAP expects input without line breaks; malformed Base64 throws, which is caught and
        // turned into null.
        val barcodeBytes = Base64.decode(this, Base64.NO_WRAP)
        String(barcodeBytes, Charset.defaultCharset())
    } catch (e: Exception) {
        null
    }
}

fun String.tryEncodingToBase64(): String? {
    return try {
        val barcodeBytes = this.toByteArray(Charset.defaultCharset())
        Base64.encodeToString(barcodeBytes, Base64.NO_WRAP)
    } catch (e: Exception) {
        null
    }
}

// Collects key/value pairs of the "&"-separated params whose key is one of the given keys
fun String.tryParsingQueryParams(vararg paramKeys: String): List<Pair<String, String>> {
    val pairs = mutableListOf<Pair<String, String>>()
    paramKeys.forEach { key ->
        this.split("&").forEach { queryParam ->
            val paramKey = if (queryParam == key || queryParam.startsWith("$key=")) key.length else PARAM_KEY_NOT_FOUND
            if (paramKey > 0) {
                val eqIdx = minOf(paramKey + 1, queryParam.length)
                val paramKeyToken = queryParam.substring(0, eqIdx)
                    .replace("=", "")
                val paramValue = queryParam.substring(eqIdx, queryParam.length)
                pairs.add(paramKeyToken to paramValue)
            }
        }
    }
    return pairs
}
