/*
 * Pairs an md5Url string with a Long timestamp; both are mutable.
 */
package com.zennetra.Zennetra.util

class SeenTimestamp(var md5Url: String, var timestamp: Long)
