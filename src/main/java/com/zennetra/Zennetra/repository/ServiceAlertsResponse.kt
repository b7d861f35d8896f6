/*
 * Gson wrapper whose service_alerts array becomes a list of ServiceAlert.
 */
package com.zennetra.Zennetra.repository

import com.google.gson.annotations.SerializedName

import com.zennetra.Zennetra.model.ServiceAlert

data class ServiceAlertsResponse(@SerializedName("service_alerts") val serviceAlerts: List<ServiceAlert>)
