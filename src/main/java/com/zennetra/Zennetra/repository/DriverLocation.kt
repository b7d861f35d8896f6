package com.zennetra.Zennetra.repository

import af.c_2

/**
 * One driver position: a Long timestamp with its latitude and longitude.
 */
data class DriverLocation(@c_2("sampled_at") val timestamp: Long,
                          @c_2("latitude") val latitude: Double,
                          @c_2("longitude") val longitude: Double)
