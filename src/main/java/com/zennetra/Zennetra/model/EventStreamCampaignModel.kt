package com.zennetra.Zennetra.model

/**
 * Strongly-typed container for any campaigns attached to the event
 */
data class EventStreamCampaignModel(val type: String?,
                                    val utm_source: String?,
                                    val utm_medium: String?,
                                    val utm_campaign: String?,
                                    val utm_content: String?,
                                    val utm_term: String?,
                                    val gclid: String?)
