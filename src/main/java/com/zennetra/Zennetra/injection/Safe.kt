package com.zennetra.Zennetra.injection

/** The value, or "" for null, so request fields built from platform values are never null. */
fun safe(value: String?): String = value ?: ""

@JvmName("safeOf")
fun String?.safe(): String = safe(this)
