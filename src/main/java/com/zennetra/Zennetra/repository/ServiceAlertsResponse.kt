package com.zennetra.Zennetra.repository

import af.c_2

import com.zennetra.Zennetra.model.ServiceAlert

/**
 * The alerts list itself is declared non-null.
 */
data class ServiceAlertsResponse(@c_2("service_alerts") val serviceAlerts: List<ServiceAlert>)
