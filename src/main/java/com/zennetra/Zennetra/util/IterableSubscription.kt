/*
 * Pairs an email address with a channel string as one subscription record.
 */
package com.zennetra.Zennetra.util

data class IterableSubscription(
  val email: String,
  val channel: String
)
