/*
 * Form-encodes a string as UTF-8 and returns the input unchanged if encoding throws, so "a b&c"
 * becomes "a+b%26c".
 */
@file:JvmName("ZennetraApiServiceKt")

package com.zennetra.Zennetra.repository.api

import java.net.URLEncoder

fun String.encoded(): String = try {
    URLEncoder.encode(this, "UTF-8")
} catch (e: Exception) {
    this
}
