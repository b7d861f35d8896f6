package com.zennetra.Zennetra.util

import android.net.Uri

fun Uri.getQueryParamValue(param: String? = null): String {
    var value = ""

    if (param != null) {
        // A null param, a null query or no match yields an empty string.
        value = query?.split(param)?.let {
            if (it.size > 1) {
                it[1].substringAfter("=")
            } else {
                ""
            }
        } ?: ""
    }

    return value
}
