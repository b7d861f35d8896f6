/*
 * Holds one banner payload as non-null strings: headline, copy, order id, two button labels with
 * click URLs, and event category and action.
 */
package com.zennetra.Zennetra.util

data class IterablePayload(
  val bannerType: String,
  val headline: String,
  val orderId: String,
  val subCopy: String,
  val primaryButtonText: String,
  val primaryButtonClickUrl: String,
  val secondaryButtonText: String,
  val secondaryButtonClickUrl: String,
  val eventCategory: String,
  val eventAction: String
)
