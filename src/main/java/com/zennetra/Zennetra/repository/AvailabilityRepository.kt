/*
 * Wraps remote calls for reverse geocoding, content page ids, ETAs, service alerts and store
 * lookup, and each call returns an Either that holds any exception on the Left instead of throwing
 * it. Each Async variant unwraps that Either, returning the Right value or rethrowing the Left
 * error. ETAs and service alerts are written into App's app state, and content ids and the page
 * name into SharedPrefManager. getServiceAlerts reads the current address and stores from app
 * state, so its request depends on those having been set earlier.
 */
package com.zennetra.Zennetra.repository

import com.zennetra.Zennetra.App
import com.zennetra.Zennetra.model.Address
import com.zennetra.Zennetra.model.EtaModel
import com.zennetra.Zennetra.model.ServiceAlert
import com.zennetra.Zennetra.repository.api.ZennetraApiService
import com.zennetra.Zennetra.util.Either

import com.apollographql.apollo.ApolloClient

import com.zennetra.Zennetra.prefs.SharedPrefManager

import queries.ContentOverrideIdsQuery

import com.apollographql.apollo.coroutines.await

class AvailabilityRepository(
    private val zennetraApiService: ZennetraApiService,
    private val apolloContentClient: ApolloClient,
    private val sharedPrefManager: SharedPrefManager
) {

    suspend fun getAddressForLocationAsync(latitude: Double, longitude: Double): Address =
        when (val either = getAddressForLocation(latitude, longitude)) {
            is Either.Right -> either.value
            is Either.Left -> throw either.error
        }

    /**
     * A null reply from reverseGeocode becomes a Left with "No address found". Otherwise the
     * returned Address is changed in place to carry the coordinates that were queried.
     */
    suspend fun getAddressForLocation(latitude: Double, longitude: Double): Either<Exception, Address> = try {
        val result = zennetraApiService.reverseGeocode(latitude.toString(), longitude.toString())
        result?.let {
            it.longitude = longitude
            it.latitude = latitude
            Either.Right(it)
        } ?: Either.Left(Exception("No address found"))
    } catch (e: Exception) {
        Either.Left(e)
    }

    suspend fun getContentPageIdsAsync(): Boolean =
        when (val either = getContentPageIds()) {
            is Either.Right -> either.value
            is Either.Left -> throw either.error
        }

    /**
     * Returns Right(true) whenever the response has data, even if nothing was saved. Override ids,
     * page ids and the page name are each saved only when non-empty, so values saved earlier stay
     * in place otherwise. Null data gives a Left holding an Exception with no message.
     */
    suspend fun getContentPageIds(): Either<Exception, Boolean> = try {
        val response = apolloContentClient.query(ContentOverrideIdsQuery()).await()
        response.data?.let { override ->
            if (override.overrideIds().isNotEmpty()) {
                sharedPrefManager.saveOverrideIds(override.overrideIds())
            }
            override.contentPage().pageIds()?.let {
                if (it.isNotEmpty())
                    sharedPrefManager.saveContentPageIds(override.contentPage().pageIds())
            }
            override.contentPage().pageName().let {
                if (!it.isNullOrEmpty())
                    sharedPrefManager.saveContentPageName(override.contentPage().pageName())
            }
            Either.Right(true)
        } ?: Either.Left(Exception())
    } catch (e: Exception) {
        Either.Left(e)
    }

    /**
     * A null state, city or zip is sent as an empty string, while storeIds is passed through
     * unchanged.
     */
    suspend fun getEtasForLocationAsync(latitude: Double, longitude: Double, state: String?, city: String?, zip: String?, storeIds: List<String>?): HashMap<String, EtaModel> =
        when (val either = getEtasForLocation(latitude, longitude, state ?: "", city ?: "", zip ?: "", storeIds)) {
            is Either.Right -> either.value
            is Either.Left -> throw either.error
        }

    suspend fun getEtasForLocation(latitude: Double, longitude: Double, state: String, city: String, zip: String, storeIds: List<String>?): Either<Exception, HashMap<String, EtaModel>> = try {
        val result = zennetraApiService.getEtas(latitude, longitude, state, city, zip, storeIds)
        App.getAppState().setEtas(result)
        Either.Right(result)
    } catch (e: Exception) {
        Either.Left(e)
    }

    suspend fun getServiceAlerts(): Either<Exception, List<ServiceAlert>> = try {
        val address = App.getAppState().getCurrentAddress()
        val stores = App.getAppState().getAllStores()
        // With no current address, the request uses 0.0 for both latitude and longitude.
        val result = zennetraApiService.getServiceAlerts(address?.latitude ?: 0.0, address?.longitude ?: 0.0, stores.map { it.storeId }).serviceAlerts
        App.getAppState().setServiceAlerts(ArrayList(result))
        Either.Right(result)
    } catch (e: Exception) {
        Either.Left(e)
    }

    suspend fun getStoresForLocationAsync(latitude: Double, longitude: Double): AvailableStores =
        when (val either = getStoresForLocation(latitude, longitude)) {
            is Either.Right -> either.value
            is Either.Left -> throw either.error
        }

    suspend fun getStoresForLocation(latitude: Double, longitude: Double): Either<Exception, AvailableStores> = try {
        // Falls back to "control" when the config has no abTests or no shipping test value.
        val enableShippingTest = App.getAppState().getConfig().abTests?.enableShippingTest ?: "control"
        val result = zennetraApiService.storeResolve(latitude, longitude, enableShippingTest)
        // A null or empty stores list counts as failure, so zero stores yields a Left with "No
        // stores available at location".
        if (result.stores?.isNotEmpty() == true) Either.Right(result)
        else Either.Left(Exception("No stores available at location"))
    } catch (e: Exception) {
        Either.Left(e)
    }
}
