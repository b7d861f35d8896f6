/*
 * Returns the value of the first query param whose name equals param exactly, or "" if none
 * matches; "a" in "a&b=2" gives "".
 */
package com.zennetra.Zennetra.util

import android.net.Uri

fun Uri.getQueryParamValue(param: String? = null): String {
    var value = ""

    if (param != null) {
        value = query?.split("&")?.firstOrNull { it.substringBefore("=") == param }?.let {
            it.substringAfter("=", "")
        } ?: ""
    }

    return value
}
